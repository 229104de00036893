/*
 * Runs a fund screen as a small state machine. setState switches among eight states and relabels
 * the soft-key bar each time: search entry (0), match list (1), saved-fund menu (2), quote menu
 * (3), saved-fund value list (4), match menu (5), news browser (6) and quote view (7). Key presses
 * go through handleKey and dispatchKey, which change state and start network requests on the
 * inherited request thread. updateState later reads the finished response and fills the match list
 * or quoteList. The saved list in MainCanvas.myFunds is written to record 1 of a record store by
 * saveRecords and read back by loadRecords. Search text comes from a separate LCDUI form whose
 * commands return to commandAction.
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
 * Fund screen with a search flow and a saved "my funds" list kept in MainCanvas.myFunds, driven
 * by the byte state set in setState. Each myFunds entry is a two-element String array, and
 * savedCodes/savedNames mirror its two columns by index.
 */
public final class FundScreen extends BaseListScreen implements CommandListener {

    /**
     * Labels handed to the WmlBrowser that setState creates for state 6.
     */
    private String[] defaultLabels = {
        "基金", null
    };
    /**
     * Holds the state in force before the latest setState call. State 6 returns to it, and state 7
     * uses it to tell a quote opened from the saved list from one opened from search matches.
     */
    private byte previousState;
    /**
     * Takes values 0 to 7, and each value selects one branch in dispatchKey, updateState and
     * setState.
     */
    public byte state;
    public WmlBrowser newsBrowser;
    /**
     * Holds one label per search match, column 0 and column 1 joined by a hyphen, built in
     * setRecords. Its length bounds cursor movement in state 1.
     */
    public String[] itemTexts;
    public QuoteListView quoteList;
    /**
     * Holds the fund chosen for a quote or for adding. Index 1 is the code that requestQuote
     * sends, and index 0 becomes the title row of the quote view.
     */
    private String[] selectedPair;
    private String[] savedCodes;
    private String[] savedNames;
    /**
     * Rows of the state 2 menu. dispatchKey case 2 picks the action by cursor index, so reordering
     * this array needs the same change in that switch.
     */
    public String[] mainMenuItems = {
        "查看行情", "查看其他基金", "删除基金", "基金资讯", commandLabels[6]
    };
    /**
     * Rows of the state 3 menu, matched by cursor index in dispatchKey case 3.
     */
    public String[] searchMenuItems = {
        "基金查询", "添加到我的基金", "基金资讯", commandLabels[6]
    };
    /**
     * Rows of the state 5 menu. Entry 3 also labels the top bar in state 6.
     */
    public final String[] resultMenuItems = {
        "查看行情", "添加到我的基金", "查看其他基金", "基金资讯", commandLabels[6]
    };
    /**
     * Matches from the last search response, two columns per row. Row i matches itemTexts[i] and
     * the cursor position in state 1.
     */
    private String[][] records;
    /**
     * Set once the form returns non-empty text. The next key 1 in state 0 sends the search and
     * clears this flag.
     */
    private boolean searchPending;
    /**
     * Size of myFunds at the last refreshLists call.
     */
    private int count;
    private Font font;

    public FundScreen(Font font, MainCanvas mainCanvas) {
        this.selectedPair = new String[2];
        super.mainScreen = mainCanvas;
        this.font = font;
        initLayout();
        super.panel = new SoftKeyBar();
        this.quoteList = new QuoteListView();
        // With saved funds the screen opens straight on the value list and requests fresh values.
        // Otherwise it starts on search.
        if (MainCanvas.myFunds.size() > 0) {
            refreshLists();
            setState((byte)4);
            requestDetail();
        } else {
            setState((byte)0);
        }
    }
    public String errorText = null;
    /**
     * Holds the search text, which is copied back into the form when it reopens. Entering state 0
     * replaces it with an empty buffer.
     */
    public StringBuffer buffer;
    /**
     * -1 means no error. 0 is set when a search finds nothing, and 1 when a quote or the
     * saved-list request comes back empty. setState resets it to -1.
     */
    public int errorIndex = -1;
    /**
     * Set to 1 together with an errorIndex value, and reset to 0 when the search form opens.
     */
    public int errorShown;

    public String[] errorMessages = {
        "你所查找的基金不存在",
        "你所查询的基金暂时不能获取"
    };
    /**
     * The last non-empty text confirmed in the form. It is sent as fundKeyword when the search
     * fires.
     */
    private String inputText = null;

