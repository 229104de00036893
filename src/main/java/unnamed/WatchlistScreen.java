/*
 * Drives a stock screen on an LCDUI canvas where the user keeps a stored list of favourite stocks,
 * searches by code or name, and opens a quote table, an intraday trend chart, a K-line chart or a
 * news browser for one stock. All keys arrive through handleInput, which dispatches on viewMode.
 * setMode is the only place that assigns viewMode; it relabels the soft keys and, for modes 4, 6,
 * 8 and 16, starts the network request. That request's callback (updateQuote, onTrendData,
 * onKlineData, onWatchListData and others) fills the view and moves to the display mode. The
 * chosen stock lives in stockPair, while pageState and pageHistory record which detail page exists
 * and which were opened, so back can retrace them. saveStocks and loadStocks copy the favourites
 * Vector held by MainCanvas to and from a record store.
 */
package unnamed;

import MilaLia.MilaLiaMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Works as a mode machine on top of BaseListScreen. Each detail page object (quoteView,
 * trendChart, klineChart, newsBrowser) is created on demand and set back to null when left.
 * Request callbacks must find the matching object still alive.
 */
public final class WatchlistScreen extends BaseListScreen implements CommandListener {
    /**
     * Quote table for stockPair, built by buildQuoteView and filled by updateQuote. It is null
     * whenever the quote page is closed, and openPage uses that null to decide whether to build it
     * and request fresh data.
     */
    public QuoteListView quoteView;
    public TrendChart trendChart;
    public StockChartPanel klineChart;
    public WmlBrowser newsBrowser;
    /**
     * Options for a stock page (mode 3). handleInput maps the cursor like this: 0 adds to
     * favourites, 1 starts a new search, 2 to 4 open the quote, trend and K-line pages through
     * switchPage, 5 opens news and 6 goes to the main screen. Entry 0 also serves as the first
     * title of a freshly built quote page.
     */
    public String[] stockMenuItems = {"\u6dfb\u52a0\u5230\u81ea\u9009\u80a1", "\u67e5\u770b\u5176\u4ed6\u4e2a\u80a1",
            "\u4e2a\u80a1\u884c\u60c5", "\u4e2a\u80a1\u5206\u65f6", "\u4e2a\u80a1K\u7ebf", "\u4e2a\u80a1\u8d44\u8baf",
            commandLabels[6]};
    /**
     * Menu of the K-line page (mode 10). Cursor 0 opens the indicator menu, 1 the period menu, 2
     * to 4 switch pages after pageOffset is subtracted, 5 opens news, 6 starts a search and 7
     * steps back. Entries 2, 3 and 4 are also appended to page titles in setMode and updateQuote.
     */
    public String[] klineMenuItems = {"\u6280\u672f\u6307\u6807", "K\u7ebf\u5468\u671f", "\u884c\u60c5", "\u5206\u65f6",
            "K\u7ebf", "\u4e2a\u80a1\u8d44\u8baf", "\u67e5\u770b\u5176\u4ed6\u4e2a\u80a1", "\u8fd4\u56de"};
    /**
     * The position chosen here in mode 13 is passed straight to klineChart.setMode.
     */
    public String[] indicatorItems = {"1 VOL", "2 MACD", "3 KDJ"};
    /**
     * The position chosen in mode 14 becomes periodIndex, which requestKline turns into a period
     * value through its own table.
     */
    public String[] periodItems = {"1 \u4e94\u5206\u949f", "2 \u5341\u4e94\u5206\u949f", "3 \u4e09\u5341\u5206\u949f",
            "4 \u516d\u5341\u5206\u949f", "5 \u65e5\u7ebf"};
    /**
     * Titles and labels picked by index: 1 for the results list, 2 for option menus, 3 and 4 for
     * the indicator and period menus, 5 for the sort menu, and 6 as the right soft-key label while
     * digits are being typed.
     */
    public String[] titles = {"\u8bf7\u8f93\u5165\u80a1\u7968\u4ee3\u7801", "\u7528\u6237\u80a1\u7968\u5217\u8868",
            "\u4e2a\u80a1\u9009\u9879", "\u6280\u672f\u6307\u6807", "K\u7ebf\u5468\u671f", "\u4e2a\u80a1\u8d44\u8baf",
            "\u5220\u9664"};
    /**
     * Messages drawn under the input box, chosen by errorIndex. Entry 0 is set for a code shorter
     * than six digits, 1 for a code already in favourites, and 2 by onSearchResult when a search
     * returns nothing.
     */
    public String[] inputErrors = {"\u8bf7\u8f93\u5165\u6b63\u786e\u80a1\u7968\u4ee3\u7801",
            "\u8be5\u80a1\u7968\u5df2\u5b58\u5728\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
            "\u4f60\u8f93\u5165\u7684\u80a1\u7968\u4e0d\u5b58\u5728"};
    /**
     * Row labels of the quote table, in the exact order updateQuote fills. Positions 5 to 14 are
     * the ten order-book levels, which get a second column for volume; all other rows carry one
     * value.
     */
    public String[] quoteLabels = {"\u6210\u4ea4", "\u5747\u4ef7", "\u6700\u9ad8", "\u6700\u4f4e", "\u91d1\u989d",
            "\u5356\u4e94", "\u5356\u56db", "\u5356\u4e09", "\u5356\u4e8c", "\u5356\u4e00", "\u4e70\u4e00",
            "\u4e70\u4e8c", "\u4e70\u4e09", "\u4e70\u56db", "\u4e70\u4e94", "\u6da8\u5e45", "\u6da8\u8dcc",
            "\u73b0\u624b", "\u603b\u624b", "\u5f00\u76d8", "\u6628\u6536", "\u9707\u5e45", "\u91cf\u6bd4"};
    /**
     * One flag per inputErrors entry, set by setError. reset() replaces the array at the start of
     * every key, so flags last only for the key that raised them.
     */
    public byte[] errorFlags;
    /**
     * -1 means no message. paint only looks up errorText when this is 0 or more.
     */
    private byte errorIndex = -1;
    /**
     * Only the value 1 makes paint draw errorText in modes 1 and 19. Every key first sets it back
     * to 0 through reset().
     */
    private byte errorVisible = -1;
    private byte indicatorIndex = 0;
    /**
     * Defaults to the last period entry, so requestKline sends periodMap[4], which is 24, until
     * the user picks a different period in mode 14.
     */
    public byte periodIndex = 4;
    /**
     * Text shown in the input box. setMode replaces it with a new buffer on entering modes 1, 2
     * and 19, so anything appended must come after that call, as the search constructor does.
     */
    public StringBuffer inputBuffer = null;
    /**
     * Index [0] holds the display name and [1] the code of the stock that requests and detail
     * pages use. Page titles join both, and initPair seeds the name with a space.
     */
    public String[] stockPair = new String[2];
    /**
     * One flag per detail page: index 0 is the quote, 1 the trend, 2 the K-line. A value of 1
     * means the object is live. switchPage rebuilds and reloads a page (modes 4, 6, 8) when its
     * flag is 0, and only redisplays it (modes 5, 7, 9) when it is 1.
     */
    public byte[] pageState = new byte[3];
    /**
     * Selects which page openPage builds: 0 quote, 1 trend, 2 K-line. switchPage updates it after
     * every switch.
     */
    private byte pageKind;
    /**
     * Subtracted from the mode-10 cursor so that entries 2 to 4 map to pages 0 to 2.
     */
    private byte pageOffset = 2;
    /**
     * Rows of the mode-2 list as "first-second" strings. They come either from the recent stocks
     * (buildList) or from search results (setPairs); the mode-2 cursor also indexes searchResults.
     */
    public String[] historyItems;
    /**
     * True while handleDigit is collecting digits. It decides whether key 2 deletes a character or
     * leaves the entry screen.
     */
    private boolean typing;
    /**
     * When 1, requestKline anchors the request on the chart's last bar time instead of
     * MainCanvas.lastUpdateTime. onKlineData puts it back to 0.
     */
    public byte klineRefresh;
    /**
     * Favourites view. Rows 0 and 1 are the two index rows and row i+2 shows favourite i; every
     * mapping from a row to a code subtracts 2.
     */
    public QuoteListView watchList;
    public ListCell[] watchRows;
    public String[] sortItems = {"\u6da8\u5e45", "\u6210\u4ea4\u91cf", "\u73b0\u624b", "\u91d1\u989d", "\u91cf\u6bd4",
            "\u9707\u5e45"};
    public String[] watchMenuItems = {"\u67e5\u770b\u5176\u4ed6\u4e2a\u80a1", "\u5220\u9664\u4e2a\u80a1",
            "\u4e2a\u80a1\u884c\u60c5", "\u4e2a\u80a1\u5206\u65f6", "\u4e2a\u80a1K\u7ebf", "\u4e2a\u80a1\u8d44\u8baf",
            "\u8fd4\u56de\u4e3b\u754c\u9762"};
    private String[] historyMenuItems = {"\u67e5\u770b\u5176\u4ed6\u4e2a\u80a1", "\u6dfb\u52a0\u5230\u81ea\u9009\u80a1",
            "\u4e2a\u80a1\u884c\u60c5", "\u4e2a\u80a1\u5206\u65f6", "\u4e2a\u80a1K\u7ebf", "\u4e2a\u80a1\u8d44\u8baf",
            commandLabels[6]};
    /**
     * Absolute row in watchList. Values below 2 are index rows; any larger value maps to
     * favourites and watchCodes at selectedRow - 2.
     */
    private int selectedRow;
    /**
     * Set by the single-stock and search constructors. It turns on pageHistory recording, lets
     * back from a quote return to the ranking state, and makes a successful add go through a full
     * list refresh; onAddResult clears it afterwards.
     */
    private boolean trackHistory = false;
    /**
     * Size of the watchCodes snapshot, sent with the watchlist request as the number of codes.
     */
    private short watchCount;
    /**
     * Codes of the favourites in list order, rebuilt by loadWatchCodes after every change to
     * MainCanvas.favorites so that row - 2 still maps to the right code.
     */
    public String[] watchCodes;
    /**
     * Chooses the third column that makeRow shows: 0 change percent, 1 volume, 2 current hand, 3
     * amount, 4 volume ratio, 5 amplitude. It also chooses the sortItems suffix of the list title.
     */
    private byte sortIndex = 0;
    /**
     * Page mode read back from pageHistory during a back step: 4 or 5 returns to the quote, 6 or 7
     * to the trend, 8 or 9 to the K-line.
     */
    private int previousPage;
    // stack of opened page modes, used to step back between pages; the last 100 are kept
    private byte[] pageHistory;
    /**
     * Counts every push. Together with historyShift it gives the next free slot as (historyShift +
     * historyLength) % 100.
     */
    private int historyLength;
    /**
     * Drops by 2 on each back step. That discards the page being left and the page about to be
     * reopened, because switchPage pushes the reopened page again.
     */
    private int historyShift;
    private final String newsTitle = new String("\u4e2a\u80a1\u8d44\u8baf");
    public boolean backToMain;
    private final String indicatorTitle = new String("\u6280\u672f\u6307\u6807");
    /**
     * Set when a keyword is ready. The next key 1 in mode 1 then sends the search instead of
     * reopening the text form.
     */
    private boolean searchPending;
    /**
     * Set when the sort menu starts a refresh, so that back in mode 16 returns to the list instead
     * of leaving the screen.
     */
    private boolean sortApplied;
    private String[] indexMenuItems = {"\u67e5\u770b\u5176\u4ed6\u4e2a\u80a1", "\u5927\u76d8\u884c\u60c5",
            "\u5927\u76d8\u5206\u65f6", "\u5927\u76d8K\u7ebf", "\u5927\u76d8\u5386\u53f2", commandLabels[6]};
    /**
     * Taken from the watchlist response. Entries [0] and [2] are shown as the two index values;
     * [1] and [3] give their change, divided by 100 before display and also used for the colour.
     */
    private int[] indexValues;
    /**
     * Last message looked up by paint. It stays set after errorIndex goes back to -1, and
     * errorVisible hides it.
     */
    private String errorText = null;
    /**
     * Name/code pairs from the search response. selectPair copies [i][0] into the name and [i][1]
     * into the code.
     */
    private String[][] searchResults;
    private Form queryForm;
    private TextField queryField;
    /**
     * Search text taken from the constructor or from the text form, and sent with request type 12.
     */
    private String keyword = null;

