/*
 * Exercises the playlists screen, opened from MainActivity's navigation drawer: listing stored
 * playlists, adding one by URL or from a picked document, renaming and deleting one, and opening
 * one into CategoryChannelsActivity and then the player. openPlaylists seeds PlaylistManager
 * storage before MainActivity starts. rows() gives the RecyclerView a fixed layout so its rows get
 * view holders. idle() drains the main looper after each tap, so posted work has run before the
 * asserts. Tests compare rowTitles (what the screen shows) with storedTitles (what PlaylistManager
 * saved).
 */
package com.beltalor.livetvzon.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.AppTestBase;
import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.model.PlaylistItem;
import com.beltalor.livetvzon.player.Channel_Play_Activity;
import com.beltalor.livetvzon.utils.PlaylistManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PlaylistsFragmentTest extends AppTestBase {

    /**
     * Set by openPlaylists; every other instance helper reads it, so each test must call
     * openPlaylists first.
     */
    private MainActivity activity;

    /** Opens the screen as the app does: MainActivity's drawer item playlistsFragment. */
    private void openPlaylists(PlaylistItem... saved) {
        // The list is saved before MainActivity is built so the fragment finds it on creation; a
        // call with no arguments stores an empty list.
        ArrayList<PlaylistItem> list = new ArrayList<>(List.of(saved));
        PlaylistManager.savePlaylists(RuntimeEnvironment.getApplication(), list);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Runs the drawer item's action directly, as selecting it in the drawer would.
        nav.getMenu().performIdentifierAction(R.id.playlistsFragment, 0);
        // Lets the fragment transaction commit before the container is checked.
        idle();
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof PlaylistsFragment);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView rows() {
        RecyclerView recycler = activity.findViewById(R.id.recyclerPlaylists);
        // Measuring and laying out at an exact 720x1280 makes the RecyclerView create and bind
        // holders for the rows that fit; a row below that area would have no holder and
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 720, 1280);
        return recycler;
    }

    private List<String> rowTitles() {
        RecyclerView recycler = rows();
        List<String> titles = new ArrayList<>();
        // Walks every adapter position, so it relies on all rows fitting in the 1280 px height.
        for (int i = 0; i < recycler.getAdapter().getItemCount(); i++) {
            View row = recycler.findViewHolderForAdapterPosition(i).itemView;
            titles.add(((TextView) row.findViewById(R.id.tvPlaylistName)).getText().toString());
        }
        return titles;
    }

    private View row(int position) {
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads PlaylistManager storage directly, independent of what the screen shows.
     */
    private static List<String> storedTitles() {
        List<String> titles = new ArrayList<>();
        for (PlaylistItem p : PlaylistManager.getPlaylists(RuntimeEnvironment.getApplication())) {
            titles.add(p.getTitle());
        }
        return titles;
    }

    /** Taps fabAdd and then the popup menu's item. */
    private void chooseAddMenuItem(int itemId) {
        activity.findViewById(R.id.fabAdd).performClick();
        idle();
        View item = null;
        // The add menu is a popup in its own window, outside the activity's view tree, so every
        // window root is searched; the last shown window that holds the id wins.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (window.isShown() && window.findViewById(itemId) != null) item = window.findViewById(itemId);
        }
        assertNotNull("add menu shown", item);
        item.performClick();
        idle();
    }

    private static Dialog shownDialog() {
        // ShadowDialog returns the most recently created dialog, so after the edit dialog opens
        // the rename dialog, this returns the rename dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Taps a row and waits for the screen it opens; null when none opened. */
    private Intent openRow(int position) {
        // Clearing toasts keeps an earlier toast from ending the wait at once.
        ShadowToast.reset();
        row(position).performClick();
        // The wait's result is ignored: if neither a screen nor a toast appears within 5000 ms,
        // getNextStartedActivity returns null, which callers treat as nothing opened.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                || ShadowToast.getTextOfLatestToast() != null, 5000);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsSavedPlaylists() {
        openPlaylists(new PlaylistItem("Sports", "http://127.0.0.1/a.m3u"),
                new PlaylistItem("News", "http://127.0.0.1/b.m3u"));

        // Rows keep the order in which the playlists were saved.
        assertEquals(List.of("Sports", "News"), rowTitles());
    }

    @Test
    public void addUrlSavesPlaylistAndRefusesEmptyFields() {
        openPlaylists();
        chooseAddMenuItem(R.id.btnAddUrl);
        Dialog dialog = shownDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.etUrl).getVisibility());
        // In add mode the URL field is shown and the delete button is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnDelete).getVisibility());

        type(dialog, R.id.etUrl, server.getBaseUrl() + "files/playlist.m3u");
        // The URL is filled but the name is empty, so the name check must be the one that fails.
        click(dialog, R.id.btnAdd);
        assertEquals("Enter a playlist name", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.etTitle, "My list");
        // A URL of only spaces is refused like an empty one, so the dialog stays open and nothing
        // is stored.
        type(dialog, R.id.etUrl, "  ");
        click(dialog, R.id.btnAdd);
        assertEquals("Enter a playlist URL", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(List.of(), storedTitles());

        type(dialog, R.id.etUrl, server.getBaseUrl() + "files/playlist.m3u");
        click(dialog, R.id.btnAdd);
        // A valid add closes the dialog and stores the URL exactly as typed.
        assertTrue(!dialog.isShowing());
        assertEquals(List.of("My list"), rowTitles());
        List<PlaylistItem> stored = PlaylistManager.getPlaylists(activity);
        assertEquals(server.getBaseUrl() + "files/playlist.m3u", stored.get(0).getUrl());
    }

    @Test
    public void selectFilePicksDocumentAndItsEntriesAreRead() {
        Uri file = Uri.parse("content://com.example.documents/document/list.m3u");
        // The text mixes a byte-order mark, CRLF and LF endings, a quoted attribute containing a
        // comma, a display name containing a comma, an #EXTVLCOPT line between #EXTINF and its
        // URL, a blank line, and a URL with no #EXTINF. The asserts below expect three channels:
        // "A, B" with the tvg-logo and group-title, "Plain" with no logo, and c.mp4 named by its
        // own URL.
        String m3u = "\uFEFF#EXTM3U\r\n"
                + "#EXTINF:-1 tvg-id=\"a\" tvg-logo=\"http://127.0.0.1/a.png\" group-title=\"News, World\",A, B\r\n"
                + "#EXTVLCOPT:http-user-agent=x\r\n"
                + "http://127.0.0.1/a.ts\r\n"
                + "\r\n"
                + "#EXTINF:-1,Plain\n"
                + "http://127.0.0.1/b.mp4\n"
                + "http://127.0.0.1/c.mp4\n";
        // Reading this content Uri through the app's content resolver now returns the m3u bytes
        // above, as a document picker's file would.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                file, () -> new ByteArrayInputStream(m3u.getBytes(StandardCharsets.UTF_8)));
        openPlaylists();

        chooseAddMenuItem(R.id.btnSelectFile);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Delivers the picker's result as if the user had chosen the registered file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        idle();

        Dialog dialog = shownDialog();
        // A playlist added from a file has no URL field; the picked Uri is what gets stored.
        assertEquals(View.GONE, dialog.findViewById(R.id.etUrl).getVisibility());
        click(dialog, R.id.btnAdd);
        assertEquals("Enter a playlist name", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.etTitle, "Local");
        click(dialog, R.id.btnAdd);
        assertEquals(file.toString(), PlaylistManager.getPlaylists(activity).get(0).getUrl());

        // Opening the row reads the file through the content resolver and parses it.
        Intent opened = openRow(0);
        assertNotNull(opened);
        ArrayList<ChannelItem> channels = opened.getParcelableArrayListExtra("channel_list");
        assertEquals(3, channels.size());
        ChannelItem a = channels.get(0);
        assertEquals("A, B", a.getName());
        assertEquals("http://127.0.0.1/a.png", a.getLogo());
        assertEquals("News, World", a.getCategory());
        assertEquals("http://127.0.0.1/a.ts", a.getStreams().get(0).getStreamUrl());
        assertEquals("Plain", channels.get(1).getName());
        assertNull(channels.get(1).getLogo());
        assertEquals("http://127.0.0.1/c.mp4", channels.get(2).getName());
        assertEquals("http://127.0.0.1/c.mp4", channels.get(2).getStreams().get(0).getStreamUrl());
    }

    @Test
    public void editRenamesAndDeletesPlaylist() {
        openPlaylists(new PlaylistItem("One", "http://127.0.0.1/1.m3u"),
                new PlaylistItem("Two", "http://127.0.0.1/2.m3u"),
                new PlaylistItem("Three", "http://127.0.0.1/3.m3u"));

        row(0).findViewById(R.id.btnEditPlaylist).performClick();
        idle();
        Dialog edit = shownDialog();
        // The edit dialog shows delete, and its add button opens a separate rename dialog
        // pre-filled with the current name.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnDelete).getVisibility());
        click(edit, R.id.btnAdd);
        Dialog rename = shownDialog();
        assertEquals("One", ((EditText) rename.findViewById(R.id.etPlaylistName)).getText().toString());
        // A name of a single space is refused like an empty one.
        type(rename, R.id.etPlaylistName, " ");
        click(rename, R.id.btnSave);
        assertEquals("Enter a playlist name", ShadowToast.getTextOfLatestToast());
        type(rename, R.id.etPlaylistName, "First");
        click(rename, R.id.btnSave);
        // The renamed playlist keeps its position, both on screen and in storage.
        assertEquals(List.of("First", "Two", "Three"), rowTitles());
        assertEquals(List.of("First", "Two", "Three"), storedTitles());

        // After a delete, each row's edit button must act on the playlist it shows.
        for (int i = 0; i < 2; i++) {
            // The first pass deletes Two; Three then moves to position 1, so the second pass must
            // delete Three and leave only First.
            row(1).findViewById(R.id.btnEditPlaylist).performClick();
            idle();
            click(shownDialog(), R.id.btnDelete);
        }
        assertEquals(List.of("First"), rowTitles());
        assertEquals(List.of("First"), storedTitles());
    }

    @Test
    public void opensServedPlaylistAndPlaysItsChannel() {
        String url = server.getBaseUrl() + "files/playlist.m3u";
        openPlaylists(new PlaylistItem("Served", url),
                new PlaylistItem("Broken", server.getBaseUrl() + "files/missing.m3u"));

        // The missing file gives no new screen, only a toast.
        assertNull(openRow(1));
        assertEquals("Failed to load playlist", ShadowToast.getTextOfLatestToast());

        Intent opened = openRow(0);
        assertEquals(CategoryChannelsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Served", opened.getStringExtra("title"));
        ArrayList<ChannelItem> channels = opened.getParcelableArrayListExtra("channel_list");
        assertEquals(3, channels.size());
        assertEquals("Playlist Sports", channels.get(0).getName());
        assertEquals(server.getBaseUrl() + "files/channel_orange.png", channels.get(0).getLogo());
        assertEquals("Sports", channels.get(0).getCategory());
        assertEquals("News", channels.get(2).getCategory());

        // Feeds the intent the playlist row produced into CategoryChannelsActivity, as the app
        // would.
        CategoryChannelsActivity list = Robolectric.buildActivity(CategoryChannelsActivity.class, opened)
                .setup().get();
        assertEquals("Served", ((TextView) list.findViewById(R.id.tvTitle)).getText().toString());
        RecyclerView grid = list.findViewById(R.id.recyclerChannels);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The third tile is the News entry; tapping it starts the player with that entry's stream
        // URL.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(Channel_Play_Activity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "files/sample.mp4?src=pl-news", play.getStringExtra("stream_url"));

        Channel_Play_Activity player = Robolectric.buildActivity(Channel_Play_Activity.class, play)
                .setup().get();
        // The other two channels are the related ones: each entry has its own id.
        RecyclerView related = player.findViewById(R.id.recyclerChannels);
        assertEquals(2, related.getAdapter().getItemCount());
        // Polls for up to 10000 ms until the test server has received a request for the stream,
        // which shows that the player fetched it.
        assertTrue("stream requested",
                waitFor(() -> server.lastRequestHeaders("/files/sample.mp4") != null, 10000));
    }
}
