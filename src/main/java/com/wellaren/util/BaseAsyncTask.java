/*
 * Stands in for AsyncTask, using one static single-thread executor and a Handler on the main
 * looper. Because every task shares that one thread, a slow task delays all the tasks started
 * after it.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task: onPreExecute on the calling thread, doInBackground on one background thread
 * shared by all tasks (so tasks run in the order they were started), then onPostExecute with its
 * result on the main thread.
 */
public abstract class BaseAsyncTask {

    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * volatile because execute writes it on the calling thread and the posted runnable writes it
     * on the main thread.
     */
    public volatile Status status = Status.PENDING;

    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, the exception ends the task on the worker thread: onPostExecute
                // is never posted and status stays RUNNING.
                final Object result = doInBackground();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        status = Status.FINISHED;
                    }
                });
            }
        });
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
