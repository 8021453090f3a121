/*
 * Bridges a WebView's JavaScript to the app.
 */
package com.braledor.sas4_manager.NetworkService;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
    Context mContext;

    public WebAppInterface(Context context)
    {
        mContext=context;
    }

    /**
     * The annotation exposes this method to page scripts; it overwrites the global
     * ApiUtils.PAYLOAD value.
     */
    @JavascriptInterface
    public void getPlayload(String Payload)
    {
         ApiUtils.PAYLOAD=Payload;

    }

}
