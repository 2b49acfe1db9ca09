/*
 * AsyncTask-style base class. execute calls onPreExecute synchronously, hands doInBackground to a
 * shared cached thread pool, and posts the result to the main looper for onPostExecute. Both hooks
 * default to doing nothing.
 */
package com.pribevan.mars.core.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * onPreExecute runs on the calling thread, doInBackground on a worker thread and onPostExecute
 * on the main thread.
 */
public abstract class ExecutorAsyncTask<P, G, R> {
    /**
     * Shared by every subclass. A cached pool adds threads as needed, so concurrent tasks do not
     * queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract R doInBackground(P... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(R result) {
    }

    @SafeVarargs
    public final void execute(final P... params) {
        onPreExecute();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, the worker run ends and onPostExecute is never posted.
                final R result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
