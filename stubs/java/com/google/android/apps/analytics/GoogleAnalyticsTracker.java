// Plain stand-in for the analytics service library, which is not served anywhere. It does no
// network work: every call is accepted and nothing is recorded or sent.
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
    }

    public void stopSession() {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public void trackPageView(String page) {
    }

    public void setCustomVar(int index, String name, String value) {
    }
}