    /**
     * New funds go to the front of the list. A fund whose code is already saved is not added
     * again, but the list is still saved and reloaded. Callers pass selectedPair[1] as code and
     * selectedPair[0] as name.
     */
    private void addFund(String code, String name) {
        boolean duplicate = false;
        String[] entry = new String[2];
        entry[0] = code;
        entry[1] = name;
        if (MainCanvas.myFunds.size() > 0) {
            // savedCodes must be rebuilt first so the duplicate check sees the current list.
            refreshLists();
            for (int i = 0; i < savedCodes.length; i++) {
                if (code.equals(savedCodes[i])) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                MainCanvas.myFunds.insertElementAt(entry, 0);
            }
        } else {
            // An empty list cannot hold a duplicate, so the entry is appended without a check.
            MainCanvas.myFunds.addElement(entry);
        }
        saveRecords();
        // Shows the list again with fresh values. requestDetail does nothing if a request thread
        // is still set.
        setState((byte)4);
        requestDetail();
    }

    /**
     * Does nothing while a request thread is still set, so two requests never overlap. The request
     * carries the count and joined codes of all saved funds.
     */
    private void requestDetail() {
        if (super.requestThread == null) {
            showLoading();
            // Type 17 pairs with state 4, whose updateState branch reads this answer.
            createRequest((byte)17);
            // url is a static field shared by every request, so it must be set before each start.
            RequestThread.url = "http://finance.example/searchjijin2.aspx";
            createStockRecord();
            // Rebuilt here so that the count and codes sent match myFunds at this moment. Example:
            // with two saved funds, fundCount is 2 and fundCodes is StockRecord.join over both
            // codes.
            refreshLists();
            super.stockRecord.fundCount = this.savedCodes.length;
            super.stockRecord.fundCodes = StockRecord.join(this.savedCodes);
            super.requestThread.request = super.stockRecord;
            // The record now belongs to the thread; clearing it makes the next request open a fresh
            // one.
            super.stockRecord = null;
            super.requestThread.start();
        }
    }

    // Shortens the text two characters at a time until text and suffix fit the screen width.
    private String fitText(String text, String suffix) {
        String result = new String("");
        String testString = null;
        // Only the text is shortened, and the result never includes the suffix. Example: if a
        // 10-character name plus its value is too wide, the name is tried at 8 characters, then 6,
        // and so on until it fits.
        if (this.font.stringWidth(text + suffix) > MainCanvas.screenWidth) {
            testString = text.substring(0, text.length() - 2);
            result = fitText(testString, suffix);
        } else {
            result = text;
        }
        return result;
    }

    /**
     * Rebuilds savedCodes and savedNames from myFunds. Index i in both arrays matches list entry i and
     * row i of the saved-fund menu.
     */
    private void refreshLists() {
        // count takes the list size before the arrays are sized from it.
        this.count = MainCanvas.myFunds.size();
        this.savedCodes = new String[this.count];
        this.savedNames = new String[this.count];
        for (int i = 0; i < MainCanvas.myFunds.size(); i++) {
            this.savedCodes[i] = ((String[])MainCanvas.myFunds.elementAt(i))[0];
            this.savedNames[i] = ((String[])MainCanvas.myFunds.elementAt(i))[1];
        }
    }

