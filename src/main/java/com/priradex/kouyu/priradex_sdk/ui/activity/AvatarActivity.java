/*
 * Lets the user view and replace an avatar image. The image whose URL arrives in the "url" intent
 * extra is shown with Glide, and the toolbar's more button opens a dialog offering camera or
 * gallery. Camera capture first requests storage and camera permissions, while gallery picking
 * starts ACTION_PICK directly. Both results go through onActivityResult into a crop that writes to
 * cropPath. The cropped image is shown and, when its file exists, uploaded through the presenter,
 * and setData posts the avatar from the AvatarInfo it receives on EventBus.
 */
package com.priradex.kouyu.priradex_sdk.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.Constant;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.base.BaseActivity;
import com.priradex.kouyu.priradex_sdk.bean.AvatarInfo;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventAvatarInfo;
import com.priradex.kouyu.priradex_sdk.ui.Presenter.AvatarSettingPresenter;
import com.priradex.kouyu.priradex_sdk.ui.frgament.PhotoSelectDialogFragment;
import com.priradex.kouyu.priradex_sdk.ui.view.AvatarSettingView;
import com.priradex.kouyu.priradex_sdk.ui.view.CircleImageView;
import com.priradex.kouyu.priradex_sdk.util.PhotoUtil;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AvatarActivity extends BaseActivity<AvatarSettingPresenter> implements AvatarSettingView, View.OnClickListener {

    CircleImageView imageView;
    ImageView ivBack;
    ImageView ivToolbarMore;
    private static final String TAG = "AvatarActivity";
    private static final int PERMISSION_CODE = 1001;

    String[] per = {
            Manifest.permission.CAMERA,
    };


    private boolean allPermissionGranted = false;
    private boolean hasPermissionDeny = false;

    private static String PHOTO_NAME = "avatar.jpg";
    /**
     * Crop output shared by both photo sources; the non-Xiaomi, non-Samsung crop branch reads this
     * same file back.
     */
    private String cropPath = Constant.PHOTO_FILE_PATH + File.separator + "crop.jpg";

    /**
     * Request codes for onActivityResult; FLAG_TAKE_PHOTO has the same value as PERMISSION_CODE,
     * 1001, but the two arrive through different callbacks.
     */
    private static final int FLAG_TAKE_PHOTO = 1001;
    private static final int FLAG_CHOOSE_PHOTO = 1002;
    private static final int FLAG_CROP_PHOTO = 1003;

    int currentFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);

        // bindView must run before Glide loads into imageView, which is null until then.
        bindView();

        String url = getIntent().getStringExtra("url");

        Glide.with(this).load(url).into(imageView);

    }


    private void bindView() {
        imageView = findViewById(R.id.dz_iv);
        ivBack = findViewById(R.id.dz_iv_back);
        ivToolbarMore = findViewById(R.id.dz_iv_toolbar_more);

        ivToolbarMore.setOnClickListener(this);
        ivBack.setOnClickListener(this);

    }

    @Override
    protected AvatarSettingPresenter createPresenter() {
        return new AvatarSettingPresenter(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dz_iv_back) {
            onBackPressed();
        } else if (id == R.id.dz_iv_toolbar_more) {
            showPhotoDialog();
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showPhotoDialog() {
        // The dialog is given the take and choose codes plus PHOTO_NAME; its camera choice goes
        // through the permission check, its gallery choice straight to choosePhoto.
        PhotoSelectDialogFragment dialogFragment = PhotoSelectDialogFragment.newInstance(FLAG_TAKE_PHOTO, FLAG_CHOOSE_PHOTO, PHOTO_NAME);

        dialogFragment.setListener(new PhotoSelectDialogFragment.PhotoSelectListener() {
            @Override
            public void takePhoto(int flag) {
                checkPermission(flag);
            }

            @Override
            public void selectPhoto(int flag) {
                choosePhoto();
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "dialog");
    }


    private void checkPermission(final int flag) {
        // Requests every entry of Permissions, so all is true only when storage read, storage
        // write and camera are all granted; a partial grant shows the missing-camera dialog
        // instead of opening the camera.
        XXPermissions.with(this)
                .permission(Permissions)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        if (all) {
                            PhotoUtil.takePhotoForResult(AvatarActivity.this, FLAG_TAKE_PHOTO, PHOTO_NAME);
                        } else {
                            showNoPremissionDialog("缺少摄像头权限。");
                        }

                    }

                    @Override
                    public void noPermission(List<String> denied, boolean never) {
                        // never means the user blocked further prompts, so the app's settings page
                        // is opened for manual granting.
                        if (never) {
                            toast("被永久拒绝授权，请手动授予权限");
                            XXPermissions.startPermissionActivity(AvatarActivity.this);
                        } else {
                            toast("获取权限失败");
                        }
                    }
                });
    }

    private void choosePhoto() {
        // Any app offering images can answer; its content Uri comes back in data and is resolved
        // by getImagePath.
        Intent intent =
                new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, FLAG_CHOOSE_PHOTO);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Flags set here are only acted on in onResume, so the follow-up work waits until the
        // activity is back in front.
        if (PERMISSION_CODE == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult: allPermissionGranted");
                allPermissionGranted = true;
            } else {
                hasPermissionDeny = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is cleared as it is read, so one permission result triggers at most one
        // action.
        if (allPermissionGranted) {
            allPermissionGranted = false;
            switch (currentFlag) {
                case FLAG_TAKE_PHOTO:

                    break;
                case FLAG_CHOOSE_PHOTO:
                    choosePhoto();
                    break;
            }
        } else if (hasPermissionDeny) {
            hasPermissionDeny = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath;

        switch (requestCode) {
            case FLAG_TAKE_PHOTO:
                if (resultCode == RESULT_OK) {

                    // The camera image is looked for in the public DCIM directory under
                    // PHOTO_NAME; scanning adds it to the media store before it is cropped into
                    // cropPath.
                    imagePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + PHOTO_NAME;
                    MediaScannerConnection.scanFile(this, new String[]{imagePath}, null, null);
                    PhotoUtil.cropPhotoForResult(this, imagePath, cropPath, FLAG_CROP_PHOTO);

                }
                break;
            case FLAG_CHOOSE_PHOTO:
                if (resultCode == RESULT_OK) {

                    // Assumes data is present on RESULT_OK; an empty path from getImagePath is
                    // still passed on to the crop.
                    imagePath = getImagePath(data.getData());
                    PhotoUtil.cropPhotoForResult(this, imagePath, cropPath, FLAG_CROP_PHOTO);
                }

                break;
            case FLAG_CROP_PHOTO:
                if (resultCode == RESULT_OK) {
                    File file = null;
                    String path;
                    // Case-sensitive manufacturer match; these two read crop.jpg from the external
                    // storage root instead of cropPath, and a missing file only prints a stack
                    // trace.
                    if (Build.MANUFACTURER.equals("Xiaomi") || Build.MANUFACTURER.equals("samsung")) {

                        Uri outPutUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "crop.jpg");
                        try {
                            Bitmap bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(outPutUri));
                            imageView.setImageBitmap(bitmap);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        path = Environment.getExternalStorageDirectory().getPath() + "/" + "crop.jpg";

                    } else {

                        // path is the same string as cropPath, so compressBitmapAndSave receives
                        // one file as both source and target, bounded by 480 and 800.
                        path = Constant.PHOTO_FILE_PATH + File.separator + "crop.jpg";

                        if (new File(path).exists()) {
                            Bitmap bitmap = PhotoUtil.compressBitmapAndSave(cropPath, path, 480, 800);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                    // The upload runs on both branches when the cropped file is there.
                    file = new File(path);
                    if (file.exists()) {
                        mvpPresenter.uploadAvatar(file);
                    }
                }

                break;
            default:
                break;
        }


        // Calling super after the switch keeps the base class dispatching results, such as those
        // meant for fragments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a picked image Uri into a file path: null gives "", as does a Samsung gallery Uri;
     * file Uris use their own path, and anything else is looked up in the media store.
     */
    private String getImagePath(Uri uri) {
        if (uri == null) {
            return "";
        }
        String path = uri.toString();
        String verifyPath = "";
        if (path.length() > 10) {
            verifyPath = path.substring(10, path.length());
        }
        if (verifyPath.startsWith("com.sec.android.gallery3d")) {
            return "";
        }
        //普通图片
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return parseFilePath(uri);
    }

    private String parseFilePath(Uri uri) {
        // This reads the media store DATA column; no cursor or no row gives an empty path.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = this.getContentResolver().query(uri,
                filePathColumn, null, null, null);
        if (cursor == null) {
            return "";
        }
        String imagePath = "";
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            imagePath = cursor.getString(columnIndex);
        }
        cursor.close();

        return imagePath;
    }


    @Override
    public void setData(AvatarInfo data) {
        // data must be non-null, as data.avatar is read directly.
        EventBus.getDefault().post(new EventAvatarInfo(data.avatar));
    }

    /**
     * Set requested before the camera opens; checkPermission needs all three granted.
     */
    public static final String[] Permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
}
