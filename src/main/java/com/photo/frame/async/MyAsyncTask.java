package com.photo.frame.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An AsyncTask-like base: execute runs onPreExecute on the calling (main) thread, doInBackground
 * on a background thread, then onPostExecute through the main looper (not after cancel). Tasks
 * run one after another, like AsyncTask.execute.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {
    public enum Status {PENDING, RUNNING, FINISHED}

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MyAsyncTask");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler mainHandler;

    private volatile Status status = Status.PENDING;
    private volatile boolean cancelled;

    public final Status getStatus() {
        return status;
    }

    /**
     * Starts the task once; a second call throws IllegalStateException, as AsyncTask does.
     */
    @SafeVarargs
    public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
        if (status != Status.PENDING) {
            throw new IllegalStateException("Cannot execute task: the task is " + status);
        }
        status = Status.RUNNING;
        onPreExecute();
        final Handler handler = handler();
        EXECUTOR.execute(() -> {
            try {
                Result result = cancelled ? null : doInBackground(params);
                handler.post(() -> finish(result));
            } catch (RuntimeException | Error e) {
                // As with AsyncTask, a failure in the background is the app's crash, on its
                // main thread.
                handler.post(() -> {
                    status = Status.FINISHED;
                    throw new RuntimeException("An error occurred while executing doInBackground()", e);
                });
            }
        });
        return this;
    }

    private static synchronized Handler handler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private void finish(Result result) {
        if (!cancelled) {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    /**
     * Marks the task cancelled: a task not yet started skips doInBackground, and
     * onPostExecute is not called.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (status == Status.FINISHED || cancelled) {
            return false;
        }
        cancelled = true;
        return true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }
}
