/*
 * An EditText that draws a thin light-blue line along its bottom edge after the normal text
 * drawing, giving an underlined input field.
 */
package com.eltaro.app.JS.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText{
	private Paint mPaint;
	  
    public LineEditText(Context context, AttributeSet attrs) {  
    	super(context, attrs);
        mPaint = new Paint();  
        mPaint.setStyle(Paint.Style.STROKE);  
        mPaint.setColor(Color.parseColor("#c9dae1"));
        mPaint.setStrokeWidth(1F);  
    }  
 
    @Override  
    public void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        // Drawn after super.onDraw so the line sits above the text; y is height minus 1 so the 1
        // px stroke stays inside the view.
        canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, mPaint);  
    }  
}
