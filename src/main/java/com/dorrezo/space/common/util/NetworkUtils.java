/*
 * Reports the device's network state from the application context: whether the active network
 * offers internet, a numeric connection-type code, the mobile country and network codes, the
 * country ISO and the operator name. Each method reads ContextUtils.getApplication() afresh and
 * queries system services without caching anything. isNetworkAvailable, getConnectType and
 * getNetworkCountryIso return false, 0 or "" when the context or a needed service is missing.
 */
package com.dorrezo.space.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetworkUtils {
    /**
     * Returns true only when an active network is found and, from Android 6 on, that network
     * declares the internet capability; a missing service, network or capabilities object gives
     * false.
     */
    public static boolean isNetworkAvailable() {
        Context context = ContextUtils.getApplication();
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Below Android 6 the older NetworkInfo API is used, where being connected is
                // enough.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        return true;
                    }
                } else {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            // NET_CAPABILITY_INTERNET says the network is meant to reach the
                            // internet; it does not prove that traffic currently gets through.
                            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        }
                    }
                }
            }
        }
        return false;
    }

    private NetworkUtils() {
    }

    /**
     * 1:ethernet,2:wifi,3:mobile(other),4:2g,5:3g,6:4g,7:5g,0:unknown;
     */
    public static int getConnectType() {
        Context context = ContextUtils.getApplication();
        // Starts at 0, so a missing context, no active network, or any network type other than
        // mobile, wifi or ethernet returns 0.
        int netState = 0;

        if (context != null) {
            NetworkInfo netInfo = null;
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                netInfo = connectivityManager.getActiveNetworkInfo();
            }

            if (netInfo != null) {
                int type = netInfo.getType();
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        try {
                            // Any exception from reading the radio type falls back to 3, as does a
                            // missing TelephonyManager, so a mobile connection never yields 0.
                            int mobileType = telephonyManager.getNetworkType();
                            // NR is tested before the switch and maps to 7, the 5G code in the
                            // table above.
                            if (mobileType == TelephonyManager.NETWORK_TYPE_NR) {
                                netState = 7;
                            } else {
                                // Example: NETWORK_TYPE_EDGE gives 4, HSPAP gives 5 and LTE gives
                                // 6; an unlisted value such as NETWORK_TYPE_UNKNOWN falls to the
                                // default, 3.
                                switch (mobileType) {
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    case TelephonyManager.NETWORK_TYPE_IDEN:
                                    case TelephonyManager.NETWORK_TYPE_GSM:
                                        netState = 4;
                                        break;

                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                                    case TelephonyManager.NETWORK_TYPE_HSPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                                        netState = 5;
                                        break;

                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                        netState = 6;
                                        break;

                                    default:
                                        netState = 3;
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            netState = 3;
                        }
                    } else {
                        netState = 3;
                    }

                } else if (type == ConnectivityManager.TYPE_WIFI) {
                    netState = 2;
                } else if (type == ConnectivityManager.TYPE_ETHERNET) {
                    netState = 1;
                }
            }
        }
        return netState;
    }

    public static String getMCCMNC() {
        Context context = ContextUtils.getApplication();
        // Both codes are ints from the resource configuration, joined as decimal text: MCC 310 and
        // MNC 260 give "310260". An MNC written with a leading zero loses it, so 234 and 01 give
        // "2341", and undefined codes are 0, giving "00".
        return "" + context.getResources().getConfiguration().mcc + context.getResources().getConfiguration().mnc;
    }


    public static String getNetworkCountryIso() {
        Context context = ContextUtils.getApplication();
        String countryIso = "";
        if (context != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // The SIM's country is preferred; the registered network's country is used
                    // only when the SIM reports an empty value.
                    countryIso = telephonyManager.getSimCountryIso();
                    if(TextUtils.isEmpty(countryIso)){
                        countryIso = telephonyManager.getNetworkCountryIso();
                    }
                }
            } catch (Exception e) {
                //ignored
            }
        }
        // Any exception while reading leaves the empty default.
        return countryIso;
    }

    public static String getNetworkOperator() {
        Context context = ContextUtils.getApplication();
        if (context == null) {
            return "";
        }
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the alphabetic name of the operator the device is registered with.
        return telephonyManager.getNetworkOperatorName();
    }
}
