// Stand-in for the uni-app host's WeChat callback screen (the WeChat SDK is not served): a plain
// Activity.
package io.dcloud.share.mm;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
