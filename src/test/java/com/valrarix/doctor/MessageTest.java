/*
 * Covers the message screen reached from home. It has two tabs: the first, a MessageNoFragment,
 * lists unread messages and the second lists read ones. The tests open a chat from a row, swipe a
 * row to delete it, and page the list with pull gestures. Every check reads the rows the current
 * tab's ListView actually laid out, as "text | time" strings, after waiting for the expected
 * count, since the data arrives from the server asynchronously. Gestures are synthesised as
 * MotionEvents, and the main looper is idled for fixed spans so the pull states can settle.
 */
package com.valrarix.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrarix.doctor.activity.consult.chat.ChatActivity;
import com.valrarix.doctor.activity.message.MessageBaseFragmentActivity;
import com.valrarix.doctor.context.ApplicationData;
import com.valrarix.doctor.fragment.message.yes.MessageNoFragment;
import com.valrarix.doctor.fragment.message.yes.MessageYesFragment;
import com.google.gson.Gson;

import doctorserver.DoctorServer;
import doctorserver.Records;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageTest extends AppTestBase {

	/**
	 * Reaches the screen the way a user does, by the home button, so each call signs in anew and
	 * returns the newly started message screen.
	 */
	private MessageBaseFragmentActivity open() {
		Activity home = signIn();
		home.findViewById(R.id.btn_home_msg).performClick();
		return next(home, MessageBaseFragmentActivity.class);
	}

	private static MessageYesFragment tab(MessageBaseFragmentActivity screen) {
		// Both tabs use one container, so only the current one is found. The cast also works on
		// the first tab, so MessageNoFragment is a MessageYesFragment.
		return (MessageYesFragment) screen.getSupportFragmentManager().findFragmentById(R.id.rel_message_fragment);
	}

	/** Waits until the shown tab has loaded `count` rows and laid them out; returns their texts and times. */
	private static List<String> rows(MessageBaseFragmentActivity screen, int count) {
		// Just after a tab switch the fragment, its list and its adapter may each still be
		// missing, so every step is null-checked inside the wait. For a non-zero count the wait
		// also needs laid-out children, because rows are read from child views, not from the
		// adapter.
		waitUntil(() -> {
			ListView list = tab(screen) == null ? null : tab(screen).mListView;
			return list != null && list.getAdapter() != null && list.getCount() == count
					&& (count == 0 || list.getChildCount() > 0);
		});
		ListView list = tab(screen).mListView;
		List<String> texts = new ArrayList<>();
		// Only children on screen are read, so the result can be shorter than count when the list
		// is longer than the view. The paging test scrolls before reading the last row for this
		// reason.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			texts.add(((TextView) row.findViewById(R.id.tv_message_item_1)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.tv_message_item_2)).getText());
		}
		return texts;
	}

	private static String time(long millis) {
		// Uses the default time zone, so the expected strings shift with the machine's zone, just
		// as formatting on the device side would.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(millis));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; the final 0 is the meta state, meaning no
		// modifier keys.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Each call obtains a new event and recycles it after dispatch.
		event.recycle();
	}

	private static void drag(View view, float x0, float y0, float x1, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, x0, y0);
		// Five evenly spaced moves. For a drag from y 100 to 350 they land at 150, 200, 250, 300
		// and 350, so the view sees a gradual motion instead of one jump.
		for (int i = 1; i <= 5; i++) {
			touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
		}
		touch(view, MotionEvent.ACTION_UP, x1, y1);
	}

	@Test
	public void bothTabsListTheirMessagesWithTextAndTime() {
		MessageBaseFragmentActivity screen = open();
		assertTrue(tab(screen) instanceof MessageNoFragment);
		// Newest first: 1714608300000 is later than 1714543500000.
		assertEquals(List.of("赵磊向您发起了咨询：体检发现心电图异常 | " + time(1714608300000L),
				"刘芳向您发起了咨询：胸口闷痛，晚上睡不好 | " + time(1714543500000L)), rows(screen, 2));
		// While the first tab has rows, the unread mark shows and the empty text stays hidden.
		assertTrue(shown(screen.findViewById(R.id.my_message_count)));
		assertFalse(shown(screen.findViewById(R.id.nomar_tv)));

		screen.rb_message_yes.performClick();
		waitUntil(() -> !(tab(screen) instanceof MessageNoFragment));
		assertEquals(List.of("陈静向您发起了咨询：心脏彩超报告怎么看？ | " + time(1714781100000L),
				"张伟向您发起了咨询：最近总是头晕，血压偏高怎么办？ | " + time(1714521900000L)), rows(screen, 2));
		assertFalse(shown(screen.findViewById(R.id.nomar_tv)));
	}

	@Test
	public void clickingAMessageOpensItsChatAndAnUnreadOneBecomesRead() {
		// Cleared first, so the assertion below proves the click itself set the chat id.
		ApplicationData.myChat_id = "";
		MessageBaseFragmentActivity screen = open();
		rows(screen, 2);
		ListView list = tab(screen).mListView;
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
		// The first row of the unread tab belongs to chat 1005.
		assertEquals("1005", ApplicationData.myChat_id);
		ChatActivity chat = next(screen, ChatActivity.class);
		assertEquals("赵磊", chat.mTvTitle.getText().toString());
		// The chat loads its history asynchronously, so the wait searches all messages instead of
		// a fixed index.
		waitUntil(() -> chat.mDataArrays.stream().anyMatch(m -> "体检发现心电图异常".equals(m.getMsgContent())));

		screen.rb_message_yes.performClick();
		waitUntil(() -> !(tab(screen) instanceof MessageNoFragment));
		// The opened message moved to the read tab, now three rows, and sits in the middle by
		// time: 1714781100000 > 1714608300000 > 1714521900000.
		assertEquals("赵磊向您发起了咨询：体检发现心电图异常 | " + time(1714608300000L), rows(screen, 3).get(1));
		screen.rb_message_no.performClick();
		waitUntil(() -> tab(screen) instanceof MessageNoFragment);
		assertEquals(List.of("刘芳向您发起了咨询：胸口闷痛，晚上睡不好 | " + time(1714543500000L)), rows(screen, 1));
	}

	@Test
	public void swipingARowLeftAndClickingDeleteDeletesTheMessage() {
		MessageBaseFragmentActivity screen = open();
		rows(screen, 2);
		ListView list = tab(screen).mListView;
		View row = list.getChildAt(0);
		// Vertical middle of the first row, so the whole drag stays on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		// Right to left across almost the full width, 20 pixels in from each edge, to reveal the
		// row's menu.
		drag(list, list.getWidth() - 20, y, 20, y);
		// The row's second child is the menu; its first child is the button clicked as delete.
		View menu = ((ViewGroup) row).getChildAt(1);
		assertTrue(shown(menu));
		((ViewGroup) menu).getChildAt(0).performClick();
		assertEquals(List.of("刘芳向您发起了咨询：胸口闷痛，晚上睡不好 | " + time(1714543500000L)), rows(screen, 1));
		// Finishing and reopening reloads from the server, so a single row proves the delete
		// reached it and not just the adapter.
		screen.finish();
		assertEquals(1, rows(open(), 1).size());
	}

	@Test
	public void pullingUpLoadsTheNextPageAndPullingDownReloads() {
		// Ten new questions from 1016 fill the first page of ten. The two older unread
		// consultations fall onto the second page, for 12 in all.
		for (int i = 1; i <= 10; i++) {
			server.patientWrites("1016", "第" + i + "问");
		}
		MessageBaseFragmentActivity screen = open();
		// Newest first, so the tenth question heads the page.
		assertTrue(rows(screen, 10).get(0).startsWith("张伟：第10问 | "));
		ListView list = tab(screen).mListView;
		View pull = screen.findViewById(R.id.main_pull_refresh_view);
		// Scrolls to the last row so the pull view sees the list at its bottom; the 50 ms idle
		// lets the scroll settle before the gesture.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		// An upward drag from 300 to 50 asks for the next page. The 1100 ms of looper time lets
		// the delayed handling run.
		drag(pull, 100, 300, 100, 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// First waits for all 12 to load, then scrolls to the end so the last laid-out child is
		// the oldest consultation.
		rows(screen, 12);
		list.setSelection(11);
		List<String> shown = rows(screen, 12);
		assertEquals("刘芳向您发起了咨询：胸口闷痛，晚上睡不好 | " + time(1714543500000L), shown.get(shown.size() - 1));

		server.patientWrites("1016", "新的问题");
		// Back at the top, a downward drag reloads from page one. That drops back to 10 rows with
		// the newest question first.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		drag(pull, 100, 100, 100, 350);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(rows(screen, 10).get(0).startsWith("张伟：新的问题 | "));
	}

	@Test
	public void anEmptyTabShowsTheNoMessageTextAndNoUnreadMark() throws Exception {
		// Starts from the same data file the server uses, marks every site message read, and
		// restarts the server on its port so the app still reaches it.
		Records records = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DATA)),
				StandardCharsets.UTF_8), Records.class);
		records.siteMessages.forEach(m -> m.isread = "1");
		server.stop();
		server = DoctorServer.start(server.port(), records);
		MessageBaseFragmentActivity screen = open();
		// With zero rows no layout is awaited, and the screen also toasts that there is no more
		// data.
		rows(screen, 0);
		waitForToast("没有数据了！");
		assertTrue(shown(screen.findViewById(R.id.nomar_tv)));
		assertFalse(shown(screen.findViewById(R.id.my_message_count)));

		screen.rb_message_yes.performClick();
		waitUntil(() -> !(tab(screen) instanceof MessageNoFragment));
		// All four consultations show as read.
		assertEquals(4, rows(screen, 4).size());
		assertFalse(shown(screen.findViewById(R.id.nomar_tv)));
	}
}
