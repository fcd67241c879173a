/*
 * Stand-in for the app's accounting server, which can't be had here. It serves the JSON API that
 * RequestHandler calls (the paths of ApplicationData) for one company, keeps all data in memory
 * and computes every answer from what was sent to it. It does not check the token headers.
 * Run it with `main` (port 8080, or the one given), or from a test with start(port), 0 = any free port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

	private static final List<String> TABLES = Arrays.asList("banks", "categories", "customers", "suppliers",
			"cities", "tasks", "products", "costcentres", "statements");

	private final HttpServer server;
	private final Map<String, TreeMap<Integer, JSONObject>> tables = new HashMap<String, TreeMap<Integer, JSONObject>>();
	private final Map<Integer, byte[]> images = new HashMap<Integer, byte[]>();
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Set<String> webTokens = new HashSet<String>();
	private JSONObject account;
	private JSONObject user = new JSONObject();
	private int nextId = 1;

	/** One answer: status, body (null for none), its type and the id of what a POST created. */
	private static class Reply {
		int status;
		byte[] body;
		String type = "application/json";
		int created;

		Reply(int status, Object json) {
			this.status = status;
			this.body = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
		}
	}

	private ApiServer(int port) throws IOException {
		for (String t : TABLES)
			tables.put(t, new TreeMap<Integer, JSONObject>());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ApiServer listening on http://localhost:" + s.getPort() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply r;
		try {
			byte[] body = readAll(ex.getRequestBody());
			synchronized (this) {
				r = route(ex, body);
			}
		} catch (JSONException e) {
			r = new Reply(400, error("the body is not the JSON expected: " + e.getMessage()));
		} catch (NumberFormatException e) {
			r = new Reply(404, error("no such id"));
		}
		if (r.body != null)
			ex.getResponseHeaders().set("Content-Type", r.type);
		if (r.created != 0)
			ex.getResponseHeaders().set("Identificator", String.valueOf(r.created));
		ex.sendResponseHeaders(r.status, r.body == null ? -1 : r.body.length);
		if (r.body != null) {
			OutputStream os = ex.getResponseBody();
			os.write(r.body);
			os.close();
		}
		ex.close();
	}

	private Reply route(HttpExchange ex, byte[] body) throws JSONException {
		String method = ex.getRequestMethod();
		String[] seg = ex.getRequestURI().getPath().substring(1).split("/");
		String id = seg.length > 1 ? seg[1] : null;
		Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
		String name = seg[0];

		if (name.equals("login") && method.equals("POST")) {
			JSONObject acc = accounts.get(ex.getRequestHeaders().getFirst("username"));
			if (acc == null || !acc.getString("password").equals(ex.getRequestHeaders().getFirst("password")))
				return new Reply(401, error("wrong email or password"));
			return new Reply(200, new JSONObject().put("companyToken", acc.getString("companyToken")));
		}
		if (name.equals("accounts") && method.equals("POST")) {
			JSONObject acc = json(body);
			if (accounts.containsKey(acc.getString("email")))
				return new Reply(409, error("email already registered"));
			acc.put("companyToken", UUID.randomUUID().toString());
			accounts.put(acc.getString("email"), acc);
			account = acc;
			return new Reply(201, withoutPassword(acc));
		}
		if (name.equals("account") && method.equals("GET"))
			return account == null ? new Reply(404, error("no account")) : new Reply(200, withoutPassword(account));
		if (name.equals("user")) {
			if (method.equals("POST")) {
				user = json(body);
				return new Reply(204, null);
			}
			return new Reply(200, user);
		}
		if (name.equals("redirect") && method.equals("GET")) {
			String token = UUID.randomUUID().toString();
			webTokens.add(token);
			return new Reply(200, new JSONObject().put("token", token));
		}
		if (name.equals("webview") && method.equals("GET")) {
			if (!webTokens.remove(query.get("token")))
				return new Reply(401, error("unknown or used token"));
			Reply r = new Reply(200, "<html><body><h1>" + user.optString("name") + "</h1></body></html>");
			r.type = "text/html";
			return r;
		}
		if (name.equals("images"))
			return image(method, id, ex.getRequestHeaders().getFirst("Content-Type"), body);
		if (name.equals("pay") && id != null) {
			JSONObject st = tables.get("statements").get(Integer.parseInt(id));
			if (st == null || !(method.equals("PUT") || method.equals("DELETE")))
				return new Reply(404, error("no such statement"));
			st.put("done", method.equals("PUT"));
			return new Reply(204, null);
		}
		if (name.equals("reports") && id != null)
			return report(id, query);
		if (tables.containsKey(name))
			return table(name, method, id, query, body);
		return new Reply(404, error("unknown path"));
	}

	private Reply table(String name, String method, String id, Map<String, String> query, byte[] body) throws JSONException {
		TreeMap<Integer, JSONObject> table = tables.get(name);
		boolean isStatements = name.equals("statements");
		if (id == null && method.equals("GET"))
			return new Reply(200, isStatements ? listStatements(query) : new JSONArray(table.values()));
		if (id == null && method.equals("POST")) {
			JSONObject o = json(body);
			o.put("id", nextId);
			if (isStatements && !o.has("done"))
				o.put("done", false);
			table.put(nextId, o);
			Reply r = new Reply(201, o);
			r.created = nextId++;
			return r;
		}
		JSONObject o = id == null ? null : table.get(Integer.parseInt(id));
		if (o == null)
			return new Reply(404, error("no such id"));
		if (method.equals("GET"))
			return new Reply(200, isStatements ? view(o) : o);
		if (isStatements && method.equals("PUT")) {
			JSONObject edited = json(body);
			edited.put("id", o.getInt("id"));
			if (o.has("images") && !edited.has("images"))
				edited.put("images", o.getJSONArray("images"));
			table.put(o.getInt("id"), edited);
			return new Reply(204, null);
		}
		if (isStatements && method.equals("DELETE")) {
			table.remove(o.getInt("id"));
			return new Reply(204, null);
		}
		return new Reply(404, error("unknown path"));
	}

	/** Statements dated from startDate to endDate whose other given field equals its value, by date. */
	private JSONArray listStatements(Map<String, String> query) throws JSONException {
		long start = Long.parseLong(query.get("startDate"));
		long end = Long.parseLong(query.get("endDate"));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject st : tables.get("statements").values()) {
			JSONObject v = view(st);
			boolean keep = v.getLong("date") >= start && v.getLong("date") <= end;
			for (Map.Entry<String, String> e : query.entrySet())
				if (!e.getKey().equals("startDate") && !e.getKey().equals("endDate"))
					keep &= String.valueOf(v.opt(e.getKey())).equals(e.getValue());
			if (keep)
				found.add(v);
		}
		found.sort((a, b) -> Long.compare(a.optLong("date"), b.optLong("date")));
		return new JSONArray(found);
	}

	/** A statement as GET gives it: with its bank, category and contact names and its images. */
	private JSONObject view(JSONObject st) throws JSONException {
		JSONObject v = new JSONObject(st.toString());
		v.put("bankAccountName", field("banks", st.optInt("bankAccountId"), "name"));
		v.put("categoryName", field("categories", st.optInt("categoryId"), "description"));
		if (st.has("contactId"))
			v.put("contactName", field("REVENUE".equals(st.optString("statementType")) ? "customers" : "suppliers",
					st.getInt("contactId"), "name"));
		if (!v.has("images"))
			v.put("images", new JSONArray());
		return v;
	}

	private String field(String table, int id, String field) {
		JSONObject o = tables.get(table).get(id);
		return o == null ? "" : o.optString(field);
	}

	private Reply image(String method, String id, String contentType, byte[] body) throws JSONException {
		if (method.equals("POST") && id == null) {
			byte[] file = filePart(contentType, body);
			if (file == null)
				return new Reply(400, error("no part named file"));
			images.put(nextId, file);
			return new Reply(201, new JSONObject().put("id", nextId++));
		}
		byte[] bytes = id == null ? null : images.get(Integer.parseInt(id));
		if (bytes == null || !method.equals("GET"))
			return new Reply(404, error("no such image"));
		Reply r = new Reply(200, null);
		r.body = bytes;
		r.type = "image/jpeg";
		return r;
	}

	/** The bytes of the multipart part named "file", or null. */
	private static byte[] filePart(String contentType, byte[] body) {
		if (contentType == null || !contentType.contains("boundary="))
			return null;
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
		// ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int part = text.indexOf("name=\"file\"");
		int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
		int end = start < 0 ? -1 : text.indexOf("\r\n" + boundary, start + 4);
		return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
	}

	private Reply report(String report, Map<String, String> query) throws JSONException {
		if (report.equals("FinanceIndicatorsPerBank")) {
			long date = Long.parseLong(query.get("date"));
			String bank = query.get("bank");
			JSONArray result = new JSONArray();
			for (JSONObject b : tables.get("banks").values()) {
				if (bank != null && !bank.isEmpty() && b.getInt("id") != Integer.parseInt(bank))
					continue;
				double revenue = 0, expense = 0;
				for (JSONObject st : tables.get("statements").values()) {
					if (st.optInt("bankAccountId") != b.getInt("id") || !st.optBoolean("done") || st.getLong("date") > date)
						continue;
					if ("REVENUE".equals(st.optString("statementType")))
						revenue += st.getDouble("valor");
					else if ("EXPENSE".equals(st.optString("statementType")))
						expense += st.getDouble("valor");
				}
				result.put(new JSONObject().put("bankAccountId", b.getInt("id")).put("bankAccountName", b.optString("name"))
						.put("revenue", revenue).put("expense", expense).put("balance", revenue - expense));
			}
			return new Reply(200, result);
		}
		String type = report.equals("MonthlyRevenuePerCategory") ? "REVENUE"
				: report.equals("MonthlyExpensePerCategory") ? "EXPENSE" : null;
		if (type == null)
			return new Reply(404, error("unknown report"));
		long start = Long.parseLong(query.get("startDate"));
		long end = Long.parseLong(query.get("endDate"));
		int limit = Integer.parseInt(query.get("limit"));
		// sums per month (its first day) and category, and each category's total
		TreeMap<Long, LinkedHashMap<String, Double>> months = new TreeMap<Long, LinkedHashMap<String, Double>>();
		final Map<String, Double> totals = new HashMap<String, Double>();
		for (JSONObject st : tables.get("statements").values()) {
			long date = st.getLong("date");
			if (!type.equals(st.optString("statementType")) || date < start || date > end)
				continue;
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(date);
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			String category = field("categories", st.optInt("categoryId"), "description");
			if (!months.containsKey(c.getTimeInMillis()))
				months.put(c.getTimeInMillis(), new LinkedHashMap<String, Double>());
			Map<String, Double> month = months.get(c.getTimeInMillis());
			month.put(category, month.getOrDefault(category, 0.0) + st.getDouble("valor"));
			totals.put(category, totals.getOrDefault(category, 0.0) + st.getDouble("valor"));
		}
		List<String> top = new ArrayList<String>(totals.keySet());
		top.sort((a, b) -> Double.compare(totals.get(b), totals.get(a)));
		top = top.subList(0, Math.min(limit, top.size()));
		JSONArray result = new JSONArray();
		for (Map.Entry<Long, LinkedHashMap<String, Double>> m : months.entrySet())
			for (Map.Entry<String, Double> c : m.getValue().entrySet())
				if (top.contains(c.getKey()))
					result.put(new JSONObject().put("month", m.getKey()).put("categoryName", c.getKey())
							.put("categoryValue", c.getValue()));
		return new Reply(200, result);
	}

	private static JSONObject json(byte[] body) throws JSONException {
		return new JSONObject(new String(body, StandardCharsets.UTF_8));
	}

	private static JSONObject withoutPassword(JSONObject acc) throws JSONException {
		JSONObject copy = new JSONObject(acc.toString());
		copy.remove("password");
		return copy;
	}

	private static JSONObject error(String message) {
		try {
			return new JSONObject().put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery == null)
			return query;
		try {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			bos.write(buffer, 0, n);
		return bos.toByteArray();
	}
}
