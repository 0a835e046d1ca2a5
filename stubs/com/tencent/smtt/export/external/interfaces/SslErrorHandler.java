// Stand-in for Tencent X5's SslErrorHandler interface (com.tencent.smtt.export.external.interfaces);
// the stand-in WebView wraps android.webkit.SslErrorHandler in it.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {

    void proceed();

    void cancel();
}
