package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import com.dorrezo.space.code.AdvertisingIdManager;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdTest {

    @Test
    public void aMainThreadLookupDoesNotHoldUpTheServiceAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow binds this intent to the fake binder below.
        Intent start = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        // Rejects calls not made on the advertising id interface descriptor.
                        data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                        reply.writeNoException();
                        // Transaction 1 answers the id; any other answers int 1, which the test
                        // reads as limit ad tracking on.
                        if (code == 1) {
                            reply.writeString("gaid-1");
                        } else {
                            reply.writeInt(1);
                        }
                        return true;
                    }
                });

        // The background load waits for the service, whose answer comes on the main thread...
        AtomicReference<AdvertisingIdManager.AdvertisingIdInfo> loaded = new AtomicReference<>();
        Thread load = new Thread(() -> {
            AdvertisingIdManager.loadAdvertisingInfo(app, null);
            loaded.set(AdvertisingIdManager.cachedInfo);
        });
        load.start();
        // Waits until the loader is in a timed wait, so the lookup below runs while the load is
        // blocked on the service.
        while (load.getState() != Thread.State.TIMED_WAITING) {
            Thread.sleep(5);
        }
        // ...while a request's fields are read there.
        AdvertisingIdManager.getAdvertisingInfo(app);
        // The service answer arrives only when the main looper runs; join then returns once the
        // load has finished.
        shadowOf(Looper.getMainLooper()).idle();
        load.join();
        assertEquals("gaid-1", loaded.get().adId);
        assertTrue(loaded.get().limitAdTracking);
    }
}
