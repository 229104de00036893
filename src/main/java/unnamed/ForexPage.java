/*
 * Drives a forex screen on a small device: a keyword search, a saved watch list and a per-code
 * quote view, plus a news browser. The byte field state picks the view, and every change goes
 * through setState, which records the previous state and updates the soft-key labels. Key presses
 * arrive through handleEvent and dispatchKey. Network work goes through a single request thread,
 * and onTick polls each tick and moves results into the list views. The saved codes live in the
 * shared MainCanvas.myForex queue, which saveCodes and loadCodes mirror into record 1 of a record
 * store.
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
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * States used below: 0 query input, 1 search result names, 2 saved-item menu, 3 menu after a quote
 * from search, 4 saved list with quotes, 5 result-item menu, 6 news browser, 7 quote detail for
 * selectedCode.
 */
public final class ForexPage extends BaseListScreen implements CommandListener {
    /**
     * Label pair handed to the news browser when state 6 first creates it.
     */
    private String[] defaultLabels = new String[]{"外汇", null};
    // 上一个状态
    private byte previousState;
    // 当前状态
    public byte state;
    /**
     * Created lazily on entering state 6, and released and nulled by onTick when the browser asks
     * to go back.
     */
    public WmlBrowser newsBrowser;
    // 当前显示的外汇列表数据
    public String[] itemNames;
    /**
     * Shared by the saved list (state 4) and the quote detail (state 7). Its absolute index feeds
     * chosenIndex.
     */
    public QuoteListView quoteList;
    // 选中的外汇代码
    private String selectedCode;
    // 收藏列表原始数据
    private String[] savedCodes;
    /**
     * Order must match the cursor cases in dispatchKey state 2: view, search other, delete, news,
     * back to the main screen.
     */
    public String[] itemMenu = new String[]{"查看行情", "查看其他外汇", "删除外汇", "外汇资讯", commandLabels[6]};
    /**
     * Order matches the cursor cases in state 3.
     */
    public String[] searchMenu = new String[]{"外汇查询", "添加到我的外汇", "外汇资讯", commandLabels[6]};
    /**
     * Index 3 also supplies the title for the news state.
     */
    public final String[] resultMenu = new String[]{"查看行情", "添加到我的外汇", "查看其他外汇", "外汇资讯", commandLabels[6]};
    /**
     * Same array as itemNames after a search. It maps the cursor in state 1 to a code.
     */
    private String[] quoteNames;
    /**
     * Set when the query form is confirmed with text. Pressing key 1 in state 0 consumes it and
     * sends the keyword search.
     */
    private boolean searchPending;
    private int savedCount;
    public String errorText;
    // 输入框内容
    public StringBuffer buffer;
    /**
     * -1 means no error; otherwise an index into errorMessages, e.g. 0 when a search finds nothing
     * and 1 when a quote or list request returns no rows.
     */
    public int errorIndex;
    public int errorShown;
    // 提示信息
    public String[] errorMessages = new String[]{"你所查找的外汇不存在", "你所查询的外汇暂时不能获取"};
    private Form searchForm;
    private TextField searchField;
    /**
     * Last confirmed keyword, sent as forexKeyword by the state 0 search.
     */
    private String query;

    /**
     * Opens the saved list and immediately requests its quotes when the shared queue already holds
     * codes; otherwise it starts at the query screen.
     */
    public ForexPage(Font font, MainCanvas canvas) {
        errorText = null;
        errorIndex = -1;
        query = null;
        mainScreen = canvas;
        initLayout();
        panel = new SoftKeyBar();
        quoteList = new QuoteListView();
        if (MainCanvas.myForex.size() > 0) {
            refreshSavedCodes();
            setState((byte) 4);
            searchSaved();
        } else {
            setState((byte) 0);
        }
    }

