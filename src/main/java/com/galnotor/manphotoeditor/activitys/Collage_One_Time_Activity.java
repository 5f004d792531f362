/*
 * A one-time terms screen that runs before PhotoSplashScreenActivity. On the first run it shows a
 * privacy link and a checkbox, and the start button only continues once the box is checked.
 * Continuing stores "RanBefore" in this activity's own preferences, so later launches skip
 * straight to the splash screen. Every launch also writes "first" into the helper's package-named
 * preferences before the check.
 */
package com.galnotor.manphotoeditor.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotor.manphotoeditor.R;

import unnamed.AdsCallback;
import unnamed.AppData;
import unnamed.KitInitializer;
import unnamed.PrefsHelper;

public class Collage_One_Time_Activity extends Activity {
    PrefsHelper prefsHelper;
    Context context;
    private SharedPreferences preferences;
    private CheckBox checkBox;
    private LinearLayout linearLayout;
    private ImageView imageView;
    private TextView textView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ad kit is set up before anything else, on every launch.
        KitInitializer.initialize(this, new AdsCallback());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        prefsHelper = new PrefsHelper(context);
        // getPreferences gives a file private to this activity, separate from the "var_" + package
        // file the helper uses below.
        preferences = getPreferences(MODE_PRIVATE);
        boolean ranBefore = preferences.getBoolean("RanBefore", false);
        PrefsHelper helper = prefsHelper;
        // Marks the first launch in the helper's package preferences
        try {
            // Written on every launch, before the first-run branch. Any exception is swallowed, so
            // a failure here does not stop the screen.
            helper.preferences = helper.prefsContext.getSharedPreferences("var_" + helper.context.getPackageName(), MODE_PRIVATE);
            SharedPreferences.Editor helperEditor = helper.preferences.edit();
            helperEditor.putString("first", "first");
            helperEditor.commit();
        } catch (Exception e) {
        }

        // When ranBefore is true, no content view is set: the splash screen starts at once and
        // this screen closes.
        if (!ranBefore) {
            setContentView(R.layout.activity_collage_one_time);
            textView = (TextView) findViewById(R.id.privacy);
            linearLayout = (LinearLayout) findViewById(R.id.mainlay);
            checkBox = (CheckBox) findViewById(R.id.Ckeckbox);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The privacy policy opens only when a network is available; otherwise only a
                    // toast is shown.
                    if (AppData.isNetworkAvailable(context)) {
                        Uri uri = Uri.parse(AppData.privacyPolicyUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "Check Your Internet Connection And Try Again.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            imageView = (ImageView) findViewById(R.id.start_one);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkBox.isChecked()) {
                        Intent in;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("RanBefore", true);
                        // commit writes synchronously, so the flag is stored before the next
                        // activity starts.
                        editor.commit();
                        // Both branches open the same activity, so the stored value does not
                        // change where the user goes.
                        if (prefsHelper.getString("first").equals("first")) {
                            in = new Intent(getApplicationContext(), PhotoSplashScreenActivity.class);
                        } else {
                            in = new Intent(getApplicationContext(), PhotoSplashScreenActivity.class);
                        }
                        startActivity(in);
                        Collage_One_Time_Activity.this.finish();
                    } else {
                        Toast.makeText(context, "Please Accept terms of Service to Continue", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // finish removes this screen from the back stack, so back from the splash screen does
            // not return here.
            startActivity(new Intent(context, PhotoSplashScreenActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
