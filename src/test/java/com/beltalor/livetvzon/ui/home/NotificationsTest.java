/*
 * Checks the notifications screen reached from the bell on the Categories and Sports tabs, against
 * the notifications list served by the test server. Each test starts MainActivity through openTab,
 * taps a bell, waits for NotificationsFragment and then reads its rows or the last-seen id kept by
 * NotificationPref. Between openings the served data is changed, so later loads see an empty list
 * or an HTTP 500 failure.
 */
package com.beltalor.livetvzon.ui.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.utils.NotificationPref;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class NotificationsTest extends ScreenTestBase {

    @Test
    public void bellListsNotificationsAndCategoriesBadgeThenClears() {
        CategoriesFragment categories = openTab(2, CategoriesFragment.class);
        View badge = view(categories, R.id.tvNotificationBadge);
        // Polls for up to 2000 ms because the badge is expected to appear after the tab has
        // started, not when its view is first created.
        assertTrue(waitFor(() -> badge.getVisibility() == View.VISIBLE, 2000));

        view(categories, R.id.layoutBell).performClick();
        NotificationsFragment notifications = shown(NotificationsFragment.class);
        RecyclerView list = (RecyclerView) view(notifications, R.id.recyclerNotifications);
        assertEquals(asList("Welcome", "New channels", "Match tonight"), names(list, R.id.tvNotificationTitle));
        assertEquals(asList("2024-05-01 09:00:00", "2024-05-02 12:30:00", "2024-05-03 18:00:00"),
                names(list, R.id.tvNotificationTime));
        // Opening the list stores the highest served id, which is 3 for these three notifications.
        assertEquals(3, NotificationPref.getLastSeenId(main));

        view(notifications, R.id.ivBack).performClick();
        View newBadge = view(shown(CategoriesFragment.class), R.id.tvNotificationBadge);
        // The assertion only passes if the badge stays hidden for the whole 1500 ms, now that the
        // last-seen id matches the newest notification.
        assertFalse(waitFor(() -> newBadge.getVisibility() == View.VISIBLE, 1500));
    }

    @Test
    public void highestIdIsStoredAndEmptyOrFailedLoadKeepsIt() {
        JsonArray items = new JsonArray();
        // The ids are out of order, so the stored value must be the maximum (9), not the first (5)
        // or the last (7) item read.
        for (int id : new int[] {5, 9, 7}) {
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("title", "N" + id);
            items.add(item);
        }
        server.getData().add("notifications", items);
        SportsFragment sports = openTab(1, SportsFragment.class);
        view(sports, R.id.ivBell).performClick();
        NotificationsFragment notifications = shown(NotificationsFragment.class);
        assertTrue(waitFor(() -> NotificationPref.getLastSeenId(main) == 9, 2000));

        // An empty list shows a toast and must not lower the stored id below 9.
        server.getData().add("notifications", new JsonArray());
        view(notifications, R.id.ivBack).performClick();
        view(shown(SportsFragment.class), R.id.ivBell).performClick();
        notifications = shown(NotificationsFragment.class);
        assertTrue(toastShown("No notifications found"));
        assertEquals(9, NotificationPref.getLastSeenId(main));

        // A 500 from the notifications endpoint must also leave the stored id at 9.
        server.setFailure("/api/get_notifications.php", 500);
        view(notifications, R.id.ivBack).performClick();
        view(shown(SportsFragment.class), R.id.ivBell).performClick();
        shown(NotificationsFragment.class);
        assertTrue(toastShown("Notification load failed"));
        assertEquals(9, NotificationPref.getLastSeenId(main));
    }
}
