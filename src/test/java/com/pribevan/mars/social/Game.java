package com.pribevan.mars.social;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/** The game's side of a platform Callback: each event as "doXxx [values]". */
final class Game {
    static <T> T record(Class<T> callback, List<String> events) {
        return callback.cast(Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (p, m, a) -> {
            events.add(m.getName() + " " + (a == null || a[0] == null ? "" : Arrays.toString((String[]) a[0])));
            return null;
        }));
    }
}
