/*
 * Gives the current wall-clock time in milliseconds since the Unix epoch.
 */
package com.dranodor.ncoi;

public class Timer {
    public static long getMillisecond() {
        return System.currentTimeMillis();
    }
}
