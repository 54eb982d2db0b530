package com.welnotro.web.easyrepost;

import android.app.Activity;

/**
 * The launcher activity.
 */
public class MainActivity extends Activity {
}
