// Stand-in for the WeChat SDK: makes the IWXAPI that hands requests to WeChat's package and reads
// its answers (see IWXAPI).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    /**
     * checkSignature is ignored here, whereas the WeChat SDK uses it to check the installed WeChat
     * app's signature before talking to it.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return appId != null && appId.equals(id);
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setPackage(WECHAT_PACKAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_REQUEST, req);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = intent == null ? null : (BaseResp) intent.getSerializableExtra(EXTRA_RESPONSE);
                if (resp == null) {
                    return false;
                }
                handler.onResp(resp);
                return true;
            }
        };
    }
}
