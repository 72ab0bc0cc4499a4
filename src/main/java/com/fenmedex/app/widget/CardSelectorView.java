/*
 * Shows a ring of 48 colored cards around 24 numeric labels and lets the user toggle cards by
 * dragging over them. Card states live in an int array whose values index the colors array;
 * drawing rotates it so state 0 sits at the bottom of the ring and the index grows clockwise, and
 * touch handling turns a finger angle back into that same index. onMeasure must run before drawing
 * or touch, since it sets the center, radius and both ring rectangles everything else reads. A
 * listener hears the press, each toggled index, a request to clear after a long hold in the
 * middle, and the release.
 */
package com.fenmedex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;

public class CardSelectorView extends View {

    private Paint paint;
    private RectF outerRingRect, innerRingRect, boundsRect;
    private Point center;
    /**
     * Reused for each card's outline and reset after every card is drawn.
     */
    private Path path;
    /**
     * Half the width inside the borderToView inset, in pixels; touch and label placement measure
     * from it.
     */
    private int radius;

    /**
     * 扇形角度
     */
    float sweepAngle = 6f;

    /**
     * 颜色代表的状态
     */
    private int[] colors = {
            Color.parseColor("#c6c6c6"),
            Color.parseColor("#ff8f68"),
            Color.parseColor("#34d1ef")
    };

    /**
     * 每个点的颜色状态
     */
    private int numberCards[] = new int[48];

    /**
     * 1 toggles touched cards between states 0 and 2, 2 toggles them between 0 and 1; any other
     * value leaves states unchanged but still reports the index.
     */
    private int drawStyle = 1;
    /**
     * Last index the finger was over in this gesture, so a card toggles once on entry rather than
     * on every move event; -1 means outside the ring, -2 the center zone.
     */
    private int selectedIndex = -1;

    private Context context;
    /**
     * These sizes are in dp and are converted to pixels each time they are used.
     */
    private int textSize = 20;
    private int borderToView = 0;
    private int borderToNumber = 10;
    private int borderToOutCard = 20;
    private int outToIn = 25;
    private int touchOut = 30;
    private int touchIn = 30;
    /**
     * Move events seen in the center zone since the last press or clear request.
     */
    private int holdCount = 0;
    private boolean open = false;
    private boolean focusable = false;

    public CardSelectorView(Context context) {
        this(context, null);
    }

