/*
 * runPackJob covers the face, accessories and body screens, which share layout ids and differ only
 * in the category button, pack name and panel passed in. It serves two categories, waits until
 * both are loaded into the screen's list, and downloads the matching pack after a broken attempt.
 * It then places downloaded items, cancels one, merges another with Done, saves to the hub, and
 * last tries a download while offline. showsHandles and thumbnail read pixels and list rows for
 * these checks.
 */
package com.galnotor.manphotoeditor.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnotor.manphotoeditor.AppTest;
import com.galnotor.manphotoeditor.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import unnamed.AppData;
import unnamed.ImageEditView;

/** Face styles, accessories and body, each with a downloaded pack. */
public class PackEditorsTest extends AppTest {
    /**
     * packs returns the screen's loaded category list, which the job polls to know when loading
     * has finished.
     */
    private <T extends Activity> void runPackJob(Class<T> type, Function<T, List<?>> packs, int categoryButton,
                                                 String category, int panel) throws Exception {
        String base = startServer();
        // Two categories are served, "other" and the screen's own; only /pack.zip is served with a
        // pack below.
        served.put("/categories.json", ("[{\"id\":\"1\",\"name\":\"other\",\"link\":\"" + base + "/other.zip\"},"
                + "{\"id\":\"2\",\"name\":\"" + category + "\",\"link\":\"" + base + "/pack.zip\"}]").getBytes());
        AppData.sharedBitmap = photo(200, 150);
        ActivityController<T> controller = start(type, null);
        T screen = controller.get();
        // Waits until both served categories are in the screen's list.
        idleUntil(() -> packs.apply(screen).size() == 2);

        click(screen, categoryButton);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.re).getVisibility());
        assertEquals(4, items(screen, R.id.recycler));
        // The pack adds 2 files after the 4 built-in items, so the list ends with 6 rows, and the
        // download button then hides.
        downloadAfterABrokenPack(screen, "/pack.zip", pack(category, 2), 6);
        assertEquals(View.GONE, screen.findViewById(R.id.download).getVisibility());
        // The 4 built-in items (96 px assets) come first, then the pack's files (30 px).
        assertEquals(96, thumbnail(screen, 3).getWidth());
        assertEquals(30, thumbnail(screen, 4).getWidth());

        // A downloaded item (after the 4 built-in ones) goes over the photo; Cancel drops it.
        ViewGroup container = screen.findViewById(R.id.getimage);
        // Position 5 is the second downloaded file; tapping it adds an ImageEditView as the newest
        // child of the container and hides the panel.
        tapItem(screen, R.id.recycler, 5);
        View item = container.getChildAt(container.getChildCount() - 1);
        assertTrue(item instanceof ImageEditView);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageedit).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(panel).getVisibility());
        click(screen, R.id.cancel);
        // Cancel hides the placed item (GONE) rather than removing it, and shows the panel again.
        assertEquals(View.GONE, item.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(panel).getVisibility());

        // Held, the item shows its frame and handles. Done merges the item alone: it starts centred, a
        // third down its area.
        tapItem(screen, R.id.recycler, 4);
        ViewGroup.LayoutParams area = container.getChildAt(container.getChildCount() - 1).getLayoutParams();
        // The touch lands half across and a third down the new item's area, where the test expects
        // the item itself to be.
        touch(container, MotionEvent.ACTION_DOWN, area.width / 2, area.height / 3);
        Bitmap held = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(held));
        // While the finger is down, the rendered container contains the handle colour.
        assertTrue(showsHandles(held));
        touch(container, MotionEvent.ACTION_UP, area.width / 2, area.height / 3);
        click(screen, R.id.done);
        ImageView main = screen.findViewById(R.id.mainimage);
        Bitmap merged = ((BitmapDrawable) main.getDrawable()).getBitmap();
        // After Done, the main image shows the pack item's green at that point, and no handle
        // colour, so the frame and handles are not merged in.
        assertEquals(Color.GREEN, merged.getPixel(area.width / 2, area.height / 3));
        assertFalse(showsHandles(merged));
        assertEquals(View.VISIBLE, screen.findViewById(panel).getVisibility());

        Bitmap before = AppData.sharedBitmap;
        click(screen, R.id.save);
        assertEquals(FaceEditingActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertNotNull(AppData.sharedBitmap);
        // Save stores a new bitmap, not the one that was there before.
        assertNotSame(before, AppData.sharedBitmap);

        goOffline();
        click(screen, R.id.download);
        // Offline, Download shows a toast and starts nothing.
        assertEquals("Check Internet Conaction", lastToast());
        // The saved photo outlives the screen that made it.
        controller.pause().stop().destroy();
        assertFalse(AppData.sharedBitmap.isRecycled());
    }

    private static boolean showsHandles(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // True when any pixel equals exactly 0xff115f80, the colour the test takes as the handles'
        // sign.
        return Arrays.stream(pixels).anyMatch(pixel -> pixel == 0xff115f80);
    }

    private static Bitmap thumbnail(Activity screen, int position) {
        tapItem(screen, R.id.recycler, -1);
        RecyclerView list = screen.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and then
        // .itemView throws.
        ImageView row = (ImageView) list.findViewHolderForAdapterPosition(position).itemView;
        return ((BitmapDrawable) row.getDrawable()).getBitmap();
    }

    @Test
    public void faceStylesAddADownloadedBeard() throws Exception {
        // All three screens expose their loaded categories as an items field.
        runPackJob(FaceActivity.class, screen -> screen.items, R.id.beard, "beard", R.id.face);
    }

    @Test
    public void accessoriesAddADownloadedCap() throws Exception {
        runPackJob(AccessoriesActivity.class, screen -> screen.items, R.id.cap, "caps", R.id.face1);
    }

    @Test
    public void bodyAddsADownloadedTattoo() throws Exception {
        runPackJob(BodyActivity.class, screen -> screen.items, R.id.tatto, "tattoo", R.id.body);
    }
}
