/*
 * Custom view that draws two concentric ring gauges, each a 320-degree base track with a colored
 * arc of settable sweep drawn over it. Measurement forces a square size and recomputes the outer
 * ring's box from it. The inner box is then derived from the outer one by a spacing inset. onDraw
 * reuses one Paint and one RectF for both rings.
 */
package com.fenmedex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class NewArcView extends View {

    /**
     * Starting at 110 degrees (clockwise from three o'clock, as Canvas.drawArc measures) with the
     * 320-degree base sweep, the track ends at 70 degrees, leaving a 40-degree gap centered on the
     * bottom of the ring.
     */
    private final float outStartAngle = 110F;

    private float outSweepAngle = 90F;

    private int outBaseArcColor = Color.GRAY;

    private RectF arcRect;

    private final float outBaseSweepAngle = 320F;

    private Paint paint;

    private int outStartX = 5;

    private int outStartY = 5;

    private int outEndX = 310;

    private int outEndY = 310;

    private float outStrokeWidth = 4;

    private int outArcColor = Color.WHITE;

    private int inArcColor = Color.parseColor("#FF4FF787");

    private float inStrokeWidth = 4;

    private final float inStartAngle = 110F;

    private float inSweepAngle = 90F;

    private int inBaseArcColor = Color.GRAY;

    private final float inBaseSweepAngle = 320F;

    private int inStartX = 5;

    private int inStartY = 5;

    private int inEndX = 90;

    private int inEndY = 90;

    private int arcWidthPx;

    private final Context context;

    public NewArcView(Context context) {
        this(context, null);
    }

    public NewArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public NewArcView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        // The outer bounds must be set before setSpac, which derives the inner bounds from them;
        // calling setSpac first would inset from the old defaults.
        setOutStartX(dpToPx(context, 10));
        setOutStartY(dpToPx(context, 10));
        setOutEndX(dpToPx(context, 160));
        setOutEndY(dpToPx(context, 160));
        // 设置圆环宽度
        setArcWidth(1);
        // 设置间距
        setSpac(4);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outStrokeWidth);
        paint.setStrokeWidth(arcWidthPx);
        arcRect = new RectF();
    }

    /**
     * The sweep and color setters only store the value; the arc changes on the next draw pass.
     */
    public void setOutSweepAngle(float outSweepAngle) {
        this.outSweepAngle = outSweepAngle;
    }

    public void setOutArcColor(int outArcColor) {
        this.outArcColor = outArcColor;
    }

    public void setInArcColor(int inArcColor) {
        this.inArcColor = inArcColor;
    }

    public void setInSweepAngle(float inSweepAngle) {
        this.inSweepAngle = inSweepAngle;
    }

    /**
     * 设置外圆环开始结束的位置，相距越大，圆弧越大，反之越小
     *
     * @param outStartX 开始的横坐标
     */
    public void setOutStartX(int outStartX) {
        this.outStartX = outStartX;
    }

    /**
     * @param outStartY 开始纵坐标
     */
    public void setOutStartY(int outStartY) {
        this.outStartY = outStartY;
    }

    /**
     * @param outEndX 结束横坐标
     */
    public void setOutEndX(int outEndX) {
        this.outEndX = outEndX;
    }

    /**
     * @param outEndY 结束纵坐标
     */
    public void setOutEndY(int outEndY) {
        this.outEndY = outEndY;
    }

    public void setOutBaseArcColor(int outBaseArcColor) {
        this.outBaseArcColor = outBaseArcColor;
    }

    public void setInBaseArcColor(int inBaseArcColor) {
        this.inBaseArcColor = inBaseArcColor;
    }

    /**
     * @param width 设置宽度
     */
    public void setArcWidth(int width) {
        // Both rings get the same stroke width, converted from dp and truncated to whole pixels by
        // dpToPx.
        arcWidthPx = dpToPx(context, width);
        outStrokeWidth = arcWidthPx;
        inStrokeWidth = arcWidthPx;

    }

    /**
     * @param spac 设置两个圆环的间距
     */
    public void setSpac(int spac) {
        // Insets the inner box on all four sides by the spacing, so its diameter is the outer
        // diameter minus twice the spacing; for example, outer bounds 20..320 px with 20 px
        // spacing give inner bounds 40..300.
        int spacingPx = dpToPx(context, spac);
        inStartX = outStartX + spacingPx;
        inStartY = outStartY + spacingPx;
        inEndX = outEndX - spacingPx;
        inEndY = outEndY - spacingPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawOuterArc(canvas);
        drawInnerArc(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);

        int minSize = Math.min(widthSpecSize, heightSpecSize);

        int size;

        // Takes the constrained side when the other is UNSPECIFIED, and otherwise the smaller of
        // the two sizes, treating EXACTLY and AT_MOST alike; for example, width 400 EXACTLY and
        // height 300 AT_MOST give a 300-pixel square.
        if (widthSpecMode == MeasureSpec.UNSPECIFIED) {
            size = heightSpecSize;
        } else if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
            size = widthSpecSize;
        } else {
            size = minSize;
        }

        // This overrides the outer bounds from the constructor and any setOut*() calls on every
        // measure pass. The outer ring sits 5 dp in from each edge, so it spans the measured size
        // minus 10 dp.
        outStartX = dpToPx(context, 5);
        outStartY = dpToPx(context, 5);
        // At density 2 with size 300 px, the start is 10 px and the end is 10 + 300 - 20 = 290 px;
        // setSpac(10) then insets the inner ring by 20 px, to 30..270.
        outEndX = outStartX + size - dpToPx(context, 10);
        outEndY = outStartY + size - dpToPx(context, 10);
        // 设置间距
        setSpac(10);

        // Both dimensions take the same value, so the square boxes computed above, each 5 dp in
        // from the edges, fit inside the view.
        setMeasuredDimension(size, size);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    private void drawInnerArc(Canvas canvas) {
        paint.setStrokeWidth(inStrokeWidth);
        arcRect.set(inStartX, inStartY, inEndX, inEndY);

        paint.setColor(inBaseArcColor);
        // The full base track is drawn first so that the colored progress arc, which begins at the
        // same start angle, paints over it.
        canvas.drawArc(arcRect, inStartAngle, inBaseSweepAngle, false, paint);

        paint.setColor(inArcColor);
        canvas.drawArc(arcRect, inStartAngle, inSweepAngle, false, paint);
    }

    private void drawOuterArc(Canvas canvas) {
        paint.setStrokeWidth(outStrokeWidth);
        arcRect.set(outStartX, outStartY, outEndX, outEndY);

        paint.setColor(outBaseArcColor);
        canvas.drawArc(arcRect, outStartAngle, outBaseSweepAngle, false, paint);

        paint.setColor(outArcColor);
        canvas.drawArc(arcRect, outStartAngle, outSweepAngle, false, paint);
    }

    /**
     * Scales by the display density and truncates toward zero, so 1 dp at density 1.5 becomes 1
     * px.
     */
    private int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
