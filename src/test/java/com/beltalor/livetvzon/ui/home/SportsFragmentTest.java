/*
 * Tests the Sports tab, opened as bottom-bar item 1: the channel grid from the served channels,
 * search by name or category, refresh, opening the player directly or through the stream chooser,
 * and empty or failed loads. Each test edits server.getData() before openTab so the fragment's
 * first load sees the change. The names, tile and toastShown helpers poll, because loads finish
 * after the tab appears.
 */
package com.beltalor.livetvzon.ui.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.data.AppRepository;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.player.Channel_Play_Activity;
import com.beltalor.livetvzon.ui.dialog.ChannelListDialog;
import com.google.gson.JsonArray;

import org.junit.Test;

public class SportsFragmentTest extends ScreenTestBase {

    @Test
    public void sportsTabListsSearchesAndRefreshesChannels() {
        // A channel whose name lacks the query is still found by its category.
        server.getData().getAsJsonArray("channels").get(1).getAsJsonObject().addProperty("category", "Cricket");
        SportsFragment sports = openTab(1, SportsFragment.class);
        RecyclerView grid = (RecyclerView) view(sports, R.id.recyclerChannels);
        assertEquals(asList("Stub Sports One", "Stub Sports Two", "Stub News", "Stub News Plus"),
                names(grid, R.id.tvChannelName));

        view(sports, R.id.ivSearch).performClick();
        assertEquals(View.VISIBLE, view(sports, R.id.layoutSearch).getVisibility());
        EditText search = (EditText) view(sports, R.id.etSearch);
        // The query is padded with spaces and in upper case, so it must be trimmed and matched
        // without regard to case to find the one channel.
        search.setText(" CRICKET ");
        // Polls for up to 1000 ms because the filter may apply after the text change.
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 1, 1000));
        assertEquals(asList("Stub Sports Two"), names(grid, R.id.tvChannelName));
        // "news" matches the two News channels by name.
        search.setText("news");
        assertTrue(waitFor(() -> grid.getAdapter().getItemCount() == 2, 1000));
        assertEquals(asList("Stub News", "Stub News Plus"), names(grid, R.id.tvChannelName));
        view(sports, R.id.ivBackSearch).performClick();
        // Closing search restores all four channels and the normal toolbar.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(sports, R.id.layoutNormal).getVisibility());

        // Refresh goes to the server even though the list is cached.
        server.getData().getAsJsonArray("channels").remove(3);
        // The fourth channel was just removed from the served data, so seeing three names after
        // Reloaded shows the list was fetched again rather than read from the cached copy.
        view(sports, R.id.ivRefresh).performClick();
        assertTrue(toastShown("Reloaded"));
        assertEquals(asList("Stub Sports One", "Stub Sports Two", "Stub News"), names(grid, R.id.tvChannelName));
    }

    @Test
    public void channelOpensPlayerDirectlyOrThroughStreamChooser() {
        // The third channel (grid position 2) is served with an empty stream list.
        server.getData().getAsJsonArray("channels").get(2).getAsJsonObject().add("streams", new JsonArray());
        SportsFragment sports = openTab(1, SportsFragment.class);
        RecyclerView grid = (RecyclerView) view(sports, R.id.recyclerChannels);
        String base = server.getBaseUrl();

        // Tile 1 starts the player at once, passing the channel (id 202), stream index 0, its
        // stream URL and the full four-channel list.
        tile(grid, 1).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Channel_Play_Activity.class.getName(), play.getComponent().getClassName());
        assertEquals(202, play.<ChannelItem>getParcelableExtra("channel_item").getId());
        assertEquals(0, play.getIntExtra("stream_index", -1));
        assertEquals(base + "files/sample.mp4?src=c202", play.getStringExtra("stream_url"));
        assertEquals(4, play.getParcelableArrayListExtra("channel_list").size());

        // Tile 3 starts no screen and instead shows the chooser dialog tagged
        // channel_stream_dialog, which lists its two streams.
        tile(grid, 3).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("channel_stream_dialog") != null, 1000);
        ChannelListDialog chooser = (ChannelListDialog) main.getSupportFragmentManager()
                .findFragmentByTag("channel_stream_dialog");
        assertEquals("Stub News Plus", ((TextView) chooser.requireDialog().findViewById(R.id.tvTitle)).getText().toString());
        ViewGroup rows = chooser.requireDialog().findViewById(R.id.streamContainer);
        assertEquals(2, rows.getChildCount());
        assertEquals("Protected", ((TextView) rows.getChildAt(1).findViewById(R.id.tvStreamName)).getText().toString());
        // Picking the second row, Protected, starts the player with stream index 1 plus the
        // license URL and the widevine DRM scheme.
        rows.getChildAt(1).performClick();
        play = shadowOf(main).getNextStartedActivity();
        assertEquals(204, play.<ChannelItem>getParcelableExtra("channel_item").getId());
        assertEquals(1, play.getIntExtra("stream_index", -1));
        assertEquals(base + "files/sample.mp4?src=c204-drm", play.getStringExtra("stream_url"));
        assertEquals(base + "app/license?src=c204", play.getStringExtra("license_url"));
        assertEquals("widevine", play.getStringExtra("drm_scheme"));

        // A channel without streams opens nothing.
        tile(grid, 2).performClick();
        assertTrue(toastShown("No stream available"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedLoadLeavesGridEmptyAndRefreshRetries() {
        // With a 500 from the channels endpoint, the grid stays empty, a failure toast shows and
        // AppRepository gets no sports data.
        server.setFailure("/api/sports_channels.php", 500);
        SportsFragment sports = openTab(1, SportsFragment.class);
        RecyclerView grid = (RecyclerView) view(sports, R.id.recyclerChannels);
        assertTrue(toastShown("Channel load failed"));
        assertEquals(0, grid.getAdapter().getItemCount());
        assertNull(AppRepository.getInstance().getSportsData());

        // The refresh that follows loads all four channels, so status 0 lets the endpoint serve
        // again.
        server.setFailure("/api/sports_channels.php", 0);
        view(sports, R.id.ivRefresh).performClick();
        assertTrue(toastShown("Reloaded"));
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void emptyChannelListSaysNoChannelFound() {
        // An empty served list gives a "No channel found" toast rather than the failure toast.
        server.getData().add("channels", new JsonArray());
        SportsFragment sports = openTab(1, SportsFragment.class);
        assertTrue(toastShown("No channel found"));
        assertEquals(0, ((RecyclerView) view(sports, R.id.recyclerChannels)).getAdapter().getItemCount());
    }
}
