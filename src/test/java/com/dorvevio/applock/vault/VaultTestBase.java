/*
 * Base for the vault tests. Before each test it mounts external storage, registers FakeMediaStore
 * under "media" and records the storage root. Helpers create media files together with their rows,
 * hide photos and videos through the same DAO calls the screens make, read records and media paths
 * back, and drive the UI by clicking dialog buttons and grid items and capturing started
 * activities. The vault works on background threads that post to the main looper, so waitFor and
 * clickUntilStarted poll by idling that looper.
 */
package com.dorvevio.applock.vault;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorvevio.applock.features.picturehide.ImageService;
import com.dorvevio.applock.features.picturehide.SecretAlbumDAO;
import com.dorvevio.applock.features.picturehide.videohide.utils.SecretAlbumVideoDAO;
import com.privacy.applock.plus.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared storage with a media store (FakeMediaStore), and the waits the vault's worker threads need. */
@RunWith(RobolectricTestRunner.class)
public abstract class VaultTestBase {

    protected Application app;
    /**
     * External storage directory. addMedia writes under it, and hidden paths are checked against
     * it.
     */
    protected File root;

    @Before
    public void setUpStorage() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered anew for each test; the provider's onCreate starts an empty database, so rows
        // from earlier tests are not kept.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        root = Environment.getExternalStorageDirectory();
    }

    /** Writes a file under shared storage and registers it in the media store; returns its path. */
    protected String addMedia(String relPath, int index) throws IOException {
        File file = new File(root, relPath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // .mp4 files hold only text. All other files hold a real PNG that is 40 + index pixels
            // wide, so every image differs; index 2 gives 42x30, even for a .jpg name.
            if (relPath.endsWith(".mp4")) {
                out.write(("content of " + relPath).getBytes());
            } else {
                Bitmap.createBitmap(40 + index, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Modified time grows one second per index; index 3 gives 1_600_000_003_000 ms, so
        // ordering by time follows the index.
        file.setLastModified(1_600_000_000_000L + index * 1000L);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        // .mp4 files go to the Video collection and everything else to Images; FakeMediaStore
        // fills in the other columns.
        app.getContentResolver().insert(relPath.endsWith(".mp4")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    protected List<String> mediaPaths(Uri uri) {
        List<String> paths = new ArrayList<>();
        // Returns each row's _data path in that collection, in table order.
        Cursor cursor = app.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    /** Hides photos the way ShowImageActivity does; returns their hidden paths. */
    protected ArrayList<String> hidePhotos(String... paths) {
        SecretAlbumDAO dao = new SecretAlbumDAO(app);
        // The image list is read once, before any path is hidden, and passed to every hidePicture
        // call.
        List<HashMap<String, String>> images = new ImageService(app).getImages();
        for (String path : paths) {
            dao.hidePicture(path, images);
            // After hiding, the original's media row is removed, as it is in the picker.
            dao.removeFromMediaStore(path);
        }
        // Hidden paths come back sorted, not in argument order.
        return column(dao.getAllPictures(), "newpath");
    }

    /** Hides videos the way ShowVideoActivity does; returns their hidden paths. */
    protected ArrayList<String> hideVideos(String... paths) {
        SecretAlbumVideoDAO dao = new SecretAlbumVideoDAO(app);
        List<HashMap<String, String>> records = new ArrayList<>();
        Cursor cursor = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "_display_name", "_data"}, null, null, null);
        while (cursor.moveToNext()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("imageID", cursor.getString(0));
            map.put("imageName", cursor.getString(1));
            map.put("data", cursor.getString(2));
            records.add(map);
        }
        cursor.close();
        for (String path : paths) {
            dao.hideVideo(path, records);
            dao.refreshMediaScan(path);
        }
        // Sorted hidden paths; a video whose file is gone adds no record.
        return column(dao.getAllRecords(), "newpath");
    }

    protected static ArrayList<String> column(List<HashMap<String, String>> rows, String key) {
        ArrayList<String> values = new ArrayList<>();
        for (HashMap<String, String> row : rows) {
            values.add(row.get(key));
        }
        // Sorting makes results independent of the DAO's row order, so index 0 is the smallest
        // path rather than the first item hidden.
        java.util.Collections.sort(values);
        return values;
    }

    /** Runs the main looper until the condition holds (worker threads post their results to it). */
    protected static void waitFor(BooleanSupplier condition) {
        // 500 tries with 10 ms sleeps give about five seconds before failing. The looper is idled
        // before each check, so a condition that one idle satisfies returns without sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Clicks the latest dialog's button with this label (both button orders occur). */
    protected static void clickDialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The label is matched rather than the position, since dialogs differ in which side OK is
        // on.
        for (int id : new int[]{R.id.dialog_positive, R.id.dialog_negative}) {
            TextView button = dialog.findViewById(id);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                return;
            }
        }
        fail("no button " + label);
    }

    protected static void clickItem(AdapterView<?> grid, int position) {
        // A freshly made cell is passed as the clicked view, and the position also serves as the
        // row id.
        View cell = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(cell, position, position);
    }

    /** Clicks the button until the screen it opens is started (the folder scan runs in the background). */
    protected Intent clickUntilStarted(Activity activity, View button) {
        // A one-element array lets the lambda hand back the captured intent.
        Intent[] started = new Intent[1];
        waitFor(() -> {
            button.performClick();
            // Each attempt clicks again. getNextStartedActivity removes the intent it returns, so
            // the one captured here is handed to the caller.
            return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        return started[0];
    }

    protected Intent nextStarted() {
        // Returns and removes the oldest started intent, or null if none is left.
        return shadowOf(app).getNextStartedActivity();
    }
}
