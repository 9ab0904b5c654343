package com.talbeno.pocketpill;

import android.content.Intent;
import android.os.Looper;

import com.talbeno.pocketpill.drugdictionary.activities.OnBoardingUserWithUserSegregationActivity;
import com.talbeno.pocketpill.drugdictionary.activities.SplashActivity;
import com.talbeno.pocketpill.pillreminder.activities.BottomBarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
    }

    @Test
    public void splashOpensOnboardingOnFirstRun() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardingUserWithUserSegregationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onboardingChoiceOpensMainScreen() {
        OnBoardingUserWithUserSegregationActivity a = Robolectric.buildActivity(OnBoardingUserWithUserSegregationActivity.class).setup().get();
        a.findViewById(R.id.non_medical_CV).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BottomBarActivity.class.getName(), next.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(BottomBarActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenStarts() {
        Robolectric.buildActivity(BottomBarActivity.class).setup().get();
    }
}
