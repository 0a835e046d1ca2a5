/*
 * Hosts the app's home screen, which shows a class-list or personal-center fragment, keeps the
 * learner's profile fresh, offers app updates and uploads log files. onCreate sets the student id,
 * starts logging, registers for EventBus events and connectivity broadcasts, uploads old logs,
 * shows the class list, then calls the presenter's init and checkUpdate. Every onResume reloads
 * the profile through getInfo and then acts on any page jump that an EventMainTurn event recorded
 * in needTurn and turnPage. When a screen started with TEACHING_REQUEST_CODE returns, a new log is
 * started and uploadLog zips every log file except the names LogFileNameManager reports, posts the
 * zip, and on success deletes the uploaded logs.
 */
package com.priradex.kouyu.priradex_sdk.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.Constant;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseActivity;
import com.priradex.kouyu.priradex_sdk.bean.AndroidVersion;
import com.priradex.kouyu.priradex_sdk.bean.BannerList;
import com.priradex.kouyu.priradex_sdk.bean.BrandLeakage;
import com.priradex.kouyu.priradex_sdk.bean.ClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.MyInfo;
import com.priradex.kouyu.priradex_sdk.config.DirectoryConfig;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiClient2;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;
import com.priradex.kouyu.priradex_sdk.listener.NetWorkChangeReceiver;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventBrandLeadkage;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventInfo;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventMainTurn;
import com.priradex.kouyu.priradex_sdk.retrofit.download.DownloadUtil;
import com.priradex.kouyu.priradex_sdk.ui.Presenter.MainActivityPresenter;
import com.priradex.kouyu.priradex_sdk.ui.dialog.ActivityHtmlDialog;
import com.priradex.kouyu.priradex_sdk.ui.dialog.BannerDialog;
import com.priradex.kouyu.priradex_sdk.ui.dialog.MyInfoDialog;
import com.priradex.kouyu.priradex_sdk.ui.frgament.ClassListFragment;
import com.priradex.kouyu.priradex_sdk.ui.frgament.PersonlCenterFragment;
import com.priradex.kouyu.priradex_sdk.ui.frgament.StarRankWebFragment;
import com.priradex.kouyu.priradex_sdk.ui.view.MainActivityView;
import com.priradex.kouyu.priradex_sdk.util.CompareUtil;
import com.priradex.kouyu.priradex_sdk.util.FileUtil;
import com.priradex.kouyu.priradex_sdk.util.HandleBackUtil;
import com.priradex.kouyu.priradex_sdk.util.ZipUtil;
import com.priradex.kouyu.priradex_sdk.util.log.LogFileNameManager;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity<MainActivityPresenter> implements MainActivityView, View.OnClickListener {
    private static final String TAG = "MainActivity";
    /**
     * onActivityResult rolls and uploads logs only for this request code; other results pass
     * straight to super.
     */
    public static final int TEACHING_REQUEST_CODE = 2;
    private ClassInfo classInfo;
    ImageView ivAvatar, ivClasslist;
    ImageView ivPersonl;
    RelativeLayout rlClasslist, rlPersonl;
    private NetWorkChangeReceiver netWorkChangeReceiver;
    /**
     * The fragment now shown; switchFragment compares against it to skip re-showing the same tab
     * and hides it when replacing.
     */
    Fragment mCurrentFragment;
    MyInfo myInfo;
    private ProgressDialog dialog;
    /**
     * Rebuilt by each uploadLog call: mFileList holds the logs to zip, mKeepFileList the logs to
     * leave on disk.
     */
    private ArrayList<File> mFileList;
    private ArrayList<File> mKeepFileList;
    /**
     * Replaced by each uploadLog call, so each upload's callbacks capture their own copy instead
     * of reading this field later.
     */
    private volatile File mZipFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classlist);
        bindView();
        // The stored user id must be a decimal integer string, or parseInt throws and the screen
        // fails to start.
        InClassInfo.studentId = Integer.parseInt(UserProfileManger.getInstance().getId());
        LogUtil.init();
        // The guard matters because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        //注册网络监听广播
        netWorkChangeReceiver = new NetWorkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Uploading runs before the receiver is registered; an IOException is only logged, so the
        // screen still opens.
        try {
            uploadLog();
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.w(TAG, "className:" + "MainActivity" + " methodName:"
                    + "onCreate" + ":\t" + LogUtil.getStackTraceString(e));
        }
        registerReceiver(netWorkChangeReceiver, filter);
        String className = ClassListFragment.class.getName();
        rlClasslist.setSelected(true);
        rlPersonl.setSelected(false);
        if (className != null)
            switchFragment(className);
        // checkUpdate reads the static AndroidVersion fields and does nothing while latest_version
        // is null.
        mvpPresenter.init();
        checkUpdate();
    }

    /**
     * Set by onEvent(EventMainTurn) and read by needTurnTo on the next onResume: turnPage 1 opens
     * the star ranking, 2 the activity dialog, and any other value only clears the flag.
     */
    private boolean needTurn = false;
    private int turnPage = -1;

    private void bindView() {
        ivAvatar = findViewById(R.id.dz_iv_avatar);
        ivClasslist = findViewById(R.id.dz_iv_classlist);
        rlClasslist = findViewById(R.id.dz_rl_classlist);
        rlPersonl = findViewById(R.id.dz_rl_personl);
        ivPersonl = findViewById(R.id.dz_iv_personl);
        rlClasslist.setOnClickListener(this);
        ivAvatar.setOnClickListener(this);
        rlPersonl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String className;
        int id = v.getId();
        if (id == R.id.dz_rl_classlist) {
            className = ClassListFragment.class.getName();
            rlClasslist.setSelected(true);
            rlPersonl.setSelected(false);
            if (className != null)
                switchFragment(className);
        } else if (id == R.id.dz_iv_avatar) {
            new MyInfoDialog(this, myInfo).show();
        } else if (id == R.id.dz_rl_personl) {
            rlClasslist.setSelected(false);
            rlPersonl.setSelected(true);
            className = PersonlCenterFragment.class.getName();
            if (className != null)
                switchFragment(className);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.w(TAG, "onStart");
    }

    @Override
    protected MainActivityPresenter createPresenter() {
        return new MainActivityPresenter(this);
    }

    @Override
    protected void onResume() {
        LogUtil.w(TAG, "onResume");
        // The profile is fetched again on every resume, so changes made on other screens show up
        // when the user comes back.
        super.onResume();
        getInfo();
        //判断上课回来是否有跳转
        needTurnTo();
    }

    /**
     * If the package lookup fails, versionName stays null and is passed on as it is; an update is
     * offered only when CompareUtil.compareVersion returns -1 for the installed and latest
     * versions.
     */
    void checkUpdate() {
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtil.w(TAG, "当前系统版本" + versionName + "app最后版本号是：" + AndroidVersion.latest_version);
        if (AndroidVersion.latest_version == null)
            return;
        if (CompareUtil.compareVersion(versionName, AndroidVersion.latest_version) == -1) {
            final String url = AndroidVersion.url;
            showDialog("有新的升级", TextUtils.isEmpty(AndroidVersion.update_info) ? "有新版本更新，快去更新体验吧" : AndroidVersion.update_info, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // getInstallAppIntent returns null when no downloaded file exists for the url,
                    // so the package is downloaded first; otherwise the existing file is installed
                    // at once. The progress dialog is kept in a field because the download
                    // callbacks update and dismiss it.
                    if (getInstallAppIntent(url) == null) {
                        MainActivity.this.dialog = showProgressDialog("应用下载中…", false, null, null);
                        downloadApp(url);
                    } else
                        startActivity(getInstallAppIntent(url));
                }
            }, "立即安装", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }, "忽略", true);
        }
    }


    /**
     * Returns null when DownloadUtil has no local file for the url; otherwise builds a view intent
     * for the package file, launched as a new task.
     */
    public Intent getInstallAppIntent(String url) {
        File file = DownloadUtil.getFileByUrl(url);
        if (file == null)
            return null;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        // 判断版本大于等于7.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            data = Uri.fromFile(file);


        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(this, "com.priradex.pelian.priradex_land.fileprovider", file);

        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private void downloadApp(final String url) {
        // An empty url still dismisses the progress dialog, which checkUpdate shows before calling
        // here.
        if (TextUtils.isEmpty(url)) {
            dialog.dismiss();
            return;
        }
        // The file is saved to DownloadUtil.getFilePath(url), the place getInstallAppIntent looks,
        // and a failed transfer is retried up to three times before error is called.
        FileDownloader.setup(this);
        FileDownloader.getImpl().create(url)
                .setPath(DownloadUtil.getFilePath(url))
                .setAutoRetryTimes(3)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        LogUtil.w(TAG, "soFarBytes" + soFarBytes + "--totalBytes:" + totalBytes);
                        // totalBytes is 0 or less when the size is unknown, so no percentage is
                        // set; the long math keeps soFarBytes * 100 from overflowing an int, e.g.
                        // 5,000,000 of 20,000,000 bytes gives 500,000,000 / 20,000,000 = 25.
                        if (totalBytes > 0)
                            dialog.setProgress((int) (soFarBytes * 100L / totalBytes));
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        dialog.dismiss();
                        // After completion the file exists at the download path, so
                        // getInstallAppIntent finds it and the installer opens.
                        startActivity(getInstallAppIntent(url));
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        dialog.dismiss();
                        toast("下载错误，请重新尝试");
                    }
                }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.w(TAG, "requestCode:" + requestCode + "  resultCode:" + resultCode);
        if (requestCode == TEACHING_REQUEST_CODE) {
            LogUtil.w(TAG, "从上课界面回到了课表界面");
            //开始一个新的日志文件,并且上传上一个文件
            createLogFileAndUpload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createLogFileAndUpload() {
        LogUtil.d(TAG, "createLogFileAndUpload");
        // A new log is started before uploading, so the upload sees the file names
        // LogFileNameManager reports after the switch.
        LogUtil.makeNewLog();
        //直接上传上次的log文件,如果有的话
        try {
            uploadLog();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sorts the entries of the log directory: names matching keepFile stay on disk, all others go
     * into one zip that is posted to Constant.logUrl. It returns early when the directory is
     * missing or empty or nothing is left to upload, and deletes the zip when zipping fails.
     */
    public void uploadLog() throws IOException {
        File dir = new File(DirectoryConfig.DIR_LOGS);
        mFileList = new ArrayList<>();
        mKeepFileList = new ArrayList<>();

        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                String fileName = file.getName();
                if (null != fileName) {
                    if (keepFile(fileName)) {
                        mKeepFileList.add(file);
                    } else {
                        mFileList.add(file);
                    }
                }
            }

            // The list was just created, so this branch means every file in the directory matched
            // keepFile.
            if (mFileList == null || mFileList.size() == 0) {
                LogUtil.d("LandiServiceManager", "当前没有需要上传的日志文件");
                return;
            }

            mZipFile = FileUtil.getActionZipFile();
            if (null != mZipFile)
                LogUtil.d("LandiServiceManager", mZipFile.getName());
            try {
                ZipUtil.zipFiles(mFileList, mZipFile);
            } catch (Exception e) {
                LogUtil.e("LandiServiceManager", "uploadLogFile:" + LogUtil.getStackTraceString(e));
                e.printStackTrace();
                deleteZipFile();
                return;
            }
        } else {
            return;
        }
        LogUtil.w(TAG, "zip finished,upload log");
        RequestBody reqFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), mZipFile);
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("uploadFile[]", mZipFile.getName(), reqFile);
        // This upload's own zip and kept files: a later upload replaces the fields.
        final File zip = mZipFile;
        final List<File> keep = mKeepFileList;
        addSubscription(ApiClient2.retrofit().create(ApiStores.class).upload(Constant.logUrl, body), new ApiCallback<Void>() {
            @Override
            public void onSuccess(Void model) {
                // On success every file under the log directory is deleted except the kept files
                // captured for this upload; subdirectories are walked but not removed.
                deleteFileKeepDir(new File(DirectoryConfig.DIR_LOGS), keep);
                LogUtil.w(TAG, "className:" + "MainPresenter" + " methodName:"
                        + "onSuccess" + ":\t" + "upload log success");
                zip.delete();
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.w(TAG, "className:" + "MainPresenter" + " methodName:"
                        + "onFailure" + "\t" + "msg:" + msg);
                zip.delete();
            }

            @Override
            public void onFinish() {
                // The zip is deleted in onFinish as well as in onSuccess and onFailure; a second
                // delete on a file already gone just returns false.
                zip.delete();
            }
        });
    }

    public void setClassInfo(ClassInfo classInfo) {
        this.classInfo = classInfo;
    }

    /**
     * Any exception is swallowed, including the NullPointerException when no zip file was ever
     * set.
     */
    public void deleteZipFile() {
        try {
            mZipFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件，但是保留一些文件
     *
     * @param file        文件，或则文件夹
     * @param keepFiles 需要保存的文件
     */
    public static void deleteFileKeepDir(File file, List<File> keepFiles) {

        LogUtil.d(TAG, "deleteFileKeepDir  file=" + file);
        if (null == file || !file.exists()) {
            return;
        }

        // Directories are only walked; plain files are removed one by one, so the directory tree
        // itself stays in place.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                deleteFileKeepDir(f, keepFiles);
            }
        } else {

            // File.equals compares path strings, so a file is kept only if its path matches a kept
            // entry exactly; here both come from listFiles on the same directory.
            if (keepFiles != null && keepFiles.contains(file)) {
                LogUtil.d(TAG, "deleteFileKeepDir, file is in fileskeep list");
                return;
            }
            file.delete();
        }
    }

    /**
     * True when the name equals any of the three log file names LogFileNameManager reports at this
     * moment.
     */
    private boolean keepFile(String name) {
        LogFileNameManager manager = LogFileNameManager.getInstance();
        String agoraFileName = manager.getAgoraFileName();
        String appFileName = manager.getAppFileName();
        String eventFileName = manager.getAppEventFileName();
        return TextUtils.equals(name, agoraFileName) || TextUtils.equals(appFileName, name) || TextUtils.equals(eventFileName, name);
    }

    /**
     * Shows the loading view, fetches the profile with the saved token, and hides the loading view
     * in onFinish whether the call succeeds or fails.
     */
    public void getInfo() {
        showLoading();
        addSubscription(ApiClient.retrofit().create(ApiStores.class).getInfo(UserProfileManger.getInstance().getToken()), new ApiCallback<MyInfo>() {
            @Override
            public void onSuccess(MyInfo myInfo) {
                // The server can answer with a failure flag, in which case its error message is
                // shown and the cached profile is left as it was.
                if (myInfo.isSuccess()) {
                    MainActivity.this.myInfo = myInfo;
                    MyInfo.DataBean data = myInfo.getData();
                    if (null != data) {
                        // These static InClassInfo fields share the profile with other screens;
                        // the avatar image is loaded into the top bar.
                        InClassInfo.leftNormalClsHour = data.getClassHour().getLeftNormalClsHour();
                        InClassInfo.totalStar = data.getTotalStar();
                        InClassInfo.avatar = data.getAvatar();
                        InClassInfo.name = data.getNickname();
                        Glide.with(MainActivity.this).load(data.getAvatar()).skipMemoryCache(false).dontAnimate().into(ivAvatar);
                    }
                } else {
                    toast(myInfo.getErrorMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                toast(msg);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            unregisterReceiver(netWorkChangeReceiver);
        } catch (IllegalArgumentException e) {
            // Only the "Receiver not registered" case is ignored, e.g. when onCreate failed before
            // registerReceiver; any other IllegalArgumentException is rethrown.
            if (!e.getMessage().contains("Receiver not registered")) {
                throw e;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // HandleBackUtil gets the first chance to consume Back; the default behaviour runs only
        // when it does not.
        boolean handleBackPress = HandleBackUtil.handleBackPress(this);
        if (!handleBackPress) {
            super.onBackPressed();
        }
    }

    /**
     * Fragments are tagged with their class name. The tab is left alone only when its tagged
     * fragment is the current one; otherwise a fresh instance replaces the container's contents,
     * so fragment state is not reused between switches.
     */
    private void switchFragment(String className) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(className);
        if (fragment != null && fragment == mCurrentFragment) {
            return;
        }
        fragment = Fragment.instantiate(this, className);
        fm.beginTransaction().replace(R.id.fragment_content, fragment, className).commit();
        if (mCurrentFragment != null) {
            fm.beginTransaction().hide(mCurrentFragment).commit();
        }
        mCurrentFragment = fragment;
    }

    /**
     * Runs once per resume and always clears the flag after acting, so a recorded jump happens at
     * most once.
     */
    private void needTurnTo() {
        if (needTurn) {
            switch (turnPage) {
                case 1:
                    //跳转到学生排行榜
                    showStarsRank();
                    break;
                case 2:
                    //展示活动页面
                    showActivityDialog();
                    break;
            }
            needTurn = false;
            turnPage = -1;
        }
    }

    private void showStarsRank() {
        Fragment mFragment = new StarRankWebFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The ranking goes on the back stack so Back returns to the tab below it; mCurrentFragment
        // is not changed.
        transaction.replace(R.id.fragment_content, mFragment).addToBackStack(null).commit();
    }

    public void showActivityDialog() {
        new ActivityHtmlDialog(this).show();
    }

    /**
     * Updates the cached profile in place so MyInfoDialog shows the new values without a reload;
     * ignored until a profile has been loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventInfo eventInfo) {
        LogUtil.w(TAG, "个人信息改变");
        if (myInfo == null) return;
        myInfo.data.setBirthday(eventInfo.birthday);
        myInfo.data.setNickname(eventInfo.name);
        myInfo.data.setSex(eventInfo.sex);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMainTurn eventMainTurn) {
        LogUtil.w(TAG, "主页翻页");
        needTurn = true;
        turnPage = eventMainTurn.getTo();
    }

    @Override
    public void onBannerListGot(BannerList bannerList) {
        new BannerDialog(this, bannerList.getData()).show();
    }

    @Override
    public void getBrandLeakageSuccess(HashMap<String, BrandLeakage.DataBean> hashMap) {
        EventBus.getDefault().post(new EventBrandLeadkage(hashMap));
    }
}
