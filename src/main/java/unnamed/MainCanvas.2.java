/*
 * Drives the application's main loop on a full-screen canvas. Each pass takes the oldest queued
 * key event from buffer and hands it to processKeyAction through the action field. It then
 * refreshes a clock string from server-aligned time and lets the screen chosen by currentState
 * move its network work forward. The market, watchlist and stock-list screens share one pattern:
 * when owner.canRunMorning allows, a worker thread is started with a request record, and replies
 * are copied into the screen whenever owner.isDue reports. State -10 handles start-up. It sends a
 * device record through a RequestThread, then uses the reply to set the clock offset, store a
 * newer server list and pick a notice. When active turns false, the loop saves settings, drops its
 * references and tells the MIDlet it is destroyed.
 */
package unnamed;

import MilaLia.MilaLiaMIDlet;

import com.nokia.mid.ui.FullCanvas;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;

/**
 * run expects active to be true and buffer to be non-null before it starts, because the loop reads
 * buffer.size on every visible pass without a null check.
 */
public final class MainCanvas extends FullCanvas implements Runnable, CommandListener {

   
    public static String statusText;
    public static boolean loading;
    public static byte level;
    public static boolean paused2;
    
    /**
     * Emptied with clearItems and released during teardown, after the loop ends.
     */
    private QuoteListView gameLoader;

    private ListCell[] panels;

    /**
     * The start-up request thread used by state -10. A non-null value means a login reply is still
     * awaited, and it is reset to null as soon as any reply is taken.
     */
    private RequestThread       dialog = null;
    private StockRecord         chartView = null;
    private StockListScreen     listPanel = null;
    private WatchlistScreen     chartPanel = null;
    private MarketScreen        actionPanel = null;
    private SettingsMenu        detailScreen = null;
    private WmlBrowser          aboutView = null;
    private SoftKeyBar          dialog2 = null;
    /**
     * Supplies a local millisecond count. Adding TimeUtil.lastTime to it gives server time.
     */
    private TimeUtil            clock = null;
    /**
     * Created and loaded once on the first start-up pass. If it already exists, it is loaded again
     * only while its finished flag is false.
     */
    private LoadingScreen       dialog3 = null;
    /**
     * Holds the stored server list. Its version is compared with the one in the login reply to
     * decide whether to overwrite it.
     */
    private ServerListStore     menu = null;
    private StockSearchScreen   form;
    private ForexPage           dialog4;

    public static int screenWidth;
    public static int screenHeight;
    public static int colWidthA;
    public static int afternoonStart;
    public static int screenWidth2;
    public static int nightStart;
    public static int nightEnd;

    public static String        mobileModel;
    public static String        mobileId;

    /**
     * Selects which screen the loop advances each pass. The loop handles 21, 22, 23, 25, 26, 40,
     * 41, 42, 1 and -10, and every other value only repaints.
     */
    public static byte          currentState;
    private Image[]        iconImages;

    private String[] newsLabels = {
        "\u8d44\u8baf", null
    };
    private String[] noticeLabels = {
        "\u516c\u544a", null
    };
    public  String  currentTitle;
    public  String[][]   stockRows;
    public  int     pendingCode;
    public static Vector favorites;
    public static Vector    messageQueue;
    public static Vector    favoriteList;
    /**
     * Counts frames. It is wrapped back to 0 once it passes 100000.
     */
    private static int frameTicks;
    /**
     * Frame counter that paces the clock refresh. At roughly 125 ms per pass, a multiple of 480
     * recurs about every 480 × 125 ms = 60 s.
     */
    private static int blinkTicks;
    public boolean dirty;
    /**
     * Holds the state value carried in the login reply.
     */
    private byte   state;
    /**
     * These three values go into the start-up request record as volume, date and time.
     */
    private int    pageNo; private String sessionToken; private String defaultPassword;
    public static byte colorMode;
    public static byte fontStyle;
    public static boolean firstRun;
    /**
     * Set from the reply's error code, cast to short. It is sent back as the record's digits field
     * on the next start-up request.
     */
    private static short errorCode;
    public static String clockText;
    /**
     * A minute-resolution timestamp whose digits are year, month, day, hour and minute. It is also
     * copied into outgoing chart requests as their time limit.
     */
    public static long lastUpdateTime;
    public static String lastError;
    /**
     * Holds the notice picked at random from the login reply.
     */
    private String appUrl;
    public MilaLiaMIDlet midlet;
    public Thread gameThread;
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

