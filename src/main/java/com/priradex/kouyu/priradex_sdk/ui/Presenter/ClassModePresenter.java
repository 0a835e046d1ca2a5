/*
 * Drives the in-class screen of a TeachClassFragment. init must be called first, because it stores
 * the fragment and builds the courseware page adapter. It also subscribes two RxBus listeners,
 * which onUnsubscribe releases. enterClass and getClassStatus both retry on network failure, each
 * with its own counter. The class id comes from the static InClassInfo that was filled before the
 * class screen opened. getClassStatus shows a cancel dialog or a refresh prompt, depending on
 * whether the teacher ever entered.
 */
package com.priradex.kouyu.priradex_sdk.ui.Presenter;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.BasePOJO;
import com.priradex.kouyu.priradex_sdk.bean.ClassStatusPOJO;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.msgManager.action.DebounceAction;
import com.priradex.kouyu.priradex_sdk.msgManager.action.MessageAction;
import com.priradex.kouyu.priradex_sdk.msgManager.rxjava.RxBus;
import com.priradex.kouyu.priradex_sdk.ui.banner.PageAdapter;
import com.priradex.kouyu.priradex_sdk.ui.frgament.TeachClassFragment;
import com.priradex.kouyu.priradex_sdk.ui.view.ClassModeView;
import com.priradex.kouyu.priradex_sdk.util.ToastUtil;
import com.priradex.kouyu.priradex_sdk.util.log.LogUtil;

import rx.Subscription;

public class ClassModePresenter extends BaseMvpPresenter<ClassModeView> {
    private static final String TAG = "ClassModePresenter";
    private MessageAction mMessageAction;

    /**
     * Counts enterClass failures in a row. Any answer from the server resets it to 0.
     */
    private int enterClassFailedTime = 0;
    /**
     * Counts failed class-status requests since the last getClassStatus call.
     */
    private int getClassStatusTime = 0;

    private Subscription messageSubscription;
    private Subscription debounceSubscribe;
    private TeachClassFragment classModeFragment;

    public ClassModePresenter(ClassModeView view) {
        super(view);
    }


    /**
     * The debounce listener watches the fragment's page list. The message listener is bound to
     * RxBus channel 1.
     */
    public void init(TeachClassFragment classModeFragment) {
        this.classModeFragment = classModeFragment;
        debounceSubscribe = RxBus.getInstance().debounceSubscribe(new DebounceAction(classModeFragment.pageRecyclerView,classModeFragment));
        mMessageAction = new MessageAction(classModeFragment);
        messageSubscription = RxBus.getInstance().subscribe(1, mMessageAction);
        initPDF();
    }

    public void initPDF(){
        // With no courseware, no adapter is set and the page list stays empty.
        if(classModeFragment.dataBean.getCourseware().size()!=0){
            classModeFragment.pageRecyclerView.setAdapter(new PageAdapter(classModeFragment.dataBean));
        }
    }
    /**
     * 进入课堂
     */
    public void enterClass() {
        addSubscription(apiStores.enterClass(UserProfileManger.getInstance().getToken(), InClassInfo.classId), new ApiCallback<BasePOJO>() {
            @Override
            public void onSuccess(BasePOJO model) {
                enterClassFailedTime = 0;
                if(model.isSuccess()){
                    LogUtil.w(TAG, "enterClass回调成功");
                }
            }

            @Override
            public void onFailure(String msg) {
                enterClassFailedTime++;
                LogUtil.w(TAG, "enterClass:onFailure;start reconnect(time:" + enterClassFailedTime + ")");
                // The count goes up before this check, so failures 1 to 3 each send a retry and
                // the fourth stops. A network run that keeps failing makes at most 4 requests.
                if (enterClassFailedTime <= 3) {
                    enterClass();
                }
            }

            @Override
            public void onFinish() {

            }
        });


    }


    /**
     * Resets the counter, so each call starts with a fresh retry budget.
     */
    public void getClassStatus() {
        getClassStatusTime = 0;
        requestClassStatus();
    }

    /**
     * 获取课程状态检查老师是否进入过课堂
     */
    private void requestClassStatus() {
        // Failures 1 and 2 each send another request, and the third ends the run. At most 3
        // requests are made, with showNetError once per failure.
        if (getClassStatusTime < 3) {
            addSubscription(apiStores.getClassStatus(UserProfileManger.getInstance().getToken(), InClassInfo.classId), new ApiCallback<ClassStatusPOJO>() {
                @Override
                public void onSuccess(ClassStatusPOJO model) {
                    // A refusal, which may carry no data, is told as a failed request is.
                    if (!model.isSuccess() || model.getData() == null) {
                        mvpView.showNetError();
                        return;
                    }
                    LogUtil.i(TAG, "classStatus:" + model.getData().getStatus());
                    // Status 3 is read as the teacher never entering. Any other status is read as
                    // the teacher having been in, and the user is asked to refresh.
                    if (model.getData().getStatus() == 3) {
                        LogUtil.e(TAG, "老师未进入课堂 展示课程取消弹窗");
                        mvpView.showCancelDialog();
                    } else {
                        LogUtil.e(TAG, "老师已进入过课堂 提示刷新");
                        ToastUtil.showToast(context, "请刷新课堂");
                        mvpView.showTeacherHasIn();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    // The failed attempt is counted before the retry is sent.
                    getClassStatusTime ++;
                    mvpView.showNetError();
                    requestClassStatus();
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }


    /**
     * Releases the two RxBus listeners from init along with the base class's request
     * subscriptions.
     */
    @Override
    public void onUnsubscribe() {
        super.onUnsubscribe();

        RxBus.getInstance().unsubscribe(messageSubscription);
        RxBus.getInstance().unsubscribe(debounceSubscribe);
    }
}
