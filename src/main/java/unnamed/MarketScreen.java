/*
 * Runs a market-index screen as a byte state machine held in viewMode. State 0 is the index list
 * and state 1 the function menu. The four data views come in pairs: quote table (2/3), minute
 * chart (4/5), K-line chart (6/7) and history table (11/12). There is also a chart submenu (8),
 * indicator and period lists (9, 10) and a notice (13). handleKey moves between states only
 * through setState, which sets titles and soft-key labels and, in states 2, 4, 6 and 11, starts a
 * request on requestThread from a filled stockRecord; the fill and append methods then copy
 * getCurrentData() into the view and switch to its display state. loadedFlags, indexed by tab,
 * records which views exist, a failed or empty response clears every view and shows a notice, and
 * paint draws whatever viewMode selects.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MarketScreen extends BaseListScreen {
    /**
     * Quote rows built from quoteColumns by buildList and filled by fillQuote; null until the
     * quote tab is opened and again after teardown.
     */
    public QuoteListView quoteTable;
    /**
     * Nine rows built from klineColumns; fillHistory writes one record at a time and scrolling in
     * states 11/12 asks for the next one.
     */
    public QuoteListView historyTable;
    /**
     * Candlestick chart for the current periodIndex; rebuilt whenever a new period is chosen in
     * state 10.
     */
    public StockChartPanel lineChart;
    /**
     * Intraday chart; fillMinute loads the full series and appendMinute adds the newest point.
     */
    public TrendChart minuteChart;

    // 固定指数名称和代码
    public String[] indexNames = {"上证指数", "上证A股", "上证B股", "上证180", "深证成指", "成份A指", "成份B指", "深证100", "上证50", "深证综指"};
    /**
     * Parallel to indexNames: selectedIndex picks the display name from one and the code sent in
     * every request from the other.
     */
    public String[] indexCodes = {"000001", "000002", "000003", "000010", "399001", "399002", "399003", "399004", "000016", "399106"};

    // 菜单名称
    public String[] marketMenu = {"大盘行情", "大盘分时", "大盘K线", "大盘历史", commandLabels[6]};
    /**
     * Entries 0 and 1 open the indicator and period lists; entries 2 to 6 map to tabs 0 to 4 after
     * subtracting tabOffset, so "返回" becomes tab 4, the exit case of selectTab.
     */
    public String[] subMenu = {"技术指标", "大盘周期", "大盘行情", "大盘分时", "大盘K线", "大盘历史", "返回"};
    /**
     * setState reads these by index: 0 index list, 1 quote, 2 K-line, 3 minute, 4 history, 5 menu,
     * 6 indicator, 7 period.
     */
    public String[] titles = {"大盘指数选择", "大盘行情", "大盘K线", "大盘分时", "大盘历史", "大盘功能选项", "技术指标", "大盘周期"};

    /**
     * Rows of historyTable; fillHistory writes getItem(0) to getItem(8) in exactly this order.
     */
    public String[] klineColumns = {"时间", "开盘", "最高", "最低", "收盘", "成交量", "成交额", "涨跌", "涨幅"};
    public String[] indicatorNames = {"1 VOL", "2 MACD", "3 KDJ"};
    /**
     * Parallel to periodTypes in startKlineFetch, so the two arrays must keep the same length and
     * order.
     */
    public String[] periodNames = {"1 五分钟", "2 十五分钟", "3 三十分钟", "4 六十分钟", "5 日线"};
    /**
     * fillQuote writes getItem(0) to getItem(11) by these positions, so reordering this array
     * mislabels the values.
     */
    public String[] quoteColumns = {"名称", "最新指数", "成交金额", "涨跌", "涨幅", "总手", "量比",
            "震幅", "开盘", "昨收", "最高", "最低"};

    // 状态
    public byte selectedIndex;               // 当前选中的指数
    /**
     * Slot n belongs to tab n; 1 means that view object exists and a later selectTab shows it
     * without a new request. Resets replace the whole array rather than clearing slots.
     */
    public byte[] loadedFlags = new byte[4];           // 加载标志（行情/分时/K线/历史）
    /**
     * Tab that state 0 opens after an index is chosen. State 8 overwrites it with the submenu
     * position less tabOffset, which can be negative or 4, so state 0 clamps anything outside 0 to
     * 3 back to 0.
     */
    private byte tabIndex;                        // 当前显示的标签索引
    /**
     * Number of submenu entries ahead of the tab entries; the cursor minus this value is the tab
     * number.
     */
    private byte tabOffset = 2;                   // 子菜单偏移
    private byte indicatorIndex;
    /**
     * Default 4 selects periodTypes[4], which sends 24 in startKlineFetch.
     */
    public byte periodIndex = 4;           // 日线
    /**
     * When 1, startKlineFetch starts from lineChart.lastTime() instead of
     * MainCanvas.lastUpdateTime; fillKline and appendKline set it back to 0.
     */
    public byte refreshFlag;                 // 刷新标志
    /**
     * Time sent with every history request; each successful fillHistory replaces it with the
     * returned record time so the next scroll continues from there.
     */
    private long timestamp = MainCanvas.lastUpdateTime;

    // 从指数选择界面开始
    public MarketScreen(Font font, MainCanvas mainCanvas) {
        // mainScreen must be set before setState, because setState ends by calling
        // mainScreen.pause().
        mainScreen = mainCanvas;
        initLayout();
        // panel must exist before setState, which writes its top and bottom labels.
        panel = new SoftKeyBar();
        setState((byte) 0);   // 指数选择界面
    }

    /*** 带选中指数和标签索引的构造
     * @param selectedIdx 选中的指数索引
     * @param tabIdx  标签索引
     */
    public MarketScreen(Font font, MainCanvas mainCanvas, byte selectedIdx, int tabIdx) {
        mainScreen = mainCanvas;
        initLayout();
        panel = new SoftKeyBar();
        selectedIndex = selectedIdx;
        // All views are null at this point, so each case builds its view, sets its flag and enters
        // the request state of that tab. For tabIdx outside 0 to 3 no view is built and setState
        // is not called. The tabIndex field is not set here and stays at its default.
        switch (tabIdx) {
            case 0:
                if (quoteTable == null) {
                    quoteTable = buildList(quoteColumns);
                    loadedFlags[0] = 1;
                    setState((byte) 2);
                }
                break;
            case 1:
                if (minuteChart == null) {
                    minuteChart = new TrendChart(true);
                    loadedFlags[1] = 1;
                    setState((byte) 4);
                }
                break;
            case 2:
                if (lineChart == null) {
                    lineChart = new StockChartPanel(periodIndex);
                    loadedFlags[2] = 1;
                    setState((byte) 6);
                }
                break;
            case 3:
                if (historyTable == null) {
                    historyTable = buildList(klineColumns);
                    loadedFlags[3] = 1;
                    setState((byte) 11);
                }
        }
    }

    /**
     * Each state pair shares one branch: the first state of a pair is entered to send a request
     * and the second only displays, but both react to keys the same way.
     */
    public void handleKey(byte keyCode) {
        switch (viewMode) {
            case 0:
                // Cursor stays within indexNames; key 1 opens the function menu and key 7 or 15
                // opens the remembered tab for the highlighted index.
                navigate(keyCode, indexNames.length);
                if (keyCode == 1) {
                    setState((byte) 1);
                } else if (keyCode == 15 || keyCode == 7) {
                    // Stored before the tab is opened because setState builds titles and requests
                    // from selectedIndex.
                    selectedIndex = (byte) cursor;
                    if (tabIndex < 0 || tabIndex > 3) {
                        tabIndex = 0;
                    }
                    // A view that still exists is left as is: only selectedIndex changes and
                    // viewMode stays 0.
                    switch (tabIndex) {
                        case 0:
                            if (quoteTable == null) {
                                quoteTable = buildList(quoteColumns);
                                loadedFlags[0] = 1;
                                setState((byte) 2);
                            }
                            break;
                        case 1:
                            if (minuteChart == null) {
                                minuteChart = new TrendChart(true);
                                loadedFlags[1] = 1;
                                setState((byte) 4);
                            }
                            break;
                        case 2:
                            if (lineChart == null) {
                                lineChart = new StockChartPanel(periodIndex);
                                loadedFlags[2] = 1;
                                setState((byte) 6);
                            }
                            break;
                        case 3:
                            if (historyTable == null) {
                                historyTable = buildList(klineColumns);
                                loadedFlags[3] = 1;
                                setState((byte) 11);
                            }
                    }
                } else if (keyCode == 2) {
                    // Key 2 leaves this screen; the main canvas is switched to its state 2.
                    mainScreen.changeState((byte) 2);
                }
                break;
            case 1:
                // Cursor 0 to 3 opens a tab and cursor 4 reaches the exit case of selectTab.
                navigate(keyCode, marketMenu.length);
                if (keyCode == 1 || keyCode == 7 || keyCode == 15) {
                    selectTab(cursor);
                } else if (keyCode == 2) {
                    // Going back re-enters previousMode, which setState stored when the menu was
                    // opened. If that was a request state such as 2, the request is sent again.
                    panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                    setState(previousMode);
                }
                break;
            case 2:
            case 3:
                // The table sees every key first, including 1 and 2, before this branch reacts to
                // them.
                if (quoteTable != null) {
                    quoteTable.onKey(keyCode);
                }
                if (keyCode == 2) {
                    // handleBack gets the first chance at key 2; only when it returns false is the
                    // view torn down.
                    if (!handleBack()) {
                        // Stops the request, drops the table and clears flag 0 so that the next
                        // visit to this tab builds and fetches a fresh table.
                        endRequest();
                        if (quoteTable != null) {
                            quoteTable.clearItems();
                            quoteTable = null;
                            loadedFlags[0] = 0;
                        }
                        hideLoading();
                        setState((byte) 0);
                    }
                } else if (keyCode == 1) {
                    setState((byte) 1);
                }
                break;
            case 4:
            case 5:
                if (minuteChart != null) {
                    minuteChart.handleKey(keyCode);
                }
                if (keyCode == 2) {
                    if (!handleBack()) {
                        // With a point selected on the minute chart, the first key 2 only clears
                        // that selection and a second one leaves.
                        if (minuteChart != null && minuteChart.hasSelection) {
                            minuteChart.hasSelection = false;
                        } else {
                            endRequest();
                            if (minuteChart != null) {
                                minuteChart.clearRecords();
                                minuteChart = null;
                                loadedFlags[1] = 0;
                            }
                            hideLoading();
                            setState((byte) 0);
                        }
                    }
                } else if (keyCode == 1) {
                    setState((byte) 1);
                }
                break;
            case 6:
            case 7:
                // All chart keys, including back and menu, go through handleChartKey.
                handleChartKey(keyCode);
                break;
            case 8:
                // Example: cursor 3 ("大盘分时") gives tabIndex 1, the minute tab. Cursors 0 and 1
                // give -2 and -1, which the branch below treats as the two list entries.
                tabIndex = (byte) (navigate(keyCode, subMenu.length) - tabOffset);
                if (keyCode == 1 || keyCode == 7 || keyCode == 15) {
                    if (tabIndex >= 0) {
                        // cursor - tabOffset runs from 0 to 4 here; 4 is the exit entry.
                        selectTab(cursor - tabOffset);
                    } else {
                        switch (cursor) {
                            case 0:
                                setState((byte) 9);
                                break;
                            case 1:
                                setState((byte) 10);
                        }
                    }
                } else if (keyCode == 2) {
                    setState((byte) 7);
                }
                break;
            case 9:
                // The list position is kept in indicatorIndex and applied only when confirmed.
                indicatorIndex = (byte) navigate(keyCode, indicatorNames.length);
                if (keyCode == 1 || keyCode == 7) {
                    // Only the drawing mode of the existing chart changes; periodIndex and loaded
                    // bars stay as they are.
                    lineChart.setMode(indicatorIndex);
                    setState((byte) 7);
                } else if (keyCode == 2) {
                    // Leaving the indicator list keeps the period.
                    indicatorIndex = 0;
                    setState((byte) 8);
                }
                break;
            case 10:
                navigate(keyCode, periodNames.length);
                if (keyCode == 1 || keyCode == 7) {
                    // A new period needs new bars, so the first loaded view is freed and a fresh
                    // chart is built for this period. State 6 then fetches its bars and tabIndex
                    // is set to 2 so state 0 would reopen the K-line tab.
                    periodIndex = (byte) cursor;
                    releaseLoaded();
                    lineChart = new StockChartPanel(periodIndex);
                    loadedFlags[2] = 1;
                    tabIndex = 2;
                    setState((byte) 6);
                } else if (keyCode == 2) {
                    setState((byte) 8);
                }
                break;
            case 11:
            case 12:
                if (keyCode == 2) {
                    if (!handleBack()) {
                        endRequest();
                        if (historyTable != null) {
                            historyTable.clearItems();
                            historyTable = null;
                            loadedFlags[3] = 0;
                        }
                        hideLoading();
                        setState((byte) 0);
                    }
                } else if (keyCode == 1) {
                    setState((byte) 1);
                } else {
                    // Key 1 and key 2 are not passed to the history table here, unlike the other
                    // tables.
                    historyTable.onKey(keyCode);
                    // A scroll direction of 1 or 2 requests another history record and is sent as
                    // the request historyDirection. Resetting the direction to 0 keeps the same request from
                    // being sent again on the next key.
                    switch (historyTable.scrollDirection) {
                        case 1:
                        case 2:
                            // 按滚动方向请求历史数据
                            startHistoryFetch();
                            // Cleared only after startHistoryFetch has copied scrollDirection into
                            // the request. If a request is already running, that call does nothing
                            // and the scroll is dropped.
                            historyTable.scrollDirection = 0;
                    }
                }
                break;
            case 13:
                // In the notice state, this.noticeCode 110 or 111 tells which notice is being
                // dismissed.
                switch (this.noticeCode) {
                    case 110:
                        onBackKey(keyCode);
                        break;
                    case 111:
                        onExitKey(keyCode);
                }
                break;
        }
    }

    /**
     * The parameter shadows the field, so the field is written through this.tabIndex. For tabs 0
     * to 3, a clear flag frees the first loaded view, builds this one and enters its request
     * state; a set flag enters its display state without fetching.
     */
    private void selectTab(int tabIndex) {
        switch (tabIndex) {
            case 0:
                if (loadedFlags[0] == 0) {
                    releaseLoaded();
                    if (quoteTable == null) {
                        quoteTable = buildList(quoteColumns);
                        loadedFlags[0] = 1;
                    }
                    setState((byte) 2);
                } else {
                    setState((byte) 3);
                }
                this.tabIndex = 0;
                break;
            case 1:
                if (loadedFlags[1] == 0) {
                    releaseLoaded();
                    if (minuteChart == null) {
                        minuteChart = new TrendChart(true);
                        loadedFlags[1] = 1;
                    }
                    setState((byte) 4);
                } else {
                    setState((byte) 5);
                }
                this.tabIndex = 1;
                break;
            case 2:
                if (loadedFlags[2] == 0) {
                    releaseLoaded();
                    if (lineChart == null) {
                        lineChart = new StockChartPanel(periodIndex);
                        loadedFlags[2] = 1;
                    }
                    setState((byte) 6);
                } else {
                    setState((byte) 7);
                }
                this.tabIndex = 2;
                break;
            case 3:
                if (loadedFlags[3] == 0) {
                    releaseLoaded();
                    if (historyTable == null) {
                        historyTable = buildList(klineColumns);
                        loadedFlags[3] = 1;
                    }
                    setState((byte) 11);
                } else {
                    setState((byte) 12);
                }
                this.tabIndex = 3;
                break;
            // The exit entry frees only the K-line chart and its flag.
            case 4:
                endRequest();
                if (lineChart != null) {
                    lineChart.release();
                    lineChart = null;
                    loadedFlags[2] = 0;
                }
                hideLoading();
                // From the chart submenu (state 8) exit returns to the index list; from the
                // function menu it leaves this screen for main canvas state 2.
                if (viewMode == 8) {
                    setState((byte) 0);
                } else {
                    mainScreen.changeState((byte) 2);
                }
        }
    }

    /**
     * Frees the first view whose loaded flag is 1, clears that flag, then calls endRequest().
     * Only one view is released per call. With no flag set it returns without calling
     * endRequest().
     */
    private void releaseLoaded() {
        boolean found = false;
        int flagIndex = 0;
        // Slots are scanned in tab order, so with flags {0, 1, 1, 0} only the minute chart is
        // freed and the K-line chart stays loaded.
        for (int n = 0; n < loadedFlags.length; n++) {
            if (loadedFlags[n] == 1) {
                found = true;
                flagIndex = n;
                break;
            }
        }
        if (!found) {
            return;
        }
        switch (flagIndex) {
            case 0:
                if (quoteTable != null) {
                    quoteTable.clearItems();
                    quoteTable = null;
                    loadedFlags[0] = 0;
                }
                break;
            case 1:
                if (minuteChart != null) {
                    minuteChart.clearRecords();
                    minuteChart = null;
                    loadedFlags[1] = 0;
                }
                break;
            case 2:
                if (lineChart != null) {
                    lineChart.release();
                    lineChart = null;
                    loadedFlags[2] = 0;
                }
                break;
            case 3:
                if (historyTable != null) {
                    historyTable.clearItems();
                    historyTable = null;
                    loadedFlags[3] = 0;
                }
        }
        endRequest();
    }

    /**
     * Keys are handled in three steps: back and menu keys first, then the overlay menu while it is
     * visible, and finally anything not consumed is passed to lineChart.handleKey.
     */
    private void handleChartKey(byte keyCode) {
        if (keyCode == 2) {
            // When handleBack consumes key 2, the chart never sees it.
            if (handleBack()) {
                return;
            }
            lineChart.selectedMenu = 0;
            // Key 2 opens or closes the chart's menu overlay and always starts it on entry 0. It
            // then falls through, so the chart also receives key 2.
            lineChart.menuVisible = !lineChart.menuVisible;
        }
        if (keyCode == 1) {
            lineChart.menuVisible = false;
            lineChart.selectedMenu = 0;
            // After the state change the key still falls through to lineChart.handleKey, as
            // nothing returns here.
            setState((byte) 8);
        }
        // While the overlay is shown, keys 3/12 and 4/18 only move the selection and 7/15 run the
        // selected entry; other keys still reach the chart.
        if (lineChart.menuVisible) {
            if (keyCode == 3 || keyCode == 12) {
                lineChart.selectedMenu--;
                if (lineChart.selectedMenu < 0) {
                    // Moving back from entry 0 wraps to the last menuLabels entry; with four
                    // labels it wraps to 3.
                    lineChart.selectedMenu = StockChartPanel.menuLabels.length - 1;
                }
                return;
            } else if (keyCode == 4 || keyCode == 18) {
                lineChart.selectedMenu++;
                if (lineChart.selectedMenu > StockChartPanel.menuLabels.length - 1) {
                    lineChart.selectedMenu = 0;
                }
                return;
            } else if (keyCode == 7 || keyCode == 15) {
                switch (lineChart.selectedMenu) {
                    case 0:
                        // The overlay is hidden for the recursive call so that key 3 skips the
                        // menu branch and reaches lineChart.handleKey, then it is shown again.
                        lineChart.menuVisible = false;
                        handleChartKey((byte) 3);
                        lineChart.menuVisible = true;
                        return;
                    case 1:
                        lineChart.menuVisible = false;
                        handleChartKey((byte) 4);
                        lineChart.menuVisible = true;
                        return;
                    case 2:
                        // Key 5 is not a menu key, so each recursive call reaches the chart even
                        // with the overlay visible. With visibleCount 30 the chart receives 30
                        // single key-5 steps.
                        for (int n = 0; n < lineChart.visibleCount; n++) {
                            handleChartKey((byte) 5);
                        }
                        return;
                    case 3:
                        // With offset above 0 the chart gets visibleCount key-6 steps. At offset 0
                        // it gets cursorIndex steps instead; for example, cursorIndex 7 sends 7
                        // steps.
                        if (lineChart.offset > 0) {
                            for (int n = 0; n < lineChart.visibleCount; n++) {
                                handleChartKey((byte) 6);
                            }
                            return;
                        } else {
                            if (lineChart.offset == 0 && lineChart.cursorIndex > 0) {
                                for (int n = 0; n < lineChart.cursorIndex; n++) {
                                    handleChartKey((byte) 6);
                                }
                            }
                        }
                        return;
                }
            }
        }
        // Any key not consumed above arrives here, including keys 1 and 2 after their own
        // handling.
        if (lineChart != null) {
            lineChart.handleKey(keyCode);
        }
    }

    public void paint(Graphics g) {
        g.setColor(0);
        // Fills the whole screen black before the bars and the current view are drawn over it.
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        SoftKeyBar.paintBottomBar(g);
        panel.paintTopLabels(g);
        panel.resetTopRightLabel();
        switch (viewMode) {
            case 0:
                if (indexNames != null) {
                    paintList(indexNames, ROW, itemStart, 1, indexNames.length, g, 0);
                }
                break;
            case 1:
                if (marketMenu != null) {
                    paintList(marketMenu, ROW, itemStart, 1, marketMenu.length, g, 0);
                }
                break;
            case 2:
            case 3:
                if (quoteTable != null) {
                    quoteTable.paint(g);
                }
                break;
            case 4:
            case 5:
                if (minuteChart != null) {
                    minuteChart.paint(g);
                }
                break;
            case 6:
            case 7:
                if (lineChart != null) {
                    lineChart.paint(g);
                }
                break;
            case 8:
                if (subMenu != null) {
                    paintList(subMenu, ROW, itemStart, 1, subMenu.length, g, 0);
                }
                break;
            case 9:
                if (indicatorNames != null) {
                    paintList(indicatorNames, ROW, itemStart, 1, indicatorNames.length, g, 0);
                }
                break;
            case 10:
                if (periodNames != null) {
                    paintList(periodNames, ROW, itemStart, 1, periodNames.length, g, 0);
                }
                break;
            case 11:
            case 12:
                if (historyTable != null) {
                    historyTable.paint(g);
                }
                break;
            case 13:
                // Notice text is painted only for codes 110 to 112. This branch returns after the
                // bottom labels so that they are not painted a second time below.
                switch (noticeCode) {
                    case 110:
                    case 111:
                    case 112:
                        if (noticeText != null) {
                            g.setColor(0xFF0000);
                            for (int n = 0; n < noticeText.length; n++) {
                                // Each line is centred: with screenWidth 176 and a 100-pixel
                                // string, x is 38. Lines are spaced rowHeight apart from listTop +
                                // 2, and anchor 20 is Graphics.TOP | Graphics.LEFT.
                                g.drawString(noticeText[n], (MainCanvas.screenWidth - smallFont.stringWidth(noticeText[n])) / 2, listTop + 2 + n * rowHeight, 20);
                            }
                        }
                        panel.paintBottomLabels(g);
                        return;
                }
        }
        panel.paintBottomLabels(g);
    }

    /**
     * One row per header, each holding emptyValue until a fill method writes its value.
     */
    private QuoteListView buildList(String[] headers) {
        ListCell[] items;
        items = new ListCell[headers.length];
        for (int n = 0; n < items.length; n++) {
            // emptyValue shows in each row until a fill method replaces subText.
            items[n] = new ListCell(headers[n], emptyValue);
        }
        QuoteListView list;
        list = new QuoteListView();
        list.setItems(items);
        return list;
    }

    public void startFetch() {
        // Does nothing while requestThread is set. stockRecord is filled, handed to
        // requestThread.request and cleared before start().
        if (requestThread == null) {
            showLoading();
            // Request type 3 carries only the index code. When a request is already running the
            // call does nothing and the loading state stays as it is.
            createRequest((byte) 3);
            createStockRecord();
            stockRecord.indexCode = indexCodes[selectedIndex];
            requestThread.request = stockRecord;
            stockRecord = null;
            requestThread.start();
        }
    }

    /**
     * A null getCurrentData() returns without changing state or ending the request. quoteStatus 1
     * fills the table; any other status tears down every view and shows notice 110.
     */
    public void fillQuote() {
        DataRecord data = getCurrentData();
        if (data == null) {
            return;
        }
        if (data.quoteStatus == 1) {
            quoteTable.getItem(0).subText = indexNames[selectedIndex];
            quoteTable.getItem(1).subText = PriceFormat.formatAmount(data.latestPrice);
            // Prices are coloured by compareColor against the previous close; the change percent
            // is compared with 0 and the volume ratio with 1.
            quoteTable.getItem(1).fgColor = PriceFormat.compareColor(data.latestPrice, data.prevClose);
            quoteTable.getItem(2).subText = PriceFormat.formatCompact(data.turnover);
            quoteTable.getItem(3).subText = PriceFormat.formatAmount(data.change);
            quoteTable.getItem(4).subText = new StringBuffer().append(PriceFormat.formatAmount(data.changePercent)).append("%").toString();
            quoteTable.getItem(4).fgColor = PriceFormat.compareColor(data.changePercent, 0L);
            // totalVolume is multiplied by 100 before formatting; for example, 1234 is formatted
            // as 123400.
            quoteTable.getItem(5).subText = PriceFormat.formatCompact(data.totalVolume * 100L);
            quoteTable.getItem(6).subText = PriceFormat.formatAmount(data.volumeRatio);
            quoteTable.getItem(6).fgColor = PriceFormat.compareColor(data.volumeRatio, 1L);
            quoteTable.getItem(7).subText = new StringBuffer().append(PriceFormat.formatAmount(data.amplitude)).append("%").toString();
            quoteTable.getItem(8).subText = PriceFormat.formatAmount(data.openPrice);
            quoteTable.getItem(8).fgColor = PriceFormat.compareColor(data.openPrice, data.prevClose);
            quoteTable.getItem(9).subText = PriceFormat.formatAmount(data.prevClose);
            quoteTable.getItem(10).subText = PriceFormat.formatAmount(data.highPrice);
            quoteTable.getItem(10).fgColor = PriceFormat.compareColor(data.highPrice, data.prevClose);
            quoteTable.getItem(11).subText = PriceFormat.formatAmount(data.lowPrice);
            quoteTable.getItem(11).fgColor = PriceFormat.compareColor(data.lowPrice, data.prevClose);
            endRequest();
            hideLoading();
            // State 3 shows the filled table without sending another request.
            setState((byte) 3);
        } else {
            endRequest();
            hideLoading();
            // All four views are dropped and loadedFlags is replaced, so any later tab selection
            // starts from scratch.
            clearQuote();
            clearMinute();
            clearKline();
            clearHistory();
            tabIndex = 0;
            loadedFlags = new byte[4];
            noticeCode = 110;
            setState((byte) 13);
        }
    }

    /**
     * Two failure checks run in order: a count of 0 or less shows notice 111 through resetIfEmpty,
     * then minuteStatus 0 clears everything and shows notice 110. Only after both pass are the
     * points loaded.
     */
    public void fillMinute() {
        DataRecord data = getCurrentData();
        if (data == null) {
            return;
        }
        if (resetIfEmpty(data.minuteCount)) {
            noticeCode = 111;
            setState((byte) 13);
            return;
        }
        if (data.minuteStatus == 0) {
            endRequest();
            hideLoading();
            clearQuote();
            clearMinute();
            clearKline();
            clearHistory();
            tabIndex = 0;
            loadedFlags = new byte[4];
            noticeCode = 110;
            setState((byte) 13);
            return;
        }
        // Each minute array must hold at least minuteCount entries, as every index below
        // minuteCount is read.
        IndicatorValue[] records = new IndicatorValue[data.minuteCount];
        // Set before setRecords, so the chart has the previous close when it receives its points.
        minuteChart.previousClose = data.minutePrevClose;
        for (int i = 0; i < records.length; i++) {
            records[i] = new IndicatorValue(data.minuteTimes[i], data.minutePrices[i], data.minuteAverages[i], data.minuteVolumes[i], data.minuteAmounts[i]);
        }
        minuteChart.setRecords(records);
        endRequest();
        hideLoading();
        setState((byte) 5);
    }

    public void appendMinute() {
        DataRecord data = getCurrentData();
        if (data == null) {
            return;
        }
        int count = data.minuteCount;
        // resetIfEmpty runs first, so a count of 0 or less has already freed every view before the
        // pause. A status of 0 alone only stops the request and leaves the chart as it is.
        if (resetIfEmpty(count) || data.minuteStatus == 0) {
            endRequest();
            hideLoading();
            mainScreen.pause();
        } else {
            // 只追加最新一个数据点
            IndicatorValue record = new IndicatorValue(data.minuteTimes[count - 1], data.minutePrices[count - 1], data.minuteAverages[count - 1], data.minuteVolumes[count - 1], data.minuteAmounts[count - 1]);
            // Only the entry at count - 1 is used; with count 240 that is index 239.
            minuteChart.addRecord(record);
            endRequest();
            hideLoading();
            setState((byte) 5);
        }
    }

    public void startKlineFetch() {
        if (requestThread == null) {
            showLoading();
            // Parallel to periodNames. The selected entry is sent as the request indexKlinePeriod; for
            // example, periodIndex 2 sends 30. periodIndex must stay within 0 to 4.
            byte[] periodTypes = {5, 15, 30, 60, 24};
            long startTimestamp;
            // refreshFlag decides the start time: 1 continues from the last bar on the chart,
            // anything else uses MainCanvas.lastUpdateTime.
            if (refreshFlag == 1) {
                startTimestamp = lineChart.lastTime();
            } else {
                startTimestamp = MainCanvas.lastUpdateTime;
            }
            createRequest((byte) 5);
            createStockRecord();
            stockRecord.remark = indexCodes[selectedIndex];
            // One more bar than the chart shows is requested; visibleCount 40 asks for 41.
            stockRecord.indexKlineCount = lineChart.visibleCount + 1;
            stockRecord.indexKlineTime = startTimestamp;
            stockRecord.indexKlinePeriod = periodTypes[periodIndex];
            requestThread.request = stockRecord;
            stockRecord = null;
            requestThread.start();
        }
    }

    /**
     * Same failure order as fillMinute: count 0 or less gives notice 111 and klineStatus 0 gives
     * notice 110. Otherwise the bars are passed to appendBars and state 7 shows the chart.
     */
    public void fillKline() {
        DataRecord data = getCurrentData();
        if (data == null) {
            return;
        }
        if (resetIfEmpty(data.klineCount)) {
            noticeCode = 111;
            setState((byte) 13);
            return;
        }
        if (data.klineStatus == 0) {
            endRequest();
            hideLoading();
            clearQuote();
            clearMinute();
            clearKline();
            clearHistory();
            tabIndex = 0;
            loadedFlags = new byte[4];
            noticeCode = 110;
            setState((byte) 13);
            return;
        }
        KlinePoint[] bars = new KlinePoint[data.klineCount];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new KlinePoint(data.klineTimes[i], data.klineOpens[i], data.klineHighs[i], data.klineLows[i], data.klineCloses[i], data.klineVolumes[i], data.klineAmounts[i]);
        }
        lineChart.appendBars(bars);
        // atEnd is cleared after new bars arrive.
        lineChart.atEnd = false;
        endRequest();
        hideLoading();
        refreshFlag = 0;
        setState((byte) 7);
    }

    /**
     * Same as fillKline except that the bars go to prependBars and a failure pauses instead of
     * showing a notice.
     */
    public void appendKline() {
        DataRecord data = getCurrentData();
        if (data == null) {
            return;
        }
        // resetIfEmpty runs first, so a count of 0 or less frees every view before the pause.
        if (resetIfEmpty(data.klineCount) || data.klineStatus == 0) {
            endRequest();
            hideLoading();
            mainScreen.pause();
            return;
        }
        KlinePoint[] bars = new KlinePoint[data.klineCount];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new KlinePoint(data.klineTimes[i], data.klineOpens[i], data.klineHighs[i], data.klineLows[i], data.klineCloses[i], data.klineVolumes[i], data.klineAmounts[i]);
        }
        lineChart.prependBars(bars);
        endRequest();
        hideLoading();
        refreshFlag = 0;
        setState((byte) 7);
    }

    private void startHistoryFetch() {
        if (requestThread == null) {
            showLoading();
            createRequest((byte) 6);
            createStockRecord();
            stockRecord.historyCode = indexCodes[selectedIndex];
            // Starts from the last record time received, or the construction-time value before any
            // history has arrived.
            stockRecord.historyTime = timestamp;
            // Copies the table's scroll direction, so the caller must not clear it before this
            // call.
            stockRecord.historyDirection = (byte) historyTable.scrollDirection;
            requestThread.request = stockRecord;
            stockRecord = null;
            requestThread.start();
        }
    }

    /**
     * Unlike the other fill methods there is no count check: historyStatus 0 tears everything down
     * and shows notice 110, and any other status writes one record into the nine rows.
     */
    public void fillHistory() {
        DataRecord data = getCurrentData();
        if (data == null) {
            return;
        }
        if (data.historyStatus == 0) {
            endRequest();
            hideLoading();
            clearQuote();
            clearMinute();
            clearKline();
            clearHistory();
            tabIndex = 0;
            loadedFlags = new byte[4];
            noticeCode = 110;
            setState((byte) 13);
            return;
        }
        // Saved first so that both the time row and the next history request use the new record
        // time.
        timestamp = data.historyTime;
        historyTable.getItem(0).subText = PriceFormat.formatDigits(timestamp, (byte) 0);
        // The time row is coloured by comparing the record time with 0.
        historyTable.getItem(0).fgColor = PriceFormat.compareColor(timestamp, 0L);
        historyTable.getItem(1).subText = PriceFormat.formatAmount(data.historyOpen);
        // Open, change and change percent are all coloured by the sign of historyChangePercent.
        historyTable.getItem(1).fgColor = PriceFormat.compareColor(data.historyChangePercent, 0L);
        historyTable.getItem(2).subText = PriceFormat.formatAmount(data.historyHigh);
        // High, low and close are compared with that record's open rather than a previous close.
        historyTable.getItem(2).fgColor = PriceFormat.compareColor(data.historyHigh, data.historyOpen);
        historyTable.getItem(3).subText = PriceFormat.formatAmount(data.historyLow);
        historyTable.getItem(3).fgColor = PriceFormat.compareColor(data.historyLow, data.historyOpen);
        historyTable.getItem(4).subText = PriceFormat.formatAmount(data.historyClose);
        historyTable.getItem(4).fgColor = PriceFormat.compareColor(data.historyClose, data.historyOpen);
        historyTable.getItem(5).subText = PriceFormat.formatCompact(data.historyVolume);
        // Volume and amount rows use the fixed colour 0xFFFF50 rather than a comparison.
        historyTable.getItem(5).fgColor = 0xFFFF50;
        historyTable.getItem(6).subText = PriceFormat.formatCompact(data.historyAmount);
        historyTable.getItem(6).fgColor = 0xFFFF50;
        historyTable.getItem(7).subText = PriceFormat.formatAmount(data.historyChange);
        historyTable.getItem(7).fgColor = PriceFormat.compareColor(data.historyChangePercent, 0L);
        historyTable.getItem(8).subText = new StringBuffer().append(PriceFormat.formatAmount(data.historyChangePercent)).append('%').toString();
        historyTable.getItem(8).fgColor = PriceFormat.compareColor(data.historyChangePercent, 0L);
        endRequest();
        hideLoading();
        setState((byte) 12);
    }

    /**
     * Returns true for a count of 0 or less after stopping the request and dropping all views and
     * flags. It does not set noticeCode, so each caller chooses between notice 111 and a pause.
     */
    private boolean resetIfEmpty(int count) {
        if (count <= 0) {
            endRequest();
            hideLoading();
            clearQuote();
            clearMinute();
            clearKline();
            clearHistory();
            tabIndex = 0;
            loadedFlags = new byte[4];
            return true;
        }
        return false;
    }

    /**
     * Both notice handlers return to the main canvas on key 1 or 7 and clear this.noticeCode.
     */
    public void onBackKey(byte keyCode) {
        if (keyCode == 1 || keyCode == 7) {
            mainScreen.changeState((byte) 2);
            this.noticeCode = 0;
        }
    }

    /**
     * Behaves exactly as onBackKey; handleKey sends notice 111 here and notice 110 to onBackKey.
     */
    public void onExitKey(byte keyCode) {
        if (keyCode == 1 || keyCode == 7) {
            mainScreen.changeState((byte) 2);
            this.noticeCode = 0;
        }
    }

    /**
     * Does not touch loadedFlags; every caller in this class replaces loadedFlags right after the
     * clear methods.
     */
    public void clearQuote() {
        if (quoteTable != null) {
            quoteTable.clearItems();
        }
        quoteTable = null;
    }

    public void clearMinute() {
        if (minuteChart != null) {
            minuteChart.clearRecords();
        }
        minuteChart = null;
    }

    public void clearKline() {
        if (lineChart != null) {
            lineChart.release();
        }
        lineChart = null;
    }

    public void clearHistory() {
        if (historyTable != null) {
            historyTable.clearItems();
        }
        historyTable = null;
    }

    /**
     * Stores the old viewMode in previousMode, which the market menu's back key restores. States
     * 2, 4, 6 and 11 also send their data request, so re-entering one fetches again. Every
     * transition ends with mainScreen.pause().
     */
    private void setState(byte state) {
        // Recorded before the switch, so previousMode always holds the state just left, even for
        // repeated calls.
        previousMode = viewMode;
        viewMode = state;
        switch (viewMode) {
            case 0:
                // Request states and list states reset the cursor; display states 3, 5, 7 and 12
                // keep it.
                resetCursor();
                panel.setTopLeftLabel(titles[0]);
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                break;
            case 1:
                resetCursor();
                panel.setTopLeftLabel(titles[5]);
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                break;
            case 2:
                resetCursor();
                panel.setTopLeftLabel(new StringBuffer().append(titles[1]).append("-").append(indexNames[selectedIndex]).toString());
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                // The request is sent every time state 2 is entered, including a return from the
                // menu through previousMode.
                startFetch();
                break;
            case 3:
                panel.setTopLeftLabel(new StringBuffer().append(titles[1]).append("-").append(indexNames[selectedIndex]).toString());
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                break;
            case 4:
                resetCursor();
                panel.setTopLeftLabel(new StringBuffer().append(titles[3]).append("-").append(indexNames[selectedIndex]).toString());
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                // The minute request is built here rather than in a helper: type 4, 240 points,
                // starting from MainCanvas.lastUpdateTime. It is skipped while another request is
                // running.
                if (requestThread == null) {
                    showLoading();
                    createRequest((byte) 4);
                    createStockRecord();
                    stockRecord.minuteCode = indexCodes[selectedIndex];
                    stockRecord.minuteTime = MainCanvas.lastUpdateTime;
                    stockRecord.minuteCount = 240;
                    requestThread.request = stockRecord;
                    stockRecord = null;
                    requestThread.start();
                }
                break;
            case 5:
                panel.setTopLeftLabel(new StringBuffer().append(titles[3]).append("-").append(indexNames[selectedIndex]).toString());
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                break;
            case 6:
                resetCursor();
                panel.setTopLeftLabel(new StringBuffer().append(titles[2]).append("-").append(indexNames[selectedIndex]).toString());
                // The chart states use commandLabels[5] as the right soft key instead of
                // commandLabels[2].
                panel.setBottomLabels(commandLabels[0], commandLabels[5]);
                startKlineFetch();
                break;
            case 7:
                panel.setTopLeftLabel(new StringBuffer().append(titles[2]).append("-").append(indexNames[selectedIndex]).toString());
                panel.setBottomLabels(commandLabels[0], commandLabels[5]);
                break;
            case 8:
                resetCursor();
                panel.setTopLeftLabel(new StringBuffer().append(titles[5]).append("-").append(indexNames[selectedIndex]).toString());
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                break;
            case 9:
                resetCursor();
                panel.setTopLeftLabel(titles[6]);
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                break;
            case 10:
                resetCursor();
                panel.setTopLeftLabel(titles[7]);
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                break;
            case 11:
                resetCursor();
                panel.setTopLeftLabel(titles[4]);
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                startHistoryFetch();
                break;
            case 12:
                panel.setTopLeftLabel(titles[4]);
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                break;
            case 13:
                panel.setTopLeftLabel(serverMessages[0]);
                // The notice has a single soft key, the left one; the right label is set to null.
                panel.setBottomLabels(commandLabels[1], null);
                // Starts as one line; inside the 900 to 930 window it is replaced by the wrapped
                // lines of serverMessages[5].
                noticeText = new String[1];
                // Reads the digits after the eighth digit of lastUpdateTime as a number. For example,
                // a suffix of 0915 gives 915, which falls in the 900 to 930 window. lastUpdateTime
                // needs more than eight digits, or substring or parseInt throws.
                int currentTime = Integer.parseInt(String.valueOf(MainCanvas.lastUpdateTime).substring(8));
                switch (noticeCode) {
                    case 110:
                        // Both bounds are inclusive; the wrap width is screenWidth - 10, so a
                        // 176-pixel screen wraps at 166.
                        if (currentTime <= 930 && currentTime >= 900) {
                            noticeText = null;
                            noticeText = TextWrapper.wrapText(serverMessages[5], smallFont, MainCanvas.screenWidth - 10, MainCanvas.screenWidth - 10);
                        } else {
                            // Outside the window, notice 110 shows serverMessages[4] and notice
                            // 111 shows serverMessages[2].
                            noticeText[0] = serverMessages[4];
                        }
                        break;
                    case 111:
                        if (currentTime <= 930 && currentTime >= 900) {
                            noticeText = null;
                            noticeText = TextWrapper.wrapText(serverMessages[5], smallFont, MainCanvas.screenWidth - 10, MainCanvas.screenWidth - 10);
                        } else {
                            noticeText[0] = serverMessages[2];
                        }
                }
        }
        mainScreen.pause();
    }
}
