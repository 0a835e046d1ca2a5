// Stand-in for Agora RTM 1.x's ErrorInfo (io.agora.rtm): why a request failed.
package io.agora.rtm;

public class ErrorInfo {

    private final int mErrorCode;
    private final String mErrorDescription;

    public ErrorInfo(int errorCode) {
        this(errorCode, "");
    }

    public ErrorInfo(int errorCode, String errorDescription) {
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + mErrorCode + ", description=" + mErrorDescription + "}";
    }
}
