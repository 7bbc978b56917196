/*
 * Shows a splash screen with a six-dot loading animation while four API calls run in parallel
 * (update info, home, sports, categories), then opens the next screen. onCreate starts the
 * animation and posts the network check, and each Retrofit callback sets its done flag and calls
 * checkAllCallsCompleted. Once all four have finished, tryCompleteLoading also waits for the
 * minimum-animation timer, lights the sixth dot and schedules openNextScreen. That step either
 * shows an update dialog or routes to MainActivity or OnboardingActivity based on a stored
 * preference. With no network, a non-cancelable retry dialog restarts the whole sequence.
 */
package com.beltalor.livetvzon.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.data.ApiService;
import com.beltalor.livetvzon.data.AppRepository;
import com.beltalor.livetvzon.data.RetrofitClient;
import com.beltalor.livetvzon.model.AppUpdateResponse;
import com.beltalor.livetvzon.model.CategoryResponse;
import com.beltalor.livetvzon.model.HomeResponse;
import com.beltalor.livetvzon.model.SportsResponse;
import com.google.android.material.button.MaterialButton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Read only in proceedToNextActivity, where a missing onboarding flag defaults to false, so a
     * first launch goes to onboarding.
     */
    private static final String PREF_NAME = "matchzone_pref";
    private static final String KEY_ONBOARDING_DONE = "onboarding_done";
    /**
     * Carries every timed step (dot activations, the minimum-animation timer, the network check,
     * the final navigation), so removeCallbacksAndMessages(null) cancels all pending steps at
     * once.
     */
    private final Handler loadingHandler = new Handler(Looper.getMainLooper());

    private View[] loadingDots;
    private ApiService apiService;
    private AppUpdateResponse pendingUpdateData;

    /**
     * The four done flags and isApiDataReady are written from network callbacks and read in a
     * synchronized check, so they are volatile to keep writes visible across threads.
     */
    private volatile boolean isUpdateDone = false;
    private volatile boolean isHomeDone = false;
    private volatile boolean isSportsDone = false;
    private volatile boolean isCategoryDone = false;
    private volatile boolean isApiDataReady = false;
    /**
     * These two are touched only from main-thread handler runnables and runOnUiThread;
     * isFinalDotStarted keeps the final dot and navigation from being scheduled twice.
     */
    private boolean isMinimumAnimationReady = false;
    private boolean isFinalDotStarted = false;

    /**
     * Dots 0 to 4 start at 0, 190, 380, 570 and 760 ms; the last bounce ends at 760 + 130 + 100 =
     * 990 ms, just before the 1050 ms minimum timer.
     */
    private static final long DOT_INTERVAL = 190L;
    private static final long FINAL_DOT_DELAY = 320L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_splash);

        setupWindowInsets();
        bindLoadingDots();
        startStepLoading();

        apiService = RetrofitClient.getClient().create(ApiService.class);
        // Posted 250 ms late so the first dots appear before any work starts; apiService is
        // created on the line above, so it exists when this runs.
        loadingHandler.postDelayed(this::checkNetworkAndFetchData, 250);
    }

    private void setupWindowInsets() {
        View rootView = findViewById(R.id.main);
        if (rootView == null) return;

        // EdgeToEdge draws behind the system bars, so the root is padded by their insets to keep
        // content clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    private void bindLoadingDots() {
        loadingDots = new View[]{
                findViewById(R.id.loadingDot1),
                findViewById(R.id.loadingDot2),
                findViewById(R.id.loadingDot3),
                findViewById(R.id.loadingDot4),
                findViewById(R.id.loadingDot5),
                findViewById(R.id.loadingDot6)
        };
    }

    private void startStepLoading() {
        // Clears earlier steps, including a pending network check or navigation, so a retry
        // restarts from a clean timeline.
        loadingHandler.removeCallbacksAndMessages(null);

        isMinimumAnimationReady = false;
        isFinalDotStarted = false;
        // Reset here as well so a retry cannot finish on data readiness left over from an earlier
        // attempt.
        isApiDataReady = false;

        resetLoadingDots();

        // The sixth dot is only lit once the API data has arrived
        for (int i = 0; i < 5; i++) {
            int dotIndex = i;
            // Each dot needs its own final copy of the index for the lambda; dot 2, for example,
            // fires at 2 × 190 = 380 ms.
            loadingHandler.postDelayed(() -> activateDot(dotIndex), dotIndex * DOT_INTERVAL);
        }

        // Whichever comes last, this timer or checkAllCallsCompleted, is the call to
        // tryCompleteLoading that actually proceeds.
        loadingHandler.postDelayed(() -> {
            isMinimumAnimationReady = true;
            tryCompleteLoading();
        }, 1050L);
    }

    /**
     * Puts every dot back in the dim, shrunken start state (alpha 0.18, scale 0.7) and cancels any
     * running bounce.
     */
    private void resetLoadingDots() {
        if (loadingDots == null) return;

        for (View dot : loadingDots) {
            if (dot == null) continue;
            dot.animate().cancel();
            dot.setVisibility(View.VISIBLE);
            dot.setAlpha(0.18f);
            dot.setScaleX(0.7f);
            dot.setScaleY(0.7f);
            dot.setTranslationY(0f);
        }
    }

    private void activateDot(int index) {
        // Ignores out-of-range indexes and missing views; index 5 is the final dot, lit only by
        // tryCompleteLoading.
        if (loadingDots == null || index < 0 || index >= loadingDots.length || loadingDots[index] == null) return;

        View dot = loadingDots[index];
        dot.animate().cancel();
        // Grows to 1.28 and lifts 2 px over 130 ms, then settles to scale 1 over 100 ms; alpha
        // stays at 1, so a lit dot remains bright.
        dot.animate()
                .alpha(1f)
                .scaleX(1.28f)
                .scaleY(1.28f)
                .translationY(-2f)
                .setDuration(130)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(() -> dot.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .translationY(0f)
                        .setDuration(100)
                        .start())
                .start();
    }

    private void checkNetworkAndFetchData() {
        // With no connection nothing is fetched; the dot timers still run, but tryCompleteLoading
        // stops because isApiDataReady stays false.
        if (!isNetworkAvailable()) {
            showNoInternetDialog();
            return;
        }

        // Reset before enqueuing so a retry waits for all four new calls.
        isUpdateDone = false;
        isHomeDone = false;
        isSportsDone = false;
        isCategoryDone = false;
        isApiDataReady = false;
        pendingUpdateData = null;

        // All four calls run at once and may complete in any order; only the last one to finish
        // moves the flow on.
        fetchAppUpdateInfo();
        fetchHomeData();
        fetchSportsData();
        fetchCategoryData();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (cm == null) return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void fetchAppUpdateInfo() {
        apiService.checkUpdate().enqueue(new Callback<AppUpdateResponse>() {
            @Override
            public void onResponse(Call<AppUpdateResponse> call, Response<AppUpdateResponse> response) {
                // Update data is kept only when the server reports status true; failures still
                // mark the call done, so one bad call never blocks the splash.
                if (response.isSuccessful() && response.body() != null && response.body().status) {
                    pendingUpdateData = response.body();
                }
                isUpdateDone = true;
                checkAllCallsCompleted();
            }

            @Override
            public void onFailure(Call<AppUpdateResponse> call, Throwable t) {
                isUpdateDone = true;
                checkAllCallsCompleted();
            }
        });
    }

    private void fetchHomeData() {
        apiService.getHomeData().enqueue(new Callback<HomeResponse>() {
            @Override
            public void onResponse(Call<HomeResponse> call, Response<HomeResponse> response) {
                // A failed or empty response leaves AppRepository unchanged, and the splash still
                // proceeds.
                if (response.isSuccessful() && response.body() != null) {
                    AppRepository.getInstance().setHomeData(response.body());
                }
                isHomeDone = true;
                checkAllCallsCompleted();
            }

            @Override
            public void onFailure(Call<HomeResponse> call, Throwable t) {
                isHomeDone = true;
                checkAllCallsCompleted();
            }
        });
    }

    private void fetchSportsData() {
        apiService.getSportsChannels().enqueue(new Callback<SportsResponse>() {
            @Override
            public void onResponse(Call<SportsResponse> call, Response<SportsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AppRepository.getInstance().setSportsData(response.body());
                }
                isSportsDone = true;
                checkAllCallsCompleted();
            }

            @Override
            public void onFailure(Call<SportsResponse> call, Throwable t) {
                isSportsDone = true;
                checkAllCallsCompleted();
            }
        });
    }

    private void fetchCategoryData() {
        apiService.getCategories().enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    AppRepository.getInstance().setCategoryData(response.body());
                }
                isCategoryDone = true;
                checkAllCallsCompleted();
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                isCategoryDone = true;
                checkAllCallsCompleted();
            }
        });
    }

    private synchronized void checkAllCallsCompleted() {
        // Synchronized together with the isApiDataReady check, so the hand-off happens exactly
        // once even if the last two callbacks race.
        if (!isUpdateDone || !isHomeDone || !isSportsDone || !isCategoryDone || isApiDataReady) return;
        isApiDataReady = true;
        // Moved to the UI thread because tryCompleteLoading animates views and posts to the main
        // handler.
        runOnUiThread(this::tryCompleteLoading);
    }

    private void tryCompleteLoading() {
        // Needs both the data and the minimum animation, runs at most once per attempt, and does
        // nothing on a closing activity.
        if (!isApiDataReady || !isMinimumAnimationReady || isFinalDotStarted || isFinishing() || isDestroyed()) {
            return;
        }

        isFinalDotStarted = true;
        activateDot(5);
        // The 320 ms delay lets the final dot's 230 ms bounce finish before the screen changes.
        loadingHandler.postDelayed(this::openNextScreen, FINAL_DOT_DELAY);
    }

    private void openNextScreen() {
        if (isFinishing() || isDestroyed()) return;

        // For example, a server versionCode of 12 against an installed 10 shows the dialog, while
        // an equal or lower value goes straight on.
        if (pendingUpdateData != null && pendingUpdateData.versionCode > getCurrentVersionCode()) {
            showUpdateDialog(pendingUpdateData);
        } else {
            proceedToNextActivity();
        }
    }

    private int getCurrentVersionCode() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // API 28 and later expose a long version code, cast to int here; older versions read
            // the int field.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? (int) pInfo.getLongVersionCode()
                    : pInfo.versionCode;
        } catch (Exception e) {
            // If the lookup fails, version 1 is assumed, so any server versionCode above 1 prompts
            // an update.
            return 1;
        }
    }

    private void showNoInternetDialog() {
        if (isFinishing() || isDestroyed()) return;

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_no_internet);
        // Non-cancelable, so Retry is the only way out of this dialog.
        dialog.setCancelable(false);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        MaterialButton btnRetry = dialog.findViewById(R.id.btnRetry);
        if (btnRetry != null) {
            btnRetry.setOnClickListener(v -> {
                dialog.dismiss();
                // The animation restarts before the check is posted, because startStepLoading
                // clears the handler and would otherwise remove the new post.
                startStepLoading();
                loadingHandler.postDelayed(this::checkNetworkAndFetchData, 250);
            });
        }

        dialog.show();
        setLayoutSize(dialog);
        if (btnRetry != null) btnRetry.requestFocus();
    }

    private void showUpdateDialog(AppUpdateResponse data) {
        if (isFinishing() || isDestroyed()) return;

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_update);
        // A forced update cannot be cancelled and hides Later, leaving only Update, which opens
        // the link but keeps the dialog up.
        dialog.setCancelable(!data.forceUpdate);
        // Back or an outside tap on an optional update goes on, as Later does.
        dialog.setOnCancelListener(d -> proceedToNextActivity());

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        MaterialButton btnUpdate = dialog.findViewById(R.id.btnUpdate);
        TextView btnLater = dialog.findViewById(R.id.btnLater);
        TextView tagline = dialog.findViewById(R.id.tvTagline);

        if (tagline != null && data.updateMessage != null) {
            tagline.setText(data.updateMessage);
        }
        if (data.forceUpdate && btnLater != null) {
            btnLater.setVisibility(View.GONE);
        }
        if (btnUpdate != null) {
            btnUpdate.setOnClickListener(v -> {
                try {
                    // An unparsable URL or no app to handle it shows a toast, and the dialog stays
                    // open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.updateUrl)));
                } catch (Exception e) {
                    Toast.makeText(this, "Link invalid", Toast.LENGTH_SHORT).show();
                }
            });
        }
        if (btnLater != null) {
            btnLater.setOnClickListener(v -> {
                dialog.dismiss();
                proceedToNextActivity();
            });
        }

        dialog.show();
        setLayoutSize(dialog);
        if (btnUpdate != null) btnUpdate.requestFocus();
    }

    private void setLayoutSize(Dialog dialog) {
        if (dialog.getWindow() == null) return;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width is 90% of the screen, so 1080 px gives 972 px; height follows the content.
        dialog.getWindow().setLayout((int) (dm.widthPixels * 0.90), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private void proceedToNextActivity() {
        // Clears pending steps so no runnable fires after this activity finishes.
        loadingHandler.removeCallbacksAndMessages(null);
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        boolean onboardingDone = prefs.getBoolean(KEY_ONBOARDING_DONE, false);

        Intent intent = onboardingDone
                ? new Intent(SplashActivity.this, MainActivity.class)
                : new Intent(SplashActivity.this, OnboardingActivity.class);

        startActivity(intent);
        finish();
        // Replaces the default transition with a fade.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // Stops queued runnables and running dot animations so nothing touches views after
        // destruction.
        loadingHandler.removeCallbacksAndMessages(null);
        if (loadingDots != null) {
            for (View dot : loadingDots) {
                if (dot != null) dot.animate().cancel();
            }
        }
        super.onDestroy();
    }
}
