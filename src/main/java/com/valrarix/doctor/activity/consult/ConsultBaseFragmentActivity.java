/*
 * A base activity with two radio tabs that swap a fragment into one container. The "no" tab shows
 * ConsultNoFragment and the "yes" tab shows ConsultYesFragment. findView binds the views, selects
 * the "no" tab, commits its fragment and only then registers the change listener. After that, each
 * tab change replaces the container's fragment with a new instance. The lifecycle hooks here do
 * nothing, and findView is not called within this class.
 */
package com.valrarix.doctor.activity.consult;

import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.valrarix.doctor.R;
import com.valrarix.doctor.activity.BaseFragmentActivity;
import com.valrarix.doctor.fragment.consult.no.ConsultNoFragment;
import com.valrarix.doctor.fragment.consult.yes.ConsultYesFragment;

public class ConsultBaseFragmentActivity extends BaseFragmentActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * These public view fields stay null until findView runs. initLocation and the listener both
	 * depend on them.
	 */
	public RadioGroup rg_consult_main;
	public RadioButton rb_consult_no;
	public RadioButton rb_consult_yes;
	public RelativeLayout rel_consult_fragment;

	public ConsultBaseFragmentActivity(int layoutId) {
		super(layoutId);
	}

	public void findView() {
		rg_consult_main = (RadioGroup) findViewByIds(R.id.rg_consult_main);
		rb_consult_no = (RadioButton) findViewByIds(R.id.rb_consult_no);
		rb_consult_yes = (RadioButton) findViewByIds(R.id.rb_consult_yes);
		rel_consult_fragment = (RelativeLayout) findViewByIds(R.id.rel_consult_fragment);
		
		// The tab is checked before the listener is attached, so this check fires no callback. The
		// fragment for the first tab is committed by hand below.
		rb_consult_no.setChecked(true);

		ConsultNoFragment consultNoFragment = new ConsultNoFragment();

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(R.id.rel_consult_fragment, consultNoFragment)
				.commit();
		// The listener is registered last. Attaching it earlier would make setChecked replace the
		// fragment a second time.
		rg_consult_main.setOnCheckedChangeListener(this);
	}

	@Override
	protected void initLocation() {
		// Both buttons pass 0.5 as their first value and the same 0.088 as the group as their
		// second.
		mLayoutUtil.drawViewLayout(rg_consult_main, 0.0F, 0.088F, 0.0F, 0.0F);
		mLayoutUtil.drawRadiobutton(rb_consult_no, 0.5F, 0.088F, 0.0F, 0.0F);
		mLayoutUtil.drawRadiobutton(rb_consult_yes, 0.5F, 0.088F, 0.0F, 0.0F);
	}

	@Override
	protected void initHead() {

	}

	@Override
	protected void initContent() {

	}

	@Override
	protected void initLogic() {

	}

	@Override
	protected void destroyClose() {

	}

	@Override
	protected void pauseClose() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onCheckedChanged(RadioGroup rg_light_main, int resid) {
		// resid is the id of the newly checked button. Ids other than the two tabs fall through
		// and change nothing.
		switch (resid) {
		case R.id.rb_consult_no:
			Log.i("spoort_list", "ConsultBaseFragmentActivity 未回复咨询");
			// A new fragment is built on every switch, so returning to a tab does not reuse the
			// earlier instance.
			ConsultNoFragment consultNoFragment = new ConsultNoFragment();

			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.replace(R.id.rel_consult_fragment, consultNoFragment)
					.commit();
			break;
		case R.id.rb_consult_yes:
			Log.i("spoort_list", "ConsultBaseFragmentActivity 已回复咨询");
			ConsultYesFragment consultYesFragment = new ConsultYesFragment();

			FragmentTransaction transaction2 = getSupportFragmentManager()
					.beginTransaction();
			transaction2
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction2.replace(R.id.rel_consult_fragment, consultYesFragment)
					.commit();
			break;
		}
	}

}
