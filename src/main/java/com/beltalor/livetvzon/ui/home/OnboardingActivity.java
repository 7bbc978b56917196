package com.beltalor.livetvzon.ui.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.beltalor.livetvzon.MainActivity;
import com.beltalor.livetvzon.databinding.ActivityOnboardingBinding;

/**
 * Shown once, on the first run. Either button marks onboarding as done (the flag SplashActivity
 * reads) and opens MainActivity, so the next start goes straight there.
 */
public class OnboardingActivity extends AppCompatActivity {

    private static final String PREF_NAME = "matchzone_pref";
    private static final String KEY_ONBOARDING_DONE = "onboarding_done";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityOnboardingBinding binding = ActivityOnboardingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.btnGetStarted.setOnClickListener(v -> finishOnboarding());
        binding.btnSkip.setOnClickListener(v -> finishOnboarding());
    }

    private void finishOnboarding() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_ONBOARDING_DONE, true).apply();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
