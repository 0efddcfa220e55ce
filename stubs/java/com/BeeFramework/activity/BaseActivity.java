// Stand-in for the BeeFramework's base activity (the framework is not served): a plain Activity.
package com.BeeFramework.activity;

import android.app.Activity;

public class BaseActivity extends Activity {
}
