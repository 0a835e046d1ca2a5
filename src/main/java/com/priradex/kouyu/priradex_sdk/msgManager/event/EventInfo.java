package com.priradex.kouyu.priradex_sdk.msgManager.event;

/**
 * The student's edited profile: nickname, sex and birthday.
 */
public class EventInfo {
    public String name;
    public int sex;
    public String birthday;

    public EventInfo(String name, int sex, String birthday) {
        this.name = name;
        this.sex = sex;
        this.birthday = birthday;
    }
}
