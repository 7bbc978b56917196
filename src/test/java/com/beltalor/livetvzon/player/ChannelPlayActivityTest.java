/*
 * Tests Channel_Play_Activity against the channel lists the stub API serves, starting it through
 * Robolectric with the same extras the channel screens put. Each test checks which URL and DRM
 * configuration the player's current media item holds after source chips, related-channel tiles or
 * next/previous buttons are used. The error, control and low-quality scenarios are the shared
 * routines of the base class. Lists are fetched through the Retrofit ApiService, so server data
 * edited before the fetch shapes what the activity receives.
 */
package com.beltalor.livetvzon.player;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.media3.common.C;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.model.ChannelSource;
import com.beltalor.livetvzon.utils.FavManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ChannelPlayActivityTest extends PlayerTestBase {

    /** The extras SportsFragment, CategoryChannelsActivity and FavouriteFragment put. */
    private static Intent channelIntent(List<ChannelItem> channelList, int channelIndex, int streamIndex) {
        // The stream URL, license URL and DRM scheme are copied from the chosen source, and the
        // whole list goes too so the related grid and next/previous have channels to offer.
        ChannelItem channel = channelList.get(channelIndex);
        ChannelSource source = channel.getStreams().get(streamIndex);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Channel_Play_Activity.class);
        intent.putExtra("channel_item", channel);
        intent.putParcelableArrayListExtra("channel_list", new ArrayList<>(channelList));
        intent.putExtra("stream_index", streamIndex);
        intent.putExtra("stream_url", source.getStreamUrl());
        intent.putExtra("license_url", source.getLicenseUrl());
        intent.putExtra("drm_scheme", source.getDrmScheme());
        return intent;
    }

    private static List<ChannelItem> sportsChannels() throws Exception {
        // execute() is synchronous, so the test blocks until the stub server answers.
        return api().getSportsChannels().execute().body().getChannels();
    }

    private static Channel_Play_Activity start(Intent intent) {
        return Robolectric.buildActivity(Channel_Play_Activity.class, intent).setup().get();
    }

    private static View chip(Channel_Play_Activity a, int index) {
        // Chips sit in stream order, so a chip's index matches the stream_index it plays.
        return ((ViewGroup) a.findViewById(R.id.sourceChipContainerOutside)).getChildAt(index);
    }

    private static boolean selected(Channel_Play_Activity a, int index) {
        return chip(a, index).findViewById(R.id.chipRoot).isSelected();
    }

    private static View tile(RecyclerView grid, int index) {
        // Without a measure and layout pass the RecyclerView attaches no rows, and getChildAt
        // would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 3000);
        return grid.getChildAt(index);
    }

    @Test
    public void playsTheChosenStreamOfAChannelAndSwitchesSourceChips() throws Exception {
        Channel_Play_Activity a = start(channelIntent(sportsChannels(), 0, 1));
        assertTrue(playing(a));
        // Stream 1 of the first sports channel is its SD source, served as a .ts file rather than
        // through sample().
        assertEquals(server.getBaseUrl() + "files/sample.ts?src=c201-sd", item(a).uri.toString());
        assertTrue(selected(a, 1));

        chip(a, 0).performClick();
        // Chip 0 is the HD source; the loading text keeps the switch message while the loading
        // layout is already hidden once playback runs.
        assertEquals(sample("c201-hd"), item(a).uri.toString());
        assertEquals("Switching video...", text(a, R.id.tvLoadingText));
        assertTrue(playing(a));
        assertTrue(selected(a, 0));
        assertEquals(View.GONE, visibility(a, R.id.loadingLayout));
    }

    @Test
    public void showsTheLoadingTextWhileTheStreamBuffers() throws Exception {
        // Rewrites stream 0 of channel index 1 in the server's JSON before the list is fetched, so
        // the activity starts on a URL that never delivers data.
        server.getData().getAsJsonArray("channels").get(1).getAsJsonObject().getAsJsonArray("streams")
                .get(0).getAsJsonObject().addProperty("stream_url", silentUrl());
        Channel_Play_Activity a = start(channelIntent(sportsChannels(), 1, 0));
        assertLoadingShown(a, "Loading video...");
    }

    @Test
    public void relatedChannelsNextPreviousAndLongPressFavourite() throws Exception {
        List<ChannelItem> channels = sportsChannels();
        Channel_Play_Activity a = start(channelIntent(channels, 0, 0));
        RecyclerView grid = a.findViewById(R.id.recyclerChannels);
        // The grid leaves out the playing channel, hence one tile fewer than the list.
        assertEquals(channels.size() - 1, grid.getAdapter().getItemCount());

        // With channel 0 playing, tile 0 is channel 202 and tile 1 is channel 203, named Stub
        // News.
        tile(grid, 1).performClick();
        assertEquals(server.getBaseUrl() + "files/sample.ts?src=c203", item(a).uri.toString());
        assertEquals("Switching to Stub News", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnNext).performClick();
        assertEquals(sample("c204"), item(a).uri.toString());
        // From c204 a second Next has nowhere to go, so c204 is the last channel; three Prev
        // clicks then walk 203, 202, 201, and channel 201 plays its stream 0, the HD one.
        a.findViewById(R.id.btnNext).performClick();
        assertEquals("No more channels", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnPrev).performClick();
        a.findViewById(R.id.btnPrev).performClick();
        a.findViewById(R.id.btnPrev).performClick();
        assertEquals(sample("c201-hd"), item(a).uri.toString());
        // A fourth Prev from the first channel only toasts, and playback continues.
        a.findViewById(R.id.btnPrev).performClick();
        assertEquals("This is the first channel", ShadowToast.getTextOfLatestToast());
        assertTrue(playing(a));

        // Long press on a tile (channel 202) asks, and YES saves it as a favourite.
        tile(grid, 0).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to a second because the favourite may be stored after the click returns.
        assertTrue(waitFor(() -> FavManager.isFavourite(a, 202), 1000));
    }

    @Test
    public void deadLinkShowsTheErrorAndRetryPlaysAgain() throws Exception {
        checkErrorAndRetry(Channel_Play_Activity.class, channelIntent(sportsChannels(), 0, 0));
    }

    @Test
    public void controlsWork() throws Exception {
        checkControls(Robolectric.buildActivity(Channel_Play_Activity.class, channelIntent(sportsChannels(), 0, 0)).setup());
    }

    @Test
    public void lowQualityModeCapsTheVideo() throws Exception {
        checkLowQuality(Channel_Play_Activity.class, channelIntent(sportsChannels(), 0, 0));
    }

    @Test
    public void channelStreamDrmFollowsTheChosenSource() throws Exception {
        // CategoryChannelsActivity's list for News: channels 203 and 204, whose second stream is protected.
        List<ChannelItem> news = api().getCategoryChannels(2).execute().body().getChannels();
        // Channel index 1 of the News list is 204; its stream 1 carries Widevine with a license
        // URL tagged src=c204, while chip 0's stream has no DRM, so switching clears the
        // configuration.
        Channel_Play_Activity a = start(channelIntent(news, 1, 1));
        assertEquals(C.WIDEVINE_UUID, item(a).drmConfiguration.scheme);
        assertEquals(server.getBaseUrl() + "app/license?src=c204", item(a).drmConfiguration.licenseUri.toString());

        chip(a, 0).performClick();
        assertEquals(sample("c204"), item(a).uri.toString());
        assertNull(item(a).drmConfiguration);
    }
}
