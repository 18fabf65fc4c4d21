// Stand-in for the WeChat SDK: a web page to share.
package com.tencent.mm.sdk.openapi;

/**
 * Implements no IMediaObject and has no checkArgs, unlike the SDK class.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
