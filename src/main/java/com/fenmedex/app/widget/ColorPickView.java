/*
 * Lets the user pick a color by dragging a thumb over a circular image and reports the pixel under
 * the thumb's center. Attribute setup scales the background to a 2*radius square and the thumb to
 * 2*thumbRadius, and starts the thumb at the center; onMeasure sizes the view to that square.
 * Touch keeps the thumb inside a ring from innerRadius + thumbRadius to radius - thumbRadius,
 * projecting points outside it onto the nearer edge along their angle, then reads the color from
 * the scaled background.
 */
package com.fenmedex.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenmedex.Nuandong.R;

public class ColorPickView extends View {
    private Context context;

    private Paint bitmapPaint;
    private Paint thumbPaint;
    /**
     * Outer radius in pixels; it also sets the view size and the background size.
     */
    private int radius;
    private int innerRadius;

    private int thumbRadius;
    private int thumbResId;
    private int backgroundResId;
    private Bitmap backgroundBitmap;
    private Bitmap thumbBitmap;

    private Point centerPoint;
    private Point thumbPoint;

    private OnColorChangedListener listener;
    /**
     * Distance of the latest touch from the center, truncated to whole pixels.
     */
    private int touchDistance;

    public ColorPickView(Context context) {
        super(context);
    }

    public ColorPickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initFromAttributes(attrs);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initFromAttributes(attrs);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private void initFromAttributes(AttributeSet attrs) {
        TypedArray styledAttribute = context.obtainStyledAttributes(attrs, R.styleable.color_picker);

        try {
            // Values are read by position in the styleable array; the defaults are pixels: radius
            // 100, inner 50, thumb 10.
            radius = styledAttribute.getDimensionPixelOffset(0, 100);
            innerRadius = styledAttribute.getDimensionPixelOffset(1, 50);
            thumbRadius = styledAttribute.getDimensionPixelOffset(2, 10);
            thumbResId = styledAttribute.getResourceId(3, android.R.drawable.sym_def_app_icon);
            backgroundResId = styledAttribute.getResourceId(4, R.drawable.water_heater_button_up_warm);
        } finally {
            styledAttribute.recycle();
        }

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
        // Scaling to the view's square makes view coordinates equal bitmap pixel coordinates,
        // which getPixel relies on.
        backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, radius * 2, radius * 2, false);

        thumbBitmap = BitmapFactory.decodeResource(getResources(), thumbResId);
        thumbBitmap = Bitmap.createScaledBitmap(thumbBitmap, thumbRadius * 2, thumbRadius * 2, false);

        // The center is (radius, radius), the middle of the square.
        centerPoint = new Point(radius, radius);
        thumbPoint = new Point(centerPoint);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        thumbPaint = new Paint();
        thumbPaint.setColor(thumbResId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        // Offsets by thumbRadius so the thumb image is centered on thumbPoint.
        canvas.drawBitmap(thumbBitmap, thumbPoint.x - thumbRadius, thumbPoint.y - thumbRadius, bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDistance = distance(event.getX(), event.getY(), centerPoint.x, centerPoint.y);
                // Outside the ring the handler returns before the redraw, but it still returns
                // true, so the gesture's move events keep arriving.
                if (touchDistance > radius - thumbRadius || touchDistance < innerRadius + thumbRadius) {
                    return true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                touchDistance = distance(event.getX(), event.getY(), centerPoint.x, centerPoint.y);

                // Inside the ring the thumb follows the finger. Example: center (100, 100), radius
                // 100, thumb 10; a touch at (200, 100) is 100 away, beyond 90, so it is projected
                // to (190, 100).
                if (touchDistance <= radius - thumbRadius && touchDistance > innerRadius + thumbRadius) {
                    thumbPoint.set((int) event.getX(), (int) event.getY());
                } else if (touchDistance > radius - thumbRadius) {
                    thumbPoint = pointOnCircle(centerPoint, new Point((int) event.getX(), (int) event.getY()), radius - thumbRadius);
                } else {
                    thumbPoint = pointOnCircle(centerPoint, new Point((int) event.getX(), (int) event.getY()), innerRadius + thumbRadius);
                }

                // The listener must already be set; move and release call it directly.
                listener.onColorChanging(backgroundBitmap.getPixel(thumbPoint.x, thumbPoint.y));

                break;
            case MotionEvent.ACTION_UP:
                listener.onColorPicked(backgroundBitmap.getPixel(thumbPoint.x, thumbPoint.y));

                break;
        }

        invalidate();

        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(radius * 2, radius * 2);
    }

    /**
     * Truncates toward zero: a distance of 89.9 becomes 89, which passes the ≤ 90 check.
     */
    public static int distance(float x1, float y1, float x2, float y2) {
        double sqrDistance = Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2);

        return (int) Math.sqrt(sqrDistance);
    }

    public static Point pointOnCircle(Point ccenter, Point other, int r) {
        float angle = angleBetween(ccenter, other);

        int x = ccenter.x + (int) (r * Math.cos(angle));
        int y = ccenter.y + (int) (r * Math.sin(angle));

        return new Point(x, y);
    }

    public static float angleBetween(Point center, Point current) {
        float a = current.x - center.x;
        float b = current.y - center.y;

        // Radians in [-π, π], negative above the center because screen y grows downward, so cos
        // and sin in pointOnCircle map the angle back to the same side.
        float angle = (float) Math.acos(a / (float) Math.sqrt(a * a + b * b));
        angle *= (current.y < center.y ? -1 : 1);

        return angle;
    }

    public interface OnColorChangedListener {
        void onColorChanging(int color);

        void onColorPicked(int color);
    }
}
