// Stand-in for the plugin host that carries the ad network's code: every plugin asked for is the one built in.
package com.volcengine.bybz;

public class Zeus {
    public static class Plugin {
        private final String packageName;

        Plugin(String packageName) {
            this.packageName = packageName;
        }

        public int getVersion() {
            return 6104;
        }
    }

    public static Plugin getPlugin(String packageName) {
        return new Plugin(packageName);
    }
}
