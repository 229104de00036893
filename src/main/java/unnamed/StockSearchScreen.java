/*
 * Runs a J2ME screen for Hong Kong stocks as a byte state machine. It covers a favourites quote
 * list, single-stock detail, keyword search with a result list, several menus, a sort chooser and
 * an embedded WML news page. Keys pass from handleEvent to dispatchKey, which switches on state,
 * moves between states through setState, and starts requests through requestQuote, requestDetail
 * or a type-13 search request. update later polls requestThread with getCurrentData and turns each
 * reply into ListCell rows for quoteList or into lines for the lists. Favourites live in the
 * shared static MainCanvas.myHkStocks vector, which is saved to and loaded from a record store as
 * a count followed by code and name strings.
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
 * Keeps this screen's own state next to what it inherits from BaseListScreen (cursor,
 * requestThread, panel and others), and acts as the command listener for its search form.
 */
public final class StockSearchScreen extends BaseListScreen implements CommandListener {

    /**
     * Index into sortLabels. Each quote request sends it as hkSortIndex, and for values 0 and 1
     * update colours the quote values by their sign.
     */
    private int sortIndex;

    private String[] favoriteNames; // "我的港股"中个股名称
    private String[] favoriteCodes;   // "我的港股"中个股代码
    private int favoriteCount; // "我的港股"数目
    /**
     * Created when state 6 is entered while null, and released and set to null once its
     * backRequested equals 1.
     */
    public WmlBrowser newsBrowser;

    /**
     * -1 means no error. update sets 0 for an empty search reply and 1 for an empty quote or
     * detail reply. setState and the state 0 key handler put it back to -1.
     */
    public int errorIndex = -1;
    /**
     * Set to 1 when an empty search or detail reply raises errorIndex, and back to 0 whenever the
     * search form opens.
     */
    public int errorShown;

    /**
     * The state that the last setState call replaced; update goes back to it when the news state 6
     * ends.
     */
    private byte previousState;


    /**
     * Menu for state 2 when favourites exist. dispatchKey acts on cursor positions, so entry order
     * is fixed: 0 detail, 1 search, 2 delete, 3 news, 4 leave.
     */
    public String[] mainMenu = {
            "查看行情", "查看其他港股", "删除港股", "港股资讯", commandLabels[6]};
    /**
     * Menu of state 5, reached from a search result. Cursor 0 opens the detail, 1 adds the
     * favourite, 2 searches, 3 opens news and 4 leaves. Entry 3 is also the title of state 6.
     */
    public final String[] resultMenu = {
            "查看行情", "添加到我的港股", "查看其他港股", "港股资讯", commandLabels[6]};
    /**
     * Menu of state 3, opened from the detail view. Cursor 0 searches, 1 adds the shown stock, 2
     * opens news and 3 leaves.
     */
    public String[] searchMenu = {
            "港股查询", "添加到我的港股", "港股资讯", commandLabels[6]};
    /**
     * Used instead of mainMenu in state 2 when there are no favourites. Cursor 0 searches, 1 opens
     * news and 2 leaves.
     */
    public String[] otherMenu = {
            "查看其他港股", "港股资讯", commandLabels[6]};
    /**
     * Rows drawn by paintList and navigated in the list states. It points at one of the menu
     * arrays, at sortLabels, or at the strings built by setRecords.
     */
    public String[] lines;
    public QuoteListView quoteList;
    /**
     * Screen mode: 0 search, 1 search results, 2 favourites menu, 3 detail menu, 4 favourites
     * quotes, 5 result menu, 6 news, 7 detail, 8 sort choice. Change it only through setState, so
     * that the labels, the cursor and previousState follow.
     */
    public byte state;
    /**
     * Rows built from the last quote reply in state 4, one per quote row, each labelled from
     * favoriteNames at the same index.
     */
    public ListCell[] items;
    /**
     * Slot 0 holds the name, which heads the detail rows and is passed to addFavorite as the name.
     * Slot 1 holds the code, which is sent as hkCode and shown in the detail title.
     */
    private String[] selected = new String[2];
    /**
     * A header cell made from selected[0], followed by the rows built from the last detail reply.
     */
    private ListCell[] detailItems;
    /**
     * True while an automatic refresh in state 4 is in flight. An empty reply then keeps the old
     * rows, and new rows go straight into quoteList.items instead of through setItems.
     */
    private boolean refreshSuppressed;
    /**
     * The state 7 counterpart of refreshSuppressed, for automatic detail refreshes.
     */
    private boolean detailSkipped;
    /**
     * Keyword taken from the search form; it is sent as hkKeyword when key 1 confirms the search
     * in state 0.
     */
    private String searchCode = null;

    /**
     * Passed to WmlBrowser when a news browser is created.
     */
    private String[] defaultLabels = {"港股", null};

