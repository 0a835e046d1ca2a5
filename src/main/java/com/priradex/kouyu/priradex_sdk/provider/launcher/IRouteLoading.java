package com.priradex.kouyu.priradex_sdk.provider.launcher;

/**
 * Progress hooks for a route: start comes before the config request, and end comes when the
 * config request finishes, or the password check after it.
 */
public interface IRouteLoading {

    void start();

    void end();

}
