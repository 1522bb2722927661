/*
 * Shows one of six full-screen permission tips, chosen by the "operationType" string that start()
 * puts in the launch intent's extras. onCreate inflates one layout that holds every tip panel and
 * makes only the matching panel visible through one of the show methods. A type that matches none
 * leaves every panel at its layout default. The shown panel's confirm control finishes the
 * activity, and so does any touch that no child view handles.
 */
package com.dorvevio.applock.features.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.utils.DisplayUtils;

public class AccessTipActivity extends FullscreenActivity {

    /**
     * Holds the confirm button of whichever panel was shown; onCreate runs only one show method,
     * so the field is assigned at most once per creation. The usage-access panel does not use it.
     */
    private Button confirmButton;

    /**
     * The type travels as an intent extra, so onCreate can choose the panel. Any failure to start
     * is caught and only printed, for example a context that cannot launch activities on its own.
     */
    public static void start(Context context, String operationType) {
        try {
            Intent intent = new Intent(context, AccessTipActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("operationType", operationType);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    private void showBootStartTip() {
        RelativeLayout tipLayout = findViewById(R.id.boot_start_layout);
        tipLayout.setVisibility(View.VISIBLE);
        confirmButton = findViewById(R.id.btn_boot_start_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showCloseSysLockTip() {
        RelativeLayout tipLayout = findViewById(R.id.close_sys_lock_layout);
        tipLayout.setVisibility(View.VISIBLE);
        confirmButton = findViewById(R.id.btn_close_sys_lock_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showDeveloperOptionsTip() {
        RelativeLayout tipLayout = findViewById(R.id.developer_options_layout);
        tipLayout.setVisibility(View.VISIBLE);

        ImageView img1 = findViewById(R.id.img_guide1);
        ImageView img2 = findViewById(R.id.img_guide2);

        // The layout's images are replaced only when the language is not Chinese; in that case
        // both guide steps use the English drawables.
        if (!DisplayUtils.isChineseLanguage()) {
            img1.setImageDrawable(getResources().getDrawable(R.drawable.en_disable_sys_locker_miui_step1));
            img2.setImageDrawable(getResources().getDrawable(R.drawable.en_disable_sys_locker_miui_step2));
        }
        confirmButton = findViewById(R.id.btn_developer_options_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showNotificationTip() {
        RelativeLayout tipLayout = findViewById(R.id.notification_layout);
        tipLayout.setVisibility(View.VISIBLE);
        confirmButton = findViewById(R.id.btn_guide_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txtTips = findViewById(R.id.txt_tips);

        String txtStr = getResources().getString(R.string.select_accept_read_notify);
        // The string resource is a format pattern whose placeholder takes the app name. The text
        // view is overwritten only when the formatted result is non-empty.
        String tips = String.format(txtStr, getResources().getString(R.string.my_app_name));
        if (!TextUtils.isEmpty(tips)) {
            txtTips.setText(tips);
        }
    }

    private void showUsageAccessTip() {
        RelativeLayout tipLayout = findViewById(R.id.usage_Access_layout_new);
        tipLayout.setVisibility(View.VISIBLE);
        // This panel's button is looked up by its own id and is not kept in confirmButton.
        findViewById(R.id.dia_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showOpenWindowTip() {
        RelativeLayout tipLayout = findViewById(R.id.open_window_layout);
        tipLayout.setVisibility(View.VISIBLE);
        confirmButton = findViewById(R.id.btn_open_window_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_tip);
        Bundle bundle = getIntent().getExtras();
        // The key must match the one written in start(). Only the six values compared below show a
        // panel.
        String operationType = bundle.getString("operationType");

        if(operationType.equals("notificationAccess")) {
            showNotificationTip();
        } else if(operationType.equals("openWindowAccess")) {
            showOpenWindowTip();
        } else if(operationType.equals("bootStartAccess")) {
            showBootStartTip();
        } else if(operationType.equals("developerOptionsAccess")) {
            showDeveloperOptionsTip();
        } else if(operationType.equals("closeSysLockAccess")) {
            showCloseSysLockTip();
        } else if (operationType.equals("openUsageAccess")) {
            showUsageAccessTip();
        }
    }

    /**
     * Android calls this only for touches that no view inside the window handled, so tapping
     * outside the panel's controls dismisses the tip. The event is still passed on to the
     * superclass.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }
}
