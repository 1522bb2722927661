/*
 * Feeds pattern-lock themes to a ListView two per row, each row a FrameLayout of two
 * AppLockThemePatternItemView cells sized from the screen width. Rows that contain the theme with
 * id -1000000 are sorted by descending themeId and drawn as view type 0. In type 0 the second cell
 * is moved into an extra container, shown only when the row has a second entry. Every other row is
 * type 1 and binds both cells. Cell clicks go through the shared itemListener to the listener from
 * setOnItemClickListener, and updateData re-splits and notifies.
 */
package com.dorvevio.applock.lockscreen.theme;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.features.applock.view.AppLockThemePatternItemView;
import com.dorvevio.applock.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ThemePatternAdapter extends BaseAdapter {

    /**
     * Rows of at most two themes, as built by splitIntoRows.
     */
    private List<ArrayList<AppLockPatternThemeInfo>> items;
    private Context mContext;
    private OnPatternItemClickListener listener;

    public interface OnPatternItemClickListener {
        void onItemClick(AppLockPatternThemeInfo patternData, View adapterView);
    }

    /**
     * Shared by every cell; it forwards a click only if a listener is set.
     */
    private AppLockThemePatternItemView.PatternItemClickListener itemListener = (patternData, adapterView) -> {
        if (listener != null) {
            listener.onItemClick(patternData, adapterView);
        }
    };

    public ThemePatternAdapter(Context context, ArrayList<AppLockPatternThemeInfo> infoList) {
        this.mContext = context;
        this.items = new ArrayList<>();

        splitIntoRows(infoList);
    }

    /**
     * 将list拆分为List<List<T>>
     */
    private void splitIntoRows(ArrayList<AppLockPatternThemeInfo> objects) {
        if (items != null) {
            items.clear();
        }
        if (objects != null && objects.size() > 0) {
            // The row count is ceil(n / 2): 3 themes give one row of two and one row of one.
            int rowCount = (int) Math.ceil((float) objects.size() / 2);
            for (int i = 0; i < rowCount; i++) {
                ArrayList<AppLockPatternThemeInfo> list = new ArrayList<>(2);
                for (int j = 0; j < 2; j++) {
                    int index = i * 2 + j;
                    if (index < objects.size()) {
                        AppLockPatternThemeInfo data = objects.get(index);
                        // Null entries are skipped, so a row may be short.
                        if (data != null) {
                            list.add(data);
                        }
                    }
                }

                // Only rows holding the theme with id -1000000 are reordered; other rows keep list
                // order.
                if (hasDefaultTheme(list)) {
                    Collections.sort(list, new Comparator<Object>() {

                        @Override
                        public int compare(Object o1, Object o2) {


                            if (o1 instanceof AppLockPatternThemeInfo && o2 instanceof AppLockPatternThemeInfo) {
                                AppLockPatternThemeInfo themeInfo1 = (AppLockPatternThemeInfo) o1;
                                AppLockPatternThemeInfo themeInfo2 = (AppLockPatternThemeInfo) o2;

                                // Higher themeId first: with ids -1000000 and 7, the row becomes
                                // [7, -1000000].
                                return themeInfo1.themeId > themeInfo2.themeId ? -1 : 1;
                            }

                            return 0;
                        }
                    });
                }

                items.add(list);
            }
        }
    }

    public void setOnItemClickListener(OnPatternItemClickListener mListener) {
        this.listener = mListener;
    }

    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        if (items != null) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
            // Type 0 marks rows that hold the id -1000000 theme; all other rows, and the case
            // where items is null, are type 1.
            List<AppLockPatternThemeInfo> rowItems = (List<AppLockPatternThemeInfo>) getItem(position);
            if (hasDefaultTheme(rowItems)) {
                return 0;
            }
        }

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView keep separate recycle pools, so each getView branch gets back
        // only views built by that same branch and its holder cast holds.
        return 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<AppLockPatternThemeInfo> rowItems = (List<AppLockPatternThemeInfo>) getItem(position);
        int viewType = getItemViewType(position);
        if (viewType == 1) {

            PairViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new PairViewHolder();
                convertView = createRowView(viewHolder);
                convertView.setTag(viewHolder);
            } else {
                // The tag is a PairViewHolder because type 1 views are built only in this branch.
                viewHolder = (PairViewHolder) convertView.getTag();
            }
            if (rowItems != null) {
                bindRow(viewHolder, rowItems);
            }
        } else if (viewType == 0) {

            SingleViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new SingleViewHolder();
                // The single row starts as a normal pair row, so both cells get the same size and
                // margins.
                PairViewHolder row = new PairViewHolder();
                convertView = createRowView(row);
                // The second slot sits in the container that bindSingleRow shows or hides.
                viewHolder.item = row.leftItem;
                viewHolder.container = new FrameLayout(mContext);
                ((FrameLayout) convertView).removeView(row.rightItem);
                // rightItem must leave the row before joining the container, since a view may have
                // only one parent. It keeps the margins set in createRowView, so it keeps its
                // offset inside the container.
                viewHolder.container.addView(row.rightItem);
                ((FrameLayout) convertView).addView(viewHolder.container);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SingleViewHolder) convertView.getTag();
            }
            if (rowItems != null) {
                bindSingleRow(viewHolder, rowItems);
            }
        }

        return convertView;
    }

    public void updateData(ArrayList<AppLockPatternThemeInfo> infoList) {
        splitIntoRows(infoList);
        notifyDataSetChanged();
    }

    // true if the row holds the theme with id -1000000
    private boolean hasDefaultTheme(List<AppLockPatternThemeInfo> items) {
        // A null or empty row gives false.
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                // Assumes non-null entries, which splitIntoRows ensures by dropping nulls.
                if (items.get(i).themeId == -1000000) {
                    return true;
                }
            }
        }

        return false;
    }

    private View createRowView(PairViewHolder holder) {
        FrameLayout layout = new FrameLayout(mContext);

        AppLockThemePatternItemView mLeftItem = new AppLockThemePatternItemView(mContext);
        AppLockThemePatternItemView mRightItem = new AppLockThemePatternItemView(mContext);

        mLeftItem.setItemLisener(itemListener);
        mRightItem.setItemLisener(itemListener);

        holder.leftItem = mLeftItem;
        holder.rightItem = mRightItem;

        layout.addView(mLeftItem, 0);
        layout.addView(mRightItem, 1);

        // 调整布局
        float padding = DisplayUtils.dpToPx(mContext, 0.0f);
        float screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        float margin = DisplayUtils.dpToPx(mContext, 10.0f);
        // Two cells and three margins fill the screen width. At 720 px wide with 10 dp = 20 px
        // margins, cells are (720 - 60) / 2 = 330 px wide, with thumbnails 586 px tall.
        float itemWidth = (screenWidth - padding * 2 - margin * 3) / 2;
        float itemHeight = (16f / 9f) * itemWidth;

        for (int i = 0, count = layout.getChildCount(); i < count; i++) {
            AppLockThemePatternItemView itemView = (AppLockThemePatternItemView) layout.getChildAt(i);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemView.getLayoutParams();
            layoutParams.width = (int) itemWidth;
            // Cell i starts at i * cellWidth + (i + 1) * margin, e.g. 20 and 370 px.
            layoutParams.setMargins((int) (itemWidth * i + margin * (i + 1) + padding), (int) margin, 0, 0);
            itemView.setLayoutParams(layoutParams);
            // Item views must hold an ImageView R.id.img_thumb with RelativeLayout params for this
            // cast to work.
            ImageView imgThumb = itemView.findViewById(R.id.img_thumb);
            RelativeLayout.LayoutParams imgLayoutParams =
                    (RelativeLayout.LayoutParams) imgThumb.getLayoutParams();
            imgLayoutParams.width = (int) itemWidth;
            imgLayoutParams.height = (int) itemHeight;
            imgThumb.setLayoutParams(imgLayoutParams);
        }
        return layout;
    }

    private void bindRow(PairViewHolder holder, List<AppLockPatternThemeInfo> items) {
        if (items != null && holder != null) {
            // Visibility is reset on every bind, since a recycled row may last have held two
            // themes.
            holder.leftItem.setVisibility(items.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.rightItem.setVisibility(items.size() > 1 ? View.VISIBLE : View.INVISIBLE);

            if (items.size() > 1) {
                holder.rightItem.setModel(items.get(1));
                holder.leftItem.setModel(items.get(0));
            } else if (items.size() > 0) {
                holder.leftItem.setModel(items.get(0));
            }
        }
    }

    private void bindSingleRow(SingleViewHolder holder, List<AppLockPatternThemeInfo> items) {
        if (items != null && holder != null) {
            holder.item.setVisibility(items.size() > 0 ? View.VISIBLE : View.INVISIBLE);
            // Here only the first entry is bound to item; a second entry only makes the container
            // visible.
            holder.container.setVisibility(items.size() > 1 ? View.VISIBLE : View.INVISIBLE);

            if (items.size() > 1) {
                // Both branches bind index 0, which after the sort is the higher-id theme.
                holder.item.setModel(items.get(0));
            } else if (items.size() > 0) {
                holder.item.setModel(items.get(0));
            }
        }
    }

    /**
     * The two cells of a type 1 row.
     */
    private static class PairViewHolder {
        public AppLockThemePatternItemView leftItem;
        public AppLockThemePatternItemView rightItem;
    }

    /**
     * A type 0 row: the left cell, and the container that now holds the right cell.
     */
    private static class SingleViewHolder {
        public AppLockThemePatternItemView item;
        public FrameLayout container;
    }
}
