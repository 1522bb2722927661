/*
 * One cell in the pattern-theme picker, built the same way as the number-theme item but bound to
 * AppLockPatternThemeInfo. setModel loads the thumbnail and shows useView only for the theme whose
 * id equals the saved CURRENT_THEME_ID. A click on the whole item forwards the bound model to
 * PatternItemClickListener. It inflates the same item layout as the number-theme picker.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.image.ImageLoader;
import com.dorvevio.applock.ui.views.NumberProgressBar;
import com.dorvevio.applock.utils.PrefsUtils;

/**
 * 图案皮肤选择界面的 图案解锁 item 用于显示当前的 图案皮肤
 */
public class AppLockThemePatternItemView extends RelativeLayout {
    private ImageView thumbView;
    private ImageView useView;
    private AppLockPatternThemeInfo model;
    private NumberProgressBar progressBar;
    private PatternItemClickListener itemListener;

    public AppLockThemePatternItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public AppLockThemePatternItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * Returns null until setModel has been called.
     */
    public AppLockPatternThemeInfo getModel() {
        return model;
    }

    public NumberProgressBar getProgressBar() {
        return progressBar;
    }

    public void setItemLisener(PatternItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * A null model keeps whatever thumbnail and badge were shown before.
     */
    public void setModel(AppLockPatternThemeInfo model) {
        this.model = model;
        if (model != null) {
            loadThumb(thumbView, model);
            // The saved id defaults to -1 when nothing is stored.
            int curTheme = PrefsUtils.getInt2(PrefKeys.CURRENT_THEME_ID, -1);
            if (curTheme == model.themeId) {
                useView.setVisibility(View.VISIBLE);
            } else {
                useView.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_lock_view_theme_item, this, true);
        thumbView = findViewById(R.id.img_thumb);
        progressBar = findViewById(R.id.progress);
        useView = findViewById(R.id.img_use);
        setOnClickListener(new PatternItemClickHandler());
    }

    /**
     * Chooses the thumbnail source from the model, then loads it unless this view already
     * requested the same URL.
     */
    private void loadThumb(ImageView imgView, AppLockPatternThemeInfo model) {
        if (imgView == null || model == null) {
            if (imgView != null) imgView.setImageBitmap(null);
            return;
        }
        String imgUrl = null;
        if (model.fromType == 1) {
            String url = model.iconUrl;
            imgUrl = "file:///android_asset/" + url.substring(url.indexOf("//") + 2);
        } else {
            // The installed-folder path is used only when ThemeManager reports the pattern theme
            // present; otherwise iconUrl is loaded as given.
            if (ThemeManager.getInstance().hasPatternTheme(model.themeId)) {
                imgUrl = "file:///"
                        + ThemeResourceUtils.resolvePath(AppLockPatternThemeInfo.getFolderName(model.themeId))
                        + "/" + model.iconUrl;
            } else {
                imgUrl = model.iconUrl;
            }
        }
        Object tag = imgView.getTag(R.id.image_loader_url);
        // The stored URL tag prevents reloading when the same theme is bound again.
        if (tag == null || tag != null && !tag.equals(imgUrl)) {
            imgView.setTag(R.id.image_loader_url, imgUrl);
            ImageLoader.loadImage(getContext(), imgUrl, imgView);
        }
    }

    private class PatternItemClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Passes the model bound at click time, which may be null.
            if (itemListener != null) {
                AppLockPatternThemeInfo data = getModel();
                itemListener.onItemClick(data, v);
            }
        }

    }

    public interface PatternItemClickListener {
        void onItemClick(AppLockPatternThemeInfo data, View v);
    }
}
