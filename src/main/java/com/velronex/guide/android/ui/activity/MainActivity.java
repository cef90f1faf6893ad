/*
 * Hosts the four main tabs in a ViewPager driven by a bottom bar, and checks for app updates once
 * listeners are set up. Swiping, tapping the bar and a SwitchTabEvent all lead to onTabSelected,
 * which recolors the status bar and posts a RefreshEvent with the position. Updates work in two
 * stages. checkUpdate downloads an apk whose version differs over wifi and stores its path and
 * version in preferences, and on a later start checkLocalApkUpdate finds that file and offers to
 * install it.
 */
package com.velronex.guide.android.ui.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import butterknife.BindView;

import com.chaychan.library.BottomBarItem;
import com.chaychan.library.BottomBarLayout;
import com.velronex.guide.android.R;
import com.velronex.guide.android.util.NetworkUtils;
import com.velronex.guide.android.util.PrefsUtils;
import com.velronex.guide.android.util.ValidatorUtils;
import com.velronex.guide.android.app.MyApp;
import com.velronex.guide.android.app.PreferenceKeys;
import com.velronex.guide.android.model.entity.SettingData;
import com.velronex.guide.android.model.event.RefreshEvent;
import com.velronex.guide.android.model.event.SwitchTabEvent;
import com.velronex.guide.android.ui.adapter.FragmentListPagerAdapter;
import com.velronex.guide.android.ui.fragment.BookFragment;
import com.velronex.guide.android.ui.fragment.HomeFragment;
import com.velronex.guide.android.ui.fragment.MineFragment;
import com.velronex.guide.android.ui.fragment.OrderFragment;
import com.velronex.guide.android.ui.statusbar.StatusBarCompat;
import com.socks.library.KLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    @BindView(R.id.vp_content)
    ViewPager mVpContent;
    @BindView(R.id.bbl)
    BottomBarLayout mBottomBarLayout;
    /**
     * Filled by initFragments in initData and passed to the pager adapter in initListeners, so
     * initData must run before initListeners.
     */
    private List<Fragment> fragments;

    // Downloads the new apk over wifi only and remembers its path and version
    private void downloadApk(String downloadUrl, final String version) {
        // An empty url or a non-wifi connection ends the call without any request, and nothing
        // here retries later.
        if (TextUtils.isEmpty(downloadUrl)) {
            KLog.e("Invalid download url, ignore download");
            return;
        }
        if (!NetworkUtils.isWifiConnected(this)) {
            KLog.d("Network is not wifi, ignore check update");
            return;
        }
        KLog.d("Start download apk, url=" + downloadUrl);
        MyApp.getApiService().downloadApk(downloadUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> r) {
                // Non-2xx replies and empty bodies are ignored without logging.
                if(r.isSuccessful()) {
                    ResponseBody body = r.body();
                    if (body != null) {
                        // The file name carries the version: e.g. version "2.1" gives
                        // velronex_guide_2.1.apk in the external cache directory.
                        File destFile = new File(MainActivity.this.getExternalCacheDir(), "velronex_guide_" + version + ".apk");
                        try {
                            ValidatorUtils.writeToFile(body.byteStream(), destFile);
                            // Path and version are updated only after writeToFile returns without
                            // an IOException; a failed write leaves earlier stored values as they
                            // were.
                            PrefsUtils.putString(PreferenceKeys.newVersionApkFileKey, destFile.getAbsolutePath());
                            PrefsUtils.putString(PreferenceKeys.newVersionKey, version);
                            KLog.d("Download new version apk to " + destFile.getAbsolutePath());
                        } catch (IOException e) {
                            KLog.e(e);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                KLog.d(t);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    private void onTabSelected(int position) {
        setStatusBarColor(position);
        postRefreshEvent(position);
    }

    private void setStatusBarColor(int position) {
        // Position 3 is the last tab, MineFragment, which gets the velronex color; the other three
        // tabs use colorPrimaryDark.
        if (position == 3) {
            StatusBarCompat.setStatusBarPadding(this, getResources().getColor(R.color.velronex));
        } else {
            StatusBarCompat.setStatusBarPadding(this, getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    private void postRefreshEvent(int position) {
        KLog.d("postTabRefreshEvent, position=" + position);

        RefreshEvent event = new RefreshEvent(position);
        EventBus.getDefault().post(event);
    }

    @Override
    protected void initListeners() {
        mVpContent.setAdapter(new FragmentListPagerAdapter(fragments, getSupportFragmentManager()));
        //设置viewpager可缓存页面的数量
        mVpContent.setOffscreenPageLimit(3);
        //viewpager页面切换监听
        mVpContent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the idle state counts, so a swipe triggers onTabSelected once when it
                // settles rather than on every scroll frame.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentIndex = mVpContent.getCurrentItem();
                    onTabSelected(currentIndex);
                }
            }
        });
        mBottomBarLayout.setViewPager(mVpContent);
        // The screen opens on the last tab, and the status bar color for that tab is applied
        // directly at start.
        mBottomBarLayout.setCurrentItem(3);
        setStatusBarColor(3);
        mBottomBarLayout.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(BottomBarItem bottomBarItem, int position) {
                onTabSelected(position);
            }
        });

        // A downloaded apk waiting to be installed takes precedence; a remote check runs only when
        // no install dialog was shown.
        if (!checkLocalApkUpdate()) {
            checkUpdate();
        }
    }

    // Offers to install an already downloaded newer apk; returns true if the dialog was shown
    private boolean checkLocalApkUpdate() {
        String latestVersion = PrefsUtils.getString(PreferenceKeys.newVersionKey, "");
        String currentVersion = ValidatorUtils.getVersionName(this);
        // No dialog appears in three cases: no version was stored, the stored version equals the
        // running one, or the stored file no longer exists, e.g. after the cache was cleared.
        if (TextUtils.isEmpty(latestVersion)) {
            return false;
        }
        if (latestVersion.equals(currentVersion)) {
            return false;
        }
        String path = PrefsUtils.getString(PreferenceKeys.newVersionApkFileKey, "");
        final File apkFile = new File(path);
        if (!apkFile.exists()) {
            return false;
        }
        String defChangelog = PrefsUtils.getString(PreferenceKeys.newVersionChangelogKey, "");
        // Nothing in this class stores a changelog, so an empty stored value falls back to the
        // bundled default text.
        if (TextUtils.isEmpty(defChangelog)) {
            defChangelog = getString(R.string.default_new_version_changelog);
        }
        String title = getString(R.string.found_new_version, latestVersion);
        AlertDialog dlg = new AlertDialog.Builder(this).setTitle(title)
                .setMessage(defChangelog)
                .setPositiveButton(R.string.upgrade_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ValidatorUtils.installApk(MainActivity.this, apkFile);
            }
        }).setNegativeButton(R.string.upgrade_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // Outside touches cannot dismiss the dialog; the user must choose upgrade now or later.
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        return true;
    }

    private void checkUpdate() {
        KLog.d("checkUpdate");

        // type 1 means new versions are never downloaded automatically
        int type = PrefsUtils.getInt(PreferenceKeys.autoDownloadTypeKey, 1);
        if (type == 1) {
            KLog.d("Never download new version apk");
            return;
        }

        // The result is dereferenced without a null check, so settings must be available before
        // initListeners runs.
        SettingData data = MyApp.getSettingData();
        String remoteVersion = data.androidVersion;
        if (TextUtils.isEmpty(remoteVersion)) {
            KLog.w("settingData.androidVersion is empty");
            return;
        }
        String localVersion = ValidatorUtils.getVersionName(this);
        if (TextUtils.isEmpty(localVersion)) {
            return;
        }
        // Versions are compared only for string equality, so any difference starts a download,
        // e.g. local "1.3" and remote "1.2".
        if (!localVersion.equals(remoteVersion)) {
            downloadApk(data.androidDownloadUrl, remoteVersion);
        } else {
            KLog.d("No new version found");
        }
    }

    @Override
    protected void initData() {
        initFragments();
    }

    public void initFragments() {
        fragments = new ArrayList<>(4);
        fragments.add(new HomeFragment());
        fragments.add(new BookFragment());
        fragments.add(new OrderFragment());
        fragments.add(new MineFragment());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.d("onDestroy");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so SwitchTabEvent posts made while this
        // screen is hidden are not delivered to it.
        registerEventBus(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterEventBus(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchEvent(SwitchTabEvent event) {
        // Moves the bottom bar, then applies the same status bar and refresh steps as a user tap.
        mBottomBarLayout.setCurrentItem(event.position);
        onTabSelected(event.position);
    }
}
