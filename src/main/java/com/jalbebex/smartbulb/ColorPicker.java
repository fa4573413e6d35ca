/*
 * Draws a round colour wheel from a bitmap with a marker dot and maps touches to hue and
 * saturation, using a brightness value that callers set separately. Each touch moves the dot,
 * builds the ARGB colour and reports it to the listener. setColor works the other way, placing the
 * dot for a given colour. Both paths depend on the centre and radius fixed in onSizeChanged.
 */
package com.jalbebex.smartbulb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {

    private Paint colorWheelPaint;   //绘制位图的画笔

    private Bitmap colorWheelBitmap;     //拾色器

    private Bitmap colorPointBitmap;     //拾色器上颜色选择点

    private int color;      //返回的颜色

    /**
     * This field and paddingWidth start in dp and hold pixels once init has run.
     */
    private int dotPointRadius = 15;    //点的半径

    private int paddingWidth = 5;    //拾色器边沿与背景的间隙

    /**
     * After onSizeChanged, this is the radius that touches are clamped to and that saturation is
     * measured against. It is smaller than the drawn wheel by paddingWidth.
     */
    private float colorWheelRadius;     //颜色选取轮的半径

    private float[] colorHSV = new float[]{0.0f, 1.0f, 1.0f};       //当前颜色的HSV值

    private float touchX;   //触摸点X

    private float touchY;   //触摸点Y

    /**
     * Also used as the centre Y, since the view is measured square.
     */
    private float centX;   //中心点X

    private WheelColorChangerListener mWheelColorChangerListener;   //色盘颜色选择改变监听接口

    public interface WheelColorChangerListener {
        void onWheelColorChange(int color);
    }

    public ColorPicker(Context context) {
        super(context);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        dotPointRadius = (int) (dotPointRadius * getContext().getResources().getDisplayMetrics().density);    //dp转像素
        paddingWidth = (int) (paddingWidth * getContext().getResources().getDisplayMetrics().density);    //dp转像素
        colorWheelPaint = new Paint();
        colorWheelPaint.setAntiAlias(true);
        colorWheelPaint.setDither(true);
        colorWheelPaint.setFilterBitmap(true);
        colorWheelPaint.setStyle(Paint.Style.FILL);
        color = Color.RED;      //初始化颜色为红色
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Uses the smaller side for both sides, so the wheel is a circle that fits either
        // dimension.
        int min = Math.min(widthSize, heightSize);
        setMeasuredDimension(min, min);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, a 600x600 view at density 2 gives a 30 px dot and 10 px padding, centre
        // 300, drawn radius 270, a 540 px wheel drawn from 30 to 570, and a touch radius of 260.
        centX = Math.min(w, h) / 2f;
        colorWheelRadius = centX - dotPointRadius;

        Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.picker_color_image);
        // The wheel is scaled to leave a margin of one dot radius on each side, so the dot can sit
        // on the rim without being cut off.
        colorWheelBitmap = Bitmap.createScaledBitmap(mBitmap, (int) colorWheelRadius * 2, (int) colorWheelRadius * 2, true);
        Bitmap mPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_potion_image);
        colorPointBitmap = Bitmap.createScaledBitmap(mPointBitmap, dotPointRadius * 2, dotPointRadius * 2, true);

        // Reduced only after scaling, so the drawn wheel keeps its size while the dot stays inside
        // the coloured area by the padding.
        colorWheelRadius -= paddingWidth;
        // The dot is placed for the colour held, which setColor may have set before this layout.
        setColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        float cX = x - centX;
        float cY = y - centX;
        double d = Math.sqrt(cX * cX + cY * cY);

        // Hue grows counter-clockwise from the right: right of centre gives 0, straight up 90,
        // left 180 and straight down 270. The upper half comes from atan2 in 0..180, and the lower
        // half from the mirrored atan2 plus 180.
        if (cY <= 0) {   //计算当前选择颜色的角度，通过角度来计算颜色选择点的位置
            colorHSV[0] = (float) Math.toDegrees(Math.atan2(-cY, cX));
        } else {       //计算当前选择颜色的角度，通过角度来计算颜色选择点的位置
            colorHSV[0] = (float) (Math.toDegrees(Math.atan2(cY, -cX)) + 180);
        }

        // Outside the rim, the dot is placed on the rim along the touch direction. Both branches
        // reduce to the centre plus the radius times the unit vector toward the touch.
        if (d > colorWheelRadius) {     //如果当前点的距离超过颜色选择轮半径，将颜色选择点限制在轮的边沿
            if (cY <= 0) {   //通过计算点的角度，重设颜色选择点的位置
                touchX = centX - (float) Math.cos(Math.atan2(-cY, cX) + Math.PI) * colorWheelRadius;
                touchY = centX + (float) Math.sin(Math.atan2(-cY, cX) + Math.PI) * colorWheelRadius;
            } else {   //通过计算点的角度，重设颜色选择点的位置
                touchX = centX - (float) Math.cos(Math.atan2(cY, -cX)) * colorWheelRadius;
                touchY = centX + (float) Math.sin(Math.atan2(cY, -cX)) * colorWheelRadius;
            }
        } else {    //否则直接将选择点显示到触摸点的位置
            touchX = x;
            touchY = y;
        }

        postInvalidate();     //刷新该视图
        // Saturation is the distance over the touch radius, e.g. a touch 130 px from the centre
        // with radius 260 gives 0.5. V stays at the value last set by setColorHSVToV or setColor.
        colorHSV[1] = (float) (d / colorWheelRadius);     //设置颜色的饱和度

        color = Color.HSVToColor(colorHSV);
        // Every touch event, including moves and the lift, reports a colour. Returning true keeps
        // the rest of the gesture coming to this view.
        if (mWheelColorChangerListener != null) {     //如果当前颜色值监听不为空，则返回点击的颜色值
            mWheelColorChangerListener.onWheelColorChange(color);
        }

        return true;
    }

    public int getColor() {
        return color;
    }

    //传递颜色后，计算颜色的位置，显示相关部件
    public void setColor(int colorSets) {
        color = colorSets;
        Color.colorToHSV(colorSets, colorHSV);
        // Inverse of the touch mapping. Before onSizeChanged, centX and the radius are 0, so the
        // dot sits at the origin until onSizeChanged places it again.
        float angle = (float) Math.toRadians(colorHSV[0]);
        // Since -cos(a+π) is cos a and sin(a+π) is -sin a, the dot sits at the centre plus s times
        // the radius toward the hue angle. For example, hue 90 with s 1 puts it on the rim
        // straight above the centre. Unlike a touch, this takes V from the colour and does not
        // call the listener.
        touchX = (int) -(Math.cos(angle + Math.PI) * colorHSV[1] * colorWheelRadius) + centX;
        touchY = (int) (Math.sin(angle + Math.PI) * colorHSV[1] * colorWheelRadius) + centX;
        postInvalidate();
    }

    public void setColorHSVToV(float pro) {
        // Changes only the value used by later touches. The current colour, the dot and the
        // listener are left as they are.
        colorHSV[2] = pro;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Needs the bitmaps made in onSizeChanged. The wheel is offset by one dot radius to match
        // its scaled size, and the dot bitmap is drawn centred on the touch point.
        canvas.drawBitmap(colorWheelBitmap, dotPointRadius, dotPointRadius, colorWheelPaint);
        canvas.drawBitmap(colorPointBitmap, touchX - dotPointRadius, touchY - dotPointRadius, colorWheelPaint);
    }

    public void setOnRoundnessWheelColorChangerListener(WheelColorChangerListener mWheelColorChangerListener) {
        this.mWheelColorChangerListener = mWheelColorChangerListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attached again at the same size, the view gets no onSizeChanged, so the bitmaps released
        // on detach are made again here.
        if (colorWheelBitmap != null && colorWheelBitmap.isRecycled())
            onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // These bitmaps are created in onSizeChanged and released here. A view detached before
        // its first layout has none.
        if (colorWheelBitmap != null) {
            colorWheelBitmap.recycle();
            colorPointBitmap.recycle();
        }
    }
}
