/*
 * Draws a crop overlay: four translucent black rects mask everything outside a central window, and
 * four translucent red lines outline it. The geometry is recomputed from the current view size on
 * every draw, so the window scales with the view.
 */
package com.eltaro.app.JS.v2.camerademo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义裁剪区域的视图
 */
public class ClipView extends View {

    public ClipView(Context context) {
        super(context);
    }

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The window runs in x from width/30 to width - width/30 and in y from height/16*5 to
        // height/4*3. For example, 1080x1600 gives x 36..1044 and y 500..1200. The division
        // truncates before the multiply, so the top edge can land up to 4 pixels above an exact
        // 5/16 of the height.
        int width = this.getWidth();
        int height = this.getHeight();
        //边框外层的填充颜色为灰色的Paint
        Paint mPaint = new Paint();
        mPaint.setColor(0xAA000000);//黑色，带透明度
        //在裁剪区域外绘制四个Rect，呈现遮盖效果
        canvas.drawRect(0, 0, width, height / 16 * 5, mPaint);//top
        // The side bands span only the rows between the top and bottom bands, so no pixel is
        // painted twice and the translucent mask stays one even shade.
        canvas.drawRect(0, height / 16 * 5, width / 30, height / 4 * 3, mPaint);//left
        canvas.drawRect(width - width / 30, height / 16 * 5, width, height / 4 * 3, mPaint);//right
        canvas.drawRect(0, height / 4 * 3, width, height, mPaint);//bottom
        //边线的Paint
        Paint mLinePaint = new Paint();
        mLinePaint.setColor(0xAAFF0000);//红色，带透明度
        //绘制裁剪边线
        canvas.drawLine(width / 30, height / 16 * 5, width - width / 30, height / 16 * 5, mLinePaint);
        // Each line lies exactly where a mask band stops, so the red border traces the edge of the
        // clear window.
        canvas.drawLine(width / 30, height / 16 * 5, width / 30, height / 4 * 3, mLinePaint);
        canvas.drawLine(width / 30, height / 4 * 3, width - width / 30, height / 4 * 3, mLinePaint);
        canvas.drawLine(width - width / 30, height / 16 * 5, width - width / 30, height / 4 * 3, mLinePaint);
    }
}
