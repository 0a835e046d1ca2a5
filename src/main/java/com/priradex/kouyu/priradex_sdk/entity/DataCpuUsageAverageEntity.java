/*
 * Two plain double fields, total and app usage, defaulting to 0.0.
 */
package com.priradex.kouyu.priradex_sdk.entity;

public class DataCpuUsageAverageEntity {
    public double total_usage;
    public double app_usage;
}
