/*
 * A confirmation screen that the evaluation list opens for a result, offering a report button and
 * a cancel button. Either button ends the screen with result code 101 and an is_report extra: 0
 * for report and 1 for cancel.
 */
package com.valrarix.doctor.activity.evaluate;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.valrarix.doctor.R;
import com.valrarix.doctor.activity.BaseFragmentActivity;

public class EvaluateReportFragmentActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	public RelativeLayout rel_evaluate_report;
	public Button btn_evaluate_report,btn_evaluate_report_cancel;
	
	public EvaluateReportFragmentActivity() {
		super(R.layout.evaluate_report);
	}

	@Override
	protected void initHead() {
	}

	@Override
	protected void initContent() {
		findView();
	}

	@Override
	protected void initLogic() {
		
	}
	
	public void findView(){
		rel_evaluate_report = (RelativeLayout) findViewByIds(R.id.rel_evaluate_report);
		btn_evaluate_report = (Button) findViewByIds(R.id.btn_evaluate_report);
		btn_evaluate_report_cancel = (Button) findViewByIds(R.id.btn_evaluate_report_cancel);
		
		// Both click listeners are attached here, so the buttons respond only after initContent
		// has called findView.
		btn_evaluate_report.setOnClickListener(this);
		btn_evaluate_report_cancel.setOnClickListener(this);
	}
	
	@Override
	protected void initLocation() {
		mLayoutUtil.drawViewLayout(rel_evaluate_report, 0f, 0f, 0f, 0f);
		mLayoutUtil.drawViewRBLayout(btn_evaluate_report, 0.9375f, 0.07f, 0f, 0f, 0f, 0.0185f);
		mLayoutUtil.drawViewRBLayout(btn_evaluate_report_cancel, 0.9375f, 0.07f, 0f, 0f, 0f, 0.0185f);
		
	}

	@Override
	public void onClick(View view) {
		// This Intent only carries the is_report extra back to the caller; setResult does not
		// start the named class.
		Intent intent = new Intent(this,EvaluateFragmentActivity.class);
		switch (view.getId()) {
		case R.id.btn_evaluate_report_cancel:
			intent.putExtra("is_report", 1);
			setResult(101,intent);
			// Finishing right after setResult returns 101 to
			// EvaluateFragmentActivity.onActivityResult under request code 10.
			finish();
			break;
		case R.id.btn_evaluate_report:
			intent.putExtra("is_report", 0);
			setResult(101,intent);
			finish();
			break;
		}
	}
	
	@Override
	protected void destroyClose() {
	}

	@Override
	protected void pauseClose() {
	}
}
