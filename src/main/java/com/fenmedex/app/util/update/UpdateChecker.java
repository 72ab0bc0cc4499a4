/*
 * check validates the request, then either reports a cached result at once or has fetch download
 * and parse the description on MyApplication's executor. The outcome is posted back through
 * mainHandler, where the result is cached and report turns it into onUpdateResult or onNoUpdate by
 * comparing version codes. If the user accepts, the listener calls download, which writes the file
 * on the executor, posts progress per chunk and hands the finished file to install. cachedUrl and
 * cachedResult are static, so every checker shares them, and they are written only on the main
 * thread.
 */
package com.fenmedex.app.util.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Xml;

import com.fenmedex.app.component.MyApplication;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the update description at the request's url, compares its version with the app's, and
 * reports the outcome to the listener on the main thread. A description fetched before is used
 * again unless the request forces a check. The description is XML:
 * {@code <update><versionCode/><versionName/><url/><description/></update>}.
 */
public class UpdateChecker {

    private static final int timeout = 10000;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only a successful fetch replaces this pair. Errors are never cached, so after a failure the
     * next check fetches again unless an older result for the same url is still held.
     */
    private static String cachedUrl;
    private static UpdateResult cachedResult;

    public UpdateChecker(Activity activity) {
    }

    public void check(final Activity activity, final UpdateRequest request, final UpdateListener listener) {
        // Must come first, because the listener's default callbacks, such as onError below, read
        // the activity and request set here.
        listener.attach(activity, request);
        listener.onCheckStart();
        // Only the ASK option with the XML source passes; anything else reports OPTION_NOT_VALID
        // without touching the network or the cache.
        if (!request.option.isValid() || request.source != UpdateSource.XML) {
            listener.onError(new UpdateException(UpdateException.OPTION_NOT_VALID, "option not valid", null));
            return;
        }
        // The cached path calls report directly on the calling thread, so the listener hears the
        // result before check returns. A different url, or forceCheck set to true, fetches again.
        if (!request.forceCheck && request.url.equals(cachedUrl) && cachedResult != null) {
            report(activity, cachedResult, listener);
            return;
        }
        MyApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final UpdateResult result = fetch(request.url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Writing the cache inside this posted task keeps every write on the
                            // main thread.
                            cachedUrl = request.url;
                            cachedResult = result;
                            report(activity, result, listener);
                        }
                    });
                } catch (final UpdateException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    private static void report(Activity activity, UpdateResult result, UpdateListener listener) {
        int current;
        try {
            // This is the installed package's versionCode, counted as 0 if the package cannot be
            // found. For example, installed 12 with description 13 offers the update, while
            // description 12 reports no update.
            current = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            current = 0;
        }
        if (result.versionCode > current) {
            listener.onUpdateResult(result);
        } else {
            listener.onNoUpdate();
        }
    }

    static UpdateResult fetch(String url) throws UpdateException {
        InputStream in = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Any status other than 200 becomes an IOException, and so a NETWORK_ERROR with a
            // message such as HTTP 404.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            in = connection.getInputStream();
            return parse(in);
        } catch (IOException e) {
            throw new UpdateException(UpdateException.NETWORK_ERROR, e.getMessage(), e);
        } finally {
            closeQuietly(in);
        }
    }

    static UpdateResult parse(InputStream in) throws UpdateException {
        // -1 and null mark fields not yet seen. The check after the loop uses them to reject a
        // description without a versionCode or url, while a missing versionName or description
        // just stays empty.
        int versionCode = -1;
        String versionName = "";
        String url = null;
        String description = "";
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                // Matches tag names at any depth, so the root update element matches no case; if a
                // tag appears twice, the later text wins.
                switch (parser.getName()) {
                    case "versionCode":
                        // A non-numeric versionCode throws NumberFormatException, which the catch
                        // below turns into PARSE_ERROR like any XML error.
                        versionCode = Integer.parseInt(parser.nextText().trim());
                        break;
                    case "versionName":
                        versionName = parser.nextText().trim();
                        break;
                    case "url":
                        url = parser.nextText().trim();
                        break;
                    case "description":
                        description = parser.nextText().trim();
                        break;
                }
            }
        } catch (Exception e) {
            throw new UpdateException(UpdateException.PARSE_ERROR, "update description not parsed", e);
        }
        if (versionCode < 0 || url == null || url.isEmpty()) {
            throw new UpdateException(UpdateException.PARSE_ERROR, "update description incomplete", null);
        }
        return new UpdateResult(versionCode, versionName, url, description);
    }

    /**
     * Downloads the offered file into the cache, reporting start, progress and completion, then
     * hands it to the system to install. A failed download completes too, then reports its error.
     */
    static void download(final Activity activity, final UpdateResult result, final UpdateListener listener) {
        listener.onDownloadStart();
        final File dir = new File(activity.getCacheDir(), "update");
        MyApplication.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(result.url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    // Is -1 when the server sends no length, and is passed to onProgress
                    // unchanged.
                    final int max = connection.getContentLength();
                    in = connection.getInputStream();
                    dir.mkdirs();
                    // Named after the offered version, for example update-13.apk, so a later
                    // download of the same version overwrites it.
                    final File file = new File(dir, "update-" + result.versionCode + ".apk");
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int total = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        total += n;
                        final int progress = total;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress, max);
                            }
                        });
                    }
                    // Closed before completion is posted, so every byte is on disk when install
                    // opens the file; the finally closes it again, which closeQuietly tolerates.
                    out.close();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                            install(activity, file);
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A failed download still calls onDownloadComplete first, which
                            // dismisses any progress dialog before the error is shown.
                            listener.onDownloadComplete();
                            listener.onError(new UpdateException(UpdateException.NETWORK_ERROR, e.getMessage(), e));
                        }
                    });
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        });
    }

    private static void install(Activity activity, File file) {
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with the
        // authority packageName plus .fileprovider covers the cache's update folder.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Close failures are dropped, so cleanup never replaces the exception that ended the transfer.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
