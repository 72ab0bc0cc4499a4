/*
 * UpdateChecker.parse builds this with a versionCode of at least 0 and a non-empty url; report
 * compares versionCode with the installed one.
 */
package com.fenmedex.app.util.update;

/**
 * The newest version that the update description offers.
 */
public class UpdateResult {

    public final int versionCode;
    public final String versionName;
    public final String url;
    public final String description;

    public UpdateResult(int versionCode, String versionName, String url, String description) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.description = description;
    }
}
