/*
 * Drives the edit, eraser and blur screens through Robolectric as a user would, and checks the
 * pixels each screen hands on. The screens pass the working photo through the static
 * AppData.sharedBitmap, so each test seeds it with photo(...) before starting a screen and reads
 * it back once the next screen is asked for. The edit test serves a category list and a background
 * pack, adds a background, two stickers and an effect, then saves. The eraser test cuts a strip
 * and checks the cut-out handed back to edit. The blur tests check the saved temp file and the
 * result, both when saving works and when it cannot.
 */
package com.galnotor.manphotoeditor.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnotor.manphotoeditor.AppTest;
import com.galnotor.manphotoeditor.R;
import com.galnotor.manphotoeditor.AllClass.DrawingView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import unnamed.AppData;
import unnamed.StickerView;

/** The edit screen, the eraser and blur, joined as the app joins them. */
public class CutOutAndBlurTest extends AppTest {
    /**
     * Casts straight to BitmapDrawable, so it only works on an ImageView that shows a bitmap; any
     * other drawable makes the cast throw.
     */
    private static Bitmap shown(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void editPutsABackgroundStickersAndAnEffectAndSavesToTheHub() throws Exception {
        String base = startServer();
        // The one category's link points back at this server's /bg.zip, which is filled on the
        // next line with a pack of three background files.
        served.put("/categories.json", ("[{\"id\":\"1\",\"name\":\"background\",\"link\":\"" + base + "/bg.zip\"}]").getBytes());
        served.put("/bg.zip", pack("background", 3));
        AppData.sharedBitmap = photo(100, 100);
        ActivityController<EditActivity> controller = start(EditActivity.class, null);
        EditActivity edit = controller.get();
        // Categories arrive asynchronously, so the test waits until the single served category is
        // in edit.items before opening a list that depends on it.
        idleUntil(() -> edit.items.size() == 1);
        click(edit, R.id.bg);
        // Before any download, the background list holds 4 items.
        assertEquals(4, items(edit, R.id.recycler));
        click(edit, R.id.download);
        // Downloading adds the pack's 3 files: 4 + 3 = 7 rows, waited for because the download is
        // asynchronous.
        idleUntil(() -> items(edit, R.id.recycler) == 7);
        // Position 6 is the last row, so the background set here comes from the downloaded pack.
        tapItem(edit, R.id.recycler, 6);
        assertNotNull(((ImageView) edit.findViewById(R.id.bgimage)).getDrawable());
        // R.id.big stays hidden while a background is being chosen, and Done shows it again.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.big).getVisibility());
        click(edit, R.id.done);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.big).getVisibility());

