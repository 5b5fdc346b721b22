// Stand-in for the mediation SDK's loggers: messages are built lazily and written to the Android log.
package com.renberix.sdk.common.logger;

import android.util.Log;

import java.util.function.Supplier;

public class LogFactory {
    public static class Logger {
        public void d(String tag, Supplier<String> message) { Log.d(tag, message.get()); }

        public void i(String tag, Supplier<String> message) { Log.i(tag, message.get()); }

        public void e(String tag, Supplier<String> message) { Log.e(tag, message.get()); }
    }

    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() { return LOGGER; }

    public static Logger getDebugger() { return LOGGER; }
}
