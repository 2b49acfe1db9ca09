package com.pribevan.mars.core.common;

import java.util.HashSet;
import java.util.Set;

/**
 * Request ids: unique and never below 0 (-1 means a failed send). An id is not handed out again,
 * since the request manager may still hold state under a released id.
 */
public class RequestIdPool {
    private static RequestIdPool instance = null;

    private final Set<Integer> inUse = new HashSet<Integer>();
    private int next = 0;

    public static synchronized RequestIdPool Instance() {
        if (instance == null)
            instance = new RequestIdPool();

        return instance;
    }

    public synchronized int Acquire() {
        inUse.add(next);
        return next++;
    }

    public synchronized void Release(int id) {
        inUse.remove(id);
    }
}
