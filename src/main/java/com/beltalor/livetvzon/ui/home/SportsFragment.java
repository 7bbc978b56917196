/*
 * Shows sports channels in a grid that a search box filters, and opens a player for the chosen
 * stream. onCreateView wires the views and then calls loadSportsChannels. That call uses the copy
 * already held by AppRepository unless the refresh is manual. Otherwise it makes a Retrofit
 * request, stores a successful body back in the repository, and hands it to populateData.
 * populateData fills channelList, and applySearch copies the matching items into
 * filteredChannelList, which feeds the adapter. isLoading and sportsCall are shared by the load,
 * refresh and teardown paths to stop overlapping requests. In television UI mode the toolbar and
 * search box are never wired, and focus is managed for D-pad navigation instead.
 */
package com.beltalor.livetvzon.ui.home;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.data.ApiService;
import com.beltalor.livetvzon.data.AppRepository;
import com.beltalor.livetvzon.data.RetrofitClient;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.model.ChannelSource;
import com.beltalor.livetvzon.model.SportsResponse;
import com.beltalor.livetvzon.player.Channel_Play_Activity;
import com.beltalor.livetvzon.ui.adapters.SportsChannelAdapter;
import com.beltalor.livetvzon.ui.dialog.ChannelListDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes itself to SportsChannelAdapter as the click listener, so taps on grid items arrive in
 * onChannelClick.
 */
