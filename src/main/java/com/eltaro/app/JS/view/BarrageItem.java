/*
 * Plain data holder for one scrolling text entry: its TextView, text, font size, colour, vertical
 * position, speed and measured width.
 */
package com.eltaro.app.JS.view;

import android.widget.TextView;

public class BarrageItem {
	/**
	 * 这个文本控件
	 */
	public TextView textView;
	/**
	 * 控件移动的速度
	 */
	public int moveSpeed;
	/**
	 * 显示上下位置
	 */
	public int verticalPos ;
	/**
	 * 显示的文本
	 */
	public String text;
	/**
	 * 文本字体大小
	 */
	public int textSize;
	/**
	 * 文本字体颜色
	 */
	public int textColor;
	/**
	 * 测量出来的文本控件宽度
	 */
	public int textMeasuredWidth;
}
