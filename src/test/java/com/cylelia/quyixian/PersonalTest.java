/*
 * Runs the personal centre and the sliding menu through their real screens: nickname, motto and
 * stage are edited in child screens, name and motto are edited in place in the menu, and head
 * pictures come from camera or gallery through a simulated crop app. News, feedback, logout and
 * the about page are covered too. Child screens are started by open from the intent the main
 * screen queued, and are destroyed by close once they finish, so the main screen resumes as it
 * would on a device. Most tests register a fresh user and keep its phone, so that a second login
 * can show that a change reached the server. The "quyixian" preferences are read directly to check
 * what the app stored.
 */
package com.cylelia.quyixian;

import static com.cylelia.quyixian.Steps.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelia.quyixian.activity.ChooseStageActivity;
import com.cylelia.quyixian.activity.FeedBackActivity;
import com.cylelia.quyixian.activity.LastestNewActivity;
import com.cylelia.quyixian.activity.LastestNewDetailActivity;
import com.cylelia.quyixian.activity.LoginActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.activity.ModifyMottoActivity;
import com.cylelia.quyixian.activity.ModifyNickActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	@After
	public void settle() {
		// Runs after every test, even a failing one, so shared state is reset before the next
		// test.
		Steps.settle();
	}

	/**
	 * Set by newUser or directly by a test, and read again when a test logs in a second time.
	 */
	private String phone;

	/** A new user of that grade, logged in through the login screen. */
	private MainActivity newUser(int grade) {
		// A fresh phone for every call, so registrations in different tests never clash.
		phone = Steps.newPhone();
		Steps.register(phone, "123456", grade);
		return Steps.login(phone, "123456");
	}

	/** Opens the sliding menu from the screen shown and taps one of its items. */
	private static void menu(MainActivity main, int item) {
		// The left image of the fragment on screen opens the menu, and the item is then tapped
		// inside the menu.
		Steps.click(main.findViewById(R.id.fragment_left_image));
		Steps.click(main.findViewById(item));
	}

	private static String pref(String key) {
		// Mode 0 is private; a missing key gives null rather than an empty string.
		return RuntimeEnvironment.getApplication().getSharedPreferences("quyixian", 0).getString(key, null);
	}

	/** Starts the screen asked for next and keeps its controller, so that the host can close it. */
	private static <T extends Activity> ActivityController<T> open(Class<T> type) {
		// The lambda assigns the queued intent into the array and stops waiting as soon as one
		// appears.
		Intent[] intent = new Intent[1];
		Steps.await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		// setup() takes the screen through create, start and resume with the very intent the app
		// sent, so its extras are the app's own.
		return Robolectric.buildActivity(type, intent[0]).setup();
	}

	/** Waits until the screen finishes itself and then destroys it, as the host does. */
	private static void close(ActivityController<?> screen) {
		// The screen calls finish() itself; only then is it paused, stopped and destroyed, so its
		// teardown code runs, as the receiver check in the news test needs.
		Steps.await(() -> screen.get().isFinishing());
		screen.pause().stop().destroy();
	}

	@Test
	public void aNewNicknameIsSavedAndShownInThePersonalCentreAndTheMenu() {
		MainActivity main = newUser(2);
		menu(main, R.id.linear_person);
		Steps.click(main.findViewById(R.id.person_name_tv));
		ActivityController<ModifyNickActivity> nick = open(ModifyNickActivity.class);
		Steps.type(nick.get(), R.id.et_modifynick, "新昵称");
		Steps.click(nick.get().findViewById(R.id.btn_modifynick_sure));
		Steps.awaitToast("修改成功");
		close(nick);
		// The personal centre refreshes only after the child screen has closed, so the new name is
		// awaited.
		Steps.await(() -> "新昵称".equals(text(main, R.id.person_name_tv)));
		assertEquals("新昵称", text(main, R.id.left_fragment_name_tv));

		// A fresh login reads the nickname from the server, which shows that it was saved there
		// and not just on screen.
		assertEquals("新昵称", text(Steps.login(phone, "123456"), R.id.left_fragment_name_tv));
	}

	@Test
	public void aMottoMustNotBeEmptyAndIsShownOnceSaved() {
		MainActivity main = newUser(2);
		menu(main, R.id.linear_person);
		// A new user has no motto, so the placeholder is shown.
		assertEquals("暂无格言，点击可添加！", text(main, R.id.person_motto_tv));
		Steps.click(main.findViewById(R.id.person_motto_tv));
		ActivityController<ModifyMottoActivity> motto = open(ModifyMottoActivity.class);
		// An empty motto is refused with a toast, and the screen stays open for typing.
		Steps.click(motto.get().findViewById(R.id.btn_modifymotto_sure));
		Steps.awaitToast("格言内容不能为空");
		Steps.type(motto.get(), R.id.et_modifymotto, "天天向上");
		Steps.click(motto.get().findViewById(R.id.btn_modifymotto_sure));
		Steps.awaitToast("修改成功");
		close(motto);
		Steps.await(() -> "天天向上".equals(text(main, R.id.person_motto_tv)));
		assertEquals("天天向上", text(main, R.id.left_fragment_motto_tv));

		assertEquals("天天向上", text(Steps.login(phone, "123456"), R.id.left_fragment_motto_tv));
	}

	@Test
	public void aNewStageChangesTheGradeTheServerAddressAndTheBookItem() throws Exception {
		// a senior user with a book, which the book list keeps
		phone = Steps.newPhone();
		// The registration reply carries the token under Info.Token; the post that follows saves
		// question 1 for this senior user, so the senior book list has an entry.
		String token = new JSONObject(Steps.register(phone, "123456", 2)).getJSONObject("Info").getString("Token");
		Steps.post("https://app.studyhub.example/SEC/index.aspx?token=" + token + "&action=add_save", "qids=1");
		MainActivity main = Steps.login(phone, "123456");
		// A visible list proves that the saved question is listed under the senior stage.
		Steps.await(() -> main.findViewById(R.id.expandable_list_view).getVisibility() == View.VISIBLE);
		menu(main, R.id.linear_person);
		assertEquals("高中学段", text(main, R.id.tv_person_stage));
		assertEquals("高中错题本", text(main, R.id.linear_book_tv));
		Steps.click(main.findViewById(R.id.personal_spinner));
		ActivityController<ChooseStageActivity> stage = open(ChooseStageActivity.class);
		ListView list = stage.get().findViewById(R.id.list_stage);
		// Row 1 of the stage list is the junior stage; its built view is passed to the click.
		View junior = list.getAdapter().getView(1, null, list);
		assertEquals("初中学段", ((TextView) junior.findViewById(R.id.tv_item_stage)).getText().toString());
		list.performItemClick(junior, 1, 1);
		Steps.awaitToast("学段修改成功");
		close(stage);
		Steps.await(() -> "初中错题本".equals(text(main, R.id.linear_book_tv)));
		// Changing the stage also switches the stored server address to the junior path.
		assertTrue(pref("http_url").endsWith("/JEC/index.aspx?"));
		menu(main, R.id.linear_person);
		assertEquals("初中学段", text(main, R.id.tv_person_stage));
		// the senior books are not listed as the junior ones
		menu(main, R.id.linear_book);
		// Under the junior stage the book list is empty, because the saved question belongs to the
		// senior books.
		Steps.await(() -> main.findViewById(R.id.iv_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.expandable_list_view).getVisibility());

		assertEquals("初中错题本", text(Steps.login(phone, "123456"), R.id.linear_book_tv));
	}

	/** Touches the menu beside its head picture, where no item lies. */
	private static void touchMenu(MainActivity main) {
		View menu = main.findViewById(R.id.left_fragment_main);
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, at (250, 60) inside the menu, beside the head picture, where
		// no item catches it.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 60, 0));
		Steps.await(() -> true);
	}

	@Test
	public void theMenuEditsTheNameAndTheMottoInPlaceAndSavesThemOnATouchElsewhere() {
		MainActivity main = newUser(2);
		Steps.click(main.findViewById(R.id.fragment_left_image));
		TextView name = main.findViewById(R.id.left_fragment_name_tv);
		TextView motto = main.findViewById(R.id.left_fragment_motto_tv);
		EditText nameField = main.findViewById(R.id.left_fragment_name_et);
		String before = name.getText().toString();

		// emptied, nothing is saved and the old name comes back
		Steps.click(name);
		assertTrue(nameField.isShown());
		assertEquals(before, nameField.getText().toString());
		nameField.setText("");
		touchMenu(main);
		assertTrue(name.isShown());
		assertFalse(nameField.isShown());
		assertEquals(before, name.getText().toString());

		Steps.click(name);
		nameField.setText("菜单昵称");
		// Tapping the motto while the name is still being edited leaves both in edit mode, so the
		// single touch below must save both.
		Steps.click(motto);
		Steps.type(main, R.id.left_fragment_motto_et, "菜单格言");
		touchMenu(main);
		Steps.await(() -> "菜单昵称".equals(name.getText().toString()) && "菜单格言".equals(motto.getText().toString()));
		assertTrue(name.isShown() && motto.isShown());
		menu(main, R.id.linear_person);
		assertEquals("菜单昵称", text(main, R.id.person_name_tv));
		assertEquals("菜单格言", text(main, R.id.person_motto_tv));

		// The values come back on a new login, so both reached the server.
		MainActivity again = Steps.login(phone, "123456");
		assertEquals("菜单昵称", text(again, R.id.left_fragment_name_tv));
		assertEquals("菜单格言", text(again, R.id.left_fragment_motto_tv));
	}

	/** The width of the picture that the ImageView shows: 48 for the placeholder, 80 for the server's, 100 once cropped. */
	private static int width(ImageView view) {
		// The differing widths tell which picture is shown; the drawable must be a BitmapDrawable,
		// or the cast fails.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	/** The host's crop app: it returns the chosen picture cut to the asked size. */
	private static void crop(Activity main) {
		// The app must ask for the crop action with the picture's file in the data and both
		// outputX and outputY as extras; a missing size becomes 0, and createScaledBitmap rejects
		// that.
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap chosen = BitmapFactory.decodeFile(crop.getData().getPath());
		Bitmap cut = Bitmap.createScaledBitmap(chosen, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		// The cut picture comes back in the "data" extra, as a crop app returns it.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cut));
	}

	/** A picture file, as the camera or the gallery leaves it. */
	private static void writePicture(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 300 by 200 JPEG, larger than the crop size, so scaling it down to 100 is visible
			// in the width.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The saved round head picture is what the server now serves as the user's Photo. */
	private static void assertServedAsPhoto() throws Exception {
		// The bytes saved on the card must equal what the URL stored under photoUrl now serves.
		byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "quyixian/head/head_image.png").toPath());
		try (InputStream in = new URL(pref("photoUrl")).openStream()) {
			assertArrayEquals(saved, in.readAllBytes());
		}
	}

	@Test
	public void aPhotoTakenInThePersonalCentreIsCroppedSavedUploadedAndShownInTheMenuToo() throws Exception {
		// The picture is written to the card, so the card must be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = newUser(2);
		menu(main, R.id.linear_person);
		ImageView head = main.findViewById(R.id.person_head_pic_iv);
		ImageView menuHead = main.findViewById(R.id.left_fragment_head_pic_iv);
		// A width of 80 means the server's picture has loaded in both places before the change.
		Steps.await(() -> width(head) == 80 && width(menuHead) == 80);

		Steps.click(head);
		Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_camera));
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera writes to the path the app gave as EXTRA_OUTPUT, so its result carries no
		// data.
		writePicture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(main);
		Steps.awaitToast("上传成功！");
		// The personal centre shows the crop at once, while the menu picture is updated later and
		// so is awaited.
		assertEquals(100, width(head));
		Steps.await(() -> width(menuHead) == 100);
		assertServedAsPhoto();
	}

	@Test
	public void aPictureFromTheGalleryChosenInTheMenuIsCroppedUploadedAndShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = newUser(1);
		Steps.click(main.findViewById(R.id.fragment_left_image));
		ImageView head = main.findViewById(R.id.left_fragment_head_pic_iv);
		Steps.await(() -> width(head) == 80);

		Steps.click(head);
		Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_photo));
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File chosen = new File(Environment.getExternalStorageDirectory(), "DCIM/chosen.jpg");
		writePicture(chosen);
		// The gallery returns the chosen file as the result's data URI.
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		crop(main);
		Steps.awaitToast("上传成功！");
		assertEquals(100, width(head));
		assertServedAsPhoto();
	}

	@Test
	public void aHeadPictureThatCannotBeSavedIsReportedInThePersonalCentreAndInTheMenu() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// where the picture is written stands a folder that can't be removed
		new File(Environment.getExternalStorageDirectory(), "quyixian/head/head_image.png/kept").mkdirs();
		// Both routes below write to the same path, so both must fail on that folder.
		MainActivity main = newUser(2);
		menu(main, R.id.linear_person);
		ImageView personHead = main.findViewById(R.id.person_head_pic_iv);
		Steps.await(() -> width(personHead) == 80);
		Steps.click(personHead);
		Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_camera));
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		writePicture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(main);
		// The error toast is read straight after the crop, since saving fails before any upload
		// starts.
		assertEquals("异常，请重新尝试！", Steps.toast());

		Steps.click(main.findViewById(R.id.fragment_left_image));
		ImageView menuHead = main.findViewById(R.id.left_fragment_head_pic_iv);
		Steps.click(menuHead);
		Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_photo));
		IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
		File chosen = new File(Environment.getExternalStorageDirectory(), "DCIM/chosen.jpg");
		writePicture(chosen);
		// Clearing earlier toasts makes sure the next check sees the second failure, not the toast
		// left from the first.
		ShadowToast.reset();
		shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
		crop(main);
		assertEquals("异常，请重新尝试！", Steps.toast());
	}

	@Test
	public void aNewsListWhoseFirstPageFailedHasNoMoreAndLeavesNoReceiverOnceClosed() {
		MainActivity main = newUser(2);
		menu(main, R.id.linear_person);
		// Ending the session before the news screen opens makes its first page fail.
		Steps.endSession();
		Steps.click(main.findViewById(R.id.btn_latestnew));
		ActivityController<LastestNewActivity> news = open(LastestNewActivity.class);
		Steps.awaitToast(Steps.ENDED);
		// The "hint_more" broadcast asks for more items; the second of idle time lets any delayed
		// handling run before the toast is read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("hint_more"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("没有更多了", Steps.toast());

		Steps.click(news.get().findViewById(R.id.btn_lastestnew_back));
		close(news);
		// After back and destroy, no receiver for "hint_more" may stay registered with the
		// application.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.intentFilter.hasAction("hint_more")));
	}

	@Test
	public void theLatestNewsComeTenAtATimeAndATitleOpensItsText() {
		MainActivity main = Steps.login("13800000003", "333333");
		menu(main, R.id.linear_person);
		Steps.click(main.findViewById(R.id.btn_latestnew));
		LastestNewActivity news = Steps.next(LastestNewActivity.class);
		ListView list = news.findViewById(R.id.lastestnew_list);
		// Eleven rows are ten news items plus the footer.
		Steps.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11); // with the footer
		ListAdapter rows = list.getAdapter();
		assertEquals("暑期版本更新", ((TextView) rows.getView(0, null, list).findViewById(R.id.tv_item_lastestnew_title)).getText().toString());
		// The footer is at position 10, right after the ten items.
		TextView more = rows.getView(10, null, list).findViewById(R.id.xlistview_footer_hint_textview);
		assertTrue(more.getVisibility() == View.VISIBLE && "加载更多".contentEquals(more.getText()));

		// The next page adds three items, for 13 items plus the footer, and the footer's hint is
		// then hidden.
		Steps.click(more);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Steps.await(() -> list.getAdapter().getCount() == 14);
		assertEquals(View.GONE, more.getVisibility());
		// rows is the adapter taken before the load; it now reaches position 12, the last item.
		View last = rows.getView(12, null, list);
		assertEquals("错题本正式上线", ((TextView) last.findViewById(R.id.tv_item_lastestnew_title)).getText().toString());

		list.performItemClick(last, 12, 12);
		LastestNewDetailActivity detail = Steps.next(LastestNewDetailActivity.class);
		// The title is passed in when the screen starts and is there at once; the content is
		// loaded later and so is awaited.
		assertEquals("错题本正式上线", text(detail, R.id.tv_lastestnew_detail_title));
		Steps.await(() -> text(detail, R.id.tv_lastestnew_detail_content).contains("错题本正式上线，欢迎同学们使用。"));
	}

	@Test
	public void feedbackMustNotBeEmptyAndIsSent() {
		MainActivity main = newUser(2);
		menu(main, R.id.linear_person);
		Steps.click(main.findViewById(R.id.btn_feedback));
		FeedBackActivity feedback = Steps.next(FeedBackActivity.class);
		Steps.click(feedback.findViewById(R.id.btn_feedback_sure));
		assertEquals("内容不能为空！", Steps.toast());
		Steps.type(feedback, R.id.et_feedback, "希望增加错题导出功能");
		Steps.click(feedback.findViewById(R.id.btn_feedback_sure));
		Steps.awaitToast("提交成功！");
		// After sending, the field is emptied.
		assertEquals("", text(feedback, R.id.et_feedback));
	}

	@Test
	public void logoutAsksFirstThenClearsTheSessionAndOpensTheLoginScreen() {
		MainActivity main = Steps.login("13800000003", "333333");
		menu(main, R.id.linear_person);
		Steps.click(main.findViewById(R.id.btn_logout));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel only dismisses the dialog: the main screen stays and the token is kept.
		Steps.click(dialog.findViewById(R.id.tv_dialog_cancle));
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		assertFalse(pref("token").isEmpty());

		Steps.click(main.findViewById(R.id.btn_logout));
		// Quit finishes the main screen, stores empty strings for token and nickname, and opens
		// the login screen.
		Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_quite));
		assertTrue(main.isFinishing());
		assertEquals("", pref("token"));
		assertEquals("", pref("nickname"));
		Steps.next(LoginActivity.class);
	}

	@Test
	public void afterALogoutTheNextAccountOpensOnItsOwnBooks() {
		// This account has books, so its list is shown before logout.
		MainActivity main = Steps.login("13800000004", "444444");
		Steps.await(() -> main.findViewById(R.id.expandable_list_view).getVisibility() == View.VISIBLE);
		menu(main, R.id.linear_person);
		Steps.click(main.findViewById(R.id.btn_logout));
		Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_quite));
		Steps.next(LoginActivity.class);

		MainActivity next = newUser(2);
		// The next user must see the empty hint, not the books left from the earlier account.
		Steps.await(() -> next.findViewById(R.id.iv_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, next.findViewById(R.id.expandable_list_view).getVisibility());
	}

	@Test
	public void aboutShowsTheTextAndTheLogo() {
		MainActivity main = Steps.login("13800000003", "333333");
		menu(main, R.id.linear_about);
		assertEquals("关于我们", text(main, R.id.fragment_title_text));
		assertTrue(text(main, R.id.tv_about_text).contains("样例文化工作室"));
		View logo = main.findViewById(R.id.image_logo_title);
		assertTrue(logo.isShown());
		// The logo's width is two fifths of the screen width in integer pixels; at 480 pixels that
		// is 480 * 2 / 5 = 192.
		assertEquals(main.getResources().getDisplayMetrics().widthPixels * 2 / 5, logo.getLayoutParams().width);
	}
}
