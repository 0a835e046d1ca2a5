/*
 * Persists user session data and settings as key/value pairs in the private "Profile"
 * SharedPreferences file, behind a lazily created singleton. Each setter opens a fresh editor,
 * keeps it in the shared edit field and commits with apply(). The write is therefore visible to
 * getters at once, while the disk write happens asynchronously. Getters return fixed defaults when
 * a key is missing. Brand placement data is stored as one Gson JSON string and rebuilt on demand
 * into an in-memory map keyed by module, page and position.
 */
package com.priradex.kouyu.priradex_sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.priradex.kouyu.priradex_sdk.bean.BrandLeakage;
import com.google.gson.Gson;

import java.util.HashMap;

public class UserProfileManger {
    private static final String TAG = "UserProfileManger";

    private static final String FIRSTLOGIN = "firstlogin";
    private static final String ID = "id";
    private HashMap<String, BrandLeakage.DataBean> mBrandLeakageHashMap;
    /**
     * Key under which setBrandLeakage stores its JSON; the text is used as written, so changing it
     * would leave previously stored data unread.
     */
    private static final String BRANDLEAKAGE = "brandleadage";
    private static final String SHOW_STARS_RANK_TIME = "show_stars_rank_time";
    private final Gson mGson;
    private  Context context;
    private  SharedPreferences preferences;
    private SharedPreferences.Editor edit;

    private static final String IS_VOLUME_FILE_WRITE = "IS_VOLUME_FILE_WRITE";
    private static final String TIME_OFFSET = "TIME_OFFSET";

    /**
     * 获得单例对象
     */
    private static UserProfileManger instance;

    /**
     * The outer null check skips the lock once the instance exists; the inner one stops two
     * threads that both passed the outer check from each building an instance.
     */
    public static UserProfileManger getInstance(){
        if(null == instance){
            synchronized(UserProfileManger.class){
                if(null == instance){
                    instance = new UserProfileManger();
                }
            }
        }
        return instance;
    }


    /**
     * Needs MyApplication.getInstance() to return a non-null Context, so the provider context must
     * be set before the first call to getInstance here.
     */
    private UserProfileManger() {
        mGson = new Gson();
        context = MyApplication.getInstance().getApplicationContext();
        preferences = context.getSharedPreferences("Profile", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString("token", "");
    }


    public void setToken(String token) {
        edit = preferences.edit();
        edit.putString("token", token);
        edit.apply();
    }

    public boolean getIsFirstLogin() {
        // Defaults to true, so a fresh install counts as a first login until
        // setIsFirstLogin(false) is called.
        return preferences.getBoolean("FIRSTLOGIN", true);
    }


    public void setIsFirstLogin(boolean isFirstLogin) {
        edit = preferences.edit();
        edit.putBoolean("FIRSTLOGIN", isFirstLogin);
        edit.apply();
    }

    public boolean getIsEye() {
        return preferences.getBoolean("IsEye", true);
    }


    public void setIsEye(boolean isEye) {
        edit = preferences.edit();
        edit.putBoolean("IsEye", isEye);
        edit.apply();
    }

    public int getCourseDialog() {
        return preferences.getInt("COURSEDIALOG", 0);
    }


    public void setCourseDialog(int courseDialog) {
        edit = preferences.edit();
        edit.putInt("COURSEDIALOG", courseDialog);
        edit.apply();
    }

    public boolean getIslock() {
        return preferences.getBoolean("Islock", false);
    }


    public void setIslock(boolean islock) {
        edit = preferences.edit();
        edit.putBoolean("Islock", islock);
        edit.apply();
    }


    /**
     * Both values go through one editor, so they are committed together in a single apply.
     */
    public void setuser(String phone, String passwd) {
        edit = preferences.edit();

        edit.putString("phone", phone);
        edit.putString("passwd", passwd);
        edit.apply();
    }

    public void setPasswd(String passwd) {
        edit = preferences.edit();
        edit.putString("passwd", passwd);
        edit.apply();
    }

    public void setPhone(String phone) {
        edit = preferences.edit();
        edit.putString("phone", phone);
        edit.apply();
    }

    public String getPhone() {
        return preferences.getString("phone", "");
    }

    public String getPasswd() {
        return preferences.getString("passwd", "");
    }

    public void setTalkTimeConfig(int talkTimeConfig) {
        edit = preferences.edit();
        edit.putInt("talkTimeConfig", talkTimeConfig);
        edit.apply();
    }

    public int getTalkTimeConfig() {
        // Falls back to 15000 when no value has been stored.
        return preferences.getInt("talkTimeConfig", 15000);
    }

    public boolean getIsVolumeFileWrite() {
        return preferences.getBoolean(IS_VOLUME_FILE_WRITE, false);
    }

    public void setIsVolumeFileWrite(boolean isWriting) {
        edit = preferences.edit();
        edit.putBoolean(IS_VOLUME_FILE_WRITE, isWriting);
        edit.apply();
    }

    public void setTimeOffset(long timeOffset) {
        edit = preferences.edit();
        edit.putLong(TIME_OFFSET, timeOffset);
        edit.apply();
    }

    /**
     * 时间偏移量，用于修正时间
     */
    public long getTimeOffset() {
        // Defaults to 0 when never stored, which applies no correction.
        return preferences.getLong(TIME_OFFSET, 0);
    }

    public String getId() {
        return preferences.getString(ID, "");
    }

    public void setId(String id) {
        edit = preferences.edit();
        edit.putString(ID, id);
        edit.apply();
    }

    public void setShowStarsRankTimes(int times) {
        edit = preferences.edit();
        edit.putInt(SHOW_STARS_RANK_TIME, times);
        edit.apply();
    }

    public int getShowStarsRankTimes() {
        return preferences.getInt(SHOW_STARS_RANK_TIME, 0);
    }

    /**
     * Replaces the whole stored JSON but leaves the cached map untouched, so only
     * getBrandLeakage(true) will reflect the new data.
     */
    public void setBrandLeakage(BrandLeakage brandLeakage) {
        String json = new Gson().toJson(brandLeakage);
        edit = preferences.edit();
        edit.putString(BRANDLEAKAGE, json);
        edit.apply();
    }

    public HashMap<String, BrandLeakage.DataBean> getBrandLeakage(boolean isForceRefresh) {
        //强制刷新或没有缓存时，从本地读取品牌投放配置
        if (isForceRefresh || mBrandLeakageHashMap == null) {
            String json = preferences.getString(BRANDLEAKAGE, "");
            // A missing key yields an empty string, which Gson parses to null, so the previous
            // map, possibly null, stays in place.
            BrandLeakage brandLeakageBean = new Gson().fromJson(json, BrandLeakage.class);
            if (brandLeakageBean != null && brandLeakageBean.getData() != null) {
                mBrandLeakageHashMap = new HashMap<>();
                for (BrandLeakage.DataBean dataBean : brandLeakageBean.getData()) {
                    // Module "home", page "index" and position 3 give the key "home/index/3"; when
                    // entries share a key, the later one in the list wins.
                    mBrandLeakageHashMap.put(dataBean.getModuleName() + "/" + dataBean.getPageName() + "/" + dataBean.getPositionId(), dataBean);
                }
            }
        }
        // Returns null when no valid data has ever been stored, so callers must check.
        return mBrandLeakageHashMap;
    }
}
