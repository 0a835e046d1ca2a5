/*
 * Collects quality, delay and loss samples in three lists; CopyOnWriteArrayList lets one thread
 * iterate while another appends, without a ConcurrentModificationException.
 */
package com.priradex.kouyu.priradex_sdk.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataAudioQualityEntity {
    public List<Integer> qualityList = new CopyOnWriteArrayList<>();
    public List<Integer> delayList = new CopyOnWriteArrayList<>();
    public List<Integer> lostList = new CopyOnWriteArrayList<>();

    /**
     * Empties all three lists; the null checks cover fields reassigned to null.
     */
    public void clear() {
        if(qualityList != null){
            qualityList.clear();
        }
        if(delayList != null){
            delayList.clear();
        }
        if(lostList != null){
            lostList.clear();
        }
    }
}
