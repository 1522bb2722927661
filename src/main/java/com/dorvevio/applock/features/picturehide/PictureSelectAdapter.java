/*
 * Grid adapter over a list of image paths, with an optional check box in each cell for picking
 * pictures. Check states live in a static map from position to boolean, reset to all false by each
 * new adapter and exposed through getCheckedStates and getCheckedPositions. Cells load their image
 * through the shared BitmapLoader using the last measured cell size. A path tag on each image view
 * lets the loader's callback find the right cell.
 */
package com.dorvevio.applock.features.picturehide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.privacy.applock.plus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PictureSelectAdapter extends BaseAdapter {

    private List<String> paths;
    private GridView gridView;
    boolean checkBoxHidden;
    private Point imageSize = new Point(0, 0);

    protected LayoutInflater inflater;
    /**
     * Static, so all instances share one map and each constructor replaces it: a second adapter
     * wipes the first one's selections, and the static getter needs no instance.
     */
    private static HashMap<Integer, Boolean> checkedStates;

    /**
     * Positions come in HashMap iteration order, which is not promised to be ascending. For
     * example, checked positions 2 and 0 are not guaranteed to come back as [0, 2].
     */
    public List<Integer> getCheckedPositions() {
        List<Integer> checkedPositions = new ArrayList<Integer>();
        for (Map.Entry<Integer, Boolean> entry : checkedStates.entrySet()) {
            if (entry.getValue()) {
                int key = entry.getKey();
                checkedPositions.add(key);
            }
        }
        return checkedPositions;
    }

    public PictureSelectAdapter(Context context, List<String> paths, GridView gridView) {
        // Check boxes start hidden until setCheckBoxHidden(false) is called.
        checkBoxHidden = true;
        this.paths = paths;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);
        checkedStates = new HashMap<Integer, Boolean>();
        initCheckedStates();
    }

    private void initCheckedStates() {
        // Every position from 0 to size-1 gets false, so getView can unbox the stored value for
        // any position that existed at construction.
        for (int i = 0; i < paths.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    public int getCount() {
        return paths.size();
    }

    public Object getItem(int position) {
        return paths.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        String path = null;
        // A position past the end of the list gives an empty path. The cell is then returned
        // without an image, tag or check state.
        try {
            path = paths.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_child_item, null);
            holder = new ViewHolder();
            holder.imageView = convertView.findViewById(R.id.child_image);
            holder.checkBox = convertView.findViewById(R.id.child_checkbox);
            // Visibility is applied to new and reused cells alike, so a change made through
            // setCheckBoxHidden shows as soon as getView binds a cell again.
            if (checkBoxHidden == false) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.imageView.setOnMeasureListener(new PictureImageView.OnMeasureListener() {

                @Override
                public void onMeasured(int width, int height) {
                    imageSize.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
            if (checkBoxHidden == false) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        }
        if (TextUtils.isEmpty(path) == false) {
            holder.imageView.setTag(path);
            if (getCheckedStates() != null) {
                // The check box mirrors the stored state. No code in this class writes the map
                // after construction, so changes come from callers using getCheckedStates.
                holder.checkBox.setChecked((getCheckedStates().get(position)));
            }

            // On a miss the placeholder stays, and the callback later fills whichever cell still
            // carries this path as its tag.
            Bitmap bitmap = BitmapLoader.getInstance().loadBitmap(path, imageSize, new BitmapLoader.OnImageLoadedListener() {

                @Override
                public void onImageLoaded(Bitmap bitmap, String path) {
                    ImageView image = gridView.findViewWithTag(path);
                    if (bitmap != null && image != null) {
                        image.setImageBitmap(bitmap);
                    }
                }

            });

            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
            } else {
                holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
            }

        }
        return convertView;

    }

    /**
     * Caches the image view and check box of a cell so that reused cells skip findViewById.
     */
    public static class ViewHolder {
        public PictureImageView imageView;
        public CheckBox checkBox;
    }

    /**
     * @return map of item position to its checked state
     */
    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * @param checkBoxHidden whether the check boxes are hidden
     */
    public void setCheckBoxHidden(boolean checkBoxHidden) {
        this.checkBoxHidden = checkBoxHidden;
    }

}