    /**
     * Adds a code to the shared queue without duplicates. New codes go to the front, e.g. queue
     * [A, B] plus C gives [C, A, B], while adding A leaves it unchanged. The queue is then
     * persisted and the saved list reloaded whether or not anything changed.
     */
    private void addCode(String code) {
        boolean exists = false;
        if (MainCanvas.myForex.size() > 0) {
            refreshSavedCodes();
            for (int i = 0; i < savedCodes.length; i = i + 1) {
                if (code.equals(savedCodes[i])) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                MainCanvas.myForex.insertElementAt(code, 0);
            }
        } else {
            MainCanvas.myForex.addElement(code);
        }
        saveCodes();
        setState((byte) 4);
        searchSaved();
    }

    /**
     * Sends request type 20 for quotes of every saved code. The result is picked up by onTick in
     * state 4 and turned into rows by showQuoteRows.
     */
    private void searchSaved() {
        if (requestThread == null) {
            showLoading();
            createRequest((byte) 20);
            // Only one request runs at a time; while a request thread exists, this call does
            // nothing. The record is handed to the request thread and then cleared, so each
            // request gets a fresh record.
            RequestThread.url = "http://quotes.example/searchwaihui2.aspx";
            createStockRecord();
            // Refreshed here so the count and joined codes reflect the queue at send time,
            // including any just added or removed.
            refreshSavedCodes();
            stockRecord.forexCount = savedCodes.length;
            stockRecord.forexCodes = StockRecord.join(savedCodes);
            requestThread.request = stockRecord;
            stockRecord = null;
            requestThread.start();
        }
    }

    /**
     * Builds the saved-list rows from the finished request. A null result means the data is not
     * ready yet, so nothing changes and the next tick tries again.
     */
    private void showQuoteRows() {
        DataRecord data = getCurrentData();
        if (data == null) {
            return;
        }
        if (data.resultCount == 0) {
            errorIndex = 1;
            handleBack();
        } else {
            String[] fields = data.quoteFields;
            // 每三个字段组成一行
            ListCell[] cells = new ListCell[fields.length / 3];
            int idx = 0;
            for (int i = 0; i < fields.length; i = i + 1) {
                cells[idx] = new ListCell(fields[i], fields[i + 1], fields[i + 2]);
                cells[idx].setColors(16777040, 16777040);
                // Together with the loop's own increment, this advances i by 3 per row, so i runs
                // 0, 3, 6 and so on.
                i = i + 2;
                idx = idx + 1;
            }

            quoteList.setItems(cells);
            hideLoading();
            handleBack();
        }
    }

    /**
     * Copies the queue into savedCodes in order and records its size in savedCount.
     */
    private void refreshSavedCodes() {
        savedCount = MainCanvas.myForex.size();
        savedCodes = new String[savedCount];
        for (int i = 0; i < MainCanvas.myForex.size(); i = i + 1) {
            savedCodes[i] = (String) MainCanvas.myForex.elementAt(i);
        }
    }

    /**
     * Writes the queue into record 1 as the count as a UTF string followed by each code as UTF,
     * e.g. [X, Y] becomes "2", "X", "Y". I/O and store failures are swallowed, so a failed save
     * leaves the old record in place.
     */
    public static void saveCodes() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(MainCanvas.whDatabase, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteStream);
            boolean hasChanges = false;
            int size = MainCanvas.myForex.size();
            dataOut.writeUTF(String.valueOf(size));
            if (size == 0) {
                hasChanges = true;
            }
            for (int i = 0; i < size; i = i + 1) {
                dataOut.writeUTF((String) MainCanvas.myForex.elementAt(i));
                hasChanges = true;
            }

            if (hasChanges) {
                dataOut.flush();
                byte[] bs = byteStream.toByteArray();
                try {
                    // Overwrites record 1 when it exists. On an empty store the
                    // InvalidRecordIDException path adds the first record, which becomes id 1.
                    store.setRecord(1, bs, 0, bs.length);
                } catch (InvalidRecordIDException e) {
                    store.addRecord(bs, 0, bs.length);
                }
            }

