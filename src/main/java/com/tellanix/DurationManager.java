package com.tellanix;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Start times of components, pages and events. Each end returns the milliseconds since the
 * matching start and forgets it; an end without a start returns 0.
 */
class DurationManager {

    private static DurationManager instance;

    private final Map<String, Long> starts = new HashMap<String, Long>();

    static synchronized DurationManager getInstance() {
        if (instance == null) {
            instance = new DurationManager();
        }
        return instance;
    }

    /**
     * component is an Activity or a Fragment; each instance has its own keys.
     */
    void startContext(Object component, String key) {
        start("context/" + component.getClass().getName() + "@" + System.identityHashCode(component) + "/" + key);
    }

    long endContext(Object component, String key) {
        return end("context/" + component.getClass().getName() + "@" + System.identityHashCode(component) + "/" + key);
    }

    void startPage(String page) {
        start("page/" + page);
    }

    long endPage(String page) {
        return end("page/" + page);
    }

    void startEvent(String eventId) {
        start("event/" + eventId);
    }

    void startEvent(String eventId, String tag) {
        start("event/" + eventId + "/" + tag);
    }

    long endEvent(String eventId) {
        return end("event/" + eventId);
    }

    long endEvent(String eventId, String tag) {
        return end("event/" + eventId + "/" + tag);
    }

    private void start(String key) {
        starts.put(key, SystemClock.elapsedRealtime());
    }

    private long end(String key) {
        Long start = starts.remove(key);
        return start == null ? 0 : SystemClock.elapsedRealtime() - start;
    }
}
