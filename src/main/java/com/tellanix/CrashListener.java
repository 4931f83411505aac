/*
 * Single-method callback that receives the throwable when the app crashes.
 */
package com.tellanix;

interface CrashListener {

    void onAppCrash(Throwable ex);
}
