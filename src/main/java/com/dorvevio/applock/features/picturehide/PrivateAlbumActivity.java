/*
 * Two-tab private album screen: a ViewPager with the photo fragment at index 0 and the video
 * fragment at index 1, two tab buttons, and a sliding indicator. onCreate binds the views, adds
 * listeners, fills the fragment list and only then builds the adapter, since initLayout hands that
 * list to FragmentTabsAdapter. A tab tap recolors the buttons, switches the page and slides the
 * indicator. A swipe reaches onPageSelected, which replays the matching tab click. Back opens
 * MainActivity instead when the activity was started with "needOpenMain".
 */
package com.dorvevio.applock.features.picturehide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.base.FullscreenNeedPasswordActivity;
import com.dorvevio.applock.features.picturehide.videohide.VideoAlbumFragment;
import com.dorvevio.applock.mainlock.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class PrivateAlbumActivity extends FullscreenNeedPasswordActivity implements View.OnClickListener {
    ViewPager viewPager;
    Button videoButton;
    Button photoButton;
    Button indicator;
    ImageView backView;

    private DisplayMetrics displayMetrics;
    /**
     * Indicator translation under the first tab; the second tab's position is screenWidth / 2 plus
     * this value.
     */
    private int firstTabOffset;
    private int indicatorFromX;
    private int indicatorToX;
    private int screenWidth;
    private int tabWidth;
    // Fragment correlation
    public FragmentManager fragmentManager;
    private FragmentTabsAdapter pagerAdapter;
    // Fragment correlation end
    private PictureHideFragment photoFragment = new PictureHideFragment();
    private VideoAlbumFragment videoFragment = new VideoAlbumFragment();
    /**
     * Cleared while onClick runs. setCurrentItem calls onPageSelected during the click, and this
     * flag makes that callback return instead of replaying a click.
     */
    private boolean canSwitch = true;
    List<Fragment> fragments = new ArrayList<>();
    private boolean needOpenMain;

    /**
     * 加载布局
     */
    private void initLayout() {
        fragmentManager = getSupportFragmentManager();
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        // Each tab spans half the screen, but the indicator is a third of the width. For example,
        // a 1080px screen gives tabWidth 360 and firstTabOffset (540 - 360) / 2 = 90, so the
        // indicator sits at 90 for photos and 540 + 90 = 630 for videos.
        tabWidth = screenWidth / 3;
        // tabOffset is used to make sliding block at the center of the tab
        // when tab width is (screenWidth/3)
        firstTabOffset = (screenWidth / 2 - tabWidth) / 2;

        // A 10ms animation puts the indicator under the first tab at startup.
        animateIndicator(10, 0, firstTabOffset);
        // The width is written directly into the layout params; it takes effect on the first
        // layout pass, which has not happened yet in onCreate.
        indicator.getLayoutParams().width = tabWidth;

        pagerAdapter = new FragmentTabsAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);
        // Starts with the photo tab marked as selected: text_color on the selected tab, white on
        // the other, matching the colors onClick sets.
        videoButton.setTextColor(getResources().getColor(R.color.white));
        photoButton.setTextColor(getResources().getColor(R.color.text_color));
    }

    /**
     * Only wires the click listeners. It needs bindViews to have run first.
     */
    public void initListeners() {
        videoButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });
    }

    public void bindViews() {
        videoButton = findViewById(R.id.bt_lock_video);
        photoButton = findViewById(R.id.bt_lock_photo);
        indicator = findViewById(R.id.Home_bt_slide);
        viewPager = findViewById(R.id.view_Pager);
        backView = findViewById(R.id.iv_private_album_back);
    }

    @Override
    public void onBackPressed() {

        // Started with "needOpenMain": back opens MainActivity and closes this screen instead of
        // the normal back behavior.
        if (needOpenMain) {
            Intent intent = new Intent(PrivateAlbumActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
        // The slide-out transition is applied on both branches.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        // Receives the indicator's on-screen position, used as the start of the slide.
        int[] location = new int[2];
        if (canSwitch) {
            canSwitch = false;
            switch (v.getId()) {
                case R.id.bt_lock_photo:
                    photoButton.setTextColor(getResources().getColor(R.color.text_color));
                    videoButton.setTextColor(getResources().getColor(R.color.white));
                    // The selected tab is made non-clickable, so tapping it again does nothing.
                    // callOnClick from the page listener still reaches onClick regardless.
                    photoButton.setClickable(false);
                    videoButton.setClickable(true);
                    viewPager.setCurrentItem(0);
                    indicator.getLocationOnScreen(location);
                    indicatorFromX = location[0];
                    indicatorToX = firstTabOffset;

                    break;
                case R.id.bt_lock_video:
                    photoButton.setTextColor(getResources().getColor(R.color.white));
                    videoButton.setTextColor(getResources().getColor(R.color.text_color));
                    photoButton.setClickable(true);
                    videoButton.setClickable(false);
                    viewPager.setCurrentItem(1);
                    indicator.getLocationOnScreen(location);
                    indicatorFromX = location[0];
                    // The second tab starts at half the screen, so its indicator position is the
                    // first offset shifted by screenWidth / 2.
                    indicatorToX = screenWidth / 2 + firstTabOffset;
                    break;
                default:
                    break;
            }
            // Runs once per accepted click, using the from and to values set in the chosen case.
            animateIndicator(300, indicatorFromX, indicatorToX);
        }
        canSwitch = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_album);
        // Result code 2 is set before anything else, so every way this screen finishes reports it.
        setResult(2);
        // Views must be bound before initListeners and initLayout, which both use them.
        bindViews();
        initListeners();
        fragments.add(photoFragment);
        fragments.add(videoFragment);
        initLayout();
        setupPageListener(viewPager);
        // Read after setup; only onBackPressed uses it.
        needOpenMain = getIntent().getBooleanExtra("needOpenMain", false);
    }

    public void setupPageListener(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            @Override
            public void onPageSelected(int position) {
                // Returns early when the page change came from onClick's own setCurrentItem.
                if (!canSwitch)
                    return;
                switch (position) {
                    case 0:
                        // A swipe is turned into the matching tab click, which recolors the tabs
                        // and updates indicatorFromX and indicatorToX.
                        photoButton.callOnClick();
                        break;
                    case 1:
                        videoButton.callOnClick();
                        break;
                    default:
                        break;
                }
                // Slides between the from and to values that the replayed click just wrote.
                ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "translationX",
                        indicatorFromX, indicatorToX);
                animator.setDuration(300);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                });
                animator.start();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * @param time Execution time
     * @param fromX start translation X of the indicator
     * @param toX   end translation X of the indicator
     */
    public void animateIndicator(long time, int fromX, int toX) {
        // translationX is measured from the indicator's laid-out position, so fromX and toX are
        // offsets from that position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "translationX", fromX, toX);
        animator.setDuration(time);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animator.start();
    }
}
