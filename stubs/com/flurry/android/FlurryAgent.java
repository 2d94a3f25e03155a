// Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent): records each event with android.util.Log.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;
    private static boolean sessionStarted;

    private FlurryAgent() {
    }

    public static FlurryEventRecordStatus logEvent(String eventId) {
        return logEvent(eventId, null);
    }

    public static FlurryEventRecordStatus logEvent(String eventId, Map<String, String> parameters) {
        if (!sessionStarted) {
            return FlurryEventRecordStatus.kFlurryEventFailed;
        }
        if (logEnabled) {
            Log.i(TAG, parameters == null ? eventId : eventId + " " + parameters);
        }
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static class Builder {
        private boolean logEnabled;
        private long continueSessionMillis;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            this.continueSessionMillis = millis;
            return this;
        }

        /**
         * The API key is ignored and nothing is sent, whereas Flurry starts a session that reports
         * under that key.
         */
        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.sessionStarted = true;
            Log.i(TAG, "session started for " + context.getPackageName() + ", continue session ms " + continueSessionMillis);
        }
    }
}
