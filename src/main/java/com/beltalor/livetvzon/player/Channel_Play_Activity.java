/*
 * Plays a channel's streams with ExoPlayer, either full-screen or in a portrait pane. Users switch
 * between a channel's sources with chip rows and between channels with a grid, and the class
 * drives its own controller buttons, gestures, lock, picture-in-picture and track dialog. onCreate
 * wires the views, reads the intent's channel, list and stream index, builds the player and then
 * calls playCurrentStream, which every later source or channel change goes back through.
 * currentStreams and currentStreamIndex pick the URL, isLocked and isInPip gate every controller,
 * touch and key path, and the selected* fields hold track choices until the next stream resets
 * them. Player callbacks and a main-thread Handler drive the delayed loading spinner, the
 * once-a-second progress refresh and the timed hiding of the gesture overlay.
 */
package com.beltalor.livetvzon.player;

import android.app.AlertDialog;
import android.app.PictureInPictureParams;
import android.app.UiModeManager;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TimeBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.model.ChannelItem;
import com.beltalor.livetvzon.model.ChannelSource;
import com.beltalor.livetvzon.ui.adapters.SportsChannelAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the grid adapter's click listener, so tapping a channel in the bottom grid comes back
 * through onChannelClick.
 */
public class Channel_Play_Activity extends AppCompatActivity implements SportsChannelAdapter.OnChannelClickListener {

    private static final String TAG = "Channel_Play_Activity";

    /**
     * Jump used by rewind, fast-forward, their media keys and double-tap: 10 seconds either way,
     * clamped at zero only on the backward side.
     */
    private static final long SEEK_MS = 10_000L;

    /**
     * Full player gain, set when the player is built and used as the fallback when unmuting finds
     * no remembered non-zero volume.
     */
    private static final float DEFAULT_PLAYER_VOLUME = 1f;

    /**
     * Window brightness moves between 0.05 and 1 in steps of 0.05; 0.5 is the starting point only
     * when the window has no brightness of its own set (a negative screenBrightness).
     */
    private static final float DEFAULT_BRIGHTNESS = 0.5f;
    private static final float BRIGHTNESS_STEP = 0.05f;
    private static final float MIN_BRIGHTNESS = 0.05f;
    private static final float MAX_BRIGHTNESS = 1f;

    /**
     * Buffering shorter than 250 ms never shows the spinner, because the delayed runnable is
     * either cancelled or finds playback no longer buffering.
     */
    private static final long LOADING_SHOW_DELAY_MS = 250L;
    /**
     * Milliseconds the controller stays up after it is shown, handed to PlayerView in initViews.
     */
    private static final int CONTROLLER_TIMEOUT_MS = 3200;

    private PlayerView playerView;
    private FrameLayout playerHolder;
    private LinearLayout bottomContent;
    private RecyclerView recyclerChannels;

    /**
     * Two chip rows hold the same sources: the outside one is in the activity layout, the inside
     * one sits in the controller layout and is shown only in landscape.
     */
    private HorizontalScrollView sourceScrollOutside;
    private LinearLayout sourceChipContainerOutside;
    private HorizontalScrollView sourceScrollInside;
    private LinearLayout sourceChipContainerInside;

    private ImageButton btnCrop;
    private ImageButton btnNext;
    private ImageButton btnPrev;

    private View gestureOverlay;
    private ImageView ivGestureIcon;
    private TextView tvGestureValue;

    /**
     * The only touch target for unlocking while locked; kept hidden, disabled and transparent
     * whenever the screen is unlocked or in picture-in-picture.
     */
    private ImageView btnUnlockOverlay;
    private View btnRetryError;

    private LinearLayout loadingLayout;
    private TextView tvLoadingText;
    private ImageView ivWatermarkLogo;

    private LinearLayout errorOverlay;
    private TextView tvErrorMessage;

    private ImageView btnBack;
    private ImageView btnVolume;
    private ImageView btnCast;
    private ImageView btnScreen;
    private ImageView btnSettings;
    private ImageView btnFullscreen;
    private ImageView btnLock;

    private ImageButton btnPlayPause;
    private ImageButton btnRew;
    private ImageButton btnFfwd;

    private TextView exoPosition;
    private TextView exoDuration;
    private DefaultTimeBar exoProgress;

    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;

    private AudioManager audioManager;
    private GestureDetectorCompat gestureDetector;

    private SportsChannelAdapter adapter;
    private ChannelItem currentChannelItem;

    /**
     * True while the user drags the time bar, so updateProgressUI leaves the position text showing
     * the drag point instead of the playback position.
     */
    private boolean isTrackingTimeBar = false;

    /**
     * Sources of the channel now playing; currentStreamIndex must stay inside this list, and both
     * readIntentData and playCurrentStream reset an out-of-range index to 0.
     */
    private final ArrayList<ChannelSource> currentStreams = new ArrayList<>();
    /**
     * Full channel list from the intent in its given order; next and previous walk this list,
     * while the grid shows a copy without the current channel.
     */
    private final ArrayList<ChannelItem> channelList = new ArrayList<>();

    private int currentStreamIndex = 0;
    private boolean isFullscreen = false;
    private boolean isLocked = false;
    private boolean isInPip = false;
    private boolean isMuted = false;
    private boolean isVideoFit = false;
    /**
     * Set when the user picks another source or channel, so the loading text reads "Switching
     * video..."; cleared once playback is ready, playing, ended, failed or finds no URL.
     */
    private boolean isSwitchingSource = false;

    /**
     * Negative means brightness has not been read yet; adjustBrightness seeds it from the window
     * once, then keeps its own running value.
     */
    private float currentBrightness = -1f;
    /**
     * Player volume to bring back on unmute; toggleMute stores it just before muting and never
     * stores zero.
     */
    private float lastPlayerVolume = DEFAULT_PLAYER_VOLUME;

    /**
     * Track choices per type as group and track pairs: -1 means automatic selection, -2 means the
     * type is switched off (video and text only), and 0 or more is the position among groups of
     * that type only, matching how the dialog and findGroupByTypeAndIndex count.
     */
    private int selectedVideoGroup = -1;
    private int selectedVideoTrack = -1;
    private int selectedAudioGroup = -1;
    private int selectedAudioTrack = -1;
    private int selectedTextGroup = -1;
    private int selectedTextTrack = -1;

    /**
     * All delayed UI work runs on the main thread through this handler, and onDestroy clears every
     * message it still holds.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Hides the volume, brightness or seek feedback; it is posted with a delay and re-posted on
     * each gesture, so the latest gesture restarts the timer.
     */
    private final Runnable hideOverlayRunnable = () -> {
        if (gestureOverlay != null) gestureOverlay.setVisibility(View.GONE);
    };

