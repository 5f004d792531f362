/*
 * Tests the consent screen's gate and privacy link, and the home screen's buttons, exit dialog and
 * six-app grid. Each test starts activities with Robolectric, then checks the next started intent,
 * the latest toast and whether the screen is finishing. Saved preferences and AppData's static
 * lists carry state from one screen to the next.
 */
package com.galnotor.manphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.galnotor.manphotoeditor.activitys.Collage_One_Time_Activity;
import com.galnotor.manphotoeditor.activitys.CreationActivity;
import com.galnotor.manphotoeditor.activitys.MainActivity;
import com.galnotor.manphotoeditor.activitys.MarketActivity;
import com.galnotor.manphotoeditor.activitys.PhotoBaseCustomeGalleryActivity;
import com.galnotor.manphotoeditor.activitys.PhotoSplashScreenActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import unnamed.AppData;
import unnamed.MarketData;
import unnamed.PrefsHelper;

/** The consent screen and the home screen. */
public class ConsentAndHomeTest extends AppTest {
    @Test
    public void consentTickedAndStartedOpensSplashThenHomeAndIsSkippedLater() {
        Collage_One_Time_Activity consent = start(Collage_One_Time_Activity.class, null).get();
        // With the box unticked, Start only shows a toast and opens nothing.
        click(consent, R.id.start_one);
        assertEquals("Please Accept terms of Service to Continue", lastToast());
        assertNull(nextStarted(consent));

        ((CheckBox) consent.findViewById(R.id.Ckeckbox)).setChecked(true);
        click(consent, R.id.start_one);
        Intent splash = nextStarted(consent);
        assertEquals(PhotoSplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(consent.isFinishing());
        // Accepting saves "first" under the key "first", which is what a later launch checks to
        // skip consent.
        assertEquals("first", new PrefsHelper(consent).getString("first"));

        PhotoSplashScreenActivity splashScreen = start(PhotoSplashScreenActivity.class, splash).get();
        // The splash screen's next started activity is the home screen.
        assertEquals(MainActivity.class.getName(), nextStarted(splashScreen).getComponent().getClassName());

        // A second launch in the same test finds the preference set, so the consent layout is not
        // shown: there is no checkbox, and the screen forwards to the splash screen and finishes.
        Collage_One_Time_Activity later = start(Collage_One_Time_Activity.class, null).get();
        assertNull(later.findViewById(R.id.Ckeckbox));
        assertEquals(PhotoSplashScreenActivity.class.getName(), nextStarted(later).getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void privacyLinkOpensThePolicyOnlineAndToastsOffline() {
        Collage_One_Time_Activity consent = start(Collage_One_Time_Activity.class, null).get();
        click(consent, R.id.privacy);
        Intent policy = nextStarted(consent);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // While online, the link opens AppData.privacyPolicyUrl as an ACTION_VIEW intent.
        assertEquals(AppData.privacyPolicyUrl, policy.getDataString());

        // With no active network, the same tap starts nothing and shows a toast instead.
        goOffline();
        click(consent, R.id.privacy);
        assertNull(nextStarted(consent));
        assertEquals("Check Your Internet Connection And Try Again.", lastToast());
    }

    /**
     * Builds count entries with ids "0" upward and icons on port 1 of the loopback address; these
     * tests count rows only, not icons.
     */
    private static ArrayList<MarketData.AppInfo> apps(int count) {
        ArrayList<MarketData.AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MarketData.AppInfo app = new MarketData.AppInfo();
            app.id = "" + i;
            app.appName = "App " + i;
            app.appIcon = "http://127.0.0.1:1/icon" + i + ".png";
            app.appLink = "market://details?id=app" + i;
            apps.add(app);
        }
        return apps;
    }

    @Test
    public void homeButtonsOpenTheirScreensAndTheGridShowsSixSavedApps() {
        // Eight apps are saved but the grid shows six, so the grid is capped at six.
        AppData.saveMarketApps(context, apps(8), AppData.marketAppsKey);
        MainActivity home = start(MainActivity.class, null).get();
        assertEquals(6, items(home, R.id.recycler_top6));

        click(home, R.id.start);
        assertEquals(PhotoBaseCustomeGalleryActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        click(home, R.id.creation);
        assertEquals(CreationActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        click(home, R.id.rate);
        // Rate opens this app's own store page as a view intent.
        assertEquals("https://play.google.com/store/apps/details?id=com.galnotor.manphotoeditor", nextStarted(home).getDataString());
        click(home, R.id.img_views);
        assertEquals(MarketActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // Back opens an exit dialog, and its yes button finishes the home screen.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeGridReusesTheListFetchedInThisRun() {
        AppData.saveMarketApps(context, apps(8), AppData.marketAppsKey);
        // With three apps in memory and eight saved, the grid shows three, so the list fetched in
        // this run takes precedence over the saved copy.
        AppData.marketApps = apps(3);
        MainActivity home = start(MainActivity.class, null).get();
        assertEquals(3, items(home, R.id.recycler_top6));
    }
}
