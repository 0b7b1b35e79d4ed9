package com.dorrezo.space.code;

import android.app.Application;

import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.receiver.NetworkChangeReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts the parts that init needs and nothing else starts.
 */
public class PostInitTasks {

    private static final AtomicBoolean receiverRegistered = new AtomicBoolean(false);

    public static void run() {
        Application application = ContextUtils.getApplication();
        JsMethodRegistry.registerJsMethods();
        DorrezoKeyValueStore.InstanceHolder.instance.loadAll(application);
        // run may be called more than once; the receiver is registered only on the first call,
        // while the other steps repeat on every call.
        if (receiverRegistered.compareAndSet(false, true)) {
            NetworkChangeReceiver.registerNetworkChangeReceiver(application);
        }
    }
}
