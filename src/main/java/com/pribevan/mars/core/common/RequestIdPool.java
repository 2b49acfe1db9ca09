package com.pribevan.mars.core.common;

/**
 * Request ids: unique and never below 0 (-1 means a failed send). A released id is not handed
 * out again, since the request manager may still hold state under it.
 */
public class RequestIdPool {
    private static RequestIdPool instance = null;

    private int next = 0;

    public static synchronized RequestIdPool Instance() {
        if (instance == null)
            instance = new RequestIdPool();

        return instance;
    }

    public synchronized int Acquire() {
        return next++;
    }

    public void Release(int id) {
    }
}
