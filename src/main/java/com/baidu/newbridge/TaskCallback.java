/*
 * Wraps background work so its result or failure always reaches the listener on the main thread,
 * and lets a cancel stop both the work and any delivery still queued. Subclasses implement runTask
 * and report through the task they receive.
 */
package com.baidu.newbridge;

import android.os.Handler;
import android.os.Looper;

/**
 * One piece of background work. run() (called by CacheManager on its worker thread, once or on a
 * schedule) calls runTask; the task hands its result to onTaskSuccess, which delivers it to
 * onSuccess on the main thread. An exception thrown by runTask goes to onFail the same way.
 */
public abstract class TaskCallback<T> implements Runnable {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * volatile, so a cancel from one thread is seen by run and by queued deliveries on other
     * threads.
     */
    private volatile boolean cancelled;

    public abstract void runTask(TaskCallback<T> task) throws Exception;

    public void onSuccess(T result) {
    }

    public void onFail(Exception e) {
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        try {
            // The task is passed itself so runTask can report through onTaskSuccess or onTaskFail.
            runTask(this);
        } catch (Exception e) {
            onTaskFail(e);
        }
    }

    public void onTaskSuccess(final T result) {
        post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    public void onTaskFail(final Exception e) {
        post(new Runnable() {
            @Override
            public void run() {
                onFail(e);
            }
        });
    }

    /**
     * A cancelled task runs no more and delivers nothing still pending.
     */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    private void post(final Runnable runnable) {
        if (cancelled) {
            return;
        }
        // On the main thread the callback runs at once instead of waiting a turn of the message
        // queue.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because cancel may come after posting but before the queued
                // runnable runs.
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }
}