    /**
     * Watchlist entry point, with history tracking off. Entering mode 16 at once requests quotes
     * for every favourite; onWatchListData then shows the list in mode 17.
     */
    public WatchlistScreen(Font font, MainCanvas canvas) {
        mainScreen = canvas;
        this.initLayout();
        this.errorFlags = new byte[this.inputErrors.length];
        this.panel = new SoftKeyBar();
        this.initPair();
        this.watchList = new QuoteListView();
        this.panel.setTopLeftLabel("\u6211\u7684\u81ea\u9009\u80a1-" + this.sortItems[this.sortIndex]);
        this.setMode((byte)16);
    }

    /**
     * Opens the quote page for one stock code, with history tracking on. buildList loads the
     * recent stocks and closePage drops any live page. openPage, with pageKind 0 and quoteView
     * null, then pushes history entry 4 and enters mode 4, which sends the quote request.
     */
    public WatchlistScreen(Font font, MainCanvas canvas, String code) {
        this.pageHistory = new byte[100];
        this.historyLength = 0;
        this.historyShift = 0;
        this.trackHistory = true;
        mainScreen = canvas;
        this.initLayout();
        this.panel = new SoftKeyBar();
        this.watchList = new QuoteListView();
        this.stockPair[1] = code;
        this.initPair();
        this.buildList();
        this.closePage();
        this.pageKind = 0;
        this.quoteView = null;
        this.openPage();
    }

    /**
     * Starts on the search entry screen with a keyword already set. setMode(1) creates a fresh
     * buffer, the keyword is then shown in it, and searchPending makes the first key 1 send the
     * search.
     */
    public WatchlistScreen(MainCanvas canvas, String searchKeyword) {
        this.pageHistory = new byte[100];
        this.historyLength = 0;
        this.historyShift = 0;
        this.trackHistory = true;
        mainScreen = canvas;
        this.initLayout();
        this.panel = new SoftKeyBar();
        this.watchList = new QuoteListView();
        this.keyword = searchKeyword;
        this.searchPending = true;
        this.setMode((byte)1);
        this.inputBuffer.append(this.keyword);
        this.panel.setBottomLabels(commandLabels[4], commandLabels[2]);
    }

    /**
     * Key 1 is ignored while a request is pending, so a second request cannot be started over one
     * in flight. Key 21 jumps to search entry from any mode; every other key goes to handleInput.
     */
    public final void handleKey(byte keyCode) {
        if (keyCode != 1 || !super.requestPending) {
            if (keyCode == 21) {
                this.setMode((byte)1);
            } else {
                this.handleInput(keyCode);
            }
        }
    }

    /**
     * Runs first in handleInput. An input error therefore stays visible only until the next key,
     * unless that key's handling raises it again.
     */
    public void reset() {
        this.errorFlags = new byte[this.inputErrors.length];
        this.errorIndex = -1;
        this.errorVisible = 0;
    }

    /**
     * Pointer taps are forwarded to the news browser. When the browser reports a back request, the
     * screen refreshes the watchlist if favourites exist or returns to search entry if not, and
     * the browser is released either way.
     */
    public void handleNewsPointer(int x, int y) {
        this.newsBrowser.handleTap(x, y);
        if (this.newsBrowser.backRequested == 1) {
            if (MainCanvas.favorites.size() > 0) {
                this.setMode((byte)16);
                this.clearNews();
            } else if (MainCanvas.favorites.size() <= 0) {
                this.setMode((byte)1);
                this.clearNews();
            }
        }

    }

