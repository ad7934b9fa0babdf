/*
 * Robolectric tests of the account screens. They cover start-up with and without a saved session,
 * the update dialog, password login, registration with its stage choice, the im_login_byqq account
 * binding, and password reset by SMS code. Each test drives real views through the Steps helpers
 * and checks what login left behind by reading the saved preferences through its own ShareUtils.
 * Screens started by the app are taken from the application's started-activity queue and built
 * from that Intent, so a test plays the chain of screens in order.
 */
package com.cylelia.quyixian;

import static com.cylelia.quyixian.Steps.await;
import static com.cylelia.quyixian.Steps.awaitToast;
import static com.cylelia.quyixian.Steps.click;
import static com.cylelia.quyixian.Steps.next;
import static com.cylelia.quyixian.Steps.text;
import static com.cylelia.quyixian.Steps.toast;
import static com.cylelia.quyixian.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylelia.quyixian.activity.LoginActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.activity.RegistStageActivity;
import com.cylelia.quyixian.activity.RegisteActivity;
import com.cylelia.quyixian.activity.ResetPwdActivity;
import com.cylelia.quyixian.net.ShareUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@After
	public void settle() {
		Steps.settle();
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * This reads the same preferences file the app writes, since ShareUtils always opens that one
	 * named file.
	 */
	private final ShareUtils su = new ShareUtils(app);

	private static LoginActivity loginScreen() {
		// setup() takes the screen through create, start and resume, so its start-up work has run
		// when this returns.
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Like Steps.next, but hands back the controller, to pause, resume or destroy the screen. */
	private <T extends Activity> ActivityController<T> started(Class<T> type) {
		// A one-element array lets the lambda keep the Intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] intent = new Intent[1];
		// getNextStartedActivity removes the Intent it returns, so each started screen is taken
		// exactly once.
		await(() -> (intent[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		// The controller is built from that Intent so the new screen sees its extras, and it is
		// handed back for lifecycle calls.
		return Robolectric.buildActivity(type, intent[0]).setup();
	}

	/** Waits for the latest dialog to show a view with this id. */
	private static Dialog dialogWith(int id) {
		// Polls until the newest dialog is showing and holds the view, since the dialog may appear
		// only after a reply.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Types into a field as a user does, so that it has the focus. */
	private static void typeFocused(Activity activity, int id, String text) {
		activity.findViewById(id).requestFocus();
		// requestFocus sets the view's own state, and the shadow's current focus is what the
		// activity reports as focused, so both are set.
		shadowOf(activity).setCurrentFocus(activity.findViewById(id));
		type(activity, id, text);
	}

	private static String smsCode(String phone) throws Exception {
		String code = null;
		// The log is read whole on each call and the last matching line wins, so after several
		// sends the newest code is used; with no match the result is null.
		for (String line : Files.readAllLines(Path.of("target/sms.log"))) {
			if (line.startsWith("SMS to " + phone + ": code ")) {
				// The code is the text after the last space, e.g. "SMS to 13800000001: code
				// 123456" gives "123456".
				code = line.substring(line.lastIndexOf(' ') + 1);
			}
		}
		return code;
	}

	private void fillRegistration(Activity reg, String phone, String nick, String pwd, String sure) {
		type(reg, R.id.login_name_et, phone);
		type(reg, R.id.login_nickname_et, nick);
		type(reg, R.id.login_pwd_et, pwd);
		type(reg, R.id.login_surepwd_et, sure);
		click(reg.findViewById(R.id.register_ok));
	}

	@Test
	public void withASavedTokenTheStartGoesStraightToTheMainScreen() {
		Steps.newUser(2);
		// Empties the started-activity queue, so that only screens started by the next login
		// screen are checked.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		loginScreen();
		next(MainActivity.class);
	}

	@Test
	public void anOlderAppOffersTheUpdate() {
		Steps.newUser(2);
		// Lowering the installed version name makes the start-up show the update dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		while (shadowOf(app).getNextStartedActivity() != null) {
		}

		loginScreen();
		// Declining the update still leads on to the main screen while a session is saved.
		click(dialogWith(R.id.tv_dialog_no_update).findViewById(R.id.tv_dialog_no_update));
		next(MainActivity.class);

		loginScreen();
		click(dialogWith(R.id.tv_dialog_go_download).findViewById(R.id.tv_dialog_go_download));
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://www.studyhub.example/app/app.apk", download.getDataString());

		// With the session cleared, declining only closes the dialog, and no screen starts.
		su.saveString("token", "");
		loginScreen();
		Dialog update = dialogWith(R.id.tv_dialog_no_update);
		click(update.findViewById(R.id.tv_dialog_no_update));
		assertFalse(update.isShowing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void loginSavesTheAccountAndShowsIt() {
		MainActivity main = Steps.login("13800000001", "111111");
		assertEquals("小明", text(main, R.id.left_fragment_name_tv));
		assertEquals("错题是最好的老师", text(main, R.id.left_fragment_motto_tv));
		assertEquals("高中错题本", text(main, R.id.linear_book_tv));
		// Only the token's length is checked, since the test cannot know its value.
		assertEquals(32, su.getString("token", "").length());
		// Grade 2 goes with the 高中 book title checked above; in BookTest, grade 1 gives 初中.
		assertEquals(2, su.getInt("grade", 0));
		assertEquals("https://app.studyhub.example/photo/1.png", su.getString("photoUrl", ""));
		assertEquals("https://app.studyhub.example/SEC/index.aspx?", su.getString("http_url", ""));
	}

	@Test
	public void withoutATokenTheLoginScreenStaysUntilTheRightPassword() {
		LoginActivity login = loginScreen();
		// An empty form is refused before any request, so toast() reads the message at once, while
		// answers from the server need awaitToast.
		click(login.findViewById(R.id.login_to_main));
		assertEquals("用户名或密码不能为空！", toast());
		type(login, R.id.login_one_et, "13800000002");
		type(login, R.id.login_two_et, "111111");
		click(login.findViewById(R.id.login_to_main));
		awaitToast("用户名或密码错误");
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("", su.getString("token", ""));
	}

	@Test
	public void registerPicksTheStageAndLogsTheNewUserIn() {
		click(loginScreen().findViewById(R.id.login_to_registe));
		ActivityController<RegisteActivity> reg = started(RegisteActivity.class);
		assertEquals("高中学段", text(reg.get(), R.id.regist_stage));

		click(reg.get().findViewById(R.id.regist_to_choosestage));
		ActivityController<RegistStageActivity> stages = started(RegistStageActivity.class);
		ListView list = stages.get().findViewById(R.id.list_registstage);
		// Row 1 is tapped, and a freshly made view of that row shows the mark, so the choice is
		// held by the adapter and not by one row view.
		list.performItemClick(null, 1, 1);
		View junior = list.getAdapter().getView(1, null, list);
		assertEquals("初中学段", ((TextView) junior.findViewById(R.id.tv_item_stage)).getText().toString());
		assertEquals(View.VISIBLE, junior.findViewById(R.id.tv_item_stage_mark).getVisibility());
		click(stages.get().findViewById(R.id.btn_registstage_back));
		// Pausing and resuming the registration screen, as happens when the stage screen closes
		// over it, is what updates its stage label.
		reg.pause().resume();
		// The stage screen is then taken through the rest of its lifecycle.
		stages.pause().stop().destroy();
		assertEquals("初中学段", text(reg.get(), R.id.regist_stage));

		// a second look at the stages, left without a tap, keeps the stage
		click(reg.get().findViewById(R.id.regist_to_choosestage));
		stages = started(RegistStageActivity.class);
		click(stages.get().findViewById(R.id.btn_registstage_back));
		reg.pause().resume();
		stages.pause().stop().destroy();
		assertEquals("初中学段", text(reg.get(), R.id.regist_stage));

		fillRegistration(reg.get(), Steps.newPhone(), "新同学", "123456", "123456");
		MainActivity main = next(MainActivity.class);
		assertEquals("新同学", text(main, R.id.left_fragment_name_tv));
		assertEquals("初中错题本", text(main, R.id.linear_book_tv));
		// The saved http_url follows the chosen stage and differs from the grade-2 value checked
		// in loginSavesTheAccountAndShowsIt.
		assertEquals("https://App.learning-portal.example/JEC/index.aspx?", su.getString("http_url", ""));
	}

	@Test
	public void registrationChecksItsFieldsAndTakenNumbers() {
		click(loginScreen().findViewById(R.id.login_to_registe));
		RegisteActivity reg = next(RegisteActivity.class);
		String phone = Steps.newPhone();
		// Each call fills all four fields anew, so every case trips exactly one check; here the
		// ten-digit number fails first.
		fillRegistration(reg, "1390000000", "新同学", "1", "1");
		assertEquals("请输入正确的手机号码", toast());
		fillRegistration(reg, phone, "", "1", "1");
		assertEquals("昵称不能为空", toast());
		fillRegistration(reg, phone, "新同学", "", "1");
		assertEquals("密码不能为空", toast());
		fillRegistration(reg, phone, "新同学", "1", "");
		assertEquals("确认密码不能为空", toast());
		fillRegistration(reg, phone, "新同学", "1", "2");
		assertEquals("两次输入的密码不一样", toast());
		// Only a taken number gets as far as the server, hence awaitToast; the earlier checks show
		// their toast at once.
		fillRegistration(reg, "13800000003", "新同学", "1", "1");
		awaitToast("该手机号已注册");
	}

	@Test
	public void qqLoginRegistersTheUnboundAccountAndThenGoesStraightIn() {
		click(loginScreen().findViewById(R.id.im_login_byqq));
		// An unbound account gets a dialog that offers registration, and after registering, the
		// user lands on the main screen.
		click(dialogWith(R.id.tv_dialog_gorigist).findViewById(R.id.tv_dialog_gorigist));
		fillRegistration(next(RegisteActivity.class), Steps.newPhone(), "QQ同学", "123456", "123456");
		next(MainActivity.class);
		assertTrue(su.getString("photoUrl", "").startsWith("https://app.studyhub.example/qqface/"));

		// Clearing the token brings the login screen back, and the now-bound account goes straight
		// to the main screen.
		su.saveString("token", "");
		click(loginScreen().findViewById(R.id.im_login_byqq));
		assertEquals("QQ同学", text(next(MainActivity.class), R.id.left_fragment_name_tv));
	}

	@Test
	public void qqLoginBindsTheAccountOfTheNextPasswordLogin() {
		String phone = Steps.newPhone();
		Steps.register(phone, "123456", 1);
		LoginActivity login = loginScreen();
		click(login.findViewById(R.id.im_login_byqq));
		Dialog binding = dialogWith(R.id.tv_dialog_gologin);
		// Choosing to log in closes the dialog and leaves the binding to the password login that
		// follows.
		click(binding.findViewById(R.id.tv_dialog_gologin));
		assertFalse(binding.isShowing());
		type(login, R.id.login_one_et, phone);
		type(login, R.id.login_two_et, "123456");
		click(login.findViewById(R.id.login_to_main));
		MainActivity main = next(MainActivity.class);

		// after a logout, another account's password login binds nothing
		click(main.findViewById(R.id.fragment_left_image));
		click(main.findViewById(R.id.linear_person));
		click(main.findViewById(R.id.btn_logout));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_quite));
		// A second account, logged in after the logout, must not take over the binding.
		String other = Steps.newPhone();
		Steps.register(other, "123456", 1);
		Steps.login(other, "123456");

		su.saveString("token", "");
		click(loginScreen().findViewById(R.id.im_login_byqq));
		// The name shown is the first account's, "同学" plus the last four digits of its number, so
		// the binding stayed with the first login.
		assertEquals("同学" + phone.substring(7), text(next(MainActivity.class), R.id.left_fragment_name_tv));
	}

	@Test
	public void resetPasswordWithTheSmsCode() throws Exception {
		String phone = Steps.newPhone();
		Steps.register(phone, "123456", 2);
		click(loginScreen().findViewById(R.id.tv_login_resetpwd));
		ResetPwdActivity reset = next(ResetPwdActivity.class);
		typeFocused(reset, R.id.et_resetpwd_un, phone);
		click(reset.findViewById(R.id.btn_resetpwd_code));
		// The confirmation hides the middle of the number and keeps the first three and last four
		// digits, e.g. 13812345678 shows as 138****5678.
		awaitToast("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
		typeFocused(reset, R.id.et_resetpwd_code, smsCode(phone));
		type(reset, R.id.et_resetpwd_newpwd, "654321");
		type(reset, R.id.et_resetpwd_surepwd, "654321");
		click(reset.findViewById(R.id.btn_resetpwd_submit));
		awaitToast("修改密码成功！");

		LoginActivity login = next(LoginActivity.class);
		type(login, R.id.login_one_et, phone);
		type(login, R.id.login_two_et, "123456");
		click(login.findViewById(R.id.login_to_main));
		// After the reset the old password is refused, and only the new one logs in.
		awaitToast("用户名或密码错误");
		Steps.login(phone, "654321");
	}

	@Test
	public void resetPasswordChecksItsFieldsAndTheCode() throws Exception {
		click(loginScreen().findViewById(R.id.tv_login_resetpwd));
		ResetPwdActivity reset = next(ResetPwdActivity.class);
		click(reset.findViewById(R.id.btn_resetpwd_code));
		assertEquals("请先输入账号", toast());
		// Each row holds a number, a new password, its confirmation, a code and the expected
		// toast; each row fills in one more field, so each meets the next check in order.
		String[][] checks = { { "123", "", "", "", "请正确输入手机号" },
				{ "13800000003", "", "", "", "请输入密码" }, { "13800000003", "1", "", "", "请确认密码" },
				{ "13800000003", "1", "1", "", "请输入验证码" }, { "13800000003", "1", "2", "1", "两次输入的密码不一样" },
				{ "13800000003", "1", "1", "1", "无效的验证码，请重新获取验证码" } };
		for (String[] check : checks) {
			type(reset, R.id.et_resetpwd_un, check[0]);
			type(reset, R.id.et_resetpwd_newpwd, check[1]);
			type(reset, R.id.et_resetpwd_surepwd, check[2]);
			type(reset, R.id.et_resetpwd_code, check[3]);
			click(reset.findViewById(R.id.btn_resetpwd_submit));
			assertEquals(check[4], toast());
		}

		// An unregistered number passes the local checks and is refused by the server.
		typeFocused(reset, R.id.et_resetpwd_un, Steps.newPhone());
		click(reset.findViewById(R.id.btn_resetpwd_code));
		awaitToast("该手机号未注册");

		String phone = Steps.newPhone();
		Steps.register(phone, "123456", 2);
		typeFocused(reset, R.id.et_resetpwd_un, phone);
		click(reset.findViewById(R.id.btn_resetpwd_code));
		awaitToast("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7));
		// This is the received code plus one, wrapped to six digits, e.g. 123456 gives 123457 and
		// 999999 gives 000000, so it never equals the real code.
		type(reset, R.id.et_resetpwd_code, String.format("%06d", (Integer.parseInt(smsCode(phone)) + 1) % 1000000));
		click(reset.findViewById(R.id.btn_resetpwd_submit));
		awaitToast("失败，请重试！");
	}
}
