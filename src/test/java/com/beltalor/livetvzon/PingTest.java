/*
 * Starts MainActivity under Robolectric and counts the pings the stub server records, each
 * carrying the device's ANDROID_ID. One ping is expected on the first resume, a second after two
 * minutes of main-looper time, none while paused, and a third on the next resume. The looper clock
 * is moved by hand with idleFor, while waitFor polls the server's list because the requests arrive
 * asynchronously.
 */
package com.beltalor.livetvzon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class PingTest extends AppTestBase {

    @Test
    public void mainPingsOnResumeAndEveryTwoMinutesUntilPaused() {
        Context context = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; Robolectric's is unset unless given.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class)).setup();
        // setup() runs create, start and resume, so the first ping must arrive within three
        // seconds without advancing the clock.
        assertTrue(waitFor(() -> server.getPings().size() == 1, 3000));
        assertEquals(Collections.singletonList("device-42"), server.getPings());

        // Advancing the main looper's clock by two minutes runs every delayed task due by then,
        // which should send the second ping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(waitFor(() -> server.getPings().size() == 2, 3000));

        main.pause();
        // 150 seconds is longer than one two-minute interval, so a timer left running after pause
        // would have pinged again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(150));
        // Always times out; it only gives a stray request half a second to reach the server before
        // the count is checked.
        waitFor(() -> false, 500);
        assertEquals(2, server.getPings().size());

        // Resuming pings again at once, so a third ping comes without advancing the clock.
        main.resume();
        assertTrue(waitFor(() -> server.getPings().size() == 3, 3000));
        assertEquals(Arrays.asList("device-42", "device-42", "device-42"), server.getPings());
    }
}
