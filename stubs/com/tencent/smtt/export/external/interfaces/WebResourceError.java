// Stand-in for Tencent X5's WebResourceError (com.tencent.smtt.export.external.interfaces): a load
// error, wrapping android.webkit.WebResourceError in the stand-in WebView.
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {

    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
