/*
 * Listens for connectivity broadcasts and, when the network is reported available, asks the shared
 * PlacementControllerManager to refresh placements whose controller reports isPagerError. It
 * checks each controller in the manager's map in turn and skips any that is null, in RESUME status
 * or without a placement. It sets each matching controller to INVISIBLE and then calls
 * refresh(placementId, true). Broadcasts arrive only after register has been called with a
 * Context, and unRegister must be given that same receiver instance.
 */
package com.dorrezo.space.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.dorrezo.space.code.PlacementWebController;
import com.dorrezo.space.code.PlacementControllerManager;
import com.dorrezo.space.common.util.NetworkUtils;
import com.dorrezo.space.web.ControllerStatus;

import java.util.Iterator;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        // Other actions reach onReceive only if the filter is widened. They are ignored so that
        // only connectivity changes can start a refresh.
        if (!TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }

        PlacementControllerManager controllerManager = PlacementControllerManager.SingletonHolder.INSTANCE;

        // Availability is read once per broadcast, so every controller in the loop is judged
        // against the same value.
        boolean isAvailable = NetworkUtils.isNetworkAvailable();

        if (!controllerManager.controllers.isEmpty()) {

            Iterator<PlacementWebController> iterator = controllerManager.controllers.values().iterator();

            while (iterator.hasNext()) {

                PlacementWebController controller = iterator.next();

                if (controller == null) {
                    continue;
                }

                // Controllers in RESUME status are left alone; the refresh path below applies only
                // to controllers in any other status.
                if (controller.mStatus == ControllerStatus.RESUME) {
                    continue;
                }

                if (controller.placement == null) {
                    continue;
                }

                if (controller.isPagerError() && isAvailable) {

                    controller.mStatus = ControllerStatus.INVISIBLE;

                    final String placementId = controller.placement.placementId;

                    // The map is checked again by the controller's own placement id, since that id
                    // need not be the key the controller is stored under. The refresh runs only
                    // when that id maps to a non-null controller.
                    if (controllerManager.controllers.containsKey(placementId)
                            && (controllerManager.controllers.get(placementId) != null)) {

                        controllerManager.refresh(placementId, true);
                    }
                }
            }
        }
    }

    /**
     * 注册网络变化监听器
     */
    public static void registerNetworkChangeReceiver(Context context) {
        new NetworkChangeReceiver().register(context);
    }

    /**
     * 注册  监听器
     */
    public void register(Context context) {

        IntentFilter filter = new IntentFilter();

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // registerReceiver holds this instance until unRegister passes the same object;
        // unregistering an instance that is not registered throws IllegalArgumentException.
        context.registerReceiver(this, filter);
    }

    /**
     * 取消注册监听器
     */
    public void unRegister(Context context) {

        context.unregisterReceiver(this);
    }
}
