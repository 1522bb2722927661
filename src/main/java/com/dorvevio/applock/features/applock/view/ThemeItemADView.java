/*
 * Shows one theme thumbnail tile. setModel works out where the thumbnail lives from the ThemeInfo
 * and loads it through ImageLoader, and a click on the thumbnail passes the current model to the
 * ItemListener.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.theme.manager.ThemeManager2;
import com.dorvevio.applock.theme.parser.ThemeFileManager;
import com.dorvevio.applock.features.applock.theme.model.ThemeInfo;
import com.dorvevio.applock.image.ImageLoader;

public class ThemeItemADView extends RelativeLayout {
    private ImageView thumbView;
    private ThemeInfo model;
    private ItemListener itemListener;

    public ThemeInfo getModel() {
        return model;
    }

    public void setItemLisener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * A null model leaves the current image in place, since the thumbnail is bound only for a
     * non-null model.
     */
    public void setModel(ThemeInfo model) {
        this.model = model;
        if (model != null) {
            bindThumb(thumbView, model);
        }
    }

    public ThemeItemADView(Context context) {
        super(context);
        initView();
    }

    public ThemeItemADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_theme_ad_item, this, true);

        thumbView = findViewById(R.id.img_thumb);
        thumbView.setOnClickListener(new ItemClickListener());
    }

    private void bindThumb(ImageView imageView, final ThemeInfo model) {
        if (imageView == null || model == null) {
            if (imageView != null) imageView.setImageBitmap(null);
            return;
        }
        String thumbPath;
        if (model.fromType == 1) {
            String url = model.iconUrl;
            thumbPath = "file:///android_asset/" + url.substring(url.indexOf("//") + 2);
        } else {
            if(!ThemeManager2.getInstance().hasArchivedTheme(model.themeId)&&!ThemeManager2.getInstance().hasDefaultTheme(model.themeId)){
                thumbPath = model.iconUrl;
            }else{
                thumbPath = "file:///" +
                        ThemeFileManager.getThemePath(ThemeInfo.getFolderName(model.themeId)) + "/" +
                        model.iconUrl;
            }
        }
        // The resolved path is stored as a view tag, so rebinding the same path skips a second
        // load.
        Object tag = imageView.getTag(R.id.image_loader_url);
        if (tag == null || (tag != null && !tag.equals(thumbPath))) {
            imageView.setTag(R.id.image_loader_url, thumbPath);
            ImageLoader.loadImage(getContext(), thumbPath, imageView);
        }
    }

    private class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener is set; the model passed on may still be null.
            if (itemListener != null) {
                ThemeInfo item = getModel();
                itemListener.onItemClicked(item);
            }
        }
    }

    public interface ItemListener {
        void onItemClicked(ThemeInfo model);
    }
}
