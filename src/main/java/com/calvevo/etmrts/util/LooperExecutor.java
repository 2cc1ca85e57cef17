/*
 * Runs submitted tasks one after another on a single daemon thread with its own Android Looper, so
 * callers get ordering without locks. requestStart starts the thread and blocks until run has
 * built the Handler. execute then runs a task inline when already on that thread, and otherwise
 * posts it. requestStop posts a quit onto the queue, so tasks posted before it still run.
 */
package com.calvevo.etmrts.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * 带 Looper 的后台线程，execute 的任务按顺序在该线程上执行；
 * 须先 requestStart()，requestStop() 后线程退出。
 */
public class LooperExecutor extends Thread implements Executor {
    private static final String TAG = "LooperExecutor";
    /**
     * Guards publishing handler and threadId from run to the thread waiting in requestStart.
     */
    private final Object looperStartedEvent = new Object();
    private Handler handler = null;
    private boolean running = false;
    private long threadId;

    @Override
    public void run() {
        Looper.prepare();
        synchronized (looperStartedEvent) {
            handler = new Handler();
            threadId = Thread.currentThread().getId();
            looperStartedEvent.notify();
        }
        Looper.loop();
    }

    public synchronized void requestStart() {
        if (running) {
            return;
        }
        running = true;
        handler = null;
        // A Thread can be started only once, so this instance cannot run again after requestStop;
        // daemon status keeps it from holding the process open.
        setDaemon(true);
        start();
        // 等待 Looper 就绪
        synchronized (looperStartedEvent) {
            // The loop guards against spurious wakeups; an interrupt clears running but keeps
            // waiting until the handler exists.
            while (handler == null) {
                try {
                    looperStartedEvent.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "Can not start looper thread");
                    running = false;
                }
            }
        }
    }

    public synchronized void requestStop() {
        if (!running) {
            return;
        }
        running = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Looper.myLooper().quit();
            }
        });
    }

    // 当前是否在本线程上
    public boolean checkOnLooperThread() {
        // threadId is 0 before the thread starts, and real thread ids are positive, so no caller
        // matches before then.
        return Thread.currentThread().getId() == threadId;
    }

    @Override
    public synchronized void execute(Runnable runnable) {
        // Tasks submitted before requestStart or after requestStop are dropped with a warning.
        if (!running) {
            Log.w(TAG, "Running looper executor without calling requestStart()");
            return;
        }
        if (checkOnLooperThread()) {
            // Running inline means a task submitted from the executor thread runs before tasks
            // already queued.
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
