/*
 * Checks the launch path: the application object is MyApp, the package's launch intent names
 * SplashActivity, and a splash built from that intent shows its logo and loading dots.
 */
package com.beltalor.livetvzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;


import com.beltalor.livetvzon.ui.home.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherOpensSplashWithItsViews() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof MyApp);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start and resume, so the views checked below are inflated and
        // attached.
        ActivityController<SplashActivity> controller =
                Robolectric.buildActivity(SplashActivity.class, launch).setup();
        SplashActivity splash = controller.get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ivLogo).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.loadingDotsContainer).getVisibility());
    }
}
