package com.dorrezo.space.code;

import com.dorrezo.space.common.util.log.DevLog;

import java.lang.ref.SoftReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScheduledExecutorHolder {

    public static SoftReference<ScheduledExecutorHolder> instanceRef;

    public final ThreadPoolExecutor.DiscardPolicy discardPolicy;
    public final ScheduledThreadPoolExecutor executor;

    public ScheduledExecutorHolder() {
        discardPolicy = new ThreadPoolExecutor.DiscardPolicy();
        executor = new ScheduledThreadPoolExecutor(5);
        executor.setKeepAliveTime(30, TimeUnit.SECONDS);
        executor.setMaximumPoolSize(100);
        executor.setRejectedExecutionHandler((r, exe) -> {
            DevLog.logW("Executor Rejected");
            discardPolicy.rejectedExecution(r, exe);
        });
    }

    public static synchronized ScheduledExecutorHolder getInstance() {
        if (instanceRef == null || instanceRef.get() == null) {
            instanceRef = new SoftReference<>(new ScheduledExecutorHolder());
        }
        return instanceRef.get();
    }
}
