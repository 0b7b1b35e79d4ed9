/*
 * Routes SDK lifecycle, placement and reward results to the host app's code, always handing the
 * final call to ThreadUtils.runOnUiThread. Init and placement events go to the one static
 * listener: each is logged, recorded through ConfigStore.recordEvent with its pid and any error,
 * and then posted, or only logged with a warning when no listener is set. Reward, payout and task
 * results instead go to a callback passed with each call, are never recorded, and are dropped with
 * a warning when that callback is null. The integer codes 0, 1 and 2 used by dispatchError and
 * callbackClosed choose between the interactive, offer wall and GSpace variants.
 */
package com.dorrezo.space.code;

import com.dorrezo.space.GSpaceReward;
import com.dorrezo.space.Dorrezo;
import com.dorrezo.space.DorrezoError;
import com.dorrezo.space.DorrezoReward;
import com.dorrezo.space.common.util.ThreadUtils;
import com.dorrezo.space.common.util.http.HttpResponse;
import com.dorrezo.space.common.util.log.SLog;

import org.json.JSONObject;

public class EventDispatcher {
    /**
     * Shared by every placement and init event below; it is read when each event fires, so events
     * raised before it is assigned are only logged.
     */
    public static Dorrezo.DorrezoListener listener;

    /**
     * Init is not tied to a placement, so it is recorded with an empty pid.
     */
    public static void onInitSuccess() {
        SLog.logD("onInitSuccess");
        if (listener != null) {
            ConfigStore.recordEvent("", "onInitSuccess");
            ThreadUtils.runOnUiThread(() -> listener.onInitSuccess());
        } else {
            SLog.logW("onInitSuccess AdListener is null.");
        }
    }

    /**
     * The HTTP response is an optional varargs value, so callers can pass none.
     */
    public static void onInitFailed(DorrezoError error, HttpResponse... httpResponse) {
        SLog.logW("onInitFailed error: " + error);
        if (listener != null) {
            // Only the first response is read, and an absent or null one skips the JSON step.
            if (httpResponse.length > 0 && httpResponse[0] != null) {
                // Any exception while filling the JSON object is swallowed, so the recording and
                // the listener call below still happen.
                try {
                    JSONObject extras = new JSONObject();
                    extras.put("hcode", httpResponse[0].getCode());
                    extras.put("hmsg", httpResponse[0].getMsg());
                } catch (Exception ignored) {
                }
            }
            ConfigStore.recordEvent("", "onInitFailed", error);
            ThreadUtils.runOnUiThread(() -> listener.onInitFailed(error));
        } else {
            SLog.logW("onInitFailed AdListener is null.");
        }
    }

    public static void onInteractiveOpen(String pid) {
        SLog.logD("onInteractiveOpen, pid: " + pid);
        if (listener != null) {
            ConfigStore.recordEvent(pid, "onInteractiveOpen");
            ThreadUtils.runOnUiThread(() -> listener.onInteractiveOpen(pid));
        } else {
            SLog.logW("onInteractiveOpen AdListener is null.");
        }
    }

    public static void onInteractiveOpenFailed(String pid, DorrezoError error) {
        SLog.logW("onInteractiveOpenFailed error: " + error + ", pid: " + pid);
        if (listener != null) {
            ConfigStore.recordEvent(pid, "onInteractiveOpenFailed", error);
            ThreadUtils.runOnUiThread(() -> listener.onInteractiveOpenFailed(pid, error));
        } else {
            SLog.logW("onInteractiveOpenFailed AdListener is null.");
        }
    }

    public static void onInteractiveClose(String pid) {
        SLog.logD("onInteractiveClose, pid: " + pid);
        if (listener != null) {
            ConfigStore.recordEvent(pid, "onInteractiveClose");
            ThreadUtils.runOnUiThread(() -> listener.onInteractiveClose(pid));
        } else {
            SLog.logW("onInteractiveClose AdListener is null.");
        }
    }

    public static void onOfferWallOpen(String pid) {
        SLog.logD("onOfferWallOpen, pid: " + pid);
        if (listener != null) {
            ConfigStore.recordEvent(pid, "onOfferWallOpen");
            ThreadUtils.runOnUiThread(() -> listener.onOfferWallOpen(pid));
        } else {
            SLog.logW("onOfferWallOpen AdListener is null.");
        }
    }

    public static void onOfferWallOpenFailed(String pid, DorrezoError error) {
        SLog.logW("onOfferWallOpenFailed error: " + error + ", pid: " + pid);
        if (listener != null) {
            ConfigStore.recordEvent(pid, "onOfferWallOpenFailed", error);
            ThreadUtils.runOnUiThread(() -> listener.onOfferWallOpenFailed(pid, error));
        } else {
            SLog.logW("onOfferWallOpenFailed AdListener is null.");
        }
    }

