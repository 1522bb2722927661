/*
 * End-to-end tests of the video vault, matching the photo tests. The videos tab's add button leads
 * to ShowVideoActivity, hidden videos appear as albums, and the album, pager and player screens
 * are driven through their views. Results are checked against SecretAlbumVideoDAO records, the
 * files on disk and FakeMediaStore's Video collection. The .mp4 files hold only text, so where a
 * screen needs frames or sizes, the test supplies them through ShadowMediaMetadataRetriever.
 */
package com.dorvevio.applock.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import com.dorvevio.applock.features.picturehide.PrivateAlbumActivity;
import com.dorvevio.applock.features.picturehide.videohide.ShowHideVideoActivity;
import com.dorvevio.applock.features.picturehide.videohide.ShowVideoActivity;
import com.dorvevio.applock.features.picturehide.videohide.VideoActivity;
import com.dorvevio.applock.features.picturehide.videohide.VideoPlayerActivity;
import com.dorvevio.applock.features.picturehide.videohide.utils.SecretAlbumVideoDAO;
import com.dorvevio.applock.model.VideoInfo;
import com.privacy.applock.plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoVaultTest extends VaultTestBase {

    private SecretAlbumVideoDAO dao() {
        return new SecretAlbumVideoDAO(app);
    }

    private PrivateAlbumActivity openVault() {
        // Unlike the photo tests, this does not idle the looper; callers that need loaded albums
        // wait with waitFor.
        return Robolectric.buildActivity(PrivateAlbumActivity.class).setup().get();
    }

    @Test
    public void hidesTwoOfThreeVideosFromTheVaultTab() throws Exception {
        String v1 = addMedia("Movies/Trip/v1.mp4", 1);
        String v2 = addMedia("Movies/Trip/v2.mp4", 2);
        String v3 = addMedia("Movies/Trip/v3.mp4", 3);
        PrivateAlbumActivity vault = openVault();
        // Switches to the videos tab before its add button is used.
        vault.findViewById(R.id.bt_lock_video).performClick();
        Intent pick = clickUntilStarted(vault, vault.findViewById(R.id.bu_access_system_photo_video));
        assertEquals(ShowVideoActivity.class.getName(), pick.getComponent().getClassName());
        // There is one folder, so all three videos arrive in the order added.
        assertEquals(Arrays.asList(v1, v2, v3), pick.getStringArrayListExtra("data"));

        ShowVideoActivity show = Robolectric.buildActivity(ShowVideoActivity.class, pick).setup().get();
        GridView grid = show.findViewById(R.id.child_grid1);
        // Checks v1 and v3, at positions 0 and 2.
        clickItem(grid, 0);
        clickItem(grid, 2);
        show.findViewById(R.id.browse_delete_show_image_activity1).performClick();
        clickDialogButton("OK");
        // After hiding, the grid keeps only v2.
        waitFor(() -> grid.getAdapter().getCount() == 1);

        List<String> hidden = column(dao().getAllRecords(), "newpath");
        assertEquals(2, hidden.size());
        for (String path : hidden) {
            // Copies go under mobilesecurity/vid and keep Movies/Trip; every name here starts with
            // "v".
            assertTrue(path, path.startsWith(root + "/mobilesecurity/vid/Movies/Trip/v"));
            assertTrue(new File(path).isFile());
        }
        // The sorted origpath values equal v1 and v3.
        assertEquals(Arrays.asList(v1, v3), column(dao().getAllRecords(), "origpath"));
        assertFalse(new File(v1).exists());
        // Only v2 is left in the Video collection.
        assertEquals(Arrays.asList(v2), mediaPaths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));

        PrivateAlbumActivity again = openVault();
        GridView albums = again.findViewById(R.id.hidepicture_grid_video);
        // The two hidden videos form one album, Trip, with count "2".
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        View album = albums.getAdapter().getView(0, null, albums);
        assertEquals("Trip", ((TextView) album.findViewById(R.id.group_title_video)).getText().toString());
        assertEquals("2", ((TextView) album.findViewById(R.id.group_count_video)).getText().toString());
    }

    @Test
    public void videosCheckedInOneFolderAreNotHiddenFromTheNext() throws Exception {
        String v1 = addMedia("Movies/Trip/v1.mp4", 1);
        addMedia("Movies/Home/h1.mp4", 2);
        // The picker is opened directly with v1 alone, without going through the vault.
        Intent pick = new Intent(app, ShowVideoActivity.class).putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(v1)));
        ShowVideoActivity show = Robolectric.buildActivity(ShowVideoActivity.class, pick).setup().get();
        clickItem(show.findViewById(R.id.child_grid1), 0);
        show.findViewById(R.id.rl_pull_system_list).performClick();
        ListView folders = shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.group_list_camera_title_listview);
        // The popup's order is not fixed, so Home's position is read from the first item's folder
        // name.
        int home = ((VideoInfo) folders.getAdapter().getItem(0)).getFolderName().equals("Home") ? 0 : 1;
        folders.performItemClick(null, home, home);
        assertEquals("Home", ((TextView) show.findViewById(R.id.tv_image_activitytitle1)).getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        show.findViewById(R.id.browse_delete_show_image_activity1).performClick();
        // No confirmation opens, so the check made on v1 in Trip was not carried over to Home.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void browsesAHiddenVideoAlbumAndPlaysOne() throws Exception {
        String v1 = addMedia("Movies/Trip/v1.mp4", 1);
        String v2 = addMedia("Movies/Trip/v2.mp4", 2);
        hideVideos(v1, v2);
        PrivateAlbumActivity vault = openVault();
        GridView albums = vault.findViewById(R.id.hidepicture_grid_video);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        clickItem(albums, 0);
        Intent album = nextStarted();
        assertEquals(ShowHideVideoActivity.class.getName(), album.getComponent().getClassName());

        ShowHideVideoActivity show = Robolectric.buildActivity(ShowHideVideoActivity.class, album).setup().get();
        assertEquals("Trip", ((TextView) show.findViewById(R.id.tv_image_activitytitle)).getText().toString());
        // Taps the second video in the album.
        clickItem(show.findViewById(R.id.child_grid), 1);
        Intent pages = nextStarted();
        assertEquals(VideoActivity.class.getName(), pages.getComponent().getClassName());
        // The path at index 1 of the pager list, which is the item the viewer opens on.
        String second = pages.getStringArrayListExtra("listData").get(1);

        VideoActivity viewer = Robolectric.buildActivity(VideoActivity.class, pages).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        String title = ((TextView) viewer.findViewById(R.id.tv_activity_image_title)).getText().toString();
        // The title is the DAO's display title for that hidden path.
        assertEquals(dao().getDisplayTitle(second), title);
        pager.getChildAt(0).performClick();
        Intent play = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // Tapping the page starts the player with the current item's hidden path in the "position"
        // extra.
        assertEquals(second, play.getStringExtra("position"));

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoView video = player.findViewById(R.id.activity_video_player);
        // The VideoView is given that same path.
        assertEquals(second, shadowOf(video).getVideoPath());
    }

    @Test
    public void restoresSeveralInTheAlbumAndDeletesOneInTheViewer() throws Exception {
        String v1 = addMedia("Movies/Trip/v1.mp4", 1);
        String v2 = addMedia("Movies/Trip/v2.mp4", 2);
        ArrayList<String> hidden = hideVideos(v1, v2);
        // the originals' folder is removed; restoring makes it again
        new File(v1).getParentFile().delete();
        Intent intent = new Intent(app, ShowHideVideoActivity.class).putStringArrayListExtra("data", hidden);
        ShowHideVideoActivity show = Robolectric.buildActivity(ShowHideVideoActivity.class, intent).setup().get();
        GridView grid = show.findViewById(R.id.child_grid);
        ((CheckBox) show.findViewById(R.id.btim_show_image_activity_edit)).setChecked(true);
        // The original path is read before restoring, because restoring removes the record.
        String restored = dao().getOriginalPath(hidden.get(0));
        clickItem(grid, 0);
        // Restores only the first hidden video.
        show.findViewById(R.id.bu_recover_hide_photo1).performClick();
        clickDialogButton("OK");
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The file is back at its original path in the recreated folder, and the hidden copy is
        // gone.
        assertTrue(new File(restored).isFile());
        assertFalse(new File(hidden.get(0)).exists());
        // Restoring adds the original back as the only row in the Video collection.
        assertEquals(Arrays.asList(restored), mediaPaths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
        assertEquals(Arrays.asList(hidden.get(1)), column(dao().getAllRecords(), "newpath"));

        Intent pages = new Intent(app, VideoActivity.class)
                .putStringArrayListExtra("listData", new ArrayList<>(hidden.subList(1, 2)));
        String path = hidden.get(1);
        // Size, duration and a frame at one second are registered for the hidden path, since the
        // file itself holds only text.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 1_000_000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        VideoActivity viewer = Robolectric.buildActivity(VideoActivity.class, pages).setup().get();
        // the page shows the video's thumbnail once it is made
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The casts rely on the page being an ImageView that holds a BitmapDrawable.
        waitFor(() -> ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap() != null);
        viewer.findViewById(R.id.browse_delete).performClick();
        clickDialogButton("OK");
        // Deleting the only video finishes the viewer.
        waitFor(viewer::isFinishing);
        assertEquals(0, dao().getAllRecords().size());
        assertFalse(new File(hidden.get(1)).exists());
        // v2's original left when it was hidden, and its hidden copy is now deleted, so neither
        // remains.
        assertFalse(new File(v2).exists());
        // The viewer's result carries the "ImageActivity" extra set to true.
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("ImageActivity", false));
    }
}
