package com.fenmedex.app.util.update;

/**
 * How a found update is offered. 0: ask the user in a dialog; no other option is known.
 */
public class UpdateOption {

    public static final int ASK = 0;

    private final int option;

    public UpdateOption(int option) {
        this.option = option;
    }

    /**
     * Only ASK passes; check rejects any other value with OPTION_NOT_VALID.
     */
    public boolean isValid() {
        return option == ASK;
    }
}
