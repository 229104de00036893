/*
 * The main full-screen canvas for the app: it holds app-wide static state (screen size,
 * trading-session times, display options, shared vectors) and per-instance view and list state.
 * The static initializer sets defaults first. The constructor then overrides the screen size and
 * display mode from /MobileInfo.txt, allocates the row table and shared vectors, and ends by
 * calling initialize(). hideNotify and showNotify keep the hidden flag in step with whether the
 * platform is currently showing the canvas.
 */
package unnamed;

import MilaLia.MilaLiaMIDlet;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class MainCanvas extends FullCanvas implements Runnable, CommandListener {

	/**
	 * Text for a status line; it is null until something assigns it, since the static block leaves
	 * it unset.
	 */
	public static String statusText;
	public static boolean loading;
	public static boolean paused;
	public static byte mode;
	public static byte level;
	public static boolean paused2;

	private QuoteListView gameLoader;
	private ListCell[] panels;

	private ConnectNoticeScreen commandBar = null;
	private RequestThread dialog = null;
	private StockRecord chartView = null;
	private StockListScreen listPanel = null;
	private WatchlistScreen chartPanel = null;
	private MarketScreen actionPanel = null;
	private SettingsMenu detailScreen = null;
	private WmlBrowser aboutView = null;
	private SoftKeyBar dialog2 = null;
	private TimeUtil clock = null;
	private LoadingScreen dialog3 = null;
	private ServerListStore menu = null;
	private TradeAgreementScreen config = null;
	private StockSearchScreen form;
	private ForexPage dialog4;

	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Fixed table of fourteen values set in the static block and never changed here.
	 */
	public static short[] layoutMetrics;
	// time values written as HHMM
	public static int sessionAmStart;
	public static int sessionAmEnd;
	public static int sessionPmStart;
	public static int sessionPmEnd;
	public static int session2AmStart;
	public static int session2AmEnd;
	public static int session2PmStart;
	public static int session2PmEnd;
	public static String deviceName;
	public static String deviceType;
	public static byte pageState;

	private Image[] iconImages;
	private Image highlightImage;
	private int scrollPos;
	private int focusIndex;
	private byte inputState;

	private String[] newsLabels = {"\u8d44\u8baf", null};
	private String[] noticeLabels = {"\u516c\u544a", null};

	private String[] mainTabs;
	private String[] menuItems;
	private int menuIndex;
	private String[] updateLines;

	public byte focusIndex2;
	public String currentTitle;
	public String[][] stockRows;
	public int rowCount;

	public static Vector favorites;
	public static Vector marketList;
	public static Vector messageQueue;
	public static Vector favoriteList;

	/**
	 * Static counters, so they are shared by every instance rather than reset per canvas.
	 */
	private static int frameTicks;
	private static int blinkTicks;
	public boolean dirty;
	private byte typeID;
	private int selectedIndex;
	private String sessionToken;
	private String defaultPassword;

	public static byte colorMode;
	public static byte fontStyle;
	public static boolean showTrade;
	public static boolean showHint;
	private static short errorCode;
	public static String clockText;
	public static long lastUpdateTime;
	public static String lastError;

	private String appUrl;
	public static MainCanvas instance;

	public MilaLiaMIDlet midlet;
	public Thread gameThread;
	public boolean active;
	public boolean hidden;
	public static boolean exiting;
	public static NetErrorScreen activeMenu;

	private int cellWidth;
	private int cellHeight;
	private int cellOffset;

	/**
	 * Assigned exactly once, in the static block, as required for a static final field without an
	 * initializer.
	 */
	public static final String jjDatabase;
	public static final String whDatabase;
	public static final String footerText;
	private static FundScreen fundCodeScreen;

	private TextBox inputBox;
	private String inputText;
	private String[] feedbackLines;
	private int extraHeight;
	private boolean editing;
	public byte action;
	private PopupPanel popup;
	private byte popupState;
	private Image panelImage;
	private Image overlayImage;
	private String[] titlePair;
	private String[] serverMessages;
	private int lineHeight;
	private String[][] tableRows;
	private byte listMode;
	private int listTop;
	private int listOffset;
	private byte keyState;
	public Size layoutSize;

	static {
		AppLog.log("MilaLiaMain");
		paused = false;
		screenWidth = 176;
		screenHeight = 220;
		// Default size used until the constructor replaces it with the real canvas size.
		layoutMetrics = new short[]{64, 480, 480, 1440, 80, 480, 480, 1440, 64, 80, 1440, 1440, 120, 120};
		sessionAmStart = 920;
		sessionAmEnd = 1140;
		sessionPmStart = 1250;
		sessionPmEnd = 1510;
		session2AmStart = 950;
		session2AmEnd = 1240;
		session2PmStart = 1420;
		session2PmEnd = 1610;
		pageState = 0;
		colorMode = 1;
		fontStyle = 1;
		showTrade = true;
		showHint = false;
		errorCode = 0;
		clockText = "00:00";
		lastUpdateTime = 0L;
		lastError = null;
		instance = null;
		exiting = false;
		// new String makes each constant a distinct object, not the interned literal.
		jjDatabase = new String("JJDATABASE");
		whDatabase = new String("WHDATABASE");
		footerText = new String("GGDATABASE");
	}

	public MainCanvas() {
		String[] fundLabels = {"\u57fa\u91d1", null};
		String[] forexLabels = {"\u5916\u6c47", null};
		String[] hkLabels = {"\u6e2f\u80a1", null};
		mainTabs = new String[]{"\u5927\u76d8", "\u81ea\u9009\u80a1", "\u57fa\u91d1", "\u6392\u884c", "\u6e2f\u80a1",
				"\u5916\u6c47", "\u4ea4\u6613", "\u516c\u544a", "\u8d44\u8baf"};
		menuItems = new String[]{"\u5efa\u8bae\u53cd\u9988", "\u5e2e\u52a9", "\u8bbe\u7f6e", "\u9000\u51fa"};
		menuIndex = 0;
		updateLines = new String[]{"\u5c0a\u656c\u7684\u7528\u6237\uff0c\u60a8\u597d",
				"\u60a8\u5f53\u524d\u7684\u7a0b\u5e8f\u7248\u672c\u5df2\u7ecf\u505c\u6b62\u670d\u52a1",
				"\u5982\u679c\u60f3\u7ee7\u7eed\u4f7f\u7528\u8bf7\u4e0b\u8f7d\u65b0\u7248\u672c", " ",
				"\u73b0\u5728\u5347\u7ea7\u5417?"};
		typeID = 1;
		sessionToken = "demo_user";
		defaultPassword = "YOUR_PASSWORD";
		appUrl = null;
		feedbackLines = null;
		editing = false;
		popupState = 0;
		// Holds two strings, both null until assigned.
		titlePair = new String[2];
		tableRows = null;
		layoutSize = new Size(10, 10);

		// device name, device type, display mode and extra height come from /MobileInfo.txt
		String[] mobileInfo = readResourceLines("/MobileInfo.txt");
		// The resource needs at least four lines, read by index 0 to 3.
		deviceName = mobileInfo[0];
		deviceType = mobileInfo[1];
		try {
			// A missing or non-numeric third line makes parseByte throw NumberFormatException, so
			// the display mode falls back to 1.
			DeviceConfig.setMode(Byte.parseByte(mobileInfo[2]));
		} catch (NumberFormatException e1) {
			DeviceConfig.setMode((byte) 1);
		}
		try {
			// A missing or non-numeric fourth line gives 0, which means use the canvas height
			// unchanged.
			this.extraHeight = Integer.parseInt(mobileInfo[3]);
		} catch (NumberFormatException e1) {
			this.extraHeight = 0;
		}
		screenWidth = getWidth();
		// 1..100 is added to the canvas height, a larger value replaces it
		if (extraHeight == 0) {
			screenHeight = getHeight();
		} else if (extraHeight > 0 && extraHeight <= 100) {
			screenHeight = getHeight() + extraHeight;
		} else if (extraHeight > 100) {
			screenHeight = extraHeight;
		}
		// Row pitch is the font height plus two pixels of spacing between lines.
		lineHeight = TextStyle.fontHeight + 2;
		// Room for 20 rows of two columns each; rowCount of 0 marks the table as empty.
		stockRows = new String[20][2];
		rowCount = 0;
		// These vectors are static but are created here, so each new canvas replaces the lists
		// shared through the class.
		favorites = new Vector(20);
		marketList = new Vector(20);
		favoriteList = new Vector(20);
		messageQueue = new Vector(20);
		dialog2 = new SoftKeyBar();
		clock = new TimeUtil();
		// Runs last, after the screen size, line height and collections above are ready.
		initialize();
	}

	protected final void hideNotify() {
		// Set when the platform removes the canvas from the display. Other code can read it to
		// tell whether the canvas is visible.
		hidden = true;
	}

	protected final void showNotify() {
		// Cleared when the canvas becomes visible again.
		hidden = false;
	}
}
