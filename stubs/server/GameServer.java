/*
 * Stand-in for the game's server (the real one is not part of the project), for tests and local
 * runs. TCP on 127.0.0.1:18090: pushes "/svr mask K" on connect, unmasks each "/cmd a b" line and
 * answers it once, in order, as "/svr cmd values", serving and changing the small world in
 * world.json. HTTP on 127.0.0.1:18080: the server list, the version check, the SNS account check,
 * avatar upload, avatars and home pages, a translator that only marks the text, the forum page, HTC
 * Play Plus' payment callback (never paid), "ok" for other URLs.
 * startCross starts a second one on 127.0.0.1:6090, a cross-battle server over cross.json's small
 * world (teams, towers, bases), which the first one's server list names second.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.node.TextNode;

/** The stand-in server: start()/stop() for tests, main() to run it alone. */
public class GameServer {
	public static final int PORT = 18090, HTTP_PORT = 18080;
	/** The cross-battle server's TCP port (the client counts ports 6001..7998 as cross-battle servers). */
	public static final int CROSS_PORT = 6090;
	static final ObjectMapper M = new ObjectMapper();
	static final String[] RES = { "wood", "clay", "iron", "food" };
	static final Random RND = new Random();
	static {
		M.configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
	}
	final int port, httpPort;
	final List<Conn> conns = new CopyOnWriteArrayList<Conn>();
	ObjectNode w;
	ServerSocket ss;
	HttpServer http;
	int nextId = 1000;
	/** Tiles across the map: 802, or a cross-battle world's mapSize. */
	int size = 802;
	/** This one is a cross-battle server: world.json with cross.json's lists in place of its own. */
	boolean battle;
	/** The cross-battle server this one lists second (startCross), or null. */
	GameServer cross;

	public GameServer(int port, int httpPort) {
		this.port = port;
		this.httpPort = httpPort;
	}

	/** A list of the world's state (cities, favs, trades, ...), for tests to see what commands changed. */
	public synchronized ArrayNode state(String k) { return L(k); }

	public static void main(String[] args) throws Exception {
		GameServer s = new GameServer(PORT, HTTP_PORT);
		s.start();
		s.startCross();
		System.out.println("stand-in server: tcp 127.0.0.1:" + PORT + ", http 127.0.0.1:" + HTTP_PORT + "; cross-battle server: tcp 127.0.0.1:" + CROSS_PORT);
		Thread.currentThread().join();
	}

