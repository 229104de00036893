/*
 * Runs a ranking list. The user picks a market (viewMode 4) and a sort key (3), the screen
 * requests up to 50 ranked rows while loading (0), and shows them in a QuoteListView (1); it also
 * has a menu (2) and a notice page for empty results (5). handleInput moves between these states
 * through setState, which records previousMode, sets the soft key labels, and in state 0 creates
 * the table on first use and calls startLoad. The returned record arrives through onListData or
 * refreshList, which fill the table with fillRows and switch to the list or the notice.
 * backAllowed and backToMarket decide where the back key leads from the two pickers.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class StockListScreen extends BaseListScreen
{

    /**
     * Created on the first load and reused afterwards; fillRows overwrites its cells row by row.
     */
    public QuoteListView table;
    /**
     * sortType indexes sortKeys and categoryIndex indexes indexNames. Together they build the list
     * title and the request parameters in startLoad.
     */
    public String[] sortKeys = {"\u6da8\u5e45", "\u8dcc\u5e45", "\u6210\u4ea4\u91cf", "\u73b0\u624b", "\u91d1\u989d", "\u91cf\u6bd4", "\u9707\u5e45", "\u73b0\u4ef7"};
    public String[] indexNames = {"\u6caa\u6df1A\u80a1", "\u4e0a\u8bc1A\u80a1", "\u6df1\u8bc1A\u80a1", "\u4e0a\u8bc1B\u80a1", "\u6df1\u8bc1B\u80a1"};
    public String rankOptions[] = {
        "\u6392\u540d\u9009\u9879", "\u5e02\u573a\u9009\u9879", "\u6392\u540d"
    };
    public String[] menuLabels;
    /**
     * Absolute row of the table's selection, re-read after each key the table handles. It indexes
     * codes when a stock is opened.
     */
    private int selectedRow;
    public String[] codes;
    public String[] names;
    private int sortType;
    private int categoryIndex;
    /**
     * When true, back from the market picker leaves the screen and confirming goes on to the sort
     * picker. When false, back goes to the menu and confirming loads at once.
     */
    private boolean backAllowed;
    /**
     * When true, back from the sort picker returns to the market picker; when false, it goes to
     * the menu.
     */
    private boolean backToMarket;

    public StockListScreen(Font font, MainCanvas mainCanvas)
    {
        int i = 0;
        backAllowed = false;
        backToMarket = false;
        menuLabels = new String[3];
        menuLabels[i++] = (new StringBuffer()).append("1.").append(rankOptions[0]).toString();
        menuLabels[i++] = (new StringBuffer()).append("2.").append(rankOptions[1]).toString();
        menuLabels[i++] = (new StringBuffer()).append("3.").append(commandLabels[6]).toString();
        
        mainScreen = mainCanvas;
        initLayout();
        panel = new SoftKeyBar();
        sortType = 0;
        categoryIndex = 0;
        panel.setTopLeftLabel((new StringBuffer()).append(indexNames[categoryIndex]).append("-").append(sortKeys[sortType]).toString());
        // Starts on the market picker. Both flags are set afterwards so the first run goes market,
        // then sort key, then load, and back retraces that path.
        setState((byte)4);
        backAllowed = true;
        backToMarket = true;
    }

    public void handleInput(byte key)
    {
        switch (viewMode)
        {
        case 0: // '\0'
            if (key == 2)
            {
                // Back while loading cancels the request and returns to the state that started the
                // load, which setState stored in previousMode.
                endRequest();
                hideLoading();
                setState(previousMode);
            }
            break;

        case 4: // '\004'
            // In every picker, keys 1, 7 and 15 confirm and key 2 goes back; other keys go to
            // navigate with the picker's item count.
            if (key != 1 && key != 7 && key != 15)
            {
                if (key == 2)
                {
                    if (backAllowed)
                    {
                        mainScreen.changeState((byte)2);
                    } else
                    {
                        endRequest();
                        hideLoading();
                        setState((byte)2);
                    }
                    break;
                }
                navigate(key, indexNames.length);
            } else
            {
                // cursor is copied into categoryIndex before setState, because setState(0) builds
                // the title and the request from categoryIndex.
                categoryIndex = cursor;
                if (backAllowed)
                {
                    backAllowed = false;
                    setState((byte)3);
                } else
                {
                    setState((byte)0);
                }
            }
            break;

        case 3: // '\003'
            if (key != 1 && key != 7 && key != 15)
            {
                if (key == 2)
                {
                    if (backToMarket)
                    {
                        setState((byte)4);
                        // backAllowed is set again so that confirming in the market picker leads
                        // on to the sort picker once more.
                        backAllowed = true;
                    } else
                    {
                        endRequest();
                        hideLoading();
                        setState((byte)2);
                    }
                    break;
                }
                navigate(key, sortKeys.length);
            } else
            {
                // Confirming a sort key always starts a load. It also clears backToMarket, so a
                // later back from this picker goes to the menu.
                sortType = cursor;
                backToMarket = false;
                setState((byte)0);
            }
            break;

        case 2: // '\002'
            if (key != 1 && key != 7 && key != 15)
            {
                if (key == 2)
                {
                    // setState(2) has already reset sortType and categoryIndex to 0, so backing
                    // out of the menu reloads the first market sorted by the first key.
                    setState((byte)0);
                } else
                {
                    navigate(key, menuLabels.length);
                }
            } else
            if (cursor == 0)
            {
                backToMarket = false;
                setState((byte)3);
            } else
            if (cursor == 1)
            {
                setState((byte)4);
            } else
            if (cursor == 2)
            {
                mainScreen.changeState((byte)2);
            }
            break;

        case 1: // '\001'
            // In the list, key 1 opens the menu and keys 7 or 15 open the selected stock.
            if (key == 1)
            {
                setState((byte)2);
                return;
            }

            if (key == 7 || key == 15)
            {
                // The selected code is handed to mainScreen, which is moved to state 22. A null
                // code for the selected row opens nothing.
                if (codes[selectedRow] != null)
                {
                    MainCanvas.releaseRanking = false;
                    mainScreen.stockRequested = 1;
                    mainScreen.requestedCode = codes[selectedRow];
                    mainScreen.changeState((byte)22);
                }
                break;
            }
            if (key == 2)
            {
                // With no request running, back reopens the sort picker, and backToMarket makes a
                // further back go to the market picker.
                if (requestThread == null)
                {
                    setState((byte)3);
                    backToMarket = true;
                }
                endRequest();
                hideLoading();
                mainScreen.pause();
                break;
            }

            // Other keys go to the table, and the selection is read back from it afterwards.
            if (table != null)
                table.onKey(key);

            if (codes != null)
                selectedRow = table.getAbsoluteIndex();
            break;

        case 5: // '\005'
            // Keys here are routed by noticeCode; 111 is set when a load returns no rows.
            switch (noticeCode)
            {
            // Codes 110 and 111 both leave on keys 1 and 7; code 112 ignores keys.
            case 110: // 'n'
                handleResult(key);
                break;

            case 111: // 'o'
                handleError(key);
                break;

            case 112: // 'p'
                break;
            }
            break;
        }
    }

    public void paint(Graphics g)
    {
        // Each frame clears to black and draws the bottom bar, then the part for viewMode. The top
        // labels are drawn last so they appear over the content.
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        SoftKeyBar.paintBottomBar(g);
        panel.paintBottomLabels(g);
        panel.resetTopRightLabel();

        switch (viewMode)
        {
        case 2: // '\002'
            paintList(menuLabels, ROW, itemStart, 1, menuLabels.length, g, 0);
            break;

        case 3: // '\003'
            paintList(sortKeys, ROW, itemStart, 1, sortKeys.length, g, 0);
            break;

        case 4: // '\004'
            paintList(indexNames, ROW, itemStart, 1, indexNames.length, g, 0);
            break;

        case 0: // '\0'
        case 1: // '\001'
            // The loading and list states both draw the table, so rows from the last load stay
            // visible while a reload runs.
            if (table != null)
                table.paint(g);
            break;

        case 5: // '\005'
            switch (noticeCode)
            {
            case 110: // 'n'
            case 111: // 'o'
            case 112: // 'p'
                if (noticeText != null)
                {
                    String lines[] = noticeText;
                    g.setColor(0xff0000);
                    for (int idx = 0; idx < lines.length; idx++)
                    {
                        // Each notice line is centered; for example, on a 176-pixel screen a
                        // 100-pixel line starts at x 38. Anchor 20 is Graphics.TOP |
                        // Graphics.LEFT, and lines step down by rowHeight from listTop + 2.
                        g.drawString(lines[idx], (MainCanvas.screenWidth - smallFont.stringWidth(lines[idx])) / 2, listTop+ 2 + idx * rowHeight, 20);
                    }

                }
                panel.paintTopLabels(g);
                // Returns here so the top labels are not drawn a second time below.
                return;
            }
            break;
        }
        panel.paintTopLabels(g);
    }

    public void startLoad()
    {
        // Only one request runs at a time; a non-null requestThread means one is in progress.
        if (requestThread != null)
        {
            return;
        }
        // The loading indicator stays up until onListData, refreshList or a back key ends the
        // request.
        showLoading();
        byte[] ratios = {2, 3, 4, 5, 6, 7, 8, 9};
        createRequest((byte)11);
        createStockRecord();
        // category is categoryIndex+1 (1..5), sortCode is sortType+2 through the table, and rowCount 50
        // matches the 50 cells from createTable. Example: categoryIndex 2 and sortType 3 give category
        // 3 and sortCode 5.
        stockRecord.category = (short)(categoryIndex+1);
        stockRecord.sortCode = ratios[sortType];
        stockRecord.rowCount = 50;
        requestThread.request = stockRecord;
        // The record now belongs to the thread, so stockRecord is cleared before start.
        stockRecord = null;
        requestThread.start();
    }

    public void onListData()
    {
        DataRecord data;
        // A null record returns at once, leaving the request running and the loading indicator
        // shown.
        if ((data = getCurrentData()) == null)
        {
            return;
        }
        short count;
        if ((count = data.recordCount) > 0)
        {
            // The table is filled before the state switch, so setState(1) shows the new rows.
            fillRows(data, count);
            endRequest();
            hideLoading();
            setState((byte)1);
        } else
        {
            endRequest();
            hideLoading();
            // An empty result ends the request and shows the notice page with code 111.
            noticeCode = 111;
            setState((byte)5);
        }
    }

    /**
     * Same as onListData, except that an empty result only closes the loader and keeps the
     * current view.
     */
    public void refreshList()
    {
        DataRecord data;
        if ((data = getCurrentData()) == null)
        {
            return;
        }
        short count;
        if ((count = data.recordCount) > 0)
        {
            fillRows(data, count);
            endRequest();
            hideLoading();
            setState((byte)1);
        } else
        {
            endRequest();
            hideLoading();
        }
    }

    /**
     * Replaces codes and names with the record's arrays and writes the first count table cells,
     * with the third column and its color chosen by sortType. Cells at index count and above keep
     * their earlier texts.
     */
    private void fillRows(DataRecord data, int count)
    {
        codes = new String[count];
        names = new String[count];
        codes = data.stockCodes;
        names = data.stockNames;
        for (int row = 0; row < count; row++)
        {
            switch (sortType)
            {
            case 0: // '\0'
            case 1: // '\001'
                // Sort keys 0 and 1 show rankValues as formatAmount output followed by '%'. Both
                // the main and extra colors come from comparing that value with 0.
                setRow(table, row, names[row], PriceFormat.formatAmount(data.prices[row]), (new StringBuffer()).append(PriceFormat.formatAmount(data.rankValues[row])).append('%').toString());
                table.getItem(row).setColors(PriceFormat.compareColor(data.rankValues[row], 0L), PriceFormat.compareColor(data.rankValues[row], 0L));
                break;

            case 2: // '\002'
            case 4: // '\004'
                // Sort keys 2 and 4 show amountValues in compact form. The main color is fixed
                // red, and only the extra color follows compareColor.
                setRow(table, row, names[row], PriceFormat.formatAmount(data.prices[row]), PriceFormat.formatCompact(data.amountValues[row]));
                table.getItem(row).setColors(0xff0000, PriceFormat.compareColor(data.amountValues[row], 0L));
                break;

            case 3: // '\003'
                // Sort key 3 shows rankValues as a plain number with no formatting.
                setRow(table, row, names[row], PriceFormat.formatAmount(data.prices[row]), String.valueOf(data.rankValues[row]));
                table.getItem(row).setColors(0xff0000, PriceFormat.compareColor(data.rankValues[row], 0L));
                break;

            case 5: // '\005'
                // Sort key 5 uses ratioValues for the text and for both colors.
                setRow(table, row, names[row], PriceFormat.formatAmount(data.prices[row]), PriceFormat.formatAmount(data.ratioValues[row]));
                table.getItem(row).setColors(PriceFormat.compareColor(data.ratioValues[row], 0L), PriceFormat.compareColor(data.ratioValues[row], 0L));
                break;

            case 6: // '\006'
            case 7: // '\007'
                String extraText;
                if (sortType == 4)
                {
                    extraText = (new StringBuffer()).append(PriceFormat.formatAmount(data.rankValues[row])).append('%').toString();
                } else
                {
                    extraText = PriceFormat.formatAmount(data.rankValues[row]);
                }
                setRow(table, row, names[row], PriceFormat.formatAmount(data.prices[row]), extraText);
                // Sort keys 6 and 7 use rankValues, with a fixed red main color.
                table.getItem(row).setColors(0xff0000, PriceFormat.compareColor(data.rankValues[row], 0L));
                break;
            }
        }

    }

    /**
     * Writes the three texts of one cell and leaves its colors to the caller.
     */
    private static void setRow(QuoteListView table, int row, String text, String subText, String extraText)
    {
        table.getItem(row).text = text;
        table.getItem(row).subText = subText;
        table.getItem(row).extraText = extraText;
    }

    public void handleResult(byte key)
    {
        // Only keys 1 and 7 leave. noticeCode is reset so the next message state does not reuse
        // it.
        if (key == 1 || key == 7)
        {
            mainScreen.changeState((byte)2);
            noticeCode = 0;
        }
    }

    public void handleError(byte key)
    {
        // Same exit rule as handleResult, reached for the empty-result notice (code 111).
        if (key == 1 || key == 7)
        {
            mainScreen.changeState((byte)2);
            noticeCode = 0;
        }
    }

    private void setState(byte newState)
    {
        // previousMode keeps the previous state, so back from loading returns to it.
        previousMode = viewMode;
        viewMode = newState;
        switch (viewMode)
        {
        // Entering the menu resets the cursor and both choices, so either picker opened from it
        // starts at its first entry.
        case 2: // '\002'
            resetCursor();
            sortType = 0;
            categoryIndex = 0;
            panel.setBottomLabels(commandLabels[1], commandLabels[2]);
            break;

        case 3: // '\003'
            resetCursor();
            // The picker opens with the current sort key selected, and rowOffset is set to the
            // same index.
            cursor = sortType;
            rowOffset = sortType;
            panel.setTopLeftLabel(rankOptions[0]);
            panel.setBottomLabels(commandLabels[1], commandLabels[2]);
            break;

        case 4: // '\004'
            resetCursor();
            cursor = categoryIndex;
            rowOffset = categoryIndex;
            // Entering the market picker also resets the sort choice to key 0.
            sortType = 0;
            panel.setTopLeftLabel(rankOptions[1]);
            panel.setBottomLabels(commandLabels[1], commandLabels[2]);
            break;

        case 0: // '\0'
            panel.setBottomLabels(commandLabels[0], commandLabels[2]);
            panel.setTopLeftLabel((new StringBuffer()).append(indexNames[categoryIndex]).append("-").append(sortKeys[sortType]).append("-").append(rankOptions[2]).toString());
            if (table == null)
            {
                // The table is built on the first load only.
                table = createTable();
            }
            startLoad();
            break;

        case 1: // '\001'
            panel.setBottomLabels(commandLabels[0], commandLabels[2]);
            panel.setTopLeftLabel((new StringBuffer()).append(indexNames[categoryIndex]).append("-").append(sortKeys[sortType]).append("-").append(rankOptions[2]).toString());
            resetCursor();
            break;

        case 5: // '\005'
        	String localTime;
            panel.setTopLeftLabel(serverMessages[0]);
            panel.setBottomLabels(commandLabels[1], null);

            // noticeText starts as a single line; the 900-930 branch below replaces it with a
            // wrapped array.
            noticeText = new String[1];
            localTime = String.valueOf(MainCanvas.lastUpdateTime);
            // Keeps the decimal digits of lastUpdateTime from the ninth onward; for example, a
            // 12-digit value ending in 0925 yields 925. The value needs more than eight digits for
            // substring, and the remainder must parse as an int.
            localTime = localTime.substring(8);
            int localTimeValue = Integer.parseInt(localTime);
            switch (noticeCode)
            {
            case 110: // 'n'
                noticeText[0] = serverMessages[1];
                mainScreen.pause();
                return;

            case 111: // 'o'
                // A value from 900 to 930 inclusive shows the wrapped serverMessages[5]; any other value
                // shows serverMessages[2].
                if (localTimeValue <= 930 && localTimeValue >= 900)
                {
                    noticeText = null;
                    noticeText = TextWrapper.wrapText(serverMessages[5], smallFont, MainCanvas.screenWidth - 10, MainCanvas.screenWidth - 10);
                    mainScreen.pause();
                    return;
                } else
                {
                    noticeText[0] = serverMessages[2];
                    mainScreen.pause();
                    return;
                }

            case 112: // 'p'
                mainScreen.pause();
                return;
            }
            break;
        }
        // States other than 5 end here after their case, while state 5 returns after its own
        // pause, so each setState call pauses mainScreen exactly once.
        mainScreen.pause();
    }

    private QuoteListView createTable()
    {
        // 50 cells, the same as the request rowCount in startLoad.
        ListCell[] cells = new ListCell[50];
        for (int i = 0; i < 50; i++)
        {
            // Each cell starts with emptyValue in all three texts and with ListCell's white
            // colors.
            cells[i] = new ListCell(emptyValue, emptyValue, emptyValue);
        }

        QuoteListView view = new QuoteListView();
        view.setItems(cells);
        return view;
    }

}
