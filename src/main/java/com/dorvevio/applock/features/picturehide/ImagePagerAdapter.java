/*
 * Turns a list of file paths into swipeable pages. getItem builds an ImageFragment that carries
 * its path in its arguments under "path", and the fragment builds a pinch-zoom ImageView and loads
 * that file into it. Since getItemPosition always answers POSITION_NONE, a notifyDataSetChanged
 * after the list shrinks drops and rebuilds every page.
 */
package com.dorvevio.applock.features.picturehide;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorvevio.applock.image.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One zoomable page per hidden photo path. The list is the caller's own, so pages follow its
 * removals once notifyDataSetChanged is called.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Shared with the caller, not copied. getCount and getItem read it live, so any change to it
     * must be followed by notifyDataSetChanged before the pager next lays out.
     */
    private ArrayList<String> paths;

    public ImagePagerAdapter(ArrayList<String> paths, Context context, FragmentManager fm) {
        super(fm);
        this.paths = paths;
    }

    @Override
    public Fragment getItem(int position) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        // The path travels in the arguments Bundle, so a fragment that FragmentStatePagerAdapter
        // recreates after state restore still knows its file.
        args.putString("path", paths.get(position));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE rebuilds every page on notifyDataSetChanged, so removed photos leave.
        return POSITION_NONE;
    }

    public static class ImageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(getActivity());
            // The attacher adds zoom gestures to the plain ImageView, and the loader receives both
            // the view and the attacher.
            PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
            ImageLoader.loadImageWithListener(getActivity(), getArguments().getString("path"), imageView, attacher);
            return imageView;
        }
    }
}
