/*
 * Tests PlayerActivity on its two entry paths: the match extras the home screen sends, and the
 * bare URL with header and DRM fields from the network-stream dialog. Each test starts the
 * activity with Robolectric, waits for ExoPlayer to play and checks the current media item's URL
 * and DRM configuration, the source chips, the related-match list and the next/previous buttons.
 * For network streams it also reads the request headers the stub server received. The error,
 * control and low-quality scenarios are the shared routines of the base class.
 */
package com.beltalor.livetvzon.player;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.MatchItem;
import com.beltalor.livetvzon.model.StreamSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayerActivityTest extends PlayerTestBase {

    /**
     * Set by fromHome so a test can compare the related list's size with the full match list; null
     * until fromHome has run.
     */
    private List<MatchItem> allMatches;

    /** The extras HomeFragment.openPlayer puts (a single stream, or the one StreamListDialog picked). */
    private Intent fromHome(int matchIndex, int streamIndex) throws Exception {
        // Fetched again on every call, so server data edited earlier in a test is reflected.
        allMatches = api().getHomeData().execute().body().getMatches();
        MatchItem match = allMatches.get(matchIndex);
        StreamSource selected = match.getStreams().get(streamIndex);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        intent.putExtra("match_item", match);
        intent.putExtra("stream_index", streamIndex);
        intent.putExtra("stream_url", selected.getStreamUrl());
        intent.putExtra("license_url", selected.getLicenseUrl());
        intent.putExtra("drm_scheme", selected.getDrmScheme());
        intent.putParcelableArrayListExtra("match_list", new ArrayList<>(allMatches));
        return intent;
    }

    /** The extras of MainActivity's network-stream dialog, in this order; blank fields go as "". */
    private static Intent fromNetworkStream(String... values) {
        // Values map to these names by position; fewer than six values throws
        // ArrayIndexOutOfBoundsException inside the loop.
        String[] names = {"stream_url", "extra_user_agent", "extra_referrer", "extra_origin", "extra_drm_license_url", "extra_drm_type"};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
        for (int i = 0; i < names.length; i++) intent.putExtra(names[i], values[i]);
        return intent;
    }

    private static PlayerActivity start(Intent intent) {
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static View chip(PlayerActivity a, int index) {
        return ((ViewGroup) a.findViewById(R.id.sourceChipContainer)).getChildAt(index);
    }

    @Test
    public void playsTheChosenStreamOfAMatchAndSwitchesSourceChips() throws Exception {
        PlayerActivity a = start(fromHome(0, 1));
        assertTrue(playing(a));
        assertEquals(server.getBaseUrl() + "files/sample.ts?src=m101-sd", item(a).uri.toString());
        // Chip 1 is labelled SD and shows the check mark because it is the source that is playing.
        assertEquals("SD", ((TextView) chip(a, 1).findViewById(R.id.tvChipName)).getText().toString());
        assertEquals(View.VISIBLE, chip(a, 1).findViewById(R.id.ivCheck).getVisibility());

        // Row 0 (None) is picked first so the assertion after the switch can show that the new
        // stream resets the track selection.
        pickAndOk(trackDialog(a), 0);
        chip(a, 0).performClick();
        assertEquals(sample("m101-hd"), item(a).uri.toString());
        assertEquals("Switching live stream...", text(a, R.id.tvLoadingText));
        assertTrue(playing(a));
        // The new stream starts at Auto: a None picked for the old one is not kept.
        assertTrue(player(a).getTrackSelectionParameters().disabledTrackTypes.isEmpty());
        // The loading layout hides some time after playback starts, so this polls for up to two
        // seconds.
        assertTrue(waitFor(() -> visibility(a, R.id.loadingLayout) == View.GONE, 2000));
        assertEquals(View.VISIBLE, chip(a, 0).findViewById(R.id.ivCheck).getVisibility());
    }

    @Test
    public void showsTheLoadingTextWhileTheStreamBuffers() throws Exception {
        // Blank headers and license with the dialog's default type leave only the silent URL, so
        // buffering is what keeps the loading text up.
        PlayerActivity a = start(fromNetworkStream(silentUrl(), "", "", "", "", "ClearKey"));
        assertLoadingShown(a, "Loading video...");
    }

    @Test
    public void relatedMatchesAndNextPreviousSwitchTheMatch() throws Exception {
        PlayerActivity a = start(fromHome(0, 0));
        RecyclerView list = a.findViewById(R.id.recyclerMatches);
        // The related list leaves out the playing match.
        assertEquals(allMatches.size() - 1, list.getAdapter().getItemCount());

        // From match 101, Next plays 102, and Prev returns to 101 on its first, HD source; one
        // more Prev has no earlier match and writes its message into the loading text rather than
        // a toast.
        a.findViewById(R.id.btnNext).performClick();
        assertEquals(sample("m102"), item(a).uri.toString());
        a.findViewById(R.id.btnPrev).performClick();
        assertEquals(sample("m101-hd"), item(a).uri.toString());
        a.findViewById(R.id.btnPrev).performClick();
        assertEquals("This is the first video", text(a, R.id.tvLoadingText));

        // The last row: match 106, with three streams.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        list.getChildAt(list.getChildCount() - 1).performClick();
        // Clicking a row plays that match's stream 0 and rebuilds the chips, three for match 106.
        assertEquals(sample("m106-hd"), item(a).uri.toString());
        assertEquals(3, ((ViewGroup) a.findViewById(R.id.sourceChipContainer)).getChildCount());
        assertTrue(playing(a));
        // Match 106 is the last, so Next only reports that there are no more.
        a.findViewById(R.id.btnNext).performClick();
        assertEquals("No more videos", text(a, R.id.tvLoadingText));
    }

    @Test
    public void deadLinkShowsTheErrorAndRetryPlaysAgain() throws Exception {
        checkErrorAndRetry(PlayerActivity.class, fromHome(1, 0));
    }

    @Test
    public void controlsWork() throws Exception {
        checkControls(Robolectric.buildActivity(PlayerActivity.class, fromHome(0, 0)).setup());
    }

    @Test
    public void lowQualityModeCapsTheVideo() throws Exception {
        checkLowQuality(PlayerActivity.class, fromHome(0, 0));
    }

    @Test
    public void matchStreamDrmFollowsTheChosenSource() throws Exception {
        // Match index 5 is 106; its stream 2 uses ClearKey with a license URL tagged src=m106,
        // while chip 0's HD stream has no DRM, so switching clears the configuration.
        PlayerActivity a = start(fromHome(5, 2));
        MediaItem.DrmConfiguration drm = item(a).drmConfiguration;
        assertEquals(C.CLEARKEY_UUID, drm.scheme);
        assertEquals(server.getBaseUrl() + "app/license?src=m106", drm.licenseUri.toString());

        chip(a, 0).performClick();
        assertEquals(sample("m106-hd"), item(a).uri.toString());
        assertNull(item(a).drmConfiguration);
    }

    @Test
    public void networkStreamSendsItsHeadersAndDrm() throws Exception {
        String base = server.getBaseUrl();
        // Arguments in dialog order: URL, user agent, referrer, origin, license URL and DRM type.
        PlayerActivity a = start(fromNetworkStream(sample("net"), "StubPlayer/2.0", base + "page",
                "http://127.0.0.1", base + "app/license", "Widevine"));
        assertTrue(playing(a));
        // The server keys the recorded headers by file name, and sample() URLs request sample.mp4.
        Map<String, String> headers = server.lastRequestHeaders("sample.mp4");
        assertEquals("StubPlayer/2.0", headers.get("User-Agent"));
        assertEquals(base + "page", headers.get("Referer"));
        assertEquals("http://127.0.0.1", headers.get("Origin"));
        assertEquals(C.WIDEVINE_UUID, item(a).drmConfiguration.scheme);
        assertEquals(base + "app/license", item(a).drmConfiguration.licenseUri.toString());

        // Blank fields and the dialog's default type: no such headers, no DRM.
        a = start(fromNetworkStream(base + "files/sample.ts?src=plain", "", "", "", "", "ClearKey"));
        assertTrue(playing(a));
        headers = server.lastRequestHeaders("sample.ts");
        // A non-empty User-Agent is still sent when the field is blank, whereas blank Referer and
        // Origin are left out, and a blank license with ClearKey yields no DRM configuration.
        assertTrue(headers.get("User-Agent").length() > 0);
        assertNull(headers.get("Referer"));
        assertNull(headers.get("Origin"));
        assertNull(item(a).drmConfiguration);
    }
}
