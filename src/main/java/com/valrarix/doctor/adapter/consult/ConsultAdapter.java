/*
 * Concrete consultation adapter that reuses ConsultBaseAdapter's rows and reply handling, calling
 * the base onClick first for every click.
 */
package com.valrarix.doctor.adapter.consult;

import android.content.Context;
import android.view.View;

/**
 * 咨询适配器
 */
public class ConsultAdapter extends ConsultBaseAdapter {


	public ConsultAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {

		}
	}
}
