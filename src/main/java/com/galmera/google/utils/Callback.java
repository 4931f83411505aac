/*
 * Callback contract carrying a result type, an error message and a string map of stats.
 */
package com.galmera.google.utils;

import java.util.Map;

public interface Callback {
    void onCallback(int type, String errMsg, Map<String, String> stats);
}
