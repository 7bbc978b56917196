/*
 * Builds the home screen of match listings: a horizontal row of category icons, four status tabs
 * with counts, a search bar, and a match list with an empty-state box laid over it. Data comes
 * either from the home response cached in AppRepository or from a network request. populateData
 * copies that response into topIcons and allMatches, then applyFilters derives filteredMatches,
 * which MatchAdapter shares by reference, and refreshes the tab counts and the empty state. The
 * status tab, icon id, search query and scroll position are kept across recreation through the
 * saved-state bundle. On television devices the matches show as a three-column grid, the tabs take
 * D-pad focus and focus is steered to the All tab, while small phone screens show a notice bar
 * instead. A separate request compares the server's version code with the installed one to show an
 * update bar, and tapping a match opens the player directly or through a stream chooser.
 */
package com.beltalor.livetvzon.ui.home;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.data.ApiService;
import com.beltalor.livetvzon.data.AppRepository;
import com.beltalor.livetvzon.data.RetrofitClient;
import com.beltalor.livetvzon.model.AppUpdateResponse;
import com.beltalor.livetvzon.model.HomeResponse;
import com.beltalor.livetvzon.model.MatchItem;
import com.beltalor.livetvzon.model.StreamSource;
import com.beltalor.livetvzon.model.TopIconItem;
import com.beltalor.livetvzon.player.PlayerActivity;
import com.beltalor.livetvzon.ui.adapters.MatchAdapter;
import com.beltalor.livetvzon.ui.adapters.TopIconAdapter;
import com.beltalor.livetvzon.ui.dialog.StreamListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Match taps from MatchAdapter arrive in onMatchClick, because this fragment is passed to the
 * adapter as its listener.
 */
public class HomeFragment extends Fragment implements MatchAdapter.OnMatchClickListener {

    /**
     * Page opened when the phone-only notice bar is tapped.
     */
    private static final String MOBILE_NOTICE_URL = "https://tvportal.example";

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerTopIcons;
    private RecyclerView recyclerMatches;

    private LinearLayout layoutUpdateBar;
    private TextView tvUpdateBar;

    private LinearLayout layoutMobileNoticeBar;
    private TextView tvMobileNoticeText;

    private LinearLayout btnAll;
    private LinearLayout btnLive;
    private LinearLayout btnRecent;
    private LinearLayout btnUpcoming;

    private TextView btnAllText;
    private TextView tvLiveText;
    private TextView tvRecentText;
    private TextView tvUpcomingText;

    private ImageView ivAllCheck;
    private ImageView ivLiveCheck;
    private ImageView ivRecentCheck;
    private ImageView ivUpcomingCheck;

    private ImageView ivMenu;
    private ImageView ivBell;
    private ImageView ivFav;
    private ImageView ivRefresh;
    private ImageView ivSearch;
    private ImageView ivBackSearch;
    private View layoutBell;

    private LinearLayout layoutNormal;
    private LinearLayout layoutSearch;
    private EditText etSearch;

    private LinearLayout layoutEmptyState;
    private ImageView ivEmptyState;
    private TextView tvEmptyStateText;

    /**
     * topIcons and allMatches hold the whole last response; filteredMatches is the visible subset.
     * filteredMatches is the same list object handed to MatchAdapter, so it is always cleared and
     * refilled in place, never reassigned.
     */
    private final ArrayList<TopIconItem> topIcons = new ArrayList<>();
    private final ArrayList<MatchItem> allMatches = new ArrayList<>();
    private final ArrayList<MatchItem> filteredMatches = new ArrayList<>();

    private TopIconAdapter topIconAdapter;
    private MatchAdapter matchAdapter;

    /**
     * Kept so a later load or onDestroyView can cancel the request still in flight.
     */
    private Call<HomeResponse> homeCall;

    /**
     * Holds one of "all", "live", "recent" or "upcoming", compared case-insensitively with each
     * item's status; a currentTopIconId of 0 means no icon filter.
     */
    private String currentFilter = "all";
    private int currentTopIconId = 0;

    /**
     * Layout manager state taken before a manual reload or a save, and put back after the list is
     * repopulated so the user keeps their place.
     */
    private Parcelable recyclerState;
    private String searchQuery = "";

    /**
     * Main-thread handler used to debounce typing; searchRunnable is the filter pass currently
     * waiting to run.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;

    /**
     * isLoading stops overlapping home requests; lastRefreshClickTime throttles the toolbar
     * refresh button.
     */
    private boolean isLoading = false;
    private long lastRefreshClickTime = 0L;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // initViews must run first, because every later setup step null-checks the fields it
        // fills. It also reparents the match list into the empty-state frame before any adapter is
        // attached.
        initViews(view);
        setupTvFocus();
        setupMobileNoticeBar();
        setupRecycler();
        setupToolbar();
        setupTabs();
        setupRefresh();
        setupSearch();
        checkForAppUpdate();

