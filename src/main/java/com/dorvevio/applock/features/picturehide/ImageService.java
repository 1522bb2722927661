/*
 * Queries every row of the external MediaStore Images table for id, display name and file path,
 * and copies each row into a string map. No selection or sort order is given, so rows come back in
 * the provider's own order, and a null cursor yields an empty list.
 */
package com.dorvevio.applock.features.picturehide;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the MediaStore Images rows as maps with the keys "imageID", "imageName" and "data" (the
 * file path), the shape SecretAlbumDAO.hidePicture matches paths against.
 */
public class ImageService {

    private Context context;

    public ImageService(Context context) {
        this.context = context;
    }

    public List<HashMap<String, String>> getImages() {
        List<HashMap<String, String>> images = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);
        if (cursor == null) {
            return images;
        }
        while (cursor.moveToNext()) {
            HashMap<String, String> image = new HashMap<>();
            // Columns are read by index in projection order (0 id, 1 name, 2 path), so reordering
            // the projection means changing these indices too.
            image.put("imageID", cursor.getString(0));
            image.put("imageName", cursor.getString(1));
            image.put("data", cursor.getString(2));
            images.add(image);
        }
        cursor.close();
        return images;
    }
}
