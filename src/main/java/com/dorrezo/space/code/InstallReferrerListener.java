package com.dorrezo.space.code;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.dorrezo.space.common.util.ExecutorUtils;
import com.dorrezo.space.common.util.log.DevLog;

public class InstallReferrerListener implements InstallReferrerStateListener {
    public final Context context;
    public final InstallReferrerClient referrerClient;

    public InstallReferrerListener(AppSettings appSettings, Context context, InstallReferrerClient client) {
        this.context = context;
        referrerClient = client;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        ExecutorUtils.execute(() -> processReferrer(context, responseCode, referrerClient));
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {
    }

    public final void processReferrer(Context context, int responseCode, InstallReferrerClient referrerClient) {
        AppSettings appSettings = AppSettings.InstanceHolder.instance;
        try {
            DevLog.logD("l onInstallReferrerSetupFinished: " + responseCode);
            switch (responseCode) {
                case InstallReferrerClient.InstallReferrerResponse.OK:
                    if (referrerClient.isReady()) {
                        ReferrerDetails details = referrerClient.getInstallReferrer();
                        String raw = appSettings.referrer = details.getInstallReferrer();
                        DevLog.logD("l InstallReferrer: " + raw);
                        if (!TextUtils.isEmpty(raw)) {

                            String[] utmParameters = raw.split("&");
                            if (utmParameters.length > 0) {

                                for (String parameter : utmParameters) {

                                    if (parameter.contains("utm_medium")) {
                                        String[] nameValue = parameter.split("=");

                                        if (nameValue.length > 1) {
                                            appSettings.medium = nameValue[1];
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                    break;
                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
        } finally {
            if (referrerClient != null) {
                try {
                    referrerClient.endConnection();
                } catch (Throwable t) {
                }
            }
        }
    }
}
