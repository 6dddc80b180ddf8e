/*
 * Maps animation progress through 1.2 - (1.55t - 1.1)^2, logging each input; peaks near t=0.71.
 */
package com.renlalia.widget;

import android.util.Log;
import android.view.animation.Interpolator;

public class CustomInterpolator implements Interpolator {
@Override
public float getInterpolation(float input) {
   Log.d("ANDROID_LAB", "input=" + input);
   
   float inner = 1.55f * input - 1.1f;
   return 1.2f - inner * inner;
}
}
