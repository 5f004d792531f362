/*
 * Tests the eraser view's mask history, brush and position modes, mirror and magic wand, through
 * the buttons of EraserActivity. openEraser seeds a 100 x 100 photo that the view shows scaled to
 * 300 x 300, so mask() reads the whole maskBitmap as 300 * 300 pixels. stroke(y) draws one line
 * from screen x 60 to x 100, which, with the 10 px left margin, covers bitmap x 50 to 90. Erased
 * pixels are checked by their alpha, and kept or restored pixels by their full colour.
 */
package com.galnotor.manphotoeditor.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.galnotor.manphotoeditor.AppTest;
import com.galnotor.manphotoeditor.R;

import org.junit.Before;
import org.junit.Test;

import unnamed.AppData;
import unnamed.EraserView;

/** The eraser's history, mirror and magic wand, on a 300 x 300 photo: red left half, blue right half. */
public class EraserViewTest extends AppTest {
    /**
     * A new screen and view are made before each test, so tests share no history.
     */
    private EraserActivity eraser;
    private EraserView view;

    @Before
    public void openEraser() {
        AppData.sharedBitmap = photo(100, 100);
        eraser = start(EraserActivity.class, null).get();
        view = eraser.editorView;
    }

    private int[] mask() {
        int[] pixels = new int[300 * 300];
        // Copies the mask with a row stride of 300, so that assertArrayEquals can compare whole
        // snapshots taken before and after an action.
        view.maskBitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        return pixels;
    }

    /**
     * Down, one move and up make a single history step along row y.
     */
    private void stroke(float y) {
        touch(view, MotionEvent.ACTION_DOWN, 60, y);
        touch(view, MotionEvent.ACTION_MOVE, 100, y);
        touch(view, MotionEvent.ACTION_UP, 100, y);
    }

    @Test
    public void undoReturnsToTheUntouchedMaskRedoComesBackAndANewStrokeDropsTheRest() {
        int[] untouched = mask();
        stroke(150);
        int[] erased = mask();
        assertEquals(0, Color.alpha(view.maskBitmap.getPixel(70, 150)));

        click(eraser, R.id.undoButton);
        // Undo restores the exact pixels of the untouched mask, and leaves nothing more to undo.
        assertArrayEquals(untouched, mask());
        assertFalse(view.canUndo());
        click(eraser, R.id.redoButton);
        assertArrayEquals(erased, mask());

        click(eraser, R.id.undoButton);
        // A new stroke after an undo leaves nothing to redo, and the history still holds 2
        // entries.
        stroke(50);
        assertFalse(view.canRedo());
        assertEquals(2, view.historyPixels.size());
        // (70, 150) from the undone stroke is fully opaque again.
        assertEquals(255, Color.alpha(view.maskBitmap.getPixel(70, 150)));
    }

    @Test
    public void theBrushSizesErasePositionMovesThePictureAndUnerasePaintsItBack() {
        click(eraser, R.id.brush_size_4_button);
        stroke(150);
        // Brush size 4 reaches 40 px below a stroke at y 150.
        assertEquals(0, Color.alpha(view.maskBitmap.getPixel(70, 190)));
        click(eraser, R.id.brush_size_1_button);
        stroke(50);
        // Brush size 1 does not reach 30 px above a stroke at y 50.
        assertEquals(255, Color.alpha(view.maskBitmap.getPixel(70, 80)));

        // Moved 20 px right, the picture is erased 20 px further left under the same finger.
        click(eraser, R.id.positionButton);
        // In position mode, a 20 px drag to the right moves the picture, not the mask.
        touch(view, MotionEvent.ACTION_DOWN, 100, 250);
        touch(view, MotionEvent.ACTION_MOVE, 120, 250);
        touch(view, MotionEvent.ACTION_UP, 120, 250);
        click(eraser, R.id.eraseButton);
        stroke(250);
        // With the picture 20 px to the right, the same finger covers bitmap x 30 to 70, so the
        // erase reaches x 15 while x 100 stays opaque.
        assertEquals(0, Color.alpha(view.maskBitmap.getPixel(15, 250)));
        assertEquals(255, Color.alpha(view.maskBitmap.getPixel(100, 250)));

        click(eraser, R.id.unerase_sub_button);
        stroke(150);
        // Unerase paints the photo's red back on the stroke, while (70, 190), cleared by the
        // earlier size-4 brush, is beyond the size-1 brush and stays clear.
        assertEquals(Color.RED, view.maskBitmap.getPixel(70, 150));
        assertEquals(0, Color.alpha(view.maskBitmap.getPixel(70, 190)));
    }

    @Test
    public void undoFlipsAMirrorStepBack() {
        click(eraser, R.id.mirrorButton);
        // Mirroring flips left and right, so the top-left corner turns from red to blue, and the
        // flip is a step that can be undone.
        assertEquals(Color.BLUE, view.originalBitmap.getPixel(10, 10));
        assertTrue(view.canUndo());
        click(eraser, R.id.undoButton);
        assertEquals(Color.RED, view.originalBitmap.getPixel(10, 10));
        assertEquals(Color.RED, view.maskBitmap.getPixel(10, 10));
    }

    @Test
    public void theWandHidesAndRestoresTheTouchedColourByThreshold() {
        SeekBar bar = eraser.findViewById(R.id.magic_seekbar);
        click(eraser, R.id.magicButton);
        touch(view, MotionEvent.ACTION_DOWN, 60, 150);
        // At the bar's starting threshold, touching the red leaves it opaque.
        assertEquals(255, Color.alpha(view.maskBitmap.getPixel(50, 150)));
        bar.setProgress(30);
        // The listener is called by hand, because setProgress alone does not fire
        // onStopTrackingTouch.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // At threshold 30 the touched red is hidden and the blue half is kept.
        assertEquals(0, Color.alpha(view.maskBitmap.getPixel(50, 150)));
        assertEquals(Color.BLUE, view.maskBitmap.getPixel(250, 150));

        // A touch applies the same rule at the bar's threshold: the blue goes too.
        touch(view, MotionEvent.ACTION_DOWN, 260, 150);
        // A later touch uses threshold 30 too, so touching the blue hides it.
        assertEquals(0, Color.alpha(view.maskBitmap.getPixel(250, 150)));

        click(eraser, R.id.magic_restore_button);
        bar.setProgress(30);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // In restore mode, the same threshold brings the blue back, while the red stays hidden.
        assertEquals(Color.BLUE, view.maskBitmap.getPixel(250, 150));
        assertEquals(0, Color.alpha(view.maskBitmap.getPixel(50, 150)));
    }
}
