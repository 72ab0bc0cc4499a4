/*
 * Two half-circle sliders share one circle: the left half holds the month value and the right half
 * the sun value, both counted from the top in 6° steps, so 30 steps fill a half. Each value is
 * kept as a sweep angle, negative on the left and positive on the right, which drives both its
 * colored arc and the ball image at its end. While open, drawMonthArc picks the one side that is
 * colored and draggable; the other is drawn gray. The month can be dragged only within the sun's
 * current sweep, and shrinking the sun pulls the month back with it.
 */
package com.fenmedex.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.fenmedex.Nuandong.R;

public class DoubleSemicircleSeekBView extends View {
    private Context context;

    private Paint arcPaint;
    private int radius;
    private int viewSize;

    private RectF arcRect;
    private Point center;
    /**
     * Centering uses the blue ball's width for all three images.
     */
    private Bitmap blueBall, grayBall, orangeBall;
    private int ballQuarterWidth;

    /**
     * Top-left corners of the ball images, recomputed from the sweeps at every draw.
     */
    private Point monthBallPos;
    private Point sunBallPos;
    /**
     * Canvas angles just either side of the top (-90°): the month arc sweeps counterclockwise from
     * -91° and the sun arc clockwise from -89°.
     */
    private int monthArcStart = -91;
    private int sunArcStart = -89;
    private float monthSweep =0f;
    private float sunSweep = 0f ;
    private int baseArcColor = Color.parseColor("#919191");
    private int sunArcColor = Color.parseColor("#ff8f68");
    private int monthArcColor = Color.parseColor("#3cd1ef");
    private int inactiveColor = Color.parseColor("#c6c6c6");
    private boolean drawMonthArc = false;
    private OnValueChangedListener listener;

    private int borderToSemicircle = 32;

    private boolean open = false;
    private boolean focusable = false;

    public DoubleSemicircleSeekBView(Context context) {
        this(context, null);
    }

    public DoubleSemicircleSeekBView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSemicircleSeekBView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;

