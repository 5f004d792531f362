package com.galnotor.manphotoeditor.activitys;

import android.content.Intent;
import android.os.Bundle;

import unnamed.BaseActivity;

/** The screen after the consent screen: it opens the home screen and closes. */
public class PhotoSplashScreenActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
