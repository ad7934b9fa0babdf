/*
 * Tests HttpUtils directly against a local HttpServer on a free loopback port. Its three paths
 * answer with a bodiless 404, with a body that breaks off after 100 bytes, and with the request's
 * Cookie header echoed back. Setup starts the server and keeps its base URL. Teardown stops it and
 * clears the cookie that HttpUtils keeps statically, which would otherwise carry into later tests.
 */
package com.cylelia.quyixian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.cylelia.quyixian.net.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The helpers that download and post outside Volley, against a server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class NetTest {

	private HttpServer server;
	private String base;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system choose a free port; a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/missing", ex -> {
			// A length of -1 sends the headers with no body.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		// the connection drops after a part of the body
		server.createContext("/cut", ex -> {
			// A length of 0 means a chunked body of unknown size; throwing after the flush aborts
			// the exchange, so the client gets an incomplete body.
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[100]);
			ex.getResponseBody().flush();
			throw new IOException("dropped");
		});
		server.createContext("/cookie", ex -> {
			// String.valueOf turns a missing header into the text "null", so a request without the
			// cookie would fail the comparison.
			byte[] body = String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
		HttpUtils.setCookieString(null);
	}

	@Test
	public void aDownloadThatFailsGivesMinusOneAndLeavesNoFile() {
		// The files are expected in the external storage root, which is created first so that any
		// failure comes from the server.
		Environment.getExternalStorageDirectory().mkdirs();
		assertEquals(-1, HttpUtils.downFile(base + "/missing", "", "missing.doc"));
		assertEquals(-1, HttpUtils.downFile(base + "/cut", "", "cut.doc"));
		// A failed download must also remove the partial file it began.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "cut.doc").exists());
	}

	@Test
	public void aFormPostCarriesTheSession() throws IOException {
		HttpUtils.setCookieString("ASP.NET_SessionId=abc");
		// The endpoint echoes the Cookie header, so the returned body shows exactly what postUri
		// sent.
		assertEquals("ASP.NET_SessionId=abc", HttpUtils.postUri(RuntimeEnvironment.getApplication(), base + "/cookie", null));
	}
}
