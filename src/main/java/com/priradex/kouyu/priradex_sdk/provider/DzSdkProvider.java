/*
 * ContentProvider used only as a startup hook. Android creates it when the app process starts, and
 * onCreate stores the context in a shared static and then runs the full SDK init. Its data methods
 * return 0 or null and serve no data.
 */
package com.priradex.kouyu.priradex_sdk.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class DzSdkProvider extends ContentProvider {
    /**
     * Shared with DzSdkManager, which sets it only while it is still null.
     */
    public static Context mContext = null;


    @Override
    public boolean onCreate() {

        holdContext();
        initSdkManage();
        // Returning true tells Android the provider loaded.
        return true;
    }

    /**
     * 持有一个上下文
     */
    private void holdContext() {
        mContext = getContext();
    }

    /**
     * 获取管理器 持有信息，和触发管理器的动作，可以理解为管理员的角色带一个小本子。
     */
    private void initSdkManage() {
        DzSdkManager.getInstance(mContext).init(mContext);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }


}
