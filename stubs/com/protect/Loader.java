// Stand-in for the app protector's loader that com/x/r.java calls. It loads nothing; r is never loaded.
package com.protect;

public final class Loader {
    private Loader() {
    }

    public static void loadClasses(int index) {
    }
}
