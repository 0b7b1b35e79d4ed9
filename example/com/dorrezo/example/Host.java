package com.dorrezo.example;

import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorrezo.space.code.PlacementWebController;
import com.dorrezo.space.code.ScheduledExecutorHolder;
import com.dorrezo.space.code.WebControllerManager;
import com.dorrezo.space.code.PlacementControllerManager;
import com.dorrezo.space.common.DorrezoConfiguration;
import com.dorrezo.space.common.provider.DorrezoProvider;
import com.dorrezo.space.web.BaseJsBridge;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the Android host's part under Robolectric: starts the stand-in ad server and points the
 * SDK at it, creates the SDK's provider as Android does at app start, launches the activities and
 * services the SDK starts, and finishes the activities that finish. Everything printed is kept.
 */
public class Host {

    public static final String SDK_KEY = "demo-sdk-key-0001";

    public final Application app = RuntimeEnvironment.getApplication();
    public final AdServer server;
    /** The intents of activities that are not this app's, as Android would hand them on. */
    public final List<Intent> otherIntents = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<WebView, String> printedJs = new HashMap<>();
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final boolean verbose;

    public Host(File serverData, boolean verbose) throws Exception {
        this.verbose = verbose;
        PrintStream console = System.out;
        // System.out is swapped for a tee with autoflush. Output still reaches the console and is
        // also kept for output().
        System.setOut(new PrintStream(new TeeStream(console, output), true));
        server = new AdServer(SDK_KEY, serverData);
        // The host address is set before the provider is created below, so the SDK never starts
        // without a server to reach.
        DorrezoConfiguration.setHost(server.start());
        // This device has no Google Play services. As at install, the manifest's normal
        // permissions are granted and usage access is not.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        // The authority is the package name plus ".ow.database.AUTHORITY". It is set up last,
        // after host and permissions, as at app start.
        Robolectric.setupContentProvider(DorrezoProvider.class, app.getPackageName() + ".ow.database.AUTHORITY");
    }

    /** Starts the activity that stands for Unity's player activity. */
    public Activity startUnityActivity() {
        // Launching also pauses whatever activity was on top.
        UnityPlayer.currentActivity = launch(Robolectric.buildActivity(UnityPlayerActivity.class));
        return UnityPlayer.currentActivity;
    }

    /** All that was printed since the host started: Unity messages among it. */
    public String output() {
        return output.toString();
    }

    public Activity top() {
        // Null when no activity is on the stack.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** The page of a placement, or of a sub-webview by its id. */
    public PlacementWebController page(String id) {
        // Placement ids are looked up first. A sub-webview's id is used only when no placement has
        // that id.
        PlacementWebController controller = PlacementControllerManager.SingletonHolder.INSTANCE.getController(id);
        return controller != null ? controller : WebControllerManager.ManagerHolder.instance.controllers.get(id);
    }

    /** Hands the JSON text to the page's sdk interface, as the page's own script would. */
    public void callPage(String id, String json) {
        ((BaseJsBridge) shadowOf(page(id).getWebView()).getJavascriptInterface("sdk")).executeM(json);
    }

    public void back() {
        // Needs an activity on the stack. top() is null otherwise.
        top().onBackPressed();
    }

    /** Lets the main looper and the SDK's background work finish, and does the host's part. */
    public void settle() throws Exception {
        // Stops after three quiet rounds in a row, or after 500 rounds, which is at least 5 s of
        // 10 ms sleeps. A round is quiet when nothing launched or finished and the executor is not
        // busy.
        int quiet = 0;
        for (int round = 0; round < 500 && quiet < 3; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The non-short-circuit | runs finishFinished every round. With || it would be skipped
            // whenever something launched.
            boolean changed = launchStarted() | finishFinished();
            quiet = changed || busy() ? 0 : quiet + 1;
            // The pause gives background threads time to post their work to the main looper.
            Thread.sleep(10);
        }
        if (verbose) {
            printJs();
        }
    }

    /**
     * Busy means a task is running or a queued task is due now. Tasks delayed into the future
     * don't count, so delayed or periodic work cannot keep settle from ending.
     */
    private static boolean busy() {
        ScheduledThreadPoolExecutor executor = ScheduledExecutorHolder.getInstance().executor;
        if (executor.getActiveCount() > 0) {
            return true;
        }
        for (Runnable task : executor.getQueue()) {
            // A ScheduledThreadPoolExecutor queues its tasks as RunnableScheduledFuture, so the
            // cast holds.
            if (((RunnableScheduledFuture<?>) task).getDelay(TimeUnit.MILLISECONDS) <= 0) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean launchStarted() throws Exception {
        boolean changed = false;
        Intent intent;
        // Drains every started activity. Intents without a component, or for another package, are
        // recorded rather than launched.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            Class<?> type = ownClass(intent);
            if (type != null && Activity.class.isAssignableFrom(type)) {
                launch(Robolectric.buildActivity((Class<? extends Activity>) type, intent));
            } else {
                otherIntents.add(intent);
                if (verbose) {
                    System.out.println("intent: " + intent + " " + intent.getExtras());
                }
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            Class<?> type = ownClass(intent);
            if (type != null && Service.class.isAssignableFrom(type)) {
                // The service gets flags 0 and startId 1. Services of other packages are dropped
                // without being recorded.
                Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
            }
        }
        return changed;
    }

    private Class<?> ownClass(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        // Only explicit intents for this app's package resolve to a class. Class.forName throws
        // when that class is absent.
        return component != null && app.getPackageName().equals(component.getPackageName()) ? Class.forName(component.getClassName()) : null;
    }

    /**
     * Pauses the current top before pushing; setup() then creates, starts and resumes the new one.
     */
    private Activity launch(ActivityController<? extends Activity> controller) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        stack.add(controller);
        return controller.setup().get();
    }

    private boolean finishFinished() {
        boolean changed = false;
        // Walks from the top down, so removing an entry doesn't shift indexes still to be visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            // Already destroyed activities are skipped, so each is torn down once.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                boolean isTop = i == stack.size() - 1;
                // Only the top is resumed, so only it needs pausing. Lower ones were paused when
                // something was launched over them.
                if (isTop) {
                    controller.pause();
                }
                controller.stop().destroy();
                stack.remove(i);
                // The activity beneath becomes the top and is resumed.
                if (isTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    private void printJs() {
        // Both maps are merged into a copy. On a clashing id the sub-webview replaces the
        // placement.
        Map<String, PlacementWebController> pages = new HashMap<>(PlacementControllerManager.SingletonHolder.INSTANCE.controllers);
        pages.putAll(WebControllerManager.ManagerHolder.instance.controllers);
        for (Map.Entry<String, PlacementWebController> page : pages.entrySet()) {
            WebView webView = page.getValue().getWebView();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // put returns the script printed last time for this WebView. A script is printed only
            // when it differs from that one.
            if (js != null && !js.equals(printedJs.put(webView, js))) {
                System.out.println("js " + page.getKey() + ": " + js);
            }
        }
    }

    /** The activity that stands for Unity's player activity. */
    public static class UnityPlayerActivity extends Activity {
    }

    /**
     * Writes are synchronized, so each write reaches both streams before another thread's write
     * starts.
     */
    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream first;
        private final java.io.OutputStream second;

        TeeStream(java.io.OutputStream first, java.io.OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public synchronized void write(int b) throws java.io.IOException {
            first.write(b);
            second.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) throws java.io.IOException {
            first.write(b, off, len);
            second.write(b, off, len);
        }
    }
}
