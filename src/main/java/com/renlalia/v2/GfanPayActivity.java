package com.renlalia.v2;

import com.renlalia.activity.CustomizeActivity;

/**
 * 支付
 * 
 */
public class GfanPayActivity extends CustomizeActivity {
}
