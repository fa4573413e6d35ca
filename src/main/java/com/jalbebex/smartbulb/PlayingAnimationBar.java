package com.jalbebex.smartbulb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small "now playing" sign: three white bars that rise and fall while the animation runs and stand
 * still when it is stopped.
 */
public class PlayingAnimationBar extends View {

    private static final int BAR_COUNT = 3;

    private Paint barPaint = new Paint();
    private boolean playing;
    private int step;

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            step++;
            invalidate();
            postDelayed(animationRunnable, 150);
        }
    };

    public PlayingAnimationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.WHITE);
    }

    public void setPlayAnimation(boolean play) {
        playing = play;
        removeCallbacks(animationRunnable);
        if (play) {
            post(animationRunnable);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (BAR_COUNT * 2f - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar runs through four heights, out of step with its neighbours.
            float height = playing ? getHeight() * (1 + (step + i * 2) % 4) / 4f : getHeight() / 2f;
            float left = i * barWidth * 2;
            canvas.drawRect(left, getHeight() - height, left + barWidth, getHeight(), barPaint);
        }
    }
}
