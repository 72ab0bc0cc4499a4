/*
 * Packs a timer's minute of day, weekday mask and enable flag into one int, and reads or rewrites
 * each field with masks and shifts.
 */
package com.fenmedex.app.util;

/**
 * 定时器值
 * bit 16-31: 一天中的分钟数
 * bit 8-15:  星期使能
 * bit 0-7:   使能，非0表示enable
 */
public class TimerValue {

    private int value;

    public TimerValue(int value) {
        this.value = value;
    }

    /**
     * 判断定时器是否已激活
     */
    public boolean isEnabled() {
        return (value & 0xFF) != 0;
    }

    /**
     * Example: 0x021C7F01 gives 540 minutes, so getHour returns 9 and getMinute returns 0.
     */
    public int getMinutesOfDay() {
        return (value & 0xFFFF0000) >> 16;
    }

    public int getHour() {
        return (getMinutesOfDay() / 60) % 24;
    }

    public int getMinute() {
        return getMinutesOfDay() % 60;
    }

    public int getWeekMask() {
        return (value & 0x0000FF00) >> 8;
    }

    public void setEnabled(boolean enabled) {
        value = (value & ~0x00000001);
        if (enabled) {
            value |= 0x00000001;
        }
    }

    public void setWeekMask(int weekMask) {
        value = (value & ~0x0000FF00);
        // weekMask must fit in eight bits, because higher bits would spill into the minutes field.
        value |= (weekMask << 8);
    }

    public void setMinutesOfDay(int minuteOfDay) {
        value = (value & 0x0000FFFF);
        value |= (minuteOfDay << 16);
    }

    public int getValue() {
        return value;
    }
}