    /**
     * Sort choices shown in state 8. The chosen position becomes sortIndex, and its label is
     * appended to the state 4 title.
     */
    private final String[] sortLabels = {
            "涨幅", "涨跌", "成交金额", "买入", "卖出", "昨收", "开盘", "最高", "最低"};
    private Form searchForm;// 查询窗口
    private TextField searchField;

    /**
     * Search text kept between openings of the form and used to prefill it. Entering states 0 or 1
     * and cancelling empties it.
     */
    public StringBuffer buffer;
    public String errorText = null;


    /**
     * errorIndex 0 and 1 are set for the same two cases, in this order.
     */
    public String errorMessages[] = {"你所查找的港股不存在", "你所查询的港股暂时不能获取"};
    /**
     * Labels that pickColor looks up for each detail field; a label's position here selects its
     * colour rule.
     */
    private String[] columnLabels = {"成交", "昨收", "涨跌", "幅度", "开盘", "最高", "最低", "买入", "卖出", "成交额"};
    private String[][] records;// 搜索结果
    /**
     * The font measured in update to decide whether a detail label and its value fit on one screen
     * row.
     */
    private Font font;

    /**
     * Set when the search form is confirmed with text. The next key 1 in state 0 sends the search
     * and clears it.
     */
    private boolean searchPending;

    /**
     * Builds the favourite arrays, enters state 4 and requests quotes at once, so the screen opens
     * on the favourites list.
     */
    public StockSearchScreen(Font font, MainCanvas screen) {
        mainScreen = screen;
        this.font = font;
        initLayout();
        this.panel = new SoftKeyBar();
        this.quoteList = new QuoteListView();
        refreshFavorites();
        this.setState((byte) 4);
        this.requestQuote();
    }

