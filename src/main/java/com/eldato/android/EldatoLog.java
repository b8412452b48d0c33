/*
 * Static wrappers over android.util.Log that write under the tag "ELDATO", or "ELDATO-" plus a
 * caller tag. A per-class logger adds the class's simple name in front of each message.
 */
package com.eldato.android;

import android.util.Log;

public class EldatoLog {

    public static void debug(String msg) {
        Log.d("ELDATO", msg);
    }

    public static void debugTagged(String tag, String msg) {
        Log.d("ELDATO-" + tag, msg);
    }

    public static void debugTaggedCopy(String tag, String msg) {
        Log.d("ELDATO-" + tag, msg);
    }

    public static void error(String msg) {
        Log.e("ELDATO", msg);
    }

    public static void info(String msg) {
        Log.i("ELDATO", msg);
    }

    public static class TaggedLogger {
        /**
         * When true, every TaggedLogger is enabled whatever its constructor flag says; it is read
         * only at construction.
         */
        private static boolean debugEnabled = false;

        private boolean enabled;
        private String tag;

        public TaggedLogger(Class<?> clazz, boolean enabled) {
            this.tag = clazz.getSimpleName();
            if (debugEnabled) {
                this.enabled = true;
            } else {
                this.enabled = enabled;
            }
        }

        public void log(String method, String msg) {
            // Output goes to the "ELDATO" tag as "Class.method msg".
            if (enabled) debug(tag + "." + method + " " + msg);
        }
    }
}
