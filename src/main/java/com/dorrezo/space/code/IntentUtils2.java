package com.dorrezo.space.code;

import android.content.Intent;

import com.dorrezo.space.common.LifeCycleManager;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.log.DevLog;

public class IntentUtils2 {

    public static Intent createIntent(Class<?> targetActivity) {
        Intent intent;
        if (ContextUtils.getActivity() != null) {
            intent = new Intent(ContextUtils.getActivity(), targetActivity);
        } else {
            intent = new Intent(ContextUtils.getApplication(), targetActivity);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent parseGpIntent(String gpIntent) {
        try {
            int iIntent = gpIntent.indexOf("%23Intent&");
            if (iIntent != -1) {
                //has intent extra
                String t1 = gpIntent.substring(0, iIntent);
                String t2 = gpIntent.substring(iIntent + 3);
                t2 = t2.replace('&', ';');
                gpIntent = t1 + "#" + t2;
            }
            Intent intent = Intent.parseUri(gpIntent, Intent.URI_INTENT_SCHEME);
            return intent;
        } catch (Exception e) {
            DevLog.logE("c parseGPIntent error: " + e.getMessage());
            return null;
        }
    }

    public static void startIntent(Intent intent) {
        if (LifeCycleManager.getActivity() != null) {
            LifeCycleManager.getActivity().startActivity(intent);
        } else {
            ContextUtils.getApplication().startActivity(intent);
        }
    }
}
