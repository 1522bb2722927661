package com.dorvevio.applock.features.applock.activity;

import android.os.Bundle;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenActivity;

public class GiftThemesActivity extends FullscreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_themes);
    }
}
