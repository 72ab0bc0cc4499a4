/* Stand-in for the Facebook SDK's graph error (see FacebookSdk). */
package com.facebook;

public class FacebookRequestError {

    public enum Category {
        /**
         * The only category here; the real enum also has OTHER and TRANSIENT.
         */
        LOGIN_RECOVERABLE
    }

    private final int errorCode;
    private final String errorType;
    private final String errorMessage;
    private final Category category;

    FacebookRequestError(int errorCode, String errorType, String errorMessage, Category category) {
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.category = category;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Category getCategory() {
        return category;
    }
}
