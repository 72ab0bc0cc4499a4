package com.fenmedex.app;

import org.json.JSONObject;

/**
 * Control screen for a K5C2 thermostat: the K5C4 screen, with the mode read through WorkMode and
 * the fan speed read from "fan_cur", the keys the device list reads for this model.
 */
public class ActivityDeviceThermostatK5C2 extends ActivityDeviceThermostatK5C4 {

    @Override
    protected void onStatusUpdated(JSONObject status) {
        // The K5C4 fills the screen first; these two lines then overwrite the mode and fan texts
        // from this model's keys.
        super.onStatusUpdated(status);
        // A missing "mode" reads as 0 through optInt.
        mTextMode.setText(WorkMode.fromCode(status.optInt("mode")).getLabel());
        mTextViewFanStatus.setText(FanSpeed.fromCode(status.optInt("fan_cur")).getLabel());
    }

    /**
     * The "mode" codes, as the K5C4 uses them.
     */
    public enum WorkMode {
        COLD(Mode.COLD), HOT(Mode.HOT), FAN(Mode.FAN), ENERGY_SAVE(Mode.ENERAY_SAVE);

        private final Mode mode;

        WorkMode(Mode mode) {
            this.mode = mode;
        }

        public String getLabel() {
            return mode.getLabel();
        }

        /**
         * Maps the code through Mode.fromCode. A Mode that none of the four constants wraps throws
         * IllegalArgumentException naming the code.
         */
        public static WorkMode fromCode(int code) {
            Mode mode = Mode.fromCode(code);
            for (WorkMode e : values()) {
                if (e.mode == mode) {
                    return e;
                }
            }
            throw new IllegalArgumentException("mode " + code);
        }
    }

    /**
     * The "fan_cur" codes, 0 (auto) to 3 (high), as the K5C4's fan levels.
     */
    public enum FanSpeed {
        AUTO(FanLevel.MANUAL_NONE), LOW(FanLevel.MANUAL_LOW), MID(FanLevel.MANUAL_MID), HIGH(FanLevel.MANUAL_HIGH);

        private final FanLevel level;

        FanSpeed(FanLevel level) {
            this.level = level;
        }

        public String getLabel() {
            return level.getLabel();
        }

        /**
         * A level from FanLevel.fromCode that none of the four constants wraps throws
         * IllegalArgumentException naming the code.
         */
        public static FanSpeed fromCode(int code) {
            FanLevel level = FanLevel.fromCode(code);
            for (FanSpeed e : values()) {
                if (e.level == level) {
                    return e;
                }
            }
            throw new IllegalArgumentException("fan " + code);
        }
    }
}
