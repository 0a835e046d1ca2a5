/*
 * Loads the two class lists shown by a fragment: classes still to come and classes already
 * finished. It also opens a class or its courseware. The waiting list is fetched first, and only a
 * successful answer to it starts the finished list. The finished list is paged 20 at a time, and
 * the pages are merged into one shared finishData. That merge is guarded by isLoadingFinish, so
 * only one page request runs at a time. Opening a class writes per-class state into the static
 * InClassInfo fields before it starts the teaching activity for a result. Courseware opens in a
 * dialog, which is kept so its audio can be paused and resumed.
 */
package com.priradex.kouyu.priradex_sdk.ui.Presenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.priradex.kouyu.priradex_sdk.UserProfileManger;
import com.priradex.kouyu.priradex_sdk.base.BaseMvpPresenter;
import com.priradex.kouyu.priradex_sdk.bean.ClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.Courseware;
import com.priradex.kouyu.priradex_sdk.bean.FinishClass;
import com.priradex.kouyu.priradex_sdk.bean.InClassInfo;
import com.priradex.kouyu.priradex_sdk.bean.WaitClass;
import com.priradex.kouyu.priradex_sdk.http.ApiCallback;
import com.priradex.kouyu.priradex_sdk.ui.activity.MainActivity;
import com.priradex.kouyu.priradex_sdk.ui.activity.TeachClassActivity;
import com.priradex.kouyu.priradex_sdk.ui.adapter.ClassListAdpater;
import com.priradex.kouyu.priradex_sdk.ui.dialog.CoursewareDialog;
import com.priradex.kouyu.priradex_sdk.ui.frgament.ClassListFragment;
import com.priradex.kouyu.priradex_sdk.ui.view.ClassListView;

import java.util.ArrayList;
import java.util.List;

