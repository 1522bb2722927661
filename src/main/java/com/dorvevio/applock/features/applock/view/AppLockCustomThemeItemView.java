/*
 * Shows one cell in a theme list: a thumbnail, a mark for the theme in use and a mark for a theme
 * that still needs downloading. A click passes the cell's model to a ThemeItemListener. setModel
 * sets the marks: the use mark shows when the stored current-theme id equals the model's id, and
 * the download mark hides once ThemeManager reports the custom theme as present. The thumbnail URL
 * depends on where the theme comes from, and it goes to ImageLoader only when it differs from the
 * URL tagged on the view.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.theme.parser.ThemeResourceUtils;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomThemeInfo;
import com.dorvevio.applock.image.ImageLoader;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.ui.views.NumberProgressBar;
import com.dorvevio.applock.utils.PrefsUtils;

public class AppLockCustomThemeItemView extends RelativeLayout {
    /**
     * The theme model.
     */
    private AppLockCustomThemeInfo model;

    /**
     * Click listener.
     */
    private ThemeItemListener itemListener;

    public interface ThemeItemListener {
        void onItemClick(AppLockCustomThemeInfo model, View view);
    }

    /**
     * Image view.
     */
    private ImageView thumbView;

    private ImageView useView;

    private NumberProgressBar progressBar;

    private ImageView downloadView;

    public AppLockCustomThemeItemView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public AppLockCustomThemeInfo getModel() {
        return model;
    }

    public NumberProgressBar getProgressBar() {
        return progressBar;
    }

    public void setItemLisener(ThemeItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setModel(AppLockCustomThemeInfo model) {
        this.model = model;
        if (model != null) {
            loadThumbnail(thumbView, model);

            // Defaults to -1 when nothing is stored, so no model matches unless its themeId is -1.
            int currentThemeId = PrefsUtils.getInt2(PrefKeys.CURRENT_THEME_ID, -1);

            if (currentThemeId == model.themeId) {
                useView.setVisibility(View.VISIBLE);
            } else {
                useView.setVisibility(View.GONE);
            }

            if (ThemeManager.getInstance().hasCustomTheme(model.themeId)) {
                downloadView.setVisibility(View.GONE);
            } else {
                downloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    public AppLockCustomThemeItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Init views.
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.app_lock_view_theme_item, this, true);

        thumbView = findViewById(R.id.img_thumb);
        progressBar = findViewById(R.id.progress);
        useView = findViewById(R.id.img_use);
        downloadView = findViewById(R.id.img_download);
        // The whole item is clickable; the listener is looked up at click time, so it can be set
        // after inflation.
        setOnClickListener(new ItemClickListener());
    }

    private class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                // The model is passed as is and is null if setModel was never called.
                AppLockCustomThemeInfo themeInfo = getModel();
                itemListener.onItemClick(themeInfo, v);
            }
        }

    }

    /**
     * Loads the theme thumbnail into the given view.
     */
    private void loadThumbnail(ImageView iconView,
            AppLockCustomThemeInfo model) {
        // A null model clears the image when a view exists.
        if (iconView == null || model == null) {
            if (iconView != null) iconView.setImageBitmap(null);
        } else {
            String url;
            if (model.fromType == 1) {
                url = "file:///android_asset/"
                        + model.iconUrl.substring(
                                model.iconUrl.indexOf("//") + 2);
            } else {
                // A locally stored theme loads its icon from the theme folder; otherwise iconUrl
                // is used unchanged.
                if (ThemeManager.getInstance().hasNumTheme(model.themeId)) {
                    url = "file:///"
                            + ThemeResourceUtils.resolvePath(AppLockCustomThemeInfo
                                    .getFolderName(model.themeId)) + "/"
                            + model.iconUrl;
                } else {
                    url = model.iconUrl;
                }
            }

            Object urlObj = iconView.getTag(R.id.image_loader_url);
            // The tag holds the last requested URL, so rebinding the same model does not reload
            // the image.
            if (urlObj == null
                    || (urlObj != null && !urlObj.equals(url))) {
                iconView.setTag(R.id.image_loader_url, url);
                ImageLoader.loadImage(getContext(), url, iconView);
            }
        }
    }
}
