/*
 * One shared fixed-size thread pool for background work; addAsyncTask queues a task and ignores
 * null.
 */
package com.yk2020.common.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: 线程池管理
 */
public class ThreadPoolManager {

    private static ThreadPoolManager instance;
    private final ExecutorService service;

    private ThreadPoolManager() {
        // Sized at twice the processor count plus one, so 4 cores give 9 threads; extra tasks wait
        // in the pool's queue.
        service = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 1);
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    public void addAsyncTask(Runnable task) {
        if (task != null) {
            service.execute(task);
        }
    }
}
