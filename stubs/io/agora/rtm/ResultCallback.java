// Stand-in for Agora RTM 1.x's ResultCallback (io.agora.rtm). The stand-in calls it on the main thread.
package io.agora.rtm;

public interface ResultCallback<T> {

    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
