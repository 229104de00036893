package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One request to the server. The creator sets request (and a URL static if needed) and calls
 * start(), which only queues the request with Net; Net's worker sends it and fills record through
 * the readStageN/applyStageN/applyPage methods below, then sets completed. Screens poll
 * getData(), where null means "not yet".
 *
 * Stages 0-9, 11, 40 and 41 are one binary POST to serverUrl: byte stage, then the fields of
 * request in the order of writeBody. Stages 12-21 are GETs of url with query parameters
 * (t, key, zqdm, n, px). Mode 1 (stage 10, WmlBrowser) is a GET of the page URL given to the
 * constructor.
 */
public final class RequestThread {
	/** URL of the binary servlet (stages 0-9, 11, 40, 41). */
	public static String serverUrl;

	/** URL of the .aspx page for stages 12-21. */
	public static String url;

	public static DebugLog log = DebugLog.create("RequestThread");

	public byte stage;

	/** 0: parsed by stage; 1: a plain page stored by applyPage. */
	public byte mode;

	/** False means abandoned: Net ignores the reply and any failure. */
	public boolean running;

	/** True means a failure only refreshes the canvas instead of showing NetErrorScreen. */
	public boolean background;

	public boolean completed;

	/** The reply, valid once completed is true. */
	public DataRecord record;

	/** The request parameters, read in start(). */
	public StockRecord request;

	/** Page URL and gateway choice of a mode-1 request. */
	private String pageUrl;

	private boolean wap;

	/** What start() queued, so resend() can send the same request again. */
	private String sentUrl;

	private byte[] sentBody;

	public RequestThread(byte stage) {
		super();
		this.stage = stage;
		this.mode = 0;
		this.running = true;
		this.background = false;
		this.completed = false;
		this.record = null;
	}

	/**
	 * A plain page (WML or text) fetched with GET. wap true sends it through the CMWAP gateway
	 * (HttpRequest requestType 2), otherwise directly (requestType 1).
	 */
	public RequestThread(byte stage, boolean wap, String url) {
		this(stage);
		this.mode = 1;
		this.wap = wap;
		this.pageUrl = url;
	}

	/**
	 * Builds the URL and body and queues them with Net. Does not block.
	 */
	public final void start() {
		completed = false;
		record = null;
		if (mode == 1) {
			sentUrl = pageUrl;
			sentBody = null;
		} else if (stage >= 12 && stage <= 21) {
			sentUrl = buildQuery();
			sentBody = null;
		} else {
			sentUrl = serverUrl;
			try {
				sentBody = buildBody();
			} catch (IOException e) {
				log.error(e, e.toString());
			}
		}
		send();
	}

	/**
	 * The reply once it is complete, otherwise null.
	 */
	public final DataRecord getData() {
		return completed ? record : null;
	}

	/**
	 * Sends the same request again (the "retry" key of NetErrorScreen).
	 */
	public final void resend() {
		completed = false;
		record = null;
		send();
	}

	private void send() {
		if (mode == 1) {
			Net.getInstance().enqueue(new HttpRequest(this, sentUrl, null, (byte) (wap ? 2 : 1), (byte) 2));
		} else {
			Net.getInstance().sendPacket(this, sentUrl, sentBody);
		}
	}

