/*
 * Stand-in for the KPI server the app talks to, which cannot be had here. JDK only
 * (com.sun.net.httpserver). It keeps its own state (users and the tokens they logged in with,
 * the store with its edit_type and KPIs, their descriptions and uploaded pictures, today's date,
 * the newest app version with its download page and package) and computes every answer from it.
 * The app's server names do not resolve here: Java's proxy setting (http.proxyHost/proxyPort)
 * points them at this server, which routes by the request's path and builds picture and download
 * links with the Host the app asked for.
 *
 * Run on its own: java stubs/server/kpiserver/KpiServer.java [port] [seed file]
 */
package kpiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class KpiServer {

	static class User {
		String password, name, address;
	}

	static class Kpi {
		String id, name, description;
		final List<Picture> pictures = new ArrayList<>();
	}

	public static class Picture {
		public String id, lat, lng;
		public byte[] data;
	}

	private final Map<String, User> users = new HashMap<>();
	private final Map<String, String> tokens = new HashMap<>();
	private final Map<String, Kpi> kpis = new LinkedHashMap<>();
	private String storeName;
	private String editType;
	private LocalDate today;
	private String versionCode, versionName;
	private byte[] apk;
	private String apkName = "app.apk";
	private boolean directLink = true;
	private String unavailableKpi;
	private int nextPictureId = 1;
	private final Map<String, Integer> requests = new HashMap<>();
	private final HttpServer http;

	public KpiServer(int port, Path seed) throws IOException {
		Properties p = new Properties();
		try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			p.load(in);
		}
		storeName = p.getProperty("store.name");
		editType = p.getProperty("store.edit_type");
		versionCode = p.getProperty("version.code");
		versionName = p.getProperty("version.name");
		for (String key : p.stringPropertyNames()) {
			if (key.startsWith("user.")) {
				String[] v = p.getProperty(key).split(",", -1);
				User u = new User();
				u.password = v[0];
				u.name = v[1];
				u.address = v[2];
				users.put(key.substring(5), u);
			}
		}
		p.stringPropertyNames().stream().filter(k -> k.startsWith("kpi.")).sorted().forEach(key -> {
			String[] v = p.getProperty(key).split("\\|", -1);
			Kpi k = new Kpi();
			k.id = key.substring(4);
			k.name = v[0];
			k.description = v[1];
			kpis.put(k.id, k);
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(1); // lets an answer being sent finish
	}

	// ---- what a run or test may set or read ----

	public synchronized void setToday(LocalDate date) {
		today = date;
	}

	/** Writes to this KPI fail with HTTP 503, as in an outage of its storage; null ends it. */
	public synchronized void setUnavailableKpi(String kpiId) {
		unavailableKpi = kpiId;
	}

	public synchronized void setEditType(String type) {
		editType = type;
	}

	/**
	 * Offers a version with its package, served as /download/fileName; with direct false the
	 * page's script names no package link (the page still links it for a browser).
	 */
	public synchronized void offerVersion(String code, String name, byte[] packageFile, String fileName,
			boolean direct) {
		versionCode = code;
		versionName = name;
		apk = packageFile;
		apkName = fileName;
		directLink = direct;
	}

	public synchronized void addPicture(String kpiId, byte[] data) {
		Picture pic = new Picture();
		pic.id = String.valueOf(nextPictureId++);
		pic.data = data;
		kpis.get(kpiId).pictures.add(pic);
	}

	public synchronized String description(String kpiId) {
		return kpis.get(kpiId).description;
	}

	public synchronized List<Picture> pictures(String kpiId) {
		return new ArrayList<>(kpis.get(kpiId).pictures);
	}

	public synchronized String password(String phone) {
		return users.get(phone).password;
	}

	public synchronized int requests(String path) {
		return requests.getOrDefault(path, 0);
	}

	// ---- the protocol ----

	private void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		synchronized (this) {
			String path = ex.getRequestURI().getPath();
			requests.merge(path, 1, Integer::sum);
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			if ("GET".equals(ex.getRequestMethod())) {
				if (path.startsWith("/pic/")) {
					Picture pic = findPicture(path.substring(5));
					body = pic == null ? null : pic.data;
					type = "image/jpeg";
				} else if (path.equals("/download/")) {
					body = downloadPage(host).getBytes(StandardCharsets.UTF_8);
					type = "text/html; charset=utf-8";
				} else if (path.equals("/download/" + apkName)) {
					body = apk;
					type = "application/vnd.android.package-archive";
				} else {
					body = null;
				}
			} else {
				Map<String, String> fields = form(ex.getRequestBody());
				body = unavailableKpi != null && unavailableKpi.equals(fields.get("kpi_id")) ? null
						: answer(path, fields, host).getBytes(StandardCharsets.UTF_8);
			}
		}
		if (body == null) {
			ex.sendResponseHeaders("GET".equals(ex.getRequestMethod()) ? 404 : 503, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private String answer(String path, Map<String, String> f, String host) {
		if (path.equals("/kpi/login/")) {
			User u = users.get(f.get("phone"));
			if (u == null || !u.password.equals(f.get("password"))) {
				return fail("手机号或密码错误");
			}
			String token = UUID.randomUUID().toString();
			tokens.put(token, f.get("phone"));
			return ok("phone", f.get("phone"), "address", u.address, "name", u.name, "token", token,
					"storename", storeName);
		}
		String phone = tokens.get(f.get("token"));
		if (phone == null) {
			return fail("登录已失效，请重新登录");
		}
		switch (path) {
		case "/kpi/get-today/":
			return ok("today", today().toString());
		case "/kpi/password/change/":
			users.get(phone).password = f.get("new_pwd");
			return ok();
		case "/kpi/list/":
			return list(host);
		case "/kpi/create-edit/": {
			Kpi k = kpis.get(f.get("kpi_id"));
			if (k == null) {
				return fail("KPI不存在");
			}
			k.description = f.get("description");
			return ok();
		}
		case "/kpi/up-pic/": {
			Kpi k = kpis.get(f.get("kpi_id"));
			if (k == null || f.get("pic") == null) {
				return fail("KPI不存在");
			}
			addPicture(k.id, Base64.getMimeDecoder().decode(f.get("pic")));
			Picture pic = k.pictures.get(k.pictures.size() - 1);
			pic.lat = f.get("lat");
			pic.lng = f.get("lng");
			return ok("pic_id", pic.id);
		}
		case "/kpi/pic/delete/":
			for (Kpi k : kpis.values()) {
				if (k.pictures.removeIf(pic -> pic.id.equals(f.get("pic_id")))) {
					return ok();
				}
			}
			return fail("图片不存在");
		default:
			return fail("未知接口");
		}
	}

	private String list(String host) {
		StringBuilder rows = new StringBuilder("[");
		for (Kpi k : kpis.values()) {
			StringBuilder pics = new StringBuilder("[");
			for (Picture pic : k.pictures) {
				pics.append(pics.length() > 1 ? "," : "")
						.append("{" + fields("id", pic.id, "url", host + "/pic/" + pic.id) + "}");
			}
			rows.append(rows.length() > 1 ? "," : "").append("{" + fields("kpi_id", k.id, "name", k.name,
					"description", k.description) + ",\"pic\":" + pics + "]}");
		}
		return "{" + fields("status", "200", "date", today().toString(), "edit_type", editType,
				"version", versionCode, "versionname", versionName, "download_url", host + "/download/")
				+ ",\"kpis\":" + rows + "]}";
	}

	private String downloadPage(String host) {
		String link = host + "/download/" + apkName;
		return "<html><head><script>window.AppInfoData={\"versionName\":\"" + versionName + "\""
				+ (directLink ? ",\"apkUrl\":\"" + link + "\"" : "") + "};</script></head><body>"
				+ "<a href=\"" + link + "\">下载</a></body></html>";
	}

	private Picture findPicture(String id) {
		for (Kpi k : kpis.values()) {
			for (Picture pic : k.pictures) {
				if (pic.id.equals(id)) {
					return pic;
				}
			}
		}
		return null;
	}

	private LocalDate today() {
		return today != null ? today : LocalDate.now();
	}

	private static String ok(String... pairs) {
		return "{" + fields("status", "200") + (pairs.length > 0 ? "," + fields(pairs) : "") + "}";
	}

	private static String fail(String error) {
		return "{" + fields("status", "409", "error", error) + "}";
	}

	/** The JSON members "name":"value",… of the given name, value pairs. */
	private static String fields(String... pairs) {
		StringBuilder json = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			json.append(i > 0 ? "," : "").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
		}
		return json.toString();
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder q = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				q.append('\\').append(c);
			} else if (c < 0x20) {
				q.append(String.format("\\u%04x", (int) c));
			} else {
				q.append(c);
			}
		}
		return q.append('"').toString();
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		in.transferTo(buffer);
		Map<String, String> fields = new HashMap<>();
		for (String pair : buffer.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/server/seed.properties");
		KpiServer server = new KpiServer(port, seed);
		System.out.println("KPI server stand-in on 127.0.0.1:" + server.port());
	}
}
