/*
 * Drives SplashActivity from the launcher intent against the test server. It covers prefetching
 * home, sports and category data into AppRepository, the update check, choosing onboarding or
 * MainActivity from the onboarding_done flag, and how failed calls or an offline network are
 * handled. next() polls until the splash either starts a screen, which it returns, or shows a
 * dialog, in which case it returns null. shownDialog() then hands that dialog to the test.
 */
package com.beltalor.livetvzon.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beltalor.livetvzon.AppTestBase;
import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.data.AppRepository;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class SplashActivityTest extends AppTestBase {

    private static SplashActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** Runs the splash until it opens a screen (returned) or shows a dialog (null). */
    private static Intent next(SplashActivity splash) {
        // Either condition ends the wait; 6000 ms leaves room for the splash's background calls.
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null
                || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()), 6000));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Returns the live object inside the served data, so properties added to it change what
     * check_update serves; it must be edited before launch().
     */
    private JsonObject update() {
        return server.getData().getAsJsonObject("update");
    }

    @Test
    public void firstRunPrefetchesAllFourAndOpensOnboarding() {
        // The served versionCode equals the installed one (1): no dialog.
        SplashActivity splash = launch();
        Intent intent = next(splash);
        assertEquals(OnboardingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        AppRepository repo = AppRepository.getInstance();
        // These counts come from the test server's data: 6 matches, 5 top icons and 3 categories,
        // plus a non-empty sports channel list.
        assertEquals(6, repo.getHomeData().getMatches().size());
        assertEquals(5, repo.getHomeData().getTopIcons().size());
        assertFalse(repo.getSportsData().getChannels().isEmpty());
        assertEquals(3, repo.getCategoryData().getCategories().size());
        assertNotNull(server.lastRequestHeaders("/api/check_update.php"));
    }

    @Test
    public void laterStartGoesStraightToMain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("matchzone_pref", Context.MODE_PRIVATE)
                .edit().putBoolean("onboarding_done", true).commit();
        Intent intent = next(launch());
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void updateDialogOpensUpdateUrlAndLaterGoesOn() {
        // Version 2 is above the installed 1, so an update dialog appears instead of a screen.
        update().addProperty("versionCode", 2);
        SplashActivity splash = launch();
        assertNull(next(splash));
        Dialog dialog = shownDialog();
        assertEquals("A new version is available.",
                ((TextView) dialog.findViewById(R.id.tvTagline)).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());

        // Update opens the served URL in a VIEW intent but leaves the dialog up and the splash
        // running.
        dialog.findViewById(R.id.btnUpdate).performClick();
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.getBaseUrl() + "app/update", view.getDataString());
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());

        // Later closes the dialog and continues; onboarding_done is unset, so onboarding opens.
        dialog.findViewById(R.id.btnLater).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // Back, or a tap outside, goes on as Later does.
        SplashActivity again = launch();
        assertNull(next(again));
        // Cancelling stands for back or a tap outside; the cancel listener is delivered as a
        // looper message, so the looper is drained before checking.
        shownDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateHidesLaterAndStays() {
        update().addProperty("versionCode", 2);
        update().addProperty("forceUpdate", true);
        SplashActivity splash = launch();
        assertNull(next(splash));
        Dialog dialog = shownDialog();
        // A forced update hides Later and the dialog cannot be cancelled.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnLater).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        // The condition is never true, so this is a plain 1000 ms wait that gives any delayed
        // navigation time to happen before asserting none did.
        waitFor(() -> false, 1000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void failedCallsAndUpdateWithStatusFalseStillGoOn() {
        // check_update with status false is not shown however high its version; a failed home.php
        // leaves the repository without home data.
        update().addProperty("versionCode", 9);
        update().addProperty("status", false);
        // With home.php failing, the splash still continues and the sports data still loads.
        server.setFailure("/api/home.php", 500);
        SplashActivity splash = launch();
        assertEquals(OnboardingActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNull(AppRepository.getInstance().getHomeData());
        assertNotNull(AppRepository.getInstance().getSportsData());
    }

    @Test
    public void unreachableServerStillGoesOn() {
        // Stopping the server makes every call fail to connect, yet the splash still opens
        // onboarding.
        server.stop();
        Intent intent = next(launch());
        assertEquals(OnboardingActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(AppRepository.getInstance().getCategoryData());
    }

    @Test
    public void offlineShowsNoInternetAndRetryTriesAgain() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The real network info is kept so it can be restored later in the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With a disconnected Wi-Fi network reported, the splash shows a non-cancellable offline
        // dialog and never calls home.php.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        SplashActivity splash = launch();
        assertNull(next(splash));
        Dialog offline = shownDialog();
        assertFalse(shadowOf(offline).isCancelable());
        assertNull(server.lastRequestHeaders("/api/home.php"));

        // Retry while still offline shows the dialog again.
        offline.findViewById(R.id.btnRetry).performClick();
        // Retry closes the current dialog and checks the network again, so a new dialog instance
        // appears while still offline.
        assertFalse(offline.isShowing());
        assertNull(next(splash));
        Dialog again = shownDialog();
        assertTrue(again != offline);

        // Once the saved network info is restored, Retry loads the data and moves on to
        // onboarding.
        shadowOf(cm).setActiveNetworkInfo(online);
        again.findViewById(R.id.btnRetry).performClick();
        assertEquals(OnboardingActivity.class.getName(), next(splash).getComponent().getClassName());
        assertNotNull(AppRepository.getInstance().getHomeData());
    }
}
