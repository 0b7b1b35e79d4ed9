/*
 * Shared logic for an activity that shows a placement's web page: it reads placement settings from
 * the intent, obtains a PlacementWebController through subclass hooks, puts its WebView in a
 * container, and manages a close button and a load-failure view. handleIntent must run first,
 * because loadWebPage does nothing while container is null and subclasses may use placementId.
 * When keepActivity is false, errors and the close button finish the activity; when true the
 * activity stays and no close button is added. Work arriving from other threads reaches the views
 * through ThreadUtils.runOnUiThread.
 */
package com.dorrezo.space.code;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrezo.space.common.notch.NotchScreenManager;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.ScreenUtils;
import com.dorrezo.space.common.util.ThreadUtils;
import com.dorrezo.space.common.util.log.DevLog;
import com.dorrezo.space.web.view.CloseButton;

import java.util.Map;

public abstract class WebPageDelegate implements TrackedAppList {
   public final Activity activity;
   /**
    * Set by the subclass in createWebSession; loadWebPage only creates a session while this is
    * null.
    */
   public PlacementWebController webSession;
   public final boolean keepActivity;
   public String placementId;
   public int placementType;
   public CloseButton closeButton;
   public FrameLayout container = null;
   public View loadingFailedView;
   /**
    * Seeded from the placement's showCloseButton, then set to true when the close button or the
    * failure view is shown; hiding the button does not reset it.
    */
   public boolean closeButtonShown = false;

   public WebPageDelegate(Activity activity_, boolean keepActivity) {
      this.activity = activity_;
      this.keepActivity = keepActivity;
   }

   /**
    * The container is created even without a placement id; placementType falls back to 0 and
    * closeButtonShown to false when the SDK config, its placement map or the entry is missing.
    */
   public void handleIntent(Intent intent) {
      try {
         this.container = new FrameLayout(this.activity);
         NotchScreenManager.getInstance().setDisplayInNotch(this.activity);
         this.placementId = intent.getStringExtra("PlacementId");
         if (!TextUtils.isEmpty(placementId)) {
            String id = placementId;
            InitConfig sdkConfig;
            Map<String, PlacementConfig> configs;
            PlacementConfig pConfig;
            if (!TextUtils.isEmpty(id) && (sdkConfig = SdkInitializer.SingletonHolder.instance.config) != null
                  && (configs = sdkConfig.placements) != null) {
               pConfig = configs.get(id);
            } else {
               pConfig = null;
            }
            this.placementType = pConfig == null ? 0 : pConfig.placementType;
            this.closeButtonShown = pConfig != null && pConfig.showCloseButton;
         }
      } catch (Exception e) {
         if (!this.keepActivity) {
            this.activity.finish();
         }

         this.showError(e.getMessage());
      }
   }

