/*
 * Plays a live stream with Media3 ExoPlayer and lets the viewer switch servers, switch matches,
 * pick tracks, lock the screen and use picture-in-picture. onCreate reads the stream URL, DRM
 * fields and match list from the launching Intent, builds a player with a capped track selector
 * and an HTTP source that carries optional headers, then wires controller buttons, touch gestures,
 * D-pad keys and a list of the other matches. Each stream change (server chip, another match,
 * Retry, first launch) goes through playSource, which replaces the MediaItem and resets track
 * choices. One loadingLayout serves as both the delayed buffering spinner and the status message;
 * the mainHandler runnables and the isSwitchingSource flag decide when it shows or fades. The
 * isLocked and isInPip flags decide which controls respond.
 */
package com.beltalor.livetvzon.player;

import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.MatchItem;
import com.beltalor.livetvzon.model.StreamSource;
import com.beltalor.livetvzon.ui.adapters.PlayerMatchAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * All work happens on the main thread: the handler is bound to the main Looper, and the player is
 * built here, so its listener callbacks arrive on that same thread.
 */
public class PlayerActivity extends AppCompatActivity {

    private static final String TAG = "PlayerActivity";
    /**
     * One rewind or forward step, used by the buttons, the media keys and double taps. The "+10s"
     * and "-10s" labels in seekPlayer are written separately and do not follow this value.
     */
    private static final long SEEK_MS = 10_000;
    /**
     * The controller hides itself 3.2 s after the last interaction.
     */
    private static final int CONTROLLER_TIMEOUT_MS = 3200;
    /**
     * Buffering that ends within 450 ms never shows the spinner, because STATE_READY cancels the
     * pending show before it fires.
     */
    private static final long LOADING_SHOW_DELAY_MS = 450;

    /**
     * Brightness is a window fraction from 0 to 1. Steps of 0.05 give 20 steps from the floor to
     * full, and the 0.05 floor keeps the screen from going fully dark. The default of 0.50 is the
     * starting point when the window has no brightness override of its own.
     */
    private static final float BRIGHTNESS_STEP = 0.05f;
    private static final float MIN_BRIGHTNESS = 0.05f;
    private static final float MAX_BRIGHTNESS = 1.0f;
    private static final float DEFAULT_BRIGHTNESS = 0.50f;
    /**
     * A player volume multiplier of 1.0 means full volume. It does not touch the system volume,
     * which adjustVolume changes.
     */
    private static final float DEFAULT_PLAYER_VOLUME = 1.0f;

    private PlayerView playerView;
    private View playerHolder;
    private LinearLayout bottomContent;

    private HorizontalScrollView sourceScroll;
    private LinearLayout sourceChipContainer;
    private RecyclerView recyclerMatches;

    private View gestureOverlay;
    private ImageView ivGestureIcon;
    private TextView tvGestureValue;
    private ImageView btnUnlockOverlay;

    private LinearLayout loadingLayout;
    private ProgressBar loadingBar;
    private TextView tvLoadingText;

    private ImageView ivWatermarkLogo;

    private LinearLayout errorOverlay;
    private TextView tvErrorMessage;
    private View btnRetryError;

    private ImageButton btnPlayPause;
    private ImageButton btnRew;
    private ImageButton btnFfwd;
    private ImageButton btnCrop;
    private ImageButton btnNext;
    private ImageButton btnPrev;

    private ImageView btnBack;
    private ImageView btnVolume;
    private ImageView btnLock;
    private ImageView btnCast;
    private ImageView btnScreen;
    private ImageView btnFullscreen;
    private ImageView btnSettings;

    /**
     * Copies of the server chips inside the controller. applyScreenModeUi shows them only in
     * landscape, where bottomContent is hidden.
     */
    private HorizontalScrollView sourceScrollInside;
    private LinearLayout sourceChipContainerInside;

    private ExoPlayer player;

    /**
     * The stream now loaded. A null or empty streamUrl makes playSource show "Stream not
     * available" instead of playing.
     */
    private String streamUrl;
    private String licenseUrl;
    private String drmScheme;
    /**
     * Index into currentMatchItem.getStreams(). It marks the selected chip and lets a click on
     * that chip be ignored.
     */
    private int currentStreamIndex = 0;

    private MatchItem currentMatchItem;
    /**
     * The full list in Intent order, walked by the next and previous buttons. It can be null if
     * the Intent had no match_list.
     */
    private ArrayList<MatchItem> playerMatchList;
    /**
     * The same matches minus the current one. This list instance is handed to the adapter, so
     * updateDisplayMatchList refills it in place and never replaces it.
     */
    private ArrayList<MatchItem> displayMatchList = new ArrayList<>();

    private PlayerMatchAdapter matchAdapter;

    private boolean isMuted = false;
    private boolean isLocked = false;
    private boolean isInPip = false;
    /**
     * Set by switchVideo and by chip clicks. While it is true, the timed auto-hide does nothing
     * and STATE_IDLE leaves the loading layout up, so the "Switching..." text stays until playback
     * starts, ends or fails.
     */
    private boolean isSwitchingSource = false;
    /**
     * The resize mode in landscape: true gives FIT, false gives FILL. Portrait always uses FIT
     * whatever this holds.
     */
    private boolean isVideoFit = false;

    private AudioManager audioManager;
    /**
     * -1 means the window brightness has not been read yet; adjustBrightness fills it in on the
     * first swipe.
     */
    private float currentBrightness = -1f;
    /**
     * The player volume to restore on unmute. toggleMute never stores 0 here.
     */
    private float lastPlayerVolume = DEFAULT_PLAYER_VOLUME;

    private GestureDetectorCompat gestureDetector;

    // Quality tracks selectors
    private DefaultTrackSelector trackSelector;
    /**
     * The dialog's committed choice for each track type. -1 means Auto and -2 means None (None
     * exists only for video and text). Any other group value counts only the groups of that type,
     * in the order of player.getCurrentTracks(). playSource resets all six to -1.
     */
    private int selectedVideoGroup = -1;
    private int selectedVideoTrack = -1;
    private int selectedAudioGroup = -1;
    private int selectedAudioTrack = -1;
    private int selectedTextGroup = -1;
    private int selectedTextTrack = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Hides the gesture overlay. showGestureOverlay queues it 800 ms out, and the touch listener
     * requeues it 600 ms after the finger lifts.
     */
    private final Runnable hideOverlayRunnable = () -> {
        if (gestureOverlay != null) {
            gestureOverlay.setVisibility(View.GONE);
        }
    };

    /**
     * Queued by showLoadingDelayed and removed by cancelDelayedLoading, so the spinner appears
     * only if nothing cancels it within LOADING_SHOW_DELAY_MS.
     */
    private final Runnable delayedShowLoadingRunnable = () -> {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Fades out a timed status message, but skips it while a switch is still loading. Without that
     * check, the earlier "Switching to ..." text would vanish before the new stream plays. Alpha
     * goes back to 1 after the fade, so the next plain VISIBLE shows the layout opaque.
     */
    private final Runnable hideStatusMessageRunnable = () -> {
        if (!isSwitchingSource) {
            if (loadingLayout != null) {
                loadingLayout.animate()
                        .alpha(0f)
                        .setDuration(160)
                        .withEndAction(() -> {
                            if (loadingLayout != null) {
                                loadingLayout.setVisibility(View.GONE);
                                loadingLayout.setAlpha(1f);
                            }
                        })
                        .start();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters. bindViews must run before initPlayer, which attaches the player
        // to playerView. initData must run before the adapter and chips read the match fields.
        // applyScreenModeUi needs the controller views found in initControllerViews. playSource
        // runs last, once every listener is in place.
        super.onCreate(savedInstanceState);

        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_player);

        initInsets();

        // Keeps the display awake for the whole activity, not only while video plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bindViews();
        initData();
        initPlayer();
        initControllerViews();
        initPlayerGestures();
        setupRecycler();
        applyScreenModeUi();

        updateUnlockOverlayVisibility();

        setupBackKeyHandling();

        // Catches system back gestures and the back button when they come through the dispatcher.
        // dispatchKeyEvent and the view key listeners send back keys to the same handleBackAction.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackAction();
            }
        });

        // Posted so the controller is shown and focused only after the first layout pass has
        // attached its views.
        if (playerView != null) {
            playerView.post(() -> {
                showControllerIfPossible();
                focusPrimaryControl();
            });
        }

