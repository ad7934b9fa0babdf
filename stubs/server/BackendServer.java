/*
 * Stand-in for the app's backend and for QQ's profile API, for tests.
 *
 * The app talks to one backend (CheckLogin.aspx, other.aspx, SEC/index.aspx for the senior grade 2,
 * JEC/index.aspx for the junior grade 1) under the host names listed in stubs/hosts, and to
 * https://openmobile.qq.com/user/get_simple_userinfo after the QQ sign-in, all over https. This server
 * answers all of them from its state in memory, seeded from stubs/server/data.json (catalogue, books,
 * questions, knowledge points, news, users, the current app version). Its answers are the JSON
 * that the app's info classes read: {"State": "true" or "false", "Info": ...}. It also serves the
 * users' pictures (/photo/<user>.png), the QQ pictures (/qqface/<openid>.png) and the documents it
 * writes for downloads (/down/<name>.html), all under https://app.studyhub.example.
 *
 * The "SMS" with a reset code goes to standard output and is appended to target/sms.log as
 * "SMS to <number>: code <code>".
 *
 * Start it alone from the repository root (port 443 needs root):
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar stubs/server/BackendServer.java
 * Options: -Dhttps.port=443 -Ddata=stubs/server/data.json
 *          -Dkeystore=stubs/server/backend.jks -Dsms.log=target/sms.log
 *
 * https uses stubs/server/backend.jks, a self-signed certificate for every host name in stubs/hosts;
 * the test JVM trusts it through stubs/server/backend-trust.jks (the certificate alone). Both have the password
 * "quyixian".
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

	static final String BASE = "https://app.studyhub.example";
	static final String PASSWORD = "quyixian";
	static final String EXPIRED = "登录已失效，请重新登录";
	static final int PAGE_SIZE = 10;
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final SecureRandom RANDOM = new SecureRandom();

	// ---------------------------------------------------------------- data file (Gson targets)

	static class Data {
		String appVersion;
		List<Grade> grades;
		List<Book> books;
		List<Point> points;
		List<Question> questions;
		List<News> news;
		List<User> users;
	}

	static class Grade {
		int grade;
		String name;
		List<Node> series;
	}

	static class Node {
		int id;
		String name;
		List<Node> children = new ArrayList<>();
	}

	static class Book {
		int id, leaf, subject;
		String name, subName;
	}

	static class Point {
		int id, grade, subject;
		String name;
	}

	static class Question {
		int id, book, page, n, typeEasy;
		String q, ans, ana;
		List<Integer> points = new ArrayList<>();
		Train train;
	}

	static class Train {
		String q, a, s;
	}

	static class News {
		int id;
		String title, time, text;
	}

	static class User {
		int id, stage;
		String un, pwd, nickname, motto = "", photo;
		List<Integer> wrong = new ArrayList<>();
		transient byte[] picture;
	}

	/** One question in a user's wrong-question book. */
	static class Entry {
		int id, syn;
		User user;
		Question q;
		long added;
		String memo = "";

		Entry(int id, User user, Question q, long added) {
			this.id = id;
			this.user = user;
			this.q = q;
			this.added = added;
		}
	}

	/** An answer: status, content type and body. */
	record Reply(int status, String type, byte[] body) {
	}

	// ---------------------------------------------------------------- state

	final Data data;
	final Map<Integer, Node> nodes = new HashMap<>();
	final Map<Integer, Integer> nodeGrade = new HashMap<>();
	final Map<Integer, Book> books = new LinkedHashMap<>();
	final Map<Integer, Point> points = new LinkedHashMap<>();
	final Map<Integer, Question> questions = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final List<Entry> entries = new ArrayList<>();
	final Map<String, User> sessions = new HashMap<>();
	final Map<String, User> qqBindings = new HashMap<>();
	final Map<String, String[]> codeRequests = new HashMap<>(); // Checkcode -> {number, code}
	final Map<String, byte[]> documents = new HashMap<>();
	final List<String> feedback = new ArrayList<>();
	final Path smsLog;
	int lastUserId, lastEntryId, lastDocument;

	BackendServer(Data data, Path smsLog) {
		this.data = data;
		this.smsLog = smsLog;
		for (Grade g : data.grades) {
			for (Node series : g.series) {
				index(series, g.grade);
			}
		}
		data.books.forEach(b -> books.put(b.id, b));
		data.points.forEach(p -> points.put(p.id, p));
		data.questions.forEach(q -> questions.put(q.id, q));
		long seeded = LocalDateTime.of(2024, 3, 1, 8, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		for (User u : data.users) {
			u.id = ++lastUserId;
			u.photo = photoUrl(u);
			users.put(u.un, u);
			for (int i = 0; i < u.wrong.size(); i++) {
				entries.add(new Entry(++lastEntryId, u, questions.get(u.wrong.get(i)), seeded + i * 3600_000L));
			}
		}
	}

	void index(Node node, int grade) {
		nodes.put(node.id, node);
		nodeGrade.put(node.id, grade);
		node.children.forEach(c -> index(c, grade));
	}

	// ---------------------------------------------------------------- dispatch

	Reply route(String path, Map<String, String> p, byte[] upload) {
		String action = p.getOrDefault("action", "");
		switch (path) {
		case "/CheckLogin.aspx":
			return json(account(action, p));
		case "/other.aspx":
			return json(other(action, p, upload));
		case "/SEC/index.aspx":
			return json(index(2, action, p));
		case "/JEC/index.aspx":
			return json(index(1, action, p));
		case "/user/get_simple_userinfo":
			return json(qqProfile(p));
		default:
			return file(path);
		}
	}

	Reply file(String path) {
		Matcher m = Pattern.compile("/photo/(\\d+)\\.png").matcher(path);
		if (m.matches()) {
			int id = Integer.parseInt(m.group(1));
			for (User u : users.values()) {
				if (u.id == id) {
					return new Reply(200, "image/png", u.picture != null ? u.picture : png("user" + u.un));
				}
			}
		}
		m = Pattern.compile("/qqface/(.+)\\.png").matcher(path);
		if (m.matches()) {
			return new Reply(200, "image/png", png("qq" + m.group(1)));
		}
		if (path.startsWith("/down/") && documents.containsKey(path.substring(6))) {
			return new Reply(200, "text/html; charset=utf-8", documents.get(path.substring(6)));
		}
		return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- CheckLogin.aspx

	Map<String, Object> account(String action, Map<String, String> p) {
		String un = p.getOrDefault("un", "");
		User user = users.get(un);
		switch (action) {
		case "getapp":
			return ok(data.appVersion);
		case "login":
			if (user == null || !user.pwd.equals(p.get("pwd"))) {
				return fail("用户名或密码错误");
			}
			bind(p.get("token"), user);
			return ok(person(user));
		case "login_qq":
			User bound = qqBindings.get(p.getOrDefault("tokenid", ""));
			return bound == null ? fail("0") : ok(person(bound));
		case "reg":
			if (un.isEmpty() || p.getOrDefault("pwd", "").isEmpty() || p.getOrDefault("nickname", "").isEmpty()) {
				return fail("请填写完整的注册信息");
			}
			if (user != null) {
				return fail("该手机号已注册");
			}
			user = new User();
			user.id = ++lastUserId;
			user.un = un;
			user.pwd = p.get("pwd");
			user.nickname = p.get("nickname");
			user.stage = "1".equals(p.get("stage")) ? 1 : 2;
			String photo = p.getOrDefault("photo", "");
			user.photo = photo.isEmpty() ? photoUrl(user) : photo;
			users.put(un, user);
			bind(p.get("token"), user);
			return ok(person(user));
		case "resetpwd1":
			if (user == null) {
				return fail("该手机号未注册");
			}
			String code = String.format("%06d", RANDOM.nextInt(1_000_000));
			String checkcode = randomHex(8);
			codeRequests.put(checkcode, new String[] { un, code });
			sms(un, code);
			Map<String, Object> sent = new LinkedHashMap<>();
			sent.put("Tip", "验证码已发送至" + un.substring(0, Math.min(3, un.length())) + "****"
					+ un.substring(Math.max(0, un.length() - 4)));
			sent.put("Checkcode", checkcode);
			return ok(sent);
		case "resetpwd2":
			String[] request = codeRequests.get(p.getOrDefault("Checkcode", ""));
			if (request == null || !request[0].equals(un) || !request[1].equals(p.get("code"))) {
				return fail("验证码错误");
			}
			String pwd = p.getOrDefault("pwd", "");
			if (pwd.isEmpty() || !pwd.equals(p.get("pwd2"))) {
				return fail("两次输入的密码不一样");
			}
			user.pwd = pwd;
			codeRequests.remove(p.get("Checkcode"));
			return ok("密码修改成功");
		default:
			return fail("未知的操作");
		}
	}

	/** Binds a QQ openid to the user (an openid names one user at a time). */
	void bind(String openid, User user) {
		if (openid != null && !openid.isEmpty()) {
			qqBindings.put(openid, user);
		}
	}

	/** Logs the user in: a new session token and the user's profile. */
	Map<String, Object> person(User u) {
		String token = randomHex(16);
		sessions.put(token, u);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Token", token);
		m.put("Stage", u.stage);
		m.put("Motto", u.motto);
		m.put("Photo", u.photo);
		m.put("Nickname", u.nickname);
		return m;
	}

	void sms(String number, String code) {
		String line = "SMS to " + number + ": code " + code;
		System.out.println(line);
		try {
			Files.createDirectories(smsLog.toAbsolutePath().getParent());
			Files.writeString(smsLog, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- QQ's get_simple_userinfo

	Map<String, Object> qqProfile(Map<String, String> p) {
		String openid = p.getOrDefault("openid", "");
		Map<String, Object> m = new LinkedHashMap<>();
		// Any non-empty openid and access_token are accepted here, unlike QQ's
		// get_simple_userinfo, which rejects an access token it did not issue; the nickname and
		// the figureurl_qq_1 picture are made up from the openid alone.
		if (openid.isEmpty() || p.getOrDefault("access_token", "").isEmpty()) {
			m.put("ret", -1);
			m.put("msg", "openid和access_token不能为空");
			return m;
		}
		m.put("ret", 0);
		m.put("msg", "");
		m.put("nickname", "QQ用户" + openid.substring(Math.max(0, openid.length() - 4)).toUpperCase());
		m.put("figureurl_qq_1", BASE + "/qqface/" + URLEncoder.encode(openid, StandardCharsets.UTF_8) + ".png");
		return m;
	}

	// ---------------------------------------------------------------- other.aspx

	Map<String, Object> other(String action, Map<String, String> p, byte[] upload) {
		User u = sessions.get(p.getOrDefault("token", ""));
		if (u == null) {
			return fail(EXPIRED);
		}
		switch (action) {
		case "changenickname":
			String nickname = p.getOrDefault("nickname", "");
			if (nickname.isEmpty()) {
				return fail("昵称不能为空");
			}
			u.nickname = nickname;
			return ok("修改成功");
		case "changemotto":
			u.motto = p.getOrDefault("motto", "");
			return ok("修改成功");
		case "changestage":
			String stage = p.getOrDefault("stage", "");
			if (!stage.equals("1") && !stage.equals("2")) {
				return fail("学段只能是初中或高中");
			}
			u.stage = Integer.parseInt(stage);
			return ok("学段修改成功");
		case "changephoto":
			if (upload == null || upload.length == 0) {
				return fail("没有收到图片");
			}
			u.picture = upload;
			u.photo = photoUrl(u);
			return ok(u.photo);
		case "suggest":
			String cnt = p.getOrDefault("cnt", "");
			if (cnt.isEmpty()) {
				return fail("内容不能为空！");
			}
			feedback.add(u.un + ": " + cnt);
			System.out.println("Feedback from " + u.un + ": " + cnt);
			return ok("提交成功");
		case "newslist":
			List<News> news = new ArrayList<>(data.news);
			news.sort(Comparator.comparing((News n) -> n.time).thenComparingInt(n -> n.id).reversed());
			return ok(page(news, num(p, "page")).stream().map(n -> map("ID", n.id, "Title", n.title))
					.collect(Collectors.toList()));
		case "news":
			int id = num(p, "ID");
			return data.news.stream().filter(n -> n.id == id).findFirst().map(n -> ok(n.text))
					.orElse(fail("消息不存在"));
		default:
			return fail("未知的操作");
		}
	}

	// ---------------------------------------------------------------- SEC/JEC index.aspx

	Map<String, Object> index(int grade, String action, Map<String, String> p) {
		User u = sessions.get(p.getOrDefault("token", ""));
		if (u == null) {
			return fail(EXPIRED);
		}
		switch (action) {
		case "add":
			Grade g = data.grades.stream().filter(x -> x.grade == grade).findFirst().get();
			return ok(level(g.name, g.series));
		case "add_getchild":
			Node parent = node(grade, num(p, "pid"));
			return parent == null ? fail("分类不存在") : ok(level(parent.name, parent.children));
		case "add_selcls":
			int leaf;
			// the asked book comes first, so the app's first choice is the book that the user came from
			int askedBook = p.containsKey("bid") ? num(p, "bid") : 0;
			if (p.containsKey("bid")) {
				Book b = book(grade, num(p, "bid"));
				if (b == null) {
					return fail("没有找到这本书");
				}
				leaf = b.leaf;
			} else {
				if (node(grade, num(p, "id")) == null) {
					return fail("分类不存在");
				}
				leaf = num(p, "id");
			}
			return ok(books.values().stream().filter(b -> b.leaf == leaf).sorted(Comparator.comparing(b -> b.id != askedBook))
					.map(b -> map("ID", b.id, "Name", b.name, "SubName", b.subName)).collect(Collectors.toList()));
		case "add_selpage":
			Book b = book(grade, num(p, "bid"));
			if (b == null) {
				return fail("没有找到这本书");
			}
			int pageNo = num(p, "id");
			return ok(questions.values().stream().filter(q -> q.book == b.id && q.page == pageNo)
					.sorted(Comparator.comparingInt(q -> q.n))
					.map(q -> map("ID", q.id, "Q", q.q, "N", String.valueOf(q.n))).collect(Collectors.toList()));
		case "add_save":
			List<Question> chosen = new ArrayList<>();
			for (String qid : p.getOrDefault("qids", "").split(",")) {
				Question q = questions.get(toInt(qid.trim()));
				if (q == null) {
					return fail("请选择有效的题目");
				}
				chosen.add(q);
			}
			for (Question q : chosen) {
				if (entries.stream().noneMatch(e -> e.user == u && e.q == q)) {
					entries.add(new Entry(++lastEntryId, u, q, System.currentTimeMillis()));
				}
			}
			return ok("添加成功");
		case "mybook":
			return ok(books.values().stream().filter(bk -> nodeGrade.get(bk.leaf) == grade)
					.filter(bk -> entries.stream().anyMatch(e -> e.user == u && e.q.book == bk.id))
					.map(bk -> map("BookID", bk.id, "BookName", bk.name, "Subject", bk.subject))
					.collect(Collectors.toList()));
		case "mng_sear":
			int order = p.containsKey("order") ? num(p, "order") : -1;
			List<Entry> found = search(u, p, order);
			Map<String, Object> arranged = new LinkedHashMap<>();
			int now = Math.max(1, num(p, "page"));
			arranged.put("Page", String.valueOf((found.size() + PAGE_SIZE - 1) / PAGE_SIZE));
			arranged.put("Now", String.valueOf(now));
			arranged.put("List", page(found, now).stream().map(this::entryJson).collect(Collectors.toList()));
			arranged.put("Qcount", found.size());
			arranged.put("OrderNum", order);
			return ok(arranged);
		case "mng_del":
			Entry gone = entry(u, num(p, "id"));
			if (gone == null) {
				return fail("错题不存在");
			}
			entries.remove(gone);
			return ok("删除成功");
		case "mng_down":
			List<Entry> chosenEntries = search(u, p, num(p, "order"));
			if (chosenEntries.isEmpty()) {
				return fail("没有可下载的错题");
			}
			Book book = books.get(num(p, "bookid"));
			return ok(document("wrong_" + book.id, book.name + " 错题", chosenEntries, null, num(p, "d_type") == 0,
					num(p, "d_bs") == 1, num(p, "d_memo") == 1));
		case "mng_ans":
			Question answered = questions.get(num(p, "qid"));
			return answered == null ? fail("题目不存在") : ok(map("Ans", answered.ans, "Ana", answered.ana));
		case "mng_syntax":
			Entry e = entry(u, num(p, "id"));
			Question asked = questions.get(num(p, "qid"));
			if (e == null || asked == null) {
				return fail("错题不存在");
			}
			Map<String, String> synList = new LinkedHashMap<>();
			asked.points.forEach(id -> synList.put(String.valueOf(id), points.get(id).name));
			return ok(map("MySyn", e.syn, "SynList", synList));
		case "mng_savesyntax":
			e = entry(u, num(p, "id"));
			if (e == null || !e.q.points.contains(num(p, "sid"))) {
				return fail("知识点不存在");
			}
			e.syn = num(p, "sid");
			return ok("保存成功");
		case "mng_memo":
			e = entry(u, num(p, "id"));
			return e == null ? fail("错题不存在") : ok(e.memo);
		case "mng_savememo":
			e = entry(u, num(p, "id"));
			if (e == null) {
				return fail("错题不存在");
			}
			e.memo = p.getOrDefault("memo", "");
			return ok("保存成功");
		case "mng_bs":
			Question trained = questions.get(num(p, "qid"));
			if (trained == null) {
				return fail("题目不存在");
			}
			return ok(trained.train == null ? null : map("Q", trained.train.q, "A", trained.train.a, "S", trained.train.s));
		case "tot_tree":
			int subject = num(p, "subject");
			return ok(points.values().stream().filter(pt -> pt.grade == grade && pt.subject == subject)
					.filter(pt -> entries.stream().anyMatch(x -> x.user == u && x.q.points.contains(pt.id)))
					.map(pt -> map("ID", pt.id, "Name", pt.name)).collect(Collectors.toList()));
		case "tot_down":
			Point point = point(grade, num(p, "syntax"));
			if (point == null) {
				return fail("考点不存在");
			}
			List<Entry> onPoint = entries.stream().filter(x -> x.user == u && x.q.points.contains(point.id))
					.sorted(Comparator.comparingInt((Entry x) -> x.q.book).thenComparingInt(x -> x.q.page)
							.thenComparingInt(x -> x.q.n))
					.collect(Collectors.toList());
			if (onPoint.isEmpty()) {
				return fail("该考点下没有错题");
			}
			return ok(document("point_" + point.id, point.name + " 错题", onPoint, null, num(p, "d_type") == 0, false,
					num(p, "d_memo") == 1));
		case "tot_downqh":
			Point strengthened = point(grade, num(p, "syntax"));
			if (strengthened == null) {
				return fail("考点不存在");
			}
			List<Question> exercises = questions.values().stream().filter(q -> q.points.contains(strengthened.id))
					.filter(q -> entries.stream().noneMatch(x -> x.user == u && x.q == q)).collect(Collectors.toList());
			if (exercises.isEmpty()) {
				return fail("该考点暂无强化练习");
			}
			return ok(document("strengthen_" + strengthened.id, strengthened.name + " 强化练习", null, exercises,
					num(p, "d_type") == 0, true, false));
		default:
			return fail("未知的操作");
		}
	}

	/** One catalogue level: its parent's name, whether its items have children, the items. */
	static Map<String, Object> level(String name, List<Node> items) {
		return map("name", name, "IsChild", items.stream().anyMatch(n -> !n.children.isEmpty()), "List",
				items.stream().map(n -> map("ID", n.id, "Name", n.name)).collect(Collectors.toList()));
	}

	Node node(int grade, int id) {
		return nodeGrade.getOrDefault(id, 0) == grade ? nodes.get(id) : null;
	}

	Book book(int grade, int id) {
		Book b = books.get(id);
		return b != null && nodeGrade.get(b.leaf) == grade ? b : null;
	}

	Point point(int grade, int id) {
		Point pt = points.get(id);
		return pt != null && pt.grade == grade ? pt : null;
	}

	Entry entry(User u, int id) {
		return entries.stream().filter(e -> e.user == u && e.id == id).findFirst().orElse(null);
	}

	/**
	 * The user's entries in bookid, on the pages pages..pagee when pagee is above 0, sorted: order 2
	 * and -2 by the time added, 1 and -1 by the page; positive descending, negative ascending.
	 */
	List<Entry> search(User u, Map<String, String> p, int order) {
		int bookId = num(p, "bookid"), from = num(p, "pages"), to = num(p, "pagee");
		Comparator<Entry> by = Math.abs(order) == 1
				? Comparator.comparingInt((Entry e) -> e.q.page).thenComparingInt(e -> e.q.n).thenComparingInt(e -> e.id)
				: Comparator.comparingLong((Entry e) -> e.added).thenComparingInt(e -> e.id);
		return entries.stream().filter(e -> e.user == u && e.q.book == bookId)
				.filter(e -> to <= 0 || (e.q.page >= from && e.q.page <= to))
				.sorted(order > 0 ? by.reversed() : by).collect(Collectors.toList());
	}

	Map<String, Object> entryJson(Entry e) {
		Map<String, Object> m = map("ID", e.id, "QuestionID", e.q.id, "BookID", e.q.book, "BookName",
				books.get(e.q.book).name, "Page", e.q.page, "N", String.valueOf(e.q.n));
		m.put("Question", e.q.q);
		m.put("AddTime", TIME.format(Instant.ofEpochMilli(e.added).atZone(ZoneId.systemDefault())));
		m.put("TypeEasy", e.q.typeEasy);
		return m;
	}

	/**
	 * Writes an HTML document of the entries (with their remarks when memos is set) or of the bare
	 * questions, with answers and analyses and variant trainings as asked; returns its URL.
	 */
	String document(String prefix, String title, List<Entry> chosen, List<Question> bare, boolean answers,
			boolean trainings, boolean memos) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
				.append(escape(title)).append("</title></head>\n<body><h1>").append(escape(title)).append("</h1>\n");
		List<Question> list = chosen != null ? chosen.stream().map(e -> e.q).collect(Collectors.toList()) : bare;
		for (int i = 0; i < list.size(); i++) {
			Question q = list.get(i);
			html.append("<div><h3>").append(escape(books.get(q.book).name)).append(" 第").append(q.page)
					.append("页 第").append(q.n).append("题</h3>\n").append(q.q).append('\n');
			if (answers) {
				html.append("<p><b>答案：</b></p>").append(q.ans).append("\n<p><b>解析：</b></p>").append(q.ana).append('\n');
			}
			if (trainings && q.train != null) {
				html.append("<h4>变式训练</h4>\n").append(q.train.q).append('\n');
				if (answers) {
					html.append("<p><b>答案：</b>").append(q.train.a).append("</p><p><b>解析：</b>").append(q.train.s)
							.append("</p>\n");
				}
			}
			if (memos && !chosen.get(i).memo.isEmpty()) {
				html.append("<p><b>备注：</b>").append(escape(chosen.get(i).memo)).append("</p>\n");
			}
			html.append("</div>\n");
		}
		String name = prefix + "_" + (++lastDocument) + ".html";
		documents.put(name, html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
		return BASE + "/down/" + name;
	}

	// ---------------------------------------------------------------- helpers

	static String photoUrl(User u) {
		return BASE + "/photo/" + u.id + ".png";
	}

	static <T> List<T> page(List<T> list, int page) {
		int from = Math.min(list.size(), (Math.max(1, page) - 1) * PAGE_SIZE);
		return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
	}

	static Map<String, Object> ok(Object info) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("State", "true");
		if (info != null) {
			m.put("Info", info);
		}
		return m;
	}

	static Map<String, Object> fail(String message) {
		return map("State", "false", "Info", message);
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	static int num(Map<String, String> p, String key) {
		return toInt(p.getOrDefault(key, ""));
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** A plain 100x100 PNG in one colour drawn from the seed. */
	static byte[] png(String seed) {
		BufferedImage img = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		int rgb = java.awt.Color.HSBtoRGB((seed.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	static Reply json(Object answer) {
		return new Reply(200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- HTTP

	static Map<String, String> parseForm(String raw, Map<String, String> into) {
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return into;
	}

	/** Reads a multipart/form-data body: text parts go into params, the file part is returned. */
	static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> params) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length + 2; // the CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // less the CRLF before it
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
			if (head.contains("filename=") || !head.toLowerCase().contains("content-type: text/")
					&& head.toLowerCase().contains("content-type:")) {
				file = content;
			} else if (name.find()) {
				params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
		return file;
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery(), new HashMap<>());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] upload = null;
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
				upload = b.find() ? parseMultipart(body, b.group(1), params) : null;
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), params);
			}
			synchronized (this) {
				reply = route(ex.getRequestURI().getPath(), params, upload);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type());
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(reply.status(), reply.body().length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body());
		}
	}

	public static void main(String[] args) throws Exception {
		int httpsPort = Integer.getInteger("https.port", 443);
		Data data;
		try (Reader in = Files.newBufferedReader(Path.of(System.getProperty("data", "stubs/server/data.json")))) {
			data = GSON.fromJson(in, Data.class);
		}
		BackendServer server = new BackendServer(data, Path.of(System.getProperty("sms.log", "target/sms.log")));

		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("keystore", "stubs/server/backend.jks"))) {
			keyStore.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls));
		https.createContext("/", server::handle);
		https.setExecutor(Executors.newCachedThreadPool());

		https.start();
		System.out.println("BackendServer: https on 127.0.0.1:" + httpsPort);
	}
}
