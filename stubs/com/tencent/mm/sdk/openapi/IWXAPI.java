// Stand-in for the WeChat SDK: the app's handle on WeChat. The WeChat app is not here: a request
// goes out as an Intent to WeChat's package carrying the request under EXTRA_REQUEST, and an
// answer comes back as an Intent carrying the answer under EXTRA_RESPONSE.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    String WECHAT_PACKAGE = "com.tencent.mm";
    String EXTRA_REQUEST = "_wxapi_request";
    String EXTRA_RESPONSE = "_wxapi_response";

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