    /**
     * Central key dispatcher; cmd means something different in each viewMode. In the cases shown,
     * key 2 is back, key 1 usually opens a menu or confirms, keys 7 and 15 select, and other codes
     * go to navigate or to the active view.
     */
    public void handleInput(byte cmd) {
        this.reset();
        switch(viewMode) {
            case 0:
                return;
            // Search entry screen. Back leaves it; other keys open the text form or send a keyword
            // that is already set.
            case 1:
                if (cmd == 2) {
                    this.errorVisible = 0;
                    // typing is only set inside handleDigit, so here back always runs this exit
                    // unless a digit entry is still active.
                    if (!this.typing) {
                        this.endRequest();
                        this.hideLoading();
                        this.inputBuffer = this.inputBuffer.delete(0, this.inputBuffer.length());
                        if (MainCanvas.favorites.size() > 0) {
                            // Single-stock screens (tracking on) re-enter mode 16 so the list is
                            // requested fresh; the plain watchlist shows its existing rows in mode
                            // 17. With no favourites there is no list, so control returns to main
                            // state 2.
                            if (this.trackHistory) {
                                this.setMode((byte)16);
                            } else {
                                this.setMode((byte)17);
                            }

                            return;
                        }

                        mainScreen.changeState((byte)2);
                    }
                } else {
                    // A set keyword plus key 1 sends request type 12 carrying that keyword.
                    // searchPending is cleared even if a request was already running, so the next
                    // key 1 reopens the form.
                    if (cmd == 1 && this.searchPending && !super.requestPending) {
                        this.endRequest();
                        if (this.requestThread == null) {
                            this.showLoading();
                            this.createRequest((byte)12);
                            RequestThread.url = "http://quotes.example/searchindex.aspx";
                            this.createStockRecord();
                            this.stockRecord.keyword = this.keyword;
                            this.requestThread.request = this.stockRecord;
                            this.stockRecord = null;
                            this.requestThread.start();
                        }

                        this.searchPending = false;
                        return;
                    }

                    // Every remaining key, unless a request is pending, opens the native text
                    // form; the search itself only starts once commandAction has set
                    // searchPending.
                    if (!super.requestPending) {
                        this.showQueryForm();
                    }
                }
                break;
            // Results list (search or recent stocks). navigate runs first so that the cursor is
            // current before any action is taken.
            case 2:
                this.navigate(cmd, this.historyItems.length);
                // Keys 7 and 15 open the quote page for the highlighted pair at once. Key 1 copies
                // the pair and opens its menu (mode 30), and key 2 goes back to entry.
                if (cmd != 7 && cmd != 15) {
                    if (cmd == 2) {
                        this.endRequest();
                        this.hideLoading();
                        mainScreen.pause();
                        this.setMode((byte)1);
                    } else if (cmd == 1) {
                        this.endRequest();
                        this.selectPair(this.cursor);
                        this.setMode((byte)30);
                    }
                } else if (this.historyItems.length > 0) {
                    this.endRequest();
                    this.selectPair(this.cursor);
                    this.pageKind = 0;
                    this.openPage();
                }
                break;
            // Options menu for the current stock.
            case 3:
                this.navigate(cmd, this.stockMenuItems.length);
                if (cmd == 7 || cmd == 1 || cmd == 15) {
                    // The cursor is passed through unchanged; switchPage subtracts 2 because
                    // viewMode is 3, so cursor 4 becomes page 2, the K-line.
                    if (this.cursor >= 2 && this.cursor <= 4) {
                        this.switchPage(this.cursor);
                        return;
                    }

                    // News opens only when at least one stock has been viewed; otherwise the key
                    // does nothing.
                    if (this.cursor == 5) {
                        if (mainScreen.recentCount > 0) {
                            this.closePage();
                            this.setMode((byte)12);
                            return;
                        }
                        break;
                    }

                    if (this.cursor == 1) {
                        this.closePage();
                        this.setMode((byte)1);
                        return;
                    }

                    // Adding to favourites enters mode 26, which has no case in setMode, paint or
                    // handleInput here. handleDigit, called with key 1, then runs the submit path
                    // on stockPair[1] at once.
                    if (this.cursor == 0) {
                        this.handleBack();
                        this.setMode((byte)26);
                        this.handleDigit((byte)1);
                        return;
                    }

                    if (this.cursor == 6) {
                        this.endRequest();
                        this.hideLoading();
                        mainScreen.pause();
                        mainScreen.changeState((byte)2);
                        return;
                    }
                } else if (cmd == 2) {
                    this.endRequest();
                    this.hideLoading();
                    mainScreen.pause();
                    this.setMode(this.previousMode);
                }
                break;
            // Quote page while its data is being requested. Only back is handled here.
            case 4:
                if (cmd == 2) {
                    // When handleBack() returns true the key is consumed and the page stays.
                    if (this.handleBack()) {
                        return;
                    }

                    this.endRequest();
                    if (this.quoteView != null) {
                        this.quoteView.clearItems();
                        this.quoteView = null;
                        this.pageState[0] = 0;
                    }

                    this.hideLoading();
                    // Tracked screens opened while MainCanvas keeps a ranking return to state 23.
                    // Otherwise back lands on the watchlist refresh, or on search entry when there
                    // are no favourites.
                    if (MainCanvas.rankingKept && this.trackHistory) {
                        mainScreen.changeState((byte)23);
                        return;
                    }

                    if (MainCanvas.favorites.size() > 0) {
                        this.setMode((byte)16);
                        return;
                    }

                    if (MainCanvas.favorites.size() <= 0) {
                        this.setMode((byte)1);
                    }
                }
                break;
            case 5:
                // Quote page with data. The view sees every key first, for scrolling, before back
                // or key 1 is acted on.
                if (this.quoteView != null) {
                    this.quoteView.onKey(cmd);
                }

                if (cmd == 2) {
                    if (this.handleBack()) {
                        return;
                    }

                    this.endRequest();
                    if (this.quoteView != null) {
                        this.quoteView.clearItems();
                        this.quoteView = null;
                        this.pageState[0] = 0;
                    }

                    this.hideLoading();
                    if (MainCanvas.rankingKept && this.trackHistory) {
                        // Marks that the ranking return came from the displayed quote; mode 4
                        // takes the same route without setting it.
                        this.backToMain = true;
                        mainScreen.changeState((byte)23);
                        return;
                    }

                    if (MainCanvas.favorites.size() > 0) {
                        this.setMode((byte)16);
                        return;
                    }

                    if (MainCanvas.favorites.size() <= 0) {
                        this.setMode((byte)1);
                        return;
                    }
                } else if (cmd == 1) {
                    this.setMode((byte)3);
                }
                break;
            // Trend page, both while loading (6) and once shown (7). The chart gets every key
            // first.
            case 6:
            case 7:
                if (this.trendChart != null) {
                    this.trendChart.handleKey(cmd);
                }

                if (cmd == 2) {
                    if (this.handleBack()) {
                        return;
                    }

                    // The first back only clears a point selection on the chart; a second back
                    // leaves the page.
                    if (this.trendChart != null && this.trendChart.hasSelection) {
                        this.trendChart.hasSelection = false;
                        return;
                    }

                    this.endRequest();
                    if (this.trendChart != null) {
                        this.trendChart.clearRecords();
                        this.trendChart = null;
                        this.pageState[1] = 0;
                    }

                    this.hideLoading();
                    // Steps back through pageHistory. For example, quote then trend gives entries
                    // [4, 6] with shift 0 and length 2. Slot 0 holds 4, so the quote is reopened.
                    // Shift becomes -2, and the quote's own push then lands again in slot 0.
                    if (this.trackHistory && this.historyShift + this.historyLength >= 2) {
                        this.previousPage = this.pageHistory[(this.historyShift + this.historyLength - 2) % this.pageHistory.length];
                        this.historyShift -= 2;
                        if (this.previousPage != 4 && this.previousPage != 5) {
                            if (this.previousPage != 6 && this.previousPage != 7) {
                                if (this.previousPage == 8 || this.previousPage == 9) {
                                    this.switchPage(2);
                                }
                            } else {
                                this.switchPage(1);
                            }
                        } else {
                            this.switchPage(0);
                        }

                        return;
                    }

                    // Without usable history, the trend page is replaced by a freshly requested
                    // quote page; both branches do this whatever the favourites count.
                    if (MainCanvas.favorites.size() > 0) {
                        this.closePage();
                        this.pageKind = 0;
                        this.quoteView = null;
                        this.openPage();
                        return;
                    }

                    if (MainCanvas.favorites.size() <= 0) {
                        this.closePage();
                        this.pageKind = 0;
                        this.quoteView = null;
                        this.openPage();
                        return;
                    }
                } else if (cmd == 1) {
                    this.setMode((byte)3);
                }
                break;
            // K-line page; all keys, including its pop-up menu, are handled in handleKlineKey.
            case 8:
            case 9:
                this.handleKlineKey(cmd);
                return;
            // K-line options menu. Back returns to the displayed chart (mode 9).
            case 10:
                this.navigate(cmd, this.klineMenuItems.length);
                if (cmd != 1 && cmd != 7 && cmd != 15) {
                    if (cmd == 2) {
                        this.setMode((byte)9);
                    }
                } else {
                    // Cursor 2 to 4 minus pageOffset gives pages 0 to 2. viewMode is 10 here, so
                    // switchPage does not subtract again.
                    if (this.cursor >= this.pageOffset && this.cursor <= 4) {
                        this.switchPage(this.cursor - this.pageOffset);
                        return;
                    }

                    if (this.cursor == 0) {
                        this.setMode((byte)13);
                        return;
                    }

                    if (this.cursor == 1) {
                        this.setMode((byte)14);
                        return;
                    }

                    if (this.cursor == 5) {
                        this.closePage();
                        this.setMode((byte)12);
                        return;
                    }

                    if (this.cursor == 6) {
                        this.closePage();
                        this.setMode((byte)1);
                        return;
                    }

                    // The last entry leaves the K-line page. It releases the chart and then
                    // follows the same history-or-quote rule as back on the trend page.
                    if (this.cursor == 7) {
                        this.endRequest();
                        if (this.klineChart != null) {
                            this.klineChart.release();
                            this.klineChart = null;
                            this.pageState[2] = 0;
                        }

                        this.hideLoading();
                        if (this.trackHistory && this.historyShift + this.historyLength >= 2) {
                            this.previousPage = this.pageHistory[(this.historyShift + this.historyLength - 2) % this.pageHistory.length];
                            this.historyShift -= 2;
                            if (this.previousPage != 4 && this.previousPage != 5) {
                                if (this.previousPage != 6 && this.previousPage != 7) {
                                    if (this.previousPage == 8 || this.previousPage == 9) {
                                        this.switchPage(2);
                                    }
                                } else {
                                    this.switchPage(1);
                                }
                            } else {
                                this.switchPage(0);
                            }

                            return;
                        }

                        if (MainCanvas.favorites.size() > 0) {
                            this.closePage();
                            this.pageKind = 0;
                            this.quoteView = null;
                            this.openPage();
                            return;
                        }

                        if (MainCanvas.favorites.size() <= 0) {
                            this.closePage();
                            this.pageKind = 0;
                            this.quoteView = null;
                            this.openPage();
                            return;
                        }
                    }
                }
                break;
            // News browser. Back while the browser is still loading, when it was opened from the
            // watchlist row menu, abandons it and returns to the list.
            case 11:
            case 12:
                if (cmd == 2 && this.newsBrowser.requestPending && this.previousMode == 18) {
                    this.endRequest();
                    this.setMode((byte)17);
                    this.newsBrowser = null;
                    return;
                }

                if (this.newsBrowser != null) {
                    this.newsBrowser.handleKey(cmd);
                }

                // After the browser has handled the key, a back request from it leaves news for
                // the watchlist refresh or the search entry.
                if (this.newsBrowser.backRequested == 1) {
                    if (MainCanvas.favorites.size() > 0) {
                        this.setMode((byte)16);
                        this.clearNews();
                        return;
                    }

                    if (MainCanvas.favorites.size() <= 0) {
                        this.setMode((byte)1);
                        this.clearNews();
                        return;
                    }
                }
                break;
            // Indicator menu. The cursor from navigate is kept as indicatorIndex; back resets it
            // to 0.
            case 13:
                this.indicatorIndex = (byte)this.navigate(cmd, this.indicatorItems.length);
                if (cmd != 1 && cmd != 7 && cmd != 15) {
                    if (cmd == 2) {
                        this.indicatorIndex = 0;
                        this.setMode((byte)10);
                    }
                    return;
                }

                this.klineChart.setMode(this.indicatorIndex);
                this.setMode((byte)9);
                return;
            // Period menu. Choosing a period replaces the chart with a new one for that period and
            // marks it live. Mode 8 then requests its bars; no history entry is pushed.
            case 14:
                this.navigate(cmd, this.periodItems.length);
                if (cmd != 1 && cmd != 7 && cmd != 15) {
                    if (cmd == 2) {
                        this.setMode((byte)10);
                    }

                    return;
                }

                this.periodIndex = (byte)this.cursor;
                this.closePage();
                this.klineChart = new StockChartPanel(this.periodIndex);
                this.pageState[2] = 1;
                this.pageKind = 2;
                this.setMode((byte)8);
                return;
            // Notice screen. The keys it accepts depend on which notice code is showing.
            case 15:
                switch(noticeCode) {
                    case 110:
                        this.handleResult(cmd);
                        return;
                    case 111:
                        this.handleError(cmd);
                        return;
                    default:
                        return;
                }
            // Watchlist while its data is loading. Back cancels a sort refresh and returns to the
            // old list; otherwise it leaves to main state 2.
            case 16:
                if (cmd == 2) {
                    this.endRequest();
                    if (this.sortApplied) {
                        this.sortApplied = false;
                        this.hideLoading();
                        this.setMode((byte)17);
                    } else {
                        mainScreen.changeState((byte)2);
                    }

                    return;
                }
                break;
            // Watchlist shown. Back during an automatic refresh only stops that refresh and hides
            // its loading screen.
            case 17:
                if (cmd == 2 && this.autoRefreshing) {
                    this.endRequest();
                    this.loadingScreen.visible = false;
                    return;
                }

                if (cmd == 1) {
                    this.setMode((byte)18);
                    return;
                }

                if (cmd == 2) {
                    this.setMode((byte)20);
                    return;
                }

                // Movement keys go to the list view, and selectedRow follows its absolute index so
                // later menu choices map to the right row.
                if (cmd != 7 && cmd != 15) {
                    if (this.watchList != null) {
                        this.watchList.onKey(cmd);
                        this.selectedRow = this.watchList.getAbsoluteIndex();
                    }
                } else {
                    // Rows from 2 upward are favourites, so row 5 opens watchCodes[3], using the
                    // row's own text as the name.
                    if (this.selectedRow >= 2) {
                        this.pageKind = 0;
                        this.stockPair[1] = this.watchCodes[this.selectedRow - 2];
                        this.stockPair[0] = this.watchList.getItem(this.selectedRow).text;
                        this.quoteView = null;
                        this.openPage();
                        return;
                    }

                    // Index rows open the market state (21) with index 0 for row 0 and index 4 for
                    // row 1, on tab 0.
                    switch(this.selectedRow) {
                        case 0:
                            MainCanvas.marketIndex = 0;
                            MainCanvas.marketTab = 0;
                            MainCanvas.marketRequested = true;
                            mainScreen.changeState((byte)21);
                            return;
                        case 1:
                            MainCanvas.marketIndex = 4;
                            MainCanvas.marketTab = 0;
                            MainCanvas.marketRequested = true;
                            mainScreen.changeState((byte)21);
                            return;
                        default:
                            return;
                    }
                }
                break;
            // Row menu. Index rows use indexMenuItems and stock rows use watchMenuItems, each with
            // its own cursor meanings.
            case 18:
                if (cmd == 1 || cmd == 7 || cmd == 15) {
                    if (this.selectedRow < 2) {
                        if (this.selectedRow == 0) {
                            MainCanvas.marketIndex = 0;
                        } else {
                            MainCanvas.marketIndex = 4;
                        }

                        if (this.cursor == 5) {
                            mainScreen.changeState((byte)2);
                            return;
                        }

                        if (this.cursor == 0) {
                            this.setMode((byte)1);
                            return;
                        }

                        // The remaining cursor values 1 to 4 select market tabs 0 to 3; for
                        // example, cursor 3 opens tab 2.
                        MainCanvas.marketTab = (byte)(this.cursor - 1);
                        MainCanvas.marketRequested = true;
                        mainScreen.changeState((byte)21);
                        return;
                    }

                    if (this.cursor == 0) {
                        this.setMode((byte)1);
                        return;
                    }

                    // Deletes the highlighted favourite. With selectedRow 4 it removes
                    // favourites[2] and list row 4, writes the store and rebuilds watchCodes so
                    // that the rows and codes stay aligned.
                    if (this.cursor == 1) {
                        this.selectedRow = this.watchList.getAbsoluteIndex();
                        int index = this.selectedRow - 2;
                        if (index < MainCanvas.favorites.size() && index >= 0) {
                            MainCanvas.favorites.removeElementAt(index);
                            this.watchList.removeItem(index + 2);
                            saveStocks();
                            this.loadWatchCodes();
                        }

                        this.setMode((byte)17);
                        return;
                    }

                    // Cursor 2, 3 and 4 set pageKind to 0, 1 and 2, copy the row's code and name,
                    // and open that page.
                    if (this.cursor == 2) {
                        this.pageKind = 0;
                        this.stockPair[1] = this.watchCodes[this.selectedRow - 2];
                        this.stockPair[0] = this.watchList.getItem(this.selectedRow).text;
                        this.openPage();
                        return;
                    }

                    if (this.cursor == 3) {
                        this.pageKind = 1;
                        this.stockPair[1] = this.watchCodes[this.selectedRow - 2];
                        this.stockPair[0] = this.watchList.getItem(this.selectedRow).text;
                        this.openPage();
                        return;
                    }

                    if (this.cursor == 4) {
                        this.pageKind = 2;
                        this.stockPair[1] = this.watchCodes[this.selectedRow - 2];
                        this.stockPair[0] = this.watchList.getItem(this.selectedRow).text;
                        this.openPage();
                        return;
                    }

                    if (this.cursor == 5) {
                        if (MainCanvas.favorites.size() > 0) {
                            this.closePage();
                            this.stockPair[1] = this.watchCodes[this.selectedRow - 2];
                            this.stockPair[0] = this.watchList.getItem(this.selectedRow).text;
                            this.setMode((byte)12);
                            return;
                        }
                    } else if (this.cursor == 6) {
                        if (this.requestThread == null) {
                            mainScreen.changeState((byte)2);
                        }

                        this.endRequest();
                        this.hideLoading();
                        mainScreen.pause();
                    }

                    return;
                }

                if (cmd == 2) {
                    this.setMode((byte)17);
                    return;
                }

                // Movement keys are bounded by the length of whichever menu matches the row type.
                if (this.selectedRow < 2) {
                    this.navigate(cmd, this.indexMenuItems.length);
                    return;
                }

                this.navigate(cmd, this.watchMenuItems.length);
                return;
            // Digit entry screen, handled entirely by handleDigit.
            case 19:
                this.handleDigit(cmd);
                return;
            // Sort menu. Moving the cursor updates sortIndex straight away; back resets it to 0
            // and returns to the list.
            case 20:
                if (cmd != 1 && cmd != 7 && cmd != 15) {
                    if (cmd == 2) {
                        this.sortIndex = 0;
                        this.setMode((byte)17);
                        return;
                    }

                    this.sortIndex = (byte)this.navigate(cmd, this.sortItems.length);
                    return;
                }

                // Confirming with favourites sets sortApplied and re-enters mode 16, so the list
                // is requested again and makeRow rebuilds every row with the chosen column. If the
                // cursor never moved, the sort falls back to index 0.
                if (MainCanvas.favorites.size() > 0) {
                    this.sortApplied = true;
                    if (!this.cursorMoved) {
                        this.sortIndex = 0;
                    }

                    this.setMode((byte)16);
                    this.cursorMoved = false;
                    return;
                }
                break;
            // Menu for one search or recent result; stockPair was already filled in mode 2.
            case 30:
                if (cmd != 1 && cmd != 7 && cmd != 15) {
                    if (cmd == 2) {
                        this.setMode(this.previousMode);
                        return;
                    }

                    this.navigate(cmd, this.historyMenuItems.length);
                    return;
                }

                if (this.cursor == 0) {
                    this.setMode((byte)1);
                    return;
                }

                // Same add-to-favourites path as cursor 0 in mode 3.
                if (this.cursor == 1) {
                    this.handleBack();
                    this.setMode((byte)26);
                    this.handleDigit((byte)1);
                    return;
                }

                if (this.cursor == 2) {
                    this.pageKind = 0;
                    this.openPage();
                    return;
                }

                if (this.cursor == 3) {
                    this.pageKind = 1;
                    this.openPage();
                    return;
                }

                if (this.cursor == 4) {
                    this.pageKind = 2;
                    this.openPage();
                    return;
                }

                if (this.cursor == 5) {
                    this.closePage();
                    this.setMode((byte)12);
                    return;
                }

                if (this.cursor == 6) {
                    if (this.requestThread == null) {
                        mainScreen.changeState((byte)2);
                    }

                    this.endRequest();
                    this.hideLoading();
                    mainScreen.pause();
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Copies search result index into stockPair; index must be below searchResults.length.
     */
    private void selectPair(int index) {
        this.stockPair[1] = this.searchResults[index][1];
        this.stockPair[0] = this.searchResults[index][0];
    }

    /**
     * Builds the page chosen by pageKind only when its object is null, so calling it for a page
     * that is already open does nothing. With tracking on it pushes 4, 6 or 8 before entering the
     * mode that sends the request.
     */
    private void openPage() {
        switch(this.pageKind) {
            case 0:
                if (this.quoteView == null) {
                    if (this.trackHistory) {
                        this.pageHistory[(this.historyShift + this.historyLength) % this.pageHistory.length] = 4;
                        ++this.historyLength;
                    }

                    this.quoteView = this.buildQuoteView();
                    this.panel.setTopLeftLabel(this.stockMenuItems[0]);
                    this.pageState[0] = 1;
                    this.setMode((byte)4);
                }
                break;
            case 1:
                if (this.trendChart == null) {
                    if (this.trackHistory) {
                        this.pageHistory[(this.historyShift + this.historyLength) % this.pageHistory.length] = 6;
                        ++this.historyLength;
                    }

                    this.trendChart = new TrendChart(false);
                    this.pageState[1] = 1;
                    this.setMode((byte)6);
                }
                break;
            case 2:
                if (this.klineChart == null) {
                    if (this.trackHistory) {
                        this.pageHistory[(this.historyShift + this.historyLength) % this.pageHistory.length] = 8;
                        ++this.historyLength;
                    }

                    this.klineChart = new StockChartPanel(this.periodIndex);
                    this.pageState[2] = 1;
                    this.setMode((byte)8);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Digit entry and submit. Key 1, 7 or 15 submits the code in stockPair[1] (not the typed
     * buffer), key 2 deletes a character or leaves, and codes 10 to 19 append digits.
     */
    private void handleDigit(byte key) {
        if (key != 1 && key != 7 && key != 15) {
            if (key == 2) {
                this.errorVisible = 0;
                if (!this.typing) {
                    this.endRequest();
                    this.hideLoading();
                    this.inputBuffer = new StringBuffer();
                    this.setMode((byte)18);
                    return;
                }

                this.typing = true;
                this.panel.setBottomLabels(null, this.titles[6]);
                // When one character or none is left, back clears the buffer and ends typing, so
                // the next back leaves the screen.
                if (this.inputBuffer.length() <= 1) {
                    this.inputBuffer.delete(0, this.inputBuffer.length());
                    this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                    this.typing = false;
                    return;
                }

                this.inputBuffer = this.inputBuffer.deleteCharAt(this.inputBuffer.length() - 1);
            } else if (key >= 10 && key <= 19) {
                this.errorVisible = 0;
                this.typing = true;
                this.panel.setBottomLabels(commandLabels[1], this.titles[6]);
                // Codes 10 to 19 append digits 0 to 9. With "60051" and code 17 the buffer becomes
                // "600517", and further digits are ignored at six characters.
                if (this.inputBuffer.length() < 6) {
                    this.inputBuffer.append(key - 10);
                }
            }

            return;
        }

        String code = this.stockPair[1];
        int length = this.stockPair[1].length();
        // Only a six-character code is submitted. Shorter codes raise error 0; longer ones only
        // end typing.
        if (length == 6) {
            if (MainCanvas.favorites.size() > 0) {
                this.loadWatchCodes();

                // A code already in favourites raises error 1 and returns to the watchlist refresh
                // without sending anything.
                for(int i = 0; i < this.watchCodes.length; ++i) {
                    if (code.equals(this.watchCodes[i])) {
                        this.setError((byte)1);
                        this.inputBuffer = new StringBuffer();
                        this.errorVisible = 1;
                        this.setMode((byte)16);
                        this.typing = false;
                        return;
                    }
                }
            }

            // Request type 2 asks the server to add the code; onAddResult handles the reply.
            if (this.requestThread == null) {
                this.showLoading();
                this.createRequest((byte)2);
                this.createStockRecord();
                this.stockRecord.code = this.stockPair[1];
                this.requestThread.request = this.stockRecord;
                this.stockRecord = null;
                this.requestThread.start();
            }
        } else if (length < 6) {
            this.setError((byte)0);
            this.errorVisible = 1;
            this.inputBuffer = new StringBuffer();
        }

        this.typing = false;
    }

    /**
     * Rebuilds watchCount and watchCodes from element [0] of each favourites pair. It must run
     * after every change to favourites, because rows map to codes by position.
     */
    private void loadWatchCodes() {
        this.watchCount = (short)MainCanvas.favorites.size();
        this.watchCodes = new String[this.watchCount];

        for(int i = 0; i < MainCanvas.favorites.size(); ++i) {
            this.watchCodes[i] = ((String[])MainCanvas.favorites.elementAt(i))[0];
        }

    }

    /**
     * Shows page 0, 1 or 2. From mode 3 the argument is the menu cursor, so 2 is subtracted first;
     * for example, 3 becomes the trend. A page whose flag is 0 is rebuilt, recorded and reloaded
     * (modes 4, 6, 8). A live page is only redisplayed (5, 7, 9).
     */
    private void switchPage(int page) {
        int index = page;
        if (viewMode == 3) {
            index = page - 2;
        }

        switch(index) {
            case 0:
                if (this.pageState[0] == 0) {
                    this.closePage();
                    if (this.quoteView == null) {
                        this.quoteView = this.buildQuoteView();
                        this.panel.setTopLeftLabel(this.stockMenuItems[0]);
                        this.pageState[0] = 1;
                    }

                    if (this.trackHistory) {
                        this.pageHistory[(this.historyShift + this.historyLength) % this.pageHistory.length] = 4;
                        ++this.historyLength;
                    }

                    this.setMode((byte)4);
                } else {
                    this.setMode((byte)5);
                }

                this.pageKind = 0;
                return;
            case 1:
                if (this.pageState[1] == 0) {
                    this.closePage();
                    if (this.trendChart == null) {
                        this.trendChart = new TrendChart(false);
                        this.pageState[1] = 1;
                    }

                    if (this.trackHistory) {
                        this.pageHistory[(this.historyShift + this.historyLength) % this.pageHistory.length] = 6;
                        ++this.historyLength;
                    }

                    this.setMode((byte)6);
                } else {
                    this.setMode((byte)7);
                }

                this.pageKind = 1;
                return;
            case 2:
                if (this.pageState[2] == 0) {
                    this.closePage();
                    if (this.klineChart == null) {
                        this.klineChart = new StockChartPanel(this.periodIndex);
                        this.pageState[2] = 1;
                    }

                    if (this.trackHistory) {
                        this.pageHistory[(this.historyShift + this.historyLength) % this.pageHistory.length] = 8;
                        ++this.historyLength;
                    }

                    this.setMode((byte)8);
                } else {
                    this.setMode((byte)9);
                }

                this.pageKind = 2;
                break;
            default:
                break;
        }

    }

    /**
     * Releases only the first live page found in pageState order (quote, then trend, then K-line),
     * then ends any request and drops the pending record. With no live page it does nothing.
     */
    private void closePage() {
        boolean found = false;
        int open = 0;

        for(int i = 0; i < this.pageState.length; ++i) {
            if (this.pageState[i] == 1) {
                found = true;
                open = i;
                break;
            }
        }

        if (found) {
            switch(open) {
                case 0:
                    if (this.quoteView != null) {
                        this.quoteView.clearItems();
                        this.quoteView = null;
                        this.pageState[0] = 0;
                    }
                    break;
                case 1:
                    if (this.trendChart != null) {
                        this.trendChart.clearRecords();
                        this.trendChart = null;
                        this.pageState[1] = 0;
                    }
                    break;
                case 2:
                    if (this.klineChart != null) {
                        this.klineChart.release();
                        this.klineChart = null;
                        this.pageState[2] = 0;
                    }
                    break;
                default:
                    break;
            }

            this.endRequest();
            if (this.stockRecord != null) {
                this.stockRecord = null;
            }
        }

    }

    /**
     * Keys for the K-line page. Key 2 toggles the chart's pop-up menu, and key 1 hides it and
     * opens the options menu. While the menu is visible, up and down move through it with
     * wrap-around, and select runs the chosen entry by replaying chart keys.
     */
    private void handleKlineKey(byte keyCode) {
        if (keyCode == 2) {
            // When handleBack() consumes key 2 the menu is not toggled.
            if (this.handleBack()) {
                return;
            }

            this.klineChart.selectedMenu = 0;
            this.klineChart.menuVisible = !this.klineChart.menuVisible;
        }

        if (keyCode == 1) {
            this.klineChart.menuVisible = false;
            this.klineChart.selectedMenu = 0;
            this.setMode((byte)10);
        }

        if (this.klineChart.menuVisible) {
            if (keyCode == 3 || keyCode == 12) {
                --this.klineChart.selectedMenu;
                // Moving up from entry 0 wraps to the last entry of StockChartPanel.menuLabels.
                if (this.klineChart.selectedMenu < 0) {
                    this.klineChart.selectedMenu = StockChartPanel.menuLabels.length - 1;
                }

                return;
            }

            if (keyCode == 4 || keyCode == 18) {
                ++this.klineChart.selectedMenu;
                // Moving down past the last entry wraps to 0.
                if (this.klineChart.selectedMenu > StockChartPanel.menuLabels.length - 1) {
                    this.klineChart.selectedMenu = 0;
                }

                return;
            }

            if (keyCode == 7 || keyCode == 15) {
                // toolbar buttons replay the matching arrow keys on the chart
                switch(this.klineChart.selectedMenu) {
                    case 0:
                        // The menu is hidden for the nested call so that key 3 skips the menu
                        // block and reaches the chart, and is then shown again.
                        this.klineChart.menuVisible = false;
                        this.handleKlineKey((byte)3);
                        this.klineChart.menuVisible = true;
                        return;
                    case 1:
                        this.klineChart.menuVisible = false;
                        this.handleKlineKey((byte)4);
                        this.klineChart.menuVisible = true;
                        return;
                    case 2:
                        // Repeats key 5 once per visible bar. The menu stays visible, but only
                        // keys 3, 4, 7, 12, 15 and 18 are caught by it, so 5 reaches the chart.
                        for(int i = 0; i < this.klineChart.visibleCount; ++i) {
                            this.handleKlineKey((byte)5);
                        }

                        return;
                    case 3:
                        // Pages back by visibleCount steps while offset is positive. At offset 0
                        // it only moves the cursor back to the first bar; for example, cursor 7
                        // takes seven steps.
                        if (this.klineChart.offset > 0) {
                            for(int i = 0; i < this.klineChart.visibleCount; ++i) {
                                this.handleKlineKey((byte)6);
                            }

                            return;
                        }

                        if (this.klineChart.offset == 0 && this.klineChart.cursorIndex > 0) {
                            for(int i = 0; i < this.klineChart.cursorIndex; ++i) {
                                this.handleKlineKey((byte)6);
                            }
                        }

                        return;
                    default:
                        break;
                }
            }
        }

        // Every key not returned above reaches the chart, including 1 and 2, and select keys while
        // the menu is hidden.
        if (this.klineChart != null) {
            this.klineChart.handleKey(keyCode);
        }

    }

    /**
     * Handles the reply to request type 2. It acts only when a request exists and the main canvas
     * reports it is due. On addStatus 1 it inserts code and name at the front of favourites and
     * adds a row to the list; on any other status it shows notice 110.
     */
    public void onAddResult() {
        if (this.requestThread != null && mainScreen.isDue()) {
            DataRecord data;
            if ((data = this.getCurrentData()) != null) {
                if (data.addStatus == 1) {
                    String[] pair = new String[2];
                    pair[0] = this.stockPair[1];
                    pair[1] = data.addName;
                    MainCanvas.favorites.insertElementAt(pair, 0);
                    this.loadWatchCodes();
                    ListCell item = this.makeRow(pair[1], data.addPrice, data.addChangePercent, data.addVolume, data.addCurrentHand, data.addAmount, data.addVolumeRatio, data.addAmplitude);
                    // With no rows yet, the new row becomes the only one, without the index rows.
                    if (this.watchList.items == null) {
                        this.watchList.items = new ListCell[1];
                        this.watchList.items[0] = item;
                    } else {
                        // the new stock goes right after the two index rows
                        ListCell[] oldItems = this.watchList.items;
                        // Grows the array by one. For example, [I0, I1, A, B] becomes [I0, I1,
                        // new, A, B], which matches favourites, where the new pair is now at index
                        // 0.
                        this.watchList.items = new ListCell[oldItems.length + 1];
                        this.watchList.items[2] = item;
                        this.watchList.items[0] = oldItems[0];
                        this.watchList.items[1] = oldItems[1];

                        for(int i = 2; i < oldItems.length; ++i) {
                            this.watchList.items[i + 1] = oldItems[i];
                        }
                    }

                    this.watchList.layout();
                    // The store is written straight away, so the addition survives a restart.
                    saveStocks();
                    this.inputBuffer = new StringBuffer();
                    this.endRequest();
                    this.hideLoading();
                    // Tracked screens go through a full list refresh (mode 16) and switch tracking
                    // off; the plain watchlist just shows the updated rows.
                    if (this.trackHistory) {
                        this.setMode((byte)16);
                        this.trackHistory = false;
                        this.quoteView = null;
                        return;
                    }

                    this.setMode((byte)17);
                    this.quoteView = null;
                    return;
                }

                this.endRequest();
                this.hideLoading();
                this.noticeCode = 110;
                this.setMode((byte)15);
            }
        }
    }

    /**
     * Writes all favourites to record 1 of the store. The count comes first as a UTF string, then
     * code and name as UTF strings for each pair; loadStocks reads this same layout. I/O and store
     * errors are ignored, and the store is always closed in finally.
     */
    public static void saveStocks() {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("ZXSTOCK_DB", true);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            boolean hasData = false;
            int size = MainCanvas.favorites.size();
            out.writeUTF(String.valueOf(size));
            // hasData is set for an empty list as well as inside the loop, so the record is
            // written in every case that reaches here; clearing all favourites stores a count of
            // "0".
            if (size == 0) {
                hasData = true;
            }

            for(int i = 0; i < size; ++i) {
                String[] pair = (String[])MainCanvas.favorites.elementAt(i);
                out.writeUTF(pair[0]);
                out.writeUTF(pair[1]);
                hasData = true;
            }

            if (hasData) {
                out.flush();
                byte[] data = bytes.toByteArray();

                // setRecord fails with InvalidRecordIDException while record 1 does not exist yet.
                // addRecord then creates it, and RMS gives the first record of a store ID 1.
                try {
                    store.setRecord(1, data, 0, data.length);
                } catch (InvalidRecordIDException e) {
                    store.addRecord(data, 0, data.length);
                }
            }

            out.close();
            bytes.close();
        } catch (IOException e) {
            return;
        } catch (RecordStoreException e) {
            return;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            }

        }

    }

    /**
     * Appends the pairs stored in record 1 to MainCanvas.favorites, without clearing it first. For
     * example, a record of "2", code1, name1, code2, name2 adds two pairs. Nothing is read from an
     * empty store, and errors end the load with whatever was already appended.
     */
    public static void loadStocks() {
        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore("ZXSTOCK_DB", true);
            if (store.getNumRecords() != 0) {
                ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream in = new DataInputStream(bytes);
                int count = Integer.parseInt(in.readUTF());

                for(int i = 0; i < count; ++i) {
                    String code = in.readUTF();
                    String name = in.readUTF();
                    if (name == null || code == null) {
                        break;
                    }

                    String[] pair = new String[2];
                    pair[0] = code;
                    pair[1] = name;
                    MainCanvas.favorites.addElement(pair);
                }

                in.close();
                bytes.close();
            }
        } catch (IOException e) {
            return;
        } catch (RecordStoreException e) {
            return;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            }

        }

    }

    /**
     * Rebuilds the code snapshot and requests quotes for it; mode 16 calls this every time it is
     * entered.
     */
    public void refreshWatchList() {
        MainCanvas.favorites.size();
        this.loadWatchCodes();
        this.requestWatchList();
    }

    /**
     * Sends request type 1 with every favourite code, unless a request is already running;
     * onWatchListData receives the reply.
     */
    private void requestWatchList() {
        if (this.requestThread == null) {
            this.showLoading();
            this.createRequest((byte)1);
            this.createStockRecord();
            this.stockRecord.count = this.watchCount;
            this.stockRecord.codes = this.watchCodes;
            this.requestThread.request = this.stockRecord;
            this.stockRecord = null;
            this.requestThread.start();
        }

    }

    /**
     * Builds watchRows, two index rows plus stockCount favourite rows, from the watchlist reply.
     * The reply is expected to list prices in the same order as favourites.
     */
    public void onWatchListData() {
        DataRecord data;
        if ((data = this.getCurrentData()) == null) {
            return;
        }

        short count = data.stockCount;
        this.indexValues = data.indexValues;
        this.watchRows = new ListCell[count + 2];
        // Rows are built the same way whatever the mode.
        if (this.viewMode == 17) {
            this.fillIndexRows(this.watchRows, count, data.prices, data.changePercents, data.volumes, data.currentHands, data.amounts, data.volumeRatios, data.amplitudes);
        } else {
            this.fillIndexRows(this.watchRows, count, data.prices, data.changePercents, data.volumes, data.currentHands, data.amounts, data.volumeRatios, data.amplitudes);
        }

        // Before the list is first shown, setItems is used and the mode switches to 17. During a
        // refresh already in mode 17, the array is swapped in place and the mode is left alone.
        if (this.viewMode != 17) {
            this.watchList.setItems(this.watchRows);
        } else {
            this.watchList.items = this.watchRows;
        }

        this.endRequest();
        this.hideLoading();
        mainScreen.pause();
        if (this.viewMode != 17) {
            this.setMode((byte)17);
        }

    }

    /**
     * A search with no results stays on the entry screen with error 2 visible. Otherwise the
     * result pairs fill the mode-2 list.
     */
    public void onSearchResult() {
        DataRecord data;
        if ((data = this.getCurrentData()) == null) {
            return;
        }

        if (data.resultCount <= 0) {
            this.inputBuffer = new StringBuffer();
            this.errorIndex = 2;
            this.errorVisible = 1;
            this.hideLoading();
            this.endRequest();
        } else {
            this.setPairs(data.results);
            this.hideLoading();
            this.setMode((byte)2);
        }

    }

    /**
     * Rows 0 and 1 show the two index values, with the change divided by 100 before formatting;
     * for example, 1234 becomes 12 through integer division. Rows 2 and up pair each favourite's
     * name with its data at the same position, so count must not exceed the favourites size.
     */
    private void fillIndexRows(ListCell[] cells, int count, int[] prices, int[] changePercents, long[] volumes, int[] currentHands, long[] amounts, short[] volumeRatios, int[] amplitudes) {
        String[] names = new String[count];

        for(int i = 0; i < count; ++i) {
            names[i] = ((String[])MainCanvas.favorites.elementAt(i))[1];
        }

        cells[0] = new ListCell("\u6caa\u6307", PriceFormat.formatAmount(this.indexValues[0]), PriceFormat.formatAmount(this.indexValues[1] / 100) + '%');
        cells[0].setColors(16711680, PriceFormat.compareColor(this.indexValues[1], 0L));
        cells[1] = new ListCell("\u6df1\u6307", PriceFormat.formatAmount(this.indexValues[2]), PriceFormat.formatAmount(this.indexValues[3] / 100) + '%');
        cells[1].setColors(16711680, PriceFormat.compareColor(this.indexValues[3], 0L));

        for(int i = 2; i < count + 2; ++i) {
            cells[i] = this.makeRow(names[i - 2], prices[i - 2], changePercents[i - 2], volumes[i - 2], currentHands[i - 2], amounts[i - 2], volumeRatios[i - 2], amplitudes[i - 2]);
        }

    }

    /**
     * Builds one list row with the name, the price and a third column chosen by sortIndex. Only
     * the change-percent column is coloured by sign against 0; an out-of-range sortIndex returns
     * null.
     */
    private ListCell makeRow(String name, int price, int changePercent, long volume, int currentHand, long amount, short volumeRatio, int amplitude) {
        ListCell row = null;
        switch(this.sortIndex) {
            case 0:
                row = new ListCell(name, PriceFormat.formatAmount(price), PriceFormat.formatAmount(changePercent) + '%');
                row.setColors(16711680, PriceFormat.compareColor(changePercent, 0L));
                break;
            case 1:
                row = new ListCell(name, PriceFormat.formatAmount(price), PriceFormat.formatCompact(volume));
                row.setColors(16711680, 16777215);
                break;
            case 2:
                row = new ListCell(name, PriceFormat.formatAmount(price), String.valueOf(currentHand));
                row.setColors(16711680, 16777215);
                break;
            case 3:
                row = new ListCell(name, PriceFormat.formatAmount(price), PriceFormat.formatCompact(amount));
                row.setColors(16711680, 16777215);
                break;
            case 4:
                row = new ListCell(name, PriceFormat.formatAmount(price), PriceFormat.formatAmount(volumeRatio));
                row.setColors(16711680, 5308240);
                break;
            case 5:
                row = new ListCell(name, PriceFormat.formatAmount(price), PriceFormat.formatAmount(amplitude) + '%');
                row.setColors(16711680, 16777215);
                break;
            default:
                break;
        }

        return row;
    }

    /**
     * Fills historyItems from the first recentCount recent stocks as "name-code" strings. The
     * array is empty when nothing has been viewed.
     */
    private void buildList() {
        this.historyItems = new String[mainScreen.recentCount];
        if (this.historyItems.length > 0) {
            for(int i = 0; i < this.historyItems.length; ++i) {
                this.historyItems[i] = mainScreen.recentStocks[i][0] + "-" + mainScreen.recentStocks[i][1];
            }
        }

    }

    /**
     * Clears the screen, draws the soft-key bar and labels, then draws the view for the current
     * mode. Top labels are drawn again last because some views change the title while painting.
     */
    public void paint(Graphics g) {
        int top;
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        SoftKeyBar.paintBottomBar(g);
        this.panel.paintTopLabels(g);
        this.panel.paintBottomLabels(g);
        switch(viewMode) {
            case 1:
                // Entry screen: a prompt row, then an input bar of height topMargin one row lower,
                // with the typed text and any visible error below it.
                top = topMargin + 2;
                g.setColor(16777215);
                g.drawString("\u8bf7\u8f93\u5165\u80a1\u7968\u4ee3\u7801\u6216\u540d\u79f0\uff1a", 0, top, 20);
                g.setColor(1088720);
                g.fillRect(0, top + this.rowHeight, MainCanvas.screenWidth, topMargin);
                if (this.inputBuffer != null && this.inputBuffer.length() > 0) {
                    g.setColor(16777215);
                    g.drawString(this.inputBuffer.toString(), 1, top + this.rowHeight + 1, 20);
                }

                // The message is looked up each paint while errorIndex is set; errorText keeps the
                // last one after errorIndex is reset.
                if (this.errorIndex >= 0) {
                    this.errorText = this.inputErrors[this.errorIndex];
                }

                if (this.errorText != null && this.errorVisible == 1) {
                    g.setColor(16711680);
                    g.drawString(this.errorText, 1, top + this.rowHeight + 1 + topMargin, 20);
                }
                break;
            case 2:
                if (this.historyItems != null && this.historyItems.length > 0) {
                    this.paintList(this.historyItems, this.ROW, this.itemStart, 1, this.historyItems.length, g, 0);
                }
                break;
            case 3:
                if (this.stockMenuItems != null) {
                    this.paintList(this.stockMenuItems, this.ROW, this.itemStart, 1, this.stockMenuItems.length, g, 0);
                }
                break;
            case 4:
            case 5:
                if (this.quoteView != null) {
                    this.quoteView.paint(g);
                }
                break;
            case 6:
            case 7:
                if (this.trendChart != null) {
                    this.trendChart.paint(g);
                }
                break;
            case 8:
            case 9:
                if (this.klineChart != null) {
                    this.klineChart.paint(g);
                }
                break;
            case 10:
                if (this.klineMenuItems != null) {
                    this.paintList(this.klineMenuItems, this.ROW, this.itemStart, 1, this.klineMenuItems.length, g, 0);
                }
                break;
            case 11:
            case 12:
                if (this.newsBrowser != null) {
                    this.panel.setTopLeftLabel(this.newsTitle);
                    this.newsBrowser.paint(g);
                }
                break;
            case 13:
                if (this.indicatorItems != null) {
                    this.paintList(this.indicatorItems, this.ROW, this.itemStart, 1, this.indicatorItems.length, g, 0);
                }
                break;
            case 14:
                if (this.periodItems != null) {
                    this.paintList(this.periodItems, this.ROW, this.itemStart, 1, this.periodItems.length, g, 0);
                }
                break;
            // Each notice line is centred by (screenWidth - text width) / 2; for example, a
            // 100-pixel line on a 176-pixel screen starts at x 38. Anchor 20 is TOP | LEFT. This
            // case returns early after repainting the title.
            case 15:
                switch(noticeCode) {
                    case 110:
                    case 111:
                    case 112:
                        if (this.noticeText != null) {
                            g.setColor(16711680);
                            for(int i = 0; i < this.noticeText.length; ++i) {
                                g.drawString(this.noticeText[i], (MainCanvas.screenWidth - smallFont.stringWidth(this.noticeText[i])) / 2, listTop + 2 + i * this.rowHeight, 20);
                            }
                        }

                        this.panel.paintTopLabels(g);
                        return;
                    default:
                        this.panel.paintTopLabels(g);
                        return;
                }
            case 17:
                if (this.watchList != null) {
                    this.watchList.paint(g);
                }
                break;
            case 18:
                // The row menu follows the selected row's type, matching the navigation bounds
                // used in handleInput.
                if (this.selectedRow < 2) {
                    this.paintList(this.indexMenuItems, this.ROW, this.itemStart, 1, this.indexMenuItems.length, g, 0);
                } else {
                    this.paintList(this.watchMenuItems, this.ROW, this.itemStart, 1, this.watchMenuItems.length, g, 0);
                }
                break;
            // Digit entry screen; the same layout as mode 1, but placed from listTop and
            // fontHeight.
            case 19:
                top = listTop + 2;
                g.setColor(16777215);
                g.drawString("\u8bf7\u8f93\u5165\u80a1\u7968\u4ee3\u7801\u6216\u540d\u79f0\uff1a", 1, top, 20);
                g.setColor(1088720);
                g.fillRect(0, top + fontHeight, MainCanvas.screenWidth, topMargin);
                if (this.inputBuffer != null && this.inputBuffer.length() > 0) {
                    g.setColor(16777215);
                    g.drawString(this.inputBuffer.toString(), 1, top + fontHeight + 1, 20);
                }

                if (this.errorIndex >= 0) {
                    this.errorText = this.inputErrors[this.errorIndex];
                }

                if (this.errorText != null && this.errorVisible == 1) {
                    g.setColor(16711680);
                    g.drawString(this.errorText, 1, top + fontHeight + 1 + topMargin, 20);
                }
                break;
            case 20:
                this.panel.setTopLeftLabel(this.indicatorTitle);
                this.paintList(this.sortItems, this.ROW, this.itemStart, 1, this.sortItems.length, g, 0);
                break;
            case 30:
                this.paintList(this.historyMenuItems, this.ROW, this.itemStart, 1, this.historyMenuItems.length, g, 0);
                break;
            default:
                break;
        }

        this.panel.paintTopLabels(g);
    }

    /**
     * Keeps the search pairs and builds the "first-second" strings for the mode-2 list from them.
     */
    private void setPairs(String[][] pairs) {
        this.historyItems = new String[pairs.length];
        this.searchResults = pairs;
        if (this.historyItems.length > 0) {
            for(int i = 0; i < this.historyItems.length; ++i) {
                this.historyItems[i] = pairs[i][0] + "-" + pairs[i][1];
            }
        }

    }

    /**
     * Index must be below inputErrors.length, because errorFlags has that size.
     */
    private void setError(byte index) {
        this.errorIndex = index;
        this.errorFlags[this.errorIndex] = 1;
    }

    /**
     * Sends request type 7 for stockPair[1] unless a request is already running; updateQuote
     * receives the reply.
     */
    public void requestQuote() {
        if (this.requestThread == null) {
            this.showLoading();
            this.createRequest((byte)7);
            this.createStockRecord();
            this.stockRecord.quoteCode = this.stockPair[1];
            this.requestThread.request = this.stockRecord;
            this.stockRecord = null;
            this.requestThread.start();
        }

    }

    /**
     * Creates a table with one row per quoteLabels entry, all showing emptyValue until data
     * arrives. Rows 5 to 14 get the extra column for order-book volume.
     */
    private QuoteListView buildQuoteView() {
        ListCell[] items = new ListCell[this.quoteLabels.length];
        items[0] = new ListCell(this.quoteLabels[0], emptyValue);
        items[1] = new ListCell(this.quoteLabels[1], emptyValue);
        items[2] = new ListCell(this.quoteLabels[2], emptyValue);
        items[3] = new ListCell(this.quoteLabels[3], emptyValue);
        items[4] = new ListCell(this.quoteLabels[4], emptyValue);
        items[5] = new ListCell(this.quoteLabels[5], emptyValue, emptyValue);
        items[6] = new ListCell(this.quoteLabels[6], emptyValue, emptyValue);
        items[7] = new ListCell(this.quoteLabels[7], emptyValue, emptyValue);
        items[8] = new ListCell(this.quoteLabels[8], emptyValue, emptyValue);
        items[9] = new ListCell(this.quoteLabels[9], emptyValue, emptyValue);
        items[10] = new ListCell(this.quoteLabels[10], emptyValue, emptyValue);
        items[11] = new ListCell(this.quoteLabels[11], emptyValue, emptyValue);
        items[12] = new ListCell(this.quoteLabels[12], emptyValue, emptyValue);
        items[13] = new ListCell(this.quoteLabels[13], emptyValue, emptyValue);
        items[14] = new ListCell(this.quoteLabels[14], emptyValue, emptyValue);
        items[15] = new ListCell(this.quoteLabels[15], emptyValue);
        items[16] = new ListCell(this.quoteLabels[16], emptyValue);
        items[17] = new ListCell(this.quoteLabels[17], emptyValue);
        items[18] = new ListCell(this.quoteLabels[18], emptyValue);
        items[19] = new ListCell(this.quoteLabels[19], emptyValue);
        items[20] = new ListCell(this.quoteLabels[20], emptyValue);
        items[21] = new ListCell(this.quoteLabels[21], emptyValue);
        items[22] = new ListCell(this.quoteLabels[22], emptyValue);
        QuoteListView view = new QuoteListView();
        view.setItems(items);
        return view;
    }

    /**
     * Fills the quote table from the reply and switches to mode 5. Most prices are coloured by
     * comparing them with the previous close; the volume ratio is compared with 1.
     */
    public void updateQuote() {
        DataRecord data;
        if ((data = this.getCurrentData()) == null) {
            return;
        }

        // A failed quote clears all pages and shows notice 110, unless the quote is already shown
        // in mode 5, where the old values stay.
        if (data.quoteStatus != 1) {
            if (viewMode != 5) {
                this.resetState();
                this.noticeCode = 110;
                this.setMode((byte)15);
            }
        } else {
            int levelColor = 16777040;
            this.quoteView.getItem(0).subText = PriceFormat.formatAmount(data.lastPrice);
            this.quoteView.getItem(0).fgColor = PriceFormat.compareColor(data.lastPrice, data.prevClose);
            this.quoteView.getItem(1).subText = PriceFormat.formatAmount(data.avgPrice);
            this.quoteView.getItem(2).subText = PriceFormat.formatAmount(data.highPrice);
            this.quoteView.getItem(2).fgColor = PriceFormat.compareColor(data.highPrice, data.prevClose);
            this.quoteView.getItem(3).subText = PriceFormat.formatAmount(data.lowPrice);
            this.quoteView.getItem(3).fgColor = PriceFormat.compareColor(data.lowPrice, data.prevClose);
            this.quoteView.getItem(4).subText = PriceFormat.formatCompact(data.turnover);
            this.quoteView.getItem(4).fgColor = levelColor;
            this.quoteView.getItem(5).subText = PriceFormat.formatAmount(data.sell5Price);
            this.quoteView.getItem(5).extraText = String.valueOf(data.sell5Volume);
            this.quoteView.getItem(5).setColors(PriceFormat.compareColor(data.sell5Price, data.prevClose), levelColor);
            this.quoteView.getItem(6).subText = PriceFormat.formatAmount(data.sell4Price);
            this.quoteView.getItem(6).extraText = String.valueOf(data.sell4Volume);
            this.quoteView.getItem(6).setColors(PriceFormat.compareColor(data.sell4Price, data.prevClose), levelColor);
            this.quoteView.getItem(7).subText = PriceFormat.formatAmount(data.sell3Price);
            this.quoteView.getItem(7).extraText = String.valueOf(data.sell3Volume);
            this.quoteView.getItem(7).setColors(PriceFormat.compareColor(data.sell3Price, data.prevClose), levelColor);
            this.quoteView.getItem(8).subText = PriceFormat.formatAmount(data.sell2Price);
            this.quoteView.getItem(8).extraText = String.valueOf(data.sell2Volume);
            this.quoteView.getItem(8).setColors(PriceFormat.compareColor(data.sell2Price, data.prevClose), levelColor);
            this.quoteView.getItem(9).subText = PriceFormat.formatAmount(data.sell1Price);
            this.quoteView.getItem(9).extraText = String.valueOf(data.sell1Volume);
            this.quoteView.getItem(9).setColors(PriceFormat.compareColor(data.sell1Price, data.prevClose), levelColor);
            this.quoteView.getItem(10).subText = PriceFormat.formatAmount(data.buy1Price);
            this.quoteView.getItem(10).extraText = String.valueOf(data.buy1Volume);
            this.quoteView.getItem(10).setColors(PriceFormat.compareColor(data.buy1Price, data.prevClose), levelColor);
            this.quoteView.getItem(11).subText = PriceFormat.formatAmount(data.buy2Price);
            this.quoteView.getItem(11).extraText = String.valueOf(data.buy2Volume);
            this.quoteView.getItem(11).setColors(PriceFormat.compareColor(data.buy2Price, data.prevClose), levelColor);
            this.quoteView.getItem(12).subText = PriceFormat.formatAmount(data.buy3Price);
            this.quoteView.getItem(12).extraText = String.valueOf(data.buy3Volume);
            this.quoteView.getItem(12).setColors(PriceFormat.compareColor(data.buy3Price, data.prevClose), levelColor);
            this.quoteView.getItem(13).subText = PriceFormat.formatAmount(data.buy4Price);
            this.quoteView.getItem(13).extraText = String.valueOf(data.buy4Volume);
            this.quoteView.getItem(13).setColors(PriceFormat.compareColor(data.buy4Price, data.prevClose), levelColor);
            this.quoteView.getItem(14).subText = PriceFormat.formatAmount(data.buy5Price);
            this.quoteView.getItem(14).extraText = String.valueOf(data.buy5Volume);
            this.quoteView.getItem(14).setColors(PriceFormat.compareColor(data.buy5Price, data.prevClose), levelColor);
            this.quoteView.getItem(15).subText = PriceFormat.formatAmount(data.changePercent) + '%';
            this.quoteView.getItem(15).fgColor = PriceFormat.compareColor(data.changePercent, 0L);
            this.quoteView.getItem(16).subText = PriceFormat.formatAmount(data.changeAmount);
            this.quoteView.getItem(16).fgColor = PriceFormat.compareColor(data.changePercent, 0L);
            this.quoteView.getItem(17).subText = String.valueOf(data.currentHand);
            this.quoteView.getItem(18).subText = String.valueOf(data.totalHand);
            this.quoteView.getItem(19).subText = PriceFormat.formatAmount(data.openPrice);
            this.quoteView.getItem(19).fgColor = PriceFormat.compareColor(data.openPrice, data.prevClose);
            this.quoteView.getItem(20).subText = PriceFormat.formatAmount(data.prevClose);
            this.quoteView.getItem(21).subText = PriceFormat.formatAmount(data.amplitude) + '%';
            this.quoteView.getItem(22).subText = PriceFormat.formatAmount(data.volumeRatio);
            this.quoteView.getItem(22).fgColor = PriceFormat.compareColor(data.volumeRatio, 1L);
            this.stockPair[0] = data.stockName;
            this.panel.setTopLeftLabel(this.stockPair[0] + '-' + this.klineMenuItems[2]);
            String name = this.stockPair[0];
            String code = this.stockPair[1];
            // recently viewed stocks, newest first, at most 20
            if (mainScreen.recentCount >= 20) {
                // With 20 entries, slots 0 to 18 move to 1 to 19 and the oldest entry falls off.
                // Below 20, for example with 3 entries, the count becomes 4 and slots 0 to 2 move
                // to 1 to 3. Either way the current stock lands in slot 0.
                System.arraycopy(mainScreen.recentStocks, 0, mainScreen.recentStocks, 1, 19);
                mainScreen.recentStocks[0] = new String[2];
                mainScreen.recentStocks[0][1] = code;
                mainScreen.recentStocks[0][0] = name;
            } else {
                ++mainScreen.recentCount;
                System.arraycopy(mainScreen.recentStocks, 0, mainScreen.recentStocks, 1, mainScreen.recentCount - 1);
                mainScreen.recentStocks[0] = new String[2];
                mainScreen.recentStocks[0][1] = code;
                mainScreen.recentStocks[0][0] = name;
            }

            // historyItems is rebuilt so that the results list shows the updated recent stocks.
            this.buildList();
            this.endRequest();
            this.hideLoading();
            this.setMode((byte)5);
        }
    }

    /**
     * Handles the full intraday reply. An empty reply shows notice 111 and a failed status notice
     * 110; otherwise each point becomes an IndicatorValue and the chart shows them in mode 7. Any
     * exception while building the points also ends in notice 110.
     */
    public void onTrendData() {
        try {
            DataRecord data;
            if ((data = this.getCurrentData()) == null) {
                return;
            }

            // isEmpty already clears every page and request when it returns true.
            if (this.isEmpty(data.trendCount)) {
                this.noticeCode = 111;
                this.setMode((byte)15);
                return;
            }

            if (data.trendStatus == 0) {
                this.resetState();
                this.noticeCode = 110;
                this.setMode((byte)15);
                return;
            }

            IndicatorValue[] points = new IndicatorValue[data.trendCount];
            this.trendChart.previousClose = data.trendBase;

            for(int i = 0; i < points.length; ++i) {
                points[i] = new IndicatorValue(data.trendTimes[i], data.trendPrices[i], data.trendAverages[i], data.trendHands[i], data.trendAmounts[i]);
            }

            this.trendChart.setRecords(points);
            this.endRequest();
            this.hideLoading();
            this.setMode((byte)7);
        } catch (Exception e) {
            this.resetState();
            this.noticeCode = 110;
            this.setMode((byte)15);
        }

    }

    /**
     * Handles a trend refresh: only the last point of the reply is appended to the chart. An empty
     * or failed reply just stops loading and keeps the current chart.
     */
    public void onTrendUpdate() {
        DataRecord data;
        if ((data = this.getCurrentData()) == null) {
            return;
        }

        short count = data.trendCount;
        if (!this.isEmpty(count) && data.trendStatus != 0) {
            IndicatorValue point = new IndicatorValue(data.trendTimes[count - 1], data.trendPrices[count - 1], data.trendAverages[count - 1], data.trendHands[count - 1], data.trendAmounts[count - 1]);
            this.trendChart.addRecord(point);
            this.endRequest();
            this.hideLoading();
            this.setMode((byte)7);
        } else {
            this.endRequest();
            this.hideLoading();
            mainScreen.pause();
        }

    }

    /**
     * Sends request type 9 for visibleCount + 1 bars of the chosen period; for example,
     * periodIndex 2 sends 30. The time anchor comes from the chart's last bar when klineRefresh is
     * 1, otherwise from MainCanvas.lastUpdateTime.
     */
    public void requestKline() {
        if (this.requestThread == null) {
            this.showLoading();
            byte[] periodMap = new byte[]{5, 15, 30, 60, 24};
            long time;
            if (this.klineRefresh == 1) {
                time = this.klineChart.lastTime();
            } else {
                time = MainCanvas.lastUpdateTime;
            }

            this.createRequest((byte)9);
            this.createStockRecord();
            this.stockRecord.klineCode = this.stockPair[1];
            this.stockRecord.klineCount = this.klineChart.visibleCount + 1;
            this.stockRecord.klineTime = time;
            this.stockRecord.klinePeriod = periodMap[this.periodIndex];
            this.requestThread.request = this.stockRecord;
            this.stockRecord = null;
            this.requestThread.start();
        }

    }

    /**
     * Handles a K-line reply: empty gives notice 111, a failed status notice 110. Otherwise the
     * bars are appended with appendBars, the chart's atEnd is cleared and mode 9 is shown.
     */
    public void onKlineData() {
        DataRecord data;
        if ((data = this.getCurrentData()) == null) {
            return;
        }

        if (this.isEmpty(data.klineCount)) {
            this.noticeCode = 111;
            this.setMode((byte)15);
            return;
        }

        if (data.klineStatus == 0) {
            this.resetState();
            this.noticeCode = 110;
            this.setMode((byte)15);
            return;
        }

        KlinePoint[] points = new KlinePoint[data.klineCount];

        for(int i = 0; i < points.length; ++i) {
            points[i] = new KlinePoint(data.klineTimes[i], data.klineOpens[i], data.klineHighs[i], data.klineLows[i], data.klineCloses[i], data.klineVolumes[i], data.klineAmounts[i]);
        }

        this.klineChart.appendBars(points);
        this.klineChart.atEnd = false;
        this.endRequest();
        this.hideLoading();
        this.klineRefresh = 0;
        this.setMode((byte)9);
    }

    /**
     * Handles a K-line refresh by prepending the returned bars. An empty or failed reply only
     * stops loading and keeps the current chart.
     */
    public void onKlineUpdate() {
        DataRecord data;
        if ((data = this.getCurrentData()) == null) {
            return;
        }

        if (!this.isEmpty(data.klineCount) && data.klineStatus != 0) {
            KlinePoint[] points = new KlinePoint[data.klineCount];

            for(int i = 0; i < points.length; ++i) {
                points[i] = new KlinePoint(data.klineTimes[i], data.klineOpens[i], data.klineHighs[i], data.klineLows[i], data.klineCloses[i], data.klineVolumes[i], data.klineAmounts[i]);
            }

            this.klineChart.prependBars(points);
            this.endRequest();
            this.hideLoading();
            this.setMode((byte)9);
        } else {
            this.endRequest();
            this.hideLoading();
            mainScreen.pause();
        }

    }

    /**
     * Treats zero or negative counts as empty. As a side effect it clears every page and request
     * before returning true.
     */
    private boolean isEmpty(int count) {
        if (count <= 0) {
            this.resetState();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ends any request, releases the quote, trend and K-line views and replaces pageState with
     * all-zero flags, so the next page switch rebuilds from scratch.
     */
    private void resetState() {
        this.endRequest();
        this.hideLoading();
        this.clearQuoteView();
        this.clearChart();
        this.clearKline();
        this.pageKind = 0;
        this.pageState = new byte[4];
    }

    /**
     * On the failure notice, key 1 or 7 leaves for main state 2 and clears the notice code.
     */
    public void handleResult(byte key) {
        if (key == 1 || key == 7) {
            mainScreen.changeState((byte)2);
            super.noticeCode = 0;
        }
    }

    /**
     * Same exit for the no-data notice.
     */
    public void handleError(byte key) {
        if (key == 1 || key == 7) {
            mainScreen.changeState((byte)2);
            super.noticeCode = 0;
        }
    }

    /**
     * Seeds the name with a space so titles that join stockPair[0] never show "null" before a name
     * is known.
     */
    private void initPair() {
        if (this.stockPair != null) {
            this.stockPair[0] = " ";
        }

    }

    /**
     * The only place viewMode changes. It saves the old mode in previousMode for back navigation,
     * prepares labels and state for the new mode, starts the request for modes 4, 6, 8 and 16, and
     * ends with mainScreen.pause().
     */
    private void setMode(byte mode) {
        this.previousMode = this.viewMode;
        this.viewMode = mode;
        switch(this.viewMode) {
            case 1:
                this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                this.panel.setTopLeftLabel("\u4e2a\u80a1\u884c\u60c5");
                this.inputBuffer = new StringBuffer();
                break;
            case 2:
                this.inputBuffer = new StringBuffer();
                this.panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                this.panel.setTopLeftLabel(this.titles[1]);
                this.handleBack();
                this.resetCursor();
                break;
            case 3:
                this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                this.panel.setTopLeftLabel(this.titles[2]);
                this.resetCursor();
                break;
            case 4:
                this.panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                this.panel.setTopLeftLabel(this.stockPair[0] + this.stockPair[1] + '-' + this.klineMenuItems[2]);
                this.requestQuote();
                break;
            case 5:
                this.panel.setTopLeftLabel(this.stockPair[0] + this.stockPair[1] + '-' + this.klineMenuItems[2]);
                this.panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                break;
            case 6:
                this.panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                this.panel.setTopLeftLabel(this.stockPair[0] + this.stockPair[1] + '-' + this.klineMenuItems[3]);
                // Request type 8 asks for 240 intraday points for stockPair[1] at
                // MainCanvas.lastUpdateTime; onTrendData receives the reply.
                if (this.requestThread == null) {
                    this.showLoading();
                    this.createRequest((byte)8);
                    this.createStockRecord();
                    this.stockRecord.trendCode = this.stockPair[1];
                    this.stockRecord.trendTime = MainCanvas.lastUpdateTime;
                    this.stockRecord.trendCount = 240;
                    this.requestThread.request = this.stockRecord;
                    this.stockRecord = null;
                    this.requestThread.start();
                }
                break;
            case 7:
                this.panel.setTopLeftLabel(this.stockPair[0] + this.stockPair[1] + '-' + this.klineMenuItems[3]);
                this.panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                break;
            case 8:
                this.panel.setBottomLabels(commandLabels[0], commandLabels[5]);
                this.panel.setTopLeftLabel(this.stockPair[0] + this.stockPair[1] + '-' + this.klineMenuItems[4]);
                this.requestKline();
                break;
            case 9:
                this.panel.setTopLeftLabel(this.stockPair[0] + this.stockPair[1] + '-' + this.klineMenuItems[4]);
                this.panel.setBottomLabels(commandLabels[0], commandLabels[5]);
                break;
            case 10:
                this.resetCursor();
                this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                this.panel.setTopLeftLabel(this.titles[2]);
                break;
            case 11:
            case 12:
                // A browser is built only when none exists and a code is set. closePage first
                // releases any detail page, so only one heavy view is kept.
                if (this.newsBrowser == null && this.stockPair[1] != null) {
                    this.closePage();
                    this.pageKind = 0;
                    String[] header = {"\u4e2a\u80a1\u8d44\u8baf", null};
                    StringBuffer url;
                    (url = new StringBuffer("http://quotes.example/stock/fnewslist.aspx?zqdm=")).append(this.stockPair[1]);
                    this.newsBrowser = new WmlBrowser(smallFont, mainScreen, header, url.toString());
                }
                break;
            case 13:
                this.resetCursor();
                this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                this.panel.setTopLeftLabel(this.stockPair[0] + '-' + this.titles[3]);
                break;
            case 14:
                this.resetCursor();
                this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                this.panel.setTopLeftLabel(this.stockPair[0] + '-' + this.titles[4]);
                break;
            case 15:
                this.panel.setTopLeftLabel(this.serverMessages[0]);
                this.panel.setBottomLabels(commandLabels[1], null);
                this.noticeText = new String[1];
                // time of day as HHmm, taken from the update timestamp
                int time = Integer.parseInt(String.valueOf(MainCanvas.lastUpdateTime).substring(8));
                switch(this.noticeCode) {
                    case 110:
                        this.noticeText[0] = this.serverMessages[1];
                        mainScreen.pause();
                        return;
                    case 111:
                        // Treats 900 to 930 inclusive as the window that uses the wrapped
                        // serverMessages[5]; for example, 915 qualifies and 931 does not.
                        if (time <= 930 && time >= 900) {
                            this.noticeText = null;
                            this.noticeText = TextWrapper.wrapText(this.serverMessages[5], smallFont, MainCanvas.screenWidth - 10, MainCanvas.screenWidth - 10);
                            mainScreen.pause();
                            return;
                        }

                        this.noticeText[0] = this.serverMessages[2];
                        mainScreen.pause();
                        return;
                    default:
                        mainScreen.pause();
                        return;
                }
            // Entering this mode always requests the whole watchlist again.
            case 16:
                this.refreshWatchList();
                break;
            case 17:
                this.panel.setBottomLabels(commandLabels[0], commandLabels[3]);
                this.panel.setTopLeftLabel("\u6211\u7684\u81ea\u9009\u80a1-" + this.sortItems[this.sortIndex]);
                // The selection goes back to the first row each time the list is shown.
                this.selectedRow = 0;
                this.watchList.selectedIndex = 0;
                break;
            case 18:
                this.prepareMenu();
                break;
            case 19:
                this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                this.panel.setTopLeftLabel("\u4e2a\u80a1\u884c\u60c5");
                this.inputBuffer = new StringBuffer();
                break;
            case 20:
                this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                this.panel.setTopLeftLabel(this.titles[5]);
                this.resetCursor();
                break;
            case 30:
                this.prepareMenu();
                break;
            default:
                break;
        }

        mainScreen.pause();
    }

    /**
     * Shared setup for the two row menus: confirm and back labels and the cursor moved to the top.
     */
    private void prepareMenu() {
        this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
        this.resetCursor();
    }

    /**
     * Releases the quote table's rows and drops the view, but leaves pageState alone.
     */
    public void clearQuoteView() {
        if (this.quoteView != null) {
            this.quoteView.clearItems();
            this.quoteView = null;
        }

    }

    /**
     * Releases the trend chart's data and drops the reference.
     */
    public void clearChart() {
        if (this.trendChart != null) {
            this.trendChart.clearRecords();
        }

        this.trendChart = null;
    }

    /**
     * Releases the K-line chart and drops the reference.
     */
    public void clearKline() {
        if (this.klineChart != null) {
            this.klineChart.release();
        }

        this.klineChart = null;
    }

    /**
     * Releases the news browser and drops it, so the next news mode builds a new one.
     */
    public void clearNews() {
        if (this.newsBrowser != null) {
            this.newsBrowser.release();
        }

        this.newsBrowser = null;
    }

    /**
     * Replaces the canvas with a native form whose field holds up to 10 characters, pre-filled
     * from inputBuffer. Key events pending on the canvas are cleared so they do not fire when it
     * returns; commandAction handles the form's buttons.
     */
    public final void showQueryForm() {
        this.queryForm = new Form("\u4e2a\u80a1\u67e5\u8be2");
        this.queryField = new TextField("\u8bf7\u8f93\u5165\u4ee3\u7801\u6216\u4e2d\u6587\u540d\u6216\u62fc\u97f3\u9996\u5b57\u6bcd:", "", 10, TextField.ANY);
        this.queryField.setString(this.inputBuffer.toString());
        this.queryForm.append(this.queryField);
        this.queryForm.addCommand(new Command("\u786e\u5b9a", Command.OK, 1));
        this.queryForm.addCommand(new Command("\u8fd4\u56de", Command.BACK, 1));
        this.queryForm.setCommandListener(this);
        Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(this.queryForm);
        mainScreen.clearKeyEvent();
    }

    /**
     * The == checks match because the labels given to the Commands and the strings compared here
     * are the same literals, which Java interns. OK with non-empty text stores the keyword and
     * sets searchPending; OK with empty text leaves the form open; Back clears the input.
     */
    public final void commandAction(Command command, Displayable displayable) {
        String label = command.getLabel();
        this.errorVisible = 0;
        if (label == "\u786e\u5b9a") {
            if (!this.queryField.getString().equals("")) {
                this.keyword = this.queryField.getString();
                this.closeQueryForm();
                this.searchPending = true;
                this.inputBuffer = this.inputBuffer.delete(0, this.inputBuffer.length());
                this.inputBuffer.append(this.keyword);
                this.panel.setBottomLabels(commandLabels[4], commandLabels[2]);
                return;
            }
        } else if (label == "\u8fd4\u56de") {
            this.inputBuffer = this.inputBuffer.delete(0, this.inputBuffer.length());
            this.keyword = null;
            this.closeQueryForm();
        }

    }

    /**
     * Returns the display to the main canvas and drops the form.
     */
    public final void closeQueryForm() {
        this.queryForm = null;
        Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(mainScreen);
    }
}
