package com.talbeno.pocketpill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.talbeno.pocketpill.drugdictionary.activities.SplashActivity;
import com.talbeno.pocketpill.drugdictionary.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test; Surefire runs it only when named):
 * {@code mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * It does the host's part: starts the stand-in server, points the base-URL setting at it, launches the
 * launcher activity, lets the start-up run, follows each activity the app starts (Splash, onboarding, where it
 * picks "Others", the main screen with its home tab) and saves a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private int screens;

    @Test
    public void start() throws Exception {
        final Context c = TestEnv.setUp();
        System.out.println("stand-in server at " + TestEnv.server().baseUrl());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        save(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Activity onboarding = follow(splash);
        save(onboarding);
        onboarding.findViewById(R.id.non_medical_CV).performClick();

        Activity main = follow(onboarding);
        // the first start downloads the drug database behind a progress dialog: wait until it is set up
        TestEnv.waitFor(() -> "completed".equals(AppUtils.getString(c, "db_status")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(main);
    }

    /** Starts the activity that the given one started, as the system would. */
    private Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        System.out.println(from.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private void save(Activity a) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, ++screens + "-" + a.getClass().getSimpleName() + ".png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen " + png.getPath());
    }
}