    /**
     * Stores the whole list in record 1 as UTF strings: the count as text, then code and name for
     * each entry. Example: two funds give "2", c1, n1, c2, n2.
     */
    private static void saveRecords() {
        RecordStore store = null;
        try {
            // Passing true creates the store if it does not exist yet.
            store = RecordStore.openRecordStore(MainCanvas.jjDatabase, true);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteStream);
            boolean saved = false;
            int size = MainCanvas.myFunds.size();
            // The count is stored as text, which is why loadRecords reads it with
            // Integer.parseInt.
            dataOut.writeUTF(String.valueOf(size));
            // An empty list still counts as saved, so deleting the last fund writes a record
            // holding only "0".
            if (size == 0) {
                saved = true;
            }
            for (int i = 0; i < size; i++) {
                String[] current = (String[])MainCanvas.myFunds.elementAt(i);
                dataOut.writeUTF(current[0]);
                dataOut.writeUTF(current[1]);
                saved = true;
            }
            if (saved) {
                dataOut.flush();
                byte[] packedBytes = byteStream.toByteArray();
                try {
                    // setRecord throws InvalidRecordIDException when record 1 does not exist yet,
                    // and addRecord then creates it. On a new store the first added record gets ID
                    // 1.
                    store.setRecord(1, packedBytes, 0, packedBytes.length);
                } catch (InvalidRecordIDException e) {
                    store.addRecord(packedBytes, 0, packedBytes.length);
                }
            }
            dataOut.close();
            byteStream.close();
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        } finally {
            // The store is closed on every path, including after an exception.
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
     * Appends stored entries to myFunds without clearing it, so it should run once, on an empty
     * list.
     */
    public static void loadRecords() {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(MainCanvas.jjDatabase, true);
            // An empty store means nothing has been saved yet, and the list stays as it is.
            if (store.getNumRecords() != 0) {
                ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dataIn = new DataInputStream(byteStream);
                // The first UTF string gives how many code/name pairs follow.
                int entryCount = Integer.parseInt(dataIn.readUTF());
                for (int i = 0; i < entryCount; i++) {
                    String primary = dataIn.readUTF();
                    String secondary = dataIn.readUTF();
                    if (secondary == null || primary == null) {
                        break;
                    }
                    String[] pair = new String[2];
                    pair[0] = primary;
                    pair[1] = secondary;
                    // Entries keep the stored order, so the front of the list stays at index 0.
                    MainCanvas.myFunds.addElement(pair);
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

    public final void handleKey(byte keyCode) {
        // Key 1 is ignored while a request is running.
        if (keyCode == 1 && super.requestPending) {
            return;
        }
        // Key 21 opens the inherited query form. Setting searching first makes commandAction take
        // its first branch.
        if (keyCode == 21) {
            super.searching = true;
            super.showQueryForm();
            return;
        }
        dispatchKey(keyCode);
    }

    // Dispatches a key press according to the current screen state.
    public void dispatchKey(byte keyCode) {
        switch (state) {
            case 0:
                // Any key in state 0 clears the empty-search mark.
                errorIndex = -1;
                if (keyCode == 2) {
                    // Back while a search is loading cancels it and clears the typed text.
                    if (super.requestPending) {
                        endRequest();
                        hideLoading();
                        buffer = buffer.delete(0, buffer.length());
                        break;
                    } else {
                        // Back when idle leaves search: to the value list if funds are saved,
                        // otherwise to main screen state 2.
                        buffer = new StringBuffer();
                        if (MainCanvas.myFunds.size() > 0) {
                            setState((byte)4);
                            requestDetail();
                            break;
                        } else {
                            mainScreen.changeState((byte)2);
                            break;
                        }
                    }
                } else if (keyCode == 1 && searchPending && !super.requestPending) {
                    endRequest();
                    if (super.requestThread == null) {
                        showLoading();
                        createRequest((byte)16);
                        RequestThread.url = "http://finance.example/searchjijin.aspx";
                        createStockRecord();
                        super.stockRecord.fundKeyword = inputText;
                        super.requestThread.request = super.stockRecord;
                        super.stockRecord = null;
                        super.requestThread.start();
                    }
                    searchPending = false;
                    break;
                } else if (!super.requestPending) {
                    showQueryForm();
                }
                break;
            case 1:
                // Moves the cursor within the bounds of the match list.
                navigate(keyCode, itemTexts.length);
                // Keys 7 and 15 open the quote for the highlighted match, and key 1 opens the
                // match menu for it.
                if (keyCode == 7 || keyCode == 15) {
                    selectedPair[0] = records[cursor][0];
                    selectedPair[1] = records[cursor][1];
                    setState((byte)7);
                    requestQuote();
                } else if (keyCode == 2) {
                    endRequest();
                    hideLoading();
                    mainScreen.pause();
                    setState((byte)0);
                } else if (keyCode == 1) {
                    selectedPair[0] = records[cursor][0];
                    selectedPair[1] = records[cursor][1];
                    setState((byte)5);
                }
                break;
            case 2:
                navigate(keyCode, mainMenuItems.length);
                if (keyCode == 7 || keyCode == 1 || keyCode == 15) {
                    switch (cursor) {
                        case 0:
                            setState((byte)7);
                            requestQuote();
                            break;
                        case 1:
                            // Returns to search so another fund can be looked up.
                            setState((byte)0);
                            break;
                        case 2:
                            // The row to delete is the one highlighted in the saved-fund menu, so
                            // its index is also the myFunds index.
                            chosenIndex = quoteList.getAbsoluteIndex();
                            if (chosenIndex < MainCanvas.myFunds.size() && chosenIndex >= 0) {
                                MainCanvas.myFunds.removeElementAt(chosenIndex);
                                quoteList.removeItem(chosenIndex);
                                saveRecords();
                            }
                            // After a delete the remaining funds are reloaded. An empty list falls
                            // back to search.
                            if (MainCanvas.myFunds.size() > 0) {
                                setState((byte)4);
                                requestDetail();
                            } else {
                                setState((byte)0);
                            }
                            break;
                        case 3:
                            setState((byte)6);
                            break;
                        case 4:
                            mainScreen.changeState((byte)2);
                            break;
                    }
                } else if (keyCode == 2) {
                    endRequest();
                    hideLoading();
                    mainScreen.pause();
                    setState((byte)4);
                }
                break;
            case 3:
                navigate(keyCode, searchMenuItems.length);
                    if (keyCode == 7 || keyCode == 1 || keyCode == 15) {
                        switch (cursor) {
                        case 0:
                            setState((byte)0);
                            break;
                        case 1:
                            // Index 1 holds the code and index 0 the name, matching addFund's
                            // parameter order.
                            addFund(selectedPair[1], selectedPair[0]);
                            break;
                        case 2:
                            setState((byte)6);
                            break;
                        case 3:
                            mainScreen.changeState((byte)2);
                            break;
                    }
                } else if (keyCode == 2) {
                    endRequest();
                    hideLoading();
                    mainScreen.pause();
                    setState((byte)7);
                }
                break;
            case 4:
                // Back during auto refresh only stops the refresh and hides the loading panel. A
                // later back leaves the screen.
                if (keyCode == 2 && super.autoRefreshing) {
                    endRequest();
                    loadingScreen.visible = false;
                } else if (keyCode == 1) {
                    // selectedPair[1] takes the code column and [0] the name column here, the same
                    // order addFund receives them in.
                    selectedPair[1] = this.savedCodes[chosenIndex];
                    selectedPair[0] = this.savedNames[chosenIndex];
                    setState((byte)2);
                } else if (keyCode == 2) {
                    mainScreen.changeState((byte)2);
                } else if ((keyCode == 7 || keyCode == 15) && MainCanvas.myFunds.size() > 0 && !super.requestPending) {
                    selectedPair[1] = this.savedCodes[chosenIndex];
                    selectedPair[0] = this.savedNames[chosenIndex];
                    setState((byte)7);
                    requestQuote();
                } else if (quoteList != null) {
                    quoteList.onKey(keyCode);
                    chosenIndex = quoteList.getAbsoluteIndex();
                }
                break;
            case 5:
                // Cursor positions follow resultMenuItems. Cursor 0 matches none of the later
                // branches, so only the quote request runs.
                if (keyCode == 1 || keyCode == 7 || keyCode == 15) {
                    if (cursor == 0) {
                        setState((byte)7);
                        requestQuote();
                    }
                    if (cursor == 1) {
                        addFund(selectedPair[1], selectedPair[0]);
                    } else if (cursor == 2) {
                        setState((byte)0);
                    } else if (cursor == 3) {
                        setState((byte)6);
                    } else if (cursor == 4) {
                        mainScreen.changeState((byte)2);
                    }
                } else if (keyCode == 2) {
                    // Back returns to the match list.
                    setState((byte)1);
                } else {
                    navigate(keyCode, resultMenuItems.length);
                }
                break;
            case 6:
                // The news browser handles every key. Leaving it happens in updateState.
                newsBrowser.handleKey(keyCode);
                break;
            case 7:
                // Back while a quote opened from the saved list loads returns to that list; for a
                // quote opened from search results it only stops the loading.
                if (keyCode == 2 && super.requestPending && (previousState == 4 || previousState == 2)) {
                    handleBack();
                    setState((byte)4);
                    return;
                }
                // When errorIndex is 1 the last quote came back empty, so key 1 opens no quote menu.
                if (keyCode == 1 && errorIndex != 1) {
                    setState((byte)3);
                    return;
                }
                // Back while a quote from search matches is loading only stops the loading.
                if (keyCode == 2 && super.requestPending) {
                    handleBack();
                    return;
                } else if (keyCode == 2) {
                    // Back after the quote has loaded returns to the refreshed saved list, or to
                    // search if none is saved.
                    if (MainCanvas.myFunds.size() > 0) {
                        setState((byte)4);
                        requestDetail();
                        return;
                    } else {
                        setState((byte)0);
                        return;
                    }
                }
                // Other keys scroll the quote rows.
                if (quoteList != null) {
                    quoteList.onKey(keyCode);
                    chosenIndex = quoteList.getAbsoluteIndex();
                }
                break;
        }
    }

    /**
     * Requests type 18 for the single code in selectedPair[1], and state 7 reads the answer in
     * updateState. Like requestDetail, it does nothing while a request thread is still set.
     */
    private void requestQuote() {
        if (super.requestThread == null) {
            showLoading();
            createRequest((byte)18);
            RequestThread.url = "http://finance.example/searchjijin2.aspx";
            createStockRecord();
            super.stockRecord.fundCode = selectedPair[1];
            super.requestThread.request = super.stockRecord;
            super.stockRecord = null;
            super.requestThread.start();
        }
    }

    // Applies a finished network response to the current state.
    public void updateState() {
        DataRecord record;
        switch (state) {
            case 0:
                // A response is used only when a request exists, mainScreen.isDue returns true and
                // current data is present. Otherwise the call waits for a later update.
                if (super.requestThread != null && mainScreen.isDue() && (record = getCurrentData()) != null) {
                    if (record.resultCount > 0) {
                        // Matches are stored before the state changes, because state 1 navigation
                        // reads itemTexts.
                        setRecords(record.matches);
                        hideLoading();
                        setState((byte)1);
                        handleBack();
                    } else {
                        buffer = new StringBuffer();
                        // No match: the request is closed and errorIndex 0 marks the empty result
                        // while staying in state 0.
                        errorIndex = 0;
                        errorShown = 1;
                        hideLoading();
                        endRequest();
                    }
                }
                break;
            case 4:
                if (super.requestThread != null && mainScreen.isDue() && (record = getCurrentData()) != null) {
                    if (record.resultCount > 0) {
                        ListCell[] items = null;
                        // One row is built per returned value, and the names come from savedNames
                        // at the same index.
                        String[] priceRows = record.navValues;
                        items = new ListCell[priceRows.length];
                        for (int i = 0; i < priceRows.length; i++) {
                            // Row i pairs savedNames[i] with navValues[i], so the response must list
                            // funds in the order their codes were sent in requestDetail.
                            items[i] = createItem(fitText(savedNames[i], priceRows[i]), null, priceRows[i]);
                        }
                        quoteList.setItems(items);
                        hideLoading();
                        handleBack();
                    } else {
                        // An empty answer still calls handleBack but leaves the list unchanged.
                        handleBack();
                        // errorIndex 1 marks an empty result for the key handlers.
                        errorIndex = 1;
                        return;
                    }
                }
                break;
            case 6:
                // backRequested 1 releases the browser and returns to the state it was opened
                // from. Otherwise the browser is resumed.
                if (newsBrowser.backRequested == 1) {
                    newsBrowser.release();
                    newsBrowser = null;
                    setState(previousState);
                    return;
                }
                newsBrowser.resume();
                break;
            case 7:
                if (super.requestThread != null && mainScreen.isDue() && (record = getCurrentData()) != null) {
                    if (record.resultCount == 0) {
                        errorIndex = 1;
                        errorShown = 1;
                        hideLoading();
                        endRequest();
                    } else {
                        // Rows come in label/value pairs; a pair too wide for the screen takes two lines.
                        String[] rows = record.quoteFields;
                        ListCell[] cells = new ListCell[rows.length];
                        int count = 0;
                        for (int i = 0; i < rows.length; i++) {
                            if (font.stringWidth(rows[i] + rows[i + 1]) > MainCanvas.screenWidth) {
                                cells[count] = createItem(rows[i], null, null);
                                cells[count + 1] = createItem(null, null, rows[i + 1]);
                                count++;
                            } else {
                                cells[count] = createItem(rows[i], null, rows[i + 1]);
                            }
                            count++;
                            // This extra step moves the loop past the value of the pair just used.
                            i++;
                        }
                        // The fund name from selectedPair[0] becomes the first row above the
                        // label/value rows.
                        ListCell[] menuCells = new ListCell[count + 1];
                        menuCells[0] = new ListCell(selectedPair[0], null, null);
                        System.arraycopy(cells, 0, menuCells, 1, count);
                        quoteList.setItems(menuCells);
                        hideLoading();
                        handleBack();
                    }
                }
                break;
        }
    }

    private void setState(byte nextState) {
        // previousState is kept so state 6 can return to the state it was opened from; any
        // errorIndex result is reset here.
        previousState = state;
        state = nextState;
        errorIndex = -1;
        switch (state) {
            case 0:
                // Each state sets its own soft-key labels, and most states also reset the cursor
                // for their menu.
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                panel.setTopLeftLabel("基金查询");
                buffer = new StringBuffer();
                break;
            case 1:
                buffer = buffer.delete(0, buffer.length());
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                resetCursor();
                break;
            case 2:
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                panel.setTopLeftLabel("我的基金");
                resetCursor();
                break;
            case 3:
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                resetCursor();
                break;
            case 4:
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                panel.setTopLeftLabel("我的基金  净值");
                resetCursor();
                break;
            case 5:
                panel.setTopLeftLabel("基金查询");
                panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                resetCursor();
                break;
            case 6:
                // An existing browser is reused. updateState sets it to null when the browser is
                // left.
                if (newsBrowser == null) {
                    newsBrowser = new WmlBrowser(smallFont, mainScreen, defaultLabels, "http://finance.example/mstock/jijinindex.aspx");
                }
                panel.setTopLeftLabel(resultMenuItems[3]);
                break;
            case 7:
                panel.setBottomLabels(commandLabels[0], commandLabels[2]);
                panel.setTopLeftLabel("基金行情-" + selectedPair[1]);
                break;
        }
        // Called after every state change, whatever the new state.
        mainScreen.pause();
    }
    private Form searchForm;
    private TextField searchField;

    /**
     * Builds a new form each time, prefilled from buffer and limited to 20 characters. Its OK and
     * back commands arrive in commandAction.
     */
    public final void showQueryForm() {
        errorShown = 0;
        this.searchForm = new Form("基金查询");
        this.searchField = new TextField("请输入代码或中文名或拼音首字母:", "", 20, TextField.ANY);
        this.searchField.setString(buffer.toString());
        this.searchForm.append(this.searchField);
        this.searchForm.addCommand(new Command("确定", Command.OK, 1));
        this.searchForm.addCommand(new Command("返回", Command.BACK, 1));
        this.searchForm.setCommandListener(this);
        Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(this.searchForm);
        mainScreen.clearKeyEvent();
    }

    public final void commandAction(Command command, Displayable displayable) {
        String label;
        // searching is set by key 21 in handleKey. That branch hands the code to MainCanvas
        // through searchRequested and searchKeyword and switches the main screen to state 22.
        if (super.searching) {
            label = command.getLabel();
            if (label == "确定") {
                // Empty input is ignored, and the form stays open.
                if (!super.codeField.getString().equals("")) {
                    super.inputCode = super.codeField.getString();
                    super.closeQueryForm();
                    super.inputBuffer = super.inputBuffer.delete(0, super.inputBuffer.length());
                    super.inputBuffer.append(super.inputCode);
                    MainCanvas.searchRequested = true;
                    MainCanvas.searchKeyword = super.inputCode;
                    mainScreen.changeState((byte)22);
                }
            } else if (label == "返回") {
                super.inputBuffer = super.inputBuffer.delete(0, super.inputBuffer.length());
                super.inputCode = null;
                super.closeQueryForm();
                super.searching = false;
            }
        } else {
            label = command.getLabel();
            if (label == "确定") {
                if (!this.searchField.getString().equals("")) {
                    inputText = this.searchField.getString();
                    closeQueryForm();
                    panel.setBottomLabels(commandLabels[4], commandLabels[2]);
                    buffer = buffer.delete(0, buffer.length());
                    buffer.append(inputText);
                    // The search is not sent here. The next key 1 in state 0 sends it, and the new
                    // bottom label reflects that.
                    searchPending = true;
                }
            } else if (label == "返回") {
                // Back discards the typed text, so the next form opens empty.
                buffer = buffer.delete(0, buffer.length());
                inputText = null;
                closeQueryForm();
            }
        }
    }

    /**
     * Drops the form and puts the main canvas back on the display.
     */
    public final void closeQueryForm() {
        this.searchForm = null;
        Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(mainScreen);
    }

    /**
     * Example: the row {"a","b"} gives the label "a-b".
     */
    private void setRecords(String[][] data) {
        this.itemTexts = new String[data.length];
        this.records = data;
        if (this.itemTexts.length > 0) {
            for (int i = 0; i < this.itemTexts.length; i++) {
                this.itemTexts[i] = data[i][0] + "-" + data[i][1];
            }
        }
    }

    /**
     * line2 is ignored, and every cell gets the same two colours.
     */
    private static ListCell createItem(String line1, String line2, String line3) {
        ListCell item = null;
        item = new ListCell(line1, null, line3);
        item.setColors(16711680, PriceFormat.compareColor(-10000L, 0L));
        return item;
    }
}
