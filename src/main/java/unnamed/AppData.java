/*
 * Holds static state shared across screens and the lookups that fill it. Gallery folders and their
 * photos come from one media-store query of photo paths, grouped by parent directory. Creations
 * come from scanning a folder's files into imageList. The more-apps list is written to and read
 * from the "market" preferences file as a JSON array under a key the caller gives. Category items
 * are asset files listed by getCategoryImages and opened by loadBitmap.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.galnotor.manphotoeditor.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * State and helpers shared by the screens: the photo passed from screen to screen, the gallery's
 * folders, the saved creations, the "more apps" list and the built-in items of each category.
 */
public final class AppData {
    /** The one photo passed between screens. */
    public static Bitmap sharedBitmap;
    public static Bitmap drawnBitmap;
    /** Path of the photo picked in the gallery (or of a selected creation). */
    public static String selectedImage;
    public static String imageUri;
    public static String sharedUriString;
    public static Uri sharedUri;
    public static String sharedImagePath;
    /** Folder under external storage that the editor saves into and the creations screen scans. */
    public static String folderName = "smarty man";

    public static String nativeAdUnitId = "native-ad-unit";
    public static String interstitialAdUnitId = "interstitial-ad-unit";
    public static String privacyPolicyUrl = System.getProperty("content.server", "http://127.0.0.1:8765") + "/privacy.html";

    /** A gallery folder that holds photos. */
    public static final class Folder {
        public final String path;
        public final String name;

        Folder(String path) {
            this.path = path;
            // The name is the last path segment, so "/sdcard/DCIM/Camera" gives "Camera".
            this.name = new File(path).getName();
        }
    }

    public static ArrayList<Folder> imageFolders = new ArrayList<>();
    public static String selectedFolder;
    public static boolean folderSelected;
    public static ArrayList<String> folderImages = new ArrayList<>();

    public static ArrayList<String> imageList = new ArrayList<>();

    public static ArrayList<MarketData.AppInfo> marketApps = new ArrayList<>();
    public static ArrayList<MarketData.AppInfo> shownMarketApps = new ArrayList<>();
    public static ArrayList<MarketData.AppInfo> topItems = new ArrayList<>();
    public static String marketAppsKey = "market_apps";

    public static int[] stickers = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3};
    public static int[] overlays = {R.drawable.overlay_1, R.drawable.overlay_2, R.drawable.overlay_3};
    public static int[] backgrounds = {R.drawable.background_1, R.drawable.background_2, R.drawable.background_3};

    private AppData() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // offline.
        return info != null && info.isConnected();
    }

    /** The category's 4 built-in items, as asset paths that loadBitmap opens. */
    public static ArrayList<String> getCategoryImages(Context context, String category) {
        ArrayList<String> paths = new ArrayList<>();
        try {
            String[] names = context.getAssets().list(category);
            // Sorting makes the choice of four the same each time. For example, e.png, a.png,
            // c.png, b.png, d.png keep a to d and give "category/a.png" first.
            Arrays.sort(names);
            for (int i = 0; i < names.length && i < 4; i++) {
                paths.add(category + "/" + names[i]);
            }
        } catch (IOException e) {
            // When listing fails, the list comes back empty, not null.
            e.printStackTrace();
        }
        return paths;
    }

    public static Bitmap loadBitmap(String assetPath, Context context) {
        // try-with-resources closes the asset stream whether or not decoding succeeds. The result
        // is null on a read failure, and also when decodeStream cannot decode the data.
        try (InputStream in = context.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** The photos the media store knows, by path. */
    private static List<String> mediaImages(Context context) {
        List<String> paths = new ArrayList<>();
        // The query asks only for the file-path column, so index 0 below is that path. With no
        // selection and no sort order, every row comes back in the provider's default order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    /** The folders that hold photos, in the order the media store first lists them. */
    public static ArrayList<Folder> loadImageFolders(Context context) {
        ArrayList<Folder> folders = new ArrayList<>();
        // seen holds the parent paths already turned into a Folder, so each directory appears
        // once. For example, /a/1.jpg, /b/2.jpg, /a/3.jpg give folders /a and then /b.
        List<String> seen = new ArrayList<>();
        for (String path : mediaImages(context)) {
            String parent = new File(path).getParent();
            if (!seen.contains(parent)) {
                seen.add(parent);
                folders.add(new Folder(parent));
            }
        }
        return folders;
    }

    public static ArrayList<String> loadFolderImages(Context context, String folder) {
        ArrayList<String> images = new ArrayList<>();
        for (String path : mediaImages(context)) {
            // folder must be a full directory path, as in Folder.path, because it is compared with
            // each photo's parent exactly, case included.
            if (new File(path).getParent().equals(folder)) {
                images.add(path);
            }
        }
        return images;
    }

    /** Adds the image files of a folder to imageList. */
    public static void scanFolder(File folder) {
        // listFiles returns null when the path is not a directory or cannot be read, and then
        // nothing is added.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-casing makes the extension test ignore case, so IMG.JPG counts. imageList is
            // only appended to here, never cleared.
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                imageList.add(file.getAbsolutePath());
            }
        }
    }

    /** The list already fetched in this run is reused while it holds apps. */
    public static boolean shouldUseCachedList(Context context) {
        // context is not read. The answer depends only on whether marketApps already holds entries
        // in this process.
        return marketApps != null && marketApps.size() > 0;
    }

    public static void saveMarketApps(Context context, List<MarketData.AppInfo> apps, String key) {
        JSONArray array = new JSONArray();
        try {
            for (MarketData.AppInfo app : apps) {
                // These keys are the ones loadMarketApps reads back, so both methods must change
                // together.
                array.put(new JSONObject().put("id", app.id).put("app_name", app.appName)
                        .put("app_icon", app.appIcon).put("app_link", app.appLink));
            }
        } catch (JSONException e) {
            // If a put fails, the apps added before it are still saved.
            e.printStackTrace();
        }
        // commit writes before returning, so a load right after this sees the new list.
        context.getSharedPreferences("market", Context.MODE_PRIVATE).edit().putString(key, array.toString()).commit();
    }

    public static ArrayList<MarketData.AppInfo> loadMarketApps(Context context, String key) {
        ArrayList<MarketData.AppInfo> apps = new ArrayList<>();
        try {
            // A missing key reads as "[]", which yields an empty list.
            JSONArray array = new JSONArray(context.getSharedPreferences("market", Context.MODE_PRIVATE).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                MarketData.AppInfo app = new MarketData.AppInfo();
                // getString throws when a field is missing, and the catch below then returns the
                // apps parsed before that item.
                app.id = item.getString("id");
                app.appName = item.getString("app_name");
                app.appIcon = item.getString("app_icon");
                app.appLink = item.getString("app_link");
                apps.add(app);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return apps;
    }
}
