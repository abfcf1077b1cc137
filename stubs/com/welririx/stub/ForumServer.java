/*
 * Runs an in-memory imitation of the forum's HTTP API on the loopback address, loading its
 * starting state from forum-data.json and, in seed, turning each stored age into an absolute time
 * in seconds before the listener starts. Each exchange is answered inside a lock on the server:
 * answer builds a Request from the Host header (which picks the city, falling back to the first
 * one), the query string, any form or multipart body, and the user named by a valid signed
 * mop_logon cookie. It then routes by path to the app_wap.php dispatcher, generated one-colour PNG
 * pictures, stored uploads or the registration page. The dispatcher switches on mod and do, and
 * most handlers return maps that Gson writes as JSON; forum/reply answers in plain text. Topics,
 * replies, users, notices, uploads and the tid and pid counters are shared state that the handlers
 * change in place. Paged lists take the page parameter, clamped to at least 1, and report
 * page_number as the item count divided by the page size, rounded up.
 */
package com.welririx.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the forum web server that the app calls (/app_wap.php?mod=..&do=..), which can't be
 * had. It keeps its state in memory, seeded from forum-data.json: cities (each forum on a
 * subdomain of forum.example, told apart by the request's Host), boards, topics with replies,
 * events, photo posts, users with passwords. It checks passwords, knows the user of a request only
 * from a valid mop_logon cookie, stores favourites, supports, sign-ins, joins, replies and new
 * posts with their pictures, and pages the lists that the app asks by page (page_number is the
 * number of pages). It also serves plain placeholder pictures, the avatars, the uploaded pictures
 * and a registration page.
 */
public class ForumServer {
	static final int PAGE_SIZE = 5;
	static final int JOIN_PAGE_SIZE = 5;
	static final int NOTICE_PAGE_SIZE = 10;
	/** The salt text the app's CookieUtil signs the login cookie with. */
	static final String SALT = "SALT_PLACEHOLDER";
	static final String FORUM_DOMAIN = ".forum.example";

	private final HttpServer http;
	private final Gson gson = new Gson();
	private final Data data;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextTid = 1000;
	private int nextPid = 1;

	/** The version record that mod=version answers; a test may change it. */
	public final Version version;

	static class Data {
		Version version;
		List<User> users;
		List<Smiley> smileys;
		List<String> activityTypes;
		List<Notice> notices;
		List<City> cities;
	}

	public static class Version {
		public String versionname;
		public String versioncode;
		public String url;
		public String log;
		public String citylist_change;
	}

	static class User {
		int uid;
		String name, password, gender, birthday, credit, mp, rank;
		int dayCount;
		transient LocalDate signedOn;
		Set<String> favorites = new LinkedHashSet<String>();
	}

	static class Smiley {
		String code, image;
	}

	static class Notice {
		int uid;
		String message;
		long ago, time;
	}

	static class City {
		String name, host, isHot;
		List<Board> columns, boards;
		List<Ad> ads;
		List<Topic> topics;
	}

	static class Board {
		String fid, name, fup;
	}

	static class Ad {
		String title, img, tid;
	}

	/** A topic, an event (kind "event") or a photo post (kind "photo"). */
	static class Topic {
		String tid, fid, kind, subject, message;
		int author;
		List<String> images = new ArrayList<String>();
		List<String> recommends = new ArrayList<String>();
		List<Reply> replies = new ArrayList<Reply>();
		long ago, time;
		// events
		String type, place, cost, gender, image;
		double startDays, endDays, closeDays;
		boolean closed;
		List<Integer> joined = new ArrayList<Integer>();
		long start, end, expiration;

		boolean isEvent() {
			return "event".equals(kind);
		}
	}

	static class Reply {
		int pid, author, support;
		String message;
		List<String> images = new ArrayList<String>();
		long ago, time;
		transient Set<Integer> supporters = new LinkedHashSet<Integer>();

		int supportCount() {
			return support + supporters.size();
		}
	}

	/** A part of a multipart body that holds a file. */
	static class Upload {
		String fileName;
		byte[] bytes;
	}

	/** An answer: status, type and body, and a Location for a redirect. */
	static class Response {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		String location;

		static Response text(String text) {
			Response r = new Response();
			r.type = "text/plain; charset=utf-8";
			r.body = text.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		static Response status(int status) {
			Response r = new Response();
			r.status = status;
			return r;
		}
	}

	/** What a request brings: its parameters, files, user, city and the base of its URLs. */
	static class Request {
		Map<String, String> params = new HashMap<String, String>();
		List<Upload> files = new ArrayList<Upload>();
		User user;
		City city;
		String base;

		String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(get("page")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}
	}

	private ForumServer(int port) throws IOException {
		InputStream in = ForumServer.class.getResourceAsStream("/forum-data.json");
		data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
		in.close();
		version = data.version;
		seed();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/** Starts a server on the loopback port given, or on a free one for 0. */
	public static ForumServer start(int port) throws IOException {
		return new ForumServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The address of a host name on this server, e.g. "trial.example:40123". */
	public String address(String host) {
		return host + ":" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ForumServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Forum server on 127.0.0.1:" + server.getPort());
	}

	private void seed() {
		long now = now();
		for (Notice notice : data.notices) {
			notice.time = now - notice.ago;
		}
		for (City city : data.cities) {
			for (Topic topic : city.topics) {
				topic.time = now - topic.ago;
				for (Reply reply : topic.replies) {
					reply.pid = nextPid++;
					reply.time = now - reply.ago;
				}
				if (topic.isEvent()) {
					long minute = now / 60 * 60;
					topic.start = minute + (long) (topic.startDays * 86400);
					topic.end = topic.endDays == 0 ? 0 : minute + (long) (topic.endDays * 86400);
					topic.expiration = minute + (long) (topic.closeDays * 86400);
				}
			}
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Response response;
		try {
			synchronized (this) {
				response = answer(exchange);
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = Response.status(500);
		}
		if (response.location != null) {
			exchange.getResponseHeaders().set("Location", response.location);
		}
		exchange.getResponseHeaders().set("Content-Type", response.type);
		byte[] body = response.body == null ? new byte[0] : response.body;
		exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Response answer(HttpExchange exchange) throws Exception {
		Request request = new Request();
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "localhost:" + getPort() : host;
		request.base = "http://" + host;
		String hostName = host.replaceAll(":\\d+$", "");
		request.city = cityOf(hostName);
		parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
		if ("POST".equals(exchange.getRequestMethod())) {
			readBody(exchange, request);
		}
		request.user = userOf(exchange.getRequestHeaders().get("Cookie"));

		String path = exchange.getRequestURI().getPath();
		if (path.equals("/app_wap.php")) {
			return api(request);
		} else if (path.startsWith("/img/") && path.endsWith(".png")) {
			return picture(path.substring(5, path.length() - 4));
		} else if (path.equals("/avatar.php")) {
			return picture("avatar" + request.get("uid"));
		} else if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
			Response r = new Response();
			r.type = "application/octet-stream";
			r.body = uploads.get(path.substring(8));
			return r;
		} else if (path.equals("/mobile/html/register-app.html")) {
			return register(hostName, request);
		}
		return Response.status(404);
	}

	private City cityOf(String hostName) {
		for (City city : data.cities) {
			if (hostName.equals(city.host + FORUM_DOMAIN)) {
				return city;
			}
		}
		return data.cities.get(0);
	}

	// ------------------------------------------------------------------ the API

	private Response api(Request r) throws Exception {
		String mod = r.get("mod");
		String action = r.get("do");
		switch (mod + "/" + action) {
		case "version/":
			return json(version);
		case "citylist/":
			return json(cityList());
		case "advertisement/":
			return json(ads(r));
		case "user/login":
			return json(login(r));
		case "forum/forumlist":
			return json(boards(r.city.boards, null));
		case "forum/column":
			return json(r.params.containsKey("fup") ? boards(r.city.boards, r.get("fup"))
					: boards(r.city.columns, null));
		case "forum/home_thread":
			return json(homeThreads(r));
		case "forum/threadlist":
			return json(threadList(r));
		case "forum/viewthread":
			return viewThread(r);
		case "forum/editor_recommends":
			return json(recommends(r));
		case "forum/hot_comments":
			return json(hotComments(r));
		case "forum/comments":
			return json(comments(r));
		case "forum/support":
			return json(status(support(r)));
		case "forum/favorite":
		case "forum/unfavorite":
		case "forum/is_favorite":
			return json(status(favorite(r, action)));
		case "forum/smileylist":
			return json(smileys(r));
		case "forum/reply":
			return Response.text(reply(r));
		case "forum/newthread":
			return json(newThread(r));
		case "activity/newactivity":
			return json(newActivity(r));
		case "activity/activity_type":
			return json(data.activityTypes);
		case "activity/getlist":
			return json(eventList(r));
		case "activity/myjoin":
			return json(myJoin(r));
		case "activity/detail":
			return eventDetail(r);
		case "activity/joinlist":
			return json(joinList(r));
		case "activity/join":
			return json(status(join(r)));
		case "shw/getlist":
			return json(photoList(r, null));
		case "shw/detail":
			return photoDetail(r);
		case "shw/relevant":
			return json(photoList(r, r.get("pid")));
		case "home/notice":
			return json(notices(r));
		case "home/myfavorite":
			return json(myFavorites(r));
		case "home/mythread":
			return json(myThreads(r));
		case "home/myreply":
			return json(myReplies(r));
		case "home/my":
			return json(r.user == null ? status("error:not login") : profile(r.user));
		case "home/attendance_number":
			return json(r.user == null ? status("error:not login") : attendance(r.user));
		case "home/daily_attendance":
			return json(status(signIn(r.user)));
		default:
			return Response.status(404);
		}
	}

	private List<Map<String, Object>> cityList() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (City city : data.cities) {
			list.add(map("name", city.name, "domain", address(city.host + FORUM_DOMAIN), "isHot", city.isHot));
		}
		return list;
	}

	private List<Map<String, Object>> ads(Request r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Ad ad : r.city.ads) {
			list.add(map("title", ad.title, "img", url(r, ad.img), "tid", ad.tid));
		}
		return list;
	}

	private Map<String, Object> login(Request r) {
		for (User user : data.users) {
			if (user.name.equals(r.get("username")) && user.password.equals(r.get("password"))) {
				return map("status", "success", "uid", String.valueOf(user.uid));
			}
		}
		return map("status", "error:user or password error", "uid", "");
	}

	private List<Map<String, Object>> boards(List<Board> boards, String fup) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Board board : boards) {
			if (fup == null || fup.equals(board.fup)) {
				list.add(map("fid", board.fid, "name", board.name));
			}
		}
		return list;
	}

	/** The newest topics of a board, newest first. */
	private List<Topic> boardTopics(City city, String fid) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic topic : city.topics) {
			if (fid.equals(topic.fid)) {
				list.add(topic);
			}
		}
		sortNewestFirst(list);
		return list;
	}

	private static void sortNewestFirst(List<Topic> list) {
		Collections.sort(list, (a, b) -> Long.compare(b.time, a.time));
	}

	private List<Map<String, Object>> homeThreads(Request r) {
		List<Topic> topics = boardTopics(r.city, r.get("fid"));
		return topicItems(r, topics.subList(0, Math.min(PAGE_SIZE, topics.size())));
	}

	private Map<String, Object> threadList(Request r) {
		return topicPage(r, boardTopics(r.city, r.get("fid")));
	}

	private Map<String, Object> topicPage(Request r, List<Topic> topics) {
		return map("page_number", pages(topics.size(), PAGE_SIZE), "threadlist",
				topicItems(r, page(topics, r.page(), PAGE_SIZE)));
	}

	private List<Map<String, Object>> topicItems(Request r, List<Topic> topics) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Topic topic : topics) {
			List<String> images = urls(r, topic.images);
			list.add(map("tid", topic.tid, "fid", topic.fid, "subject", topic.subject,
					"authorName", userName(topic.author), "repliesCount", String.valueOf(topic.replies.size()),
					"pic", images.isEmpty() ? "" : images.get(0),
					"imagesList", images.subList(0, Math.min(3, images.size())),
					"anActivity", topic.isEvent()));
		}
		return list;
	}

	private Response viewThread(Request r) {
		Topic topic = topic(r.get("tid"));
		if (topic == null) {
			return Response.status(404);
		}
		return json(map("tid", topic.tid, "fid", topic.fid, "subject", topic.subject,
				"authorId", String.valueOf(topic.author), "authorName", userName(topic.author),
				"dateline", String.valueOf(topic.time), "message", topic.message,
				"repliesCount", String.valueOf(topic.replies.size()), "imagesList", urls(r, topic.images),
				"anActivity", topic.isEvent()));
	}

	private List<Map<String, Object>> recommends(Request r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Topic topic = topic(r.get("pid"));
		if (topic != null) {
			for (String tid : topic.recommends) {
				Topic recommend = topic(tid);
				if (recommend != null) {
					List<String> images = urls(r, recommend.images);
					list.add(map("tid", recommend.tid, "subject", recommend.subject, "pic",
							images.isEmpty() ? "" : images.get(0)));
				}
			}
		}
		return list;
	}

	/** The three most supported replies that have any support. */
	private Map<String, Object> hotComments(Request r) {
		List<Reply> hot = new ArrayList<Reply>();
		Topic topic = topic(r.get("tid"));
		if (topic != null) {
			for (Reply reply : topic.replies) {
				if (reply.supportCount() > 0) {
					hot.add(reply);
				}
			}
		}
		Collections.sort(hot, (a, b) -> b.supportCount() - a.supportCount());
		hot = hot.subList(0, Math.min(3, hot.size()));
		return map("page_number", hot.isEmpty() ? 0 : 1, "page", 1, "comments", replyItems(r, hot));
	}

	private Map<String, Object> comments(Request r) {
		Topic topic = topic(r.get("tid"));
		List<Reply> replies = topic == null ? new ArrayList<Reply>() : topic.replies;
		return map("page_number", pages(replies.size(), PAGE_SIZE), "page", r.page(), "comments",
				replyItems(r, page(replies, r.page(), PAGE_SIZE)));
	}

	private List<Map<String, Object>> replyItems(Request r, List<Reply> replies) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Reply reply : replies) {
			list.add(map("pid", String.valueOf(reply.pid), "authorId", String.valueOf(reply.author),
					"authorName", userName(reply.author), "message", reply.message,
					"dateline", String.valueOf(reply.time), "support", reply.supportCount(),
					"images", urls(r, reply.images)));
		}
		return list;
	}

	private String support(Request r) {
		if (r.user == null) {
			return "error:not login";
		}
		for (City city : data.cities) {
			for (Topic topic : city.topics) {
				for (Reply reply : topic.replies) {
					if (String.valueOf(reply.pid).equals(r.get("pid"))) {
						return reply.supporters.add(r.user.uid) ? "success" : "error:is supported";
					}
				}
			}
		}
		return "error:not tid";
	}

	private String favorite(Request r, String action) {
		if (r.user == null) {
			return "error:no login";
		}
		String tid = r.get("tid");
		if (topic(tid) == null) {
			return "error:not tid";
		}
		if (action.equals("is_favorite")) {
			return r.user.favorites.contains(tid) ? "yes" : "no";
		} else if (action.equals("favorite")) {
			return r.user.favorites.add(tid) ? "success" : "error:is favorited";
		}
		return r.user.favorites.remove(tid) ? "success" : "error:not favorited";
	}

	private List<Map<String, Object>> smileys(Request r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Smiley smiley : data.smileys) {
			list.add(map("code", smiley.code, "image", url(r, smiley.image)));
		}
		return list;
	}

	/** Answers plain text: "success", or "error:..." as the app compares it. */
	private String reply(Request r) {
		if (r.user == null) {
			return "error:no login";
		}
		Topic topic = topic(r.get("tid"));
		if (topic == null) {
			return "error:not tid";
		}
		if (!md5(topic.tid + r.user.uid).equals(r.get("hash"))) {
			return "error:hash";
		}
		if (r.get("message").trim().isEmpty() && r.files.isEmpty()) {
			return "error:empty";
		}
		Reply reply = new Reply();
		reply.pid = nextPid++;
		reply.author = r.user.uid;
		reply.message = r.get("message");
		reply.images = save(r.files);
		reply.time = now();
		topic.replies.add(reply);
		if (topic.author != r.user.uid) {
			Notice notice = new Notice();
			notice.uid = topic.author;
			notice.time = reply.time;
			notice.message = r.user.name + " 回复了您的帖子<b>" + topic.subject + "</b>";
			data.notices.add(notice);
		}
		return "success";
	}

	private Map<String, Object> newThread(Request r) {
		if (r.user == null) {
			return status("error:not login");
		}
		String fid = r.get("fid");
		if (r.city.boards.stream().noneMatch(board -> board.fid.equals(fid))) {
			return status("error:not fid");
		}
		if (!md5(fid + r.user.uid).equals(r.get("hash"))) {
			return status("error:hash");
		}
		int length = r.get("subject").trim().length();
		if (length < 5 || length > 40) {
			return status("error:subject");
		}
		Topic topic = newTopic(r);
		topic.fid = fid;
		return map("status", "success", "tid", topic.tid);
	}

	private Map<String, Object> newActivity(Request r) throws Exception {
		if (r.user == null) {
			return status("error:not login");
		}
		if (!md5(r.get("type") + r.user.uid).equals(r.get("hash"))) {
			return status("error:hash");
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long start = format.parse(r.get("starttimefrom")).getTime() / 1000;
		long end = r.get("starttimeto").isEmpty() ? 0 : format.parse(r.get("starttimeto")).getTime() / 1000;
		if (end != 0 && end < start) {
			return status("error:time");
		}
		Topic topic = newTopic(r);
		topic.kind = "event";
		topic.type = r.get("type");
		topic.place = r.get("place");
		topic.cost = r.get("cost").isEmpty() ? "0" : r.get("cost");
		topic.gender = r.get("gender");
		topic.start = start;
		topic.end = end;
		topic.expiration = start;
		topic.image = topic.images.isEmpty() ? "" : topic.images.get(0);
		return map("status", "success", "tid", topic.tid);
	}

	private Topic newTopic(Request r) {
		Topic topic = new Topic();
		topic.tid = String.valueOf(nextTid++);
		topic.author = r.user.uid;
		topic.subject = r.get("subject");
		topic.message = r.get("message");
		topic.images = save(r.files);
		topic.time = now();
		r.city.topics.add(topic);
		return topic;
	}

	/** Keeps uploaded pictures; their names are the paths they are served under. */
	private List<String> save(List<Upload> files) {
		List<String> names = new ArrayList<String>();
		for (Upload file : files) {
			String name = uploads.size() + 1 + "_" + file.fileName.replaceAll("[^\\w.]", "_");
			uploads.put(name, file.bytes);
			names.add("/upload/" + name);
		}
		return names;
	}

	/** The tids the user has favourited. */
	public synchronized Set<String> favorites(String userName) {
		return new LinkedHashSet<String>(user(userName).favorites);
	}

	private List<Topic> events(City city) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic topic : city.topics) {
			if (topic.isEvent()) {
				list.add(topic);
			}
		}
		sortNewestFirst(list);
		return list;
	}

	/**
	 * Events whose start lies within a week (time_type 1) or a month (2) of now, whose subject
	 * holds key_word and whose type is class, each when given.
	 */
	private Map<String, Object> eventList(Request r) {
		long range = "1".equals(r.get("time_type")) ? 7 * 86400L : "2".equals(r.get("time_type")) ? 30 * 86400L : 0;
		long now = now();
		List<Topic> list = new ArrayList<Topic>();
		for (Topic event : events(r.city)) {
			if ((range == 0 || Math.abs(event.start - now) <= range)
					&& event.subject.contains(r.get("key_word").trim())
					&& (r.get("class").isEmpty() || r.get("class").equals(event.type))) {
				list.add(event);
			}
		}
		return eventPage(r, list);
	}

	private Map<String, Object> myJoin(Request r) {
		List<Topic> list = new ArrayList<Topic>();
		if (r.user != null) {
			for (Topic event : events(r.city)) {
				if (event.joined.contains(r.user.uid)) {
					list.add(event);
				}
			}
		}
		return eventPage(r, list);
	}

	private Map<String, Object> eventPage(Request r, List<Topic> events) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Topic event : page(events, r.page(), PAGE_SIZE)) {
			list.add(eventItem(r, event));
		}
		return map("page_number", pages(events.size(), PAGE_SIZE), "activity", list);
	}

	private Map<String, Object> eventItem(Request r, Topic event) {
		long now = now();
		String state = event.closed ? "已关闭" : event.expiration < now ? "报名截止" : "报名中";
		String image = url(r, event.image);
		return map("tid", event.tid, "subject", event.subject, "className", event.type,
				"startTime", String.valueOf(event.start), "endTime", String.valueOf(event.end),
				"expirationTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(event.expiration * 1000)),
				"gender", event.gender, "isAttend", r.user != null && event.joined.contains(r.user.uid) ? "1" : "0",
				"image", image, "pic", image, "applyNumber", String.valueOf(event.joined.size()),
				"place", event.place, "moneyCost", event.cost, "state", state, "flag", state.equals("报名中"),
				"message", event.message);
	}

	private Response eventDetail(Request r) {
		Topic event = topic(r.get("tid"));
		if (event == null || !event.isEvent()) {
			return Response.status(404);
		}
		return json(eventItem(r, event));
	}

	private Map<String, Object> joinList(Request r) {
		Topic event = topic(r.get("tid"));
		List<Integer> joined = event == null || !event.isEvent() ? new ArrayList<Integer>() : event.joined;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Integer uid : page(joined, r.page(), JOIN_PAGE_SIZE)) {
			list.add(map("userId", String.valueOf(uid), "userName", userName(uid)));
		}
		return map("page_number", pages(joined.size(), JOIN_PAGE_SIZE), "activity", list);
	}

	private String join(Request r) {
		if (r.user == null) {
			return "error:no login";
		}
		Topic event = topic(r.get("tid"));
		if (event == null || !event.isEvent()) {
			return "error:not is activity";
		} else if (event.closed) {
			return "error:activity_stop";
		} else if (event.joined.contains(r.user.uid)) {
			return "error:is applied";
		} else if (event.expiration < now()) {
			return "error:registration finish";
		}
		event.joined.add(r.user.uid);
		return "success";
	}

	/** The photo posts of the city, or up to three others than the one given. */
	private List<Map<String, Object>> photoList(Request r, String except) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Topic photo : r.city.topics) {
			if ("photo".equals(photo.kind) && !photo.tid.equals(except)
					&& (except == null || list.size() < 3)) {
				list.add(map("tid", photo.tid, "title", photo.subject, "picURL", url(r, photo.images.get(0))));
			}
		}
		return list;
	}

	private Response photoDetail(Request r) {
		Topic photo = topic(r.get("tid"));
		if (photo == null) {
			return Response.status(404);
		}
		return json(map("img", urls(r, photo.images), "subject", photo.subject, "message", photo.message));
	}

	private Map<String, Object> notices(Request r) {
		List<Notice> list = new ArrayList<Notice>();
		if (r.user != null) {
			for (Notice notice : data.notices) {
				if (notice.uid == r.user.uid) {
					list.add(notice);
				}
			}
		}
		Collections.sort(list, (a, b) -> Long.compare(b.time, a.time));
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (Notice notice : page(list, r.page(), NOTICE_PAGE_SIZE)) {
			items.add(map("uid", String.valueOf(notice.uid), "dateline", String.valueOf(notice.time),
					"message", notice.message));
		}
		return map("page_number", pages(list.size(), NOTICE_PAGE_SIZE), "message", items);
	}

	private Map<String, Object> myFavorites(Request r) {
		List<Topic> list = new ArrayList<Topic>();
		if (r.user != null) {
			for (String tid : r.user.favorites) {
				list.add(0, topic(tid));
			}
		}
		return topicPage(r, list);
	}

	private Map<String, Object> myThreads(Request r) {
		List<Topic> list = new ArrayList<Topic>();
		for (Topic topic : r.city.topics) {
			if (r.user != null && topic.author == r.user.uid) {
				list.add(topic);
			}
		}
		sortNewestFirst(list);
		return topicPage(r, list);
	}

	/** The topics the user replied to, the latest reply first. */
	private Map<String, Object> myReplies(Request r) {
		Map<Topic, Long> latest = new HashMap<Topic, Long>();
		for (Topic topic : r.city.topics) {
			for (Reply reply : topic.replies) {
				if (r.user != null && reply.author == r.user.uid) {
					latest.merge(topic, reply.time, Math::max);
				}
			}
		}
		List<Topic> list = new ArrayList<Topic>(latest.keySet());
		Collections.sort(list, (a, b) -> Long.compare(latest.get(b), latest.get(a)));
		return topicPage(r, list);
	}

	private Map<String, Object> profile(User user) {
		return map("userId", String.valueOf(user.uid), "userName", user.name, "credit", user.credit,
				"mp", user.mp, "rank", user.rank, "gender", user.gender, "birthday", user.birthday);
	}

	private Map<String, Object> attendance(User user) {
		return map("dayCount", String.valueOf(user.dayCount), "alreadyAttendance",
				LocalDate.now().equals(user.signedOn) ? "yes" : "no");
	}

	private String signIn(User user) {
		if (user == null) {
			return "error:not login";
		} else if (LocalDate.now().equals(user.signedOn)) {
			return "error:already attendance";
		}
		user.signedOn = LocalDate.now();
		user.dayCount++;
		return "success";
	}

	// ------------------------------------------------------------------ registration

	/**
	 * register.example shows the form; its POST makes the account and ends on the sign-up address
	 * with the new name, which the app watches for. signup.example shows the end page.
	 */
	private Response register(String hostName, Request r) throws Exception {
		String message = "";
		if (hostName.startsWith("signup.")) {
			return html("<p>注册成功：" + escape(r.get("username")) + "</p>");
		} else if (!r.get("username").isEmpty()) {
			String name = r.get("username").trim();
			if (r.get("password").isEmpty()) {
				message = "请输入密码";
			} else if (user(name) != null) {
				message = "用户名已存在";
			} else {
				User user = new User();
				user.uid = data.users.size() + 1;
				user.name = name;
				user.password = r.get("password");
				user.gender = "0";
				user.birthday = "0";
				user.credit = "0";
				user.mp = "0";
				user.rank = "新手上路";
				data.users.add(user);
				Response redirect = Response.status(302);
				redirect.location = "http://signup.example/mobile/html/register-app.html?username="
						+ URLEncoder.encode(name, "UTF-8");
				return redirect;
			}
		}
		return html("<form method=\"post\"><p>" + escape(message) + "</p>"
				+ "<p>用户名 <input name=\"username\"></p><p>密码 <input name=\"password\" type=\"password\"></p>"
				+ "<p><input type=\"submit\" value=\"注册\"></p></form>");
	}

	private static Response html(String body) {
		Response r = Response.text("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>注册</title></head><body>"
				+ body + "</body></html>");
		r.type = "text/html; charset=utf-8";
		return r;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ------------------------------------------------------------------ helpers

	private Topic topic(String tid) {
		for (City city : data.cities) {
			for (Topic topic : city.topics) {
				if (topic.tid.equals(tid)) {
					return topic;
				}
			}
		}
		return null;
	}

	private User user(String name) {
		for (User user : data.users) {
			if (user.name.equals(name)) {
				return user;
			}
		}
		return null;
	}

	private String userName(int uid) {
		for (User user : data.users) {
			if (user.uid == uid) {
				return user.name;
			}
		}
		return "";
	}

	/** The user whose mop_logon cookie, uid|name|name|time|MD5 signed with the salt, is valid. */
	private User userOf(List<String> cookieHeaders) throws Exception {
		if (cookieHeaders == null) {
			return null;
		}
		for (String header : cookieHeaders) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals("mop_logon")) {
					String value = URLDecoder.decode(pair[1].replace("\"", ""), "GBK");
					String[] parts = value.split("\\|");
					if (parts.length != 5) {
						return null;
					}
					String signed = value.substring(0, value.lastIndexOf('|') + 1);
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					String expected = hex(md5.digest((signed + SALT).getBytes("GBK"))).toUpperCase();
					User user = user(parts[1]);
					if (expected.equals(parts[4]) && user != null && String.valueOf(user.uid).equals(parts[0])) {
						return user;
					}
					return null;
				}
			}
		}
		return null;
	}

	static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static int pages(int count, int size) {
		return (count + size - 1) / size;
	}

	private static <T> List<T> page(List<T> list, int page, int size) {
		int from = Math.min(list.size(), (page - 1) * size);
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + size)));
	}

	private static String url(Request r, String name) {
		if (name == null || name.isEmpty()) {
			return "";
		}
		return r.base + (name.startsWith("/") ? name : "/img/" + name + ".png");
	}

	private static List<String> urls(Request r, List<String> names) {
		List<String> list = new ArrayList<String>();
		for (String name : names) {
			list.add(url(r, name));
		}
		return list;
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static Map<String, Object> status(String status) {
		return map("status", status);
	}

	private Response json(Object value) {
		Response r = new Response();
		r.body = gson.toJson(value).getBytes(StandardCharsets.UTF_8);
		return r;
	}

	private static void parseQuery(String query, Map<String, String> params) throws Exception {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty()) {
				params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
	}

	/** Form fields into the parameters (multipart text fields arrive URL-encoded), files apart. */
	private static void readBody(HttpExchange exchange, Request request) throws Exception {
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null) {
			return;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
			return;
		}
		if (!type.startsWith("multipart/form-data")) {
			return;
		}
		byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headersStart = start + boundary.length + 2;
			int next = indexOf(body, boundary, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=\"")) {
				Upload upload = new Upload();
				upload.fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
				upload.bytes = content;
				request.files.add(upload);
			} else {
				request.params.put(name, URLDecoder.decode(new String(content, StandardCharsets.UTF_8), "UTF-8"));
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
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

	// ------------------------------------------------------------------ placeholder pictures

	/** A plain picture of one colour, chosen by the name, as a PNG. */
	private static Response picture(String name) throws IOException {
		int w = 160, h = 120;
		int rgb = 0x303030 | (name.hashCode() * 0x9E3779B1 & 0xC0C0C0);
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (w * 3 + 1) + 1 + x * 3;
				raw[i] = (byte) (rgb >> 16);
				raw[i + 1] = (byte) (rgb >> 8);
				raw[i + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buffer, 0, deflater.deflate(buffer));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", idat.toByteArray());
		chunk(png, "IEND", new byte[0]);
		Response r = new Response();
		r.type = "image/png";
		r.body = png.toByteArray();
		return r;
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] typeBytes = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(typeBytes);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
