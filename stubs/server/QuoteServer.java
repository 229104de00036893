/*
 * Stand-in for the quote, news and feedback servers the app talks to, which cannot be had here.
 * It listens on 127.0.0.1 and is reached through the JVM proxy setting
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so every request arrives with an absolute
 * URI; for the CMWAP gateway host the real target is in X-Online-Host. It speaks the app's own
 * protocol (RequestThread): binary POSTs dispatched on their first body byte (the stage), and GETs
 * of the .aspx search pages and the news pages. Every reply is computed from the request and the
 * plain-text data file (quotes.txt beside this file): day bars from each price history, minute
 * points and minute K-lines from the day bars, the ranking from the quotes.
 *
 * Options: --port N (0 = a free port; the chosen port is printed as "listening on N"),
 *          --data FILE, --time yyyyMMddHHmm (the clock starts there and runs on), --busy, --upgrade.
 */
package server;

import java.io.*;
import java.net.*;
import java.util.*;

public class QuoteServer {

	static final String[] MINUTE_SESSIONS = {"0930-1130", "1300-1500"};

	final List<Sec> secs = new ArrayList<Sec>();
	final List<String[]> news = new ArrayList<String[]>();
	long clockStart;            // yyyyMMddHHmm given with --time, or 0 for the machine clock
	long startedAt = System.currentTimeMillis();
	boolean busy, upgrade;
	ServerSocket socket;

	/** One security of the data file: kind I index, A A-share, H Hong Kong, F fund, X forex. */
	static final class Sec {
		char kind;
		String code, name, py;
		double[] closes;        // oldest first; the last one is today's close
		long volume;            // a day's volume from the data file, or 0 to derive one from the code
	}

	public static void main(String[] args) throws Exception {
		QuoteServer s = start(args);
		System.out.println("listening on " + s.port());
		Thread.sleep(Long.MAX_VALUE);
	}

