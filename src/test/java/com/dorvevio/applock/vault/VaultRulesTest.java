/*
 * Focused tests of the vault's rules below the screen level. They cover hiding a file that no
 * longer exists, FileInfo ordering, restoring into a removed folder while same-named photos stay
 * apart, deleting a hidden video that also has a media row, and decoding a thumbnail whose height
 * is zero. Each test calls a DAO, FileInfo or BitmapLoader directly, over the storage and fake
 * media store that VaultTestBase sets up.
 */
package com.dorvevio.applock.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.provider.MediaStore;

import com.dorvevio.applock.features.picturehide.BitmapLoader;
import com.dorvevio.applock.features.picturehide.ImageService;
import com.dorvevio.applock.features.picturehide.SecretAlbumDAO;
import com.dorvevio.applock.features.picturehide.videohide.utils.SecretAlbumVideoDAO;
import com.dorvevio.applock.model.FileInfo;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VaultRulesTest extends VaultTestBase {

    @Test
    public void hidingAPhotoOrVideoWhoseFileIsGoneRecordsNothing() throws Exception {
        String a = addMedia("DCIM/Camera/a.jpg", 1);
        // The media row stays while its file is gone.
        new File(a).delete();
        SecretAlbumDAO dao = new SecretAlbumDAO(app);
        assertFalse(dao.hidePicture(a, new ImageService(app).getImages()));
        assertEquals(0, dao.getAllPictures().size());
        // The hidden Camera folder is expected to exist but stay empty.
        assertEquals(0, new File(root, "mobilesecurity/pic/DCIM/Camera").list().length);
        String v = addMedia("Movies/Trip/v.mp4", 2);
        new File(v).delete();
        // The same rule holds for video: hideVideos returns no hidden path.
        assertEquals(0, hideVideos(v).size());
    }

    @Test
    public void anEntryNamedAt2SortsFirst() {
        List<FileInfo> infos = new ArrayList<>();
        for (String name : new String[]{"1.jpg", "@2"}) {
            FileInfo info = new FileInfo();
            info.fileName = name;
            info.filePath = root.getPath();
            // Each entry's index character is set from its name before sorting.
            info.setIndexChar(name);
            infos.add(info);
        }
        Collections.sort(infos);
        assertEquals("@2", infos.get(0).fileName);
        // An entry compared with itself gives 0.
        assertEquals(0, infos.get(0).compareTo(infos.get(0)));
    }

    @Test
    public void restoreRecreatesARemovedFolderAndKeepsSameNamedPhotosApart() throws Exception {
        String a = addMedia("DCIM/Camera/a.jpg", 1);
        // Two photos share the name a.jpg, in two folders that are both called Camera.
        String b = addMedia("Pictures/Camera/a.jpg", 2);
        ArrayList<String> hidden = hidePhotos(a, b);
        assertEquals(2, hidden.size());
        // Their hidden copies receive different paths.
        assertFalse(hidden.get(0).equals(hidden.get(1)));
        // Removes DCIM/Camera, which is empty now that a has been moved out.
        new File(a).getParentFile().delete();

        SecretAlbumDAO dao = new SecretAlbumDAO(app);
        String hiddenA = hidden.get(hidden.get(0).contains("/DCIM/") ? 0 : 1);
        dao.restorePicture(hiddenA, dao.getAllPictures());
        assertTrue(new File(a).isFile());
        // getFileName maps the hidden path back to the original name.
        assertEquals("a.jpg", dao.getFileName(hiddenA));
        // Only a is back in Images; b stays hidden.
        assertEquals(Arrays.asList(a), mediaPaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void deletingAHiddenVideoDropsItsVideoRowOnly() throws Exception {
        String v = addMedia("Movies/Trip/v.mp4", 1);
        String hidden = hideVideos(v).get(0);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, hidden + ".mp4");
        // the scanner may have listed the hidden copy as a video
        File listed = new File(hidden + ".mp4");
        new File(hidden).renameTo(listed);
        // Registers the renamed hidden copy as a row in the Video collection.
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        SecretAlbumVideoDAO dao = new SecretAlbumVideoDAO(app);
        // Deleting the renamed copy removes both the file and its Video row, leaving that
        // collection empty.
        dao.deleteVideoFile(listed.getPath());
        assertFalse(listed.exists());
        assertEquals(0, mediaPaths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).size());
    }

    @Test
    public void thumbnailWithAnUnmeasuredHeightDecodesAtFullSize() throws Exception {
        File png = new File(root, "DCIM/big.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 400x300 PNG, so the decode has actual pixels to read.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap[] loaded = new Bitmap[1];
        // The requested size is width 100 with height 0. The callback still receives the full
        // 400-pixel width.
        BitmapLoader.getInstance().loadBitmap(png.getPath(), new Point(100, 0), (bitmap, path) -> loaded[0] = bitmap);
        // The callback comes through the main looper, so the test polls for it.
        waitFor(() -> loaded[0] != null);
        assertEquals(400, loaded[0].getWidth());
    }
}
