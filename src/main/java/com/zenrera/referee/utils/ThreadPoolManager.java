/*
 * Hands each runnable to one shared cached thread pool, created lazily by the synchronized
 * getInstance; the pool reuses idle threads or starts new ones, and execute returns without
 * waiting.
 */
package com.zenrera.referee.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理类：全局共用一个线程池，任务在调用线程之外执行
 */
public class ThreadPoolManager {
    private static ThreadPoolManager mInstance;
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    private ThreadPoolManager() {
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadPoolManager();
        }
        return mInstance;
    }

    public void execute(Runnable runnable) {
        executorService.execute(runnable);
    }
}