	private byte[] buildBody() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bytes);
		dos.writeByte(stage);
		switch (stage) {
		case 0:
			writeText(dos, request.code);
			writeText(dos, request.name);
			dos.writeByte(request.colorMode);
			dos.writeByte(request.fontStyle);
			dos.writeInt(request.errorCode);
			dos.writeInt(request.listVersion);
			writeText(dos, request.userName);
			writeText(dos, request.password);
			break;
		case 1:
			dos.writeShort(request.count);
			for (int i = 0; i < request.count; i++) {
				writeText(dos, request.codes[i]);
			}
			break;
		case 2:
			writeText(dos, request.code);
			break;
		case 3:
			writeText(dos, request.indexCode);
			break;
		case 4:
			writeText(dos, request.minuteCode);
			dos.writeLong(request.minuteTime);
			dos.writeInt(request.minuteCount);
			break;
		case 5:
			writeText(dos, request.remark);
			dos.writeInt(request.indexKlineCount);
			dos.writeLong(request.indexKlineTime);
			dos.writeByte(request.indexKlinePeriod);
			break;
		case 6:
			writeText(dos, request.historyCode);
			dos.writeLong(request.historyTime);
			dos.writeByte(request.historyDirection);
			break;
		case 7:
			writeText(dos, request.quoteCode);
			break;
		case 8:
			writeText(dos, request.trendCode);
			dos.writeLong(request.trendTime);
			dos.writeInt(request.trendCount);
			break;
		case 9:
			writeText(dos, request.klineCode);
			dos.writeInt(request.klineCount);
			dos.writeLong(request.klineTime);
			dos.writeByte(request.klinePeriod);
			break;
		case 11:
			dos.writeShort(request.category);
			dos.writeByte(request.sortCode);
			dos.writeShort(request.rowCount);
			break;
		case 40:
			writeText(dos, request.feedback);
			break;
		case 41:
			dos.writeInt(request.choice);
			break;
		default:
			break;
		}
		dos.flush();
		byte[] body = bytes.toByteArray();
		dos.close();
		return body;
	}

	private static void writeText(DataOutputStream dos, String text) throws IOException {
		dos.writeUTF(text == null ? "" : text);
	}

	private String buildQuery() {
		StringBuffer sb = new StringBuffer(url);
		sb.append("?t=").append(stage);
		switch (stage) {
		case 12:
			addParam(sb, "key", request.keyword);
			break;
		case 13:
			addParam(sb, "key", request.hkKeyword);
			break;
		case 14:
			addParam(sb, "n", String.valueOf(request.hkCount));
			addParam(sb, "zqdm", request.hkCodes);
			addParam(sb, "px", String.valueOf(request.hkSortIndex));
			break;
		case 15:
			addParam(sb, "zqdm", request.hkCode);
			break;
		case 16:
			addParam(sb, "key", request.fundKeyword);
			break;
		case 17:
			addParam(sb, "n", String.valueOf(request.fundCount));
			addParam(sb, "zqdm", request.fundCodes);
			break;
		case 18:
			addParam(sb, "zqdm", request.fundCode);
			break;
		case 19:
			addParam(sb, "key", request.forexKeyword);
			break;
		case 20:
			addParam(sb, "n", String.valueOf(request.forexCount));
			addParam(sb, "zqdm", request.forexCodes);
			break;
		case 21:
			addParam(sb, "zqdm", request.remark);
			break;
		default:
			break;
		}
		return sb.toString();
	}

	private static void addParam(StringBuffer sb, String name, String value) {
		sb.append('&').append(name).append('=');
		try {
			byte[] bytes = value.getBytes("UTF-8");
			String hex = "0123456789ABCDEF";
			for (int i = 0; i < bytes.length; i++) {
				int b = bytes[i] & 0xff;
				if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || b == '-' || b == '_'
						|| b == '.' || b == '~') {
					sb.append((char) b);
				} else {
					sb.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 15));
				}
			}
		} catch (IOException e) {
			log.error(e, e.toString());
		}
	}

	/**
	 * The one-byte marker that starts every binary reply; 100 means a valid reply.
	 */
	public static int readMarker(DataInputStream dis) throws IOException {
		return dis.readByte();
	}

	private DataRecord checkMarker(DataInputStream dis) throws IOException {
		if (100 != readMarker(dis)) {
			throw new IOException("wrong marker, stage " + stage);
		}
		return record;
	}

	private static String[] readTexts(DataInputStream dis, int n) throws IOException {
		String[] texts = new String[n];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = dis.readUTF();
		}
		return texts;
	}

	/** Login reply. */
	public final void readStage0(DataInputStream dis) throws IOException {
		DataRecord d = checkMarker(dis);
		d.status = dis.readByte();
		d.serverTime = dis.readLong();
		d.state = dis.readByte();
		d.serverVersion = dis.readByte();
		d.updateFlag = dis.readByte();
		d.serverCount = dis.readByte();
		d.servers = readTexts(dis, d.serverCount);
		d.noticeFlag = dis.readByte();
		d.noticeCount = dis.readByte();
		d.notices = readTexts(dis, d.noticeCount);
		d.colorMode = dis.readByte();
		d.fontStyle = dis.readByte();
		d.errorCode = dis.readInt();
	}

	/** Watch-list quotes: four index values, then one row per requested code. */
	public final void readStage1(DataInputStream dis) throws IOException {
		DataRecord d = checkMarker(dis);
		d.status = dis.readByte();
		short n = dis.readShort();
		d.stockCount = n;
		d.indexValues = new int[4];
		for (int i = 0; i < 4; i++) {
			d.indexValues[i] = dis.readInt();
		}
		d.prices = new int[n];
		d.changePercents = new int[n];
		d.volumes = new long[n];
		d.currentHands = new int[n];
		d.amounts = new long[n];
		d.volumeRatios = new short[n];
		d.amplitudes = new int[n];
		for (int i = 0; i < n; i++) {
			d.prices[i] = dis.readInt();
			d.changePercents[i] = dis.readInt();
			d.volumes[i] = dis.readLong();
			d.currentHands[i] = dis.readInt();
			d.amounts[i] = dis.readLong();
			d.volumeRatios[i] = dis.readShort();
			d.amplitudes[i] = dis.readInt();
		}
	}

	/** Index minute chart. */
	public final void readStage4(DataInputStream dis) throws IOException {
		DataRecord d = checkMarker(dis);
		d.minuteStatus = dis.readByte();
		d.minutePrevClose = dis.readInt();
		short n = dis.readShort();
		d.minuteCount = n;
		d.minuteTimes = new int[n];
		d.minutePrices = new int[n];
		d.minuteAverages = new int[n];
		d.minuteVolumes = new long[n];
		d.minuteAmounts = new long[n];
		for (int i = 0; i < n; i++) {
			d.minuteTimes[i] = dis.readInt();
			d.minutePrices[i] = dis.readInt();
			d.minuteAverages[i] = dis.readInt();
			d.minuteVolumes[i] = dis.readLong();
			d.minuteAmounts[i] = dis.readLong();
		}
	}

	/** Index K-line (same layout as stage 9). */
	public final void readStage5(DataInputStream dis) throws IOException {
		readKline(dis);
	}

	/** Stock minute chart (same layout as stage 4). */
	public final void readStage8(DataInputStream dis) throws IOException {
		DataRecord d = checkMarker(dis);
		d.trendStatus = dis.readByte();
		d.trendBase = dis.readInt();
		short n = dis.readShort();
		d.trendCount = n;
		d.trendTimes = new int[n];
		d.trendPrices = new int[n];
		d.trendAverages = new int[n];
		d.trendHands = new long[n];
		d.trendAmounts = new long[n];
		for (int i = 0; i < n; i++) {
			d.trendTimes[i] = dis.readInt();
			d.trendPrices[i] = dis.readInt();
			d.trendAverages[i] = dis.readInt();
			d.trendHands[i] = dis.readLong();
			d.trendAmounts[i] = dis.readLong();
		}
	}

	/** Stock K-line (same layout as stage 5). */
	public final void readStage9(DataInputStream dis) throws IOException {
		readKline(dis);
	}

	private void readKline(DataInputStream dis) throws IOException {
		DataRecord d = checkMarker(dis);
		d.klineStatus = dis.readByte();
		short n = dis.readShort();
		d.klineCount = n;
		d.klineTimes = new long[n];
		d.klineOpens = new int[n];
		d.klineHighs = new int[n];
		d.klineLows = new int[n];
		d.klineCloses = new int[n];
		d.klineVolumes = new int[n];
		d.klineAmounts = new long[n];
		for (int i = 0; i < n; i++) {
			d.klineTimes[i] = dis.readLong();
			d.klineOpens[i] = dis.readInt();
			d.klineHighs[i] = dis.readInt();
			d.klineLows[i] = dis.readInt();
			d.klineCloses[i] = dis.readInt();
			d.klineVolumes[i] = dis.readInt();
			d.klineAmounts[i] = dis.readLong();
		}
	}

	/** Ranking list. */
	public final void readStage11(DataInputStream dis) throws IOException {
		DataRecord d = checkMarker(dis);
		d.status = dis.readByte();
		short n = dis.readShort();
		d.recordCount = n;
		// The ranking table has request.rowCount rows (50) and opens only rows whose code is not
		// null (StockListScreen), so the arrays keep that many slots when fewer rows come back.
		int size = request.rowCount > n ? request.rowCount : n;
		d.stockCodes = new String[size];
		d.stockNames = new String[size];
		d.prices = new int[size];
		d.ratioValues = new short[size];
		d.rankValues = new int[size];
		d.amountValues = new long[size];
		for (int i = 0; i < n; i++) {
			d.stockCodes[i] = dis.readUTF();
			d.stockNames[i] = dis.readUTF();
			d.prices[i] = dis.readInt();
			d.ratioValues[i] = dis.readShort();
			d.rankValues[i] = dis.readInt();
			d.amountValues[i] = dis.readLong();
		}
	}

	/**
	 * Splits a UTF-8 page into its result rows: line 1 is the result count, then one line per
	 * row with fields separated by '|'. Lines end with "\n". Sets record.resultCount to the
	 * number of rows.
	 */
	private String[][] readRows(byte[] payload) throws IOException {
		record = new DataRecord();
		String text = new String(payload, "UTF-8");
		ItemList lines = new ItemList();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			lines.add(text.substring(start, end));
			start = end + 1;
		}
		int count = Integer.parseInt((String) lines.get(0));
		String[][] rows = new String[count][];
		for (int i = 0; i < count; i++) {
			rows[i] = splitFields((String) lines.get(i + 1));
		}
		record.resultCount = count;
		return rows;
	}

	private static String[] splitFields(String line) {
		ItemList fields = new ItemList();
		int start = 0;
		while (true) {
			int end = line.indexOf('|', start);
			if (end < 0) {
				fields.add(line.substring(start));
				break;
			}
			fields.add(line.substring(start, end));
			start = end + 1;
		}
		String[] result = new String[fields.count];
		System.arraycopy(fields.items, 0, result, 0, fields.count);
		return result;
	}

	/** The first field of every row. */
	private static String[] firstFields(String[][] rows) {
		String[] values = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			values[i] = rows[i][0];
		}
		return values;
	}

	/** All fields of all rows, in order. */
	private static String[] allFields(String[][] rows) {
		int total = 0;
		for (int i = 0; i < rows.length; i++) {
			total += rows[i].length;
		}
		String[] values = new String[total];
		int k = 0;
		for (int i = 0; i < rows.length; i++) {
			System.arraycopy(rows[i], 0, values, k, rows[i].length);
			k += rows[i].length;
		}
		return values;
	}

	/** Index/stock search: name|code rows. */
	public final void applyStage12(byte[] payload) throws IOException {
		String[][] rows = readRows(payload);
		record.results = rows;
	}

	/** HK search: name|code rows. */
	public final void applyStage13(byte[] payload) throws IOException {
		String[][] rows = readRows(payload);
		record.searchResults = rows;
	}

	/** HK favourites: price|sortValue rows. */
	public final void applyStage14(byte[] payload) throws IOException {
		String[][] rows = readRows(payload);
		record.quoteRows = rows;
	}

	/** HK detail: label|value rows. */
	public final void applyStage15(byte[] payload) throws IOException {
		String[][] rows = readRows(payload);
		record.detailFields = rows;
	}

	/** Fund search: name|code rows. */
	public final void applyStage16(byte[] payload) throws IOException {
		String[][] rows = readRows(payload);
		record.matches = rows;
	}

	/** Fund NAV list: one value per row. */
	public final void applyStage17(byte[] payload) throws IOException {
		String[][] rows = readRows(payload);
		record.navValues = firstFields(rows);
	}

	/** Fund detail: label|value rows, flattened. */
	public final void applyStage18(byte[] payload) throws IOException {
		String[][] rows = readRows(payload);
		record.quoteFields = allFields(rows);
	}

	/** Forex search: one name per row. */
	public final void applyStage19(byte[] payload) throws IOException {
		String[][] rows = readRows(payload);
		record.resultNames = firstFields(rows);
	}

	/** Forex favourites: name|buy|sell rows, flattened. */
	public final void applyStage20(byte[] payload) throws IOException {
		String[][] rows = readRows(payload);
		record.quoteFields = allFields(rows);
	}

	/** Forex detail: the fields of the one quote, flattened. */
	public final void applyStage21(byte[] payload) throws IOException {
		String[][] rows = readRows(payload);
		record.quoteFields = allFields(rows);
	}

	/**
	 * Mode 1: the page text, unchanged ("url..." link list or "txt..." text page).
	 */
	public final void applyPage(byte[] payload) throws IOException {
		record = new DataRecord();
		record.pageText = new String(payload, "UTF-8");
	}
}
