/*
 * Keeps a two-minute heartbeat ping to the server running while an activity derived from this
 * class is in the foreground. onCreate reads ANDROID_ID and builds a Runnable that pings and then
 * reposts itself. onResume posts it immediately and onPause removes it, so the ping chain starts
 * and stops with the foreground state.
 */
package com.beltalor.livetvzon;

import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.beltalor.livetvzon.data.ApiService;
import com.beltalor.livetvzon.data.RetrofitClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    private String deviceId;
    private Handler handler = new Handler();
    private Runnable pingRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ইউনিক আইডি সংগ্রহ
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        pingRunnable = new Runnable() {
            @Override
            public void run() {
                sendPingToServer();
                // Reposting itself every 120000 ms (two minutes) keeps the loop going until
                // onPause removes it.
                handler.postDelayed(this, 120000);
            }
        };
    }
    @Override
    protected void onResume() {
        super.onResume();
        handler.post(pingRunnable);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Without this removal, pings would continue after the screen leaves the foreground, and
        // each later onResume would add another, overlapping chain.
        handler.removeCallbacks(pingRunnable);
    }
    private void sendPingToServer() {
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        apiService.updateActiveStatus(deviceId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The outcome only changes what is logged; a failed ping is not retried before the
                // next scheduled one.
                if (response.isSuccessful()) {
                    Log.d("ActiveUserTest", "Ping Success: ডাটা সার্ভারে সফলভাবে গেছে! Device: " + deviceId);
                } else {
                    Log.e("ActiveUserTest", "Ping Error: সার্ভার থেকে এরর এসেছে। কোড: " + response.code());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("ActiveUserTest", "API Call Failed: " + t.getMessage());
            }
        });
    }

}
