package com.priradex.kouyu.priradex_sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照、裁剪和压缩头像图片。
 */
public class PhotoUtil {
    private static final String TAG = "PhotoUtil";

    /**
     * The FileProvider declared in the manifest; its paths cover external storage and the app's
     * own folders.
     */
    private static final String AUTHORITY = "com.priradex.pelian.priradex_land.fileprovider";

    private static final String CROP_FILE_NAME = "crop.jpg";
    private static final int CROP_SIZE = 300;
    private static final int JPEG_QUALITY = 90;

    /**
     * 打开相机拍照，照片保存在 DCIM/photoName，结果回到 onActivityResult(requestCode)。
     */
    public static void takePhotoForResult(Activity activity, int requestCode, String photoName) {
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), photoName);
        makeParent(photo);
        Uri photoUri = uriForFile(activity, photo);
        if (photoUri == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, requestCode);
    }

    /**
     * 裁剪图片，结果回到 onActivityResult(requestCode)。
     * The crop is written to outPath, except on Xiaomi and Samsung, where it goes to crop.jpg at
     * the external storage root, the place AvatarActivity reads it from on those devices.
     */
    public static void cropPhotoForResult(Activity activity, String srcPath, String outPath, int requestCode) {
        if (TextUtils.isEmpty(srcPath)) {
            LogUtil.w(TAG, "cropPhotoForResult no source image");
            return;
        }
        boolean rootOutput = Build.MANUFACTURER.equals("Xiaomi") || Build.MANUFACTURER.equals("samsung");
        File out = rootOutput ? new File(Environment.getExternalStorageDirectory(), CROP_FILE_NAME) : new File(outPath);
        makeParent(out);
        // Those croppers write only to a plain file path; the others get a content Uri that the
        // clip data below grants them write access to.
        Uri outUri = rootOutput ? Uri.fromFile(out) : uriForFile(activity, out);
        Uri srcUri = uriForFile(activity, new File(srcPath));
        if (outUri == null || srcUri == null) {
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        if (!rootOutput) {
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri));
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, requestCode);
    }

    /**
     * 按 w×h 缩小读取图片并以JPEG保存到 dst；src 和 dst 可以是同一个文件。
     * The sample size is the largest power of two that keeps the image at least w×h, e.g. a
     * 1920×2560 image read for 480×800 uses 2.
     *
     * @return 读到的图片，读取失败时为null
     */
    public static Bitmap compressBitmapAndSave(String src, String dst, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, w, h);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap == null) {
            LogUtil.e(TAG, "compressBitmapAndSave cannot decode " + src);
            return null;
        }
        File out = new File(dst);
        makeParent(out);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream);
            outputStream.flush();
        } catch (IOException e) {
            LogUtil.e(TAG, "compressBitmapAndSave " + LogUtil.getStackTraceString(e));
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmap;
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        if (width <= 0 || height <= 0 || reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        while (width / (sampleSize * 2) >= reqWidth && height / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * A content Uri through the FileProvider from Android 7 on, where file Uris may not leave the
     * app; a file Uri before that. Null, after logging, for a file outside the provider's paths.
     */
    private static Uri uriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            return FileProvider.getUriForFile(context, AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "no shareable uri for " + file + ": " + e.getMessage());
            return null;
        }
    }

    private static void makeParent(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            LogUtil.e(TAG, "cannot create folder " + parent);
        }
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no app for " + intent.getAction());
            ToastUtil.showToast(activity, "没有可用的应用");
        }
    }
}
