package com.dorrezo.space;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.space.code.RewardNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardToastTest {

    @Test
    public void onAndroid10AndBelowTheRewardIsAToast() {
        Application app = RuntimeEnvironment.getApplication();
        // Installing the game gives it an icon, so the first toast shows its right-hand layout.
        Usage.install(app, Usage.GAME);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Q so the notifier takes its toast path. The finally block restores
        // it so later code in the same run sees the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            RewardNotifier.showRewardNotification(app, Usage.GAME, 20, "coins", "Well played");
            // An uninstalled package with empty content text covers the case where the icon and
            // the text are both missing.
            RewardNotifier.showRewardNotification(app, "com.not.installed", 5, "gems", "");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The toasts are posted to the main looper and count only after it idles.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, ShadowToast.shownToastCount());
        View first = shadowOf(app).getShownToasts().get(0).getView();
        // The amount is shown with a leading plus: 20 becomes "+20".
        assertEquals("+20", ((TextView) first.findViewById(com.dorrezo.space.code.R.id.dorrezo_reward_amount_view)).getText().toString());
        assertEquals("coins", ((TextView) first.findViewById(com.dorrezo.space.code.R.id.dorrezo_currency_view)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(com.dorrezo.space.code.R.id.dorrezo_reward_content).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(com.dorrezo.space.code.R.id.dorrezo_reward_right_layout).getVisibility());
        // Without the partner app's icon or a content text, those parts stay hidden.
        View second = ShadowToast.getLatestToast().getView();
        assertEquals(View.GONE, second.findViewById(com.dorrezo.space.code.R.id.dorrezo_reward_right_layout).getVisibility());
        assertEquals(View.GONE, second.findViewById(com.dorrezo.space.code.R.id.dorrezo_reward_content).getVisibility());
    }
}
