/*
 * Volley retry policy with a five-second timeout and up to two retries.
 */
package com.fenmedex.app.network;

import com.android.volley.DefaultRetryPolicy;

public class UbusRetryPolicy extends DefaultRetryPolicy {
    public UbusRetryPolicy() {
        // A backoff multiplier of 0 keeps each of the up to three attempts at 5000 ms.
        super(5 * 1000, 2, 0f);
    }
}
