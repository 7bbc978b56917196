/*
 * Tests the Home screen that MainActivity shows on launch: match rows styled by status, status
 * tabs, top-icon filters, search, refresh by icon and by pull, error states, the update and notice
 * bars, and opening a match. The helpers read state straight from the views. rows joins the team
 * names of laid-out rows, tabs joins the four tab labels, and icons pairs each top icon's title
 * with its badge. Each test starts a fresh activity through start, which waits for an expected row
 * count, and edits the server's JSON under its lock when a later request must see other data.
 * AppRepository's singleton keeps fetched home data, which later activities can show without
 * fetching.
 */
package com.beltalor.livetvzon.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltalor.livetvzon.AppTestBase;
import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.data.AppRepository;
import com.beltalor.livetvzon.model.HomeResponse;
import com.beltalor.livetvzon.model.MatchItem;
import com.beltalor.livetvzon.player.PlayerActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home as MainActivity shows it first, against the stand-in server's data (6 matches: 2 live, 2 upcoming, 2 recent). */
@Config(qualifiers = "w360dp-h2400dp")
public class HomeFragmentTest extends AppTestBase {

    private MainActivity start(int expectedRows) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on the number of bound rows, not on the request, keeps tests from reading a
        // half-filled list.
        assertTrue(waitFor(() -> rows(a).size() == expectedRows, 5000));
        return a;
    }

    private static RecyclerView list(MainActivity a) {
        return a.findViewById(R.id.recyclerMatches);
    }

    /** Shown rows as "team1-team2". */
    private static List<String> rows(MainActivity a) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = list(a);
        // A missing or hidden list yields no rows, which is how empty search results read as
        // empty.
        if (rv == null || rv.getVisibility() != View.VISIBLE) return out;
        // getChildCount covers only laid-out rows; the class's 2400dp-tall screen lets every row
        // lay out at once.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            out.add(text(row, R.id.tvTeam1) + "-" + text(row, R.id.tvTeam2));
        }
        return out;
    }

    private static View row(MainActivity a, String teams) {
        RecyclerView rv = list(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if ((text(row, R.id.tvTeam1) + "-" + text(row, R.id.tvTeam2)).equals(teams)) return row;
        }
        // The message lists the rows on screen, to show what was found instead.
        throw new AssertionError("no row " + teams + " in " + rows(a));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String tabs(MainActivity a) {
        View root = a.getWindow().getDecorView();
        return text(root, R.id.btnAllText) + " " + text(root, R.id.tvLiveText) + " "
                + text(root, R.id.tvRecentText) + " " + text(root, R.id.tvUpcomingText);
    }

    /** Top icons as "title:badge". */
    private static List<String> icons(MainActivity a) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = a.findViewById(R.id.recyclerTopIcons);
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(text(rv.getChildAt(i), R.id.tvCategoryName) + ":" + text(rv.getChildAt(i), R.id.tvCountBadge));
        }
        return out;
    }

    private static void clickIcon(MainActivity a, String title) {
        RecyclerView rv = a.findViewById(R.id.recyclerTopIcons);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text(rv.getChildAt(i), R.id.tvCategoryName).equals(title)) {
                // The click goes to topIconRoot inside the item, the view that takes the tap.
                rv.getChildAt(i).findViewById(R.id.topIconRoot).performClick();
                // The short wait lets the filter's update reach the list before the caller reads
                // rows.
                waitFor(() -> false, 100);
                return;
            }
        }
        throw new AssertionError("no icon " + title);
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        waitFor(() -> false, 100);
    }

    /** The refresh icon drops taps within 700 ms (of System.currentTimeMillis) of the last one. */
    private static void afterRefreshPause() throws InterruptedException {
        // Both waits are needed because the debounce reads System.currentTimeMillis; Thread.sleep
        // moves real time past 700 ms.
        waitFor(() -> false, 750);
        Thread.sleep(750);
    }

    private JsonArray matches() {
        return server.getData().getAsJsonArray("matches");
    }

    private void removeMatch(int index) {
        // Edits take the data object's lock, as the other tests do.
        synchronized (server.getData()) {
            matches().remove(index);
        }
    }

    @Test
    public void matchesAreFetchedCachedAndStyledByStatus() {
        MainActivity a = start(6);
        // The fetched six matches are also kept in the repository singleton.
        assertEquals(6, AppRepository.getInstance().getHomeData().getMatches().size());

        View live = row(a, "Red FC-Blue FC");
        assertEquals("Stub League", text(live, R.id.tvLeague));
        // A live row shows LIVE where the time would be and hides the date.
        assertEquals("LIVE", text(live, R.id.tvTime));
        assertEquals("▶  Watch Live", text(live, R.id.tvBottomStatus));
        assertEquals(View.VISIBLE, live.findViewById(R.id.liveDot).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.tvDate).getVisibility());

        View upcoming = row(a, "Yellow FC-Red FC");
        // Upcoming rows show a 12-hour time and a day-month date. The countdown depends on the
        // clock, so only its prefix is checked.
        assertEquals("07:30 PM", text(upcoming, R.id.tvTime));
        assertEquals("📅  01 Jun", text(upcoming, R.id.tvDate));
        assertTrue(text(upcoming, R.id.tvBottomStatus).startsWith("⏳  Starts in "));
        assertEquals(View.GONE, upcoming.findViewById(R.id.liveDot).getVisibility());

        View recent = row(a, "Blue FC-Yellow FC");
        assertEquals("ENDED", text(recent, R.id.tvTime));
        assertEquals("📅  02 May", text(recent, R.id.tvDate));
        assertEquals("✓  Match Ended", text(recent, R.id.tvBottomStatus));
    }

    @Test
    public void cachedHomeDataIsShownWithoutFetching() {
        JsonObject one = new JsonObject();
        JsonArray cached = new JsonArray();
        cached.add(matches().get(1));
        one.add("matches", cached);
        one.add("top_icons", server.getData().get("top_icons"));
        // The repository is seeded with one match before the activity exists; a fetch would have
        // shown six rows.
        AppRepository.getInstance().setHomeData(new Gson().fromJson(one, HomeResponse.class));

        MainActivity a = start(1);
        assertEquals(Arrays.asList("Green XI-Yellow XI"), rows(a));
        waitFor(() -> false, 300);
        // No recorded headers for home.php means Home never requested it.
        assertNull(server.lastRequestHeaders("/api/home.php"));
    }

    @Test
    public void tabsFilterByStatusAndCountOnlyKnownStatuses() {
        // deepCopy leaves the original match untouched; the copy gets a status outside live,
        // recent and upcoming.
        JsonObject other = matches().get(0).deepCopy().getAsJsonObject();
        other.addProperty("status", "postponed");
        other.addProperty("team1_name", "Grey FC");
        other.addProperty("top_icon_id", 4);
        matches().add(other);

        // Seven rows show, because All lists every match whatever its status.
        MainActivity a = start(7);
        // "All" sums live, recent and upcoming; the postponed match is listed under All but not counted.
        assertEquals("All (6) Live (2) Recent (2) Upcoming (2)", tabs(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivAllCheck).getVisibility());

        click(a, R.id.btnLive);
        assertEquals(Arrays.asList("Red FC-Blue FC", "Green XI-Yellow XI"), rows(a));
        assertTrue(a.findViewById(R.id.btnLive).isSelected());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivLiveCheck).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.ivAllCheck).getVisibility());
        // Each tab leaves only its own status: two rows each for Recent and Upcoming.
        click(a, R.id.btnRecent);
        assertEquals(Arrays.asList("Yellow XI-Green XI", "Blue FC-Yellow FC"), rows(a));
        click(a, R.id.btnUpcoming);
        assertEquals(Arrays.asList("Yellow FC-Red FC", "Blue Five-Green Five"), rows(a));
        // The tab filters the list, not the counts.
        assertEquals("All (6) Live (2) Recent (2) Upcoming (2)", tabs(a));
        click(a, R.id.btnAll);
        // Back on All the postponed match reappears: seven rows, though the label says six.
        assertEquals(7, rows(a).size());
    }

    @Test
    public void topIconsFilterByTopIconIdAndShowCounts() {
        MainActivity a = start(6);
        // Badges split the six matches by top_icon_id: 3 + 2 + 1 + 0 = 6, matching All.
        assertEquals(Arrays.asList("All:6", "Football:3", "Cricket:2", "Basketball:1", "TV:0"), icons(a));
        // The icon glyph is set as text from an icon name, here sports_cricket for the third icon.
        assertEquals("sports_cricket", text(((RecyclerView) a.findViewById(R.id.recyclerTopIcons)).getChildAt(2),
                R.id.tvMaterialIcon));

        clickIcon(a, "Cricket");
        assertEquals(Arrays.asList("Green XI-Yellow XI", "Yellow XI-Green XI"), rows(a));
        // Tab counts follow the icon filter: Cricket's two matches are one live and one recent.
        assertEquals("All (2) Live (1) Recent (1) Upcoming (0)", tabs(a));

        // The icon and the tab apply together.
        clickIcon(a, "Football");
        click(a, R.id.btnLive);
        assertEquals(Arrays.asList("Red FC-Blue FC"), rows(a));
        // Football with Live shows one row, while the counts cover all three Football matches.
        assertEquals("All (3) Live (1) Recent (1) Upcoming (1)", tabs(a));

        clickIcon(a, "All");
        // Choosing All resets only the icon filter. Live stays selected, so the two live matches
        // show.
        assertEquals(Arrays.asList("Red FC-Blue FC", "Green XI-Yellow XI"), rows(a));
        // Badges count every match by icon, whatever the filters.
        assertEquals(Arrays.asList("All:6", "Football:3", "Cricket:2", "Basketball:1", "TV:0"), icons(a));
    }

    @Test
    public void searchFiltersAndShowsTheEmptyState() {
        MainActivity a = start(6);
        click(a, R.id.ivSearch);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutSearch).getVisibility());
        EditText search = a.findViewById(R.id.etSearch);

        // " YELLOW " is trimmed and matched without regard to case, finding four matches where
        // Yellow is either team.
        search.setText(" YELLOW ");
        waitFor(() -> false, 300);
        assertEquals(Arrays.asList("Green XI-Yellow XI", "Yellow FC-Red FC", "Yellow XI-Green XI",
                "Blue FC-Yellow FC"), rows(a));
        // Tab counts follow the search: of those four, 1 live, 2 recent, 1 upcoming.
        assertEquals("All (4) Live (1) Recent (2) Upcoming (1)", tabs(a));

        search.setText("hoops");
        waitFor(() -> false, 300);
        // "hoops" is in neither team name of the row it finds, so search reaches fields beyond
        // team names.
        assertEquals(Arrays.asList("Blue Five-Green Five"), rows(a));

        search.setText("nothing like this");
        waitFor(() -> false, 300);
        // The empty state is the second child of the list's parent, and its second child holds the
        // message.
        ViewGroup box = (ViewGroup) list(a).getParent();
        View empty = box.getChildAt(1);
        assertEquals(View.GONE, list(a).getVisibility());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No Match Found", ((TextView) ((ViewGroup) empty).getChildAt(1)).getText().toString());
        assertEquals("All (0) Live (0) Recent (0) Upcoming (0)", tabs(a));

        // Closing search clears the text and restores all six rows, the normal header and the
        // list.
        click(a, R.id.ivBackSearch);
        assertEquals(6, rows(a).size());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutNormal).getVisibility());
        assertEquals("", search.getText().toString());
    }

    @Test
    public void refreshIconAndPullFetchAgainAndReportFailures() throws Exception {
        MainActivity a = start(6);
        // The sixth match is removed after the first load, so five rows can only come from a new
        // fetch.
        removeMatch(5);
        click(a, R.id.ivRefresh);
        assertTrue(waitFor(() -> rows(a).size() == 5, 3000));
        assertEquals("Reloaded", ShadowToast.getTextOfLatestToast());
        // The refresh also replaces the repository's cached data.
        assertEquals(5, AppRepository.getInstance().getHomeData().getMatches().size());

        removeMatch(4);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefresh);
        long t = SystemClock.uptimeMillis();
        // A drag from y=10 down to 640 in 40 px steps over 700 ms is far enough to start
        // SwipeRefreshLayout's refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
        assertTrue(swipe.isRefreshing());
        // The spinner's move animation ends in a draw pass, which the host doesn't run: end it as drawing would.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        // The spinner is whichever child of SwipeRefreshLayout is not the list's container.
        View spinner = swipe.getChildAt(0) == list(a).getParent() ? swipe.getChildAt(1) : swipe.getChildAt(0);
        animationEnd.invoke(spinner);
        assertTrue(waitFor(() -> rows(a).size() == 4, 3000));
        assertTrue(waitFor(() -> !swipe.isRefreshing(), 1000));

        // A 500 answer must toast "Data load failed" and keep the four rows already shown. A
        // refused connection below toasts "Load failed" instead.
        server.setFailure("/api/home.php", 500);
        afterRefreshPause();
        click(a, R.id.ivRefresh);
        assertTrue(waitFor(() -> "Data load failed".equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertEquals(4, rows(a).size());

        // No server answers on a port just closed.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("api.base_url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        afterRefreshPause();
        click(a, R.id.ivRefresh);
        assertTrue(waitFor(() -> "Load failed".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The spinner must stop after a failure too.
        assertTrue(waitFor(() -> !swipe.isRefreshing(), 1000));
    }

    @Test
    public void firstLoadErrorShowsTheEmptyStateWithoutToast() {
        server.setFailure("/api/home.php", 500);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View empty = ((ViewGroup) list(a).getParent()).getChildAt(1);
        // Without any data yet, a first-load failure shows the empty state and no toast, unlike a
        // failed refresh.
        assertTrue(waitFor(() -> empty.getVisibility() == View.VISIBLE, 3000));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateBarShowsOnlyForANewerVersionAndOpensItsUrl() {
        MainActivity a = start(6);
        // The test waits until the update check is requested, then a little longer, so any answer
        // would already have shown the bar.
        assertTrue(waitFor(() -> server.lastRequestHeaders("/api/check_update.php") != null, 3000));
        waitFor(() -> false, 300);
        assertEquals(View.GONE, a.findViewById(R.id.layoutUpdateBar).getVisibility());

        // versionCode 2 makes the served version newer, so the next launch shows the bar, whose
        // tap opens the server's update URL.
        server.getData().getAsJsonObject("update").addProperty("versionCode", 2);
        MainActivity b = start(6);
        assertTrue(waitFor(() -> b.findViewById(R.id.layoutUpdateBar).getVisibility() == View.VISIBLE, 3000));
        assertEquals("A new version is available.", text(b.getWindow().getDecorView(), R.id.tvUpdateBar));
        b.findViewById(R.id.layoutUpdateBar).performClick();
        Intent open = shadowOf(b).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(server.getBaseUrl() + "app/update", open.getDataString());
    }

    @Test
    public void mobileNoticeBarShowsOnPhonesOnly() {
        MainActivity a = start(6);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutMobileNoticeBar).getVisibility());
        a.findViewById(R.id.layoutMobileNoticeBar).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://tvportal.example", open.getDataString());

        // A 720dp-wide configuration makes the next activity hide the notice bar.
        RuntimeEnvironment.setQualifiers("w720dp-h1600dp");
        MainActivity tablet = start(6);
        assertEquals(View.GONE, tablet.findViewById(R.id.layoutMobileNoticeBar).getVisibility());
    }

    @Test
    public void openingAMatchToastsPlaysOrAsksForTheStream() {
        MainActivity a = start(6);

        // A match with no stream toasts and starts nothing.
        row(a, "Yellow FC-Red FC").performClick();
        assertEquals("No stream available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A single stream plays at once as index 0, with all six matches passed in match_list.
        row(a, "Green XI-Yellow XI").performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.getBaseUrl() + "files/sample.mp4?src=m102", play.getStringExtra("stream_url"));
        assertEquals(0, play.getIntExtra("stream_index", -1));
        assertEquals(102, ((MatchItem) play.getParcelableExtra("match_item")).getId());
        assertEquals(6, play.getParcelableArrayListExtra("match_list").size());

        // A match with several streams opens the stream_list dialog instead of the player.
        row(a, "Blue FC-Yellow FC").performClick();
        waitFor(() -> false, 100);
        assertNull(shadowOf(a).getNextStartedActivity());
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("stream_list");
        assertNotNull(dialog);
        assertEquals("Multiple links available", text(dialog.getDialog().getWindow().getDecorView(), R.id.tvTitle));
        ViewGroup options = dialog.getDialog().findViewById(R.id.streamContainer);
        assertEquals(3, options.getChildCount());
        assertEquals("Protected", ((TextView) options.getChildAt(2)).getText().toString());

        // Picking the third option (index 2) passes its URL, DRM scheme and license URL, and the
        // dialog is dismissed.
        options.getChildAt(2).performClick();
        waitFor(() -> false, 100);
        play = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("stream_index", -1));
        assertEquals(server.getBaseUrl() + "files/sample.mp4?src=m106-drm", play.getStringExtra("stream_url"));
        assertEquals("clearkey", play.getStringExtra("drm_scheme"));
        assertEquals(server.getBaseUrl() + "app/license?src=m106", play.getStringExtra("license_url"));
        assertEquals(106, ((MatchItem) play.getParcelableExtra("match_item")).getId());
        assertNull(a.getSupportFragmentManager().findFragmentByTag("stream_list"));
    }

    @Test
    public void homeLoadsAgainAfterReturnFromFavouritesDuringARefresh() throws Exception {
        MainActivity a = start(6);
        // Refresh, then Favourites at once; match 5 is removed only after Home's view is gone.
        a.findViewById(R.id.ivRefresh).performClick();
        // Favourites replaces Home before the refresh answers: Home's call is cancelled with its view.
        a.findViewById(R.id.ivFav).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        removeMatch(5);
        afterRefreshPause();

        a.getOnBackPressedDispatcher().onBackPressed();
        // Back shows the six rows held from before, not the server's five.
        assertTrue(waitFor(() -> rows(a).size() == 6, 3000));
        assertEquals(Arrays.asList("All:6", "Football:3", "Cricket:2", "Basketball:1", "TV:0"), icons(a));
        // A new refresh must fetch again and show five rows, proving the cancelled call left
        // nothing blocking.
        click(a, R.id.ivRefresh);
        assertTrue(waitFor(() -> rows(a).size() == 5, 3000));
    }
}
