/* Stand-in: the log level of the obfuscated logger com.d.a.d. */
package com.d.a;

public enum b {
    NONE
}
