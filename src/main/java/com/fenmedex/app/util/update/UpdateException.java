package com.fenmedex.app.util.update;

/**
 * A failed update check or download. Codes: 2 the option is not valid, 3 the update description
 * could not be parsed, 4 a network failure.
 */
public class UpdateException extends Exception {

    /**
     * Codes start at 2, and these three are the only ones UpdateChecker creates.
     */
    public static final int OPTION_NOT_VALID = 2;
    public static final int PARSE_ERROR = 3;
    public static final int NETWORK_ERROR = 4;

    private final int code;

    public UpdateException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
