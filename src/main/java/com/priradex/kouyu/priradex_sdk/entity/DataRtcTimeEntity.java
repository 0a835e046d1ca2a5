/*
 * Four copy-on-write int lists, for me, the teacher, others and total volume, which can be
 * iterated while other threads append.
 */
package com.priradex.kouyu.priradex_sdk.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataRtcTimeEntity {
    public List<Integer> meList = new CopyOnWriteArrayList<>();
    public List<Integer> teacherList = new CopyOnWriteArrayList<>();
    public List<Integer> otherList = new CopyOnWriteArrayList<>();
    public List<Integer> totalVolume = new CopyOnWriteArrayList<>();
    /**
     * Clears each list in turn; a null field is skipped rather than throwing.
     */
    public void clear() {
        if(meList != null){
            meList.clear();
        }
        if(teacherList != null){
            teacherList.clear();
        }
        if(otherList != null){
            otherList.clear();
        }
        if(totalVolume != null){
            totalVolume.clear();
        }
    }
}