    public static final String resourceName;

    private static FundScreen fundCodeScreen;

    /**
     * Holds the current event's key code only for the length of processKeyAction. It is -1 at all
     * other times.
     */
    public byte action;
    /**
     * Step counter shared by state 1 and state -10, and reset to 0 when state 1 finishes.
     */
    private byte imageStage;
    /**
     * Queue of pending key events. The head entry stays queued until it is both consumed and
     * finished, so one event can be seen over several passes.
     */
    public ItemList buffer;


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
                    // The event is only peeked here. Marking it consumed lets the removal check at
                    // the end of the pass take it off the queue once it is also finished.
                    if (buffer.size == 0) {
                        current = null;
                    }
                    else {
                        current = (ItemFlags) buffer.elementAt(0);
                        current.consumed = true;
                    }
                    // Start of the frame, used later to work out how long to sleep.
                    long startTime = System.currentTimeMillis();
                    if (current != null) {
                        // action is set around processKeyAction and then reset to -1, so it names
                        // a key only while that call runs.
                        action = current.code;
                        processKeyAction();
                        action = -1;
                    }
                    // Rebuild the clock text from the server-synchronised time.
                    if (clock != null && TimeUtil.mode == 1 && isMultipleOrZero(blinkTicks, 480)) {
                        // Server time is the local clock plus the offset worked out when the login
                        // reply arrived.
                        long currentTime = clock.currentTimeMillis() + TimeUtil.lastTime;
                        // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH,
                        // HOUR_OF_DAY and MINUTE. MONTH is zero-based, hence the +1.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(currentTime));
                        StringBuffer sb = new StringBuffer(String.valueOf(cal.get(1)));
                        sb.append(TimeUtil.padTwoDigits(cal.get(2) + 1));
                        sb.append(TimeUtil.padTwoDigits(cal.get(5)));
                        sb.append(TimeUtil.padTwoDigits(cal.get(11)));
                        sb.append(TimeUtil.padTwoDigits(cal.get(12)));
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
                        // Market screen. Its pageState picks which data to fetch or fill on this
                        // tick.
                        case 21: 
                            MarketScreen screen = actionPanel;
                            switch (actionPanel.pageState) {
                                // Copies K-line data in only when a worker exists and the owner
                                // reports it is due.
                                case 6: 
                                    if (actionPanel.worker != null && MarketScreen.owner.isDue()) {
                                        screen.fillKline();
                                    }
                                    break;
                                // If no worker runs and the chart has scrolled to its end, an
                                // extra fetch is started. While refreshFlag is 1, the tick only
                                // fills data from that fetch and skips the periodic refresh below.
                                case 7: 
                                    if (actionPanel.worker == null && screen.lineChart.atEnd) {
                                        screen.refreshFlag = (byte)1;
                                        screen.startKlineFetch();
                                    }
                                    if (screen.refreshFlag == 1) {
                                        if (actionPanel.worker != null && MarketScreen.owner.isDue()) {
                                            screen.fillKline();
                                        }
                                        break;
                                    }
                                    // Starts a K-line request when the owner allows it. The worker
                                    // is created only if none exists, but it is marked busy and
                                    // the owner resumed in either case.
                                    if (MarketScreen.owner.canRunMorning(actionPanel.worker, 6)) {
                                        if (actionPanel.worker == null) {
                                            screen.resetSelection();
                                            // Maps periodIndex to the request period. For example,
                                            // periodIndex 2 sends 30 and periodIndex 4 sends 24.
                                            byte[] periods = {5, 15, 30, 60, 24};
                                            long limit = lastUpdateTime;
                                            screen.setMenuMode((byte)5);
                                            screen.prepareRecord();
                                            screen.pendingRecord.remark = screen.indexCodes[screen.selectedIndex];
                                            screen.pendingRecord.rank = 1;
                                            screen.pendingRecord.elapsed = limit;
                                            screen.pendingRecord.status = periods[screen.periodIndex];
                                            // The prepared record is handed to the worker and
                                            // pendingRecord is cleared, so the next prepareRecord
                                            // builds a fresh one.
                                            screen.worker.request = screen.pendingRecord;
                                            screen.pendingRecord = null;
                                            screen.worker.start();
                                        }
                                        actionPanel.worker.busy = true;
                                        MarketScreen.owner.resume();
                                    }
                                    // Fresh K-line data is appended only when the owner holds
                                    // unread data and is due.
                                    if (MarketScreen.owner.dirty && MarketScreen.owner.isDue()) {
                                        screen.appendKline();
                                    }
                                    break;
                                // Minute-chart page: fills minute data from a running worker when
                                // due.
                                case 4: 
                                    if (actionPanel.worker != null && MarketScreen.owner.isDue()) {
                                        screen.fillMinute();
                                    }
                                    break;
                                // Periodic minute-chart request for the selected index code, with
                                // menu mode 4. New data is appended once it is ready.
                                case 5: 
                                    if (MarketScreen.owner.canRunMorning(actionPanel.worker, 5)) {
                                        if (actionPanel.worker == null) {
                                            screen.resetSelection();
                                            screen.setMenuMode((byte)4);
                                            
                                            screen.prepareRecord();
                                            screen.pendingRecord.ticker = screen.indexCodes[screen.selectedIndex];
                                            screen.pendingRecord.timestamp = lastUpdateTime;
                                            screen.pendingRecord.serial = 1;
                                            screen.worker.request = screen.pendingRecord;
                                            screen.pendingRecord = null;
                                            screen.worker.start();
                                        }
                                        actionPanel.worker.busy = true;
                                        MarketScreen.owner.resume();
                                    }
                                    if (MarketScreen.owner.dirty && MarketScreen.owner.isDue()) {
                                        screen.appendMinute();
                                    }
                                    break;
                                // Quote page: starts a fetch when allowed and fills quotes when
                                // new data is due.
                                case 3: 
                                    if (MarketScreen.owner.canRunMorning(actionPanel.worker, 4)) {
                                        screen.startFetch();
                                        actionPanel.worker.busy = true;
                                        MarketScreen.owner.resume();
                                    }
                                    if (MarketScreen.owner.dirty && MarketScreen.owner.isDue()) {
                                        screen.fillQuote();
                                    }
                                    break;
                                case 2: 
                                    if (actionPanel.worker != null && MarketScreen.owner.isDue()) {
                                        screen.fillQuote();
                                    }
                                    break;
                                // Pages 11 and 12 both fill history data from a running worker.
                                case 11: 
                                    if (actionPanel.worker != null && MarketScreen.owner.isDue()) {
                                        screen.fillHistory();
                                    }
                                     break;
                                case 12:
                                    if (actionPanel.worker != null && MarketScreen.owner.isDue()) {
                                        screen.fillHistory();
                                    }
                                    break;
                            }

                            break;
                        // Watchlist screen. It follows the same fetch-then-fill pattern as the
                        // market screen, using stockPair[1] as the code.
                        case 22:
                            WatchlistScreen pane = chartPanel;
                            switch (chartPanel.pageState) {
                                case 1:
                                    if (pane.worker != null && WatchlistScreen.owner.isDue()) {
                                        pane.fillIndex();
                                    }
                                    break;
                                case 7: 
                                    // Periodic refresh for page 7, using menu mode 8 and the
                                    // watchlist code.
                                    if (WatchlistScreen.owner.canRunMorning(chartPanel.worker, 1)) {
                                        if (chartPanel.worker == null) {
                                            pane.resetSelection();
                                            pane.setMenuMode((byte)8);
                                            pane.prepareRecord();
                                            pane.pendingRecord.alias = pane.stockPair[1];
                                            pane.pendingRecord.stamp = lastUpdateTime;
                                            pane.pendingRecord.index = 1;
                                            pane.worker.request = pane.pendingRecord;
                                            pane.pendingRecord = null;
                                            pane.worker.start();
                                        }
                                        chartPanel.worker.busy = true;
                                        WatchlistScreen.owner.resume();
                                    }
                                    if (WatchlistScreen.owner.dirty && WatchlistScreen.owner.isDue()) {
                                        pane.refresh();
                                    }
                                    break;
                                case 8:
                                    if (pane.worker != null && WatchlistScreen.owner.isDue()) {
                                        pane.loadKlines();
                                    }
                                    break;
                                // Works like market page 7. chartFlag 1 means an end-of-chart
                                // fetch is in progress, and only loadKlines runs until it is
                                // cleared.
                                case 9: 
                                    if (pane.worker == null && pane.klineView.atEnd) {
                                        pane.chartFlag = (byte)1;
                                        pane.startKlineFetch();
                                    }
                                    if (pane.chartFlag == 1) {
                                        if (pane.worker != null && WatchlistScreen.owner.isDue()) {
                                            pane.loadKlines();
                                        }
                                        break;
                                    }
                                    if (WatchlistScreen.owner.canRunMorning(pane.worker, 2)) {
                                        if (pane.worker == null) {
                                            pane.resetSelection();
                                            // Same period table as the market screen, indexed by
                                            // this screen's periodIndex.
                                            byte[] periods = {5, 15, 30, 60, 24};
                                            long limit = lastUpdateTime;
                                            pane.setMenuMode((byte)9);
                                            pane.prepareRecord();
                                            pane.pendingRecord.klineCode = pane.stockPair[1];
                                            pane.pendingRecord.ordinal = 1;
                                            pane.pendingRecord.span = limit;
                                            pane.pendingRecord.mode = periods[pane.periodIndex];
                                            pane.worker.request = pane.pendingRecord;
                                            pane.pendingRecord = null;
                                            pane.worker.start();
                                        }
                                        chartPanel.worker.busy = true;
                                        WatchlistScreen.owner.resume();
                                    }
                                    if (WatchlistScreen.owner.dirty && WatchlistScreen.owner.isDue()) {
                                        pane.updateKline();
                                    }
                                    break;
                                case 6: 
                                    if (pane.worker != null && WatchlistScreen.owner.isDue()) {
                                        pane.loadIndicators();
                                    }
                                    break;
                                case 4: 
                                    if (pane.worker != null && WatchlistScreen.owner.isDue()) {
                                        pane.updateDetail();
                                    }
                                    break;
                                // Detail page: asks for new data through requestKline when allowed
                                // and updates the detail view when due.
                                case 5: 
                                    if (WatchlistScreen.owner.canRunMorning(chartPanel.worker, 0)) {
                                        pane.requestKline();
                                        chartPanel.worker.busy = true;
                                        WatchlistScreen.owner.resume();
                                    }
                                    if (WatchlistScreen.owner.dirty && WatchlistScreen.owner.isDue()) {
                                        pane.updateDetail();
                                    }
                                    break;
                                // News pages 11 and 12 only forward a tick to the news view, if
                                // one exists.
                                case 11: 
                                    if (pane.newsView != null) {
                                        pane.newsView.update();
                                        break;
                                    }
                                    break;
                                case 12: 
                                    if (pane.newsView != null) {
                                        pane.newsView.update();
                                    }
                                    break;
                                case 16: 
                                    if (WatchlistScreen.owner.isDue()) {
                                        pane.updateQuotes();
                                    }
                                    break;
                                // Quote list: unlike the other pages, no worker busy flag is set
                                // here. Instead, the screen's inherited loading flag is raised.
                                case 17: 
                                    if (WatchlistScreen.owner.canRunMorning(chartPanel.worker, 8)) {
                                        pane.requestQuotes();
                                        WatchlistScreen.owner.resume();
                                        ((ScreenBase) pane).loading = true;
                                    }
                                    if (WatchlistScreen.owner.dirty && WatchlistScreen.owner.isDue()) {
                                        pane.updateQuotes();
                                    }
                                    break;
                                // Pages 19 and 26 call addStock on every tick while they are
                                // shown.
                                case 19:
                                    pane.addStock();
                                    break;
                                case 26:
                                    pane.addStock();
                                    break;
                            }

                            break;
                        // States 25 and 26 share the same view and only forward the tick to it.
                        case 25:
                        case 26:
                            aboutView.update();
                            break;
                        // States 40 to 42 tick their screen only if it has been created.
                        case 40:
                            if (form != null) {
                                form.update();
                            }
                            break;
                        case 41:
                            if (fundCodeScreen != null) {
                                fundCodeScreen.updateState();
                            }
                            break;
                        case 42:
                            if (dialog4 != null) {
                                dialog4.onTick();
                            }
                            break;
                        case 23:
                            // Stock list: page 0 handles a worker's result when due, and page 1
                            // loads the list periodically.
                            StockListScreen panel = listPanel;
                            switch (listPanel.pageState) {
                                case 0:
                                    if (panel.worker != null && StockListScreen.owner.isDue()) {
                                        panel.onItemSelected();
                                    }
                                    break;
                                case 1:
                                    if (StockListScreen.owner.canRunMorning(panel.worker, 9)) {
                                        panel.startLoad();
                                        panel.worker.busy = true;
                                        StockListScreen.owner.resume();
                                    }
                                    if (StockListScreen.owner.dirty && StockListScreen.owner.isDue()) {
                                        panel.refreshList();
                                    }
                                    break;
                            }

                            break;
                        // Waits six passes, about 750 ms at 125 ms each, then resets the counter
                        // and moves to state 4.
                        case 1:
                            imageStage++;
                            if (imageStage >= 6) {
                                imageStage = 0;
                                changeState((byte)4);
                            }
                            break;
                        case -10:
                            // Start-up: send the login request, then handle its reply.
                            imageStage++;
                            // The first pass builds the device record and starts the request
                            // thread. Every later pass only polls for the reply.
                            if (imageStage == 1) {
                                if (dialog == null) {
                                    if (dialog3 == null) {
                                        dialog3 = new LoadingScreen();
                                        dialog3.load();
                                    }
                                    else if (!dialog3.finished) {
                                        dialog3.load();
                                    }
                                    // The record fields carry device model, device id, the stored
                                    // display settings and session values. chartView is cleared
                                    // once it is handed to the thread.
                                    dialog = new RequestThread((byte)0);
                                    chartView = new StockRecord();
                                    chartView.code = mobileModel;
                                    chartView.name = mobileId;
                                    chartView.market = colorMode;
                                    chartView.kind = fontStyle;
                                    chartView.digits = errorCode;
                                    chartView.volume = pageNo;
                                    chartView.date = sessionToken; chartView.time = defaultPassword;
                                    dialog.request = chartView;
                                    chartView = null;
                                    dialog.start();
                                }
                                break;
                            }
                            // A null reply means the answer has not arrived yet, so polling
                            // repeats on the next pass.
                            if (imageStage >= 2 && dialog != null) {
                                LoginReply reply = dialog.takeResponse();
                                if (reply != null) {
                                    // Status 1 stops the thread, closes the dialog and moves to
                                    // state -11, with no clock or server update.
                                    if (reply.status == 1) {
                                        dialog.running = false;
                                        dialog = null;
                                        closeDialog();
                                        changeState((byte)-11);
                                        break;
                                    }
                                    dialog.running = false;
                                    dialog = null;

                                    // Align the local clock with the server time (yyyyMMddHHmm).
                                    long serverTime = reply.serverTime;
                                    Calendar cal = Calendar.getInstance();
                                    String stamp = Long.toString(serverTime);
                                    // Reads the server timestamp digit by digit: year from
                                    // positions 0–3, then month, day, hour and minute two digits
                                    // each. Month is reduced by 1 for Calendar.
                                    cal.set(1, TimeUtil.parseDigits(stamp, 0, 4));
                                    cal.set(2, TimeUtil.parseDigits(stamp, 4, 6) - 1);
                                    cal.set(5, TimeUtil.parseDigits(stamp, 6, 8));
                                    cal.set(11, TimeUtil.parseDigits(stamp, 8, 10));
                                    cal.set(12, TimeUtil.parseDigits(stamp, 10, 12));
                                    long time = cal.getTime().getTime();
                                    // Stores the difference between server and local time. Setting
                                    // mode to 1 then turns on the clock refresh at the top of the
                                    // loop.
                                    TimeUtil.lastTime = time - clock.currentTimeMillis();
                                    TimeUtil.mode = 1;
                                    state = reply.state;

                                    // Store a newer server list sent with the reply.
                                    if (menu.version < reply.serverVersion && reply.updateFlag != 0) {
                                        // Nothing is stored unless the reply reports a positive
                                        // count and a non-empty array. After saving, the request
                                        // thread's URL is switched to the store's URL.
                                        byte count = reply.serverCount;
                                        if (count > 0) {
                                            String[] servers = reply.servers;
                                            if (servers != null && servers.length != 0) {
                                                menu.setServers(servers, count);
                                                RequestThread.serverUrl = ServerListStore.serverUrl;
                                                menu.save();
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
                                    // dialog closes and state 2 follows.
                                    if (showNotice) {
                                        // After login, both counters are set to a large value. The
                                        // wrap check at the end of this same pass resets them to
                                        // 0.
                                        frameTicks = 1000000;
                                        blinkTicks = 1000000;
                                        closeDialog();
                                        break;
                                    }
                                    closeDialog();
                                    changeState((byte)2);
                                    frameTicks = 1000000;
                                    blinkTicks = 1000000;
                                }
                            }
                            break;
                    }

                    // Both counters wrap to 0 after 100000 so that they never overflow an int.
                    frameTicks++;
                    if (++blinkTicks > 100000) {
                        blinkTicks = 0;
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
                    if (current != null && current.finished && current.consumed) {
                        if (buffer.size != 0) {
                            buffer.removeAt(0);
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
        if (dialog != null) {
            dialog.running = false;
            dialog = null;
        }

        // The soft-key bar is released before its reference is dropped.
        if (dialog2 != null) {
            dialog2.release();
            dialog2 = null;
        }

        if (iconImages != null) {
            iconImages = null;
        }
        newsLabels = null; noticeLabels = null;
        currentTitle = null; stockRows = null;

        if (favorites != null) {
            favorites = null;
        }

        sessionToken = null;
        defaultPassword = null;

        
        clockText = null;
        lastError = null;
        if (gameLoader != null) {
            gameLoader.clearItems();
            gameLoader = null;
        }

        panels = null;

        chartView = null;

        // The settings menu's item arrays are cleared and its help screen disposed before the menu
        // itself is dropped.
        if (detailScreen != null) {
            detailScreen.mainMenuItems = null;
            detailScreen.saveMenuItems = null;
            if (detailScreen.helpScreen != null) {
                detailScreen.helpScreen.dispose();
            }
            detailScreen.helpScreen = null;
            detailScreen = null;
        }

        if (dialog3 != null) {
            dialog3 = null;
        }

        
        // Clears both the store's server list and the shared static URL.
        if (menu != null) {
            menu.servers = null;
            ServerListStore.serverUrl = null;
            menu = null;
        }

        // Called last, after every save and release, to tell the MIDlet to end.
        midlet.notifyDestroyed();
    }  
}
