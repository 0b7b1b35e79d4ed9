package com.dorrezo.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dorrezo.example.Host;
import com.dorrezo.space.component.DorrezoWebActivity;
import com.dorrezo.space.unity.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconsTest {

    @Test
    public void iconsLoadShowHideAndOpenTheirPlacement() throws Exception {
        Host host = TestHosts.initialized();
        Activity unity = host.top();

        // Showing an icon before it is loaded fails with 202.
        Bridge.showIcon("1001", 120, 120, 10, 300);
        host.settle();
        assertTrue(host.output().contains("onIconShowFailed: [\"1001\",\"DorrezoError{code=202"));

        // 9999 is not a configured placement, so its load fails with 201 while 1001 loads.
        Bridge.loadIcon("9999");
        Bridge.loadIcon("1001");
        host.settle();
        assertTrue(host.output().contains("onIconLoadFailed: [\"9999\",\"DorrezoError{code=201"));
        assertTrue(host.output().contains("DorrezoEvents.onIconLoadSuccess: 1001"));
        assertFalse(Bridge.isIconReady("9999"));
        assertTrue(Bridge.isIconReady("1001"));

        Bridge.showIcon("1001", 120, 120, 10, 300);
        host.settle();
        // The icon is an ImageView in the host's content view, 120 wide at (10, 300), as passed to
        // showIcon.
        ImageView shown = TestHosts.find(unity.findViewById(android.R.id.content), ImageView.class);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(120, shown.getLayoutParams().width);
        assertEquals(10f, shown.getX(), 0f);
        assertEquals(300f, shown.getY(), 0f);
        // Hiding sets the view to GONE and keeps it in place.
        Bridge.hideIcon("1001");
        host.settle();
        assertEquals(View.GONE, shown.getVisibility());
        // A second show reuses the same view instead of adding another.
        Bridge.showIcon("1001", 80, 80, 0, 0);
        host.settle();
        assertSame(shown, TestHosts.find(unity.findViewById(android.R.id.content), ImageView.class));
        assertEquals(View.VISIBLE, shown.getVisibility());

        // A click reports onIconClick and opens the placement as an interactive page in its own
        // activity.
        shown.performClick();
        host.settle();
        assertTrue(host.output().contains("DorrezoEvents.onIconClick: 1001"));
        assertTrue(host.top() instanceof DorrezoWebActivity);
        assertTrue(host.output().contains("DorrezoEvents.onInteractiveOpen: 1001"));
    }
}
