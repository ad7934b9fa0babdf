package com.cylelia.quyixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylelia.quyixian.activity.LoginActivity;
import com.cylelia.quyixian.activity.MainActivity;
import com.cylelia.quyixian.net.ShareUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What a user does, step by step, against the backend stand-in that `mvn test` starts.
 */
public final class Steps {

	private static final Random random = new Random();

	static {
		// `mvn test` starts the server beside the tests; wait until it listens
		long end = System.currentTimeMillis() + 60000;
		// A refused connection means the server is not listening yet; the loop retries every 200
		// ms and, after 60 s, fails the class's initialisation.
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", 443)) {
				break;
			} catch (IOException e) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("the backend stand-in does not answer on port 443");
				}
				sleep(200);
			}
		}
		// The app's RequestQueue.start() interrupts Volley's threads, and a lookup interrupted while the JVM reads
		// stubs/hosts fails and stays failed for 10 s: resolve each name here first (the build keeps them, ttl -1).
		try {
			// Each line splits into address and first name; blank lines and lines starting with #
			// fail the loop's condition and are skipped.
			for (String line : Files.readAllLines(Path.of(System.getProperty("jdk.net.hosts.file")))) {
				String[] host = line.trim().split("\\s+");
				// Retries one name every 500 ms until it resolves, and rethrows the lookup error
				// once 15 s have passed.
				for (long late = System.currentTimeMillis() + 15000; host.length > 1 && !host[0].startsWith("#");) {
					try {
						InetAddress.getAllByName(host[1]);
						break;
					} catch (UnknownHostException e) {
						if (System.currentTimeMillis() > late) {
							throw e;
						}
						sleep(500);
					}
				}
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private Steps() {
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until the condition holds: the server answers on Volley's threads. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling before each check lets callbacks that Volley has posted run, so the condition
			// sees their effects.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// After 30 s, fail throws an AssertionError, which ends the test.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// The pause gives the network threads time to deliver before the next idle.
			sleep(20);
		}
	}

	public static void click(View view) {
		assertNotNull(view);
		view.performClick();
		// Idling after the click runs whatever the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The text that a screen shows in that view, once the view is there. */
	public static String text(Activity activity, int id) {
		await(() -> activity.findViewById(id) != null);
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	public static void awaitToast(String text) {
		// Comparing from the expected text copes with the case where no toast has been shown yet.
		await(() -> text.equals(toast()));
	}

	/** Waits until some screen asks for the next activity, checks that it is of this type, and starts it. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent[] intent = new Intent[1];
		// getNextStartedActivity consumes the intent it returns, so it is kept in the slot for the
		// checks below.
		await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		// setup() takes the new activity through create, start and resume.
		return Robolectric.buildActivity(type, intent[0]).setup().get();
	}

	/** A phone number that no one has yet. */
	public static String newPhone() {
		// Eight zero-padded digits after "139" give eleven digits; for example, nextInt of 42
		// gives "13900000042".
		return "139" + String.format("%08d", random.nextInt(100000000));
	}

	/** Makes a user on the server as the registration screen would (grade 2 senior, 1 junior). */
	public static String register(String phone, String pwd, int grade) {
		// The nickname is 同学 followed by the number's last four digits, URL-encoded; token and
		// photo are sent empty.
		return post("https://app.studyhub.example/CheckLogin.aspx?action=reg", "un=" + phone + "&pwd=" + pwd
				+ "&nickname=" + enc("同学" + phone.substring(7)) + "&stage=" + grade + "&token=&photo=");
	}

	/** Logs in through the login screen and returns the main screen it opens. */
	public static MainActivity login(String phone, String pwd) {
		// as after a logout: no saved session that would open the main screen by itself, no screen waiting to open
		new ShareUtils(RuntimeEnvironment.getApplication()).saveString("token", "");
		// The empty loop drains starts left from earlier screens, so next() sees only the start
		// that this login makes.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// the version check is answered first, as before a user has typed: an answer after the login
		// would open the main screen once more
		await(() -> ((Set<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(login, "mQueue"), "mCurrentRequests")).isEmpty());
		type(login, R.id.login_one_et, phone);
		type(login, R.id.login_two_et, pwd);
		click(login.findViewById(R.id.login_to_main));
		return next(MainActivity.class);
	}

	/**
	 * Lets the answers still on their way arrive in the test that asked for them, and drops the
	 * shared queue's late ones, so that none is delivered while the next test sets up.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 500;
		// Idles for half a second so that answers still coming are delivered to the screens of the
		// test that asked for them.
		await(() -> System.currentTimeMillis() > end);
		if (MainActivity.mQueue != null) {
			// The predicate accepts every request, so everything still queued on the shared static
			// queue is cancelled.
			MainActivity.mQueue.cancelAll(request -> true);
		}
	}

	/** What the server answers once it no longer knows the saved session. */
	public static final String ENDED = "登录已失效，请重新登录";

	/** The saved session is one that the server no longer knows. */
	public static void endSession() {
		// The server does not know this token, so each request that follows is answered with
		// ENDED.
		new ShareUtils(RuntimeEnvironment.getApplication()).saveString("token", "expired");
	}

	/** A new user of that grade, logged in. */
	public static MainActivity newUser(int grade) {
		String phone = newPhone();
		register(phone, "123456", grade);
		return login(phone, "123456");
	}

	public static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** A form post straight to the server, for a test's own setup. */
	public static String post(String url, String form) {
		try {
			// Writing a body makes HttpURLConnection send a POST; an error status makes
			// getInputStream throw, which surfaces as an AssertionError.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			// The whole answer body is returned as UTF-8 text.
			return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
