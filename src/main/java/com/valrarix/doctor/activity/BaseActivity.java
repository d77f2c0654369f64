/*
 * Reuses BaseFragmentActivity unchanged, passing the layout resource straight through.
 */
package com.valrarix.doctor.activity;

/**
 * 普通界面的基类，与BaseFragmentActivity共用同一份代码
 */
public abstract class BaseActivity extends BaseFragmentActivity {

	public BaseActivity(int layoutId) {
		super(layoutId);
	}
}
