/*
 * Tests two screens. The creations screen lists the photos saved in the app's folder, but only
 * after storage read permission is granted. The market screen fetches an app list from the local
 * content server and splits it into a six-item grid and a list of the rest. It saves the full list
 * and falls back to that save when offline. Both screens are checked through their list counts,
 * the views they show or hide, and the intents they start.
 */
package com.galnotor.manphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.galnotor.manphotoeditor.activitys.CreationActivity;
import com.galnotor.manphotoeditor.activitys.MarketActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.List;

import unnamed.AppData;
import unnamed.MarketData;

/** The saved creations and the "more apps" market. */
public class CreationsAndMarketTest extends AppTest {
    @Test
    public void creationsListNewestNameFirstAndATapSelectsOne() throws IOException {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The three names differ in one digit only and are added out of order. Row 0 must be the
        // one added second, so the list is sorted by name, highest first.
        addPhoto("smarty man", "Love image:01012026_10_00_00.jpg", photo(20, 20));
        String newest = addPhoto("smarty man", "Love image:03012026_10_00_00.jpg", photo(20, 20));
        addPhoto("smarty man", "Love image:02012026_10_00_00.jpg", photo(20, 20));
        CreationActivity creations = start(CreationActivity.class, null).get();
        assertEquals(View.GONE, creations.findViewById(R.id.novideoimg).getVisibility());
        assertEquals(3, items(creations, R.id.facerecycler));
        tapItem(creations, R.id.facerecycler, 0);
        // Tapping a row stores that photo's file path in AppData.selectedImage.
        assertEquals(newest, AppData.selectedImage);
    }

    @Test
    public void creationsListTheSavedPhotosOnceStorageIsGranted() throws IOException {
        addPhoto("smarty man", "saved.png", photo(20, 20));
        // Without the permission, the screen shows the no-image picture even though a photo
        // exists.
        ActivityController<CreationActivity> controller = start(CreationActivity.class, null);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.novideoimg).getVisibility());
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The test delivers the grant result itself with request code 2, then runs the main looper
        // before counting the rows.
        controller.get().onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, items(controller.get(), R.id.facerecycler));
    }

    @Test
    public void creationsShowTheNoImagePictureWhenNoneIsSaved() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CreationActivity creations = start(CreationActivity.class, null).get();
        assertEquals(View.VISIBLE, creations.findViewById(R.id.novideoimg).getVisibility());
        // With no saved photos, the list view is hidden, not merely empty.
        assertEquals(View.GONE, creations.findViewById(R.id.facerecycler).getVisibility());
    }

    @Test
    public void marketFetchesShowsSixAndTheRestSavesAndWorksOfflineFromTheSave() throws IOException {
        String base = startServer();
        // Builds {"data":[...]} with eight apps, each with id, app_name, app_icon and app_link,
        // and every icon pointing at the served /icon.png.
        StringBuilder data = new StringBuilder("{\"data\":[");
        for (int i = 0; i < 8; i++) {
            data.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"app_name\":\"App ").append(i)
                    .append("\",\"app_icon\":\"").append(base).append("/icon.png\",\"app_link\":\"market://details?id=app")
                    .append(i).append("\"}");
        }
        served.put("/apps.json", data.append("]}").toString().getBytes());
        served.put("/icon.png", png(photo(8, 8)));

        MarketActivity market = start(MarketActivity.class, null).get();
        // The fetch finishes after setup, so the test waits for the grid to reach six; the
        // remaining 8 - 6 = 2 apps go to the other list.
        idleUntil(() -> items(market, R.id.recycler_top6) == 6);
        assertEquals(2, items(market, R.id.recyclerview_all));
        // All eight apps are saved in order with their names and links, which is what lets an
        // offline start rebuild both lists.
        List<MarketData.AppInfo> saved = AppData.loadMarketApps(context, AppData.marketAppsKey);
        assertEquals(8, saved.size());
        assertEquals("App 7", saved.get(7).appName);
        assertEquals("market://details?id=app7", saved.get(7).appLink);
        RecyclerView grid = market.findViewById(R.id.recycler_top6);
        // Tapping grid row 1 opens that app's market link.
        tapItem(market, R.id.recycler_top6, 1);
        assertEquals("market://details?id=app1", nextStarted(market).getDataString());
        // Icons load later from the server, so the test waits for the first row's image to get a
        // drawable.
        idleUntil(() -> ((ImageView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.app_icon)).getDrawable() != null);

        market.onBackPressed();
        idle();
        assertTrue(market.isFinishing());
        // Back finishes the market screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(market).getResultCode());

        // Clearing the in-memory list and dropping the network forces the next start to read the
        // saved copy.
        AppData.marketApps.clear();
        goOffline();
        MarketActivity offline = start(MarketActivity.class, null).get();
        assertEquals("Please connect Internet Connection", lastToast());
        assertEquals(6, items(offline, R.id.recycler_top6));
        assertEquals(2, items(offline, R.id.recyclerview_all));
        // The img_ad view closes the market screen.
        click(offline, R.id.img_ad);
        assertTrue(offline.isFinishing());
    }
}
