// Stand-in for Tencent X5's WebResourceResponse (com.tencent.smtt.export.external.interfaces): a
// response the web view received, copied from android.webkit.WebResourceResponse.
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;
import java.util.Map;

/**
 * Every field is fixed by the one six-argument constructor, while the SDK class, like Android's,
 * also has a three-argument constructor and setters to change the response afterwards.
 */
public class WebResourceResponse {

    private final String mMimeType;
    private final String mEncoding;
    private final int mStatusCode;
    private final String mReasonPhrase;
    private final Map<String, String> mResponseHeaders;
    private final InputStream mData;

    public WebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
                               Map<String, String> responseHeaders, InputStream data) {
        mMimeType = mimeType;
        mEncoding = encoding;
        mStatusCode = statusCode;
        mReasonPhrase = reasonPhrase;
        mResponseHeaders = responseHeaders;
        mData = data;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getReasonPhrase() {
        return mReasonPhrase;
    }

    public Map<String, String> getResponseHeaders() {
        return mResponseHeaders;
    }

    public InputStream getData() {
        return mData;
    }
}
