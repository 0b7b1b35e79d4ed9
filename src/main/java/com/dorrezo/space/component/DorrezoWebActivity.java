package com.dorrezo.space.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorrezo.space.code.OpenStateCallback;
import com.dorrezo.space.code.WebPageDelegate;
import com.dorrezo.space.code.WebViewPauseTracker;

/**
 * Shows a placement's page full screen.
 */
public class DorrezoWebActivity extends Activity {

    protected WebPageDelegate delegate;

    protected WebPageDelegate createDelegate() {
        return new OpenStateCallback(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate must exist before the intent is handled and its container is shown; the
        // page loads only after setContentView.
        delegate = createDelegate();
        delegate.handleIntent(getIntent());
        setContentView(delegate.container);
        delegate.loadWebPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // webSession may be null, so every lifecycle forward checks it first.
        if (delegate.webSession != null) {
            delegate.webSession.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (delegate.webSession != null) {
            delegate.webSession.onPause(this);
        }
        // Recorded even when there is no web session.
        WebViewPauseTracker.onPause(delegate.placementId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the page receives results of activities it started.
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The page hears of the back press; it closes the activity only once the close button showed.
     */
    @Override
    public void onBackPressed() {
        if (delegate.webSession != null) {
            delegate.webSession.onBackPressed();
        }
        if (delegate.closeButtonShown) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // OpenStateCallback releases its placement controller; other delegates only drop their
        // views.
        if (delegate instanceof OpenStateCallback) {
            ((OpenStateCallback) delegate).releaseController();
        } else if (delegate.container != null) {
            delegate.container.removeAllViews();
        }
        super.onDestroy();
    }
}
