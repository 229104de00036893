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
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MainCanvas extends FullCanvas implements Runnable, CommandListener {

	/**
	 * Search text; it is null until something assigns it, since the static block leaves
	 * it unset.
	 * Together with searchRequested, holds a request for the next WatchlistScreen. When searchRequested is true on
	 * entering CANVAS_STOCK, searchKeyword goes into the constructor and searchRequested is cleared, so the
	 * request is used once.
	 */
	public static String searchKeyword;
	public static boolean searchRequested;
	public static boolean firstLaunch;
	/**
	 * marketIndex and marketTab are passed to MarketScreen only when marketRequested is set on entering CANVAS_MARKET.
	 */
	public static byte marketIndex;
	public static byte marketTab;
	public static boolean marketRequested;

	/**
	 * Emptied with clearItems and released during teardown, after the loop ends.
	 * Recreated on every entry to CANVAS_MAIN or CANVAS_HELP_MENU, and cleared on leaving them.
	 */
	private QuoteListView helpList;
	private ListCell[] helpItems;

	/**
	 * Each per-screen field stays null until that screen is created; paint checks for null and
	 * draws nothing for that id rather than failing.
	 */
	private ConnectNoticeScreen connectNotice = null;
	/**
	 * The start-up request thread used by state -10. A non-null value means a login reply is still
	 * awaited, and it is reset to null as soon as any reply is taken.
	 */
	private RequestThread requestThread = null;
	private StockRecord requestRecord = null;
	/**
	 * Screen that receives touches while currentState is 23.
	 */
	private StockListScreen rankingScreen = null;
	/**
	 * Screen that receives touches while currentState is 22; its focus value decides between rows,
	 * charts, the watch list and the stock menu.
	 */
	private WatchlistScreen watchlistScreen = null;
	/**
	 * Screen that receives touches while currentState is 21.
	 */
	private MarketScreen marketScreen = null;
	/**
	 * Screen that receives touches while currentState is 28.
	 */
	private SettingsMenu settingsMenu = null;
	/**
	 * View that takes raw touches in states 25 and 26 and reports back through backRequested.
	 */
	private WmlBrowser wmlBrowser = null;
	/**
	 * Single command bar reused by every private paint helper; each helper resets its labels
	 * before drawing, so the labels shown always belong to the current screen.
	 */
	private SoftKeyBar softKeyBar = null;
	/**
	 * Supplies a local millisecond count. Adding TimeUtil.clockOffset to it gives server time.
	 */
	private TimeUtil clock = null;
	/**
	 * Created and loaded once on the first start-up pass. If it already exists, it is shown again
	 * only while its visible flag is false.
	 * Drawn by paintConnect only once its visible flag is true.
	 */
	private LoadingScreen loadingScreen = null;
	/**
	 * Holds the stored server list. Its version is compared with the one in the login reply to
	 * decide whether to overwrite it.
	 */
	private ServerListStore serverList = null;
	/**
	 * Screen that receives touches while currentState is 24; it exposes menu, options and choice
	 * for a two-option answer row.
	 */
	private TradeAgreementScreen tradeScreen = null;
	/**
	 * Screen for state 40. It starts out unassigned, and the pointer code checks it for null
	 * before use.
	 */
	private StockSearchScreen hkStockScreen;
	/**
	 * Screen for state 42, also checked for null before any touch is passed to it.
	 */
	private ForexPage forexPage;

	/**
	 * Used in state 24 to find the horizontal centre about which the two answer options are
	 * placed.
	 */
	public static int screenWidth;
	public static int screenHeight;
	/**
	 * Fixed table of fourteen values set in the static block and never changed here.
	 * Refresh interval, in frame ticks, for each timer id.
	 */
	public static short[] refreshIntervals;
	// time values written as HHMM
	// Time-of-day bounds of the two periods checked by canRefresh.
	public static int sessionAmStart;
	public static int sessionAmEnd;
	public static int sessionPmStart;
	public static int sessionPmEnd;
	// Time-of-day bounds of the two periods checked by canRefreshHk.
	public static int session2AmStart;
	public static int session2AmEnd;
	public static int session2PmStart;
	public static int session2PmEnd;
	public static String mobileModel;
	public static String mobileId;
	/**
	 * Selects which screen the loop advances each pass. The loop handles 21, 22, 23, 25, 26, 40,
	 * 41, 42, 1 and -10, and every other value only repaints.
	 * Chooses what paint draws. Negative ids and 1 to 5, 29 and 50 are handled inline or by
	 * helpers. 20 to 28 and 40 to 42 go to screen objects, and any other value paints nothing.
	 * Static, so it is shared by every instance. changeState reads it to pick the teardown before
	 * overwriting it with the new state.
	 * Selects the branch of handleScreenPointer; the values handled are 21 to 26, 28 and 40 to 42, and
	 * any other value makes a touch a no-op.
	 */
	public static byte currentState;

	private Image[] iconImages;
	private Image highlightImage;
	/**
	 * Index, 0 to 8, of the highlighted cell in the home grid; column is selectedCell % 3 and row is
	 * selectedCell / 3.
	 */
	private int selectedCell;
	/**
	 * Reset to 0 each time a main menu state is entered.
	 */
	private int focusIndex;
	/**
	 * Picks the main menu item set: 0 gives four items and 1 gives ten. Any other value leaves the
	 * new QuoteListView without items.
	 */
	private byte helpLevel;

	/**
	 * The second slot stays null; this array and noticeLabels go to the WmlBrowser built for
	 * CANVAS_INFO and CANVAS_ANNOUNCEMENT.
	 */
	private String[] newsLabels = {"\u8d44\u8baf", null};
	private String[] noticeLabels = {"\u516c\u544a", null};

	private String[] mainTabs;
	private String[] menuItems;
	/**
	 * Row of menuItems drawn with the highlight bar in paintMenu.
	 */
	private int menuIndex;
	private String[] updateLines;

	public byte stockRequested;
	public String requestedCode;
	public String[][] recentStocks;
	public int recentCount;

	public static Vector favorites;
	public static Vector myFunds;
	/**
	 * Static vectors shared with other screens; paint reads myHkStocks to choose between the
	 * favourites list and the empty-favourites list on the stock screen.
	 */
	public static Vector myForex;
	public static Vector myHkStocks;

	/**
	 * Static counters, so they are shared by every instance rather than reset per canvas.
	 * Counts frames. It is wrapped back to 0 once it passes 100000.
	 * Counter tested by the refresh checks; it is static, so resetting it in resume or
	 * pause affects every caller of those checks.
	 */
	private static int frameTicks;
	/**
	 * Frame counter that paces the clock refresh. At roughly 125 ms per pass, a multiple of 480
	 * recurs about every 480 × 125 ms = 60 s.
	 */
	private static int clockTicks;
	/**
	 * Set by resume and cleared by pause.
	 */
	public boolean dirty;
	/**
	 * Holds the state value carried in the login reply.
	 * The refresh checks only report due when this is 1.
	 */
	private byte state;
	/**
	 * These three values go into the start-up request record as listVersion, userName and password.
	 */
	private int pageNo;
	private String sessionToken;
	private String defaultPassword;

	public static byte colorMode;
	public static byte fontStyle;
	/**
	 * releaseRanking and rankingKept decide whether the ranking list survives leaving CANVAS_RANKING and whether
	 * it is rebuilt on return; see the two RANKING cases in changeState.
	 */
	public static boolean releaseRanking;
	public static boolean rankingKept;
	/**
	 * Set from the reply's error code, cast to short. It is sent back as the record's errorCode field
	 * on the next start-up request.
	 */
	private static short errorCode;
	public static String clockText;
	/**
	 * A minute-resolution timestamp whose digits are year, month, day, hour and minute. It is also
	 * copied into outgoing chart requests as their time limit.
	 * Read as a decimal number, with the digits after the eighth taken as the time of day for the
	 * refresh period checks.
	 */
	public static long lastUpdateTime;
	// Device identifier kept in the IMEI_DB record store
	public static String deviceId;

	/**
	 * Holds the notice picked at random from the login reply.
	 */
	private String appUrl;
	/**
	 * Static reference handed to some screen constructors (WatchlistScreen, StockSearchScreen, FundScreen,
	 * ForexPage) in place of this.
	 */
	public static MainCanvas instance;

	public MilaLiaMIDlet midlet;
	public Thread loopThread;
	/**
	 * The loop runs while this is true. Clearing it ends the loop and starts teardown and the
	 * destroy notification.
	 */
	public boolean active;
	/**
	 * While true, each pass only sleeps 125 ms. No key event is taken, no screen is advanced and
	 * nothing is repainted.
	 */
	public boolean hidden;
	/**
	 * When true, paint draws only the netErrorScreen error overlay, whatever currentState holds.
	 */
	public static boolean netErrorShown;
	public static NetErrorScreen netErrorScreen;

	/**
	 * Grid cell size and the y origin of the top row, all derived in initialize; the pointer hit
	 * test relies on all three.
	 */
	private int cellWidth;
	private int cellHeight;
	/**
	 * Vertical offset added to every home grid row, shifting the whole grid.
	 */
	private int dragOffset;

	/**
	 * Assigned exactly once, in the static block, as required for a static final field without an
	 * initializer.
	 */
	public static final String jjDatabase;
	public static final String whDatabase;
	public static final String ggDatabase;
	/**
	 * Unlike the other panels this one is static, so it outlives this canvas object. It is
	 * released only when leaving CANVAS_FUND.
	 * Screen for state 41. Because it is static, it is shared by every MainCanvas instance, and it
	 * is read without a null check.
	 */
	private static FundScreen fundCodeScreen;

	private TextBox inputBox;
	private String inputText;
	private String[] feedbackLines;
	private int extraHeight;
	/**
	 * While true, both due checks return true at once, skipping their time and counter tests; only
	 * pause clears it here.
	 */
	private boolean forceRefresh;
	/**
	 * Holds the current event's key code only for the length of processKeyAction. It is -1 at all
	 * other times.
	 * Key code read by processKeyAction; it must be set before each call.
	 * Action code read by processKeyAction. handlePointer uses 1 and 2 for the bottom-left and
	 * bottom-right touch zones, 3 and 4 to step the selection up and down, and 7 to select.
	 * Input code read by handleGridKey; the pointer handler writes 1, 2 or 7 here so that touches
	 * reuse the key logic.
	 */
	public byte action;
	/**
	 * The most recent key event; it stays here until clearKeyEvent or the next key press sends it
	 * through releaseLastKeyEvent and clears it.
	 */
	private ItemFlags keyEvent;
	/**
	 * Step counter shared by state 1 and state -10, and reset to 0 when state 1 finishes.
	 */
	private byte imageStage;
	private Image bgImage;
	private Image bottomImage;
	/**
	 * Two-entry buffer overwritten by paintConnect and paintServerInfo with their own text on
	 * every frame, so neither depends on what the other left behind.
	 */
	private String[] statusLines;
	private String[] rowLabels;
	/**
	 * Used as the row height by paintMenu and as the line spacing by paintHelp.
	 * In the list handlers this is used as the pixel height of one row, not as a count.
	 */
	private int lineHeight;
	private String[][] helpPages;
	/**
	 * Selects which page of helpPages paintHelp draws.
	 */
	private byte helpPageIndex;
	private int contentHeight;
	/**
	 * Pixels by which help text is shifted up, giving scrolling inside the clip.
	 * The list's vertical scroll position in pixels; handleHelpPointer advances it one page per touch
	 * and wraps it to 0.
	 */
	private int scrollOffset;
	private byte returnState;
	/**
	 * Queue of pending key events. The head entry stays queued until it is both handled and
	 * released, so one event can be seen over several passes.
	 */
	public ItemList keyQueue;

	static {
		DebugLog.create("MilaLiaMain");
		firstLaunch = false;
		screenWidth = 176;
		screenHeight = 220;
		// Default size used until the constructor replaces it with the real canvas size.
		refreshIntervals = new short[]{64, 480, 480, 1440, 80, 480, 480, 1440, 64, 80, 1440, 1440, 120, 120};
		sessionAmStart = 920;
		sessionAmEnd = 1140;
		sessionPmStart = 1250;
		sessionPmEnd = 1510;
		session2AmStart = 950;
		session2AmEnd = 1240;
		session2PmStart = 1420;
		session2PmEnd = 1610;
		currentState = 0;
		colorMode = 1;
		fontStyle = 1;
		releaseRanking = true;
		rankingKept = false;
		errorCode = 0;
		clockText = "00:00";
		lastUpdateTime = 0L;
		deviceId = null;
		instance = null;
		netErrorShown = false;
		// new String makes each constant a distinct object, not the interned literal.
		jjDatabase = new String("JJDATABASE");
		whDatabase = new String("WHDATABASE");
		ggDatabase = new String("GGDATABASE");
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
		state = 1;
		sessionToken = "demo_user";
		defaultPassword = "YOUR_PASSWORD";
		appUrl = null;
		feedbackLines = null;
		forceRefresh = false;
		imageStage = 0;
		// Holds two strings, both null until assigned.
		statusLines = new String[2];
		helpPages = null;
		keyQueue = new ItemList(10, 10);

		// device name, device type, display mode and extra height come from /MobileInfo.txt
		String[] mobileInfo = readResourceLines("/MobileInfo.txt");
		// The resource needs at least four lines, read by index 0 to 3.
		mobileModel = mobileInfo[0];
		mobileId = mobileInfo[1];
		try {
			// A missing or non-numeric third line makes parseByte throw NumberFormatException, so
			// the display mode falls back to 1.
			Net.setConnectType(Byte.parseByte(mobileInfo[2]));
		} catch (NumberFormatException e1) {
			Net.setConnectType((byte) 1);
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
		lineHeight = BaseListScreen.fontHeight + 2;
		// Room for 20 rows of two columns each; recentCount of 0 marks the table as empty.
		recentStocks = new String[20][2];
		recentCount = 0;
		// These vectors are static but are created here, so each new canvas replaces the lists
		// shared through the class.
		favorites = new Vector(20);
		myFunds = new Vector(20);
		myHkStocks = new Vector(20);
		myForex = new Vector(20);
		softKeyBar = new SoftKeyBar();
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

	/*
	 * Drives the application's main loop on a full-screen canvas. Each pass takes the oldest queued
	 * key event from keyQueue and hands it to processKeyAction through the action field. It then
	 * refreshes a clock string from server-aligned time and lets the screen chosen by currentState
	 * move its network work forward. The market, watchlist and stock-list screens share one pattern:
	 * when mainScreen.canRefresh allows, a request thread is started with a request record, and replies
	 * are copied into the screen whenever mainScreen.isDue reports. State -10 handles start-up. It sends a
	 * device record through a RequestThread, then uses the reply to set the clock offset, store a
	 * newer server list and pick a notice. When active turns false, the loop saves settings, drops its
	 * references and tells the MIDlet it is destroyed.
	 */
	/**
	 * run expects active to be true and keyQueue to be non-null before it starts, because the loop reads
	 * keyQueue.count on every visible pass without a null check.
	 */
    /**
     * Each pass handles one key event and one tick of the current screen, then repaints and sleeps
     * so a pass lasts at least 125 ms. Runtime and interrupt exceptions are printed and the loop
     * goes on, so one failing tick does not stop the application.
     */
    public final void run() {
        while (active) {
            try {
                if (!hidden) {
                    // Take the oldest queued key event, if any, and mark it as taken.
                    ItemFlags current;
                    // The event is only peeked here. Marking it handled lets the removal check at
                    // the end of the pass take it off the queue once it is also released.
                    if (keyQueue.count == 0) {
                        current = null;
                    }
                    else {
                        current = (ItemFlags) keyQueue.get(0);
                        current.handled = true;
                    }
                    // Start of the frame, used later to work out how long to sleep.
                    long startTime = System.currentTimeMillis();
                    if (current != null) {
                        // action is set around processKeyAction and then reset to -1, so it names
                        // a key only while that call runs.
                        action = current.kind;
                        processKeyAction();
                        action = -1;
                    }
                    // Rebuild the clock text from the server-synchronised time.
                    if (clock != null && TimeUtil.mode == 1 && isMultipleOrZero(clockTicks, 480)) {
                        // Server time is the local clock plus the offset worked out when the login
                        // reply arrived.
                        long currentTime = clock.currentTimeMillis() + TimeUtil.clockOffset;
                        // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH,
                        // HOUR_OF_DAY and MINUTE. MONTH is zero-based, hence the +1.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(currentTime));
                        StringBuffer sb = new StringBuffer(String.valueOf(cal.get(Calendar.YEAR)));
                        sb.append(TimeUtil.padTwoDigits(cal.get(Calendar.MONTH) + 1));
                        sb.append(TimeUtil.padTwoDigits(cal.get(Calendar.DAY_OF_MONTH)));
                        sb.append(TimeUtil.padTwoDigits(cal.get(Calendar.HOUR_OF_DAY)));
                        sb.append(TimeUtil.padTwoDigits(cal.get(Calendar.MINUTE)));
                        lastUpdateTime = Long.parseLong(sb.toString());
                        String ts = String.valueOf(lastUpdateTime);
                        // If each padded part has two characters, the string has 12 digits, with
                        // hour at positions 8–9 and minute from 10. For example, hour 14 and
                        // minute 7 give clockText 14:07.
                        StringBuffer tsb = new StringBuffer(ts.substring(8, 10));
                        tsb.append(':');
                        tsb.append(ts.substring(10));
                        clockText = tsb.toString();
                    }
                    
                    switch (currentState) {
                        // Market screen. Its viewMode picks which data to fetch or fill on this
                        // tick.
                        case CANVAS_MARKET: 
                            MarketScreen screen = marketScreen;
                            switch (marketScreen.viewMode) {
                                // Copies K-line data in only when a worker exists and the owner
                                // reports it is due.
                                case 6: 
                                    if (marketScreen.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                        screen.fillKline();
                                    }
                                    break;
                                // If no worker runs and the chart has scrolled to its end, an
                                // extra fetch is started. While refreshFlag is 1, the tick only
                                // fills data from that fetch and skips the periodic refresh below.
                                case 7: 
                                    if (marketScreen.requestThread == null && screen.lineChart.atEnd) {
                                        screen.refreshFlag = 1;
                                        screen.startKlineFetch();
                                    }
                                    if (screen.refreshFlag == 1) {
                                        if (marketScreen.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                            screen.fillKline();
                                        }
                                        break;
                                    }
                                    // Starts a K-line request when the owner allows it. The worker
                                    // is created only if none exists, but its background flag is set and
                                    // the owner resumed in either case.
                                    if (BaseListScreen.mainScreen.canRefresh(marketScreen.requestThread, 6)) {
                                        if (marketScreen.requestThread == null) {
                                            screen.showLoading();
                                            // Maps periodIndex to the request period. For example,
                                            // periodIndex 2 sends 30 and periodIndex 4 sends 24.
                                            byte[] periods = {5, 15, 30, 60, 24};
                                            screen.createRequest((byte)5);
                                            screen.createStockRecord();
                                            screen.stockRecord.remark = screen.indexCodes[screen.selectedIndex];
                                            screen.stockRecord.indexKlineCount = 1;
                                            screen.stockRecord.indexKlineTime = lastUpdateTime;
                                            screen.stockRecord.indexKlinePeriod = periods[screen.periodIndex];
                                            // The prepared record is handed to the worker and
                                            // stockRecord is cleared, so the next createStockRecord
                                            // builds a fresh one.
                                            screen.requestThread.request = screen.stockRecord;
                                            screen.stockRecord = null;
                                            screen.requestThread.start();
                                        }
                                        marketScreen.requestThread.background = true;
                                        BaseListScreen.mainScreen.resume();
                                    }
                                    // Fresh K-line data is appended only when the owner holds
                                    // unread data and is due.
                                    if (BaseListScreen.mainScreen.dirty && BaseListScreen.mainScreen.isDue()) {
                                        screen.appendKline();
                                    }
                                    break;
                                // Minute-chart page: fills minute data from a running worker when
                                // due.
                                case 4: 
                                    if (marketScreen.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                        screen.fillMinute();
                                    }
                                    break;
                                // Periodic minute-chart request for the selected index code, with
                                // menu mode 4. New data is appended once it is ready.
                                case 5: 
                                    if (BaseListScreen.mainScreen.canRefresh(marketScreen.requestThread, 5)) {
                                        if (marketScreen.requestThread == null) {
                                            screen.showLoading();
                                            screen.createRequest((byte)4);
                                            
                                            screen.createStockRecord();
                                            screen.stockRecord.minuteCode = screen.indexCodes[screen.selectedIndex];
                                            screen.stockRecord.minuteTime = lastUpdateTime;
                                            screen.stockRecord.minuteCount = 1;
                                            screen.requestThread.request = screen.stockRecord;
                                            screen.stockRecord = null;
                                            screen.requestThread.start();
                                        }
                                        marketScreen.requestThread.background = true;
                                        BaseListScreen.mainScreen.resume();
                                    }
                                    if (BaseListScreen.mainScreen.dirty && BaseListScreen.mainScreen.isDue()) {
                                        screen.appendMinute();
                                    }
                                    break;
                                // Quote page: starts a fetch when allowed and fills quotes when
                                // new data is due.
                                case 3: 
                                    if (BaseListScreen.mainScreen.canRefresh(marketScreen.requestThread, 4)) {
                                        screen.startFetch();
                                        marketScreen.requestThread.background = true;
                                        BaseListScreen.mainScreen.resume();
                                    }
                                    if (BaseListScreen.mainScreen.dirty && BaseListScreen.mainScreen.isDue()) {
                                        screen.fillQuote();
                                    }
                                    break;
                                case 2: 
                                    if (marketScreen.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                        screen.fillQuote();
                                    }
                                    break;
                                // Pages 11 and 12 both fill history data from a running worker.
                                case 11: 
                                    if (marketScreen.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                        screen.fillHistory();
                                    }
                                     break;
                                case 12:
                                    if (marketScreen.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                        screen.fillHistory();
                                    }
                                    break;
                            }

                            break;
                        // Watchlist screen. It follows the same fetch-then-fill pattern as the
                        // market screen, using stockPair[1] as the code.
                        case CANVAS_STOCK:
                            WatchlistScreen pane = watchlistScreen;
                            switch (watchlistScreen.viewMode) {
                                case 1:
                                    if (pane.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                        pane.onSearchResult();
                                    }
                                    break;
                                case 7: 
                                    // Periodic refresh for page 7, using menu mode 8 and the
                                    // watchlist code.
                                    if (BaseListScreen.mainScreen.canRefresh(watchlistScreen.requestThread, 1)) {
                                        if (watchlistScreen.requestThread == null) {
                                            pane.showLoading();
                                            pane.createRequest((byte)8);
                                            pane.createStockRecord();
                                            pane.stockRecord.trendCode = pane.stockPair[1];
                                            pane.stockRecord.trendTime = lastUpdateTime;
                                            pane.stockRecord.trendCount = 1;
                                            pane.requestThread.request = pane.stockRecord;
                                            pane.stockRecord = null;
                                            pane.requestThread.start();
                                        }
                                        watchlistScreen.requestThread.background = true;
                                        BaseListScreen.mainScreen.resume();
                                    }
                                    if (BaseListScreen.mainScreen.dirty && BaseListScreen.mainScreen.isDue()) {
                                        pane.onTrendUpdate();
                                    }
                                    break;
                                case 8:
                                    if (pane.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                        pane.onKlineData();
                                    }
                                    break;
                                // Works like market page 7. klineRefresh 1 means an end-of-chart
                                // fetch is in progress, and only onKlineData runs until it is
                                // cleared.
                                case 9: 
                                    if (pane.requestThread == null && pane.klineChart.atEnd) {
                                        pane.klineRefresh = 1;
                                        pane.requestKline();
                                    }
                                    if (pane.klineRefresh == 1) {
                                        if (pane.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                            pane.onKlineData();
                                        }
                                        break;
                                    }
                                    if (BaseListScreen.mainScreen.canRefresh(pane.requestThread, 2)) {
                                        if (pane.requestThread == null) {
                                            pane.showLoading();
                                            // Same period table as the market screen, indexed by
                                            // this screen's periodIndex.
                                            byte[] periods = {5, 15, 30, 60, 24};
                                            pane.createRequest((byte)9);
                                            pane.createStockRecord();
                                            pane.stockRecord.klineCode = pane.stockPair[1];
                                            pane.stockRecord.klineCount = 1;
                                            pane.stockRecord.klineTime = lastUpdateTime;
                                            pane.stockRecord.klinePeriod = periods[pane.periodIndex];
                                            pane.requestThread.request = pane.stockRecord;
                                            pane.stockRecord = null;
                                            pane.requestThread.start();
                                        }
                                        watchlistScreen.requestThread.background = true;
                                        BaseListScreen.mainScreen.resume();
                                    }
                                    if (BaseListScreen.mainScreen.dirty && BaseListScreen.mainScreen.isDue()) {
                                        pane.onKlineUpdate();
                                    }
                                    break;
                                case 6: 
                                    if (pane.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                        pane.onTrendData();
                                    }
                                    break;
                                case 4: 
                                    if (pane.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                        pane.updateQuote();
                                    }
                                    break;
                                // Detail page: asks for new data through requestQuote when allowed
                                // and updates the detail view when due.
                                case 5: 
                                    if (BaseListScreen.mainScreen.canRefresh(watchlistScreen.requestThread, 0)) {
                                        pane.requestQuote();
                                        watchlistScreen.requestThread.background = true;
                                        BaseListScreen.mainScreen.resume();
                                    }
                                    if (BaseListScreen.mainScreen.dirty && BaseListScreen.mainScreen.isDue()) {
                                        pane.updateQuote();
                                    }
                                    break;
                                // News pages 11 and 12 only forward a tick to the news view, if
                                // one exists.
                                case 11: 
                                    if (pane.newsBrowser != null) {
                                        pane.newsBrowser.resume();
                                        break;
                                    }
                                    break;
                                case 12: 
                                    if (pane.newsBrowser != null) {
                                        pane.newsBrowser.resume();
                                    }
                                    break;
                                case 16: 
                                    if (BaseListScreen.mainScreen.isDue()) {
                                        pane.onWatchListData();
                                    }
                                    break;
                                // Quote list: unlike the other pages, no background flag is set on the
                                // request thread here. Instead, the screen's inherited autoRefreshing flag is raised.
                                case 17: 
                                    if (BaseListScreen.mainScreen.canRefresh(watchlistScreen.requestThread, 8)) {
                                        pane.refreshWatchList();
                                        BaseListScreen.mainScreen.resume();
                                        pane.autoRefreshing = true;
                                    }
                                    if (BaseListScreen.mainScreen.dirty && BaseListScreen.mainScreen.isDue()) {
                                        pane.onWatchListData();
                                    }
                                    break;
                                // Pages 19 and 26 call onAddResult on every tick while they are
                                // shown.
                                case 19:
                                    pane.onAddResult();
                                    break;
                                case 26:
                                    pane.onAddResult();
                                    break;
                            }

                            break;
                        // States 25 and 26 share the same view and only forward the tick to it.
                        case CANVAS_INFO:
                        case CANVAS_ANNOUNCEMENT:
                            wmlBrowser.resume();
                            break;
                        // States 40 to 42 tick their screen only if it has been created.
                        case CANVAS_HK_STOCK:
                            if (hkStockScreen != null) {
                                hkStockScreen.update();
                            }
                            break;
                        case CANVAS_FUND:
                            if (fundCodeScreen != null) {
                                fundCodeScreen.updateState();
                            }
                            break;
                        case CANVAS_FOREX:
                            if (forexPage != null) {
                                forexPage.onTick();
                            }
                            break;
                        case CANVAS_RANKING:
                            // Stock list: page 0 handles a worker's result when due, and page 1
                            // loads the list periodically.
                            StockListScreen panel = rankingScreen;
                            switch (rankingScreen.viewMode) {
                                case 0:
                                    if (panel.requestThread != null && BaseListScreen.mainScreen.isDue()) {
                                        panel.onListData();
                                    }
                                    break;
                                case 1:
                                    if (BaseListScreen.mainScreen.canRefresh(panel.requestThread, 9)) {
                                        panel.startLoad();
                                        panel.requestThread.background = true;
                                        BaseListScreen.mainScreen.resume();
                                    }
                                    if (BaseListScreen.mainScreen.dirty && BaseListScreen.mainScreen.isDue()) {
                                        panel.refreshList();
                                    }
                                    break;
                            }

                            break;
                        // Waits six passes, about 750 ms at 125 ms each, then resets the counter
                        // and moves to state 4.
                        case CANVAS_TITLE:
                            imageStage++;
                            if (imageStage >= 6) {
                                imageStage = 0;
                                changeState(CANVAS_CONNECT_NOTICE);
                            }
                            break;
                        case -10:
                            // Start-up: send the login request, then handle its reply.
                            imageStage++;
                            // The first pass builds the device record and starts the request
                            // thread. Every later pass only polls for the reply.
                            if (imageStage == 1) {
                                if (requestThread == null) {
                                    if (loadingScreen == null) {
                                        loadingScreen = new LoadingScreen();
                                        loadingScreen.show();
                                    }
                                    else if (!loadingScreen.visible) {
                                        loadingScreen.show();
                                    }
                                    // The record fields carry device model, device id, the stored
                                    // display settings and session values. requestRecord is cleared
                                    // once it is handed to the thread.
                                    requestThread = new RequestThread((byte)0);
                                    requestRecord = new StockRecord();
                                    requestRecord.code = mobileModel;
                                    requestRecord.name = mobileId;
                                    requestRecord.colorMode = colorMode;
                                    requestRecord.fontStyle = fontStyle;
                                    requestRecord.errorCode = errorCode;
                                    requestRecord.listVersion = pageNo;
                                    requestRecord.userName = sessionToken; requestRecord.password = defaultPassword;
                                    requestThread.request = requestRecord;
                                    requestRecord = null;
                                    requestThread.start();
                                }
                                break;
                            }
                            // A null reply means the answer has not arrived yet, so polling
                            // repeats on the next pass.
                            if (imageStage >= 2 && requestThread != null) {
                                DataRecord reply = requestThread.getData();
                                if (reply != null) {
                                    // Status 1 stops the thread, closes the loading screen and moves to
                                    // state -11, with no clock or server update.
                                    if (reply.status == 1) {
                                        requestThread.running = false;
                                        requestThread = null;
                                        closeLoadingScreen();
                                        changeState((byte)-11);
                                        break;
                                    }
                                    requestThread.running = false;
                                    requestThread = null;

                                    // Align the local clock with the server time (yyyyMMddHHmm).
                                    long serverTime = reply.serverTime;
                                    Calendar cal = Calendar.getInstance();
                                    String stamp = Long.toString(serverTime);
                                    // Reads the server timestamp digit by digit: year from
                                    // positions 0–3, then month, day, hour and minute two digits
                                    // each. Month is reduced by 1 for Calendar.
                                    cal.set(Calendar.YEAR, TimeUtil.parseIntRange(stamp, 0, 4));
                                    cal.set(Calendar.MONTH, TimeUtil.parseIntRange(stamp, 4, 6) - 1);
                                    cal.set(Calendar.DAY_OF_MONTH, TimeUtil.parseIntRange(stamp, 6, 8));
                                    cal.set(Calendar.HOUR_OF_DAY, TimeUtil.parseIntRange(stamp, 8, 10));
                                    cal.set(Calendar.MINUTE, TimeUtil.parseIntRange(stamp, 10, 12));
                                    long time = cal.getTime().getTime();
                                    // Stores the difference between server and local time. Setting
                                    // mode to 1 then turns on the clock refresh at the top of the
                                    // loop.
                                    TimeUtil.clockOffset = time - clock.currentTimeMillis();
                                    TimeUtil.mode = 1;
                                    state = reply.state;

                                    // Store a newer server list sent with the reply.
                                    if (serverList.version < reply.serverVersion && reply.updateFlag != 0) {
                                        // Nothing is stored unless the reply reports a positive
                                        // count and a non-empty array. After saving, the request
                                        // thread's URL is switched to the store's URL.
                                        byte count = reply.serverCount;
                                        if (count > 0) {
                                            String[] servers = reply.servers;
                                            if (servers != null && servers.length != 0) {
                                                serverList.setServers(servers, count);
                                                RequestThread.serverUrl = ServerListStore.serverUrl;
                                                serverList.save();
                                            }
                                        }
                                    }

                                    boolean showNotice;
                                    if (reply.noticeFlag != 0 && reply.noticeCount != 0) {
                                        Random random = new Random();
                                        // The index is the absolute random value modulo the notice
                                        // count. For example, with 3 notices, a value of 10 picks
                                        // notice 1.
                                        appUrl = reply.notices[Math.abs(random.nextInt()) % reply.noticeCount];
                                        // These display settings and the error code are kept and
                                        // sent back on the next start-up request.
                                        colorMode = reply.colorMode;
                                        fontStyle = reply.fontStyle;
                                        errorCode = (short) reply.errorCode;
                                        changeState((byte)-12);
                                        showNotice = true;
                                    }
                                    else {
                                        showNotice = false;
                                    }
                                    // With a notice, state -12 is already set. Without one, the
                                    // loading screen closes and state 2 follows.
                                    if (showNotice) {
                                        // After login, both counters are set to a large value. The
                                        // wrap check at the end of this same pass resets them to
                                        // 0.
                                        frameTicks = 1000000;
                                        clockTicks = 1000000;
                                        closeLoadingScreen();
                                        break;
                                    }
                                    closeLoadingScreen();
                                    changeState(CANVAS_MAIN);
                                    frameTicks = 1000000;
                                    clockTicks = 1000000;
                                }
                            }
                            break;
                    }

                    // Both counters wrap to 0 after 100000 so that they never overflow an int.
                    frameTicks++;
                    if (++clockTicks > 100000) {
                        clockTicks = 0;
                    }
                    if (frameTicks > 100000) {
                        frameTicks = 0;
                    }
                    repaint();
                    // Keeps each pass at least 125 ms long. For example, a 40 ms pass sleeps 85
                    // ms, and a pass of 125 ms or more does not sleep.
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed < 125L) {
                        Thread.sleep(125L - elapsed);
                    }
                    // The event is removed only once both flags are set. Otherwise it stays at the
                    // head and is handed to processKeyAction again on the next pass.
                    if (current != null && current.released && current.handled) {
                        if (keyQueue.count != 0) {
                            keyQueue.removeAt(0);
                        }
                    }
                }
                else {
                    // A hidden canvas still wakes every 125 ms so that it can resume quickly or
                    // see active turn false.
                    Thread.sleep(125L);
                }
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
            catch(RuntimeException e) {
                e.printStackTrace();
            }
        }

        // Saves the stored watchlist, settings, forex codes and device id before any reference is
        // released.
        WatchlistScreen.saveStocks();
        SettingsMenu.saveConfig();
        ForexPage.saveCodes();
        saveImei();

        if (clock != null) {
            clock = null;
        }

        // Stops a start-up request thread that may still be running by clearing its running flag.
        if (requestThread != null) {
            requestThread.running = false;
            requestThread = null;
        }

        // The soft-key bar is released before its reference is dropped.
        if (softKeyBar != null) {
            softKeyBar.release();
            softKeyBar = null;
        }

        if (iconImages != null) {
            iconImages = null;
        }
        newsLabels = null; noticeLabels = null;
        requestedCode = null; recentStocks = null;

        if (favorites != null) {
            favorites = null;
        }

        sessionToken = null;
        defaultPassword = null;

        
        clockText = null;
        deviceId = null;
        if (helpList != null) {
            helpList.clearItems();
            helpList = null;
        }

        helpItems = null;

        requestRecord = null;

        // The settings menu's item arrays are cleared and its soft-key panel released before the menu
        // itself is dropped.
        if (settingsMenu != null) {
            settingsMenu.titles = null;
            settingsMenu.saveMenuItems = null;
            if (settingsMenu.panel != null) {
                settingsMenu.panel.release();
            }
            settingsMenu.panel = null;
            settingsMenu = null;
        }

        if (loadingScreen != null) {
            loadingScreen = null;
        }

        
        // Clears both the store's server list and the shared static URL.
        if (serverList != null) {
            serverList.servers = null;
            ServerListStore.serverUrl = null;
            serverList = null;
        }

        // Called last, after every save and release, to tell the MIDlet to end.
        midlet.notifyDestroyed();
    }  

	/*
	 * Provides the full-screen canvas that draws whichever screen the static currentState selects and
	 * decides when periodic data refreshes are due. paint first checks netErrorShown and, when it is set,
	 * draws only the error overlay held in netErrorScreen; otherwise it switches on currentState and either
	 * delegates to a screen object or to one of the private paint helpers. Those helpers share one
	 * SoftKeyBar (softKeyBar), relabelling it on every frame before drawing their own content. The
	 * refresh side works on the shared static frameTicks counter: resume and pause reset
	 * it, and the due checks combine it with refreshIntervals, the trading-period bounds and the
	 * server time. Much of the state is public static so that other screens can read or set it.
	 */
	/**
	 * Full-screen Nokia canvas whose painting is driven entirely by the static currentState and the screen
	 * objects held in the private fields below; a null screen field makes its screen id paint nothing.
	 */
    /**
     * Restarts the tick count from zero so the next interval is measured from now and marks the
     * canvas as refreshing.
     */
    public final void resume() {
        dirty = true;
        frameTicks = 0;
    }

    /**
     * Also clears forceRefresh, so the due checks go back to testing time, counter and network
     * conditions instead of returning true unconditionally.
     */
    public final void pause() {
        dirty = false;
        frameTicks = 0;
        forceRefresh = false;
    }

    /**
     * Returns true at once while forceRefresh is set. Otherwise it is due only when state is 1, the
     * time digits fall within one of the two trade periods (bounds inclusive), frameTicks is a
     * positive multiple of refreshIntervals[timerId], no RequestThread is passed and
     * SettingsMenu.realtimeFlag is 0. Example: a lastUpdateTime of 12345678093000 gives substring
     * "093000" and the value 93000, which is then compared with the bounds. A server time of eight
     * digits or fewer makes substring or parseInt throw.
     */
    public final boolean canRefresh(RequestThread networkThread, int timerId) {
        if(!forceRefresh){
	        int timeOfDay;
	        // The digits after the eighth of the server time are compared with the two periods.
	        if (state == 1 && ((timeOfDay = Integer.parseInt(String.valueOf(lastUpdateTime).substring(8))) >= sessionAmStart && timeOfDay <= sessionAmEnd || timeOfDay >= sessionPmStart && timeOfDay <= sessionPmEnd) && isMultipleOfPositive(frameTicks, refreshIntervals[timerId]) && networkThread == null && SettingsMenu.realtimeFlag == 0) {
	            return true;
	        }
	        return false;
        }
        return true;
        
    }

    /**
     * Same test as canRefresh but against the alternate period bounds, written in negated form:
     * any failed condition returns false. timerId must index refreshIntervals, and a zero interval
     * throws on division.
     */
    public final boolean canRefreshHk(RequestThread networkThread, int timerId) {
    	if(!forceRefresh){
	        int timeOfDay;
	        if (!(state == 1 && ((timeOfDay = Integer.parseInt(String.valueOf(lastUpdateTime).substring(8))) >= session2AmStart && timeOfDay <= session2AmEnd || timeOfDay >= session2PmStart && timeOfDay <= session2PmEnd)) || !isMultipleOfPositive(frameTicks, refreshIntervals[timerId]) || networkThread != null || SettingsMenu.realtimeFlag != 0) {
	            return false;
	        }else{
	        	return true;
	        }
        }else{
        	return true;
        }
       
    }

    /**
     * True whenever frameTicks is a multiple of 10, including 0, so a freshly reset counter counts
     * as a refresh tick at once.
     */
    public final boolean isDue() {
        if (isMultipleOrZero(frameTicks, 10)) {
            return true;
        }
        return false;
    }

    /**
     * True only when value is at least one whole divisor and divides evenly. With divisor 10: 0
     * gives 0/10 = 0 and is rejected, 20 gives 2 with remainder 0 and is accepted, 25 leaves
     * remainder 5 and is rejected. A divisor of 0 throws ArithmeticException.
     */
    private static boolean isMultipleOfPositive(int value, int divisor) {
        
        if(value/divisor > 0 && value%divisor == 0){
        	return true;
        }
        
        return false;
    }

    /**
     * Unlike isMultipleOfPositive, the >= 0 test admits zero, so for non-negative values and a
     * positive divisor only the remainder decides. With divisor 10, values 0 and 30 pass and 35
     * fails.
     */
    private static boolean isMultipleOrZero(int value, int divisor) {
       
    	
    	if(value/divisor >= 0 && value%divisor == 0){
        	return true;
        }
        
        return false;
       
    }

    /**
     * Every frame starts from the small font; individual screens may change colour and clip but
     * not the font.
     */
    public final void paint(Graphics g) {
        g.setFont(BaseListScreen.smallFont);

        // The error overlay takes precedence over every screen and returns before the currentState
        // switch.
        if (netErrorShown) {
            NetErrorScreen errorScreen = netErrorScreen;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            errorScreen.softKeyBar.resetTopRightLabel();
            errorScreen.softKeyBar.paintTopLabels(g);
            SoftKeyBar.paintBottomBar(g);
            errorScreen.softKeyBar.paintBottomLabels(g);
            // Clipping the message area lets scrollOffset move lines in and out of view without
            // drawing over the bars; each line is centred by measuring its width.
            g.setClip(0, NetErrorScreen.listTop + 2, screenWidth, errorScreen.viewHeight);
            for (int y = 0; y < errorScreen.messageLines.length; y++) {
                g.drawString(errorScreen.messageLines[y], (screenWidth - NetErrorScreen.smallFont.stringWidth(errorScreen.messageLines[y])) / 2, NetErrorScreen.listTop + 2 + y * errorScreen.lineHeight + errorScreen.scrollOffset, 20);
            }
            return;
        }

        // Runtime errors while drawing are caught below and printed, leaving a partly drawn frame
        // instead of ending the paint call.
        try {
            switch (currentState) {
                // Unknown ids paint nothing, so the previous frame contents are not cleared.
                default:
                    return;
                case CANVAS_CHART:
                case CANVAS_MARKET:
                case CANVAS_STOCK:
                case CANVAS_RANKING:
                case CANVAS_TRADE:
                case CANVAS_INFO:
                case CANVAS_ANNOUNCEMENT:
                case CANVAS_SETTINGS:
                case CANVAS_HK_STOCK:
                case CANVAS_FUND:
                case CANVAS_FOREX:
                    // Second dispatch for screen-object ids; id 20 reaches the inner default and
                    // paints nothing. A null screen object returns without drawing.
                    switch (currentState) {
                        case CANVAS_MARKET:
                            if (marketScreen != null) {
                                marketScreen.paint(g);
                                marketScreen.paintLoading(g);
                                break;
                            }
                            return;
                        case CANVAS_STOCK:
                            if (watchlistScreen != null) {
                                watchlistScreen.paint(g);
                                watchlistScreen.paintLoading(g);
                                break;
                            }
                            return;
                        case CANVAS_RANKING:
                            if (rankingScreen != null) {
                                rankingScreen.paint(g);
                                rankingScreen.paintLoading(g);
                                break;
                            }
                            return;
                        case CANVAS_TRADE:
                            if (tradeScreen != null) {
                                TradeAgreementScreen confirm = tradeScreen;
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                SoftKeyBar.paintTopBar(g);
                                confirm.softKeyBar.paintTopLabels(g);
                                SoftKeyBar.paintBottomBar(g);
                                confirm.softKeyBar.paintBottomLabels(g);
                                confirm.softKeyBar.resetTopRightLabel();
                                // Page 1 shows the scrollable message with two buttons, page 3
                                // shows centred info text, and any other page shows only the bars.
                                switch (confirm.state) {
                                    case 1: {
                                        // The clip height is visibleRows rows; lines before
                                        // scrollIndex are drawn above the clip and so are hidden.
                                        g.setClip(0, TradeAgreementScreen.listTop + confirm.topPadding, screenWidth, confirm.visibleRows * confirm.rowHeight);
                                        g.setColor(16777215);
                                        for (int line = 0; line < confirm.messageLines.length; line++) {
                                            g.drawString(confirm.messageLines[line], screenWidth / 2, TradeAgreementScreen.listTop + confirm.topPadding + (line - confirm.scrollIndex) * confirm.rowHeight, 17);
                                        }
                                        // Buttons sit below the last text line; the selected one is underlined in red.
                                        int buttonY = TradeAgreementScreen.listTop + confirm.topPadding + (confirm.messageLines.length - confirm.scrollIndex) * confirm.rowHeight;
                                        g.setColor(1088720);
                                        if (confirm.choice == 0) {
                                            g.setColor(16711680);
                                            // Button 0 is right-anchored to end buttonGap left of
                                            // centre, so its underline runs from that edge
                                            // leftward by the text width. Example: width 176, gap
                                            // 10, text width 24 gives an underline from x 54 to 78
                                            // at baseline y plus fontHeight.
                                            g.drawLine(screenWidth / 2 - confirm.buttonGap - TradeAgreementScreen.smallFont.stringWidth(confirm.options[0]), buttonY + TradeAgreementScreen.fontHeight, screenWidth / 2 - confirm.buttonGap, buttonY + TradeAgreementScreen.fontHeight);
                                        }
                                        g.drawString(confirm.options[0], screenWidth / 2 - confirm.buttonGap, buttonY, 24);
                                        g.setColor(1088720);
                                        if (confirm.choice == 1) {
                                            g.setColor(16711680);
                                            // Button 1 is left-anchored buttonGap right of centre,
                                            // so its underline starts at that x and extends by its
                                            // own text width.
                                            g.drawLine(screenWidth / 2 + confirm.buttonGap, buttonY + TradeAgreementScreen.fontHeight, screenWidth / 2 + confirm.buttonGap + TradeAgreementScreen.smallFont.stringWidth(confirm.options[1]), buttonY + TradeAgreementScreen.fontHeight);
                                        }
                                        g.drawString(confirm.options[1], screenWidth / 2 + confirm.buttonGap, buttonY, 20);
                                        // The clip is restored before returning so later drawing
                                        // is not confined to the message area.
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                        return;
                                    }
                                    case 3:
                                        g.setColor(16777215);
                                        for (int line = 0; line < confirm.noticeLines.length; line++) {
                                            // Info lines start three line spacings below the list
                                            // top, leaving room above them.
                                            g.drawString(confirm.noticeLines[line], screenWidth / 2, TradeAgreementScreen.listTop + confirm.topPadding + (line + 3) * confirm.rowHeight, 17);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            return;
                        case CANVAS_INFO:
                        case CANVAS_ANNOUNCEMENT:
                            if (wmlBrowser != null) {
                                wmlBrowser.paint(g);
                                break;
                            }
                            return;
                        case CANVAS_SETTINGS:
                            if (settingsMenu != null) {
                                SettingsMenu settings = settingsMenu;
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                // The command bar is optional here; without it the settings list
                                // is drawn with no top or bottom bars.
                                if (settings.panel != null) {
                                    SoftKeyBar.paintBottomBar(g);
                                    settings.panel.paintBottomLabels(g);
                                    settings.panel.paintTopLabels(g);
                                    settings.panel.resetTopRightLabel();
                                }
                                switch (settings.viewMode) {
                                    case 0:
                                        settings.paintList(settings.optionItems, SettingsMenu.ROW, settings.itemStart, 18, settings.optionItems.length, g, 0);
                                        // Mark checked items with a dot.
                                        for (int row = 0; row < settings.optionItems.length; row++) {
                                            if (settings.optionStates[row]) {
                                                g.setColor(16777215);
                                                // An 8 px dot at x 5 is centred vertically in each
                                                // checked row. Example: listTop 30, rowHeight 20,
                                                // row 1 gives y = 30 + 2 + 20 + 10 - 5 = 57,
                                                // covering 57 to 65.
                                                g.fillArc(5, SettingsMenu.listTop + 2 + row * settings.rowHeight + settings.rowHeight / 2 - 5, 8, 8, 0, 360);
                                            }
                                        }
                                        break;
                                    case 5:
                                        settings.paintList(settings.saveMenuItems, SettingsMenu.ROW, settings.itemStart, 1, settings.saveMenuItems.length, g, 0);
                                        break;
                                    default:
                                        break;
                                }
                                // The loading screen is drawn last so it overlays the list and bars.
                                settings.paintLoading(g);
                            }
                            return;
                        case CANVAS_HK_STOCK:
                            if (hkStockScreen != null) {
                                StockSearchScreen stock = hkStockScreen;
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                SoftKeyBar.paintBottomBar(g);
                                stock.panel.paintBottomLabels(g);
                                stock.panel.resetTopRightLabel();
                                // Pages: 0 code entry, 1 and 8 results, 2 favourites, 3 search
                                // results, 4 and 7 chart or error, 5 details, 6 table.
                                switch (stock.state) {
                                    case 0: {
                                        int inputY = StockSearchScreen.topMargin + 2;
                                        g.setColor(16777215);
                                        // Prompt asking for a Hong Kong stock code or name,
                                        // followed by a filled input box topMargin high.
                                        g.drawString("请输入港股代码或名称：", 0, inputY, 20);
                                        g.setColor(1088720);
                                        g.fillRect(0, inputY + stock.rowHeight, screenWidth, StockSearchScreen.topMargin);
                                        if (stock.buffer != null && stock.buffer.length() > 0) {
                                            g.setColor(16777215);
                                            g.drawString(stock.buffer.toString(), 1, inputY + stock.rowHeight + 1, 20);
                                        }
                                        // A non-negative errorIndex copies that entry into
                                        // errorText on each repaint. The text appears in red under
                                        // the box only while errorShown is 1.
                                        if (stock.errorIndex >= 0) {
                                            stock.errorText = stock.errorMessages[stock.errorIndex];
                                        }
                                        if (stock.errorText != null && stock.errorShown == 1) {
                                            g.setColor(16711680);
                                            g.drawString(stock.errorText, 1, inputY + stock.rowHeight + 1 + StockSearchScreen.topMargin, 20);
                                        }
                                        break;
                                    }
                                    case 1:
                                        stock.paintList(g);
                                        break;
                                    case 2:
                                        // Which list page 2 shows depends on the shared
                                        // myHkStocks: an empty vector shows otherMenu,
                                        // otherwise mainMenu.
                                        if (myHkStocks.size() <= 0) {
                                            stock.lines = stock.otherMenu;
                                        } else {
                                            stock.lines = stock.mainMenu;
                                        }
                                        if (stock.lines != null && stock.lines.length > 0) {
                                            stock.paintList(stock.lines, StockSearchScreen.ROW, stock.itemStart, 1, stock.lines.length, g, 0);
                                        }
                                        break;
                                    case 3:
                                        stock.lines = stock.searchMenu;
                                        if (stock.lines != null && stock.lines.length > 0) {
                                            stock.paintList(stock.lines, StockSearchScreen.ROW, stock.itemStart, 1, stock.lines.length, g, 0);
                                        }
                                        break;
                                    case 4:
                                        // errorIndex 1 replaces the chart with a red message at
                                        // the top.
                                        if (stock.errorIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(stock.errorMessages[stock.errorIndex], 0, StockSearchScreen.fontHeight + 1, 20);
                                            break;
                                        }
                                        if (stock.quoteList != null) {
                                            stock.quoteList.paint(g);
                                        }
                                        break;
                                    case 5:
                                        stock.paintList(stock.resultMenu, StockSearchScreen.ROW, stock.itemStart, 1, stock.resultMenu.length, g, 0);
                                        break;
                                    case 6:
                                        stock.newsBrowser.paint(g);
                                        break;
                                    case 7:
                                        // In page 7 the error state also hides the loading popup
                                        // and closes the request as part of painting, so this runs on
                                        // every repaint while errorIndex stays 1.
                                        if (stock.errorIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(stock.errorMessages[stock.errorIndex], 0, StockSearchScreen.fontHeight + 1, 20);
                                            stock.hideLoading();
                                            stock.endRequest();
                                            break;
                                        }
                                        if (stock.quoteList != null) {
                                            stock.quoteList.paint(g);
                                        }
                                        break;
                                    case 8:
                                        stock.paintList(g);
                                        break;
                                    default:
                                        break;
                                }
                                // Top labels are drawn after the page content so they stay above
                                // it, and the loading screen is drawn last over everything.
                                stock.panel.paintTopLabels(g);
                                stock.paintLoading(g);
                                break;
                            }
                            return;
                        case CANVAS_FUND:
                            if (fundCodeScreen != null) {
                                FundScreen fund = fundCodeScreen;
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                SoftKeyBar.paintBottomBar(g);
                                fund.panel.paintBottomLabels(g);
                                fund.panel.resetTopRightLabel();
                                // Same page layout as the stock screen, except that page 1 draws
                                // itemTexts as already set, page 2 loads mainMenuItems and there
                                // is no page 8.
                                switch (fund.state) {
                                    case 0: {
                                        int inputY = FundScreen.topMargin + 2;
                                        g.setColor(16777215);
                                        // Prompt asking for a fund code or name.
                                        g.drawString("请输入基金代码或名称：", 0, inputY, 20);
                                        g.setColor(1088720);
                                        g.fillRect(0, inputY + fund.rowHeight, screenWidth, FundScreen.topMargin);
                                        if (fund.buffer != null && fund.buffer.length() > 0) {
                                            g.setColor(16777215);
                                            g.drawString(fund.buffer.toString(), 1, inputY + fund.rowHeight + 1, 20);
                                        }
                                        if (fund.errorIndex >= 0) {
                                            fund.errorText = fund.errorMessages[fund.errorIndex];
                                        }
                                        if (fund.errorText != null && fund.errorShown == 1) {
                                            g.setColor(16711680);
                                            g.drawString(fund.errorText, 1, inputY + fund.rowHeight + 1 + FundScreen.topMargin, 20);
                                        }
                                        break;
                                    }
                                    case 1:
                                        if (fund.itemTexts != null && fund.itemTexts.length > 0) {
                                            fund.paintList(fund.itemTexts, FundScreen.ROW, fund.itemStart, 1, fund.itemTexts.length, g, 0);
                                        }
                                        break;
                                    case 2:
                                        fund.itemTexts = fund.mainMenuItems;
                                        if (fund.itemTexts != null && fund.itemTexts.length > 0) {
                                            fund.paintList(fund.itemTexts, FundScreen.ROW, fund.itemStart, 1, fund.itemTexts.length, g, 0);
                                        }
                                        break;
                                    case 3:
                                        fund.itemTexts = fund.searchMenuItems;
                                        if (fund.itemTexts != null && fund.itemTexts.length > 0) {
                                            fund.paintList(fund.itemTexts, FundScreen.ROW, fund.itemStart, 1, fund.itemTexts.length, g, 0);
                                        }
                                        break;
                                    case 4:
                                        if (fund.errorIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(fund.errorMessages[fund.errorIndex], 0, FundScreen.fontHeight + 1, 20);
                                            break;
                                        }
                                        if (fund.quoteList != null) {
                                            fund.quoteList.paint(g);
                                        }
                                        break;
                                    case 5:
                                        fund.paintList(fund.resultMenuItems, FundScreen.ROW, fund.itemStart, 1, fund.resultMenuItems.length, g, 0);
                                        break;
                                    case 6:
                                        fund.newsBrowser.paint(g);
                                        break;
                                    case 7:
                                        if (fund.errorIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(fund.errorMessages[fund.errorIndex], 0, FundScreen.fontHeight + 1, 20);
                                            // As on the stock screen, page 7 hides the loading screen and
                                            // closes the request each time the error is painted.
                                            fund.hideLoading();
                                            fund.endRequest();
                                            break;
                                        }
                                        if (fund.quoteList != null) {
                                            fund.quoteList.paint(g);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                fund.panel.paintTopLabels(g);
                                fund.paintLoading(g);
                                break;
                            }
                            return;
                        case CANVAS_FOREX:
                            if (forexPage != null) {
                                ForexPage forex = forexPage;
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                SoftKeyBar.paintBottomBar(g);
                                forex.panel.paintBottomLabels(g);
                                forex.panel.resetTopRightLabel();
                                // Pages follow the fund screen layout: 0 entry, 1 current list, 2
                                // categories, 3 results, 4 and 7 chart or error, 5 details, 6
                                // table.
                                switch (forex.state) {
                                    case 0: {
                                        int inputY = ForexPage.topMargin + 2;
                                        g.setColor(16777215);
                                        // Prompt asking for a foreign exchange name.
                                        g.drawString("请输入外汇名称：", 0, inputY, 20);
                                        g.setColor(1088720);
                                        g.fillRect(0, inputY + forex.rowHeight, screenWidth, ForexPage.topMargin);
                                        if (forex.buffer != null && forex.buffer.length() > 0) {
                                            g.setColor(16777215);
                                            g.drawString(forex.buffer.toString(), 1, inputY + forex.rowHeight + 1, 20);
                                        }
                                        if (forex.errorIndex >= 0) {
                                            forex.errorText = forex.errorMessages[forex.errorIndex];
                                        }
                                        if (forex.errorText != null && forex.errorShown == 1) {
                                            g.setColor(16711680);
                                            g.drawString(forex.errorText, 1, inputY + forex.rowHeight + 1 + ForexPage.topMargin, 20);
                                        }
                                        break;
                                    }
                                    case 1:
                                        if (forex.itemNames != null && forex.itemNames.length > 0) {
                                            forex.paintList(forex.itemNames, ForexPage.ROW, forex.itemStart, 1, forex.itemNames.length, g, 0);
                                        }
                                        break;
                                    case 2:
                                        forex.itemNames = forex.itemMenu;
                                        if (forex.itemNames != null && forex.itemNames.length > 0) {
                                            forex.paintList(forex.itemNames, ForexPage.ROW, forex.itemStart, 1, forex.itemNames.length, g, 0);
                                        }
                                        break;
                                    case 3:
                                        forex.itemNames = forex.searchMenu;
                                        if (forex.itemNames != null && forex.itemNames.length > 0) {
                                            forex.paintList(forex.itemNames, ForexPage.ROW, forex.itemStart, 1, forex.itemNames.length, g, 0);
                                        }
                                        break;
                                    case 4:
                                        if (forex.errorIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(forex.errorMessages[forex.errorIndex], 0, ForexPage.fontHeight + 1, 20);
                                            break;
                                        }
                                        if (forex.quoteList != null) {
                                            forex.quoteList.paint(g);
                                        }
                                        break;
                                    case 5:
                                        forex.paintList(forex.resultMenu, ForexPage.ROW, forex.itemStart, 1, forex.resultMenu.length, g, 0);
                                        break;
                                    case 6:
                                        forex.newsBrowser.paint(g);
                                        break;
                                    case 7:
                                        if (forex.errorIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(forex.errorMessages[forex.errorIndex], 0, ForexPage.fontHeight + 1, 20);
                                            forex.hideLoading();
                                            forex.endRequest();
                                            break;
                                        }
                                        if (forex.quoteList != null) {
                                            forex.quoteList.paint(g);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                forex.panel.paintTopLabels(g);
                                forex.paintLoading(g);
                                break;
                            }
                            return;
                        default:
                            return;
                    }
                    // Reached after a screen object painted successfully; the catch below still
                    // applies.
                    break;
                case -12:
                	paintUpdate(g);
                    break;
                case -11:
                	paintServerInfo(g);
                    break;
                case -10:
                	paintConnect(g);

                    break;
                case CANVAS_TITLE:
                	paintSplash(g);
                    break;
                case CANVAS_MAIN:
                	paintHome(g);
                    break;
                case CANVAS_HELP:
                	paintHelp(g);
                    
                    break;
                case CANVAS_CONNECT_NOTICE: {
                	// Connect notice is drawn inline: the top label is reset before painting, the
                	// bars are drawn, then the message lines scroll by scrollOffset inside a clip
                	// viewHeight tall.
                	ConnectNoticeScreen notice = connectNotice;
	                g.setColor(0);
	                // Clear entire screen.
	                g.fillRect(0, 0, screenWidth, screenHeight);
	                notice.softKeyBar.resetTopRightLabel();
	                notice.softKeyBar.paintTopLabels(g);
	                SoftKeyBar.paintBottomBar(g);
	                notice.softKeyBar.paintBottomLabels(g);
	                g.setClip(0, ConnectNoticeScreen.listTop + 2, screenWidth, notice.viewHeight);
	                for (int line = 0; line < notice.messageLines.length; line++) {
	                    g.drawString(notice.messageLines[line], 0, (ConnectNoticeScreen.listTop + 2) + line * notice.itemHeight + notice.scrollOffset, 20);
	                }
					break;
                }
                case 5:
                	paintMenu(g);
                    break;
                case CANVAS_HELP_MENU:
                	paintHelpMenu(g);
                    break;
                case CANVAS_FEEDBACK:
                	paintFeedback(g);
                    break;
            }
        } catch (RuntimeException e) {
            // Swallowing the exception means a broken screen shows a partial frame rather than
            // stopping later repaints.
            e.printStackTrace();
        }
    }

    private void paintFeedback(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.softKeyBar.setTopLeftLabel("建议反馈");
        this.softKeyBar.setBottomLabels(null, "返回主界面");
        this.softKeyBar.paintTopLabels(g);
        SoftKeyBar.paintBottomBar(g);
        this.softKeyBar.paintBottomLabels(g);
        g.setColor(16777215);
        for (int y = 0; y < this.feedbackLines.length; y++) {
            // Anchor 17 centres each line on screenWidth / 2 with its top at the computed y.
            g.drawString(this.feedbackLines[y], screenWidth / 2, (BaseListScreen.listTop + 9) + (y + 3) * (BaseListScreen.fontHeight + 3), 17);
        }
    }

    /**
     * Draws the options frame and hands the content area to helpList when one exists; otherwise
     * only the background and bars are shown.
     */
    private void paintHelpMenu(Graphics g) {
        drawBackground(g);
        this.softKeyBar.setTopLeftLabel("选项");
        this.softKeyBar.setBottomLabels("确定", "返回");
        this.softKeyBar.paintTopLabels(g);
        SoftKeyBar.paintBottomBar(g);
        this.softKeyBar.paintBottomLabels(g);
        if (this.helpList != null) {
            this.helpList.paint(g);
        }
    }

    /**
     * Lists menuItems with a highlight bar under menuIndex. Rows are lineHeight high starting 9 px
     * below topMargin: with topMargin 20 and lineHeight 16, row 2 starts at 9 + 20 + 32 = 61.
     */
    private void paintMenu(Graphics g) {
        drawBackground(g);
        this.softKeyBar.setTopLeftLabel("选项");
        this.softKeyBar.setBottomLabels("确定", "返回");
        this.softKeyBar.paintTopLabels(g);
        SoftKeyBar.paintBottomBar(g);
        this.softKeyBar.paintBottomLabels(g);
        // The clip spans x 6 to screenWidth - 6, so the full-width highlight is trimmed at both
        // edges and rows beyond listHeight are hidden.
        g.setClip(6, BaseListScreen.topMargin, (screenWidth - 18) + 6, BaseListScreen.listHeight);
        for (int y = 0; y < this.menuItems.length; y++) {
            if (y == this.menuIndex) {
                g.setColor(1088720);
                g.fillRect(0, 9 + BaseListScreen.topMargin + y * this.lineHeight, screenWidth, this.lineHeight);
            }
            g.setColor(16777215);
            g.drawString(this.menuItems[y], 9, 9 + BaseListScreen.topMargin + y * this.lineHeight, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the help page chosen by helpPageIndex with lines lineHeight apart. Subtracting scrollOffset
     * moves the text up, and the clip hides lines outside the list area.
     */
    private void paintHelp(Graphics g) {
        drawBackground(g);
        this.softKeyBar.setTopLeftLabel("帮助信息");
        this.softKeyBar.setBottomLabels(null, "返回");
        this.softKeyBar.paintTopLabels(g);
        SoftKeyBar.paintBottomBar(g);
        this.softKeyBar.paintBottomLabels(g);
        g.setClip(9, BaseListScreen.topMargin, screenWidth - 18, BaseListScreen.listHeight);
        g.setColor(16777215);
        int y = 9 + BaseListScreen.topMargin;
        for (int i = 0; i < this.helpPages[this.helpPageIndex].length; i++) {
            g.drawString(this.helpPages[this.helpPageIndex][i], 9, y - this.scrollOffset, 20);
            y += this.lineHeight;
        }
        // The clip is reset so later drawing in this frame is not limited to the text area.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Shows a centred red message that the server is busy and to retry later; only an exit label
     * is offered.
     */
    private void paintServerInfo(Graphics g) {
        drawBackground(g);
        this.softKeyBar.setTopLeftLabel("服务器信息");
        this.softKeyBar.setBottomLabels(null, "退出");
        this.softKeyBar.paintTopLabels(g);
        SoftKeyBar.paintBottomBar(g);
        this.softKeyBar.paintBottomLabels(g);
        // statusLines must have at least two entries; both are overwritten each frame because
        // paintConnect reuses the same array.
        this.statusLines[0] = "服务器忙！";
        this.statusLines[1] = "请稍候再试！";
        g.setColor(16711680);
        for (int y = 0; y < this.statusLines.length; y++) {
            // Lines are centred by measured width and spaced topMargin apart, starting 20 px below
            // listTop.
            g.drawString(this.statusLines[y], (screenWidth - BaseListScreen.smallFont.stringWidth(this.statusLines[y])) / 2, 20 + y * BaseListScreen.topMargin + BaseListScreen.listTop, 20);
        }
    }

    /**
     * Shows the update text centred in red with confirm and exit labels; updateLines must be set
     * before this screen is shown.
     */
    private void paintUpdate(Graphics g) {
        drawBackground(g);
        this.softKeyBar.setTopLeftLabel("软件更新");
        this.softKeyBar.setBottomLabels("确定", "退出");
        this.softKeyBar.paintTopLabels(g);
        SoftKeyBar.paintBottomBar(g);
        this.softKeyBar.paintBottomLabels(g);
        g.setColor(16711680);
        for (int y = 0; y < this.updateLines.length; y++) {
            g.drawString(this.updateLines[y], (screenWidth - BaseListScreen.smallFont.stringWidth(this.updateLines[y])) / 2, 20 + y * BaseListScreen.topMargin + BaseListScreen.listTop, 20);
        }
    }

    /**
     * Draws the home screen as a 3x3 grid of nine icons with labels, with the highlight image
     * drawn first so it sits behind the icon at selectedCell. iconImages and mainTabs must each hold
     * at least nine entries.
     */
    private void paintHome(Graphics g) {
        g.setColor(4607831);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.softKeyBar.setTopLeftLabel("GG财神爷");
        this.softKeyBar.setBottomLabels("选项", "确定");
        this.softKeyBar.paintTopLabels(g);
        SoftKeyBar.paintBottomBar(g);
        this.softKeyBar.paintBottomLabels(g);
        // The highlight is centred horizontally in the selected cell and raised so it spans icon
        // plus label. Example: highlight 50 high, icon 30, font 14 gives (50 - 30 - 14 + 2) / 2 =
        // 4, so it starts 4 px above the icon.
        g.drawImage(this.highlightImage, ((this.cellWidth - this.highlightImage.getWidth()) / 2) + ((this.selectedCell % 3) * this.cellWidth), this.dragOffset + ((this.selectedCell / 3) * this.cellHeight) - (this.highlightImage.getHeight() - this.iconImages[this.selectedCell].getHeight() - BaseListScreen.smallFont.getHeight() + 2) / 2, 20);
        g.setColor(16777215);
        for (byte b = 0; b < 9; b++) {
            // Each icon is centred in its cell; the column is b % 3, the row is b / 3, and
            // dragOffset shifts every row together.
            g.drawImage(this.iconImages[b], ((this.cellWidth - this.iconImages[b].getWidth()) / 2) + ((b % 3) * this.cellWidth), this.dragOffset + ((b / 3) * this.cellHeight), 20);
            // Labels sit just under the icon, 2 px up to close the gap, centred by their measured
            // width.
            g.drawString(this.mainTabs[b], ((this.cellWidth - BaseListScreen.smallFont.stringWidth(this.mainTabs[b])) / 2) + ((b % 3) * this.cellWidth), (this.dragOffset + this.iconImages[b].getHeight()) + ((b / 3) * this.cellHeight) + (-2), 20);
        }
    }

    /**
     * Draws the syncing screen: title, bare bottom bar without labels, two centred red status
     * lines, and the loading animation once it is ready.
     */
    private void paintConnect(Graphics g) {
        drawBackground(g);
        this.softKeyBar.setTopLeftLabel("GG财神爷");
        this.softKeyBar.paintTopLabels(g);
        SoftKeyBar.paintBottomBar(g);
        this.statusLines[0] = "正在与服务器同步";
        this.statusLines[1] = "请稍候...";
        g.setColor(16711680);
        for (int y = 0; y < this.statusLines.length; y++) {
            g.drawString(this.statusLines[y], (screenWidth - BaseListScreen.smallFont.stringWidth(this.statusLines[y])) / 2, 20 + y * BaseListScreen.topMargin + BaseListScreen.listTop, 20);
        }
        // The animation is drawn only when loadingScreen exists and its visible flag is true; otherwise
        // only the text shows.
        if (this.loadingScreen != null && this.loadingScreen.visible) {
            this.loadingScreen.drawLoading(g);
        }
    }

    /**
     * Draws the splash on white with both images centred horizontally. The bottom edge of bgImage
     * sits at mid-height, and bottomImage is placed so that one image height of space is left
     * below it.
     */
    private void paintSplash(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(this.bgImage, (screenWidth - this.bgImage.getWidth()) / 2, (screenHeight >> 1) - this.bgImage.getHeight(), 20);
        g.drawImage(this.bottomImage, (screenWidth - this.bottomImage.getWidth()) / 2, screenHeight - (this.bottomImage.getHeight() * 2), 20);
    }

	/*
	 * Turns raw key codes and touch coordinates on a full-screen canvas into input actions, routing
	 * them by the shared static currentState. Key presses become ItemFlags events posted to keyQueue,
	 * and any earlier pending event is flushed through releaseLastKeyEvent first. Touches are first
	 * tested against the soft-key corners of softKeyBar, or of netErrorScreen while netErrorShown; otherwise they
	 * go to a per-state handler. The list handlers hit-test rows or page the scroll offset, then set
	 * action and call processKeyAction. softKeyBar, connectNotice and keyQueue start null or unset, so they
	 * must be assigned before input arrives.
	 */
    /**
     * Flushes a pending key event without creating a new one, so the same event is never selected
     * twice by this path.
     */
    public final void clearKeyEvent() {
        if (keyEvent != null) {
            releaseLastKeyEvent();
            keyEvent = null;
        }
    }
    
    protected final void keyPressed(int keyCode) {
        if (keyEvent != null) {
            releaseLastKeyEvent();
            keyEvent = null;
        }
        // A fresh event is built for every press; unmapped key codes keep keyId 0.
        keyEvent = new ItemFlags(this);
        // map device key codes to internal key identifiers
        int keyId = 0;
        // Digit characters '0' to '9' (codes 48 to 57) map in order to 10 to 19, '*' maps to 20
        // and '#' maps to 21.
        switch (keyCode) {
            case -7: {
                keyId = 2;
                break;
            }
            case -6: {
                keyId = 1;
                break;
            }
            case -5: {
                keyId = 7;
                break;
            }
            case -1: {
                keyId = 3;
                break;
            }
            case -4: {
                keyId = 6;
                break;
            }
            case -3: {
                keyId = 5;
                break;
            }
            case -2: {
                keyId = 4;
                break;
            }
            case KEY_STAR: {
                keyId = 20;
                break;
            }
            case KEY_NUM0: {
                keyId = 10;
                break;
            }
            case KEY_NUM1: {
                keyId = 11;
                break;
            }
            case KEY_NUM2: {
                keyId = 12;
                break;
            }
            case KEY_NUM3: {
                keyId = 13;
                break;
            }
            case KEY_NUM4: {
                keyId = 14;
                break;
            }
            case KEY_NUM5: {
                keyId = 15;
                break;
            }
            case KEY_NUM6: {
                keyId = 16;
                break;
            }
            case KEY_NUM7: {
                keyId = 17;
                break;
            }
            case KEY_NUM8: {
                keyId = 18;
                break;
            }
            case KEY_NUM9: {
                keyId = 19;
                break;
            }
            case KEY_POUND: {
                keyId = 21;
                break;
            }
        }
        keyEvent.kind = (byte) keyId;
        // Only ids 1, 2, 7 and 15 (digit '5') mark the event released; all others post with released
        // left at its default.
        if (keyId == 1 || keyId == 2 || keyId == 7 || keyId == 15) {
            keyEvent.released = true;
        }
        keyQueue.add(keyEvent);
    }
    
    /**
     * Unlike keyPressed, this does not clear keyEvent, so the same pending event can still be
     * flushed again later.
     */
    protected final void keyReleased(final int keyCode) {
        releaseLastKeyEvent();
    }
    
    /**
     * Only the bottom-right corner of the connect notice's softKeyBar responds, and it sends key 2, the
     * same id used for the right soft-key action elsewhere.
     */
    private void handleConnectNoticePointer(final int x, final int y) {
        if (connectNotice.softKeyBar.isBottomRightTouched(x, y)) {
            connectNotice.handleKey((byte)2);
        }
    }
    
    public final void pointerDragged(final int x, final int y) {
        // Drags over either soft-key corner are dropped before any state handling, so only taps
        // (pointerPressed) trigger those corners.
        if (softKeyBar.isBottomLeftTouched(x, y) || softKeyBar.isBottomRightTouched(x, y)) {
            return;
        }
        switch (currentState) {
            // Records the loader's absolute index after the touch is handled, so focusIndex
            // follows what the touch selected.
            case CANVAS_HELP_MENU: {
                this.handlePointer(x, y);
                this.focusIndex = this.helpList.getAbsoluteIndex();
                return;
            }
            case CANVAS_CHART:
            case CANVAS_MARKET:
            case CANVAS_STOCK:
            case CANVAS_RANKING:
            case CANVAS_TRADE:
            case CANVAS_INFO:
            case CANVAS_ANNOUNCEMENT:
            case CANVAS_SETTINGS:
            case CANVAS_HK_STOCK:
            case CANVAS_FUND:
            case CANVAS_FOREX: {
                this.handleScreenPointer(x, y);
                break;
            }
            case -12: {
                this.handleUpdatePointer(x, y);
                return;
            }
            case -11: {
                return;
            }
            case -10: {
                this.handleConnectPointer(x, y);
                return;
            }
            case CANVAS_HELP: {
                this.handleHelpPointer(x, y);
                return;
            }
            case CANVAS_MAIN: {
                this.handleGridPointer(x, y);
                return;
            }
            case CANVAS_CONNECT_NOTICE: {
                this.handleConnectNoticePointer(x, y);
                return;
            }
            case 5: {
                this.handleListPress(x, y);
                return;
            }
            default: {
                break;
            }
        }
    }
    
    private void handleConnectPointer(final int x, final int y) {
        if (softKeyBar.isBottomRightTouched(x, y)) {
            this.active = false;
        }
    }
    
    public final void pointerPressed(final int x, final int y) {
        // While netErrorShown, only netErrorScreen's soft-key corners act (right sends 2, left sends 1);
        // both are checked independently and all state routing is skipped.
        if (netErrorShown) {
            if (netErrorScreen.softKeyBar.isBottomRightTouched(x, y)) {
                netErrorScreen.handleKey((byte)2);
            }
            if (netErrorScreen.softKeyBar.isBottomLeftTouched(x, y)) {
                netErrorScreen.handleKey((byte)1);
            }
            return;
        }
        switch (currentState) {
            default: {
                break;
            }
            // Only pointerPressed handles state 50; a right-corner tap moves to state 2.
            case CANVAS_FEEDBACK: {
                if (softKeyBar.isBottomRightTouched(x, y)) {
                    this.changeState(CANVAS_MAIN);
                }
                return;
            }
            case CANVAS_HELP_MENU: {
                this.handlePointer(x, y);
                this.focusIndex = this.helpList.getAbsoluteIndex();
                return;
            }
            case CANVAS_CHART:
            case CANVAS_MARKET:
            case CANVAS_STOCK:
            case CANVAS_RANKING:
            case CANVAS_TRADE:
            case CANVAS_INFO:
            case CANVAS_ANNOUNCEMENT:
            case CANVAS_SETTINGS:
            case CANVAS_HK_STOCK:
            case CANVAS_FUND:
            case CANVAS_FOREX: {
                this.handleScreenPointer(x, y);
                break;
            }
            case -12: {
                this.handleUpdatePointer(x, y);
                return;
            }
            case -11: {
                return;
            }
            case -10: {
                this.handleConnectPointer(x, y);
                return;
            }
            case CANVAS_HELP: {
                this.handleHelpPointer(x, y);
                return;
            }
            case CANVAS_MAIN: {
                this.handleGridPointer(x, y);
                return;
            }
            case CANVAS_CONNECT_NOTICE: {
                this.handleConnectNoticePointer(x, y);
                return;
            }
            case 5: {
                this.handleListPress(x, y);
                return;
            }
        }
    }
    
    /**
     * The soft-key corners set action to 1 or 2, the same ids keyPressed gives the soft keys, so
     * touch and keys share processKeyAction.
     */
    private void handleListPress(final int x, final int y) {
        if (softKeyBar.isBottomLeftTouched(x, y)) {
            this.action = 1;
            this.processKeyAction();
            return;
        }
        if (softKeyBar.isBottomRightTouched(x, y)) {
            this.action = 2;
            this.processKeyAction();
            return;
        }
        // Rows start 9 pixels below topMargin and are lineHeight pixels tall; with topMargin 20,
        // lineHeight 15 and 4 items, taps between 29 and 89 hit, and y = 50 gives menuIndex (50 -
        // 29) / 15 = 1.
        if (y > BaseListScreen.topMargin + 9 && y < BaseListScreen.topMargin + 9 + this.lineHeight * this.menuItems.length) {
            this.menuIndex = (y - BaseListScreen.topMargin - 9) / this.lineHeight;
            this.action = 7;
            this.processKeyAction();
        }
    }
    
    private void handleHelpPointer(final int x, final int y) {
        if (softKeyBar.isBottomLeftTouched(x, y)) {
            this.action = 1;
            this.processKeyAction();
            return;
        }
        if (softKeyBar.isBottomRightTouched(x, y)) {
            this.action = 2;
            this.processKeyAction();
            return;
        }
        // A tap inside the list band pages down one visible height; for example, with screenHeight
        // 200, listTop 30, ROW_EXTEND_TOP 20, contentHeight 400 and lineHeight 15, the offset goes 0,
        // 150, 300, and since 300 exceeds 400 - 176 = 224 the next tap wraps it to 0.
        if (y > BaseListScreen.listTop && y < MainCanvas.screenHeight - BaseListScreen.ROW_EXTEND_TOP) {
            if (this.scrollOffset > this.contentHeight - (MainCanvas.screenHeight - this.lineHeight - 9)) {
                this.scrollOffset = 0;
                return;
            }
            this.scrollOffset += MainCanvas.screenHeight - BaseListScreen.listTop - BaseListScreen.ROW_EXTEND_TOP;
        }
    }
    
    private void handleUpdatePointer(final int x, final int y) {
        if (softKeyBar.isBottomLeftTouched(x, y)) {
            // The state changes to 2 before the platform request, so it stays at 2 even when the
            // request throws ConnectionNotFoundException, which is ignored.
            this.changeState(CANVAS_MAIN);
            try {
                this.midlet.platformRequest(this.appUrl);
                return;
            }
            catch (ConnectionNotFoundException ex) {
                return;
            }
        }
        // The right corner only clears active; the state is left as it is.
        if (softKeyBar.isBottomRightTouched(x, y)) {
            this.active = false;
        }
    }

	/*
	 * Routes one key action code, stored in the action field, to whichever screen currentState
	 * selects. Some states handle the code inline: the scrolling text page, the main menu, the help
	 * lists and the short prompts. Other states forward it to a sub-screen object held in a field.
	 * When netErrorShown is set, netErrorScreen takes every code before any state is consulted. Screens change
	 * through changeState. In the help states, helpLevel and focusIndex pick a block of text, which
	 * is split into helpPages and then shown in text state 3.
	 */
	/**
	 * Returns nothing; every effect goes to fields, the sub-screens or a changeState call, so one
	 * call handles exactly one stored code.
	 */
	private void processKeyAction() {
		// Code 20 sets forceRefresh before any dispatch, so it is recorded even while a menu has the keys.
		if (this.action == 20) {
			this.forceRefresh = true;
		}
		// an open menu takes every key
		if (netErrorShown) {
			// netErrorScreen must be non-null whenever netErrorShown is true, or this call throws.
			netErrorScreen.handleKey(this.action);
			return;
		}
		switch (currentState) {
			case -12:
				if (this.action == 2) {
					this.active = false;
				} else if (this.action == 1) {
					// A ConnectionNotFoundException is swallowed, so active is cleared whether or
					// not platformRequest succeeds.
					try {
						this.midlet.platformRequest(this.appUrl);
					} catch (ConnectionNotFoundException localConnectionNotFoundException) {
					}
					this.active = false;
				}
				break;
			// States -11 and -10 react only to code 2; every other code is ignored.
			case -11:
				if (this.action == 2)
					this.active = false;
				break;
			case -10:
				if (this.action == 2)
					this.active = false;
				break;
			case CANVAS_TITLE:
				// Any code in state 1 resets imageStage to 0.
				this.imageStage = 0;
				break;
			case CANVAS_MAIN:
				handleGridKey();
				break;
			case CANVAS_HELP:
				// scrolling text page
				switch (this.action) {
					case 2:
						// Returns to the state saved in returnState; the help lists set it to 29
						// before opening a text page.
						changeState(this.returnState);
						break;
					case 3:
					case 12:
						// One press moves by lineHeight pixels.
						if (this.scrollOffset > 0) {
							this.scrollOffset -= this.lineHeight;
						}
						break;
					case 4:
					case 18:
						// Lower limit is contentHeight minus (screenHeight - lineHeight - 9). With
						// contentHeight 300, screenHeight 200 and lineHeight 15, the limit is 124,
						// and steps of 15 stop at 135.
						if (this.scrollOffset < this.contentHeight - (screenHeight - this.lineHeight - 9))
							this.scrollOffset += this.lineHeight;
						break;
					case 5:
					case 14:
						// A page here is screenHeight - listTop - ROW_EXTEND_TOP. With a page of 150
						// and an offset of 100, the offset falls to 0 rather than to -50.
						if (this.scrollOffset > screenHeight - BaseListScreen.listTop - BaseListScreen.ROW_EXTEND_TOP)
							this.scrollOffset -= screenHeight - BaseListScreen.listTop - BaseListScreen.ROW_EXTEND_TOP;
						else
							this.scrollOffset = 0;
						break;
					case 6:
					case 16:
						// Content no taller than the screen stays at 0. Otherwise the offset moves
						// a full page, clamped to the last page. With contentHeight 500 and a page
						// of 150: 100 goes to 250, then 250 clamps to 350.
						if (this.contentHeight <= screenHeight) {
							this.scrollOffset = 0;
						} else if (this.scrollOffset < this.contentHeight - 2 * (screenHeight - BaseListScreen.listTop - BaseListScreen.ROW_EXTEND_TOP)) {
							this.scrollOffset += screenHeight - BaseListScreen.listTop - BaseListScreen.ROW_EXTEND_TOP;
						} else {
							this.scrollOffset = this.contentHeight - (screenHeight - BaseListScreen.listTop - BaseListScreen.ROW_EXTEND_TOP);
						}
						break;
					default:
				}
				break;
			case CANVAS_CONNECT_NOTICE:
				// State 4 forwards every code to connectNotice.
				this.connectNotice.handleKey(this.action);
				break;
			case 5:
				// main menu
				switch (this.action) {
					case 1:
					case 7:
					case 15:
						// Codes 1, 7 and 15 all confirm the item at menuIndex.
						switch (this.menuIndex) {
							case 0:
								// Item 0 first stops any RequestThread by clearing running and
								// dropping the reference. It then shows a feedback TextBox of up
								// to 600 characters. Its commands return to this canvas as the
								// CommandListener.
								if (this.requestThread != null) {
									this.requestThread.running = false;
									this.requestThread = null;
								}
								this.inputBox = new TextBox("您的建议", null, 600, TextField.ANY);
								this.inputBox.addCommand(new Command("提交建议", Command.SCREEN, 1));
								this.inputBox.addCommand(new Command("返回", Command.SCREEN, 1));
								this.inputBox.setCommandListener(this);
								Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(this.inputBox);
								// The return skips the shared break, so no further handling
								// follows the display switch.
								instance.clearKeyEvent();
								return;
							case 1:
								// Item 1 opens the help list (29) and item 2 opens state 28, which
								// settingsMenu handles.
								changeState(CANVAS_HELP_MENU);
								return;
							case 2:
								changeState(CANVAS_SETTINGS);
								return;
							case 3:
								this.active = false;
								break;
							default:
						}
						break;
					case 2:
						// Resetting menuIndex makes the next visit start at the first item.
						this.menuIndex = 0;
						changeState(CANVAS_MAIN);
						break;
					case 3:
					case 12:
						this.menuIndex -= 1;
						if (this.menuIndex < 0)
							this.menuIndex = (this.menuItems.length - 1);
						break;
					case 4:
					case 18:
						this.menuIndex += 1;
						if (this.menuIndex > this.menuItems.length - 1)
							this.menuIndex = 0;
						break;
					default:
				}
				break;
			case CANVAS_CHART:
			case CANVAS_MARKET:
			case CANVAS_STOCK:
			case CANVAS_RANKING:
			case CANVAS_TRADE:
			case CANVAS_INFO:
			case CANVAS_ANNOUNCEMENT:
			case CANVAS_SETTINGS:
			case CANVAS_HK_STOCK:
			case CANVAS_FUND:
			case CANVAS_FOREX:
				// These states share one outer case; the inner switch picks the handler. State 20
				// has no inner case, so its codes are ignored.
				switch (currentState) {
					case CANVAS_MARKET:
						// While marketScreen.requestPending is true, code 1 is dropped. Code 21
						// opens the query form, and every other code is forwarded. State 23 applies the same
						// rule to rankingScreen.
						if ((this.action != 1) || (!this.marketScreen.requestPending)) {
							if (this.action == 21)
								this.marketScreen.showQueryForm();
							else {
								this.marketScreen.handleKey(this.action);
							}
						}
						break;
					case CANVAS_STOCK:
						this.watchlistScreen.handleKey(this.action);
						break;
					case CANVAS_RANKING:
						if ((!this.rankingScreen.requestPending) || (this.action != 1)) {
							if (this.action == 21)
								this.rankingScreen.showQueryForm(); else
								this.rankingScreen.handleInput(this.action);
						}
						break;
					case CANVAS_TRADE:
						this.tradeScreen.handleKey(this.action);
						break;
					case CANVAS_INFO:
					case CANVAS_ANNOUNCEMENT:
						this.wmlBrowser.handleKey(this.action);
						// The about view signals a return by setting backRequested to 1 during
						// handleKey; this canvas then moves to state 2.
						if (this.wmlBrowser.backRequested == 1) {
							changeState(CANVAS_MAIN);
						}
						break;
					case CANVAS_SETTINGS:
						this.settingsMenu.handleInput(this.action);
						break;
					case CANVAS_HK_STOCK:
						// hkStockScreen and forexPage are guarded against null; the static fundCodeScreen is
						// not.
						if (this.hkStockScreen != null)
							this.hkStockScreen.handleEvent(this.action);
						break;
					case CANVAS_FUND:
						fundCodeScreen.handleKey(this.action);
						break;
					case CANVAS_FOREX:
						if (this.forexPage != null)
							this.forexPage.handleEvent(this.action);
						break;
					default:
				}
				break;
			case CANVAS_HELP_MENU:
				// help menu; helpLevel 1 is the feature help submenu
				switch (this.helpLevel) {
					case 0:
						// Codes 3/12, 5/14, 6/16 and 4/18 each collapse to the single code 3, 5, 6
						// or 4 that helpList.onKey understands.
						switch (this.action) {
							case 3:
							case 12:
								this.helpList.onKey(3);
								break;
							case 5:
							case 14:
								this.helpList.onKey(5);
								break;
							case 6:
							case 16:
								this.helpList.onKey(6);
								break;
							case 4:
							case 18:
								this.helpList.onKey(4);
								break;
							case 1:
							case 7:
							case 15:
								// A fresh one-page array replaces any text left from an earlier
								// page.
								this.helpPages = new String[1][];
								switch (this.focusIndex) {
									case 0:
										// Item 0 enters the feature submenu by clearing the list
										// and re-entering state 29 with helpLevel now 1.
										this.helpLevel = 1;

										this.helpList.clearItems();

										changeState(CANVAS_HELP_MENU);
										break;
									case 1:
										this.helpPages[0] = splitLines("用户功能：|左软键：|确定或进入选项菜单|右软键：|1.返回上级菜单，或者取消当前功能。|2.在有输入框时起删除作用。||中心键：|1.确定功能|2.排行和个股列表时点击进入|个股行情。||方向键：|使用四个方向键控制光标移动|，页面浏览以及分时与K线的|移动。|1.文本页面时：|上下键控制单行移动。|左右键控制整屏滚动，加快速|度。|2.分时与K线图页面：|上下键在控制比例变化。|左右键控制时间线移动。");
										break;
									case 2:
										this.helpPages[0] = splitLines("客服热线：000-00000000||客服邮箱：service@gg.example");
										break;
									case 3:
										this.helpPages[0] = splitLines("关于|软件名称：GG 财神爷|软件版本：1.1 |版权所有：示例软件工作室|公司网址：gg.example");
										break;
									default:
								}
								// Set for every item so that code 2 in the text page returns to
								// state 29. The check below keeps item 0 in the list instead of
								// the text page.
								this.returnState = CANVAS_HELP_MENU;
								if (this.helpLevel != 1)
									changeState(CANVAS_HELP);
								break;
							case 2:
								// Code 2 leaves help for the main menu.
								changeState((byte) 5);
								this.helpList.clearItems();
								break;
							default:
						}
						break;
					// focusIndex 0 to 9 selects the feature whose help text is loaded.
					case 1:
						if (this.helpList != null) {
							switch (this.action) {
								case 3:
								case 12:
									this.helpList.onKey(3);
									break;
								case 5:
								case 14:
									this.helpList.onKey(5);
									break;
								case 6:
								case 16:
									this.helpList.onKey(6);
									break;
								case 4:
								case 18:
									this.helpList.onKey(4);
									break;
								case 1:
								case 7:
								case 15:
									this.helpPages = new String[1][];
									switch (this.focusIndex) {
										case 0:
											this.helpPages[0] = splitLines("查看上证指数、上证A股、上证B股、上证180指数、深证成指、成份A股指数、成份B股指数、深证100指数、上证50指数、深证综合指数的详情；可查询每种指数的实时行情、分时走势、K线图、历史走势等。|按上下方向键或数字键2、8可实现K线的放大或缩小;也可点击右键“控制”实现K线的放大缩小和左右移动;按左右方向键或数字键4、6可实现K线和分时的左右移动。");
											break;
										case 1:
											this.helpPages[0] = splitLines("第一次进入自选股时您需要输入一只你要查询的股票名称或代码进行查询；支持股票中文名称、股票代码或其中文名称的拼音首字母三种方式查询；|从查询结果中选中您需要查看的个股后，可点中间键直接查看该股的行情，也可点左键“选项”中即可选择查看个股行情、个股K线、个股分时或个股资讯；也可重新查询其他个股或将当前个股添加到自选股方便以后快速查看；|自选股列表默认显示成交价和涨幅；也可切换其他指标进行排列；新加入的自选股排列在列表最上方。也可将选中的自选股删除；|如果某个数据因网络或交易所服务器等原因暂时无法获得，可能会显示“--”或“N/A”。");
											break;
										case 2:
											this.helpPages[0] = splitLines("第一次进入基金查询时您需要输入一只你要查询的基金名称或代码进行查询；|支持基金中文名称、基金代码或其中文名称的拼音首字母三种方式查询；|从查询结果中选中您需要查看的基金后，点击中间键或从左键进入“选项”选择“查看行情”即可查看该基金的最新净值行情及基金规模、管理人等详细资料；也可重新查询其他基金或将当前选中的基金 “添加到我的基金”方便以后快速查看；选择“基金资讯”即可以浏览最新的基金市场相关资讯；|在“我的基金”中点击左键进入“选项”可选择删除某个收藏的基金、或查询其他基金；选中“我的基金”中某个基金后点击中间键或从左键进入“选项”选择“查看行情”即可查看该基金的最新净值行情及基金规模、管理人等详细资料；选择“基金资讯”即可以浏览最新的基金市场相关资讯；|“我的基金”默认显示最新净值；新加入的自选股排列在列表最上方。|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。|如果某个数据因网络或交易所服务器等原因暂时无法获得，可能会显示“--”或“N/A”。");
											break;
										case 3:
											this.helpPages[0] = splitLines("排行提供了沪深A股、上证A股、深证A股、上证B股、深证B股几大市场的涨幅、跌幅、成交量、现手、金额、量比、震幅、现价排行榜。|进入每个排行榜后还可以从左键进入“选项”切换到其他排名选项或看其他市场的排行。|选中排行榜中的个股后点击中间键即可查看该股详细行情并进行个股操作，如加入自选股，查看个股资讯等。|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。|如果某个数据因网络或交易所服务器等原因暂时无法获得，可能会显示“--”或“N/A”。");
											break;
										case 4:
											this.helpPages[0] = splitLines("提供了香港证券交易所股票行情查询及我的港股收藏功能；|“我的港股”可按涨幅、涨跌、成交金额、买入、卖出、昨收、开盘、最高、最低进行排列；|支持港股中文名称、港股代码或其中文名称的拼音首字母三种方式查询；|从查询结果中选中您需要查看的港股后，点击中间键或从左键进入“选项”选择“查看行情”即可查看该港股的详细行情；也可将当前港股添加到“我的港股”方便以后快速查看；也可以查看其他港股。|在“我的港股”中点击左键进入“选项”可选择删除某个收藏的港股、或查询其他港股；选中“我的港股”中某个港股后点击中间键或从左键进入“选项”选择“查看行情”即可查看该港股的最新详细行情；选择“港股资讯”即可以浏览最新的港股市场相关资讯；|“我的港股”默认显示成交价和涨幅；新加入的自选港股排列在列表最上方。|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。|如果某个数据因网络或交易所服务器等原因暂时无法获得，可能会显示“--”或“N/A”。");
											break;
										case 5:
											this.helpPages[0] = splitLines("GG财神爷提供了数十种主要外汇的行情查询和“我的外汇”收藏功能；|支持外汇中文名称或其中文名称的拼音首字母方式查询；|从查询结果中选中您需要查看的外汇后，点击中间键或从左键进入“选项”选择“查看行情”即可查看该外汇的详细行情，包括现汇买入价、现钞买入价、卖出价等；也可将当前外汇添加到“我的外汇”方便以后快速查看；也可以查看其他外汇。|在“我的外汇”中点击左键进入“选项”可选择删除某个收藏的外汇、或查询其他外汇；选中“我的外汇”中某个外汇后点击中间键或从左键进入“选项”选择“查看行情”即可查看该外汇的最新详细行情；选择“外汇资讯”即可以浏览最新的外汇市场相关资讯；|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。|“我的外汇”默认显示现钞买入价和卖出价；新加入的自选外汇排列在列表最上方。|如果某个数据因网络或交易所服务器等原因暂时无法获得，可能会显示“--”或“N/A”。");
											break;
										case 6:
											this.helpPages[0] = splitLines("GG财神爷1.02版尚未开通移动委托交易功能。您可参与该服务的调查并提供反馈意见，我们会根据用户反馈意见尽快推出符合大多数人要求的移动委托交易服务。");
											break;
										case 7:
											this.helpPages[0] = splitLines("浏览沪深上市公司的最新公告、交易提示等信息。公告信息更新及时，是您随时随地了解上市公司动态的最佳途径。|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。");
											break;
										case 8:
											this.helpPages[0] = splitLines("提供了证券要闻、大盘分析、个股点评、公司研究、行业研究、股市传闻等类别的最新资讯，您可以通过这些资讯从各个角度各个层面了解和分析证券市场的过去现在未来，帮助您更准确的决定投资方向；|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。");
											break;
										case 9:
											this.helpPages[0] = splitLines("可在此设置接入点为CMWAP或CMNET，CMWAP接入即使用WAP OVER GPRS通道，可为您节省费用；CMNET接入即直连互联网，会提高联网速度；|还可在此关闭或开启实时数据，如果关闭实时数据，则GG财神爷不会主动联网刷新行情数据，如果开启实时数据，GG财神爷会自动联网刷新行情数据。");
											break;
										default:
									}
									// After the text is loaded, the text page opens and the
									// selection restarts at 0.
									changeState(CANVAS_HELP);
									this.focusIndex = 0;
									break;
								case 2:
									// Code 2 returns from the submenu to the top help list.
									this.helpLevel = 0;
									this.focusIndex = 0;
									changeState(CANVAS_HELP_MENU);
									break;
								default:
							}
						}
						break;
					default:
				}
				// focusIndex is refreshed after every key in state 29, so a confirm acts on the
				// position left by the previous key.
				this.focusIndex = this.helpList.getAbsoluteIndex();
				break;
			case CANVAS_FEEDBACK:
				// Codes 2 or 7 stop any request thread, then return to state 2.
				if ((this.action == 2) || (this.action == 7)) {
					if (this.requestThread != null) {
						this.requestThread.running = false;
						this.requestThread = null;
					}
					changeState(CANVAS_MAIN);
				}
				break;
			default:
		}
	}

	/*
	 * Runs a full-screen canvas as a state machine over numbered views. changeState first frees what
	 * the view being left holds (images, menu labels, a panel object), then stores
	 * the new state, calls pause() and builds what the new view needs. Static fields carry one-shot
	 * requests from one view to the next: searchRequested with searchKeyword, marketRequested with marketIndex and marketTab, and
	 * releaseRanking with rankingKept. handlePointer turns a touch into the same action codes that keys use,
	 * sets the action field and runs processKeyAction once per step.
	 */
	/**
	 * One canvas draws every view. Which panel object is live depends on currentState, and changeState
	 * is the only place that creates or drops those panels.
	 */
    /**
     * State identifiers compared against currentState in both halves of changeState. Values 1 to 4
     * each have their own teardown and setup, 20 to 42 (except 29) share the nested panel
     * switches, 29 is grouped with CANVAS_MAIN, and 50 has setup only.
     */
    private static final byte CANVAS_TITLE = 1;
    private static final byte CANVAS_MAIN = 2;
    private static final byte CANVAS_HELP = 3;
    private static final byte CANVAS_CONNECT_NOTICE = 4;
    private static final byte CANVAS_CHART = 20;
    private static final byte CANVAS_MARKET = 21;
    private static final byte CANVAS_STOCK = 22;
    private static final byte CANVAS_RANKING = 23;
    private static final byte CANVAS_TRADE = 24;
    private static final byte CANVAS_INFO = 25;
    private static final byte CANVAS_ANNOUNCEMENT = 26;
    private static final byte CANVAS_SETTINGS = 28;
    private static final byte CANVAS_HELP_MENU = 29;
    private static final byte CANVAS_HK_STOCK = 40;
    private static final byte CANVAS_FUND = 41;
    private static final byte CANVAS_FOREX = 42;
    private static final byte CANVAS_FEEDBACK = 50;

    /**
     * Target values other than the listed constants still trigger the teardown of the current
     * state, the store and pause(). After that, -10 and -11 return at once, and any other value
     * skips setup. Panels are built only when their field is null, so a panel kept from an earlier
     * visit is reused.
     */
    public final void changeState(byte newState) {
        // release whatever the state being left holds
        switch (currentState) {
            case CANVAS_TITLE:
                bgImage = null;
                bottomImage = null;
                // Requests collection right after dropping the two title images, the largest
                // objects this state holds.
                System.gc();
                break;

            case CANVAS_MAIN:
            case CANVAS_HELP_MENU:
                rowLabels = null;
                // The QuoteListView object itself is kept; only its items are cleared, and setup
                // replaces it with a new one on the next menu entry.
                helpList.clearItems();
                System.gc();
                break;

            case CANVAS_HELP:
                helpPages = null;
                System.gc();
                break;

            case CANVAS_CONNECT_NOTICE:
                connectNotice = null;
                break;

            case CANVAS_CHART:
            case CANVAS_MARKET:
            case CANVAS_STOCK:
            case CANVAS_RANKING:
            case CANVAS_TRADE:
            case CANVAS_INFO:
            case CANVAS_ANNOUNCEMENT:
            case CANVAS_SETTINGS:
            case CANVAS_HK_STOCK:
            case CANVAS_FUND:
            case CANVAS_FOREX:
                // Dispatches again on the same state so each panel type gets its own release
                // steps, while states with no case here, such as CANVAS_CHART, fall through
                // without freeing anything.
                switch (currentState) {
                    case CANVAS_MARKET:
                        if (marketScreen != null) {
                            // Each clear call runs before the screen is dropped, and the panel
                            // is released before its reference is dropped. The null check covers a
                            // screen that never created a panel.
                            MarketScreen screen = marketScreen;
                            screen.clearQuote();
                            screen.clearMinute();
                            screen.clearKline();
                            screen.clearHistory();
                            screen.endRequest();
                            screen.hideLoading();
                            if (screen.panel != null) {
                                screen.panel.release();
                            }
                            screen.panel = null;
                            marketScreen = null;
                        }
                        break;

                    case CANVAS_STOCK:
                        if (watchlistScreen != null) {
                            WatchlistScreen screen = watchlistScreen;
                            screen.clearQuoteView();
                            screen.clearChart();
                            screen.clearKline();
                            screen.clearNews();
                            screen.endRequest();
                            screen.hideLoading();
                            if (screen.panel != null) {
                                screen.panel.release();
                            }
                            screen.panel = null;
                            if (screen.watchList != null) {
                                screen.watchList.clearItems();
                                screen.watchList = null;
                            }
                            screen.inputCode = null;
                            // Clearing rankingKept here makes the next entry to CANVAS_RANKING rebuild
                            // rankingScreen if an old one is still held.
                            if (!screen.backToMain) {
                                rankingKept = false;
                            }
                            watchlistScreen = null;
                        }
                        break;

                    case CANVAS_RANKING:
                        // On the first exit from CANVAS_RANKING the list is kept and both flags are
                        // set to true. Only later exits release rankingScreen.
                        if (!releaseRanking) {
                            rankingKept = true;
                            releaseRanking = true;
                        } else if (rankingScreen != null) {
                            StockListScreen screen = rankingScreen;
                            screen.endRequest();
                            screen.hideLoading();
                            if (screen.table != null) {
                                screen.table.clearItems();
                                screen.table = null;
                            }
                            if (screen.panel != null) {
                                screen.panel.release();
                                screen.panel = null;
                            }
                            screen.codes = null;
                            screen.names = null;
                            rankingScreen = null;
                        }
                        break;

                    case CANVAS_TRADE:
                        if (tradeScreen != null) {
                            TradeAgreementScreen screen = tradeScreen;
                            if (screen.softKeyBar != null) {
                                screen.softKeyBar.release();
                                screen.softKeyBar = null;
                            }
                            screen.messageLines = null;
                            screen.noticeLines = null;
                            // The page is reset to 1 before the reference is dropped, so an object
                            // still held elsewhere starts from page 1.
                            screen.state = 1;
                            tradeScreen = null;
                        }
                        break;

                    case CANVAS_INFO:
                    case CANVAS_ANNOUNCEMENT:
                        if (wmlBrowser != null) {
                            wmlBrowser.release();
                            wmlBrowser = null;
                        }
                        break;

                    case CANVAS_HK_STOCK:
                        if (hkStockScreen != null) {
                            StockSearchScreen screen = hkStockScreen;
                            screen.endRequest();
                            screen.hideLoading();
                            if (screen.newsBrowser != null) {
                                screen.newsBrowser.release();
                            }
                            screen.newsBrowser = null;
                            if (screen.quoteList != null) {
                                screen.quoteList.clearItems();
                                screen.quoteList = null;
                            }
                            hkStockScreen = null;
                        }
                        break;

                    case CANVAS_FUND:
                        if (fundCodeScreen != null) {
                            FundScreen screen = fundCodeScreen;
                            screen.endRequest();
                            screen.hideLoading();
                            if (screen.newsBrowser != null) {
                                screen.newsBrowser.release();
                            }
                            screen.newsBrowser = null;
                            if (screen.quoteList != null) {
                                screen.quoteList.clearItems();
                                screen.quoteList = null;
                            }
                            fundCodeScreen = null;
                        }
                        break;

                    case CANVAS_FOREX:
                        if (forexPage != null) {
                            ForexPage screen = forexPage;
                            screen.endRequest();
                            screen.hideLoading();
                            if (screen.newsBrowser != null) {
                                screen.newsBrowser.release();
                            }
                            screen.newsBrowser = null;
                            if (screen.quoteList != null) {
                                screen.quoteList.clearItems();
                                screen.quoteList = null;
                            }
                            forexPage = null;
                        }
                        break;
                }
                break;
        }
        // Stored only after the teardown above, because the teardown dispatches on the old value.
        currentState = newState;
        // Runs for every target, including -10 and -11, before any setup.
        pause();
        try {
            // set up the state being entered
            switch (currentState) {
                // Neither value is among the state constants; teardown has already run, and no
                // view is built for them.
                case -11:
                case -10:
                    return;

                case CANVAS_TITLE:
                    imageStage = 0;
                    bgImage = Image.createImage("/title01.png");
                    bottomImage = Image.createImage("/title02.png");
                    break;

                case CANVAS_MAIN:
                case CANVAS_HELP_MENU:
                    helpList = new QuoteListView();
                    // The item set chosen here is independent of currentState: CANVAS_MAIN and
                    // CANVAS_HELP_MENU get the same set for the same helpLevel.
                    switch (helpLevel) {
                        case 0:
                            helpItems = new ListCell[4];
                            helpItems[0] = new ListCell("操作指南", null);
                            helpItems[1] = new ListCell("使用方式", null);
                            helpItems[2] = new ListCell("服务与支持", null);
                            helpItems[3] = new ListCell("关于", null);
                            helpList.setItems(helpItems);
                            break;
                        case 1:
                            helpItems = new ListCell[10];
                            helpItems[0] = new ListCell("大盘", null);
                            helpItems[1] = new ListCell("自选股", null);
                            helpItems[2] = new ListCell("基金", null);
                            helpItems[3] = new ListCell("排行", null);
                            helpItems[4] = new ListCell("港股", null);
                            helpItems[5] = new ListCell("外汇", null);
                            helpItems[6] = new ListCell("交易", null);
                            helpItems[7] = new ListCell("公告", null);
                            helpItems[8] = new ListCell("资讯", null);
                            helpItems[9] = new ListCell("设置", null);
                            helpList.setItems(helpItems);
                            break;
                    }
                    focusIndex = 0;
                    if (softKeyBar != null) {
                        softKeyBar = new SoftKeyBar();
                    }
                    // Row labels are built only for CANVAS_MAIN. Entering CANVAS_HELP_MENU leaves
                    // rowLabels null, as the teardown left it.
                    switch (currentState) {
                        case CANVAS_MAIN:
                            rowLabels = new String[9];
                            rowLabels[0] = "自选股票";
                            rowLabels[1] = "股市大盘";
                            rowLabels[2] = "单一股票";
                            rowLabels[3] = "股票排名";
                            rowLabels[4] = "委托交易";
                            rowLabels[5] = "新闻资讯";
                            rowLabels[6] = "公告信息";
                            rowLabels[7] = "使用设置";
                            rowLabels[8] = "帮助信息";
                            break;
                        case CANVAS_SETTINGS:
                            rowLabels = new String[3];
                            rowLabels[0] = "简单";
                            rowLabels[1] = "一般";
                            rowLabels[2] = "困难";
                            break;
                    }
                    break;

                case CANVAS_HELP:
                    helpPageIndex = 0;
                    // Height of page 0 is its line count times lineHeight. For example, 12 lines
                    // with lineHeight 15 gives 180. scrollOffset starts at the top.
                    contentHeight = helpPages[helpPageIndex].length * lineHeight;
                    scrollOffset = 0;
                    break;

                case CANVAS_CONNECT_NOTICE:
                    connectNotice = new ConnectNoticeScreen(this);
                    break;

                case CANVAS_CHART:
                case CANVAS_MARKET:
                case CANVAS_STOCK:
                case CANVAS_RANKING:
                case CANVAS_TRADE:
                case CANVAS_INFO:
                case CANVAS_ANNOUNCEMENT:
                case CANVAS_SETTINGS:
                case CANVAS_HK_STOCK:
                case CANVAS_FUND:
                case CANVAS_FOREX:
                    switch (currentState) {
                        case CANVAS_MARKET:
                            if (marketScreen == null) {
                                // marketRequested is a one-shot flag: after one MarketScreen is built with
                                // the saved marketIndex and marketTab it is cleared, so later entries use the
                                // plain constructor.
                                if (marketRequested) {
                                    marketScreen = new MarketScreen(BaseListScreen.smallFont, this,
                                            marketIndex, marketTab);
                                    marketRequested = false;
                                } else {
                                    marketScreen = new MarketScreen(BaseListScreen.smallFont, this);
                                }
                            }
                            break;
                        case CANVAS_STOCK:
                            if (watchlistScreen == null) {
                                // The constructor is chosen in order: a pending search request
                                // first, then stockRequested == 0 for the plain screen, else a screen
                                // given requestedCode. For example, searchRequested false, stockRequested 1
                                // and requestedCode set gives the three-argument form. Both
                                // selectors are then reset, so the next entry defaults to the
                                // plain screen.
                                if (searchRequested) {
                                    watchlistScreen = new WatchlistScreen(instance, searchKeyword);
                                    searchRequested = false;
                                } else if (stockRequested == 0) {
                                    watchlistScreen = new WatchlistScreen(BaseListScreen.smallFont, this);
                                } else {
                                    watchlistScreen = new WatchlistScreen(BaseListScreen.smallFont, this,
                                            requestedCode);
                                }
                                stockRequested = 0;
                                requestedCode = null;
                            }
                            break;
                        case CANVAS_RANKING:
                            // A held list is replaced only when rankingKept is false. With rankingKept
                            // true, as after the first exit, the kept list is shown again.
                            if (rankingScreen != null && !rankingKept) {
                                rankingScreen = null;
                                rankingScreen = new StockListScreen(BaseListScreen.smallFont, this);
                            } else if (rankingScreen == null) {
                                rankingScreen = new StockListScreen(BaseListScreen.smallFont, this);
                            }
                            break;
                        case CANVAS_TRADE:
                            if (tradeScreen == null) {
                                tradeScreen = new TradeAgreementScreen(this);
                            }
                            break;
                        case CANVAS_INFO:
                            if (wmlBrowser == null) {
                                wmlBrowser = new WmlBrowser(BaseListScreen.smallFont, this,
                                        newsLabels, "http://quotes.example/stock/index.aspx");
                            }
                            break;
                        case CANVAS_ANNOUNCEMENT:
                            if (wmlBrowser == null) {
                                wmlBrowser = new WmlBrowser(BaseListScreen.smallFont, this,
                                        noticeLabels, "http://quotes.example/stock/notice.aspx");
                            }
                            break;
                        case CANVAS_SETTINGS:
                            // This state never creates settingsMenu; it only resets one that
                            // already exists.
                            if (settingsMenu != null) {
                                settingsMenu.enterMainMenu();
                            }
                            break;
                        case CANVAS_HK_STOCK:
                            if (hkStockScreen == null) {
                                hkStockScreen = new StockSearchScreen(BaseListScreen.smallFont, instance);
                            }
                            break;
                        case CANVAS_FUND:
                            if (fundCodeScreen == null) {
                                fundCodeScreen = new FundScreen(BaseListScreen.smallFont, instance);
                            }
                            break;
                        case CANVAS_FOREX:
                            if (forexPage == null) {
                                forexPage = new ForexPage(BaseListScreen.smallFont, instance);
                            }
                            break;
                    }
                    break;

                case CANVAS_FEEDBACK:
                    feedbackLines = TextWrapper.wrapText("亲爱的用户，我们已收到您的意见，感谢您的反馈！",
                            BaseListScreen.smallFont, screenWidth - 6, screenWidth - 6);
                    break;
            }
            return;
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The visible flag is cleared before the reference is dropped, so any other holder of that
     * LoadingScreen sees it as not visible.
     */
    private void closeLoadingScreen() {
        if (loadingScreen != null) {
            loadingScreen.visible = false;
            loadingScreen = null;
        }
    }

    /**
     * Colour 0 is black, and the fill covers the whole stored screen size, so nothing from the
     * previous frame shows through.
     */
    private static void drawBackground(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * The two bottom touch zones are tested before the list, so a touch there counts as a soft key
     * even if a list row also lies under it. A touch that hits no row scrolls the list instead.
     */
    private void handlePointer(int mx, int my) {
        if (softKeyBar.isBottomLeftTouched(mx, my)) {
            action = 1;
            processKeyAction();
        } else if (softKeyBar.isBottomRightTouched(mx, my)) {
            action = 2;
            processKeyAction();
        } else if (helpList.indexAt(mx, my) != -1
                && helpList.indexAt(mx, my) >= helpList.selectedIndex) {
            // step the selection down to the touched row, then select it
            while (helpList.indexAt(mx, my) > helpList.selectedIndex) {
                action = 4;
                processKeyAction();
            }
            action = 7;
            processKeyAction();
        } else if (helpList.indexAt(mx, my) != -1
                && helpList.indexAt(mx, my) < helpList.selectedIndex) {
            // step the selection up to the touched row, then select it
            while (helpList.indexAt(mx, my) < helpList.selectedIndex) {
                action = 3;
                processKeyAction();
            }
            action = 7;
            processKeyAction();
        } else {
            // Reached when neither a soft-key zone nor a row is under the touch.
            helpList.scrollTo(mx, my);
        }
    }

	/*
	 * Routes a touch to whichever screen is active. The static byte currentState picks the screen, and
	 * each screen object is held in a field of this canvas. For the chosen screen, handleScreenPointer
	 * first tests the status-bar soft-key areas, which become codes 1 and 2. It then reads the
	 * screen's own focus or state value to pick the component under the point. Lists get either a
	 * select-and-activate on the touched row or repeated 3 and 4 steps toward it, while charts and
	 * views take the raw coordinates. Each screen must be built before its state is entered, because
	 * only states 40 and 42 tolerate a null screen.
	 */
	/**
	 * Extends Nokia's FullCanvas, so the canvas covers the whole display and the soft-key areas are
	 * drawn and hit-tested by the screens themselves rather than by system commands.
	 */
    /** Routes a pointer press at (x, y) to the screen of the current state. */
    private void handleScreenPointer(int x, int y) {
        // Each case reads its screen field into a local first, so a screen replaced during the
        // call keeps receiving the rest of this touch. States that have no case fall to default
        // and drop the press.
        switch (currentState) {
            case CANVAS_MARKET: {
                // marketScreen is used without a null check, so it must be assigned before
                // currentState becomes 21.
                MarketScreen screen = marketScreen;
                // A touch on the left soft key while requestPending is set is swallowed whole: no
                // code is sent, no focus handling runs and nothing scrolls.
                if (screen.panel.isBottomLeftTouched(x, y)
                        && screen.requestPending) {
                    return;
                }

                // A right-key touch never reaches the focus switch. When handleBack() closes an
                // open request it sends no code at all, and in viewMode 7 it also clears
                // lineChart.atEnd.
                if (screen.panel.isBottomRightTouched(x, y)) {
                    if (screen.handleBack()) {
                        if (screen.viewMode == 7) {
                            screen.lineChart.atEnd = false;
                        }
                    } else {
                        screen.handleKey((byte) 2);
                    }
                } else if (screen.panel.isBottomLeftTouched(x, y)) {
                    // Left-key touches get here only with requestPending false, since the opposite
                    // case already returned above.
                    screen.handleKey((byte) 1);
                } else {
                    // viewMode picks the component the point is aimed at. Values with no case
                    // leave the switch with no effect.
                    switch (screen.viewMode) {
                        case 0:
                            // itemIndexAt yields -1 on a miss. On a hit, handlePointer gets the
                            // point first and code 7 follows, so the code is sent after the screen
                            // has seen which row was touched. scrollToY then runs on hit and miss
                            // alike.
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleKey((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 1:
                            // Focus 1 is handled exactly like focus 0, row pattern included.
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleKey((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 2:
                        case 3:
                            // A touch on a row other than the selected one is turned into single
                            // steps: code 4 while the touched index is above selectedIndex, code 3
                            // while it is below. For example, selectedIndex 2 and a touch on row 5
                            // sends code 4 three times if each call moves the selection by one.
                            if (screen.quoteTable.indexAt(x, y) != -1
                                    && screen.quoteTable.indexAt(x, y)
                                    != screen.quoteTable.selectedIndex) {
                                if (screen.quoteTable.indexAt(x, y) != -1
                                        && screen.quoteTable.indexAt(x, y)
                                        > screen.quoteTable.selectedIndex) {
                                    // This loop ends only once handleKey(4) has raised
                                    // quoteTable.selectedIndex to the touched row, so each call
                                    // with 4 must change that index.
                                    while (screen.quoteTable.indexAt(x, y)
                                            > screen.quoteTable.selectedIndex) {
                                        screen.handleKey((byte) 4);
                                    }
                                    // The break leaves the whole viewMode switch. After
                                    // stepping, no code 7 is sent and the scrollTo below is
                                    // skipped, so activating the row takes a second touch on it.
                                    break;
                                } else if (screen.quoteTable.indexAt(x, y) != -1
                                        && screen.quoteTable.indexAt(x, y)
                                        < screen.quoteTable.selectedIndex) {
                                    while (screen.quoteTable.indexAt(x, y)
                                            < screen.quoteTable.selectedIndex) {
                                        screen.handleKey((byte) 3);
                                    }
                                    break;
                                }
                            } else if (screen.quoteTable.indexAt(x, y) != -1
                                    && screen.quoteTable.indexAt(x, y)
                                    == screen.quoteTable.selectedIndex) {
                                // A touch on the row that is already selected activates it with 7
                                // and then still goes on to scrollTo.
                                screen.handleKey((byte) 7);
                            }

                            // Reached after a miss or after activating the selected row; any
                            // stepping move has already broken out above.
                            screen.quoteTable.scrollTo(x, y);
                            break;

                        case 4:
                        case 5:
                            // Focus 4 and 5 send codes 1 or 2 on soft-key hits, then take a
                            // minute-chart hit. A touch can produce both effects.
                            if (screen.panel.isBottomLeftTouched(x, y)) {
                                screen.handleKey((byte) 1);
                            }
                            if (screen.panel.isBottomRightTouched(x, y)) {
                                screen.handleKey((byte) 2);
                            }
                            // The minute chart is not stepped with key codes. Its selectedIndex is
                            // set straight to the touched index and hasSelection is raised with
                            // it, while a miss leaves both unchanged.
                            if (screen.minuteChart.indexAt(x, y) != -1) {
                                screen.minuteChart.selectedIndex
                                        = screen.minuteChart.indexAt(x, y);
                                screen.minuteChart.hasSelection = true;
                            }
                            break;

                        case 6:
                        case 7:
                            // When the chart menu is showing and selectMenuItem accepts the point,
                            // code 7 is sent and the case ends, but only if requestPending is false.
                            // With requestPending set, the same touch drops through to the bar test
                            // below.
                            if (screen.lineChart.menuVisible && screen.lineChart.selectMenuItem(x, y)) {
                                if (!screen.requestPending) {
                                    screen.handleKey((byte) 7);
                                    break;
                                }
                            }
                            // A bar is taken only if its index plus offset is at most bars.size()
                            // - 2, which keeps position bars.size() - 1 out of reach. With 10 bars
                            // and offset 5, barIndexAt 3 gives 8 and is accepted, while 4 gives 9
                            // and is ignored.
                            if (screen.lineChart.barIndexAt(x, y) != -1
                                    && screen.lineChart.barIndexAt(x, y) + screen.lineChart.offset
                                    <= screen.lineChart.bars.size() - 2) {
                                // cursorVisible and cursorIndex are written together, and only for
                                // an accepted bar.
                                screen.lineChart.cursorVisible = true;
                                screen.lineChart.cursorIndex
                                        = screen.lineChart.barIndexAt(x, y);
                            }
                            break;

                        case 8:
                            // Focus 8, 9 and 10 repeat the row pattern of focus 0: select and
                            // activate on a hit, then scroll toward the point either way.
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleKey((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 9:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleKey((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 10:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleKey((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 11:
                        case 12:
                            // The historyTable follows the quote-table rule of focus 2 and 3. A touch
                            // on another row steps there with 4 or 3 and stops without activating.
                            // A touch on the selected row sends 7, and scrollTo runs only when no
                            // stepping happened.
                            if (screen.historyTable.indexAt(x, y) != -1
                                    && screen.historyTable.indexAt(x, y)
                                    != screen.historyTable.selectedIndex) {
                                if (screen.historyTable.indexAt(x, y) != -1
                                        && screen.historyTable.indexAt(x, y)
                                        > screen.historyTable.selectedIndex) {
                                    while (screen.historyTable.indexAt(x, y)
                                            > screen.historyTable.selectedIndex) {
                                        screen.handleKey((byte) 4);
                                    }
                                    break;
                                } else if (screen.historyTable.indexAt(x, y) != -1
                                        && screen.historyTable.indexAt(x, y)
                                        < screen.historyTable.selectedIndex) {
                                    while (screen.historyTable.indexAt(x, y)
                                            < screen.historyTable.selectedIndex) {
                                        screen.handleKey((byte) 3);
                                    }
                                    break;
                                }
                            } else if (screen.historyTable.indexAt(x, y) != -1
                                    && screen.historyTable.indexAt(x, y)
                                    == screen.historyTable.selectedIndex) {
                                screen.handleKey((byte) 7);
                            }

                            screen.historyTable.scrollTo(x, y);
                            break;

                        case 13:
                            // Focus 13 ignores where the touch landed and acts on noticeCode
                            // instead. 110 calls onBackKey and 111 calls onExitKey, each with 7,
                            // and any other value does nothing.
                            switch (screen.noticeCode) {
                                case 110:
                                    screen.onBackKey((byte) 7);
                                    break;

                                case 111:
                                    screen.onExitKey((byte) 7);
                                    break;
                            }
                            break;
                    }
                }
                break;
            }

            case CANVAS_STOCK: {
                // watchlistScreen is used without a null check and must be assigned before state 22.
                WatchlistScreen screen = watchlistScreen;
                if (screen.panel.isBottomLeftTouched(x, y)
                        && screen.requestPending) {
                    return;
                }

                // reset runs on every touch that passes the requestPending test, before the key
                // tests and the focus switch, so it happens even when the touch then hits nothing.
                screen.reset();
                if (screen.panel.isBottomLeftTouched(x, y)) {
                    screen.handleInput((byte) 1);
                } else if (screen.panel.isBottomRightTouched(x, y)) {
                    // When handleBack() closes an open request, a right-key touch sends nothing and
                    // also clears klineChart.atEnd when viewMode is 9.
                    if (screen.handleBack()) {
                        if (screen.viewMode == 9) {
                            screen.klineChart.atEnd = false;
                        }
                    } else {
                        screen.handleInput((byte) 2);
                    }
                } else {
                    // Almost every case returns, so only focus 4 and 5 reach the quoteView
                    // handling after this switch. Any other value, the default included, ends the
                    // handling inside it.
                    switch (screen.viewMode) {
                        case 1:
                            // Focus 1 takes only a horizontal band one topMargin high, starting 2
                            // pixels below topMargin plus rowHeight, and x is not checked. With
                            // topMargin 20 and rowHeight 16 the touch needs 38 < y < 58, where
                            // both ends are excluded.
                            if (y > (WatchlistScreen.topMargin
                                    + screen.rowHeight) + 2
                                    && y < (2
                                    * WatchlistScreen.topMargin
                                    + screen.rowHeight) + 2) {
                                screen.handleInput((byte) 7);
                            }
                            return;

                        case 2:
                            // Focus 2 and 3 select and activate a touched row, then scroll toward
                            // the point whether or not a row was hit.
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            return;

                        case 3:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            return;

                        // States 4 and 5 go on to the stock menu below
                        case 4:
                            // Focus 4 sends code 2 when the point is on the right soft key, then
                            // continues into the quoteView handling as focus 5 does.
                            if (screen.panel.isBottomRightTouched(x, y)) {
                                screen.handleInput((byte) 2);
                            }
                            break;

                        case 5:
                            break;

                        case 6:
                        case 7:
                            // Focus 6 and 7 set trendChart.selectedIndex straight from the touch
                            // and raise hasSelection. Nothing is sent to handleInput, and a miss
                            // changes nothing.
                            if (screen.trendChart.indexAt(x, y) != -1) {
                                screen.trendChart.selectedIndex
                                        = screen.trendChart.indexAt(x, y);
                                screen.trendChart.hasSelection = true;
                            }
                            return;

                        case 8:
                        case 9:
                            // The menu-then-bar rule of the state-21 line chart, applied to
                            // klineChart. A menu hit sends 7 unless requestPending is set; otherwise
                            // a bar whose index plus offset is at most bars.size() - 2 is selected
                            // and cursorVisible is set.
                            if (screen.klineChart.menuVisible && screen.klineChart.selectMenuItem(x, y)) {
                                if (!screen.requestPending) {
                                    screen.handleInput((byte) 7);
                                    return;
                                }
                            }
                            if (screen.klineChart.barIndexAt(x, y) != -1
                                    && screen.klineChart.barIndexAt(x, y) + screen.klineChart.offset
                                    <= screen.klineChart.bars.size() - 2) {
                                screen.klineChart.cursorVisible = true;
                                screen.klineChart.cursorIndex
                                        = screen.klineChart.barIndexAt(x, y);
                            }
                            return;

                        case 10:
                            // Focus 10 and 14 select and activate a touched row but never call
                            // scrollToY, so a miss in these states has no effect.
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleInput((byte) 7);
                            }
                            return;

                        case 11:
                        case 12:
                            // Focus 11 and 12 pass the raw point to handleNewsPointer and leave every
                            // decision to it.
                            screen.handleNewsPointer(x, y);
                            return;

                        case 13:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            return;

                        case 14:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleInput((byte) 7);
                            }
                            return;

                        case 15:
                            // Focus 15 ignores the position and replays noticeCode. 110 goes to
                            // handleResult and 111 to handleError, both with 7, and other values do
                            // nothing.
                            switch (screen.noticeCode) {
                                case 110:
                                    screen.handleResult((byte) 7);
                                    return;

                                case 111:
                                    screen.handleError((byte) 7);
                                    break;
                            }
                            return;

                        case 17:
                            // On a watch-list hit, the selection is stepped with 4 while the
                            // touched row is above it and with 3 while it is below, re-checking
                            // for a miss on every pass. Code 7 is then always sent, so one touch
                            // both moves and activates. A miss only scrolls the list.
                            if (screen.watchList.indexAt(x, y) != -1) {
                                while (screen.watchList.indexAt(x, y) != -1
                                        && screen.watchList.indexAt(x, y)
                                        > screen.watchList.selectedIndex) {
                                    screen.handleInput((byte) 4);
                                }
                                while (screen.watchList.indexAt(x, y) != -1
                                        && screen.watchList.indexAt(x, y)
                                        < screen.watchList.selectedIndex) {
                                    screen.handleInput((byte) 3);
                                }
                                screen.handleInput((byte) 7);
                            } else {
                                screen.watchList.scrollTo(x, y);
                            }
                            return;

                        case 18:
                            // Focus 18, 20 and 30 use the full row pattern with scrolling, like
                            // focus 2.
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            return;

                        case 20:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            return;

                        case 30:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            return;

                        default:
                            return;
                    }

                    // selectedIndex is first set straight to the touched row. As long as indexAt
                    // returns that same row again, the inequality test below is false and control
                    // reaches the equality branch, which sends 7 at once.
                    if (screen.quoteView.indexAt(x, y) != -1) {
                        screen.quoteView.selectedIndex
                                = screen.quoteView.indexAt(x, y);
                    }
                    if (screen.quoteView.indexAt(x, y) != -1
                            && screen.quoteView.indexAt(x, y)
                            != screen.quoteView.selectedIndex) {
                        if (screen.quoteView.indexAt(x, y) != -1
                                && screen.quoteView.indexAt(x, y)
                                > screen.quoteView.selectedIndex) {
                            // Stepping relies on code 4 raising quoteView.selectedIndex and code 3
                            // lowering it. Each loop returns before scrollTo.
                            while (screen.quoteView.indexAt(x, y)
                                    > screen.quoteView.selectedIndex) {
                                screen.handleInput((byte) 4);
                            }
                            return;
                        } else if (screen.quoteView.indexAt(x, y) != -1
                                && screen.quoteView.indexAt(x, y)
                                < screen.quoteView.selectedIndex) {
                            while (screen.quoteView.indexAt(x, y)
                                    < screen.quoteView.selectedIndex) {
                                screen.handleInput((byte) 3);
                            }
                            return;
                        }
                    } else if (screen.quoteView.indexAt(x, y) != -1
                            && screen.quoteView.indexAt(x, y)
                            == screen.quoteView.selectedIndex) {
                        screen.handleInput((byte) 7);
                    }

                    // Runs after the code-7 branch or a miss; the stepping branches have returned
                    // earlier.
                    screen.quoteView.scrollTo(x, y);
                }
                break;
            }

            case CANVAS_RANKING: {
                // rankingScreen is used without a null check and must be assigned before state 23.
                StockListScreen screen = rankingScreen;
                // The whole body is skipped for a left-key touch while requestPending is set. This
                // is the same rule the other screens apply as an early return.
                if (!screen.requestPending || !screen.panel.isBottomLeftTouched(x, y)) {
                    if (screen.panel.isBottomLeftTouched(x, y)) {
                        screen.handleInput((byte) 1);
                    } else if (screen.panel.isBottomRightTouched(x, y)) {
                        // When handleBack() closes an open request, a right-key touch sends no
                        // code.
                        if (!screen.handleBack()) {
                            screen.handleInput((byte) 2);
                        }
                    } else {
                        switch (screen.viewMode) {
                            case 1:
                                // In focus 1, a touch on a different table row steps the selection
                                // there with 4 or 3 and then sends 7, so one touch moves and
                                // activates. A touch on the row already selected, or a miss, only
                                // scrolls the table, because this block has no equality branch.
                                if (screen.table.indexAt(x, y) != -1
                                        && screen.table.indexAt(x, y)
                                        != screen.table.selectedIndex) {
                                    if (screen.table.indexAt(x, y) != -1
                                            && screen.table.indexAt(x, y)
                                            > screen.table.selectedIndex) {
                                        while (screen.table.indexAt(x, y)
                                                > screen.table.selectedIndex) {
                                            screen.handleInput((byte) 4);
                                        }
                                        screen.handleInput((byte) 7);
                                        break;
                                    } else if (screen.table.indexAt(x, y) != -1
                                            && screen.table.indexAt(x, y)
                                            < screen.table.selectedIndex) {
                                        while (screen.table.indexAt(x, y)
                                                < screen.table.selectedIndex) {
                                            screen.handleInput((byte) 3);
                                        }
                                        screen.handleInput((byte) 7);
                                        break;
                                    }
                                }

                                screen.table.scrollTo(x, y);
                                break;

                            case 2:
                                // Focus 2, 3 and 4 use the row pattern: select and activate on a
                                // hit, then scroll toward the point either way.
                                if (screen.itemIndexAt(x, y) != -1) {
                                    screen.handlePointer(x, y);
                                    screen.handleInput((byte) 7);
                                }
                                screen.scrollToY(x, y);
                                break;

                            case 3:
                                if (screen.itemIndexAt(x, y) != -1) {
                                    screen.handlePointer(x, y);
                                    screen.handleInput((byte) 7);
                                }
                                screen.scrollToY(x, y);
                                break;

                            case 4:
                                if (screen.itemIndexAt(x, y) != -1) {
                                    screen.handlePointer(x, y);
                                    screen.handleInput((byte) 7);
                                }
                                screen.scrollToY(x, y);
                                break;

                            case 5:
                                // Focus 5 ignores the point and acts on noticeCode. 110 calls
                                // handleResult and 111 calls handleError, both with 1 rather than
                                // the 7 used in the other screens' replay cases.
                                switch (screen.noticeCode) {
                                    case 110:
                                        screen.handleResult((byte) 1);
                                        break;

                                    case 111:
                                        screen.handleError((byte) 1);
                                        break;
                                }
                                break;
                        }
                    }
                }
                break;
            }

            case CANVAS_TRADE: {
                // tradeScreen must be assigned before state 24. Its soft keys are tested on menu
                // rather than on a status bar, and there is no requestPending or handleBack() test.
                TradeAgreementScreen screen = tradeScreen;
                if (screen.softKeyBar.isBottomLeftTouched(x, y)) {
                    screen.handleKey((byte) 1);
                } else if (screen.softKeyBar.isBottomRightTouched(x, y)) {
                    screen.handleKey((byte) 2);
                } else {
                    // Only state 1 takes touches in the body. Any other state drops through to the
                    // closing break with no effect.
                    switch (screen.state) {
                        case 1:
                            // The answer row lies just below the message lines: it starts at
                            // listTop plus topPadding plus rowHeight times messageLines.length
                            // and is one rowHeight tall. With listTop 10, topPadding 20,
                            // rowHeight 15 and three lines, y must fall strictly between 75 and
                            // 90.
                            if (y > TradeAgreementScreen.listTop + screen.topPadding + screen.rowHeight * screen.messageLines.length
                                    && y < TradeAgreementScreen.listTop + screen.topPadding + screen.rowHeight * (screen.messageLines.length + 1)) {
                                // The hit box for options[0] ends buttonGap left of centre and
                                // extends left by that label's smallFont width. On a 240-pixel
                                // screen with buttonGap 8 and a 40-pixel label, x must be
                                // strictly between 72 and 112.
                                if (x < screenWidth / 2 - screen.buttonGap
                                        && x > screenWidth / 2 - screen.buttonGap - TradeAgreementScreen.smallFont.stringWidth(screen.options[0])) {
                                    // choice is written before code 7, so handleKey runs with the
                                    // touched option already recorded.
                                    screen.choice = 0;
                                    screen.handleKey((byte) 7);
                                }

                                // options[1] mirrors the first option, starting buttonGap right
                                // of centre. With the same numbers and a 40-pixel label, the hit
                                // range is 128 < x < 168. The 2 * buttonGap gap around the centre
                                // selects nothing.
                                if (x > screenWidth / 2 + screen.buttonGap
                                        && x < screenWidth / 2 + screen.buttonGap + TradeAgreementScreen.smallFont.stringWidth(screen.options[1])) {
                                    screen.choice = 1;
                                    screen.handleKey((byte) 7);
                                }
                            }

                            return;
                    }
                }
                break;
            }

            case CANVAS_INFO:
            case CANVAS_ANNOUNCEMENT:
                // States 25 and 26 give the raw point to wmlBrowser and then read its backRequested
                // flag. A value of 1 switches the canvas to state 2 through changeState.
                wmlBrowser.handleTap(x, y);

                if (wmlBrowser.backRequested == 1) {
                    changeState(CANVAS_MAIN);
                }
                break;

            case CANVAS_SETTINGS: {
                // settingsMenu has no requestPending or handleBack() test here, so a touch on either
                // soft key always sends its code.
                SettingsMenu screen = settingsMenu;
                if (screen.panel.isBottomLeftTouched(x, y)) {
                    screen.handleInput((byte) 1);
                } else if (screen.panel.isBottomRightTouched(x, y)) {
                    screen.handleInput((byte) 2);
                } else {
                    // Focus 0 and 5 select, activate and scroll. Focus 2 ignores the touch, and
                    // focus 1 and unlisted values return without doing anything.
                    switch (screen.viewMode) {
                        case 0:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 2:
                            break;

                        case 5:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 1:
                        default:
                            return;
                    }
                }
                break;
            }

            case CANVAS_HK_STOCK:
                // Unlike most screens, hkStockScreen is checked for null, so a touch in state 40 before the
                // screen exists is dropped.
                if (hkStockScreen != null) {
                    StockSearchScreen screen = this.hkStockScreen;
                    if (screen.panel.isBottomLeftTouched(x, y)
                            && screen.requestPending) {
                        return;
                    }
                    // The left key sends 1 through dispatchKey. The right key sends 2 only when
                    // handleBack() finds no open request to close.
                    if (screen.panel.isBottomLeftTouched(x, y)) {
                        screen.dispatchKey((byte) 1);
                    } else if (screen.panel.isBottomRightTouched(x, y)) {
                        if (!screen.handleBack()) {
                            screen.dispatchKey((byte) 2);
                        }
                    } else {
                        switch (screen.state) {
                            case 0:
                                // State 0 uses the same band test as WatchlistScreen focus 1,
                                // built from StockSearchScreen.topMargin and this screen's
                                // rowHeight.
                                if (y > (StockSearchScreen.topMargin
                                        + screen.rowHeight) + 2
                                        && y < (2
                                        * StockSearchScreen.topMargin
                                        + screen.rowHeight) + 2) {
                                    screen.dispatchKey((byte) 7);
                                }
                                break;

                            case 1:
                                // States 1, 2, 3, 5 and 8 follow the row pattern: select and
                                // activate on a hit, then scroll.
                                if (screen.itemIndexAt(x, y) != -1) {
                                    screen.handlePointer(x, y);
                                    screen.dispatchKey((byte) 7);
                                }
                                screen.scrollToY(x, y);
                                break;

                            case 2:
                                if (screen.itemIndexAt(x, y) != -1) {
                                    screen.handlePointer(x, y);
                                    screen.dispatchKey((byte) 7);
                                }
                                screen.scrollToY(x, y);
                                break;

                            case 3:
                                if (screen.itemIndexAt(x, y) != -1) {
                                    screen.handlePointer(x, y);
                                    screen.dispatchKey((byte) 7);
                                }
                                screen.scrollToY(x, y);
                                break;

                            case 4:
                                // As with quoteView, selectedIndex is set to the touched row
                                // first. With indexAt unchanged, the touch lands in the equality
                                // branch and sends 7. scrollTo then runs, since no stepping loop
                                // broke out.
                                if (screen.quoteList.indexAt(x, y) != -1) {
                                    screen.quoteList.selectedIndex
                                            = screen.quoteList.indexAt(x, y);
                                }
                                if (screen.quoteList.indexAt(x, y) != -1
                                        && screen.quoteList.indexAt(x, y)
                                        != screen.quoteList.selectedIndex) {
                                    if (screen.quoteList.indexAt(x, y) != -1
                                            && screen.quoteList.indexAt(x, y)
                                            > screen.quoteList.selectedIndex) {
                                        while (screen.quoteList.indexAt(x, y)
                                                > screen.quoteList.selectedIndex) {
                                            screen.dispatchKey((byte) 4);
                                        }
                                        break;
                                    } else if (screen.quoteList.indexAt(x, y) != -1
                                            && screen.quoteList.indexAt(x, y)
                                            < screen.quoteList.selectedIndex) {
                                        while (screen.quoteList.indexAt(x, y)
                                                < screen.quoteList.selectedIndex) {
                                            screen.dispatchKey((byte) 3);
                                        }
                                        break;
                                    }
                                } else if (screen.quoteList.indexAt(x, y) != -1
                                        && screen.quoteList.indexAt(x, y)
                                        == screen.quoteList.selectedIndex) {
                                    // The screen opens the favourite that chosenIndex names, so it
                                    // follows the touched row as it follows the keys.
                                    screen.quoteList.ensureSelectable();
                                    screen.chosenIndex = screen.quoteList.getAbsoluteIndex() - 1;
                                    screen.dispatchKey((byte) 7);
                                }

                                screen.quoteList.scrollTo(x, y);
                                break;

                            case 5:
                                if (screen.itemIndexAt(x, y) != -1) {
                                    screen.handlePointer(x, y);
                                    screen.dispatchKey((byte) 7);
                                }
                                screen.scrollToY(x, y);
                                break;

                            case 6:
                                // State 6 hands the point to newsBrowser.handleTap and sends no code
                                // itself.
                                screen.newsBrowser.handleTap(x, y);
                                break;

                            case 7:
                                // State 7 repeats the quoteList handling of state 4.
                                if (screen.quoteList.indexAt(x, y) != -1) {
                                    screen.quoteList.selectedIndex
                                            = screen.quoteList.indexAt(x, y);
                                }
                                if (screen.quoteList.indexAt(x, y) != -1
                                        && screen.quoteList.indexAt(x, y)
                                        != screen.quoteList.selectedIndex) {
                                    if (screen.quoteList.indexAt(x, y) != -1
                                            && screen.quoteList.indexAt(x, y)
                                            > screen.quoteList.selectedIndex) {
                                        while (screen.quoteList.indexAt(x, y)
                                                > screen.quoteList.selectedIndex) {
                                            screen.dispatchKey((byte) 4);
                                        }
                                        break;
                                    } else if (screen.quoteList.indexAt(x, y) != -1
                                            && screen.quoteList.indexAt(x, y)
                                            < screen.quoteList.selectedIndex) {
                                        while (screen.quoteList.indexAt(x, y)
                                                < screen.quoteList.selectedIndex) {
                                            screen.dispatchKey((byte) 3);
                                        }
                                        break;
                                    }
                                } else if (screen.quoteList.indexAt(x, y) != -1
                                        && screen.quoteList.indexAt(x, y)
                                        == screen.quoteList.selectedIndex) {
                                    screen.dispatchKey((byte) 7);
                                }

                                screen.quoteList.scrollTo(x, y);
                                break;

                            case 8:
                                if (screen.itemIndexAt(x, y) != -1) {
                                    screen.handlePointer(x, y);
                                    screen.dispatchKey((byte) 7);
                                }
                                screen.scrollToY(x, y);
                                break;
                        }
                    }
                    return;
                }
                break;

            case CANVAS_FUND: {
                // fundCodeScreen is static and read without a null check, so it must be assigned
                // before state 41.
                FundScreen fundTableScreen = fundCodeScreen;
                if (fundTableScreen.panel.isBottomLeftTouched(x, y)
                        && fundTableScreen.requestPending) {
                    return;
                }
                // The soft keys go through dispatchKey with codes 1 and 2, and code 2 is dropped
                // when handleBack() closes an open request.
                if (fundTableScreen.panel.isBottomLeftTouched(x, y)) {
                    fundTableScreen.dispatchKey((byte) 1);
                } else if (fundTableScreen.panel.isBottomRightTouched(x, y)) {
                    if (!fundTableScreen.handleBack()) {
                        fundTableScreen.dispatchKey((byte) 2);
                    }
                } else {
                    switch (fundTableScreen.state) {
                        case 0:
                            // This is the same one-band test as state 0 of the search screen,
                            // using FundScreen.topMargin. x plays no part.
                            if (y > (FundScreen.topMargin
                                    + fundTableScreen.rowHeight) + 2
                                    && y < (2
                                    * FundScreen.topMargin
                                    + fundTableScreen.rowHeight) + 2) {
                                fundTableScreen.dispatchKey((byte) 7);
                            }
                            break;

                        case 1:
                            // States 1, 2, 3 and 5 use the row pattern with scrolling.
                            if (fundTableScreen.itemIndexAt(x, y) != -1) {
                                fundTableScreen.handlePointer(x, y);
                                fundTableScreen.dispatchKey((byte) 7);
                            }
                            fundTableScreen.scrollToY(x, y);
                            break;

                        case 2:
                            if (fundTableScreen.itemIndexAt(x, y) != -1) {
                                fundTableScreen.handlePointer(x, y);
                                fundTableScreen.dispatchKey((byte) 7);
                            }
                            fundTableScreen.scrollToY(x, y);
                            break;

                        case 3:
                            if (fundTableScreen.itemIndexAt(x, y) != -1) {
                                fundTableScreen.handlePointer(x, y);
                                fundTableScreen.dispatchKey((byte) 7);
                            }
                            fundTableScreen.scrollToY(x, y);
                            break;

                        case 4:
                            // quoteList is handled like quoteList in state 40: direct selection, then 7
                            // through the equality branch, then scrollTo.
                            if (fundTableScreen.quoteList.indexAt(x, y) != -1) {
                                fundTableScreen.quoteList.selectedIndex
                                        = fundTableScreen.quoteList.indexAt(x, y);
                                fundTableScreen.chosenIndex = fundTableScreen.quoteList.getAbsoluteIndex();
                            }
                            if (fundTableScreen.quoteList.indexAt(x, y) != -1
                                    && fundTableScreen.quoteList.indexAt(x, y)
                                    != fundTableScreen.quoteList.selectedIndex) {
                                if (fundTableScreen.quoteList.indexAt(x, y) != -1
                                        && fundTableScreen.quoteList.indexAt(x, y)
                                        > fundTableScreen.quoteList.selectedIndex) {
                                    while (fundTableScreen.quoteList.indexAt(x, y)
                                            > fundTableScreen.quoteList.selectedIndex) {
                                        fundTableScreen.dispatchKey((byte) 4);
                                    }
                                    break;
                                } else if (fundTableScreen.quoteList.indexAt(x, y) != -1
                                        && fundTableScreen.quoteList.indexAt(x, y)
                                        < fundTableScreen.quoteList.selectedIndex) {
                                    while (fundTableScreen.quoteList.indexAt(x, y)
                                            < fundTableScreen.quoteList.selectedIndex) {
                                        fundTableScreen.dispatchKey((byte) 3);
                                    }
                                    break;
                                }
                            } else if (fundTableScreen.quoteList.indexAt(x, y) != -1
                                    && fundTableScreen.quoteList.indexAt(x, y)
                                    == fundTableScreen.quoteList.selectedIndex) {
                                fundTableScreen.dispatchKey((byte) 7);
                            }

                            fundTableScreen.quoteList.scrollTo(x, y);
                            break;

                        case 5:
                            if (fundTableScreen.itemIndexAt(x, y) != -1) {
                                fundTableScreen.handlePointer(x, y);
                                fundTableScreen.dispatchKey((byte) 7);
                            }
                            fundTableScreen.scrollToY(x, y);
                            break;

                        case 6:
                            // State 6 forwards the point to newsBrowser.handleTap.
                            fundTableScreen.newsBrowser.handleTap(x, y);
                            break;

                        case 7:
                            // State 7 repeats the quoteList handling of state 4.
                            if (fundTableScreen.quoteList.indexAt(x, y) != -1) {
                                fundTableScreen.quoteList.selectedIndex
                                        = fundTableScreen.quoteList.indexAt(x, y);
                            }
                            if (fundTableScreen.quoteList.indexAt(x, y) != -1
                                    && fundTableScreen.quoteList.indexAt(x, y)
                                    != fundTableScreen.quoteList.selectedIndex) {
                                if (fundTableScreen.quoteList.indexAt(x, y) != -1
                                        && fundTableScreen.quoteList.indexAt(x, y)
                                        > fundTableScreen.quoteList.selectedIndex) {
                                    while (fundTableScreen.quoteList.indexAt(x, y)
                                            > fundTableScreen.quoteList.selectedIndex) {
                                        fundTableScreen.dispatchKey((byte) 4);
                                    }
                                    break;
                                } else if (fundTableScreen.quoteList.indexAt(x, y) != -1
                                        && fundTableScreen.quoteList.indexAt(x, y)
                                        < fundTableScreen.quoteList.selectedIndex) {
                                    while (fundTableScreen.quoteList.indexAt(x, y)
                                            < fundTableScreen.quoteList.selectedIndex) {
                                        fundTableScreen.dispatchKey((byte) 3);
                                    }
                                    break;
                                }
                            } else if (fundTableScreen.quoteList.indexAt(x, y) != -1
                                    && fundTableScreen.quoteList.indexAt(x, y)
                                    == fundTableScreen.quoteList.selectedIndex) {
                                fundTableScreen.dispatchKey((byte) 7);
                            }

                            fundTableScreen.quoteList.scrollTo(x, y);
                            break;
                    }
                }
                break;
            }

            case CANVAS_FOREX:
                // forexPage may be null; a touch in state 42 without it does nothing.
                if (this.forexPage != null) {
                    ForexPage screen = forexPage;

                    // Here both soft-key branches return at once, so no state handling follows a
                    // key touch. The left key is dropped while requestPending is set, and the right
                    // key when handleBack() closes an open request.
                    if (screen.panel.isBottomLeftTouched(x, y)) {
                        if (screen.requestPending) {
                            return;
                        }
                        screen.dispatchKey((byte) 1);
                        return;
                    } else if (screen.panel.isBottomRightTouched(x, y)) {
                        if (!screen.handleBack()) {
                            screen.dispatchKey((byte) 2);
                        }
                        return;
                    }

                    // screen.state picks the component, with the same case layout as the search
                    // and fund screens: band test, rows, the quoteList, and a delegated list view.
                    switch (screen.state) {
                        case 0:
                            // The band runs from topMargin plus rowHeight plus 2 to twice
                            // topMargin plus rowHeight plus 2, both exclusive, and x is not
                            // checked.
                            if (y > ForexPage.topMargin + screen.rowHeight + 2
                                    && y < 2 * ForexPage.topMargin + screen.rowHeight + 2) {
                                screen.dispatchKey((byte) 7);
                            }
                            break;

                        case 1:
                            // States 1, 2, 3 and 5 select and activate a touched row through
                            // dispatchKey, then scroll toward the point.
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.dispatchKey((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 2:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.dispatchKey((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 3:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.dispatchKey((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 4:
                            // The quoteList follows the direct-selection rule: it is set to the
                            // touched row, then 7 is sent through the equality branch, then
                            // scrollTo runs.
                            if (screen.quoteList.indexAt(x, y) != -1) {
                                screen.quoteList.selectedIndex
                                        = screen.quoteList.indexAt(x, y);
                                screen.chosenIndex = screen.quoteList.getAbsoluteIndex();
                            }
                            if (screen.quoteList.indexAt(x, y) != -1
                                    && screen.quoteList.indexAt(x, y)
                                    != screen.quoteList.selectedIndex) {
                                if (screen.quoteList.indexAt(x, y) != -1
                                        && screen.quoteList.indexAt(x, y)
                                        > screen.quoteList.selectedIndex) {
                                    while (screen.quoteList.indexAt(x, y)
                                            > screen.quoteList.selectedIndex) {
                                        screen.dispatchKey((byte) 4);
                                    }
                                    break;
                                } else if (screen.quoteList.indexAt(x, y) != -1
                                        && screen.quoteList.indexAt(x, y)
                                        < screen.quoteList.selectedIndex) {
                                    while (screen.quoteList.indexAt(x, y)
                                            < screen.quoteList.selectedIndex) {
                                        screen.dispatchKey((byte) 3);
                                    }
                                    break;
                                }
                            } else if (screen.quoteList.indexAt(x, y) != -1
                                    && screen.quoteList.indexAt(x, y)
                                    == screen.quoteList.selectedIndex) {
                                screen.dispatchKey((byte) 7);
                            }

                            screen.quoteList.scrollTo(x, y);
                            break;

                        case 5:
                            if (screen.itemIndexAt(x, y) != -1) {
                                screen.handlePointer(x, y);
                                screen.dispatchKey((byte) 7);
                            }
                            screen.scrollToY(x, y);
                            break;

                        case 6:
                            // State 6 hands the point to newsBrowser.handleTap.
                            screen.newsBrowser.handleTap(x, y);
                            break;

                        case 7:
                            // State 7 repeats the quoteList handling of state 4.
                            if (screen.quoteList.indexAt(x, y) != -1) {
                                screen.quoteList.selectedIndex
                                        = screen.quoteList.indexAt(x, y);
                            }
                            if (screen.quoteList.indexAt(x, y) != -1
                                    && screen.quoteList.indexAt(x, y)
                                    != screen.quoteList.selectedIndex) {
                                if (screen.quoteList.indexAt(x, y) != -1
                                        && screen.quoteList.indexAt(x, y)
                                        > screen.quoteList.selectedIndex) {
                                    while (screen.quoteList.indexAt(x, y)
                                            > screen.quoteList.selectedIndex) {
                                        screen.dispatchKey((byte) 4);
                                    }
                                    break;
                                } else if (screen.quoteList.indexAt(x, y) != -1
                                        && screen.quoteList.indexAt(x, y)
                                        < screen.quoteList.selectedIndex) {
                                    while (screen.quoteList.indexAt(x, y)
                                            < screen.quoteList.selectedIndex) {
                                        screen.dispatchKey((byte) 3);
                                    }
                                    break;
                                }
                            } else if (screen.quoteList.indexAt(x, y) != -1
                                    && screen.quoteList.indexAt(x, y)
                                    == screen.quoteList.selectedIndex) {
                                screen.dispatchKey((byte) 7);
                            }

                            screen.quoteList.scrollTo(x, y);
                            break;

                        default:
                            break;
                    }
                }
                break;

            // States with no case here, including state 2 that states 25 and 26 can switch to,
            // ignore pointer presses in this method.
            default:
                break;
        }
    }

	/*
	 * Drives the app's main 3x3 icon menu on a full-screen canvas and holds the shared static state
	 * that other screens read: screen geometry, the current state byte, message and favorite vectors,
	 * and the device identifier. initialize must run before the key and pointer handlers, because
	 * it loads the nine icons and computes cellWidth, cellHeight and dragOffset, which the hit tests
	 * use. Key and pointer input both set the action byte and go through handleGridKey, which either
	 * moves selectedCell or calls changeState with the code tied to the selected cell. The device
	 * identifier is read from a record store, or created and saved there. The submit command hands the
	 * text box input to a RequestThread before returning to this canvas.
	 */
   // Moves the selection in the 3x3 icon grid or opens the selected screen
   private void handleGridKey() {
      // Actions 3 and 12 move up a row: subtracting 3 and wrapping by 9 keeps the column, so 1
      // becomes -2 and then 7.
      if(this.action != 3 && this.action != 12) {
         if(this.action != 4 && this.action != 18) {
            // Actions 5 and 14 step back one cell in reading order and wrap from 0 to 8, so moving
            // back from a row start lands on the previous row's end.
            if(this.action == 5 || this.action == 14) {
               --this.selectedCell;
               this.selectedCell = this.selectedCell < 0?8:this.selectedCell;
               return;
            }

            if(this.action == 6 || this.action == 16) {
               ++this.selectedCell;
               this.selectedCell = this.selectedCell > 8?0:this.selectedCell;
               return;
            }

            // Actions 7, 15 and 2 open the screen bound to selectedCell; action 1 resets menuIndex
            // and switches to state 5.
            if(this.action != 7 && this.action != 15 && this.action != 2) {
               if(this.action == 1) {
                  this.menuIndex = 0;
                  changeState((byte)5);
                  return;
               }
            } else {
               switch(this.selectedCell) {
               case 0:
                  changeState(CANVAS_MARKET);
                  break;
               case 1:
                  changeState(CANVAS_STOCK);
                  break;
               case 2:
                  changeState(CANVAS_FUND);
                  break;
               case 3:
                  changeState(CANVAS_RANKING);
                  break;
               case 4:
                  changeState(CANVAS_HK_STOCK);
                  break;
               case 5:
                  changeState(CANVAS_FOREX);
                  break;
               case 6:
                  changeState(CANVAS_TRADE);
                  break;
               case 7:
                  changeState(CANVAS_ANNOUNCEMENT);
                  break;
               case 8:
                  changeState(CANVAS_INFO);
               }

               return;
            }
         } else {
            // Actions 4 and 18 move down a row the same way: 7 becomes 10 and then 1.
            this.selectedCell += 3;
            if(this.selectedCell > 8) {
               this.selectedCell -= 9;
               return;
            }
         }
      } else {
         this.selectedCell -= 3;
         if(this.selectedCell < 0) {
            this.selectedCell += 9;
            return;
         }
      }

   }

   /**
    * Breaks text into display lines using findLineBreak. Leading spaces are skipped, along with a
    * '|' met while skipping them. The '|' that ends a line is consumed, so it never reaches the
    * output. Empty text yields an empty array.
    */
   private String[] splitLines(String text) {
      Vector lines = new Vector();
      int end = 0;

      String[] result;
      while(end < text.length()) {
         int start = end;

         while(start < text.length() && text.charAt(start) == 32) {
            ++start;
            if(start < text.length() && text.charAt(start) == 124) {
               ++start;
            }
         }

         end = findLineBreak(text, start);
         lines.addElement(text.substring(start, end));
         if(end < text.length() && text.charAt(end) == 124) {
            ++end;
         }
      }

      result = new String[lines.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (String)lines.elementAt(i);
      }

      return result;
   }

   // Returns the end of the line starting at start that fits the screen width; '|' forces a break
   private static int findLineBreak(String text, int start) {
      int end = start;
      int pos;
      int pipe;
      // When the marker equals "E", breaks fall on spaces. The next '|' wins if it comes before
      // the next space; otherwise words are added while the text up to the next space stays
      // narrower than screenWidth - 18.
      if("@LANGUAGE@".equals("E")) {
         pipe = text.indexOf('|', start);
         int space = text.indexOf(' ', start);
         if(pipe != -1 && (pipe < space || space == -1)) {
            end = pipe;
         } else if(space != -1) {
            // end keeps the last break that still fit. space then advances to the next space, to
            // the pipe if that is nearer, or to the text end. The loop stops once it has taken the
            // pipe or the end.
            while(BaseListScreen.smallFont.substringWidth(text, start, space - start) < screenWidth - 18) {
               end = space;
               if(space == pipe || space == text.length()) {
                  break;
               }

               space = text.indexOf(' ', space + 1);
               if(pipe != -1 && (pipe < space || space == -1)) {
                  space = pipe;
               } else if(space == -1) {
                  space = text.length();
               }
            }
         } else {
            end = text.length();
         }
      } else {
         // Otherwise lines are cut by character count. The first guess divides the usable width by
         // the width of the marker text. pos then grows while the substring still fits, and the
         // decrement backs off to the last count that fitted.
         pos = start + (screenWidth - 18) / BaseListScreen.smallFont.stringWidth("@LANGUAGE@") + 1;

         while(pos <= text.length() && BaseListScreen.smallFont.substringWidth(text, start, pos - start) < screenWidth - 18) {
            ++pos;
         }

         --pos;
         // A '|' before that cut ends the line early, and a cut past the text is clamped to its
         // length.
         if((pipe = text.indexOf('|', start)) != -1 && pipe < pos) {
            end = pipe;
         } else if(text.length() < pos) {
            end = text.length();
         } else {
            end = pos;
         }
      }

      return end;
   }

   /**
    * Maps a touch to a soft key or to a grid cell, then replays it through handleGridKey as action 1,
    * 2 or 7.
    */
   private void handleGridPointer(int pointerX, int pointerY) {
      if(this.softKeyBar.isBottomLeftTouched(pointerX, pointerY)) {
         this.action = 1;
         this.handleGridKey();
      } else if(this.softKeyBar.isBottomRightTouched(pointerX, pointerY)) {
         this.action = 2;
         this.handleGridKey();
      } else {
         // Accepts a point inside the box of any of three rows and any of three columns. Each box
         // spans icon height plus font height plus 10 pixels, starts 5 pixels before its row or
         // column origin, and boxes are spaced cellHeight apart down and cellWidth across, as the
         // grid is painted.
         if((pointerY > this.dragOffset - 5 && pointerY < this.dragOffset - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 || pointerY > this.dragOffset - 5 + this.cellHeight && pointerY < this.dragOffset - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 + this.cellHeight || pointerY > this.dragOffset - 5 + 2 * this.cellHeight && pointerY < this.dragOffset - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 + 2 * this.cellHeight) && (pointerX > (this.cellWidth - this.iconImages[this.selectedCell].getWidth()) / 2 - 5 && pointerX < (this.cellWidth - this.iconImages[this.selectedCell].getWidth()) / 2 - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 || pointerX > (this.cellWidth - this.iconImages[this.selectedCell].getWidth()) / 2 - 5 + this.cellWidth && pointerX < (this.cellWidth - this.iconImages[this.selectedCell].getWidth()) / 2 - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 + this.cellWidth || pointerX > (this.cellWidth - this.iconImages[this.selectedCell].getWidth()) / 2 - 5 + 2 * this.cellWidth && pointerX < (this.cellWidth - this.iconImages[this.selectedCell].getWidth()) / 2 - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 + 2 * this.cellWidth)) {
            // Cell index is column + 3 * row. For example, with 80x90 cells, a 40x40 icon, font
            // height 16 and dragOffset 50, a touch at (100, 140) gives column (100 - 20 + 5) / 80
            // = 1 and row (140 - 45) / 90 = 1, so selectedCell is 4.
            int column = (pointerX - (this.cellWidth - this.iconImages[0].getWidth()) / 2 + 5) / this.cellWidth;
            this.selectedCell = column + 3 * ((pointerY - (this.dragOffset - 5)) / this.cellHeight);
            this.action = 7;
            this.handleGridKey();
            return;
         }

      }
   }

   /**
    * Loads the images only once, resets the selection and recomputes the grid geometry on every
    * call, then loads stored settings and lists.
    */
   private void initialize() {
      if(this.iconImages == null) {
         this.iconImages = new Image[9];

         for(byte i = 0; i < 9; ++i) {
            try {
               // Icons come from /0.png through /8.png; a failed load leaves that slot null and
               // only prints the trace.
               this.iconImages[i] = Image.createImage(new StringBuffer().append("/").append(i).append(".png").toString());
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      if(this.highlightImage == null) {
         try {
            this.highlightImage = Image.createImage("/kuang.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      this.selectedCell = 0;
      // The width, and the height between the list margins, are each split in three; for example,
      // 240x320 with margins summing to 50 gives 80x90 cells.
      this.cellWidth = screenWidth / 3;
      this.cellHeight = (screenHeight - BaseListScreen.ROW_EXTEND_TOP - BaseListScreen.topMargin) / 3;
      // Centers the three rows vertically, then centers the icon and its text label within a cell.
      this.dragOffset = (screenHeight - this.cellHeight * 3) / 2 + (this.cellHeight - this.iconImages[0].getHeight() - BaseListScreen.fontHeight + 2) / 2;
      this.settingsMenu = new SettingsMenu(BaseListScreen.smallFont, this);
      this.serverList = new ServerListStore();
      this.serverList.load();
      // Follows serverList.load so that the request target is the configured server value.
      RequestThread.serverUrl = ServerListStore.serverUrl;
      this.pageNo = this.serverList.version;
      SettingsMenu.loadConfig();
      WatchlistScreen.loadStocks();
      FundScreen.loadRecords();
      StockSearchScreen.loadFavorites();
      ForexPage.loadCodes();
      // Seeds five default entries only when firstLaunch is set and the queue is empty, so a queue that
      // already has entries is kept.
      if(firstLaunch && myForex.size() <= 0) {
         myForex.addElement("美元");
         myForex.addElement("英镑");
         myForex.addElement("港币");
         myForex.addElement("日元");
         myForex.addElement("欧元");
      }

      this.loadImei();
   }

   // Reads '|'-separated fields from a resource, falling back to defaults on any error
   private String[] readResourceLines(String path) {
      // Defaults are returned when the resource is missing or unreadable; parsed values replace
      // them slot by slot.
      String[] fields = new String[]{"nokia", "j2mes60v2", "1", "0"};
      InputStream in = null;
      int length = 0;
      int start = 0;

      try {
         in = this.getClass().getResourceAsStream(path);

         // The resource is read once just to count its bytes, since the stream gives no length up
         // front. It is then opened again to fill an array of that size.
         while(in.read() != -1) {
            ++length;
         }

         in.close();
      } catch (Exception e) {
         return fields;
      }

      byte[] data = new byte[length];

      try {
         InputStream stream;
         (stream = this.getClass().getResourceAsStream(path)).read(data);
         stream.close();
         String text = new String(data, "UTF-8");

         // Each of the four fields must end with '|'. If one does not, indexOf returns -1 and
         // substring throws, so the fields parsed so far are returned with defaults for the rest.
         for(int i = 0; i < fields.length; ++i) {
            int end = text.indexOf("|", start);
            fields[i] = text.substring(start, end);
            start = end + 1;
         }

         return fields;
      } catch (Exception e) {
         return fields;
      }
   }

   /**
    * Reads the identifier from record 1 of IMEI_DB, or builds one and saves it when the store has
    * no records.
    */
   private void loadImei() {
      RecordStore store = null;

      try {
         if((store = RecordStore.openRecordStore("IMEI_DB", true)).getNumRecords() != 0) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in;
            deviceId = (in = new DataInputStream(bytes)).readUTF();
            in.close();
            bytes.close();
            return;
         }

         // A new identifier is the millisecond clock, an underscore, and a random value below
         // 100000. An identifier already held in memory is kept and only saved.
         if(deviceId == null) {
            deviceId = new StringBuffer().append(System.currentTimeMillis()).append("_").toString();
            deviceId = new StringBuffer().append(deviceId).append(Math.abs(new Random().nextLong()) % 100000L).toString();
         }

         saveImei();
      } catch (IOException e) {
         // Store and stream errors are ignored and leave deviceId as it was; the finally block
         // still tries to close the store.
         ;
      } catch (RecordStoreException e) {
         ;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreNotOpenException e) {
            ;
         } catch (RecordStoreException e) {
            ;
         }

      }

   }

   /**
    * Writes deviceId as a UTF string into record 1 of IMEI_DB.
    */
   private static void saveImei() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("IMEI_DB", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out;
         (out = new DataOutputStream(bytes)).writeUTF(deviceId);
         out.flush();
         byte[] data = bytes.toByteArray();

         try {
            // setRecord is tried first so that repeated saves overwrite the same record; on a
            // store without record 1, addRecord creates it.
            store.setRecord(1, data, 0, data.length);
         } catch (InvalidRecordIDException e) {
            store.addRecord(data, 0, data.length);
         }

         out.close();
         bytes.close();
      } catch (IOException e) {
         ;
      } catch (RecordStoreException e) {
         ;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreNotOpenException e) {
            ;
         } catch (RecordStoreException e) {
            ;
         }

      }

   }

   /**
    * Runs endRequest and then hideLoading on the screen that owns currentState; states not listed do
    * nothing.
    */
   public final void closeCurrentRequest() {
      switch(currentState) {
      // Closes the loading screen, stops the request thread by clearing its running flag and drops the
      // reference, then falls through to default.
      case -10:
         this.closeLoadingScreen();
         this.requestThread.running = false;
         this.requestThread = null;
      default:
         break;
      case CANVAS_MARKET:
         this.marketScreen.endRequest();
         this.marketScreen.hideLoading();
         break;
      case CANVAS_STOCK:
         this.watchlistScreen.endRequest();
         this.watchlistScreen.hideLoading();
         break;
      case CANVAS_RANKING:
         this.rankingScreen.endRequest();
         this.rankingScreen.hideLoading();
         break;
      case CANVAS_INFO:
      case CANVAS_ANNOUNCEMENT:
      case CANVAS_HK_STOCK:
      case CANVAS_FUND:
      case CANVAS_FOREX:
         // All five states share wmlBrowser; falling into case 24 adds nothing.
         this.wmlBrowser.endRequest();
         this.wmlBrowser.hideLoading();
      case CANVAS_TRADE:
      }

   }

   /**
    * Sets the released flag on the last entry of keyQueue; an empty keyQueue is left untouched.
    */
   private void releaseLastKeyEvent() {
      int count;
      if((count = this.keyQueue.count) == 0) {
         return;
      }

      ((ItemFlags)this.keyQueue.get(count - 1)).released = true;
   }

   /**
    * Shows this canvas again and drops the text box and its input, so the next prompt starts
    * fresh.
    */
   private void returnToMain() {
      Display.getDisplay(this.midlet).setCurrent(instance);
      this.inputBox = null;
      this.inputText = null;
   }

   public final void commandAction(Command command, Displayable displayable) {
      // Only the submit command sends anything; any other command just returns to the canvas.
      if(command.getLabel().equals("提交建议")) {
         this.inputText = this.inputBox.getString();
         // Empty input skips the request and changes to state 50 at once.
         if(this.inputText == null || this.inputText.equals("")) {
            changeState(CANVAS_FEEDBACK);
            this.returnToMain();
            return;
         }

         // A request starts only when no requestThread exists, so a second submit while one is pending
         // only changes state. The input becomes the feedback of a StockRecord handed to a new
         // RequestThread with code 40, and the shared request target is overwritten before start.
         if(this.requestThread == null) {
            this.requestThread = new RequestThread((byte)40);
            RequestThread.serverUrl = "http://203.0.113.10:9111/milalia_ceshi/servlet/InfoProcess";
            this.requestRecord = new StockRecord();
            this.requestRecord.feedback = this.inputText;
            this.requestThread.request = this.requestRecord;
            // The canvas keeps no reference to the record; requestThread.request holds it from here on.
            this.requestRecord = null;
            this.requestThread.start();
         }

         changeState(CANVAS_FEEDBACK);
      }

      // Runs after a submit too, so every command ends back on this canvas.
      this.returnToMain();
   }
}
