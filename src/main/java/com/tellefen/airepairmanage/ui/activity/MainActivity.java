/*
 * Main screen after login: a drawer menu shows the stored user profile and switches the central
 * frame between the task list and the reminder list, while the toolbar icons open task creation
 * and search. onCreate must run initView before initData and addListener, which use the found
 * views, and initLocation before onStart, which starts the location client. On launch it also acts
 * on JPush extras in the intent, polls location until a city is stored, and checks for a new
 * version. Chosen updates are downloaded with progress in a notification and installed only if
 * their signature matches the running app's.
 */
package com.tellefen.airepairmanage.ui.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tellefen.airepairmanage.AiRepairApplication;
import com.tellefen.airepairmanage.AppManager;
import com.tellefen.airepairmanage.Constants;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.base.BaseFragmentActivity;
import com.tellefen.airepairmanage.base.IChangeTaskCountListener;
import com.tellefen.airepairmanage.entity.JpushModel;
import com.tellefen.airepairmanage.entity.UpdateInfoModel;
import com.tellefen.airepairmanage.entity.VersionModel;
import com.tellefen.airepairmanage.ui.fragment.RemindFragment;
import com.tellefen.airepairmanage.ui.fragment.TaskFragment;
import com.tellefen.airepairmanage.util.FlowLayout;
import com.tellefen.airepairmanage.util.GsonTools;
import com.tellefen.airepairmanage.util.HttpUtil;
import com.tellefen.airepairmanage.util.LogUtil;
import com.tellefen.airepairmanage.util.ToastUtil;
import com.tellefen.airepairmanage.util.VersionUtil;
import com.tellefen.airepairmanage.view.CustomDialog;
import com.tellefen.airepairmanage.view.ReceiveTaskDialog;
import com.tellefen.airepairmanage.view.UpdateVersionDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description:主界面
 */

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, IChangeTaskCountListener, RemindFragment.OnRemindHintChangeListener {

    /**
     * Log tag used by the version check and download callbacks.
     */
    private String TAG = "MainActivity";
    private ImageView iv_show_menu;
    private ImageView iv_create_task;
    private ImageView iv_search_task;
    private ImageView iv_head_img;
    private ImageView iv_remind_hint;
    private ImageView iv_task_remind_hint;
    private TextView tv_main_title;
    private DrawerLayout drawer_layout;
    private RelativeLayout rl_left_menu;
    private TextView tv_company_name;
    private TextView tv_user_name;
    private TextView tv_auth_name;
    private FlowLayout fl_user_group;
    private RelativeLayout rl_task_manage;
    private RelativeLayout rl_task_remind;
    private RelativeLayout rl_spread;
    private LinearLayout ll_exit;
    /**
     * Created in initLocation, started in onStart, stopped in onStop and by the listener once a
     * city arrives.
     */
    private LocationClient locationClient;
    private MyLocationListener locationListener;
    private TaskFragment taskFragment;
    /**
     * Holds the launch intent's extras; cleared together with the intent's extras once an
     * emergency or rejected task dialog is confirmed.
     */
    private Bundle bundle = null;  //存储JPush推送过来的数据信息

    //双击返回键退出
    private long mExitTime;

    //动态更新版本的通知栏
    private NotificationManager manager = null;
    /**
     * Both stay null until the user accepts an update; they are created in the dialog's click
     * handler before the download starts, so the progress callbacks always find them set.
     */
    private NotificationCompat.Builder builder = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views are looked up first because initData, addListener and the fragment switch all use
        // these fields.
        initView();
        initData();
        initLocation();     //获取定位信息
        addListener();
        initLeftMenu();

        // On recreation the fragment manager restores the shown fragment itself, and
        // onAttachFragment picks up a restored task fragment, so a new one is only added on a
        // fresh start.
        if (savedInstanceState == null) {
            showTaskFragment();
        }

        Intent intent = getIntent();
        bundle = intent.getExtras();

        if (bundle != null) {
            String extraMessage = bundle.getString(JPushInterface.EXTRA_EXTRA);
            final String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
            // The JPush custom payload is JSON parsed into a JpushModel; its type picks the
            // reaction, and any other type does nothing.
            final JpushModel jpushModel = GsonTools.changeJsonToBean(extraMessage, JpushModel.class);
            if (jpushModel != null) {
                if ("emergency".equals(jpushModel.getType()) || "rejected".equals(jpushModel.getType())) {
                    ReceiveTaskDialog.showReceiveTaskDialog(this, alert, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing the intent's extras means a recreated activity, which reads
                            // the same intent, finds no extras and doesn't show the dialog again.
                            bundle = null;
                            getIntent().replaceExtras((Bundle) null);
                            dialog.dismiss();
                            Intent intent = new Intent(MainActivity.this, TaskDetailActivity.class);
                            intent.putExtra("taskId", jpushModel.getList_id());
                            startActivity(intent);
                        }
                    });
                } else if ("getworklist".equals(jpushModel.getType())) {
                    //抢单消息
                    Intent intent1 = new Intent(this, RobTaskActivity.class);
                    // Grab-order pushes go straight to the grab list with no dialog and no task
                    // id.
                    startActivity(intent1);
                }
            }
        }

        //检查版本更新
        queryVersionInfo(VersionUtil.getVersionCode(this));
    }


    @Override
    protected void initView() {
        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        iv_show_menu = (ImageView) findViewById(R.id.iv_show_menu);
        iv_create_task = (ImageView) findViewById(R.id.iv_create_task);
        iv_search_task = (ImageView) findViewById(R.id.iv_search_task);
        iv_head_img = (ImageView) findViewById(R.id.iv_head_img);
        iv_remind_hint = (ImageView) findViewById(R.id.iv_remind_hint);
        iv_task_remind_hint = (ImageView) findViewById(R.id.iv_task_remind_hint);
        tv_main_title = (TextView) findViewById(R.id.tv_main_title);
        tv_company_name = (TextView) findViewById(R.id.tv_company_name);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_auth_name = (TextView) findViewById(R.id.tv_auth_name);
        rl_left_menu = (RelativeLayout) findViewById(R.id.rl_left_menu);
        rl_task_manage = (RelativeLayout) findViewById(R.id.rl_task_manage);
        rl_task_remind = (RelativeLayout) findViewById(R.id.rl_task_remind);
        rl_spread = (RelativeLayout) findViewById(R.id.rl_spread);
        fl_user_group = (FlowLayout) findViewById(R.id.fl_user_group);
        ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
    }

    @Override
    protected void initData() {
        // The portrait is loaded only when a URL is stored; otherwise the layout's default image
        // stays.
        if (!TextUtils.isEmpty(Setting.getPortrait())) {
            x.image().bind(iv_head_img, Setting.getPortrait(), HttpUtil.getImageOptions(R.mipmap.head_img, true, 0));
        }

        tv_company_name.setText(Setting.getCompanyName());
        tv_user_name.setText(Setting.getUserName());
        tv_auth_name.setText(Setting.getAuthName());

        // Same rule as changeRemindHint: only the string "1" shows both hint dots, and anything
        // else, empty included, hides them.
        if (!TextUtils.isEmpty(Setting.getHaveMsgs()) && Setting.getHaveMsgs().equals("1")) {
            iv_remind_hint.setVisibility(View.VISIBLE);
            iv_task_remind_hint.setVisibility(View.VISIBLE);
        } else {
            iv_remind_hint.setVisibility(View.GONE);
            iv_task_remind_hint.setVisibility(View.GONE);
        }

        //获取用户的团队信息
        String groupName = Setting.getGroups();
        if (!TextUtils.isEmpty(groupName)) {
            // Groups are stored as one comma-separated string, e.g. "A,B" gives two tags; a string
            // of only commas splits into an empty array and adds none.
            String[] groupNames = groupName.split(",");
            if (groupNames != null && groupNames.length > 0) {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                for (int i = 0; i < groupNames.length; i++) {
                    TextView tv = (TextView) layoutInflater.inflate(R.layout.text_view_group, fl_user_group, false);
                    tv.setText(groupNames[i]);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // setMargins takes pixels, so each tag gets a 3 px gap on every side, while
                    // its text size is set in dp.
                    lp.setMargins(3, 3, 3, 3);
                    tv.setLayoutParams(lp);
                    fl_user_group.addView(tv);
                }
            }
        }
    }

    @Override
    protected void addListener() {
        iv_show_menu.setOnClickListener(this);
        iv_create_task.setOnClickListener(this);
        iv_search_task.setOnClickListener(this);
        rl_task_manage.setOnClickListener(this);
        rl_task_remind.setOnClickListener(this);
        rl_spread.setOnClickListener(this);
        ll_exit.setOnClickListener(this);
    }

    private void initLeftMenu() {

    }

    @Override
    public void onClick(View v) {
        // Drawer items swap the fragment in place; toolbar icons open separate activities.
        switch (v.getId()) {
            case R.id.iv_show_menu:
                drawer_layout.openDrawer(rl_left_menu);
                break;
            case R.id.iv_create_task:   //创建工单
                Intent intent1 = new Intent(this, CreateTaskActivity.class);
                startActivity(intent1);
                break;
            case R.id.iv_search_task:   //搜索工单
                Intent intent2 = new Intent(this, SearchTaskActivity.class);
                startActivity(intent2);
                break;
            case R.id.rl_task_manage:
                showTaskFragment();
                break;
            case R.id.rl_task_remind:
                showRemindFragment();
                break;
            case R.id.rl_spread:
                Intent intent3 = new Intent(this, SpreadActivity.class);
                startActivity(intent3);
                break;
            case R.id.ll_exit:
                exitLogin();
                break;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // A task fragment that the fragment manager restores on recreation is kept here too, so
        // changeTaskCount always has the one shown.
        if (fragment instanceof TaskFragment) {
            taskFragment = (TaskFragment) fragment;
        }
    }

    private void showTaskFragment() {
        // A new TaskFragment is made on each call and stored so changeTaskCount reaches the one
        // now shown; it is not put on the back stack.
        taskFragment = new TaskFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.frame_layout, taskFragment).commit();
        tv_main_title.setText("工单列表");
        // Task creation is offered to users whose issys is "1" or whose rules string contains
        // "Worklist/add"; INVISIBLE keeps the icon's space so the toolbar layout doesn't shift.
        if ("1".equals(Setting.getIssys()) || (!TextUtils.isEmpty(Setting.getRules()) && Setting.getRules().contains("Worklist/add"))) {
            iv_create_task.setVisibility(View.VISIBLE);
        } else {
            iv_create_task.setVisibility(View.INVISIBLE);
        }
        iv_search_task.setVisibility(View.VISIBLE);

        drawer_layout.closeDrawers();
    }


    private void showRemindFragment() {
        RemindFragment fragment = new RemindFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Unlike the task list, this replacement is added to the back stack.
        fragmentManager.beginTransaction().replace(R.id.frame_layout, fragment).addToBackStack(null).commit();
        tv_main_title.setText("提醒");
        iv_create_task.setVisibility(View.INVISIBLE);
        iv_search_task.setVisibility(View.INVISIBLE);
        drawer_layout.closeDrawers();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isExit = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // mExitTime starts at 0, so the first back press always only shows the toast; a second
            // press within 2000 ms finishes, e.g. presses at 10000 and 11500 ms exit, at 10000 and
            // 12500 ms only toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastUtil.textToast(getApplicationContext(), "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // The back key is consumed here in both branches without calling super; other keys get
            // the default handling.
            isExit = true;
        } else {
            isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started again each time the screen becomes visible, so the city is refreshed even after
        // the listener stopped the client.
        if (!locationClient.isStarted()) {
            locationClient.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping on stop keeps location updates from running while the screen is hidden.
        locationClient.stop();
    }


    //初始化定位
    private void initLocation() {
        // Without GPS and with a 5000 ms scan span, the client keeps delivering fixes every five
        // seconds until the listener stops it.
        locationClient = new LocationClient(this);
        locationListener = new MyLocationListener();
        locationClient.registerLocationListener(locationListener);
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setCoorType("bd09ll");      //bd09ll,bd09,gcj02
        locationOption.setIsNeedAddress(true);      //是否需要地址信息
        locationOption.setOpenGps(false);           //是否打开gps进行定位
        locationOption.setScanSpan(5000);           //定位时间间隔
        locationClient.setLocOption(locationOption);
    }

    @Override
    public void changeRemindHint(String isShow) {
        // Called by RemindFragment when its unread state changes, keeping the menu and item hint
        // dots in step.
        if ("1".equals(isShow)) {
            iv_remind_hint.setVisibility(View.VISIBLE);
            iv_task_remind_hint.setVisibility(View.VISIBLE);
        } else {
            iv_remind_hint.setVisibility(View.GONE);
            iv_task_remind_hint.setVisibility(View.GONE);
        }
    }

    /**
     * Description:退出登陆
     */
    private void exitLogin() {
        CustomDialog.confirmDialog(this, "确定要退出吗?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Stored preferences are cleared before the login screen starts, then the app
                // manager exits using this activity.
                Setting.cleanAllPreference();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                AppManager.getAppManager().exitApp(MainActivity.this);
            }
        });
    }

    /**
     * Description:查询版本更新信息
     *
     * @param currentVersionCode
     */
    private void queryVersionInfo(String currentVersionCode) {
        // The current version code is posted to the server, and the reply decides whether an
        // update dialog appears.
        RequestParams params = new RequestParams(Constants.GET_VERSION_INFO);
        params.addBodyParameter("versionCode", currentVersionCode);
        HttpUtil.post(params, new HttpUtil.MyCallBack<String>() {
            @Override
            public void onSuccess(String data) {
                LogUtil.i(TAG, "应用程序版本信息获取成功:" + data);
                if (!TextUtils.isEmpty(data)) {
                    UpdateInfoModel updateInfoModel = GsonTools.changeJsonToBean(data, UpdateInfoModel.class);
                    // Only a reply whose code is the string "200" counts; any other reply, an
                    // empty one or a parse result of null is ignored without a message.
                    if (updateInfoModel != null && "200".equals(updateInfoModel.getCode())) {
                        LogUtil.i(TAG, "应用程序版本信息获取成功:" + data);
                        final VersionModel versionModel = updateInfoModel.getResult();
                        if (versionModel != null) {
                            // No local version comparison is made: any non-null result shows the
                            // dialog, and the download starts only from its confirm button.
                            UpdateVersionDialog.showUpdateVersionDialog(MainActivity.this, "更新版本:" + versionModel.getVersion(),
                                    versionModel.getUpdateDescription(), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            LogUtil.i(TAG, "下载更新:");
                                            manager = (NotificationManager) AiRepairApplication.getInstance().getSystemService(NOTIFICATION_SERVICE);
                                            builder = new NotificationCompat.Builder(MainActivity.this);
                                            builder.setContentTitle("下载中...");
                                            builder.setSmallIcon(R.mipmap.logo);

                                            // A fresh timestamped path is chosen for each
                                            // download.
                                            String path = getAppUpdateSavePath();
                                            RequestParams params = new RequestParams(versionModel.getDownloadURL());
                                            HttpUtil.downloadFile(params, path, new Callback.ProgressCallback<File>() {
                                                @Override
                                                public void onWaiting() {
                                                }

                                                @Override
                                                public void onStarted() {
                                                }

                                                @Override
                                                public void onLoading(long total, long current, boolean isDownloading) {
                                                    // The percent uses doubles, e.g. 500000 of 2000000
                                                    // bytes gives 0.25 * 100 = 25%.
                                                    builder.setContentText("下载了" + (int) ((double) current / (double) total * 100) + "%");
                                                    // The cast applies before the division, so 2000000
                                                    // and 500000 become a bar of max 20000 with progress
                                                    // 5000; the same fixed id is reused so each update
                                                    // replaces the last notification.
                                                    builder.setProgress((int) total / 100, (int) current / 100, false);
                                                    manager.notify(12582, builder.build());     //发送更新通知
                                                }

                                                @Override
                                                public void onSuccess(File result) {
                                                    LogUtil.i(TAG, "最新版本下载成功！");
                                                    builder.setContentText("下载成功");
                                                    // The progress notification is removed on success
                                                    // and on error, so the text set just before it isn't
                                                    // shown.
                                                    manager.cancel(12582);
                                                    // The downloaded package is installed only if its
                                                    // signing matches this app; otherwise the file is
                                                    // deleted so it can't be installed from storage
                                                    // later.
                                                    if (hasSameSignatureAsApp(result)) {
                                                        installApk(result);
                                                    } else {
                                                        LogUtil.i(TAG, "安装包校验失败！");
                                                        ToastUtil.textToast(getApplicationContext(), "安装包校验失败");
                                                        result.delete();
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable ex, boolean isOnCallback) {
                                                    builder.setContentText("下载失败");
                                                    manager.cancel(12582);
                                                    LogUtil.i(TAG, "最新版本下载失败！");
                                                }

                                                @Override
                                                public void onCancelled(CancelledException cex) {
                                                }

                                                @Override
                                                public void onFinished() {
                                                }
                                            });
                                        }
                                    });
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
            }
        });
    }

    /**
     * 获取应用的保存路径
     *
     * @return
     */
    private String getAppUpdateSavePath() {
        // The name carries a second-resolution timestamp, so two downloads started in the same
        // second would share one path.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String path = "";
        // External storage is used when mounted; otherwise the path falls back to the data
        // directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().getPath();
        } else {
            path = Environment.getDataDirectory().getPath();
        }
        // Result has the form <storage root>/aiRepairManage_<yyyyMMddHHmmss>.apk.
        return path + File.separator + "aiRepairManage_" + sdf.format(new Date()) + ".apk";
    }

    private boolean hasSameSignatureAsApp(File file) {
        // A missing file, an unreadable archive, an archive without signatures, or one with
        // another package name all fail the check.
        if (file == null || !file.exists()) {
            return false;
        }
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so both packages must have the
            // same signatures in the same order; an installed package with no signatures also
            // fails.
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 自动安装apk
     *
     * @param file
     */
    protected void installApk(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // A file URI typed as a package archive hands the APK to the system installer; the user
        // still confirms the install.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

    @Override
    public void changeTaskCount(int state,int count) {
        // state is used directly as the tab position, so it must be within the task fragment's tab
        // count. taskFragment is the one attached last, by showTaskFragment or by a recreation.
        TextView tv_num = (TextView) taskFragment.tabLayout.getTabAt(state).getCustomView().findViewById(R.id.tv_num);
        // Sets the tab's count badge, e.g. state 1 and count 5 write "5" into the second tab's
        // tv_num.
        tv_num.setText(String.valueOf(count));
    }

    /**
     * Stops the client after the first fix with a non-empty city; fixes with no city leave it
     * running, so it retries at the next scan interval.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            //百度地图定位获取的数据
            if (!TextUtils.isEmpty(bdLocation.getCity())) {
                //去掉获取的市的最后一个字符"市"字，例如:沈阳市 --> 沈阳
                String city = bdLocation.getCity().substring(0, bdLocation.getCity().length() - 1);
                // The shortened city is kept in settings for use outside this screen.
                Setting.setCity(city);
                locationClient.stop();
            }
        }
    }
}
