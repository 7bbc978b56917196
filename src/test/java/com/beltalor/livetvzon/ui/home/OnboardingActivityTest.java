/*
 * Checks that either onboarding button sets onboarding_done in the matchzone_pref preferences,
 * starts MainActivity and finishes the onboarding screen. It then checks that a later
 * SplashActivity launch goes to MainActivity instead of onboarding.
 */
package com.beltalor.livetvzon.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.beltalor.livetvzon.AppTestBase;
import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OnboardingActivityTest extends AppTestBase {

    @Test
    public void bothButtonsStoreTheFlagAndOpenMainThenSplashSkipsOnboarding() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("matchzone_pref", Context.MODE_PRIVATE);
        for (int button : new int[]{R.id.btnGetStarted, R.id.btnSkip}) {
            // Clearing the preferences on each pass keeps the flag written by the first button
            // from making the second button's check pass on its own.
            prefs.edit().clear().commit();
            // Opened as SplashActivity opens it on a first run.
            OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class,
                    new Intent(context, OnboardingActivity.class)).setup().get();
            onboarding.findViewById(button).performClick();
            assertTrue(prefs.getBoolean("onboarding_done", false));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
            assertTrue(onboarding.isFinishing());
        }

        // By now both passes have set the flag, so the launcher-started splash is expected to skip
        // onboarding.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        // The splash may start its next screen after setup returns, so the test polls for up to
        // 6000 ms.
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 6000));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