        // Two stickers: the second is in edit; moved aside, a touch selects the first, whose handles
        // bring it to the top and delete it. Each sticker view is as big as the background, a 64 px
        // sticker in its middle.
        ViewGroup canvas = edit.findViewById(R.id.getimage);
        click(edit, R.id.sticker);
        assertEquals(3, items(edit, R.id.recycler));
        tapItem(edit, R.id.recycler, 0);
        tapItem(edit, R.id.recycler, 2);
        // The two newest children of the canvas are the stickers just added, the second one on
        // top.
        StickerView first = (StickerView) canvas.getChildAt(canvas.getChildCount() - 2);
        StickerView second = (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        // Both touch coordinates use half the width, which lands on the middle of each sticker
        // view.
        float centre = second.getWidth() / 2.0F;
        touch(canvas, MotionEvent.ACTION_DOWN, centre, centre);
        // A 100 px drag moves the second sticker off the centre, while it stays the top child.
        touch(canvas, MotionEvent.ACTION_MOVE, centre + 100, centre);
        touch(canvas, MotionEvent.ACTION_UP, centre + 100, centre);
        assertEquals(second, canvas.getChildAt(canvas.getChildCount() - 1));
        // With the second sticker moved aside, a tap at the centre reaches only the first sticker
        // and selects it.
        touch(canvas, MotionEvent.ACTION_DOWN, centre, centre);
        touch(canvas, MotionEvent.ACTION_UP, centre, centre);
        // The sticker is 64 px, so centre + 32 and centre - 32 is its top-right corner; that
        // handle brings the first sticker back to the top.
        touch(canvas, MotionEvent.ACTION_DOWN, centre + 32, centre - 32);
        assertEquals(first, canvas.getChildAt(canvas.getChildCount() - 1));
        // The top-left corner, 32 px left and 32 px up, is the delete handle: the first sticker
        // leaves the canvas (index -1) and the second stays.
        touch(canvas, MotionEvent.ACTION_DOWN, centre - 32, centre - 32);
        assertEquals(-1, indexOf(canvas, first));
        assertTrue(indexOf(canvas, second) >= 0);

        click(edit, R.id.effect);
        tapItem(edit, R.id.recycler, 0);
        // The effect is shown in its own ImageView, R.id.add, over the picture.
        assertNotNull(((ImageView) edit.findViewById(R.id.add)).getDrawable());

        click(edit, R.id.save);
        assertEquals(FaceEditingActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
        // The saved bitmap has the canvas's width.
        assertEquals(canvas.getWidth(), AppData.sharedBitmap.getWidth());
        controller.pause().stop().destroy();
        // After the edit screen is destroyed the shared bitmap must still be usable, so destroying
        // the screen must not recycle it.
        assertFalse(AppData.sharedBitmap.isRecycled());
    }

    private static int indexOf(ViewGroup group, View child) {
        // Returns -1 when the view is no longer a child of the group.
        return group.indexOfChild(child);
    }

    @Test
    public void eraserCutsThePhotoAndNextOpensEditWithTheCutOut() {
        AppData.sharedBitmap = photo(100, 100);
        EditActivity edit = start(EditActivity.class, null).get();
        click(edit, R.id.erase);
        Intent eraserIntent = nextStarted(edit);
        assertEquals(EraserActivity.class.getName(), eraserIntent.getComponent().getClassName());

        // On the 320 x 300 editing area the photo is scaled to 300 x 300, 10 px from the left.
        EraserActivity eraser = start(EraserActivity.class, eraserIntent).get();
        // The smallest brush keeps the erased band close to the stroke, so pixels 100 px above it
        // stay whole.
        click(eraser, R.id.brush_size_1_button);
        // The photo is scaled 3 times, and the left margin is 10 px, so screen x 60 to 100 at y
        // 150 covers bitmap x 50 to 90 on row 150.
        touch(eraser.editorView, MotionEvent.ACTION_DOWN, 60, 150);
        touch(eraser.editorView, MotionEvent.ACTION_MOVE, 100, 150);
        touch(eraser.editorView, MotionEvent.ACTION_UP, 100, 150);
        assertTrue(eraser.findViewById(R.id.undoButton).isEnabled());

        click(eraser, R.id.nextButton);
        assertEquals(EditActivity.class.getName(), nextStarted(eraser).getComponent().getClassName());
        Bitmap cutOut = AppData.sharedBitmap;
        // The cut-out is the 300 x 300 scaled photo.
        assertEquals(300, cutOut.getWidth());
        // (70, 150) lies on the stroke, so it is clear; (70, 50) above the stroke keeps the red
        // left half, and (250, 150) keeps the blue right half.
        assertEquals(0, Color.alpha(cutOut.getPixel(70, 150)));
        assertEquals(Color.RED, cutOut.getPixel(70, 50));
        assertEquals(Color.BLUE, cutOut.getPixel(250, 150));
    }

    @Test
    public void blurPaintsBlurSavesTheResultAndEditShowsIt() {
        AppData.sharedBitmap = photo(100, 100);
        EditActivity edit = start(EditActivity.class, null).get();
        click(edit, R.id.blur);
        // Blur is started for a result; forResult is kept so that the result can be delivered back
        // to edit at the end.
        ShadowActivity.IntentForResult forResult = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Blur.class.getName(), forResult.intent.getComponent().getClassName());

        // In zoom mode, the starting mode, a pinch draws no stroke: no green guide line shows.
        ActivityController<Blur> controller = start(Blur.class, forResult.intent);
        Blur blur = controller.get();
        DrawingView drawing = blur.findViewById(R.id.drawing);
        // The drawing view is rendered into this bitmap, once before the pinch and once during it,
        // to look for a green guide line.
        Bitmap screen = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
        drawing.draw(new Canvas(screen));
        touch(drawing, MotionEvent.ACTION_DOWN, 60, 260);
        // Pointer index 1 shifted into the action bits makes this the second finger's down event,
        // which starts a pinch.
        touch2(drawing, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 260, 300, 260);
        touch2(drawing, MotionEvent.ACTION_MOVE, 100, 260, 260, 260);
        drawing.draw(new Canvas(screen));
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        // Every pixel's green channel is at most 100, so no green guide line was drawn during the
        // pinch.
        assertFalse(Arrays.stream(pixels).anyMatch(pixel -> Color.green(pixel) > 100));
        // Both fingers are lifted so that the pinch has ended before Blur mode is chosen.
        touch2(drawing, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 260, 260, 260);
        touch(drawing, MotionEvent.ACTION_UP, 100, 260);

        // Blur brushes at the intensity bar's starting value: no bar is moved.
        click(blur, R.id.blur);
        // The brush paints 100 px above the finger: along the middle, across the colour edge.
        touch(drawing, MotionEvent.ACTION_DOWN, 20, 260);
        // The finger runs from x 20 to x 300 at y 260, so the brush paints along y 160 and crosses
        // from the red half into the blue half.
        touch(drawing, MotionEvent.ACTION_MOVE, 300, 260);
        touch(drawing, MotionEvent.ACTION_UP, 300, 260);
        click(blur, R.id.done);
        // Runs main-looper work that falls due within 600 ms; the finish and result checks below
        // depend on it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        File saved = new File(Environment.getExternalStorageDirectory(), "Smarty/Temp/temp_100.png");
        assertTrue(blur.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(blur).getResultCode());
        Intent result = shadowOf(blur).getResultIntent();
        // The result carries the saved file's Uri, as a string, under "erase_image".
        assertEquals(Uri.fromFile(saved).toString(), result.getStringExtra("erase_image"));
        controller.pause().stop().destroy();
        // Destroying the blur screen must leave the shared bitmap unrecycled.
        assertFalse(AppData.sharedBitmap.isRecycled());
        Bitmap blurred = BitmapFactory.decodeFile(saved.getPath());
        // Along the stroke, red shades into blue over many pixels, not over the one or two of scaling.
        int[] row = new int[blurred.getWidth()];
        // Row 160 is the painted line, 100 px above the finger's y of 260.
        blurred.getPixels(row, 0, row.length, 0, 160, row.length, 1);
        long shaded = Arrays.stream(row).filter(pixel -> pixel != Color.RED && pixel != Color.BLUE).count();
        // More than 10 pixels that are neither pure red nor pure blue show a wide blend, not the
        // edge of a scaled image.
        assertTrue(shaded > 10);

        Bitmap before = shown(edit, R.id.image);
        // Delivering RESULT_OK with the blur's intent makes edit show a new bitmap as wide as the
        // saved file.
        shadowOf(edit).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        Bitmap after = shown(edit, R.id.image);
        assertNotSame(before, after);
        assertEquals(blurred.getWidth(), after.getWidth());
    }

    @Test
    public void blurThatCannotSaveReturnsNoResult() {
        // A folder stands where the temp file goes, so the file cannot be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Smarty/Temp/temp_100.png/x").mkdirs());
        AppData.sharedBitmap = photo(100, 100);
        Blur blur = start(Blur.class, null).get();
        click(blur, R.id.done);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(blur.isFinishing());
        // When the file cannot be written, the screen still finishes, with RESULT_CANCELED and a
        // "Failed" toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(blur).getResultCode());
        assertEquals("Failed", lastToast());
    }
}
