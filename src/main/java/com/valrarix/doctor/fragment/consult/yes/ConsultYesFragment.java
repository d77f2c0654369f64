/*
 * Completed-consultations tab: it sets up the adapter and list listeners, then requests type "2".
 * A refresh restarts from an empty cursor, and load more continues from the stored cursor.
 */
package com.valrarix.doctor.fragment.consult.yes;

import com.valrarix.doctor.R;
import com.valrarix.doctor.adapter.consult.ConsultAdapter;

/**
 * 
 * @Description :消息列表
 */
public class ConsultYesFragment extends ConsultYesBaseFragment {
	public ConsultYesFragment() {
		super(R.layout.consult_fragment);
	}
	@Override
	protected void initHead() {
	}
	@Override
	protected void initContent() {
		// The views must be found here, because initLogic dereferences xlist_consult.
		findView();
	}
	
	@Override
	protected void initLogic() {
		
		mConsultAdapter  = new ConsultAdapter(getActivity());
		xlist_consult.setPullLoadEnable(true);
		xlist_consult.setXListViewListener(this);
		xlist_consult.setAdapter(mConsultAdapter);
		
		connectRequestData(1,"2");
	}
	
	@Override
	public void onRefresh() {
		if(checkNetState())
		{
			// Resetting the cursor restarts paging from the first page, which is then inserted at
			// the top of the adapter.
			cursor ="";
			connectRequestData(1,"2");
		}
	}
	@Override
	public void onLoadMore() {
		if(checkNetState())
			connectRequestData(2,"2");
	}
	@Override
	protected void pauseClose() {
		
	}
	@Override
	protected void destroyClose() {
	}
}
