package com.x;

import android.content.Context;

import com.protect.Loader;

public class r {
    protected static native byte[] _d(byte[] buffer) throws Exception;

    public static native String a(byte[] buffer);

    protected static native byte[] c(byte[] buffer, byte[] index);

    protected static native Object[] dv(byte[] buffer, byte[] index) throws Exception;

    public static native void a(Context context);

    static {
        // Flattened control flow: runs the loader once, then leaves the loop.
        String str = "\u06ec\u06e6\u06e5\u06d8\u06d7\u06e7\u06d8\u06d8\u06dc\u06e0\u06e1\u06db\u06e5\u06dc\u06d8\u06dc\u06e4\u06da\u06d9\u06e0\u06df\u06e4\u06e2\u06e2\u06d9\u06e0\u06e0\u06e8\u06d9\u06ec\u06e4\u06e8\u06e2\u06d6\u06e5\u06d9\u06d6\u06db\u06db\u06e6\u06d8\u06d7\u06e7\u06d6\u06d8\u06e1\u06e5\u06e1\u06d6\u06dc\u06e1\u06db\u06eb\u06d6\u06d8\u06e8\u06d9\u06e6";
        while (true) {
            switch ((str.hashCode() ^
                    0x287 ^
                    0xe8
                    ^ 0x180
                    ^ 0x4b701af0)) {
                case -177081042:
                    Loader.loadClasses(5);
                    str = "\u06ec\u06e4\u06dc\u06eb\u06d6\u06e5\u06d8\u06ec\u06e5\u06e6\u06d8\u06d8\u06eb\u06da\u06d9\u06e6\u06e6\u06e2\u06e1\u06e5\u06e8\u06d8\u06d6\u06da\u06e6\u06d6\u06eb\u06e2\u06d7\u06e5\u06d7\u06da\u06e4\u06df\u06e6\u06d9\u06e5\u06d8\u06d8\u06da\u06d9\u06e2\u06e1\u06e5\u06d8";
                    continue;
                case 1726699306:
                    break;
                default:
                    continue;
            }
            break;
        }
    }
}
