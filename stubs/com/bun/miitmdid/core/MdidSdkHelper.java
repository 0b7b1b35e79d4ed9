/*
 * Stand-in for the MSA OAID SDK, a device-identifier service of the phone that cannot be had here.
 * It answers as a device without the service does: no certificate check passes and no id is given.
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    public static final int SDK_VERSION_CODE = 20220815;

    /**
     * Result code: the device does not support the identifier service.
     */
    private static final int DEVICE_NOT_SUPPORTED = 1008612;

    public static boolean InitCert(Context context, String pemCert) {
        return false;
    }

    public static int InitSdk(Context context, boolean isGetOaid, IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }
}
