package com.priradex.kouyu.priradex_sdk.http;

import android.net.ParseException;

import com.priradex.kouyu.priradex_sdk.bean.ApiException;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.adapter.rxjava.HttpException;

import rx.Subscriber;

/**
 * Adapts a Subscriber to three callbacks. onFinish runs after either an error or completion,
 * because an Rx stream ends with only one of them.
 */
public abstract class ApiCallback<M> extends Subscriber<M> {
    public abstract void onSuccess(M model);

    public abstract void onFailure(String msg);

    public abstract void onFinish();

    public static final int UNKNOWN = 1000;
    public static final int PARSE_ERROR = 1001;
    public static final int NETWORK_ERROR = 1002;
    public static final int HTTP_ERROR = 1003;


    @Override
    public void onError(Throwable e) {
        // The failure is reported before onFinish, so cleanup in onFinish comes after the message.
        onFailure(handleException(e).getMessage());
        onFinish();
    }


    @Override
    public void onNext(M model) {
        onSuccess(model);
    }


    @Override
    public void onCompleted() {
        onFinish();
    }

    /**
     * 处理异常
     */
    public static ApiException handleException(Throwable e) {
        // Checked in order: parse errors, then connection, then HTTP. Anything else, including an
        // HTTP body that is empty or cannot be read or parsed, falls through to UNKNOWN.
        if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {   //均视为解析错误
            return new ApiException(PARSE_ERROR, "解析错误");

        } else if (e instanceof ConnectException) {
            return new ApiException(NETWORK_ERROR, "网络错误");

        } else if (e instanceof UnknownHostException
                || e instanceof SocketTimeoutException) {
            return new ApiException(NETWORK_ERROR, "网络连接超时");

        } else if (e instanceof HttpException) {
            ResponseBody errorBody = ((HttpException) e).response().errorBody();
            try {
                String errResult = errorBody.string();
                // Whatever Gson builds from the error body is returned as the exception; an empty
                // body gives null and falls through to UNKNOWN.
                ApiException apiException = new Gson().fromJson(errResult, ApiException.class);
                if (apiException != null) {
                    return apiException;
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Exceptions created without a message give a null message here.
        return new ApiException(UNKNOWN, e.getMessage());
    }
}
