/*
 * End-to-end tests of the consultation flows against DoctorServer data. They cover the home counts
 * and navigation, the consultation tabs with paging and pull to reload, chat history with older
 * pages and pictures, sending a text or picture reply, lists that failed to load, and the refusal
 * of blank replies. The helpers count rows through the list adapter minus the XListView header and
 * footer rows. Loading is driven by a footer click or a simulated drag.
 */
package com.valrarix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrarix.doctor.activity.ShowPhone;
import com.valrarix.doctor.activity.account.AccountFragmentActivity;
import com.valrarix.doctor.activity.consult.ConsultFragmentActivity;
import com.valrarix.doctor.activity.consult.chat.ChatActivity;
import com.valrarix.doctor.activity.evaluate.EvaluateFragmentActivity;
import com.valrarix.doctor.activity.home.HomeFragmentActivity;
import com.valrarix.doctor.activity.message.MessageBaseFragmentActivity;
import com.valrarix.doctor.activity.user.MoreFragmentActivity;
import com.valrarix.doctor.activity.user.SettingFragmentActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.util.FileUtils;
import com.valrarix.doctor.util.PreferencesUtils;

import doctorserver.DoctorServer;

import org.com.cctest.view.XListViewFooter;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.Supplier;

public class ConsultTest extends AppTestBase {

