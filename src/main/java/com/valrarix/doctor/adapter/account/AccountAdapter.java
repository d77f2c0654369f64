/*
 * Concrete account adapter that reuses AccountBaseAdapter's row building and passes each click to
 * the base onClick first.
 */
package com.valrarix.doctor.adapter.account;

import android.content.Context;
import android.view.View;

/**
 * 我的账户适配器：
 */
public class AccountAdapter extends AccountBaseAdapter {


	public AccountAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {

		}
	}
}
