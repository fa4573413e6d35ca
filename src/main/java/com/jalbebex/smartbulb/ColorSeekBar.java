package com.jalbebex.smartbulb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Brightness bar. The left end is the current hue and saturation at full value and the right end
 * is black. It reports V from 1 down to 0.
 */
public class ColorSeekBar extends View {

    private Paint seekBarPaint;     //拾色器背景画笔

    private Paint roundPaint;   //拾色器圆点画笔

    private Paint strokePaint;  //拾色器外沿画笔

    private Paint currentPaint;     //当前画笔

    private float centreY;  //中心水平线Y

    private float seekHeight;   //拾色器Seek的高度

    private float touchX;   //触摸点X坐标

    private float roundStroke;  //圆点外圈基数

    private float wheelRadius;      //圆点的半径

    private int mWidth;  //控件宽度

    private int mHeight; //控件高度

    private float[] colorHSV = new float[]{1.0f, 1.0f, 1.0f};   //当前颜色的HSV值

    private int color; //当前颜色

    private OnSeekBarValueChangeListener valueChaneListener;    //SeekBar值监听事件接口

    public interface OnSeekBarValueChangeListener {
        void onValueChange(int color, float pro);
    }

    public ColorSeekBar(Context context) {
        super(context);
        initView();
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        roundStroke = getResources().getDimension(R.dimen.color_round_stroke);
        seekBarPaint = new Paint();
        seekBarPaint.setStrokeCap(Paint.Cap.ROUND);
        seekBarPaint.setAntiAlias(true);
        seekBarPaint.setStyle(Paint.Style.FILL);
        seekBarPaint.setDither(true);

        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        roundPaint.setColor(Color.argb(200, 255, 255, 255));
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);
        roundPaint.setDither(true);

        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setColor(Color.RED);
        currentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        currentPaint.setDither(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(roundStroke);

        color = Color.RED;
    }

    //当viewsize发生改变时，初始化颜色选择与坐标
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;     //获取高度
        mWidth = w;     //获取宽度
        // The thumb radius equals half the height. The track is inset by seekHeight at each end,
        // so the thumb stays inside the view.
        seekHeight = h * 0.5f;
        wheelRadius = h * 0.5f;
        // The thumb is placed for the value held, which setColor may have set before this layout.
        touchX = (1 - colorHSV[2]) * (w - seekHeight - seekHeight) + seekHeight;
        centreY = h * 0.5f;     //seek的中线高度
        seekBarPaint.setStrokeWidth(seekHeight);     //设置SeekBarHeight为背景画笔粗细
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches within seekHeight of either end are clamped to that end. E.g. width 400 and
        // height 40 give a usable range of 20..380, and x=110 gives V = 1 - 90/360 = 0.75.
        float x = Math.max(seekHeight, Math.min(event.getX(), getWidth() - seekHeight));
        if (x >= seekHeight && x <= (getWidth() - seekHeight)) {
            touchX = x;
            postInvalidate();

            //x accuracy error will cause the decimal will not start from 0, so minus seekHeight, and then divided by the average (wide - length)
            //The range (0-1) is reversed by 1, because the left end of the background is the brightest
            colorHSV[2] = 1 - (x - seekHeight) / (getWidth() - seekHeight - seekHeight);
            if (valueChaneListener != null) {
                valueChaneListener.onValueChange(Color.HSVToColor(colorHSV), colorHSV[2]);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The gradient ignores the current V, so the track always shows the full brightness range
        // for the hue.
        LinearGradient lg = new LinearGradient(0, mHeight / 2, mWidth, mHeight / 2, new int[]{Color.HSVToColor(new float[]{colorHSV[0], colorHSV[1], 1}), Color.BLACK}, null, Shader.TileMode.CLAMP);
        seekBarPaint.setShader(lg);
        // The thumb centre shows the actual colour, including V.
        currentPaint.setColor(Color.HSVToColor(colorHSV));
        canvas.drawLine(seekHeight, centreY, getWidth() - seekHeight, centreY, seekBarPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius, roundPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius * 0.6f, currentPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius - roundStroke, strokePaint);
    }

    public void setOnSeekBarValueChangeListener(OnSeekBarValueChangeListener valueChangeListener) {
        this.valueChaneListener = valueChangeListener;
    }

    public void setColor(int color) {
        this.color = color;
        Color.colorToHSV(color, colorHSV);
        // Inverse of the touch mapping, e.g. V=0.75 gives 0.25*360+20 = 110. This does not call
        // the listener. Before layout the width is 0, and onSizeChanged places the thumb again.
        touchX = (1 - colorHSV[2]) * (getWidth() - seekHeight - seekHeight) + seekHeight;
        postInvalidate();
    }

    public int getColor() {
        return color;
    }
}