	public void start() throws IOException {
		w = load();
		ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			while (!ss.isClosed())
				try {
					Conn c = new Conn(ss.accept());
					conns.add(c);
					c.start();
				} catch (IOException e) {
				}
		}, "stand-in server");
		t.setDaemon(true);
		t.start();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
		http.createContext("/", this::http);
		http.start();
	}

	/** Starts the cross-battle server beside this one (its HTTP, unused, on a free port); this one's server list names it. */
	public GameServer startCross() throws IOException {
		cross = new GameServer(CROSS_PORT, 0);
		cross.battle = true;
		cross.start();
		return cross;
	}

	public void stop() {
		if (cross != null) cross.stop();
		try { ss.close(); } catch (IOException e) { }
		for (Conn c : conns) c.close();
		http.stop(0);
	}

	void http(HttpExchange x) throws IOException {
		String p = x.getRequestURI().getPath(), b = "ok";
		if (p.endsWith("/serverlist"))
			b = "[{\"svrId\":1,\"name\":\"Local\",\"ip\":\"127.0.0.1\",\"port\":" + port
					+ ",\"capacity\":10,\"payType\":1,\"playerNums\":3,\"onlineNums\":0,\"language\":\"1\",\"cfg\":\"z=1,b=1\",\"status\":1}]";
		else if (p.endsWith("/version"))
			b = "1\nhttp://127.0.0.1:" + httpPort + "/app.apk";
		else if (p.endsWith("/VerifyUser.aspx") || p.endsWith("/UploadAvatar.ashx"))
			b = sns(x, p.endsWith("/VerifyUser.aspx"));
		else if (p.endsWith("/avatar.ashx")) {
			avatar(x);
			return;
		} else if (p.endsWith("/h.aspx"))
			b = home(x);
		else if (p.endsWith("/Translate")) // no translator: the text marked with the target language
			b = "<string xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/\">"
					+ xml("[" + param(x.getRequestURI().getRawQuery(), "to") + "] " + param(x.getRequestURI().getRawQuery(), "text")) + "</string>";
		else if (p.endsWith("/forum"))
			b = forum(x);
		else if (p.endsWith("/htcCallback.aspx")) // HTC Play Plus never paid: "0", the HTC balance is too low
			b = "0";
		if (cross != null && p.endsWith("/serverlist"))
			b = b.substring(0, b.length() - 1) + ",{\"svrId\":2,\"name\":\"Cross battle\",\"ip\":\"127.0.0.1\",\"port\":" + cross.port + ",\"capacity\":10,\"payType\":1,\"playerNums\":"
					+ cross.state("users").size() + ",\"onlineNums\":0,\"language\":\"1\",\"cfg\":\"\",\"status\":1}]";
		byte[] d = b.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(200, d.length);
		x.getResponseBody().write(d);
		x.close();
	}

	/**
	 * The SNS site: the account check (a user's name and password MD5) answers "ok" and opens a session
	 * (cookie); the upload keeps the image of the session's user as "_avatar".
	 */
	synchronized String sns(HttpExchange x, boolean verify) throws IOException {
		byte[] d = x.getRequestBody().readAllBytes();
		if (verify) {
			String f = new String(d, StandardCharsets.UTF_8);
			ObjectNode u = user(param(f, "account"));
			if (u == null || !u.get("_pwd").asText().equalsIgnoreCase(param(f, "password"))) return "err";
			x.getResponseHeaders().add("Set-Cookie", "sns=" + set(u, "_sns", rnd(16)).get("_sns").asText());
			return "ok";
		}
		String c = String.valueOf(x.getRequestHeaders().getFirst("Cookie")), m = new String(d, StandardCharsets.ISO_8859_1);
		int from = m.indexOf("\r\n\r\n") + 4, to = m.lastIndexOf("\r\n--");
		for (ObjectNode u : all("users", null, 0))
			if (u.has("_sns") && c.contains("sns=" + u.get("_sns").asText()) && from > 3 && to > from) {
				u.put("_avatar", Arrays.copyOfRange(d, from, to));
				return "ok";
			}
		return "err";
	}

	/** The SNS avatar of user u: the image the upload kept, none (404) for a user without one. */
	synchronized void avatar(HttpExchange x) throws IOException {
		ObjectNode u = user(param(x.getRequestURI().getRawQuery(), "u"));
		byte[] d = u != null && u.has("_avatar") ? u.get("_avatar").getBinaryValue() : null;
		x.sendResponseHeaders(d != null ? 200 : 404, d != null ? d.length : -1);
		if (d != null) x.getResponseBody().write(d);
		x.close();
	}

	/** The SNS home page of user u: a plain page of that player. */
	synchronized String home(HttpExchange x) {
		ObjectNode u = user(param(x.getRequestURI().getRawQuery(), "u"));
		x.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		return "<html><body><h1>" + xml(u.get("username").asText()) + "</h1><p>" + xml(u.get("rankName").asText()) + ", "
				+ u.get("culturePoints").asInt() + " culture points</p><p>" + xml(u.get("describe").asText()) + "</p></body></html>";
	}

	/** The forum: a plain page of the world messages. */
	synchronized String forum(HttpExchange x) {
		x.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
		StringBuilder b = new StringBuilder("<html><body><h1>Forum</h1>");
		for (ObjectNode m : all("wmsgs", null, 0)) b.append("<p>").append(xml(m.get("username").asText() + ": " + m.get("content").asText())).append("</p>");
		return b.append("</body></html>").toString();
	}

	/** The URL-decoded value of key k in a query or form ("" when absent). */
	static String param(String q, String k) {
		for (String kv : (q == null ? "" : q).split("&"))
			if (kv.startsWith(k + "=")) return URLDecoder.decode(kv.substring(k.length() + 1), StandardCharsets.UTF_8);
		return "";
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** One client connection: its mask key, server key and logged-in user. */
	class Conn extends Thread {
		final Socket s;
		final String mask = rnd(8);
		Writer out;
		String key;
		ObjectNode u;

		Conn(Socket s) {
			this.s = s;
			setDaemon(true);
		}

		public void run() {
			try {
				out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
				send("mask", mask);
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
				for (String l; (l = in.readLine()) != null;) {
					l = xor(l, mask).trim();
					if (l.length() < 2 || l.charAt(0) != '/') continue;
					int sp = l.indexOf(' ');
					String n = (sp < 0 ? l.substring(1) : l.substring(1, sp)).toLowerCase(), r = sp < 0 ? "" : l.substring(sp + 1).trim(), v;
					String[] a = r.isEmpty() ? new String[0] : r.startsWith("{") || r.startsWith("[") ? new String[] { r } : r.split(" ", -1);
					synchronized (GameServer.this) {
						try {
							v = answer(this, n, a);
						} catch (Exception e) {
							e.printStackTrace();
							v = "err -1";
						}
					}
					if (v != null) send(n.equals("map2") ? "map" : n, v);
				}
			} catch (IOException e) {
			} finally {
				close();
			}
		}

		synchronized void send(String n, String v) throws IOException {
			out.write("/svr " + n + " " + v + "\r\n");
			out.flush();
		}

		void close() {
			conns.remove(this);
			try { s.close(); } catch (IOException e) { }
		}
	}

	/** Pushes a line to the other connections of one user (from null: to all of them; uid 0: of every user). */
	void push(Conn from, int uid, String n, String v) {
		for (Conn c : conns)
			if (c != from && c.u != null && (uid == 0 || c.u.get("userID").asInt() == uid))
				try { c.send(n, v); } catch (IOException e) { }
	}

	/** The reply values of one command (null when the reply went out under another name). */
	String answer(Conn c, String n, String[] a) throws Exception {
		int a0 = a.length > 0 ? num(a[0]) : 0, a1 = a.length > 1 ? num(a[1]) : 0, a2 = a.length > 2 ? num(a[2]) : 0;
		switch (n) {
		case "getkey": return c.key = rnd(16);
		case "login": return login(c, a);
		case "userexists": return String.valueOf(user(a[0]) != null);
		case "createuser": // name, md5, e-mail, tribe ("country"), ip, locale, platform
			if (user(a[0]) != null) return "err -79";
			newUser(a[0], a[1].toUpperCase(), null, a[2]);
			return autocreate(a[0], a[1], num(a[3]));
		case "autocreateuser": return autocreate(a[0], a[1], a2);
		case "b_teampoints": return points();
		case "b_jointeam": return join(a);
		case "pfinfo": return pfinfo(c, a);
		case "servertime": return date(now());
		}
		ObjectNode u = c.u, x;
		if (u == null) {
			c.send("noauthenticate", "0");
			return null;
		}
		tick();
		int uid = u.get("userID").asInt(), cur = u.get("currentCity").asInt();
		ObjectNode city = one("cities", "tileID", cur);
		ArrayNode r = M.createArrayNode();
		switch (n) {
		// login chain, city and buildings
		case "userinfo": return (x = a.length > 0 ? user(a[0]) : u) == null ? "err -1" : j(pub(x));
		case "battleteams":
			for (ObjectNode t : all("teams", null, 0)) r.add(set(copy(t), "myTeam", t.get("teamID").asInt() == u.path("_team").asInt() ? t.get("teamID").asInt() : 0));
			return j(r);
		case "cityitems": return j(arr(all("cities", "userID", a0)));
		case "citylist": return j(arr(all("cities", "userID", uid)));
		case "citybuildlist":
			for (ObjectNode b : all("builds", null, 0))
				if (a.length > 0 ? b.get("tileID").asInt() == a0 : mine(uid, b.get("tileID").asInt()))
					r.add(set(b, "buildName", one("buildlist", "buildID", b.get("buildID").asInt()).get("name"), "hisMaxLvl", b.path("hisMaxLvl").asInt(b.get("level").asInt())));
			return j(r);
		case "buildlist":
			for (ObjectNode b : all("buildlist", null, 0)) if (b.get("tribeID").asInt() == 0 || b.get("tribeID").asInt() == a0) r.add(b);
			return j(r);
		case "getbuildcosts2":
		case "getbuildcost": {
			String[] q = a.length > 0 ? (a[0] + ":").split(":") : null;
			for (ObjectNode b : all("buildlist", null, 0))
				for (int l = 1; l <= b.get("maxLevel").asInt(); l++)
					if (q == null || num(q[0]) == b.get("buildID").asInt() && Arrays.asList(q[1].split(",")).contains("" + l)) r.add(cost(b.get("buildID").asInt(), l));
			return j(r);
		}
		case "getuserbuildqueue": return j(arr(mineOf("bq", uid, "tileID", true)));
		case "addbuildqueue": {
			ObjectNode q = obj(a[0]), ct = one("cities", "tileID", q.get("tileID").asInt()), b = build(q.get("tileID").asInt(), q.get("pointID").asInt());
			if (q.get("buildAction").asInt() != 2 && !spend(ct, cost(q.get("buildID").asInt(), q.get("level").asInt()), 1)) return "err -2";
			if (b == null) b = set(L("builds").addObject(), "tileID", q.get("tileID"), "pointID", q.get("pointID"), "buildID", q.get("buildID"), "level", 0);
			set(b, "status", q.get("buildAction").asInt() == 3 ? 3 : 2);
			add("bq", q);
			return res(ct);
		}
		case "cancelbuildqueue": {
			ObjectNode q = null, b = build(a0, a1);
			for (ObjectNode o : all("bq", "tileID", a0)) q = o.get("pointID").asInt() == a1 && !o.get("completed").asBoolean() ? o : q;
			if (q != null && remove("bq", q) && q.get("buildAction").asInt() != 2)
				spend(one("cities", "tileID", a0), cost(q.get("buildID").asInt(), q.get("level").asInt()), -1);
			if (b != null && b.get("level").asInt() == 0 && a1 > 18) remove("builds", b);
			else if (b != null) set(b, "status", 1);
			return res(one("cities", "tileID", a0));
		}
		case "nowfinishup":
		case "nowfinish":
		case "nowfinishscience": {
			int gold = n.equals("nowfinish") ? 5 : Math.max(1, num(a[n.equals("nowfinishup") ? 2 : 1]) / 720000);
			if (!pay(u, gold)) return "err -8";
			boolean sci = n.equals("nowfinishscience") || n.equals("nowfinish") && a1 == 2;
			for (ObjectNode q : all(sci ? "sq" : "bq", sci ? "cityID" : "tileID", a0))
				if (n.equals("nowfinish") ? sci || (a1 == 3) == (q.get("buildAction").asInt() == 3) : sci ? q.get("troopID").asInt() == a2 : q.get("pointID").asInt() == a1)
					set(q, "dueTime", date(now()));
			for (ObjectNode q : all("cq", "cityID", n.equals("nowfinish") && a1 == 2 ? a0 : -1)) set(q, "unitTraining", 0);
			tick();
			return "ok";
		}
		case "usebuildblueprint": useGoods(uid, a2, 1); return "ok";
		case "setcurcity": if (mine(uid, a0)) set(u, "currentCity", a0); return "ok";
		case "modifycityname": if (mine(uid, a0)) set(one("cities", "tileID", a0), "name", a.length > 1 ? a[1] : ""); return "ok";
		case "setcapital":
			for (ObjectNode ct : all("cities", "userID", uid)) set(ct, "isCapital", ct.get("tileID").asInt() == a0);
			set(u, "captialID", a0);
			return "ok";
		case "getembranchments": return j(arr(all("cities", "_parent", a0)));
		case "getpioneers": {
			int k = 0;
			for (ObjectNode t : all("troops", "inCityID", a0)) k += t.get("cityID").asInt() == a0 && t.get("armType").asInt() == 32 ? t.get("quantity").asInt() : 0;
			return "" + k;
		}
		case "culturecfg":
			for (int i = 0, cp[] = { 2000, 4000, 6000, 10000, 20000, 40000 }; i < cp.length; i++) set(r.addObject(), "k", i + 2, "v", cp[i]);
			return j(r);
		case "getresource": return (x = one("cities", "tileID", a.length > 0 ? a0 : cur)) == null ? "err -1" : res(x);
		case "balanceres": {
			String[] p = (a[1] + ":::").split(":");
			settle(x = one("cities", "tileID", a0));
			int sum = 0, had = 0;
			for (int i = 0; i < 4; i++) {
				sum += num(p[i]);
				had += x.get(RES[i]).asInt();
			}
			if (sum > had + 10) return "err -83";
			for (int i = 0; i < 4; i++) set(x, RES[i], num(p[i]));
			if (a.length > 2) useGoods(uid, num(a[2]), 1);
			return "ok";
		}
		// tasks, daily reward
		case "gettasklist":
			for (ObjectNode t : all("utasks", "userID", uid)) if (t.get("taskType").asInt() == a0 && !t.has("_claimed")) r.add(t);
			return j(r);
		case "gettask": return (x = task(uid, a0)) == null ? "err -1" : j(x);
		case "updatetaskstatus": if ((x = task(uid, a0)) != null) set(x, "taskStatus", a1); return "ok";
		case "taskgetrewards":
			if ((x = task(uid, a0)) == null || x.has("_claimed")) return "err -1";
			store(city, set(x, "_claimed", true)); // what does not fit in the warehouse or granary is lost, as the client warns
			pay(u, -x.get("gold").asInt());
			return "ok";
		case "everydayreward": return u.has("_rewarded") ? "err -1" : w.get("reward").asText();
		case "getdailygift": {
			String[] codes = w.get("reward").asText().split(":")[1].split(",");
			for (String i : a.length > 1 ? a[1].split(",") : new String[0]) {
				int k = num(codes[num(i) % codes.length]);
				if (k <= 3) pay(u, k == 3 ? -5 : -k);
				else if (k >= 13 && k <= 20) store(city, o(RES[(k - 13) % 4], k < 17 ? 2000 : 5000));
			}
			set(u, "_rewarded", true);
			c.send("getresource", res(city));
			return "ok";
		}
		// troops: training, healing, research, marches
		case "getcitytroops":
			for (ObjectNode t : all("troops", null, 0)) if (t.get("userID").asInt() == uid || mine(uid, t.get("inCityID").asInt())) r.add(t);
			return j(r);
		case "getconscriptionqueue": return j(arr(mineOf("cq", uid, "cityID", true)));
		case "addconscriptionqueue": {
			JsonNode l = M.readTree(a[0]);
			ObjectNode k = M.createObjectNode(), ct = null;
			for (JsonNode q : l) {
				ct = one("cities", "tileID", q.get("cityID").asInt());
				for (String s : RES) set(k, s, k.path(s).asInt() + arm(q.get("troopID").asInt()).get(s).asInt() * q.get("total").asInt());
			}
			if (ct == null || !spend(ct, k, 1)) return "err -2";
			for (JsonNode q : l) add("cq", (ObjectNode) q);
			return res(ct);
		}
		case "getlastconscription": {
			long last = now();
			for (ObjectNode q : all("cq", "cityID", mine(uid, a0) ? a0 : cur))
				if (!q.get("completed").asBoolean() && (arm(q.get("troopID").asInt()).get("armType").asInt() & a1) != 0) last = Math.max(last, ms(q.get("dueTime")));
			return date(last);
		}
		case "buysoldiers": { // type 1 is the barracks (arm types 1 and 4), 2 the stable, 8 the workshop
			int k = 0;
			if (!pay(u, a2)) return "err -8";
			tick();
			for (ObjectNode q : all("cq", "cityID", a0))
				if (!q.path("completed").asBoolean() && (arm(q.get("troopID").asInt()).get("armType").asInt() & (a1 == 1 ? 5 : a1)) != 0)
					k += set(q, "unitTraining", 0).get("total").asInt() - q.path("_added").asInt();
			tick();
			return "ok " + k;
		}
		case "disabledcamp": return j(arr(all("medical", "tileID", a0)));
		case "medicaltroops": // healing costs a tenth of the unit's price
			for (ObjectNode m : all("medical", "battleID", a0))
				if (a.length < 2 || m.get("armsID").asInt() == a1) {
					int k = a.length > 2 ? Math.min(a2, m.get("amount").asInt()) : m.get("amount").asInt();
					ObjectNode p = o();
					for (String s : RES) set(p, s, arm(m.get("armsID").asInt()).get(s).asInt() / 10 * k);
					if (!spend(one("cities", "tileID", m.get("tileID").asInt()), p, 1)) return "err -1";
					troop(uid, m.get("tileID").asInt(), m.get("tileID").asInt(), m.get("armsID").asInt(), k);
					if (set(m, "amount", m.get("amount").asInt() - k).get("amount").asInt() <= 0) remove("medical", m);
				}
			push(null, uid, "cityinfo", j(city));
			return "ok";
		case "usertroopssciencequeue": return j(arr(mineOf("sq", uid, "cityID", true)));
		case "addtroopssciencequeue": {
			ObjectNode q = obj(a[0]);
			if (!spend(one("cities", "tileID", q.get("cityID").asInt()), rcost(q.get("troopID").asInt(), q.path("level").asInt()), 1)) return "err -2";
			add("sq", q);
			return "ok";
		}
		case "armies": return j(L("arms"));
		case "gettroopsresearchcost":
			for (ObjectNode m : all("arms", "isDefault", 0)) r.add(rcost(m.get("ID").asInt(), 0));
			return j(r);
		case "usercitymilitarysciences": return j(arr(mineOf("sciences", uid, "villageID", false)));
		case "combatqueue":
			for (ObjectNode q : all("combats", "completed", 0)) if (q.get("_uid").asInt() == uid || mine(uid, q.get("toCityID").asInt())) r.add(q);
			return j(r);
		case "addcombatqueue": return march(u, obj(a[0]));
		// heroes
		case "userheros":
			for (ObjectNode h : all("heroes", "userID", uid)) if (h.get("active").asBoolean() == (a0 != 2)) r.add(h);
			return j(r);
		case "userhero": return (x = one("heroes", "ID", a0)) == null ? "err -1" : j(x);
		case "cityhero":
			for (ObjectNode h : all("heroes", "cityID", a0)) if (h.get("active").asBoolean()) return j(h);
			return "err -1";
		case "luckindex": return "3";
		case "herosincoll": {
			StringBuilder b = new StringBuilder("480@");
			for (JsonNode h : w.get("tavern")) b.append(b.length() > 4 ? "|" : "").append(h.asText());
			return b.toString();
		}
		case "recruithero":
			for (JsonNode h : w.get("tavern")) {
				String[] f = h.asText().split(",");
				if (num(f[0]) != a1) continue;
				if (one("heroes", "ID", a1) != null) return "err -54";
				L("heroes").add(set(obj("{\"level\":0,\"active\":false,\"hp\":100,\"exp\":0,\"status\":1,\"skill\":0,\"tm\":0,\"quality\":1,\"ep\":\"0|0|0|0\"}"),
						"ID", a1, "name", f[1], "m", num(f[2]), "talent", num(f[3]) * 1.0, "cityID", a0, "inCityID", a0, "userID", uid, "tribeId", u.get("trideID"),
						"attack", 0, "attBonus", 0, "defBonus", 0, "research", 0, "maxCfg", f[4] + "," + f[5] + "," + f[6] + "," + f[7], "te", date(now() - 1000)));
				return "ok";
			}
			return "err -1";
		case "traininghero":
			if ((x = one("heroes", "ID", a0)) == null || x.get("tm").asInt() != 0) return "err -59";
			set(x, "tm", a1, "exp", x.get("exp").asInt() + (a1 == 1 ? 2000 : 3000), "te", date(now() + 8 * 3600000L));
			return "ok";
		case "activehero": // a city has one active hero
			if ((x = one("heroes", "ID", a0)) == null) return "ok";
			if (a1 == 1) for (ObjectNode h : all("heroes", "cityID", x.get("cityID").asInt())) set(h, "active", false);
			set(x, "active", a1 == 1);
			return "ok";
		case "firehero": if ((x = one("heroes", "ID", a0)) != null) remove("heroes", x); return "ok";
		case "rebirthing":
			if ((x = one("heroes", "ID", a0)) == null) return "err -1";
			set(x, "status", 5, "hp", 100, "check", date(now() + 3600000));
			return "ok " + x.get("check").asText();
		case "herodispoint": if ((x = one("heroes", "ID", a0)) != null) set(x, "attack", a1, "attBonus", a2, "defBonus", num(a[3]), "research", num(a[4])); return "ok";
		case "modifyheroname": if ((x = one("heroes", "ID", a0)) != null) set(x, "name", a[1]); return "ok";
		case "promotehero":
			if ((x = one("heroes", "ID", a0)) == null) return "err -1";
			if (a1 == 8) set(x, "ep", "2|1|1|1");
			return "ok " + a1 + " 2|1|1|1";
		case "heroweapons":
			for (ObjectNode g : all("ugoods", "_hid", a0))
				set(r.addObject(), "gid", g.get("goodsId"), "hid", a0, "slot", g.get("slot"), "gem", g.get("gem"), "ugid", g.get("id"));
			return j(r);
		// goods, gifts
		case "goodslist": return j(L("goods"));
		case "usergoodslist": return j(arr(all("ugoods", "_uid", uid)));
		case "heroinventory":
			if ((x = one("ugoods", "id", a0)) == null) return "err -1";
			if (a1 == 2 && a.length > 4) set(x, "slot", num(a[3]) == 2 ? 0 : num(a[4]), "_hid", num(a[3]) == 2 ? 0 : a2);
			else useGoods(uid, a0, a1 == 3 ? x.get("amount").asInt() : 1);
			return "ok";
		case "g_setgoodspos":
			for (String p : a.length > 0 ? a[0].split(",") : new String[0])
				if ((x = one("ugoods", "id", num(p.split(":")[0]))) != null && p.contains(":")) set(x, "pos", num(p.split(":")[1]));
			return "ok";
		case "inlaygem":
		case "mergegem":
			if ((x = one("ugoods", "id", a0)) == null || one("ugoods", "id", a1) == null) return "err -1";
			if (n.equals("mergegem")) { // two gems make one of the next level
				int lv = one("goods", "ID", x.get("goodsId").asInt()).get("level").asInt() + 1;
				for (ObjectNode g : all("goods", "type", 8)) if (g.get("level").asInt() == lv) addGoods(uid, g.get("ID").asInt(), 1);
				useGoods(uid, a0, 1);
			} else set(x, "gem", x.get("gem").asInt() + 1);
			useGoods(uid, a1, 1);
			return "ok";
		case "buyblueprint":
		case "buystone":
		case "buychest": { // the goods of the shop's kinds, at their price; stones and chests come in a number
			int k = n.equals("buyblueprint") ? 1 : num(a[a.length - 1]), id = w.get("shop").get(n).path(n.equals("buystone") ? 0 : a0 - 1).asInt();
			if ((x = one("goods", "ID", id)) == null || k < 1) return "err -1";
			if (!pay(u, x.get("price").asInt() * k)) return "err -8";
			addGoods(uid, id, k);
			return "ok";
		}
		case "vipgiftdict": return w.get("vipdict").asText();
		case "vipgift":
		case "vipgiftview":
			// the first-charge gift (0) needs a recharge, which no stand-in account has made
			if (n.equals("vipgift") && (a0 == 0 || u.get("vip").asInt() < a0)) return "err -84";
			set(r.addObject(), "type", 2, "nums", 100 * (a0 + 1), "goodsId", 0, "skill", 0, "effect", 0);
			set(r.addObject(), "type", 1, "nums", 1, "goodsId", 3, "skill", 0, "effect", 3);
			return j(r);
		case "cdkey": // a key's gift is given once
			for (ObjectNode k : all("cdkeys", null, 0))
				if (a.length > 0 && k.get("key").asText().equals(a[0])) {
					if (k.has("_used")) return "err -81";
					set(k, "_used", uid);
					for (JsonNode g : k.get("gifts")) if (g.get("type").asInt() == 2) pay(u, -g.get("nums").asInt()); else addGoods(uid, g.get("goodsId").asInt(), g.get("nums").asInt());
					return j(k.get("gifts"));
				}
			return "err -80";
		case "activity": return "err -26";
		// account, bonuses, status
		case "getaccount":
			return j(o("userID", uid, "amount", u.get("amount"), "pie", u.get("pie"), "accumulateConsume", 0, "lastConsumeTime", date(now()), "freeze", false,
					"dateCreated", date(now() - 86400000L)));
		case "getaddition": {
			ObjectNode o = M.createObjectNode();
			for (String k : new String[] { "lastPlus", "lastPlusAttack", "lastPlusDefend", "lastPlusWood", "lastPlusClay", "lastPlusIron", "lastPlusFood" })
				o.put(k, city.get(k));
			return j(o);
		}
		case "activeattack":
		case "activedefend":
		case "activewood":
		case "activeclay":
		case "activeiron":
		case "activefood":
			if (!pay(u, 5)) return "-8";
			for (ObjectNode ct : all("cities", "userID", uid)) {
				String k = "lastPlus" + cap(n.substring(6));
				set(ct, k, date(Math.max(now(), ms(ct.get(k))) + 86400000L));
			}
			return "ok";
		case "buybuildqueue": {
			int e = u.get("extBuilding").asInt();
			if (e > 3) return "err -11";
			if (!pay(u, new int[] { 50, 100, 200, 500 }[e])) return "err -8";
			set(u, "extBuilding", e + 1);
			return "ok";
		}
		case "transfer_gold":
			if ((x = user(a0)) == null || !pay(u, a1 + 5)) return "err -8";
			pay(x, -a1);
			return "ok";
		case "resetaccinfo": return j(o("type", 0, "completed", true, "dueTime", date(now())));
		case "userstatusinfo": return j(o("endTime", u.has("_end") ? u.get("_end") : date(now())));
		case "freewar":
		case "outwar": {
			boolean on = n.equals("outwar") || a1 == 1;
			int k = n.equals("outwar") ? a1 : a2, st = n.equals("outwar") ? 6 : a0;
			if (!pay(u, on ? k * (st == 7 ? 10 : 1) : 0)) return "err -75";
			set(u, "status", on ? st : 1, "_end", date(now() + k * (st == 7 ? 86400000L : 3600000L)));
			return "ok " + u.get("status").asInt();
		}
		case "airinfo": return u.path("_air").asInt() + ",3"; // three airdrops a day
		case "airdropres":
			if (u.path("_air").asInt() >= 3) return "err -83";
			set(u, "_air", u.path("_air").asInt() + 1);
			store(city, o("wood", 500, "clay", 500, "iron", 500, "food", 500));
			c.send("getresource", res(city));
			return "ok";
		case "collecttodaytimes": return "" + u.path("_collect").asInt();
		case "collectres":
			if (u.path("_collect").asInt() >= 4 || !pay(u, u.path("_collect").asInt() < 1 ? 0 : 40)) return "err -83";
			set(u, "_collect", u.path("_collect").asInt() + 1);
			store(city, o("wood", city.get("outWood"), "clay", city.get("outClay"), "iron", city.get("outIron"), "food", city.get("outFood")));
			c.send("getresource", res(city));
			return "ok";
		case "nm": {
			int mail = 0, rep = 0;
			for (ObjectNode m : all("mails", "targetUserID", uid)) mail += m.get("_read").asBoolean() ? 0 : 1;
			for (ObjectNode m : all("reports", "_uid", uid)) rep += m.get("red").asBoolean() ? 0 : 1;
			return mail + "," + rep;
		}
		case "bindsns": set(u, "bind", a0); return "ok";
		case "modifypwd":
		case "modifyemail":
			if (!u.get("_pwd").asText().equalsIgnoreCase(a[0])) return "err -4";
			if (n.equals("modifypwd")) set(u, "_pwd", a[1].toUpperCase()).remove("_password");
			return n.equals("modifypwd") ? "ok" : "ok " + set(u, "email", a[1]).get("email").asText();
		case "modifysignature": set(u, "describe", String.join(" ", a)); return "ok";
		case "resetaccount": return "ok";
		// world map, places, trade
		case "map2": {
			int o = a0 > 0 ? a0 : cur, cols = Math.min(a1 > 0 ? a1 : 9, 40), rows = Math.min(a2 > 0 ? a2 : 15, 40);
			for (int y = 0; y < rows; y++) {
				ArrayNode row = r.addArray();
				for (int i = 0; i < cols; i++) row.add(tile(tileId(tileX(o) + i, tileY(o) - y)));
			}
			return j(r);
		}
		case "tileinfo": return j(tile(a0));
		case "tileinfos":
			for (String p : a.length > 0 ? a[0].split(",") : new String[0]) if (num(p) > 0) r.add(tile(num(p)));
			return j(r);
		case "favplace":
			for (ObjectNode f : all("favs", "tileID", a0)) if (f.get("_uid").asInt() == uid) return "ok";
			set(L("favs").addObject(), "_uid", uid, "tileID", a0, "name", s(tile(a0).path("dname"), ""));
			return "ok";
		case "favplaces": return j(arr(all("favs", "_uid", uid)));
		case "delfav":
			for (ObjectNode f : all("favs", "tileID", a0)) if (f.get("_uid").asInt() == uid) remove("favs", f);
			return "ok";
		case "getnpccity":
		case "getnpctroops":
			if ((x = one("tiles", "p", a0)) != null && x.has("_troops")) r.addAll((ArrayNode) x.get("_troops"));
			return n.equals("getnpccity") ? j(o("troops", r)) : j(r.addAll(arr(all("troops", "inCityID", a0))));
		case "tradingcneter": // the levy is open again a day after the last one
			if ((x = one("tiles", "p", a0)) != null && x.has("_port")) set((ObjectNode) x.get("_port"), "enablePlus", now() - ms(x.get("_port").get("lastCheck")) >= 86400000L);
		case "csbtower": return (x = one("tiles", "p", a0)) == null || !x.has("_port") ? "err -1" : j(x.get("_port"));
		case "tc_items":
			for (ObjectNode t : all("tiles", "uid", uid))
				if (t.has("_port"))
					set(r.addObject(), "tileId", t.get("p"), "ownerId", uid, "name", t.get("_port").get("name"), "type", t.get("_port").get("oasisType"), "lvl", t.get("_port").get("level"), "cityName", city.get("name"));
			return j(r);
		case "tc_quit":
		case "tc_modify_name":
		case "tc_getres":
		case "collectgold": { // a levy brings the post's output of each resource to its owner's city, gold collection as much gold; each once a day
			if ((x = one("tiles", "p", a0)) == null || x.get("uid").asInt() != uid) return "err -78";
			ObjectNode p = (ObjectNode) x.get("_port");
			int k = p.get("output").asInt();
			if (n.equals("tc_quit")) {
				set(x, "uid", 0);
				set(p, "userID", 0, "owner", 0, "username", "", "name", "");
			} else if (n.equals("tc_modify_name")) set(p, "name", a[1]);
			else if (now() - ms(p.get("lastCheck")) < 86400000L) return "err -78";
			else {
				if (n.equals("tc_getres")) store(x = one("cities", "tileID", p.get("owner").asInt()), o("wood", k, "clay", k, "iron", k, "food", k));
				else pay(u, -k);
				set(p, "lastCheck", date(now()));
				if (n.equals("tc_getres")) c.send("getresource", res(x));
			}
			return "ok";
		}
		case "citytprelated": return j(o("tpId", 0, "plus", 0));
		case "newmove": return move(u, a0, a1, a.length > 3 ? num(a[3]) : 0, a.length > 3 ? 0 : 180 - 5 * a2);
		case "getmerchant": {
			int k = 0, lv = 0;
			for (ObjectNode t : all("trades", "fromCityID", a0)) k += t.get("completed").asBoolean() ? 0 : t.get("merchants").asInt();
			for (ObjectNode b : all("builds", "tileID", a0)) lv = b.get("buildID").asInt() == 25 ? b.get("level").asInt() : lv;
			return j(o("quantity", lv, "underway", k));
		}
		case "transport": {
			ObjectNode q = obj(a[0]);
			if (!spend(one("cities", "tileID", q.get("fromCityID").asInt()), q, 1)) return "err -2";
			add("trades", q);
			return "ok";
		}
		case "getcitytradequeues":
			for (ObjectNode t : all("trades", "completed", 0)) if (t.get("fromCityID").asInt() == a0 || t.get("toCityID").asInt() == a0) r.add(t);
			return j(r);
		// alliance
		case "getally": return (x = one("allies", "allyID", a0)) == null ? "err -1" : j(ally(x));
		case "getallypermission":
			return (x = user(a1)) == null || x.get("allyID").asInt() != a0 ? "err -1"
					: j(o("allyID", a0, "userID", a1, "roleName", s(x.path("_role"), ""), "allowMask", x.path("_perm").asInt()));
		case "getallymembers":
			for (ObjectNode m : all("users", "allyID", a0))
				set(r.addObject(), "userID", m.get("userID"), "username", m.get("username"), "c", m.get("captialID"), "lastActivity", date(now()),
						"cities", all("cities", "userID", m.get("userID").asInt()).size(), "population", population(m), "permission", m.path("_perm").asInt(),
						"roleName", s(m.path("_role"), ""));
			return j(r);
		case "deleteallymember": if ((x = user(a1)) != null && x.get("allyID").asInt() == a0) set(x, "allyID", 0, "_perm", 0, "_role", ""); return "ok";
		case "deleteally":
			for (ObjectNode m : all("users", "allyID", a0)) set(m, "allyID", 0, "_perm", 0, "_role", "");
			remove("allies", one("allies", "allyID", a0));
			return "ok";
		case "nametouserid": return (x = user(a[0])) == null ? "-1" : x.get("userID").asText();
		case "inviteuser":
			if ((x = one("allies", "allyID", a0)) != null)
				set(L("invites").addObject(), "ID", nextId++, "_uid", a2, "allyID", a0, "allyName", x.get("name"), "inviteUsername", u.get("username"));
			return "ok";
		case "getinvites": return j(arr(all("invites", "_uid", a0)));
		case "acceptinvitation":
		case "deleteinvitation":
			if ((x = one("invites", "ID", a0)) != null && remove("invites", x) && n.startsWith("accept"))
				set(u, "allyID", x.get("allyID"), "_perm", 0, "_role", "Member");
			return "ok";
		case "chageallyowner":
			if ((x = one("allies", "allyID", u.get("allyID").asInt())) == null || user(a0) == null || user(a0).get("allyID").asInt() != x.get("allyID").asInt())
				return "err -61";
			set(x, "owner", a0);
			return "ok";
		case "updateally":
		case "setallypermission": {
			ObjectNode q = obj(a[0]);
			if (n.equals("updateally") && (x = one("allies", "allyID", q.path("allyID").asInt())) != null)
				set(x, "describe", s(q.path("describe"), ""), "describe2", s(q.path("describe2"), ""), "country", s(q.path("country"), ""));
			else if ((x = user(q.path("userID").asInt())) != null) set(x, "_role", s(q.path("roleName"), ""), "_perm", q.path("allowMask").asInt());
			return "ok";
		}
		case "createally": {
			for (ObjectNode l : all("allies", null, 0)) if (l.get("name").asText().equalsIgnoreCase(a[0])) return "err -64";
			set(L("allies").addObject(), "allyID", nextId, "name", a[0], "owner", uid, "rank", L("allies").size(), "describe", "", "describe2", "", "country", a.length > 1 ? a[1] : "");
			set(u, "allyID", nextId, "_perm", 127, "_role", "Leader");
			return "" + nextId++;
		}
		case "reusername":
			if (user(a[0]) != null) return "err -60";
			set(u, "username", a[0]);
			return "ok";
		case "searchally":
		case "getallyrank":
			for (ObjectNode l : all("allies", null, 0))
				if (n.equals("getallyrank") || l.get("name").asText().toLowerCase().contains(a[0].toLowerCase())) {
					ObjectNode y = ally(l);
					set(r.addObject(), "allianceID", y.get("allyID"), "allianceName", y.get("name"), "rankID", y.get("rank"), "members", y.get("members"),
							"villages", y.get("members"), "attackPoint", 0, "defendPoint", 0, "country", s(y.path("country"), ""));
				}
			return n.equals("searchally") ? j(r) : ranks(r, a, "allianceName", a1, a2);
		case "senddiplomaticapply": // the client sends ids only: the server fills in the names
			x = obj(a[0]);
			add("applies", set(x, "fromAName", allyName(o("allyID", x.path("fromAID").asInt())), "toAName", allyName(o("allyID", x.path("toAID").asInt()))));
			return "ok";
		case "getalldiplomaticapplies":
			for (ObjectNode p : all("applies", null, 0)) if (p.path("toAID").asInt() == a0 || p.path("fromAID").asInt() == a0) r.add(p);
			return j(r);
		case "acceptdiplomaticapply":
		case "deletediplomaticapply":
			if ((x = one("applies", "ID", a0)) != null && remove("applies", x) && n.startsWith("accept"))
				set(L("pacts").addObject(), "pactType", x.path("pactType").asInt(), "a1ID", x.path("fromAID").asInt(), "a2ID", x.path("toAID").asInt(),
						"a1Name", allyName(o("allyID", x.path("fromAID").asInt())), "a2Name", allyName(o("allyID", x.path("toAID").asInt())));
			return "ok";
		case "getdiplomatics":
			for (ObjectNode p : all("pacts", null, 0)) if (p.get("a1ID").asInt() == a0 || p.get("a2ID").asInt() == a0) r.add(p);
			return j(r);
		case "deletediplomatic":
			for (ObjectNode p : all("pacts", "a1ID", a0)) if (p.get("a2ID").asInt() == a1) remove("pacts", p);
			return "ok";
		case "getallyreports": {
			List<ObjectNode> l = new ArrayList<ObjectNode>();
			for (ObjectNode m : all("users", "allyID", a0)) l.addAll(all("reports", "_uid", m.get("userID").asInt()));
			return page(l, a2, a.length > 3 ? num(a[3]) : 7);
		}
		// chat, mail, reports
		case "getallychat": return j(arr(older(all("achat", "allianceID", u.get("allyID").asInt()), a0, 15)));
		case "getwmsgs": return j(arr(older(all("wmsgs", null, 0), a0, 15)));
		case "sendallymsg":
		case "sendwmsg": {
			ObjectNode m = set(obj(a[0]), "received", date(now()), "userID", uid, "username", u.get("username"));
			add(n.equals("sendwmsg") ? "wmsgs" : "achat", m);
			for (ObjectNode o : n.equals("sendwmsg") ? all("users", null, 0) : all("users", "allyID", u.get("allyID").asInt()))
				push(c, o.get("userID").asInt(), n.equals("sendwmsg") ? "wmsg" : "ally_chat", j(m));
			return "ok";
		}
		case "msgthreads":
			for (ObjectNode m : all("mails", null, 0)) {
				int other = m.get("userID").asInt() == uid ? m.get("targetUserID").asInt() : m.get("targetUserID").asInt() == uid ? m.get("userID").asInt() : 0;
				ObjectNode t = null;
				for (JsonNode o : r) t = o.get("ID").asInt() == m.get("_box").asInt() ? (ObjectNode) o : t;
				if (other == 0 || user(other) == null) continue;
				if (t == null)
					t = set(r.addObject(), "ID", m.get("_box"), "targetUserID", other, "sendee", user(other).get("username"), "type", 1, "total", 0, "unread", 0);
				boolean unread = m.get("targetUserID").asInt() == uid && !m.get("_read").asBoolean();
				set(t, "title", m.get("content"), "received", m.get("received"), "total", t.get("total").asInt() + 1, "unread", t.get("unread").asInt() + (unread ? 1 : 0));
				set(t, "readed", t.get("unread").asInt() == 0);
			}
			return j(r);
		case "delmsgbox":
			for (ObjectNode m : all("mails", "_box", a0)) remove("mails", m);
			return "ok";
		case "msgsession": {
			List<ObjectNode> l = older(all("mails", "_box", a0), a1, 10);
			for (ObjectNode m : l) if (m.get("targetUserID").asInt() == uid) set(m, "_read", true);
			return j(arr(l));
		}
		case "getmsgboxid": return (x = user(a0)) == null ? "err -1" : Math.min(uid, a0) * 1000 + Math.max(uid, a0) + "," + x.get("username").asText();
		case "sendmsg": {
			ObjectNode m = obj(a[0]);
			int to = m.path("targetUserID").asInt();
			if (user(to) == null) return "err -1";
			add("mails", set(m, "userID", uid, "received", date(now()), "_box", Math.min(uid, to) * 1000 + Math.max(uid, to), "_read", false, "type", 1));
			push(c, to, "svr_chat", j(m));
			return "ok";
		}
		case "getreports2": {
			List<ObjectNode> l = new ArrayList<ObjectNode>();
			for (ObjectNode m : all("reports", "_uid", uid)) if (m.get("t").asInt() == a0 || a0 == 4 && m.get("t").asInt() > 3) l.add(m);
			return page(l, a1, a2);
		}
		case "deletereports":
			for (String i : a.length > 0 ? a[0].split(",") : new String[0])
				if ((x = one("reports", "id", num(i))) != null && x.get("_uid").asInt() == uid) remove("reports", x);
			return "ok";
		case "getreport": return (x = one("reports", "id", a0)) == null ? "err -1" : j(set(x, "red", true));
		// ranks
		case "getuserrank":
		case "getattackrank":
		case "getdefendrank":
		case "gettopbytime":
		case "getcityrank": {
			if (n.equals("gettopbytime") && a.length > 3 && num(a[3]) >= 4) return answer(c, "getallyrank", a); // rank types 4-6: the alliances
			List<ObjectNode> l = all(n.equals("getcityrank") ? "cities" : "users", null, 0);
			l.removeIf(o -> o.path("trideID").asInt(1) == 0);
			l.sort(Comparator.comparingInt(o -> -(o.has("tileID") ? o.get("population").asInt() : population(o))));
			for (int i = 0; i < l.size(); i++) {
				ObjectNode o = l.get(i), p = o.has("tileID") ? user(o.get("userID").asInt()) : o, ct = o.has("tileID") ? o : one("cities", "tileID", o.get("captialID").asInt());
				set(r.addObject(), "rankID", i + 1, "username", p.get("username"), "name", ct.get("name"), "villageID", ct.get("tileID"), "population",
							o.has("tileID") ? o.get("population").asInt() : population(o), "villages", all("cities", "userID", p.get("userID").asInt()).size(),
							"attackPoint", 0, "defendPoint", 0, "allianceName", allyName(p), "bind", p.path("bind").asInt());
			}
			return ranks(r, a, "username", a1, a2);
		}
		case "halloffame": return j(arr(older(all("halloffame", "_t", a0), a1, 10)));
		case "topforts": // the fortresses (fid 11) of the map
			for (ObjectNode t : all("tiles", "fid", 11)) {
				ObjectNode o = user(t.get("uid").asInt());
				set(r.addObject(), "p", t.get("p"), "lvl", t.get("_port").get("level"), "orbit", t.get("_port").get("orbit"), "uid", t.get("uid"),
						"uname", o == null ? "" : o.get("username").asText(), "aid", o == null ? 0 : o.get("allyID").asInt(), "aname", o == null ? "" : allyName(o));
			}
			return j(r);
		}
		return "err -1";
	}

	// ---- login, registration
	String login(Conn c, String[] a) throws IOException {
		ObjectNode x = a.length > 2 ? user(a[0]) : null;
		if (x == null || c.key == null || !x.get("_pwd").asText().equalsIgnoreCase(a[1]) || !a[2].equalsIgnoreCase(md5(c.key + a[0]))) {
			c.send("noauthenticate", "0");
			return null;
		}
		if (battle && x.path("_team").asInt() == 0) return "err -35";
		if (x.get("trideID").asInt() == 0) return "err -17";
		c.u = set(x, "logNums", x.path("logNums").asInt() + 1);
		return "ok";
	}

	void newUser(String name, String pwd, String password, String email) throws IOException {
		int id = 0;
		for (ObjectNode o : all("users", null, 0)) id = Math.max(id, o.get("userID").asInt());
		ObjectNode x = set(copy(w.get("newUser")), "userID", id + 1, "username", name, "_pwd", pwd, "email", email);
		L("users").add(password == null ? x : set(x, "_password", password));
	}

	String autocreate(String name, String pwd, int tribe) throws IOException {
		ObjectNode x = user(name);
		if (x == null || !x.get("_pwd").asText().equalsIgnoreCase(pwd) || tribe < 1 || tribe > 3) return "err -1";
		if (x.get("trideID").asInt() == 0) {
			int uid = x.get("userID").asInt(), t = 322003 + 7 * uid;
			while (one("cities", "tileID", t) != null || one("tiles", "p", t) != null) t++;
			set(x, "trideID", tribe, "captialID", t, "currentCity", t);
			set(newCity(uid, t, name), "isCapital", true);
			tasks(uid);
		}
		return "ok";
	}

	/** The names of a cross-battle world's free starting points. */
	String points() throws IOException {
		ArrayNode r = M.createArrayNode();
		for (ObjectNode p : all("points", null, 0)) if (one("cities", "tileID", p.get("tileID").asInt()) == null) r.add(p.get("name"));
		return j(r);
	}

	/** A user without a team joins the team of a free starting point: a tribe, a city there and the army each player brings. */
	String join(String[] a) throws IOException { // name, md5, tribe, point
		ObjectNode x = user(a[0]), p = null;
		for (ObjectNode o : all("points", null, 0)) p = o.get("name").asText().equals(a[3]) && one("cities", "tileID", o.get("tileID").asInt()) == null ? o : p;
		int tribe = num(a[2]);
		if (x == null || p == null || x.path("_team").asInt() != 0 || !x.get("_pwd").asText().equalsIgnoreCase(a[1]) || tribe < 1 || tribe > 3) return "err -1";
		int uid = x.get("userID").asInt(), t = p.get("tileID").asInt();
		set(x, "_team", p.get("team"), "trideID", tribe, "captialID", t, "currentCity", t);
		set(newCity(uid, t, a[0]), "isCapital", true);
		for (ObjectNode k : all("army", null, 0)) troop(uid, t, t, k.get("troopID").asInt() + 10 * (tribe - 1), k.get("quantity").asInt());
		tasks(uid);
		return "ok";
	}

	String pfinfo(Conn c, String[] a) throws IOException {
		if (a.length > 2) {
			String p = rnd(6);
			if (user(a[2]) != null) return "err -79";
			newUser(a[2], md5(p).toUpperCase(), p, "");
			set(user(a[2]), "_pf", a[1]);
			return "ok";
		}
		for (ObjectNode x : all("users", null, 0))
			if (a.length > 1 && a[1].equals(x.path("_pf").asText()) && x.has("_password")) {
				byte[] p = x.get("_password").asText().getBytes(StandardCharsets.UTF_8), k = c.mask.getBytes(StandardCharsets.UTF_8);
				StringBuilder h = new StringBuilder();
				for (int i = 0; i < p.length; i++) h.append(String.format("%02x", (p[i] ^ k[i % k.length]) & 0xFF));
				return "ok " + x.get("username").asText() + " " + h;
			}
		return "err -1";
	}

	// ---- game state
	/** Completes what is due: builds, training, research, marches, trades. */
	void tick() throws IOException {
		long t = now();
		for (ObjectNode q : all("bq", "completed", 0))
			if (ms(q.get("dueTime")) <= t) {
				int tile = q.get("tileID").asInt(), p = q.get("pointID").asInt(), lv = q.get("level").asInt();
				ObjectNode b = build(tile, p), c = one("cities", "tileID", tile);
				set(q, "completed", true);
				if (b == null || c == null) continue;
				int old = b.get("level").asInt(), bid = b.get("buildID").asInt(), up = cost(bid, Math.max(lv, 1)).get("upkeep").asInt();
				set(b, "level", lv, "status", 1, "hisMaxLvl", Math.max(lv, b.path("hisMaxLvl").asInt(old)));
				if (bid <= 4)
					set(c, "out" + cap(RES[bid - 1]), c.get("out" + cap(RES[bid - 1])).asInt() + w.get("output").get(lv).asInt() - w.get("output").get(old).asInt());
				else if (bid == 10 || bid == 11) set(c, bid == 10 ? "warehouseCapacity" : "granaryCapacity", w.get("capacity").get(lv));
				set(c, "population", c.get("population").asInt() + (lv > old ? up : -up));
				if (lv == 0 && p > 18) remove("builds", b);
			}
		for (ObjectNode q : all("cq", "completed", 0)) {
			int ut = q.path("unitTraining").asInt() * 1000, total = q.get("total").asInt(), ct = q.get("cityID").asInt();
			long start = q.has("_start") ? q.get("_start").asLong() : ms(q.get("nextUnit")) - ut;
			int done = ut <= 0 ? total : (int) Math.min(total, Math.max(0, (t - start) / ut));
			if (one("cities", "tileID", ct) != null)
				troop(one("cities", "tileID", ct).get("userID").asInt(), ct, ct, q.get("troopID").asInt(), done - q.path("_added").asInt());
			set(q, "_start", start, "_added", done, "completed", done >= total, "nextUnit", date(start + (long) Math.min(done + 1, total) * ut));
		}
		for (ObjectNode q : all("sq", "completed", 0))
			if (ms(q.get("dueTime")) <= t) {
				ObjectNode s = null;
				for (ObjectNode o : all("sciences", "villageID", q.get("cityID").asInt())) s = o.get("troopID").asInt() == q.get("troopID").asInt() ? o : s;
				if (s == null)
					s = set(L("sciences").addObject(), "troopID", q.get("troopID"), "villageID", q.get("cityID"), "attackLevel", 0, "defendLevel", 0, "researched", false);
				int st = q.path("scienceType").asInt();
				if (st == 2 || st == 3) set(s, st == 2 ? "attackLevel" : "defendLevel", q.get("level"));
				else set(s, "researched", true);
				set(q, "completed", true);
			}
		for (ObjectNode q : all("combats", "completed", 0)) if (ms(q.get("arrivalTime")) <= t) arrive(q);
		for (ObjectNode q : all("trades", "completed", 0))
			if (ms(q.get("dueTime")) <= t) spend(one("cities", "tileID", set(q, "completed", true).get("toCityID").asInt()), q, -1);
	}

	String march(ObjectNode u, ObjectNode q) throws IOException {
		int uid = u.get("userID").asInt(), from = q.get("fromCityID").asInt(), to = q.get("toCityID").asInt(), mt = q.get("marchType").asInt();
		if (mt == 128 && !spend(one("cities", "tileID", from), o("wood", 750, "clay", 750, "iron", 750, "food", 750), 1)) return "err -2";
		for (String[] p : troops(q)) troop(uid, mt == 16 || mt == 32 ? to : from, from, num(p[0]), -num(p[1]));
		if (one("heroes", "ID", q.path("heroID").asInt()) != null) set(one("heroes", "ID", q.path("heroID").asInt()), "status", 2);
		add("combats", set(q, "_uid", uid, "_sent", now()));
		return "ok";
	}

	/** A march arrives: troops come home, reinforce, settle, or fight (a report and the way back); its user is told. */
	void arrive(ObjectNode q) throws IOException {
		int uid = q.get("_uid").asInt(), from = q.get("fromCityID").asInt(), to = q.get("toCityID").asInt(), mt = q.get("marchType").asInt();
		ObjectNode h = one("heroes", "ID", q.path("heroID").asInt());
		set(q, "completed", true);
		push(null, uid, "refreshtroops", "" + to);
		if (mt == 16 || mt == 32 || mt == 1 || mt == 128 && one("cities", "tileID", to) == null) {
			if (mt == 128) set(newCity(uid, to, "New city"), "_parent", from);
			else for (String[] p : troops(q)) troop(uid, mt == 1 ? from : to, to, num(p[0]), num(p[1]));
			String[] r = (s(q.path("resources"), "") + "|0|0|0|0").split("\\|");
			if (mt != 1) spend(one("cities", "tileID", to), o("wood", num(r[0]), "clay", num(r[1]), "iron", num(r[2]), "food", num(r[3])), -1);
			if (h != null && mt != 1) set(h, "status", 1);
			return;
		}
		// a plain battle (a spy only looks): each side loses the other side's share of the summed
		// attack and defence, and the survivors carry off from a city what they can load
		ObjectNode tl = one("tiles", "p", to), ct = one("cities", "tileID", to), loot = o();
		List<ObjectNode> def = all("troops", "inCityID", to);
		if (tl != null && tl.has("_troops")) for (JsonNode o : tl.get("_troops")) def.add((ObjectNode) o);
		def.sort(Comparator.comparingInt(o -> o.get("cityID").asInt()));
		double a = 0, d = 0;
		for (String[] p : troops(q)) a += num(p[1]) * arm(num(p[0])).get("attack").asInt();
		for (ObjectNode o : def) d += o.get("quantity").asInt() * arm(o.get("troopID").asInt()).get("defend_I").asInt();
		String at = "", back = "", dt = "", res = "";
		int load = 0, last = 0;
		for (String[] p : troops(q)) {
			int k = num(p[1]), lost = mt == 8 ? 0 : (int) Math.round(k * d / Math.max(1, a + d));
			at += (at.isEmpty() ? "" : "|") + p[0] + ":" + k + "_" + lost + "_0_" + p[4];
			back += k > lost ? (back.isEmpty() ? "" : "|") + p[0] + ":" + (k - lost) + "_0_0_" + p[4] : "";
			load += (k - lost) * arm(num(p[0])).get("busload").asInt();
		}
		for (ObjectNode o : def) { // defenders as "cityID@troops-cityID@troops"
			int k = o.get("quantity").asInt(), lost = mt == 8 ? 0 : (int) Math.round(k * a / Math.max(1, a + d)), home = o.get("cityID").asInt();
			dt += (home == last ? "|" : (dt.isEmpty() ? "" : "-") + home + "@") + o.get("troopID").asInt() + ":" + k + "_" + lost + "_0_0";
			last = home;
			if (set(o, "quantity", k - lost).get("quantity").asInt() <= 0) remove("troops", o);
		}
		if (ct != null) settle(ct);
		for (String k : RES) res += (res.isEmpty() ? "" : "|") + set(loot, k, ct == null || mt == 8 ? 0 : Math.min(ct.get(k).asInt(), load / 4)).get(k).asInt();
		spend(ct, loot, 1);
		if (ct != null) push(null, ct.get("userID").asInt(), "refreshtroops", "" + to);
		int t = mt == 8 ? 4 : 2;
		ObjectNode r = set(L("reports").addObject(), "id", nextId++, "_uid", uid, "t", t, "reportType", t, "title",
				s(tile(from).path("dname"), "") + " -> " + s(tile(to).path("dname"), "wilderness"), "date", date(now()), "dateAdded", date(now()), "red", false,
				"fromVillageID", from, "toVillageID", to, "attackTroops", at, "defendTroops", dt, "resources", res, "content", "");
		set(r, "attackHero", o("count", h == null ? 0 : 1, "countingLoss", 0, "isDeath", false), "defendHero", o("count", 0, "countingLoss", 0, "isDeath", false));
		if (ct != null && ct.get("userID").asInt() != uid) L("reports").add(set(copy(r), "id", nextId++, "_uid", ct.get("userID").asInt())); // the defender's copy
		if (back.isEmpty() && h == null) return;
		ObjectNode b = set(copy(q), "ID", nextId++, "fromCityID", to, "toCityID", from, "marchType", 16, "troops", back, "resources", res, "completed", false, "_sent", now(),
				"arrivalTime", date(now() + Math.max(1000, ms(q.get("arrivalTime")) - q.get("_sent").asLong())));
		L("combats").add(b);
		push(null, uid, "combatqueue", j(arr(Arrays.asList(b))));
	}

	/** Moves a city, for an item (ug) or gold. */
	String move(ObjectNode u, int from, int to, int ug, int gold) throws IOException {
		if (one("cities", "tileID", to) != null || one("tiles", "p", to) != null) return "err -19";
		if (!mine(u.get("userID").asInt(), from)) return "err -20";
		if (!pay(u, gold)) return "err -8";
		for (String k : new String[] { "cities:tileID", "builds:tileID", "bq:tileID", "cq:cityID", "sq:cityID", "sciences:villageID", "troops:cityID",
				"troops:inCityID", "heroes:cityID", "heroes:inCityID" })
			for (ObjectNode o : all(k.split(":")[0], k.split(":")[1], from)) set(o, k.split(":")[1], to);
		for (String k : new String[] { "captialID", "currentCity" }) if (u.get(k).asInt() == from) set(u, k, to);
		useGoods(u.get("userID").asInt(), ug, 1);
		return "ok " + to;
	}

	ObjectNode newCity(int uid, int tile, String name) throws IOException {
		ObjectNode c = set(copy(w.get("newCity")), "tileID", tile, "userID", uid, "name", name, "isCapital", false);
		for (String k : new String[] { "lastCheck", "lastHungry", "lastPlus", "lastPlusFood", "lastPlusIron", "lastPlusClay", "lastPlusWood", "lastPlusDefend", "lastPlusAttack" })
			set(c, k, date(now() - (k.equals("lastCheck") ? 0 : 1000)));
		L("cities").add(c);
		set(L("builds").addObject(), "tileID", tile, "pointID", 26, "buildID", 24, "level", 1, "status", 1);
		return c;
	}

	void tasks(int uid) throws IOException { for (ObjectNode t : all("tasks", null, 0)) L("utasks").add(set(copy(t), "userID", uid)); }

	ObjectNode task(int uid, int id) {
		for (ObjectNode t : all("utasks", "taskID", id)) if (t.get("userID").asInt() == uid) return t;
		return null;
	}

	/** Adds (a negative count removes) units of one troop of a city standing in a place. */
	void troop(int uid, int city, int in, int troopID, int k) {
		ObjectNode t = null, m = arm(troopID);
		for (ObjectNode o : all("troops", "cityID", city)) t = o.get("inCityID").asInt() == in && o.get("troopID").asInt() == troopID ? o : t;
		if (k == 0 || m == null) return;
		if (t == null)
			t = set(L("troops").addObject(), "userID", uid, "cityID", city, "inCityID", in, "troopID", troopID, "name", m.get("name"), "armType", m.get("armType"),
					"quantity", 0, "garrisonType", city == in ? 1 : 2, "countingLoss", 0, "attackLevel", 0, "defendLevel", 0);
		if (set(t, "quantity", t.get("quantity").asInt() + k).get("quantity").asInt() <= 0) remove("troops", t);
	}

	/** The "armID:qty_loss_captives_level|…" items of a march. */
	List<String[]> troops(ObjectNode q) {
		List<String[]> l = new ArrayList<String[]>();
		for (String s : s(q.path("troops"), "").split("\\|")) if (s.contains(":")) l.add(s.split("[:_]"));
		return l;
	}

	void useGoods(int uid, int id, int k) {
		ObjectNode g = one("ugoods", "id", id);
		if (g != null && g.get("_uid").asInt() == uid && set(g, "amount", g.get("amount").asInt() - k).get("amount").asInt() <= 0) remove("ugoods", g);
	}

	/** Adds k of goods gid to the user's bag: onto a stack of it there, or as a new item. */
	void addGoods(int uid, int gid, int k) {
		ObjectNode g = one("goods", "ID", gid);
		for (ObjectNode o : all("ugoods", "goodsId", gid))
			if (o.get("_uid").asInt() == uid && o.get("slot").asInt() == 0 && g.get("stackable").asInt() == 1) {
				set(o, "amount", o.get("amount").asInt() + k);
				return;
			}
		L("ugoods").add(o("id", nextId++, "_uid", uid, "goodsId", gid, "amount", k, "durability", g.get("durability"), "gem", 0, "pos", 0, "skill", 0, "slot", 0, "_hid", 0));
	}

	boolean pay(ObjectNode u, int gold) {
		if (u.get("amount").asInt() < gold) return false;
		set(u, "amount", u.get("amount").asInt() - gold);
		return true;
	}

	/** Brings a city's stock up to now from its hourly output (food net of upkeep), within capacity. */
	void settle(ObjectNode c) {
		double h = (now() - ms(c.get("lastCheck"))) / 3600000.0;
		for (String r : RES) {
			int out = c.get("out" + cap(r)).asInt() - (r.equals("food") ? c.get("population").asInt() + c.get("troopsUpkeep").asInt() : 0);
			int max = c.get(r.equals("food") ? "granaryCapacity" : "warehouseCapacity").asInt(), v = c.get(r).asInt();
			set(c, r, Math.max(0, v >= max && out > 0 ? v : Math.min(max, (int) (v + h * out))));
		}
		set(c, "lastCheck", date(now()));
	}

	/** Takes sign x the four resources of k from the city; false, taking nothing, when it has too little. */
	boolean spend(ObjectNode c, JsonNode k, int sign) {
		if (c == null) return false;
		settle(c);
		for (String r : RES) if (sign > 0 && c.get(r).asInt() < k.path(r).asInt()) return false;
		for (String r : RES) set(c, r, c.get(r).asInt() - sign * k.path(r).asInt());
		return true;
	}

	/** Adds the four resources of k to the city, up to its storage capacity. */
	void store(ObjectNode c, JsonNode k) {
		settle(c);
		for (String r : RES) {
			int max = c.get(r.equals("food") ? "granaryCapacity" : "warehouseCapacity").asInt(), v = c.get(r).asInt();
			set(c, r, Math.max(v, Math.min(max, v + k.path(r).asInt())));
		}
	}

	/** The Resource reply of a city. */
	String res(ObjectNode c) throws IOException {
		settle(c);
		return j(o("tileID", c.get("tileID"), "wood", c.get("wood"), "clay", c.get("clay"), "iron", c.get("iron"), "food", c.get("food"), "lastCheck", c.get("lastCheck")));
	}

	ObjectNode cost(int bid, int lv) {
		JsonNode k = one("buildlist", "buildID", bid).get("_cost");
		ObjectNode o = o("buildID", bid, "level", lv);
		for (int i = 0; i < 4; i++) set(o, RES[i], (int) (k.get(i).asInt() * Math.pow(1.28, lv - 1)));
		return set(o, "upkeep", k.get(4), "trainingTime", (int) (k.get(5).asInt() * Math.pow(1.3, lv - 1)));
	}

	ObjectNode rcost(int troop, int lv) {
		ObjectNode m = arm(troop), o = o("troopID", troop);
		for (String r : RES) set(o, r, m.get(r).asInt() * (lv == 0 ? 3 : 2 * lv + (r.equals("iron") ? 12 : 10)));
		return set(o, "trainingTime", m.get("training").asInt() * (10 + 2 * lv));
	}

	ObjectNode arm(int id) { return one("arms", "ID", id); }

	ObjectNode build(int tile, int point) {
		for (ObjectNode b : all("builds", "tileID", tile)) if (b.get("pointID").asInt() == point) return b;
		return null;
	}

	/** The world map tile (WorldMapInfo): a special tile, a city, or open land. */
	ObjectNode tile(int p) {
		ObjectNode o = one("tiles", "p", p), c = one("cities", "tileID", p), x = c == null ? null : user(c.get("userID").asInt());
		if (o != null) return o;
		o = o("p", p, "s", 1, "o", 0, "aid", 0, "status", 0, "milRank", 0, "t", 0, "ew", 0, "uid", 0, "fid", 1 + p % 6);
		return x == null ? o : set(o, "fid", c.get("fieldType"), "t", x.get("trideID"), "ew", c.get("population"), "name", x.get("username"), "dname", c.get("name"),
				"uid", x.get("userID"), "aid", x.get("allyID"), "ally", allyName(x), "status", x.get("status"), "milRank", x.get("militaryRank"));
	}

	// tile ids as the client's WorldMapTile numbers them: n x n tiles (n = size; 802: x and y in -400..401, wrapping),
	// id 1 at (1-n/2,n/2), row by row downwards; id(x,y) = n*(n/2-y) + x + n/2
	int tileId(int x, int y) { return size * (size - 1 - Math.floorMod(y + size / 2 - 1, size)) + Math.floorMod(x + size / 2 - 1, size) + 1; }
	int tileX(int id) { return Math.floorMod(id - 1, size) - size / 2 + 1; }

	int tileY(int id) { return size / 2 - (id - 1) / size; }

	ObjectNode ally(ObjectNode l) throws IOException {
		ObjectNode ow = user(l.get("owner").asInt());
		return set(copy(l), "members", all("users", "allyID", l.get("allyID").asInt()).size(), "ownerName", ow == null ? "" : ow.get("username").asText());
	}

	String allyName(ObjectNode u) {
		ObjectNode l = one("allies", "allyID", u.path("allyID").asInt());
		return l == null ? "" : l.get("name").asText();
	}

	int population(ObjectNode u) {
		int p = 0;
		for (ObjectNode c : all("cities", "userID", u.get("userID").asInt())) p += c.get("population").asInt();
		return p;
	}

	/** The user as the client reads it (userinfo), without what only the server keeps. */
	ObjectNode pub(ObjectNode u) throws IOException { return set(copy(u), "population", population(u), "allyName", allyName(u), "loginTime", date(now())); }

	/** Entries of list k that belong to the user's cities (with open, only those not completed). */
	List<ObjectNode> mineOf(String k, int uid, String cityKey, boolean open) {
		List<ObjectNode> l = all(k, null, 0);
		l.removeIf(o -> !mine(uid, o.get(cityKey).asInt()) || open && o.path("completed").asBoolean());
		return l;
	}

	boolean mine(int uid, int tile) {
		ObjectNode c = one("cities", "tileID", tile);
		return c != null && c.get("userID").asInt() == uid;
	}

	/** A page (1-based) of reports, newest first, as "total|json". */
	String page(List<ObjectNode> l, int page, int size) throws IOException {
		l.sort(Comparator.comparingInt(o -> -o.get("id").asInt()));
		size = size > 0 ? size : 10;
		int from = Math.min(l.size(), Math.max(0, page - 1) * size);
		return l.size() + "|" + j(arr(l.subList(from, Math.min(l.size(), from + size))));
	}

	/** A page (1-based) of a ranking as "total|page|json"; a name search (a[0] not "*") answers with the page that holds the name. */
	String ranks(ArrayNode r, String[] a, String key, int page, int size) throws IOException {
		boolean search = a.length > 0 && !a[0].equals("*");
		int k = Math.max(1, size);
		for (int i = 0; search && i < r.size(); i++)
			if (r.get(i).get(key).asText().equalsIgnoreCase(a[0])) {
				page = i / k + 1;
				search = false;
			}
		ArrayNode pg = M.createArrayNode();
		for (int i = Math.max(0, page - 1) * k; !search && i < r.size() && pg.size() < k; i++) pg.add(r.get(i));
		return (search ? 0 : r.size()) + "|" + page + "|" + j(size > 0 || search ? pg : r);
	}

	/** The newest n entries older than lastId (the newest n when lastId is 0). */
	List<ObjectNode> older(List<ObjectNode> l, int lastId, int n) {
		l.removeIf(o -> lastId > 0 && o.get("ID").asInt() >= lastId);
		l.sort(Comparator.comparingInt(o -> -o.get("ID").asInt()));
		return new ArrayList<ObjectNode>(l.subList(0, Math.min(n, l.size())));
	}

	// ---- world data
	ObjectNode load() throws IOException {
		InputStream in = GameServer.class.getResourceAsStream("world.json");
		w = (ObjectNode) expand(M.readTree(in != null ? in : new FileInputStream(System.getProperty("stub.world", "stubs/server/world.json"))));
		if (battle) w.putAll((ObjectNode) expand(M.readTree(new FileInputStream("stubs/server/cross.json"))));
		size = w.path("mapSize").asInt(size);
		ArrayNode arms = L("arms");
		for (int t = 1, n = arms.size(); t <= 3; t++)
			for (int i = 0; i < n; i++) {
				ObjectNode m = t == 1 ? (ObjectNode) arms.get(i) : copy(arms.get(i));
				set(m, "ID", m.get("ID").asInt() + 10 * (t - 1), "tribeID", t, "description", m.get("name"));
				if (t > 1) arms.add(m);
			}
		for (ObjectNode b : all("buildlist", null, 0))
			set(b, "buildType", b.get("buildID").asInt() <= 4 ? 1 : 2, "subMaxLevel", b.get("buildID").asInt() <= 4 ? 10 : b.get("maxLevel").asInt());
		List<ObjectNode> rows = all("troops", null, 0);
		L("troops").removeAll();
		for (ObjectNode t : rows) troop(t.get("userID").asInt(), t.get("cityID").asInt(), t.get("inCityID").asInt(), t.get("troopID").asInt(), t.get("quantity").asInt());
		for (ObjectNode u : all("users", null, 0)) {
			if (u.has("_password")) set(u, "_pwd", md5(u.get("_password").asText()).toUpperCase());
			if (u.get("trideID").asInt() > 0) tasks(u.get("userID").asInt());
		}
		return w;
	}

	/** {cols,rows} tables become lists of objects; "@N" texts become dates N seconds from now. */
	JsonNode expand(JsonNode n) {
		if (n.isObject() && n.has("cols")) {
			ArrayNode a = M.createArrayNode();
			for (JsonNode r : n.get("rows")) {
				ObjectNode o = a.addObject();
				for (int i = 0; i < r.size(); i++) o.put(n.get("cols").get(i).asText(), expand(r.get(i)));
			}
			return a;
		}
		if (n.isObject())
			for (Iterator<String> it = n.getFieldNames(); it.hasNext();) {
				String k = it.next();
				((ObjectNode) n).put(k, expand(n.get(k)));
			}
		if (n.isArray()) for (int i = 0; i < n.size(); i++) ((ArrayNode) n).set(i, expand(n.get(i)));
		return n.isTextual() && n.asText().matches("@-?\\d+") ? new TextNode(date(now() + 1000L * Long.parseLong(n.asText().substring(1)))) : n;
	}

	ArrayNode L(String k) { return w.has(k) ? (ArrayNode) w.get(k) : w.putArray(k); }

	/** The entries of list k whose field f is v (all when f is null; a boolean field counts as 0/1). */
	List<ObjectNode> all(String k, String f, int v) {
		List<ObjectNode> l = new ArrayList<ObjectNode>();
		for (JsonNode o : L(k)) if (f == null || (o.path(f).isBoolean() ? (o.get(f).asBoolean() ? 1 : 0) : o.path(f).asInt()) == v) l.add((ObjectNode) o);
		return l;
	}

	/** The first entry of list k whose field f is v, or null (tests see what commands changed with it). */
	public synchronized ObjectNode one(String k, String f, int v) {
		List<ObjectNode> l = all(k, f, v);
		return l.isEmpty() ? null : l.get(0);
	}

	public ObjectNode user(String name) {
		for (ObjectNode u : all("users", null, 0)) if (u.get("username").asText().equals(name)) return u;
		return null;
	}

	ObjectNode user(int id) { return one("users", "userID", id); }

	/** Stores an object the client sent under a new ID, not completed. */
	void add(String k, ObjectNode q) {
		q.remove("id");
		L(k).add(set(q, "ID", nextId++, "completed", false));
	}

	boolean remove(String k, ObjectNode o) {
		ArrayNode l = L(k);
		for (int i = 0; i < l.size(); i++) if (l.get(i) == o) return l.remove(i) != null;
		return false;
	}

	static ObjectNode obj(String s) throws IOException { return (ObjectNode) M.readTree(s); }
	static ObjectNode copy(JsonNode n) throws IOException { return obj(M.writeValueAsString(n)); }

	/** Puts key/value pairs (JSON nodes or plain values) into o and returns o. */
	static ObjectNode set(ObjectNode o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] instanceof JsonNode ? (JsonNode) kv[i + 1] : M.valueToTree(kv[i + 1]));
		return o;
	}

	static ObjectNode o(Object... kv) { return set(M.createObjectNode(), kv); }

	static ArrayNode arr(List<ObjectNode> l) {
		ArrayNode a = M.createArrayNode();
		for (ObjectNode o : l) a.add(o);
		return a;
	}

	/** JSON on one line without spaces (a space would split the reply's values). */
	static String j(JsonNode n) throws IOException { return M.writeValueAsString(strip(n)).replace(" ", "\\u0020"); }

	/** A copy without the keys that only the server keeps (those starting with "_"). */
	static JsonNode strip(JsonNode n) {
		if (n.isArray()) {
			ArrayNode a = M.createArrayNode();
			for (JsonNode x : n) a.add(strip(x));
			return a;
		}
		if (!n.isObject()) return n;
		ObjectNode o = M.createObjectNode();
		for (Iterator<String> it = n.getFieldNames(); it.hasNext();) {
			String k = it.next();
			if (!k.startsWith("_")) o.put(k, strip(n.get(k)));
		}
		return o;
	}

	static String s(JsonNode n, String d) { return n.isMissingNode() || n.isNull() ? d : n.asText(); }
	static String date(long ms) { return "/Date(" + ms + "+0800)/"; }

	static long ms(JsonNode n) {
		if (n == null || n.isNumber()) return n == null ? 0 : n.asLong();
		Matcher m = Pattern.compile("\\d+").matcher(n.asText());
		return m.find() ? Long.parseLong(m.group()) : 0;
	}

	static long now() { return System.currentTimeMillis(); }

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String cap(String s) { return Character.toUpperCase(s.charAt(0)) + s.substring(1); }

	static String rnd(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) b.append("ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789".charAt(RND.nextInt(57)));
		return b.toString();
	}

	/** The client's line mask (self-inverse): a char in 0x20..0x7F is XORed with the low 5 bits of the key's char. */
	static String xor(String s, String k) {
		char[] c = s.toCharArray();
		for (int i = 0; i < c.length; i++) if (c[i] >= 0x20 && c[i] < 0x80) c[i] ^= k.charAt(i % k.length()) & 0x1F;
		return new String(c);
	}

	/** Lower-case hex MD5 of the UTF-8 bytes. */
	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xFF));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