	@Test
	public void homeShowsTheDoctorTheUnreadCountsAndOpensEachScreen() {
		HomeFragmentActivity home = (HomeFragmentActivity) signIn();
		waitUntil(() -> shown(home.tv_home_consult_num) && shown(home.tv_home_msg_num));
		assertEquals("王明", home.tv_home_name.getText().toString());
		assertEquals("12", home.tv_home_consult_num.getText().toString());
		assertEquals("2", home.tv_home_msg_num.getText().toString());
		// The avatar loads asynchronously, so the test waits until it is a bitmap of width 4
		// instead of checking once.
		waitUntil(() -> home.riv_home_header.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) home.riv_home_header.getDrawable()).getBitmap().getWidth() == 4);
		View[] buttons = { home.btn_home_my_consult, home.btn_home_my_evaluate, home.btn_home_account,
				home.btn_home_msg, home.btn_home_setting, home.btn_home_more };
		Class<?>[] screens = { ConsultFragmentActivity.class, EvaluateFragmentActivity.class,
				AccountFragmentActivity.class, MessageBaseFragmentActivity.class, SettingFragmentActivity.class,
				MoreFragmentActivity.class };
		// Buttons and screens are paired by index. Each check takes one started intent off the
		// queue, so the next click is compared against its own intent.
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void consultationTabsListPageAndReload() {
		ConsultFragmentActivity consult = openConsultations();
		// null keeps the tab shown at start, whose first page holds 10 rows.
		ListView list = tab(consult, null, 10);
		assertEquals("能喝咖啡吗？", question(list, 0));
		// The expected time is formatted with the same pattern in the test's default time zone, so
		// the check does not depend on the machine. hh is a 12-hour field.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd hh:mm").format(new Date(1714845600000L)),
				text(row(list, 0), R.id.tv_consult_item_2));
		footer(list).performClick();
		// The second page adds only 2 rows, so the next footer click finds no more rows: the hint
		// changes and the count stays at 12.
		waitUntil(() -> rows(list) == 12);
		assertEquals("胸口闷痛，晚上睡不好", question(list, 11));
		footer(list).performClick();
		TextView hint = footer(list).findViewById(R.id.xlistview_footer_hint_textview);
		waitUntil(() -> "没有更多数据了".equals(hint.getText().toString()));
		assertEquals(12, rows(list));

		pullDown(list);
		// A pull reload replaces the list with the first page only, so the count drops from 12
		// back to 10.
		waitUntil(() -> rows(list) == 10);
		assertEquals("能喝咖啡吗？", question(list, 0));

		ListView replied = tab(consult, consult.rb_consult_yes, 4);
		assertEquals("心脏彩超报告怎么看？", question(replied, 0));
		assertEquals("最近总是头晕，血压偏高怎么办？", question(replied, 3));
	}

	@Test
	public void chatShowsTheHistoryLoadsOlderMessagesAndOpensAPicture() {
		ConsultFragmentActivity consult = openConsultations();
		ChatActivity chat = reply(consult, tab(consult, consult.rb_consult_yes, 4));
		assertEquals("陈静", chat.mTvTitle.getText().toString());
		ListView list = chat.xlist_chat_message_list;
		// The chat opens with the latest 10 messages; a pull adds the 3 older ones, making 13 rows
		// with the question at row 0.
		waitUntil(() -> rows(list) == 10);
		assertEquals("医生回复：第3条", text(row(list, 0), R.id.tv_chat_right_content));
		assertEquals("患者补充：第12条", text(row(list, 9), R.id.tv_chat_left_content));

		View picture = row(list, 2).findViewById(R.id.iv_chat_left_img);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		assertEquals(ShowPhone.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		// Tapping a picture stores its server URL under picture_uri before ShowPhone is opened.
		assertEquals(server.base() + "files/chat1.png", PreferencesUtils.getString(chat, "picture_uri"));

		pullDown(list);
		waitUntil(() -> rows(list) == 13);
		assertEquals("心脏彩超报告怎么看？", text(row(list, 0), R.id.tv_chat_left_content));
		assertEquals("医生回复：第1条", text(row(list, 1), R.id.tv_chat_right_content));
		assertEquals("患者补充：第2条", text(row(list, 2), R.id.tv_chat_left_content));
	}

	@Test
	public void chatSendsAReplyThatMovesTheConsultationAndShowsThePatientsNextMessage() {
		ConsultFragmentActivity consult = openConsultations();
		ChatActivity chat = reply(consult, tab(consult, null, 10));
		assertEquals("张伟", chat.mTvTitle.getText().toString());
		ListView list = chat.xlist_chat_message_list;
		// An unreplied consultation starts with one message, the patient's question.
		waitUntil(() -> rows(list) == 1);
		assertEquals("能喝咖啡吗？", text(row(list, 0), R.id.tv_chat_left_content));

		chat.et_sendmessage_ci.setText("可以，每天一杯");
		chat.iv_chat_send.performClick();
		// The cleared input box is also awaited, as the sign that the send finished.
		waitUntil(() -> rows(list) == 2 && chat.et_sendmessage_ci.getText().length() == 0);
		assertEquals("可以，每天一杯", text(row(list, 1), R.id.tv_chat_right_content));

		server.patientWrites("1016", "好的，谢谢");
		// Advancing the looper clock by 3 seconds lets the chat's timed poll run and pick up the
		// patient's new message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil(() -> rows(list) == 3);
		assertEquals("可以，每天一杯", text(row(list, 1), R.id.tv_chat_right_content));
		assertEquals("好的，谢谢", text(row(list, 2), R.id.tv_chat_left_content));
		// a poll that finds no network is tried again at the next one
		ConnectivityManager net = ApplicationData.context.getSystemService(ConnectivityManager.class);
		NetworkInfo online = net.getActiveNetworkInfo();
		// A null active network makes this poll find no connection. The network is restored before
		// the next message, and that poll must still bring the count to 4.
		shadowOf(net).setActiveNetworkInfo(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		shadowOf(net).setActiveNetworkInfo(online);
		server.patientWrites("1016", "那茶呢？");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		waitUntil(() -> rows(list) == 4);

		// After the reply the consultation leaves the unreplied tab: the replied tab grows from 4
		// to 5 with it first.
		assertEquals("能喝咖啡吗？", question(tab(consult, consult.rb_consult_yes, 5), 0));
		assertEquals("低压偏高怎么办？", question(tab(consult, consult.rb_consult_no, 10), 0));
	}

	@Test
	public void chatSendsAPictureChosenThroughTheTitleButton() throws Exception {
		ConsultFragmentActivity consult = openConsultations();
		ChatActivity chat = reply(consult, tab(consult, null, 10));
		ListView list = chat.xlist_chat_message_list;
		waitUntil(() -> rows(list) == 1);
		assertEquals("图片", chat.mBtnRight.getText().toString());
		// With the cache directory gone, sending the picture has to work without it.
		FileUtils.deleteFile("mnt/sdcard/valrarix_doc"); // as clearing the cache does
		choose(chat, R.id.btn_title_view_right, false);
		waitUntil(() -> rows(list) == 2);
		Supplier<String> sent = () -> String.valueOf(row(list, 1).findViewById(R.id.iv_chat_right_img).getTag());
		assertTrue(sent.get().startsWith("file:///"));

		// The clock is advanced so the upload and the following poll can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		String prefix = server.base() + "files/chat1016-";
		waitUntil(() -> sent.get().startsWith(prefix));
		// The file is downloaded from the server and decoded, to check that a 5 by 3 picture
		// arrived.
		try (InputStream in = new URL(sent.get()).openStream()) {
			Bitmap picture = BitmapFactory.decodeStream(in);
			assertEquals(5, picture.getWidth());
			assertEquals(3, picture.getHeight());
		}
	}

	@Test
	public void listsThatCouldNotLoadShowAndReloadByPulling() {
		HomeFragmentActivity home = (HomeFragmentActivity) signIn();
		// The port is kept because api.base is fixed, so the restarted server must use the same
		// port.
		int port = server.port();
		server.stop();
		home.btn_home_my_consult.performClick();
		ConsultFragmentActivity consult = next(home, ConsultFragmentActivity.class);
		waitUntil(() -> shown(consult.findViewById(R.id.xlist_consult)));
		consult.rb_consult_yes.performClick();
		// The list stays shown after a failed load; the hidden progress bar marks that the failed
		// load is over.
		waitUntil(() -> shown(consult.findViewById(R.id.xlist_consult)) && !shown(consult.findViewById(R.id.consult_pb)));
		ListView replied = consult.findViewById(R.id.xlist_consult);
		pullDown(replied);
		TextView hint = replied.findViewById(R.id.xlistview_header_hint_textview);
		// The pull enters refreshing at once, and the failure returns the header to its normal
		// hint.
		assertEquals("正在加载…", hint.getText().toString());
		waitUntil(() -> "下拉刷新".equals(hint.getText().toString()));
		// Assigning the field makes the @After step stop this new server.
		server = DoctorServer.start(port, DATA);
		pullDown(replied);
		waitUntil(() -> rows(replied) == 4);
	}

	@Test
	public void anEmptyOrBlankReplyIsRefusedBeforeAnyRequest() {
		ConsultFragmentActivity consult = openConsultations();
		ChatActivity chat = reply(consult, tab(consult, null, 10));
		waitUntil(() -> rows(chat.xlist_chat_message_list) == 1);
		// Both an empty reply and a whitespace-only reply must raise the toast at once, and the
		// progress bar must never appear, which shows that no request was made.
		for (String typed : new String[] { "", "   " }) {
			ShadowToast.reset();
			chat.et_sendmessage_ci.setText(typed);
			chat.iv_chat_send.performClick();
			assertEquals("请输入回复的内容", ShadowToast.getTextOfLatestToast());
			assertFalse(shown(chat.chat_detail_pb));
		}
	}

	private ConsultFragmentActivity openConsultations() {
		HomeFragmentActivity home = (HomeFragmentActivity) signIn();
		home.btn_home_my_consult.performClick();
		return next(home, ConsultFragmentActivity.class);
	}

	/** Checks the tab (null: the one shown) and gives its list once it holds that many rows. */
	private static ListView tab(ConsultFragmentActivity consult, View button, int count) {
		if (button != null) {
			button.performClick();
		}
		waitUntil(() -> rows(consult.findViewById(R.id.xlist_consult)) == count);
		return consult.findViewById(R.id.xlist_consult);
	}

	private static String question(ListView list, int index) {
		return text(row(list, index), R.id.tv_consult_item_1);
	}

	/** Clicks the reply button of the first consultation and opens the chat it starts. */
	private static ChatActivity reply(ConsultFragmentActivity consult, ListView list) {
		row(list, 0).findViewById(R.id.btn_consult_item_reply).performClick();
		return next(consult, ChatActivity.class);
	}

	private static int rows(ListView list) {
		// A list with no adapter counts as 0 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount();
	}

	private static View row(ListView list, int index) {
		// getView with a null convertView builds a fresh row straight from the adapter, so rows
		// need not be laid out. The index is shifted past the header rows.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Scrolls to the end of the list and gives its footer. */
	private static View footer(ListView list) {
		// Selecting the last item and idling lays the footer out as a child, so findViewById can
		// reach its hint. The loop then climbs from the hint to the XListViewFooter itself.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View view = list.findViewById(R.id.xlistview_footer_hint_textview);
		while (!(view instanceof XListViewFooter)) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Scrolls to the top, drags the list down and lets go. */
	private static void pullDown(ListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The drag goes down at y 10, moves in 20 px steps to 410 and is released there, 400 px in
		// all, so the list sees gradual movement. All events share timestamp t.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 410; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 410, 0));
	}
}
