/*
 * Stand-in for the app's PHP backend, which can't be had. A small working server (JDK only,
 * com.sun.net.httpserver) that keeps its data in memory, seeded below, and computes every answer
 * from that data and the request.
 *
 * Start:   java stubs/backend/Backend.java 8080
 * App:     -Dexpress.server=http://127.0.0.1:8080 (RequestNetworkController swaps scheme and host)
 *
 * Paths are matched by the file name at their end, so "/login.php" and "/api/login.php" are the
 * same endpoint. GET endpoints read query parameters, POST endpoints read URL-encoded form fields
 * (UTF-8). Every answer is JSON with a boolean "success"; failures carry an Arabic "message".
 * Values the app reads as text (ids, counts, levels, points, "m:ss" times) are JSON strings;
 * "success", "expired", "open" and "admin" are JSON booleans (the app compares their toString
 * with "true").
 *
 * Seed: accounts 1001/sara2024 and 1002/youssef2024 (players), 1003/admin2024 (admin); exams
 * exam_101 (available) and exam_102 (stopped); tournaments tournament_1 (open, available),
 * tournament_2 (open, soon, with info) and tournament_3 (ended, four results, 1001 among them).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;

public class Backend {

	static class Account {
		String id, password, name, enName, caracter;
		long points, coins;
		boolean admin;
	}

	static class Exam {
		String id, time, status;
		int count, level;
	}

	static class Tournament {
		String id, name, time, status, info;
		int count, level;
		boolean open;
		final LinkedHashSet<String> registered = new LinkedHashSet<>();
		final List<Result> results = new ArrayList<>();
	}

	/** en_name and caracter are kept for players whose account is not in this server. */
	static class Result {
		String user, enName, caracter, result;
		long points;
	}

	static class ExamResult {
		String user, exam, result;
		long points;
	}

	static class Match {
		String id, creator, joiner, time;
		int level, count;
		String result1, result2;
	}

	static final Object LOCK = new Object();
	static final Map<String, Account> accounts = new LinkedHashMap<>();
	static final Map<String, Exam> exams = new LinkedHashMap<>();
	static final Map<String, Tournament> tournaments = new LinkedHashMap<>();
	static final List<ExamResult> examResults = new ArrayList<>();
	static final Map<String, Match> matches = new LinkedHashMap<>();
	static final Random random = new Random();
	static int nextExam = 103;
	static int nextMatch = 5001;

	static final Map<String, Function<Map<String, String>, String>> ENDPOINTS = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		seed();
		ENDPOINTS.put("get_date.php", Backend::getDate);
		ENDPOINTS.put("login.php", Backend::login);
		ENDPOINTS.put("get_exam.php", Backend::getExam);
		ENDPOINTS.put("get_tournament.php", Backend::getTournament);
		ENDPOINTS.put("add_exam_result.php", Backend::addExamResult);
		ENDPOINTS.put("add_tournament_result.php", Backend::addTournamentResult);
		ENDPOINTS.put("my_tournaments.php", Backend::myTournaments);
		ENDPOINTS.put("points.php", Backend::points);
		ENDPOINTS.put("update_profile.php", Backend::updateProfile);
		ENDPOINTS.put("get_patals.php", Backend::getPatals);
		ENDPOINTS.put("create_match.php", Backend::createMatch);
		ENDPOINTS.put("join_match.php", Backend::joinMatch);
		ENDPOINTS.put("match_result.php", Backend::matchResult);
		ENDPOINTS.put("add_exam.php", Backend::addExam);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", Backend::handle);
		server.start();
		System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
		System.out.flush();
	}

	static void seed() {
		account("1001", "sara2024", "سارة أحمد", "Sara Ahmed Ali", "profile_5", 120, 80, false);
		account("1002", "youssef2024", "يوسف محمود", "Youssef Mahmoud Hassan", "profile_12", 40, 25, false);
		account("1003", "admin2024", "مريم خالد", "Mariam Khaled Omar", "profiles_2", 300, 150, true);

		exam("exam_101", 12, "2:00", 3, "available");
		exam("exam_102", 9, "1:30", 2, "stopped");

		tournament("tournament_1", "بطولة الربيع", 15, "2:30", 4, true, "available", "");
		Tournament soon = tournament("tournament_2", "بطولة الأبطال", 12, "2:00", 5, true, "soon",
				"تبدأ البطولة يوم الجمعة الساعة الخامسة مساءً، استعد جيداً");
		// An ended tournament keeps status "available": the app tells "ended" by open == false.
		Tournament ended = tournament("tournament_3", "بطولة الشتاء", 12, "2:00", 3, false, "available", "");
		result(ended, "0901", "Omar Tarek Nabil", "profile_8", "win,12*رائع جداً لقد تجاوزت اختبار تحدي الأرقام بنجاح تام🔥", 12);
		result(ended, "1001", "Sara Ahmed Ali", "profile_5", "lose,10", 10);
		result(ended, "0902", "Lina Samir Fouad", "profile_21", "lose,9", 9);
		result(ended, "0903", "Adam Hany Zaki", "0", "lose,6", 6);
		ended.registered.add("1001");
		soon.registered.add("1001");
	}

	static void account(String id, String password, String name, String enName, String caracter, long points, long coins, boolean admin) {
		Account a = new Account();
		a.id = id;
		a.password = password;
		a.name = name;
		a.enName = enName;
		a.caracter = caracter;
		a.points = points;
		a.coins = coins;
		a.admin = admin;
		accounts.put(id, a);
	}

	static Exam exam(String id, int count, String time, int level, String status) {
		Exam e = new Exam();
		e.id = id;
		e.count = count;
		e.time = time;
		e.level = level;
		e.status = status;
		exams.put(id, e);
		return e;
	}

	static Tournament tournament(String id, String name, int count, String time, int level, boolean open, String status, String info) {
		Tournament t = new Tournament();
		t.id = id;
		t.name = name;
		t.count = count;
		t.time = time;
		t.level = level;
		t.open = open;
		t.status = status;
		t.info = info;
		tournaments.put(id, t);
		return t;
	}

	static void result(Tournament t, String user, String enName, String caracter, String text, long points) {
		Result r = new Result();
		r.user = user;
		r.enName = enName;
		r.caracter = caracter;
		r.result = text;
		r.points = points;
		t.results.add(r);
		t.registered.add(user);
	}

	// ---------------------------------------------------------------- HTTP

	static void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		String body;
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Function<Map<String, String>, String> endpoint = ENDPOINTS.get(name);
			if (endpoint == null) {
				code = 404;
				body = fail("الرابط غير موجود");
			}
			else {
				String raw = exchange.getRequestMethod().equals("POST")
						? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
						: exchange.getRequestURI().getRawQuery();
				synchronized (LOCK) {
					body = endpoint.apply(parse(raw));
				}
			}
		} catch (Exception e) {
			code = 500;
			body = fail("خطأ في الخادم");
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** URL-encoded UTF-8 pairs; a repeated name keeps its last value. */
	static Map<String, String> parse(String raw) {
		Map<String, String> params = new HashMap<>();
		if (raw == null || raw.isEmpty()) {
			return params;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(key, value);
		}
		return params;
	}

	/** A parameter with surrounding blanks removed, "" when missing. */
	static String arg(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value.trim();
	}

	// ---------------------------------------------------------------- JSON

	/** Text that goes into the JSON as it is (an object, an array). */
	static class Raw {
		final String json;
		Raw(String json) {
			this.json = json;
		}
	}

	/** Builds an object from name, value pairs: String -> JSON string, Boolean/Number as is, Raw verbatim. */
	static String obj(Object... pairs) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(quote((String) pairs[i])).append(':');
			Object value = pairs[i + 1];
			if (value instanceof Raw) {
				sb.append(((Raw) value).json);
			}
			else if (value instanceof Boolean || value instanceof Number) {
				sb.append(value);
			}
			else {
				sb.append(quote(String.valueOf(value)));
			}
		}
		return sb.append('}').toString();
	}

	static Raw raw(String json) {
		return new Raw(json);
	}

	static Raw array(List<String> items) {
		return new Raw("[" + String.join(",", items) + "]");
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') {
						sb.append(String.format("\\u%04x", (int) c));
					}
					else {
						sb.append(c);
					}
			}
		}
		return sb.append('"').toString();
	}

	static String fail(String message) {
		return obj("success", false, "message", message);
	}

	static String ok(Object... pairs) {
		Object[] all = new Object[pairs.length + 2];
		all[0] = "success";
		all[1] = true;
		System.arraycopy(pairs, 0, all, 2, pairs.length);
		return obj(all);
	}

	static String examJson(Exam e) {
		return obj("exam_custom_id", e.id, "question_count", String.valueOf(e.count), "time", e.time,
				"level", String.valueOf(e.level), "status", e.status);
	}

	static String tournamentJson(Tournament t) {
		return obj("tournament_custom_id", t.id, "name", t.name, "question_count", String.valueOf(t.count),
				"time", t.time, "level", String.valueOf(t.level), "open", t.open, "status", t.status, "info", t.info);
	}

	static String matchJson(Match m) {
		return obj("match_id", m.id, "level", String.valueOf(m.level), "question_count", String.valueOf(m.count),
				"time", m.time, "player1", m.result1 == null ? "" : m.result1, "player2", m.result2 == null ? "" : m.result2);
	}

	// ---------------------------------------------------------------- points encoding

	/** The key the app's MainActivity._key derives from "com.sample.quizzy" (seed % 11 + 4). */
	static int encKey() {
		String s = "com.sample.quizzy";
		int seed = 0;
		for (int i = 0; i < s.length(); i++) {
			seed += s.charAt(i) * (i + 1);
		}
		return seed % 11 + 4;
	}

	/**
	 * The inverse of MainActivity._enc: Base64 (Android DEFAULT, line breaks allowed) of UTF-8 text
	 * whose i-th char was shifted up by key + i % 5. Returns null unless it yields a whole number.
	 */
	static Long decodePoints(String encoded) {
		try {
			byte[] bytes = Base64.getMimeDecoder().decode(encoded);
			String shifted = new String(bytes, StandardCharsets.UTF_8);
			int key = encKey();
			StringBuilder plain = new StringBuilder();
			for (int i = 0; i < shifted.length(); i++) {
				plain.append((char) (shifted.charAt(i) - key - (i % 5)));
			}
			String text = plain.toString();
			if (!text.matches("-?\\d{1,12}")) {
				return null;
			}
			return Long.parseLong(text);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- endpoints

	static String getDate(Map<String, String> p) {
		if (!accounts.containsKey(arg(p, "custom_id"))) {
			return fail("الحساب غير موجود");
		}
		// The licence of every known account has ended.
		return ok("expired", true);
	}

	static String login(Map<String, String> p) {
		String id = arg(p, "custom_id");
		String password = p.getOrDefault("password", "");
		if (id.isEmpty() || password.isEmpty()) {
			return fail("اكتب الكود وكلمة المرور");
		}
		Account a = accounts.get(id);
		if (a == null || !a.password.equals(password)) {
			return fail("الكود أو كلمة المرور غير صحيحة");
		}
		return ok("data", raw(obj("custom_id", a.id, "name", a.name, "en_name", a.enName, "caracter", a.caracter,
				"points", String.valueOf(a.points), "coins", String.valueOf(a.coins), "admin", a.admin)));
	}

	static String getExam(Map<String, String> p) {
		Exam e = exams.get(arg(p, "exam_custom_id"));
		if (e == null) {
			return fail("كود الاختبار غير صحيح");
		}
		if (!accounts.containsKey(arg(p, "user_custom_id"))) {
			return fail("سجل الدخول أولاً");
		}
		return ok("data", raw(examJson(e)));
	}

	static String getTournament(Map<String, String> p) {
		Tournament t = tournaments.get(arg(p, "tournament_custom_id"));
		if (t == null) {
			return fail("كود البطولة غير صحيح");
		}
		String user = arg(p, "user_custom_id");
		if (!accounts.containsKey(user)) {
			return fail("سجل الدخول أولاً");
		}
		for (Result r : t.results) {
			if (r.user.equals(user)) {
				return fail("لقد دخلت هذه البطولة من قبل، لا يمكنك دخولها مرة اخرى");
			}
		}
		t.registered.add(user);
		return ok("data", raw(tournamentJson(t)));
	}

	static String addExamResult(Map<String, String> p) {
		String user = arg(p, "user_custom_id");
		if (!accounts.containsKey(user)) {
			return fail("الحساب غير موجود");
		}
		Exam e = exams.get(arg(p, "exam_custom_id"));
		if (e == null) {
			return fail("كود الاختبار غير صحيح");
		}
		if (!e.status.equals("available")) {
			return fail("تم إيقاف هذا الأختبار من قبل المشرف");
		}
		String text = p.getOrDefault("result", "");
		Long points = decodePoints(arg(p, "points"));
		if (text.isEmpty() || points == null) {
			return fail("بيانات النتيجة غير صحيحة");
		}
		ExamResult r = new ExamResult();
		r.user = user;
		r.exam = e.id;
		r.result = text;
		r.points = points;
		examResults.add(r);
		return ok("message", "Exam result submitted successfully");
	}

	static String addTournamentResult(Map<String, String> p) {
		String user = arg(p, "user_custom_id");
		Account a = accounts.get(user);
		if (a == null) {
			return fail("الحساب غير موجود");
		}
		Tournament t = tournaments.get(arg(p, "tournament_custom_id"));
		if (t == null) {
			return fail("كود البطولة غير صحيح");
		}
		if (!t.open) {
			return fail("تم انتهاء البطولة");
		}
		if (!t.status.equals("available")) {
			return fail("لم يحن وقت البطولة بعد");
		}
		if (!t.registered.contains(user)) {
			return fail("لم تدخل هذه البطولة");
		}
		for (Result r : t.results) {
			if (r.user.equals(user)) {
				return fail("تم إرسال نتيجتك في هذه البطولة من قبل");
			}
		}
		String text = p.getOrDefault("result", "");
		Long points = decodePoints(arg(p, "points"));
		if (text.isEmpty() || points == null) {
			return fail("بيانات النتيجة غير صحيحة");
		}
		Result r = new Result();
		r.user = user;
		r.enName = a.enName;
		r.caracter = a.caracter;
		r.result = text;
		r.points = points;
		t.results.add(r);
		return ok("message", "Tournament result submitted successfully");
	}

	static String myTournaments(Map<String, String> p) {
		String user = arg(p, "user_custom_id");
		if (!accounts.containsKey(user)) {
			return fail("الحساب غير موجود");
		}
		List<String> list = new ArrayList<>();
		for (Tournament t : tournaments.values()) {
			if (t.registered.contains(user)) {
				list.add(tournamentJson(t));
			}
		}
		return ok("tournaments", array(list));
	}

	static String points(Map<String, String> p) {
		Account a = accounts.get(arg(p, "custom_id"));
		if (a == null) {
			return fail("الحساب غير موجود");
		}
		String coins = arg(p, "coins");
		if (!coins.matches("\\d{1,12}(\\.0+)?")) {
			return fail("عدد النقاط غير صحيح");
		}
		long add = Long.parseLong(coins.replaceAll("\\..*", ""));
		// The app sends here the points it earned offline ("mainpoints"); they count as both.
		a.coins += add;
		a.points += add;
		return ok("message", "تم إضافة النقاط", "points", String.valueOf(a.points), "coins", String.valueOf(a.coins));
	}

	static String updateProfile(Map<String, String> p) {
		Account a = accounts.get(arg(p, "custom_id"));
		if (a == null) {
			return fail("الحساب غير موجود");
		}
		String enName = arg(p, "en_name").replaceAll("\\s+", " ");
		if (enName.isEmpty()) {
			return fail("اكتب الاسم");
		}
		for (Account other : accounts.values()) {
			if (other != a && other.enName.equalsIgnoreCase(enName)) {
				return fail("هذا الاسم مستخدم من قبل");
			}
		}
		a.enName = enName;
		if (p.containsKey("caracter") && !arg(p, "caracter").isEmpty()) {
			a.caracter = arg(p, "caracter");
		}
		return ok("message", "تم تحديث البيانات بنجاح");
	}

	static String getPatals(Map<String, String> p) {
		String id = arg(p, "tournament_custom_id");
		Tournament t = tournaments.get(id);
		if (t == null) {
			return fail("كود البطولة غير صحيح");
		}
		if (t.results.size() < 3) {
			return fail("لا يوجد عدد كاف من المشاركين في هذه البطولة");
		}
		List<Result> sorted = new ArrayList<>(t.results);
		// Stable: equal points keep the order the results came in.
		sorted.sort((x, y) -> Long.compare(y.points, x.points));
		List<String> winners = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			Result r = sorted.get(i);
			Account a = accounts.get(r.user);
			String certificate = "https://certificates.example/certificate.php?tournament_custom_id="
					+ URLEncoder.encode(t.id, StandardCharsets.UTF_8) + "&user_custom_id="
					+ URLEncoder.encode(r.user, StandardCharsets.UTF_8);
			winners.add(obj("user_custom_id", r.user, "en_name", a != null ? a.enName : r.enName,
					"points", String.valueOf(r.points), "caracter", a != null ? a.caracter : r.caracter,
					"certificate", certificate));
		}
		return ok("winners", array(winners));
	}

	static String createMatch(Map<String, String> p) {
		String user = arg(p, "user_custom_id");
		if (!accounts.containsKey(user)) {
			return fail("سجل الدخول أولاً");
		}
		Match m = new Match();
		while (matches.containsKey(String.valueOf(nextMatch))) {
			nextMatch++;
		}
		m.id = String.valueOf(nextMatch++);
		m.creator = user;
		m.level = 1 + random.nextInt(6);
		m.count = 3 * (3 + random.nextInt(3));
		int seconds = m.count * 10;
		m.time = (seconds / 60) + ":" + String.format("%02d", seconds % 60);
		matches.put(m.id, m);
		return ok("data", raw(matchJson(m)));
	}

	static String joinMatch(Map<String, String> p) {
		Match m = matches.get(arg(p, "match_id"));
		if (m == null) {
			return fail("كود التحدي غير صحيح");
		}
		String user = arg(p, "user_custom_id");
		if (!accounts.containsKey(user)) {
			return fail("سجل الدخول أولاً");
		}
		if (user.equals(m.creator)) {
			return fail("لا يمكنك الانضمام إلى تحدي أنشأته");
		}
		if (m.joiner != null && !m.joiner.equals(user)) {
			return fail("هذا التحدي مكتمل");
		}
		m.joiner = user;
		return ok("data", raw(matchJson(m)));
	}

	static String matchResult(Map<String, String> p) {
		Match m = matches.get(arg(p, "match_id"));
		if (m == null) {
			return fail("كود التحدي غير صحيح");
		}
		String player = arg(p, "player");
		String result = arg(p, "result");
		if (!player.equals("1") && !player.equals("2")) {
			return fail("رقم اللاعب غير صحيح");
		}
		if (player.equals("2") && m.joiner == null) {
			return fail("لم ينضم أحد إلى هذا التحدي");
		}
		if (!result.matches("\\d{1,9}")) {
			return fail("النتيجة غير صحيحة");
		}
		String stored = player.equals("1") ? m.result1 : m.result2;
		if (stored != null && !stored.equals(result)) {
			return fail("تم تسجيل نتيجتك في هذا التحدي من قبل");
		}
		if (player.equals("1")) {
			m.result1 = result;
		}
		else {
			m.result2 = result;
		}
		return ok("data", raw(matchJson(m)));
	}

	static String addExam(Map<String, String> p) {
		Account a = accounts.get(arg(p, "custom_id"));
		if (a == null) {
			return fail("الحساب غير موجود");
		}
		if (!a.admin) {
			return fail("هذه الخاصية للمشرفين فقط");
		}
		String count = arg(p, "question_count");
		String time = arg(p, "time");
		String level = arg(p, "level");
		if (!count.matches("\\d{1,4}") || Integer.parseInt(count) == 0 || Integer.parseInt(count) % 3 != 0) {
			return fail("عدد الأسئلة يجب أن يكون من مضاعفات 3");
		}
		if (!time.matches("\\d{1,3}:[0-5]\\d") || time.matches("0+:00")) {
			return fail("اكتب الوقت بالشكل دقائق:ثواني مثل 2:30");
		}
		if (!level.matches("\\d{1,2}") || Integer.parseInt(level) < 1 || Integer.parseInt(level) > 10) {
			return fail("المستوى يجب أن يكون من 1 إلى 10");
		}
		while (exams.containsKey("exam_" + nextExam)) {
			nextExam++;
		}
		Exam e = exam("exam_" + nextExam++, Integer.parseInt(count), time.replaceFirst("^0+(\\d)", "$1"), Integer.parseInt(level), "available");
		return ok("message", "تم إنشاء الاختبار بنجاح", "data", raw(examJson(e)));
	}
}
