/*
 * Starts the app the way its host does it here. Robolectric stands in for the Android device: it launches
 * the activity that the manifest declares as launcher, through MyApp, against the API stand-in server
 * (stubs/server) on this machine, and follows the start as a first-time user does: splash, onboarding,
 * main. It writes a PNG screenshot of each screen it reaches to target/screens/.
 * Run it with the README's start command: mvn test -Dtest=AppStart
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import apistub.ApiServer;

import com.beltalor.livetvzon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer(0);
        server.start();
        System.setProperty("api.base_url", server.getBaseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            // A device has an ANDROID_ID (the id the active-user ping sends); Robolectric's is unset.
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "apphost-device");
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            for (int step = 1; intent != null; step++) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                intent = run(screen, 4000);
                shot(screen, step);
                View getStarted = screen.findViewById(R.id.btnGetStarted);
                if (intent == null && getStarted != null) {
                    getStarted.performClick();
                    intent = run(screen, 500);
                }
            }
            System.out.println("pings recorded by the server: " + server.getPings());
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper and the network run for up to millis; returns the next screen's intent. */
    private static Intent run(Activity screen, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }

    private static void shot(Activity screen, int step) throws Exception {
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, step + "-" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + step + ": " + file);
    }
}
