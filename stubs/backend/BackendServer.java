// Stand-in for the app's web backend: an in-memory server on 127.0.0.1:8765 answering the calls listed in api.md.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
	public static final String BASE = "http://127.0.0.1:8765/";
	static final String[] TYPES = {"", "Image", "Video", "Document", "Audio"};
	/** Profile fields every user has; all but the names carry a <field>_viewer_id. */
	static final String[] FIELDS = {"firstname", "lastname", "email", "sex", "birth_year", "birth_month", "birth_day", "about_me",
			"birth_country_id", "birth_state_id", "birth_city_id", "residential_number", "mobile_number", "business_number"};
	static final Pattern LINK = Pattern.compile("https?://([^/\\s?#]+)\\S*");
	static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
	static final long MONTH = 30L * 24 * 3600 * 1000;

	/** State; relations map a user id to {other user id: since}. following: follower -> followed. */
	public final List<JSONObject> users = new ArrayList<>(), bits = new ArrayList<>(), comments = new ArrayList<>(),
			notifications = new ArrayList<>(), contacts = new ArrayList<>();
	public final Map<String, Map<String, Long>> friends = new HashMap<>(), following = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	final Map<String, String> sessions = new HashMap<>(), audios = new HashMap<>();
	JSONArray groups, countries;
	int seq = 100;
	long now;
	HttpServer http;

	/** Starts a server on 127.0.0.1:8765 with the state of the seed file. */
	public static BackendServer start(String seedPath) throws Exception {
		BackendServer s = new BackendServer();
		s.load(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), UTF_8)));
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? args[0] : "stubs/backend/seed.json");
		System.out.println("Backend stand-in listening on " + BASE);
		Thread.currentThread().join();
	}

	void load(JSONObject seed) throws Exception {
		now = System.currentTimeMillis();
		JSONObject f = seed.getJSONObject("files");
		for (Iterator<String> k = f.keys(); k.hasNext();) {
			String n = k.next();
			files.put(n, Base64.getDecoder().decode(f.getString(n)));
		}
		JSONArray a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++)
			newUser(a.getJSONObject(i));
		a = seed.getJSONArray("friends");
		for (int i = 0; i < a.length(); i++) {
			rel(friends, a.getJSONArray(i).getString(0)).put(a.getJSONArray(i).getString(1), now);
			rel(friends, a.getJSONArray(i).getString(1)).put(a.getJSONArray(i).getString(0), now);
		}
		a = seed.getJSONArray("follows");
		for (int i = 0; i < a.length(); i++)
			rel(following, a.getJSONArray(i).getString(0)).put(a.getJSONArray(i).getString(1), now);
		groups = seed.getJSONArray("groups");
		countries = seed.getJSONArray("countries");
		a = seed.getJSONArray("bits");
		for (int i = 0; i < a.length(); i++) {
			JSONObject s = a.getJSONObject(i);
			JSONObject b = newBit(s.getString("user_id"), s.getString("title"), 4 - s.getInt("sharing_level"), now - (a.length() - i) * 60000L);
			b.put("id", s.getString("id"));
			share(b, strings(s.getJSONArray("viewer_ids")), new ArrayList<String>(), new ArrayList<String>());
			if (s.has("file"))
				b.put("file", s.getString("file")).put("size", files.get(s.getString("file")).length).put("content_type", s.getInt("content_type"));
		}
		a = seed.getJSONArray("comments");
		for (int i = 0; i < a.length(); i++)
			addComment(find(bits, a.getJSONObject(i).getString("bit_id")), a.getJSONObject(i).getString("user_id"), a.getJSONObject(i).getString("subject"), "");
	}

	void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
		byte[] out;
		int code = 200;
		if (path.startsWith("files/")) {
			out = files.get(path.substring(6));
			type = URLConnection.guessContentTypeFromName(path);
			if (type == null)
				type = "application/octet-stream";
			if (out == null) {
				out = new byte[0];
				code = 404;
			}
		} else {
			JSONObject r;
			try {
				r = call(path, new Req(x));
			} catch (Exception e) {
				r = fail(String.valueOf(e));
			}
			out = r.toString().getBytes(UTF_8);
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	JSONObject call(String path, Req r) throws Exception {
		now = System.currentTimeMillis();
		String[] s = path.split("/");
		String op = s[0] + "/" + (s.length > 1 ? s[1] : ""), arg = s.length > 2 ? s[2] : null;
		switch (op) {
		case "users/login":
			String pw = r.p("password");
			for (JSONObject u : users)
				if ((u.getString("username").equals(r.p("username")) || u.getString("email").equals(r.p("username")))
						&& !"".equals(pw) && u.optString("password").equals(pw))
					return session(u);
			return fail("Login incorrect.");
		case "users/login_facebook":
			for (JSONObject u : users)
				if (!"".equals(r.p("facebook_id")) && u.optString("facebook_id").equals(r.p("facebook_id")))
					return session(u);
			return fail("The facebook_id not exist");
		case "users/signup_mobile":
			return session(newUser(r.form()));
		}
		JSONObject me = find(users, sessions.get(r.p("session")));
		if (me == null)
			return fail("Please log in first.");
		String my = me.getString("id");
		switch (op) {
		case "users/get_user_info":
			JSONObject u = find(users, arg);
			return u == null ? fail("User not found.") : ok().put("data", new JSONObject().put("User", profile(u, my)));
		case "users/save_profile_information":
			copy(r.form(), me);
			return ok().put("data", new JSONObject().put("User", profile(me, null)));
		case "users/upload_profile_image":
			me.put("picture", BASE + "files/" + store(r));
			return ok().put("profile_image", me.getString("picture"));
		case "friends/add_friend":
		case "users/follow":
			u = find(users, arg);
			if (u == null || u == me)
				return fail("User not found.");
			boolean friend = op.equals("friends/add_friend");
			Map<String, Long> m = rel(friend ? friends : following, my);
			if (!m.containsKey(arg)) {
				m.put(arg, now);
				if (friend)
					rel(friends, arg).put(my, now);
				notify(arg, me, friend ? "4" : "6", name(me) + (friend ? " added you as a friend." : " is now following you."), null);
			}
			return ok();
		case "users/unfollow":
			rel(following, my).remove(arg);
			return ok();
		case "friends/all_my_groups_and_friends":
			JSONArray g = new JSONArray(), f = new JSONArray(), c = new JSONArray();
			for (int i = 0; i < groups.length(); i++)
				if (strings(groups.getJSONObject(i).getJSONArray("members")).contains(my)) {
					JSONObject o = groups.getJSONObject(i);
					g.put(new JSONObject().put("Group", new JSONObject().put("id", o.getString("id")).put("name", o.getString("name"))
							.put("viewer_id", o.getString("viewer_id"))));
				}
			for (String id : rel(friends, my).keySet()) {
				u = find(users, id);
				f.put(new JSONObject().put("User", author(u).put("viewer_id", u.getString("viewer_id")).put("email", str(u, "email"))
						.put("mobile_number", str(u, "mobile_number"))));
			}
			for (JSONObject o : contacts)
				if (o.getString("user_id").equals(my))
					c.put(new JSONObject().put("Contact", o));
			return ok().put("count", g.length() + f.length() + c.length())
					.put("data", new JSONObject().put("groups", g).put("friends", f).put("contacts", c));
		case "contacts/add_contact":
			JSONObject o = new JSONObject().put("id", next()).put("user_id", my);
			for (String k : new String[] {"firstname", "lastname", "email", "phone"})
				o.put(k, r.p(k) == null ? "" : r.p(k));
			int best = -1;
			for (int i = 0; i < countries.length(); i++) {
				// flag: the country whose dialling code starts the phone number, else the first one
				String code = countries.getJSONObject(i).getString("code");
				int len = o.getString("phone").startsWith(code) ? code.length() : 0;
				if (len > best) {
					best = len;
					o.put("flag", new JSONObject().put("id", countries.getJSONObject(i).getString("id")).put("code", code));
				}
			}
			contacts.add(o);
			return ok().put("message", "Contact added.").put("data", o);
		case "notifications/view_all":
			List<JSONObject> l = new ArrayList<>();
			for (int i = notifications.size() - 1; i >= 0; i--)
				if (notifications.get(i).getString("to").equals(my))
					l.add(notifications.get(i));
			JSONArray a = new JSONArray();
			for (JSONObject n : slice(l, r))
				a.put(new JSONObject().put("notification", n));
			return ok().put("count", a.length()).put("data", a);
		case "notifications/mark_as_viewed":
			o = find(notifications, r.p("notification_id"));
			if (o == null || !o.getString("to").equals(my))
				return fail("Notification not found.");
			o.put("viewed", "1");
			return ok();
		case "notifications/get_count_new_notifications":
			return ok().put("count", String.valueOf(unread(my)));
		case "search/get_countries":
		case "search/get_regions":
		case "search/get_cities":
			a = new JSONArray();
			for (int i = 0; i < countries.length(); i++) {
				o = countries.getJSONObject(i);
				if (op.endsWith("countries"))
					a.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name")));
				for (int j = 0; j < o.getJSONArray("regions").length(); j++) {
					JSONObject reg = o.getJSONArray("regions").getJSONObject(j);
					if (op.endsWith("regions") && o.getString("id").equals(r.p("country_id")))
						a.put(new JSONObject().put("id", reg.getString("id")).put("region", reg.getString("region")));
					if (op.endsWith("cities") && reg.getString("id").equals(r.p("region_id")))
						for (int k = 0; k < reg.getJSONArray("cities").length(); k++)
							a.put(reg.getJSONArray("cities").getJSONObject(k));
				}
			}
			return ok().put("data", a);
		case "bits/publish":
			JSONObject b = newBit(my, r.p("title"), 4 - Integer.parseInt(r.p("sharing_level")), now);
			share(b, r.all("viewer_ids[]"), r.all("emails[]"), r.all("sms[]"));
			if (r.data.containsKey("file"))
				b.put("size", r.data.get("file").length).put("file", store(r)).put("content_type", Integer.parseInt(r.p("content_type")));
			if (b.getInt("sharing_level") != 3) {
				Set<String> to = new LinkedHashSet<>();
				for (String v : strings(b.getJSONArray("viewers")))
					to.addAll(members(v));
				for (String id : to)
					notify(id, me, "10", name(me) + " shared a bit with you.", b);
			}
			return ok().put("bit_id", b.getString("id")).put("message", "Bit published.");
		case "bits/rebit":
			o = find(bits, r.p("bit_id"));
			if (o == null || !sees(o, my))
				return fail("Bit not found.");
			b = newBit(my, r.p("title"), o.getInt("sharing_level"), now).put("rebit_of", o.getString("id"))
					.put("file", o.getString("file")).put("size", o.getLong("size")).put("content_type", o.getInt("content_type"));
			b.getJSONArray("viewers").put(me.getString(o.getInt("sharing_level") == 3 ? "viewer_id" : "all_friends_viewer_id"));
			notify(o.getString("user_id"), me, "12", name(me) + " rebitted your bit.", o);
			return ok().put("bit_id", b.getString("id")).put("message", "Rebit published.");
		case "bits/view":
			b = find(bits, r.p("bit_id"));
			if (b == null || !sees(b, my))
				return fail("Bit not found.");
			b.put("count_visits", b.getInt("count_visits") + 1);
			return ok().put("data", new JSONArray().put(bitJson(b)));
		case "bits/discover":
		case "bits/user_bits":
		case "bits/discover_news":
			// Pages count only bits created at or before the page-1 moment; news only bits after date_query.
			boolean news = op.endsWith("news");
			long anchor = "1".equals(r.p("page")) ? now : when(r.p("date_query"), news ? 0 : now);
			l = new ArrayList<>();
			for (int i = bits.size() - 1; i >= 0; i--) {
				b = bits.get(i);
				if (sees(b, my) && (news ? b.getLong("t") > anchor : b.getLong("t") <= anchor)
						&& (!op.endsWith("user_bits") || b.getString("user_id").equals(r.p("user_id"))))
					l.add(b);
			}
			if (!news)
				l = slice(l, r);
			if (l.isEmpty())
				return ok().put("count", 0).put("message", "There are no more bits.");
			a = new JSONArray();
			for (JSONObject x : l)
				a.put(bitJson(x));
			return ok().put("count", a.length()).put(news ? "date_query" : "date_query_page_1", stamp(news ? now : anchor)).put("data", a);
		case "comments/get_comments":
		case "comments/add_comment":
		case "comments/add_comment_audio":
			b = find(bits, r.p("bit_id"));
			if (b == null || !sees(b, my))
				return fail("Bit not found.");
			if (op.endsWith("get_comments")) {
				a = new JSONArray();
				for (JSONObject x : comments)
					if (x.getString("bit_id").equals(b.getString("id")))
						a.put(commentJson(x));
				return ok().put("count", a.length()).put("data", new JSONObject().put("comments", a));
			}
			String audio = op.endsWith("audio") ? audios.get(r.p("audio_id")) : "";
			if (audio == null)
				return fail("Audio not found.");
			o = addComment(b, my, audio.isEmpty() ? r.p("subject") : "", audio);
			notify(b.getString("user_id"), me, "11", name(me) + " commented on your bit.", b);
			return ok().put("data", new JSONObject().put("comment", commentJson(o)));
		case "comments/delete_comment":
			o = find(comments, r.p("comment_id"));
			if (o == null)
				return fail("Comment not found.");
			b = find(bits, o.getString("bit_id"));
			if (!b.getString("user_id").equals(my))
				return fail("Only the author of the bit can delete its comments.");
			comments.remove(o);
			b.put("count_comments", b.getInt("count_comments") - 1);
			return ok();
		case "audios/upload":
			String id = next();
			audios.put(id, store(r));
			return ok().put("data", new JSONObject().put("id", id));
		}
		return fail("Unknown call: " + path);
	}

	/** Creates a user from the given fields, filling in the missing profile fields, ids and picture. */
	JSONObject newUser(JSONObject src) throws JSONException {
		JSONObject u = new JSONObject();
		for (String f : FIELDS) {
			u.put(f, f.endsWith("_number") ? JSONObject.NULL : "");
			if (!f.endsWith("name"))
				u.put(f + "_viewer_id", "1");
		}
		u.put("id", next()).put("viewer_id", next()).put("all_friends_viewer_id", next()).put("picture", BASE + "files/seed.png");
		copy(src, u);
		if (find(users, u.getString("username"), "username") != null)
			u.put("username", u.getString("username") + u.getString("id"));
		users.add(u);
		return u;
	}

	JSONObject newBit(String user, String title, int level, long t) throws JSONException {
		JSONObject b = new JSONObject().put("id", next()).put("user_id", user).put("title", title).put("sharing_level", level).put("t", t)
				.put("count_visits", 0).put("count_comments", 0).put("file", "").put("size", 0).put("content_type", 0).put("viewers", new JSONArray());
		bits.add(b);
		return b;
	}

	/** "viewer_id-X" entries become the bit's viewers; contacts, e-mails and SMS are kept as its recipients. */
	void share(JSONObject b, List<String> ids, List<String> emails, List<String> sms) throws JSONException {
		JSONArray v = new JSONArray(), c = new JSONArray();
		for (String s : ids)
			(s.startsWith("viewer_id-") ? v : c).put(s.substring(s.indexOf('-') + 1));
		b.put("viewers", v).put("recipients", new JSONObject().put("contact_ids", c).put("emails", new JSONArray(emails)).put("sms", new JSONArray(sms)));
	}

	/** Users reached by a viewer id: "1" everyone, a private viewer its user, an all-friends viewer the friends, a group's its members. */
	Set<String> members(String viewer) throws JSONException {
		Set<String> s = new LinkedHashSet<>();
		for (JSONObject u : users) {
			if (viewer.equals("1") || u.getString("viewer_id").equals(viewer))
				s.add(u.getString("id"));
			if (u.getString("all_friends_viewer_id").equals(viewer))
				s.addAll(rel(friends, u.getString("id")).keySet());
		}
		for (int i = 0; i < groups.length(); i++)
			if (groups.getJSONObject(i).getString("viewer_id").equals(viewer))
				s.addAll(strings(groups.getJSONObject(i).getJSONArray("members")));
		return s;
	}

	/** Display levels: 1 public, 2 friends, 3 private (author only). */
	boolean sees(JSONObject b, String user) throws JSONException {
		if (b.getString("user_id").equals(user) || b.getInt("sharing_level") == 1)
			return true;
		if (b.getInt("sharing_level") == 2)
			for (String v : strings(b.getJSONArray("viewers")))
				if (members(v).contains(user))
					return true;
		return false;
	}

	JSONObject bitJson(JSONObject b) throws JSONException {
		String f = b.getString("file"), url = f.isEmpty() ? "" : BASE + "files/" + f;
		int type = b.getInt("content_type");
		long n = b.getLong("size");
		Matcher m = LINK.matcher(b.getString("title"));
		return new JSONObject().put("Bit", new JSONObject().put("id", b.getString("id")).put("title", b.getString("title"))
				.put("slug", JSONObject.NULL).put("sharing_level", b.getInt("sharing_level"))
				.put("created", date(b.getLong("t"))).put("modified", date(b.getLong("t"))).put("cover", type == 1 ? url : "")
				.put("count_visits", b.getInt("count_visits")).put("count_comments", b.getInt("count_comments"))
				.put("bit_content_type", type == 0 ? JSONObject.NULL : TYPES[type])
				.put("bit_content_file_url_download", url).put("bit_content_file_url_download_converted", "")
				.put("bit_content_file_size_readable", f.isEmpty() ? "" : n < 1024 ? n + " B" : n < 1048576 ? Math.round(n / 1024.0) + " KB" : Math.round(n / 1048576.0) + " MB")
				.put("bit_content_file_extension", f.contains(".") ? f.substring(f.lastIndexOf('.') + 1) : "")
				.put("User", author(find(users, b.getString("user_id"))))
				.put("ExtractUrl", m.find() ? new JSONObject().put("url", m.group()).put("title", m.group(1)).put("description", m.group())
						.put("thumbnail", "") : JSONObject.NULL));
	}

	JSONObject addComment(JSONObject b, String user, String subject, String audio) throws JSONException {
		JSONObject c = new JSONObject().put("id", next()).put("bit_id", b.getString("id")).put("user_id", user).put("subject", subject)
				.put("audio", audio).put("t", now);
		comments.add(c);
		b.put("count_comments", b.getInt("count_comments") + 1);
		return c;
	}

	JSONObject commentJson(JSONObject c) throws JSONException {
		return new JSONObject().put("id", c.getString("id")).put("subject", c.getString("subject")).put("created", date(c.getLong("t")))
				.put("audio", c.getString("audio").isEmpty() ? JSONObject.NULL : BASE + "files/" + c.getString("audio"))
				.put("User", author(find(users, c.getString("user_id"))));
	}

	/** A notification for user "to" about what "from" did; bit types carry the bit and its author as extras. */
	void notify(String to, JSONObject from, String type, String text, JSONObject bit) throws JSONException {
		if (to.equals(from.getString("id")))
			return;
		String link = BASE + "users/view/" + from.getString("id");
		JSONArray extra = new JSONArray();
		if (bit != null)
			extra.put(new JSONObject().put("field", "bit_id").put("value", bit.getString("id")))
					.put(new JSONObject().put("field", "user_id").put("value", bit.getString("user_id")));
		notifications.add(new JSONObject().put("id", next()).put("to", to).put("text", text).put("image", from.getString("picture"))
				.put("url_link", link).put("viewed", "0").put("date", date(now))
				.put("user_sender", new JSONObject().put("user_id", from.getString("id")).put("user_name", from.getString("username"))
						.put("url_link_to_user_profile", link).put("image", from.getString("picture")))
				.put("notification_type", new JSONObject().put("id", type)).put("notification_extra", extra));
	}

	JSONObject session(JSONObject u) throws JSONException {
		String token = UUID.randomUUID().toString();
		sessions.put(token, u.getString("id"));
		return ok().put("session", token).put("data", new JSONObject().put("User", new JSONObject().put("id", u.getString("id"))
				.put("username", u.getString("username")).put("viewer_id", u.getString("viewer_id"))
				.put("all_friends_viewer_id", u.getString("all_friends_viewer_id"))
				.put("notifications", new JSONObject().put("unread", String.valueOf(unread(u.getString("id")))))));
	}

	/** The stored user without its password, with profile_image, statistics and (for a caller) friendship; fields the caller may not see are "private" and empty. */
	JSONObject profile(JSONObject u, String caller) throws JSONException {
		JSONObject o = new JSONObject(u.toString());
		o.remove("password");
		o.remove("waiver");
		String id = u.getString("id");
		List<Long> posted = new ArrayList<>(), followers = new ArrayList<>();
		for (JSONObject b : bits)
			if (b.getString("user_id").equals(id))
				posted.add(b.getLong("t"));
		for (Map<String, Long> m : following.values())
			if (m.containsKey(id))
				followers.add(m.get(id));
		o.put("profile_image", u.getString("picture")).put("statistics", new JSONObject().put("journals", stat(new ArrayList<Long>()))
				.put("bits", stat(posted)).put("dreams", stat(new ArrayList<Long>())).put("friends", stat(rel(friends, id).values()))
				.put("followers", stat(followers)).put("followings", stat(rel(following, id).values())));
		if (caller != null && !caller.equals(id))
			for (String f : FIELDS)
				if (!f.endsWith("name") && !members(u.getString(f + "_viewer_id")).contains(caller))
					o.put(f + "_viewer_id", "private").put(f, "");
		if (caller != null)
			o.put("friendship", new JSONObject().put("is_my_friend", rel(friends, caller).containsKey(id))
					.put("is_my_follower", rel(following, id).containsKey(caller)).put("i_am_following", rel(following, caller).containsKey(id)));
		return o;
	}

	JSONObject stat(Collection<Long> times) throws JSONException {
		int n = 0;
		for (long t : times)
			if (t > now - MONTH)
				n++;
		return new JSONObject().put("all", String.valueOf(times.size())).put("last_month", String.valueOf(n));
	}

	static JSONObject author(JSONObject u) throws JSONException {
		return new JSONObject().put("id", u.getString("id")).put("username", u.getString("username")).put("firstname", u.getString("firstname"))
				.put("lastname", u.getString("lastname")).put("picture", u.getString("picture"));
	}

	static String name(JSONObject u) throws JSONException {
		return u.getString("firstname") + " " + u.getString("lastname");
	}

	int unread(String user) throws JSONException {
		int n = 0;
		for (JSONObject o : notifications)
			if (o.getString("to").equals(user) && o.getString("viewed").equals("0"))
				n++;
		return n;
	}

	/** Keeps an uploaded "file" part under a new name (keeping its extension) and returns that name. */
	String store(Req r) {
		String n = r.names.get("file"), f = next() + (n.contains(".") ? n.substring(n.lastIndexOf('.')).toLowerCase() : "");
		files.put(f, r.data.get("file"));
		return f;
	}

	String next() {
		return String.valueOf(seq++);
	}

	Map<String, Long> rel(Map<String, Map<String, Long>> m, String user) {
		return m.computeIfAbsent(user, k -> new HashMap<>());
	}

	static JSONObject find(List<JSONObject> l, String value, String... key) throws JSONException {
		for (JSONObject o : l)
			if (o.getString(key.length > 0 ? key[0] : "id").equals(value))
				return o;
		return null;
	}

	static void copy(JSONObject from, JSONObject to) throws JSONException {
		for (Iterator<String> k = from.keys(); k.hasNext();) {
			String n = k.next();
			if (!n.equals("session"))
				to.put(n, from.get(n));
		}
	}

	static List<String> strings(JSONArray a) throws JSONException {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++)
			l.add(a.getString(i));
		return l;
	}

	static String str(JSONObject o, String k) throws JSONException {
		return o.isNull(k) ? "" : o.getString(k);
	}

	/** The page/limit window of a newest-first list. */
	static <T> List<T> slice(List<T> l, Req r) {
		int limit = Integer.parseInt(r.p("limit")), from = Math.min(l.size(), (Integer.parseInt(r.p("page")) - 1) * limit);
		return l.subList(from, Math.min(l.size(), from + limit));
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	/** Paging cursors keep milliseconds so that bits published in the same second stay apart. */
	static String stamp(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(t));
	}

	static long when(String q, long fallback) {
		try {
			return q.length() > 19 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(q).getTime()
					: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(q).getTime() + 999;
		} catch (Exception e) {
			return fallback;
		}
	}

	static JSONObject ok() {
		return new JSONObject(Map.of("success", true));
	}

	static JSONObject fail(String message) {
		return new JSONObject(Map.of("success", false, "message", message));
	}

	/** A request's params (form-urlencoded or multipart) and uploaded files by part name. */
	static class Req {
		final Map<String, List<String>> params = new HashMap<>();
		final Map<String, String> names = new HashMap<>();
		final Map<String, byte[]> data = new HashMap<>();

		Req(HttpExchange x) throws IOException {
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			int bi = ct.indexOf("boundary=");
			if (bi < 0) {
				for (String kv : new String(body, UTF_8).split("&"))
					if (!kv.isEmpty())
						add(URLDecoder.decode(kv.split("=", 2)[0], UTF_8), kv.contains("=") ? URLDecoder.decode(kv.split("=", 2)[1], UTF_8) : "");
				return;
			}
			String s = new String(body, ISO_8859_1), boundary = "--" + ct.substring(bi + 9).split(";")[0].replace("\"", "");
			for (String part : s.split(Pattern.quote(boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = NAME.matcher(part), f = FILE.matcher(part);
				if (h < 0 || !n.find())
					continue;
				byte[] v = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
				if (f.find() && f.start() < h) {
					names.put(n.group(1), f.group(1));
					data.put(n.group(1), v);
				} else
					add(n.group(1), new String(v, UTF_8));
			}
		}

		void add(String k, String v) {
			params.computeIfAbsent(k, key -> new ArrayList<>()).add(v);
		}

		String p(String k) {
			return params.containsKey(k) ? params.get(k).get(0) : null;
		}

		List<String> all(String k) {
			return params.getOrDefault(k, new ArrayList<String>());
		}

		JSONObject form() throws JSONException {
			JSONObject o = new JSONObject();
			for (String k : params.keySet())
				o.put(k, p(k));
			return o;
		}
	}
}