public class SportsFragment extends Fragment
        implements SportsChannelAdapter.OnChannelClickListener {

    private static final String TAG = "SportsFragment";

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerChannels;

    private View layoutBell;
    private ImageView ivMenu;
    private ImageView ivBell, ivFav, ivRefresh, ivSearch, ivBackSearch;
    private TextView tvTitle;

    private LinearLayout layoutNormal;
    private LinearLayout layoutSearch;
    private EditText etSearch;

    private SportsChannelAdapter adapter;

    /**
     * Kept so an in-flight request can be cancelled before a new one starts and when the view is
     * destroyed.
     */
    private Call<SportsResponse> sportsCall;

    /**
     * Holds every channel from the last load; it is only rebuilt in populateData, and a search
     * never shrinks it.
     */
    private final ArrayList<ChannelItem> channelList = new ArrayList<>();
    /**
     * Holds what the grid shows. openPlayer also sends a copy of it to the player, so the player
     * gets the list as filtered at the moment of the click.
     */
    private final ArrayList<ChannelItem> filteredChannelList = new ArrayList<>();

    /**
     * Starts empty, which means no filter. It is restored from and saved to the instance state
     * under the key "searchQuery".
     */
    private String searchQuery = "";
    /**
     * Set only once a network request is actually sent. A load served from the repository never
     * touches it.
     */
    private boolean isLoading = false;

    /**
     * Time of the last accepted toolbar refresh click, used to drop clicks that come less than 700
     * ms apart.
     */
    private long lastRefreshClickTime = 0L;

    /**
     * Runs the debounced search on the main thread, because applySearch touches the adapter.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;

    public static SportsFragment newInstance() {
        return new SportsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sports, container, false);

        // initViews must run first, since every later setup step reads the fields it fills.
        // setupRecycler must create the adapter before loadSportsChannels, because a cached load
        // calls applySearch at once, and applySearch uses the adapter.
        initViews(view);
        setupTvFocus();
        setupRecycler();
        setupTvRootFocus();
        setupRefresh();

        if (!isTelevision()) {
            setupToolbar();
            setupSearch();
        }

        if (tvTitle != null) {
            tvTitle.setText("Sports");
        }

        // The query is restored before the search bar's visibility is chosen below, so a rotation
        // with an active search reopens the search bar instead of the normal toolbar.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("searchQuery", "");
        }

        if (layoutNormal != null && layoutSearch != null && etSearch != null) {
            if (!searchQuery.isEmpty()) {
                layoutNormal.setVisibility(View.GONE);
                layoutSearch.setVisibility(View.VISIBLE);
                // When setupSearch has run, this setText fires the TextWatcher, which posts
                // applySearch after 250 ms. The load below filters with the restored query
                // straight away anyway.
                etSearch.setText(searchQuery);
                etSearch.setSelection(etSearch.getText().length());
            } else {
                layoutNormal.setVisibility(View.VISIBLE);
                layoutSearch.setVisibility(View.GONE);
            }
        }

        // Passes false, so a response already held by AppRepository is shown without any network
        // call.
        loadSportsChannels(false);

        if (isTelevision()) {
            // Posted so it runs after layout, when the grid may already have a first child to
            // focus.
            view.post(this::requestDefaultTvFocus);
        }

        return view;
    }

    private boolean isTelevision() {
        // A detached fragment is treated as not a television, so the TV-only setup steps are
        // skipped.
        if (getContext() == null) return false;

        UiModeManager uiModeManager =
                (UiModeManager) getContext().getSystemService(android.content.Context.UI_MODE_SERVICE);

        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private void setupTvFocus() {
        if (!isTelevision()) return;

        if (recyclerChannels != null) {
            recyclerChannels.setFocusableInTouchMode(false);
        }
    }

    private void setupTvRootFocus() {
        if (!isTelevision()) return;

        if (recyclerChannels != null) {
            recyclerChannels.setOnKeyListener((v, keyCode, event) -> {
                // Only key-down events are handled. Key-up events are left unconsumed for normal
                // dispatch.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                // D-pad up jumps to the activity's navSports view, but only inside MainActivity
                // and only if that view exists. Otherwise the key is left for default focus
                // search.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        && getActivity() instanceof MainActivity) {

                    View navSports = getActivity().findViewById(R.id.navSports);
                    if (navSports != null) {
                        navSports.requestFocus();
                        return true;
                    }
                }

                return false;
            });
        }
    }

    private void requestDefaultTvFocus() {
        // Focuses the first laid-out grid cell when there is one. With no children yet, the list
        // itself takes focus so the D-pad still lands on the grid.
        if (recyclerChannels != null && recyclerChannels.getChildCount() > 0) {
            recyclerChannels.getChildAt(0).requestFocus();
        } else if (recyclerChannels != null) {
            recyclerChannels.requestFocus();
        }
    }

    private void initViews(View view) {
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerChannels = view.findViewById(R.id.recyclerChannels);

        tvTitle = view.findViewById(R.id.tvTitle);

        ivMenu = view.findViewById(R.id.ivMenu);
        ivBell = view.findViewById(R.id.ivBell);
        ivFav = view.findViewById(R.id.ivFav);
        ivRefresh = view.findViewById(R.id.ivRefresh);
        ivSearch = view.findViewById(R.id.ivSearch);
        ivBackSearch = view.findViewById(R.id.ivBackSearch);

        layoutBell = view.findViewById(R.id.layoutBell);

        layoutNormal = view.findViewById(R.id.layoutNormal);
        layoutSearch = view.findViewById(R.id.layoutSearch);
        etSearch = view.findViewById(R.id.etSearch);
    }

    private void setupRecycler() {
        // The column count is fixed when the layout manager is created and is not recomputed here
        // on later configuration changes.
        int spanCount = getSpanCountForCurrentScreen();

        recyclerChannels.setLayoutManager(new GridLayoutManager(requireContext(), spanCount));
        recyclerChannels.setHasFixedSize(true);
        recyclerChannels.setItemAnimator(null);

        adapter = new SportsChannelAdapter(requireContext(), this);
        recyclerChannels.setAdapter(adapter);
    }

    private int getSpanCountForCurrentScreen() {
        // This uses the leanback system feature, not the UI mode checked by isTelevision. Devices
        // without leanback always get 3 columns, whatever their width.
        if (!requireContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
            return 3;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width in dp is pixels divided by density. For example, 1920 px at density 1.5 gives 1280
        // dp, which falls in the 1100 to 1399 band and gives 5 columns. 960 px at density 2 gives
        // 480 dp, which gives 2 columns.
        float screenWidthDp = metrics.widthPixels / metrics.density;

        if (screenWidthDp >= 1400) {
            return 6;
        } else if (screenWidthDp >= 1100) {
            return 5;
        } else if (screenWidthDp >= 850) {
            return 4;
        } else if (screenWidthDp >= 600) {
            return 3;
        } else {
            return 2;
        }
    }

    private void setupToolbar() {
        if (ivMenu != null) {
            // Each toolbar action goes to MainActivity only. In any other host activity, the click
            // does nothing.
            ivMenu.setOnClickListener(v -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openDrawer();
                }
            });
        }

        if (layoutBell != null) {
            layoutBell.setOnClickListener(v -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openNotificationsFragment();
                }
            });
        }

        if (ivBell != null) {
            ivBell.setOnClickListener(v -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openNotificationsFragment();
                }
            });
        }

        if (ivFav != null) {
            ivFav.setOnClickListener(v -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openFavouriteFragment();
                }
            });
        }

        if (ivRefresh != null) {
            ivRefresh.setOnClickListener(v -> {
                long now = System.currentTimeMillis();
                // Throttles refresh taps. A tap at 1000 ms is accepted, and a second tap at 1500
                // ms is ignored because only 500 ms have passed.
                if (now - lastRefreshClickTime < 700) return;

                lastRefreshClickTime = now;
                ivRefresh.animate().rotationBy(360).setDuration(500).start();
                reloadData();
            });
        }

        if (ivSearch != null && layoutNormal != null && layoutSearch != null && etSearch != null) {
            ivSearch.setOnClickListener(v -> {
                layoutNormal.setVisibility(View.GONE);
                layoutSearch.setVisibility(View.VISIBLE);
                etSearch.requestFocus();
                // Puts the cursor after any text the field already has, so typing adds to it.
                etSearch.setSelection(etSearch.getText().length());
            });
        }

        if (ivBackSearch != null && layoutNormal != null && layoutSearch != null && etSearch != null) {
            ivBackSearch.setOnClickListener(v -> {
                // Clearing the query and calling applySearch directly restores the full list at
                // once. The setText("") also makes the watcher post one more filter 250 ms later,
                // with the same empty query.
                searchQuery = "";
                etSearch.setText("");

                layoutSearch.setVisibility(View.GONE);
                layoutNormal.setVisibility(View.VISIBLE);

                applySearch();

                if (ivSearch != null) {
                    // Focus goes back to the search icon that opened the bar, so the keyboard or
                    // D-pad is not left on a hidden view.
                    ivSearch.requestFocus();
                }
            });
        }
    }

    private void setupRefresh() {
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(
                    android.R.color.white,
                    android.R.color.holo_blue_light
            );

            // A swipe always goes through reloadData, which forces a network request instead of
            // reusing the repository copy.
            swipeRefresh.setOnRefreshListener(this::reloadData);
        }
    }

    private void setupSearch() {
        if (etSearch == null) return;

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is trimmed, so "  nba " filters the same as "nba".
                searchQuery = s == null ? "" : s.toString().trim();

                // Each keystroke cancels the pending filter and schedules a new one. Typing "nba"
                // quickly therefore runs applySearch once, 250 ms after the last key.
                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }

                searchRunnable = () -> applySearch();
                searchHandler.postDelayed(searchRunnable, 250);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void reloadData() {
        // The swipe gesture has already turned the spinner on, so it must be turned off here when
        // the request is rejected. Otherwise it would keep spinning with no request behind it.
        if (isLoading) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }

        loadSportsChannels(true);
    }

    private void loadSportsChannels(boolean manualRefresh) {
        if (isLoading) return;

        // A manual refresh skips the repository copy and always goes to the network.
        if (!manualRefresh) {
            SportsResponse cachedResponse = AppRepository.getInstance().getSportsData();
            if (cachedResponse != null) {
                // A cached load returns before the flag or the spinner is touched, so neither gets
                // set and later cleared.
                populateData(cachedResponse, false);
                return;
            }
        }

        isLoading = true;

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }

        // Any earlier request is cancelled, so only the newest response can populate the list.
        // Retrofit reports the cancelled one through onFailure, where it is ignored.
        if (sportsCall != null) {
            sportsCall.cancel();
        }

        sportsCall = RetrofitClient.getClient()
                .create(ApiService.class)
                .getSportsChannels();

        sportsCall.enqueue(new Callback<SportsResponse>() {
            @Override
            public void onResponse(Call<SportsResponse> call,
                                   Response<SportsResponse> response) {

                // When the fragment is detached, the response is dropped and the flag is not
                // cleared here; onDestroyView resets it.
                if (!isAdded()) return;

                isLoading = false;

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                Log.d(TAG, "response code: " + response.code());

                // On an error status or an empty body, the repository copy and the current list
                // stay as they were; only a toast is shown.
                if (!response.isSuccessful() || response.body() == null) {
                    Toast.makeText(requireContext(), "Channel load failed", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The repository is updated first, so the next non-manual load, such as after
                // recreation, reuses this response.
                AppRepository.getInstance().setSportsData(response.body());
                populateData(response.body(), manualRefresh);
            }

            @Override
            public void onFailure(Call<SportsResponse> call, Throwable throwable) {
                // A cancelled call returns early, so cancellation needs no toast or error log.
                if (!isAdded() || call.isCanceled()) return;

                isLoading = false;

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                Toast.makeText(requireContext(), "Load failed", Toast.LENGTH_SHORT).show();
                Log.e(TAG, "API Error", throwable);
            }
        });
    }

    private void populateData(SportsResponse data, boolean manualRefresh) {
        List<ChannelItem> channels = data.getChannels();

        // The list is replaced rather than appended to, so a refresh never duplicates channels. A
        // null channel list leaves the grid empty.
        channelList.clear();

        if (channels != null) {
            channelList.addAll(channels);
        }

        // Reapplying the current query keeps an active search in place across reloads.
        applySearch();

        if (isTelevision()) {
            recyclerChannels.post(this::requestDefaultTvFocus);
        }

        // After a manual refresh only "Reloaded" is shown, even if the list came back empty. The
        // empty-list toast appears only on non-manual loads.
        if (manualRefresh && isAdded()) {
            Toast.makeText(requireContext(), "Reloaded", Toast.LENGTH_SHORT).show();
        } else if (channelList.isEmpty() && isAdded()) {
            Toast.makeText(requireContext(), "No channel found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the query as given, without trimming, and filters immediately without the 250 ms delay.
     * The search box text is not changed.
     */
    public void performSearch(String query) {
        searchQuery = query;
        applySearch();
    }

    private void applySearch() {
        filteredChannelList.clear();

        // Matching is case-insensitive. Both sides are lowercased with the default locale, so a
        // query of "Foot" matches the category "Football".
        String query = searchQuery == null
                ? ""
                : searchQuery.toLowerCase(Locale.getDefault());

        if (query.isEmpty()) {
            // With an empty query every item is copied, including any null entries. Those are only
            // skipped when a filter is active.
            filteredChannelList.addAll(channelList);
        } else {
            for (ChannelItem item : channelList) {
                if (item == null) continue;

                String name = item.getName() == null
                        ? ""
                        : item.getName().toLowerCase(Locale.getDefault());

                String category = item.getCategory() == null
                        ? ""
                        : item.getCategory().toLowerCase(Locale.getDefault());

                // This is a substring match on the name or the category. Either field being null
                // counts as an empty string, which never contains a non-empty query.
                if (name.contains(query) || category.contains(query)) {
                    filteredChannelList.add(item);
                }
            }
        }

        adapter.updateData(filteredChannelList);
    }

    @Override
    public void onChannelClick(ChannelItem item) {
        Log.d(TAG, "onChannelClick: " + (item != null ? item.getName() : "null"));

        if (!isAdded() || item == null) return;

        List<ChannelSource> streams = item.getStreams();

        if (streams == null || streams.isEmpty()) {
            Toast.makeText(requireContext(), "No stream available", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "stream count: " + streams.size());

        // A single stream opens the player directly at index 0. Two or more streams open a dialog
        // to pick from.
        if (streams.size() == 1) {
            openPlayer(item, 0);
            return;
        }

        ChannelListDialog dialog = ChannelListDialog.newInstance(item);

        // The dialog reports the chosen index, and openPlayer checks that index against the stream
        // list again.
        dialog.setOnStreamSelectedListener(streamIndex -> {
            openPlayer(item, streamIndex);
        });

        dialog.show(getParentFragmentManager(), "channel_stream_dialog");
    }

    private void openPlayer(ChannelItem item, int selectedStreamIndex) {
        // The streams are checked again because this is also reached from the dialog callback,
        // separately from onChannelClick.
        if (item == null || item.getStreams() == null || item.getStreams().isEmpty()) {
            Toast.makeText(requireContext(), "No stream available", Toast.LENGTH_SHORT).show();
            return;
        }

        // An out-of-range index falls back to the first stream. For example, index 3 on a channel
        // with 2 streams plays stream 0.
        if (selectedStreamIndex < 0 || selectedStreamIndex >= item.getStreams().size()) {
            selectedStreamIndex = 0;
        }

        ChannelSource selectedSource = item.getStreams().get(selectedStreamIndex);

        Intent intent = new Intent(requireContext(), Channel_Play_Activity.class);

        intent.putExtra("channel_item", item);
        // putParcelableArrayListExtra requires ChannelItem to be Parcelable. The copy means later
        // filtering does not change the list being sent.
        intent.putParcelableArrayListExtra(
                "channel_list",
                new ArrayList<>(filteredChannelList)
        );

        intent.putExtra("stream_index", selectedStreamIndex);
        intent.putExtra("stream_url",
                selectedSource.getStreamUrl());
        intent.putExtra("license_url",
                selectedSource.getLicenseUrl());
        intent.putExtra("drm_scheme",
                selectedSource.getDrmScheme());

        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreateView reads back.
        outState.putString("searchQuery", searchQuery);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling here stops a late response from touching views that are being torn down.
        if (sportsCall != null) {
            sportsCall.cancel();
        }
        // A cancelled call never clears the flag, so reset it for the next view
        isLoading = false;

        // Removes a pending debounced search, so applySearch cannot run after the view is gone.
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
    }
}
