/*
 * Full-screen host for a CustomWebController that loads the URL from the "Url" extra. A close
 * button is added hidden and, after five seconds, shown only if the controller says so; showing it
 * also unlocks the back key, which until then is only reported to the page. The page can change
 * visibility later through setCloseVisible. The activity is the controller's callback and finishes
 * itself on close.
 */
package com.dorrezo.space.web.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.dorrezo.space.code.CloseVisibilityCallback;
import com.dorrezo.space.common.notch.NotchScreenManager;
import com.dorrezo.space.common.util.ContextUtils;
import com.dorrezo.space.common.util.ScreenUtils;
import com.dorrezo.space.common.util.ThreadUtils;
import com.dorrezo.space.web.BaseWebView;
import com.dorrezo.space.web.CustomWebController;
import com.dorrezo.space.web.view.CloseButton;

public class WebViewActivity extends Activity implements CloseVisibilityCallback {

    private CustomWebController mWebController;
    private FrameLayout mFrameLayout = null;
    private CloseButton mCloseButton = null;
    /**
     * Becomes true the first time the button is shown and is never reset, so back stays enabled
     * from then on.
     */
    private boolean mAllowBack = false;

    private void addCloseBtnToAct() {
        if (mWebController != null) {
            mCloseButton = new CloseButton(this);
            // A 36dp square pinned to the top end corner.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils.dip2px(this, 36), ScreenUtils.dip2px(this, 36));
            layoutParams.gravity = Gravity.END | Gravity.TOP;
            // Starts hidden so nothing appears before the delayed check.
            mCloseButton.setVisibility(View.GONE);
            mCloseButton.setOnCloseBtnClickListener(this::finish);
            // addContentView layers the button above mFrameLayout rather than inside it.
            addContentView(mCloseButton, layoutParams);
            closeBtnRefreshVisibilityDelay();
        }
    }

    // after 5s, show or hide the close button according to the page's setting
    private void closeBtnRefreshVisibilityDelay() {
        if (mCloseButton != null) {
            mCloseButton.postDelayed(() -> {
                if (mWebController == null || mCloseButton == null) {
                    return;
                }
                // The flag is read when the delay ends, so a setCloseVisible call made during the
                // five seconds is honoured here.
                mCloseButton.setVisibility(mWebController.isCloseVisible()
                        ? View.VISIBLE : View.GONE);
                if (mWebController.isCloseVisible()) {
                    mAllowBack = true;
                }
            }, 5000);
        }
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // With a controller present, back only leaves once mAllowBack is true; the page is
        // notified in either case if its JavaScript is loaded.
        if (mWebController != null) {
            mWebController.onBackPressed();
            if (!mAllowBack) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotchScreenManager.getInstance().setDisplayInNotch(this);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
        Intent intent = getIntent();
        String url = intent.getStringExtra("Url");
        // The WebView is built from the application context, and the activity is passed as the
        // BaseJsCallback so close and setCloseVisible reach it.
        mWebController = new CustomWebController(getApplicationContext(), this);
        BaseWebView webView = mWebController.getWebView();
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mFrameLayout.addView(webView, webViewParams);
        mWebController.loadUrl(url);
        // Added after the WebView, so the button sits on top of it.
        addCloseBtnToAct();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Views are removed first so the WebView is detached from the window before it is
        // destroyed.
        if (mFrameLayout != null) {
            mFrameLayout.removeAllViews();
        }
        if (mWebController != null) {
            mWebController.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebController != null) {
            mWebController.onPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebController != null) {
            mWebController.onResume(this);
        }
    }

    /**
     * Nothing to do when the page reports its data loaded.
     */
    @Override
    public void ready() {
    }

    @Override
    public void setCloseVisible(boolean visible) {
        // Returns early because the call may arrive after the activity is destroyed.
        if (ContextUtils.isDestroyed(this)) {
            return;
        }
        if (mWebController != null && mCloseButton != null) {
            // Posted to the UI thread because the caller may be on a bridge thread; the stored
            // flag on the controller is read instead of the parameter, and the controller sets
            // that flag before calling here.
            ThreadUtils.runOnUiThread(() -> {
                mCloseButton.setVisibility(mWebController.isCloseVisible()
                        ? View.VISIBLE : View.GONE);
                if (mWebController.isCloseVisible()) {
                    mAllowBack = true;
                }
            });
        }
    }

}
