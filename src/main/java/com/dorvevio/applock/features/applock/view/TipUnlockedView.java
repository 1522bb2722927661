/*
 * Shows a banner of apps recorded as unlocked. At construction it inflates its layout, reads a
 * semicolon-separated list of package names from preferences, and turns each name into an AppInfo
 * holding a label and an icon. The icons appear in a horizontal RecyclerView and the count appears
 * in the description text. The inner adapter reads the outer appInfoList directly, so the list and
 * the adapter share state. Tapping the go button posts an AdEvent on the default EventBus and logs
 * an analytics event.
 */
package com.dorvevio.applock.features.applock.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.AdEvent;
import com.dorvevio.applock.model.AppInfo;
import com.dorvevio.applock.utils.DisplayUtils;
import com.dorvevio.applock.utils.FirebaseLogUtils;
import com.dorvevio.applock.utils.PrefsUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TipUnlockedView extends FrameLayout {


    private Context context;
    private TextView goView;
    private TextView descView;
    private RecyclerView recyclerView;
    private List<AppInfo> appInfoList;
    private AppIconAdapter adapter;

    /**
     * When the stored string is empty, this does nothing: appInfoList stays null and the
     * RecyclerView gets no adapter.
     */
    private void loadUnlockedApps() {
        String pkgNames = PrefsUtils.getString2("PKGNAME_UNLOCKED","");
        if(!TextUtils.isEmpty(pkgNames)){
            String[] pkgs = pkgNames.split(";");
            // The list is created only once, so a second call appends to the existing entries
            // instead of replacing them.
            if(appInfoList==null){
                appInfoList = new ArrayList<>();
            }
            for(String pn:pkgs){
                // Empty pieces from the split are skipped, such as the last one in "a;b;". A name
                // that appears twice is added twice.
                if(!TextUtils.isEmpty(pn)){
                    AppInfo inf = new AppInfo();
                    inf.setPackageName(pn);
                    inf.setAppName(DisplayUtils.getAppName(this.context,pn));
                    inf.appIcon = DisplayUtils.getAppIcon(this.context,pn);
                    appInfoList.add(inf);
                }
            }
            // The count is the number of entries in the list, so repeated names are counted each
            // time.
            String maxAppStr = String.valueOf(appInfoList.size());
            String srcStr = String.format(context.getString(R.string.lock_tip_unlocked),maxAppStr);
            SpannableString spannableString = new SpannableString(srcStr);
            // Both spans cover characters 0 up to the number of digits in the count. For example,
            // a count of 12 colors and enlarges the first two characters of the formatted text.
            spannableString.setSpan(new ForegroundColorSpan(0xFFF9C25E),0,maxAppStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new RelativeSizeSpan(1.3f),0,maxAppStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descView.setText(spannableString);

            // The adapter is attached only after the list is filled, because getItemCount reads
            // appInfoList and would fail if it were still null.
            adapter = new AppIconAdapter();
            recyclerView.setAdapter(adapter);
        }
    }

    public class AppIconAdapter extends RecyclerView.Adapter<IconViewHolder>{

        @Override
        public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
            // Each position maps directly to the same index in the outer appInfoList.
            Drawable drawable = appInfoList.get(position).appIcon;
            holder.iconView.setImageDrawable(drawable);
        }

        @Override
        public int getItemCount() {
            return appInfoList.size();
        }

        @NonNull
        @Override
        public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Because the inflation has no parent, the layout params on the root of item_image are
            // not applied.
            View view = View.inflate(context, R.layout.item_image,null);
            return new IconViewHolder(view);
        }
    }

    static class IconViewHolder extends RecyclerView.ViewHolder{

        ImageView iconView;

        public IconViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.ivIcon);
        }
    }

    public TipUnlockedView(Context context) {
        this(context,null);
    }

    public TipUnlockedView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Returns null when preferences held no package names or when loading failed before the list
     * was created.
     */
    public List<AppInfo> getAppinfoList() {
        return appInfoList;
    }

    public TipUnlockedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context is stored before initView runs, because loadUnlockedApps and the adapter
        // both read this field.
        this.context = context;
        initView();
    }


    public void initView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_tip_unlocked, this, true);
        descView = findViewById(R.id.tvDesc);
        goView = findViewById(R.id.tvGo);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        goView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                EventBus.getDefault().post(new AdEvent("TipUnlockedView_Go"));
                FirebaseLogUtils.logEventWithParam("ZS-UnlockPage-Guide-Click","type", "applock");
            }
        });

        // Any exception during loading is printed and swallowed, so the view still shows whatever
        // was set before the failure.
        try{
            loadUnlockedApps();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
