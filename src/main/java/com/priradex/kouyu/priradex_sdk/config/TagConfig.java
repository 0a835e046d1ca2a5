/*
 * Holds one log tag string, shared by any class that uses it.
 */
package com.priradex.kouyu.priradex_sdk.config;

public interface TagConfig {
    String TAG_PRIRADEX = "PriraDex";
}