    /**
     * Runs 250 ms after showLoadingDelayed and checks again, so the spinner appears only if the
     * player is still buffering or a source switch is still pending; once the player is released
     * and nulled it does nothing.
     */
    private final Runnable delayedShowLoadingRunnable = () -> {
        if (loadingLayout != null && player != null) {
            int state = player.getPlaybackState();
            boolean shouldShow = state == Player.STATE_BUFFERING || isSwitchingSource;
            if (shouldShow) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Refreshes the time texts and bar, then re-posts itself every second only while playing; once
     * playback stops the chain ends until onIsPlayingChanged or a finished scrub posts it again.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgressUI();

            if (player == null) return;

            if (player.isPlaying() && playerView != null) {
                // Removing before re-posting keeps a single copy of this runnable queued even if
                // it was also posted from elsewhere.
                playerView.removeCallbacks(this);
                playerView.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Order matters: the adapter must exist before readIntentData filters the list into it, the
     * controller views must be bound before applyInitialUI sets their visibility and icons, and
     * playback starts last, once the player and chips are ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_channel_play);

        // The window keeps the screen on for as long as this activity is shown, alongside the
        // player view's own keep-screen-on set in initPlayer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initInsets();
        initViews();
        initRecycler();
        readIntentData();
        initPlayer();
        bindControllerViews();
        initGesture();
        applyInitialUI();
        updateUnlockOverlayVisibility();
        setupBackKeyHandling();

        // System back presses that reach the dispatcher go through the same handleBackAction as
        // the on-screen and remote back keys.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBackAction();
            }
        });

        if (playerView != null) {
            // Posted so the controller is shown and focused after the first layout, when its
            // buttons can report isShown as true.
            playerView.post(() -> {
                showControllerIfPossible();
                focusPrimaryControl();
            });
        }

        playCurrentStream();
    }

    /**
     * Television mode decides focusability across the screen: on TV, buttons, chips and radio
     * buttons take D-pad focus; elsewhere they are left unfocusable.
     */
    private boolean isTelevision() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    private boolean isLandscapeMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * In portrait the root is padded by the system bar and cutout insets so content stays clear of
     * them; in landscape the padding is removed so the player fills the screen while hideSystemUi
     * hides the bars. Insets are returned as they came, so children still receive them.
     */
    private void initInsets() {
        View root = findViewById(R.id.main);
        if (root == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout()
            );

            boolean landscape = isLandscapeMode();

            if (!landscape) {
                view.setPadding(
                        systemBars.left,
                        systemBars.top,
                        systemBars.right,
                        systemBars.bottom
                );
            } else {
                view.setPadding(0, 0, 0, 0);
            }

            return insets;
        });
    }

    /**
     * Finds the activity-level views and sets fixed player behaviour; the controller buttons live
     * inside the PlayerView's controller layout and are looked up later in bindControllerViews.
     */
    private void initViews() {
        playerView = findViewById(R.id.playerView);
        playerHolder = findViewById(R.id.playerHolder);
        bottomContent = findViewById(R.id.bottomContent);
        recyclerChannels = findViewById(R.id.recyclerChannels);

        sourceScrollOutside = findViewById(R.id.sourceScrollOutside);
        sourceChipContainerOutside = findViewById(R.id.sourceChipContainerOutside);

        gestureOverlay = findViewById(R.id.gestureOverlay);
        ivGestureIcon = findViewById(R.id.ivGestureIcon);
        tvGestureValue = findViewById(R.id.tvGestureValue);

        btnUnlockOverlay = findViewById(R.id.btnUnlockOverlay);

        loadingLayout = findViewById(R.id.loadingLayout);
        tvLoadingText = findViewById(R.id.tvLoadingText);
        ivWatermarkLogo = findViewById(R.id.ivWatermarkLogo);

        errorOverlay = findViewById(R.id.errorOverlay);
        tvErrorMessage = findViewById(R.id.tvErrorMessage);

        btnRetryError = findViewById(R.id.btnRetryError);
        if (btnRetryError != null) {
            btnRetryError.setOnClickListener(v -> playCurrentStream());
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        if (playerView != null) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

            playerView.setUseController(true);
            // The controller neither appears by itself nor hides on touch; showing and hiding are
            // left to showControllerIfPossible, the tap gesture and the key handling in this
            // class.
            playerView.setControllerAutoShow(false);
            playerView.setControllerHideOnTouch(false);
            playerView.setControllerShowTimeoutMs(CONTROLLER_TIMEOUT_MS);
            playerView.setKeepContentOnPlayerReset(true);
            // The player's own buffering indicator is off because loadingLayout, with its delay,
            // does that job.
            playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER);

            // On TV the player view can take focus so remote keys reach it; elsewhere it is not
            // focusable at all.
            if (isTelevision()) {
                playerView.setFocusable(true);
                playerView.setFocusableInTouchMode(false);
            } else {
                playerView.setFocusable(false);
                playerView.setFocusableInTouchMode(false);
            }

            // The view itself takes no clicks; taps go to the touch listener that initGesture puts
            // on the video surface.
            playerView.setClickable(false);
            playerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            playerView.requestFocus();
        }

        // Starts hidden, disabled and transparent; updateUnlockOverlayVisibility later changes all
        // four together.
        if (btnUnlockOverlay != null) {
            btnUnlockOverlay.setVisibility(View.GONE);
            btnUnlockOverlay.setEnabled(false);
            btnUnlockOverlay.setClickable(false);
            btnUnlockOverlay.setAlpha(0f);
            setTvKeyClick(btnUnlockOverlay);
        }

        // The grid container takes no focus itself, and its items are offered focus before it.
        if (recyclerChannels != null) {
            recyclerChannels.setFocusable(false);
            recyclerChannels.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        }

        // Starts with the loading layout hidden and any pending delayed show cancelled.
        setLoadingVisibleImmediately(false, null);
    }

    private void initRecycler() {
        // Three-column grid of the other channels, with this activity passed as the click
        // listener.
        recyclerChannels.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SportsChannelAdapter(this, this);
        recyclerChannels.setAdapter(adapter);
    }

    /**
     * Reads the chosen channel, the full list and a start index. A missing or empty list leaves
     * the grid unchanged; a missing channel or null streams leaves currentStreams empty, and
     * playCurrentStream then does nothing. The index is forced to 0 when negative or past the end,
     * e.g. stream_index 5 with three sources becomes 0.
     */
    private void readIntentData() {
        currentChannelItem = getIntent().getParcelableExtra("channel_item");

        ArrayList<ChannelItem> receivedList = getIntent().getParcelableArrayListExtra("channel_list");
        if (receivedList != null && !receivedList.isEmpty()) {
            channelList.clear();
            channelList.addAll(receivedList);
            updateFilteredList();
        }

        if (currentChannelItem != null && currentChannelItem.getStreams() != null) {
            currentStreams.clear();
            currentStreams.addAll(currentChannelItem.getStreams());
        }

        currentStreamIndex = getIntent().getIntExtra("stream_index", 0);
        if (currentStreamIndex < 0) {
            currentStreamIndex = 0;
        }

        if (currentStreamIndex >= currentStreams.size()) {
            currentStreamIndex = 0;
        }
    }

    /**
     * Hands the adapter every channel except the one playing, compared by id; with no current
     * channel the whole list is passed. A new list is built on each call.
     */
    private void updateFilteredList() {
        if (adapter == null || channelList == null) return;

        ArrayList<ChannelItem> filteredList = new ArrayList<>();
        for (ChannelItem item : channelList) {
            if (currentChannelItem != null && item.getId() == currentChannelItem.getId()) {
                continue;
            }
            filteredList.add(item);
        }

        adapter.updateData(filteredList);
    }

    /**
     * Builds the track selector, buffer policy and player, then attaches one listener that keeps
     * the loading layout, error overlay, play icon and progress loop in step with playback.
     */
    private void initPlayer() {
        SharedPreferences sharedPreferences = getSharedPreferences("player_settings_pref", MODE_PRIVATE);
        // A stored low-quality flag, false when absent, chooses between the two video caps below.
        boolean isLowQuality = sharedPreferences.getBoolean("low_quality_enabled", false);

        trackSelector = new DefaultTrackSelector(this);

        // English audio is preferred and video is limited to the display size, yet the selector
        // may still pick a track over the limits or beyond what the device reports when nothing
        // else fits, so playback is not refused outright.
        DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector
                .buildUponParameters()
                .setPreferredAudioLanguage("eng")
                .setViewportSizeToPhysicalDisplaySize(this, true)
                .setAllowVideoMixedMimeTypeAdaptiveness(true)
                .setAllowVideoNonSeamlessAdaptiveness(true)
                .setExceedVideoConstraintsIfNecessary(true)
                .setExceedRendererCapabilitiesIfNecessary(true);

        // Low quality caps video at SD size and forces the lowest bitrate; otherwise the cap is
        // 1280x720 at 2,000,000 bits per second.
        if (isLowQuality) {
            parametersBuilder
                    .setMaxVideoSizeSd()
                    .setForceLowestBitrate(true);
        } else {
            parametersBuilder
                    .setMaxVideoSize(1280, 720)
                    .setMaxVideoBitrate(2_000_000);
        }

        trackSelector.setParameters(parametersBuilder);

        // Keeps between 8 and 60 seconds buffered, starts playing once 2.5 seconds are buffered,
        // and needs 5 seconds when resuming after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                        8000,
                        60000,
                        2500,
                        5000
                )
                .build();

        player = new ExoPlayer.Builder(this)
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .build();

        // Player gain starts at full; muting later changes this gain, not the system volume.
        player.setVolume(DEFAULT_PLAYER_VOLUME);

        if (playerView != null) {
            playerView.setPlayer(player);
            playerView.setKeepScreenOn(true);
        }

        player.addListener(new Player.Listener() {
            // Playing means any source switch has finished, so the spinner and error overlay go
            // and the progress loop restarts; stopping ends the loop. The texts are refreshed in
            // both cases.
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updatePlayPauseIcon(isPlaying);

                if (isPlaying) {
                    isSwitchingSource = false;
                    setLoadingVisibleImmediately(false, null);

                    if (errorOverlay != null) {
                        errorOverlay.setVisibility(View.GONE);
                    }

                    if (playerView != null) {
                        // Removed before posting so only one progress loop runs.
                        playerView.removeCallbacks(progressRunnable);
                        playerView.post(progressRunnable);
                    }
                } else if (playerView != null) {
                    playerView.removeCallbacks(progressRunnable);
                }

                updateProgressUI();
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // BUFFERING only schedules the spinner, while READY and ENDED hide it at once and
                // bring the controller back. Any other state, such as idle, just hides the
                // spinner.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        showLoadingDelayed(isSwitchingSource ? "Switching video..." : "Loading video...");
                        if (errorOverlay != null) errorOverlay.setVisibility(View.GONE);
                        break;

                    case Player.STATE_READY:
                        isSwitchingSource = false;
                        setLoadingVisibleImmediately(false, null);
                        showControllerIfPossible();

                        if (errorOverlay != null) {
                            errorOverlay.setVisibility(View.GONE);
                        }

                        updateProgressUI();
                        break;

                    case Player.STATE_ENDED:
                        isSwitchingSource = false;
                        setLoadingVisibleImmediately(false, null);
                        updatePlayPauseIcon(false);
                        showControllerIfPossible();
                        updateProgressUI();
                        break;

                    default:
                        setLoadingVisibleImmediately(false, null);
                        updateProgressUI();
                        break;
                }
            }

            // Every playback error shows the same message and hides the controller and watermark;
            // the retry button in the overlay restarts the current source through
            // playCurrentStream.
            @Override
            public void onPlayerError(PlaybackException error) {
                isSwitchingSource = false;
                setLoadingVisibleImmediately(false, null);

                Log.e(TAG, "Playback error", error);

                if (errorOverlay != null) {
                    errorOverlay.setVisibility(View.VISIBLE);
                }

                if (tvErrorMessage != null) {
                    tvErrorMessage.setText("Cannot play this video. \nIt might be unavailable or expired.");
                }

                if (playerView != null) {
                    playerView.hideController();
                }

                if (ivWatermarkLogo != null) {
                    ivWatermarkLogo.setVisibility(View.GONE);
                }

                updateProgressUI();
            }
        });
    }

    /**
     * Looks up the buttons inside the player's controller layout and routes each to its action. A
     * button the layout lacks is skipped, so its action is simply unavailable.
     */
    private void bindControllerViews() {
        if (playerView == null) return;

        btnBack = playerView.findViewById(R.id.btnBack);
        btnFullscreen = playerView.findViewById(R.id.btnFullscreen);
        btnLock = playerView.findViewById(R.id.btnLock);
        btnCast = playerView.findViewById(R.id.btnCast);
        btnScreen = playerView.findViewById(R.id.btnScreen);
        btnSettings = playerView.findViewById(R.id.btnSettings);
        btnVolume = playerView.findViewById(R.id.btnVolume);

        btnPlayPause = playerView.findViewById(R.id.btnPlayPause);
        btnRew = playerView.findViewById(R.id.btnRew);
        btnFfwd = playerView.findViewById(R.id.btnFfwd);

        btnCrop = playerView.findViewById(R.id.btnCrop);
        btnNext = playerView.findViewById(R.id.btnNext);
        btnPrev = playerView.findViewById(R.id.btnPrev);

        exoProgress = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
        exoPosition = playerView.findViewById(androidx.media3.ui.R.id.exo_position);
        exoDuration = playerView.findViewById(androidx.media3.ui.R.id.exo_duration);

        sourceScrollInside = playerView.findViewById(R.id.sourceScrollInside);
        sourceChipContainerInside = playerView.findViewById(R.id.sourceChipContainerInside);

        if (btnBack != null) {
            btnBack.setOnClickListener(v -> handleBackAction());
        }

        if (btnFullscreen != null) {
            btnFullscreen.setOnClickListener(v -> {
                // Fullscreen only changes orientation and is ignored inside picture-in-picture.
                if (!isInPip) {
                    toggleFullscreen();
                }
            });
        }

        if (btnLock != null) {
            // While locked the controller is disabled, so unlocking happens through
            // btnUnlockOverlay, the back action or the center key instead.
            btnLock.setOnClickListener(v -> toggleLock(!isLocked));
        }

        if (btnUnlockOverlay != null) {
            btnUnlockOverlay.setOnClickListener(v -> toggleLock(false));
        }

        if (btnVolume != null) {
            btnVolume.setOnClickListener(v -> toggleMute());
        }

        if (btnCast != null) {
            btnCast.setOnClickListener(v -> showCastDialog());
        }

        if (btnScreen != null) {
            btnScreen.setOnClickListener(v -> enterPipMode());
        }

        if (btnSettings != null) {
            btnSettings.setOnClickListener(v -> showTrackSelectionDialog());
        }

        if (btnPlayPause != null) {
            btnPlayPause.setOnClickListener(v -> togglePlayPause());
        }

        if (btnRew != null) {
            btnRew.setOnClickListener(v -> seekPlayer(false));
        }

        if (btnFfwd != null) {
            btnFfwd.setOnClickListener(v -> seekPlayer(true));
        }

        if (btnCrop != null) {
            btnCrop.setOnClickListener(v -> toggleVideoCrop());
        }
        if (btnNext != null) {
            btnNext.setOnClickListener(v -> playNextChannel());
        }
        if (btnPrev != null) {
            btnPrev.setOnClickListener(v -> playPrevChannel());
        }

        // Scrubbing pauses the progress loop so the texts follow the finger; the seek happens
        // once, on release, and is skipped if the drag was cancelled.
        if (exoProgress != null) {
            exoProgress.addListener(new TimeBar.OnScrubListener() {
                @Override
                public void onScrubStart(TimeBar timeBar, long position) {
                    isTrackingTimeBar = true;

                    if (playerView != null) {
                        playerView.removeCallbacks(progressRunnable);
                    }

                    if (exoPosition != null) {
                        exoPosition.setText(formatTime(position));
                    }
                }

                @Override
                public void onScrubMove(TimeBar timeBar, long position) {
                    if (exoPosition != null) {
                        exoPosition.setText(formatTime(position));
                    }
                }

                @Override
                public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                    isTrackingTimeBar = false;

                    if (!canceled && player != null) {
                        player.seekTo(position);
                    }

                    updateProgressUI();

                    // The loop is restarted only if playback goes on, since otherwise the runnable
                    // would stop itself after one run.
                    if (player != null && player.isPlaying() && playerView != null) {
                        playerView.post(progressRunnable);
                    }
                }
            });
        }

        updateVolumeIcon();
        setupTvFocusAndKeys();

        // The watermark fades out while the controller is visible and returns at 70 percent
        // opacity when it hides. It stays gone in picture-in-picture or while the error overlay is
        // up, and a controller that becomes visible while locked or in PiP takes the else branch
        // too.
        playerView.setControllerVisibilityListener((PlayerView.ControllerVisibilityListener) visibility -> {
            if (visibility == View.VISIBLE && !isLocked && !isInPip) {
                if (ivWatermarkLogo != null) {
                    ivWatermarkLogo.animate()
                            .alpha(0f)
                            .setDuration(150)
                            .withEndAction(() -> ivWatermarkLogo.setVisibility(View.GONE))
                            .start();
                }

                // Focus is posted so it is requested after the controller has laid out its
                // buttons.
                mainHandler.post(() -> {
                    if (playerView != null && isTelevision()) {
                        playerView.requestFocus();
                    }
                    focusPrimaryControl();
                });
            } else {
                if (ivWatermarkLogo != null) {
                    if (isInPip) return;
                    if (errorOverlay != null && errorOverlay.getVisibility() == View.VISIBLE) return;

                    ivWatermarkLogo.setVisibility(View.VISIBLE);
                    ivWatermarkLogo.animate()
                            .alpha(0.7f)
                            .setDuration(250)
                            .start();
                }
            }
        });
    }

    /**
     * Clamps the player's values for display: a negative position or buffer becomes 0, and an
     * unknown duration, as on a live stream, becomes 0 with the time bar disabled so it cannot be
     * dragged.
     */
    private void updateProgressUI() {
        if (player == null) return;

        long rawPosition = player.getCurrentPosition();
        long rawDuration = player.getDuration();
        long rawBuffered = player.getBufferedPosition();

        long currentPosition = Math.max(0L, rawPosition);
        long duration;
        // C.TIME_UNSET is itself negative, so both tests send an unknown duration to 0.
        if (rawDuration == C.TIME_UNSET || rawDuration < 0L) {
            duration = 0L;
        } else {
            duration = rawDuration;
        }
        long bufferedPosition = Math.max(0L, rawBuffered);

        if (!isTrackingTimeBar && exoPosition != null) {
            exoPosition.setText(formatTime(currentPosition));
        }

        if (exoDuration != null) {
            exoDuration.setText(formatTime(duration));
        }

        if (exoProgress != null) {
            exoProgress.setEnabled(duration > 0L);
            exoProgress.setDuration(Math.max(duration, 0L));
            exoProgress.setPosition(currentPosition);
            exoProgress.setBufferedPosition(bufferedPosition);
        }
    }

    /**
     * Formats milliseconds as mm:ss, or as h:mm:ss once an hour is reached, with negatives shown
     * as zero. 65,000 ms gives 01:05; 3,725,000 ms is 3725 seconds, so 1 hour, 2 minutes and 5
     * seconds, giving 1:02:05.
     */
    private String formatTime(long timeMs) {
        long safeTimeMs = timeMs < 0L ? 0L : timeMs;

        long totalSec = safeTimeMs / 1000L;
        long sec = totalSec % 60L;
        long min = (totalSec / 60L) % 60L;
        long hrs = totalSec / 3600L;

        if (hrs > 0L) {
            return String.format(Locale.US, "%d:%02d:%02d", hrs, min, sec);
        }

        return String.format(Locale.US, "%02d:%02d", min, sec);
    }

    /**
     * Moves one step forward in the intent's list order, finding the current channel by id. If the
     * current channel is last or not in the list, a toast says there are no more channels.
     */
    private void playNextChannel() {
        if (channelList.isEmpty()) return;

        int currentIndex = -1;

        for (int i = 0; i < channelList.size(); i++) {
            if (currentChannelItem != null && channelList.get(i).getId() == currentChannelItem.getId()) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex != -1 && currentIndex < channelList.size() - 1) {
            onChannelClick(channelList.get(currentIndex + 1));
        } else {
            android.widget.Toast.makeText(this, "No more channels", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves one step back in list order; the first channel, or one not found (index -1), gets the
     * first-channel toast.
     */
    private void playPrevChannel() {
        if (channelList.isEmpty()) return;

        int currentIndex = -1;

        for (int i = 0; i < channelList.size(); i++) {
            if (currentChannelItem != null && channelList.get(i).getId() == currentChannelItem.getId()) {
                currentIndex = i;
                break;
            }
        }

        if (currentIndex > 0) {
            onChannelClick(channelList.get(currentIndex - 1));
        } else {
            android.widget.Toast.makeText(this, "This is the first channel", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips between fit and fill. The field starts false, so the first press gives fit;
     * applyScreenModeUi re-applies the choice in landscape and always uses fit in portrait.
     */
    private void toggleVideoCrop() {
        if (playerView == null) return;

        isVideoFit = !isVideoFit;

        if (isVideoFit) {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            android.widget.Toast.makeText(this, "Fit to Screen", android.widget.Toast.LENGTH_SHORT).show();
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            android.widget.Toast.makeText(this, "Fill Screen", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives every controller button the TV focus setup and the center/Enter click handling.
     */
    private void setupTvFocusAndKeys() {
        setTvKeyClick(btnBack);
        setTvKeyClick(btnVolume);
        setTvKeyClick(btnLock);
        setTvKeyClick(btnCast);
        setTvKeyClick(btnScreen);
        setTvKeyClick(btnSettings);
        setTvKeyClick(btnFullscreen);
        setTvKeyClick(btnPlayPause);
        setTvKeyClick(btnRew);
        setTvKeyClick(btnFfwd);
        setTvKeyClick(btnUnlockOverlay);

        setTvKeyClick(btnCrop);
        setTvKeyClick(btnNext);
        setTvKeyClick(btnPrev);
    }

    /**
     * On TV the view becomes D-pad focusable and a center or Enter key-down clicks it; on other
     * devices it is not focusable. The key listener is set in both cases and consumes only those
     * two keys on key-down.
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
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                v.performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Gestures are read on the video surface when there is one, falling back to the player view.
     * PiP swallows touches, and a locked screen swallows them too but uses a touch-down to refresh
     * the unlock button.
     */
    private void initGesture() {
        gestureDetector = new GestureDetectorCompat(this, new PlayerGestureListener());

        View surfaceView = playerView != null ? playerView.getVideoSurfaceView() : null;
        View target = surfaceView != null ? surfaceView : playerView;

        if (target == null) return;

        target.setClickable(true);
        target.setFocusable(false);

        target.setOnTouchListener((v, event) -> {
            if (isInPip) return true;

            if (isLocked) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    updateUnlockOverlayVisibility();
                }
                return true;
            }

            // Touches that land inside the time bar's on-screen rectangle are not taken by the
            // gesture code, so dragging the bar is not also read as a swipe.
            if (exoProgress != null) {
                int[] location = new int[2];
                exoProgress.getLocationOnScreen(location);

                float touchX = event.getRawX();
                float touchY = event.getRawY();

                if (touchX >= location[0] &&
                        touchX <= location[0] + exoProgress.getWidth() &&
                        touchY >= location[1] &&
                        touchY <= location[1] + exoProgress.getHeight()) {
                    return false;
                }
            }

            boolean consumed = gestureDetector.onTouchEvent(event);

            // Lifting the finger starts a 600 ms timer to hide the brightness or volume feedback,
            // replacing any timer already pending.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mainHandler.removeCallbacks(hideOverlayRunnable);
                mainHandler.postDelayed(hideOverlayRunnable, 600);
            }

            return consumed;
        });
    }

    /**
     * Sets the screen mode from the orientation the activity starts in, which also covers an
     * activity recreated while in landscape.
     */
    private void applyInitialUI() {
        isFullscreen = isLandscapeMode();
        applyScreenModeUi();
    }

    /**
     * Derives the whole layout from the current orientation. Landscape gives a full-height player,
     * hides bottomContent, shows the in-controller chips and crop button, hides the system bars
     * and shows the exit-fullscreen icon. Portrait gives a 250 dp player with fit scaling and
     * visible system bars. Skipped in PiP; restoreUiAfterPip calls it again afterwards.
     */
    private void applyScreenModeUi() {
        if (isInPip) return;

        boolean landscape = isLandscapeMode();
        isFullscreen = landscape;

        if (playerHolder != null) {
            ViewGroup.LayoutParams params = playerHolder.getLayoutParams();
            // 250 dp is turned into pixels by truncation, e.g. 687 px at density 2.75.
            params.height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : dpToPx(250);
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
            if (landscape) {
                playerView.setResizeMode(isVideoFit ? AspectRatioFrameLayout.RESIZE_MODE_FIT : AspectRatioFrameLayout.RESIZE_MODE_FILL);
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
            }
        }

        if (landscape) {
            hideSystemUi();
            if (btnFullscreen != null) {
                btnFullscreen.setImageResource(R.drawable.ic_fullscreen_exit);
            }
        } else {
            showSystemUi();
            if (btnFullscreen != null) {
                btnFullscreen.setImageResource(R.drawable.ic_fullscreen);
            }
        }

        // Chips are rebuilt so both rows show the current sources and selection after the change.
        buildChips();

        if (playerHolder != null) {
            // Posted so the unlock button is updated after the new layout pass.
            playerHolder.post(() -> updateUnlockOverlayVisibility());
        }
    }

    private void buildChips() {
        updateChipContainer(sourceChipContainerOutside);
        updateChipContainer(sourceChipContainerInside);
    }

    /**
     * Replaces a row's chips with one per current source, labelled by the source or, when its
     * label is empty, S plus its 1-based number, e.g. S1. The active chip is selected and shows
     * its check icon. A null container is skipped.
     */
    private void updateChipContainer(LinearLayout container) {
        if (container == null) return;

        container.removeAllViews();

        for (int i = 0; i < currentStreams.size(); i++) {
            final int index = i;

            View chipView = LayoutInflater.from(this).inflate(R.layout.item_source_chip, container, false);

            TextView tvChipName = chipView.findViewById(R.id.tvChipName);
            View chipRoot = chipView.findViewById(R.id.chipRoot);
            ImageView ivCheck = chipView.findViewById(R.id.ivCheck);

            String label = currentStreams.get(i).getLabel();
            if (TextUtils.isEmpty(label)) {
                label = "S" + (i + 1);
            }

            tvChipName.setText(label);

            boolean active = i == currentStreamIndex;
            chipRoot.setSelected(active);

            if (ivCheck != null) {
                ivCheck.setVisibility(active ? View.VISIBLE : View.GONE);
            }

            if (isTelevision()) {
                chipView.setFocusable(true);
                chipView.setFocusableInTouchMode(false);
            } else {
                chipView.setFocusable(false);
            }

            // Picking the chip already playing does nothing; another chip marks a switch, hides
            // the watermark and restarts playback from that source.
            chipView.setOnClickListener(v -> {
                if (currentStreamIndex != index) {
                    currentStreamIndex = index;
                    isSwitchingSource = true;

                    if (ivWatermarkLogo != null) {
                        ivWatermarkLogo.setVisibility(View.GONE);
                    }

                    playCurrentStream();
                }
            });

            chipView.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    v.performClick();
                    return true;
                }
                return false;
            });

            // Focus scales the chip to 105 percent and scrolls only the row it belongs to, leaving
            // 24 dp before the chip and never scrolling below 0.
            chipView.setOnFocusChangeListener((v, hasFocus) -> {
                chipRoot.animate()
                        .scaleX(hasFocus ? 1.05f : 1f)
                        .scaleY(hasFocus ? 1.05f : 1f)
                        .alpha(hasFocus ? 1f : 0.95f)
                        .setDuration(120)
                        .start();

                if (hasFocus && sourceScrollOutside != null && container == sourceChipContainerOutside) {
                    sourceScrollOutside.post(() ->
                            sourceScrollOutside.smoothScrollTo(Math.max(0, v.getLeft() - dpToPx(24)), 0)
                    );
                }

                if (hasFocus && sourceScrollInside != null && container == sourceChipContainerInside) {
                    sourceScrollInside.post(() ->
                            sourceScrollInside.smoothScrollTo(Math.max(0, v.getLeft() - dpToPx(24)), 0)
                    );
                }
            });

            container.addView(chipView);
        }
    }

    /**
     * Single entry point for starting playback of currentStreams at currentStreamIndex: onCreate,
     * retry, chips and channel changes all come here. Nothing happens with no sources. An empty
     * URL clears the switch flag and returns after the loading message has already been scheduled.
     */
    private void playCurrentStream() {
        if (currentStreams.isEmpty()) return;

        if (currentStreamIndex < 0 || currentStreamIndex >= currentStreams.size()) {
            currentStreamIndex = 0;
        }

        if (errorOverlay != null) {
            errorOverlay.setVisibility(View.GONE);
        }

        // The text depends on whether this is a switch; the spinner still waits the delay before
        // it can appear.
        showLoadingDelayed(isSwitchingSource ? "Switching video..." : "Loading video...");

        String streamUrl = currentStreams.get(currentStreamIndex).getStreamUrl();
        if (TextUtils.isEmpty(streamUrl)) {
            isSwitchingSource = false;
            return;
        }

        // The old item is stopped and removed before the new one is set, so playback restarts from
        // an empty playlist holding only the new item.
        player.stop();
        player.clearMediaItems();

        // The licence URL and DRM scheme come from the same source as the URL.
        ChannelSource source = currentStreams.get(currentStreamIndex);
        MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(streamUrl))
                .setDrmConfiguration(PlayerActivity.drmConfiguration(source.getDrmScheme(), source.getLicenseUrl()))
                .build();

        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();

        // The play icon, controller and chips are updated right away rather than waiting for the
        // player's callbacks.
        updatePlayPauseIcon(true);
        showControllerIfPossible();
        buildChips();

        // Stored track indices refer to the previous stream's groups, so they and the selector go
        // back to automatic selection for the new item.
        selectedVideoGroup = -1;
        selectedVideoTrack = -1;
        selectedAudioGroup = -1;
        selectedAudioTrack = -1;
        selectedTextGroup = -1;
        selectedTextTrack = -1;
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .clearOverrides()
                .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, false)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false));

        updateProgressUI();
    }

    /**
     * Locking disables the controller entirely so taps and keys cannot open it, hides any gesture
     * feedback and shows the unlock button. Unlocking turns the controller back on, shows it and
     * moves focus to the first control. In PiP the controller stays off either way.
     */
    private void toggleLock(boolean lock) {
        isLocked = lock;

        if (btnLock != null) {
            btnLock.setImageResource(isLocked ? R.drawable.ic_lock : R.drawable.ic_lock_open);
        }

        if (gestureOverlay != null) gestureOverlay.setVisibility(View.GONE);

        if (playerView != null) {
            playerView.setUseController(!isLocked && !isInPip);

            if (isLocked || isInPip) {
                playerView.hideController();
            } else {
                playerView.showController();
                if (isTelevision()) {
                    playerView.requestFocus();
                }
            }
        }

        updateUnlockOverlayVisibility();

        if (!isLocked) {
            if (playerView != null && !isInPip) {
                playerView.setUseController(true);
                playerView.showController();
                if (isTelevision()) {
                    playerView.requestFocus();
                }
            }
            mainHandler.post(this::focusPrimaryControl);
        }
    }

    /**
     * The unlock button is shown, enabled and opaque only when locked outside PiP, and it is
     * brought to the front so other overlays do not cover it.
     */
    private void updateUnlockOverlayVisibility() {
        if (btnUnlockOverlay == null) return;

        boolean show = isLocked && !isInPip;

        btnUnlockOverlay.setVisibility(show ? View.VISIBLE : View.GONE);
        btnUnlockOverlay.setEnabled(show);
        btnUnlockOverlay.setClickable(show);
        btnUnlockOverlay.setAlpha(show ? 1f : 0f);

        if (show) {
            btnUnlockOverlay.setImageResource(R.drawable.ic_lock_open);
            btnUnlockOverlay.bringToFront();
        }
    }

    /**
     * Shows the controller unless the screen is locked or in PiP, then moves focus to its first
     * control.
     */
    private void showControllerIfPossible() {
        if (playerView == null || isLocked || isInPip) return;

        playerView.setUseController(true);
        playerView.showController();

        if (isTelevision()) {
            playerView.requestFocus();
        }

        focusPrimaryControl();
    }

    /**
     * Focus goes to play/pause if it is on screen, else to back, else to the player view; focus is
     * only requested on TV.
     */
    private void focusPrimaryControl() {
        if (isLocked || isInPip) return;

        if (btnPlayPause != null && btnPlayPause.isShown()) {
            if (isTelevision()) {
                btnPlayPause.requestFocus();
            }
            return;
        }

        if (btnBack != null && btnBack.isShown()) {
            if (isTelevision()) {
                btnBack.requestFocus();
            }
            return;
        }

        if (playerView != null && isTelevision()) {
            playerView.requestFocus();
        }
    }

    /**
     * Decides by the player's isPlaying, so a paused or buffering player is told to play.
     */
    private void togglePlayPause() {
        if (player == null) return;

        if (player.isPlaying()) {
            player.pause();
            updatePlayPauseIcon(false);
        } else {
            player.play();
            updatePlayPauseIcon(true);
        }
    }

    private void updatePlayPauseIcon(boolean isPlaying) {
        if (btnPlayPause != null) {
            btnPlayPause.setImageResource(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
        }
    }

    /**
     * Mutes through the player's own volume, not the system stream. Muting remembers the current
     * volume, e.g. 0.6, and unmuting puts 0.6 back; a remembered zero falls back to full volume.
     */
    private void toggleMute() {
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

    /**
     * Seeks 10 seconds from the current position; backwards is clamped at 0, so 4 s minus 10 s
     * lands at 0. The forward target is not clamped here.
     */
    private void seekPlayer(boolean forward) {
        if (player == null) return;

        long pos = player.getCurrentPosition();
        long target = forward ? pos + SEEK_MS : pos - SEEK_MS;

        player.seekTo(Math.max(0, target));
        updateProgressUI();

        showGestureOverlay(forward ? R.drawable.ic_forward : R.drawable.ic_rewind, forward ? "+10s" : "-10s");
    }

    /**
     * Changes the device's media stream volume by one step per scroll event, where a step is a
     * fifteenth of the maximum and at least 1: a maximum of 15 gives 1, 30 gives 2, and 10 gives
     * 1. Flag 0 asks for no system volume panel. The percentage truncates, so 7 of 15 shows 46%.
     */
    private void adjustVolume(boolean increase) {
        if (audioManager == null) return;

        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int step = Math.max(1, maxVolume / 15);

        int newVolume = increase ? Math.min(maxVolume, currentVolume + step) : Math.max(0, currentVolume - step);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);

        int percent = (int) ((newVolume * 100f) / maxVolume);
        showGestureOverlay(newVolume == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume, percent + "%");

        // Mute state follows the system level here; if the level is above zero while the player
        // itself was muted through toggleMute, the player is put back to full volume so sound is
        // heard.
        isMuted = newVolume == 0;

        if (!isMuted && player != null && player.getVolume() == 0f) {
            player.setVolume(DEFAULT_PLAYER_VOLUME);
        }

        updateVolumeIcon();
    }

    /**
     * Changes only this window's brightness, not the system setting. Each call moves 0.05 within
     * 0.05 to 1, so 0.5 goes to 0.55 or 0.45, and the percentage shown is truncated.
     */
    private void adjustBrightness(boolean increase) {
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();

        if (currentBrightness < 0f) {
            currentBrightness = attrs.screenBrightness >= 0f ? attrs.screenBrightness : DEFAULT_BRIGHTNESS;
        }

        currentBrightness = increase ? Math.min(MAX_BRIGHTNESS, currentBrightness + BRIGHTNESS_STEP) : Math.max(MIN_BRIGHTNESS, currentBrightness - BRIGHTNESS_STEP);
        attrs.screenBrightness = currentBrightness;
        window.setAttributes(attrs);

        int percent = (int) (currentBrightness * 100f);
        showGestureOverlay(R.drawable.ic_brightness, percent + "%");
    }

    /**
     * Shows the icon and value, then hides them 800 ms later; a new call restarts that timer.
     */
    private void showGestureOverlay(int iconRes, String value) {
        if (ivGestureIcon != null) ivGestureIcon.setImageResource(iconRes);
        if (tvGestureValue != null) tvGestureValue.setText(value);
        if (gestureOverlay != null) gestureOverlay.setVisibility(View.VISIBLE);

        mainHandler.removeCallbacks(hideOverlayRunnable);
        mainHandler.postDelayed(hideOverlayRunnable, 800);
    }

    /**
     * Sets the text at once but makes the layout visible only after LOADING_SHOW_DELAY_MS,
     * restarting the delay if called again.
     */
    private void showLoadingDelayed(String message) {
        if (tvLoadingText != null && !TextUtils.isEmpty(message)) {
            tvLoadingText.setText(message);
        }

        mainHandler.removeCallbacks(delayedShowLoadingRunnable);
        mainHandler.postDelayed(delayedShowLoadingRunnable, LOADING_SHOW_DELAY_MS);
    }

    /**
     * Cancels any pending delayed show first, so a spinner scheduled earlier cannot appear after
     * this call hides it.
     */
    private void setLoadingVisibleImmediately(boolean visible, String text) {
        mainHandler.removeCallbacks(delayedShowLoadingRunnable);

        if (tvLoadingText != null && !TextUtils.isEmpty(text)) {
            tvLoadingText.setText(text);
        }

        if (loadingLayout != null) {
            loadingLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Strips everything but the video for the small PiP window: the controller is turned off, and
     * bottomContent, the gesture feedback, the unlock button, the in-controller chips and the
     * spinner are hidden. Called both before entering PiP and when the mode change arrives.
     */
    private void hideUiForPip() {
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

    /**
     * Turns the controller back on unless locked, rebuilds the layout from the current orientation
     * and updates the unlock button.
     */
    private void restoreUiAfterPip() {
        if (playerView != null) {
            playerView.setUseController(!isLocked);
            if (isTelevision()) {
                playerView.requestFocus();
            }
        }

        applyScreenModeUi();

        if (!isLocked) {
            showControllerIfPossible();
        }

        updateUnlockOverlayVisibility();
    }

    /**
     * Picture-in-picture needs API 26, so on older versions, or with no player, the button does
     * nothing. The window uses a 16:9 ratio, and from API 31 the system may also enter PiP on its
     * own when the user leaves.
     */
    private void enterPipMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || player == null) return;

        hideUiForPip();

        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            builder.setAutoEnterEnabled(true);
        }

        enterPictureInPictureMode(builder.build());
    }

    /**
     * isInPip is updated first because every UI helper checks it; restoring is posted to run 120
     * ms after this callback returns.
     */
    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        isInPip = isInPictureInPictureMode;

        if (isInPip) {
            hideUiForPip();
        } else {
            mainHandler.postDelayed(this::restoreUiAfterPip, 120);
        }
    }

    /**
     * Rotation is handled in place: the layout is recomputed, then the controller is shown on the
     * next main-loop turn. Skipped while in PiP, where the window changes without the full UI.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (!isInPip) {
            applyScreenModeUi();
            mainHandler.post(() -> {
                showControllerIfPossible();
                if (playerView != null && isTelevision()) {
                    playerView.requestFocus();
                }
            });
        }
    }

    /**
     * Leaving the app while video plays enters PiP on API 26 and above.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && player != null && player.isPlaying() && !isInPip) {
            enterPipMode();
        }
    }

    /**
     * Switches to another channel from the grid or from next/previous. Channels without sources
     * are ignored; the new channel starts at its first source, and the grid is refiltered so it
     * hides the new channel instead of the old one.
     */
    @Override
    public void onChannelClick(ChannelItem clickedChannel) {
        if (clickedChannel == null || clickedChannel.getStreams() == null || clickedChannel.getStreams().isEmpty()) {
            return;
        }

        android.widget.Toast.makeText(this, "Switching to " + clickedChannel.getTitle(), android.widget.Toast.LENGTH_SHORT).show();

        currentChannelItem = clickedChannel;
        currentStreams.clear();
        currentStreams.addAll(clickedChannel.getStreams());
        currentStreamIndex = 0;
        isSwitchingSource = true;

        if (ivWatermarkLogo != null) {
            ivWatermarkLogo.setVisibility(View.GONE);
        }

        playCurrentStream();
        buildChips();
        updateFilteredList();

        if (recyclerChannels != null) {
            recyclerChannels.scrollToPosition(0);
        }
    }

    /**
     * Puts one back-key listener on the root, player holder and player view, treating Back,
     * Escape, Delete and gamepad B as back on key-up. On TV the root and holder also become
     * focusable so they can receive keys.
     */
    private void setupBackKeyHandling() {
        View root = findViewById(R.id.main);

        View.OnKeyListener backKeyListener = (v, keyCode, event) -> {
            boolean isBackKey = (keyCode == KeyEvent.KEYCODE_BACK
                    || keyCode == KeyEvent.KEYCODE_ESCAPE
                    || keyCode == KeyEvent.KEYCODE_DEL
                    || keyCode == KeyEvent.KEYCODE_BUTTON_B);

            if (isBackKey && event.getAction() == KeyEvent.ACTION_UP) {
                handleBackAction();
                return true;
            }

            return false;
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
     * Back first finishes from PiP, then unlocks a locked screen, then on non-TV devices rotates
     * landscape back to portrait, and only after that leaves the screen. Requesting portrait fixes
     * the orientation until the fullscreen button asks for landscape again.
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
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }

        finish();
    }

    /**
     * Sees keys before any view does, and back keys act on key-up. On key-down, a locked screen
     * swallows all keys, with center or Enter unlocking. When the controller is not fully shown,
     * center, Enter or Menu only bring it up instead of clicking a hidden button. Media
     * play/pause, rewind and fast-forward work whenever unlocked, and any other key goes to the
     * views.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if ((keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_ESCAPE
                || keyCode == KeyEvent.KEYCODE_DEL
                || keyCode == KeyEvent.KEYCODE_BUTTON_B)
                && event.getAction() == KeyEvent.ACTION_UP) {
            handleBackAction();
            return true;
        }

        if (playerView != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isLocked) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    toggleLock(false);
                    return true;
                }
                return true;
            }

            if (!isInPip && !playerView.isControllerFullyVisible()) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                        || keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_MENU) {
                    playerView.setUseController(true);
                    playerView.showController();
                    if (isTelevision()) {
                        playerView.requestFocus();
                    }
                    focusPrimaryControl();
                    return true;
                }
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    togglePlayPause();
                    showControllerIfPossible();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    seekPlayer(false);
                    showControllerIfPossible();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    seekPlayer(true);
                    showControllerIfPossible();
                    return true;
                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Only requests an orientation; the layout change itself comes from applyScreenModeUi when the
     * new configuration arrives.
     */
    private void toggleFullscreen() {
        if (isLandscapeMode()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    /**
     * Stops the progress loop and pauses playback once the screen is no longer visible, except in
     * PiP, where the small window keeps playing.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playerView != null) {
            playerView.removeCallbacks(progressRunnable);
        }

        if (!isInPip && player != null) {
            player.pause();
            updatePlayPauseIcon(false);
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode, so a swipe shows them briefly
     * before they hide again.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
    }

    private void showSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Converts dp to pixels by truncating; see the 250 dp example in applyScreenModeUi.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Clears every pending handler message, including the loading, overlay and PiP-restore posts,
     * and releases the player; once it is null, the player checks in the callbacks and runnables
     * return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (playerView != null) {
            playerView.removeCallbacks(progressRunnable);
        }

        mainHandler.removeCallbacksAndMessages(null);
        setLoadingVisibleImmediately(false, null);

        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Shows the cast devices layout in a dialog with a transparent window background; no view of
     * that layout is read in this class.
     */
    private void showCastDialog() {
        View castView = LayoutInflater.from(this).inflate(R.layout.dialog_cast_devices, null, false);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(castView)
                .create();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        dialog.show();
    }

    /**
     * Builds one row of the track dialog: full width, 40 dp minimum height, white text, and D-pad
     * focus only on TV.
     */
    private RadioButton createTrackRadioButton(String text) {
        RadioButton radioButton = new RadioButton(this);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, dpToPx(3), 0, dpToPx(3));
        radioButton.setLayoutParams(params);
        radioButton.setText(text);
        radioButton.setTextColor(Color.WHITE);
        radioButton.setTextSize(12.5f);
        radioButton.setMinHeight(dpToPx(40));
        radioButton.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(8));
        radioButton.setBackgroundResource(R.drawable.bg_quality_item);
        radioButton.setButtonTintList(ColorStateList.valueOf(0xFF69D2FF));
        radioButton.setGravity(Gravity.CENTER_VERTICAL);

        if (isTelevision()) {
            radioButton.setFocusable(true);
            radioButton.setFocusableInTouchMode(false);
        } else {
            radioButton.setFocusable(false);
        }

        return radioButton;
    }

    /**
     * Track dialog with video, audio and subtitle tabs built from the player's current tracks.
     * Pending choices live in one-element arrays, which the tab lambdas can change, seeded from
     * the saved selection. Cancel drops them, and OK applies only the tab showing at that moment,
     * so picks made on other tabs are discarded.
     */
    private void showTrackSelectionDialog() {
        if (player == null || trackSelector == null) return;

        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.dialog_quality_selector, null, false);

        TextView tabVideo = dialogView.findViewById(R.id.tabVideo);
        TextView tabAudio = dialogView.findViewById(R.id.tabAudio);
        TextView tabText = dialogView.findViewById(R.id.tabText);

        View indicatorVideo = dialogView.findViewById(R.id.indicatorVideo);
        View indicatorAudio = dialogView.findViewById(R.id.indicatorAudio);
        View indicatorText = dialogView.findViewById(R.id.indicatorText);

        RadioGroup radioGroupTracks = dialogView.findViewById(R.id.radioGroupTracks);
        TextView btnCancel = dialogView.findViewById(R.id.btnCancel);
        TextView btnOk = dialogView.findViewById(R.id.btnOk);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();

        // The window is sized after show(): its width is 68 percent of the screen, e.g. 734 px on
        // a 1080 px wide display.
        dialog.show();

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(
                    (int) (getResources().getDisplayMetrics().widthPixels * 0.68f),
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        final int[] currentTab = {0}; // 0 = Video, 1 = Audio, 2 = Subtitle

        final int[] tempVideoGroup = {selectedVideoGroup};
        final int[] tempVideoTrack = {selectedVideoTrack};
        final int[] tempAudioGroup = {selectedAudioGroup};
        final int[] tempAudioTrack = {selectedAudioTrack};
        final int[] tempTextGroup = {selectedTextGroup};
        final int[] tempTextTrack = {selectedTextTrack};

        // Each tab clears the list and rebuilds it from the pending choices, so switching tabs
        // shows what was last picked for that type.
        Runnable showVideoTab = () -> {
            currentTab[0] = 0;

            tabVideo.setTextColor(0xFF00D084);
            tabAudio.setTextColor(0xFFCFCFCF);
            tabText.setTextColor(0xFFCFCFCF);

            indicatorVideo.setBackgroundColor(0xFF00D084);
            indicatorAudio.setBackgroundColor(0x00000000);
            indicatorText.setBackgroundColor(0x00000000);

            radioGroupTracks.removeAllViews();

            RadioButton rbOff = createTrackRadioButton("None");
            rbOff.setChecked(tempVideoGroup[0] == -2);
            rbOff.setOnClickListener(v -> {
                tempVideoGroup[0] = -2;
                tempVideoTrack[0] = -2;
            });
            radioGroupTracks.addView(rbOff);

            RadioButton rbAuto = createTrackRadioButton("Auto");
            rbAuto.setChecked(tempVideoGroup[0] == -1);
            rbAuto.setOnClickListener(v -> {
                tempVideoGroup[0] = -1;
                tempVideoTrack[0] = -1;
            });
            radioGroupTracks.addView(rbAuto);

            // groupIndex counts only video groups, starting at 0 for the first one, which is the
            // same counting findGroupByTypeAndIndex uses to find the group again on OK.
            int groupIndex = -1;
            for (Tracks.Group trackGroup : player.getCurrentTracks().getGroups()) {
                if (trackGroup.getType() != C.TRACK_TYPE_VIDEO) continue;

                groupIndex++;

                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getTrackFormat(trackIndex);

                    String displayText;
                    // A known size gives labels like 1280 x 720, 2.50 Mbps for a 2,500,000 bps
                    // track. An unknown bitrate shows Unknown Mbps, and an unknown size falls back
                    // to Video Track with its 1-based number.
                    if (format.width > 0 && format.height > 0) {
                        String bitrate = format.bitrate > 0
                                ? String.format(Locale.US, "%.2f Mbps", format.bitrate / 1_000_000f)
                                : "Unknown Mbps";
                        displayText = format.width + " x " + format.height + ", " + bitrate;
                    } else {
                        displayText = "Video Track " + (trackIndex + 1);
                    }

                    RadioButton radioButton = createTrackRadioButton(displayText);
                    radioButton.setChecked(
                            tempVideoGroup[0] == groupIndex
                                    && tempVideoTrack[0] == trackIndex
                    );

                    final int selectedGroupIndex = groupIndex;
                    final int selectedTrackIndex = trackIndex;

                    radioButton.setOnClickListener(v -> {
                        tempVideoGroup[0] = selectedGroupIndex;
                        tempVideoTrack[0] = selectedTrackIndex;
                    });

                    radioGroupTracks.addView(radioButton);
                }
            }
        };

        // Audio offers Auto and the tracks but no None, so audio cannot be switched off from here.
        Runnable showAudioTab = () -> {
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

            int groupIndex = -1;
            for (Tracks.Group trackGroup : player.getCurrentTracks().getGroups()) {
                if (trackGroup.getType() != C.TRACK_TYPE_AUDIO) continue;

                groupIndex++;

                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getTrackFormat(trackIndex);

                    // The label falls back to Audio with its 1-based number, and a language tag is
                    // appended, e.g. Audio 2 (en).
                    String label = !TextUtils.isEmpty(format.label)
                            ? format.label
                            : "Audio " + (trackIndex + 1);

                    if (!TextUtils.isEmpty(format.language)) {
                        label += " (" + format.language + ")";
                    }

                    RadioButton radioButton = createTrackRadioButton(label);
                    radioButton.setChecked(
                            tempAudioGroup[0] == groupIndex
                                    && tempAudioTrack[0] == trackIndex
                    );

                    final int selectedGroupIndex = groupIndex;
                    final int selectedTrackIndex = trackIndex;

                    radioButton.setOnClickListener(v -> {
                        tempAudioGroup[0] = selectedGroupIndex;
                        tempAudioTrack[0] = selectedTrackIndex;
                    });

                    radioGroupTracks.addView(radioButton);
                }
            }
        };

        // Subtitles offer None, which disables text tracks, then Auto, then each text track
        // labelled the same way as audio.
        Runnable showTextTab = () -> {
            currentTab[0] = 2;

            tabVideo.setTextColor(0xFFCFCFCF);
            tabAudio.setTextColor(0xFFCFCFCF);
            tabText.setTextColor(0xFF00D084);

            indicatorVideo.setBackgroundColor(0x00000000);
            indicatorAudio.setBackgroundColor(0x00000000);
            indicatorText.setBackgroundColor(0xFF00D084);

            radioGroupTracks.removeAllViews();

            RadioButton rbOff = createTrackRadioButton("None");
            rbOff.setChecked(tempTextGroup[0] == -2);
            rbOff.setOnClickListener(v -> {
                tempTextGroup[0] = -2;
                tempTextTrack[0] = -2;
            });
            radioGroupTracks.addView(rbOff);

            RadioButton rbAuto = createTrackRadioButton("Auto");
            rbAuto.setChecked(tempTextGroup[0] == -1);
            rbAuto.setOnClickListener(v -> {
                tempTextGroup[0] = -1;
                tempTextTrack[0] = -1;
            });
            radioGroupTracks.addView(rbAuto);

            int groupIndex = -1;
            for (Tracks.Group trackGroup : player.getCurrentTracks().getGroups()) {
                if (trackGroup.getType() != C.TRACK_TYPE_TEXT) continue;

                groupIndex++;

                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getTrackFormat(trackIndex);

                    String label = !TextUtils.isEmpty(format.label)
                            ? format.label
                            : "Subtitle " + (trackIndex + 1);

                    if (!TextUtils.isEmpty(format.language)) {
                        label += " (" + format.language + ")";
                    }

                    RadioButton radioButton = createTrackRadioButton(label);
                    radioButton.setChecked(
                            tempTextGroup[0] == groupIndex
                                    && tempTextTrack[0] == trackIndex
                    );

                    final int selectedGroupIndex = groupIndex;
                    final int selectedTrackIndex = trackIndex;

                    radioButton.setOnClickListener(v -> {
                        tempTextGroup[0] = selectedGroupIndex;
                        tempTextTrack[0] = selectedTrackIndex;
                    });

                    radioGroupTracks.addView(radioButton);
                }
            }
        };

        tabVideo.setOnClickListener(v -> showVideoTab.run());
        tabAudio.setOnClickListener(v -> showAudioTab.run());
        tabText.setOnClickListener(v -> showTextTab.run());

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        // Only the current tab's pending choice is applied, then the dialog closes and the
        // controller comes back.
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

        // The dialog always opens on the video tab.
        showVideoTab.run();
    }

    /**
     * Returns the group at a position counted among groups of one type only, so audio index 1 is
     * the second audio group even if video groups come between. Returns null if there are fewer
     * groups now, or no player.
     */
    private Tracks.Group findGroupByTypeAndIndex(int type, int selectedIndex) {
        if (player == null) return null;

        int currentIndex = -1;

        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != type) continue;

            currentIndex++;

            if (currentIndex == selectedIndex) {
                return group;
            }
        }

        return null;
    }

    /**
     * Starts from the current parameters, drops earlier video overrides and re-enables video, then
     * applies the choice: -2 disables video, -1 leaves automatic selection, and a group index adds
     * an override for that track. If the group is no longer there, no override is added and the
     * saved choice stays as it was.
     */
    private void applyVideoSelection(int videoGroup, int videoTrack) {
        if (trackSelector == null) return;

        DefaultTrackSelector.Parameters.Builder builder = trackSelector
                .buildUponParameters();

        builder.clearOverridesOfType(C.TRACK_TYPE_VIDEO);
        builder.setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, false);

        if (videoGroup == -2) {
            builder.setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true);

            selectedVideoGroup = -2;
            selectedVideoTrack = -2;
        } else if (videoGroup == -1) {
            selectedVideoGroup = -1;
            selectedVideoTrack = -1;
        } else {
            Tracks.Group group = findGroupByTypeAndIndex(C.TRACK_TYPE_VIDEO, videoGroup);

            if (group != null) {
                builder.addOverride(
                        new TrackSelectionOverride(
                                group.getMediaTrackGroup(),
                                videoTrack
                        )
                );

                selectedVideoGroup = videoGroup;
                selectedVideoTrack = videoTrack;
            }
        }

        trackSelector.setParameters(builder);
    }

    /**
     * Works like the video case without the off option: -1 keeps automatic selection, and any
     * other value overrides with the track from the matching audio group.
     */
    private void applyAudioSelection(int audioGroup, int audioTrack) {
        if (trackSelector == null) return;

        DefaultTrackSelector.Parameters.Builder builder = trackSelector
                .buildUponParameters();

        builder.clearOverridesOfType(C.TRACK_TYPE_AUDIO);
        builder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false);

        if (audioGroup == -1) {
            selectedAudioGroup = -1;
            selectedAudioTrack = -1;
        } else {
            Tracks.Group group = findGroupByTypeAndIndex(C.TRACK_TYPE_AUDIO, audioGroup);

            if (group != null) {
                builder.addOverride(
                        new TrackSelectionOverride(
                                group.getMediaTrackGroup(),
                                audioTrack
                        )
                );

                selectedAudioGroup = audioGroup;
                selectedAudioTrack = audioTrack;
            }
        }

        trackSelector.setParameters(builder);
    }

    /**
     * Mirrors the video case for subtitles: -2 disables text, -1 is automatic, and an index adds
     * an override.
     */
    private void applyTextSelection(int textGroup, int textTrack) {
        if (trackSelector == null) return;

        DefaultTrackSelector.Parameters.Builder builder = trackSelector
                .buildUponParameters();

        builder.clearOverridesOfType(C.TRACK_TYPE_TEXT);
        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false);

        if (textGroup == -2) {
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);

            selectedTextGroup = -2;
            selectedTextTrack = -2;
        } else if (textGroup == -1) {
            selectedTextGroup = -1;
            selectedTextTrack = -1;
        } else {
            Tracks.Group group = findGroupByTypeAndIndex(C.TRACK_TYPE_TEXT, textGroup);

            if (group != null) {
                builder.addOverride(
                        new TrackSelectionOverride(
                                group.getMediaTrackGroup(),
                                textTrack
                        )
                );

                selectedTextGroup = textGroup;
                selectedTextTrack = textTrack;
            }
        }

        trackSelector.setParameters(builder);
    }

    /**
     * Turns touches on the video surface into controller toggles, seeks and level changes; every
     * action is ignored while locked or in PiP.
     */
    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on down lets the detector go on to report taps, double taps and scrolls
         * for this touch.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * A single tap, confirmed as not the start of a double tap, toggles the controller.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (playerView == null || isLocked || isInPip) return true;

            if (playerView.isControllerFullyVisible()) {
                playerView.hideController();
            } else {
                playerView.showController();
                if (isTelevision()) {
                    playerView.requestFocus();
                }
                focusPrimaryControl();
            }

            return true;
        }

        /**
         * A double-tap on the left half of the view rewinds 10 seconds and one on the right half
         * skips forward, then the controller is shown.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (playerView == null || isLocked || isInPip || player == null) return true;

            float x = e.getX();
            float half = playerView.getWidth() / 2f;

            if (x < half) {
                seekPlayer(false);
            } else {
                seekPlayer(true);
            }

            showControllerIfPossible();
            return true;
        }

        /**
         * Mostly vertical drags change brightness when they start on the left half and volume on
         * the right. distanceY is the previous point minus the current one, so moving the finger
         * up gives a positive value and raises the level, one step per scroll event. Mostly
         * horizontal drags are left unhandled.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (playerView == null || isLocked || isInPip) return true;

            float x = e1.getX();
            float width = playerView.getWidth();

            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                if (x < width / 2f) {
                    adjustBrightness(distanceY > 0);
                } else {
                    adjustVolume(distanceY > 0);
                }
                return true;
            }

            return false;
        }
    }
}
