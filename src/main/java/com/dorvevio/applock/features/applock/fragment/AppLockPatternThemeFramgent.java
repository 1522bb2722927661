/*
 * Shows a list of pattern lock-screen themes and opens a details screen when one is tapped.
 * onCreateView builds the list from ThemeManager's pattern themes, then merges in themes parsed
 * from a cached JSON response or, failing that, from a network request. Merged themes go to the
 * front of themeList, which feeds the adapter and is copied into ThemeManager's cached pattern
 * themes. While offline it shows a banner and waits on connectivity broadcasts to try once more. A
 * second receiver redraws the list on refresh broadcasts and swaps in a theme once its download is
 * reported.
 */
package com.dorvevio.applock.features.applock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.privacy.applock.plus.R;
import com.dorvevio.applock.common.CacheManager;
import com.dorvevio.applock.common.PrefKeys;
import com.dorvevio.applock.lockscreen.theme.ThemePatternAdapter;
import com.dorvevio.applock.lockscreen.theme.ThemePatternAdapter.OnPatternItemClickListener;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.theme.parser.PatternThemeParser;
import com.dorvevio.applock.features.applock.activity.AppLockThemeDetailsActivity;
import com.dorvevio.applock.features.applock.theme.model.AppLockPatternThemeInfo;
import com.dorvevio.applock.utils.DisplayUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class AppLockPatternThemeFramgent extends Fragment {

    private ViewGroup rootView;
    private BroadcastReceiver receiver;
    private Context context;
    private BroadcastReceiver networkReceiver;
    private LinearLayout headerLayout;
    /**
     * Shared by the adapter, both receivers and the click listener; every merge or download
     * changes entries here before handing the list to adapter.updateData.
     */
    private ArrayList<AppLockPatternThemeInfo> themeList = new ArrayList<>();
    private ThemePatternAdapter adapter;
    private RelativeLayout networkLayout;
    private OnPatternItemClickListener itemClickListener;
    /**
     * True while an online load is still owed; NetWorkReceiver calls loadOnlineThemes only while
     * it is set and clears it after the first broadcast that finds a network.
     */
    private boolean networkCallPending = true;
    private CacheManager cacheManager;
    private ListView listView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.
                inflate(R.layout.fragment_app_lock_pattern_theme,
                        container, false);
        listView = rootView.findViewById(R.id.theme_simple_list_view);
        networkLayout = rootView.findViewById(R.id.network_layout);
        // Replaces any context given to newInstance with the hosting activity.
        context = getActivity();
        cacheManager = CacheManager.getInstance(context);
        // A view made again (the fragment kept) builds its list again
        adapter = null;
        themeList.clear();
        // The receiver must exist before loadOnlineThemes, which may register it. setupThemeList
        // must also run first, because a successful merge calls adapter.updateData.
        networkReceiver = new NetWorkReceiver();
        registerThemeReceiver();
        bindNetworkLayoutClick();
        setupThemeList();
        loadOnlineThemes();
        return rootView;
    }


    private void createItemClickListener() {
        itemClickListener = new OnPatternItemClickListener() {
            @Override
            public void onItemClick(AppLockPatternThemeInfo info, View view) {
                if (info != null) {
                    // The details screen gets a fixed type extra, the tapped theme's id and its
                    // position in themeList.
                    Intent intent = new Intent(context, AppLockThemeDetailsActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("themeId", info.themeId);
                    // themePosition is 1-based: i counts entries up to and including the first
                    // equal one, so tapping B in [A, B, C] gives 2. With no match it ends at
                    // themeList.size().
                    int i = 0;
                    for (AppLockPatternThemeInfo appLockPatternThemeInfo : themeList) {
                        i++;
                        if (appLockPatternThemeInfo.equals(info)) {
                            break;
                        }
                    }
                    intent.putExtra("themePosition", i);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    Log.v("PatternThemeFramgent", "PatternThemeFramgent" + "   " + "onclick:info:" + info);
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. networkReceiver is registered only when loadOnlineThemes ran offline without
        // a usable cache, and the catch drops that case.
        try {
            context.unregisterReceiver(receiver);
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {

        }
    }


    @Override
    public void onDetach() {
        Log.v("PatternThemeFramgent", "PatternThemeFramgent" + "onDetach");
        super.onDetach();

        // After the normal detach, reflection sets Fragment's private mChildFragmentManager field
        // to null; any failure, such as the field being absent, is ignored.
        try {
            Field childFragmentManager =
                    Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {

        }
    }


    /**
     * onCreateView overwrites the context stored here with getActivity().
     */
    public static AppLockPatternThemeFramgent newInstance(Context context) {
        AppLockPatternThemeFramgent fragment = new AppLockPatternThemeFramgent();
        fragment.context = context;
        return fragment;
    }

    /**
     * Handles the two theme actions added in registerThemeReceiver and relies on setupThemeList
     * having built adapter already.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(PrefKeys.ACTION_THEME_REFRESH)) {
                adapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(PrefKeys.ACTION_THEME_DOWNLOADED)) {
                // -1 is the default when the extra is missing, and only positive ids are handled,
                // so 0 is skipped as well.
                int downloadId = intent.getIntExtra("downloadThemeId", -1);
                if (downloadId > 0) {
                    AppLockPatternThemeInfo theme = ThemeManager.getInstance().getPatternTheme(downloadId);
                    if (theme != null) {
                        // Only the first entry with a matching themeId is replaced: with ids [5,
                        // 7] and a download of 7, index 1 is replaced. The copy into ThemeManager
                        // below runs even when nothing matched.
                        for (int i = 0; i < themeList.size(); i++) {
                            if (themeList.get(i).themeId == theme.themeId) {
                                themeList.set(i, theme);
                                adapter.updateData(themeList);
                                break;
                            }
                        }
                        if (ThemeManager.getInstance().getCachedPatternThemes() != null) {
                            ThemeManager.getInstance().getCachedPatternThemes().clear();
                            ThemeManager.getInstance().getCachedPatternThemes().addAll(themeList);
                        }
                    }
                }
            }
        }
    }

    private void bindNetworkLayoutClick() {
        // Tapping the offline banner opens the system Settings screen and hides the banner at
        // once; reacting to a returning network is left to NetWorkReceiver.
        networkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                // false hides the banner.
                setLayoutVisible(networkLayout, false);
            }
        });
    }

    private void loadOnlineThemes() {
        // The cached JSON is tried first, and the network is used only when that cache is absent
        // or merges no themes. A successful cache merge skips both the request and the offline
        // banner.
        JSONObject jsonObject = cacheManager.getAsJSONObject(PrefKeys.KEY_PATTERN_THEME_CACHE);

        boolean isMerged = false;
        if (jsonObject != null) {
            isMerged = mergeOnlineThemes(jsonObject);
        }
        if (!isMerged) {
            boolean hasNet = DisplayUtils.isNetworkAvailable(context);
            if (!hasNet) {
                // Offline: listens for Wi-Fi and connectivity broadcasts so NetWorkReceiver can
                // call this method again.
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(networkReceiver, filter);
                // true shows the offline banner.
                this.setLayoutVisible(this.networkLayout, true);
                networkCallPending = true;
            } else {
                String url = PatternThemeParser.buildListUrl();
                AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                // Connect timeout of 20000 ms.
                asyncHttpClient.setConnectTimeout(20000);
                asyncHttpClient.get(url, null, new JsonHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        if (errorResponse != null) {
                            Log.v("PatternThemeFramgent", "PatternThemeFramgent" + "onFailure" + " " + "errorResponse:" + errorResponse.toString());
                        }

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Only a 200 response that adds at least one theme is kept. The network
                        // receiver is unregistered in case an earlier offline pass registered it,
                        // and the catch absorbs the case where it was not.
                        if (statusCode == 200 && response != null) {
                            if (mergeOnlineThemes(response)) {
                                try {
                                    context.unregisterReceiver(networkReceiver);
                                } catch (Exception e) {

                                }

                                // The old entry is removed, then the new response is stored under
                                // the same key with 600 as the time argument.
                                cacheManager.remove(PrefKeys.KEY_PATTERN_THEME_CACHE);
                                cacheManager.put(PrefKeys.KEY_PATTERN_THEME_CACHE, response, 600);
                            }
                        }
                    }

                });
            }

        }
    }

    private void registerThemeReceiver() {

        // A fresh Receiver is made on each call and assigned to receiver, but it is registered
        // only when context is set.
        receiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PrefKeys.ACTION_THEME_REFRESH);
        filter.addAction(PrefKeys.ACTION_THEME_DOWNLOADED);
        if (context != null) {
            context.registerReceiver(receiver, filter);
        }
    }

    private boolean mergeOnlineThemes(JSONObject jsonObject) {
        // mergeThemeList gets the current list and the JSON and returns the themes to add. They go
        // to the front: [L1, L2] plus [N1] becomes [N1, L1, L2]. The method returns true only for
        // a non-empty result and needs adapter to exist.
        ArrayList<AppLockPatternThemeInfo> result = PatternThemeParser.mergeThemeList(themeList, jsonObject);
        boolean merged = false;
        if (result != null && result.size() > 0) {
            themeList.addAll(0, result);
            if (ThemeManager.getInstance().getCachedPatternThemes() != null) {
                ThemeManager.getInstance().getCachedPatternThemes().clear();
                ThemeManager.getInstance().getCachedPatternThemes().addAll(themeList);
            }
            adapter.updateData(themeList);

            merged = true;
        }
        return merged;
    }

    private void setupThemeList() {
        // Builds the list while no adapter exists yet; onCreateView clears it for each new view.
        if (adapter == null) {
            if (context == null) {
                context = getActivity();
            }
            // The header is zero-height and disabled. The footer, whose height comes from
            // DisplayUtils.dip2px(context, 10), is added as not selectable.
            headerLayout = new LinearLayout(context);
            AbsListView.LayoutParams headerParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 0);
            headerLayout.setLayoutParams(headerParam);
            headerLayout.setEnabled(false);
            listView.addHeaderView(headerLayout);
            LinearLayout footerView = new LinearLayout(context);
            int footerHeight = DisplayUtils.dip2px(context, 10);
            AbsListView.LayoutParams footerParam = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, footerHeight);
            footerView.setLayoutParams(footerParam);
            footerView.setEnabled(false);
            listView.addFooterView(footerView, null, false);
            ArrayList<AppLockPatternThemeInfo> themes = ThemeManager.getInstance().getPatternThemes();
            // The list starts from ThemeManager's themes, if it holds any; the adapter is made
            // either way, so themes merged later have a list to show in.
            if (themes != null && themes.size() > 0) {
                themeList.addAll(themes);
            }
            // The adapter is constructed with themeList itself, and later updates pass that same
            // list to updateData.
            adapter = new ThemePatternAdapter(context, themeList);// 传一个list
            createItemClickListener();
            adapter.setOnItemClickListener(itemClickListener);
            listView.setAdapter(adapter);

        }
    }

    public class NetWorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) || intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The Wi-Fi actions pass the outer check, but only CONNECTIVITY_ACTION triggers
                // any work.
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    if (DisplayUtils.isNetworkAvailable(context)) {
                        Log.v("PatternThemeFramgent", "PatternThemeFramgent" + "  " + "有网络连接");
                        // Loads and hides the banner only on the first network-available broadcast
                        // while the flag is set. Clearing the flag afterwards keeps later
                        // broadcasts from loading again.
                        if (networkCallPending) {
                            loadOnlineThemes();
                            setLayoutVisible(networkLayout, false);
                        }
                        networkCallPending= false;
                    }
                }
            }
        }

    }

    private void setLayoutVisible(RelativeLayout layout, boolean visible) {
        // GONE rather than INVISIBLE, so the hidden banner also gives up its space in the layout.
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


}