   /**
    * Hands the chosen files to the WebView's pending file chooser callback and then clears that
    * callback so it is answered only once.
    */
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // result of the web page's file chooser
      if (requestCode == 10000002) {
         PlacementWebController webController = this.webSession;
         if (webController != null) {
            FileChooserClient fileChooserClient = webController.chromeClient;
            if (data != null && resultCode == Activity.RESULT_OK) {
               data.getData();
            }
            if (fileChooserClient.filePathCallback != null) {
               Uri[] uris = null;
               try {
                  if (resultCode == Activity.RESULT_OK && data != null) {
                     String dataString = data.getDataString();
                     ClipData clipData = data.getClipData();
                     // Multiple picks arrive as ClipData and take priority; the data string is
                     // used only when there is no ClipData. Example: three clip items give a
                     // three-element array, no clip with a data string gives one Uri, and a cancel
                     // gives null.
                     if (clipData != null) {
                        int itemCount = clipData.getItemCount();
                        uris = new Uri[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                           uris[i] = clipData.getItemAt(i).getUri();
                        }
                     }
                     if (uris == null && dataString != null) {
                        uris = new Uri[]{Uri.parse(dataString)};
                     }
                  }
               } catch (Exception e) {
                  // deliver whatever was collected before the failure
               } catch (Throwable e) {
                  // A non-Exception throwable still answers the callback with null and clears it
                  // before being rethrown, so the page is not left waiting.
                  fileChooserClient.filePathCallback.onReceiveValue(null);
                  fileChooserClient.filePathCallback = null;
                  throw e;
               }
               // Reached for success, cancel and Exception alike; after an Exception a partly
               // filled array can hold null entries.
               fileChooserClient.filePathCallback.onReceiveValue(uris);
               fileChooserClient.filePathCallback = null;
            }
         }
      }
   }

   public abstract void showError(String msg);

   /**
    * The activity is finished before the session is destroyed; with keepActivity set the click
    * does nothing.
    */
   public void onCloseClicked() {
      if (!this.keepActivity) {
         this.activity.finish();
         PlacementWebController webController = this.webSession;
         if (webController != null) {
            webController.destroySession();
         }
      }

   }

   /**
    * Adds a 36dp button in the top end corner, hidden at first; its visibility is decided five
    * seconds later by scheduleCloseButtonCheck.
    */
   public final void addCloseButton() {
      if (this.webSession != null) {
         closeButton = new CloseButton(this.activity);
         FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.dip2px(this.activity, 36.0F), ScreenUtils.dip2px(this.activity, 36.0F));
         layoutParams.gravity = Gravity.TOP | Gravity.END;
         closeButton.setVisibility(View.GONE);
         closeButton.setOnCloseBtnClickListener(this::onCloseClicked);

         this.activity.addContentView(closeButton, layoutParams);

         scheduleCloseButtonCheck();
      }
   }

   public final void scheduleCloseButtonCheck() {
      if (this.closeButton != null) {
         // After the 5000 ms delay the button is shown only if the session reports close as
         // visible, and showing it records closeButtonShown.
         this.closeButton.postDelayed(() -> {
               if (this.webSession != null && closeButton != null) {
                  if (this.webSession.isCloseVisible()) {
                     this.closeButtonShown = true;
                     closeButton.setVisibility(View.VISIBLE);
                  } else {
                     closeButton.setVisibility(View.GONE);
                  }

               }
            }, 5000L);
      }
   }

   public final void attachWebView() {
      // A view that already has a parent cannot be added to another ViewGroup (addView throws
      // IllegalStateException), so a reused session's WebView is detached from its old parent
      // first.
      if (webSession.getWebView().getParent() != null) {
         ((ViewGroup)webSession.getWebView().getParent()).removeView(webSession.getWebView());
      }

      container.addView(webSession.getWebView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      if (!keepActivity) {
         this.addCloseButton();
      }
   }

   public final void onLoadFailed() {
      // Skipped once the activity is destroyed so nothing is inflated into a dead window.
      if (ContextUtils.isDestroyed(activity)) {
         return;
      }
      showLoadingFailed();
   }

   /**
    * May be called off the UI thread, so the failure view is shown through runOnUiThread.
    */
   public void onReceivedError(String msg) {
      DevLog.logW("\u02bb" + " onReceivedError: " + placementId + ", msg = " + msg);
      ThreadUtils.runOnUiThread(this::onLoadFailed);
   }

   /**
    * The failure view is inflated once and reused; removing it before adding keeps a single copy
    * on top, since adding a view that has a parent would throw. Tapping it forces a reload.
    */
   public final void showLoadingFailed() {
      closeButtonShown = true;
      if (loadingFailedView == null) {
         loadingFailedView = LayoutInflater.from(activity).inflate(R.layout.dorrezo_loading_failed_layout, container, false);

         loadingFailedView.setOnClickListener(v -> {
            reloadPage(true);
         });
      }
      container.removeView(loadingFailedView);
      container.addView(loadingFailedView);
   }

   /**
    * Posted to the UI thread; does nothing when the container or the failure view has not been
    * created.
    */
   public void removeLoadingFailed() {
      ThreadUtils.runOnUiThread(() -> {
         if (container != null && loadingFailedView != null) {
            container.removeView(loadingFailedView);
         }
      });
   }

   /**
    * Must set webSession, or leave it null to signal that no WebView is available.
    */
   public abstract void createWebSession();

   /**
    * forceReload is true when the user taps the failure view and false on the first load.
    */
   public abstract void reloadPage(boolean forceReload);

   /**
    * Called after the WebView has been attached to the container.
    */
   public abstract void onSessionBound();

   /**
    * Order matters: the session is created, its page loaded and its WebView attached before
    * onSessionBound is called.
    */
   public void loadWebPage() {
      try {
         if (this.container != null && this.webSession == null) {
            createWebSession();
            if (this.webSession != null) {
               this.reloadPage(false);
               this.attachWebView();
               this.onSessionBound();
            } else {
               if (!this.keepActivity) {
                  this.activity.finish();
               }

               this.showError("Create webView failed, no webView is available");
            }
         }

      } catch (Exception e) {
         if (!this.keepActivity) {
            this.activity.finish();
         }

         this.showError(e.getMessage());
      }
   }

   /**
    * Same visibility rule as the delayed check, applied at once on the UI thread; skipped with
    * keepActivity, a destroyed activity, or no session or button.
    */
   public void updateCloseButton() {
      if (!this.keepActivity && !ContextUtils.isDestroyed(this.activity) && this.webSession != null && this.closeButton != null) {
         ThreadUtils.runOnUiThread(() -> {
            if (this.webSession.isCloseVisible()) {
               this.closeButtonShown = true;
               this.closeButton.setVisibility(View.VISIBLE);
            } else {
               this.closeButton.setVisibility(View.GONE);
            }

         });
      }
   }
}
