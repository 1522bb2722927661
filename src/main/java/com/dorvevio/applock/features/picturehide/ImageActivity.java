/*
 * Full-screen pager over hidden photos, whose paths arrive as "listData", starting at page
 * "currentItem". For each path it looks up the original path and file name through SecretAlbumDAO,
 * keeping three lists aligned with the pages. Delete and recover each ask for confirmation, then
 * do the file and record work on a background thread. The lists shrink on the UI thread, and a
 * message follows; when no pages remain, the handler closes the screen. The back key, the back
 * image and that empty-pager exit all return the current paths under "arrList" with result code
 * 200.
 */
package com.dorvevio.applock.features.picturehide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.ui.dialog.CustomStyleBigDialog;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends FullscreenNeedPasswordActivity implements View.OnClickListener {
    /**
     * Backs the pager, and is also what the caller gets back as "arrList".
     */
    private ArrayList<String> photoPaths;
    private ViewPager viewPager;
    private TextView titleView;
    private ImagePagerAdapter pagerAdapter;
    private List<String> titles;
    /**
     * Where each hidden photo is written back to on recover.
     */
    private List<String> originalPaths;
    /**
     * Used only to pick the starting page; later steps read viewPager.getCurrentItem() instead.
     */
    private int currentIndex;
    private Button deleteButton;
    private Button recoverButton;
    private SecretAlbumDAO albumDao;
    /**
     * Message codes posted to messageHandler after a delete and after a recover; both are handled
     * the same way.
     */
    private int deleteWhat = 1;
    private int recoverWhat = 2;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.bu_recover_hide_photo:
                try {
                    showRecoverConfirmDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.browse_delete:
                try {
                    showDeleteConfirmDialog();
                } catch (Exception e) {
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_message);
        // This call binds the views, loads the lists and sets up the pager. It
        // must run after setContentView.
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking the repeat count means a held back key finishes the screen only once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("arrList", photoPaths);
            setResult(200, intent);
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the pages when the activity comes back to the foreground.
        pagerAdapter.notifyDataSetChanged();
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The message is sent even when the background work threw. In that case the lists
                // are unchanged, the count stays above zero, and the screen stays open.
                case 1:
                    if (pagerAdapter.getCount() == 0) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("arrList", photoPaths);
                        Bundle bundle = new Bundle();
                        // This extra is added only on the empty-pager exit, not on the back-key or
                        // back-image exits.
                        bundle.putBoolean("ImageActivity", true);
                        intent.putExtras(bundle);
                        setResult(200, intent);
                        ImageActivity.this.finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                    break;
                case 2:
                    if (pagerAdapter.getCount() == 0) {
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("arrList", photoPaths);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("ImageActivity", true);
                        intent.putExtras(bundle);
                        setResult(200, intent);
                        ImageActivity.this.finish();
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    }
                    break;
            }
        }
    };

    private void initViews() {
        viewPager = findViewById(R.id.view_pager);
        originalPaths = new ArrayList<>();
        titles = new ArrayList<>();
        albumDao = new SecretAlbumDAO(ImageActivity.this);
        photoPaths = new ArrayList<>();
        ImageView backView = findViewById(R.id.image_view_activity_main);
        // photoPaths, originalPaths and titles are index-aligned with the pager pages, so every
        // removal must hit all three at the same position.
        photoPaths.addAll(getIntent().getStringArrayListExtra("listData"));
        // A missing extra falls back to page 0.
        currentIndex = getIntent().getIntExtra("currentItem", 0);
        // Runs two DAO lookups per path on the UI thread before the pager is built.
        for (int i = 0; i < photoPaths.size(); i++) {
            originalPaths.add(albumDao.getOriginalPath(photoPaths.get(i)));
            titles.add(albumDao.getFileName(photoPaths.get(i)));
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("arrList", photoPaths);
                setResult(200, intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        titleView = findViewById(R.id.tv_activity_image_title);
        recoverButton = findViewById(R.id.bu_recover_hide_photo);
        deleteButton = findViewById(R.id.browse_delete);
        ImageView videoPreview = findViewById(R.id.activity_image_view_video);
        videoPreview.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);
        recoverButton.setOnClickListener(this);

        pagerAdapter = new ImagePagerAdapter(photoPaths, ImageActivity.this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Updated during scrolling with the left-hand page index. For example, while
                // swiping from page 2 to page 3, the title stays on page 2 until page 3 settles.
                titleView.setText(titles.get(position));
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the title for the starting page, since nothing has scrolled yet.
        titleView.setText(titles.get(viewPager.getCurrentItem()));
    }

    private void showDeleteConfirmDialog() {
        CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.is_delete_photo_hide));
        builder.setTextSize(16);

        builder.setNegativeButton(getResources().getString(R.string.photo_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.photo_ensure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentPhoto(dialog);
                    }
                });
        Dialog dialog = builder.create();
        // Not cancelable, so only the cancel or confirm button closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showRecoverConfirmDialog() {
        CustomStyleBigDialog.Builder builder = new CustomStyleBigDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.is_photo_hide));
        builder.setTextSize(16);
        builder.setNegativeButton(getResources().getString(R.string.photo_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.photo_ensure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recoverCurrentPhoto(dialog);
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The three lists shrink on the UI thread, together with the adapter refresh, so the pager
     * never sees them change untold.
     */
    private void removeOnUiThread(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoPaths.remove(position);
                originalPaths.remove(position);
                titles.remove(position);
                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The file work runs off the UI thread; the lists shrink through removeOnUiThread.
     */
    private void deleteCurrentPhoto(DialogInterface dialog) {
        // The dialog is dismissed before the background thread starts.
        dialog.dismiss();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The page index is read once, so the file calls and the list removal all act
                    // on the same photo.
                    int position = viewPager.getCurrentItem();
                    // The hidden file is removed before its record; if the file call throws, the
                    // record and the lists are left as they were.
                    albumDao.deleteHiddenFile(photoPaths.get(position));
                    albumDao.deleteRecord(photoPaths.get(position));
                    removeOnUiThread(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                messageHandler.sendEmptyMessage(deleteWhat);
            }
        }).start();
    }

    private void recoverCurrentPhoto(DialogInterface dialog) {
        dialog.dismiss();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int position = viewPager.getCurrentItem();
                    // Restoring runs first, so the hidden file and its record are removed only if
                    // restoreFile returns without throwing.
                    albumDao.restoreFile(photoPaths.get(position),
                            originalPaths.get(position));
                    albumDao.deleteHiddenFile(photoPaths.get(position));
                    albumDao.deleteRecord(photoPaths.get(position));
                    removeOnUiThread(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent whether or not the work above succeeded.
                messageHandler.sendEmptyMessage(recoverWhat);
            }
        }).start();
    }
}
