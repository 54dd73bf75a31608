/*
 * Adds nothing of its own; all behaviour comes from AbsWXCallbackActivity.
 */
package com.ixrovel.esbim.wxapi;

import io.dcloud.share.mm.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
