/*
 * Shows a grid of categories, fetched from the API or taken from the repository's stored response,
 * with a debounced text filter, pull-to-refresh, a toolbar refresh button and an
 * unread-notification badge. onCreateView wires the views and the grid, and on phones only the
 * toolbar and search, then starts the category and badge loads. Both requests run through Retrofit
 * callbacks that first check the fragment is still added. Loaded categories are copied into
 * originalCategoryList, and every filter pass rebuilds the adapter's data from that copy using the
 * current searchQuery. The isLoading flag keeps one category request in flight at a time, and
 * onDestroyView cancels outstanding calls and pending search work.
 */
package com.beltalor.livetvzon.ui.home;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.data.ApiService;
import com.beltalor.livetvzon.data.AppRepository;
import com.beltalor.livetvzon.data.RetrofitClient;
import com.beltalor.livetvzon.model.CategoryItem;
import com.beltalor.livetvzon.model.CategoryResponse;
import com.beltalor.livetvzon.model.NotificationItem;
import com.beltalor.livetvzon.model.NotificationResponse;
import com.beltalor.livetvzon.ui.adapters.CategoryAdapter;
import com.beltalor.livetvzon.utils.NotificationPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's click listener, so taps on a card arrive in onCategoryClick.
 */
public class CategoriesFragment extends Fragment
        implements CategoryAdapter.OnCategoryClickListener {

    private static final String TAG = "CategoriesFragment";

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerCategories;
    private TextView tvTitle;

    private ImageView ivMenu;
    private ImageView ivSearch;
    private ImageView ivRefresh;
    private ImageView ivBell;
    private ImageView ivFav;
    private ImageView ivBackSearch;

    private View layoutBell;
    private TextView tvNotificationBadge;

    private LinearLayout layoutNormal;
    private LinearLayout layoutSearch;
    private EditText etSearch;

    /**
     * Mirrors originalCategoryList after each load; it is only read to decide whether the "No
     * category found" toast appears.
     */
    private final ArrayList<CategoryItem> categoryList = new ArrayList<>();
    /**
     * Unfiltered result of the last load; filterCategories and closeSearch always build the shown
     * list from this, so narrowing a search never loses items.
     */
    private final ArrayList<CategoryItem> originalCategoryList = new ArrayList<>();

    private CategoryAdapter adapter;

    /**
     * Bound to the main looper so the delayed filter runs on the UI thread, where the adapter can
     * be updated.
     */
    private final Handler searchHandler = new Handler(Looper.getMainLooper());
    private Runnable searchRunnable;

    /**
     * Trimmed text of the search box; saved in onSaveInstanceState and reapplied by populateData
     * after every load.
     */
    private String searchQuery = "";
    /**
     * True while a network category request is pending; loadCategories and reloadData return early
     * while it is set.
     */
    private boolean isLoading = false;
    /**
     * Time of the last accepted refresh-button tap, compared against the 700 ms throttle.
     */
    private long lastRefreshClickTime = 0;

    /**
     * Kept so a newer request or onDestroyView can cancel the one in flight.
     */
    private Call<CategoryResponse> categoryCall;
    private Call<NotificationResponse> notificationCall;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        // initViews must run first because every later step reads the fields it assigns;
        // setupRecycler must create the adapter before loadCategories, since a cache hit calls
        // populateData, which updates the adapter at once.
        initViews(view);
        setupRecycler();
        setupTvRootFocus(view);

        // On TV the toolbar listeners and text watcher are never attached, so the search bar only
        // appears there through a restored query.
        if (!isTelevision()) {
            setupToolbar();
            setupSearch();
        }

        setupRefresh();

        if (tvTitle != null) {
            tvTitle.setText("Categories");
        }

        // The query is restored before loading so populateData filters with it.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("searchQuery", "");
        }

        // A restored non-empty query reopens the search bar with the cursor at the end of the
        // text; on phones setText also fires the watcher, which posts one more debounced filter.
        if (layoutNormal != null && layoutSearch != null && etSearch != null) {
            if (!searchQuery.isEmpty()) {
                layoutNormal.setVisibility(View.GONE);
                layoutSearch.setVisibility(View.VISIBLE);
                etSearch.setText(searchQuery);
                etSearch.setSelection(etSearch.getText().length());
            } else {
                layoutNormal.setVisibility(View.VISIBLE);
                layoutSearch.setVisibility(View.GONE);
            }
        }

        // false lets a stored repository response be used without a network call; the badge
        // request runs independently of it.
        loadCategories(false);
        loadNotificationBadge();

        if (isTelevision()) {
            // Posted so focus is requested on a later main-thread turn, after the view is
            // attached, rather than during inflation.
            view.post(this::requestDefaultTvFocus);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge each time the fragment resumes; on first show this runs right after
        // onCreateView's call, which it cancels and replaces.
        loadNotificationBadge();
    }

    /*
     * ================= TV FOCUS HELPERS =================
     * Detect Android TV and move focus to the first category card,
     * or up to the drawer item on D-pad up.
     */
    private boolean isTelevision() {
        // Without a context the fragment is treated as non-TV.
        if (getContext() == null) {
            return false;
        }

        UiModeManager uiModeManager =
                (UiModeManager) getContext().getSystemService(Context.UI_MODE_SERVICE);

        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private void setupTvRootFocus(View root) {
        if (!isTelevision()) {
            return;
        }

        // Consumes only key-down D-pad up, and only when the host is MainActivity and the drawer
        // item exists; every other key falls through to normal focus handling.
        root.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_DPAD_UP
                    && getActivity() instanceof MainActivity) {

                View drawerItem = getActivity().findViewById(R.id.navCategories);

                if (drawerItem != null) {
                    drawerItem.requestFocus();
                    return true;
                }
            }
            return false;
        });
    }

    private void requestDefaultTvFocus() {
        // The first child is the top-left card; if no card is laid out yet, focus goes to the list
        // itself.
        if (recyclerCategories != null && recyclerCategories.getChildCount() > 0) {
            recyclerCategories.getChildAt(0).requestFocus();
            return;
        }

        if (recyclerCategories != null) {
            recyclerCategories.requestFocus();
        }
    }

    private void initViews(View view) {
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        recyclerCategories = view.findViewById(R.id.recyclerCategories);

        tvTitle = view.findViewById(R.id.tvTitle);
        ivMenu = view.findViewById(R.id.ivMenu);
        ivSearch = view.findViewById(R.id.ivSearch);
        ivRefresh = view.findViewById(R.id.ivRefresh);
        ivBell = view.findViewById(R.id.ivBell);
        ivFav = view.findViewById(R.id.ivFav);
        ivBackSearch = view.findViewById(R.id.ivBackSearch);

        layoutBell = view.findViewById(R.id.layoutBell);
        tvNotificationBadge = view.findViewById(R.id.tvNotificationBadge);

        layoutNormal = view.findViewById(R.id.layoutNormal);
        layoutSearch = view.findViewById(R.id.layoutSearch);
        etSearch = view.findViewById(R.id.etSearch);
    }

    /*
     * ================= RESPONSIVE TV GRID =================
     * On TV, wider screens get more cards per row.
     */
    private void setupRecycler() {
        int spanCount = getSpanCountForCurrentScreen();

        recyclerCategories.setLayoutManager(
                new GridLayoutManager(requireContext(), spanCount)
        );

        // With the item animator removed, replacing data on each filter pass redraws without
        // animation.
        recyclerCategories.setHasFixedSize(true);
        recyclerCategories.setItemAnimator(null);

        adapter = new CategoryAdapter(requireContext(), this);
        recyclerCategories.setAdapter(adapter);

        if (isTelevision()) {
            // Same D-pad up routing as the root listener, for keys delivered to the list view
            // itself, but it only requires a non-null activity rather than MainActivity.
            recyclerCategories.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_DPAD_UP
                        && getActivity() != null) {

                    View drawerItem = getActivity().findViewById(R.id.navCategories);

                    if (drawerItem != null) {
                        drawerItem.requestFocus();
                        return true;
                    }
                }
                return false;
            });
        }
    }

    /**
     * Phones always get two columns. On TV the width in dp picks 2 to 6 columns: for example 1920
     * px at density 2.0 is 960 dp, which meets the 850 threshold but not 1100, giving 4.
     */
    private int getSpanCountForCurrentScreen() {
        if (!isTelevision()) {
            return 2;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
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
            ivMenu.setOnClickListener(v -> {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).openDrawer();
                }
            });
        }

        if (layoutBell != null) {
            // The bell container and the bell icon open the same screen, so a tap on either works.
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

        if (ivSearch != null) {
            ivSearch.setOnClickListener(v -> openSearch());
        }

        if (ivBackSearch != null) {
            ivBackSearch.setOnClickListener(v -> closeSearch());
        }

        if (ivRefresh != null) {
            ivRefresh.setOnClickListener(v -> {
                long now = System.currentTimeMillis();

                // Taps within 700 ms of the last accepted one are ignored, e.g. a second tap 400
                // ms later does nothing, so spins and reloads are not stacked.
                if (now - lastRefreshClickTime < 700) {
                    return;
                }

                lastRefreshClickTime = now;

                ivRefresh.animate()
                        .rotationBy(360f)
                        .setDuration(500)
                        .start();

                reloadData();
            });
        }
    }

    private void setupSearch() {
        if (etSearch == null) {
            return;
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s,
                    int start,
                    int count,
                    int after
            ) {
            }

            @Override
            public void onTextChanged(
                    CharSequence s,
                    int start,
                    int before,
                    int count
            ) {
                // Stores the trimmed text immediately but delays filtering: each change removes
                // the pending runnable and posts a new one 250 ms out, so typing "news" quickly
                // results in a single filter on "news".
                searchQuery = s == null ? "" : s.toString().trim();

                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }

                // The runnable reads searchQuery when it runs, not when it is posted, so it uses
                // the latest text.
                searchRunnable = () -> filterCategories(searchQuery);
                searchHandler.postDelayed(searchRunnable, 250);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etSearch.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            // Enter filters at once, skipping the debounce, then moves focus to the first result
            // after the list updates; holder is null when nothing matched, and focus stays put.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                filterCategories(etSearch.getText().toString().trim());

                recyclerCategories.post(() -> {
                    RecyclerView.ViewHolder holder =
                            recyclerCategories.findViewHolderForAdapterPosition(0);

                    if (holder != null) {
                        holder.itemView.requestFocus();
                    }
                });

                return true;
            }

            return false;
        });
    }

    private void setupRefresh() {
        if (swipeRefresh == null) {
            return;
        }

        swipeRefresh.setColorSchemeResources(
                android.R.color.white,
                android.R.color.holo_blue_light
        );

        // A swipe goes through reloadData so it is refused while a load is running.
        swipeRefresh.setOnRefreshListener(this::reloadData);
    }

    private void reloadData() {
        // The swipe widget shows its spinner as soon as the gesture fires, so it is stopped here
        // when the reload is refused.
        if (isLoading) {
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }

        // true bypasses the repository's stored response and forces a network request.
        loadCategories(true);
        loadNotificationBadge();
    }

    private void openSearch() {
        if (layoutNormal != null) {
            layoutNormal.setVisibility(View.GONE);
        }

        if (layoutSearch != null) {
            layoutSearch.setVisibility(View.VISIBLE);
        }

        if (etSearch != null) {
            etSearch.requestFocus();
            etSearch.setSelection(etSearch.getText().length());
        }
    }

    private void closeSearch() {
        // Clearing the text also fires the watcher, which later filters with an empty query; the
        // direct updateData below shows the full list without waiting for that.
        searchQuery = "";

        if (etSearch != null) {
            etSearch.setText("");
        }

        if (layoutSearch != null) {
            layoutSearch.setVisibility(View.GONE);
        }

        if (layoutNormal != null) {
            layoutNormal.setVisibility(View.VISIBLE);
        }

        adapter.updateData(originalCategoryList);

        if (ivSearch != null) {
            ivSearch.requestFocus();
        }
    }

    private void filterCategories(String query) {
        ArrayList<CategoryItem> filteredList = new ArrayList<>();

        // Null or blank queries show everything. Otherwise matching is a case-insensitive
        // substring test using Locale.ROOT, so "sp" matches both "Sports" and "Esports"; null
        // items and null names are skipped.
        if (query == null || query.trim().isEmpty()) {
            filteredList.addAll(originalCategoryList);
        } else {
            String lowerQuery = query.toLowerCase(Locale.ROOT).trim();

            for (CategoryItem item : originalCategoryList) {
                if (item != null
                        && item.getName() != null
                        && item.getName().toLowerCase(Locale.ROOT).contains(lowerQuery)) {
                    filteredList.add(item);
                }
            }
        }

        adapter.updateData(filteredList);
    }

    private void loadCategories(boolean isReload) {
        if (isLoading) {
            return;
        }

        // Only the initial load may use the stored response; a cache hit leaves isLoading
        // untouched and makes no request.
        if (!isReload) {
            CategoryResponse cached = AppRepository.getInstance().getCategoryData();

            if (cached != null) {
                populateData(cached, false);
                return;
            }
        }

        isLoading = true;

        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }

        // Any previous call object is cancelled before being replaced.
        if (categoryCall != null) {
            categoryCall.cancel();
        }

        ApiService apiService =
                RetrofitClient.getClient().create(ApiService.class);

        categoryCall = apiService.getCategories();

        categoryCall.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(
                    Call<CategoryResponse> call,
                    Response<CategoryResponse> response
            ) {
                // A response arriving after the fragment is detached is dropped before touching
                // views or calling requireContext, which would throw.
                if (!isAdded()) {
                    return;
                }

                isLoading = false;

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                if (response.isSuccessful() && response.body() != null) {
                    // The fresh response replaces the repository's stored copy, so the next
                    // non-reload load reuses it.
                    AppRepository.getInstance().setCategoryData(response.body());
                    populateData(response.body(), isReload);
                } else {
                    Toast.makeText(
                            requireContext(),
                            "Category load failed",
                            Toast.LENGTH_SHORT
                    ).show();
                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                // Cancelled calls, such as those cancelled in onDestroyView, return here without a
                // toast; isLoading is then cleared by onDestroyView itself.
                if (!isAdded() || call.isCanceled()) {
                    return;
                }

                isLoading = false;

                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }

                Toast.makeText(
                        requireContext(),
                        "Load failed",
                        Toast.LENGTH_SHORT
                ).show();
            }
        });
    }

    private void populateData(CategoryResponse body, boolean isReload) {
        // Both lists are cleared even when the body has no categories, so an empty response
        // empties the grid.
        List<CategoryItem> list = body.getCategories();

        categoryList.clear();
        originalCategoryList.clear();

        if (list != null) {
            categoryList.addAll(list);
            originalCategoryList.addAll(list);
        }

        // Reapplies the current query, so a reload while searching keeps the filtered view.
        filterCategories(searchQuery);

        /*
         * After a load or reload, move TV focus back to the first card.
         */
        if (isTelevision() && getView() != null) {
            getView().post(this::requestDefaultTvFocus);
        }

        // The reload toast takes precedence: an empty reload shows "Reloaded", not "No category
        // found".
        if (isReload && isAdded()) {
            Toast.makeText(
                    requireContext(),
                    "Reloaded",
                    Toast.LENGTH_SHORT
            ).show();
        } else if (categoryList.isEmpty() && isAdded()) {
            Toast.makeText(
                    requireContext(),
                    "No category found",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /*
     * ================= NOTIFICATION BADGE =================
     * Shows the number of notifications newer than the last seen id.
     */
    private void loadNotificationBadge() {
        // Cancelling first leaves only the newest badge request alive; the cancelled call's
        // onFailure then does nothing.
        if (notificationCall != null) {
            notificationCall.cancel();
        }

        if (tvNotificationBadge == null) {
            return;
        }

        ApiService apiService =
                RetrofitClient.getClient().create(ApiService.class);

        notificationCall = apiService.getNotifications();

        notificationCall.enqueue(new Callback<NotificationResponse>() {
            @Override
            public void onResponse(
                    Call<NotificationResponse> call,
                    Response<NotificationResponse> response
            ) {
                if (!isAdded()) {
                    return;
                }

                NotificationResponse body = response.body();

                // An unsuccessful or empty response hides the badge instead of leaving a stale
                // count.
                if (!response.isSuccessful()
                        || body == null
                        || body.getNotifications() == null) {
                    tvNotificationBadge.setVisibility(View.GONE);
                    return;
                }

                List<NotificationItem> list = body.getNotifications();
                int lastSeenId = NotificationPref.getLastSeenId(requireContext());
                int unreadCount = 0;

                // Counts notifications whose id is above the stored last-seen id: with last-seen 5
                // and ids 3, 6 and 7 the badge shows 2. Counts above 99 show as "99+".
                for (NotificationItem item : list) {
                    if (item.getId() > lastSeenId) {
                        unreadCount++;
                    }
                }

                if (unreadCount > 0) {
                    tvNotificationBadge.setVisibility(View.VISIBLE);
                    tvNotificationBadge.setText(unreadCount > 99 ? "99+" : String.valueOf(unreadCount));
                } else {
                    tvNotificationBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                if (isAdded() && !call.isCanceled()) {
                    tvNotificationBadge.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCategoryClick(CategoryItem item) {
        if (item == null) {
            return;
        }

        // The extras "title" and "category_id" carry the tapped category's name and id to the
        // channel list screen.
        Intent intent = new Intent(requireContext(), CategoryChannelsActivity.class);
        intent.putExtra("title", item.getName());
        intent.putExtra("category_id", item.getId());
        startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView reads back.
        outState.putString("searchQuery", searchQuery);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // isLoading is reset here because the cancelled call's callbacks return without clearing
        // it, and the next view's load would otherwise be refused.
        if (categoryCall != null) {
            categoryCall.cancel();
            isLoading = false;
        }

        if (notificationCall != null) {
            notificationCall.cancel();
        }

        // Drops a pending debounced filter so it cannot run after the view is gone.
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
    }
}
