/*
 * Process-wide mutable state for one class session, kept in static fields so any code can read or
 * set it without passing an object around. No method here resets these values; unset ints read 0,
 * booleans false and references null, except canShowCourseDialog and canDraw, which start true.
 */
package com.priradex.kouyu.priradex_sdk.bean;

import com.priradex.kouyu.priradex_sdk.ui.whiteboard.DrawLineView;

public class InClassInfo {
    public static int teachid;
    public static int txType, rxType;
    public static String appid, rmtToken, signalToken, rtmToken;

    public static boolean isTeacherInClass;
    public static boolean isTeacherFIrstInClass;
    public static boolean canShowCourseDialog = true;
    public static boolean enableHumanDetection;
    public static boolean isOpen;
    public static String avatar;
    public static String name;
    public static int studentId;
    public static int timeTalk;
    public static int classId;

    public static boolean isStufluency;
    public static int leftNormalClsHour;
    public static int classType;
    public static int remoteAudio_volume;


    /**
     * The explicit 0 matches the int default, so this initializer changes nothing.
     */
    public static int difftime = 0;

    /**
     * 画笔颜色
     */
    public static DrawLineView.LineColor penColor;

    /**
     * 班级属性
     */
    public static boolean isExist = false;          //退出课堂状态（老师错乱班用）
    public static boolean isFinishClass = false;    //本次APP打开，是否已经上过课
    public static boolean canDraw = true;           //板书工具状态
    public static int classStatus;                  //上课状态


    //星星数
    public static int totalStar;
    /**
     * Kept apart from totalStar; nothing here ties the two counts together.
     */
    public static int talkStar;

    //教师能控制的学员录音时长
    public static int talkTimeConfig;
}
