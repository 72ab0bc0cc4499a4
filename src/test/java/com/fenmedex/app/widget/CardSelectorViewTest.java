/*
 * Lays out a 400 by 400 CardSelectorView with 48 cards, touches down and then moves at one point
 * in the ring, and checks that onIndexChanged reports card 12 exactly once.
 */
package com.fenmedex.app.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The half-hour card of the auto schedule's ring under the finger. */
@RunWith(RobolectricTestRunner.class)
public class CardSelectorViewTest {

    @Test
    public void dragOverTheLaterPartOfACardTogglesThatCard() {
        CardSelectorView view = new CardSelectorView(RuntimeEnvironment.getApplication());
        final List<Integer> toggled = new ArrayList<>();
        view.setOnChangeListener(new CardSelectorView.OnCardChangeListener() {
            @Override
            public void onPress() {
            }

            @Override
            public void onRelease(int[] marks) {
            }

            @Override
            public boolean onClearRequested() {
                return false;
            }

            @Override
            public void onIndexChanged(int index) {
                toggled.add(index);
            }
        });
        // One entry per card, all starting at 0.
        view.setNumberCard(new int[48]);
        view.setDrawStyle(1);
        view.setBorderToView(0);
        view.setBorderToOutCard(20);
        view.setOutToIn(40);
        view.setFocusable(true);
        view.setOpen(true);
        // Exact 400-pixel specs put the center at (200, 200), the origin of the touch point below.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));

        // Card 12 is drawn from 90° to 96° clockwise from the top; the finger is at 94°, in the
        // middle of the ring.
        float density = view.getResources().getDisplayMetrics().density;
        // 200 is half the side; the 20 * density terms scale the dp insets to pixels to reach the
        // ring's middle.
        double distance = 200 - 20 * density - 20 * density;
        // Adding 90° gives 184° for cos and sin, about −0.998 and −0.070, so the point lies left
        // of center and slightly above it.
        double canvasAngle = Math.toRadians(94 + 90);
        float x = (float) (200 + distance * Math.cos(canvasAngle));
        float y = (float) (200 + distance * Math.sin(canvasAngle));
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));

        // The down and the move at the same point together toggle card 12 once, not once per
        // event.
        assertEquals(1, toggled.size());
        assertEquals(12, (int) toggled.get(0));
    }
}
