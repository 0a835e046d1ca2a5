// Stand-in for Tencent X5's SslError interface (com.tencent.smtt.export.external.interfaces); the
// stand-in WebView wraps android.net.http.SslError in it.
package com.tencent.smtt.export.external.interfaces;

import android.net.http.SslCertificate;

public interface SslError {

    SslCertificate getCertificate();

    int getPrimaryError();

    boolean hasError(int error);

    String getUrl();
}
