/*
 * WebPageDelegate that takes its page URL and session choice from the launching intent.
 * createWebSession either builds a new PlacementWebController for the placement or reuses the one
 * registered under the intent's "wvId" in WebControllerManager, then binds it to this delegate.
 * reloadPage loads the intent URL whenever one was given.
 */
package com.dorrezo.space.code;

import android.app.Activity;
import android.text.TextUtils;

public class UrlWebPageDelegate extends WebPageDelegate {
   public final String url;
   public final boolean newWebView;

   public UrlWebPageDelegate(Activity activity, boolean keepActivity) {
      super(activity, keepActivity);
      this.url = activity.getIntent().getStringExtra("Url");
      this.newWebView = activity.getIntent().getBooleanExtra("newWv", false);

      activity.getIntent().getIntExtra("from", 0);
   }

   @Override
   public void showError(String msg) {
   }

   @Override
   public void createWebSession() {
      if (this.newWebView) {
         // placementId comes from handleIntent, which must have run before this.
         this.webSession = new PlacementWebController(this.activity, placementId);
      } else {
         String webViewId = this.activity.getIntent().getStringExtra("wvId");
         this.webSession = WebControllerManager.ManagerHolder.instance.controllers.get(webViewId);
      }

      // An unknown wvId leaves webSession null, which loadWebPage reports as an error; otherwise
      // the session is bound here, marked not released and set silent.
      if (this.webSession != null) {
         this.webSession.callback = this;
         this.webSession.released.set(false);
         this.webSession.isSilent = true;
      }

   }

   @Override
   public void reloadPage(boolean force) {
      if (this.url != null) {
         this.webSession.loadUrl(this.url);
      } else if (force || this.webSession.isPagerError() || TextUtils.equals(this.webSession.getWebView().getUrl(), "about:blank")) {
         this.webSession.getWebView().reload();
      }

   }

   @Override
   public void onSessionBound() {
   }
}