        // Saved values are read after the listeners exist but before restoreSearchUiState,
        // updateTabUI and loadHomeData, which all depend on them.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("searchQuery", "");
            currentFilter = savedInstanceState.getString("currentFilter", "all");
            currentTopIconId = savedInstanceState.getInt("currentTopIconId", 0);
            recyclerState = savedInstanceState.getParcelable("recyclerState");
        }

        restoreSearchUiState();
        updateTabUI();
        // A non-manual load reuses the repository's cached response when there is one, so
        // recreating the view does not refetch.
        loadHomeData(false);

        if (isTelevision()) {
            // Posted so that focus is requested only after the view is attached and laid out.
            view.post(this::requestDefaultTvFocus);
        }

        return view;
    }

    private void setupMobileNoticeBar() {
        // The bar is shown only on non-TV screens whose smallest width is under 600dp, and hidden
        // everywhere else.
        if (layoutMobileNoticeBar == null || tvMobileNoticeText == null) return;

        if (!isMobileScreen()) {
            layoutMobileNoticeBar.setVisibility(View.GONE);
            return;
        }

        layoutMobileNoticeBar.setVisibility(View.VISIBLE);
        // Selecting the text view lets a marquee ellipsize scroll, if the layout sets one.
        tvMobileNoticeText.setSelected(true);

        layoutMobileNoticeBar.setOnClickListener(v -> openUrl(MOBILE_NOTICE_URL));
    }

    /**
     * For example, a phone with a smallest width of 411dp gives true and a tablet at 600dp gives
     * false. A television gives false whatever its size, and a detached fragment also gives false.
     */
    private boolean isMobileScreen() {
        if (getContext() == null) return false;

        if (isTelevision()) return false;

        int smallestScreenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        return smallestScreenWidthDp < 600;
    }

    private void checkForAppUpdate() {
        // The request runs asynchronously and Retrofit delivers the reply on the main thread, so
        // the callbacks can touch views directly.
        if (layoutUpdateBar == null || tvUpdateBar == null || getContext() == null) return;

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);

        apiService.checkUpdate().enqueue(new Callback<AppUpdateResponse>() {
            @Override
            public void onResponse(@NonNull Call<AppUpdateResponse> call,
                                   @NonNull Response<AppUpdateResponse> response) {
                // The fragment may have been detached, or the view torn down, by the time the
                // reply arrives.
                if (!isAdded() || layoutUpdateBar == null || tvUpdateBar == null) return;

                // A failed HTTP code, a missing body or a false status flag all hide the bar.
                if (!response.isSuccessful()
                        || response.body() == null
                        || !response.body().status) {
                    layoutUpdateBar.setVisibility(View.GONE);
                    return;
                }

                AppUpdateResponse updateInfo = response.body();
                int currentVersionCode = getCurrentVersionCode();

                // For example, with a server code of 25 and an installed code of 24 the bar shows;
                // with a server code of 24 it stays hidden.
                if (updateInfo.versionCode > currentVersionCode) {
                    layoutUpdateBar.setVisibility(View.VISIBLE);

                    // A blank or whitespace-only server message falls back to the built-in text.
                    String message = updateInfo.updateMessage != null
                            && !updateInfo.updateMessage.trim().isEmpty()
                            ? updateInfo.updateMessage.trim()
                            : "New update available! Tap here to update now.";

                    tvUpdateBar.setText(message);
                    tvUpdateBar.setSelected(true);

                    layoutUpdateBar.setOnClickListener(v -> {
                        // The URL is read when the bar is tapped; if it is blank, it falls back to
                        // the store listing for this app's own package name.
                        String updateUrl = updateInfo.updateUrl;

                        if (updateUrl == null || updateUrl.trim().isEmpty()) {
                            updateUrl = "https://play.google.com/store/apps/details?id="
                                    + requireContext().getPackageName();
                        }

                        openUrl(updateUrl.trim());
                    });
                } else {
                    layoutUpdateBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<AppUpdateResponse> call, @NonNull Throwable t) {
                if (!isAdded() || layoutUpdateBar == null) return;
                layoutUpdateBar.setVisibility(View.GONE);
            }
        });
    }

    private int getCurrentVersionCode() {
        // Returns 1 when detached or when the package lookup fails, so any server code above 1
        // then shows the update bar.
        if (getContext() == null) return 1;

        try {
            PackageInfo packageInfo = getContext()
                    .getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0);

            // From API 28 the long version code is read and cast to int, which keeps only its low
            // 32 bits; older releases use the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) packageInfo.getLongVersionCode();
            }

            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    private void openUrl(String url) {
        // Any exception is swallowed, such as when no app can handle the URL, so the tap then
        // simply does nothing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private boolean isTelevision() {
        // Detection uses the current UI mode type rather than screen size, and returns false when
        // the fragment has no context.
        if (getContext() == null) return false;

        UiModeManager uiModeManager =
                (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);

        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private void setupTvFocus() {
        // On TV the tabs and update bar become D-pad focusable but never grab focus in touch mode.
        // The two lists are not focusable themselves; FOCUS_AFTER_DESCENDANTS hands focus to their
        // item views first.
        if (!isTelevision()) return;

        LinearLayout[] clickableItems = new LinearLayout[]{
                btnAll,
                btnLive,
                btnRecent,
                btnUpcoming,
                layoutUpdateBar
        };

        for (View item : clickableItems) {
            if (item == null) continue;
            item.setFocusable(true);
            item.setFocusableInTouchMode(false);
        }

        if (recyclerTopIcons != null) {
            recyclerTopIcons.setFocusable(false);
            recyclerTopIcons.setFocusableInTouchMode(false);
            recyclerTopIcons.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        if (recyclerMatches != null) {
            recyclerMatches.setFocusable(false);
            recyclerMatches.setFocusableInTouchMode(false);
            recyclerMatches.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }
    }

    private void requestDefaultTvFocus() {
        if (btnAll != null) {
            btnAll.requestFocus();
        }
    }

    private void restoreSearchUiState() {
        // A non-empty restored query reopens the search row with its text; otherwise the normal
        // toolbar row is shown.
        if (!searchQuery.isEmpty()) {
            if (layoutNormal != null) layoutNormal.setVisibility(View.GONE);
            if (layoutSearch != null) layoutSearch.setVisibility(View.VISIBLE);
            if (etSearch != null) {
                // The text watcher is already installed, so setting the text also schedules a
                // debounced filter pass; the selection then puts the cursor at the end.
                etSearch.setText(searchQuery);
                etSearch.setSelection(etSearch.getText().length());
            }
        } else {
            if (layoutNormal != null) layoutNormal.setVisibility(View.VISIBLE);
            if (layoutSearch != null) layoutSearch.setVisibility(View.GONE);
        }
    }

    private void initViews(View view) {
        // An id missing from the layout leaves its field null, and the code that later uses each
        // field checks for that.
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerTopIcons = view.findViewById(R.id.recyclerTopIcons);
        recyclerMatches = view.findViewById(R.id.recyclerMatches);

        layoutUpdateBar = view.findViewById(R.id.layoutUpdateBar);
        tvUpdateBar = view.findViewById(R.id.tvUpdateBar);

        layoutMobileNoticeBar = view.findViewById(R.id.layoutMobileNoticeBar);
        tvMobileNoticeText = view.findViewById(R.id.tvMobileNoticeText);

        btnAll = view.findViewById(R.id.btnAll);
        btnLive = view.findViewById(R.id.btnLive);
        btnRecent = view.findViewById(R.id.btnRecent);
        btnUpcoming = view.findViewById(R.id.btnUpcoming);

        btnAllText = view.findViewById(R.id.btnAllText);
        tvLiveText = view.findViewById(R.id.tvLiveText);
        tvRecentText = view.findViewById(R.id.tvRecentText);
        tvUpcomingText = view.findViewById(R.id.tvUpcomingText);

        ivAllCheck = view.findViewById(R.id.ivAllCheck);
        ivLiveCheck = view.findViewById(R.id.ivLiveCheck);
        ivRecentCheck = view.findViewById(R.id.ivRecentCheck);
        ivUpcomingCheck = view.findViewById(R.id.ivUpcomingCheck);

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

        setupEmptyStateView();
    }

    // Wraps the match list in a FrameLayout so an empty-state box can be overlaid on it.
    private void setupEmptyStateView() {
        // The recycler must already have a parent. It is swapped out for a FrameLayout that takes
        // its index and original layout params, so the parent's layout stays as it was. The
        // recycler then fills the frame, and the empty box is stacked over it.
        if (getContext() == null || recyclerMatches == null) return;

        ViewGroup parent = (ViewGroup) recyclerMatches.getParent();
        if (parent == null) return;

        // The index and params are read before removeView, while the recycler is still in its
        // parent.
        int recyclerIndex = parent.indexOfChild(recyclerMatches);
        ViewGroup.LayoutParams originalParams = recyclerMatches.getLayoutParams();

        parent.removeView(recyclerMatches);

        FrameLayout container = new FrameLayout(requireContext());
        container.setLayoutParams(originalParams);

        parent.addView(container, recyclerIndex);

        FrameLayout.LayoutParams recyclerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        recyclerMatches.setLayoutParams(recyclerParams);
        container.addView(recyclerMatches);

        // Hidden at first; updateEmptyState shows it only when the filtered list is empty.
        layoutEmptyState = new LinearLayout(requireContext());
        layoutEmptyState.setVisibility(View.GONE);
        layoutEmptyState.setOrientation(LinearLayout.VERTICAL);
        layoutEmptyState.setGravity(Gravity.CENTER);
        layoutEmptyState.setPadding(dp(20), dp(12), dp(20), dp(12));
        // Focusable on TV so the D-pad has somewhere to land while the list is hidden.
        layoutEmptyState.setFocusable(isTelevision());
        layoutEmptyState.setFocusableInTouchMode(false);

        // Top-left to bottom-right gradient fill with a 1dp outline; the corners, icon and text
        // are slightly larger on TV.
        GradientDrawable emptyBox = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                new int[]{Color.parseColor("#13233C"), Color.parseColor("#08111F")}
        );

        emptyBox.setCornerRadius(dp(isTelevision() ? 18 : 15));
        emptyBox.setStroke(dp(1), Color.parseColor("#25476E"));

        layoutEmptyState.setBackground(emptyBox);

        ivEmptyState = new ImageView(requireContext());
        ivEmptyState.setImageResource(R.drawable.ic_empty_match);
        ivEmptyState.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                dp(isTelevision() ? 72 : 56),
                dp(isTelevision() ? 72 : 56)
        );

        layoutEmptyState.addView(ivEmptyState, imageParams);

        tvEmptyStateText = new TextView(requireContext());
        tvEmptyStateText.setText("No Match Found");
        tvEmptyStateText.setTextColor(Color.parseColor("#8FA4C1"));
        tvEmptyStateText.setTextSize(isTelevision() ? 11f : 9f);
        tvEmptyStateText.setTypeface(Typeface.DEFAULT_BOLD);
        tvEmptyStateText.setGravity(Gravity.CENTER);
        tvEmptyStateText.setIncludeFontPadding(false);
        tvEmptyStateText.setSingleLine(true);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textParams.topMargin = dp(4);

        layoutEmptyState.addView(tvEmptyStateText, textParams);

        // The box is full width and has a fixed height of 128dp on TV or 96dp elsewhere, with an
        // 8dp margin on every side.
        FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp(isTelevision() ? 128 : 96)
        );
        emptyParams.setMargins(dp(8), dp(8), dp(8), dp(8));

        container.addView(layoutEmptyState, emptyParams);
    }

    private void updateEmptyState() {
        // The list and the box swap visibility based only on filteredMatches. On a failed load the
        // previous list stays, and the box appears only if that list is empty.
        if (layoutEmptyState == null || recyclerMatches == null) return;

        boolean isEmpty = filteredMatches.isEmpty();

        recyclerMatches.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        layoutEmptyState.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

        if (isTelevision() && isEmpty) {
            // On TV the shown box is also marked selected.
            layoutEmptyState.setSelected(true);
        }
    }

    private int dp(float value) {
        // Converts dp to whole pixels; for example, 8dp at density 2.75 gives 22px after rounding.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void setupRecycler() {
        // The icon row scrolls horizontally. Matches use a three-column grid on TV and a vertical
        // list elsewhere. Item animations are off, so the notify calls redraw rows without
        // animating them.
        if (recyclerTopIcons != null) {
            recyclerTopIcons.setLayoutManager(
                    new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            );
            recyclerTopIcons.setHasFixedSize(true);
            recyclerTopIcons.setItemAnimator(null);
            recyclerTopIcons.setNestedScrollingEnabled(false);
        }

        if (recyclerMatches != null) {
            if (isTelevision()) {
                recyclerMatches.setLayoutManager(new GridLayoutManager(requireContext(), 3));
            } else {
                recyclerMatches.setLayoutManager(new LinearLayoutManager(requireContext()));
            }

            recyclerMatches.setHasFixedSize(true);
            recyclerMatches.setItemAnimator(null);
            recyclerMatches.setNestedScrollingEnabled(true);
        }

        // An icon tap records its id, moves the selection flag to it and re-filters the matches
        // without scrolling.
        topIconAdapter = new TopIconAdapter(topIcons, item -> {
            currentTopIconId = item.getId();
            updateTopIconSelection(item.getId());
            applyFilters(false);
        });

        // The adapter is given filteredMatches itself, which is why applyFilters refills that list
        // rather than replacing it.
        matchAdapter = new MatchAdapter(requireContext(), filteredMatches, this);

        if (recyclerTopIcons != null) {
            recyclerTopIcons.setAdapter(topIconAdapter);
        }

        if (recyclerMatches != null) {
            recyclerMatches.setAdapter(matchAdapter);
        }
    }

    private void setupToolbar() {
        // The drawer, notifications and favourites actions work only when the host activity is
        // MainActivity; otherwise the tap is ignored.
        if (ivMenu != null) {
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
                // A click less than 700ms after the last accepted click is dropped. For example,
                // with clicks at 1000, 1500 and 1800ms, the 1500ms click is ignored and the 1800ms
                // click reloads, being 800ms after the last accepted one.
                long now = System.currentTimeMillis();

                if (now - lastRefreshClickTime < 700) {
                    return;
                }

                lastRefreshClickTime = now;
                reloadData();
            });
        }

        if (ivSearch != null) {
            // This only swaps the toolbar rows; filtering starts once text is typed.
            ivSearch.setOnClickListener(v -> {
                if (layoutNormal != null) layoutNormal.setVisibility(View.GONE);
                if (layoutSearch != null) layoutSearch.setVisibility(View.VISIBLE);
                if (etSearch != null) etSearch.requestFocus();
            });
        }

        if (ivBackSearch != null) {
            ivBackSearch.setOnClickListener(v -> {
                // The query is cleared and filtered straight away. Clearing the field also fires
                // the watcher, which queues one more identical pass 250ms later.
                searchQuery = "";
                if (etSearch != null) etSearch.setText("");
                if (layoutSearch != null) layoutSearch.setVisibility(View.GONE);
                if (layoutNormal != null) layoutNormal.setVisibility(View.VISIBLE);
                applyFilters(false);

                if (isTelevision() && btnAll != null) {
                    btnAll.requestFocus();
                }
            });
        }
    }

    private void setupSearch() {
        // Each change cancels any pending pass and posts a new one, so filtering runs once, 250ms
        // after the last keystroke. The query is trimmed first, so typing only spaces counts as
        // empty.
        if (etSearch == null) return;

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = s == null ? "" : s.toString().trim();

                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }

                searchRunnable = () -> applyFilters(false);
                searchHandler.postDelayed(searchRunnable, 250);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setupRefresh() {
        if (swipeRefresh == null) return;

        // A pull runs the same guarded reload as the refresh button.
        swipeRefresh.setOnRefreshListener(this::reloadData);

        if (recyclerMatches != null) {
            // The pull gesture is enabled only while the list is at its top, so dragging down
            // inside a scrolled list scrolls it instead of refreshing. canScrollVertically(-1) is
            // true while there is content above.
            swipeRefresh.setEnabled(!recyclerMatches.canScrollVertically(-1));

            recyclerMatches.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    boolean atTop = !recyclerView.canScrollVertically(-1);
                    swipeRefresh.setEnabled(atTop);
                }
            });
        }
    }

    private void reloadData() {
        // While a request is running, the pull spinner is stopped and nothing new starts.
        // Otherwise the scroll position is saved and the network is hit, bypassing the cache.
        if (isLoading) {
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            return;
        }

        saveScrollState();
        loadHomeData(true);
    }

    private void setupTabs() {
        // One listener serves all four tabs, mapping the clicked view's id to its filter value;
        // any other id leaves the filter unchanged but still refreshes the tabs and the list.
        View.OnClickListener listener = v -> {
            if (v.getId() == R.id.btnAll) {
                currentFilter = "all";
            } else if (v.getId() == R.id.btnLive) {
                currentFilter = "live";
            } else if (v.getId() == R.id.btnRecent) {
                currentFilter = "recent";
            } else if (v.getId() == R.id.btnUpcoming) {
                currentFilter = "upcoming";
            }

            updateTabUI();
            applyFilters(false);
        };

        // On key down, D-pad centre and Enter are turned into a click and consumed; all other keys
        // and key-up events pass through.
        View.OnKeyListener keyListener = (v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                v.performClick();
                return true;
            }

            return false;
        };

        if (btnAll != null) {
            btnAll.setOnClickListener(listener);
            btnAll.setOnKeyListener(keyListener);
        }

        if (btnLive != null) {
            btnLive.setOnClickListener(listener);
            btnLive.setOnKeyListener(keyListener);
        }

        if (btnRecent != null) {
            btnRecent.setOnClickListener(listener);
            btnRecent.setOnKeyListener(keyListener);
        }

        if (btnUpcoming != null) {
            btnUpcoming.setOnClickListener(listener);
            btnUpcoming.setOnKeyListener(keyListener);
        }
    }

    private void updateTabUI() {
        // Every chip gets the same background resource, so the current tab is shown through its
        // selected state and its check icon.
        boolean isAll = currentFilter.equals("all");
        boolean isLive = currentFilter.equals("live");
        boolean isRecent = currentFilter.equals("recent");
        boolean isUpcoming = currentFilter.equals("upcoming");

        if (btnAll != null) {
            btnAll.setSelected(isAll);
            btnAll.setBackgroundResource(R.drawable.bg_chip_normal_tv);
        }

        if (btnLive != null) {
            btnLive.setSelected(isLive);
            btnLive.setBackgroundResource(R.drawable.bg_chip_normal_tv);
        }

        if (btnRecent != null) {
            btnRecent.setSelected(isRecent);
            btnRecent.setBackgroundResource(R.drawable.bg_chip_normal_tv);
        }

        if (btnUpcoming != null) {
            btnUpcoming.setSelected(isUpcoming);
            btnUpcoming.setBackgroundResource(R.drawable.bg_chip_normal_tv);
        }

        if (ivAllCheck != null) {
            ivAllCheck.setVisibility(isAll ? View.VISIBLE : View.GONE);
        }

        if (ivLiveCheck != null) {
            ivLiveCheck.setVisibility(isLive ? View.VISIBLE : View.GONE);
        }

        if (ivRecentCheck != null) {
            ivRecentCheck.setVisibility(isRecent ? View.VISIBLE : View.GONE);
        }

        if (ivUpcomingCheck != null) {
            ivUpcomingCheck.setVisibility(isUpcoming ? View.VISIBLE : View.GONE);
        }
    }

    private void updateTopIconSelection(int selectedId) {
        // A single pass clears every flag and sets the one matching selectedId, recording the old
        // and new positions so only those rows are rebound. For example, with ids [0, 5, 9], 5
        // selected and 9 tapped, rows 1 and 2 are notified; tapping 5 again notifies row 1 once.
        int oldSelectedIndex = RecyclerView.NO_POSITION;
        int newSelectedIndex = RecyclerView.NO_POSITION;

        for (int i = 0; i < topIcons.size(); i++) {
            TopIconItem item = topIcons.get(i);

            if (item.isSelected()) {
                oldSelectedIndex = i;
            }

            boolean selected = item.getId() == selectedId;
            item.setSelected(selected);

            if (selected) {
                newSelectedIndex = i;
            }
        }

        if (topIconAdapter != null) {
            if (oldSelectedIndex != RecyclerView.NO_POSITION) {
                topIconAdapter.notifyItemChanged(oldSelectedIndex);
            }

            if (newSelectedIndex != RecyclerView.NO_POSITION && newSelectedIndex != oldSelectedIndex) {
                topIconAdapter.notifyItemChanged(newSelectedIndex);
            }
        }

        restoreTopIconFocus(newSelectedIndex);
    }

    private void restoreTopIconFocus(int selectedIndex) {
        // Only on TV, where focus has to follow the selected icon after its row is rebound.
        if (!isTelevision()) return;
        // NO_POSITION means no icon had the requested id, so focus is left where it is.
        if (recyclerTopIcons == null || selectedIndex == RecyclerView.NO_POSITION) return;

        // Posted so it runs after the rebind. If the row is not laid out, the list scrolls to it
        // and tries once more on the next frame, giving up if the row is still missing.
        recyclerTopIcons.post(() -> {
            if (!isAdded() || recyclerTopIcons == null) return;

            RecyclerView.ViewHolder holder =
                    recyclerTopIcons.findViewHolderForAdapterPosition(selectedIndex);

            if (holder != null) {
                holder.itemView.requestFocus();
                return;
            }

            RecyclerView.LayoutManager layoutManager = recyclerTopIcons.getLayoutManager();

            if (layoutManager != null) {
                layoutManager.scrollToPosition(selectedIndex);

                recyclerTopIcons.post(() -> {
                    if (!isAdded() || recyclerTopIcons == null) return;

                    RecyclerView.ViewHolder newHolder =
                            recyclerTopIcons.findViewHolderForAdapterPosition(selectedIndex);

                    if (newHolder != null) {
                        newHolder.itemView.requestFocus();
                    }
                });
            }
        });
    }

    private void updateTopIconBadgeCounts() {
        // Counts matches per icon id over the whole list, ignoring the tab and search filters. For
        // example, icon ids [3, 3, 7] give {3: 2, 7: 1}, and the total passed is the list size, 3.
        HashMap<Integer, Integer> counts = new HashMap<>();

        for (MatchItem item : allMatches) {
            if (item == null) continue;

            int topIconId = item.getTopIconId();

            Integer oldCount = counts.get(topIconId);

            if (oldCount == null) {
                counts.put(topIconId, 1);
            } else {
                counts.put(topIconId, oldCount + 1);
            }
        }

        if (topIconAdapter != null) {
            topIconAdapter.setCategoryCounts(counts, allMatches.size());
        }
    }

    public void performSearch(String query) {
        // Unlike typing, this query is not trimmed and the list scrolls to the top. Neither the
        // search field nor the toolbar rows are changed.
        searchQuery = query == null ? "" : query;
        applyFilters(true);
    }

    private void applyFilters(boolean scrollToTop) {
        // An item is shown only if it passes all three checks: the status tab, the icon id and the
        // search text. For example, with "live", icon 5 and an empty query, only live items under
        // icon 5 remain.
        ArrayList<MatchItem> visibleMatches = new ArrayList<>();
        // Lowercased with the same default locale that containsText uses, so both sides compare
        // alike.
        String query = searchQuery == null ? "" : searchQuery.toLowerCase(Locale.getDefault());

        for (MatchItem item : allMatches) {
            if (item == null) continue;

            String status = item.getStatus() == null ? "" : item.getStatus();

            boolean matchedFilter =
                    currentFilter.equals("all") || status.equalsIgnoreCase(currentFilter);

            boolean matchedIcon =
                    currentTopIconId == 0 || item.getTopIconId() == currentTopIconId;

            boolean matchedSearch =
                    query.isEmpty() || matchesSearch(item, query);

            if (matchedFilter && matchedIcon && matchedSearch) {
                visibleMatches.add(item);
            }
        }

        // The result is built in a temporary list and then copied into the shared adapter list; a
        // full data-set change is signalled because any row may have changed.
        filteredMatches.clear();
        filteredMatches.addAll(visibleMatches);

        if (matchAdapter != null) {
            matchAdapter.notifyDataSetChanged();
        }

        updateCounts();
        updateEmptyState();

        if (scrollToTop && recyclerMatches != null && !filteredMatches.isEmpty()) {
            recyclerMatches.scrollToPosition(0);
        }

        // The swipe gate is recomputed because the new list may be shorter than the old scroll
        // position.
        if (swipeRefresh != null && recyclerMatches != null) {
            swipeRefresh.setEnabled(!recyclerMatches.canScrollVertically(-1));
        }
    }

    private boolean matchesSearch(MatchItem item, String query) {
        // Any one of eight text fields containing the query as a case-insensitive substring is
        // enough. For example, "unit" matches a team named "United".
        if (item == null || query == null || query.isEmpty()) return true;

        if (containsText(item.getTitle(), query)) return true;
        if (containsText(item.getTeam1Name(), query)) return true;
        if (containsText(item.getTeam2Name(), query)) return true;
        if (containsText(item.getLeagueName(), query)) return true;
        if (containsText(item.getStatus(), query)) return true;
        if (containsText(item.getBottomStatus(), query)) return true;
        if (containsText(item.getMatchDate(), query)) return true;
        if (containsText(item.getDisplayTime(), query)) return true;

        return false;
    }

    private boolean containsText(String text, String query) {
        // The query is expected to be lowercase already; a null field never matches.
        return text != null && text.toLowerCase(Locale.getDefault()).contains(query);
    }

    private void updateCounts() {
        // Each tab's count applies the icon and search filters but not the tab filter, so it is
        // how many rows would appear if that tab were chosen.
        int live = 0;
        int recent = 0;
        int upcoming = 0;

        String query = searchQuery == null ? "" : searchQuery.toLowerCase(Locale.getDefault());

        for (MatchItem item : allMatches) {
            if (item == null) continue;

            boolean matchedIcon =
                    currentTopIconId == 0 || item.getTopIconId() == currentTopIconId;

            boolean matchedSearch =
                    query.isEmpty() || matchesSearch(item, query);

            if (!matchedIcon || !matchedSearch) continue;

            String status = item.getStatus() == null ? "" : item.getStatus();

            if (status.equalsIgnoreCase("live")) {
                live++;
            } else if (status.equalsIgnoreCase("recent")) {
                recent++;
            } else if (status.equalsIgnoreCase("upcoming")) {
                upcoming++;
            }
        }

        // All is the sum of the three known statuses, so an item with any other status appears
        // under the All tab but is not counted in its number.
        int all = live + recent + upcoming;

        if (btnAllText != null) btnAllText.setText("All (" + all + ")");
        if (tvLiveText != null) tvLiveText.setText("Live (" + live + ")");
        if (tvRecentText != null) tvRecentText.setText("Recent (" + recent + ")");
        if (tvUpcomingText != null) tvUpcomingText.setText("Upcoming (" + upcoming + ")");
    }

    private void loadHomeData(boolean isManualRefresh) {
        // Returns at once while a request is running.
        if (isLoading) return;

        // Automatic loads use the cached response if one exists; a manual refresh always goes to
        // the network.
        if (!isManualRefresh) {
            HomeResponse cachedData = AppRepository.getInstance().getHomeData();

            if (cachedData != null) {
                if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
                populateData(cachedData, false);
                return;
            }
        }

        isLoading = true;

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }

        // Cancels any earlier call before replacing it, so only the newest request can deliver
        // data.
        if (homeCall != null) {
            homeCall.cancel();
        }

        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        homeCall = apiService.getHomeData();

        homeCall.enqueue(new Callback<HomeResponse>() {
            @Override
            public void onResponse(@NonNull Call<HomeResponse> call,
                                   @NonNull Response<HomeResponse> response) {
                // If the fragment is detached, the reply is dropped and isLoading stays set;
                // onDestroyView clears it when it cancels the call.
                if (!isAdded()) return;

                isLoading = false;

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                if (response.isSuccessful() && response.body() != null) {
                    // A successful body is cached in the repository, so later non-manual loads
                    // reuse it without a request.
                    AppRepository.getInstance().setHomeData(response.body());
                    populateData(response.body(), isManualRefresh);
                } else {
                    // A bad HTTP reply shows a message only on manual refresh; the current list
                    // stays and only the empty state is re-evaluated.
                    if (isManualRefresh) {
                        Toast.makeText(requireContext(), "Data load failed", Toast.LENGTH_SHORT).show();
                    }

                    updateEmptyState();
                }
            }

            @Override
            public void onFailure(@NonNull Call<HomeResponse> call, @NonNull Throwable t) {
                // Cancelled calls end here and are ignored, because cancellation comes from a
                // newer load or from the view being destroyed.
                if (!isAdded() || call.isCanceled()) return;

                isLoading = false;

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                updateEmptyState();
                Toast.makeText(requireContext(), "Load failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void populateData(HomeResponse response, boolean isManualRefresh) {
        // Both lists are replaced wholesale, and a missing part of the response leaves that list
        // empty.
        topIcons.clear();
        allMatches.clear();

        if (response.getTopIcons() != null) {
            topIcons.addAll(response.getTopIcons());
        }

        if (response.getMatches() != null) {
            allMatches.addAll(response.getMatches());
        }

        // The icon filter is reset to the icon the server flags as selected, or 0 if none is,
        // which replaces any id restored from saved state.
        currentTopIconId = getSelectedTopIconId(topIcons);

        updateTopIconBadgeCounts();

        if (topIconAdapter != null) {
            topIconAdapter.notifyDataSetChanged();
        }

        applyFilters(false);
        // Scroll state is restored only after filteredMatches is refilled, so the layout manager
        // has rows to restore into.
        restoreScrollState();

        if (swipeRefresh != null && recyclerMatches != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setEnabled(!recyclerMatches.canScrollVertically(-1));
        }

        if (isTelevision() && getView() != null) {
            getView().post(() -> {
                // isFocused checks only the view itself, not its children; focus moves to All only
                // if none of these views is reported as focused.
                boolean alreadyFocused =
                        (btnAll != null && btnAll.isFocused())
                                || (recyclerTopIcons != null && recyclerTopIcons.isFocused())
                                || (recyclerMatches != null && recyclerMatches.isFocused())
                                || (layoutEmptyState != null && layoutEmptyState.isFocused());

                if (!alreadyFocused && btnAll != null) {
                    btnAll.requestFocus();
                }
            });
        }

        // Confirmation is shown only for manual refreshes that complete while the fragment is
        // attached.
        if (isManualRefresh && isAdded()) {
            Toast.makeText(requireContext(), "Reloaded", Toast.LENGTH_SHORT).show();
        }
    }

    private int getSelectedTopIconId(List<TopIconItem> icons) {
        // Returns the id of the first icon flagged selected, or 0, meaning no icon filter, when
        // none is flagged or the list is empty.
        for (TopIconItem item : icons) {
            if (item.isSelected()) {
                return item.getId();
            }
        }

        return 0;
    }

    private void saveScrollState() {
        if (recyclerMatches == null || recyclerMatches.getLayoutManager() == null) return;
        // Records the layout manager's current position for restoreScrollState and
        // onSaveInstanceState.
        recyclerState = recyclerMatches.getLayoutManager().onSaveInstanceState();
    }

    private void restoreScrollState() {
        if (recyclerState == null || recyclerMatches == null || recyclerMatches.getLayoutManager() == null) {
            return;
        }

        // Nothing is restored into an empty list; the saved state is kept for a later populate.
        if (!filteredMatches.isEmpty()) {
            recyclerMatches.getLayoutManager().onRestoreInstanceState(recyclerState);
        }
    }

    private void openPlayer(MatchItem match, int streamIndex) {
        // A match with no streams gives a message instead of opening the player.
        if (!isAdded() || match == null || match.getStreams() == null || match.getStreams().isEmpty()) {
            Toast.makeText(requireContext(), "No stream available", Toast.LENGTH_SHORT).show();
            return;
        }

        // An out-of-range index falls back to the first stream; for example, index 5 with three
        // streams opens stream 0.
        if (streamIndex < 0 || streamIndex >= match.getStreams().size()) {
            streamIndex = 0;
        }

        StreamSource selected = match.getStreams().get(streamIndex);

        // The player gets the match, the chosen index, that stream's URL, license URL and DRM
        // scheme, and a new list holding all loaded matches, not just the filtered ones.
        Intent intent = new Intent(requireContext(), PlayerActivity.class);
        intent.putExtra("match_item", match);
        intent.putExtra("stream_index", streamIndex);
        intent.putExtra("stream_url", selected.getStreamUrl());
        intent.putExtra("license_url", selected.getLicenseUrl());
        intent.putExtra("drm_scheme", selected.getDrmScheme());
        intent.putParcelableArrayListExtra("match_list", new ArrayList<>(allMatches));

        startActivity(intent);
    }

    @Override
    public void onMatchClick(MatchItem item) {
        // Ignored when detached or when the item is null.
        if (!isAdded() || item == null) return;

        if (item.getStreams() == null || item.getStreams().isEmpty()) {
            Toast.makeText(requireContext(), "No stream available", Toast.LENGTH_SHORT).show();
            return;
        }

        // One stream opens straight away; with several, the dialog's chosen index is passed to
        // openPlayer, which checks it again.
        if (item.getStreams().size() == 1) {
            openPlayer(item, 0);
        } else {
            StreamListDialog dialog = StreamListDialog.newInstance(item);
            dialog.setOnStreamSelectedListener(index -> openPlayer(item, index));
            dialog.show(getParentFragmentManager(), "stream_list");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones read back in onCreateView.
        outState.putString("searchQuery", searchQuery);
        outState.putString("currentFilter", currentFilter);
        outState.putInt("currentTopIconId", currentTopIconId);

        // Refreshes recyclerState from the live scroll position before it is written out.
        saveScrollState();
        outState.putParcelable("recyclerState", recyclerState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelling makes the pending callback end in onFailure, which returns early on a
        // cancelled call, so no view is touched after this point; the loading flag is cleared
        // here instead, so the next view can load.
        if (homeCall != null) {
            homeCall.cancel();
            isLoading = false;
        }

        // Drops any pending search pass so it cannot run once the view is gone.
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }

        // Only the empty-state views are cleared here; the other view fields are reassigned by the
        // next onCreateView.
        layoutEmptyState = null;
        ivEmptyState = null;
        tvEmptyStateText = null;
    }
}
