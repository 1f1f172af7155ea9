// Stand-in for Firebase Analytics (com.google.firebase.analytics), which sends events only to
// Google's servers and needs a Firebase config the project lacks: one instance per application
// keeps the logged events, oldest first, for a test to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
        public static final String SELECT_CONTENT = "select_content";
    }

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String SCREEN_CLASS = "screen_class";
        public static final String SCREEN_NAME = "screen_name";
        public static final String VALUE = "value";
    }

    private static FirebaseAnalytics instance;

    private final Context application;
    // Event name and parameters, in the order logged.
    public final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());

    private FirebaseAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A different application context replaces the instance, starting an empty event list; the
        // SDK keeps one instance for the process.
        if (instance == null || instance.application != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Any name is kept; the SDK drops events with invalid names.
        events.add(new Pair<>(name, params));
    }
}
