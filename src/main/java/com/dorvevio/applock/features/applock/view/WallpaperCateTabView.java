/*
 * A category tab built from a layout with a single title TextView. It sets the title text, showing
 * the title in full white when the tab is selected and dimmed otherwise.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.privacy.applock.plus.R;

public class WallpaperCateTabView extends FrameLayout {
    private TextView titleView;

    /**
     * The title color is opaque white when selected, and white at alpha 168 of 255 otherwise.
     */
    public void setSelected(boolean selected) {
        this.titleView.setTextColor(selected ? Color.WHITE : Color.argb(168, 255, 255, 255));
        super.setSelected(selected);
    }

    public void setText(CharSequence text) {
        // Null is turned into an empty string, so passing null clears the title.
        if (TextUtils.isEmpty(text)) {
            text = "";
        }

        this.titleView.setText(text);
    }

    public WallpaperCateTabView(@NonNull Context context) {
        super(context);
        this.initView();
    }

    /**
     * Every constructor ends in initView, so titleView is set before setText or setSelected can
     * use it.
     */
    public WallpaperCateTabView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    /**
     * titleView is assigned only here, and setText and setSelected depend on it.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_wallpaper_category, this, true);
        titleView= this.findViewById(R.id.title);
    }
}
