/*
 * Covers adding and removing favourites by confirming long-press dialogs, and the Favourites
 * screen reached from the Sports tab or the navigation drawer. Favourite state is read back
 * through FavManager using the activity as context. Each screen change is confirmed by shown
 * returning the fragment now displayed. The empty text and the grid trade visibility as the list
 * goes from one favourite to none.
 */
package com.beltalor.livetvzon.ui.home;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.player.Channel_Play_Activity;
import com.beltalor.livetvzon.utils.FavManager;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavouritesTest extends ScreenTestBase {

    /** Long-presses the tile, checks the dialog's title and answers YES. */
    private static void confirmFavDialog(View tile, String title) {
        // The long press must open an AlertDialog; getLatestDialog returns the most recent one
        // Robolectric recorded. The title tells whether the dialog will add or remove.
        tile.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        // Confirming with the positive button applies the change. Waiting until the dialog is gone
        // lets callers check FavManager afterwards.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing(), 1000));
    }

    @Test
    public void longPressAddsChannelThatFavouritesListsOpensAndRemoves() {
        SportsFragment sports = openTab(1, SportsFragment.class);
        Context context = main;
        // Tile 1 on Sports is channel 202.
        confirmFavDialog(tile((RecyclerView) view(sports, R.id.recyclerChannels), 1), "Add to favourites");
        assertTrue(FavManager.isFavourite(context, 202));

        // Opening Favourites hides the bottom bar; going back to Sports must show it again.
        view(sports, R.id.ivFav).performClick();
        FavouriteFragment favourites = shown(FavouriteFragment.class);
        RecyclerView grid = (RecyclerView) view(favourites, R.id.recyclerFav);
        assertEquals(View.GONE, view(favourites, R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottomBarContainer).getVisibility());
        assertEquals(asList("Stub Sports Two"), names(grid, R.id.tvChannelName));

        // Tapping a favourite starts the player with the same channel id and its mp4 stream URL
        // tagged src=c202.
        tile(grid, 0).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Channel_Play_Activity.class.getName(), play.getComponent().getClassName());
        assertEquals(202, play.<ChannelItem>getParcelableExtra("channel_item").getId());
        assertEquals(server.getBaseUrl() + "files/sample.mp4?src=c202", play.getStringExtra("stream_url"));

        // The same long press on a saved channel offers removal. The list is then empty, so the
        // empty text replaces the grid.
        confirmFavDialog(tile(grid, 0), "Remove from favourites");
        assertFalse(FavManager.isFavourite(context, 202));
        assertEquals(View.VISIBLE, view(favourites, R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());

        view(favourites, R.id.ivBack).performClick();
        shown(SportsFragment.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottomBarContainer).getVisibility());
    }

    @Test
    public void drawerFavouritesWithoutFavouritesShowsEmptyText() {
        // A fresh activity is built here, and this test adds no favourite, so the drawer path
        // starts from an empty list.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer item's action as a tap would, without opening
        // the drawer.
        drawer.getMenu().performIdentifierAction(R.id.nav_favorites, 0);
        FavouriteFragment favourites = shown(FavouriteFragment.class);
        assertEquals(View.VISIBLE, view(favourites, R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, view(favourites, R.id.recyclerFav).getVisibility());
    }
}
