/*
 * Checks BlurEffect.apply on bitmaps built in the test: intensity 0 gives a new bitmap with every
 * checked pixel kept, and a larger intensity carries a lone white pixel on black farther out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.galnotor.manphotoeditor.AppTest;

import org.junit.Test;

public class BlurEffectTest extends AppTest {
    @Test
    public void intensityZeroGivesAnUnblurredCopy() {
        Bitmap photo = photo(10, 10);
        Bitmap copy = BlurEffect.apply(photo, 0);
        assertNotSame(photo, copy);
        // Red and blue sit side by side here, so an unchanged pair shows that no neighbour
        // averaging took place.
        assertEquals(Color.RED, copy.getPixel(4, 3));
        assertEquals(Color.BLUE, copy.getPixel(5, 3));
    }

    @Test
    public void aBrightPixelSpreadsFartherAsTheIntensityGrows() {
        Bitmap dot = Bitmap.createBitmap(41, 41, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLACK);
        dot.setPixel(20, 20, Color.WHITE);
        Bitmap soft = BlurEffect.apply(dot, 20);
        assertTrue(Color.red(soft.getPixel(20, 20)) < 255);
        assertTrue(Color.red(soft.getPixel(23, 20)) > 0);
        assertEquals(Color.BLACK, soft.getPixel(20, 26));
        assertTrue(Color.red(BlurEffect.apply(dot, 28).getPixel(20, 26)) > 0);
    }
}
