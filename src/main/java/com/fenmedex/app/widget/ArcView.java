/*
 * Draws two concentric open rings, each a gray 320° track with a colored progress arc laid over it
 * from the same 110° start, so the 40° gap sits centered at the bottom of the view. The
 * constructor converts the outer bounds and stroke width from dp to pixels, then insets the inner
 * ring from the outer one, so the outer bounds must be set before the spacing. One Paint and one
 * RectF serve both rings; each draw sets the bounds and color just before the arc that needs them.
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

/**
 * 一个自定义的 view，矩形区域内画内外两根弧形。
 * Rect(left, top, right, bottom), view的左上顶点为坐标系原点，向下为 Y，向右为 X,
 */
public class ArcView extends View {
    /**
     * Kept so setters called after construction can convert dp to pixels.
     */
    private Context context;
    /**
     * 画笔
     */
    private Paint paint;
    private float strokeWidth = 4;
    /**
     * 矩形区域
     */
    private RectF arcBounds;

    /**
     * 开始角度
     */
    private final float outStartAngle = 110;
    /**
     * 滑过角度
     */
    private float outSweepAngle = 90;
    /**
     * 外圈的颜色
     */
    private int outArcColor = Color.WHITE;
    /**
     * 背景圆环的颜色
     */
    private final int outTrackColor = Color.GRAY;
    /**
     * start 与 end之间的角度
     */
    private final float outTrackSweep = 360 - 40;

    /**
     * 内圈的颜色
     */
    private int inArcColor = Color.parseColor("#FF4FF787");
    /**
     * 进度弧的宽度
     */
    private float arcWidth = 4;

    /**
     * 开始角度
     */
    private final float inStartAngle = 110;
    /**
     * 滑过角度
     */
    private float inSweepAngle = 90;

    /**
     * 背景圆环的颜色
     */
    private final int inTrackColor = Color.GRAY;

    /**
     * start 与 end之间的角度
     */
    private final float inTrackSweep = 360 - 40;

    /**
     * Outer ring bounds in pixels, relative to the view's top-left corner; the constructor
     * replaces these defaults with 10dp and 160dp.
     */
    private int outStartX = 10;
    private int outStartY = 10;
    private int outEndX = 310;
    private int outEndY = 310;


    /**
     * Stroke width in pixels after dp conversion; initPaint reads it, so it must be set before the
     * paint is built.
     */
    private int arcWidthPx;
    /**
     * Inner ring bounds derived from the outer bounds by setSpac, which the constructor always
     * calls, so these defaults never reach a draw.
     */
    private int innerStartX = 10;
    private int innerStartY = 10;
    private int innerEndX = 90;
    private int innerEndY = 90;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The outer ring spans 10dp to 160dp on both axes, a 150dp square.
        setOutStartX(dpToPx(context, 10));
        setOutStartY(dpToPx(context, 10));
        setOutEndX(dpToPx(context, 160));
        setOutEndY(dpToPx(context, 160));

        // Sets a 1dp stroke before initPaint runs, since the paint copies the width only once.
        setArcWidth(1);


        // Must follow the outer bounds, because the inset is applied to whatever they hold now:
        // 4dp here gives an inner ring from 14dp to 156dp.
        setSpac(4);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);//设置抗锯齿
        paint.setStyle(Paint.Style.STROKE);//绘制空心圆
        paint.setStrokeWidth(strokeWidth);//圆环宽度
        paint.setStrokeWidth(arcWidthPx);
        arcBounds = new RectF();
    }

    /**
     * Takes effect on the next draw; this setter requests none.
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
    public void setOutStartX(int outStartX) {
        this.outStartX = outStartX;
    }
    public void setOutStartY(int outStartY) {
        this.outStartY = outStartY;
    }
    public void setOutEndX(int outEndX) {
        this.outEndX = outEndX;
    }
    public void setOutEndY(int outEndY) {
        this.outEndY = outEndY;
    }
    /**
     * Converts the dp width once and stores the pixel value in all three width fields; the paint
     * only picks it up in initPaint, so a call after construction leaves the drawn stroke as it
     * was.
     */
    public void setArcWidth(int arcWidth) {
        this.arcWidthPx = dpToPx(context, arcWidth);
        this.strokeWidth = this.arcWidthPx;
        this.arcWidth = this.arcWidthPx;
    }

    /**
     * Insets each edge by the converted spacing: at density 2 with outer bounds 20..320px, 4dp
     * becomes 8px and the inner ring spans 28..312px. The result is fixed at call time, so later
     * outer-bound changes do not move the inner ring.
     */
    public void setSpac(int spac) {
        spac = dpToPx(context, spac);
        this.innerStartX = this.outStartX + spac;
        this.innerStartY = this.outStartY + spac;
        this.innerEndX = this.outEndX - spac;
        this.innerEndY = this.outEndY - spac;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画外圈的圆
        drawOuterArc(canvas);

        // 画内圈的圆
        drawInnerArc(canvas);
    }

    /**
     * draw inner arc
     */
    private void drawInnerArc(Canvas canvas) {
        arcBounds.set(innerStartX, innerStartY, innerEndX, innerEndY);


        // The track goes down first so the progress arc, which shares its start angle, paints over
        // its beginning.
        paint.setColor(inTrackColor);
        canvas.drawArc(arcBounds, inStartAngle, inTrackSweep, false, paint);
        paint.setColor(inArcColor);
        canvas.drawArc(arcBounds, inStartAngle, inSweepAngle, false, paint);
    }

    /**
     * draw out arc
     */
    private void drawOuterArc(Canvas canvas) {
        arcBounds.set(outStartX, outStartY, outEndX, outEndY);


        paint.setColor(outTrackColor);
        canvas.drawArc(arcBounds, outStartAngle, outTrackSweep, false, paint);
        paint.setColor(outArcColor);
        canvas.drawArc(arcBounds, outStartAngle, outSweepAngle, false, paint);
    }

    /**
     * The cast truncates: 1dp at density 1.5 gives 1.5, stored as 1px.
     */
    private int dpToPx(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
