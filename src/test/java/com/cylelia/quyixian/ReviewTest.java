/*
 * Drives a book's wrong-question list through Robolectric against the test server. Each test
 * either logs in with the shared account or makes a fresh senior user whose questions are posted
 * straight to the server. It then opens book 1001's screen, taps 整理, and waits for the progress
 * dialog to close. Rows are read through the adapter, which needs no layout, except in row(),
 * which lays the ListView out at 480×1600 so that real child views exist for long presses and item
 * clicks. All waiting goes through Steps.await, which idles the main looper while answers arrive
 * on other threads.
 */
package com.cylelia.quyixian;

import static com.cylelia.quyixian.Steps.await;
import static com.cylelia.quyixian.Steps.awaitToast;
import static com.cylelia.quyixian.Steps.click;
import static com.cylelia.quyixian.Steps.next;
import static com.cylelia.quyixian.Steps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelia.quyixian.activity.AddOrArrangeActivity;
import com.cylelia.quyixian.activity.ArrangeActivity;
import com.cylelia.quyixian.activity.ArrangeDetailActivity;
import com.cylelia.quyixian.activity.ChangeTrainActivity;
import com.cylelia.quyixian.activity.DownLoadListActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.activity.RemarkActivity;
import com.cylelia.quyixian.contents.Contents;
import com.cylelia.quyixian.view.MyProgressDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The wrong-question list of a book (整理) and the review of one entry. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	/**
	 * Runs after every test so that answers still in flight are delivered or cancelled here, not
	 * in the next test's screens.
	 */
	@After
	public void settle() {
		Steps.settle();
	}

	/** A new senior user with these questions added straight on the server. */
	private static void newUserWith(String qids) {
		// Grade 2 gives a senior user; the login that newUser performs is what leaves the base URL
		// and token in the "quyixian" preferences read below.
		Steps.newUser(2);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("quyixian", 0);
		// The form's qids is a comma list such as "1,2,3", and each id becomes one entry in this
		// user's list; the tests below then expect exactly that many rows.
		Steps.post(prefs.getString("http_url", "") + "token=" + prefs.getString("token", "") + "&action=add_save",
				"qids=" + qids);
	}

	/** The book's screen, as the book list opens it, then 整理, waiting for the first page. */
	private static ArrangeActivity arrange(int bid) {
		// The bid extra picks the book, and both extras are passed as the book list passes them,
		// so the screen behaves as in normal use.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOrArrangeActivity.class)
				.putExtra("bid", bid).putExtra("flag", "true");
		Activity book = Robolectric.buildActivity(AddOrArrangeActivity.class, intent).setup().get();
		click(book.findViewById(R.id.btn_addorarrange_arrange));
		// next() fails unless the tap started an ArrangeActivity, and returns it already set up.
		ArrangeActivity a = next(ArrangeActivity.class);
		// The static dialog closes once the first page's answer, or its refusal, has been handled,
		// so callers start from a settled screen.
		await(() -> !MyProgressDialog.mProgressDialog.isShowing());
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.arrange_list);
	}

	/** The rows shown, each as "title¦第N页¦time". */
	private static List<String> rows(Activity a) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list(a).getAdapter();
		// Stops one short of getCount(), leaving out the adapter's last item so that only entries
		// are returned; a null adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount() - 1; i++) {
			// A null convertView makes the adapter inflate a fresh row each time, so reading rows
			// does not depend on the list having been laid out.
			View row = adapter.getView(i, null, list(a));
			rows.add(text(row, R.id.tv_item_arrange_title) + "¦" + text(row, R.id.tv_item_arrange_page) + "¦"
					+ text(row, R.id.tv_item_arrange_time));
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void awaitRows(Activity a, int count) {
		// Both conditions must hold together, because the count alone can match briefly while a
		// new order is still loading.
		await(() -> !MyProgressDialog.mProgressDialog.isShowing() && rows(a).size() == count);
	}

	private static View footer(Activity a) {
		return a.findViewById(R.id.xlistview_footer_hint_textview);
	}

	private static void loadMore(Activity a, int count) {
		click(footer(a));
		// Moves the main looper's clock on one second so that work posted with a delay by the
		// footer tap runs before the rows are awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		awaitRows(a, count);
	}

	private static String time(Activity a, int row) {
		// Field 2 of "title¦第N页¦time" is the time, for example "2024-03-02 06:00:00".
		return rows(a).get(row).split("¦")[2];
	}

	private static int resId(Drawable d) {
		// Compares icons and backgrounds by the resource id they were loaded from, since drawables
		// themselves have no useful equality.
		return shadowOf(d).getCreatedFromResId();
	}

	private static void clickIn(Dialog dialog, int id) {
		click(dialog.findViewById(id));
	}

	private static String web(Activity a, int id) {
		// Null before any loadDataWithBaseURL call; it is mapped to "" so that await's contains
		// and equals checks simply keep polling.
		var data = shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL();
		return data == null ? "" : data.data;
	}

	/** Lays the list out so that its rows exist, and returns one. */
	private static View row(Activity a, int position) {
		ListView list = list(a);
		// Measuring and laying out at a fixed size creates the children; the child index is the
		// position minus the first visible position, and a row outside the window gives null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void theListShowsTheCountAndLoadsMorePagesUntilTheLast() {
		Steps.login("13800000001", "111111");
		ArrangeActivity a = arrange(1001);
		// With 23 entries and pages of 10, the footer stays visible after 10 and 20 rows and
		// disappears only after the third page brings 23.
		assertEquals("错题整理", text(a.getWindow().getDecorView(), R.id.tv_arrange_title));
		assertEquals("总数：23", text(a.getWindow().getDecorView(), R.id.tv_arrange_totalpage));
		awaitRows(a, 10);
		assertEquals(View.VISIBLE, footer(a).getVisibility());
		loadMore(a, 20);
		assertEquals(View.VISIBLE, footer(a).getVisibility());
		loadMore(a, 23);
		assertEquals(View.GONE, footer(a).getVisibility());
		// the next pages go on in the same order: newest first, each entry once
		List<String> times = new ArrayList<>();
		for (int i = 0; i < 23; i++) {
			times.add(time(a, i));
		}
		String[] sorted = times.toArray(new String[0]);
		// The timestamps are "yyyy-MM-dd HH:mm:ss", so a reversed string comparison orders them
		// newest first.
		Arrays.sort(sorted, (x, y) -> y.compareTo(x));
		assertEquals(Arrays.asList(sorted), times);
		// 23 distinct timestamps show that no page repeated an entry from another page.
		assertEquals(23, times.stream().distinct().count());
		assertEquals("2024-03-02 06:00:00", times.get(0));
	}

	@Test
	public void theHeadersSortByTimeAndByPageAndEachTapFlipsTheOrder() {
		Steps.login("13800000001", "111111");
		ArrangeActivity a = arrange(1001);
		awaitRows(a, 10);
		ImageView byTime = (ImageView) a.findViewById(R.id.iv_arrange_order_bytime);
		ImageView byPage = (ImageView) a.findViewById(R.id.iv_arrange_order_bypage);
		TextView timeHeader = (TextView) a.findViewById(R.id.btn_arrange_order_bytime);
		TextView pageHeader = (TextView) a.findViewById(R.id.btn_arrange_order_bypage);
		View headers = a.findViewById(R.id.linear_arrange_order);

		// The first tap on the time header sorts oldest first and shows the up icon, the
		// first-half background and white header text; the page loaded next continues that order,
		// so row 10 is 18:00.
		click(a.findViewById(R.id.rl_groupbytime));
		awaitRows(a, 10);
		assertEquals("2024-03-01 08:00:00", time(a, 0));
		assertEquals(R.drawable.image_up_groupby, resId(byTime.getDrawable()));
		assertEquals(R.drawable.groupby_one, resId(headers.getBackground()));
		assertEquals(Color.WHITE, timeHeader.getCurrentTextColor());
		loadMore(a, 20);
		assertEquals("2024-03-01 18:00:00", time(a, 10));

		// A second tap on the same header flips the order, putting the newest entry, 06:00, first.
		click(a.findViewById(R.id.rl_groupbytime));
		awaitRows(a, 10);
		assertEquals("2024-03-02 06:00:00", time(a, 0));
		assertEquals(R.drawable.image_down_groupby, resId(byTime.getDrawable()));

		click(a.findViewById(R.id.rl_groupbypage));
		awaitRows(a, 10);
		// Ascending page order puts page 1 first; the tenth row already reaches page 2.
		assertTrue(rows(a).get(0).contains("¦第1页¦") && rows(a).get(9).contains("¦第2页¦"));
		assertEquals(R.drawable.image_up_groupby, resId(byPage.getDrawable()));
		assertEquals(R.drawable.groupby_two, resId(headers.getBackground()));
		assertEquals(Color.WHITE, pageHeader.getCurrentTextColor());
		// Once another header is chosen, the unselected time header returns to grey 0xff737373.
		assertEquals(0xff737373, timeHeader.getCurrentTextColor());

		click(a.findViewById(R.id.rl_groupbypage));
		awaitRows(a, 10);
		assertTrue(rows(a).get(0).contains("¦第4页¦"));
		assertEquals(R.drawable.image_down_groupby, resId(byPage.getDrawable()));

		// tapped twice before the first page has come: the last order alone is listed
		a.findViewById(R.id.rl_groupbytime).performClick();
		a.findViewById(R.id.rl_groupbytime).performClick();
		awaitRows(a, 10);
		// Keeps idling two more seconds so that the first tap's late answer, if it were listed,
		// would have added rows by now.
		long settled = System.currentTimeMillis() + 2000;
		await(() -> System.currentTimeMillis() > settled);
		assertEquals(10, rows(a).size());
		assertEquals("2024-03-02 06:00:00", time(a, 0));
	}

	private static void search(Activity a, String from, String to) {
		click(a.findViewById(R.id.btn_arrange_search));
		// Latest dialog is the search dialog that the button has just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_et_search_frompage)).setText(from);
		((EditText) dialog.findViewById(R.id.dialog_et_search_topage)).setText(to);
		clickIn(dialog, R.id.tv_dialog_search);
	}

	@Test
	public void aPageThatTheServerRefusesSaysWhyAndLeavesTheScreenUsable() {
		Steps.login("13800000001", "111111");
		ArrangeActivity a = arrange(1001);
		awaitRows(a, 10);
		// The y of the third row is recorded while rows still exist; the touch below aims at it
		// after the list has emptied.
		int y = row(a, 2).getTop() + 1;
		// From here the server refuses every request, so the reorder's first page comes back as
		// ENDED.
		Steps.endSession();
		click(a.findViewById(R.id.rl_groupbytime));
		awaitToast(Steps.ENDED);
		// the list emptied for the new order takes a touch where a row stood
		long now = SystemClock.uptimeMillis();
		// A down followed by an up 50 ms later makes a tap at x 10; with no row there it must open
		// nothing and throw nothing.
		list(a).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		list(a).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
		assertEquals(0, rows(a).size());

		// a first page refused: the waiting dialog closes and there is nothing more to load
		ArrangeActivity refused = arrange(1001);
		assertEquals(Steps.ENDED, toast());
		click(footer(refused));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("没有更多了", toast());
	}

	@Test
	public void searchByPageRangeChecksTheFieldsAndListsThosePagesOnly() {
		Steps.login("13800000001", "111111");
		ArrangeActivity a = arrange(1001);
		awaitRows(a, 10);
		// a search given up keeps the list as it was, and its next pages
		click(a.findViewById(R.id.btn_arrange_search));
		// tv_dialog_cancle is the id as the layout spells it.
		clickIn(ShadowDialog.getLatestDialog(), R.id.tv_dialog_cancle);
		loadMore(a, 20);
		// After a cancelled search, the second page still continues newest-first, so row 10 is
		// 20:00.
		assertEquals("2024-03-01 20:00:00", time(a, 10));
		// Each bad input gets its own toast: an empty field, a range the screen rejects, letters,
		// eleven digits, and from greater than to. None of them reloads the list, which keeps its
		// 20 rows.
		search(a, "", "3");
		assertEquals("页码不能为空", toast());
		search(a, "2", "1001");
		assertEquals("请输入有效的页码", toast());
		search(a, "2a", "3");
		assertEquals("请正确输入页码", toast());
		search(a, "12345678901", "3");
		assertEquals("请正确输入页码", toast());
		search(a, "3", "2");
		assertEquals("请输入有效的页码", toast());
		assertEquals(20, rows(a).size());

		search(a, "2", "3");
		// Pages 2 to 3 hold 7 entries, all on page 2; they fit on one page, so the footer is gone
		// and the total shows 7.
		awaitRows(a, 7);
		assertEquals("总数：7", text(a.getWindow().getDecorView(), R.id.tv_arrange_totalpage));
		assertTrue(rows(a).stream().allMatch(r -> r.contains("¦第2页¦")));
		assertEquals(View.GONE, footer(a).getVisibility());
	}

	@Test
	public void aLongPressThenDeleteRemovesTheEntryAndCancelKeepsIt() {
		// A fresh user is used so that deleting an entry leaves the shared account's 23 entries
		// untouched for the other tests.
		newUserWith("1,2,3");
		ArrangeActivity a = arrange(1001);
		awaitRows(a, 3);
		assertTrue(rows(a).get(0).contains("全集U"));

		row(a, 0).performLongClick();
		// tv_dialog_canle is the id as the layout spells it; cancelling must leave all three rows.
		clickIn(ShadowDialog.getLatestDialog(), R.id.tv_dialog_canle);
		assertEquals(3, rows(a).size());

		row(a, 0).performLongClick();
		Dialog delete = ShadowDialog.getLatestDialog();
		clickIn(delete, R.id.tv_dialog_delete);
		awaitRows(a, 2);
		assertFalse(delete.isShowing());
		assertFalse(rows(a).get(0).contains("全集U"));

		// Reopening the screen reads the count from the server again, which proves the delete was
		// saved there and not only removed from the list.
		a.finish();
		a = arrange(1001);
		assertEquals("总数：2", text(a.getWindow().getDecorView(), R.id.tv_arrange_totalpage));
	}

	/** Waits for a downloaded file that is not among these and has arrived whole. */
	private static File awaitDocument(List<String> before) {
		// A one-slot array lets the lambda hand back the file it found.
		File[] found = new File[1];
		await(() -> {
			for (File f : new File(Contents.filePath).listFiles()) {
				try {
					// A file counts as whole only once it ends with "</html>\n"; a read error just
					// skips that file until the next poll.
					if (!before.contains(f.getName()) && Files.readString(f.toPath()).endsWith("</html>\n")) {
						found[0] = f;
						return true;
					}
				} catch (java.io.IOException e) {
					// still being written
				}
			}
			return false;
		});
		return found[0];
	}

	@Test
	public void eachDownloadTypeSavesItsDocumentWhichTheDownloadListShows() throws Exception {
		// External storage is marked mounted so that the app goes ahead and writes the downloaded
		// documents.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Steps.login("13800000001", "111111");
		ArrangeActivity a = arrange(1001);
		awaitRows(a, 10);

		click(a.findViewById(R.id.btn_arrange_download));
		// The part button saves the document with answers; the no_part button below saves it with
		// only the questions and 变式训练.
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_dialog_download_part);
		awaitToast("下载成功,请到个人中心下载列表查看下载路径");
		File part = awaitDocument(new ArrayList<>());
		String withAnswers = Files.readString(part.toPath());
		// Names follow wrong_<bid>_<digits>.html, here with bid 1001.
		assertTrue(part.getName().matches("wrong_1001_\\d+\\.html"));
		assertTrue(withAnswers.contains("全集U") && withAnswers.contains("答案：") && withAnswers.contains("{2,4,5}"));

		click(a.findViewById(R.id.btn_arrange_download));
		clickIn(ShadowDialog.getLatestDialog(), R.id.btn_dialog_download_no_part);
		// The first file's name is passed so that this wait returns only the second, new document.
		File noPart = awaitDocument(Arrays.asList(part.getName()));
		String without = Files.readString(noPart.toPath());
		assertTrue(without.contains("全集U") && without.contains("变式训练"));
		assertFalse(without.contains("答案：") || without.contains("{2,4,5}"));

		// The person tab reveals the download button, which opens the list of saved files.
		click(main.findViewById(R.id.linear_person));
		click(main.findViewById(R.id.btn_download));
		DownLoadListActivity downloads = next(DownLoadListActivity.class);
		ListView list = (ListView) downloads.findViewById(R.id.download_list);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.add(text(row, R.id.tv_item_download_title) + " " + text(row, R.id.tv_item_download_state));
		}
		assertTrue(shown.contains(part.getName() + " 下载完成！"));
		assertTrue(shown.contains(noPart.getName() + " 下载完成！"));
	}

	@Test
	public void theDetailShowsQuestionAnswerKnowledgePointRemarkAndVariantTraining() {
		newUserWith("1,3");
		ArrangeActivity a = arrange(1001);
		awaitRows(a, 2);
		// Position 1 and id 1 pick the second of the two entries, whose question contains
		// A={1,2,3}.
		list(a).performItemClick(row(a, 1), 1, 1);
		ArrangeDetailActivity d = next(ArrangeDetailActivity.class);
		assertEquals("错题复习", text(d.getWindow().getDecorView(), R.id.tv_arrange_detail_title));
		await(() -> web(d, R.id.tv_arrange_detail_question).contains("A={1,2,3}"));

		click(d.findViewById(R.id.ll_arrange_order_answer));
		// Only the tap on the answer tab loads and shows the answer and analysis views.
		await(() -> web(d, R.id.tv_ans).equals("<p>{2,3}</p>"));
		assertTrue(web(d, R.id.tv_ana).contains("公共元素"));
		assertTrue(d.findViewById(R.id.linear_answer).isShown());

		// 知识点: none chosen yet; a tap saves it and the next look shows it selected
		ListView points = (ListView) d.findViewById(R.id.knowledge_list);
		click(d.findViewById(R.id.ll_arrange_detail_knowledge));
		await(() -> points.getAdapter() != null);
		View point = points.getAdapter().getView(0, null, points);
		assertEquals("集合的运算", text(point, R.id.tv_item_knowledge));
		// The invisible mark means no knowledge point is chosen yet for this fresh user's entry.
		assertEquals(View.INVISIBLE, point.findViewById(R.id.tv_item_knowledge_mark).getVisibility());
		points.performItemClick(point, 0, 0);
		awaitToast("保存成功！");
		// The second tap sets a new adapter, so waiting for one that differs from this instance
		// means the reload has arrived.
		ListAdapter before = points.getAdapter();
		click(d.findViewById(R.id.ll_arrange_detail_knowledge));
		await(() -> points.getAdapter() != before);
		assertEquals(View.VISIBLE,
				points.getAdapter().getView(0, null, points).findViewById(R.id.tv_item_knowledge_mark).getVisibility());

		// 备注
		click(d.findViewById(R.id.ll_arrange_detail_remark));
		RemarkActivity remark = next(RemarkActivity.class);
		// The remark screen shows the progress dialog while it fetches the saved remark.
		await(() -> !MyProgressDialog.mProgressDialog.isShowing());
		click(remark.findViewById(R.id.btn_remark_sure));
		assertEquals("内容不能为空！", toast());
		Steps.type(remark, R.id.et_remark, "看错了交集的符号");
		click(remark.findViewById(R.id.btn_remark_sure));
		awaitToast("已备注！");
		remark.finish();
		click(d.findViewById(R.id.ll_arrange_detail_remark));
		RemarkActivity again = next(RemarkActivity.class);
		// The reopened remark screen fetches the saved text from the server into the field.
		await(() -> ((EditText) again.findViewById(R.id.et_remark)).getText().toString().equals("看错了交集的符号"));

		// 变式
		click(d.findViewById(R.id.ll_arrange_detail_changetrain));
		ChangeTrainActivity train = next(ChangeTrainActivity.class);
		await(() -> web(train, R.id.tv_changetrain_question).contains("A={0,1,2}"));
		// The answer view holds the answer and its analysis run together as one string.
		assertEquals("答案：{1,2}解析：取两个集合的公共元素。", web(train, R.id.tv_changetrain_answer));
	}

	@Test
	public void aQuestionWithoutVariantTrainingSaysSo() {
		// Question 3 has no variant training, so the screen still opens but only shows a toast.
		newUserWith("3");
		ArrangeActivity a = arrange(1001);
		awaitRows(a, 1);
		list(a).performItemClick(row(a, 0), 0, 0);
		ArrangeDetailActivity d = next(ArrangeDetailActivity.class);
		click(d.findViewById(R.id.ll_arrange_detail_changetrain));
		next(ChangeTrainActivity.class);
		awaitToast("暂无变式训练！");
	}
}
