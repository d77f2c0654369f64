/*
 * Subclasses MessageBaseAdapter only to extend onClick, which runs the base handler and then
 * matches no view ids.
 */
package com.valrarix.doctor.adapter.message;

import android.content.Context;
import android.view.View;

public class MessageAdapter extends MessageBaseAdapter {

	public MessageAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		default:
			break;
		}

	}

}
