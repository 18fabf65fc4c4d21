/*
 * Draws a 24-hour ring of work and rest spans on a white disc and reports taps on work spans. Each
 * map in mList holds either startTime and endTime or startRestTime and endRestTime, in hours.
 * onDraw paints work spans light green and rest spans dark green as pie wedges. It then covers the
 * middle with a white circle so only a ring shows. onTouchEvent reuses the radii from the last
 * draw and hit-tests work spans only.
 */
package com.eltaro.app.JS.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PieWorkTimeView extends View{
	private float mWidth;
	private float mHeight;

	private float angles=360/24f;
	private Paint paint;
	
	private float ovalRadius;
	public float centerRadius = 0;
	/**
	 * onDraw overwrites these with the last work and rest entry it meets, so they follow mList
	 * only after a draw.
	 */
	public int startTime,endTime,startRestTime,endRestTime;
	public List<Map<String,Integer>> mList = new ArrayList<Map<String,Integer>>();
	private onWorkTimeListener workTimeListener;
	
	/**
	 * Captured from the view on the first draw where both are zero, unless set beforehand; later
	 * size changes never update them.
	 */
	public int height,width;

	/**
	 * 监听用户触摸圆环
	 * @param workTimeListener
	 */
	public void setOnWorkTimeListener(onWorkTimeListener workTimeListener) {
		this.workTimeListener=workTimeListener;
	}

	public PieWorkTimeView(Context context,AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE,null);//关闭硬件加速系统
		paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 创建画笔
		paint.setColor(0xff87ceff);				//设置画笔颜色
		paint.setAntiAlias(true);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (height == 0 && width == 0) {
			height = getHeight();
			width = getWidth();
		}
		System.out.println("height="+height+", width="+width);
        mWidth = width;
        mHeight = height;
        // After this translate, (0,0) is the view centre, so every circle and the oval are drawn
        // around the origin; it uses the live size, not the captured one.
        canvas.translate(getWidth() * 0.5f, getHeight() * 0.5f); //背景大圆圆心坐标  getWidth()
        // Example: a captured 300 by 400 gives radius 468, far beyond half of either side.
        centerRadius = (mWidth<mHeight?mWidth:mHeight)*1.56f; //背景大圆半径
        System.out.println("centerRadius="+centerRadius);
        paint.setColor(Color.parseColor("#FFFFFF")); //背景大圆 的颜色
        canvas.drawCircle(0, 0, centerRadius, paint); //绘制背景圆
        
        ovalRadius = centerRadius*0.99f;
        RectF oval = new RectF(-ovalRadius, -ovalRadius, ovalRadius, ovalRadius);  //用于定义的圆弧的形状和大小的界限
        for (Map<String, Integer> map : mList) {
        	if (map.get("startTime") != null) {
        		startTime = map.get("startTime");
        		endTime = map.get("endTime");
        		paint.setColor(Color.parseColor("#6BBF0B"));
        		// useCenter is true, so spans are filled wedges; -90 puts hour 0 at the top.
        		// Example: 9 to 17 starts at 45 degrees and sweeps 120.
        		canvas.drawArc(oval, angles*startTime-90, angles*(endTime-startTime), true, paint);
			} else if(map.get("startRestTime") != null) {
				startRestTime = map.get("startRestTime");
				endRestTime = map.get("endRestTime");
				paint.setColor(Color.parseColor("#477E08"));
				canvas.drawArc(oval, angles*startRestTime-90, angles*(endRestTime-startRestTime), true, paint);
			}
		}
        paint.setColor(Color.parseColor("#FFFFFF"));
        // 画内圆白色
        canvas.drawCircle(0, 0, centerRadius*0.83f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX()-getWidth() * 0.5f;
        float y = event.getY()-getHeight() * 0.5f;
        float direstance = (float) Math.sqrt(x*x+y*y);
        // 判断手指触摸的位置是否有绘制区域
        if(direstance < (ovalRadius)&&direstance>(centerRadius*0.83f)&&event.getAction() == MotionEvent.ACTION_DOWN){
        	for (Map<String, Integer> map : mList) {
            	if (map.get("startTime") != null) {
                	float sAngle = angles*map.get("startTime");
                    float eAngle = angles*map.get("endTime");
                    float angle = (float)Math.toDegrees(Math.atan(y/x))+90;
                    // For points left of centre with y not zero, 180 is added so the angle runs 0
                    // to 360 clockwise from 12 o'clock.
                    if ((y<0 && x<0) || (y>0 && x<0)) {
						angle += 180;
					}
                    // With strict comparisons, a tap exactly on a boundary hour matches nothing.
                    // Every matching span notifies, with no break, and workTimeListener must be
                    // set before a tap lands on one.
                    if (eAngle > angle && sAngle < angle) {
						workTimeListener.onWorkTime(map.get("startTime"), map.get("endTime"));
					}
            	}
            }
        }
        // The base result decides whether later events of the gesture arrive, which depends on the
        // view being clickable.
        return super.onTouchEvent(event);
	}
	public interface onWorkTimeListener{
		void onWorkTime(int starts, int ends);
	}
}
