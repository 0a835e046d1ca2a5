/*
 * Singleton wrapper over the private "Profile" SharedPreferences that stores login credentials, a
 * token, eye-protection flags, audio logging settings, a time offset and a check-in id. Every
 * getter returns a fixed default when its key is absent. Every setter opens a fresh editor and
 * finishes with apply, so writes reach disk asynchronously but are visible to later reads in the
 * same process.
 */
package com.priradex.pelian.priradex_land;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * describe :管理用户数据
 **/
public class UserProfileManger {

    private static final String TAG = "UserProfileManger";
    private static final String FIRSTLOGIN = "firstlogin";
    private static final String IS_VOLUME_FILE_WRITE = "IS_VOLUME_FILE_WRITE";

    private static UserProfileManger instance;


    private Context context;
    private SharedPreferences preferences;
    private final Gson mGson;
    /**
     * Holds only the most recent editor; each setter replaces it before writing.
     */
    private SharedPreferences.Editor edit;

    /**
     * Created lazily on the first call, with a second null check under the class lock so that
     * concurrent first callers build only one instance.
     */
    public static UserProfileManger getInstance() {
        if (instance == null) {
            synchronized (UserProfileManger.class) {
                if (instance == null) {
                    instance = new UserProfileManger();
                }
            }

        }
        return instance;
    }

    private UserProfileManger() {
        // Depends on MyApplication.getInstance(), which is only set in onCreate, so the first
        // getInstance() call must come after the application is created.
        context = MyApplication.getInstance().getApplicationContext();

        preferences = context.getSharedPreferences("Profile", Context.MODE_PRIVATE);

        mGson = new Gson();

    }

    public String getToken() {

        // Empty string when no token has been saved.
        return preferences.getString("token", "");

    }

    public void setToken(String token) {
        edit = preferences.edit();
        edit.putString("token", token);
        edit.apply();

    }

    public boolean getIsFirstLogin() {

        // Reads the literal key "FIRSTLOGIN" and defaults to true, so a fresh install counts as a
        // first login.
        return preferences.getBoolean("FIRSTLOGIN", true);

    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        edit = preferences.edit();
        edit.putBoolean("FIRSTLOGIN", isFirstLogin);
        edit.apply();
    }


    /**
     * 护眼模式专用
     *
     * @return
     */
    public boolean getIsEye() {

        // Eye protection counts as on until it is explicitly turned off.
        return preferences.getBoolean("IsEye", true);

    }

    public void setIsEye(boolean isEye) {
        edit = preferences.edit();
        edit.putBoolean("IsEye", isEye);
        edit.apply();

    }

    /**
     * 护眼模式专用
     *
     * @return
     */
    public boolean getIslock() {

        return preferences.getBoolean("Islock", false);

    }

    /**
     * 护眼模式专用     二维码背景标识
     *
     * @param islock
     */
    public void setIslock(boolean islock) {
        edit = preferences.edit();
        edit.putBoolean("Islock", islock);
        edit.apply();

    }


    /**
     * 保存手机号和密码
     *
     * @param phone
     * @param passwd
     */
    public void setuser(String phone, String passwd) {
        // Phone and password go through one editor, so they are applied together.
        edit = preferences.edit();
        edit.putString("phone", phone);
        edit.putString("passwd", passwd);
        edit.apply();
    }

    /**
     * 保存密码
     *
     * @param passwd
     */
    public void setPasswd(String passwd) {

        edit = preferences.edit();
        edit.putString("passwd", passwd);
        edit.apply();
    }

    public String getPhone() {
        return preferences.getString("phone", "");
    }

    public String getPasswd() {

        return preferences.getString("passwd", "");
    }

    /**
     * 设置语音端日志上传有效音频配置
     */
    public void setTalkTimeConfig(int talkTimeConfig) {
        edit = preferences.edit();
        edit.putInt("talkTimeConfig", talkTimeConfig);
        edit.apply();
    }


    /**
     * The value is in milliseconds.
     */
    public int getTalkTimeConfig() {
        //默认15s
        return preferences.getInt("talkTimeConfig", 15000);
    }

    /**
     * 设置是否音量文件写到本地
     *
     * @param isVolumeFileWrite
     */
    public void setIsVolumeFileWrite(boolean isVolumeFileWrite) {
        edit = preferences.edit();
        edit.putBoolean(IS_VOLUME_FILE_WRITE, isVolumeFileWrite);
        edit.apply();

    }

    /**
     * 获取是否音量文件写到本地
     *
     * @return
     */
    public boolean getIsVolumeFileWrite() {
        return preferences.getBoolean(IS_VOLUME_FILE_WRITE, false);
    }

    /**
     * 设置时间位 offset
     *
     * @param timeOffset
     */
    private static final String TIME_OFFSET = "TIME_OFFSET";

    /**
     * Stored as a long; reads return 0 until it is set.
     */
    public void setTimeOffset(long timeOffset) {
        edit = preferences.edit();
        edit.putLong(TIME_OFFSET, timeOffset);
        edit.apply();
    }

    /**
     * 获取timeoffset
     *
     * @return
     */
    public long getTimeOffset() {
        return preferences.getLong(TIME_OFFSET, 0);
    }


    /**
     * 学生出入校打卡ID
     * @param
     *
     */
    private static final String ID = "id";
    public String getId() {

        return preferences.getString(ID, "");

    }

    public void setId(String id) {
        edit = preferences.edit();
        edit.putString(ID, id);
        edit.apply();

    }

}
