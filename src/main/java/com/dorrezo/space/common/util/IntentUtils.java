/*
 * Builds and launches Android intents: explicit activity starts, app launches by package name,
 * browser and Play Store views, and URIs that may carry an encoded intent. Each launch path
 * assembles an intent, forces FLAG_ACTIVITY_NEW_TASK, and starts it from the current activity when
 * one exists and from the application otherwise. openIntentByUri sends URIs that are not
 * android-app through parseGpIntent, which rewrites a percent-encoded intent fragment before
 * parsing. openBrowser, openGooglePlay and openIntentByUri catch and log their own failures, so a
 * missing handler or a bad URI does not reach the caller.
 */
package com.dorrezo.space.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.dorrezo.space.code.ErrorLogger;
import com.dorrezo.space.common.LifeCycleManager;
import com.dorrezo.space.common.util.log.DevLog;

import java.util.List;

public class IntentUtils {

    private IntentUtils() {
    }

    /**
     * 构建启动某个Activity的Intent
     *
     * @param clazz activity.class
     * @return Intent
     */
    public static Intent buildIntent(Class<?> clazz) {
        Intent intent;
        // The current activity is preferred as the context, and the application is the fallback
        // when no activity is available.
        if (ContextUtils.getActivity() != null) {
            intent = new Intent(ContextUtils.getActivity(), clazz);
        } else {
            intent = new Intent(ContextUtils.getApplication(), clazz);
        }
        // setFlags replaces all flags with NEW_TASK alone, which starting from the application
        // context requires.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 通过跳转拉起App
     *
     * @param context     上下文
     * @param packageName App Pkg
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        // Stays null on every failure path, so callers must handle a null return.
        Intent intent = null;
        try {
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = null;
            // Below Android 11 the platform's launch intent is tried first; on 11 and later this
            // step is skipped and the launcher query below always runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                mainIntent = pm.getLaunchIntentForPackage(packageName);
            }
            // 没有启动Intent时，查询该包的LAUNCHER Activity
            if (mainIntent == null) {
                // Throws NameNotFoundException when the package is not installed, which the catch
                // turns into a logged error and a null result.
                PackageInfo info = pm.getPackageInfo(packageName, 0);
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(info.packageName);

                List<ResolveInfo> resolveInfoList = context.getPackageManager()
                        .queryIntentActivities(resolveIntent, 0);
                // Takes the first launcher activity found; an empty list makes next() throw, which
                // also ends in the catch and a null return.
                ResolveInfo resolveinfo = resolveInfoList.iterator().next();
                if (resolveinfo != null) {
                    String className = resolveinfo.activityInfo.name;
                    mainIntent = new Intent(Intent.ACTION_MAIN);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentName cn = new ComponentName(packageName, className);
                    mainIntent.setComponent(cn);
                    intent = mainIntent;
                }
            } else {
                // addFlags keeps the flags the platform put on the launch intent and adds NEW_TASK
                // to them.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent = mainIntent;
            }
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("c getAppOpenIntentByPackageName ")
                    .append(packageName).append(", error: "));
        }
        return intent;
    }

    /**
     * 调起第三方浏览器
     *
     * @param url url
     */
    public static void openBrowser(String url) {
        try {
            Intent intent = null;
            // Only strings beginning with "intent" are parsed as intent URIs; everything else
            // becomes a plain VIEW intent below.
            if (url.startsWith("intent")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            }
            if (intent != null) {
                // BROWSABLE plus a cleared component and selector keeps a parsed intent URI from
                // naming an arbitrary component directly.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                // setFlags discards any flags carried in the parsed URI and keeps only NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                // On devices whose manufacturer equals this string, ignoring case, the BROWSABLE
                // category is left off and the intent is only ACTION_VIEW with the parsed data.
                if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A null url, a malformed intent URI or no matching activity throws here or above, and
            // the catch logs it as a warning.
            openIntent(intent);
        } catch (Exception e) {
            DevLog.logW("c openBrowser error: ", e);
        }
    }

    /**
     * 调起google play
     *
     * @param uri uri
     */
    public static void openGooglePlay(Uri uri) {
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Pinning the package to the Play Store app keeps other VIEW handlers for the same URI
            // from being offered; if that app is absent the start fails and is logged.
            intent.setPackage("com.android.vending");
            intent.setData(uri);
            openIntent(intent);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("c openGooglePlay ").append(uri)
                    .append(", error: "));
        }
    }

    /**
     * 启动指定intent
     *
     * @param intent intent
     */
    public static void openIntent(Intent intent) {
        // The activity comes from LifeCycleManager here, while buildIntent and openWebView ask
        // ContextUtils. Nothing is caught, so each caller handles failures itself.
        if (LifeCycleManager.getActivity() != null) {
            LifeCycleManager.getActivity().startActivity(intent);
        } else {
            ContextUtils.getApplication().startActivity(intent);
        }
    }

    /**
     * 启动指定uri
     *
     * @param uri uri
     */
    public static void openIntentByUri(Uri uri) {
        try {
            String url = uri.toString();
            Intent intent = null;
            // API 22 and above parse the URI into a full intent; older versions only get a VIEW
            // intent carrying the raw URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (url.startsWith("android-app://")) {
                    intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                } else {
                    intent = parseGpIntent(url);
                }
                if (intent == null) {
                    // parseGpIntent returns null on a parse error, so nothing is launched and
                    // nothing more is logged here.
                    return;
                }
                // Clearing component and selector leaves only action, data, categories and package
                // to choose the target.
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(null);
                intent.setData(uri);
            }
            // The scheme check ignores case; a URI with no scheme makes getScheme() null, which
            // throws and is logged instead of launching.
            if (uri.getScheme().toLowerCase().equals("market")) {
                intent.setPackage("com.android.vending");
            }
            openIntent(intent);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder().append("c openIntentByUri error: "));
        }
    }

    /**
     * 启动WEBVIEW页面
     *
     * @param clazz class
     * @param url   url
     */
    public static void openWebView(Class<?> clazz, String url) {
        Intent intent = buildIntent(clazz);
        intent.putExtra("Url", url);
        // Unlike the other launch helpers, nothing here is caught, so a failing start reaches the
        // caller.
        if (ContextUtils.getActivity() != null) {
            ContextUtils.getActivity().startActivity(intent);
        } else {
            ContextUtils.getApplication().startActivity(intent);
        }
    }

    /**
     * Parses a URI into an intent, first converting a percent-encoded "#Intent" fragment into the
     * form Intent.parseUri reads, and returns null on any parse error.
     */
    public static Intent parseGpIntent(String gpIntent) {
        try {
            // "%23" is the percent-encoded "#", so this finds an intent fragment that was encoded
            // inside the query.
            int iIntent = gpIntent.indexOf("%23Intent&");
            if (iIntent != -1) {
                //has intent extra
                String t1 = gpIntent.substring(0, iIntent);
                String t2 = gpIntent.substring(iIntent + 3);
                // Every "&" after the marker becomes ";", the separator intent fragments use
                // between fields.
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
}
