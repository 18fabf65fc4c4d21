/*
 * Draws orders as coloured arcs on a 24-hour ring and reports a tap on an arc to a listener.
 * setInfoList stores the orders and invalidates. onDraw then recomputes centre and radius from the
 * view size and colours each arc from its state, its end time and a per-order database check.
 * onTouchEvent reuses the centre and radius saved by the last onDraw, so a tap before the first
 * draw is measured against zero.
 */
package com.eltaro.app.JS.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eltaro.app.JS.v2.R;
import com.eltaro.app.JS.v2.bean.Order;
import com.eltaro.app.JS.v2.dao.OrderDao;
import com.eltaro.app.JS.v2.util.JsV2Hepler;

import java.util.ArrayList;
import java.util.List;

import msg.protobuf.data.Data;

public class PieView extends View {
	/**
	 * Written by each onDraw and read by onTouchEvent for hit testing.
	 */
	private int centreX;
	private int centreY;
	private int radius;
	/**
	 * Only held for getOrderList; drawing and hit testing read infoOrders.
	 */
	private List<Order> orderList = new ArrayList<Order>();
	private List<Data.orders_info> infoOrders = new ArrayList<Data.orders_info>();
	// 每小时对应的角度
	private float unit=360/24.0f;

	public static final int STROKE = 0;
	public static final int FILL = 1;

	//画笔对象
	private Paint paint;
	//圆环的颜色
	private int roundColor;
	//圆环进度的颜色
	private int roundProgressColor;
	//文字的颜色
	private int textColor;
	//文字的大小
	private float textSize;
	//圆环的宽度
	private float roundWidth;


	public PieView(Context context) {
		this(context, null);
	}

	public PieView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();  //初始化画笔
		paint.setAntiAlias(true);  //设置画笔为抗锯齿
		  //获取自定义属性和默认值
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.PieView);
        // getDimension returns pixels, so the defaults 15 and 5 are raw pixels.
        roundColor = mTypedArray.getColor(R.styleable.PieView_roundColor,Color.RED);
        roundProgressColor = mTypedArray.getColor(R.styleable.PieView_roundProgressColor,Color.GREEN);
        textColor = mTypedArray.getColor(R.styleable.PieView_textColor, Color.GREEN);
        textSize = mTypedArray.getDimension(R.styleable.PieView_textSize, 15);
        roundWidth = mTypedArray.getDimension(R.styleable.PieView_roundWidth, 5);
        // The TypedArray is recycled only after every read; it must not be touched afterwards.
        mTypedArray.recycle(); 
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		centreX = getWidth()/2;
		centreY = getHeight()/2;
		// Radius comes from the width alone, minus half the stroke, so the stroke's outer edge
		// meets the left and right sides. Example: width 400 and roundWidth 20 give centre 200 and
		// radius 190, so the stroke covers 180 to 200 px from the centre.
		radius = (int) (centreX - roundWidth / 2);
		 /**
         * 画圆弧 ，画圆环的进度
         */
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth); 
        paint.setAntiAlias(true);  //设置画笔为抗锯齿
        RectF oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);  //用于定义的圆弧的形状和大小的界限
		// A new OrderDao is made on every draw, and isWorkingButOut is queried once per order on
		// each frame.
		OrderDao orderDao = new OrderDao(getContext());
		for (Data.orders_info order : infoOrders) {
			boolean isOver = false;
			// orderdate is the day's start in epoch seconds and duration is the end hour, as the
			// callers fill it. Example: duration 12 adds 43200 s. The order counts as over once
			// that end is in the past.
			if (order.getOrderdate() + order.getDuration() * 3600L < System.currentTimeMillis() / 1000L) {
				isOver = true;
			}
			// States 6, 1 and 18 turn grey only once the order's end has passed. Any other state,
			// or one still running, falls through to the DAO check and then to the state colour.
			if ((order.getState() == 6
					|| order.getState() == 1
					|| order.getState() == 18)
					&& isOver) {
				//时间已过，灰色显示
				paint.setColor(Color.parseColor("#9ca0a2"));
			} else if (orderDao.isWorkingButOut(order.getId())) {
				paint.setColor(Color.parseColor("#DC5549"));
			} else {
				paint.setColor(JsV2Hepler.stateColor(order.getState()));
			}
			// Angles are hours times 15 degrees, shifted by -90 so hour 0 sits at the top. The arc
			// starts 1 degree late and sweeps 1 degree less, so it ends exactly on the end hour
			// and leaves a gap before each arc. Example: shours 9 and duration 12 start at 46
			// degrees and sweep 44, ending at 90, which is 12:00.
			canvas.drawArc(oval, 1 + (unit * order.getShours() - 90), (unit * (order.getDuration() - order.getShours())) - 1, false, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled, and every path returns false, so the rest of the gesture is
		// not delivered to this view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX() - centreX;
			float y = event.getY() - centreY;
			float direstance = (float) Math.sqrt(x*x+y*y);
			// 判断手指触摸的位置是否有绘制区域
			if (direstance <= radius + roundWidth/2+10 && direstance >= radius-roundWidth/2-30) {
				for (Data.orders_info order : infoOrders) {
					float sAngle = unit*order.getShours();
					float eAngle = unit*order.getDuration();
					// atan gives -90 to 90 degrees, and adding 90 measures clockwise from 12
					// o'clock on the right half. The extra 180 for x < 0 covers the left half,
					// which matches the drawn arcs without their -90 shift. Example: a tap
					// straight left gives 0 + 90 + 180 = 270, which is hour 18.
					float angle = (float) Math.toDegrees(Math.atan(y/x)) + 90;
					if (x < 0) {
						angle += 180;
					}
					// This compares against whole hours, ignoring the drawn 1-degree gap. The
					// first matching order in list order wins and stops the loop.
					if (eAngle >= angle && sAngle <= angle) {
						if (mListener != null) {
							mListener.onOrderClick(order);
						}
						break;
					}
				}
			} else {
				return false;
			}
		}
		return false;
	}

	public void setCurrentSweepAngle(float currentSweepAngle) {

	}

	protected Float getCurrentSweepAngle() {

		return null;
	}

	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
		invalidate();
	}
	
	/**
	 * Keeps the given list reference and invalidates so the ring is redrawn.
	 */
	public void setInfoList(List<Data.orders_info> infoOrders) {
		this.infoOrders = infoOrders;
		invalidate();
	}
	
	public List<Order> getOrderList() {
		return orderList;
	}

	public int getCricleColor() {
		return roundColor;
	}

	public void setCricleColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	public int getCricleProgressColor() {
		return roundProgressColor;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.roundProgressColor = cricleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	/**
	 * Does not invalidate. Touch testing uses the new width at once, but drawing picks it up only
	 * at the next redraw.
	 */
	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}
	
	/**
	 * This view only calls the orders_info overload.
	 */
	public interface OnOrderClickListener {
		void onOrderClick(Order order);
		void onOrderClick(Data.orders_info order);
	}
	
	/**
	 * Optional; while it is null, taps are still matched but nobody is told.
	 */
	private OnOrderClickListener mListener;
	
	public void setOnOrderClickListener(OnOrderClickListener listener) {
		mListener = listener;
	}
}
