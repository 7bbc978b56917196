/*
 * Shows a grid of channels for one category, taken from a list in the launching Intent or, when
 * none is given, fetched from the server by category id through Retrofit. Both paths fill the
 * shared channelList, hand it to SportsChannelAdapter and then set up remote-control focus on
 * television devices. A tap on a channel comes back through onChannelClick. That method either
 * opens the player directly or first shows a ChannelListDialog to pick among several streams.
 * openPlayer then starts Channel_Play_Activity with the channel, the whole list and the chosen
 * stream's URL, license URL and DRM scheme.
 */
package com.beltalor.livetvzon.ui.home;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.data.ApiService;
import com.beltalor.livetvzon.data.RetrofitClient;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.model.ChannelSource;
import com.beltalor.livetvzon.model.SportsResponse;
import com.beltalor.livetvzon.player.Channel_Play_Activity;
import com.beltalor.livetvzon.ui.adapters.SportsChannelAdapter;
import com.beltalor.livetvzon.ui.dialog.ChannelListDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the adapter's click listener, so the grid and the click handling share this one
 * instance.
 */
public class CategoryChannelsActivity extends AppCompatActivity
        implements SportsChannelAdapter.OnChannelClickListener {

    private RecyclerView recyclerChannels;
    private TextView tvTitle;
    private ImageView btnBack;
    /**
     * Created in code rather than inflated, so it stays null when the layout has no view with id
     * main; every use checks for null first.
     */
    private ProgressBar loadingProgress;

    private SportsChannelAdapter adapter;

    /**
     * Backs the grid and is forwarded to the player. It is filled once from the Intent, or
     * replaced on each successful fetch.
     */
    private final ArrayList<ChannelItem> channelList =
            new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(
                R.layout.activity_category_channels
        );

        // Only installs the inset listener on the root; the padding itself is applied when the
        // system dispatches insets.
        applyWindowInsets();

        recyclerChannels =
                findViewById(
                        R.id.recyclerChannels
                );

        tvTitle =
                findViewById(
                        R.id.tvTitle
                );

        btnBack =
                findViewById(
                        R.id.btnBack
                );

        ViewGroup root =
                findViewById(R.id.main);

        if (root != null) {
            loadingProgress =
                    new ProgressBar(this);

            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

            params.gravity = Gravity.CENTER;

            loadingProgress.setLayoutParams(params);
            loadingProgress.setVisibility(View.GONE);

            // Added as the last child, so it is drawn above the grid; the FrameLayout params
            // center it when the root lays out children as a FrameLayout.
            root.addView(loadingProgress);
        }

        Intent intent = getIntent();

        String title =
                intent.getStringExtra(
                        "title"
                );

        ArrayList<ChannelItem> passedList =
                intent.getParcelableArrayListExtra(
                        "channel_list"
                );

        // -1 means no category was given, and is the value checked below before any network fetch.
        int categoryId =
                intent.getIntExtra(
                        "category_id",
                        -1
                );

        if (tvTitle != null) {
            // Falls back to a fixed title when the Intent carries none.
            tvTitle.setText(
                    title == null
                            ? "Channels"
                            : title
            );
        }

        if (btnBack != null) {
            btnBack.setOnClickListener(
                    v -> finish()
            );

            btnBack.setFocusable(true);

            // Remote controls send DPAD_CENTER or ENTER rather than a touch. On key down these are
            // routed to the same click handler, so the back button finishes the activity either
            // way; key-up events fall through unhandled.
            btnBack.setOnKeyListener(
                    (v, keyCode, event) -> {

                        if (event.getAction() ==
                                KeyEvent.ACTION_DOWN
                                &&
                                (
                                        keyCode ==
                                                KeyEvent.KEYCODE_DPAD_CENTER
                                                ||
                                                keyCode ==
                                                        KeyEvent.KEYCODE_ENTER
                                )
                        ) {

                            v.performClick();
                            return true;
                        }

                        return false;
                    }
            );
        }

        // The column count is computed once here, from the screen size at creation time.
        int spanCount =
                getSpanCountForCurrentScreen();

        recyclerChannels.setLayoutManager(
                new GridLayoutManager(
                        this,
                        spanCount
                )
        );

        // A fixed size lets RecyclerView skip re-measuring itself when items change, and a null
        // animator removes change animations on updates.
        recyclerChannels.setHasFixedSize(true);
        recyclerChannels.setItemAnimator(null);

        adapter =
                new SportsChannelAdapter(
                        this,
                        this
                );

        recyclerChannels.setAdapter(adapter);

        // A non-empty passed list takes precedence and no request is made. The server is asked
        // only when no list came in and a category id was given; with neither, the grid stays
        // empty and no message is shown.
        if (
                passedList != null &&
                        !passedList.isEmpty()
        ) {

            channelList.addAll(passedList);
            adapter.updateData(channelList);
            setupTvFocus();

        } else if (categoryId != -1) {

            fetchCategoryChannels(categoryId);
        }

        if (isTelevision() && btnBack != null) {
            btnBack.setFocusableInTouchMode(
                    false
            );
        }
    }

    /**
     * Shows the spinner, then sends an asynchronous request for the category's channels; the
     * callbacks hide the spinner and either replace channelList or show a toast. Each call builds
     * a fresh ApiService from RetrofitClient's client.
     */
    private void fetchCategoryChannels(
            int categoryId
    ) {

        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
        }

        ApiService apiService =
                RetrofitClient.getClient()
                        .create(
                                ApiService.class
                        );

        Call<SportsResponse> call =
                apiService.getCategoryChannels(
                        categoryId
                );

        call.enqueue(
                new Callback<SportsResponse>() {

                    @Override
                    public void onResponse(
                            Call<SportsResponse> call,
                            Response<SportsResponse> response
                    ) {

                        // A reply can arrive after the activity is gone; returning early avoids
                        // touching its views or showing toasts for a destroyed screen.
                        if (isDestroyed()) {
                            return;
                        }

                        if (loadingProgress != null) {
                            loadingProgress.setVisibility(
                                    View.GONE
                            );
                        }

                        // HTTP errors and empty bodies both end in "Load failed". A successful
                        // body with a null or empty channel list gives "No channel found" and
                        // leaves any current items in place.
                        if (
                                response.isSuccessful() &&
                                        response.body() != null
                        ) {

                            List<ChannelItem> list =
                                    response.body()
                                            .getChannels();

                            if (
                                    list != null &&
                                            !list.isEmpty()
                            ) {

                                // Cleared before adding, so a repeated fetch replaces the items
                                // rather than appending to them.
                                channelList.clear();
                                channelList.addAll(list);
                                adapter.updateData(channelList);
                                // Focus setup runs after the data is handed over, so the posted
                                // focus request can find the new rows.
                                setupTvFocus();

                            } else {

                                Toast.makeText(
                                        CategoryChannelsActivity.this,
                                        "No channel found",
                                        Toast.LENGTH_SHORT
                                ).show();
                            }

                        } else {

                            Toast.makeText(
                                    CategoryChannelsActivity.this,
                                    "Load failed",
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }

                    @Override
                    public void onFailure(
                            Call<SportsResponse> call,
                            Throwable t
                    ) {

                        // Retrofit calls this when no HTTP response was obtained, such as on a
                        // network error; the same destroyed check applies.
                        if (isDestroyed()) {
                            return;
                        }

                        if (loadingProgress != null) {
                            loadingProgress.setVisibility(
                                    View.GONE
                            );
                        }

                        Toast.makeText(
                                CategoryChannelsActivity.this,
                                "Network Error",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
        );
    }

    /**
     * On TV only, this moves focus to the first grid cell, or to the back button if no cell is
     * laid out, and makes DPAD_UP on the grid jump to the back button. The focus request is posted
     * so it runs after the grid has laid out the new data; asking immediately could find no
     * children.
     */
    private void setupTvFocus() {

        if (!isTelevision()) {
            return;
        }

        recyclerChannels.post(
                () -> {

                    // getChildAt(0) is the first attached child view, which is the top-left cell
                    // while the grid is scrolled to its start.
                    if (
                            recyclerChannels.getChildCount() > 0
                    ) {

                        recyclerChannels.getChildAt(0).requestFocus();
                        return;
                    }

                    if (btnBack != null) {
                        btnBack.requestFocus();
                    }
                }
        );

        recyclerChannels.setOnKeyListener(
                (v, keyCode, event) -> {

                    if (
                            event.getAction() ==
                                    KeyEvent.ACTION_DOWN
                    ) {

                        // Only a key-down DPAD_UP with a back button present is consumed;
                        // everything else returns false so normal focus movement proceeds.
                        if (
                                keyCode ==
                                        KeyEvent.KEYCODE_DPAD_UP
                        ) {

                            if (btnBack != null) {
                                btnBack.requestFocus();
                                return true;
                            }
                        }
                    }

                    return false;
                }
        );
    }

    /**
     * Rebinds every row when the screen returns to the foreground, so rows reflect any state the
     * adapter reads that changed while away.
     */
    @Override
    protected void onResume() {

        super.onResume();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Checks the current UI mode, not the leanback feature used for the column count, so the two
     * decisions can differ on a device that has one but not the other.
     */
    private boolean isTelevision() {

        UiModeManager uiModeManager =
                (UiModeManager)
                        getSystemService(
                                UI_MODE_SERVICE
                        );

        return uiModeManager != null
                &&
                uiModeManager.getCurrentModeType() ==
                        Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Devices without the leanback feature always get 3 columns. On a leanback device the width in
     * dp picks from 2 to 6 columns. For example, a 1920-pixel-wide screen at density 2.0 is 960
     * dp, which passes the 850 threshold but not 1100, giving 4.
     */
    private int getSpanCountForCurrentScreen() {

        boolean isTv =
                getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_LEANBACK
                );

        if (!isTv) {

            return 3;
        }

        DisplayMetrics metrics =
                getResources()
                        .getDisplayMetrics();

        float screenWidthDp =
                metrics.widthPixels /
                        metrics.density;

        if (screenWidthDp >= 1400f) {

            return 6;

        } else if (screenWidthDp >= 1100f) {

            return 5;

        } else if (screenWidthDp >= 850f) {

            return 4;

        } else if (screenWidthDp >= 600f) {

            return 3;

        } else {

            return 2;
        }
    }

    /**
     * Pads the root by the system bar insets so content is not drawn under the status and
     * navigation bars. Returning the insets unchanged lets child views still receive them.
     */
    private void applyWindowInsets() {

        View mainView =
                findViewById(R.id.main);

        if (mainView != null) {

            ViewCompat.setOnApplyWindowInsetsListener(
                    mainView,
                    (view, insets) -> {

                        Insets systemBars =
                                insets.getInsets(
                                        WindowInsetsCompat.Type.systemBars()
                                );

                        view.setPadding(
                                systemBars.left,
                                systemBars.top,
                                systemBars.right,
                                systemBars.bottom
                        );

                        return insets;
                    }
            );
        }
    }

    /**
     * A channel with exactly one stream plays immediately at index 0. With several streams, a
     * dialog lets the user choose, and its selection callback opens the player with that index. A
     * null channel is ignored, and a channel with no streams only shows a toast.
     */
    @Override
    public void onChannelClick(
            ChannelItem channel
    ) {

        if (channel == null) {
            return;
        }

        List<ChannelSource> streams =
                channel.getStreams();

        if (
                streams == null ||
                        streams.isEmpty()
        ) {

            Toast.makeText(
                    this,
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

            // The tag names the dialog inside the support fragment manager.
            dialog.show(
                    getSupportFragmentManager(),
                    "channel_stream_dialog"
            );
        }
    }

    /**
     * The guards are repeated here because the dialog callback reaches this method apart from
     * onChannelClick's checks. An out-of-range index falls back to the first stream: with three
     * streams, both 5 and -1 become 0.
     */
    private void openPlayer(
            ChannelItem channel,
            int streamIndex
    ) {

        if (
                channel == null ||
                        channel.getStreams() == null ||
                        channel.getStreams().isEmpty()
        ) {

            return;
        }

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
                        this,
                        Channel_Play_Activity.class
                );

        intent.putExtra(
                "channel_item",
                channel
        );

        // Attaches a new ArrayList copy of the current category list alongside the clicked
        // channel.
        intent.putParcelableArrayListExtra(
                "channel_list",
                new ArrayList<>(channelList)
        );

        intent.putExtra(
                "stream_index",
                streamIndex
        );

        // The stream URL, license URL and DRM scheme are read from the chosen source and sent as
        // separate extras next to the index.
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
}