    public static void onOfferWallClose(String pid) {
        SLog.logD("onOfferWallClose, pid: " + pid);
        if (listener != null) {
            ConfigStore.recordEvent(pid, "onOfferWallClose");
            ThreadUtils.runOnUiThread(() -> listener.onOfferWallClose(pid));
        } else {
            SLog.logW("onOfferWallClose AdListener is null.");
        }
    }

    public static void onGSpaceOpen(String pid) {
        SLog.logD("onGSpaceOpen, pid: " + pid);
        if (listener != null) {
            ConfigStore.recordEvent(pid, "onGSpaceOpen");
            ThreadUtils.runOnUiThread(() -> listener.onGSpaceOpen(pid));
        } else {
            SLog.logW("onGSpaceOpen AdListener is null.");
        }
    }

    public static void onGSpaceOpenFailed(String pid, DorrezoError dorrezoError) {
        SLog.logW("onGSpaceOpenFailed error: " + dorrezoError + ", pid: " + pid);
        if (listener != null) {
            // Recorded under the event name "onGSpaceFailed", which differs from the method name,
            // so look for that name in recorded events.
            ConfigStore.recordEvent(pid, "onGSpaceFailed", dorrezoError);
            ThreadUtils.runOnUiThread(() -> listener.onGSpaceOpenFailed(pid, dorrezoError));
        } else {
            SLog.logW("onGSpaceOpenFailed AdListener is null.");
        }
    }

    public static void onGSpaceClose(String pid) {
        SLog.logD("onGSpaceClose, pid: " + pid);
        // All web controllers are destroyed before the listener check, so they are torn down even
        // when no listener is set.
        WebControllerManager.ManagerHolder.instance.destroyAll();
        if (listener != null) {
            ConfigStore.recordEvent(pid, "onGSpaceClose");
            ThreadUtils.runOnUiThread(() -> listener.onGSpaceClose(pid));
        } else {
            SLog.logW("onGSpaceClose AdListener is null.");
        }
    }

