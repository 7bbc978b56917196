/*
 * Runs the app's main screen. A drawer, a bottom bar and a row of TV menu tabs all swap fragments
 * into one container, and each path keeps the bar index and tab highlight in step itself. onCreate
 * builds the views, then sets up insets, connectivity monitoring, navigation, click and back
 * handling before it shows the home fragment. A connectivity receiver and the single no-internet
 * dialog field work together: losing the network shows the dialog, and regaining it dismisses the
 * dialog and rebuilds the current fragment. Drawer items open settings dialogs backed by shared
 * preferences, fetch links from the server through Retrofit, or start the player with a typed
 * stream URL, while on a TV the key handling and delayed focus requests move focus between menu,
 * drawer and content.
 */
package com.beltalor.livetvzon;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.beltalor.livetvzon.data.ApiService;
import com.beltalor.livetvzon.data.RetrofitClient;
import com.beltalor.livetvzon.model.AppConfigResponse;
import com.beltalor.livetvzon.model.AppUpdateResponse;
import com.beltalor.livetvzon.player.PlayerActivity;
import com.beltalor.livetvzon.ui.home.CategoriesFragment;
import com.beltalor.livetvzon.ui.home.FavouriteFragment;
import com.beltalor.livetvzon.ui.home.HomeFragment;
import com.beltalor.livetvzon.ui.home.NotificationsFragment;
import com.beltalor.livetvzon.ui.home.PlaylistsFragment;
import com.beltalor.livetvzon.ui.home.SportsFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.Continue;
import com.onesignal.OneSignal;

