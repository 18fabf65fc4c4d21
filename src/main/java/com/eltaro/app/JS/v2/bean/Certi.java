package com.eltaro.app.JS.v2.bean;

/**
 * 证书图片类
 */
public class Certi {
	/**
	 * 上传证书
	 */
	public boolean upload;
	
	/**
	 * 上传证书地址
	 */
	public Object img;
}
