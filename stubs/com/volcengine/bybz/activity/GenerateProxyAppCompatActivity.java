// Stand-in for the plugin host's AppCompat proxy activity, in which the ad network shows full-screen ads.
package com.volcengine.bybz.activity;

import android.app.Activity;

public class GenerateProxyAppCompatActivity extends Activity {
}
