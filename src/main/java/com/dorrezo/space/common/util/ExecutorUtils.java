/*
 * Thin static wrappers that hand runnables and callables to the executor held by
 * ScheduledExecutorHolder, for immediate, delayed or repeating execution.
 */
package com.dorrezo.space.common.util;

import com.dorrezo.space.code.ScheduledExecutorHolder;

import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Every call goes through the shared ScheduledExecutorHolder scheduled executor, so all tasks here share
 * one pool and its thread limits.
 */
public class ExecutorUtils {

    public static void execute(final Runnable runnable) {
        ScheduledExecutorHolder.getInstance().executor.execute(runnable);
    }

    public static ScheduledExecutorService getPool() {
        // Returns the same executor field the other methods submit to, so callers can queue or
        // manage work on it directly.
        return ScheduledExecutorHolder.getInstance().executor;
    }

    public static ScheduledFuture<?> schedule(Runnable r, long delay, TimeUnit unit) {
        return ScheduledExecutorHolder.getInstance().executor.schedule(r, delay, unit);
    }

    public static <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        // The returned future yields the callable's value, or throws its exception wrapped when
        // get is called.
        return ScheduledExecutorHolder.getInstance().executor.schedule(callable, delay, unit);
    }

    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable r, long initialDelay, long period, TimeUnit unit) {
        // Fixed rate spaces runs by their start times. A run that throws cancels all later runs.
        return ScheduledExecutorHolder.getInstance().executor.scheduleAtFixedRate(r, initialDelay, period, unit);
    }

    public static ScheduledFuture<?> scheduleWithFixedDelay(Runnable r, long initialDelay, long delay, TimeUnit unit) {
        // Each run waits the delay after the previous one finishes, so slow runs push later ones
        // back.
        return ScheduledExecutorHolder.getInstance().executor.scheduleWithFixedDelay(r, initialDelay, delay, unit);
    }
}
