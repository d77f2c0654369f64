// Stand-in for the consultation service's backend (which cannot be had): a small working
// replacement on the JDK's HTTP server, bound to 127.0.0.1, answering the app's calls (see
// doctor-server.md) from the records it holds (Records), which it starts from a data file.
// The service's staff (approve) and the patients (patientWrites) act through its own methods;
// an SMS code is printed on System.out and kept for lastCode instead of being sent.
package doctorserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DoctorServer {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final int PAGE = 10;
	private static final Set<String> SIGNED_IN = Set.of("info.do", "doctor-save.do", "chgheader.do",
			"uploadpic.do", "chgpsw.do", "chgphone.do", "imList.do", "im.do", "postim.do", "grade.do",
			"complain.do", "account.do", "takemoney.do", "msg.do", "ismsg.do", "deleteMsg.do", "noread.do");

	private final HttpServer server;
	private final ExecutorService executor;
	private final Records db;
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();		// phone -> code still usable
	private final Map<String, String> lastCodes = new HashMap<>();	// phone -> last code made
	private final Random random = new Random();
	private long nextId = 1;

	/** An uploaded file part. */
	record Upload(String filename, String contentType, byte[] bytes) {
	}

	/** A request's params (query and body together), uploaded files and headers. */
	static class Req {
		final Map<String, String> p = new HashMap<>();
		final Map<String, Upload> up = new HashMap<>();
		Headers h;

		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v.trim();
		}
	}

	private DoctorServer(int port, Records records) throws IOException {
		db = records;
		normalize();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "doctor-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public static DoctorServer start(int port, String dataFile) {
		try {
			String json = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
			return start(port, GSON.fromJson(json, Records.class));
		} catch (IOException e) {
			throw new IllegalStateException("doctor-server: cannot read " + dataFile, e);
		}
	}

	public static DoctorServer start(int port, Records records) {
		try {
			return new DoctorServer(port, records);
		} catch (IOException e) {
			throw new IllegalStateException("doctor-server: cannot listen on port " + port, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9993;
		String file = args.length > 1 ? args[1] : "stubs/doctor-server-data.json";
		DoctorServer s = start(port, file);
		System.out.println("doctor-server: " + s.base() + " (records from " + file + ")");
		Thread.currentThread().join();
	}

	// ===== The outside parties' own calls =====

	/** The service's staff approve a registered doctor. */
	public synchronized void approve(String phone) {
		Records.Doctor d = doctorByPhone(phone);
		if (d == null) {
			throw new IllegalArgumentException("no doctor with phone " + phone);
		}
		d.check = "1";
	}

	/** A patient writes into a consultation: a message from the patient, and an unread site message for the doctor. */
	public synchronized void patientWrites(String imid, String text) {
		Records.Consultation c = consultation(imid);
		if (c == null) {
			throw new IllegalArgumentException("no consultation " + imid);
		}
		addMessage(imid, "0", text, "");
		Records.SiteMessage s = new Records.SiteMessage();
		s.id = newId();
		s.doctorId = c.doctorId;
		s.type = "1001";
		s.isread = "0";
		s.qatext = imid;
		s.custId = c.patientId;
		s.content = patient(c.patientId).nick + "：" + text;
		s.time = now();
		db.siteMessages.add(s);
	}

	/** The code that would have gone out by SMS to that phone last, or null. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	// ===== HTTP =====

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			if (path.startsWith("files/")) {
				byte[] bytes;
				synchronized (this) {
					bytes = files.get(path.substring(6));
				}
				if (bytes == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, imageType(bytes, null), bytes);
				}
				return;
			}
			Req r = parse(ex);
			Map<String, Object> answer;
			synchronized (this) {
				answer = route(path, r);
			}
			int status = answer == null ? 404 : 200;
			if (answer == null) {
				answer = no("接口不存在");
			}
			send(ex, status, "application/json;charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8",
					GSON.toJson(no("服务器错误")).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private Map<String, Object> route(String path, Req r) {
		switch (path) {
			case "sys/validcode.do":
				if (!r.get("phone").matches("1\\d{10}")) {
					return no("请输入合法的手机号");
				}
				return ok("验证码已发送", m("msg", sendCode(r.get("phone")), "head", ""));
			case "sys/version.do":
				return ok("成功", m("version", db.version.version, "desc", db.version.desc, "url", db.version.url));
			case "doctor/login.do":
				return login(r);
			case "doctor/regist.do":
				return regist(r);
			case "doctor/findpsw1.do":
				if (doctorByPhone(r.get("phone")) == null) {
					return no("该手机号未注册");
				}
				return ok("验证码已发送", m("msg", sendCode(r.get("phone"))));
			case "doctor/findpsw2.do":
				return findpsw2(r);
			default:
				if (!path.startsWith("doctor/") || !SIGNED_IN.contains(path.substring(7))) {
					return null;
				}
				Records.Doctor d = signedIn(r.h);
				if (d == null) {
					return m("code", "310", "msg", "登录信息已失效，请重新登录", "data", m("msg", "登录信息已失效，请重新登录"));
				}
				return signedInCall(path.substring(7), d, r);
		}
	}

	private Map<String, Object> signedInCall(String call, Records.Doctor d, Req r) {
		switch (call) {
			case "info.do":
				return ok("成功", m("name", d.nick, "header", url(d.header), "doclevel", d.doclevel, "desc", d.desc,
						"phone", d.tel.isEmpty() ? d.phone : d.tel, "hospital", d.hospital, "skill", d.skill,
						"address", d.address, "department", d.department, "sex", d.sex, "birthday", d.birthday,
						"iswork", d.iswork, "personId", d.personId, "certCode", d.certCode, "content", d.content));
			case "doctor-save.do":
				return saveProfile(d, r);
			case "chgheader.do": {
				Upload u = r.up.get("header");
				if (u == null || u.bytes().length == 0) {
					return no("请选择头像图片");
				}
				d.header = store("header" + d.id + "-", u);
				return ok("头像修改成功", m("msg", "头像修改成功", "header", url(d.header)));
			}
			case "uploadpic.do": {
				Upload u = r.up.containsKey("certPic") ? r.up.get("certPic") : r.up.get("attachment");
				if (u == null || u.bytes().length == 0) {
					return no("请选择图片");
				}
				d.certPics.add(store("cert" + d.id + "-" + r.get("type") + "-", u));
				return ok("上传成功", m("msg", "上传成功"));
			}
			case "chgpsw.do":
				if (!d.password.equals(r.p.get("oldpsw"))) {
					return no("原密码错误");
				}
				if (!validPassword(r.p.get("newpsw"))) {
					return no("密码长度应为6-18位");
				}
				d.password = r.p.get("newpsw");
				return ok("修改成功", m("msg", "修改成功"));
			case "chgphone.do":
				return changePhone(d, r);
			case "imList.do":
				return consultations(d, r);
			case "im.do":
				return chat(d, r);
			case "postim.do":
				return postMessage(d, r);
			case "grade.do": {
				List<Records.Evaluation> all = newestFirst(db.evaluations.stream()
						.filter(e -> d.id.equals(e.doctorId)).collect(Collectors.toList()), e -> e.qaid);
				List<Records.Evaluation> page = page(all, e -> e.qaid, r.get("cursor"));
				return ok("成功", m("cursor", cursorOut(page, e -> e.qaid, r), "id", d.id,
						"list", page.stream().map(e -> m("qaid", e.qaid, "username", patient(e.patientId).nick,
								"level", e.level, "content", e.content, "createTime", e.createTime))
								.collect(Collectors.toList())));
			}
			case "complain.do":
				for (Records.Evaluation e : db.evaluations) {
					if (e.qaid.equals(r.get("id")) && d.id.equals(e.doctorId)) {
						e.complained = "1";
						return ok("举报已收到，我们会尽快处理", m("msg", "举报已收到，我们会尽快处理"));
					}
				}
				return no("该评价不存在");
			case "account.do":
				return account(d, r);
			case "takemoney.do":
				return takeMoney(d, r);
			case "msg.do": {
				List<Records.SiteMessage> all = siteMessages(d);
				int index = Math.max(1, toInt(r.get("pageindex"), 1));
				int count = Math.max(1, toInt(r.get("pagecount"), PAGE));
				List<Map<String, Object>> list = all.stream().skip((long) (index - 1) * count).limit(count)
						.map(this::siteMessage).collect(Collectors.toList());
				return ok("成功", m("list", list));
			}
			case "ismsg.do":
				for (Records.SiteMessage s : siteMessages(d)) {
					if (s.id.equals(r.get("id"))) {
						s.isread = "1";
						Map<String, Object> data = siteMessage(s);
						data.put("list", List.of(siteMessage(s)));
						return ok("成功", data);
					}
				}
				return no("该消息不存在");
			case "deleteMsg.do":
				for (Records.SiteMessage s : siteMessages(d)) {
					if (s.id.equals(r.get("id"))) {
						db.siteMessages.remove(s);
						return ok("删除成功", m("msg", "删除成功"));
					}
				}
				return no("该消息不存在");
			case "noread.do":
				return ok("成功", m("id", d.id,
						"msgNum", String.valueOf(siteMessages(d).stream().filter(s -> "0".equals(s.isread)).count()),
						"textNum", String.valueOf(db.consultations.stream()
								.filter(c -> d.id.equals(c.doctorId) && !replied(c)).count())));
			default:
				return null;
		}
	}

	// ===== Signing in and the doctor's account =====

	private Map<String, Object> login(Req r) {
		Records.Doctor d = doctorByPhone(r.get("user"));
		if (d == null) {
			return no("该手机号未注册");
		}
		if (!md5(d.password).equalsIgnoreCase(r.get("psw"))) {
			return no("密码错误");
		}
		String age = "0";
		try {
			String[] ymd = d.birthday.split("-");
			age = String.valueOf(Period.between(LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]),
					Integer.parseInt(ymd[2])), LocalDate.now()).getYears());
		} catch (RuntimeException e) {
			// no birthday given
		}
		return ok("登录成功", m("msg", "登录成功", "id", d.id, "nick", d.nick, "header", url(d.header),
				"height", "0", "weight", "0", "age", age, "gender", d.sex.matches("[12]") ? d.sex : "0",
				"birthday", d.birthday, "phonenum", d.phone, "nativePlace", "", "activityLevel", "",
				"diseaseHistory", "", "head", "", "check", d.check));
	}

	/** The signed-in doctor the headers name, or null: psw = md5(md5(password) + imei). */
	private Records.Doctor signedIn(Headers h) {
		String user = h.getFirst("user"), id = h.getFirst("id"), psw = h.getFirst("psw");
		String imei = h.getFirst("imei");
		Records.Doctor d = user == null ? null : doctorByPhone(user.trim());
		if (d == null || id == null || psw == null || !d.id.equals(id.trim()) || !"0".equals(h.getFirst("type"))) {
			return null;
		}
		return md5(md5(d.password) + (imei == null ? "null" : imei)).equalsIgnoreCase(psw.trim()) ? d : null;
	}

	private Map<String, Object> regist(Req r) {
		String phone = r.get("user");
		if (!phone.matches("1\\d{10}")) {
			return no("请输入合法的手机号");
		}
		if (doctorByPhone(phone) != null) {
			return no("该手机号已注册");
		}
		if (!useCode(phone, r.get("vd"))) {
			return no("验证码错误");
		}
		if (!validPassword(r.p.get("psw"))) {
			return no("密码长度应为6-18位");
		}
		Records.Doctor d = new Records.Doctor();
		d.id = newId();
		d.phone = phone;
		d.password = r.p.get("psw");
		d.nick = r.get("nick");
		d.check = "0";
		fill(d);
		db.doctors.add(d);
		return ok("注册成功", m("msg", "注册成功", "id", d.id));
	}

	private Map<String, Object> findpsw2(Req r) {
		String phone = r.get("phone");
		Records.Doctor d = doctorByPhone(phone);
		if (d == null) {
			return no("该手机号未注册");
		}
		if (!useCode(phone, r.get("vd"))) {
			return no("验证码错误");
		}
		if (!validPassword(r.p.get("psw"))) {
			return no("密码长度应为6-18位");
		}
		d.password = r.p.get("psw");
		return ok("密码已重置", m("msg", "密码已重置"));
	}

	private Map<String, Object> changePhone(Records.Doctor d, Req r) {
		String phone = r.get("phone");
		if (!phone.matches("1\\d{10}")) {
			return no("请输入合法的手机号");
		}
		if (doctorByPhone(phone) != null) {
			return no("该手机号已被注册");
		}
		if (!useCode(phone, r.get("vd"))) {
			return no("验证码错误");
		}
		if (d.tel.equals(d.phone)) {
			d.tel = phone;
		}
		d.phone = phone;
		return ok("修改成功", m("msg", "修改成功"));
	}

	private Map<String, Object> saveProfile(Records.Doctor d, Req r) {
		String[] fields = { "sex", "birthday", "iswork", "address", "personId", "certCode", "skill", "content",
				"desc", "department", "hospital", "doclevel" };
		try {
			for (String f : fields) {
				if (r.p.containsKey(f)) {
					Records.Doctor.class.getField(f).set(d, r.get(f));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (r.p.containsKey("name")) {
			d.nick = r.get("name");
		}
		if (r.p.containsKey("phone")) {
			d.tel = r.get("phone");
		}
		return ok("保存成功", m("msg", "保存成功"));
	}

	private String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		lastCodes.put(phone, code);
		System.out.println("doctor-server: 短信验证码 " + phone + " -> " + code);
		return "验证码已发送";
	}

	private boolean useCode(String phone, String vd) {
		if (vd.isEmpty() || !vd.equals(codes.get(phone))) {
			return false;
		}
		codes.remove(phone);
		return true;
	}

	private static boolean validPassword(String psw) {
		return psw != null && psw.length() >= 6 && psw.length() <= 18;
	}

	// ===== Consultations =====

	private Map<String, Object> consultations(Records.Doctor d, Req r) {
		boolean wantReplied = "2".equals(r.get("type"));
		List<Records.Consultation> all = newestFirst(db.consultations.stream()
				.filter(c -> d.id.equals(c.doctorId) && replied(c) == wantReplied).collect(Collectors.toList()),
				c -> c.imid);
		List<Records.Consultation> page = page(all, c -> c.imid, r.get("cursor"));
		return ok("成功", m("cursor", cursorOut(page, c -> c.imid, r), "list", page.stream()
				.map(c -> m("imid", c.imid, "username", patient(c.patientId).nick, "content", c.content,
						"createTime", c.createTime))
				.collect(Collectors.toList())));
	}

	private Map<String, Object> chat(Records.Doctor d, Req r) {
		Records.Consultation c = consultation(r.get("id"));
		if (c == null || !d.id.equals(c.doctorId)) {
			return no("该咨询不存在");
		}
		List<Records.Message> all = newestFirst(db.messages.stream().filter(x -> c.imid.equals(x.imid))
				.collect(Collectors.toList()), x -> x.id);
		List<Records.Message> page = page(all, x -> x.id, r.get("cursor"));
		Records.Patient p = patient(c.patientId);
		return ok("成功", m("msg", "", "title", p.nick,
				"list", page.stream().map(x -> m("id", x.id, "time", x.time, "type", x.type, "content", x.content,
						"pic", url(x.pic))).collect(Collectors.toList()),
				"user", m("id", p.id, "nick", p.nick, "header", url(p.header)),
				"doctor", m("id", d.id, "name", d.nick, "header", url(d.header), "level", d.doclevel,
						"content", d.content, "skill", d.skill, "isfollow", "0")));
	}

	private Map<String, Object> postMessage(Records.Doctor d, Req r) {
		Records.Consultation c = consultation(r.get("id"));
		if (c == null || !d.id.equals(c.doctorId)) {
			return no("该咨询不存在");
		}
		if ("1".equals(r.get("type"))) {
			Upload u = r.up.get("pic");
			if (u == null || u.bytes().length == 0) {
				return no("请选择图片");
			}
			addMessage(c.imid, "1", "", store("chat" + c.imid + "-", u));
		} else {
			if (r.get("content").isEmpty()) {
				return no("消息内容不能为空");
			}
			addMessage(c.imid, "1", r.p.get("content"), "");
		}
		return ok("发送成功", m("msg", "发送成功"));
	}

	private void addMessage(String imid, String type, String content, String pic) {
		Records.Message x = new Records.Message();
		x.id = newId();
		x.imid = imid;
		x.time = now();
		x.type = type;
		x.content = content;
		x.pic = pic;
		db.messages.add(x);
	}

	private boolean replied(Records.Consultation c) {
		return db.messages.stream().anyMatch(x -> c.imid.equals(x.imid) && "1".equals(x.type));
	}

	// ===== Money and site messages =====

	private Map<String, Object> account(Records.Doctor d, Req r) {
		List<Records.AccountRecord> mine = newestFirst(db.accounts.stream().filter(a -> d.id.equals(a.doctorId))
				.collect(Collectors.toList()), a -> a.id);
		Map<Records.AccountRecord, BigDecimal> after = new IdentityHashMap<>();
		BigDecimal balance = BigDecimal.ZERO;
		for (int i = mine.size() - 1; i >= 0; i--) {
			balance = balance.add(money(mine.get(i).amount));
			after.put(mine.get(i), balance);
		}
		List<Records.AccountRecord> page = page(mine, a -> a.id, r.get("cursor"));
		return ok("成功", m("cursor", cursorOut(page, a -> a.id, r), "balance", text(balance),
				"list", page.stream().map(a -> m("id", a.id, "money", text(after.get(a)), "time", a.time,
						"amount", text(money(a.amount)), "note", a.note)).collect(Collectors.toList())));
	}

	private Map<String, Object> takeMoney(Records.Doctor d, Req r) {
		BigDecimal amount;
		try {
			amount = new BigDecimal(r.get("money"));
		} catch (NumberFormatException e) {
			return no("请输入正确的提现金额");
		}
		BigDecimal balance = db.accounts.stream().filter(a -> d.id.equals(a.doctorId)).map(a -> money(a.amount))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
		if (amount.signum() <= 0) {
			return no("提现金额必须大于0");
		}
		if (amount.compareTo(new BigDecimal(5000)) > 0) {
			return no("单次提现不能超过5000元");
		}
		if (amount.compareTo(balance) > 0) {
			return no("余额不足");
		}
		Records.AccountRecord a = new Records.AccountRecord();
		a.id = newId();
		a.doctorId = d.id;
		a.amount = text(amount.negate());
		a.time = now();
		a.note = "提现";
		a.name = r.get("name");
		a.phone = r.get("phone");
		a.cardno = r.get("cardno");
		a.carddeposit = r.get("carddeposit");
		db.accounts.add(a);
		return ok("申请成功，请等待审核", m("msg", "申请成功，请等待审核", "balance", text(balance.subtract(amount))));
	}

	private List<Records.SiteMessage> siteMessages(Records.Doctor d) {
		return newestFirst(db.siteMessages.stream().filter(s -> d.id.equals(s.doctorId))
				.collect(Collectors.toList()), s -> s.id);
	}

	private Map<String, Object> siteMessage(Records.SiteMessage s) {
		Records.Patient p = patient(s.custId);
		return m("id", s.id, "type", s.type, "isread", s.isread, "qatext", s.qatext, "name", p.nick,
				"headUrl", url(p.header), "custId", s.custId, "content", s.content, "time", s.time);
	}

	// ===== Helpers =====

	private Records.Doctor doctorByPhone(String phone) {
		return db.doctors.stream().filter(d -> d.phone.equals(phone)).findFirst().orElse(null);
	}

	private Records.Consultation consultation(String imid) {
		return db.consultations.stream().filter(c -> c.imid.equals(imid)).findFirst().orElse(null);
	}

	private Records.Patient patient(String id) {
		Records.Patient p = db.patients.stream().filter(x -> x.id.equals(id)).findFirst().orElse(null);
		if (p == null) {
			p = new Records.Patient();
			p.id = id == null ? "" : id;
			p.nick = "";
			p.header = "";
		}
		return p;
	}

	private static <T> List<T> newestFirst(List<T> list, Function<T, String> id) {
		list.sort(Comparator.comparingLong((T t) -> toLong(id.apply(t))).reversed());
		return list;
	}

	/** Ten after the cursor (ids below it) of a newest-first list; from the start without one. */
	private static <T> List<T> page(List<T> newestFirst, Function<T, String> id, String cursor) {
		long below = cursor.matches("\\d+") ? Long.parseLong(cursor) : Long.MAX_VALUE;
		return newestFirst.stream().filter(t -> toLong(id.apply(t)) < below).limit(PAGE).collect(Collectors.toList());
	}

	private static <T> String cursorOut(List<T> page, Function<T, String> id, Req r) {
		return page.isEmpty() ? r.get("cursor") : id.apply(page.get(page.size() - 1));
	}

	private Map<String, Object> ok(String msg, Map<String, Object> data) {
		return m("code", "200", "msg", msg, "data", data);
	}

	private static Map<String, Object> no(String msg) {
		return m("code", "300", "msg", msg, "data", m("msg", msg));
	}

	/** A JSON object from name, value pairs; a null value becomes "". */
	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		}
		return map;
	}

	private String url(String pic) {
		return pic == null || pic.isEmpty() || pic.matches("(?i)https?://.*") ? (pic == null ? "" : pic) : base() + pic;
	}

	private String store(String prefix, Upload u) {
		String type = imageType(u.bytes(), u.contentType());
		String name = prefix + newId() + "." + type.substring(type.indexOf('/') + 1).replace("jpeg", "jpg");
		files.put(name, u.bytes());
		return "files/" + name;
	}

	private static String imageType(byte[] b, String given) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
			return "image/png";
		}
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
			return "image/jpeg";
		}
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
			return "image/gif";
		}
		return given != null && given.startsWith("image/") ? given : "image/jpeg";
	}

	private String newId() {
		return String.valueOf(nextId++);
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis());
	}

	private static long toLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static int toInt(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static BigDecimal money(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}

	private static String text(BigDecimal money) {
		return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Text fields "" rather than null; the pictures of the data file into files; nextId past every id. */
	private void normalize() {
		List<Object> all = new ArrayList<>();
		all.addAll(db.doctors);
		all.addAll(db.patients);
		all.addAll(db.consultations);
		all.addAll(db.messages);
		all.addAll(db.evaluations);
		all.addAll(db.accounts);
		all.addAll(db.siteMessages);
		if (db.version == null) {
			db.version = new Records.Version();
		}
		all.add(db.version);
		for (Object o : all) {
			fill(o);
		}
		for (Records.Doctor d : db.doctors) {
			if (d.check.isEmpty()) {
				d.check = "0";
			}
			if (d.certPics == null) {
				d.certPics = new ArrayList<>();
			}
		}
		if (db.files != null) {
			db.files.forEach((name, b64) -> files.put(name, Base64.getMimeDecoder().decode(b64)));
		}
		for (Object o : all) {
			for (String f : new String[] { "id", "imid", "qaid" }) {
				try {
					nextId = Math.max(nextId, toLong((String) o.getClass().getField(f).get(o)) + 1);
				} catch (ReflectiveOperationException e) {
					// no such id field
				}
			}
		}
	}

	private static void fill(Object o) {
		for (Field f : o.getClass().getFields()) {
			try {
				if (f.getType() == String.class && f.get(o) == null) {
					f.set(o, "");
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	// ===== Request parsing: query, application/x-www-form-urlencoded and multipart/form-data =====

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.h = ex.getRequestHeaders();
		String type = r.h.getFirst("Content-Type");
		Charset cs = charset(type);
		decodeForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		if (body.length == 0) {
			return r;
		}
		Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
		if (type != null && type.toLowerCase().startsWith("multipart/") && b.find()) {
			multipart(body, b.group(1).trim(), cs, r);
		} else {
			decodeForm(new String(body, StandardCharsets.ISO_8859_1), cs, r.p);
		}
		return r;
	}

	private static Charset charset(String contentType) {
		Matcher m = Pattern.compile("(?i)charset=\"?([^\";\\s]+)").matcher(contentType == null ? "" : contentType);
		try {
			return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	private static void decodeForm(String form, Charset cs, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k, cs), decode(v, cs));
		}
	}

	private static String decode(String s, Charset cs) {
		try {
			// raw text taken byte for byte (ISO-8859-1) is re-read in the form's charset
			if (s.chars().allMatch(c -> c < 0x100)) {
				s = new String(s.getBytes(StandardCharsets.ISO_8859_1), cs);
			}
			return URLDecoder.decode(s, cs);
		} catch (RuntimeException e) {
			return s;
		}
	}

	private static void multipart(byte[] body, String boundary, Charset cs, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			while (start < body.length && (body[start] == '\r' || body[start] == '\n')) {
				start++;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int end = next;
			if (end >= 1 && body[end - 1] == '\n') {
				end--;
			}
			if (end >= 1 && body[end - 1] == '\r') {
				end--;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start), skip = 4;
			if (headEnd < 0 || headEnd > end) {
				headEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
				skip = 2;
			}
			if (headEnd >= 0 && headEnd <= end) {
				part(new String(body, start, headEnd - start, StandardCharsets.UTF_8),
						Arrays.copyOfRange(body, Math.min(headEnd + skip, end), end), cs, r);
			}
			pos = next;
		}
	}

	private static void part(String head, byte[] content, Charset cs, Req r) {
		String name = null, filename = null, type = null;
		for (String line : head.split("\r?\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				Matcher n = Pattern.compile("(?i)(?:^|[;\\s])name\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]+))").matcher(line);
				if (n.find()) {
					name = n.group(1) != null ? n.group(1) : n.group(2);
				}
				Matcher f = Pattern.compile("(?i)filename\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]+))").matcher(line);
				if (f.find()) {
					filename = f.group(1) != null ? f.group(1) : f.group(2);
				}
			} else if (lower.startsWith("content-type:")) {
				type = line.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		if (filename != null) {
			r.up.put(name, new Upload(filename, type, content));
		} else {
			r.p.put(name, new String(content, type != null && type.toLowerCase().contains("charset=") ? charset(type) : cs));
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
