/*
 * Tests the suit and frame screens, where an overlay image in R.id.suitimage sits over a photo
 * that the user can drag and pinch. pickAndMovePhoto is shared by both tests: it opens a category,
 * picks item 2, checks that the overlay is shown, then drags and zooms the photo. saveReturnsToHub
 * checks the Save path and that AppData.sharedBitmap outlives the screen. The suit test also
 * serves a category list and downloads a pack, while the frame test uses only built-in items.
 */
package com.galnotor.manphotoeditor.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnotor.manphotoeditor.AppTest;
import com.galnotor.manphotoeditor.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppData;

/** Suits and frames over the photo, the photo dragged and zoomed under them. */
public class OverlayEditorsTest extends AppTest {
    /** Taps item 2 of the category, then drags and pinches the photo under it. */
    private static ImageView pickAndMovePhoto(Activity screen, int categoryButton, int list) {
        click(screen, categoryButton);
        assertEquals(View.VISIBLE, screen.findViewById(list).getVisibility());
        // Each category opens with 4 built-in items.
        assertEquals(4, items(screen, R.id.recycler));
        tapItem(screen, R.id.recycler, 2);
        assertNotNull(((ImageView) screen.findViewById(R.id.suitimage)).getDrawable());

        ImageView photo = screen.findViewById(R.id.image);
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 40, 30);
        touch(photo, MotionEvent.ACTION_UP, 40, 30);
        // The drag from (10, 10) to (40, 30) moves the photo by 30 px across and 20 px down.
        assertEquals(30, photo.getTranslationX(), 0.01);
        assertEquals(20, photo.getTranslationY(), 0.01);
        // The pinch comes through the photo's parent, as from the window: a spread of 120 px grown to
        // 180 px zooms the photo 1.5 times.
        ViewGroup parent = (ViewGroup) photo.getParent();
        touch(parent, MotionEvent.ACTION_DOWN, 50, 50);
        touch2(parent, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 170, 50);
        touch2(parent, MotionEvent.ACTION_MOVE, 50, 50, 200, 50);
        // The second finger goes from x 170 to x 230 with the first at x 50: the spread grows from
        // 120 to 180, and 180 / 120 = 1.5. The step at 200 is an intermediate move.
        touch2(parent, MotionEvent.ACTION_MOVE, 50, 50, 230, 50);
        assertEquals(1.5, photo.getScaleX(), 0.01);
        return photo;
    }

    /** Save opens the hub with the photo, which outlives the screen that made it. */
    private static void saveReturnsToHub(ActivityController<?> controller) {
        Activity screen = controller.get();
        // Clearing the shared bitmap first means a non-null value afterwards can only come from
        // Save; if Save set nothing, the isRecycled call would throw.
        AppData.sharedBitmap = null;
        click(screen, R.id.save);
        assertEquals(FaceEditingActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        controller.pause().stop().destroy();
        assertFalse(AppData.sharedBitmap.isRecycled());
    }

    @Test
    public void suitGoesOverThePhotoThatMovesUnderIt() throws Exception {
        String base = startServer();
        // The single category "police" links to /police.zip on this server.
        served.put("/categories.json", ("[{\"id\":\"1\",\"name\":\"police\",\"link\":\"" + base + "/police.zip\"}]").getBytes());
        AppData.sharedBitmap = photo(200, 150);
        ActivityController<SuitActivity> controller = start(SuitActivity.class, null);
        SuitActivity suits = controller.get();
        // Waits for the asynchronously loaded category list before opening the police items.
        idleUntil(() -> suits.suitItems.size() == 1);
        ImageView photo = pickAndMovePhoto(suits, R.id.police, R.id.re);
        // The pack adds 2 files to the 4 built-in items, giving 6 rows.
        downloadAfterABrokenPack(suits, "/police.zip", pack("police", 2), 6);
        assertEquals(View.VISIBLE, suits.findViewById(R.id.imageedit).getVisibility());

        click(suits, R.id.done);
        assertEquals(View.VISIBLE, suits.findViewById(R.id.dress).getVisibility());
        touch(photo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(photo, MotionEvent.ACTION_MOVE, 90, 90);
        // After Done, the translation stays at the 30 px from before, so a drag no longer moves
        // the photo.
        assertEquals(30, photo.getTranslationX(), 0.01);

        tapItem(suits, R.id.recycler, 1);
        click(suits, R.id.cancel);
        // Cancel leaves the overlay's drawable with a null bitmap.
        assertNull(((BitmapDrawable) ((ImageView) suits.findViewById(R.id.suitimage)).getDrawable()).getBitmap());
        saveReturnsToHub(controller);
    }

    @Test
    public void frameGoesOverThePhotoThatMovesUnderIt() {
        AppData.sharedBitmap = photo(200, 150);
        ActivityController<FrameActivity> controller = start(FrameActivity.class, null);
        FrameActivity frames = controller.get();
        ImageView shown = frames.findViewById(R.id.suitimage);
        Object photoBefore = shown.getDrawable();
        pickAndMovePhoto(frames, R.id.love, R.id.rec);
        // Picking a frame swaps the drawable in R.id.suitimage; no server is needed, because only
        // built-in items are used.
        assertNotEquals(photoBefore, shown.getDrawable());
        saveReturnsToHub(controller);
    }
}