    /**
     * Writes MainCanvas.myHkStocks into record 1 of the store: a UTF count string, then a code and
     * a name for each pair, the layout loadFavorites reads. IO and record store errors are
     * swallowed, so a failed save leaves the old record in place.
     */
    private static void saveFavorites() {
        boolean saved = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(MainCanvas.ggDatabase, true);
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dao = new DataOutputStream(bao);
            int count = MainCanvas.myHkStocks.size();
            // The count is stored as text, and loadFavorites turns it back into a number with
            // Integer.parseInt.
            dao.writeUTF(String.valueOf(count));
            // saved becomes true for an empty list and with the first written pair, so the record
            // is written in both cases; an empty list stores just "0".
            if (count == 0) saved = true;
            for (int i = 0; i < count; i++) {
                final String[] pair = (String[]) MainCanvas.myHkStocks.elementAt(i);
                dao.writeUTF(pair[0]);
                dao.writeUTF(pair[1]);
                saved = true;
            }
            if (saved) {
                dao.flush();
                byte[] data = bao.toByteArray();
                try {
                    // setRecord fails with InvalidRecordIDException while the store has no record
                    // 1 yet, and the data is then added as a new record.
                    store.setRecord(1, data, 0, data.length);
                } catch (InvalidRecordIDException ie) {
                    store.addRecord(data, 0, data.length);
                }
            }
            dao.close();
            bao.close();
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        } finally {
            try {
                // Closing in finally means the store is also closed when writing threw.
                if (store != null) store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Adds to whatever myHkStocks already holds and never clears it, so a second call duplicates
     * entries. A read error keeps the pairs read before it.
     */
    public static void loadFavorites() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(MainCanvas.ggDatabase, true);
            // An empty store, as on a first run, leaves myHkStocks unchanged.
            if (store.getNumRecords() != 0) {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                // Each pair is read code first, then name, matching saveFavorites and the {code,
                // name} arrays used throughout this class.
                int count = Integer.parseInt(dis.readUTF());
                for (int i = 0; i < count; i++) {
                    String code = dis.readUTF();
                    String name = dis.readUTF();
                    if (code == null || name == null) break;
                    MainCanvas.myHkStocks.addElement(new String[]{code, name});
                }
                dis.close();
                bais.close();
            }
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        } finally {
            try {
                if (store != null) store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Key entry point. Key 1 is dropped while a request is pending. Key 21 sets searching and
     * opens the base class query form, whose confirmation commandAction passes on to MainCanvas.
     * Every other key goes to dispatchKey.
     */
    public final void handleEvent(byte keyCode) {
        if (keyCode == 1
                && requestPending) {
            return;
        }

        if (keyCode == 21) {
            searching = true;
            super.showQueryForm();
            return;
        }

        dispatchKey(keyCode);
    }

    /**
     * Handles one key for the current state. In the list states, navigate first moves cursor over
     * the rows. Keys 7 and 15 pick, key 1 opens a menu or confirms, and key 2 goes back, cancels a
     * request, or in state 4 opens the sort list.
     */
    public void dispatchKey(byte c) {
        switch (state) {
            case 0: // 港股查询
                errorIndex = -1;
                // 返回
                if (c == 2) {
                    // Back during a search only cancels it and empties the text, staying in state
                    // 0. Otherwise it returns to the favourites list if there are any, or leaves
                    // through mainScreen.changeState(2).
                    if (requestPending) {
                        endRequest();
                        hideLoading();
                        buffer = buffer.delete(0, buffer.length());
                    } else {
                        buffer = new StringBuffer();
                        if (MainCanvas.myHkStocks.size() > 0) {
                            setState((byte) 4);
                            requestQuote();
                        } else mainScreen.changeState((byte) 2);
                    }
                    break;
                } else if (c == 1 && searchPending) {
                    if (!requestPending) {
                        endRequest();
                        // The request starts only if requestThread is null after endRequest;
                        // searchPending is cleared either way.
                        if (this.requestThread == null) {
                            showLoading();
                            createRequest((byte) 13);
                            RequestThread.url = "http://caijing.3g.cn/searchganggu.aspx";
                            createStockRecord();
                            stockRecord.hkKeyword = searchCode;
                            requestThread.request = stockRecord;
                            stockRecord = null;
                            requestThread.start();
                        }
                        searchPending = false;
                        break;
                    }
                }
                // Any other key while idle reopens the search form; while a request is pending the
                // key is dropped.
                if (!requestPending) {
                    showQueryForm();

                }
                break;
            // Keys 7 and 15 open the detail of the chosen result. Key 1 stores that result in
            // selected and opens the state 5 menu. Back returns to the search screen.
            case 1: // 搜索结果列表
                navigate(c, lines.length);
                if (c == 7 || c == 15) {
                    // records and lines share indexes, so cursor picks the record behind the
                    // highlighted line.
                    selected[0] = records[cursor][0];
                    selected[1] = records[cursor][1];
                    setState((byte) 7);
                    requestDetail();
                } else if (c == 2) {
                    endRequest();
                    hideLoading();
                    mainScreen.pause();
                    setState((byte) 0);
                    break;
                } else if (c == 1) {
                    selected[0] = records[cursor][0];
                    selected[1] = records[cursor][1];
                    setState((byte) 5);
                }
                break;
            case 2: // 我的港股菜单
                // lines is mainMenu or otherMenu, set by state 4 just before entering, so the
                // cursor positions below follow that array.
                navigate(c, lines.length);
                // Keys other than 7, 15, 1 and 2 only move the cursor.
                if (c != 7 && c != 15 && c != 1) {
                    if (c == 2) {
                        endRequest();
                        hideLoading();
                        setState((byte) 4);
                    }
                } else if (MainCanvas.myHkStocks.size() <= 0) {
                    switch (cursor) {
                        case 0:
                            setState((byte) 0);
                            break;
                        case 1:
                            setState((byte) 6);
                            break;
                        case 2:
                            endRequest();
                            hideLoading();
                            mainScreen.changeState((byte) 2);
                            break;
                    }
                } else {
                    switch (cursor) {
                        case 0:
                            if (MainCanvas.myHkStocks.size() > 0) {
                                setState((byte) 7);
                                requestDetail();
                            }
                            break;
                        case 1:
                            setState((byte) 0);
                            break;
                        case 2:
                            // 删除选中的港股
                            if (MainCanvas.myHkStocks.size() > 0) {
                                // chosenIndex can fall outside the list (for example -1 from the
                                // header row), so the bounds check decides whether anything is
                                // removed.
                                int index = chosenIndex;
                                if (index < MainCanvas.myHkStocks.size() && index >= 0) {
                                    MainCanvas.myHkStocks.removeElementAt(index);
                                    quoteList.removeItem(index);
                                    saveFavorites();
                                }
                                // Once the last favourite is deleted there is nothing left to
                                // quote, so the search screen is shown instead of the list.
                                if (MainCanvas.myHkStocks.size() <= 0) {
                                    setState((byte) 0);
                                } else {
                                    setState((byte) 4);
                                    requestQuote();
                                }
                            }
                            break;
                        case 3:
                            setState((byte) 6);
                            break;
                        case 4:
                            endRequest();
                            hideLoading();
                            mainScreen.changeState((byte) 2);
                            break;
                    }
                }
                break;
            case 3: // 行情页菜单
                // The cursor follows searchMenu, set by state 7. Back returns to state 7 without a
                // new request, so quoteList still shows the last detail rows.
                navigate(c, lines.length);
                if (c == 7 || c == 15 || c == 1) {
                    if (cursor == 0) {
                        setState((byte) 0);
                    } else if (cursor == 1) {
                        // selected[1] is the code and selected[0] the name, the order addFavorite
                        // takes them in.
                        addFavorite(selected[1], selected[0]);
                    } else if (cursor == 2) {
                        setState((byte) 6);
                    } else if (cursor == 3) {
                        mainScreen.changeState((byte) 2);
                    }
                } else if (c == 2) {
                    setState((byte) 7);
                }
                break;
            case 4: // 我的港股列表
                // Back during an automatic refresh only calls handleBack and stays on the list.
                // Back while a request is pending also leaves through changeState(2).
                if (c == 2 && autoRefreshing) {
                    handleBack();
                    break;
                }
                if (c == 2 && requestPending) {
                    handleBack();
                    mainScreen.changeState((byte) 2);
                    break;
                }
                if (c == 1) {
                    if (MainCanvas.myHkStocks.size() > 0) {
                        // chosenIndex is a favourite index, one less than the list row, so the
                        // name sits one slot further on in favoriteNames.
                        selected[1] = favoriteCodes[chosenIndex];
                        selected[0] = favoriteNames[chosenIndex + 1];
                    }
                    // The state 2 menu depends on whether favourites exist; otherMenu has no
                    // detail or delete entries.
                    lines = MainCanvas.myHkStocks.size() <= 0 ? otherMenu : mainMenu;
                    setState((byte) 2);
                } else if (c == 2) {
                    // In this list, key 2 opens the sort chooser instead of going back.
                    lines = sortLabels;
                    setState((byte) 8);
                } else if ((c == 7 || c == 15) && MainCanvas.myHkStocks.size() > 0 && !requestPending) {
                    selected[1] = favoriteCodes[chosenIndex];
                    selected[0] = favoriteNames[chosenIndex + 1];
                    setState((byte) 7);
                    requestDetail();
                } else if (quoteList != null) {
                    quoteList.onKey(c);
                    quoteList.ensureSelectable();
                    chosenIndex = quoteList.getAbsoluteIndex() - 1;
                }
                break;
            case 5: // 搜索结果菜单
                if (c == 1 || c == 7 || c == 15) {
                    // The cursor follows the entries of resultMenu, and navigation below uses
                    // its length. Cursor 0 falls through the chain below without matching.
                    if (cursor == 0) {
                        setState((byte) 7);
                        requestDetail();
                    }
                    if (cursor == 1) {
                        addFavorite(selected[1], selected[0]);
                        break;
                    } else if (cursor == 2) {
                        setState((byte) 0);
                        break;
                    } else if (cursor == 3) {
                        setState((byte) 6);
                        break;
                    } else if (cursor == 4) {
                        mainScreen.changeState((byte) 2);
                        break;
                    }
                } else if (c == 2) {
                    // Back returns to the results list of state 1; lines and records still hold
                    // the search results.
                    setState((byte) 1);
                } else {
                    navigate(c, resultMenu.length);
                }
                break;
            case 6: // 港股资讯
                // Every key in state 6 goes to the browser, and update notices its back request.
                newsBrowser.handleKey(c);
                break;
            case 7: // 个股行情
                if (c == 2) {
                    // Back during an automatic detail refresh cancels it and hides loadingScreen
                    // directly, staying on the detail.
                    if (autoRefreshing) {
                        endRequest();
                        loadingScreen.visible = false;
                        break;
                    }
                }
                // Back while a user request is pending returns to the list of state 4 without
                // asking for new quotes.
                if (c == 2 && requestPending) {
                    handleBack();
                    setState((byte) 4);
                } else if (c == 1 && errorIndex != 1) {
                    lines = searchMenu;
                    setState((byte) 3);
                    break;
                } else if (c == 2) {
                    // A plain back reloads the favourite quotes, or goes to the search screen when
                    // there are no favourites.
                    if (MainCanvas.myHkStocks.size() > 0) {
                        setState((byte) 4);
                        requestQuote();
                        break;
                    } else {
                        setState((byte) 0);
                        break;
                    }
                } else if (quoteList != null) {
                    quoteList.onKey(c);
                    // Here chosenIndex takes the raw row index, without the -1 applied in state 4.
                    chosenIndex = quoteList.getAbsoluteIndex();
                }
                break;
            case 8: // 排序方式
                navigate(c, lines.length);

                if (c == 7 || c == 15 || c == 1) {
                    // sortIndex must be set before requestQuote and setState(4), since both read
                    // it: one for the request and one for the title.
                    sortIndex = cursor;
                    requestQuote();
                    setState((byte) 4);
                } else if (c == 2) {
                    // Back cancels any request and returns to the list without asking for new
                    // quotes.
                    endRequest();
                    hideLoading();
                    mainScreen.pause();
                    setState((byte) 4);
                    return;
                }
                break;
        }
    }

    /**
     * Called repeatedly. In states 0, 4 and 7 it reads a reply once requestThread exists and
     * mainScreen.isDue(), and a null getCurrentData result changes nothing. In states 4 and 7 it
     * also starts automatic refreshes when mainScreen.canRefreshHk allows. In state 6 it watches
     * the browser for a back request.
     */
    public final void update() {
        switch (state) {
            case 7:
                // An automatic refresh sets detailSkipped, so an empty reply keeps the current
                // rows and new rows keep the selection.
                if (mainScreen.canRefreshHk(requestThread, 13)) {
                    requestDetail();
                    requestThread.background = true;
                    mainScreen.resume();
                    detailSkipped = true;
                }
                if (requestThread != null && mainScreen.isDue()) {
                    DataRecord r = getCurrentData();
                    if (r != null) {
                        // Reaching this point means a user-started request came back empty.
                        // errorIndex 1 is also what makes a left soft key in state 7 do
                        // nothing.
                        if (r.resultCount == 0 && !detailSkipped) {
                            //失效
                            errorIndex = 1;
                            errorShown = 1;
                            hideLoading();
                            endRequest();
                            return;
                        } else if (r.resultCount == 0 && detailSkipped) {
                            // 自动刷新无结果时保留原数据
                        } else {
                            String[][] fields = r.detailFields;
                            // Each field needs at most two cells, plus one spare slot: three
                            // fields give seven slots.
                            ListCell[] temp = new ListCell[(fields.length << 1) + 1];
                            int count = 0;
                            String previousPrice = null;
                            for (int i = 0; i < fields.length; i++) {
                                // The 昨收 value is looked up first because pickColor compares most
                                // price fields against it. Without one, previousPrice stays null
                                // and compareColor returns white for those fields.
                                if (fields[i][0].equals("昨收")) {
                                    previousPrice = fields[i][1];
                                    break;
                                }
                            }
                            for (int i = 0; i < fields.length; i++) {
                                // A label plus value wider than the screen is split into a label
                                // cell and a value cell, and the value cell gets the colour;
                                // otherwise one cell holds both. With three fields and one too
                                // wide, count ends at 4 and detailItems gets 5 cells.
                                if (font.stringWidth(fields[i][0]
                                        + fields[i][1]) > MainCanvas.screenWidth) {
                                    temp[count] = createColoredItem(fields[i][0], null, null);
                                    temp[count + 1] = createColoredItem(fields[i][1], null, null);
                                    temp[count + 1].setColors(0xff0000, pickColor(previousPrice, fields[i][0], fields[i][1]));
                                    count += 2;
                                } else {
                                    temp[count] = createColoredItem(fields[i][0], null, fields[i][1]);
                                    temp[count].setColors(0xff0000, pickColor(previousPrice, fields[i][0], fields[i][1]));
                                    count++;
                                }
                            }
                            detailItems = new ListCell[count + 1];
                            detailItems[0] = new ListCell(selected[0], null, null);
                            System.arraycopy(temp, 0, detailItems, 1, count);
                            // A reply that arrives while detailSkipped is set replaces the rows
                            // but keeps the selection; the flag is cleared only here.
                            if (!detailSkipped) {
                                quoteList.setItems(detailItems);
                            } else {
                                quoteList.items = detailItems;
                                detailSkipped = false;
                            }
                            hideLoading();
                            handleBack();

                        }
                    }
                }
                break;
            case 4:
                // Same refresh pattern as the detail state, but for the quote list (type 12),
                // marked by autoRefreshing and refreshSuppressed.
                if (mainScreen.canRefreshHk(requestThread, 12)) {
                    requestQuote();
                    mainScreen.resume();
                    autoRefreshing = true;
                    refreshSuppressed = true;
                }
                if (requestThread != null && mainScreen.isDue()) {
                    DataRecord r = getCurrentData();
                    if (r != null) {
                        if (r.resultCount <= 0 && !refreshSuppressed) {
                            //失效
                            errorIndex = 1;
                            handleBack();
                            return;
                        } else if (r.resultCount <= 0 && refreshSuppressed) {
                            // 自动刷新无结果时保留原数据
                        } else {
                            String[][] fields = r.quoteRows;
                            items = new ListCell[fields.length];
                            // For sorts 0 and 1 a value starting with "-" takes
                            // PriceFormat.compareColor(-1L, 0L) and any other value
                            // compareColor(1L, 0L). Other sorts draw values in white.
                            switch (sortIndex) {
                                case 0://涨幅
                                case 1://涨跌
                                    for (int i = 0; i < fields.length; i++) {
                                        if (fields[i][1].startsWith("-")) {
                                            // Row labels come from favoriteNames by the same
                                            // index, so quoteRows must have no more rows than
                                            // favoriteNames, which is the number of favourites
                                            // plus one.
                                            items[i] = createItem(favoriteNames[i], fields[i][0], fields[i][1]);
                                            items[i].setColors(0xff0000, PriceFormat.compareColor(-1L, 0L));
                                        } else {
                                            items[i] = createItem(favoriteNames[i], fields[i][0], fields[i][1]);
                                            items[i].setColors(0xff0000, PriceFormat.compareColor(1L, 0L));
                                        }
                                    }
                                    break;
                                default:
                                    for (int i = 0; i < fields.length; i++) {
                                        items[i] = createItem(favoriteNames[i], fields[i][0], fields[i][1]);
                                        items[i].setColors(0xff0000, 0xffffff);
                                    }
                                    break;
                            }
                            if (!refreshSuppressed) {
                                quoteList.setItems(items);
                            } else {
                                quoteList.items = items;
                                refreshSuppressed = false;
                            }
                            hideLoading();
                            handleBack();

                            // After new rows arrive the selection is moved back onto a selectable
                            // row and chosenIndex is re-derived, so a later delete or detail
                            // request uses a current index.
                            quoteList.ensureSelectable();
                            chosenIndex = quoteList.getAbsoluteIndex() - 1;
                        }
                    }
                }
                break;
            case 6:
                // When the browser asks to go back, it is released and dropped and the state
                // before 6 is restored. Until then it is resumed on every update and the method
                // returns.
                if (newsBrowser.backRequested == 1) {
                    newsBrowser.release();
                    newsBrowser = null;
                    setState(previousState);
                } else {
                    newsBrowser.resume();
                    return;
                }
                break;
            case 0:
                // A search reply is read only in this state. An empty one raises errorIndex 0, and
                // one with results fills records and lines and moves to state 1.
                if (requestThread != null && mainScreen.isDue()) {
                    DataRecord result;
                    if ((result = getCurrentData()) != null) {
                        if (result.resultCount <= 0) {
                            buffer = new StringBuffer();
                            // An empty search result clears the input and raises errorIndex 0
                            // instead of moving to the results list.
                            errorIndex = 0;
                            errorShown = 1;
                            hideLoading();
                            endRequest();
                            break;
                        } else {
                            // setRecords must run before state 1 is entered, because that state
                            // navigates over lines and reads records by cursor.
                            setRecords(result.searchResults);
                            hideLoading();
                            setState((byte) 1);
                            handleBack();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Every transition clears errorIndex and records the state it came from; state 6 later
     * returns to that recorded state.
     */
    private void setState(byte value) {
        errorIndex = -1;
        previousState = state;
        state = value;

        // Each state sets its own soft key labels and, where it shows a list, resets the cursor.
        // State 2 resets cursor, itemStart, rowOffset and noticeCode by hand.
        switch (state) {
            case 0:
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                panel.setTopLeftLabel("港股查询");
                // Entering search always starts with empty text.
                buffer = new StringBuffer();
                break;
            case 1:
                buffer = buffer.delete(0, buffer.length());
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                resetCursor();
                break;
            case 2:

                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                panel.setTopLeftLabel("我的港股");
                cursor = 0;
                itemStart = 0;
                rowOffset = 0;
                noticeCode = 0;
                break;
            case 3:
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                resetCursor();
                break;
            case 4:
                panel.setBottomLabels(commandLabels[0], commandLabels[3]);
                panel.setTopLeftLabel("我的港股-" + sortLabels[sortIndex]);
                resetCursor();
                break;
            case 5:
                panel.setTopLeftLabel("港股查询");
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                resetCursor();
                break;
            case 6:
                // An existing browser is reused; one that was released on back has been set to
                // null, so a new one is built here.
                if (newsBrowser == null) {
                    newsBrowser = new WmlBrowser(smallFont, mainScreen, defaultLabels, "http://caijing.3g.cn/3gstock3/gangguindex.aspx");
                }
                panel.setTopLeftLabel(resultMenu[3]);
                break;
            case 7:
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                panel.setTopLeftLabel("港股行情-" + selected[1]);
                break;
            case 8:
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                panel.setTopLeftLabel("技术指标");
                resetCursor();
                break;
        }
        // Every transition ends with mainScreen.pause().
        mainScreen.pause();
    }

    /**
     * Picks a detail value's colour by finding its label in columnLabels. A label "最高" with value
     * "12.50" against previousPrice "12.30" goes through compareColor and comes back red,
     * 0xff0000.
     */
    private int pickColor(String previousPrice, String label, String value) {
        int color = 0;
        int column = 0;
        // A label not found in columnLabels leaves column at 0 and is coloured like 成交.
        for (int i = 0; i < columnLabels.length; i++) {
            if (label.equals(columnLabels[i])) {
                column = i;
                break;
            }
        }
        switch (column) {
            case 0://成交
                color = compareColor(value, previousPrice);
                break;
            case 1://昨收
                color = 0xffffff;
                break;
            case 2://涨跌
                // A leading "-" gives green 0x50ff50; any other value gives red 0xff0000.
                if (value.startsWith("-")) {
                    color = 0x50ff50;//绿
                } else color = 0xff0000;
                break;
            case 3:////幅度
                if (value.startsWith("-")) {
                    color = 0x50ff50;//绿
                } else color = 0xff0000;
                break;
            case 4: //开盘
                color = compareColor(value, previousPrice);
                break;
            case 5: //最高
                color = compareColor(value, previousPrice);
                break;
            case 6: //最低
                color = compareColor(value, previousPrice);
                break;
            case 7: //买入
                color = compareColor(value, previousPrice);
                break;
            case 8: //卖出
                color = compareColor(value, previousPrice);
                break;
            case 9: //成交额
                color = 0xffff50;
                break;
        }
        return color;
    }

    /**
     * Compares the integer parts before the point, then the digits after it as whole integers.
     * "12.50" against "12.30" gives 12 = 12, then 50 > 30, so red. A lower price gives green, and
     * an equal one also lands on green. A missing point, a bad number or a null argument throws a
     * RuntimeException, which yields white 0xffffff.
     */
    private static int compareColor(String price, String previousPrice) {
        try {
            int a1 = Integer.parseInt(price.substring(0, price.indexOf(".")));
            int a2 = Integer.parseInt(previousPrice.substring(0, previousPrice.indexOf(".")));
            if (a1 != a2) {
                if (a1 < a2) {
                    return 0x50ff50;
                } else return 0xff0000;
            } else {
                // 比小数部分
                int b1 = Integer.parseInt(price.substring(price.indexOf(".") + 1, price.length()));
                int b2 = Integer.parseInt(previousPrice.substring(previousPrice.indexOf(".") + 1, previousPrice.length()));
                if (b1 > b2) {
                    return 0xff0000;
                } else {
                    return 0x50ff50;
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0xffffff;
        }

    }

    /**
     * Builds a cell whose first colour is 0xff0000 and whose second is what
     * PriceFormat.compareColor gives for -10000 against 0; detail is ignored. The detail rows
     * replace the second colour with setColors everywhere except in label-only cells.
     */
    private static ListCell createColoredItem(String description, String detail, String value) {
        int color = 0xff0000;
        ListCell item = new ListCell(description, null, value);
        item.setColors(color, PriceFormat.compareColor(-10000L, 0L));
        return item;
    }

    /**
     * Draws lines, starting at itemStart, only when there is at least one row.
     */
    public void paintList(Graphics g) {
        if (lines != null && lines.length > 0) {
            paintList(lines, ROW, itemStart, 1,
                    lines.length, g, 0);
        }
    }

    /**
     * Puts {code, name} into myHkStocks. If favourites already exist, the pair goes to the front,
     * and only when its code is not there yet; refreshFavorites runs first so favoriteCodes is
     * current. In every case the list is saved and the screen moves to state 4 with fresh quotes.
     */
    private void addFavorite(String code, String name) {
        String[] pair = new String[]{code, name};
        boolean exist = false;
        if (MainCanvas.myHkStocks.size() > 0) {
            refreshFavorites();
            for (int i = 0; i < favoriteCodes.length; i++) {
                if (code.equals(favoriteCodes[i])) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                MainCanvas.myHkStocks.insertElementAt(pair, 0);
            }
        } else {
            MainCanvas.myHkStocks.addElement(pair);
        }
        saveFavorites();
        setState((byte) 4);
        requestQuote();
    }

    /**
     * Rebuilds favoriteCodes and favoriteNames from myHkStocks. favoriteNames starts with the
     * fixed 恒指 entry, so it is one longer and name i sits at i + 1: favourites (a, A) and (b, B)
     * give codes {a, b} and names {恒指, A, B}.
     */
    private void refreshFavorites() {
        favoriteCount = MainCanvas.myHkStocks.size();
        favoriteCodes = new String[favoriteCount];
        favoriteNames = new String[favoriteCount + 1];
        favoriteNames[0] = "恒指";
        int i = 0, j;
        // The j bound holds whenever the i bound does, so the loop runs once per favourite.
        for (j = 1; i < MainCanvas.myHkStocks.size() && j < MainCanvas.myHkStocks.size() + 1; i++, j++) {
            favoriteCodes[i] = ((String[]) MainCanvas.myHkStocks.elementAt(i))[0];
            favoriteNames[j] = ((String[]) MainCanvas.myHkStocks.elementAt(i))[1];
        }
    }

    /**
     * Only one request runs at a time: while requestThread is set, this does nothing. The static
     * URL must be set before start().
     */
    private void requestQuote() {
        if (requestThread == null) {
            showLoading();
            createRequest((byte) 14);
            RequestThread.url = "http://caijing.3g.cn/searchganggu2.aspx";
            createStockRecord();
            // The code list is rebuilt from myHkStocks, so the request matches the current
            // favourites.
            refreshFavorites();
            // The request carries the number of codes, the codes joined by StockRecord.join, and
            // the chosen sort.
            stockRecord.hkCount = favoriteCodes.length;
            stockRecord.hkCodes = StockRecord.join(favoriteCodes);
            stockRecord.hkSortIndex = sortIndex;
            requestThread.request = stockRecord;
            // The request object is handed to requestThread and then dropped here, so the next call
            // builds a fresh one.
            stockRecord = null;
            requestThread.start();
        }
    }

    /**
     * Sends request type 15 for the single code in selected[1]. Like requestQuote, it does nothing
     * while requestThread is set.
     */
    private void requestDetail() {
        if (requestThread == null) {
            showLoading();
            createRequest((byte) 15);
            RequestThread.url = "http://caijing.3g.cn/searchganggu2.aspx";
            createStockRecord();
            stockRecord.hkCode = selected[1];
            requestThread.request = stockRecord;
            stockRecord = null;
            requestThread.start();
        }
    }

    private ListCell createItem(String desc, String detail, String
            value) {
        String name = desc;
        // Labels are cut to the width of four "我" characters in smallFont.
        int width = smallFont.stringWidth("我我我我");
        if (smallFont.stringWidth(desc) > width) {
            name = truncateToWidth(name, width);
        }
        ListCell item = new ListCell(name, detail, value);
        return item;
    }

    /**
     * Drops the last character on each recursive call until s fits within width, so the recursion
     * depth equals the number of characters removed.
     */
    private String truncateToWidth(String s, int width) {
        String result = new String("");
        if (smallFont.stringWidth(s) > width) {
            result = truncateToWidth(s.substring(0, s.length() - 1), width);
        } else {
            result = s;
        }
        return result;
    }

    /**
     * Keeps the search rows and builds one display line per row; an empty array gives empty lines.
     */
    private void setRecords(String[][] fields) {
        records = fields;
        lines = new String[fields.length];
        if (lines.length > 0) {
            for (int i = 0; i < lines.length; i++) {
                // Each line is the first column, "-", then the second, and row i of records
                // backs line i.
                lines[i] = fields[i][0] + "-" + fields[i][1];
            }
        }
    }

    // =========================以下为查询相关代码=================================
    public void showQueryForm() {
        // Opens this screen's own search form: a 20-character text field prefilled from buffer,
        // with OK and BACK commands that commandAction handles. Showing the form resets
        // errorShown.
        this.errorShown = 0;
        searchForm = new Form("港股查询");
        searchField = new TextField("请输入代码或中文名或拼音首字母:", "", 20, TextField.ANY);
        searchField.setString(buffer.toString());
        searchForm.append(searchField);
        searchForm.addCommand(new Command("确定", Command.OK, 1));
        searchForm.addCommand(new Command("返回", Command.BACK, 1));
        searchForm.setCommandListener(this);
        Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(searchForm);
        mainScreen.clearKeyEvent();
    }

    /**
     * searching tells the two forms apart. When it is set, the base class form opened by key 21 is
     * answering: OK with text hands the keyword to MainCanvas and switches it to state 22, and
     * BACK clears the input and resets searching. Otherwise this screen's form answers: OK with
     * text stores searchCode and buffer and sets searchPending, and BACK clears both. OK with
     * empty text leaves the form open.
     */
    public void commandAction(Command c, Displayable d) {
        if (searching) {
            if (c.getLabel() == "确定") {
                if (!codeField.getString().equals("")) {
                    inputCode = codeField.getString();
                    super.closeQueryForm();
                    inputBuffer = inputBuffer.delete(0, inputBuffer.length());
                    inputBuffer.append(inputCode);
                    MainCanvas.searchRequested = true;
                    MainCanvas.searchKeyword = inputCode;
                    mainScreen.changeState((byte) 22);
                }
            } else if (c.getLabel() == "返回") {
                inputBuffer = inputBuffer.delete(0, inputBuffer.length());
                inputCode = null;
                super.closeQueryForm();
                searching = false;
            }
        } else {
            if (c.getLabel() == "确定") {
                if (!searchField.getString().equals("")) {
                    searchCode = searchField.getString();
                    closeQueryForm();
                    // The bottom labels switch to commandLabels[4] while the search waits for key
                    // 1 in state 0.
                    panel.setBottomLabels(commandLabels[4], commandLabels[2]);
                    buffer = buffer.delete(0, buffer.length());
                    buffer.append(searchCode);
                    searchPending = true;
                }
            } else if (c.getLabel() == "返回") {
                buffer = buffer.delete(0, buffer.length());
                searchCode = null;
                closeQueryForm();
            }
        }
    }

    /**
     * Drops the form and puts mainScreen back on the display.
     */
    public void closeQueryForm() {
        searchForm = null;
        Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(mainScreen);
    }


}