import me.ibrahimsn.lib.OnItemSelectedListener;
import me.ibrahimsn.lib.SmoothBottomBar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {

    /**
     * Each settings dialog reads and writes its own preferences file under one of these names, so
     * keys in one file cannot clash with another.
     */
    private static final String PREF_FLOATING = "floating_player_pref";
    private static final String PREF_PLAYER_SETTINGS = "player_settings_pref";
    private static final String PREF_ONESIGNAL = "onesignal_prefs";

    /**
     * Every view field below may be null if the inflated layout has no view with that id, which is
     * why each setup step and click path checks for null before using it.
     */
    private DrawerLayout drawer;
    private SmoothBottomBar bottomBar;

    private TextView navLiveEvents;
    private TextView navSports;
    private TextView navCategories;
    private TextView navFavorites;

    private ImageView btnDrawer;
    private ImageView btnSearch;

    private NavigationView navView;

    /**
     * Kept in a field so onDestroy can unregister the same instance that setupNetworkMonitoring
     * registered.
     */
    private BroadcastReceiver networkReceiver;
    /**
     * Holds the one no-internet dialog. showNoInternetDialog returns early while it is showing,
     * and the back handler ignores back presses during that time.
     */
    private Dialog noInternetDialog;

    /**
     * Root view padding as declared in the layout, captured in initViews before any insets arrive,
     * so the insets listener adds system-bar sizes to this base rather than to padding it has
     * already enlarged.
     */
    private int mainPaddingStart = 0;
    private int mainPaddingTop = 0;
    private int mainPaddingEnd = 0;
    private int mainPaddingBottom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is drawn behind the system bars from here on, which is why applyWindowInsets
        // pads the root view by the bar sizes.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        // 🔔 Ask OneSignal Notification Permission
        SharedPreferences prefs = getSharedPreferences(PREF_ONESIGNAL, MODE_PRIVATE);
        // The flag is written inside the permission callback whatever the user answers, so once a
        // request has completed it is not made again on later launches; passing false keeps
        // OneSignal from sending the user to system settings instead of asking.
        boolean hasAsked = prefs.getBoolean("has_asked_permission", false);

        if (!hasAsked) {
            OneSignal.getNotifications().requestPermission(false, Continue.with(r ->
                    prefs.edit().putBoolean("has_asked_permission", true).apply()));
        }

        // initViews must run first: the insets listener uses the padding it captures, and every
        // later setup step reads the view fields it fills.
        initViews();
        applyWindowInsets();
        setupNetworkMonitoring();
        setupNavigationDrawer();
        setupBottomBar();
        setupClickListeners();
        setupBackPress();

        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was in the container, and loading Home again would replace it.
        if (savedInstanceState == null) {
            loadFragment(new HomeFragment(), false);

            if (bottomBar != null) {
                // Home is loaded without a back-stack entry, and index 0 plus the Live Events
                // highlight keep both navigation rows showing it as the current screen.
                bottomBar.setItemActiveIndex(0);
            }

            updateTvMenuSelection(R.id.navLiveEvents);
        }

        if (isTelevision() && navLiveEvents != null) {
            // post() defers the request until the view is attached and laid out, so a D-pad user
            // starts on the Live Events tab.
            navLiveEvents.post(() -> navLiveEvents.requestFocus());
        }

        // Checked once at startup so the dialog appears without waiting for a connectivity
        // broadcast; if the receiver also fires, showNoInternetDialog sees the dialog already
        // showing and returns.
        if (!isNetworkAvailable()) {
            showNoInternetDialog();
        }
    }

    private void initViews() {
        drawer = findViewById(R.id.drawer);
        bottomBar = findViewById(R.id.bottomBar);

        navLiveEvents = findViewById(R.id.navLiveEvents);
        navSports = findViewById(R.id.navSports);
        navCategories = findViewById(R.id.navCategories);
        navFavorites = findViewById(R.id.navFavorites);

        btnDrawer = findViewById(R.id.btnDrawer);
        btnSearch = findViewById(R.id.btnSearch);

        navView = findViewById(R.id.nav_view);

        View mainView = findViewById(R.id.main);
        if (mainView != null) {
            mainPaddingStart = mainView.getPaddingStart();
            mainPaddingTop = mainView.getPaddingTop();
            mainPaddingEnd = mainView.getPaddingEnd();
            mainPaddingBottom = mainView.getPaddingBottom();
        }
    }

    /**
     * True only when the system reports television UI mode. It decides whether the drawer is
     * focusable in touch mode and whether opening or closing the drawer moves focus afterwards.
     */
    private boolean isTelevision() {
        UiModeManager uiModeManager =
                (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);

        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private void applyWindowInsets() {
        View mainView = findViewById(R.id.main);
        if (mainView == null) return;

        // The listener can run many times, for example when bars show or hide, and starting from
        // the saved base each time keeps padding from growing: a base top padding of 16 px and a
        // 63 px status bar give 79 px on every call, not 79 then 142.
        ViewCompat.setOnApplyWindowInsetsListener(mainView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(
                    mainPaddingStart + systemBars.left,
                    mainPaddingTop + systemBars.top,
                    mainPaddingEnd + systemBars.right,
                    mainPaddingBottom + systemBars.bottom
            );

            // Returning the insets unconsumed lets child views receive them too.
            return insets;
        });
    }

    private void setupNavigationDrawer() {
        if (navView == null) return;

        // A null tint list shows each menu icon in its own colours instead of one tint.
        navView.setItemIconTintList(null);
        navView.setFocusable(true);
        // Focusable in touch mode only on TV, so the drawer can accept the delayed focus request
        // from openDrawer there.
        navView.setFocusableInTouchMode(isTelevision());

        navView.setNavigationItemSelectedListener(item -> {
            // Checking the item makes the drawer highlight it, and returning true keeps that item
            // shown as selected.
            item.setChecked(true);
            handleDrawer(item);
            return true;
        });
    }

    private void setupBottomBar() {
        if (bottomBar == null) return;

        // Positions map 0 to Home, 1 to Sports and 2 to Categories, the same indices handleDrawer
        // sets; any other position is reported as not handled.
        bottomBar.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public boolean onItemSelect(int i) {
                if (i == 0) {
                    loadFragment(new HomeFragment(), false);
                    updateTvMenuSelection(R.id.navLiveEvents);
                    return true;

                } else if (i == 1) {
                    loadFragment(new SportsFragment(), false);
                    updateTvMenuSelection(R.id.navSports);
                    return true;

                } else if (i == 2) {
                    loadFragment(new CategoriesFragment(), false);
                    updateTvMenuSelection(R.id.navCategories);
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * Each TV tab repeats its bottom-bar item's work, but the tabs do not change the bar's active
     * index; the favourites tab differs by pushing onto the back stack through
     * openFavouriteFragment.
     */
    private void setupClickListeners() {
        if (btnDrawer != null) {
            btnDrawer.setOnClickListener(v -> openDrawer());
        }

        if (btnSearch != null) {
            btnSearch.setOnClickListener(v -> showSearchDialog());
        }

        if (navLiveEvents != null) {
            navLiveEvents.setOnClickListener(v -> {
                loadFragment(new HomeFragment(), false);
                updateTvMenuSelection(R.id.navLiveEvents);
            });
        }

        if (navSports != null) {
            navSports.setOnClickListener(v -> {
                loadFragment(new SportsFragment(), false);
                updateTvMenuSelection(R.id.navSports);
            });
        }

        if (navCategories != null) {
            navCategories.setOnClickListener(v -> {
                loadFragment(new CategoriesFragment(), false);
                updateTvMenuSelection(R.id.navCategories);
            });
        }

        if (navFavorites != null) {
            navFavorites.setOnClickListener(v -> {
                openFavouriteFragment();
                updateTvMenuSelection(R.id.navFavorites);
            });
        }
    }

    /**
     * Back is handled in priority order: ignored while the no-internet dialog shows, then used to
     * close an open drawer, then to pop a back-stack fragment, and only with an empty back stack
     * does it finish the activity. Home, Sports and Categories load without back-stack entries, so
     * back from them exits.
     */
    private void setupBackPress() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (noInternetDialog != null && noInternetDialog.isShowing()) {
                    return;
                }

                if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
                    closeDrawer();
                    return;
                }

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Gives the selected background to the one tab whose id matches and the normal background to
     * the other three; an id matching none of them leaves all four normal. Nothing changes unless
     * all four tabs exist.
     */
    private void updateTvMenuSelection(int selectedId) {
        if (navLiveEvents == null || navSports == null || navCategories == null || navFavorites == null) {
            return;
        }

        navLiveEvents.setBackgroundResource(
                selectedId == R.id.navLiveEvents
                        ? R.drawable.bg_tv_menu_selected
                        : R.drawable.bg_tv_menu_normal
        );

        navSports.setBackgroundResource(
                selectedId == R.id.navSports
                        ? R.drawable.bg_tv_menu_selected
                        : R.drawable.bg_tv_menu_normal
        );

        navCategories.setBackgroundResource(
                selectedId == R.id.navCategories
                        ? R.drawable.bg_tv_menu_selected
                        : R.drawable.bg_tv_menu_normal
        );

        navFavorites.setBackgroundResource(
                selectedId == R.id.navFavorites
                        ? R.drawable.bg_tv_menu_selected
                        : R.drawable.bg_tv_menu_normal
        );
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are acted on; key-up events go straight to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {

            // The menu key toggles the drawer and is always consumed. With a null drawer it goes
            // to closeDrawer, which returns at once.
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if (drawer != null && !drawer.isDrawerOpen(GravityCompat.START)) {
                    openDrawer();
                } else {
                    closeDrawer();
                }
                return true;
            }

            View currentFocus = getCurrentFocus();

            if (currentFocus != null) {
                int focusId = currentFocus.getId();

                // D-pad down from the top menu moves focus into the content area
                if (focusId == R.id.btnDrawer
                        || focusId == R.id.navLiveEvents
                        || focusId == R.id.navSports
                        || focusId == R.id.navCategories
                        || focusId == R.id.navFavorites
                        || focusId == R.id.btnSearch) {

                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // findViewById searches the whole activity hierarchy, so this reaches
                        // views inside the current fragment. The three ids are tried in order and
                        // the first that exists gets focus; if none exists, the key falls through
                        // to normal focus search.
                        View contentFocus = findViewById(R.id.btnAll);

                        if (contentFocus == null) {
                            contentFocus = findViewById(R.id.recyclerTopIcons);
                        }

                        if (contentFocus == null) {
                            contentFocus = findViewById(R.id.recyclerMatches);
                        }

                        if (contentFocus != null) {
                            contentFocus.requestFocus();
                            return true;
                        }
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private void setupNetworkMonitoring() {
        // Each broadcast checks the active network again instead of reading the intent. A
        // connected broadcast reloads the current fragment even if no dialog was showing.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean connected = isNetworkAvailable();

                if (!connected) {
                    showNoInternetDialog();
                } else {
                    dismissNoInternetDialogIfShowing();
                    reloadCurrentFragment();
                }
            }
        };

        // Registered without a handler, so onReceive runs on the main thread and can show dialogs
        // and run fragment transactions directly.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Returns false when the service is missing, there is no active network, or the lookup throws,
     * so any failure counts as offline.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

            if (cm == null) return false;

            NetworkInfo networkInfo = cm.getActiveNetworkInfo();

            return networkInfo != null && networkInfo.isConnected();

        } catch (Exception e) {
            return false;
        }
    }

    private void showNoInternetDialog() {
        // Skipped while the activity is finishing, because its window is going away.
        if (isFinishing()) return;

        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            return;
        }

        // A new dialog is built only when the old one is not showing. It cannot be cancelled by
        // back or outside taps, so only Retry or regained connectivity closes it.
        noInternetDialog = new Dialog(this);
        noInternetDialog.setContentView(R.layout.dialog_no_internet);
        noInternetDialog.setCancelable(false);

        if (noInternetDialog.getWindow() != null) {
            noInternetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        MaterialButton btnRetry =
                noInternetDialog.findViewById(R.id.btnRetry);

        if (btnRetry != null) {
            // Retry checks the network itself instead of waiting for a broadcast. On success it
            // dismisses and reloads just as the receiver does; otherwise the dialog stays open
            // with a Toast.
            btnRetry.setOnClickListener(v -> {
                if (isNetworkAvailable()) {
                    dismissNoInternetDialogIfShowing();
                    reloadCurrentFragment();
                } else {
                    Toast.makeText(this, "Internet not connected!", Toast.LENGTH_SHORT).show();
                }
            });
        }

        noInternetDialog.show();

        if (noInternetDialog.getWindow() != null) {
            // The width is set after show() so it applies to the shown window: 90% of a 1080 px
            // wide screen gives 972 px, and the height wraps the content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90f);
            noInternetDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (btnRetry != null) {
            // Posted so the request runs after the dialog's views are laid out, which puts a D-pad
            // user on Retry straight away.
            btnRetry.post(btnRetry::requestFocus);
        }
    }

    private void dismissNoInternetDialogIfShowing() {
        if (noInternetDialog != null && noInternetDialog.isShowing()) {
            noInternetDialog.dismiss();
        }
    }

    /**
     * Dispatches a drawer item by id, and an id not listed does nothing. The drawer is closed
     * after every branch, including exit.
     */
    private void handleDrawer(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_favorites) {
            openFavouriteFragment();
            updateTvMenuSelection(R.id.navFavorites);

        } else if (id == R.id.network_stream_nav) {
            showNetworkStreamDialog();

        } else if (id == R.id.playlistsFragment) {
            // Playlists is the one drawer destination pushed onto the back stack, so back returns
            // to the previous screen; it highlights the Categories position in both the bar and
            // the TV tabs.
            loadFragment(new PlaylistsFragment(), true);

            if (bottomBar != null) {
                bottomBar.setItemActiveIndex(2);
            }

            updateTvMenuSelection(R.id.navCategories);

        } else if (id == R.id.score_nav) {
            // Loads Sports the same way as bottom-bar position 1 and sets that index so the bar
            // matches the screen.
            loadFragment(new SportsFragment(), false);

            if (bottomBar != null) {
                bottomBar.setItemActiveIndex(1);
            }

            updateTvMenuSelection(R.id.navSports);

        } else if (id == R.id.multi_pip) {
            showFloatingPlayerDialog();

        } else if (id == R.id.force_low) {
            showLowQualityDialog();

        } else if (id == R.id.theme_nav) {
            Toast.makeText(this, "Theme coming soon!", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.dmca_nav) {
            showPolicyDialog(R.layout.dialog_copyright);

        } else if (id == R.id.privacy_nav) {
            showPolicyDialog(R.layout.dialog_privacy_policy);

        } else if (id == R.id.disclaimer_nav) {
            showPolicyDialog(R.layout.dialog_disclaimer);

        } else if (id == R.id.terms_nav) {
            showPolicyDialog(R.layout.dialog_terms);

        } else if (id == R.id.telegram_nav) {
            fetchDynamicLinkAndOpen("telegram");

        } else if (id == R.id.request_channel_nav) {
            fetchDynamicLinkAndOpen("request_channel");

        } else if (id == R.id.email_nav) {
            fetchDynamicLinkAndOpen("email");

        } else if (id == R.id.rate_nav) {
            fetchDynamicLinkAndOpen("rate");

        } else if (id == R.id.share_nav) {
            fetchDynamicLinkAndOpen("share");

        } else if (id == R.id.update_nav) {
            fetchUpdateUrlAndOpen();

        } else if (id == R.id.exit_nav) {
            finish();
        }

        closeDrawer();
    }

    /**
     * Shows one of the static text layouts. If the layout has no btnOk, the dialog can still be
     * closed by back or an outside tap, since AlertDialog is cancelable by default.
     */
    private void showPolicyDialog(int layoutId) {
        View dialogView = LayoutInflater.from(this).inflate(layoutId, null, false);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.NetworkStreamDialogTheme)
                .setView(dialogView)
                .create();

        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        View btnOk = dialogView.findViewById(R.id.btnOk);

        if (btnOk != null) {
            btnOk.setOnClickListener(v -> dialog.dismiss());
            btnOk.post(btnOk::requestFocus);
        }

        dialog.show();
    }

    /**
     * Every link action fetches fresh settings from the server rather than using a cached copy,
     * and actionType picks which field to open. Retrofit on Android delivers these callbacks on
     * the main thread, so Toasts and startActivity run here directly.
     */
    private void fetchDynamicLinkAndOpen(String actionType) {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            showNoInternetDialog();
            return;
        }

        RetrofitClient.getClient()
                .create(ApiService.class)
                .getAppSettings()
                .enqueue(new Callback<AppConfigResponse>() {
                    @Override
                    public void onResponse(
                            @NonNull Call<AppConfigResponse> call,
                            @NonNull Response<AppConfigResponse> response
                    ) {
                        // An error HTTP code or an empty body ends with a Toast, and nothing is
                        // opened.
                        if (!response.isSuccessful() || response.body() == null) {
                            Toast.makeText(MainActivity.this, "Server error", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        AppConfigResponse data = response.body();

                        // A false status inside a successful response also counts as failure.
                        if (!data.status) {
                            Toast.makeText(MainActivity.this, "Failed to load link", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // An actionType with no case here does nothing once the response arrives.
                        switch (actionType) {
                            case "telegram":
                                openUrl(data.telegramUrl);
                                break;

                            case "rate":
                                openUrl(data.appRateUrl);
                                break;

                            case "email":
                                // Email actions build a mailto URI, which openUrl hands to
                                // whatever app handles it.
                                openUrl("mailto:" + data.supportEmail);
                                break;

                            case "share":
                                // Share sends the URL as text through a chooser instead of opening
                                // it.
                                shareApp(data.appShareUrl);
                                break;

                            case "request_channel":
                                openUrl("mailto:" + data.requestChannelEmail + "?subject=Channel Request");
                                break;
                        }
                    }

                    @Override
                    public void onFailure(
                            @NonNull Call<AppConfigResponse> call,
                            @NonNull Throwable t
                    ) {
                        Toast.makeText(MainActivity.this, "Connection failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void fetchUpdateUrlAndOpen() {
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
            showNoInternetDialog();
            return;
        }

        RetrofitClient.getClient()
                .create(ApiService.class)
                .checkUpdate()
                .enqueue(new Callback<AppUpdateResponse>() {
                    @Override
                    public void onResponse(
                            @NonNull Call<AppUpdateResponse> call,
                            @NonNull Response<AppUpdateResponse> response
                    ) {
                        if (!response.isSuccessful() || response.body() == null) {
                            Toast.makeText(MainActivity.this, "Failed to load update info", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        AppUpdateResponse data = response.body();

                        // A missing or empty URL gets the same message as a false status. The URL
                        // is trimmed before opening because surrounding spaces would become part
                        // of the parsed URI.
                        if (!data.status || TextUtils.isEmpty(data.updateUrl)) {
                            Toast.makeText(MainActivity.this, "Update link not available", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        openUrl(data.updateUrl.trim());
                    }

                    @Override
                    public void onFailure(
                            @NonNull Call<AppUpdateResponse> call,
                            @NonNull Throwable t
                    ) {
                        Toast.makeText(MainActivity.this, "Server connection failed", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Collects a stream URL plus optional request headers and DRM settings, then hands them to
     * PlayerActivity as string extras.
     */
    private void showNetworkStreamDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_network_stream, null, false);

        EditText etStreamUrl = dialogView.findViewById(R.id.etStreamUrl);
        CheckBox cbAdvanceOptions = dialogView.findViewById(R.id.cbAdvanceOptions);
        LinearLayout advancedContainer = dialogView.findViewById(R.id.advancedContainer);

        EditText etUserAgent = dialogView.findViewById(R.id.etUserAgent);
        EditText etReferrer = dialogView.findViewById(R.id.etReferrer);
        EditText etOrigin = dialogView.findViewById(R.id.etOrigin);
        EditText etDrmLicenseUrl = dialogView.findViewById(R.id.etDrmLicenseUrl);

        AutoCompleteTextView actDrmType = dialogView.findViewById(R.id.actDrmType);

        TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
        TextView btnPlay = dialogView.findViewById(R.id.btnPlay);

        // The DRM field is an auto-complete, so these three names are only suggestions; whatever
        // text the field holds is passed on as the type.
        String[] drmTypes = new String[]{
                "ClearKey",
                "Widevine",
                "PlayReady"
        };

        ArrayAdapter<String> drmAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_list_item_1,
                drmTypes
        );

        actDrmType.setAdapter(drmAdapter);
        // Passing false sets the default text without filtering the list or opening the dropdown.
        actDrmType.setText("ClearKey", false);

        if (advancedContainer != null) {
            // The advanced fields start hidden. The checkbox only toggles their visibility, and
            // their values are read whether they are shown or not.
            advancedContainer.setVisibility(View.GONE);
        }

        if (cbAdvanceOptions != null) {
            cbAdvanceOptions.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (advancedContainer != null) {
                    advancedContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
        }

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.NetworkStreamDialogTheme)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (btnCancel != null) {
            btnCancel.setOnClickListener(v -> dialog.dismiss());
        }

        if (btnPlay != null) {
            btnPlay.setOnClickListener(v -> {
                String streamUrl = etStreamUrl != null
                        ? etStreamUrl.getText().toString().trim()
                        : "";

                if (TextUtils.isEmpty(streamUrl)) {
                    if (etStreamUrl != null) {
                        etStreamUrl.setError("Enter stream url");
                        etStreamUrl.requestFocus();
                    }
                    return;
                }

                if (!streamUrl.startsWith("http://") && !streamUrl.startsWith("https://")) {
                    if (etStreamUrl != null) {
                        etStreamUrl.setError("Enter valid url");
                        etStreamUrl.requestFocus();
                    }
                    return;
                }

                if (!isNetworkAvailable()) {
                    Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
                    showNoInternetDialog();
                    return;
                }

                // Blank optional fields are sent as empty strings, never as null.
                String userAgent = etUserAgent != null
                        ? etUserAgent.getText().toString().trim()
                        : "";

                String referrer = etReferrer != null
                        ? etReferrer.getText().toString().trim()
                        : "";

                String origin = etOrigin != null
                        ? etOrigin.getText().toString().trim()
                        : "";

                String drmLicenseUrl = etDrmLicenseUrl != null
                        ? etDrmLicenseUrl.getText().toString().trim()
                        : "";

                String drmType = actDrmType != null
                        ? actDrmType.getText().toString().trim()
                        : "ClearKey";

                // PlayerActivity reads these extras by key, so the key strings here must match the
                // ones it looks up.
                Intent intent = new Intent(this, PlayerActivity.class);

                intent.putExtra("stream_url", streamUrl);

                intent.putExtra("extra_user_agent", userAgent);
                intent.putExtra("extra_referrer", referrer);
                intent.putExtra("extra_origin", origin);
                intent.putExtra("extra_drm_license_url", drmLicenseUrl);
                intent.putExtra("extra_drm_type", drmType);

                startActivity(intent);
                dialog.dismiss();
            });
        }

        dialog.show();
    }

    /**
     * Settings are saved as soon as they change; there is no confirm step, and Close only
     * dismisses the dialog.
     */
    private void showFloatingPlayerDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_floating_player, null, false);

        TextView btnClose = dialogView.findViewById(R.id.btnClose);
        TextView tvMaxFloatingWindows = dialogView.findViewById(R.id.tvMaxFloatingWindows);
        Spinner spinner = dialogView.findViewById(R.id.spinnerFloatingWindows);
        SwitchCompat floatingSwitch = dialogView.findViewById(R.id.switchFloatingPlayer);

        // Only the chosen position is stored, under floating_count_index: 0 is Disable and 4 is
        // the five-window maximum.
        String[] windowCounts = {
                "Disable",
                "TWO",
                "Three",
                "FOUR",
                "FIVE (MAX)"
        };

        spinner.setAdapter(new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                windowCounts
        ));

        SharedPreferences prefs = getSharedPreferences(PREF_FLOATING, MODE_PRIVATE);

        boolean enabled = prefs.getBoolean("floating_enabled", false);
        int selectedIndex = prefs.getInt("floating_count_index", 0);

        // setChecked runs before the switch listener is attached, so restoring the saved state
        // does not write it back. While the switch is off, the spinner and its label are dimmed to
        // 45% opacity and the spinner is disabled.
        floatingSwitch.setChecked(enabled);
        spinner.setSelection(selectedIndex);

        if (tvMaxFloatingWindows != null) {
            tvMaxFloatingWindows.setAlpha(enabled ? 1.0f : 0.45f);
        }

        spinner.setEnabled(enabled);
        spinner.setAlpha(enabled ? 1.0f : 0.45f);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.NetworkStreamDialogTheme)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        floatingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (tvMaxFloatingWindows != null) {
                tvMaxFloatingWindows.setAlpha(isChecked ? 1.0f : 0.45f);
            }

            spinner.setEnabled(isChecked);
            spinner.setAlpha(isChecked ? 1.0f : 0.45f);

            prefs.edit()
                    .putBoolean("floating_enabled", isChecked)
                    .apply();
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id
            ) {
                // Stores the spinner position directly as the index into windowCounts.
                prefs.edit()
                        .putInt("floating_count_index", position)
                        .apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (btnClose != null) {
            btnClose.setOnClickListener(v -> dialog.dismiss());
        }

        dialog.show();
    }

    /**
     * Follows the same pattern as the floating player dialog: the switch shows the saved flag, and
     * each change is written at once to the player settings file.
     */
    private void showLowQualityDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_low_quality_mode, null, false);

        TextView btnClose = dialogView.findViewById(R.id.btnClose);
        SwitchCompat lowQualitySwitch = dialogView.findViewById(R.id.switchLowQuality);

        SharedPreferences prefs = getSharedPreferences(PREF_PLAYER_SETTINGS, MODE_PRIVATE);

        boolean saved = prefs.getBoolean("low_quality_enabled", false);
        lowQualitySwitch.setChecked(saved);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.NetworkStreamDialogTheme)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        lowQualitySwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                prefs.edit()
                        .putBoolean("low_quality_enabled", isChecked)
                        .apply()
        );

        if (btnClose != null) {
            btnClose.setOnClickListener(v -> dialog.dismiss());
        }

        dialog.show();
    }

    /**
     * A non-empty keyword is only shown back in a Toast before the dialog closes; an empty one
     * puts an error on the field and keeps the dialog open.
     */
    private void showSearchDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_search_tv, null, false);

        EditText etSearch = dialogView.findViewById(R.id.etSearch);
        TextView btnClose = dialogView.findViewById(R.id.btnClose);
        TextView btnSearchAction = dialogView.findViewById(R.id.btnSearchAction);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.NetworkStreamDialogTheme)
                .setView(dialogView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        if (btnClose != null) {
            btnClose.setOnClickListener(v -> dialog.dismiss());
        }

        if (btnSearchAction != null) {
            btnSearchAction.setOnClickListener(v -> {
                String keyword = etSearch != null
                        ? etSearch.getText().toString().trim()
                        : "";

                if (TextUtils.isEmpty(keyword)) {
                    if (etSearch != null) {
                        etSearch.setError("Enter search text");
                        etSearch.requestFocus();
                    }
                    return;
                }

                Toast.makeText(this, "Search: " + keyword, Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            });
        }

        if (etSearch != null) {
            // Enter or D-pad centre on the field runs the search button's click path. Returning
            // false for other keys, or when the button is missing, lets the field handle them
            // normally.
            etSearch.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {

                    if (btnSearchAction != null) {
                        btnSearchAction.performClick();
                        return true;
                    }
                }
                return false;
            });
        }

        // Focus goes to the field once the dialog is shown, since the field has no window to take
        // focus before then.
        dialog.setOnShowListener(d -> {
            if (etSearch != null) {
                etSearch.requestFocus();
            }
        });

        dialog.show();
    }

    /**
     * replace removes whatever fragment is in the container. With addToBackStack the transaction
     * is recorded under the fragment's simple class name so back undoes it; without it the old
     * screen is discarded. commit() runs asynchronously and, unlike commitAllowingStateLoss,
     * throws if called after state is saved.
     */
    public void loadFragment(Fragment fragment, boolean addToBackStack) {
        if (fragment == null) return;

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment);

        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }

        transaction.commit();
    }

    /**
     * Shorthand that never adds to the back stack.
     */
    public void loadFragment(Fragment fragment) {
        loadFragment(fragment, false);
    }

    /**
     * On TV the focus request waits 250 ms so the drawer is open before focus moves to its menu.
     */
    public void openDrawer() {
        if (drawer == null) return;

        drawer.openDrawer(GravityCompat.START);

        if (isTelevision()) {
            drawer.postDelayed(() -> {
                if (navView != null) {
                    navView.requestFocus();
                }
            }, 250);
        }
    }

    /**
     * On TV, focus returns to the Live Events tab after 180 ms, whichever tab is highlighted.
     */
    public void closeDrawer() {
        if (drawer == null) return;

        drawer.closeDrawer(GravityCompat.START);

        if (isTelevision()) {
            drawer.postDelayed(() -> {
                if (navLiveEvents != null) {
                    navLiveEvents.requestFocus();
                }
            }, 180);
        }
    }

    /**
     * Both screens are pushed onto the back stack, so back returns to whatever was shown before.
     */
    public void openNotificationsFragment() {
        loadFragment(new NotificationsFragment(), true);
    }

    public void openFavouriteFragment() {
        loadFragment(new FavouriteFragment(), true);
    }

    public void reloadCurrentFragment() {
        // Null when the container holds no fragment, and then nothing happens.
        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // Detach and attach keep the same fragment instance but rebuild its view, so it loads its
        // content again. They go in separate transactions: in one, they cancel each other out.
        // The connectivity receiver can call this in the background after the state is saved,
        // and the reload leaves nothing to save, so losing it is allowed.
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .detach(fragment)
                    .commitAllowingStateLoss();
            getSupportFragmentManager()
                    .beginTransaction()
                    .attach(fragment)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Any failure to start, such as no app handling the URI or a null URL making Uri.parse throw,
     * shows a Toast instead of crashing.
     */
    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "Cannot open link", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The chooser lets the user pick the target app each time; the shared text is the URL exactly
     * as the server sent it.
     */
    private void shareApp(String shareUrl) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareUrl);

            startActivity(Intent.createChooser(intent, "Share App"));
        } catch (Exception e) {
            Toast.makeText(this, "Unable to share app", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed first so the dialog's window is not left attached to a destroyed activity.
        dismissNoInternetDialogIfShowing();

        if (networkReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, so that case is swallowed.
            try {
                unregisterReceiver(networkReceiver);
            } catch (Exception ignored) {
            }
        }

        super.onDestroy();
    }
}
