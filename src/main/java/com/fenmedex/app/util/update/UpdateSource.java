package com.fenmedex.app.util.update;

/**
 * The format of the update description at the request's url.
 */
public enum UpdateSource {
    /**
     * The only format check accepts; the fetched body is parsed as XML.
     */
    XML
}
