/*
 * Edits the user's nickname, sex and birthday and uploads them. The constructor that takes MyInfo
 * prefills the form from myInfo.data, and initView wires the sex checkboxes, a date picker, the
 * avatar picker and the update button. updateInfo turns a map into a JSON body, sends it through
 * ApiStores.setUserInfo with the stored token, and on success posts an EventInfo and dismisses.
 * The dialog is registered on the default EventBus from onCreate until onStop, so an
 * EventAvatarInfo reloads the header image.
 */
package com.priradex.kouyu.priradex_sdk.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.priradex.kouyu.priradex_sdk.R;
import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.bean.BasePOJO;
import com.priradex.kouyu.priradex_sdk.bean.MyInfo;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.http.ApiClient;
import com.priradex.kouyu.priradex_sdk.http.ApiStores;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventAvatarInfo;
import com.priradex.kouyu.priradex_sdk.msgManager.event.EventInfo;
import com.priradex.kouyu.priradex_sdk.ui.activity.AvatarActivity;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 资料选择
 */
public class MyInfoDialog extends Dialog {

    private static final String TAG = "MyInfoDialog";

    /**
     * Cast from the constructor argument and used for Toasts, Glide and starting AvatarActivity,
     * so it must be a FragmentActivity.
     */
    private FragmentActivity context;
    private Window window;
    private ImageView iv;
    private MyInfo myInfo;
    private Calendar calendar;
    DatePickerDialog dialog;
    private String data;

    private ImageView iv_header;

    public static final int SETTING_REQUEST_CODE = 1;

    public MyInfoDialog(Context context) {
        super(context);

    }

    public MyInfoDialog(Context context, MyInfo myInfo) {
        super(context);

        this.context = (FragmentActivity) context;
        this.myInfo = myInfo;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);   //This must be called before setContentView().

        window = getWindow();

        WindowManager.LayoutParams params = window.getAttributes();

