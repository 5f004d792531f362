/*
 * Builds a view with a 100 x 50 bitmap in a 400 x 300 area before each test, sends touches through
 * AppTest's helper and reads the overlay's dragMode, cropRect and rotation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.galnotor.manphotoeditor.AppTest;

import org.junit.Before;
import org.junit.Test;

/**
 * CropOverlay's rules through ImageEditView: a 100 x 50 item over a 400 x 300 area starts as the
 * rectangle (150, 75)-(249, 124), centred across the area, a third down.
 */
public class ImageEditViewTest extends AppTest {
    private ImageEditView view;

    @Before
    public void placeItem() {
        view = new ImageEditView(context, Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 400, 300);
    }

    private int down(float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        return view.overlay.dragMode;
    }

    @Test
    public void wideItemStartsCentredAcrossItsArea() {
        assertEquals(150, view.overlay.cropRect.left, 0.01);
        assertEquals(75, view.overlay.cropRect.top, 0.01);
    }

    @Test
    public void touchesHitTheCornersTheInsideOrNothing() {
        // Codes as these asserts pin them: 9 top-right, 6 top-left, 7 bottom-right, 8 bottom-left,
        // 1 inside, and 0 with a false return for a touch that hits nothing.
        assertEquals(9, down(249, 75));
        assertEquals(6, down(150, 75));
        assertEquals(7, down(249, 124));
        assertEquals(8, down(150, 124));
        assertEquals(1, down(200, 100));
        assertFalse(touch(view, MotionEvent.ACTION_DOWN, 20, 20));
        assertEquals(0, view.overlay.dragMode);
    }

    @Test
    public void aMoveStaysInsideTheAreaAxisByAxis() {
        down(200, 100);
        // The centre starts at (199.5, 99.5); this move adds 150 to x, and the next can only add
        // 50 to y, as x would pass the area's edge.
        touch(view, MotionEvent.ACTION_MOVE, 350, 100);
        touch(view, MotionEvent.ACTION_MOVE, 500, 150);
        touch(view, MotionEvent.ACTION_UP, 500, 150);
        assertEquals(349.5, view.overlay.cropRect.centerX(), 0.6);
        assertEquals(149.5, view.overlay.cropRect.centerY(), 0.6);
    }

    @Test
    public void aCornerResizesBetweenAQuarterAndTwiceTheFirstSize() {
        down(249, 124);
        for (int step = 1; step <= 5; step++) {
            touch(view, MotionEvent.ACTION_MOVE, 249 + 20 * step, 124 + 20 * step);
        }
        float grown = view.overlay.cropRect.width();
        assertTrue(grown > 99 && grown < 198);
        for (int step = 4; step >= -10; step--) {
            touch(view, MotionEvent.ACTION_MOVE, 249 + 20 * step, 124 + 20 * step);
        }
        touch(view, MotionEvent.ACTION_UP, 49, -76);
        float shrunk = view.overlay.cropRect.width();
        assertTrue(shrunk > 99 / 4.0F && shrunk < 99);
        // Centre x stays put, so a corner drag resizes around the centre.
        assertEquals(199.5, view.overlay.cropRect.centerX(), 0.01);
    }

    @Test
    public void theTopRightHandleRotatesAndItsHitRegionTurnsWithIt() {
        down(249, 75);
        // Relative to the centre (199.5, 99.5) the handle moves from (49.5, -24.5) to (24.5,
        // 49.5), a quarter turn; the second drag, to (-24.5, -49.5), adds a half turn.
        touch(view, MotionEvent.ACTION_MOVE, 224, 149);
        touch(view, MotionEvent.ACTION_UP, 224, 149);
        assertEquals(90, view.overlay.getRotation());
        assertEquals(9, down(224, 149));
        touch(view, MotionEvent.ACTION_MOVE, 175, 50);
        touch(view, MotionEvent.ACTION_UP, 175, 50);
        assertEquals(270, view.overlay.getRotation());
    }
}
