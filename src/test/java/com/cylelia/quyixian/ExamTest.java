/*
 * Drives the exam-point screens under Robolectric as a user would: open the subject grid from the
 * menu, tap a subject to reach its point list, then pick a point and ask for its wrong questions
 * or its strengthening exercises through a dialog with two download buttons. A download is judged
 * by watching the download folder for a new, non-empty file with the expected prefix, and by
 * reading that file once its last line has arrived. Every test starts with the card mounted and
 * ends with Steps.settle, so tests can run in any order. The last test fills the folder by hand
 * and reads it back through the download list.
 */
package com.cylelia.quyixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelia.quyixian.activity.DownLoadListActivity;
import com.cylelia.quyixian.activity.ExamDetailActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.contents.Contents;
import com.cylelia.quyixian.view.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The exam points (考点分布) with their two downloads, and the download list.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {

	@After
	public void settle() {
		// JUnit runs @After even when the test fails, so state shared through Steps is reset after
		// every test.
		Steps.settle();
	}

	@Before
	public void mountTheCard() {
		// Downloads check the card state before writing, and one test switches it to removed to
		// reach the missing-card toast, so each test sets it back to mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void examPointsListTheSubjectsOfTheGradeAndOpenTheirPoints() {
		ListView subjects = subjects(Steps.login("13800000001", "111111"));
		// This account's grid has eleven subjects, and the maths row sits at position 10.
		assertEquals(11, subjects.getCount());
		assertEquals("数学", row(subjects, 10, R.id.tv_item_exam_subject));

		// open returns only after the progress dialog has closed, so the point list below is
		// already filled.
		ExamDetailActivity maths = open(subjects, 10);
		assertEquals("易错知识点", ((TextView) maths.findViewById(R.id.tv_exam_title)).getText().toString());
		ListView points = maths.findViewById(R.id.exam_list);
		assertEquals(5, points.getCount());
		assertEquals("集合的运算", row(points, 0, R.id.tv_item_exam_name));
		assertEquals("集合间的基本关系", row(points, 4, R.id.tv_item_exam_name));

		ExamDetailActivity physics = open(subjects, 8);
		// This subject has no points; the empty hint is awaited because it shows only once the
		// response has been handled.
		Steps.await(() -> physics.findViewById(R.id.tv_show_null).isShown());
		assertEquals(View.GONE, physics.findViewById(R.id.exam_list).getVisibility());

		// Logging in as another account replaces the grid, which now lists ten subjects, starting
		// with 语文.
		ListView junior = subjects(Steps.login("13800000002", "222222"));
		assertEquals(10, junior.getCount());
		assertEquals("语文", row(junior, 0, R.id.tv_item_exam_subject));
		assertEquals("古诗词默写", row(open(junior, 0).findViewById(R.id.exam_list), 0, R.id.tv_item_exam_name));
	}

	@Test
	public void theWrongQuestionsOfAPointAreDownloadedWithOrWithoutAnswers() throws Exception {
		ExamDetailActivity maths = open(subjects(Steps.login("13800000001", "111111")), 10);
		Steps.click(maths.findViewById(R.id.btn_exam_down_error));
		// With no point chosen the button only toasts and opens no dialog, so toast() can be read
		// at once.
		assertEquals("请先选择考点！", Steps.toast());

		choose(maths, 0);
		Steps.click(maths.findViewById(R.id.btn_exam_down_error));
		// download ignores files that were there before the click, so the second download of the
		// same point below finds its own new file and not this one.
		String withAnswers = download(R.id.btn_dialog_download_part, "point_1_");
		assertTrue(withAnswers.contains("集合的运算 错题"));
		assertTrue(withAnswers.contains("答案："));

		Steps.click(maths.findViewById(R.id.btn_exam_down_error));
		String without = download(R.id.btn_dialog_download_no_part, "point_1_");
		assertTrue(without.contains("集合的运算 错题"));
		assertFalse(without.contains("答案："));

		// refused by the server: its reason, and no download
		Steps.endSession();
		Steps.click(maths.findViewById(R.id.btn_exam_down_error));
		Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_download_part));
		Steps.awaitToast(Steps.ENDED);
	}

	@Test
	public void theStrengtheningExercisesOfAPointAreDownloadedWhereThereAreAny() throws Exception {
		ExamDetailActivity maths = open(subjects(Steps.login("13800000001", "111111")), 10);
		Steps.click(maths.findViewById(R.id.btn_exam_down_strengthen));
		assertEquals("请先选择考点！", Steps.toast());

		choose(maths, 0);
		Steps.click(maths.findViewById(R.id.btn_exam_down_strengthen));
		String exercises = download(R.id.btn_dialog_download_part, "strengthen_1_");
		assertTrue(exercises.contains("集合的运算 强化练习"));

		// Point 3 has no exercises, so the dialog ends with a toast and no file.
		choose(maths, 3);
		Steps.click(maths.findViewById(R.id.btn_exam_down_strengthen));
		Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_download_part));
		Steps.awaitToast("该考点暂无强化练习");

		// With the card removed, the download stops at the card check and its toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(maths, 1);
		Steps.click(maths.findViewById(R.id.btn_exam_down_strengthen));
		Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_download_part));
		Steps.awaitToast("SD卡不存在！");
	}

	@Test
	public void theDownloadListShowsTheFilesNewestFirstWithTheirState() throws Exception {
		// A new user, so the list opened here has nothing to show.
		MainActivity main = Steps.newUser(2);
		Steps.click(main.findViewById(R.id.linear_person));
		Steps.click(main.findViewById(R.id.btn_download));
		DownLoadListActivity none = Steps.next(DownLoadListActivity.class);
		assertTrue(none.findViewById(R.id.tv_nodata).isShown());
		assertEquals(View.GONE, none.findViewById(R.id.download_list).getVisibility());

		// The expectations below need two kinds of file: this one has content and is dated a
		// minute back, and the next is empty and new. The list must sort the newest first and mark
		// the empty file as failed.
		File done = new File(Contents.filePath, "point_1_1.html");
		Files.write(done.toPath(), "<html></html>".getBytes(StandardCharsets.UTF_8));
		done.setLastModified(System.currentTimeMillis() - 60000);
		new File(Contents.filePath, "strengthen_1_2.html").createNewFile();
		// Tapping the button again starts a new list screen, which reads the folder as it is now.
		Steps.click(main.findViewById(R.id.btn_download));
		ListView list = Steps.next(DownLoadListActivity.class).findViewById(R.id.download_list);
		assertEquals(2, list.getCount());
		assertEquals("strengthen_1_2.html", row(list, 0, R.id.tv_item_download_title));
		assertEquals("下载失败！", row(list, 0, R.id.tv_item_download_state));
		assertEquals("point_1_1.html", row(list, 1, R.id.tv_item_download_title));
		assertEquals("下载完成！", row(list, 1, R.id.tv_item_download_state));
	}

	/** Opens 考点分布 from the menu and returns its list of subjects. */
	private static ListView subjects(MainActivity main) {
		// The menu item swaps the exam fragment into the main screen, so the grid is looked up in
		// the main screen itself.
		Steps.click(main.findViewById(R.id.linear_exam));
		return main.findViewById(R.id.exam_grid);
	}

	/** Taps a subject and waits for its points to load. */
	private static ExamDetailActivity open(ListView subjects, int position) {
		// No row view is passed; the position also serves as the row id.
		subjects.performItemClick(null, position, position);
		ExamDetailActivity detail = Steps.next(ExamDetailActivity.class);
		Steps.await(() -> !MyProgressDialog.mProgressDialog.isShowing());
		return detail;
	}

	private static void choose(Activity detail, int position) {
		((ListView) detail.findViewById(R.id.exam_list)).performItemClick(null, position, position);
	}

	/** Picks a type in the open dialog and returns the document that arrives in the download folder. */
	private static String download(int type, String prefix) throws Exception {
		// Files are compared by path, so any file that was already in this snapshot is never taken
		// for the new download.
		File[] before = new File(Contents.filePath).listFiles();
		Steps.click(ShadowDialog.getLatestDialog().findViewById(type));
		Steps.awaitToast("下载成功,请到个人中心下载列表查看下载路径");
		// A one-element array lets the lambda hand back the file it found; when several files
		// match, the last one seen is kept.
		File[] found = new File[1];
		Steps.await(() -> {
			for (File f : new File(Contents.filePath).listFiles()) {
				// The length check skips a file that has been created but not yet written.
				if (!Arrays.asList(before).contains(f) && f.getName().startsWith(prefix) && f.length() > 0) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		// The file is written in the background, so it is read only once it ends with the closing
		// tag and its newline.
		Steps.await(() -> read(found[0]).endsWith("</html>\n"));
		return read(found[0]);
	}

	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			// await takes a lambda that can't throw checked exceptions, so an IOException here
			// fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}

	private static String row(ListView list, int position, int id) {
		// The row is built straight from the adapter, so no layout pass or visible child is
		// needed.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
