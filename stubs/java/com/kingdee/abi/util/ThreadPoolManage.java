// Stand-in for the host's thread pools (plain executors whose idle threads end).
package com.kingdee.abi.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One executor per pool name. Worker threads end after a short idle time, so a run ends once its
 * tasks are done; scheduled tasks run on daemon threads. awaitIdle waits for every submitted task.
 */
public class ThreadPoolManage {

    public enum ABIThreadPoolName {
        ABI_LONG_TIME_TASK_HANDLER
    }

    private static final int POOL_SIZE = 4;
    private static final long KEEP_ALIVE_SECONDS = 1;

    private static final Map<ABIThreadPoolName, ThreadPoolExecutor> POOLS =
            new EnumMap<ABIThreadPoolName, ThreadPoolExecutor>(ABIThreadPoolName.class);
    private static final Object IDLE_MONITOR = new Object();
    private static int pendingTasks;
    private static ScheduledExecutorService scheduler;

    /** Queues the task and returns at once; failures inside the task are logged. */
    public static void submit(ABIThreadPoolName poolName, final Runnable task) {
        synchronized (IDLE_MONITOR) {
            pendingTasks++;
        }
        try {
            getPool(poolName).execute(new Runnable() {
                public void run() {
                    try {
                        task.run();
                    } catch (Throwable t) {
                        LogUtil.error("Pool task failed", t);
                    } finally {
                        taskDone();
                    }
                }
            });
        } catch (RuntimeException e) {
            taskDone();
            throw e;
        }
    }

    /** Runs the task repeatedly at a fixed rate on a daemon thread, first after initialDelay. */
    public static void scheduleAtFixRate(final Runnable task, long initialDelay, long period, TimeUnit unit) {
        getScheduler().scheduleAtFixedRate(new Runnable() {
            public void run() {
                // A failing run must not cancel the later ones.
                try {
                    task.run();
                } catch (Throwable t) {
                    LogUtil.error("Scheduled task failed", t);
                }
            }
        }, initialDelay, period, unit);
    }

    /** Waits until every submitted task, including tasks submitted by tasks, has finished. */
    public static void awaitIdle() {
        synchronized (IDLE_MONITOR) {
            while (pendingTasks > 0) {
                try {
                    IDLE_MONITOR.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static void taskDone() {
        synchronized (IDLE_MONITOR) {
            pendingTasks--;
            IDLE_MONITOR.notifyAll();
        }
    }

    private static synchronized ThreadPoolExecutor getPool(ABIThreadPoolName poolName) {
        ThreadPoolExecutor pool = POOLS.get(poolName);
        if (pool == null) {
            pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), namedThreads(poolName.name(), false));
            pool.allowCoreThreadTimeOut(true);
            POOLS.put(poolName, pool);
        }
        return pool;
    }

    private static synchronized ScheduledExecutorService getScheduler() {
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(1, namedThreads("ABI_SCHEDULER", true));
        }
        return scheduler;
    }

    private static ThreadFactory namedThreads(final String prefix, final boolean daemon) {
        final AtomicInteger counter = new AtomicInteger();
        return new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, prefix + "-" + counter.incrementAndGet());
                thread.setDaemon(daemon);
                return thread;
            }
        };
    }
}