public class ClassListPresenter extends BaseMvpPresenter<ClassListView> {
    private static final String TAG = "ClassListPresenter";
    private List<String> dataKey = new ArrayList<>();
    private ClassListAdpater adapter;
    private int currentFinishPage = 0;//当前的已完成的页数
    private FinishClass.DataBean finishData;//已完成列表数据
    private boolean isLoadingFinish = false;//是否在加载已完成课程
    /**
     * Kept so that initFinishClassData can cancel the page request that is running.
     */
    private ApiCallback<FinishClass> finishCallback;
    /**
     * Holds the last courseware dialog opened, so audioPause and audioResume can reach it while it
     * is showing.
     */
    CoursewareDialog coursewareDialog;
    private ClassListFragment fragment;
    /**
     * The fragment serves both as the view and as the source of the activity used to start screens
     * and dialogs.
     */
    public ClassListPresenter(ClassListFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    /**
     * The paging is reset before the waiting list is requested, because that request's success
     * loads finished page 1 next.
     */
    public void init() {
        initFinishClassData();
        getWaitClassList();
    }

    /**
     * 初始化已完成课表
     */
    public void initFinishClassData() {
        // Clears paging, so the next getFinishClassList fetches page 1 and replaces the list
        // instead of appending to it. A page request still running is cancelled, so its answer
        // cannot land on the cleared list or block the new request.
        currentFinishPage = 0;
        finishData = null;
        if (isLoadingFinish) {
            finishCallback.unsubscribe();
            isLoadingFinish = false;
        }
    }
    /**
     * Always asks for page 1 with 20 items and has no paging of its own. Even a null data block is
     * passed on, so the view can show an empty list.
     */
    public void getWaitClassList() {
        mvpView.showLoading();
        addSubscription(apiStores.getWaitClassList(UserProfileManger.getInstance().getToken(), 1, 20), new ApiCallback<WaitClass>() {
            @Override
            public void onSuccess(WaitClass model) {
                if(model.isSuccess()){
                    WaitClass.DataBean dataBean = model.getData();
                    if(dataBean != null){
                        Log.w(TAG, "获取待上课成功");
                        mvpView.onClassListGot(dataBean);
                    }else {
                        mvpView.onClassListGot(null);
                    }
                    // The finished list is chained here, so a failed or refused waiting-list
                    // request never loads it.
                    getFinishClassList();

                }
            }

            @Override
            public void onFailure(String msg) {
                mvpView.onNetworkError();
            }

            @Override
            public void onFinish() {
                mvpView.hideLoading();
            }
        });
    }

    /**
     * 获取完成班级列表
     */
    public void getFinishClassList() {
        // A call made while a page is loading does nothing. Without this guard, two calls could
        // both advance currentFinishPage and skip a page.
        if(!isLoadingFinish){
            isLoadingFinish = true;
            mvpView.showLoading();
            // The page number moves before the request is sent. onFailure and an unsuccessful
            // answer move it back, so a retry asks for the same page again.
            currentFinishPage++;
            // The callback is saved in finishCallback as it is passed in, so a reset can
            // unsubscribe it.
            addSubscription(apiStores.getfinishClassList(UserProfileManger.getInstance().getToken(), currentFinishPage,20), finishCallback = new ApiCallback<FinishClass>() {
                @Override
                public void onSuccess(FinishClass model) {
                    isLoadingFinish = false;
                    if(model.isSuccess()){
                        FinishClass.DataBean dataBean = model.getData();
                        if(dataBean != null){
                            Log.w(TAG, "获取完课成功"+currentFinishPage);
                            // Page 1 replaces finishData. Later pages append their records onto
                            // the page-1 object. The second argument tells the view whether more
                            // pages remain: with getPages() at 3, page 2 gives 2<3, so true, and
                            // page 3 gives false.
                            if(currentFinishPage ==1){
                                finishData = dataBean;
                            }else {
                                finishData.getRecords().addAll(dataBean.getRecords());
                            }
                            mvpView.onFinishClassListGot(finishData,currentFinishPage<dataBean.getPages());
                        }else {
                            // A success with no data resends the current list and still reports
                            // that more pages remain. The page counter is not moved back.
                            mvpView.onFinishClassListGot(finishData,true);
                        }
                    }else {
                        currentFinishPage--;
                    }
                }

                @Override
                public void onFailure(String msg) {
                    isLoadingFinish = false;
                    currentFinishPage--;
                    mvpView.onNetworkError();
                }

                @Override
                public void onFinish() {
                    // Runs for each page request and balances the showLoading above.
                    mvpView.hideLoading();
                }
            });
        }

    }

    /**
     * 获取课程信息
     * @param classId
     */
    public void getClassInfo(final int classId) {
        mvpView.showLoading();
        // Unlike the other calls here, the token goes through addTokenMap rather than as a plain
        // token argument.
        addSubscription(apiStores.getClassInfo(addTokenMap(), classId), new ApiCallback<ClassInfo>() {
            @Override
            public void onSuccess(ClassInfo model) {
                if(model.isSuccess()){
                    ClassInfo.DataBean dataBean = model.getData();
                    //课程取消
                    if(model.getCode() == 618){
                        mvpView.toast("课程已取消");
                        return;
                    }
                    if(dataBean != null){
                        Log.w(TAG, "获取课程信息成功");
                        // The display name is taken from the first student in the class data.
                        InClassInfo.name = dataBean.getStudent().get(0).getNickname();
                        // This comparison must run before classId is overwritten below. Opening a
                        // different class resets the speaking counters and allows the course
                        // dialog again. Reopening the same class keeps them.
                        if(classId != InClassInfo.classId){
                            InClassInfo.timeTalk = 0;
                            InClassInfo.talkStar = 0;
                            InClassInfo.canShowCourseDialog = true;
                        }
                        // The speaking time only ever goes up, so an older server value cannot
                        // lower it. The stars come from the time divided by the configured unit: a
                        // speak time of 120 with a config of 60 gives 2.
                        if(InClassInfo.timeTalk < dataBean.getSpeakTime()){
                            InClassInfo.timeTalk = dataBean.getSpeakTime();
                            InClassInfo.talkStar = dataBean.getSpeakTime() / UserProfileManger.getInstance().getTalkTimeConfig();
                        }
                        // A nonzero teacher enter time marks that the teacher has already entered
                        // this class.
                        if(dataBean.getTeacherEnterTime()!=0){
                            InClassInfo.isTeacherFIrstInClass = true;
                        }else {
                            InClassInfo.isTeacherFIrstInClass = false;
                        }
                        InClassInfo.isStufluency = false;
                        InClassInfo.classId = classId;
                        InClassInfo.isTeacherInClass = false;
                        InClassInfo.isFinishClass = false;
                        InClassInfo.teachid = dataBean.getTeacher().getTid();
                        // The class data and id travel in the bundle. The activity is started from
                        // the host activity for a result, so MainActivity gets
                        // TEACHING_REQUEST_CODE back when teaching ends.
                        Intent intent = new Intent(fragment.getActivity(), TeachClassActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ClassInfo",dataBean);
                        bundle.putInt("ClassId", classId);
                        intent.putExtras(bundle);
                        fragment.getActivity().startActivityForResult(intent, MainActivity.TEACHING_REQUEST_CODE);
                    }
                }else {
                    mvpView.toast(model.getErrorMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                mvpView.toast(msg);
            }

            @Override
            public void onFinish() {
                mvpView.hideLoading();
            }
        });
    }

    /**
     * The teacher name is passed through to the dialog. A successful answer with an empty list
     * opens no dialog and shows no message.
     */
    public void getCourseware(int id, final String teacherName) {
        mvpView.showLoading();
        addSubscription(apiStores.getCourseware(UserProfileManger.getInstance().getToken(),id), new ApiCallback<Courseware>() {
            @Override
            public void onSuccess(Courseware model) {
                if(model.isSuccess()){
                    List<Courseware.DataBean> dataBeanList = model.getData();
                    if(dataBeanList.size()>0){
                        coursewareDialog = new CoursewareDialog(fragment.getActivity(), dataBeanList,teacherName);
                        coursewareDialog.show();
                    }
                }else {
                    mvpView.toast(model.getErrorMsg());
                }
            }

            @Override
            public void onFailure(String msg) {
                mvpView.toast(msg);
            }

            @Override
            public void onFinish() {
                mvpView.hideLoading();
            }
        });
    }
    public void audioPause(){
        if(coursewareDialog!=null&&coursewareDialog.isShowing()){
            coursewareDialog.audioPause();
        }
    }
    public void audioResume(){
        if(coursewareDialog!=null&&coursewareDialog.isShowing()){
            coursewareDialog.audioResume();
        }
    }

    /**
     * Returns 0 before any finished page has loaded or after a reset.
     */
    public int getFinishClassSize() {
        if(finishData != null && finishData.getRecords() != null) {
            return finishData.getRecords().size();
        }
        return 0;
    }
}
