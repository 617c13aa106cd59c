// Stand-in for the WeChat SDK: a shared message, its texts, thumbnail and content.
package com.tencent.mm.sdk.modelmsg;

import java.io.Serializable;

public class WXMediaMessage implements Serializable {
    public interface IMediaObject extends Serializable {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
