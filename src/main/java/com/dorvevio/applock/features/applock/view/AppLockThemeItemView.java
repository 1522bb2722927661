/*
 * One cell in the number-theme picker. setModel loads the theme's thumbnail into thumbView and
 * shows useView only when the theme's id equals the saved CURRENT_THEME_ID. The thumbnail path
 * depends on where the theme lives: bundled assets, an installed theme folder, or the raw iconUrl.
 * A click on the whole item forwards the bound model to the registered ThemeItemClickListener.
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
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.image.ImageLoader;
import com.dorvevio.applock.ui.views.NumberProgressBar;
import com.dorvevio.applock.utils.PrefsUtils;

/**
 * 数字皮肤选择界面的 数字解锁 item 用于显示当前的 数字皮肤
 */
public class AppLockThemeItemView extends RelativeLayout {

    private ImageView thumbView;
    private ImageView useView;
    private ImageView downloadView;
    private AppLockNumThemeInfo model;
    private NumberProgressBar progressBar;
    private ThemeItemClickListener itemListener;

    public AppLockThemeItemView(Context context, AttributeSet attrs,
                                int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public AppLockThemeItemView(Context context) {
        super(context);
        initView();
    }

    /**
     * The item currently bound, or null before setModel.
     */
    public AppLockNumThemeInfo getModel() {
        return model;
    }

    public NumberProgressBar getProgressBar() {
        return progressBar;
    }

    public void setItemLisener(ThemeItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * A null model leaves the previous thumbnail and badge on screen.
     */
    public void setModel(AppLockNumThemeInfo model) {
        this.model = model;
        if (model != null) {
            loadThumb(thumbView, model);
            // The saved id defaults to -1 when none is stored.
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
        downloadView = findViewById(R.id.img_download);
        setOnClickListener(new ThemeItemClickHandler());
    }

    /**
     * Builds a URL from the model and loads it, skipping the load when the view already carries
     * that URL.
     */
    private void loadThumb(ImageView imgView, AppLockNumThemeInfo model) {
        if (imgView == null || model == null) {
            if (imgView != null) imgView.setImageBitmap(null);
            return;
        }
        String imgUrl = null;
        if (model.fromType == 1) {
            String url = model.iconUrl;
            imgUrl = "file:///android_asset/" + url.substring(url.indexOf("//") + 2);
        } else {
            // An installed theme is read from its resolved local folder. Otherwise iconUrl is
            // passed to ImageLoader unchanged.
            if (ThemeManager.getInstance().hasNumTheme(model.themeId)) {
                imgUrl = "file:///"
                        + ThemeResourceUtils.resolvePath(AppLockNumThemeInfo.getFolderName(model.themeId))
                        + "/" + model.iconUrl;
            } else {
                imgUrl = model.iconUrl;
            }
        }
        Object tag = imgView.getTag(R.id.image_loader_url);
        // The tag holds the last URL requested for this view, so rebinding the same theme does not
        // start a second load.
        if (tag == null || tag != null && !tag.equals(imgUrl)) {
            imgView.setTag(R.id.image_loader_url, imgUrl);
            ImageLoader.loadImage(getContext(), imgUrl, imgView);
        }
    }

    private class ThemeItemClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Forwards the model bound at click time, which may be null.
            if (itemListener != null) {
                AppLockNumThemeInfo data = getModel();
                itemListener.onItemClick(data, v);
            }
        }

    }

    public interface ThemeItemClickListener {
        void onItemClick(AppLockNumThemeInfo data, View v);
    }
}
