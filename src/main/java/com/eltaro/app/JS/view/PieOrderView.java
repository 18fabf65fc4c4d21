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

/**
 * Ring of the day's orders around the customer's icon, on a 24-hour dial at 15 degrees per hour
 * with hour 0 at the top and time running clockwise. Each map holds "startTime" and "endTime"
 * (hours) and "oid". The arc from sAngle to eAngle is the selected order. Tapping an order's arc
 * reports it while isEnable is true.
 */
public class PieOrderView extends View {
	private float angles = 360 / 24f;
	private Paint paint;
	private float ringWidth;
	private float outerRadius;
	private float innerRadius;

	/** Size of the icon in the centre; the ring lies outside it. 0 leaves a hole of 80% of the ring. */
	public int height, width;
	/** Selected arc, in degrees from the top. */
	public float sAngle, eAngle;
	public List<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	/** Add-time orders, drawn in their own colour. */
	public List<Map<String, Object>> addOrderMapList = new ArrayList<Map<String, Object>>();
	public boolean isEnable = true;
	private onWorkTimeListener workTimeListener;

	public interface onWorkTimeListener {
		void onWorkTime(int startTime, int endTime, long oid);
	}

	public void setOnWorkTimeListener(onWorkTimeListener workTimeListener) {
		this.workTimeListener = workTimeListener;
	}

	public PieOrderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		outerRadius = Math.min(getWidth(), getHeight()) / 2f - 2;
		innerRadius = (width > 0 && height > 0) ? Math.min(width, height) / 2f : outerRadius * 0.8f;
		if (innerRadius >= outerRadius * 0.95f) {
			innerRadius = outerRadius * 0.8f;
		}
		ringWidth = outerRadius - innerRadius;
		float r = innerRadius + ringWidth / 2;
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		RectF oval = new RectF(-r, -r, r, r);
		paint.setStrokeWidth(ringWidth);
		// 底色圆环
		paint.setColor(Color.parseColor("#EEEEEE"));
		canvas.drawCircle(0, 0, r, paint);
		for (Map<String, Object> map : mList) {
			drawOrder(canvas, oval, map, Color.parseColor("#6BBF0B"));
		}
		for (Map<String, Object> map : addOrderMapList) {
			drawOrder(canvas, oval, map, Color.parseColor("#50C0EE"));
		}
		if (eAngle > sAngle) {
			paint.setColor(Color.parseColor("#F39800"));
			canvas.drawArc(oval, sAngle - 90, eAngle - sAngle, false, paint);
		}
	}

	private void drawOrder(Canvas canvas, RectF oval, Map<String, Object> map, int color) {
		int start = hour(map, "startTime");
		int end = hour(map, "endTime");
		if (end > start) {
			paint.setColor(color);
			// 相邻订单之间留1度空隙
			canvas.drawArc(oval, angles * start - 90 + 1, angles * (end - start) - 1, false, paint);
		}
	}

	private static int hour(Map<String, Object> map, String key) {
		Object v = map.get(key);
		return v == null ? 0 : ((Number) v).intValue();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnable || event.getAction() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		float x = event.getX() - getWidth() / 2f;
		float y = event.getY() - getHeight() / 2f;
		float distance = (float) Math.sqrt(x * x + y * y);
		if (distance < innerRadius || distance > outerRadius) {
			return false;
		}
		// 从正上方顺时针量的角度
		float angle = (float) ((Math.toDegrees(Math.atan2(x, -y)) + 360) % 360);
		for (Map<String, Object> map : mList) {
			int start = hour(map, "startTime");
			int end = hour(map, "endTime");
			if (end > start && angles * start <= angle && angle < angles * end) {
				if (workTimeListener != null) {
					Object oid = map.get("oid");
					workTimeListener.onWorkTime(start, end, oid == null ? 0 : ((Number) oid).longValue());
				}
				return true;
			}
		}
		return false;
	}
}
