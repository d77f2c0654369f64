/*
 * Tests of evaluations and the doctor's account against DoctorServer. They cover evaluation paging
 * and pull reload, a pull that fails, a report sent only from its report button, the balance shown
 * on the account screen, a withdrawal that lowers it, and both the local and the server refusals
 * of bad withdrawals. restartWith edits the records parsed from DATA and restarts the server on
 * the same port, so the app's api.base still reaches it. Rows are read as laid-out children of the
 * XListView.
 */
package com.valrarix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrarix.doctor.activity.account.AccountFetchFragmentActivity;
import com.valrarix.doctor.activity.account.AccountFragmentActivity;
import com.valrarix.doctor.activity.evaluate.EvaluateFragmentActivity;
import com.valrarix.doctor.activity.evaluate.EvaluateReportFragmentActivity;
import com.valrarix.doctor.context.ApplicationData;

import doctorserver.DoctorServer;
import doctorserver.Records;

import org.com.cctest.view.XListView;
import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

public class EvaluateAccountTest extends AppTestBase {

	@Test
	public void evaluationsPageAndAReportIsSentOnlyFromTheReportButton() {
		Activity home = signIn();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);	// a finger, not a d-pad
		home.findViewById(R.id.btn_home_my_evaluate).performClick();
		EvaluateFragmentActivity list = next(home, EvaluateFragmentActivity.class);
		XListView xlist = list.xlist_evaluate;
		waitUntil(() -> list.mEvaluateAdapter.getCount() == 10);
		// Position 1 is the first evaluation, because position 0 is the XListView header.
		View row = rowAt(xlist, 1);
		assertEquals("刘芳", ((TextView) row.findViewById(R.id.tv_evaluate_item_1)).getText().toString());
		assertEquals("4", ((TextView) row.findViewById(R.id.tv_evaluate_item_value)).getText().toString());
		assertEquals("下次还找您", ((TextView) row.findViewById(R.id.tv_evaluate_item_content)).getText().toString());
		// the footer loads the older page, the pull reloads the first
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) xlist.getAdapter();
		// The last adapter position is the footer view; clicking it loads the older page, taking
		// the count from 10 to 12.
		adapter.getView(adapter.getCount() - 1, null, xlist).performClick();
		waitUntil(() -> list.mEvaluateAdapter.getCount() == 12);
		pullDown(xlist);
		waitUntil(() -> list.mEvaluateAdapter.getCount() == 10);
		// a pull that cannot reach the server ends its refreshing
		int port = server.port();
		server.stop();
		pullDown(xlist);
		TextView hint = xlist.findViewById(R.id.xlistview_header_hint_textview);
		assertEquals("正在加载…", hint.getText().toString());
		waitUntil(() -> "下拉刷新".equals(hint.getText().toString()));
		server = DoctorServer.start(port, DATA);

		// cancel sends nothing
		xlist.performItemClick(rowAt(xlist, 1), 1, 0);
		EvaluateReportFragmentActivity report = next(list, EvaluateReportFragmentActivity.class);
		report.btn_evaluate_report_cancel.performClick();
		ShadowToast.reset();
		// The report's result is handed back by hand with the intent that started it, as the
		// report activity itself was built separately.
		shadowOf(list).receiveResult(report.getIntent(), shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
		assertFalse(shown(list.pb_evaluate));
		// The looper is pumped for 500 ms, so any late toast from a request would show before the
		// null check.
		long end = System.currentTimeMillis() + 500;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertNull(ShadowToast.getTextOfLatestToast());

		xlist.performItemClick(rowAt(xlist, 1), 1, 0);
		EvaluateReportFragmentActivity report2 = next(list, EvaluateReportFragmentActivity.class);
		report2.btn_evaluate_report.performClick();
		shadowOf(list).receiveResult(report2.getIntent(), shadowOf(report2).getResultCode(), shadowOf(report2).getResultIntent());
		waitForToast("举报已收到，我们会尽快处理");
	}

	@Test
	public void accountShowsTheServersBalanceAndOpensTheFetchScreenOnlyWithOne() {
		Activity home = signIn();
		AccountFragmentActivity account = openAccount(home);
		// The account screen shows two decimals, while the fetch screen shows the amount as
		// "1280.0".
		waitUntil(() -> "1280.00".equals(account.tv_account_title_2.getText().toString()));
		account.btn_account_give_money.performClick();
		AccountFetchFragmentActivity fetch = next(account, AccountFetchFragmentActivity.class);
		assertEquals("1280.0", fetch.et_accountf_hint2.getText().toString());

		restartWith(r -> r.accounts.clear());
		// account_num is set to 1 first, so waiting for 0 proves the account screen updated it
		// from the now empty server.
		ApplicationData.account_num = 1;
		AccountFragmentActivity empty = openAccount(home);
		waitUntil(() -> ApplicationData.account_num == 0);
		assertEquals("0", empty.tv_account_title_2.getText().toString());
		empty.btn_account_give_money.performClick();
		assertEquals("没有可提现金额", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	@Test
	public void withdrawalIsAcceptedAndLowersTheBalance() {
		Activity home = signIn();
		AccountFetchFragmentActivity fetch = openFetch(home);
		// Withdrawing 280 from 1280 leaves the 1000.00 checked below.
		fill(fetch, "王明", "13800000001", "6222020200112233", "工商银行", "280");
		fetch.btn_accountf_submit.performClick();
		waitForToast("申请成功，请等待审核");
		AccountFragmentActivity again = openAccount(home);
		waitUntil(() -> "1000.00".equals(again.tv_account_title_2.getText().toString()));
	}

	@Test
	public void withdrawalRefusals() {
		// The extra 6000 record raises the balance to 7280, yet the fetch screen offers at most
		// 5000.0.
		restartWith(r -> {
			Records.AccountRecord a = new Records.AccountRecord();
			a.id = "4006"; a.doctorId = "1"; a.amount = "6000.00"; a.time = "1714737600000"; a.note = "咨询收入";
			r.accounts.add(a);
		});
		AccountFetchFragmentActivity fetch = openFetch(signIn());
		assertEquals("5000.0", fetch.et_accountf_hint2.getText().toString());
		// Each row gives name, phone, card, bank and amount, then the toast expected. Checks run
		// in field order, so each case fills the fields before the one under test; for example the
		// 10-digit phone fails the phone check.
		String[][] cases = {
				{"", "", "", "", "", "请输入用户名"},
				{"王明", "", "", "", "", "请输入手机号"},
				{"王明", "1380000000", "", "", "", "请输入合法的手机号"},
				{"王明", "13800000001", "", "", "", "请输入银行卡号"},
				{"王明", "13800000001", "6222", "", "", "请输入开户行"},
				{"王明", "13800000001", "6222", "工商银行", "", "请输入提现金额"},
				{"王明", "13800000001", "6222", "工商银行", "0", "请输入正确的提现金额"},
				{"王明", "13800000001", "6222", "工商银行", ".", "请输入正确的提现金额"},
				{"王明", "13800000001", "6222", "工商银行", "5000.01", "请输入正确的提现金额"},
				{"王明", "13800000001", "6222", "工商银行", "7280.01", "请输入正确的提现金额"}};
		for (String[] c : cases) {
			ShadowToast.reset();
			fill(fetch, c[0], c[1], c[2], c[3], c[4]);
			fetch.btn_accountf_submit.performClick();
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
			// A hidden progress bar after each refusal shows that no request was sent.
			assertFalse(c[5], shown(fetch.pb_accountf));
		}
		// the screen still holds 7280: the server refuses what is no longer there
		fill(fetch, "王明", "13800000001", "6222", "工商银行", "5000");
		fetch.btn_accountf_submit.performClick();
		// The first 5000 is accepted and leaves 2280, so the same request sent again is refused by
		// the server.
		waitForToast("申请成功，请等待审核");
		fetch.btn_accountf_submit.performClick();
		waitForToast("余额不足");
	}

	private static void pullDown(XListView xlist) {
		long t = SystemClock.uptimeMillis();
		// A single 300 px move from y 50 to 350, then release, is enough to trigger the refresh.
		xlist.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		xlist.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 350, 0));
		xlist.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 350, 0));
	}

	private static View rowAt(XListView xlist, int position) {
		// Only laid-out rows are children, so the adapter position is converted by subtracting the
		// first visible position.
		return xlist.getChildAt(position - xlist.getFirstVisiblePosition());
	}

	private static AccountFragmentActivity openAccount(Activity home) {
		home.findViewById(R.id.btn_home_account).performClick();
		return next(home, AccountFragmentActivity.class);
	}

	private static AccountFetchFragmentActivity openFetch(Activity home) {
		AccountFragmentActivity account = openAccount(home);
		// The balance must first turn nonzero, because the withdraw button only shows a toast
		// while the balance is 0.
		waitUntil(() -> !"0".equals(account.tv_account_title_2.getText().toString()));
		account.btn_account_give_money.performClick();
		return next(account, AccountFetchFragmentActivity.class);
	}

	private static void fill(AccountFetchFragmentActivity f, String name, String phone, String card, String bank, String money) {
		f.et_accountf_name.setText(name);
		f.et_accountf_phone.setText(phone);
		f.et_accountf_card.setText(card);
		f.et_accountf_bank.setText(bank);
		f.et_accountf_input2.setText(money);
	}

	private void restartWith(Consumer<Records> change) {
		try {
			// The records are parsed fresh from DATA, so each change starts from the unchanged
			// file; an IO failure fails the test.
			Records r = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8), Records.class);
			change.accept(r);
			int port = server.port();
			server.stop();
			server = DoctorServer.start(port, r);
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}
}
