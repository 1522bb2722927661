/*
 * Shows intruder photos grouped by date, one list row per group. Each row has a date button above
 * a three-column GridView. A row's position indexes both dates and photoGroups, so the two lists
 * must match in length and order. For each row, getView sizes the inner grid from the screen width
 * and gives it a fresh IntruderGridAdapter over that group. A tap on a photo reaches the listener
 * from setItemClickListener as a (group index, photo index) pair.
 */
package com.dorvevio.applock.features.intruder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.features.intruder.model.IntruderModel;
import com.dorvevio.applock.utils.DisplayUtils;

import java.util.ArrayList;

public class IntruderAlbumAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater mInflater;
    /**
     * One inner list per row. When this is null, getCount reports no rows and getItem returns
     * null.
     */
    ArrayList<ArrayList<IntruderModel>> photoGroups;
    /**
     * Row labels, read at the same position as photoGroups, so this list must be at least as long
     * as photoGroups.
     */
    ArrayList<String> dates;
    private OnItemClickListener itemClickListener;

    public IntruderAlbumAdapter(Context context, ArrayList<String> dates,
                                ArrayList<ArrayList<IntruderModel>> photoGroups) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
        this.photoGroups = photoGroups;
        this.dates = dates;
    }

    @Override
    public int getCount() {
        if (photoGroups != null) {
            return photoGroups.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if (photoGroups != null) {
            return photoGroups.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"InflateParams", "NewApi"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With no parent, the layout's root layout_ attributes are dropped; the InflateParams
            // suppression above covers this call.
            convertView = mInflater.inflate(R.layout.view_intruder_list_item, null);
            holder.dateButton = convertView.findViewById(R.id.btn_date);
            holder.gridView = convertView.findViewById(R.id.grid_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.dateButton.setText(dates.get(position));

        // Every row uses the same column width, recomputed on each bind from the current screen
        // width.
        int itemWidth = computeColumnWidth();
        holder.gridView.setColumnWidth(itemWidth);
        // The grid is given an explicit height that fits all of its rows, so the whole group is
        // laid out inside the list row.
        int realHeight = computeItemHeight(position, itemWidth);
        ViewGroup.LayoutParams params = holder.gridView.getLayoutParams();
        params.height = realHeight;
        holder.gridView.setLayoutParams(params);
        // Width and height are both itemWidth, so cells are square; a new grid adapter is built on
        // every bind, including for recycled rows.
        IntruderGridAdapter adapter = new IntruderGridAdapter(context,
                photoGroups.get(position),
                itemWidth, itemWidth);
        holder.gridView.setAdapter(adapter);
        // position is final and captured, so the callback reports the row this view was last bound
        // for. The listener field is read at tap time, so a listener set after binding still takes
        // effect.
        adapter.setListener(new IntruderGridAdapter.OnPhotoClickListener() {
            @Override
            public void onItemClick(int pos) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, pos);
                }
            }
        });
        return convertView;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Screen width minus 50dp, minus 10dp on each side, split into three columns. For example, a
     * 1080px screen at density 3 gives 1080 - 150 = 930, then 930 - 60 = 870, then 870 / 3 = 290.
     */
    private int computeColumnWidth() {
        int padding = DisplayUtils.dipToPx(context, 10.0F);
        int contentWidth = DisplayUtils.getScreenWidth(context) - DisplayUtils.dipToPx(context, 50.0F);
        return (contentWidth - padding * 2) / 3;
    }

    /**
     * Height is ((size - 1) / 3 + 1) item heights, one per row of three, plus a 10dp gap between rows. For example, 5 photos
     * with width 290 at density 3 give 2 * 290 + 30 = 610px.
     */
    private int computeItemHeight(int position, int itemWidth) {
        int verticalPadding = DisplayUtils.dipToPx(context, 10.0F);
        // Java integer division truncates toward zero, so an empty group gives (0 - 1) / 3 = 0 and
        // still reserves one row of height.
        int rowCount = (photoGroups.get(position).size() - 1) / 3;
        return (rowCount + 1) * itemWidth + rowCount * verticalPadding;
    }

    /**
     * Kept in the row view's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        private Button dateButton;
        private GridView gridView;
    }

    /**
     * groupIndex is the list row position; itemIndex is the position inside that group's grid.
     */
    public interface OnItemClickListener {
        void onItemClick(int groupIndex, int itemIndex);
    }
}
