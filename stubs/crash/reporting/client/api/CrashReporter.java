// Stand-in for the crash-reporting SDK: logs the reporter settings it is started with.
package crash.reporting.client.api;

import android.content.Context;
import android.util.Log;

public class CrashReporter {
    public static class ReportConfig {
        private String appVersion, packageName, channel;

        public ReportConfig(Context context) {}

        public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

        public void setPackageName(String packageName) { this.packageName = packageName; }

        public void setChannel(String channel) { this.channel = channel; }

        @Override
        public String toString() {
            return "{version=" + appVersion + ", package=" + packageName + ", channel=" + channel + "}";
        }
    }

    public static void initReporter(Context context, String appId, boolean debug, ReportConfig config) {
        Log.i("CrashReporter", "initReporter appId=" + appId + " config=" + config);
    }
}
