package com.bralazo.send.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 所有独立页面的基类
 */
public class BaseActivity extends FragmentActivity {
}