        playSource();
    }

    private boolean isTelevision() {
        // Asks the UiModeManager on every call; many focus decisions below depend on this result.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private void initInsets() {
        View root = findViewById(R.id.main);
        if (root == null) return;

        // Reads the orientation each time insets are dispatched. Portrait pads the root clear of
        // the system bars and display cutout. Landscape uses zero padding because the bars are
        // hidden there and the video should reach the edges.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
            );

            if (!isLandscapeMode()) {
                v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            } else {
                v.setPadding(0, 0, 0, 0);
            }
            return insets;
        });
    }

    private void bindViews() {
        // Each lookup may return null, so every later use of these fields is null-checked.
        playerView = findViewById(R.id.playerView);
        playerHolder = findViewById(R.id.playerHolder);
        bottomContent = findViewById(R.id.bottomContent);

        sourceScroll = findViewById(R.id.sourceScroll);
        sourceChipContainer = findViewById(R.id.sourceChipContainer);
        recyclerMatches = findViewById(R.id.recyclerMatches);

        gestureOverlay = findViewById(R.id.gestureOverlay);
        ivGestureIcon = findViewById(R.id.ivGestureIcon);
        tvGestureValue = findViewById(R.id.tvGestureValue);
        btnUnlockOverlay = findViewById(R.id.btnUnlockOverlay);

        loadingLayout = findViewById(R.id.loadingLayout);
        loadingBar = findViewById(R.id.loadingBar);
        tvLoadingText = findViewById(R.id.tvLoadingText);
        ivWatermarkLogo = findViewById(R.id.ivWatermarkLogo);

        errorOverlay = findViewById(R.id.errorOverlay);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);
        btnRetryError = findViewById(R.id.btnRetryError);

        if (btnRetryError != null) {
            btnRetryError.setOnClickListener(v -> playSource());
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The controller never shows itself or hides on touch. The gesture detector on the video
        // surface decides when to toggle it.
        if (playerView != null) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            playerView.setUseController(true);
            playerView.setControllerAutoShow(false);
            playerView.setControllerHideOnTouch(false);
            playerView.setControllerShowTimeoutMs(CONTROLLER_TIMEOUT_MS);
            // Keeps the last frame on screen while playSource stops the old stream, so a switch
            // does not flash black.
            playerView.setKeepContentOnPlayerReset(true);

            // On TV the PlayerView takes D-pad focus but never takes focus from a touch. On other
            // devices it takes no focus at all, so touches leave no focus highlight.
            if (isTelevision()) {
                playerView.setFocusable(true);
                playerView.setFocusableInTouchMode(false);
            } else {
                playerView.setFocusable(false);
                playerView.setFocusableInTouchMode(false);
            }

            playerView.setClickable(false);
            // Children such as the controller buttons get focus first, and the PlayerView gets it
            // only when none of them takes it.
            playerView.setDescendantFocusability(PlayerView.FOCUS_AFTER_DESCENDANTS);
            playerView.requestFocus();
        }

        // Starts hidden and inert. updateUnlockOverlayVisibility turns it on only while the screen
        // is locked.
        if (btnUnlockOverlay != null) {
            btnUnlockOverlay.setVisibility(View.GONE);
            btnUnlockOverlay.setClickable(false);
            btnUnlockOverlay.setEnabled(false);
            btnUnlockOverlay.setAlpha(0f);
            setTvKeyClick(btnUnlockOverlay);
        }

        setLoadingVisibleImmediately(false, null);
    }

    private void initData() {
        // Reads two key sets for the same DRM data; the existing note names their sources. A
        // missing stream_url leaves streamUrl null, which playSource reports as unavailable.
        Intent intent = getIntent();

        streamUrl = intent.getStringExtra("stream_url");
        // A match's stream brings license_url and drm_scheme, the network-stream dialog its
        // extra_drm_license_url and extra_drm_type.
        licenseUrl = intent.hasExtra("license_url") ? intent.getStringExtra("license_url") : intent.getStringExtra("extra_drm_license_url");
        drmScheme = intent.hasExtra("drm_scheme") ? intent.getStringExtra("drm_scheme") : intent.getStringExtra("extra_drm_type");
        // Defaults to the first server when the caller gives no index.
        currentStreamIndex = intent.getIntExtra("stream_index", 0);

        // May be null. Then there are no chips, and next and previous report that nothing is
        // found.
        currentMatchItem = intent.getParcelableExtra("match_item");
        playerMatchList = intent.getParcelableArrayListExtra("match_list");

        updateDisplayMatchList();
    }

    private void updateDisplayMatchList() {
        // With no list, displayMatchList stays empty and the adapter shows nothing.
        if (playerMatchList == null) return;

        displayMatchList.clear();

        // Drops the match now playing by id. Example: list A, B, C with B current gives A, C.
        for (MatchItem m : playerMatchList) {
            if (currentMatchItem != null && m.getId() == currentMatchItem.getId()) {
                continue;
            }
            displayMatchList.add(m);
        }

        if (matchAdapter != null) {
            matchAdapter.notifyDataSetChanged();
        }
    }

    private void initPlayer() {
        // The low-quality setting is read only here, so a change takes effect the next time the
        // activity is created.
        SharedPreferences playerPrefs = getSharedPreferences("player_settings_pref", Context.MODE_PRIVATE);
        boolean isLowQualityEnabled = playerPrefs.getBoolean("low_quality_enabled", false);

        trackSelector = new DefaultTrackSelector(this);
        // Prefers English audio and sizes video to the physical display. It allows adaptive
        // switches across MIME types and non-seamless ones, and still picks a track when none fits
        // the limits or the decoder, rather than playing nothing.
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters()
                .setPreferredAudioLanguage("eng")
                .setViewportSizeToPhysicalDisplaySize(this, true)
                .setAllowVideoMixedMimeTypeAdaptiveness(true)
                .setAllowVideoNonSeamlessAdaptiveness(true)
                .setExceedVideoConstraintsIfNecessary(true)
                .setExceedRendererCapabilitiesIfNecessary(true);

        // Low quality caps video at SD and always takes the lowest bitrate. Otherwise video is
        // capped at 1280x720 and 2 Mbps.
        if (isLowQualityEnabled) {
            builder.setMaxVideoSizeSd().setForceLowestBitrate(true);
        } else {
            // Capped at 720p
            builder.setMaxVideoSize(1280, 720)
                    .setMaxVideoBitrate(2_000_000);
        }
        trackSelector.setParameters(builder);

        // Buffer settings: keep at least 8 s, fill up to 60 s, start once 2.5 s are buffered, and
        // resume after a stall once 5 s are buffered.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        8_000,
                        60_000,
                        2_500,
                        5_000
                )
                .build();

        // The network-stream dialog's headers go on every HTTP request of the stream. Blank fields
        // arrive as empty strings and are left out.
        Map<String, String> headers = new HashMap<>();
        // Each pair is the header name and the Intent extra that holds its value. Example:
        // extra_referrer set to "x" sends "Referer: x"; a missing extra sends no header.
        String[][] headerExtras = {{"User-Agent", "extra_user_agent"}, {"Referer", "extra_referrer"}, {"Origin", "extra_origin"}};
        for (String[] header : headerExtras) {
            String value = getIntent().getStringExtra(header[1]);
            if (!TextUtils.isEmpty(value)) headers.put(header[0], value);
        }
        // DefaultDataSource hands http and https URIs to this factory, so the headers apply to
        // manifests and segments alike.
        DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory().setDefaultRequestProperties(headers);

        player = new ExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, httpFactory)))
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        player.setVolume(DEFAULT_PLAYER_VOLUME);

        if (playerView != null) {
            playerView.setPlayer(player);
            playerView.setKeepScreenOn(true);
        }

        // Drives the loading layout, error overlay and play icon from player events.
        player.addListener(new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updatePlayPauseIcon(isPlaying);

                // Playback has started, so the switch is over: drop any pending spinner, fade the
                // status text and clear an old error.
                if (isPlaying) {
                    isSwitchingSource = false;
                    cancelDelayedLoading();
                    hideStatusMessage();

                    if (errorOverlay != null) {
                        errorOverlay.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    // Shows the spinner only after the delay, with text that reflects whether a
                    // switch is in progress.
                    case Player.STATE_BUFFERING:
                        showLoadingDelayed(
                                isSwitchingSource
                                        ? "Switching live stream..."
                                        : "Loading video..."
                        );

                        if (errorOverlay != null) {
                            errorOverlay.setVisibility(View.GONE);
                        }
                        break;

                    // Ready to play: ends the switch state, hides loading, and brings up the
                    // controller with focus.
                    case Player.STATE_READY:
                        isSwitchingSource = false;
                        cancelDelayedLoading();
                        hideStatusMessage();
                        showControllerIfPossible();

                        if (errorOverlay != null) {
                            errorOverlay.setVisibility(View.GONE);
                        }
                        break;

                    // At the end of the media the icon shows play, and the controller stays
                    // reachable for a restart.
                    case Player.STATE_ENDED:
                        isSwitchingSource = false;
                        cancelDelayedLoading();
                        hideStatusMessage();
                        updatePlayPauseIcon(false);
                        showControllerIfPossible();
                        break;

                    // The remaining state is STATE_IDLE, which has nothing to load. The spinner is
                    // hidden at once rather than faded, except during a switch, whose stop()
                    // passes through IDLE while its status text stays up.
                    default:
                        cancelDelayedLoading();
                        if (!isSwitchingSource) setLoadingVisibleImmediately(false, null);
                        break;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                isSwitchingSource = false;
                cancelDelayedLoading();
                setLoadingVisibleImmediately(false, null);

                Log.e(TAG, "Playback error", error);

                if (errorOverlay != null) errorOverlay.setVisibility(View.VISIBLE);
                if (tvErrorMessage != null) tvErrorMessage.setText("Cannot play this live link. \nIt might be offline or expired.");
                if (playerView != null) playerView.hideController();
                // The watermark is hidden while the error overlay is up; the controller listener
                // below also checks the overlay before showing it again.
                if (ivWatermarkLogo != null) ivWatermarkLogo.setVisibility(View.GONE);
            }
        });
    }

    private void initControllerViews() {
        // These views come from the PlayerView's controller layout, so they exist only once
        // playerView is bound.
        if (playerView == null) return;

        btnPlayPause = playerView.findViewById(R.id.btnPlayPause);
        btnRew = playerView.findViewById(R.id.btnRew);
        btnFfwd = playerView.findViewById(R.id.btnFfwd);
        btnCrop = playerView.findViewById(R.id.btnCrop);
        btnNext = playerView.findViewById(R.id.btnNext);
        btnPrev = playerView.findViewById(R.id.btnPrev);

        btnBack = playerView.findViewById(R.id.btnBack);
        btnVolume = playerView.findViewById(R.id.btnVolume);
        btnLock = playerView.findViewById(R.id.btnLock);
        btnCast = playerView.findViewById(R.id.btnCast);
        btnScreen = playerView.findViewById(R.id.btnScreen);
        btnFullscreen = playerView.findViewById(R.id.btnFullscreen);
        btnSettings = playerView.findViewById(R.id.btnSettings);

        sourceScrollInside = playerView.findViewById(R.id.sourceScrollInside);
        sourceChipContainerInside = playerView.findViewById(R.id.sourceChipContainerInside);

        if (btnBack != null) {
            btnBack.setOnClickListener(v -> handleBackAction());
        }

        if (btnFullscreen != null) {
            btnFullscreen.setOnClickListener(v -> {
                // Ignored in picture-in-picture, where rotating the activity would make no sense.
                if (!isInPip) toggleFullscreen();
            });
        }

        if (btnLock != null) {
            btnLock.setOnClickListener(v -> toggleLock(!isLocked));
        }

        if (btnUnlockOverlay != null) {
            btnUnlockOverlay.setOnClickListener(v -> toggleLock(false));
        }

        if (btnVolume != null) btnVolume.setOnClickListener(v -> toggleMute());
        if (btnCast != null) btnCast.setOnClickListener(v -> showCastDialog());
        if (btnScreen != null) btnScreen.setOnClickListener(v -> enterPipMode());
        if (btnSettings != null) btnSettings.setOnClickListener(v -> showTrackSelectionDialog());

        if (btnPlayPause != null) btnPlayPause.setOnClickListener(v -> togglePlayPause());
        if (btnRew != null) btnRew.setOnClickListener(v -> seekPlayer(false));
        if (btnFfwd != null) btnFfwd.setOnClickListener(v -> seekPlayer(true));
        if (btnCrop != null) btnCrop.setOnClickListener(v -> toggleVideoCrop());

        if (btnNext != null) btnNext.setOnClickListener(v -> playNextVideo());
        if (btnPrev != null) btnPrev.setOnClickListener(v -> playPrevVideo());

        updateVolumeIcon();
        setupTvFocusAndKeys();

        // While the controller is shown, the watermark fades out and focus moves to the primary
        // control. When it hides, or while locked, the watermark fades back to 0.7 alpha unless
        // the error overlay is visible. Focus is posted so it runs after the controller has laid
        // out.
        playerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {
            if (visibility == View.VISIBLE && !isLocked && !isInPip) {
                if (ivWatermarkLogo != null) {
                    ivWatermarkLogo.animate()
                            .alpha(0f)
                            .setDuration(150)
                            .withEndAction(() -> ivWatermarkLogo.setVisibility(View.GONE))
                            .start();
                }
                mainHandler.post(() -> {
                    if (playerView != null && isTelevision()) playerView.requestFocus();
                    focusPrimaryControl();
                });
            } else {
                if (ivWatermarkLogo != null && !isInPip) {
                    if (errorOverlay == null || errorOverlay.getVisibility() != View.VISIBLE) {
                        ivWatermarkLogo.setVisibility(View.VISIBLE);
                        ivWatermarkLogo.animate()
                            .alpha(0.7f)
                            .setDuration(250)
                            .start();
                    }
                }
            }
        });
    }

    private void playNextVideo() {
        // Walks playerMatchList, not displayMatchList, because the display list no longer holds
        // the current match.
        if (playerMatchList == null || playerMatchList.isEmpty()) {
            showStatusMessage("No video available", 1200);
            return;
        }

        int currentIndex = -1;
        for (int i = 0; i < playerMatchList.size(); i++) {
            if (currentMatchItem != null && playerMatchList.get(i).getId() == currentMatchItem.getId()) {
                currentIndex = i;
                break;
            }
        }

        // Needs a found index that is not the last one. Example: with three matches and the
        // current one at index 1, the match at index 2 plays; at index 2, or if not found, the
        // message says no more videos.
        if (currentIndex != -1 && currentIndex < playerMatchList.size() - 1) {
            MatchItem nextItem = playerMatchList.get(currentIndex + 1);
            switchVideo(nextItem);
        } else {
            showStatusMessage("No more videos", 1200);
        }
    }

    private void playPrevVideo() {
        if (playerMatchList == null || playerMatchList.isEmpty()) {
            showStatusMessage("No video available", 1200);
            return;
        }

        int currentIndex = -1;
        for (int i = 0; i < playerMatchList.size(); i++) {
            if (currentMatchItem != null && playerMatchList.get(i).getId() == currentMatchItem.getId()) {
                currentIndex = i;
                break;
            }
        }

        // Index 0, or a current match not in the list (-1), both give the "first video" message.
        if (currentIndex > 0) {
            MatchItem prevItem = playerMatchList.get(currentIndex - 1);
            switchVideo(prevItem);
        } else {
            showStatusMessage("This is the first video", 1200);
        }
    }

    private void switchVideo(MatchItem matchItem) {
        // A match without streams leaves the current playback running.
        if (matchItem == null || matchItem.getStreams() == null || matchItem.getStreams().isEmpty()) {
            showStatusMessage("Stream not available", 1400);
            return;
        }

        // A delay of 0 keeps this message up until playback starts, ends or fails.
        showStatusMessage("Switching to " + safeTitle(matchItem), 0);

        this.currentMatchItem = matchItem;
        // Always starts the new match on its first server.
        this.currentStreamIndex = 0;
        this.streamUrl = matchItem.getStreams().get(0).getStreamUrl();
        this.licenseUrl = matchItem.getStreams().get(0).getLicenseUrl();
        this.drmScheme = matchItem.getStreams().get(0).getDrmScheme();

        // Must be set before playSource, so the loading text reads "Connecting to live..." and the
        // IDLE state from stop() does not hide the message.
        this.isSwitchingSource = true;

        if (ivWatermarkLogo != null) {
            ivWatermarkLogo.setVisibility(View.GONE);
        }

        // The list is refreshed, then the stream restarts, then the chips are rebuilt from the new
        // match. The list scrolls to the top.
        updateDisplayMatchList();
        playSource();
        buildSourceChips();

        if (recyclerMatches != null) {
            recyclerMatches.scrollToPosition(0);
        }
    }

    /**
     * Builds a display name. It uses the title, else "team1 vs team2", else whichever team name
     * exists, else "selected match". Example: an empty title with team1 "A" and no team2 gives
     * "A".
     */
    private String safeTitle(MatchItem item) {
        if (item == null) {
            return "selected match";
        }

        String title = item.getTitle();

        if (TextUtils.isEmpty(title)) {
            String t1 = item.getTeam1Name();
            String t2 = item.getTeam2Name();

            if (!TextUtils.isEmpty(t1) && !TextUtils.isEmpty(t2)) {
                title = t1 + " vs " + t2;
            } else if (!TextUtils.isEmpty(t1)) {
                title = t1;
            } else if (!TextUtils.isEmpty(t2)) {
                title = t2;
            }
        }

        if (TextUtils.isEmpty(title)) {
            return "selected match";
        }

        return title.trim();
    }

    private void toggleVideoCrop() {
        // Flips the landscape mode. applyScreenModeUi starts landscape in FILL because isVideoFit
        // starts false, so the first press switches to FIT and shows "Fit to Screen".
        if (playerView == null) return;
        isVideoFit = !isVideoFit;
        if (isVideoFit) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            showStatusMessage("Fit to Screen", 900);
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            showStatusMessage("Zoom to Fill", 900);
        }
    }

    /**
     * Gives every controller button the same TV focus rules and Enter/Center handling.
     */
    private void setupTvFocusAndKeys() {
        setTvKeyClick(btnBack);
        setTvKeyClick(btnVolume);
        setTvKeyClick(btnLock);
        setTvKeyClick(btnFullscreen);
        setTvKeyClick(btnSettings);
        setTvKeyClick(btnCast);
        setTvKeyClick(btnScreen);
        setTvKeyClick(btnPlayPause);
        setTvKeyClick(btnRew);
        setTvKeyClick(btnFfwd);
        setTvKeyClick(btnCrop);
        setTvKeyClick(btnNext);
        setTvKeyClick(btnPrev);
    }

    /**
     * On TV a view takes D-pad focus but not touch focus; elsewhere it is not focusable. Center or
     * Enter on key down clicks the view and consumes the event, and the matching key up is left
     * alone.
     */
    private void setTvKeyClick(View view) {
        if (view == null) return;
        if (isTelevision()) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(false);
        } else {
            view.setFocusable(false);
        }

        view.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                v.performClick();
                return true;
            }
            return false;
        });
    }

    private void setupRecycler() {
        // The adapter holds displayMatchList. A row click goes to switchVideo with the tapped
        // match.
        if (recyclerMatches == null || displayMatchList == null) return;

        recyclerMatches.setLayoutManager(new LinearLayoutManager(this));

        if (isTelevision()) {
            recyclerMatches.setFocusable(true);
        }
        recyclerMatches.setDescendantFocusability(RecyclerView.FOCUS_AFTER_DESCENDANTS);

        matchAdapter = new PlayerMatchAdapter(
                this,
                displayMatchList,
                item -> switchVideo(item)
        );

        recyclerMatches.setAdapter(matchAdapter);
    }

    private void applyScreenModeUi() {
        // Skipped in picture-in-picture; restoreUiAfterPip calls it again when the window comes
        // back.
        if (isInPip) return;

        boolean landscape = isLandscapeMode();

        if (playerHolder != null) {
            ViewGroup.LayoutParams params = playerHolder.getLayoutParams();
            // Portrait gives the player a fixed 230 dp height, with the chips and match list below
            // it. Landscape lets the player fill the screen and hides the bottom content.
            params.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : dpToPx(230);
            playerHolder.setLayoutParams(params);
        }

        if (bottomContent != null) {
            bottomContent.setVisibility(landscape ? View.GONE : View.VISIBLE);
        }

        if (sourceScrollInside != null) {
            sourceScrollInside.setVisibility(landscape ? View.VISIBLE : View.GONE);
        }

        if (btnCrop != null) {
            btnCrop.setVisibility(landscape ? View.VISIBLE : View.GONE);
        }

        if (playerView != null) {
            // Landscape follows the crop toggle, while portrait always fits the whole frame.
            if (landscape) {
                playerView.setResizeMode(isVideoFit ? AspectRatioFrameLayout.RESIZE_MODE_FIT : AspectRatioFrameLayout.RESIZE_MODE_FILL);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }
        }

        if (landscape) {
            hideSystemUi();
            if (btnFullscreen != null) btnFullscreen.setImageResource(R.drawable.ic_fullscreen_exit);
        } else {
            showSystemUi();
            if (btnFullscreen != null) btnFullscreen.setImageResource(R.drawable.ic_fullscreen);
        }

        // Chips are rebuilt on every mode change, so the inside and outside rows both show the
        // current selection.
        buildSourceChips();
        if (playerHolder != null) {
            // Posted so the unlock overlay is updated after the new layout is applied.
            playerHolder.post(this::updateUnlockOverlayVisibility);
        }
    }

    private void buildSourceChips() {
        // Both rows are cleared first, so repeated calls never add duplicate chips.
        if (sourceChipContainer != null) sourceChipContainer.removeAllViews();
        if (sourceChipContainerInside != null) sourceChipContainerInside.removeAllViews();

        if (currentMatchItem == null || currentMatchItem.getStreams() == null) return;

        List<StreamSource> streams = currentMatchItem.getStreams();
        LayoutInflater inflater = LayoutInflater.from(this);

        // Adds one chip per stream to each row that exists. Example: three streams with
        // currentStreamIndex 1 mark the second chip as selected in both rows.
        for (int i = 0; i < streams.size(); i++) {
            StreamSource s = streams.get(i);
            boolean selected = i == currentStreamIndex;

            if (sourceChipContainer != null) {
                View chip = inflater.inflate(R.layout.item_source_chip_player, sourceChipContainer, false);
                setupChipView(chip, s, i, selected);
                sourceChipContainer.addView(chip);
            }

            if (sourceChipContainerInside != null) {
                View chipInside = inflater.inflate(R.layout.item_source_chip_player, sourceChipContainerInside, false);
                setupChipView(chipInside, s, i, selected);
                sourceChipContainerInside.addView(chipInside);
            }
        }
    }

    private void setupChipView(View chip, StreamSource source, int index, boolean selected) {
        TextView tvName = chip.findViewById(R.id.tvChipName);
        View chipRoot = chip.findViewById(R.id.chipRoot);
        ImageView ivCheck = chip.findViewById(R.id.ivCheck);

        String label = source.getLabel();
        // A missing label becomes a 1-based name, so index 0 shows "Server 1".
        tvName.setText(TextUtils.isEmpty(label) ? "Server " + (index + 1) : label);

        if (chipRoot != null) {
            chipRoot.setBackgroundResource(selected ? R.drawable.bg_source_chip_selected : R.drawable.bg_source_chip_unselected);
        }
        if (ivCheck != null) ivCheck.setVisibility(selected ? View.VISIBLE : View.GONE);

        // Chips follow the same TV focus rule as the controller buttons.
        if (isTelevision()) {
            chip.setFocusable(true);
            chip.setFocusableInTouchMode(false);
        } else {
            chip.setFocusable(false);
        }

        chip.setOnClickListener(v -> {
            // A click on the selected chip, or on a server with the same URL, does nothing.
            // Otherwise the stream fields move to this source and the stream restarts. The chip
            // rows are rebuilt, which replaces this chip's view.
            if (index == currentStreamIndex || TextUtils.equals(streamUrl, source.getStreamUrl())) return;
            currentStreamIndex = index;
            streamUrl = source.getStreamUrl();
            licenseUrl = source.getLicenseUrl();
            drmScheme = source.getDrmScheme();
            isSwitchingSource = true;
            showStatusMessage("Switching server...", 0);

            if (ivWatermarkLogo != null) {
                ivWatermarkLogo.setVisibility(View.GONE);
            }

            playSource();
            buildSourceChips();
        });

        // Center or Enter on key down clicks the chip, as setTvKeyClick does for buttons.
        chip.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                v.performClick();
                return true;
            }
            return false;
        });

        // A focused chip grows by 6% and turns fully opaque, marking the D-pad position on TV.
        if (chipRoot != null) {
            chip.setOnFocusChangeListener((v, hasFocus) -> chipRoot.animate()
                    .scaleX(hasFocus ? 1.06f : 1f)
                    .scaleY(hasFocus ? 1.06f : 1f)
                    .alpha(hasFocus ? 1f : 0.95f)
                    .setDuration(120)
                    .start());
        }
    }

    private void playSource() {
        // Reads streamUrl, licenseUrl and drmScheme as the caller last set them.
        if (TextUtils.isEmpty(streamUrl) || player == null) {
            // No switch goes on, so the message's auto-hide is not held back.
            isSwitchingSource = false;
            showStatusMessage("Stream not available", 1400);
            return;
        }

        // Clears an old error before the new attempt. The spinner waits for the delay, so a fast
        // start never shows it.
        if (errorOverlay != null) errorOverlay.setVisibility(View.GONE);

        showLoadingDelayed(isSwitchingSource ? "Connecting to live..." : "Loading video...");
        // Stopping and clearing first ends the old stream's loading before the new item is set.
        player.stop();
        player.clearMediaItems();

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(Uri.parse(streamUrl))
                .setDrmConfiguration(drmConfiguration(drmScheme, licenseUrl))
                .setLiveConfiguration(
                        new MediaItem.LiveConfiguration.Builder()
                                .setMaxPlaybackSpeed(1.08f)
                                .build()
                )
                .build();

        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();

        // The play icon is set right away, and onIsPlayingChanged corrects it once the player
        // reports its real state.
        updatePlayPauseIcon(true);
        showControllerIfPossible();
        // Old group and track indexes refer to the previous stream's tracks, so they are cleared
        // with every new item.
        resetTrackSelections();
    }

    /**
     * The scheme is a name such as widevine, clearkey or playready, in any case. Without a licence
     * URL, or with an unknown scheme, the stream plays without DRM.
     */
    static MediaItem.DrmConfiguration drmConfiguration(String drmScheme, String licenseUrl) {
        // Util.getDrmUuid returns null for a name it does not know. Example: "widevine" with an
        // empty licence URL returns null, so the item has no DRM. The method is static and reads
        // no activity state.
        UUID uuid = TextUtils.isEmpty(drmScheme) ? null : Util.getDrmUuid(drmScheme);
        if (uuid == null || TextUtils.isEmpty(licenseUrl)) return null;
        return new MediaItem.DrmConfiguration.Builder(uuid).setLicenseUri(licenseUrl).build();
    }

    private void resetTrackSelections() {
        // With -1 everywhere, the next track dialog opens on Auto for each tab.
        selectedVideoGroup = -1;
        selectedVideoTrack = -1;
        selectedAudioGroup = -1;
        selectedAudioTrack = -1;
        selectedTextGroup = -1;
        selectedTextTrack = -1;
        // The selector goes back to Auto too, so a None picked for the old stream is lifted.
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .clearOverrides()
                .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, false)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false));
    }

    /**
     * Builds one key listener for the root, the player holder and the PlayerView. It acts only on
     * key up of Back, Escape, Delete or gamepad B. On TV the root and the holder are made
     * focusable so they can receive keys.
     */
    private void setupBackKeyHandling() {
        View root = findViewById(R.id.main);

        View.OnKeyListener backKeyListener = (v, keyCode, event) -> {
            boolean isBackKey = keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_ESCAPE
                    || keyCode == KeyEvent.KEYCODE_DEL
                    || keyCode == KeyEvent.KEYCODE_BUTTON_B;

            if (!isBackKey || event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }

            handleBackAction();
            return true;
        };

        if (root != null) {
            if (isTelevision()) {
                root.setFocusable(true);
            }
            root.setOnKeyListener(backKeyListener);
        }

        if (playerHolder != null) {
            if (isTelevision()) {
                playerHolder.setFocusable(true);
            }
            playerHolder.setOnKeyListener(backKeyListener);
        }

        if (playerView != null) {
            playerView.setOnKeyListener(backKeyListener);
        }
    }

    /**
     * Steps in order: leave picture-in-picture by finishing, unlock a locked screen, rotate a
     * phone back to portrait, and only then finish. Example: a phone in landscape and locked needs
     * three presses to exit: unlock, then portrait, then finish.
     */
    private void handleBackAction() {
        if (isInPip) {
            finish();
            return;
        }

        if (isLocked) {
            toggleLock(false);
            return;
        }

        if (!isTelevision() && isLandscapeMode()) {
            // Requesting portrait also pins that orientation, so the sensor no longer rotates the
            // screen until toggleFullscreen asks for landscape again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean isBackKey = keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_ESCAPE
                || keyCode == KeyEvent.KEYCODE_DEL
                || keyCode == KeyEvent.KEYCODE_BUTTON_B;

        if (isBackKey && event.getAction() == KeyEvent.ACTION_UP) {
            handleBackAction();
            return true;
        }

        if (playerView != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            // While locked, every key down is consumed so no control reacts. Only Center or Enter
            // unlocks.
            if (isLocked) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    toggleLock(false);
                }
                return true;
            }

            // While the controller is hidden, the first D-pad, Enter or Menu press only reveals it
            // and focuses the primary control; the key does not reach the focused view.
            boolean controllerHidden = !isInPip && !playerView.isControllerFullyVisible();
            if (controllerHidden) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_MENU:
                        playerView.setUseController(true);
                        playerView.showController();
                        if (isTelevision()) playerView.requestFocus();
                        focusPrimaryControl();
                        return true;
                }
            }

            // Media remote keys work whether or not the controller is shown, and each one reveals
            // it.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                togglePlayPause();
                showControllerIfPossible();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                seekPlayer(false);
                showControllerIfPossible();
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                seekPlayer(true);
                showControllerIfPossible();
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private void toggleFullscreen() {
        // Only requests the orientation. The layout follows through applyScreenModeUi once the
        // change arrives.
        if (isLandscapeMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isInPip) {
            applyScreenModeUi();
            mainHandler.post(() -> {
                showControllerIfPossible();
                if (playerView != null && isTelevision()) playerView.requestFocus();
            });
        }
    }

    private void toggleLock(boolean lock) {
        // Locking disables the controller, so taps and keys cannot reach its buttons. The unlock
        // overlay, Back, or Center/Enter are the only ways out.
        isLocked = lock;

        if (btnLock != null) {
            btnLock.setImageResource(lock ? R.drawable.ic_lock : R.drawable.ic_lock_open);
        }

        if (gestureOverlay != null) gestureOverlay.setVisibility(View.GONE);

        if (playerView != null) {
            playerView.setUseController(!lock && !isInPip);
            if (lock || isInPip) {
                playerView.hideController();
            } else {
                playerView.showController();
                if (isTelevision()) playerView.requestFocus();
            }
        }

        updateUnlockOverlayVisibility();

        // On unlock the controller is shown again and focus returns to the primary control on the
        // next loop pass.
        if (!lock) {
            if (playerView != null && !isInPip) {
                playerView.setUseController(true);
                playerView.showController();
                if (isTelevision()) playerView.requestFocus();
            }
            mainHandler.post(this::focusPrimaryControl);
        }
    }

    private void updateUnlockOverlayVisibility() {
        if (btnUnlockOverlay == null) return;

        // The overlay is live only while locked and outside picture-in-picture; visibility,
        // enabled, clickable and alpha all follow that one value.
        boolean locked = isLocked && !isInPip;

        btnUnlockOverlay.setVisibility(locked ? View.VISIBLE : View.GONE);
        btnUnlockOverlay.setEnabled(locked);
        btnUnlockOverlay.setClickable(locked);
        btnUnlockOverlay.setAlpha(locked ? 1f : 0f);

        if (locked) {
            btnUnlockOverlay.setImageResource(R.drawable.ic_lock_open);
            // Raised above its siblings so it stays tappable over the video.
            btnUnlockOverlay.bringToFront();
        }
    }

    private void showControllerIfPossible() {
        // Does nothing while locked or in picture-in-picture, so playback events cannot bring the
        // controller back in those states.
        if (playerView == null || isLocked || isInPip) return;
        playerView.setUseController(true);
        playerView.showController();
        if (isTelevision()) playerView.requestFocus();
        focusPrimaryControl();
    }

    private void focusPrimaryControl() {
        // Focus goes to play/pause, else back, else the PlayerView, taking the first one whose
        // view and ancestors are visible. Focus is requested only on TV.
        if (isLocked || isInPip) return;

        if (btnPlayPause != null && btnPlayPause.isShown()) {
            if (isTelevision()) btnPlayPause.requestFocus();
        } else if (btnBack != null && btnBack.isShown()) {
            if (isTelevision()) btnBack.requestFocus();
        } else if (playerView != null && isTelevision()) {
            playerView.requestFocus();
        }
    }

    private void togglePlayPause() {
        // The icon changes at once instead of waiting for onIsPlayingChanged.
        if (player == null) return;

        if (player.isPlaying()) {
            player.pause();
            updatePlayPauseIcon(false);
        } else {
            player.play();
            updatePlayPauseIcon(true);
        }
    }

    private void updatePlayPauseIcon(boolean playing) {
        if (btnPlayPause != null) {
            btnPlayPause.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        }
    }

    private void toggleMute() {
        // Mutes the player volume only, not the system stream. Before muting it saves the current
        // player volume, or the default if that volume is already 0. Example: at 1.0, muting saves
        // 1.0 and unmuting restores 1.0.
        if (player == null) return;

        if (isMuted) {
            player.setVolume(lastPlayerVolume <= 0f ? DEFAULT_PLAYER_VOLUME : lastPlayerVolume);
            isMuted = false;
            showGestureOverlay(R.drawable.ic_volume, "Sound On");
        } else {
            lastPlayerVolume = player.getVolume() <= 0f ? DEFAULT_PLAYER_VOLUME : player.getVolume();
            player.setVolume(0f);
            isMuted = true;
            showGestureOverlay(R.drawable.ic_volume_off, "Muted");
        }

        updateVolumeIcon();
    }

    private void updateVolumeIcon() {
        if (btnVolume != null) {
            btnVolume.setImageResource(isMuted ? R.drawable.ic_volume_off : R.drawable.ic_volume);
        }
    }

    private void seekPlayer(boolean forward) {
        if (player == null) return;

        long current = player.getCurrentPosition();
        // Clamped at 0 only. Example: at 4 s, a rewind gives -6 s, so it seeks to 0.
        long target = forward ? current + SEEK_MS : current - SEEK_MS;

        player.seekTo(Math.max(0, target));

        showGestureOverlay(
                forward ? R.drawable.ic_forward : R.drawable.ic_rewind,
                forward ? "+10s" : "-10s"
        );
    }

    private void initPlayerGestures() {
        // The detector handles taps and swipes on the video surface. This is why bindViews stops
        // the controller from reacting to touches on its own.
        gestureDetector = new GestureDetectorCompat(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single confirmed tap toggles the controller. Locked or picture-in-picture taps
                // are consumed and ignored.
                if (playerView == null || isLocked || isInPip) return true;
                if (playerView.isControllerFullyVisible()) {
                    playerView.hideController();
                } else {
                    playerView.showController();
                    if (isTelevision()) playerView.requestFocus();
                    focusPrimaryControl();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (playerView == null || isLocked || player == null || isInPip) return true;

                // A double tap on the left half rewinds and on the right half goes forward.
                // Example: x = 300 on a 1080 px wide view rewinds.
                float x = e.getX();
                float width = playerView.getWidth();

                if (x < width / 2f) {
                    seekPlayer(false);
                } else {
                    seekPlayer(true);
                }

                showControllerIfPossible();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (playerView == null || isLocked || isInPip) return true;

                // Only mostly vertical swipes count: the left half sets brightness, the right half
                // sets volume. distanceY is the previous point minus the current one, so a
                // positive value means an upward swipe and a step up. Each scroll event makes
                // exactly one step, however far the finger moved.
                float x = e1.getX();
                float w = playerView.getWidth();

                if (Math.abs(distanceY) > Math.abs(distanceX)) {
                    if (x < w / 2f) {
                        adjustBrightness(distanceY > 0);
                    } else {
                        adjustVolume(distanceY > 0);
                    }
                    return true;
                }
                return false;
            }
        });

        // Prefers the video surface view and falls back to the PlayerView if there is none.
        View videoView = null;
        if (playerView != null) {
            videoView = playerView.getVideoSurfaceView();
        }
        if (videoView == null) videoView = playerView;

        if (videoView != null) {
            videoView.setOnTouchListener((v, event) -> {
                // In picture-in-picture, touches pass to the system window.
                if (isInPip) return false;

                // While locked, touches are swallowed. A touch down refreshes the unlock overlay.
                if (isLocked) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        updateUnlockOverlayVisibility();
                    }
                    return true;
                }

                gestureDetector.onTouchEvent(event);

                // When the finger lifts or the touch is cancelled, the overlay hides after 600 ms,
                // replacing the 800 ms timer.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    mainHandler.removeCallbacks(hideOverlayRunnable);
                    mainHandler.postDelayed(hideOverlayRunnable, 600);
                }
                return true;
            });
        }
    }

    private void adjustVolume(boolean up) {
        // Changes the system music stream, with a step of max/15 and at least 1. Example: max 15
        // gives a step of 1, and level 7 shows 46% ((7 × 100) / 15 = 46.67, truncated). Flag 0
        // shows no system volume panel.
        if (audioManager == null) return;
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int step = Math.max(1, max / 15);
        int newVolume = up ? Math.min(max, current + step) : Math.max(0, current - step);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

        int percent = (int) ((newVolume * 100f) / max);
        showGestureOverlay(newVolume == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume, percent + "%");

        // The mute flag follows the system level. A level above 0 also restores a player volume
        // muted through toggleMute, so sound really comes back.
        isMuted = newVolume == 0;
        if (!isMuted && player != null && player.getVolume() == 0f) player.setVolume(DEFAULT_PLAYER_VOLUME);
        updateVolumeIcon();
    }

    private void adjustBrightness(boolean up) {
        // On the first swipe it reads the window's override, or uses 0.50 when the window has none
        // (a negative value). It then steps within 0.05 to 1.0 and affects only this window.
        // Example: at 1.0 an upward step stays at 1.0 and shows 100%.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (currentBrightness < 0f) {
            currentBrightness = layoutParams.screenBrightness >= 0f ? layoutParams.screenBrightness : DEFAULT_BRIGHTNESS;
        }
        currentBrightness = up ? Math.min(MAX_BRIGHTNESS, currentBrightness + BRIGHTNESS_STEP)
                : Math.max(MIN_BRIGHTNESS, currentBrightness - BRIGHTNESS_STEP);
        layoutParams.screenBrightness = currentBrightness;
        getWindow().setAttributes(layoutParams);

        int percent = (int) (currentBrightness * 100f);
        showGestureOverlay(R.drawable.ic_brightness, percent + "%");
    }

    private void showGestureOverlay(int iconRes, String value) {
        // Each call replaces the icon and text and restarts the 800 ms hide timer.
        if (ivGestureIcon != null) ivGestureIcon.setImageResource(iconRes);
        if (tvGestureValue != null) tvGestureValue.setText(value);
        if (gestureOverlay != null) gestureOverlay.setVisibility(View.VISIBLE);
        mainHandler.removeCallbacks(hideOverlayRunnable);
        mainHandler.postDelayed(hideOverlayRunnable, 800);
    }

    private void showLoadingDelayed(String message) {
        // Sets the text now, but shows the layout only after the delay. Calling again restarts the
        // wait. Example: buffering that ends after 300 ms never shows the spinner.
        if (tvLoadingText != null && !TextUtils.isEmpty(message)) {
            tvLoadingText.setText(message);
        }
        cancelDelayedLoading();
        mainHandler.postDelayed(delayedShowLoadingRunnable, LOADING_SHOW_DELAY_MS);
    }

    private void cancelDelayedLoading() {
        mainHandler.removeCallbacks(delayedShowLoadingRunnable);
    }

    private void setLoadingVisibleImmediately(boolean visible, String message) {
        // Drops both a pending delayed show and a pending timed hide, and cancels any fade, so the
        // given visibility wins at full alpha.
        cancelDelayedLoading();
        mainHandler.removeCallbacks(hideStatusMessageRunnable);

        if (tvLoadingText != null && !TextUtils.isEmpty(message)) {
            tvLoadingText.setText(message);
        }

        if (loadingLayout != null) {
            loadingLayout.animate().cancel();
            loadingLayout.setAlpha(1f);
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void showStatusMessage(String message, long autoHideDelayMs) {
        // Reuses the loading layout for status text and fades it in from 0. A delay of 0 or less
        // leaves it up until playback events or setLoadingVisibleImmediately remove it.
        mainHandler.removeCallbacks(hideStatusMessageRunnable);
        cancelDelayedLoading();

        if (tvLoadingText != null) tvLoadingText.setText(message);

        if (loadingLayout != null) {
            loadingLayout.animate().cancel();
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setAlpha(0f);
            loadingLayout.animate()
                    .alpha(1f)
                    .setDuration(140)
                    .start();
        }

        if (autoHideDelayMs > 0) {
            mainHandler.postDelayed(hideStatusMessageRunnable, autoHideDelayMs);
        }
    }

    private void hideStatusMessage() {
        // Unlike the timed runnable, this fades out even during a switch. Playback listeners call
        // it only once the switch is over. Alpha is reset when the fade ends.
        mainHandler.removeCallbacks(hideStatusMessageRunnable);

        if (loadingLayout != null) {
            loadingLayout.animate().cancel();
            loadingLayout.animate()
                    .alpha(0f)
                    .setDuration(160)
                    .withEndAction(() -> {
                        if (loadingLayout != null) {
                            loadingLayout.setVisibility(View.GONE);
                            loadingLayout.setAlpha(1f);
                        }
                    })
                    .start();
        }
    }

    private void showCastDialog() {
        // Shows the cast layout in a dialog. The transparent window lets the layout's own
        // background set its shape.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_cast_devices, null, false);
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        dialog.show();
    }

    private RadioButton createTrackRadioButton(String title) {
        // Builds one row of the track dialog at fixed dp sizes, with the same TV focus rule as the
        // buttons.
        RadioButton rb = new RadioButton(this);
        RadioGroup.LayoutParams p = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, dpToPx(4), 0, dpToPx(4));
        rb.setLayoutParams(p);
        rb.setText(title);
        rb.setTextColor(Color.WHITE);
        rb.setTextSize(14f);
        rb.setMinHeight(dpToPx(52));
        rb.setPadding(dpToPx(14), dpToPx(10), dpToPx(14), dpToPx(10));
        rb.setBackgroundResource(R.drawable.bg_quality_item);
        rb.setButtonTintList(ColorStateList.valueOf(0xFF69D2FF));
        rb.setGravity(Gravity.CENTER_VERTICAL);

        if (isTelevision()) {
            rb.setFocusable(true);
            rb.setFocusableInTouchMode(false);
        } else {
            rb.setFocusable(false);
        }
        return rb;
    }

    private void showTrackSelectionDialog() {
        // Tracks are read from the player at the moment each tab is drawn, so the list matches the
        // stream now loaded.
        if (player == null || trackSelector == null) return;
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_quality_selector, null, false);

        TextView tabVideo = view.findViewById(R.id.tabVideo);
        TextView tabAudio = view.findViewById(R.id.tabAudio);
        TextView tabText = view.findViewById(R.id.tabText);
        View indicatorVideo = view.findViewById(R.id.indicatorVideo);
        View indicatorAudio = view.findViewById(R.id.indicatorAudio);
        View indicatorText = view.findViewById(R.id.indicatorText);
        RadioGroup radioGroupTracks = view.findViewById(R.id.radioGroupTracks);
        TextView btnCancel = view.findViewById(R.id.btnCancel);
        TextView btnOk = view.findViewById(R.id.btnOk);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        // The window size is set after show(), because the dialog applies its own layout when
        // shown. Example: a 1920 px wide screen gives a width of 1305 px (1305.6, truncated).
        dialog.show();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.68f);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // One-element arrays let the click lambdas change these working copies. They start from
        // the committed fields, and only OK writes them back; Cancel drops them.
        final int[] currentTab = {0}; // 0: Video, 1: Audio, 2: Text
        final int[] tempVideoGroup = {selectedVideoGroup};
        final int[] tempVideoTrack = {selectedVideoTrack};

        final int[] tempAudioGroup = {selectedAudioGroup};
        final int[] tempAudioTrack = {selectedAudioTrack};

        final int[] tempTextGroup = {selectedTextGroup};
        final int[] tempTextTrack = {selectedTextTrack};

        // Populate Video Tab
        Runnable updateVideoTab = () -> {
            // Redraws the list for video: None (-2), Auto (-1), then one row per track.
            // videoGroupIdx counts only video groups, the same count findGroupByTypeAndIndex uses.
            currentTab[0] = 0;
            tabVideo.setTextColor(0xFF00D084);
            tabAudio.setTextColor(0xFFCFCFCF);
            tabText.setTextColor(0xFFCFCFCF);
            indicatorVideo.setBackgroundColor(0xFF00D084);
            indicatorAudio.setBackgroundColor(0x00000000);
            indicatorText.setBackgroundColor(0x00000000);

            radioGroupTracks.removeAllViews();

            RadioButton rbNone = createTrackRadioButton("None");
            rbNone.setChecked(tempVideoGroup[0] == -2);
            rbNone.setOnClickListener(v -> {
                tempVideoGroup[0] = -2;
                tempVideoTrack[0] = -2;
            });
            radioGroupTracks.addView(rbNone);

            RadioButton rbAuto = createTrackRadioButton("Auto");
            rbAuto.setChecked(tempVideoGroup[0] == -1);
            rbAuto.setOnClickListener(v -> {
                tempVideoGroup[0] = -1;
                tempVideoTrack[0] = -1;
            });
            radioGroupTracks.addView(rbAuto);

            Tracks tracks = player.getCurrentTracks();
            int videoGroupIdx = -1;
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() != C.TRACK_TYPE_VIDEO) continue;
                videoGroupIdx++;
                for (int trackIdx = 0; trackIdx < group.length; trackIdx++) {
                    Format format = group.getTrackFormat(trackIdx);
                    String label;
                    if (format.width > 0 && format.height > 0) {
                        // Example: a 1280x720 track at 2,500,000 bps reads "1280 x 720, 2.50
                        // Mbps". A track with no known size is named by its 1-based index.
                        String bitrateStr = format.bitrate > 0
                                ? String.format(Locale.US, "%.2f Mbps", format.bitrate / 1_000_000f)
                                : "Unknown Mbps";
                        label = format.width + " x " + format.height + ", " + bitrateStr;
                    } else {
                        label = "Video Track " + (trackIdx + 1);
                    }

                    RadioButton rb = createTrackRadioButton(label);
                    rb.setChecked(tempVideoGroup[0] == videoGroupIdx && tempVideoTrack[0] == trackIdx);
                    final int targetGrp = videoGroupIdx;
                    final int targetTrk = trackIdx;
                    rb.setOnClickListener(v -> {
                        tempVideoGroup[0] = targetGrp;
                        tempVideoTrack[0] = targetTrk;
                    });
                    radioGroupTracks.addView(rb);
                }
            }
        };

        // Populate Audio Tab
        Runnable updateAudioTab = () -> {
            // Redraws the list for audio. There is no None row, only Auto and the tracks.
            currentTab[0] = 1;
            tabVideo.setTextColor(0xFFCFCFCF);
            tabAudio.setTextColor(0xFF00D084);
            tabText.setTextColor(0xFFCFCFCF);
            indicatorVideo.setBackgroundColor(0x00000000);
            indicatorAudio.setBackgroundColor(0xFF00D084);
            indicatorText.setBackgroundColor(0x00000000);

            radioGroupTracks.removeAllViews();

            RadioButton rbAuto = createTrackRadioButton("Auto");
            rbAuto.setChecked(tempAudioGroup[0] == -1);
            rbAuto.setOnClickListener(v -> {
                tempAudioGroup[0] = -1;
                tempAudioTrack[0] = -1;
            });
            radioGroupTracks.addView(rbAuto);

            Tracks tracks = player.getCurrentTracks();
            int audioGroupIdx = -1;
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() != C.TRACK_TYPE_AUDIO) continue;
                audioGroupIdx++;
                for (int trackIdx = 0; trackIdx < group.length; trackIdx++) {
                    Format format = group.getTrackFormat(trackIdx);
                    // Example: no label, language "en", first track reads "Audio 1 (en)".
                    String label = (TextUtils.isEmpty(format.label) ? "Audio " + (trackIdx + 1) : format.label)
                            + (TextUtils.isEmpty(format.language) ? "" : " (" + format.language + ")");

                    RadioButton rb = createTrackRadioButton(label);
                    rb.setChecked(tempAudioGroup[0] == audioGroupIdx && tempAudioTrack[0] == trackIdx);
                    final int targetGrp = audioGroupIdx;
                    final int targetTrk = trackIdx;
                    rb.setOnClickListener(v -> {
                        tempAudioGroup[0] = targetGrp;
                        tempAudioTrack[0] = targetTrk;
                    });
                    radioGroupTracks.addView(rb);
                }
            }
        };

        // Populate Text Tab
        Runnable updateTextTab = () -> {
            // Redraws the list for subtitles, with None, Auto and the text tracks.
            currentTab[0] = 2;
            tabVideo.setTextColor(0xFFCFCFCF);
            tabAudio.setTextColor(0xFFCFCFCF);
            tabText.setTextColor(0xFF00D084);
            indicatorVideo.setBackgroundColor(0x00000000);
            indicatorAudio.setBackgroundColor(0x00000000);
            indicatorText.setBackgroundColor(0xFF00D084);

            radioGroupTracks.removeAllViews();

            RadioButton rbNone = createTrackRadioButton("None");
            rbNone.setChecked(tempTextGroup[0] == -2);
            rbNone.setOnClickListener(v -> {
                tempTextGroup[0] = -2;
                tempTextTrack[0] = -2;
            });
            radioGroupTracks.addView(rbNone);

            RadioButton rbAuto = createTrackRadioButton("Auto");
            rbAuto.setChecked(tempTextGroup[0] == -1);
            rbAuto.setOnClickListener(v -> {
                tempTextGroup[0] = -1;
                tempTextTrack[0] = -1;
            });
            radioGroupTracks.addView(rbAuto);

            Tracks tracks = player.getCurrentTracks();
            int textGroupIdx = -1;
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() != C.TRACK_TYPE_TEXT) continue;
                textGroupIdx++;
                for (int trackIdx = 0; trackIdx < group.length; trackIdx++) {
                    Format format = group.getTrackFormat(trackIdx);
                    // Example: no label and no language on the second track reads "Subtitle 2".
                    String label = (TextUtils.isEmpty(format.label) ? "Subtitle " + (trackIdx + 1) : format.label)
                            + (TextUtils.isEmpty(format.language) ? "" : " (" + format.language + ")");

                    RadioButton rb = createTrackRadioButton(label);
                    rb.setChecked(tempTextGroup[0] == textGroupIdx && tempTextTrack[0] == trackIdx);
                    final int targetGrp = textGroupIdx;
                    final int targetTrk = trackIdx;
                    rb.setOnClickListener(v -> {
                        tempTextGroup[0] = targetGrp;
                        tempTextTrack[0] = targetTrk;
                    });
                    radioGroupTracks.addView(rb);
                }
            }
        };

        tabVideo.setOnClickListener(v -> updateVideoTab.run());
        tabAudio.setOnClickListener(v -> updateAudioTab.run());
        tabText.setOnClickListener(v -> updateTextTab.run());

        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Applies only the tab open when OK is pressed. Example: pick a video track, move to the
        // Audio tab, press OK, and only the audio choice is applied.
        btnOk.setOnClickListener(v -> {
            if (currentTab[0] == 0) {
                applyVideoSelection(tempVideoGroup[0], tempVideoTrack[0]);
            } else if (currentTab[0] == 1) {
                applyAudioSelection(tempAudioGroup[0], tempAudioTrack[0]);
            } else {
                applyTextSelection(tempTextGroup[0], tempTextTrack[0]);
            }
            dialog.dismiss();
            showControllerIfPossible();
        });

        // Setup initial Video tab
        updateVideoTab.run();
    }

    /**
     * Returns the nth group of the given type, counted the same way as in the dialog. Example:
     * with groups [audio, video, video], asking for video index 1 returns the third group. It
     * returns null if there are fewer groups of that type.
     */
    private Tracks.Group findGroupByTypeAndIndex(int type, int index) {
        if (player == null) return null;
        int currentIdx = -1;
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() == type) {
                currentIdx++;
                if (currentIdx == index) {
                    return group;
                }
            }
        }
        return null;
    }

    private void applyVideoSelection(int groupIndex, int trackIndex) {
        if (trackSelector == null) return;
        // Starts from the current parameters, so audio and text choices are kept. Any earlier
        // video override is removed and video is enabled again before the new choice is applied.
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
        builder.clearOverridesOfType(C.TRACK_TYPE_VIDEO);
        builder.setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, false);

        if (groupIndex == -2) {
            builder.setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true);
            selectedVideoGroup = -2;
            selectedVideoTrack = -2;
        } else if (groupIndex == -1) {
            selectedVideoGroup = -1;
            selectedVideoTrack = -1;
        } else {
            Tracks.Group group = findGroupByTypeAndIndex(C.TRACK_TYPE_VIDEO, groupIndex);
            // If the group has gone since the dialog was drawn, no override is added, so the
            // selector plays video on Auto while the selected fields keep their earlier values.
            if (group != null) {
                builder.addOverride(new TrackSelectionOverride(group.getMediaTrackGroup(), trackIndex));
                selectedVideoGroup = groupIndex;
                selectedVideoTrack = trackIndex;
            }
        }
        trackSelector.setParameters(builder);
    }

    private void applyAudioSelection(int groupIndex, int trackIndex) {
        // Audio can only be Auto or one track. Clearing the audio overrides alone returns it to
        // Auto.
        if (trackSelector == null) return;
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
        builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO);
        builder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false);

        if (groupIndex == -1) {
            selectedAudioGroup = -1;
            selectedAudioTrack = -1;
        } else {
            Tracks.Group group = findGroupByTypeAndIndex(C.TRACK_TYPE_AUDIO, groupIndex);
            if (group != null) {
                builder.addOverride(new TrackSelectionOverride(group.getMediaTrackGroup(), trackIndex));
                selectedAudioGroup = groupIndex;
                selectedAudioTrack = trackIndex;
            }
        }
        trackSelector.setParameters(builder);
    }

    private void applyTextSelection(int groupIndex, int trackIndex) {
        // Works like video: None disables subtitles, Auto clears the overrides, and a track adds
        // one override.
        if (trackSelector == null) return;
        DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters();
        builder.clearOverridesOfType(C.TRACK_TYPE_TEXT);
        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false);

        if (groupIndex == -2) {
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
            selectedTextGroup = -2;
            selectedTextTrack = -2;
        } else if (groupIndex == -1) {
            selectedTextGroup = -1;
            selectedTextTrack = -1;
        } else {
            Tracks.Group group = findGroupByTypeAndIndex(C.TRACK_TYPE_TEXT, groupIndex);
            if (group != null) {
                builder.addOverride(new TrackSelectionOverride(group.getMediaTrackGroup(), trackIndex));
                selectedTextGroup = groupIndex;
                selectedTextTrack = trackIndex;
            }
        }
        trackSelector.setParameters(builder);
    }

    private void hideUiForPip() {
        // The picture-in-picture window shows only video: the controller is disabled and all
        // overlays, the list and the spinner are hidden.
        if (playerView != null) {
            playerView.hideController();
            playerView.setUseController(false);
        }

        if (bottomContent != null) bottomContent.setVisibility(View.GONE);
        if (gestureOverlay != null) gestureOverlay.setVisibility(View.GONE);
        if (btnUnlockOverlay != null) {
            btnUnlockOverlay.setVisibility(View.GONE);
            btnUnlockOverlay.setEnabled(false);
            btnUnlockOverlay.setClickable(false);
        }

        if (sourceScrollInside != null) sourceScrollInside.setVisibility(View.GONE);
        setLoadingVisibleImmediately(false, null);
    }

    private void restoreUiAfterPip() {
        // Posted 120 ms after leaving picture-in-picture. It restores the layout for the current
        // orientation and the controller, unless the screen is locked.
        if (playerView != null) {
            playerView.setUseController(!isLocked);
            if (isTelevision()) playerView.requestFocus();
        }

        applyScreenModeUi();

        if (!isLocked) {
            showControllerIfPossible();
        }

        updateUnlockOverlayVisibility();
    }

    private void enterPipMode() {
        // Picture-in-picture needs API 26. A 16:9 window is requested, and API 31 and above also
        // allow automatic entry. The UI is hidden first, and hidden again in
        // onPictureInPictureModeChanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        if (player == null) return;

        hideUiForPip();

        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder()
                .setAspectRatio(new Rational(16, 9));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(true);
        }

        enterPictureInPictureMode(builder.build());
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // isInPip is set before hiding or restoring, because both paths and the controller helpers
        // read it.
        isInPip = isInPictureInPictureMode;

        if (isInPictureInPictureMode) {
            hideUiForPip();
        } else {
            mainHandler.postDelayed(this::restoreUiAfterPip, 120);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Leaving the app through Home while video plays moves it into picture-in-picture.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        if (player != null && player.isPlaying() && !isInPip) {
            enterPipMode();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback pauses when the activity stops, except in picture-in-picture, where the window
        // is still visible.
        if (!isInPip && player != null) {
            player.pause();
            updatePlayPauseIcon(false);
        }
    }

    private void hideSystemUi() {
        // Immersive sticky mode hides the status and navigation bars. A swipe brings them back
        // only for a moment, and layout stays stable under them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    private void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private boolean isLandscapeMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private int dpToPx(int dp) {
        // Truncates toward zero. Example: 230 dp at density 2.75 is 632.5, so 632 px.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDestroy() {
        // All posted runnables are removed first, so none runs against released views or the
        // player. Nulling the player makes later calls return at their null checks.
        mainHandler.removeCallbacksAndMessages(null);
        setLoadingVisibleImmediately(false, null);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
