// Stand-in for the Weibo SDK: an error reported to a WeiboAuthListener.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