            dataOut.close();
            byteStream.close();
        } catch (IOException e) {
        } catch (RecordStoreException e) {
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
     * Reads record 1 back in the format saveCodes writes and appends each code to the queue.
     * Existing entries are not cleared first. An empty store leaves the queue untouched, and parse
     * or store failures are swallowed.
     */
    public static void loadCodes() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(MainCanvas.whDatabase, true);
            if (store.getNumRecords() != 0) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dataIn = new DataInputStream(byteStream);
                // The count was written as text, so it is parsed back. A record written with count
                // "0" yields no codes.
                int count = Integer.parseInt(dataIn.readUTF());
                for (int i = 0; i < count; i = i + 1) {
                    String code = dataIn.readUTF();
                    if (code != null) {
                        MainCanvas.myForex.addElement(code);
                    }
                }

                dataIn.close();
                byteStream.close();
            }
        } catch (IOException e) {
        } catch (RecordStoreException e) {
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
     * Key 21 opens the base class query form and sets searching, so commandAction takes its first
     * branch and later hands off to main-screen state 22.
     */
    public final void handleEvent(byte key) {
        // Key 1 is ignored while a request is pending.
        if (key == 1 && super.requestPending) {
            return;
        }
        if (key == 21) {
            searching = true;
            super.showQueryForm();
            return;
        }
        dispatchKey(key);
    }

    /**
     * Routes a key by the current state. Most branches end by switching state, starting or
     * cancelling a request, or forwarding the key to a list.
     */
    public void dispatchKey(byte key) {
        switch (state) {
            case 0:
                errorIndex = -1;
                // Key 2 first cancels an in-flight search and clears the typed text. Only when
                // nothing is pending does it leave, to the saved list if there are codes or else
                // back to main-screen state 2.
                if (key == 2) {
                    if (requestPending) {
                        endRequest();
                        hideLoading();
                        buffer = buffer.delete(0, buffer.length());
                        return;
                    } else {
                        buffer = new StringBuffer();
                        if (MainCanvas.myForex.size() > 0) {
                            setState((byte) 4);
                            searchSaved();
                        } else {
                            mainScreen.changeState((byte) 2);
                        }
                        return;
                    }
                } else if (key == 1 && searchPending && !requestPending) {
                    endRequest();
                    if (requestThread == null) {
                        showLoading();
                        createRequest((byte) 19);
                        RequestThread.url = "http://quotes.example/searchwaihui.aspx";
                        createStockRecord();
                        stockRecord.forexKeyword = query;
                        requestThread.request = stockRecord;
                        stockRecord = null;
                        requestThread.start();
                    }

                    searchPending = false;
                    return;
                } else if (requestPending) {
                    return;
                } else {
                    showQueryForm();
                    return;
                }
            case 1:
                // navigate runs first so the cursor already reflects this key before the selection
                // keys read it.
                navigate(key, itemNames.length);
                if (key == 7 || key == 15) {
                    // Keys 7 and 15 open the quote directly, while key 1 opens the result-item
                    // menu for the same code.
                    selectedCode = quoteNames[cursor];
                    setState((byte) 7);
                    fetchDetail();
                    return;
                } else if (key == 2) {
                    endRequest();
                    hideLoading();
                    // Pausing before returning to the query state is repeated at the end of
                    // setState.
                    mainScreen.pause();
                    setState((byte) 0);
                    return;
                } else if (key == 1) {
                    selectedCode = quoteNames[cursor];
                    setState((byte) 5);
                    return;
                } else {
                    return;
                }

            case 2:
                // The cursor indexes itemMenu, and each case below matches one of its entries in
                // order.
                navigate(key, itemMenu.length);
                if (key == 7 || key == 1 || key == 15) {
                    switch (cursor) {
                        case 0:
                            setState((byte) 7);
                            fetchDetail();
                            return;
                        case 1:
                            setState((byte) 0);
                            // The index comes from the quoteList and is checked against the queue
                            // before removal. The queue, the list view and the stored record are
                            // all updated together.
                            return;
                        case 2:
                            // Deleting removes the same index from the queue and the list view,
                            // then persists the queue. An empty queue afterwards sends the user to
                            // the query screen instead of reloading.
                            chosenIndex = quoteList.getAbsoluteIndex();
                            if (chosenIndex < MainCanvas.myForex.size() && chosenIndex >= 0) {
                                MainCanvas.myForex.removeElementAt(chosenIndex);
                                quoteList.removeItem(chosenIndex);
                                saveCodes();
                            }
                            if (MainCanvas.myForex.size() > 0) {
                                setState((byte) 4);
                                searchSaved();
                                return;
                            } else {
                                setState((byte) 0);
                                return;
                            }
                        case 3:
                            setState((byte) 6);
                            return;
                        case 4:
                            endRequest();
                            hideLoading();
                            mainScreen.changeState((byte) 2);
                            return;
                    }
                } else if (key == 2) {
                    endRequest();
                    hideLoading();
                    setState((byte) 4);
                    return;
                }
                return;
            case 3:
                // The cursor indexes searchMenu. Add uses selectedCode, set when the detail was
                // opened.
                navigate(key, searchMenu.length);
                if (key == 7 || key == 1 || key == 15) {
                    switch (cursor) {
                        case 0:
                            setState((byte) 0);
                            return;
                        case 1:
                            addCode(selectedCode);
                            return;
                        case 2:
                            setState((byte) 6);
                            return;
                        case 3:
                            mainScreen.changeState((byte) 2);
                            return;
                    }
                } else if (key == 2) {
                    setState((byte) 7);
                    return;
                } else {
                    return;
                }

            case 4:
                // While auto-refreshing, key 2 only stops the refresh and hides the loading screen
                // instead of leaving.
                if (key == 2 && autoRefreshing) {
                    endRequest();
                    loadingScreen.visible = false;
                    return;
                } else if (key == 1) {
                    // chosenIndex comes from the last key forwarded to quoteList, so it names the
                    // row under the highlight.
                    selectedCode = savedCodes[chosenIndex];
                    setState((byte) 2);
                    return;
                } else if (key == 2) {
                    mainScreen.changeState((byte) 2);
                    return;
                } else if ((key == 7 || key == 15) && MainCanvas.myForex.size() > 0 && !requestPending) {
                    selectedCode = savedCodes[chosenIndex];
                    setState((byte) 7);
                    fetchDetail();
                    return;
                } else if (quoteList != null) {
                    // Any other key scrolls the list, and the selection index is refreshed right
                    // after.
                    quoteList.onKey(key);
                    chosenIndex = quoteList.getAbsoluteIndex();
                    return;
                } else {
                    return;
                }

            case 5:
                // The cursor indexes resultMenu: 0 view, 1 add, 2 new query, 3 news, 4 main
                // screen.
                if (key == 1 || key == 7 || key == 15) {
                    if (cursor == 0) {
                        setState((byte) 7);
                        fetchDetail();
                    }
                    if (cursor == 1) {
                        addCode(selectedCode);
                        return;
                    } else if (cursor == 2) {
                        setState((byte) 0);
                        return;
                    } else if (cursor == 3) {
                        setState((byte) 6);
                        return;
                    } else if (cursor == 4) {
                        mainScreen.changeState((byte) 2);
                        return;
                    } else {
                        return;
                    }
                } else if (key == 2) {
                    setState((byte) 1);
                    return;
                } else {
                    navigate(key, resultMenu.length);
                    return;
                }

            case 7:
                // Back while a quote opened from the saved list loads returns to that list; for a
                // quote opened from search results it only stops the loading.
                if (key == 2 && requestPending && (previousState == 4 || previousState == 2)) {
                    handleBack();
                    setState((byte) 4);
                    return;
                } else if (key == 1 && errorIndex != 1) {
                    setState((byte) 3);
                    return;
                } else if (key == 2 && requestPending) {
                    handleBack();
                    return;
                } else if (key == 2) {
                    if (MainCanvas.myForex.size() > 0) {
                        setState((byte) 4);
                        searchSaved();
                        return;
                    } else {
                        setState((byte) 0);
                        return;
                    }
                } else if (quoteList != null) {
                    quoteList.onKey(key);
                    chosenIndex = quoteList.getAbsoluteIndex();
                    return;
                } else {
                    return;
                }

            case 6:
                // The browser handles all keys; leaving state 6 is detected in onTick through
                // backRequested.
                newsBrowser.handleKey(key);
                return;
        }
    }

    /**
     * Requests the quote for selectedCode as type 21. The code is wrapped in bars, so code C is
     * sent as the remark "|C|".
     */
    private void fetchDetail() {
        if (requestThread == null) {
            showLoading();
            createRequest((byte) 21);
            RequestThread.url = "http://quotes.example/searchwaihui2.aspx";
            createStockRecord();
            stockRecord.remark = "|" + selectedCode + "|";
            requestThread.request = stockRecord;
            stockRecord = null;
            requestThread.start();
        }
    }

    /**
     * Builds the quote detail rows, one field per row with the other two cells empty. An empty
     * result sets errorIndex to 1 and errorShown, then stops loading and the request while staying
     * in state 7.
     */
    private void showQuoteList() {
        DataRecord data = getCurrentData();
        if (data == null) {
            return;
        }
        if (data.resultCount == 0) {
            errorIndex = 1;
            errorShown = 1;
            hideLoading();
            endRequest();
        } else {
            String[] fields = data.quoteFields;
            ListCell[] cells = new ListCell[fields.length];
            for (int i = 0; i < fields.length; i = i + 1) {
                cells[i] = new ListCell(fields[i], null, null);
            }
            quoteList.setItems(cells);
            hideLoading();
            handleBack();
        }
    }

    /**
     * Polls the request matching each state once the thread exists and mainScreen reports it is
     * due. States without a request ignore ticks, except 6, which drives the browser.
     */
    public void onTick() {
        switch (state) {
            case 0:
                if (requestThread != null && mainScreen.isDue()) {
                    DataRecord data = getCurrentData();
                    if (data == null) {
                        return;
                    }
                    // No matches keeps the query state but resets the input and sets errorIndex to
                    // 0.
                    if (data.resultCount <= 0) {
                        buffer = new StringBuffer();
                        errorIndex = 0;
                        errorShown = 1;
                        hideLoading();
                        endRequest();
                    } else {
                        // Both arrays point at the result names: one bounds the cursor and the
                        // other maps it to a code.
                        itemNames = data.resultNames;
                        quoteNames = data.resultNames;
                        hideLoading();
                        setState((byte) 1);
                        handleBack();
                    }
                }
                return;
            case 4:
                if (requestThread != null && mainScreen.isDue()) {
                    showQuoteRows();
                }
                return;
            case 6:
                // When the browser asks to go back, it is released and the previous state comes
                // back. setState then records 6 as the previous state.
                if (newsBrowser.backRequested == 1) {
                    newsBrowser.release();
                    newsBrowser = null;
                    setState(previousState);
                    return;
                }
                newsBrowser.resume();
                return;
            case 7:
                if (requestThread != null && mainScreen.isDue()) {
                    showQuoteList();
                }
                return;
        }
    }

    private void setState(byte newState) {
        // Every transition resets errorIndex to -1. Flags set by showQuoteRows and showQuoteList
        // only last until the next state change.
        errorIndex = -1;
        // Saved before the switch so the news state and the quote view can return to or test the
        // state they came from.
        previousState = state;
        state = newState;
        switch (state) {
            case 0:
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                panel.setTopLeftLabel("外汇查询");
                // State 0 creates a fresh buffer. State 1 later clears it in place, and
                // showQueryForm reads it, so it must exist before either runs.
                buffer = new StringBuffer();
                break;
            case 1:
                buffer = buffer.delete(0, buffer.length());
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                resetCursor();
                break;
            case 2:
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                panel.setTopLeftLabel("我的外汇");
                resetCursor();
                break;
            case 3:
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                resetCursor();
                break;
            case 4:
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                panel.setTopLeftLabel("我的外汇 买入|卖出");
                resetCursor();
                break;
            case 5:
                panel.setTopLeftLabel("外汇查询");
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                resetCursor();
                break;
            case 6:
                // Reused if it already exists, so returning to news keeps the browser page.
                if (newsBrowser == null) {
                    newsBrowser = new WmlBrowser(smallFont, mainScreen, defaultLabels, "http://quotes.example/stock/waihuiindex.aspx");
                }
                panel.setTopLeftLabel(resultMenu[3]);
                break;
            case 7:
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                panel.setTopLeftLabel("外汇行情-" + selectedCode);
                break;
        }
        // Runs after every transition, including those that only change labels.
        mainScreen.pause();
    }

    /**
     * Shows a native form prefilled from buffer and limited to 20 characters, with OK and Back
     * commands routed to commandAction. errorShown is reset so a new attempt starts without the
     * last error.
     */
    public final void showQueryForm() {
        errorShown = 0;
        searchForm = new Form("外汇查询");
        searchField = new TextField("请输入中文名或拼音首字母:", "", 20, TextField.ANY);
        searchField.setString(buffer.toString());
        searchForm.append(searchField);
        searchForm.addCommand(new Command("确定", Command.OK, 1));
        searchForm.addCommand(new Command("返回", Command.BACK, 1));
        searchForm.setCommandListener(this);
        Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(searchForm);
        mainScreen.clearKeyEvent();
    }

    /**
     * Serves two forms. When searching is set it handles the base class code form and hands a
     * non-empty code to main-screen state 22; otherwise it handles the forex query form.
     * Confirming with empty text leaves the form open in both cases.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (searching) {
            String label = command.getLabel();
            if (label == "确定") {
                if (!super.codeField.getString().equals("")) {
                    super.inputCode = super.codeField.getString();
                    super.closeQueryForm();
                    super.inputBuffer = super.inputBuffer.delete(0, super.inputBuffer.length());
                    super.inputBuffer.append(super.inputCode);
                    MainCanvas.searchRequested = true;
                    MainCanvas.searchKeyword = super.inputCode;
                    mainScreen.changeState((byte) 22);
                    return;
                }
                return;
            } else if (label == "返回") {
                super.inputBuffer = super.inputBuffer.delete(0, super.inputBuffer.length());
                super.inputCode = null;
                super.closeQueryForm();
                searching = false;
                return;
            } else {
                return;
            }
        } else {
            String label = command.getLabel();
            if (label == "确定") {
                if (!searchField.getString().equals("")) {
                    query = searchField.getString();
                    closeQueryForm();
                    // The query is not sent yet; the relabelled soft key invites key 1, which
                    // dispatchKey state 0 turns into the search request.
                    panel.setBottomLabels(commandLabels[4], commandLabels[2]);
                    buffer = buffer.delete(0, buffer.length());
                    buffer.append(query);
                    searchPending = true;
                    return;
                }
                return;
            } else if (label == "返回") {
                // Back discards the typed text and keyword but keeps the current state.
                buffer = buffer.delete(0, buffer.length());
                query = null;
                closeQueryForm();
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Drops the form and returns the display to the main canvas.
     */
    public final void closeQueryForm() {
        searchForm = null;
        Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(mainScreen);
    }
}
