package com.beltalor.livetvzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.beltalor.livetvzon.player.PlayerActivity;
import com.beltalor.livetvzon.ui.home.CategoriesFragment;
import com.beltalor.livetvzon.ui.home.FavouriteFragment;
import com.beltalor.livetvzon.ui.home.HomeFragment;
import com.beltalor.livetvzon.ui.home.NotificationsFragment;
import com.beltalor.livetvzon.ui.home.PlaylistsFragment;
import com.beltalor.livetvzon.ui.home.SportsFragment;
import com.google.android.material.navigation.NavigationView;

import me.ibrahimsn.lib.SmoothBottomBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

    /**
     * Set by start(); every helper reads it, so each test must call start() before anything else.
     */
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    /**
     * Runs anything posted to the main looper during setup, so the first screen is in place before
     * the first assert.
     */
    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a pending fragment commit has landed, then gives the class shown in
     * fragment_container, or null when it is empty.
     */
    private Class<?> shown() {
        idle();
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return f == null ? null : f.getClass();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * The assert fails if the menu has no item with this id or the item could not be performed, so
     * a renamed menu id shows up here.
     */
    private void drawerItem(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** Runs the drawer's slide as frames would (Robolectric draws none), then tells whether it is open. */
    private boolean drawerOpen() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        // Twenty steps of 50 ms give one second of looper time for the slide to finish before the
        // state is read.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    /**
     * The result is the newest dialog of this test, which may already be dismissed; callers check
     * isShowing themselves.
     */
    private Dialog latestDialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Goes through the dispatcher, so the activity's back callbacks and the fragment back stack
     * decide what happens, as with the hardware key.
     */
    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /**
     * Removes and returns the next intent passed to startActivity, or null when none is left; each
     * started intent can be read once.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void bottomBarSwitchesHomeSportsCategories() {
        start();
        SmoothBottomBar bar = activity.findViewById(R.id.bottomBar);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBarContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvTopBar).getVisibility());
        // Three items, in this order: Home at 0, Sports at 1 and Categories at 2, which the clicks
        // below rely on.
        assertEquals(3, bar.getChildCount());
        assertEquals(HomeFragment.class, shown());

        bar.getChildAt(1).performClick();
        assertEquals(SportsFragment.class, shown());
        assertEquals(1, bar.getItemActiveIndex());
        bar.getChildAt(2).performClick();
        assertEquals(CategoriesFragment.class, shown());
        bar.getChildAt(0).performClick();
        assertEquals(HomeFragment.class, shown());
        // Bottom bar switches replace the screen without adding back stack entries, so three
        // switches still leave the count at zero.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    @Config(qualifiers = "television")
    public void tvTopBarSwitchesScreensAndSearchRefusesEmptyText() {
        // The qualifier picks the television resources; the UiModeManager shadow is set as well,
        // so a runtime mode query also reports television.
        UiModeManager ui = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        start();
        View top = activity.findViewById(R.id.tvTopBar);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertFalse(bottomBarShown());

        click(top, R.id.navSports);
        assertEquals(SportsFragment.class, shown());
        // getCreatedFromResId gives the drawable a background was inflated from: the selected item
        // gets bg_tv_menu_selected and the others stay on bg_tv_menu_normal.
        assertEquals(R.drawable.bg_tv_menu_selected, shadowOf(top.findViewById(R.id.navSports).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_tv_menu_normal, shadowOf(top.findViewById(R.id.navLiveEvents).getBackground()).getCreatedFromResId());
        click(top, R.id.navCategories);
        assertEquals(CategoriesFragment.class, shown());
        click(top, R.id.navFavorites);
        assertEquals(FavouriteFragment.class, shown());
        click(top, R.id.navLiveEvents);
        assertEquals(HomeFragment.class, shown());
        assertFalse(bottomBarShown());
        // The bell lives in the Home fragment's own view, so it is looked up under
        // fragment_container.
        click(activity.findViewById(R.id.fragment_container), R.id.layoutBell);
        assertEquals(NotificationsFragment.class, shown());
        back();
        assertEquals(HomeFragment.class, shown());
        // Coming back from Notifications must not bring the bottom bar back on television.
        assertFalse(bottomBarShown());

        click(top, R.id.btnDrawer);
        assertTrue(drawerOpen());
        back();
        assertFalse(drawerOpen());
        // The MENU key toggles the drawer: the first press opens it and the second closes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(drawerOpen());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertFalse(drawerOpen());

        click(top, R.id.btnSearch);
        Dialog search = latestDialog();
        EditText et = search.findViewById(R.id.etSearch);
        // The root view is passed so that click() finds the button by id inside the dialog's
        // window.
        click(search.findViewById(R.id.btnSearchAction).getRootView(), R.id.btnSearchAction);
        assertEquals("Enter search text", String.valueOf(et.getError()));
        // With empty text the dialog stays open and only the field error is set.
        assertTrue(search.isShowing());
        et.setText("red");
        click(search.findViewById(R.id.btnSearchAction).getRootView(), R.id.btnSearchAction);
        assertEquals("Search: red", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isShowing());
    }

    private boolean bottomBarShown() {
        View bottom = activity.findViewById(R.id.bottomBarContainer);
        // isShown is true only if the view and all its ancestors are visible; null covers a layout
        // without the container.
        return bottom != null && bottom.isShown();
    }

    /**
     * Back follows a fixed order: an open drawer closes first, then a screen above Home pops back
     * to Home, and only on Home does back finish the activity.
     */
    @Test
    public void drawerOpensFromToolbarAndBackClosesThenPopsThenLeaves() {
        start();
        View toolbarMenu = activity.findViewById(R.id.fragment_container).findViewById(R.id.ivMenu);
        toolbarMenu.performClick();
        assertTrue(drawerOpen());
        back();
        assertFalse(drawerOpen());
        // Closing the drawer used up that back press, so the activity keeps running.
        assertFalse(activity.isFinishing());

        toolbarMenu.performClick();
        assertTrue(drawerOpen());
        drawerItem(R.id.nav_favorites);
        assertFalse(drawerOpen());
        assertEquals(FavouriteFragment.class, shown());

        back();
        assertEquals(HomeFragment.class, shown());
        click(activity.findViewById(R.id.fragment_container), R.id.layoutBell);
        assertEquals(NotificationsFragment.class, shown());
        back();
        // The heart icon in Home's toolbar opens Favourites, the same screen as the drawer item.
        click(activity.findViewById(R.id.fragment_container), R.id.ivFav);
        assertEquals(FavouriteFragment.class, shown());
        back();
        assertEquals(HomeFragment.class, shown());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerScreensPolicyDialogsThemeAndExit() {
        start();
        SmoothBottomBar bar = activity.findViewById(R.id.bottomBar);
        // The playlists screen keeps the bottom bar and highlights Categories, index 2.
        drawerItem(R.id.playlistsFragment);
        assertEquals(PlaylistsFragment.class, shown());
        assertEquals(2, bar.getItemActiveIndex());
        drawerItem(R.id.score_nav);
        assertEquals(SportsFragment.class, shown());
        assertEquals(1, bar.getItemActiveIndex());

        // Parallel arrays: item i must open a dialog showing texts[i], so both arrays keep the
        // same order and length.
        int[] items = {R.id.dmca_nav, R.id.privacy_nav, R.id.disclaimer_nav, R.id.terms_nav};
        int[] texts = {R.string.copyright, R.string.privacy_policy_full, R.string.Disclaimer, R.string.terms_and_conditions_full};
        for (int i = 0; i < items.length; i++) {
            drawerItem(items[i]);
            Dialog d = latestDialog();
            assertTrue(d.isShowing());
            assertTrue(containsText(d.getWindow().getDecorView(), activity.getString(texts[i])));
            // The OK button closes each policy dialog.
            click(d.getWindow().getDecorView(), R.id.btnOk);
            assertFalse(d.isShowing());
        }

        drawerItem(R.id.theme_nav);
        assertEquals("Theme coming soon!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        drawerItem(R.id.exit_nav);
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search of the view tree; contentEquals compares character content, so a TextView
     * holding non-String text can still match.
     */
    private static boolean containsText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (containsText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void floatingPlayerAndLowQualityDialogsSaveTheirPrefs() {
        start();
        drawerItem(R.id.multi_pip);
        Dialog d = latestDialog();
        SwitchCompat sw = d.findViewById(R.id.switchFloatingPlayer);
        Spinner spinner = d.findViewById(R.id.spinnerFloatingWindows);
        // The count spinner stays disabled until the switch turns the floating player on.
        assertFalse(sw.isChecked());
        assertFalse(spinner.isEnabled());
        sw.performClick();
        assertTrue(spinner.isEnabled());
        spinner.setSelection(3);
        // Closing the dialog saves the values: the switch state as floating_enabled and spinner
        // position 3 as floating_count_index in floating_player_pref.
        click(d.getWindow().getDecorView(), R.id.btnClose);
        assertFalse(d.isShowing());
        SharedPreferences floating = activity.getSharedPreferences("floating_player_pref", Context.MODE_PRIVATE);
        assertTrue(floating.getBoolean("floating_enabled", false));
        assertEquals(3, floating.getInt("floating_count_index", 0));

        // Reopening must show the saved values, so the dialog reads the preferences back when it
        // opens.
        drawerItem(R.id.multi_pip);
        d = latestDialog();
        assertTrue(((SwitchCompat) d.findViewById(R.id.switchFloatingPlayer)).isChecked());
        assertEquals(3, ((Spinner) d.findViewById(R.id.spinnerFloatingWindows)).getSelectedItemPosition());

        drawerItem(R.id.force_low);
        d = latestDialog();
        // One click turns low quality on; closing saves low_quality_enabled as true in
        // player_settings_pref.
        d.findViewById(R.id.switchLowQuality).performClick();
        click(d.getWindow().getDecorView(), R.id.btnClose);
        assertFalse(d.isShowing());
        assertTrue(activity.getSharedPreferences("player_settings_pref", Context.MODE_PRIVATE)
                .getBoolean("low_quality_enabled", false));
    }

    private Intent linkIntent(int item) {
        drawerItem(item);
        // A one-element array carries the result out of the lambda, which may only use effectively
        // final locals; the item first waits for the settings reply, so the intent is polled for
        // up to 5000 ms.
        Intent[] got = new Intent[1];
        assertTrue(waitFor(() -> (got[0] = nextStarted()) != null, 5000));
        return got[0];
    }

    @Test
    public void linkItemsOpenViewMailtoAndSendIntents() {
        start();
        String base = server.getBaseUrl();
        Intent i = linkIntent(R.id.telegram_nav);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(base + "app/telegram", i.getDataString());
        assertEquals(base + "app/rate", linkIntent(R.id.rate_nav).getDataString());
        assertEquals("mailto:support@stub.invalid", linkIntent(R.id.email_nav).getDataString());
        i = linkIntent(R.id.request_channel_nav);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("mailto:channels@stub.invalid?subject=Channel Request", i.getData().toString());

        // Share wraps a plain-text SEND intent in a chooser; the SEND intent travels in
        // EXTRA_INTENT.
        i = linkIntent(R.id.share_nav);
        assertEquals(Intent.ACTION_CHOOSER, i.getAction());
        Intent send = i.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(base + "app/share", send.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals(base + "app/update", linkIntent(R.id.update_nav).getDataString());
    }

    private void expectToast(int item, String text) {
        // Clearing the toast record keeps an earlier test's toast from matching; assertNull then
        // shows that a failed link started no activity.
        ShadowToast.reset();
        drawerItem(item);
        assertTrue(text, waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNull(nextStarted());
    }

    @Test
    public void linkItemsToastEachError() {
        start();
        // A 500 from the settings endpoint gives "Server error". Status 0 is set before the next
        // case, whose expected toast needs a settings reply that comes through.
        server.setFailure("/api/get_app_settings.php", 500);
        expectToast(R.id.telegram_nav, "Server error");
        server.setFailure("/api/get_app_settings.php", 0);
        server.getData().getAsJsonObject("app_settings").addProperty("status", false);
        expectToast(R.id.share_nav, "Failed to load link");

        // A false update status gives "Update link not available", while a 404 from check_update
        // gives "Failed to load update info".
        server.getData().getAsJsonObject("update").addProperty("status", false);
        expectToast(R.id.update_nav, "Update link not available");
        server.setFailure("/api/check_update.php", 404);
        expectToast(R.id.update_nav, "Failed to load update info");

        // With the server stopped no request connects; the settings items and the update item
        // report this with different texts.
        server.stop();
        expectToast(R.id.email_nav, "Connection failed");
        expectToast(R.id.update_nav, "Server connection failed");
    }

    /**
     * Covers both checks the Play button runs, a blank URL and a non-http scheme, then a valid
     * stream with every advanced field set.
     */
    @Test
    public void networkStreamChecksUrlAndOpensPlayerWithAdvancedOptions() {
        start();
        drawerItem(R.id.network_stream_nav);
        Dialog d = latestDialog();
        View root = d.getWindow().getDecorView();
        EditText url = d.findViewById(R.id.etStreamUrl);

        click(root, R.id.btnPlay);
        assertEquals("Enter stream url", String.valueOf(url.getError()));
        url.setText("ftp://127.0.0.1/x.mp4");
        click(root, R.id.btnPlay);
        assertEquals("Enter valid url", String.valueOf(url.getError()));
        assertTrue(d.isShowing());
        assertNull(nextStarted());

        String stream = server.getBaseUrl() + "files/sample.mp4";
        // The surrounding spaces are trimmed: the player receives the URL without them.
        url.setText(" " + stream + " ");
        assertEquals(View.GONE, d.findViewById(R.id.advancedContainer).getVisibility());
        ((CheckBox) d.findViewById(R.id.cbAdvanceOptions)).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.advancedContainer).getVisibility());
        ((EditText) d.findViewById(R.id.etUserAgent)).setText("StubAgent/1");
        ((EditText) d.findViewById(R.id.etReferrer)).setText("http://127.0.0.1/ref");
        ((EditText) d.findViewById(R.id.etDrmLicenseUrl)).setText(server.getBaseUrl() + "license");
        // ClearKey is the preset DRM type until the field is changed.
        assertEquals("ClearKey", ((TextView) d.findViewById(R.id.actDrmType)).getText().toString());
        ((TextView) d.findViewById(R.id.actDrmType)).setText("Widevine");
        click(root, R.id.btnPlay);

        Intent i = nextStarted();
        assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(stream, i.getStringExtra("stream_url"));
        assertEquals("StubAgent/1", i.getStringExtra("extra_user_agent"));
        assertEquals("http://127.0.0.1/ref", i.getStringExtra("extra_referrer"));
        // An origin left blank is sent as an empty string, not left out.
        assertEquals("", i.getStringExtra("extra_origin"));
        assertEquals(server.getBaseUrl() + "license", i.getStringExtra("extra_drm_license_url"));
        assertEquals("Widevine", i.getStringExtra("extra_drm_type"));
        assertFalse(d.isShowing());
    }

    @Test
    public void noInternetDialogStaysUntilRetryFindsAConnection() {
        ConnectivityManager cm = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the online state can be restored after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        Dialog d = latestDialog();
        assertTrue(d.isShowing());
        View retry = d.findViewById(R.id.btnRetry);

        // While the no-internet dialog is up, back neither closes it nor finishes the activity.
        back();
        assertFalse(activity.isFinishing());
        retry.performClick();
        idle();
        // Retry while still offline only toasts and leaves the dialog open.
        assertEquals("Internet not connected!", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        drawerItem(R.id.telegram_nav);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequestHeaders("/api/get_app_settings.php"));

        shadowOf(cm).setActiveNetworkInfo(online);
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View before = home.getView();
        retry.performClick();
        idle();
        assertFalse(d.isShowing());
        // Retry while online closes the dialog and rebuilds Home, so its view is a new object.
        assertTrue(home.getView() != null && home.getView() != before);

        // The connectivity broadcast shows the dialog when the connection drops and closes it when it returns.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        d = latestDialog();
        assertTrue(d.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(d.isShowing());

        // The connection comes back while the app is in the background: the screen is rebuilt.
        controller.pause().stop();
        before = home.getView();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        controller.start().resume();
        idle();
        // After a restart while stopped, Home has a new view, so the rebuild happened even though
        // the broadcast arrived in the background.
        assertTrue(home.getView() != null && home.getView() != before);
    }
}
