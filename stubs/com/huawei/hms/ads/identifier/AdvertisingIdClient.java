/*
 * Stand-in for Huawei's HMS advertising-identifier client, a service of the phone that cannot be
 * had here. It answers as a device without HMS Core does: the lookup fails.
 */
package com.huawei.hms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    /**
     * Always throws, unlike HMS, which returns Info where HMS Core runs.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("HMS Core is not available on this device");
    }

    public static final class Info {

        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
