/*
 * Draws a horizontal slider made of a track shaded from black on the left to white on the right,
 * plus a round thumb whose inner dot shows the gray that matches the thumb's position. Touching or
 * dragging moves the thumb and turns its position into a value from 0 to 1, which goes to the
 * registered listener. setProgress moves the thumb from code without notifying the listener.
 * onSizeChanged derives every size from the view height, so drawing and touch mapping only work
 * after the first layout.
 */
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

public class ColorYellowSeekBar extends View {

    /**
     * initView builds these four paints once, and onDraw reuses them on every draw: one for the
     * track, one for the translucent white thumb disc, one for its inner dot and one for its gray
     * ring.
     */
    private Paint seekBarPaint, roundPaint, strokePaint, currentPaint;

    /**
     * Half the view height, used both as the track thickness and as the inset at each end, so the
     * thumb's centre stays at least one radius from either edge.
     */
    private float seekHight;
    private float wheelRadius; // 滑动滚球半径

    private float touchX;
    private float centreY;

    private float roundStroke;  //滚球描边

    /**
     * Thumb position from 0 to 1. Touch input keeps it in that range; setProgress stores its
     * argument unchanged.
     */
    private float lightNumber;

    private OnSeekBarValueChangeListener valueChangeListener;

    private int color;

    public ColorYellowSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorYellowSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ColorYellowSeekBar(Context context) {
        super(context);
        initView();
    }


    private void initView() {
        // This must be read before the paints are built, because strokePaint takes its width from
        // it below.
        roundStroke = getResources().getDimension(R.dimen.color_round_stroke);

        seekBarPaint = new Paint();
        seekBarPaint.setStrokeCap(Paint.Cap.ROUND);// 将线条两端修饰成圆弧形
        seekBarPaint.setAntiAlias(true); //反锯齿
        seekBarPaint.setStyle(Paint.Style.FILL);
        seekBarPaint.setDither(true);//设置画笔的图像抖动处理

        roundPaint = new Paint();
        roundPaint.setAntiAlias(true);
        roundPaint.setColor(Color.argb(200, 255, 255, 255));
        roundPaint.setStyle(Paint.Style.FILL);
        roundPaint.setStrokeCap(Paint.Cap.ROUND);
        roundPaint.setDither(true);

        currentPaint = new Paint();
        currentPaint.setAntiAlias(true);
        currentPaint.setStrokeCap(Paint.Cap.ROUND);
        currentPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        currentPaint.setDither(true);
        currentPaint.setColor(Color.YELLOW);//设置画笔颜色

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(roundStroke);

        color = Color.YELLOW;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With h = 100, the track is 50 thick and inset 50 from each end, and the thumb radius of
        // 50 fills the full height. touchX starts at the left end of the track.
        seekHight = h * 0.5f;
        wheelRadius = h * 0.5f;
        touchX = h * 0.5f;
        centreY = h * 0.5f;

        LinearGradient linearGradient = new LinearGradient(0, h / 2, w, h / 2, new int[]{Color.BLACK, Color.WHITE}, null, Shader.TileMode.CLAMP);//线性渐变
        seekBarPaint.setShader(linearGradient);

        // The track is drawn as a line, so its thickness comes from the stroke width. The round
        // cap set in initView extends each end by a further quarter of the height.
        seekBarPaint.setStrokeWidth(seekHight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pins any touch to the track ends, so dragging past either end holds the value at exactly
        // 0 or 1.
        float x = Math.max(seekHight, Math.min(event.getX(), getWidth() - seekHight));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (x >= seekHight && x <= getWidth() - seekHight) {
                    touchX = x;
                    // Maps x across the track to a value from 0 to 1. Example: width 400 and h 100
                    // give x = 50 → 0, x = 200 → 0.5 and x = 350 → 1. Touches outside the track
                    // are clamped to its ends.
                    lightNumber = (x - seekHight) / (getWidth() - seekHight - seekHight);
                    postInvalidate();
                    if (valueChangeListener != null) {
                        valueChangeListener.onValueChange(lightNumber);
                    }
                }
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the following MOVE events
        // coming to this view. ACTION_UP is ignored, so the thumb stays where it was released.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Hue 0, saturation 0 and brightness lightNumber give a gray: 0 is black, 0.5 is mid gray
        // and 1 is white, matching the track beneath the thumb.
        currentPaint.setColor(Color.HSVToColor(new float[]{0, 0, lightNumber}));

        // Each shape covers the ones drawn before it, so the order is track, then disc, then dot,
        // then ring.
        canvas.drawLine(seekHight, centreY, getWidth() - seekHight, centreY, seekBarPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius, roundPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius * 0.6f, currentPaint);
        canvas.drawCircle(touchX, centreY, wheelRadius - roundStroke, strokePaint);
    }

    public void setOnSeekBarValueChangeListener(OnSeekBarValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public void setProgress(float progress) {
        lightNumber = progress;
        // This is the inverse of the touch mapping: width 400, h 100 and progress 0.5 give 50 +
        // 300 × 0.5 = 200. Before layout, width and seekHight are 0, so touchX becomes 0, and the
        // next onSizeChanged moves the thumb back to the left end while lightNumber keeps the
        // value.
        touchX = seekHight + (getWidth() - seekHight - seekHight) * progress;
        postInvalidate();
    }

    /**
     * Nothing in this class changes color after initView, so this returns Color.YELLOW.
     */
    public int getColor() {
        return color;
    }

    public interface OnSeekBarValueChangeListener {
        void onValueChange(float value);
    }
}
