/*
 * Empty Activity subclass that adds no behaviour of its own.
 */
package com.renlalia.v2;

import android.app.Activity;

public class inappActivity extends Activity {
}
