/*
 * Keeps tx and rx quality samples in two copy-on-write lists; clear empties both and skips any
 * field reassigned to null.
 */
package com.priradex.kouyu.priradex_sdk.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataNetworkQualityEntity {
    public List<Integer> txQuality = new CopyOnWriteArrayList<>();
    public List<Integer> rxQuality = new CopyOnWriteArrayList<>();

    public void clear() {
        if(txQuality != null){
            txQuality.clear();
        }
        if(rxQuality != null){
            rxQuality.clear();
        }
    }
}
