/*
 * Robolectric tests follow the first start from the agreement popup through splash and guide to
 * main, each step found with startNext. The first test starts the app again in the same test, so
 * the second run sees what the first run stored: the agreement and the finished guide. The second
 * test declines the agreement and checks that the app's only task is finished and removed and that
 * no activity starts.
 */
package com.melnonex.smarklocking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.melnonex.smarklocking.APP;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import harness.AppTestBase;

/** Job 1: agreement, splash, guide (with the promotion report), main; a second start skips the guide. */
public class StartPathTest extends AppTestBase {

    @Test
    public void firstLaunchAgreesThenSplashGuideMain() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // On a first start the agreement popup is already showing, and confirming it starts
        // splash.
        assertTrue(startup.agreementPopup.isShow());
        click(startup, "tv_confirm");

        SplashActivity splash = startNext(SplashActivity.class);
        // The guide is started only once splash is finishing, so the test waits for that before
        // startNext.
        waitFor(splash::isFinishing);
        GuideActivity guide = startNext(GuideActivity.class);
        // The guide has four pages, and the button on the last page (index 3) opens main.
        assertEquals(4, ((ViewPager) view(guide, "view_pager")).getAdapter().getCount());
        // the install report answers with a ticket, and the version is recorded
        waitFor(() -> APP.Companion.getApp().getMmkv().decodeString("TOKEN_PROMOTION") != null);
        assertEquals("1.0.3.4", APP.Companion.getApp().getMmkv().decodeString("CLIENT_VERSION"));
        guide.pages.get(3).findViewById(com.melnonex.smarklocking.R.id.btn_open).performClick();
        MainActivity main = startNext(MainActivity.class);
        // Main shows its container fragment once it is set up.
        assertNotNull(main.getSupportFragmentManager().findFragmentById(com.melnonex.smarklocking.R.id.fl_container));

        // a second start: the agreement is remembered and the guide is skipped
        Robolectric.buildActivity(StartupActivity.class).setup();
        // No confirm click is needed this time. Splash comes straight up, and tv_skip leads to
        // main instead of the guide.
        SplashActivity again = startNext(SplashActivity.class);
        click(again, "tv_skip");
        startNext(MainActivity.class);
    }

    @Test
    public void disagreeingEndsTheAppsTasks() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // Registers one task so that declining has a task to finish.
        shadowOf(am).setAppTasks(java.util.List.of(org.robolectric.shadows.ShadowAppTask.newInstance()));
        ActivityManager.AppTask task = am.getAppTasks().get(0);
        click(startup, "tv_cancel");
        assertTrue(shadowOf(task).isFinishedAndRemoved());
        // A null next activity means declining started nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