    public CardSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initPaint();
    }

    /**
     * Changes only the drawn width; the 1.5° gap and the 7.5° per card used by touch mapping stay
     * fixed, so 48 cards fill the circle exactly only at the default 6°.
     */
    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public void setColor(int[] colors) {
        this.colors = colors;
    }

    /**
     * Stores the caller's array itself; it needs at least 48 entries, each a valid index into
     * colors, and touches and setOpen(false) then change it in place.
     */
    public void setNumberCard(int[] numberCards) {
        this.numberCards = numberCards;
        invalidate();
    }

    public void setDrawStyle(int style) {
        this.drawStyle = style;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    /**
     * Closing zeroes every card state in the stored array, which is the caller's own array when it
     * came through setNumberCard.
     */
    public void setOpen(boolean open) {
        this.open = open;
        if (!open) {
            Arrays.fill(numberCards, 0);
        }
        invalidate();
    }

    /**
     * Only gates onTouchEvent; it does not call the View implementation.
     */
    @Override
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        path = new Path();
        outerRingRect = new RectF();
        boundsRect = new RectF();
        innerRingRect = new RectF();
    }

    public void setBorderToView(int borderToView) {
        this.borderToView = borderToView;
    }

    public void setBorderToNumber(int borderToNumber) {
        this.borderToNumber = borderToNumber;
    }

    public void setBorderToOutCard(int borderToOutCard) {
        this.borderToOutCard = borderToOutCard;
    }

    public void setOutToIn(int outToIn) {
        this.outToIn = outToIn;
    }

    public void setTouchOut(int touchOut) {
        this.touchOut = touchOut;
    }

    public void setTouchIn(int touchIn) {
        this.touchIn = touchIn;
    }

    /**
     * Numbers are drawn before cards, and drawCards leaves the shared paint in FILL style for the
     * next frame's labels.
     */
    @Override
    public void draw(Canvas canvas) {
        // Must call through to super.draw() for Drawable support
        super.draw(canvas);

        // Draw the data number next
        drawNumbers(canvas);

        // draw the data cards
        drawCards(canvas);
    }

    private void drawCards(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        // Angle 0 is the 3 o'clock position, and angles grow clockwise on screen.
        float startAngle = 0;

        for (int i = 0; i < 48; i++) {
            // The outer arc starts a new contour, the inner arc runs back the other way, and close
            // joins them into one filled segment of the band.
            path.arcTo(outerRingRect, startAngle, sweepAngle, true);// outer ring
            path.arcTo(innerRingRect, startAngle + sweepAngle, -sweepAngle, false);// inner ring
            path.close();

            // Each card takes 6° plus a 1.5° gap, 7.5° in all, so 48 cards fill 360°.
            startAngle += sweepAngle + 1.5f/* spacing */;
            // Card i shows state (i + 36) % 48: the card at 3 o'clock shows state 36 and the one
            // at 6 o'clock (i = 12) shows state 0, which matches the index the touch mapping gives
            // there.
            paint.setColor(colors[numberCards[(i + 36) % 48]]);
            canvas.drawPath(path, paint);

            path.reset();
        }

    }

    private void drawNumbers(Canvas canvas) {
        // textSize is in dp; the pixel height also drops each baseline by a third of itself so the
        // label sits near its point.
        int textHeight = dpToPx(context, textSize);
        paint.setColor(colors[0]);
        paint.setTextSize(textHeight);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextScaleX(0.5f);

        // 24 labels 15° apart, one per two cards, starting with 00 at the bottom.
        for (int i = 0; i < 24; i++) {
            Point textPosition = indexToPoint(i);
            canvas.drawText(i < 10 ? ("0" + i) : ("" + i), textPosition.x, textPosition.y + textHeight / 3, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(widthMeasureSpec);
        int minSize = Math.min(widthSize, heightSize);
        // The rectangles are built from minSize before the mode checks below change it. Example at
        // 300px and density 1: center (150, 150), radius 150, outer ring rect 20..280, inner ring
        // rect 45..255.
        int left = dpToPx(context, borderToView), top = dpToPx(context, borderToView);
        int right = minSize - left, bottom = minSize - top;

        center = new Point(minSize >> 1, minSize >> 1);
        radius = (right - left) >> 1;
        boundsRect.set(left, top, right, bottom);
        outerRingRect.set(left + dpToPx(context, borderToOutCard), top + dpToPx(context, borderToOutCard), right - dpToPx(context, borderToOutCard), bottom - dpToPx(context, borderToOutCard));
        innerRingRect.set(left + dpToPx(context, borderToOutCard + outToIn), top + dpToPx(context, borderToOutCard + outToIn), right - dpToPx(context, borderToOutCard + outToIn), bottom - dpToPx(context, borderToOutCard + outToIn));

        if (widthMode == MeasureSpec.UNSPECIFIED) {
            minSize = heightSize;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            minSize = widthSize;
        }
        setMeasuredDimension(minSize, minSize);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets an unfocusable view pass the gesture on.
        if (!focusable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Listener must be set before the view is focusable, or the first touch
                // dereferences null. Each gesture starts with no card toggled and no hold counted.
                selectedIndex = -1;
                holdCount = 0;
                listener.onPress();
                break;
            case MotionEvent.ACTION_MOVE:
                // Cards are edited only while open; press and redraw still happen when closed.
                if (open) {
                    Point point = new Point((int) event.getX(), (int) event.getY());
                    int index = pointToIndex(point);
                    // Staying on one card across many move events toggles it once; leaving and
                    // coming back toggles it again.
                    if (index != selectedIndex) {
                        if (index >= 0 && index < 48) {
                            if (drawStyle == 1) {
                                numberCards[index] = (numberCards[index] == 2) ? 0 : 2;
                            } else if (drawStyle == 2) {
                                numberCards[index] = (numberCards[index] == 1) ? 0 : 1;
                            }
                            listener.onIndexChanged(index);
                        }
                        selectedIndex = index;
                    }

                    // Counts move events, not time, and resets only on a press or a request: the
                    // 52nd such event asks the listener, and a true answer sets every card to 0.
                    // Counting then restarts at 1.
                    if (index == -2) {
                        if (holdCount > 50) {
                            if (listener.onClearRequested()) {
                                Arrays.fill(numberCards, 0);
                            }

                            holdCount = 0;
                        }

                        holdCount++;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (open) {
                    // Passes the live state array, not a copy.
                    listener.onRelease(numberCards);
                }
                break;
        }
        // Every handled event redraws, even when nothing changed.
        invalidate();
        return true;
    }

    private int pointToIndex(Point point) {
        // Radii match the ring rectangles from onMeasure. With radius 150 and defaults at density
        // 1: outer 130, inner 105, so a card hit is any distance between 75 and 160, the center
        // zone is below 15, and anything else gives -1.
        int outRing = radius - dpToPx(context, borderToOutCard);
        int inRing = radius - dpToPx(context, borderToOutCard) - dpToPx(context, outToIn);
        int distance = (int) Math.sqrt((point.x - center.x) * (point.x - center.x) + (point.y - center.y) * (point.y - center.y));
        if (distance < outRing + dpToPx(context, touchOut) && distance > inRing - dpToPx(context, touchIn)) {
            // The angle stays below 360, so the index stays within 0..47.
            float angle = angleBetween(center, point);
            // 7.5° per card, so 90° to 97.4° map to index 12, the card drawn there.
            return (int) (angle / 7.5f);
        } else if (distance < inRing - dpToPx(context, touchIn + 60)) {
            return -2;
        }
        return -1;
    }

    private float angleBetween(Point center, Point current) {
        float a = current.x - center.x;
        float b = current.y - center.y;
        // Cosine of the angle from the positive x axis; acos gives 0..180°, and the sign flips for
        // points above center because screen y grows downward, giving the usual clockwise canvas
        // angle.
        float value = a / (float) Math.sqrt(a * a + b * b);
        float angle = (float) Math.toDegrees((float) Math.acos(value));
        angle *= current.y < center.y ? -1 : 1;
        // Negative angles shift by 360; the +270 makes the top 0° and turns clockwise.
        angle = angle < 0 ? 360 + angle : angle;
        // Adding 270 equals subtracting 90: canvas 90° (bottom) becomes 0°, canvas 180° (left)
        // becomes 90°, and the top becomes 180°.
        return (angle + 270) % 360;
    }

    private Point indexToPoint(int index) {
        // The angle 360 - 15i, with sine on x and cosine on y, puts label 0 straight below center,
        // label 6 to the left and label 12 on top, moving clockwise.
        double x = center.x + (radius - dpToPx(context, borderToNumber)) * Math.sin(Math.toRadians(360 - index * 15));
        double y = center.y + (radius - dpToPx(context, borderToNumber)) * Math.cos(Math.toRadians(360 - index * 15));
        return new Point((int) x, (int) y);
    }

    /**
     * Notify customer event(onPress/onRelease/onClearRequested/onIndexChanged)
     */
    private OnCardChangeListener listener;

    public void setOnChangeListener(OnCardChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCardChangeListener {
        void onPress();

        void onRelease(int[] marks);

        /**
         * Return true to let the hold clear all cards.
         */
        boolean onClearRequested();

        void onIndexChanged(int index);
    }

    private int dpToPx(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }
}