    /**
     * Payout results are not recorded through ConfigStore; only the callback passed with this
     * request is told.
     */
    public static void onGSpacePayoutError(Dorrezo.GSpaceRewardPayoutCallback callback, DorrezoError dorrezoError) {
        SLog.logW("onGSpacePayoutError: " + dorrezoError);
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> callback.onGSpaceRewardPayoutError(dorrezoError));
        } else {
            SLog.logW("GSpacePayoutError Dorrezo.GSPubTaskPayoutCallback is null.");
        }
    }

    public static void onGSpacePayoutSuccess(Dorrezo.GSpaceRewardPayoutCallback callback) {
        SLog.logD("onGSpacePayoutSuccess");
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> callback.onGSpaceRewardPayoutSuccess());
        } else {
            SLog.logW("GSpacePayoutSuccess Dorrezo.GSPubTaskPayoutCallback is null.");
        }
    }

    public static void onUserInteraction(String pid, String type) {
        SLog.logD("onUserInteraction type: " + type + ", pid = " + pid);
        // The listener is copied to a local first, so the UI-thread lambda calls the same instance
        // that passed the null check even if the static field changes before it runs.
        var l = listener;
        if (l != null) {
            ThreadUtils.runOnUiThread(() -> l.onUserInteraction(pid, type));
        } else {
            SLog.logW("UserInteraction return: AdListener is null.");
        }
    }

    public static void onQueryGSpaceRewardsError(Dorrezo.QueryGSpaceRewardsCallback callback, DorrezoError dorrezoError) {
        SLog.logW("QueryGSpaceRewards error: " + dorrezoError);
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> callback.onGetGSpaceRewardsError(dorrezoError));
        } else {
            SLog.logW("QueryGSpaceRewards Dorrezo.QueryGSpaceRewardsCallback is null.");
        }
    }

    public static void onQueryGSpaceRewardsSuccess(Dorrezo.QueryGSpaceRewardsCallback callback, GSpaceReward gspaceRewards) {
        SLog.logD("onQueryGSpaceRewards reward: " + gspaceRewards);
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> callback.onGetGSpaceRewards(gspaceRewards));
        } else {
            SLog.logW("QueryGSpaceRewards Dorrezo.QueryGSpaceRewardsCallback is null.");
        }
    }

    public static void onPayoutError(Dorrezo.PayoutCallback callback, DorrezoError dorrezoError) {
        SLog.logW("Payout error: " + dorrezoError);
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> callback.onPayoutError(dorrezoError));
        } else {
            SLog.logW("Payout Dorrezo.PayoutCallback is null.");
        }
    }

    /**
     * The reward count is passed through unchanged, for example 50 reaches callback.onPayout(50).
     */
    public static void onPayoutSuccess(Dorrezo.PayoutCallback callback, int rewards) {
        SLog.logD("onPayoutSuccess rewards: " + rewards);
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> callback.onPayout(rewards));
        } else {
            SLog.logW("Payout Dorrezo.PayoutCallback is null.");
        }
    }

    public static void onQueryRewardsError(Dorrezo.QueryRewardsCallback callback, DorrezoError dorrezoError) {
        SLog.logW("QueryRewards error: " + dorrezoError);
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> callback.onGetRewardsError(dorrezoError));
        } else {
            SLog.logW("GetRewardsError Dorrezo.QueryRewardsCallback is null.");
        }
    }

    public static void onQueryRewardsSuccess(Dorrezo.QueryRewardsCallback callback, DorrezoReward rewards) {
        SLog.logD("QueryRewardsSuccess");
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> callback.onGetRewards(rewards));
        } else {
            SLog.logW("GetRewards Dorrezo.QueryRewardsCallback is null.");
        }
    }

    /**
     * The task id is passed back with the error so the callback can tell which task failed.
     */
    public static void onCompleteTasksError(String taskId, Dorrezo.PubTaskNotifyCallback callback, DorrezoError dorrezoError) {
        SLog.logW("CompleteTasks error: " + dorrezoError + ", taskId: " + taskId);
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> callback.onPubTaskNotifyError(taskId, dorrezoError));
        } else {
            SLog.logW("CompleteTasks Dorrezo.PubTaskNotifyCallback is null.");
        }
    }

    public static void onCompleteTasksSuccess(String taskId, Dorrezo.PubTaskNotifyCallback callback) {
        SLog.logW("onCompleteTasksSuccess, taskId: " + taskId);
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> callback.onPubTaskNotifySuccess(taskId));
        } else {
            SLog.logW("CompleteTasks Dorrezo.PubTaskNotifyCallback is null.");
        }
    }

    public static void onIconLoadFailed(String pid, DorrezoError dorrezoError) {
        SLog.logE("onIconLoadFailed error: " + dorrezoError + ", pid: " + pid);
        if (listener != null) {
            // Icon events are recorded under "onBanner..." event names rather than "onIcon...", so
            // look for those names in recorded events.
            ConfigStore.recordEvent(pid, "onBannerLoadFailed", dorrezoError);
            ThreadUtils.runOnUiThread(() -> listener.onIconLoadFailed(pid, dorrezoError));
        } else {
            SLog.logW("onIconLoadFailed AdListener is null.");
        }
    }

    public static void onIconReady(String pid) {
        SLog.logD("onIconReady, pid: " + pid);
        if (listener != null) {
            ConfigStore.recordEvent(pid, "onBannerReady");
            ThreadUtils.runOnUiThread(() -> listener.onIconReady(pid));
        } else {
            SLog.logW("onIconReady AdListener is null.");
        }
    }

    public static void onIconClick(String pid) {
        SLog.logD("onIconClick, pid: " + pid);
        // Same local copy as in onUserInteraction; clicks are also not recorded through
        // ConfigStore.
        var l = listener;
        if (l != null) {
            ThreadUtils.runOnUiThread(() -> l.onIconClick(pid));
        } else {
            SLog.logW("onIconClick AdListener is null.");
        }
    }

    public static void onIconShowFailed(String pid, DorrezoError dorrezoError) {
        SLog.logW("onIconShowFailed error: " + dorrezoError + ", pid: " + pid);
        if (listener != null) {
            ConfigStore.recordEvent(pid, "onBannerShowFailed", dorrezoError);
            ThreadUtils.runOnUiThread(() -> listener.onIconShowFailed(pid, dorrezoError));
        } else {
            SLog.logW("onIconShowFailed AdListener is null.");
        }
    }

    // type: 0 = interactive, 1 = offer wall, 2 = GSpace
    public static void dispatchError(String pid, int type, DorrezoError err) {
        // A type other than 0, 1 or 2 matches no branch, so the error is neither logged nor
        // delivered.
        if (type == 0) {
            onInteractiveOpenFailed(pid, err);
        } else if (type == 1) {
            onOfferWallOpenFailed(pid, err);
        } else if (type == 2) {
            onGSpaceOpenFailed(pid, err);
        }

    }

    public static void trackImpressionClick(String pid) {
        // Only a pid with a stored placement is reported; an unknown pid does nothing.
        PlacementConfig placement = PlacementHelper.SingletonHolder.instance.getPlacement(pid);
        if (placement != null) {
            PlacementLauncher.Singleton.reportTrackAsync(placement);
        }
    }

    // type: 0 = interactive, 1 = offer wall, 2 = GSpace
    public static void callbackClosed(String pid, int type) {
        SLog.logD("callbackClosed pid = " + pid);
        // The loading flag is cleared before the null check, so even a null pid resets it.
        PlacementLauncher.Singleton.setLoading(pid, false);
        if (pid == null) {
            return;
        }
        // For example, type 1 calls onOfferWallClose(pid); any other value skips the close event
        // but still reaches the duration report below.
        if (type == 0) {
            onInteractiveClose(pid);
        } else if (type == 1) {
            onOfferWallClose(pid);
        } else if (type == 2) {
            onGSpaceClose(pid);
        }
        // Runs after the close event, so the listener is notified before play duration is
        // reported.
        WebViewPauseTracker.reportPlayDuration(pid);
    }
}
