/*
 * End-to-end Robolectric tests of the photo vault. They seed shared storage and the fake media
 * store with addMedia, drive the vault screens through their views, and check the outcome in three
 * places: the SecretAlbumDAO records, the files on disk and the Images collection. Each screen one
 * activity starts is captured as an intent and then built by hand, so every test walks the chain
 * vault, picker or album, viewer step by step. Background work is awaited with waitFor or
 * clickUntilStarted.
 */
package com.dorvevio.applock.vault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.features.picturehide.ImageActivity;
import com.dorvevio.applock.features.picturehide.PrivateAlbumActivity;
import com.dorvevio.applock.features.picturehide.SecretAlbumDAO;
import com.dorvevio.applock.features.picturehide.ShowHideImageActivity;
import com.dorvevio.applock.features.picturehide.ShowImageActivity;
import com.dorvevio.applock.features.picturehide.SystemPhotoActivity;
import com.dorvevio.applock.mainlock.MainActivity;
import com.dorvevio.applock.model.ImageBean;
import com.dorvevio.applock.service.AppLockService;
import com.dorvevio.applock.utils.PrefsUtils;
import com.privacy.applock.plus.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoVaultTest extends VaultTestBase {

    private final SecretAlbumDAO dao() {
        // A new DAO on each call, so every check reads the records as they stand at that step.
        return new SecretAlbumDAO(app);
    }

    private PrivateAlbumActivity openVault() {
        PrivateAlbumActivity vault = Robolectric.buildActivity(PrivateAlbumActivity.class).setup().get();
        // Runs what creation posted to the main looper; tests that need loaded albums still poll
        // with waitFor.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return vault;
    }

    @Test
    public void hidesTwoOfThreePhotosFromTheVaultTab() throws Exception {
        // Indexes 1 to 3 give rising modified times and distinct bitmap widths, and the picker
        // list below is expected in the order a, b, c.
        String a = addMedia("DCIM/Camera/a.jpg", 1);
        String b = addMedia("DCIM/Camera/b.jpg", 2);
        String c = addMedia("DCIM/Camera/c.png", 3);
        // from the app's start: the main screen's album entry opens the vault
        PrefsUtils.putBoolean(PrefKeys.GUIDE_DONE, true);
        // The guide flag is stored before MainActivity is built, so the main screen starts with
        // the guide marked done.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_album).performClick();
        // The click only records the start; the vault is then built from the captured intent so
        // that its extras carry over.
        Intent open = nextStarted();
        assertEquals(PrivateAlbumActivity.class.getName(), open.getComponent().getClassName());
        PrivateAlbumActivity vault = Robolectric.buildActivity(PrivateAlbumActivity.class, open).setup().get();
        View empty = vault.findViewById(R.id.the_deafult_id);
        // Nothing is hidden yet, so the test waits for this view to become visible after the
        // vault's load has run.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        // The click is repeated until something starts, because the button opens nothing before
        // the folder scan is ready.
        Intent pick = clickUntilStarted(vault, vault.findViewById(R.id.bu_access_system_photo));
        assertEquals(ShowImageActivity.class.getName(), pick.getComponent().getClassName());
        // There is only one folder, so the picker receives every photo, in the order added.
        assertEquals(Arrays.asList(a, b, c), pick.getStringArrayListExtra("data"));
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, pick).setup().get();
        // first visit: the uninstall tip, shown once
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_photo_tip_close).performClick();
        // Closing the tip stores false, so the default true passed here would be read only if the
        // tip had not been dismissed.
        assertFalse(PrefsUtils.getBoolean(PrefKeys.SHOW_PHOTO_UNINSTALL_TIP, true));

        GridView grid = show.findViewById(R.id.child_grid1);
        // Checks a and b. The hide button's label counts the checked items, which gives "Hide(2)".
        clickItem(grid, 0);
        clickItem(grid, 1);
        Button hide = show.findViewById(R.id.browse_delete_show_image_activity1);
        assertEquals("Hide(2)", hide.getText().toString());
        hide.performClick();
        clickDialogButton("OK");
        // Hiding finishes off the main thread, and the grid then keeps only the unchecked photo c.
        waitFor(() -> grid.getAdapter().getCount() == 1);

        // column sorts the paths, so the order of the records does not matter.
        List<String> hidden = column(dao().getAllPictures(), "newpath");
        assertEquals(2, hidden.size());
        for (String path : hidden) {
            // Hidden copies keep their original relative folder, placed under mobilesecurity/pic
            // in shared storage.
            assertTrue(path, path.startsWith(root + "/mobilesecurity/pic/DCIM/Camera/"));
            assertTrue(new File(path).isFile());
        }
        // origpath holds the pre-hide paths; sorted, they equal [a, b].
        assertEquals(Arrays.asList(a, b), column(dao().getAllPictures(), "origpath"));
        // The originals were moved away and their media rows removed, which leaves only c in
        // Images.
        assertFalse(new File(a).exists());
        assertEquals(Arrays.asList(c), mediaPaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));

        PrivateAlbumActivity again = openVault();
        GridView albums = again.findViewById(R.id.hidepicture_grid);
        // Both hidden photos come from DCIM/Camera, so they form one album named after that folder
        // with count "2".
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        View album = albums.getAdapter().getView(0, null, albums);
        assertEquals("Camera", ((TextView) album.findViewById(R.id.group_title)).getText().toString());
        assertEquals("2", ((TextView) album.findViewById(R.id.group_count)).getText().toString());
        // the uninstall banner shows once albums exist; closing it is kept
        View banner = again.findViewById(R.id.rl_uninstall_tip_layout);
        assertEquals(View.VISIBLE, banner.getVisibility());
        again.findViewById(R.id.iv_uninstall_close).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // The dismissal is stored, not just applied to the view.
        assertFalse(PrefsUtils.getBoolean(PrefKeys.SHOW_UNINSTALL_TIP, true));
        // the Videos tab switches the pager
        again.findViewById(R.id.bt_lock_video).performClick();
        // Page 1 of the pager is the videos tab; page 0 is photos.
        assertEquals(1, ((ViewPager) again.findViewById(R.id.view_Pager)).getCurrentItem());
    }

    @Test
    public void folderChosenInThePopupIsOpenedNextTime() throws Exception {
        addMedia("DCIM/Camera/a.jpg", 1);
        String s1 = addMedia("Pictures/Shots/s1.jpg", 2);
        String s2 = addMedia("Pictures/Shots/s2.png", 3);
        PrivateAlbumActivity vault = openVault();
        Intent pick = clickUntilStarted(vault, vault.findViewById(R.id.bu_access_system_photo));
        ShowImageActivity show = Robolectric.buildActivity(ShowImageActivity.class, pick).setup().get();
        // Checks the first photo in the folder the picker opened on.
        clickItem(show.findViewById(R.id.child_grid1), 0);

        show.findViewById(R.id.rl_pull_system_list).performClick();
        ListView folders = shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.group_list_camera_title_listview);
        // The popup's order is not fixed, so Shots' position, 0 or 1, is read from the first
        // item's folder name.
        int shots = ((ImageBean) folders.getAdapter().getItem(0)).getFolderName().equals("Shots") ? 0 : 1;
        folders.performItemClick(null, shots, shots);
        assertEquals("Shots", ((TextView) show.findViewById(R.id.tv_image_activitytitle1)).getText().toString());
        // The grid now lists the two photos in Shots.
        assertEquals(2, ((GridView) show.findViewById(R.id.child_grid1)).getAdapter().getCount());
        // the photo checked in the first folder is not hidden from this one
        Dialog before = ShadowDialog.getLatestDialog();
        show.findViewById(R.id.browse_delete_show_image_activity1).performClick();
        // The same latest dialog shows that hide opened no confirmation, so the check made in the
        // other folder was not carried over.
        assertSame(before, ShadowDialog.getLatestDialog());
        show.finish();

        PrivateAlbumActivity again = openVault();
        Intent next = clickUntilStarted(again, again.findViewById(R.id.bu_access_system_photo));
        // The reopened picker lists Shots, the folder chosen in the popup, rather than the one it
        // first showed.
        assertEquals(Arrays.asList(s1, s2), next.getStringArrayListExtra("data"));
    }

    @Test
    public void viewerRestoresOnePhotoAndDeletesAnother() throws Exception {
        String a = addMedia("DCIM/Camera/a.jpg", 1);
        String b = addMedia("DCIM/Camera/b.jpg", 2);
        addMedia("DCIM/Camera/c.jpg", 3);
        // a and b are hidden directly through the DAO; c stays in the gallery.
        ArrayList<String> hidden = hidePhotos(a, b);
        PrivateAlbumActivity vault = openVault();
        GridView albums = vault.findViewById(R.id.hidepicture_grid);
        waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 1);
        // Tapping the single Camera album starts ShowHideImageActivity with the hidden paths.
        clickItem(albums, 0);
        Intent album = nextStarted();
        assertEquals(ShowHideImageActivity.class.getName(), album.getComponent().getClassName());

        ShowHideImageActivity show = Robolectric.buildActivity(ShowHideImageActivity.class, album).setup().get();
        assertEquals("Camera", ((TextView) show.findViewById(R.id.tv_image_activitytitle)).getText().toString());
        GridView grid = show.findViewById(R.id.child_grid);
        // Finds b's grid position from its hidden path; the DAO's second record is b's, as the
        // "b.jpg" title below confirms.
        int bIndex = album.getStringArrayListExtra("data").indexOf(dao().getAllPictures().get(1).get("newpath"));
        clickItem(grid, bIndex);
        Intent view = nextStarted();
        assertEquals(ImageActivity.class.getName(), view.getComponent().getClassName());
        // The viewer is told which position to open on.
        assertEquals(bIndex, view.getIntExtra("currentItem", -1));

        ImageActivity viewer = Robolectric.buildActivity(ImageActivity.class, view).setup().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The viewer pages over both hidden photos of the album.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("b.jpg", ((TextView) viewer.findViewById(R.id.tv_activity_image_title)).getText().toString());
        // the page shows the hidden photo, in a zoomable view
        ImageView page = (ImageView) pager.getChildAt(0);
        waitFor(() -> page.getDrawable() != null);
        assertEquals(ImageView.ScaleType.MATRIX, page.getScaleType());
        viewer.findViewById(R.id.bu_recover_hide_photo).performClick();
        // Confirms restoring the current photo, b.
        clickDialogButton("OK");
        waitFor(() -> pager.getAdapter().getCount() == 1);
        // b is back at its original path and in Images. One record remains, and the hidden folder
        // holds only a's copy.
        assertTrue(new File(b).isFile());
        assertTrue(mediaPaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(b));
        assertEquals(1, dao().getAllPictures().size());
        assertEquals(1, new File(hidden.get(0)).getParentFile().list().length);

        // Deleting the last remaining photo empties the pager, after which the viewer finishes.
        viewer.findViewById(R.id.browse_delete).performClick();
        clickDialogButton("OK");
        waitFor(viewer::isFinishing);
        assertEquals(0, dao().getAllPictures().size());
        // The original of a left its path when it was hidden, and deleting removes the hidden copy
        // too, so neither is left.
        assertFalse(new File(a).exists());
        assertEquals(0, new File(hidden.get(0)).getParentFile().list().length);
        // The viewer's result carries the "ImageActivity" extra set to true.
        assertTrue(shadowOf(viewer).getResultIntent().getBooleanExtra("ImageActivity", false));
    }

    @Test
    public void albumEditModeRestoresAndDeletesSeveral() throws Exception {
        String a = addMedia("DCIM/Camera/a.jpg", 1);
        String b = addMedia("DCIM/Camera/b.jpg", 2);
        String c = addMedia("DCIM/Camera/c.jpg", 3);
        ArrayList<String> hidden = hidePhotos(a, b, c);
        // The album screen is built straight from the hidden paths, without going through the
        // vault.
        Intent intent = new Intent(app, ShowHideImageActivity.class).putStringArrayListExtra("data", hidden);
        ShowHideImageActivity show = Robolectric.buildActivity(ShowHideImageActivity.class, intent).setup().get();
        GridView grid = show.findViewById(R.id.child_grid);

        ((CheckBox) show.findViewById(R.id.btim_show_image_activity_edit)).setChecked(true);
        // Edit mode shows the restore and delete bar.
        assertEquals(View.VISIBLE, show.findViewById(R.id.ll_bt_delete_hide_layout).getVisibility());
        // Checks the first and third cells. Which originals these are depends on the grid order,
        // so the survivor is found from the DAO afterwards.
        clickItem(grid, 0);
        clickItem(grid, 2);
        show.findViewById(R.id.bu_recover_hide_photo1).performClick();
        clickDialogButton("OK");
        waitFor(() -> grid.getAdapter().getCount() == 1);
        // The one record left names the photo that was not checked.
        String left = dao().getAllPictures().get(0).get("origpath");
        for (String orig : Arrays.asList(a, b, c)) {
            // Every original except the survivor's is back on disk.
            assertEquals(orig, !orig.equals(left), new File(orig).isFile());
        }
        assertEquals(1, new File(hidden.get(0)).getParentFile().list().length);

        // Checks the last photo and deletes it; emptying the album finishes the screen.
        clickItem(grid, 0);
        show.findViewById(R.id.browse_delete_show_image_activity).performClick();
        clickDialogButton("OK");
        waitFor(show::isFinishing);
        assertEquals(0, dao().getAllPictures().size());
        assertFalse(new File(left).exists());
        assertEquals(0, new File(hidden.get(0)).getParentFile().list().length);
    }

    @Test
    public void albumAddButtonOpensSystemPhotoFolders() throws Exception {
        String a = addMedia("DCIM/Camera/a.jpg", 1);
        String s = addMedia("Pictures/Shots/s.jpg", 2);
        // a is hidden and its row removed, so Camera has no visible photos left.
        ArrayList<String> hidden = hidePhotos(a);
        Intent intent = new Intent(app, ShowHideImageActivity.class).putStringArrayListExtra("data", hidden);
        ShowHideImageActivity show = Robolectric.buildActivity(ShowHideImageActivity.class, intent).setup().get();
        // The album's add button opens SystemPhotoActivity, which lists folders.
        Intent folders = clickUntilStarted(show, show.findViewById(R.id.bu_access_system_photo_show_image));
        assertEquals(SystemPhotoActivity.class.getName(), folders.getComponent().getClassName());

        SystemPhotoActivity system = Robolectric.buildActivity(SystemPhotoActivity.class, folders).setup().get();
        GridView grid = system.findViewById(R.id.main_grid);
        waitFor(() -> grid.getAdapter() != null);
        // Only Shots is listed, because Camera's only photo is hidden.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Shots", ((ImageBean) grid.getAdapter().getItem(0)).getFolderName());
        clickItem(grid, 0);
        Intent pick = nextStarted();
        assertEquals(ShowImageActivity.class.getName(), pick.getComponent().getClassName());
        // Tapping the folder starts the picker with that folder's photos.
        assertEquals(Arrays.asList(s), pick.getStringArrayListExtra("data"));
    }

    @Test
    public void albumAddButtonWithTheGalleryEmptiedSinceTheScanSaysNoPhotos() throws Exception {
        ArrayList<String> hidden = hidePhotos(addMedia("DCIM/Camera/a.jpg", 1));
        addMedia("Pictures/Shots/s.jpg", 2);
        Intent intent = new Intent(app, ShowHideImageActivity.class).putStringArrayListExtra("data", hidden);
        ShowHideImageActivity show = Robolectric.buildActivity(ShowHideImageActivity.class, intent).setup().get();
        // The private folderBeans field is read by reflection so that the test knows the
        // background scan has filled it before the gallery is emptied.
        Field folders = ShowHideImageActivity.class.getDeclaredField("folderBeans");
        folders.setAccessible(true);
        waitFor(() -> {
            try {
                return folders.get(show) != null && !((List<?>) folders.get(show)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        // A null selection on the Images URI removes every image row, and FakeMediaStore deletes
        // their files as well.
        app.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null);
        show.findViewById(R.id.bu_access_system_photo_show_image).performClick();
        // The scan had found Shots, yet the click shows the not_photo toast, so the button checks
        // the gallery again at click time.
        assertEquals(app.getString(R.string.not_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vaultCountsReachTheDailyFigures() throws Exception {
        // Two photos in two folders, and two videos in one folder.
        hidePhotos(addMedia("DCIM/Camera/a.jpg", 1), addMedia("Pictures/Shots/b.jpg", 2));
        hideVideos(addMedia("Movies/Trip/v1.mp4", 3), addMedia("Movies/Trip/v2.mp4", 4));
        openVault();
        // The stored figures follow the albums: two photo folders give 2, and one video folder
        // holding two videos gives 1.
        waitFor(() -> PrefsUtils.getInt(PrefKeys.PHOTO_COUNT, 0) == 2 && PrefsUtils.getInt(PrefKeys.VIDEO_COUNT, 0) == 1);

        // The service is created before the screen-off broadcast is sent, and idling the looper
        // delivers that broadcast.
        Robolectric.buildService(AppLockService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> logged = new ArrayList<>();
        // Collects the messages logged under this tag; the expected strings carry the counts the
        // vault stored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseLogUtils")) {
            logged.add(item.msg);
        }
        assertTrue(logged.toString(), logged.contains("ZS-PrivacyAlbum-PhotoCount {PhotoCount=2}"));
        assertTrue(logged.toString(), logged.contains("ZS-PrivacyAlbum-VideoCount {VideoCount=1}"));
    }
}
