/*
 * Feeds a list of number-lock themes to a ListView two per row. splitIntoRows turns the flat list
 * into rows of up to two, and each row is one adapter item. Each row view is a FrameLayout holding
 * two AppLockThemeItemView cells sized from the screen width. Clicks on either cell pass through
 * the shared itemListener to whatever listener setOnItemClickListener set, and updateData
 * re-splits a new list and notifies the view.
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
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.features.applock.view.AppLockThemeItemView;
import com.dorvevio.applock.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ThemeNumAdapter extends BaseAdapter {

    /**
     * One entry per row, each a list of at most two themes in their original order.
     */
    private List<ArrayList<AppLockNumThemeInfo>> items;
    private Context mContext;
    private OnThemeItemClickListener listener;

    public interface OnThemeItemClickListener {
        void onItemClick(AppLockNumThemeInfo info, View view);
    }

    /**
     * One listener is shared by every cell, so a click reports the cell's own model and view
     * wherever the cell sits.
     */
    private AppLockThemeItemView.ThemeItemClickListener itemListener = new AppLockThemeItemView.ThemeItemClickListener() {

        @Override
        public void onItemClick(AppLockNumThemeInfo data,View adapterView) {
            if (listener != null) {
                listener.onItemClick(data,adapterView);
            }
        }
    };

    public ThemeNumAdapter(Context context, ArrayList<AppLockNumThemeInfo> infoList) {
        this.mContext = context;
        this.items = new ArrayList<>();

        splitIntoRows(infoList);
    }

    /**
     * 将list拆分为List<List<T>>
     */
    private void splitIntoRows(ArrayList<AppLockNumThemeInfo> objects) {
        if (items != null) {
            // Cleared in place, so updateData refills the same list before notifying.
            items.clear();
        }
        if (objects != null && objects.size() > 0) {
            // The row count is ceil(n / 2): 5 themes give 3 rows, the last holding only index 4.
            int rowCount = (int) Math.ceil((float) objects.size() / 2);
            for (int i = 0; i < rowCount; i++) {
                ArrayList<AppLockNumThemeInfo> list = new ArrayList<>(2);
                for (int j = 0; j < 2; j++) {
                    int index = i * 2 + j;
                    if (index < objects.size()) {
                        AppLockNumThemeInfo data = objects.get(index);
                        // Null entries are dropped, so a row can hold fewer than two themes, or
                        // none.
                        if (data != null) {
                            list.add(data);
                        }
                    }
                }
                items.add(list);
            }
        }
    }

    @Override
    public int getCount() {
        if (items != null) {
            // Counts rows, not themes.
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (items != null) {
            // Returns the row's list; a position past the last row throws
            // IndexOutOfBoundsException.
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeNumViewHolder viewHolder;
        List<AppLockNumThemeInfo> rowItems = (List<AppLockNumThemeInfo>) getItem(position);
        // A recycled row keeps its holder in the tag, so cells are built only once per row view.
        if (convertView == null) {
            viewHolder = new ThemeNumViewHolder();
            convertView = createRowView(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ThemeNumViewHolder) convertView.getTag();
        }
        if (rowItems != null) {
            bindRow(viewHolder, rowItems);
        }
        return convertView;
    }

    public void setOnItemClickListener(OnThemeItemClickListener clickListener) {
        this.listener = clickListener;
    }

    public void updateData(ArrayList<AppLockNumThemeInfo> infoList) {
        splitIntoRows(infoList);
        notifyDataSetChanged();
    }

    private View createRowView(ThemeNumViewHolder holder) {
        FrameLayout layout = new FrameLayout(mContext);

        AppLockThemeItemView mLeftItem = new AppLockThemeItemView(mContext);
        AppLockThemeItemView mRightItem = new AppLockThemeItemView(mContext);

        mLeftItem.setItemLisener(itemListener);
        mRightItem.setItemLisener(itemListener);

        holder.leftItem = mLeftItem;
        holder.rightItem = mRightItem;

        // Added without params, so FrameLayout gives each cell default FrameLayout.LayoutParams,
        // which the cast below relies on.
        layout.addView(mLeftItem, 0);
        layout.addView(mRightItem, 1);

        // 调整布局
        float padding = DisplayUtils.dpToPx(mContext, 0.0f);
        float screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        float margin = DisplayUtils.dpToPx(mContext, 10.0f);
        // Three margins (left, middle, right) share the width with two cells. At 1080 px wide and
        // 10 dp = 30 px, each cell is (1080 - 90) / 2 = 495 px wide, with a thumbnail 880 px tall.
        float itemWidth = (screenWidth - padding * 2 - margin * 3) / 2;
        float itemHeight = (16f / 9f) * itemWidth;

        for (int i = 0, count = layout.getChildCount(); i < count; i++) {
            AppLockThemeItemView itemView = (AppLockThemeItemView) layout.getChildAt(i);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemView.getLayoutParams();
            layoutParams.width = (int) itemWidth;
            // Left offsets for i = 0 and 1 are margin and cellWidth + 2 * margin, e.g. 30 and 555
            // px.
            layoutParams.setMargins((int) (itemWidth * i + margin * (i + 1) + padding), (int) margin, 0, 0);
            itemView.setLayoutParams(layoutParams);
            // Each item view must contain an ImageView R.id.img_thumb with RelativeLayout params,
            // or the cast fails.
            ImageView imgThumb = itemView.findViewById(R.id.img_thumb);
            RelativeLayout.LayoutParams imgLayoutParams =
                    (RelativeLayout.LayoutParams) imgThumb.getLayoutParams();
            imgLayoutParams.width = (int) itemWidth;
            imgLayoutParams.height = (int) itemHeight;
            imgThumb.setLayoutParams(imgLayoutParams);
        }
        return layout;
    }

    private void bindRow(ThemeNumViewHolder holder, List<AppLockNumThemeInfo> items) {
        if (items != null && holder != null) {
            // Visibility is reset on every bind because a recycled row may last have shown two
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

    private static class ThemeNumViewHolder {
        public AppLockThemeItemView rightItem;
        public AppLockThemeItemView leftItem;
    }

}
