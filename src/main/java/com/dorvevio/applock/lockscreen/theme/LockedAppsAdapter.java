/*
 * Adapts a copied list of AppInfo entries into rows showing icon, name and a locked or unlocked
 * image chosen from each entry's selection state. Every bind of getView sets a fresh click
 * listener on the row root; a click reads the position from the root's tag, flips the selection of
 * every entry with the same package name, reports the clicked entry to the LockListener, spins the
 * lock image and redraws the list. The click handler calls the listener directly, so setListener
 * comes before the first click, and updateList swaps the contents.
 */
package com.dorvevio.applock.lockscreen.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class LockedAppsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AppInfo> appList;
    private LockListener listener;

    private static class LockedViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private ImageView lockIcon;
    }


    public interface LockListener {
        void onLockChanged(AppInfo appInfo);
    }

    /**
     * Holds its own list filled from the given one, so updateList changes only this adapter's
     * copy.
     */
    public LockedAppsAdapter(Context context, ArrayList<AppInfo> appList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.appList = new ArrayList<>();
        if (this.appList != null) {
            this.appList.addAll(appList);
        }
    }

    @Override
    public int getCount() {
        return appList != null ? appList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount this reads the list directly, so a position outside 0 to size minus 1
        // throws IndexOutOfBoundsException.
        return appList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertview, ViewGroup viewGroup) {

        LockedViewHolder holder = null;

        if (convertview == null) {
            holder = new LockedViewHolder();

            convertview = inflater.inflate(R.layout.appslocked_item, null);
            holder.icon = convertview.findViewById(R.id.img_appsIcon);
            holder.name = convertview.findViewById(R.id.tv_appName);
            holder.lockIcon = convertview.findViewById(R.id.img_appLock);
            holder.root = convertview.findViewById(R.id.rel_root);

            convertview.setTag(holder);
        } else {
            holder = (LockedViewHolder) convertview.getTag();
        }

        final AppInfo appInfo = appList.get(i);
        // If the package is not found, the icon, name and lock image all keep the recycled row's
        // previous content.
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(appInfo.getPackageName());
            holder.icon.setImageDrawable(icon);
            holder.name.setText(appInfo.getAppName());
            holder.lockIcon.setImageResource(appInfo.isSelectState() ? R.drawable.apps_locked : R.drawable.apps_unlocked);
        } catch (PackageManager.NameNotFoundException exc) {
            exc.printStackTrace();
        }

        // Lets the anonymous listener reach this row's lock image, since holder itself is not
        // final.
        final LockedViewHolder clickedHolder = holder;

        // Replaced on every bind, so the captured appInfo and clickedHolder belong to the position
        // last bound to this row.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object object = view.getTag();
                if (object == null || !(object instanceof Integer)) {
                    return;
                }

                int position = (int) object;
                if (position >= 0 && position < appList.size()) {
                    // Toggle every entry sharing the clicked app's package name
                    AppInfo appinfoToUpdate = (AppInfo) getItem(position);
                    // Each match flips on its own: two entries for one package at locked and
                    // unlocked become unlocked and locked.
                    for (int i = 0; i < appList.size(); i++) {
                        if (appList.get(i).getPackageName().equals(appinfoToUpdate.getPackageName())) {
                            appList.get(i).setSelectState(!appList.get(i).isSelectState());
                        }
                    }

                    listener.onLockChanged(appinfoToUpdate);
                }

                // Runs even when the position check fails; it reads the captured entry, which the
                // loop above has just flipped while it is still in the list, so a newly locked app
                // ends the spin on the locked image.
                animateLockToggle(clickedHolder.lockIcon, appInfo.isSelectState());
                notifyDataSetChanged();
            }
        });

        holder.lockIcon.setTag(i);
        holder.root.setTag(i);

        return convertview;
    }

    public void setListener(LockListener listener) {
        this.listener = listener;
    }

    /**
     * A null list leaves the contents as they are but still redraws.
     */
    public void updateList(List<AppInfo> newList) {
        if (newList != null) {
            appList.clear();
            appList.addAll(newList);
        }

        notifyDataSetChanged();
    }

    public void animateLockToggle(final View view, final boolean show) {
        // The pivot is the view's centre in pixels, for example 24, 24 for a 48 by 48 view; before
        // layout both sizes are 0 and it turns about its corner.
        RotateAnimation animation = new RotateAnimation(0, 360, view.getWidth() / 2, view.getHeight() / 2);
        animation.setDuration(200);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            // The image is swapped only when the 200 ms spin ends, to locked when show is true.
            @Override
            public void onAnimationEnd(Animation animation) {
                ((ImageView) view).setImageResource(show ? R.drawable.apps_locked : R.drawable.apps_unlocked);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(animation);
    }
}
