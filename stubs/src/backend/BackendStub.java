/*
 * The backend stand-in: a small working replacement of the app's backend, which can't be had.
 * A JDK HTTP server on 127.0.0.1 that works from a data folder holding one folder per language
 * pack (book.json with a "versionId", book/stories/*, book/audio/*, logo.jpg). It answers
 *   /Openbible-backend/service/GetLanguages?book_id=..       the packs as JSON (name, url, versionId, publishStatus)
 *   /packs/<name>.zip                                         the pack as a zip made from its folder (Range honoured)
 *   /Openbible-backend/service/GetLogoImages?book_id=..&language_name=..   {"logo_images":[...]} for that language
 *   /uploads/<name>.jpg                                       the pack's logo.jpg
 * and 404 to anything else. The tests and the start command run it; the app finds it through
 * the "openbible.backend" system property (BookRepository.backendUrl).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendStub {
	private static final long ENTRY_TIME = 1577836800000L; // fixed entry time: 2020-01-01
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	public final File dataDir;
	private final HttpServer server;

	private BackendStub(File dataDir, HttpServer server) {
		this.dataDir = dataDir;
		this.server = server;
	}

	public static BackendStub start(File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		BackendStub stub = new BackendStub(dataDir, server);
		server.createContext("/", stub::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "backend-stub");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return stub;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			File logoPack = packIn(path, "/uploads/", ".jpg"), zipPack = packIn(path, "/packs/", ".zip");
			if (path.equals("/Openbible-backend/service/GetLanguages") && query.containsKey("book_id")) {
				List<Map<String, String>> packs = new ArrayList<>();
				for (File pack : packs()) {
					packs.add(Map.of("name", pack.getName(), "versionId", versionId(pack), "publishStatus", "published",
							"url", "http://127.0.0.1:" + getPort() + "/packs/" + pack.getName() + ".zip"));
				}
				send(ex, 200, "application/json", new Gson().toJson(packs).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/Openbible-backend/service/GetLogoImages") && pack(query.get("language_name")) != null) {
				String name = query.get("language_name");
				Map<String, ?> logos = Map.of("logo_images", List.of(Map.of("language_name", name, "img_path", name + ".jpg")));
				send(ex, 200, "application/json", new Gson().toJson(logos).getBytes(StandardCharsets.UTF_8));
			} else if (logoPack != null) {
				send(ex, 200, "image/jpeg", Files.readAllBytes(new File(logoPack, "logo.jpg").toPath()));
			} else if (zipPack != null) {
				sendRange(ex, zip(zipPack));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private File[] packs() {
		File[] packs = dataDir.listFiles(f -> new File(f, "book.json").isFile());
		Arrays.sort(packs);
		return packs;
	}

	/** The pack folder of that name, or null when there is none. */
	private File pack(String name) {
		for (File pack : packs()) {
			if (pack.getName().equals(name)) {
				return pack;
			}
		}
		return null;
	}

	private static String versionId(File pack) throws IOException {
		String json = new String(Files.readAllBytes(new File(pack, "book.json").toPath()), StandardCharsets.UTF_8);
		return new Gson().fromJson(json, JsonObject.class).get("versionId").getAsString();
	}

	/** The pack named by a path prefix + name + suffix, or null. */
	private File packIn(String path, String prefix, String suffix) {
		boolean match = path.startsWith(prefix) && path.endsWith(suffix) && path.length() > prefix.length() + suffix.length();
		return match ? pack(path.substring(prefix.length(), path.length() - suffix.length())) : null;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}

	/** book.json and book/** of the pack, sorted, with fixed times: the same bytes every time. */
	private static byte[] zip(File pack) throws IOException {
		TreeMap<String, File> entries = new TreeMap<>();
		entries.put("book.json", new File(pack, "book.json"));
		collect(new File(pack, "book"), "book/", entries);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, File> e : entries.entrySet()) {
				ZipEntry entry = new ZipEntry(e.getKey());
				entry.setTime(ENTRY_TIME);
				zip.putNextEntry(entry);
				if (e.getValue().isFile()) {
					zip.write(Files.readAllBytes(e.getValue().toPath()));
				}
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static void collect(File dir, String name, Map<String, File> entries) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		entries.put(name, dir);
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, name + child.getName() + "/", entries);
			} else {
				entries.put(name + child.getName(), child);
			}
		}
	}

	/** The whole body with 200, or "Range: bytes=a-b" / "bytes=a-" with 206 and Content-Range. */
	private static void sendRange(HttpExchange ex, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range == null) {
			send(ex, 200, "application/zip", body);
			return;
		}
		Matcher m = RANGE.matcher(range.trim());
		long from = m.matches() ? Long.parseLong(m.group(1)) : body.length;
		long to = m.matches() && !m.group(2).isEmpty() ? Math.min(Long.parseLong(m.group(2)), body.length - 1) : body.length - 1;
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		send(ex, 206, "application/zip", Arrays.copyOfRange(body, (int) from, (int) to + 1));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
