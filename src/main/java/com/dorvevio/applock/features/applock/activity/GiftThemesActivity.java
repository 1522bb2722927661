/*
 * Reuses the themes screen layout, hiding the gift icon and the tabs, to page through the custom
 * themes from ThemeManager. Each page is an AppLockCustomThemeItemView. Tapping a page opens
 * GiftThemeDetailsActivity with type 2, the theme's id and its 1-based position.
 */
package com.dorvevio.applock.features.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenActivity;
import com.dorvevio.applock.features.applock.theme.model.AppLockCustomThemeInfo;
import com.dorvevio.applock.features.applock.view.AppLockCustomThemeItemView;
import com.dorvevio.applock.theme.manager.ThemeManager;

import java.util.List;

/**
 * The gift themes: the custom (DIY) themes, one page each. A tap opens the theme's gift details.
 */
public class GiftThemesActivity extends FullscreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock_themes);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.themes);
        findViewById(R.id.ivBack).setOnClickListener(view -> finish());
        findViewById(R.id.ivGift).setVisibility(View.GONE);
        findViewById(R.id.tabs).setVisibility(View.GONE);
        // Read once here; the adapter's count and its pages all come from this same list.
        final List<AppLockCustomThemeInfo> themes = ThemeManager.getInstance().getCustomThemes();
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return themes.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the item view itself, which instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new item view is built each time the pager asks for a page. destroyItem
                // removes it again when the page leaves the pager's window.
                AppLockCustomThemeItemView item = new AppLockCustomThemeItemView(GiftThemesActivity.this);
                item.setGravity(Gravity.CENTER);
                item.setModel(themes.get(position));
                item.setItemLisener((model, view) -> {
                    Intent intent = new Intent(GiftThemesActivity.this, GiftThemeDetailsActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("themeId", model.themeId);
                    // Sent 1-based, so page 0 sends 1.
                    intent.putExtra("themePosition", position + 1);
                    startActivity(intent);
                });
                container.addView(item);
                return item;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem returned as this page's key.
                container.removeView((View) object);
            }
        });
    }
}
