/*
 * Shows the user's saved favourite channels in a grid. The list is read from FavManager when the
 * view is created, on each resume, and whenever the adapter reports a favourite change. An empty
 * result swaps the grid for an empty-state message. Clicks go through onChannelClick and
 * openPlayer, which play a single stream directly or ask through ChannelListDialog when there are
 * several, and pass the favourites list on to Channel_Play_Activity. The activity's bottom bar is
 * hidden on resume and shown again in onDestroyView, and on television the back button, the grid
 * and the initial focus are set up for remote-control navigation.
 */
package com.beltalor.livetvzon.ui.home;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.model.ChannelSource;
import com.beltalor.livetvzon.player.Channel_Play_Activity;
import com.beltalor.livetvzon.ui.adapters.SportsChannelAdapter;
import com.beltalor.livetvzon.ui.dialog.ChannelListDialog;
import com.beltalor.livetvzon.utils.FavManager;

import java.util.ArrayList;
import java.util.List;

public class FavouriteFragment extends Fragment
        implements SportsChannelAdapter.OnChannelClickListener {

    private ImageView ivBack;
    private TextView tvEmpty;
    private RecyclerView recyclerFav;

    private SportsChannelAdapter adapter;

    /**
     * Holds the favourites currently shown; loadFavChannels refills it in place, and it is copied
     * into the player Intent.
     */
    private final ArrayList<ChannelItem> favList =
            new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {

        View view =
                inflater.inflate(
                        R.layout.fragment_favourite,
                        container,
                        false
                );

        ivBack =
                view.findViewById(
                        R.id.ivBack
                );

        tvEmpty =
                view.findViewById(
                        R.id.tvEmpty
                );

        recyclerFav =
                view.findViewById(
                        R.id.recyclerFav
                );

        if (ivBack != null) {

            ivBack.setOnClickListener(
                    v -> {

                        if (getActivity() != null) {

                            // Hands the press to the hosting activity's back handling instead of
                            // the fragment removing itself.
                            getActivity().onBackPressed();
                        }
                    }
            );
        }

        // The adapter must exist before loadFavChannels, which skips updating the grid when
        // adapter is null. The TV key listeners are installed before any focus is requested.
        setupRecycler();
        setupTvFocus();

        loadFavChannels();

        // Posting waits until the view is attached and laid out, so grid cells can exist by the
        // time focus is chosen.
        if (isTelevision()) {

            view.post(
                    this::requestDefaultTvFocus
            );
        }

        return view;
    }

    /**
     * Either guard leaves adapter null, in which case later loads only switch the empty-state and
     * grid visibility.
     */
    private void setupRecycler() {

        if (recyclerFav == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        int spanCount =
                getSpanCountForCurrentScreen();

        recyclerFav.setLayoutManager(
                new GridLayoutManager(
                        requireContext(),
                        spanCount
                )
        );

        recyclerFav.setHasFixedSize(true);
        recyclerFav.setItemAnimator(null);
        recyclerFav.setNestedScrollingEnabled(true);

        adapter =
                new SportsChannelAdapter(
                        requireContext(),
                        this
                );

        recyclerFav.setAdapter(adapter);
    }

    /**
     * Reads the stored favourites, then shows either the empty message or the grid. In the empty
     * case the adapter is not updated and keeps its previous items behind the hidden grid; on TV
     * the back button takes focus because no cell can.
     */
    private void loadFavChannels() {

        if (getContext() == null) {
            return;
        }

        // Clearing first makes repeated loads replace the entries instead of duplicating them.
        favList.clear();
        favList.addAll(
                FavManager.getFavChannels(
                        requireContext()
                )
        );

        if (favList.isEmpty()) {

            if (tvEmpty != null) {
                tvEmpty.setVisibility(
                        View.VISIBLE
                );
            }

            if (recyclerFav != null) {
                recyclerFav.setVisibility(
                        View.GONE
                );
            }

            if (
                    isTelevision() &&
                            ivBack != null
            ) {

                ivBack.requestFocus();
            }

        } else {

            if (tvEmpty != null) {
                tvEmpty.setVisibility(
                        View.GONE
                );
            }

            if (recyclerFav != null) {
                recyclerFav.setVisibility(
                        View.VISIBLE
                );
            }

            if (adapter != null) {
                adapter.updateData(favList);
            }
        }
    }

    /**
     * Returns false when the fragment is detached, so TV-only steps are skipped without a context.
     */
    private boolean isTelevision() {

        if (getContext() == null) {
            return false;
        }

        UiModeManager uiModeManager =
                (UiModeManager)
                        getContext().getSystemService(
                                Context.UI_MODE_SERVICE
                        );

        return uiModeManager != null
                &&
                uiModeManager.getCurrentModeType() ==
                        Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Both listeners act only on key down. The back button treats DPAD_CENTER, ENTER and
     * NUMPAD_ENTER as a click, and the grid turns DPAD_UP into a move to the back button.
     * Focusable-in-touch-mode is turned off on both, so they take focus only outside touch mode.
     */
    private void setupTvFocus() {

        if (!isTelevision()) {
            return;
        }

        if (ivBack != null) {

            ivBack.setFocusable(true);
            ivBack.setFocusableInTouchMode(false);

            ivBack.setOnKeyListener(
                    (v, keyCode, event) -> {

                        if (
                                event.getAction() ==
                                        KeyEvent.ACTION_DOWN
                        ) {

                            if (
                                    keyCode ==
                                            KeyEvent.KEYCODE_DPAD_CENTER
                                            ||
                                            keyCode ==
                                                    KeyEvent.KEYCODE_ENTER
                                            ||
                                            keyCode ==
                                                    KeyEvent.KEYCODE_NUMPAD_ENTER
                            ) {

                                v.performClick();
                                return true;
                            }
                        }

                        return false;
                    }
            );
        }

        if (recyclerFav != null) {

            recyclerFav.setFocusable(true);

            recyclerFav.setFocusableInTouchMode(
                    false
            );

            recyclerFav.setOnKeyListener(
                    (v, keyCode, event) -> {

                        if (
                                event.getAction() ==
                                        KeyEvent.ACTION_DOWN
                        ) {

                            if (
                                    keyCode ==
                                            KeyEvent.KEYCODE_DPAD_UP
                            ) {

                                if (
                                        ivBack != null
                                ) {

                                    ivBack.requestFocus();
                                    return true;
                                }
                            }
                        }

                        return false;
                    }
            );
        }
    }

    /**
     * Picks the first cell when the grid is visible and has items, and the back button otherwise.
     * The 150 ms delay gives the grid time to lay out its rows after updateData, since
     * getChildCount is zero until then.
     */
    private void requestDefaultTvFocus() {

        if (!isTelevision()) {
            return;
        }

        if (
                recyclerFav == null
                        ||
                        recyclerFav.getVisibility()
                                !=
                                View.VISIBLE
                        ||
                        adapter == null
                        ||
                        adapter.getItemCount() <= 0
        ) {

            if (ivBack != null) {
                ivBack.requestFocus();
            }

            return;
        }

        recyclerFav.postDelayed(
                () -> {

                    // The view may have been destroyed while waiting
                    if (recyclerFav == null) {
                        return;
                    }

                    if (
                            recyclerFav.getChildCount()
                                    >
                                            0
                    ) {

                        recyclerFav.getChildAt(0).requestFocus();
                        return;
                    }

                    if (ivBack != null) {
                        ivBack.requestFocus();
                    }
                },
                150
        );
    }

    /**
     * Off TV, a smallest width of at least 600 dp gives 4 columns; otherwise a current width of at
     * least 420 dp gives 3, and anything narrower gives 2, so a 411 dp phone gets 2. On TV, a
     * 1280-pixel screen at density 1.0 is 1280 dp, which is at least 1250 but under 1500, giving
     * 6; below 760 dp it is 3.
     */
    private int getSpanCountForCurrentScreen() {

        Configuration configuration =
                getResources().getConfiguration();

        if (!isTelevision()) {

            if (
                    configuration.smallestScreenWidthDp
                            >=
                            600
            ) {

                return 4;

            } else if (
                    configuration.screenWidthDp
                            >=
                            420
            ) {

                return 3;

            } else {

                return 2;
            }
        }

        DisplayMetrics metrics =
                getResources()
                        .getDisplayMetrics();

        float widthDp =
                metrics.widthPixels
                        /
                        metrics.density;

        if (widthDp >= 1500f) {

            return 7;

        } else if (widthDp >= 1250f) {

            return 6;

        } else if (widthDp >= 1000f) {

            return 5;

        } else if (widthDp >= 760f) {

            return 4;

        } else {

            return 3;
        }
    }

    @Override
    public void onChannelClick(
            ChannelItem channel
    ) {

        // The detached check matters because requireContext, used for the toast and the Intent,
        // throws when the fragment has no context.
        if (
                channel == null ||
                        getContext() == null
        ) {
            return;
        }

        List<ChannelSource> streams =
                channel.getStreams();

        if (
                streams == null ||
                        streams.isEmpty()
        ) {

            Toast.makeText(
                    requireContext(),
                    "No stream available",
                    Toast.LENGTH_SHORT
            ).show();

            return;
        }

        if (streams.size() == 1) {

            openPlayer(
                    channel,
                    0
            );

        } else {

            ChannelListDialog dialog =
                    ChannelListDialog.newInstance(
                            channel
                    );

            dialog.setOnStreamSelectedListener(
                    streamIndex ->
                            openPlayer(
                                    channel,
                                    streamIndex
                            )
            );

            // Shows the dialog through the parent fragment manager, the one that holds this
            // fragment.
            dialog.show(
                    getParentFragmentManager(),
                    "channel_stream_dialog"
            );
        }
    }

    /**
     * Called through the adapter's listener interface. Reloading from FavManager drops a channel
     * that was just removed, and shows the empty message if it was the last one.
     */
    @Override
    public void onFavouriteChanged() {

        loadFavChannels();
    }

    private void openPlayer(
            ChannelItem channel,
            int streamIndex
    ) {

        if (
                getContext() == null ||
                        channel == null ||
                        channel.getStreams() == null ||
                        channel.getStreams().isEmpty()
        ) {

            return;
        }

        // An out-of-range index from the dialog falls back to the first stream; with two streams,
        // index 2 becomes 0.
        if (
                streamIndex < 0 ||
                        streamIndex >=
                                channel.getStreams().size()
        ) {

            streamIndex = 0;
        }

        ChannelSource source =
                channel.getStreams().get(
                        streamIndex
                );

        Intent intent =
                new Intent(
                        requireContext(),
                        Channel_Play_Activity.class
                );

        intent.putExtra(
                "channel_item",
                channel
        );

        // Sends a copy of the favourites, so the player receives this list rather than a category
        // list.
        intent.putParcelableArrayListExtra(
                "channel_list",
                new ArrayList<>(favList)
        );

        intent.putExtra(
                "stream_index",
                streamIndex
        );

        intent.putExtra(
                "stream_url",
                source.getStreamUrl()
        );

        intent.putExtra(
                "license_url",
                source.getLicenseUrl()
        );

        intent.putExtra(
                "drm_scheme",
                source.getDrmScheme()
        );

        startActivity(intent);
    }

    /**
     * Runs on every resume, so favourites changed elsewhere while this fragment was paused show
     * up. The getView check limits the reload to times when the views exist.
     */
    @Override
    public void onResume() {

        super.onResume();

        setBottomBarVisibility(
                View.GONE
        );

        if (getView() != null) {

            loadFavChannels();
        }
    }

    /**
     * Restores the bottom bar and drops the view references, so the delayed focus task finds
     * recyclerFav null once the view is gone. favList itself is kept.
     */
    @Override
    public void onDestroyView() {

        setBottomBarVisibility(
                View.VISIBLE
        );

        ivBack = null;
        tvEmpty = null;
        recyclerFav = null;
        adapter = null;

        super.onDestroyView();
    }

    /**
     * Looks the bar up in the hosting activity's layout by id, and does nothing when detached or
     * when the layout has no such view.
     */
    private void setBottomBarVisibility(
            int visibility
    ) {

        if (getActivity() == null) {
            return;
        }

        View bottomBar =
                getActivity().findViewById(
                        R.id.bottomBarContainer
                );

        if (bottomBar != null) {
            bottomBar.setVisibility(
                    visibility
            );
        }
    }
}
