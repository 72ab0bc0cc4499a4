package com.fenmedex.app.util.update;

import android.app.Activity;

/**
 * What to check and how: the description's url and format, how an update is offered, whether
 * the offer can be cancelled, whether a fresh description must be fetched, and whether download
 * progress is shown. Whether to show the outcome is the listener's own choice.
 */
public class UpdateRequest {

    /**
     * url has no default and must be set before build, because check uses it both as the cache key
     * and as the fetch address.
     */
    final String url;
    final UpdateSource source;
    final UpdateOption option;
    final boolean cancelable;
    final boolean forceCheck;
    final boolean showProgress;

    /**
     * Copies the builder's values, so changing the builder afterwards does not alter a built
     * request.
     */
    private UpdateRequest(UpdateRequestBuilder builder) {
        url = builder.url;
        source = builder.source;
        option = builder.option;
        cancelable = builder.cancelable;
        forceCheck = builder.forceCheck;
        showProgress = builder.showProgress;
    }

    public static class UpdateRequestBuilder {
        private String url;
        /**
         * The defaults (XML, ASK, cancelable, no forced check, progress shown) already pass
         * check's validity test without any setter.
         */
        private UpdateSource source = UpdateSource.XML;
        private UpdateOption option = new UpdateOption(UpdateOption.ASK);
        private boolean cancelable = true;
        private boolean forceCheck = false;
        private boolean showProgress = true;

        /**
         * The activity is not kept.
         */
        public UpdateRequestBuilder(Activity activity) {
        }

        public UpdateRequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public UpdateRequestBuilder setSource(UpdateSource source) {
            this.source = source;
            return this;
        }

        public UpdateRequestBuilder setOption(UpdateOption option) {
            this.option = option;
            return this;
        }

        public UpdateRequestBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The checker shows no outcome itself; the listener decides what to show.
         */
        public UpdateRequestBuilder setShowFeedback(boolean showFeedback) {
            return this;
        }

        /**
         * true skips the cached description and always fetches again.
         */
        public UpdateRequestBuilder setForceCheck(boolean forceCheck) {
            this.forceCheck = forceCheck;
            return this;
        }

        /**
         * false leaves the download's progress and completion callbacks with no dialog to update.
         */
        public UpdateRequestBuilder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public UpdateRequest build() {
            return new UpdateRequest(this);
        }
    }
}
