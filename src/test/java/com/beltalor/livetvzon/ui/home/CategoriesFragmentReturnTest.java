package com.beltalor.livetvzon.ui.home;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.AppTestBase;
import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Categories, opened from the bottom bar, after a return from Notifications that interrupted a refresh. */
public class CategoriesFragmentReturnTest extends AppTestBase {

    private static int shown(MainActivity a) {
        RecyclerView grid = a.findViewById(R.id.recyclerCategories);
        return grid == null ? -1 : grid.getAdapter().getItemCount();
    }

    @Test
    public void categoriesLoadAgainAfterReturnFromNotificationsDuringARefresh() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) a.findViewById(R.id.bottomBar)).getChildAt(2).performClick();
        assertTrue(waitFor(() -> shown(a) == 3, 5000));

        a.findViewById(R.id.ivRefresh).performClick();
        // Notifications replaces Categories before the refresh answers: its call is cancelled with its view.
        a.findViewById(R.id.ivBell).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        synchronized (server.getData()) {
            server.getData().getAsJsonArray("categories").remove(2);
        }
        waitFor(() -> false, 750);
        Thread.sleep(750);

        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(waitFor(() -> shown(a) == 3, 3000));
        a.findViewById(R.id.ivRefresh).performClick();
        assertTrue(waitFor(() -> shown(a) == 2, 3000));
    }
}
