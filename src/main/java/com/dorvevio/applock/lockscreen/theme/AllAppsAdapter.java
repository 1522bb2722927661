/*
 * Adapts a copied list of AppInfo entries into rows of icon, name and checkbox, where tapping a
 * row flips the selection of every entry with the same package name. getView inflates a row once,
 * keeps its views in a ViewHolder stored as the row tag, and attaches one click listener that
 * finds its position from the tag set on each bind. After a toggle the SelectionListener, if set,
 * is told first, and the list is then redrawn through notifyDataSetChanged, which rebinds each
 * checkbox from the new states.
 */
package com.dorvevio.applock.lockscreen.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.model.AppInfo;

import java.util.ArrayList;

public class AllAppsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<AppInfo> appList;
    private SelectionListener selectionListener;

    private static class ViewHolder {
        private RelativeLayout root;
        private ImageView icon;
        private TextView name;
        private CheckBox checkBox;
    }


    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * Fills a list of its own from the given one, so later changes to the caller's list do not
     * show here, while the AppInfo objects are shared and toggled in place.
     */
    public AllAppsAdapter(Context context, ArrayList<AppInfo> appList) {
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
        return appList != null ? appList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // Ids are row positions, so they change whenever the list changes.
        return i;
    }

    @Override
    public View getView(final int i, View convertview, ViewGroup viewGroup) {

        final AppInfo appInfo = (AppInfo) getItem(i);
        ViewHolder holder = null;

        if (convertview == null) {
            holder = new ViewHolder();

            convertview = inflater.inflate(R.layout.appsdefaultlist_item, null);
            holder.icon = convertview.findViewById(R.id.img_appsIcon);
            holder.name = convertview.findViewById(R.id.tv_appName);
            holder.root = convertview.findViewById(R.id.rel_root);
            holder.checkBox = convertview.findViewById(R.id.cb_appLock);

            // Created only once per inflated row; a recycled row may show another position, so the
            // listener reads the position from the root's tag instead of capturing i.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Object object = view.getTag();

                    if (object == null || !(object instanceof Integer)) {
                        return;
                    }

                    int position = (int) object;

                    // A stale tag outside the current list size is ignored.
                    if (position < 0 || position >= appList.size()) {
                        return;
                    }

                    // Toggle every entry sharing the clicked app's package name
                    AppInfo appinfoToUpdate = (AppInfo) getItem(position);
                    if (appinfoToUpdate != null) {
                        // Each match flips on its own, so two entries for one package that were
                        // true and false become false and true.
                        for (int i = 0; i < appList.size(); i++) {
                            if (appList.get(i).getPackageName().equals(appinfoToUpdate.getPackageName())) {
                                appList.get(i).setSelectState(!appList.get(i).isSelectState());
                            }
                        }
                        if (selectionListener != null) {
                            selectionListener.onSelectionChanged();
                        }
                        notifyDataSetChanged();
                    }
                }
            });

            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        holder.checkBox.setTag(i);
        holder.root.setTag(i);

        bindRow(holder, appInfo);

        return convertview;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * If the package manager does not know the package, the icon and name keep whatever the
     * recycled row showed before, but the checkbox is still set from the selection state.
     */
    private void bindRow(final ViewHolder holder, AppInfo appInfo) {
        try {
            Drawable icon = context.getPackageManager().getApplicationIcon(appInfo.getPackageName());
            holder.icon.setImageDrawable(icon);
            holder.name.setText(appInfo.getAppName());
        } catch (PackageManager.NameNotFoundException exc) {
            exc.printStackTrace();
        }

        holder.checkBox.setChecked(appInfo.isSelectState());
    }
}