        //设置弹出动画
        params.windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.dialog_info);

        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);
        initView();

        // EventBus throws when an already registered subscriber registers again, so the check
        // guards the call.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /** Dismissed: the bus lets go of this dialog. */
    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void setDialogSize() {
        Window dialogWindow = getWindow();
//        获取dialog的窗口属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
//        设置dialog的位置，为居中
        lp.gravity = Gravity.CENTER;

        //设置宽高
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕分辨率
        // Width is 80% of the shorter screen side, e.g. 720x1280 gives 576 px.
        lp.width = (int) ((d.widthPixels > d.heightPixels ? d.heightPixels : d.widthPixels) * 0.8f);
        dialogWindow.setAttributes(lp);
    }

    /**
     * 1 stands for the boy checkbox and 2 for the girl checkbox; initView overwrites the default
     * through the checkbox listeners when it applies the stored sex.
     */
    int sex = 1;

    private void initView() {

        iv_header = findViewById(R.id.iv_header);
        ImageView iv_header_boy = findViewById(R.id.iv_header_boy);
        ImageView iv_header_girl = findViewById(R.id.iv_header_girl);

        CheckBox checkBox_boy = findViewById(R.id.checkbox_boy);
        CheckBox checkBox_girl = findViewById(R.id.checkbox_girl);

        Button bt_update = findViewById(R.id.bt_update);

        ed_age = findViewById(R.id.ed_age);

        EditText et_name = findViewById(R.id.et_name);
        TextView tv_phone = findViewById(R.id.tv_phone);


        bt_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sex is read from the field at click time; the birthday is whatever ed_age shows,
                // either the stored value or the picker's year-month-day text.
                updateInfo(et_name.getText().toString(), sex, ed_age.getText().toString());

            }
        });

        ImageView queXiao = findViewById(R.id.iv_close);
        queXiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                dismiss();
            }
        });


        checkBox_boy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the checked transition acts; unchecking the other box from here fires its
                // listener with false, which does nothing, so the pair behaves like radio buttons.
                // Clearing a checked box by tapping it leaves sex unchanged.
                if (isChecked) {
                    sex = 1;
                    iv_header_boy.setSelected(true);
                    iv_header_girl.setSelected(false);
                    checkBox_girl.setChecked(false);
                }

            }
        });


        checkBox_girl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sex = 2;
                    iv_header_boy.setSelected(false);
                    iv_header_girl.setSelected(true);
                    checkBox_boy.setChecked(false);


                }
            }
        });

        iv_header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //头像选择
                Intent intent = new Intent(context, AvatarActivity.class);
                // A null avatar is passed under "url" as an empty string.
                intent.putExtra("url",myInfo.data.getAvatar()==null?"":myInfo.data.getAvatar());

                context.startActivity(intent);
            }
        });


        // Only a non-empty stored birthday replaces the field's text.
        if (!TextUtils.isEmpty(myInfo.data.getBirthday())) {
            ed_age.setText(myInfo.data.getBirthday());
        }


        ed_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditDate();
            }
        });

        et_name.setText(myInfo.data.getNickname());
        tv_phone.setText(myInfo.data.getMobile());

        // Any stored value other than 1, such as 0 or 2, selects the girl side, and setChecked
        // fires the listeners above whenever the state changes, so the sex field follows this
        // choice.
        if (myInfo.data.getSex() == 1) {
            iv_header_boy.setSelected(true);
            iv_header_girl.setSelected(false);

            checkBox_boy.setChecked(true);
            checkBox_girl.setChecked(false);

        } else {
            iv_header_boy.setSelected(false);
            iv_header_girl.setSelected(true);

            checkBox_boy.setChecked(false);
            checkBox_girl.setChecked(true);

        }

        //用户头像
        Glide.with(context)
                .load(myInfo.data.getAvatar())
                .skipMemoryCache(false)    //使用内存缓存
                .dontAnimate()    //关闭Glide的图片加载动画
                .into(iv_header);

    }

    private TextView ed_age;
    //选择年龄
    private void setEditDate() {

        // The picker opens on the current date each time, not on the birthday already shown.
        calendar = Calendar.getInstance();
        dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, hence the +1: year Y, month 0, day 5 yields
                // "Y-1-5" with no zero padding.
                data = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + "T";
                ed_age.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);


            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    public void updateInfo(String nickName, int sex, String birthday) {


        // These three keys form the JSON body; sex is sent as a number and the other two as
        // strings.
        Map<String, Object> mData = new HashMap<>();
        mData.put("nickName", nickName);
        mData.put("sex", sex);
        mData.put("birthday", birthday);

        RequestBody body = setRequestBody(mData);

        // The request uses the token held by UserProfileManger; addSubscription picks the threads
        // it runs on.
        addSubscription(ApiClient.retrofit().create(ApiStores.class).setUserInfo(UserProfileManger.getInstance().getToken(), body), new ApiCallback<BasePOJO>() {
            @Override
            public void onSuccess(BasePOJO basePOJO) {
                // A delivered response can still report failure through isSuccess; its error
                // message is then shown and the dialog stays open for another try.
                if (basePOJO.isSuccess()) {
                    //上传成功
                    Toast.makeText(context, "上传资料成功", Toast.LENGTH_SHORT).show();
                    Log.w(TAG, "上传资料成功");

                    // Listeners receive the values that were sent, not values read back from the
                    // server.
                    EventBus.getDefault().post(new EventInfo(nickName, sex, birthday));

                    dismiss();
                } else {
                    //上传失败
                    Toast.makeText(context, basePOJO.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    Log.w(TAG, "上传资料失败" + basePOJO.getErrorMsg());
                }

            }

            @Override
            public void onFailure(String msg) {
                // Transport failures arrive here as a message; the dialog stays open.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                Log.w(TAG, "上传资料失败" + msg);

            }

            @Override
            public void onFinish() {


            }
        });

    }


    /**
     * 订阅管理
     */
    private CompositeSubscription compositeSubscription;

    /**
     * Creates the CompositeSubscription on first use, and each call adds one more subscription to
     * it. The request runs on Schedulers.io() and the callback on the Android main thread, so
     * callbacks can touch views and show Toasts.
     */
    public void addSubscription(Observable observable, Subscriber subscriber) {
        if (compositeSubscription == null) {
            compositeSubscription = new CompositeSubscription();
        }


        compositeSubscription.add(observable
                .subscribeOn(Schedulers.io())             //指定 subscribe() 发生的线程，指定io线程
                .observeOn(AndroidSchedulers.mainThread())      //观察者运行在主线程
                .subscribe(subscriber)
        );  //请求队列

    }

    /**
     * Gson serialises the map into a JSON object whose key order follows the HashMap, and it is
     * sent with the UTF-8 JSON media type.
     */
    public RequestBody setRequestBody(Map map) {
        Gson gson = new Gson();
        String strEntity = gson.toJson(map);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);
    }

    /**
     * Delivered on the main thread because Glide's into() on a view must run there; the header is
     * reloaded from the event's avatar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAvatarInfo info) {
        LogUtil.w(TAG, "照片改变");
        Glide.with(context)
            .load(info.avatar)
            .skipMemoryCache(false)    //使用内存缓存
            .dontAnimate()    //关闭Glide的图片加载动画
            .into(iv_header);
    }



}
