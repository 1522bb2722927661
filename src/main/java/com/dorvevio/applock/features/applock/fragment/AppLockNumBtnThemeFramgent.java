/*
 * Shows a list of number-button themes and keeps it in step with ThemeManager, the local JSON
 * cache and the server. onCreateView resets the list, registers a receiver for theme update and
 * download broadcasts, and builds the list view seeded from ThemeManager.getNumThemes(). It then
 * loads JSON from CacheManager and, when that adds no entries, from the server. Each merge puts
 * new entries at the front of themeList and copies the whole list into ThemeManager's cached list.
 * When there is no network, it shows a network layout and registers a connectivity receiver that
 * retries the load once a connection appears.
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
import com.dorvevio.applock.lockscreen.theme.ThemeNumAdapter;
import com.dorvevio.applock.features.applock.activity.AppLockThemeDetailsActivity;
import com.dorvevio.applock.features.applock.theme.model.AppLockNumThemeInfo;
import com.dorvevio.applock.theme.manager.ThemeManager;
import com.dorvevio.applock.theme.parser.NumThemeParser;
import com.dorvevio.applock.utils.DisplayUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public class AppLockNumBtnThemeFramgent extends Fragment {

    private ViewGroup rootView;
    private ListView themeListView;
    private LinearLayout headerView;
    private ThemeNumAdapter themeAdapter;
    private RelativeLayout networkLayout;
    /**
     * This is the one backing list handed to the adapter; merges, downloads and the ThemeManager
     * copy all work from it.
     */
    private ArrayList<AppLockNumThemeInfo> themeList = new ArrayList<AppLockNumThemeInfo>();
    /**
     * Set by newInstance, then replaced by getActivity() in onCreateView, and used to register
     * receivers and build views.
     */
    private Context hostContext;
    private BroadcastReceiver themeReceiver;
    private CacheManager themeCache;
    private BroadcastReceiver networkReceiver;
    /**
     * True while a load is waiting for connectivity; NetWorkReceiver reloads only while it is set.
     */
    private boolean networkPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("NumBtnTheme", "NumBtnTheme" + "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v("NumBtnTheme", "NumBtnTheme" + "onCreateView");
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_app_lock_num_theme, container, false);
        themeListView = rootView.findViewById(R.id.theme_simple_list_view);
        networkLayout = rootView.findViewById(R.id.network_layout);

        hostContext = getActivity();
        themeCache = CacheManager.getInstance(hostContext);
        // A view made again (the fragment kept) builds its list again
        themeAdapter = null;
        // Clearing themeList as well means themes from ThemeManager are not added a second time
        // when setupListView runs again.
        themeList.clear();

        // Created here but registered only by loadThemes when there is no network. The calls below
        // must keep their order, because setupListView creates themeAdapter and the merges inside
        // loadThemes call themeAdapter.updateData.
        networkReceiver = new NetWorkReceiver();
        //注册主题更新状态的广播接收器
        registerThemeReceiver();
        //网络异常时的点击事件绑定
        bindNetworkLayout();
        //初始化listview
        setupListView();
        //加载主题数据
        loadThemes();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that was never registered, which is the case
        // for networkReceiver whenever the load never went offline. The empty catch lets onDestroy
        // finish.
        try {
            hostContext.unregisterReceiver(themeReceiver);
            hostContext.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onDetach() {
        Log.v("NumBtnTheme", "NumBtnTheme" + "onDetach");
        super.onDetach();
        // 通过反射清空子FragmentManager
        try {
            // Uses reflection to set Fragment's private mChildFragmentManager field to null after
            // detach. If the field is missing or cannot be accessed, the exception is ignored.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 网络异常时点击网络提示布局，跳转到设置页面
     */
    private void bindNetworkLayout() {
        networkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到设置页面
                final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);

                // Hidden right away; it shows again only if a later loadThemes finds no
                // connection.
                setLayoutVisible(networkLayout, false);
            }
        });

    }

    /**
     * 注册主题更新状态的广播接收器
     */
    private void registerThemeReceiver() {
        themeReceiver = new Receiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(PrefKeys.ACTION_THEME_UPDATE);
        filter.addAction(PrefKeys.ACTION_THEME_DOWNLOADED);
        // Without a host context the receiver stays unregistered, and theme broadcasts are not
        // received.
        if (hostContext != null) {
            hostContext.registerReceiver(themeReceiver, filter);
        }
    }

    /**
     * 初始化主题列表view
     */
    private void setupListView() {

        // The null check adds the header, footer and adapter once per view; onCreateView clears
        // themeAdapter so that each new view gets them.
        if (themeAdapter == null) {
            if (hostContext == null) {
                hostContext = getActivity();
            }
            //创建headerview
            // 空view作为顶部空白区域
            headerView = new LinearLayout(hostContext);
            // The height is 0, so the header takes no space.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            headerView.setLayoutParams(params);
            headerView.setEnabled(false);

            themeListView.addHeaderView(headerView);

            //创建footerview
            LinearLayout footerView = new LinearLayout(hostContext);
            // Converts 10 dp to pixels for the screen density, for example 30 px at density 3.
            int footerHeight = DisplayUtils.dpToPx(hostContext, 10.0F);
            AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerHeight);
            footerView.setLayoutParams(footerParams);
            footerView.setEnabled(false);

            //添加footerview
            themeListView.addFooterView(footerView, null, false);

            //获取缓存的主题列表
            ArrayList<AppLockNumThemeInfo> cachedThemes = ThemeManager.getInstance().getNumThemes();

            //获取缓存的主题信息
            if (cachedThemes != null && cachedThemes.size() > 0) {
                themeList.addAll(cachedThemes);

                // Clear followed by addAll replaces the contents of ThemeManager's cached list
                // with themeList in the same order. The same step follows every change to
                // themeList below.
                if (ThemeManager.getInstance().getCachedNumThemes() != null) {
                    ThemeManager.getInstance().getCachedNumThemes().clear();
                    ThemeManager.getInstance().getCachedNumThemes().addAll(themeList);
                }
            }
            // Made even with no themes yet, so themes from the cache or the server have a list to show in.
            //主题列表适配器
            themeAdapter = new ThemeNumAdapter(hostContext, themeList);

            //创建主题列表的item点击事件对象
            createItemClickListener();
            themeAdapter.setOnItemClickListener(itemClickListener);

            //绑定adapter
            themeListView.setAdapter(themeAdapter);
        }
    }

    /**
     * 加载主题数据，缓存中没有有效数据时从服务器获取
     */
    private void loadThemes() {
        // A cached JSON counts only if merging it adds entries; otherwise getFromServer stays true
        // and the server is asked.
        JSONObject themeJsonData = themeCache.getCache(PrefKeys.NUM_THEME_CACHE_KEY);

        boolean getFromServer = true;
        if (themeJsonData != null) {
            Log.v("NumBtnTheme", "NumBtnTheme" + "get data from Cache");
            getFromServer = !applyThemesFromJson(themeJsonData);
        }
        if (getFromServer) {
            if (!DisplayUtils.isNetworkConnected(hostContext)) {
                //注册网络状态监控广播接收器
                IntentFilter filter = new IntentFilter();
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                hostContext.registerReceiver(networkReceiver, filter);
                setLayoutVisible(networkLayout, true);
                // Marks the load as waiting. NetWorkReceiver calls loadThemes again on the next
                // connected broadcast, and that call returns here if the device is still offline.
                networkPending = true;
                return;
            }
            String url = NumThemeParser.buildListUrl();
            AsyncHttpClient client = new AsyncHttpClient();
            // The connect timeout is in milliseconds, so 20 * 1000 waits up to 20 seconds.
            client.setConnectTimeout(20 * 1000);
            client.get(url, null, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed request is only logged; there is no retry, and the network layout
                    // stays as it was.
                    if (errorResponse != null) {
                        Log.v("NumBtnTheme", "NumBtnTheme" + "onFailure errorResponse:" + errorResponse.toString());
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Only a 200 response with a JSON body is merged.
                    if (statusCode == 200) {
                        if (response != null) {
                            boolean hasValid = applyThemesFromJson(response);
                            if (hasValid) {
                                //注销网络状态监控广播接收器
                                try {
                                    // Wrapped in a try because the network receiver is registered
                                    // only after an offline attempt.
                                    hostContext.unregisterReceiver(networkReceiver);
                                } catch (Exception e) {
                                }
                                // The cached entry is replaced, with 10 * 60 as its lifetime, only
                                // when the response added themes, so a response that adds nothing
                                // never overwrites the cache.
                                themeCache.removeCache(PrefKeys.NUM_THEME_CACHE_KEY);
                                themeCache.putCache(PrefKeys.NUM_THEME_CACHE_KEY, response, 10 * 60);
                            }
                        }
                    }
                }
            });
        }
    }

    public static AppLockNumBtnThemeFramgent newInstance(Context context) {
        AppLockNumBtnThemeFramgent fragment = new AppLockNumBtnThemeFramgent();
        // The context is kept for use before onCreateView, which overwrites it with getActivity().
        fragment.hostContext = context;
        return fragment;
    }


    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A theme update only redraws the existing rows.
            if (intent.getAction().equals(PrefKeys.ACTION_THEME_UPDATE)) {
                themeAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals(PrefKeys.ACTION_THEME_DOWNLOADED)) {
                // themeId defaults to -1, and any value that is not above zero is ignored.
                int themeId = intent.getIntExtra("downloadThemeId", -1);
                if (themeId > 0) {
                    AppLockNumThemeInfo themeInfo = ThemeManager.getInstance().getNumTheme(themeId);
                    if (themeInfo != null) {
                        // Replaces the first entry with the same themeId by ThemeManager's copy
                        // and refreshes the adapter. If no entry matches, the list stays unchanged
                        // but is still copied into ThemeManager's cached list.
                        int len = themeList.size();
                        for (int i = 0; i < len; i++) {
                            if (themeList.get(i).themeId == themeInfo.themeId) {
                                themeList.set(i, themeInfo);
                                themeAdapter.updateData(themeList);
                                break;
                            }
                        }
                        if (ThemeManager.getInstance().getCachedNumThemes() != null) {
                            ThemeManager.getInstance().getCachedNumThemes().clear();
                            ThemeManager.getInstance().getCachedNumThemes().addAll(themeList);
                        }
                    }
                }
            }

        }

    }

    /**
     * 设置布局的可视性
     */
    private void setLayoutVisible(RelativeLayout layout, boolean visible) {
        layout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private boolean applyThemesFromJson(JSONObject data) {
        // Whatever mergeThemeList returns is inserted before the existing entries, so themeList
        // [C] with a result of [A, B] becomes [A, B, C]. A null or empty result changes nothing
        // and returns false.
        ArrayList<AppLockNumThemeInfo> themeInfos = NumThemeParser.mergeThemeList(themeList, data);
        if (themeInfos != null && themeInfos.size() > 0) {
            themeList.addAll(0, themeInfos);
            if (ThemeManager.getInstance().getCachedNumThemes() != null) {
                ThemeManager.getInstance().getCachedNumThemes().clear();
                ThemeManager.getInstance().getCachedNumThemes().addAll(themeList);
            }
            // themeAdapter must already exist here, which is why setupListView runs before
            // loadThemes.
            themeAdapter.updateData(themeList);
            return true;
        }
        return false;
    }

    /**
     * Created once per setupListView and passed to the adapter.
     */
    private ThemeNumAdapter.OnThemeItemClickListener itemClickListener;

    private void createItemClickListener() {
        itemClickListener = new ThemeNumAdapter.OnThemeItemClickListener() {
            @Override
            public void onItemClick(AppLockNumThemeInfo info, View view) {
                if (info != null) {
                    final Intent detailIntent = new Intent(hostContext, AppLockThemeDetailsActivity.class);
                    detailIntent.putExtra("type", 0);
                    detailIntent.putExtra("themeId", info.themeId);
                    // Counts up to and including the first entry equal to info, which gives a
                    // one-based position: in [A, B, C], clicking B sends 2. If no entry is equal,
                    // the count ends at the list size.
                    int themePosition = 0;
                    for (AppLockNumThemeInfo value : themeList) {
                        themePosition += 1;
                        if (value.equals(info)) {
                            break;
                        }
                    }
                    detailIntent.putExtra("themePosition", themePosition);
                    getActivity().startActivity(detailIntent);
                    getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                } else {
                    Log.v("NumBtnTheme","NumBtnTheme" + "   onclick:info:" + info);
                }

            }
        };
    }

    public class NetWorkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only CONNECTIVITY_ACTION leads to a reload; the two Wi-Fi actions pass this test and
            // then do nothing.
            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) ||
                    intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION) ||
                    intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    if (DisplayUtils.isNetworkConnected(context)) {
                        Log.v("NumBtnTheme","NumBtnTheme " + " 有网络连接");
                        // networkPending is cleared after any connected broadcast, so repeated
                        // broadcasts cause at most one reload until an offline loadThemes sets it
                        // again.
                        if (networkPending) {
                            loadThemes();
                            setLayoutVisible(networkLayout, false);
                        }
                        networkPending = false;
                    }
                }
            }
        }
    }

}
