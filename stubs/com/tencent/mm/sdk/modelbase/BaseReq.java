// Stand-in for the WeChat SDK: a request to WeChat.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public abstract class BaseReq implements Serializable {
    public String transaction;
}
