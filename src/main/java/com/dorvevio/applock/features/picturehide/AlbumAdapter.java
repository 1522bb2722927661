/*
 * Grid adapter that shows one cell per image folder, where each ImageBean supplies a folder name,
 * an image count and a top image path. getView reuses cells through a ViewHolder and resets them
 * to a placeholder. It then asks the shared BitmapLoader for the top image: a cached bitmap is
 * shown at once, otherwise the loader's callback later finds the cell by its path tag in the grid
 * and fills it. The cell size measured by the image view is passed to the loader so it can decode
 * a smaller sample.
 */
package com.dorvevio.applock.features.picturehide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.model.ImageBean;

import java.util.List;

public class AlbumAdapter extends BaseAdapter {

    private List<ImageBean> images;
    private GridView gridView;

    protected LayoutInflater inflater;
    /**
     * Last size reported by any cell's image view, shared by all cells. It starts at 0,0, which
     * the loader treats as no downsampling, so images requested before the first measure are
     * decoded at full size.
     */
    private Point imageSize = new Point(0, 0);

    public AlbumAdapter(Context context, List<ImageBean> images, GridView gridView) {
        this.images = images;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return images.size();
    }

    public Object getItem(int position) {
        return images.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ImageBean imageGroup = images.get(position);
        String path = imageGroup.getTopImagePath();
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_group_item, null);
            holder.imageView = convertView.findViewById(R.id.group_image1);
            holder.titleView = convertView.findViewById(R.id.group_title);
            holder.countView = convertView.findViewById(R.id.group_count);
            holder.imageView.setOnMeasureListener(new PictureImageView.OnMeasureListener() {

                @Override
                public void onMeasured(int width, int height) {
                    imageSize.set(width, height);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A reused cell still shows the previous folder's bitmap, so it is reset to the
            // placeholder to keep the old image from showing until the new one arrives.
            holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
        }

        holder.titleView.setText(imageGroup.getFolderName());
        holder.countView.setText(Integer.toString(imageGroup.getImageCounts()));

        holder.imageView.setTag(path); // use ImageView's tag to prevent wrong image displays

        // The callback runs later on the thread that called getView. By then this cell may be
        // bound to another folder, so it looks up the view whose tag still equals the loaded path
        // and does nothing when none matches or the decode failed.
        Bitmap cachedImage = BitmapLoader.getInstance().loadBitmap(path, imageSize, new BitmapLoader.OnImageLoadedListener() {

            @Override
            public void onImageLoaded(Bitmap bitmap, String path) {

                ImageView imageViewByTag = gridView.findViewWithTag(path);
                if (bitmap != null && imageViewByTag != null) {

                    imageViewByTag.setImageBitmap(bitmap);
                }
            }
        });

        if (cachedImage != null) {

            holder.imageView.setImageBitmap(cachedImage);

        } else {

            holder.imageView.setImageResource(R.drawable.friends_sends_pictures_no);
        }

        return convertView;
    }

    /**
     * Holds the three child views of a cell so that reused cells skip findViewById.
     */
    public static class ViewHolder {
        public PictureImageView imageView;
        public TextView titleView;
        public TextView countView;
    }
}
