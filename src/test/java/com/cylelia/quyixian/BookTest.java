/*
 * Robolectric tests of the main screen's menu and book list, and of the three ways to add
 * questions: from the catalogue, from a book in the list, and by scanning a book's code. Tests
 * drive real views and use Steps.await to wait for replies. The helpers below handle the fiddly
 * parts: choosing spinner items the way the drop-down does, reading the expandable list as
 * "subject: book" rows, faking a pull gesture and feeding the camera a frame.
 * MyProgressDialog.mProgressDialog is polled to know that loading has ended before a choice is
 * made.
 */
package com.cylelia.quyixian;

import static com.cylelia.quyixian.Steps.await;
import static com.cylelia.quyixian.Steps.awaitToast;
import static com.cylelia.quyixian.Steps.click;
import static com.cylelia.quyixian.Steps.next;
import static com.cylelia.quyixian.Steps.text;
import static com.cylelia.quyixian.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cylelia.quyixian.activity.AddOrArrangeActivity;
import com.cylelia.quyixian.activity.ChoosePageActivity;
import com.cylelia.quyixian.activity.ChooseQuestionActivity;
import com.cylelia.quyixian.activity.DataBaseActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.capture.MipcaActivityCapture;
import com.cylelia.quyixian.net.ShareUtils;
import com.cylelia.quyixian.view.MyProgressDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The main screen and its menu, the book list, adding questions by catalogue, from a book, by scanning. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

	@After
	public void settle() {
		Steps.settle();
	}

	@Test
	public void theMenuSwitchesTheContentAndMarksTheChosenItem() {
		MainActivity main = Steps.newUser(2);
		View menu = main.findViewById(R.id.menu_frame);
		assertEquals("高中错题本", text(main, R.id.fragment_title_text));
		assertEquals("高中错题本", text(main, R.id.linear_book_tv));
		// Each pair is a menu row and its label; after a choice, only that label has the chosen
		// colour and the others the plain one.
		int[][] items = { { R.id.linear_exam, R.id.linear_exam_tv }, { R.id.linear_person, R.id.linear_person_tv },
				{ R.id.linear_about, R.id.linear_about_tv }, { R.id.linear_book, R.id.linear_book_tv } };
		String[] titles = { "考点分布", "个人中心", "关于我们", "高中错题本" };
		for (int i = 0; i < items.length; i++) {
			// The left image opens the menu and choosing an item closes it again, so the menu is
			// reopened each round.
			click(main.findViewById(R.id.fragment_left_image));
			assertEquals(View.VISIBLE, menu.getVisibility());
			click(main.findViewById(items[i][0]));
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(titles[i], text(main, R.id.fragment_title_text));
			for (int[] item : items) {
				int colour = ((TextView) main.findViewById(item[1])).getCurrentTextColor();
				// Comparing the arrays by identity picks out the row chosen in this round.
				assertEquals(item == items[i] ? 0xff1a9bfc : 0xffb8b8b8, colour);
			}
		}
	}

	@Test
	public void theBookListGroupsBooksBySubjectAndRefreshesWhenPulled() {
		MainActivity main = Steps.newUser(2);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandable_list_view);
		// A new user's empty book shows the no-data image instead of the list.
		await(() -> main.findViewById(R.id.iv_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());

		// questions of 1001 and 1002 (数学), 1004 (英语), 1005 (物理) reach the book behind the list's back
		addSaved(new ShareUtils(main).getString("token", ""), "1,27,32,35");
		pull(main.findViewById(R.id.refreshable_view));
		await(() -> list.getExpandableListAdapter() != null);
		assertEquals(View.GONE, main.findViewById(R.id.iv_nodata).getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		List<String> rows = rows(list);
		// The four books fall into three subject groups, two of them under 数学.
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());
		for (String row : Arrays.asList("数学: 高中数学必修一·课时练", "数学: 高中数学必修一·单元测试", "英语: 高中英语必修一·课时练",
				"物理: 高考物理总复习")) {
			assertTrue(row, rows.contains(row));
		}

		// Opening a child row starts the book's screen, titled with that book's name.
		openBook(list, "高中数学必修一·单元测试");
		AddOrArrangeActivity book = next(AddOrArrangeActivity.class);
		assertEquals("高中数学必修一·单元测试", text(book, R.id.tv_addorarrange_title));
	}

	@Test
	public void addingThroughTheCatalogue() {
		MainActivity main = Steps.newUser(2);
		DataBaseActivity db = openAddType(main, R.id.tv_dialog_database, DataBaseActivity.class);
		pick(db, R.id.book_spinner, "53高中同步");
		click(db.findViewById(R.id.btn_database_sure));
		awaitToast("您有选项没有选择！");
		pick(db, R.id.year_spinner, "2024");
		pick(db, R.id.subject_spinner, "数学");
		pick(db, R.id.version_module, "必修一");
		pick(db, R.id.version_spinner, "人教A版");
		// another module: its versions come anew, and none of them is chosen yet
		pick(db, R.id.version_module, "必修二");
		// Waits for loading to end and for the versions of 必修二 to arrive, so the confirmation
		// below meets the reset level and not the old choice.
		await(() -> !MyProgressDialog.mProgressDialog.isShowing()
				&& items(db, R.id.version_spinner).equals(Arrays.asList("请选择...", "人教A版")));
		// Lets queued work finish, then clears earlier toasts, so the awaited one can only come
		// from this click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowToast.reset();
		clickAndToast(db, R.id.btn_database_sure, "您有选项没有选择！");
		pick(db, R.id.version_module, "必修一");
		pick(db, R.id.version_spinner, "人教A版");
		click(db.findViewById(R.id.btn_database_sure));

		ChoosePageActivity page = next(ChoosePageActivity.class);
		// The page screen lists the sources of the chosen leaf after a placeholder.
		assertEquals(Arrays.asList("请选择...", "53高中同步·课时练", "53高中同步·单元测试"), items(page, R.id.choosepage_spinner));
		clickAndToast(page, R.id.btn_choosepage_sure, "请选择书源！");
		pick(page, R.id.choosepage_spinner, "53高中同步·课时练");
		clickAndToast(page, R.id.btn_choosepage_sure, "请输入页码！");
		type(page, R.id.choosepage_edit, "2a");
		clickAndToast(page, R.id.btn_choosepage_sure, "请正确输入页码");
		// Page 3 has no questions, so the list gives way to the no-data text.
		ChooseQuestionActivity questions = onPage(page, "3");
		await(() -> questions.findViewById(R.id.choosequestion_tv_nodata).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据！", text(questions, R.id.choosequestion_tv_nodata));
		click(questions.findViewById(R.id.btn_choosequestion_back));

		ChooseQuestionActivity first = onPage(page, "1");
		assertEquals(9, questionList(first).getCount());
		clickAndToast(first, R.id.btn_choosequestion_sure, "请先选择错题！");
		// Rows 0 and 2 are ticked through their checkboxes.
		check(first, 0, 2);
		click(first.findViewById(R.id.btn_choosequestion_sure));
		// Continuing returns to page choice for the same book, whose spinner now holds only that
		// source and no placeholder.
		click(awaitDialog().findViewById(R.id.btn_dialog_choose_continue));

		ChoosePageActivity again = next(ChoosePageActivity.class);
		assertEquals(Arrays.asList("53高中同步·课时练"), items(again, R.id.choosepage_spinner));
		ChooseQuestionActivity second = onPage(again, "2");
		check(second, 3);
		click(second.findViewById(R.id.btn_choosequestion_sure));
		// The final confirmation opens the book the questions went into.
		click(awaitDialog().findViewById(R.id.btn_dialog_choose_sure));
		assertEquals("高中数学必修一·课时练", text(next(AddOrArrangeActivity.class), R.id.tv_addorarrange_title));

		// back on the main screen the list is fetched again
		Instrumentation instrumentation = ReflectionHelpers.getField(main, "mInstrumentation");
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnResume(main);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandable_list_view);
		await(() -> list.getVisibility() == View.VISIBLE && rows(list).contains("数学: 高中数学必修一·课时练"));
	}

	@Test
	public void theModuleLevelComesOnlyUnderTheTwoSyncSeries() {
		MainActivity main = Steps.newUser(1);
		assertEquals("初中错题本", text(main, R.id.fragment_title_text));
		assertEquals("初中错题本", text(main, R.id.linear_book_tv));
		DataBaseActivity db = openAddType(main, R.id.tv_dialog_database, DataBaseActivity.class);
		pick(db, R.id.book_spinner, "初中同步");
		pick(db, R.id.year_spinner, "2024");
		pick(db, R.id.subject_spinner, "数学");
		// Under 初中同步 the module level shows, and the version level waits until a module is chosen.
		assertEquals(View.VISIBLE, db.findViewById(R.id.linear_module).getVisibility());
		assertEquals(View.GONE, db.findViewById(R.id.linear_version).getVisibility());
		pick(db, R.id.version_module, "七年级上");
		pick(db, R.id.version_spinner, "人教版");

		// another series: the chosen leaf is forgotten and the subject leads straight to the version
		pick(db, R.id.book_spinner, "中考复习");
		// The subject level stays hidden while the new series' years load.
		assertEquals(View.GONE, db.findViewById(R.id.linear_subject).getVisibility());
		// the series' years arrive and the year level starts again on its placeholder
		await(() -> !MyProgressDialog.mProgressDialog.isShowing() && items(db, R.id.year_spinner).contains("2025"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		clickAndToast(db, R.id.btn_database_sure, "您有选项没有选择！");
		pick(db, R.id.year_spinner, "2025");
		pick(db, R.id.subject_spinner, "物理");
		assertEquals(View.GONE, db.findViewById(R.id.linear_module).getVisibility());
		assertEquals(View.VISIBLE, db.findViewById(R.id.linear_version).getVisibility());
		pick(db, R.id.version_spinner, "人教版");
		click(db.findViewById(R.id.btn_database_sure));
		ChoosePageActivity page = next(ChoosePageActivity.class);
		assertEquals(Arrays.asList("请选择...", "中考复习·物理"), items(page, R.id.choosepage_spinner));
	}

	@Test
	public void addingFromABookOfTheList() throws Exception {
		String phone = Steps.newPhone();
		// The reply from Steps.register is JSON whose Info.Token is the new session; it is used to
		// save a question before the first login.
		String token = new JSONObject(Steps.register(phone, "123456", 2)).getJSONObject("Info").getString("Token");
		addSaved(token, "1");
		MainActivity main = Steps.login(phone, "123456");
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expandable_list_view);
		await(() -> list.getExpandableListAdapter() != null);
		// Saving question 1 alone puts exactly one book in the list.
		assertEquals(Arrays.asList("数学: 高中数学必修一·课时练"), rows(list));
		openBook(list, "高中数学必修一·课时练");
		AddOrArrangeActivity book = next(AddOrArrangeActivity.class);
		click(book.findViewById(R.id.btn_addorarrange_add));

		// the sources of the book's leaf, without a placeholder
		ChoosePageActivity page = next(ChoosePageActivity.class);
		assertEquals(Arrays.asList("53高中同步·课时练", "53高中同步·单元测试"), items(page, R.id.choosepage_spinner));
		pick(page, R.id.choosepage_spinner, "53高中同步·单元测试");
		ChooseQuestionActivity questions = onPage(page, "1");
		assertTrue(((TextView) questionList(questions).getView(0, null, null).findViewById(R.id.tv_item_choosequestion))
				.getText().toString().contains("M∪N"));
		check(questions, 0);
		click(questions.findViewById(R.id.btn_choosequestion_sure));
		click(awaitDialog().findViewById(R.id.btn_dialog_choose_sure));
		assertEquals("高中数学必修一·单元测试", text(next(AddOrArrangeActivity.class), R.id.tv_addorarrange_title));

		// The main screen is still alive underneath; pulling its list fetches the book that was
		// just added to.
		pull(main.findViewById(R.id.refreshable_view));
		await(() -> rows(list).contains("数学: 高中数学必修一·单元测试"));
	}

	@Test
	public void addingByScanningABooksCode() {
		MainActivity main = Steps.newUser(2);
		MipcaActivityCapture scanner = openAddType(main, R.id.tv_dialog_sweep, MipcaActivityCapture.class);
		// The code 1002 names a book of the user's grade, so the scanner finishes itself and opens
		// that book.
		frame(scanner, "1002");
		AddOrArrangeActivity book = next(AddOrArrangeActivity.class);
		assertTrue(scanner.isFinishing());
		assertEquals("高中数学必修一·单元测试", text(book, R.id.tv_addorarrange_title));
		click(book.findViewById(R.id.btn_addorarrange_add));

		// the sources of the scanned book's leaf, the scanned book first
		ChoosePageActivity page = next(ChoosePageActivity.class);
		assertEquals(Arrays.asList("53高中同步·单元测试", "53高中同步·课时练"), items(page, R.id.choosepage_spinner));
		pick(page, R.id.choosepage_spinner, "53高中同步·单元测试");
		// once the session has ended: the server's reason, and no waiting dialog left
		ShareUtils su = new ShareUtils(page);
		String token = su.getString("token", "");
		Steps.endSession();
		ChooseQuestionActivity refused = onPage(page, "1");
		awaitToast(Steps.ENDED);
		assertFalse(MyProgressDialog.mProgressDialog.isShowing());
		click(refused.findViewById(R.id.btn_choosequestion_back));
		// Restoring the saved token lets the next request for the same page succeed.
		su.saveString("token", token);
		ChooseQuestionActivity questions = onPage(page, "1");
		assertEquals(3, questionList(questions).getCount());
		check(questions, 1);
		click(questions.findViewById(R.id.btn_choosequestion_sure));
		click(awaitDialog().findViewById(R.id.btn_dialog_choose_sure));
		assertEquals("高中数学必修一·单元测试", text(next(AddOrArrangeActivity.class), R.id.tv_addorarrange_title));
	}

	@Test
	public void aFrameWithoutABookOfTheGradeKeepsTheScannerOpen() {
		MainActivity main = Steps.newUser(2);
		MipcaActivityCapture scanner = openAddType(main, R.id.tv_dialog_sweep, MipcaActivityCapture.class);
		// An even grey frame holds no code, so nothing starts.
		frame(scanner, null);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// a junior book's code
		frame(scanner, "2001");
		awaitToast("没有找到这本书");
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// After a code from another grade, the scanner stays open for the next frame.
		assertFalse(scanner.isFinishing());
		frame(scanner, "1005");
		assertEquals("高考物理总复习", text(next(AddOrArrangeActivity.class), R.id.tv_addorarrange_title));
	}

	// ---------------------------------------------------------------- helpers

	private static void clickAndToast(Activity activity, int id, String toast) {
		click(activity.findViewById(id));
		awaitToast(toast);
	}

	private static void addSaved(String token, String qids) {
		// Posts qids, passed through Steps.enc, as a form body straight to the server without the
		// screens; the reply must contain "true" in quotes.
		String answer = Steps.post("https://app.studyhub.example/SEC/index.aspx?token=" + token + "&action=add_save",
				"qids=" + Steps.enc(qids));
		assertTrue(answer, answer.contains("\"true\""));
	}

	/** The + button, then one of the add-type dialog's choices. */
	private static <T extends Activity> T openAddType(MainActivity main, int choice, Class<T> type) {
		click(main.findViewById(R.id.fragment_right_image));
		// The choices live in the dialog that the + button opens, so they are looked up there
		// rather than in the screen.
		click(ShadowDialog.getLatestDialog().findViewById(choice));
		return next(type);
	}

	private static List<String> items(Activity activity, int spinner) {
		Spinner view = (Spinner) activity.findViewById(spinner);
		// Waits for a filled adapter, since the items come from a request and an empty adapter
		// would read as no items.
		await(() -> view.getAdapter() != null && view.getAdapter().getCount() > 0);
		SpinnerAdapter adapter = view.getAdapter();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	/** Waits until nothing is loading and the spinner offers the item, then chooses it. */
	private static void pick(Activity activity, int id, String item) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		// Both waits matter: while the dialog shows, a level may be hidden or may still be loading
		// its items.
		await(() -> !MyProgressDialog.mProgressDialog.isShowing() && spinner.isShown()
				&& items(activity, id).contains(item));
		// as the drop-down does; setSelection(int) would tell the listener twice under Robolectric
		spinner.setSelection(items(activity, id).indexOf(item), false);
		// Lets the selection listener, and any request it starts, run before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static ChooseQuestionActivity onPage(ChoosePageActivity page, String number) {
		type(page, R.id.choosepage_edit, number);
		click(page.findViewById(R.id.btn_choosepage_sure));
		return next(ChooseQuestionActivity.class);
	}

	private static ListAdapter questionList(ChooseQuestionActivity questions) {
		ListView list = (ListView) questions.findViewById(R.id.choosequestion_list);
		// The adapter is set only once the page's questions arrive.
		await(() -> list.getAdapter() != null);
		return list.getAdapter();
	}

	private static void check(ChooseQuestionActivity questions, int... rows) {
		for (int row : rows) {
			// Each row view is freshly made by the adapter, so the click needs no laid-out list.
			click(questionList(questions).getView(row, null, null).findViewById(R.id.cb_item_choosequestion));
		}
	}

	private static Dialog awaitDialog() {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_choose_sure) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The list's rows as "subject: book", every group open. */
	private static List<String> rows(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> rows = new ArrayList<>();
		// A null adapter gives no rows, so callers may poll this before the list has loaded.
		for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
			// Every group must already be expanded; the screen is expected to open them all.
			assertTrue(list.isGroupExpanded(g));
			String group = ((TextView) adapter.getGroupView(g, true, null, list)
					.findViewById(R.id.tv_item_expand_group)).getText().toString();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				rows.add(group + ": " + ((TextView) adapter.getChildView(g, c, false, null, list)
						.findViewById(R.id.tv_item_expand_child)).getText());
			}
		}
		return rows;
	}

	private static void openBook(ExpandableListView list, String name) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				View row = adapter.getChildView(g, c, false, null, list);
				if (name.equals(((TextView) row.findViewById(R.id.tv_item_expand_child)).getText().toString())) {
					// The flat position counts group rows as well as children, so it is computed
					// from the packed child position; the list then treats the click as a child
					// click.
					list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
					return;
				}
			}
		}
		// Getting here means no child row has that name.
		throw new AssertionError("no book " + name);
	}

	/** Pulls the list down by 350 px and lets go. */
	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// Each step is an action and a y value: down at 50, then move and up at 400, a travel of
		// 350 px whose half, 175, is past the threshold for any header up to 175 px tall.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } }) {
			// All events share one downTime and an x of 20, so they form one gesture;
			// RefreshableView reads getRawY, which here is the y given.
			MotionEvent event = MotionEvent.obtain(t, t, step[0], 20, step[1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
		// Runs the refresh work posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the camera a preview frame: a QR code holding the text, or an even grey when null. */
	private static void frame(MipcaActivityCapture scanner, String text) {
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.capture_preview);
		// The camera field is null until the preview surface's callbacks run; under Robolectric
		// they are called here by hand, only the first time.
		if (ReflectionHelpers.getField(scanner, "camera") == null) {
			for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(preview.getHolder());
			}
		}
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luminance plane followed by a half-size chroma plane, hence width
		// × height × 3 / 2 bytes, e.g. 460800 for 640×480.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 throughout is mid grey with neutral colour, a frame with nothing in it to find.
		Arrays.fill(nv21, (byte) 128);
		if (text != null) {
			try {
				BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
				for (int y = 0; y < size.height; y++) {
					for (int x = 0; x < size.width; x++) {
						// Only the luminance plane is written, dark for set modules and white for
						// the rest, while the chroma stays neutral.
						nv21[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
					}
				}
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		// Hands the frame to the scanner's preview callback, then idles the looper so that any
		// decode result is handled before this returns.
		shadowOf(camera).invokePreviewCallback(nv21);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
