package com.dorrezo.space.component;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorrezo.space.code.OpenStateCallback;
import com.dorrezo.space.code.WebViewPauseTracker;

/**
 * Shows a placement's page inside the host's own activity.
 */
public class DorrezoWebFragment extends Fragment {

    private OpenStateCallback delegate;

    /**
     * The id travels in the arguments so it survives re-creation of the fragment.
     */
    public static DorrezoWebFragment newInstance(String placementId) {
        DorrezoWebFragment fragment = new DorrezoWebFragment();
        Bundle arguments = new Bundle();
        arguments.putString("PlacementId", placementId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new delegate is built for each view and released in onDestroyView; the activity passes
        // false here.
        delegate = new OpenStateCallback(getActivity(), true);
        // The arguments are wrapped in an Intent so the delegate reads them the same way as in the
        // activity.
        delegate.handleIntent(new Intent().putExtras(getArguments()));
        delegate.loadWebPage();
        return delegate.container;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegate.webSession != null) {
            delegate.webSession.onResume(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (delegate.webSession != null) {
            delegate.webSession.onPause(getActivity());
        }
        WebViewPauseTracker.onPause(delegate.placementId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        delegate.releaseController();
        super.onDestroyView();
    }
}
