/*
 * Drives the Categories tab and the category-channels screen it opens, checking the grid, search,
 * refresh, notification badge and the intents passed on to the player. Each test opens tab index 2
 * and reads tile names from the RecyclerViews. Server answers arrive asynchronously, so each check
 * that depends on a load polls with waitFor under a timeout. Server data and failures are changed
 * in place before a refresh, so only a new request can produce the expected result.
 */
package com.beltalor.livetvzon.ui.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.player.Channel_Play_Activity;
import com.beltalor.livetvzon.utils.NotificationPref;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CategoriesTest extends ScreenTestBase {

    @Test
    public void categoriesTabSearchesRefreshesAndOpensCategoryChannels() {
        // Tab index 2 must host a CategoriesFragment; later lookups go through this fragment's
        // view.
        CategoriesFragment categories = openTab(2, CategoriesFragment.class);
        RecyclerView grid = (RecyclerView) view(categories, R.id.recyclerCategories);
        // Categories appear in the order the server lists them.
        assertEquals(asList("Sports", "News", "Movies"), names(grid, R.id.tvCategoryName));
        TextView badge = (TextView) view(categories, R.id.tvNotificationBadge);
        // The badge appears only after the notifications request answers, so it is polled. With no
        // last-seen id stored it reads 3; the next test stores 2 and the count drops to 1.
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE, 2000));
        assertEquals("3", badge.getText().toString());

        view(categories, R.id.ivSearch).performClick();
        ((EditText) view(categories, R.id.etSearch)).setText(" MOV");
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 1, 1000));
        assertEquals(asList("Movies"), names(grid, R.id.tvCategoryName));
        // Leaving search restores all three categories at once, with no new load to wait for.
        view(categories, R.id.ivBackSearch).performClick();
        assertEquals(3, grid.getAdapter().getItemCount());

        JsonObject kids = new JsonObject();
        kids.addProperty("id", 4);
        kids.addProperty("name", "Kids");
        // Kids is appended to the served array, so four tiles can only come from a new request
        // made by the refresh icon.
        server.getData().getAsJsonArray("categories").add(kids);
        view(categories, R.id.ivRefresh).performClick();
        assertTrue(toastShown("Reloaded"));
        assertEquals(asList("Sports", "News", "Movies", "Kids"), names(grid, R.id.tvCategoryName));

        // With Sports, News, Movies, Kids on screen, tile 1 is News.
        tile(grid, 1).performClick();
        // The fragment starts the activity from main, so the intent is read from main's shadow and
        // then built by hand with Robolectric.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryChannelsActivity.class.getName(), open.getComponent().getClassName());
        CategoryChannelsActivity screen = Robolectric.buildActivity(CategoryChannelsActivity.class, open).setup().get();
        RecyclerView channels = screen.findViewById(R.id.recyclerChannels);
        assertTrue(waitFor(() -> channels.getAdapter().getItemCount() > 0, 2000));
        // The title is the name of the tapped category.
        assertEquals("News", ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(asList("Stub News", "Stub News Plus"), names(channels, R.id.tvChannelName));

        tile(channels, 0).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Channel_Play_Activity.class.getName(), play.getComponent().getClassName());
        // 203 is the first News channel. Its stream URL is the server's base URL plus a sample .ts
        // path tagged src=c203, and channel_list carries both listed channels.
        assertEquals(203, play.<ChannelItem>getParcelableExtra("channel_item").getId());
        assertEquals(server.getBaseUrl() + "files/sample.ts?src=c203", play.getStringExtra("stream_url"));
        assertEquals(2, play.getParcelableArrayListExtra("channel_list").size());
    }

    @Test
    public void badgeCountsOnlyIdsAboveLastSeenAndHidesOnFailure() {
        // Last-seen id 2 is stored before the tab opens, so only notifications with larger ids are
        // counted: the badge reads 1, not 3.
        NotificationPref.setLastSeenId(RuntimeEnvironment.getApplication(), 2);
        CategoriesFragment categories = openTab(2, CategoriesFragment.class);
        TextView badge = (TextView) view(categories, R.id.tvNotificationBadge);
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE, 2000));
        assertEquals("1", badge.getText().toString());

        // Refresh (once the grid has loaded) asks for the badge again; a failed answer hides it.
        names((RecyclerView) view(categories, R.id.recyclerCategories), R.id.tvCategoryName);
        // Calling names first only waits for the grid to finish loading. After that, only the
        // notifications endpoint fails.
        server.setFailure("/api/get_notifications.php", 500);
        view(categories, R.id.ivRefresh).performClick();
        // A failed answer must set the badge to GONE, not just leave its old count showing.
        assertTrue(waitFor(() -> badge.getVisibility() == View.GONE, 2000));
    }

    @Test
    public void failedAndEmptyLoadsSayWhy() {
        CategoriesFragment categories = openTab(2, CategoriesFragment.class);
        RecyclerView grid = (RecyclerView) view(categories, R.id.recyclerCategories);
        tile(grid, 2).performClick();
        // Movies has no channels on the server; then the category request fails.
        Intent open = shadowOf(main).getNextStartedActivity();
        // The empty answer must toast and leave the list with zero items rather than show an
        // error.
        CategoryChannelsActivity screen = Robolectric.buildActivity(CategoryChannelsActivity.class, open).setup().get();
        assertTrue(toastShown("No channel found"));
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerChannels)).getAdapter().getItemCount());
        server.setFailure("/api/get_channels_by_category.php", 500);
        // A second screen built from the same intent requests Movies again. This time the request
        // fails, and the toast must differ from the empty-result one.
        Robolectric.buildActivity(CategoryChannelsActivity.class, open).setup();
        assertTrue(toastShown("Load failed"));

        // A failed refresh keeps the categories on screen.
        server.setFailure("/api/get_categories.php", 500);
        view(categories, R.id.ivRefresh).performClick();
        assertTrue(toastShown("Category load failed"));
        // The three categories loaded earlier must survive the failed refresh.
        assertEquals(3, grid.getAdapter().getItemCount());
    }

    /** Notifications replaces Categories before a refresh answers: the cancelled call must not block later loads. */
    @Test
    public void categoriesLoadAgainAfterReturnFromNotificationsDuringARefresh() throws Exception {
        CategoriesFragment categories = openTab(2, CategoriesFragment.class);
        RecyclerView grid = (RecyclerView) view(categories, R.id.recyclerCategories);
        // The first load completes before the refresh, so the refresh races only with the switch
        // to Notifications.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 3, 5000));

        view(categories, R.id.ivRefresh).performClick();
        main.findViewById(R.id.ivBell).performClick();
        // Running the pending transaction now removes Categories before the server data changes
        // below.
        main.getSupportFragmentManager().executePendingTransactions();
        synchronized (server.getData()) {
            // Movies (index 2) is removed under the data object's lock after the refresh was sent.
            // A count of 2 can then only come from a later request.
            server.getData().getAsJsonArray("categories").remove(2);
        }
        // Both waits together pass the 700 ms window in which refresh taps are dropped. That
        // window uses System.currentTimeMillis, hence the real Thread.sleep.
        waitFor(() -> false, 750);
        Thread.sleep(750);

        main.getOnBackPressedDispatcher().onBackPressed();
        // Back brings up a new CategoriesFragment, so its views are looked up again. The grid
        // still shows the three categories held from before, not the server's two.
        RecyclerView shownGrid = (RecyclerView) view(shown(CategoriesFragment.class), R.id.recyclerCategories);
        assertTrue(waitFor(() -> shownGrid.getAdapter().getItemCount() == 3, 3000));
        // This tap must fetch again and show two categories. That proves the cancelled call did
        // not block later loads.
        main.findViewById(R.id.ivRefresh).performClick();
        assertTrue(waitFor(() -> shownGrid.getAdapter().getItemCount() == 2, 3000));
    }
}
