package com.pribevan.mars.core.net;

/**
 * Runs on the UI thread: starts the HTTP task of one queued request.
 */
class RequestLauncher implements Runnable {
    private final NetworkRequestManager manager;
    private final NetRequest request;

    RequestLauncher(NetworkRequestManager manager, NetRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        NetworkRequestManager.HttpRequestTask task = manager.new HttpRequestTask();
        manager.runningTasks.add(task);
        task.execute(request);
    }
}
