/*
 * Tests the path from picking a photo to sharing it: the gallery's folders and picks, the crop
 * with a rotation and a square ratio, the editor hub, a failed save and the share screen. The hub
 * is checked as it hands its bitmap to each tool and saves a PNG. Screens pass data through
 * AppData's static fields and intent extras. The test photos are half red and half blue, so pixel
 * colours show which way up a result is.
 */
package com.galnotor.manphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.galnotor.manphotoeditor.activitys.AccessoriesActivity;
import com.galnotor.manphotoeditor.activitys.BodyActivity;
import com.galnotor.manphotoeditor.activitys.CropActivity;
import com.galnotor.manphotoeditor.activitys.EditActivity;
import com.galnotor.manphotoeditor.activitys.FaceActivity;
import com.galnotor.manphotoeditor.activitys.FaceEditingActivity;
import com.galnotor.manphotoeditor.activitys.FrameActivity;
import com.galnotor.manphotoeditor.activitys.MainActivity;
import com.galnotor.manphotoeditor.activitys.PhotoBaseCustomeGalleryActivity;
import com.galnotor.manphotoeditor.activitys.ShareActivity;
import com.galnotor.manphotoeditor.activitys.SuitActivity;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import unnamed.AppData;

/** Gallery, crop, the editor hub, share. */
public class PickCropHubTest extends AppTest {
    @Test
    public void galleryShowsFoldersAndAPhotoTapOpensCrop() throws IOException {
        addPhoto("DCIM", "a.png", photo(40, 30));
        addPhoto("DCIM", "b.png", photo(40, 30));
        String picked = addPhoto("Pictures", "c.png", photo(40, 30));
        PhotoBaseCustomeGalleryActivity gallery = start(PhotoBaseCustomeGalleryActivity.class, null).get();
        // Three photos sit in two folders. The main list shows the two folders, and the sub list
        // starts with DCIM's two photos.
        assertEquals(2, items(gallery, R.id.recyclerview_main));
        assertEquals(2, items(gallery, R.id.recyclerview_sub));

        // Row 1 is the Pictures folder, which holds one photo.
        tapItem(gallery, R.id.recyclerview_main, 1);
        assertEquals(1, items(gallery, R.id.recyclerview_sub));
        tapItem(gallery, R.id.recyclerview_sub, 0);
        // Picking a photo stores its path, opens the crop screen and finishes the gallery.
        assertEquals(picked, AppData.selectedImage);
        assertEquals(CropActivity.class.getName(), nextStarted(gallery).getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    /**
     * Loose thresholds allow for colour drift from scaling and compression.
     */
    private static boolean reddish(int pixel) {
        return Color.red(pixel) > 180 && Color.blue(pixel) < 80;
    }

    private static boolean bluish(int pixel) {
        return Color.blue(pixel) > 180 && Color.red(pixel) < 80;
    }

    @Test
    public void cropRotatesCutsTheSquareAndOpensTheHubWithIt() throws IOException {
        // Left half red, right half blue: turned right, the red half is on top.
        AppData.selectedImage = addPhoto("DCIM", "p.png", photo(60, 40));
        CropActivity crop = start(CropActivity.class, null).get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        // The crop view gets its image later, so the test waits for a drawable.
        idleUntil(() -> view.getDrawable() != null);

        // Turning 60x40 right gives 40x60, and the 1:1 frame then spans the full width of 40, so
        // the result is 40x40.
        click(crop, R.id.buttonRotateRight);
        click(crop, R.id.button1_1);
        click(crop, R.id.buttonDone);

        assertEquals(FaceEditingActivity.class.getName(), nextStarted(crop).getComponent().getClassName());
        // The crop is handed to the hub in AppData.sharedBitmap, not through a file.
        Bitmap cropped = AppData.sharedBitmap;
        assertEquals(40, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        assertTrue(reddish(cropped.getPixel(20, 5)));
        assertTrue(bluish(cropped.getPixel(20, 35)));
        // The picked photo stays as it was.
        assertEquals(60, BitmapFactory.decodeFile(AppData.selectedImage).getWidth());
    }

    @Test
    public void cropOpensAPhotoTheMediaStoreDoesNotList() throws IOException {
        // The file is written directly, with no media store entry, so the crop must open it by its
        // path.
        File file = new File(Environment.getExternalStorageDirectory(), "unlisted.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(photo(60, 40)));
        }
        AppData.selectedImage = file.getPath();
        CropActivity crop = start(CropActivity.class, null).get();
        CropImageView view = crop.findViewById(R.id.cropImageView);
        idleUntil(() -> view.getDrawable() != null);
        // An intrinsic width of 60 shows the photo was decoded at its full size.
        assertEquals(60, view.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void hubOpensEachToolWithThePhotoSavesAPngAndOpensShare() {
        AppData.sharedBitmap = photo(60, 40);
        FaceEditingActivity hub = start(FaceEditingActivity.class, null).get();
        // The bitmap the hub shows, which each tool button must pass on.
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) hub.findViewById(R.id.holdimage)).getDrawable()).getBitmap();
        int[] buttons = {R.id.manstyles, R.id.accessories, R.id.makeover, R.id.dresses, R.id.bgeraser, R.id.frames};
        Class<?>[] screens = {FaceActivity.class, AccessoriesActivity.class, BodyActivity.class, SuitActivity.class,
                EditActivity.class, FrameActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // Clearing the field before each tap shows that the tap itself puts the shown bitmap
            // back.
            AppData.sharedBitmap = null;
            click(hub, buttons[i]);
            assertEquals(screens[i].getName(), nextStarted(hub).getComponent().getClassName());
            assertEquals(shown, AppData.sharedBitmap);
        }

        click(hub, R.id.savedone);
        File saved = new File(AppData.sharedImagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "smarty man"), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The saved PNG is 320 px wide although the photo was 60, so the hub saves at its own
        // size; the top-left stays red.
        assertEquals(320, png.getWidth());
        assertTrue(reddish(png.getPixel(10, 10)));
        List<Intent> broadcasts = shadowOf(hub.getApplication()).getBroadcastIntents();
        // The latest broadcast carries the saved file's URI.
        assertEquals(Uri.fromFile(saved), broadcasts.get(broadcasts.size() - 1).getData());
        Intent share = nextStarted(hub);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the saved path in the "face" extra.
        assertEquals(saved.getPath(), share.getStringExtra("face"));

        hub.onBackPressed();
        // android.R.id.button1 is the dialog's positive button, and pressing it leads back to the
        // home screen.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
    }

    @Test
    public void hubSaveThatCannotWriteStaysWithAToast() throws IOException {
        // A file stands where the "smarty man" folder goes, so the photo cannot be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "smarty man").createNewFile());
        AppData.sharedBitmap = photo(60, 40);
        FaceEditingActivity hub = start(FaceEditingActivity.class, null).get();
        // When the write fails, the hub shows "Failed" and does not open the share screen.
        click(hub, R.id.savedone);
        assertEquals("Failed", lastToast());
        assertNull(nextStarted(hub));
    }

    @Test
    public void shareShowsTheSavedPhotoAndSendsIt() throws IOException {
        String path = addPhoto("smarty man", "saved.png", photo(30, 30));
        // The share screen reads the photo's path from the "face" extra.
        ShareActivity share = start(ShareActivity.class, new Intent(context, ShareActivity.class).putExtra("face", path)).get();
        assertNotNull(((ImageView) share.findViewById(R.id.share_image)).getDrawable());
        click(share, R.id.share);
        Intent chooser = nextStarted(share);
        // Share starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI, not a file URI, and it must open through the resolver:
        // decoding it gives the 30 px photo.
        assertEquals("content", stream.getScheme());
        try (java.io.InputStream in = share.getContentResolver().openInputStream(stream)) {
            assertEquals(30, BitmapFactory.decodeStream(in).getWidth());
        }
    }
}