        initPaint();
    }

    private void initPaint() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dpToPx(context, 4));

        arcRect = new RectF();
        monthBallPos = new Point();
        sunBallPos = new Point();

        blueBall = BitmapFactory.decodeResource(getResources(), R.drawable.blue_ball);
        orangeBall = BitmapFactory.decodeResource(getResources(), R.drawable.orange_ball);
        grayBall = BitmapFactory.decodeResource(getResources(), R.drawable.gray_ball);

        ballQuarterWidth = blueBall.getWidth() >> 2;
    }

    public void setMonth(int month) {
        // Six degrees per step, negative for the left side. 0 becomes -3° so a sliver stays
        // visible, and 30 or more stops at -177°; for example 15 gives -90°, the left edge.
        int angle = -month * 6;

        if (angle == 0) {
            monthSweep = -3;
        } else if (angle < -177) {
            monthSweep = -177;
        } else {
            monthSweep = angle;
        }

        invalidate();
    }

    public void setSun(int sun) {
        // Mirror of setMonth on the right: 0 becomes 3°, and 30 or more stops at 177°.
        int angle = sun * 6;

        if (angle == 0) {
            sunSweep = 3;
        } else if (angle > 177) {
            sunSweep = 177;
        } else {
            sunSweep = angle;
        }
        invalidate();
    }

    @Override
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    public void setBorderToSemicircle(int borderToSemicircle) {
        this.borderToSemicircle = borderToSemicircle;
    }

    public void setDrawMonthArc(boolean drawMonthArc) {
        this.drawMonthArc = drawMonthArc;

        invalidate();
    }
    public boolean getDrawMonthArc(){
        return drawMonthArc;
    }

    public void setOpen(boolean open) {
        this.open = open;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The order sets the layering: gray base arcs, then the two value arcs, the labels, and
        // the balls on top.
        drawBaseArcs(canvas);
        drawMonthSweep(canvas);
        drawSunArc(canvas);
        drawLabels(canvas);
        drawMonthBall(canvas);
        drawSunBall(canvas);
    }

    private void drawLabels(Canvas canvas) {
        Paint textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);
        textPaint.setColor(inactiveColor);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(dpToPx(context,18));

        // "0" sits just above the top of the arc and "30" near the bottom edge.
        canvas.drawText("0", (viewSize >> 1), dpToPx(context,borderToSemicircle - 6), textPaint);
        canvas.drawText("30", (viewSize >> 1), center.y * 2 - dpToPx(context,10), textPaint);
    }

    private void drawSunBall(Canvas canvas) {
        sunBallPos = arcPointAt(sunSweep);
        if (!drawMonthArc && open) {
            // drawBitmap places the image's top-left corner at the point, which arcPointAt has
            // already shifted back by about half the ball width.
            canvas.drawBitmap(orangeBall, sunBallPos.x, sunBallPos.y, arcPaint);
        } else {
            canvas.drawBitmap(grayBall, sunBallPos.x, sunBallPos.y, arcPaint);
        }
    }

    private void drawMonthBall(Canvas canvas) {
        monthBallPos = arcPointAt(monthSweep);
        if (drawMonthArc && open) {
            canvas.drawBitmap(blueBall, monthBallPos.x, monthBallPos.y, arcPaint);
        } else {
            canvas.drawBitmap(grayBall, monthBallPos.x, monthBallPos.y, arcPaint);
        }
    }

    private void drawSunArc(Canvas canvas) {
        if (!drawMonthArc && open) {
            arcPaint.setColor(sunArcColor);
        } else {
            arcPaint.setColor(inactiveColor);
        }

        canvas.drawArc(arcRect, sunArcStart, sunSweep, false, arcPaint);
    }

    private void drawMonthSweep(Canvas canvas) {
        if (drawMonthArc && open) {
            arcPaint.setColor(monthArcColor);
        } else {
            arcPaint.setColor(inactiveColor);
        }

        canvas.drawArc(arcRect, monthArcStart, monthSweep, false, arcPaint);
    }

    private void drawBaseArcs(Canvas canvas) {
        arcPaint.setColor(baseArcColor);

        // Each base arc spans 178°, leaving 2° gaps between the halves at the top and bottom.
        canvas.drawArc(arcRect, monthArcStart, -178f, false, arcPaint);
        canvas.drawArc(arcRect, sunArcStart, 178f, false, arcPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(widthMeasureSpec);
        viewSize = Math.min(widthSize, heightSize);

        // Inset by borderToSemicircle dp on each side; at 300px and density 1 the arc rect is
        // 32..268, the radius 118 and the center (150, 150).
        int left = dpToPx(context,borderToSemicircle), top = dpToPx(context,borderToSemicircle);
        int right = viewSize - left, bottom = viewSize - top;

        center = new Point(viewSize >> 1, viewSize >> 1);
        radius = (right - left) >> 1;

        monthBallPos = arcPointAt(monthSweep);
        sunBallPos = arcPointAt(sunSweep);
        arcRect.set(left, top, right, bottom);
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            viewSize = heightSize;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            viewSize = widthSize;
        }
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While unfocusable the view handles no touch and returns false.
        if (!focusable) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The listener must be set before touches are enabled; each action calls it
                // without a check.
                listener.onPress();
                break;
            case MotionEvent.ACTION_MOVE:
                if (open) {
                    Point point = new Point();
                    point.set((int) event.getX(), (int) event.getY());

                    float angle = angleBetween(center, point);

                    // Left side: a new month angle is accepted only down to -sunSweep, so the
                    // month never passes the sun; with the sun at 90°, a drag to -120° is ignored.
                    if (angle < 0 && angle >= -sunSweep) {
                        if (drawMonthArc) {
                            monthSweep = angle;
                            if (event.getX() < center.x) {
                                // Reported only on the left half; a sweep of -90° reports 15.
                                int month = Math.round(-monthSweep * 1f / 6);
                                listener.onSweepChanged(month);
                            }
                        }
                    }
                    else if (angle > 0 && angle <= 178 &&!drawMonthArc ) {
                        // Right side, up to 178°; a month sweep larger than the new sun sweep is
                        // cut back to match it.
                        sunSweep = angle;
                        if(-monthSweep > sunSweep){
                            monthSweep = -sunSweep;
                        }

                        if (event.getX() > center.x) {
                            int sun = Math.round(sunSweep * 1f / 6);
                            listener.onSweepChanged(sun);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                if (open) {
                    // Both values are sent, each rounded to the nearest step.
                    listener.onReleased(
                            Math.round(-monthSweep * 1f / 6),
                            Math.round(sunSweep * 1f / 6));
                }

                break;
        }

        invalidate();

        return true;
    }

    private float angleBetween(Point center, Point current) {
        float a = current.x - center.x;
        float b = current.y - center.y;

        float value = (float) Math.acos(a / (float) Math.sqrt(a * a + b * b));
        float angle = (float) Math.toDegrees(value);
        angle *= current.y < center.y ? -1 : 1;

        // Turns the canvas angle (clockwise from 3 o'clock, -180..180) into an angle from the top:
        // the right half gives 0..180 clockwise and the left half 0..-180 counterclockwise.
        // Examples: right (0°) gives 90, left (180°) gives -90, bottom (90°) gives -180, top
        // (-90°) gives 0.
        if (angle < -90) {
            angle += 90;
        } else if (angle >= 90) {
            angle -= 270;
        } else if (angle < 90 && angle >= -90) {
            angle += 90;
        } else {
            // Only a NaN angle, from a touch exactly at the center, gets here.
            return 0;
        }

        return angle;
    }

    private Point arcPointAt(float sweep) {
        double value = Math.toRadians(sweep);

        // The sweep is measured from the top, clockwise positive, so sin gives x and -cos gives y;
        // radius 118 and sweep 90 put the ball center at (268, 150). Subtracting twice the quarter
        // width, about half the ball, turns that into a top-left corner.
        int x = (int) (center.x + radius * Math.sin(value)) - (ballQuarterWidth << 1);
        int y = (int) (center.y - radius * Math.cos(value)) - (ballQuarterWidth << 1);

        return new Point(x, y);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangedListener {

        void onPress();

        void onSweepChanged(int value);

        void onReleased(int month, int sun);
    }

    private int dpToPx(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
