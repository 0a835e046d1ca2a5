/*
 * Keeps total and app CPU usage samples in two copy-on-write lists that can be read while being
 * appended to; clear empties both, skipping any field set to null.
 */
package com.priradex.kouyu.priradex_sdk.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataCpuUsageEntity {
    //总的cpu使用率
    public List<Double> totalUsage = new CopyOnWriteArrayList<>();
    //应用的cpu使用率
    public List<Double> appUsage = new CopyOnWriteArrayList<>();

    public void clear() {
        if(totalUsage != null){
            totalUsage.clear();
        }
        if(appUsage != null){
            appUsage.clear();
        }
    }
}