	/** Starts a server with the command-line options; the tests call it the same way. */
	public static QuoteServer start(String[] args) throws IOException {
		QuoteServer s = new QuoteServer();
		int port = 0;
		String data = "stubs/server/quotes.txt";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port")) port = Integer.parseInt(args[++i]);
			else if (args[i].equals("--data")) data = args[++i];
			else if (args[i].equals("--time")) s.clockStart = Long.parseLong(args[++i]);
			else if (args[i].equals("--busy")) s.busy = true;
			else if (args[i].equals("--upgrade")) s.upgrade = true;
		}
		s.load(new File(data));
		s.listen(port);
		return s;
	}

	public void load(File f) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		for (String line; (line = r.readLine()) != null; ) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			String[] p = line.split("\\|");
			if (p[0].equals("N")) {
				news.add(p);
				continue;
			}
			Sec s = new Sec();
			s.kind = p[0].charAt(0);
			s.code = p[1];
			s.name = p[2];
			s.py = p[3];
			String[] v = p[4].trim().split("\\s+");
			s.closes = new double[v.length];
			for (int i = 0; i < v.length; i++) s.closes[i] = Double.parseDouble(v[i]);
			if (p.length > 5) s.volume = Long.parseLong(p[5].trim());
			secs.add(s);
		}
		r.close();
	}

	void listen(int port) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket c = socket.accept();
						new Thread(new Runnable() {
							public void run() {
								serve(c);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	// ---------------------------------------------------------------- HTTP

	void serve(Socket c) {
		try {
			c.setSoTimeout(20000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
			String requestLine = readLine(in);
			if (requestLine == null) return;
			Map<String, String> headers = new HashMap<String, String>();
			for (String h; (h = readLine(in)) != null && h.length() > 0; ) {
				int i = h.indexOf(':');
				if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
			}
			String[] rl = requestLine.split(" ");
			byte[] body = new byte[0];
			if (headers.containsKey("content-length")) {
				// Only a Content-Length body is read, so a chunked request body (no
				// Content-Length) is never decoded, unlike an HTTP/1.1 server, which must accept
				// chunked bodies. Here the body stays empty, the first readByte in post throws,
				// and the connection closes without a reply.
				body = new byte[Integer.parseInt(headers.get("content-length"))];
				in.readFully(body);
			}
			String uri = rl[1];
			String host = headers.get("host");
			String path = uri;
			if (uri.startsWith("http://")) {
				int slash = uri.indexOf('/', 7);
				host = uri.substring(7, slash < 0 ? uri.length() : slash);
				path = slash < 0 ? "/" : uri.substring(slash);
			}
			String via = "";
			if (host != null && host.startsWith("10.0.0.172") && headers.containsKey("x-online-host")) {
				host = headers.get("x-online-host");
				via = " (through the CMWAP gateway)";
			}
			if (host != null && host.endsWith(":80")) host = host.substring(0, host.length() - 3);
			Map<String, String> query = new HashMap<String, String>();
			int q = path.indexOf('?');
			if (q >= 0) {
				// A second '?' inside the query splits pairs here just as '&' does, whereas in
				// standard URI syntax a '?' after the first one is an ordinary character of the
				// query.
				for (String kv : path.substring(q + 1).split("[?&]")) {
					int e = kv.indexOf('=');
					String k = e < 0 ? kv : kv.substring(0, e);
					if (k.equals("no-proxy") || k.equals("gimei") || k.equals("gver") || k.length() == 0) continue;
					// Each '+' is turned into %2B before decoding, so it stays a literal plus,
					// unlike standard form decoding (and URLDecoder on its own), where '+' stands
					// for a space. For example, key=a+b gives "a+b" here rather than "a b".
					query.put(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1).replace("+", "%2B"), "UTF-8"));
				}
				path = path.substring(0, q);
			}
			System.out.println(rl[0] + " " + host + path + " " + query + (body.length > 0 ? " stage " + body[0] : "") + via);
			byte[] reply;
			if (rl[0].equals("POST")) {
				reply = post(body);
			} else {
				reply = get(host, path, query).getBytes("UTF-8");
			}
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + reply.length
					+ "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
			out.write(reply);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int ch;
		while ((ch = in.read()) >= 0 && ch != '\n') if (ch != '\r') b.append((char) ch);
		return ch < 0 && b.length() == 0 ? null : b.toString();
	}

	// ---------------------------------------------------------------- clock and market data

	/** The server time as yyyyMMddHHmm. */
	long now() {
		Calendar c = Calendar.getInstance();
		if (clockStart > 0) {
			c.setTime(parse(clockStart));
			c.add(Calendar.MILLISECOND, (int) (System.currentTimeMillis() - startedAt));
		}
		return stamp(c);
	}

	static Date parse(long t) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set((int) (t / 100000000L), (int) (t / 1000000L % 100) - 1, (int) (t / 10000L % 100), (int) (t / 100 % 100), (int) (t % 100));
		return c.getTime();
	}

	static long stamp(Calendar c) {
		return c.get(Calendar.YEAR) * 100000000L + (c.get(Calendar.MONTH) + 1) * 1000000L + c.get(Calendar.DAY_OF_MONTH) * 10000L
				+ c.get(Calendar.HOUR_OF_DAY) * 100L + c.get(Calendar.MINUTE);
	}

	/** Trading dates (yyyyMMdd) of a history, oldest first, ending with the server's day (weekends skipped). */
	long[] dates(Sec s) {
		long[] d = new long[s.closes.length];
		Calendar c = Calendar.getInstance();
		c.setTime(parse(now()));
		while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) c.add(Calendar.DATE, -1);
		for (int i = d.length - 1; i >= 0; i--) {
			d[i] = stamp(c) / 10000;
			do {
				c.add(Calendar.DATE, -1);
			} while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
		}
		return d;
	}

	static int cents(double v) {
		return (int) Math.round(v * 100);
	}

	/** One day bar (prices in hundredths) computed from a close and the close before it. */
	static final class Day {
		long date;
		int prev, open, high, low, close;
		long volume, amount;
	}

	Day day(Sec s, int i) {
		Day d = new Day();
		d.date = dates(s)[i];
		double prev = i > 0 ? s.closes[i - 1] : s.closes[i];
		double close = s.closes[i];
		double open = prev + (close - prev) * 0.3;
		double swing = Math.abs(close - prev) * 0.5 + prev * 0.004;
		d.prev = cents(prev);
		d.open = cents(open);
		d.close = cents(close);
		d.high = cents(Math.max(open, close) + swing);
		d.low = cents(Math.min(open, close) - swing);
		long base = s.volume > 0 ? s.volume : 200000L + Math.abs(s.code.hashCode() % 800000);
		d.volume = base + base * (i % 5) / 10;
		d.amount = d.volume * 100L * d.close / 100;
		return d;
	}

	/** Minute times (HHmm) of a full trading day, 242 points. */
	static int[] minuteTimes() {
		int[] t = new int[242];
		int n = 0;
		for (String session : MINUTE_SESSIONS) {
			int from = Integer.parseInt(session.substring(0, 4)), to = Integer.parseInt(session.substring(5));
			for (int m = from; m <= to; m = (m % 100 == 59) ? m + 41 : m + 1) t[n++] = m;
		}
		return t;
	}

	/** Minute points of day i up to the server's time (a past day is complete): time, price, average, volume, change%. */
	long[][] minutes(Sec s, int i) {
		Day d = day(s, i);
		int[] times = minuteTimes();
		int hhmm = (int) (now() % 10000);
		boolean today = i == s.closes.length - 1;
		List<long[]> pts = new ArrayList<long[]>();
		long volSum = 0, amtSum = 0;
		for (int k = 0; k < times.length; k++) {
			if (today && times[k] > hhmm) break;
			double f = k / 241.0;
			double wiggle = Math.sin(k * 0.31 + s.code.hashCode() % 7) * (d.high - d.low) * 0.3;
			int price = (int) Math.round(d.open + (d.close - d.open) * f + wiggle * (1 - f));
			price = Math.max(d.low, Math.min(d.high, price));
			if (k == times.length - 1) price = d.close;
			long vol = d.volume / 242 * (10 + (k * 7 % 11)) / 15;
			volSum += vol;
			amtSum += vol * price;
			int avg = (int) (amtSum / Math.max(1, volSum));
			pts.add(new long[]{times[k], price, avg, vol, (price - d.prev) * 10000L / Math.max(1, d.prev)});
		}
		return pts.toArray(new long[0][]);
	}

	/** The latest quote of s at the server time: price, open, high, low, prev close, volume (the amount is turnover). */
	int[] quoteNumbers(Sec s) {
		int last = s.closes.length - 1;
		Day d = day(s, last);
		long[][] m = minutes(s, last);
		if (m.length == 0) return new int[]{d.prev, 0, 0, 0, d.prev, 0};
		int high = 0, low = Integer.MAX_VALUE;
		long vol = 0;
		for (long[] p : m) {
			high = Math.max(high, (int) p[1]);
			low = Math.min(low, (int) p[1]);
			vol += p[3];
		}
		int price = (int) m[m.length - 1][1];
		return new int[]{price, d.open, high, low, d.prev, (int) vol};
	}

	/** The turnover of s so far (volume × price). */
	long turnover(Sec s) {
		int[] q = quoteNumbers(s);
		return (long) q[5] * q[0];
	}

	static int pct(int price, int prev) {
		return prev == 0 ? 0 : (int) ((price - prev) * 10000L / prev);
	}

	/** K-line bars of a period (5, 15, 30, 60 minutes, 24 = day), oldest first: time, o, h, l, c, volume, change%. */
	List<long[]> bars(Sec s, int period) {
		List<long[]> out = new ArrayList<long[]>();
		for (int i = 0; i < s.closes.length; i++) {
			Day d = day(s, i);
			if (period == 24) {
				long[][] m = minutes(s, i);
				if (m.length == 0) continue;
				int[] q = i == s.closes.length - 1 ? quoteNumbers(s) : new int[]{d.close, d.open, d.high, d.low, d.prev, (int) d.volume};
				out.add(new long[]{d.date * 10000 + 1500, q[1], q[2], q[3], q[0], q[5], pct(q[0], d.prev)});
				continue;
			}
			// The first point of each session (9:30, 13:00) starts no bar: a day has 240 minutes,
			// and 60-minute bars end at 10:30, 11:30, 14:00 and 15:00. A bar is sent once complete,
			// stamped with its end, as the day bar is stamped 15:00.
			List<long[]> m = new ArrayList<long[]>();
			for (long[] p : minutes(s, i)) if (p[0] != 930 && p[0] != 1300) m.add(p);
			for (int k = 0; k < m.size(); k += period) {
				int end = Math.min(m.size(), k + period);
				if (end - k < period) break;
				long o = m.get(k)[1], h = o, l = o, c = o, v = 0;
				for (int j = k; j < end; j++) {
					h = Math.max(h, m.get(j)[1]);
					l = Math.min(l, m.get(j)[1]);
					c = m.get(j)[1];
					v += m.get(j)[3];
				}
				out.add(new long[]{d.date * 10000 + m.get(end - 1)[0], o, h, l, c, v, pct((int) c, d.prev)});
			}
		}
		return out;
	}

	Sec find(String code, String kinds) {
		for (Sec s : secs) if (kinds.indexOf(s.kind) >= 0 && (s.code.equals(code) || s.name.equals(code))) return s;
		return null;
	}

	List<Sec> search(String key, String kinds) {
		List<Sec> out = new ArrayList<Sec>();
		String k = key == null ? "" : key.trim().toUpperCase();
		if (k.length() == 0) return out;
		for (Sec s : secs) {
			if (kinds.indexOf(s.kind) >= 0 && (s.code.startsWith(k) || s.name.contains(key.trim()) || s.py.startsWith(k))) out.add(s);
		}
		return out;
	}

	// ---------------------------------------------------------------- binary stages

	byte[] post(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		int stage = in.readByte();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buf);
		switch (stage) {
			case 0:
				login(in, out);
				break;
			case 1: {
				out.writeByte(100);
				out.writeByte(1);
				int n = in.readShort();
				out.writeShort(n);
				for (String idx : new String[]{"000001", "399001"}) {
					int[] q = quoteNumbers(find(idx, "I"));
					out.writeInt(q[0]);
					out.writeInt(pct(q[0], q[4]) * 100);
				}
				for (int i = 0; i < n; i++) {
					stockRow(out, find(in.readUTF(), "A"));
				}
				break;
			}
			case 2: {
				Sec s = find(in.readUTF(), "A");
				out.writeByte(100);
				out.writeByte(s == null ? 0 : 1);
				if (s != null) {
					out.writeUTF(s.name);
					stockRow(out, s);
				}
				break;
			}
			case 3: {
				Sec s = find(in.readUTF(), "I");
				out.writeByte(100);
				out.writeByte(s == null ? 0 : 1);
				if (s != null) {
					int[] q = quoteNumbers(s);
					out.writeUTF(s.name);
					out.writeInt(q[0]);
					out.writeLong(turnover(s));
					out.writeInt(q[0] - q[4]);
					out.writeInt(pct(q[0], q[4]));
					out.writeLong(q[5]);
					out.writeInt(0);
					out.writeInt(0);
					out.writeInt(0);
					out.writeInt(ratio(s));
					out.writeShort(q[4] == 0 ? 0 : (q[2] - q[3]) * 10000 / q[4]);
					out.writeInt(q[1]);
					out.writeInt(q[4]);
					out.writeInt(q[2]);
					out.writeInt(q[3]);
				}
				break;
			}
			case 4:
			case 8: {
				Sec s = find(in.readUTF(), stage == 4 ? "I" : "A");
				in.readLong();
				int count = in.readInt();
				out.writeByte(100);
				out.writeByte(s == null ? 0 : 1);
				long[][] m = s == null ? new long[0][] : minutes(s, s.closes.length - 1);
				int from = Math.max(0, m.length - Math.max(1, count));
				out.writeInt(s == null ? 0 : day(s, s.closes.length - 1).prev);
				out.writeShort(m.length - from);
				for (int i = from; i < m.length; i++) {
					out.writeInt((int) m[i][0]);
					out.writeInt((int) m[i][1]);
					out.writeInt((int) m[i][2]);
					out.writeLong(m[i][3]);
					out.writeLong(m[i][4]);
				}
				break;
			}
			case 5:
			case 9: {
				Sec s = find(in.readUTF(), stage == 5 ? "I" : "A");
				int count = in.readInt();
				long time = in.readLong();
				int period = in.readByte();
				List<long[]> all = s == null ? new ArrayList<long[]>() : bars(s, period);
				// Newest first: at or before the time asked for; a time that is itself a bar's time
				// (the oldest bar shown) asks for the bars strictly older than it.
				boolean paging = false;
				for (long[] b : all) paging |= b[0] == time;
				List<long[]> sel = new ArrayList<long[]>();
				for (int i = all.size() - 1; i >= 0 && sel.size() < count; i--) {
					long t = all.get(i)[0];
					if (paging ? t < time : t <= time) sel.add(all.get(i));
				}
				out.writeByte(100);
				out.writeByte(s == null ? 0 : 1);
				out.writeShort(sel.size());
				for (long[] b : sel) {
					out.writeLong(b[0]);
					for (int j = 1; j <= 4; j++) out.writeInt((int) b[j]);
					out.writeInt((int) b[5]);
					out.writeLong(b[6]);
				}
				break;
			}
			case 6: {
				Sec s = find(in.readUTF(), "I");
				long time = in.readLong();
				int dir = in.readByte();
				int idx = -1;
				if (s != null) {
					long[] dates = dates(s);
					long day = time / 10000;
					for (int i = 0; i < dates.length; i++) if (dates[i] <= day) idx = i;
					// Stepping past the oldest or the newest day answers that day again.
					if (idx >= 0 && dates[idx] == day) idx = Math.max(0, Math.min(dates.length - 1, idx + (dir == 1 ? -1 : dir == 2 ? 1 : 0)));
					if (idx >= dates.length || minutes(s, Math.max(idx, 0)).length == 0) idx = -1;
				}
				out.writeByte(100);
				out.writeByte(idx < 0 ? 0 : 1);
				if (idx >= 0) {
					Day d = day(s, idx);
					int[] q = idx == s.closes.length - 1 ? quoteNumbers(s) : new int[]{d.close, d.open, d.high, d.low, d.prev, (int) d.volume};
					out.writeUTF(s.name);
					out.writeLong(d.date * 10000 + 1500);
					out.writeInt(q[1]);
					out.writeInt(q[2]);
					out.writeInt(q[3]);
					out.writeInt(q[0]);
					out.writeLong(q[5]);
					out.writeLong(idx == s.closes.length - 1 ? turnover(s) : d.amount);
					out.writeInt(q[0] - d.prev);
					out.writeInt(pct(q[0], d.prev));
				}
				break;
			}
			case 7: {
				Sec s = find(in.readUTF(), "A");
				out.writeByte(100);
				out.writeByte(s == null ? 0 : 1);
				if (s != null) {
					int[] q = quoteNumbers(s);
					int price = q[0];
					int tick = Math.max(1, price / 1000);
					out.writeUTF(s.name);
					out.writeInt(price);                               // last price
					long[][] m = minutes(s, s.closes.length - 1);
					out.writeInt(m.length == 0 ? price : (int) m[m.length - 1][2]);  // average price
					out.writeInt(q[2]);                                // high
					out.writeInt(q[3]);                                // low
					for (int lv = 5; lv >= 1; lv--) {                  // sell 5 .. sell 1: price, volume
						out.writeInt(price + lv * tick);
						out.writeInt(100 * lv + s.code.hashCode() % 50 + 50);
					}
					for (int lv = 1; lv <= 5; lv++) {                  // buy 1 .. buy 5
						out.writeInt(price - lv * tick);
						out.writeInt(120 * lv + s.code.hashCode() % 40 + 40);
					}
					out.writeInt(pct(price, q[4]));                    // change percent
					out.writeInt(price - q[4]);                        // change amount
					out.writeInt(q[5] / 240 + 1);                      // current hand
					out.writeInt(q[5]);                                // total hand
					out.writeInt(q[1]);                                // open
					out.writeInt(q[4]);                                // previous close
					out.writeLong(turnover(s));                               // turnover
					out.writeInt(0);
					out.writeInt(0);
					out.writeInt(q[4] == 0 ? 0 : (q[2] - q[3]) * 10000 / q[4]);  // amplitude
					out.writeShort(ratio(s));                          // volume ratio
					out.writeShort(0);
				}
				break;
			}
			case 11:
				ranking(in, out);
				break;
			case 40:
				System.out.println("feedback: " + in.readUTF());
				break;
			case 41:
				System.out.println("trade survey choice: " + in.readInt());
				break;
			default:
				break;
		}
		out.flush();
		return buf.toByteArray();
	}

	/** One stock of the watch list (stage 1) or an added stock (stage 2): price, change%, volume, current hand, amount, volume ratio, amplitude. */
	void stockRow(DataOutputStream out, Sec s) throws IOException {
		int[] q = s == null ? new int[6] : quoteNumbers(s);
		out.writeInt(q[0]);
		out.writeInt(pct(q[0], q[4]));
		out.writeLong(q[5]);
		out.writeInt(q[5] / 240 + 1);
		out.writeLong(s == null ? 0 : turnover(s));
		out.writeShort(ratio(s));
		out.writeInt(q[4] == 0 ? 0 : (q[2] - q[3]) * 10000 / q[4]);
	}

	static short ratio(Sec s) {
		return (short) (s == null ? 0 : 60 + Math.abs(s.code.hashCode() % 150));
	}

	void login(DataInputStream in, DataOutputStream out) throws IOException {
		String model = in.readUTF(), id = in.readUTF();
		System.out.println("login from " + model + " " + id);
		out.writeByte(100);
		out.writeByte(busy ? 1 : 0);
		out.writeLong(now());
		out.writeByte(1);                     // state: periodic refresh allowed
		out.writeByte(1);                     // server-list version
		out.writeByte(1);                     // update flag
		out.writeByte(1);
		out.writeUTF("http://stock.example:8180/StockServer/stock.do");
		out.writeByte(upgrade ? 1 : 0);       // notice flag: an upgrade offer
		out.writeByte(upgrade ? 1 : 0);
		if (upgrade) out.writeUTF("http://quotes.example/download/milalia.jad");
		out.writeByte(1);
		out.writeByte(1);
		out.writeInt(0);
	}

	void ranking(DataInputStream in, DataOutputStream out) throws IOException {
		int market = in.readShort(), sort = in.readByte(), count = in.readShort();
		List<Object[]> rows = new ArrayList<Object[]>();
		for (Sec s : secs) {
			if (s.kind != 'A') continue;
			boolean sh = s.code.startsWith("6") || s.code.startsWith("9");
			boolean b = s.code.startsWith("9") || s.code.startsWith("2");
			if (market == 1 ? b : market == 2 ? !(sh && !b) : market == 3 ? !(!sh && !b) : market == 4 ? !(sh && b) : !(!sh && b)) continue;
			// Before the day's first trade there is no quote to rank, so the list is empty (the app
			// then shows its "not yet open" or "server busy" notice).
			if (minutes(s, s.closes.length - 1).length == 0) continue;
			int[] q = quoteNumbers(s);
			int change = pct(q[0], q[4]);
			int amp = q[4] == 0 ? 0 : (q[2] - q[3]) * 10000 / q[4];
			int hand = q[5] / 240 + 1;
			long key;
			int rank = change;
			long amount = turnover(s);
			switch (sort) {
				case 2: key = change; break;
				case 3: key = -change; break;
				case 4: key = q[5]; amount = q[5]; break;
				case 5: key = hand; rank = hand; break;
				case 6: key = amount; break;
				case 7: key = ratio(s); break;
				case 8: key = amp; rank = amp; break;
				default: key = q[0]; rank = q[0]; break;
			}
			rows.add(new Object[]{key, s, q[0], ratio(s), rank, amount});
		}
		Collections.sort(rows, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				return Long.compare((Long) b[0], (Long) a[0]);
			}
		});
		int n = Math.min(count, rows.size());
		out.writeByte(100);
		out.writeByte(1);
		out.writeShort(n);
		for (int i = 0; i < n; i++) {
			Object[] r = rows.get(i);
			Sec s = (Sec) r[1];
			out.writeUTF(s.code);
			out.writeUTF(s.name);
			out.writeInt((Integer) r[2]);
			out.writeShort((Short) r[3]);
			out.writeInt((Integer) r[4]);
			out.writeLong((Long) r[5]);
		}
	}

	// ---------------------------------------------------------------- page stages and news

	String get(String host, String path, Map<String, String> q) {
		String file = path.substring(path.lastIndexOf('/') + 1);
		String t = q.get("t");
		if (file.startsWith("search")) {
			int stage = t != null ? Integer.parseInt(t) : 0;
			return page(stage, q);
		}
		return news(host, path, file, q);
	}

	static String fmt(long cents) {
		String sign = cents < 0 ? "-" : "";
		cents = Math.abs(cents);
		return sign + cents / 100 + "." + (cents % 100 < 10 ? "0" : "") + cents % 100;
	}

	static String big(long v) {
		if (v >= 100000000L) return fmt(v / 1000000L) + "\u4ebf";
		if (v >= 10000L) return fmt(v / 100L) + "\u4e07";
		return String.valueOf(v);
	}

	static String lines(List<String> rows) {
		StringBuilder b = new StringBuilder().append(rows.size()).append('\n');
		for (String r : rows) b.append(r).append('\n');
		return b.toString();
	}

	static List<String> codes(String joined) {
		List<String> out = new ArrayList<String>();
		if (joined != null) for (String c : joined.split("\\|")) if (c.length() > 0) out.add(c);
		return out;
	}

	String page(int stage, Map<String, String> q) {
		List<String> rows = new ArrayList<String>();
		switch (stage) {
			case 12:
			case 13:
			case 16:
				for (Sec s : search(q.get("key"), stage == 12 ? "A" : stage == 13 ? "H" : "F")) rows.add(s.name + "|" + s.code);
				break;
			case 14: {
				int px = q.containsKey("px") ? Integer.parseInt(q.get("px")) : 0;
				List<String> c = codes(q.get("zqdm"));
				c.add(0, "HSI");
				for (String code : c) {
					Sec s = find(code, "H");
					int[] v = s == null ? new int[6] : quoteNumbers(s);
					int tick = Math.max(1, v[0] / 1000);
					String[] sortValues = {fmt(pct(v[0], v[4])) + "%", fmt(v[0] - v[4]), big(s == null ? 0 : turnover(s)), fmt(v[0] - tick), fmt(v[0] + tick),
							fmt(v[4]), fmt(v[1]), fmt(v[2]), fmt(v[3])};
					rows.add(fmt(v[0]) + "|" + sortValues[Math.max(0, Math.min(8, px))]);
				}
				break;
			}
			case 15: {
				Sec s = find(q.get("zqdm"), "H");
				if (s != null) {
					int[] v = quoteNumbers(s);
					int tick = Math.max(1, v[0] / 1000);
					rows.add("\u6210\u4ea4|" + fmt(v[0]));
					rows.add("\u6628\u6536|" + fmt(v[4]));
					rows.add("\u6da8\u8dcc|" + fmt(v[0] - v[4]));
					rows.add("\u5e45\u5ea6|" + fmt(pct(v[0], v[4])) + "%");
					rows.add("\u5f00\u76d8|" + fmt(v[1]));
					rows.add("\u6700\u9ad8|" + fmt(v[2]));
					rows.add("\u6700\u4f4e|" + fmt(v[3]));
					rows.add("\u4e70\u5165|" + fmt(v[0] - tick));
					rows.add("\u5356\u51fa|" + fmt(v[0] + tick));
					rows.add("\u6210\u4ea4\u989d|" + big(s == null ? 0 : turnover(s)));
				}
				break;
			}
			case 17:
				for (String code : codes(q.get("zqdm"))) {
					Sec s = find(code, "F");
					rows.add(s == null ? "--" : nav(s, s.closes.length - 1));
				}
				break;
			case 18: {
				Sec s = find(q.get("zqdm"), "F");
				if (s != null) {
					int last = s.closes.length - 1;
					double growth = (s.closes[last] - s.closes[last - 1]) * 100 / s.closes[last - 1];
					rows.add("\u57fa\u91d1\u540d\u79f0|" + s.name);
					rows.add("\u5355\u4f4d\u51c0\u503c|" + nav(s, last));
					rows.add("\u4e0a\u671f\u51c0\u503c|" + nav(s, last - 1));
					rows.add("\u65e5\u589e\u957f\u7387|" + String.format("%.2f%%", growth));
					rows.add("\u51c0\u503c\u65e5\u671f|" + dates(s)[last]);
				}
				break;
			}
			case 19:
				for (Sec s : search(q.get("key"), "X")) rows.add(s.name);
				break;
			case 20:
			case 21:
				for (String name : codes(q.get("zqdm"))) {
					Sec s = find(name, "X");
					double buy = s == null ? 0 : s.closes[s.closes.length - 1];
					rows.add(name + "|" + (s == null ? "--" : String.format("%.4f", buy)) + "|" + (s == null ? "--" : String.format("%.4f", buy * 1.004)));
				}
				break;
			default:
				break;
		}
		return lines(rows);
	}

	static String nav(Sec s, int i) {
		return String.format("%.4f", s.closes[i]);
	}

	/** News lists are `url` pages of links; articles are `txt` pages of about 170 characters each. */
	String news(String host, String path, String file, Map<String, String> q) {
		String base = "http://" + host + path.substring(0, path.lastIndexOf('/') + 1);
		if (file.equals("article.aspx")) {
			int nid = Integer.parseInt(q.get("nid"));
			int p = q.containsKey("p") ? Integer.parseInt(q.get("p")) : 1;
			String[] a = news.get(nid);
			String text = a[3].replace("\\n", "\r\n");
			int per = 170, pages = (text.length() + per - 1) / per;
			p = Math.max(1, Math.min(pages, p));
			StringBuilder b = new StringBuilder("txt///").append(a[2]).append("///")
					.append(text, (p - 1) * per, Math.min(text.length(), p * per)).append("\r\n");
			if (p > 1) b.append("<prev>href=\"").append(base).append("article.aspx?nid=").append(nid).append("&amp;p=").append(p - 1).append('"');
			if (p < pages) b.append("<next>href=\"").append(base).append("article.aspx?nid=").append(nid).append("&amp;p=").append(p + 1).append('"');
			if (pages == 1) b.append("<end>");
			return b.toString();
		}
		String list;
		if (file.equals("notice.aspx")) list = "notice";
		else if (file.equals("fnewslist.aspx")) list = q.get("zqdm");
		else if (file.equals("gangguindex.aspx")) list = "hk";
		else if (file.equals("jijinindex.aspx")) list = "fund";
		else if (file.equals("waihuiindex.aspx")) list = "forex";
		else list = "stock";
		// Five links a page; pn pages the list (下页 fetches the next, 上页 and 返回 step back in the app).
		int pn = q.containsKey("pn") ? Integer.parseInt(q.get("pn")) : 1, per = 5;
		String self = base + file + "?" + (q.containsKey("zqdm") ? "zqdm=" + q.get("zqdm") + "&amp;" : "") + "pn=";
		StringBuilder b = new StringBuilder("url<wml><card>");
		int n = 0;
		for (int i = 0; i < news.size(); i++) {
			String[] a = news.get(i);
			if (a[1].equals(list)) {
				if (n >= (pn - 1) * per && n < pn * per) b.append("<a href=\"").append(base).append("article.aspx?nid=").append(i).append("&amp;p=1\">").append(a[2]).append("</a><br/>");
				n++;
			}
		}
		if (n == 0) b.append("<a href=\"").append(base).append("index.aspx\">\u6682\u65e0\u8d44\u8baf</a><br/>");
		if (n > pn * per) b.append("<a href=\"").append(self).append(pn + 1).append("\">\u4e0b\u9875</a><br/>");
		if (pn > 1) b.append("<a href=\"").append(self).append(pn - 1).append("\">\u4e0a\u9875</a><br/>");
		b.append("<a href=\"").append(base).append("index.aspx\">\u8fd4\u56de</a><br/>");
		return b.append("</card></wml>").toString();
	}
}
