/*
 * Unreplied-consultations tab: it supplies MyConsultNet and the adapter to the base class and
 * always requests type "1". A refresh restarts from an empty cursor, and load more continues from
 * the stored cursor.
 */
package com.valrarix.doctor.fragment.consult.no;

import com.valrarix.doctor.R;
import com.valrarix.doctor.adapter.consult.ConsultAdapter;
import com.valrarix.doctor.net.consult.MyConsultNet;

/**
 * 
 * @Description :消息列表
 */
public class ConsultNoFragment extends ConsultNoBaseFragment {
	public ConsultNoFragment() {
		super(R.layout.consult_fragment);
	}
	@Override
	protected void initHead() {
	}
	@Override
	protected void initContent() {
		// mConsultNet and the views must be ready before initLogic starts the first request.
		mConsultNet  = new MyConsultNet();
		findView();
	}
	
	@Override
	protected void initLogic() {
		mConsultAdapter  = new ConsultAdapter(getActivity());
		xlist_consult.setPullLoadEnable(true);
		xlist_consult.setXListViewListener(this);
		xlist_consult.setAdapter(mConsultAdapter);
		connectRequestData(1,"1");
	}
	@Override
	public void onRefresh() {
		if(checkNetState())
		{
			// Clearing the cursor restarts paging, and with connecttype 1 the returned page goes
			// to the top of the adapter.
			cursor ="";
			connectRequestData(1,"1");
		}
	}
	@Override
	public void onLoadMore() {
		if(checkNetState())
			connectRequestData(2,"1");
	}
	@Override
	protected void pauseClose() {
		
	}
	@Override
	protected void destroyClose() {
	}
}
