/*
 * Provides the full-screen canvas that draws whichever screen the static screenId selects and
 * decides when periodic data refreshes are due. paint first checks pauseFlag and, when it is set,
 * draws only the error overlay held in activeMenu; otherwise it switches on screenId and either
 * delegates to a screen object or to one of the private paint helpers. Those helpers share one
 * CommandBar (dialog2), relabelling it on every frame before drawing their own content. The
 * refresh side works on the shared static frameTicks counter: startRefresh and stopRefresh reset
 * it, and the due checks combine it with refreshIntervals, the trading-period bounds and the
 * server time. Much of the state is public static so that other screens can read or set it.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen Nokia canvas whose painting is driven entirely by the static screenId and the screen
 * objects held in the private fields below; a null screen field makes its screen id paint nothing.
 */
public final class MainCanvas extends FullCanvas implements Runnable, CommandListener {
    public static String term;
    public static boolean enabled;
    /**
     * Shared with other classes; no code in this class reads or writes it.
     */
    public static byte selectedKind;
    public static boolean exiting;
    private GameLoader gameLoader;
    private MenuEntry[] entries;
    /**
     * Each per-screen field stays null until that screen is created; paint checks for null and
     * draws nothing for that id rather than failing.
     */
    private ConnectNoticeScreen connectNotice = null;
    private RankScreen rankScreen = null;
    private QuoteScreen quoteScreen = null;
    private MarketScreen marketScreen = null;
    private SettingsMenu settingsMenu = null;
    private DetailScreen detailScreen = null;
    /**
     * Single command bar reused by every private paint helper; each helper resets its labels
     * before drawing, so the labels shown always belong to the current screen.
     */
    private CommandBar dialog2 = null;
    /**
     * Drawn by paintConnect only once its finished flag is true.
     */
    private LoadingScreen dialog3 = null;
    private ConfirmScreen confirmScreen = null;
    private HkStockScreen stockScreen;
    private ForexScreen forexScreen;

    public static int screenWidth;
    public static int screenHeight;

    // Refresh interval, in frame ticks, for each timer id.
    public static short[] refreshIntervals;

    // Time-of-day bounds of the two periods checked by isRefreshDue.
    public static int tradeStartAm;
    public static int tradeEndAm;
    public static int tradeStartPm;
    public static int tradeEndPm;

    // Time-of-day bounds of the two periods checked by isAltRefreshDue.
    public static int altTradeStartAm;
    public static int altTradeEndAm;
    public static int altTradeStartPm;
    public static int altTradeEndPm;

    /**
     * Chooses what paint draws. Negative ids and 1 to 5, 29 and 50 are handled inline or by
     * helpers. 20 to 28 and 40 to 42 go to screen objects, and any other value paints nothing.
     */
    public static byte screenId;

    private Image[] iconImages;
    private Image highlightImage;

    /**
     * Index, 0 to 8, of the highlighted cell in the home grid; column is scrollPos % 3 and row is
     * scrollPos / 3.
     */
    private int scrollPos;

    private String[] mainTabs;
    private String[] menuItems;

    /**
     * Row of menuItems drawn with the highlight bar in paintMenu.
     */
    private int menuIndex;

    private String[] updateLines;

    /**
     * Static vectors shared with other screens; paint reads favoriteList to choose between the
     * favourites list and the empty-favourites list on the stock screen.
     */
    public static Vector messageQueue;
    public static Vector favoriteList;
    /**
     * Counter tested by the refresh checks; it is static, so resetting it in startRefresh or
     * stopRefresh affects every caller of those checks.
     */
    private static int frameTicks;
    /**
     * Set by startRefresh and cleared by stopRefresh.
     */
    public boolean dirty;
    /**
     * The refresh checks only report due when this is 1.
     */
    private byte state;
    public static byte colorMode;

    public static String day;

    /**
     * Read as a decimal number, with the digits after the eighth taken as the time of day for the
     * refresh period checks.
     */
    public static long serverTime;

    /**
     * When true, paint draws only the activeMenu error overlay, whatever screenId holds.
     */
    public static boolean pauseFlag;

    public static NetErrorScreen activeMenu;
    /**
     * Width and height of one cell in the 3x3 home grid.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * Vertical offset added to every home grid row, shifting the whole grid.
     */
    private int dragOffset;

    public static final String headerText;

    public static final String footerText;
    private static FundScreen fundCodeScreen;
    private String[] feedbackLines;
    /**
     * While true, both due checks return true at once, skipping their time and counter tests; only
     * stopRefresh clears it here.
     */
    private boolean isLoading;
    private Image bgImage;
    private Image bottomImage;
    /**
     * Two-entry buffer overwritten by paintConnect and paintServerInfo with their own text on
     * every frame, so neither depends on what the other left behind.
     */
    private String[] statusLines;
    /**
     * Used as the row height by paintMenu and as the line spacing by paintHelp.
     */
    private int itemCount;

    private String[][] helpPages;
    /**
     * Selects which page of helpPages paintHelp draws.
     */
    private byte dataState;

    /**
     * Pixels by which help text is shifted up, giving scrolling inside the clip.
     */
    private int scrollOffset;

    public ItemList itemList;


    /**
     * Restarts the tick count from zero so the next interval is measured from now and marks the
     * canvas as refreshing.
     */
    public final void startRefresh() {
        dirty = true;
        frameTicks = 0;
    }

    /**
     * Also clears isLoading, so the due checks go back to testing time, counter and network
     * conditions instead of returning true unconditionally.
     */
    public final void stopRefresh() {
        dirty = false;
        frameTicks = 0;
        isLoading = false;
    }

    /**
     * Returns true at once while isLoading is set. Otherwise it is due only when state is 1, the
     * time digits fall within one of the two trade periods (bounds inclusive), frameTicks is a
     * positive multiple of refreshIntervals[timerId], no NetworkThread is passed and
     * SettingsMenu.realtimeFlag is 0. Example: a serverTime of 12345678093000 gives substring
     * "093000" and the value 93000, which is then compared with the bounds. A server time of eight
     * digits or fewer makes substring or parseInt throw.
     */
    public final boolean isRefreshDue(NetworkThread networkThread, int timerId) {
        if(!isLoading){
	        int timeOfDay;
	        // The digits after the eighth of the server time are compared with the two periods.
	        if (state == 1 && ((timeOfDay = Integer.parseInt(String.valueOf(serverTime).substring(8))) >= tradeStartAm && timeOfDay <= tradeEndAm || timeOfDay >= tradeStartPm && timeOfDay <= tradeEndPm) && isMultipleOfPositive(frameTicks, refreshIntervals[timerId]) && networkThread == null && SettingsMenu.realtimeFlag == 0) {
	            return true;
	        }
	        return false;
        }
        return true;
        
    }

    /**
     * Same test as isRefreshDue but against the alternate period bounds, written in negated form:
     * any failed condition returns false. timerId must index refreshIntervals, and a zero interval
     * throws on division.
     */
    public final boolean isAltRefreshDue(NetworkThread networkThread, int timerId) {
    	if(!isLoading){
	        int timeOfDay;
	        if (!(state == 1 && ((timeOfDay = Integer.parseInt(String.valueOf(serverTime).substring(8))) >= altTradeStartAm && timeOfDay <= altTradeEndAm || timeOfDay >= altTradeStartPm && timeOfDay <= altTradeEndPm)) || !isMultipleOfPositive(frameTicks, refreshIntervals[timerId]) || networkThread != null || SettingsMenu.realtimeFlag != 0) {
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
    public final boolean isRefreshTick() {
        if (checkFiveMins(frameTicks, 10)) {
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
    private static boolean checkFiveMins(int value, int divisor) {
       
    	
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

        // The error overlay takes precedence over every screen and returns before the screenId
        // switch.
        if (pauseFlag) {
            NetErrorScreen netErrorScreen = activeMenu;
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            netErrorScreen.dialog.resetTopRightLabel();
            netErrorScreen.dialog.paintTopLabels(g);
            CommandBar.paintBottomBar(g);
            netErrorScreen.dialog.paintBottomLabels(g);
            // Clipping the message area lets scrollOffset move lines in and out of view without
            // drawing over the bars; each line is centred by measuring its width.
            g.setClip(0, NetErrorScreen.listTop + 2, screenWidth, netErrorScreen.viewHeight);
            for (int y = 0; y < netErrorScreen.messages2.length; y++) {
                g.drawString(netErrorScreen.messages2[y], (screenWidth - NetErrorScreen.smallFont.stringWidth(netErrorScreen.messages2[y])) / 2, NetErrorScreen.listTop + 2 + y * netErrorScreen.lineHeight + netErrorScreen.scrollOffset, 20);
            }
            return;
        }

        // Runtime errors while drawing are caught below and printed, leaving a partly drawn frame
        // instead of ending the paint call.
        try {
            switch (screenId) {
                // Unknown ids paint nothing, so the previous frame contents are not cleared.
                default:
                    return;
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 28:
                case 40:
                case 41:
                case 42:
                    // Second dispatch for screen-object ids; id 20 reaches the inner default and
                    // paints nothing. A null screen object returns without drawing.
                    switch (screenId) {
                        case 21:
                            if (marketScreen != null) {
                                marketScreen.paint(g);
                                marketScreen.paintPopup(g);
                                break;
                            }
                            return;
                        case 22:
                            if (quoteScreen != null) {
                                quoteScreen.paint(g);
                                quoteScreen.paintPopup(g);
                                break;
                            }
                            return;
                        case 23:
                            if (rankScreen != null) {
                                rankScreen.paint(g);
                                rankScreen.paintPopup(g);
                                break;
                            }
                            return;
                        case 24:
                            if (confirmScreen != null) {
                                ConfirmScreen confirm = confirmScreen;
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                CommandBar.paintTopBar(g);
                                confirm.bar.paintTopLabels(g);
                                CommandBar.paintBottomBar(g);
                                confirm.bar.paintBottomLabels(g);
                                confirm.bar.resetTopRightLabel();
                                // Page 1 shows the scrollable message with two buttons, page 3
                                // shows centred info text, and any other page shows only the bars.
                                switch (confirm.page) {
                                    case 1: {
                                        // The clip height is visibleLines rows; lines before
                                        // firstLine are drawn above the clip and so are hidden.
                                        g.setClip(0, ConfirmScreen.listTop + confirm.topOffset, screenWidth, confirm.visibleLines * confirm.lineSpacing);
                                        g.setColor(16777215);
                                        for (int line = 0; line < confirm.lines.length; line++) {
                                            g.drawString(confirm.lines[line], screenWidth / 2, ConfirmScreen.listTop + confirm.topOffset + (line - confirm.firstLine) * confirm.lineSpacing, 17);
                                        }
                                        // Buttons sit below the last text line; the selected one is underlined in red.
                                        int buttonY = ConfirmScreen.listTop + confirm.topOffset + (confirm.lines.length - confirm.firstLine) * confirm.lineSpacing;
                                        g.setColor(1088720);
                                        if (confirm.selectedButton == 0) {
                                            g.setColor(16711680);
                                            // Button 0 is right-anchored to end buttonGap left of
                                            // centre, so its underline runs from that edge
                                            // leftward by the text width. Example: width 176, gap
                                            // 10, text width 24 gives an underline from x 54 to 78
                                            // at baseline y plus fontHeight.
                                            g.drawLine(screenWidth / 2 - confirm.buttonGap - ConfirmScreen.smallFont.stringWidth(confirm.buttons[0]), buttonY + ConfirmScreen.fontHeight, screenWidth / 2 - confirm.buttonGap, buttonY + ConfirmScreen.fontHeight);
                                        }
                                        g.drawString(confirm.buttons[0], screenWidth / 2 - confirm.buttonGap, buttonY, 24);
                                        g.setColor(1088720);
                                        if (confirm.selectedButton == 1) {
                                            g.setColor(16711680);
                                            // Button 1 is left-anchored buttonGap right of centre,
                                            // so its underline starts at that x and extends by its
                                            // own text width.
                                            g.drawLine(screenWidth / 2 + confirm.buttonGap, buttonY + ConfirmScreen.fontHeight, screenWidth / 2 + confirm.buttonGap + ConfirmScreen.smallFont.stringWidth(confirm.buttons[1]), buttonY + ConfirmScreen.fontHeight);
                                        }
                                        g.drawString(confirm.buttons[1], screenWidth / 2 + confirm.buttonGap, buttonY, 20);
                                        // The clip is restored before returning so later drawing
                                        // is not confined to the message area.
                                        g.setClip(0, 0, screenWidth, screenHeight);
                                        return;
                                    }
                                    case 3:
                                        g.setColor(16777215);
                                        for (int line = 0; line < confirm.infoLines.length; line++) {
                                            // Info lines start three line spacings below the list
                                            // top, leaving room above them.
                                            g.drawString(confirm.infoLines[line], screenWidth / 2, ConfirmScreen.listTop + confirm.topOffset + (line + 3) * confirm.lineSpacing, 17);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            return;
                        case 25:
                        case 26:
                            if (detailScreen != null) {
                                detailScreen.paint(g);
                                break;
                            }
                            return;
                        case 28:
                            if (settingsMenu != null) {
                                SettingsMenu settings = settingsMenu;
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                // The command bar is optional here; without it the settings list
                                // is drawn with no top or bottom bars.
                                if (settings.commandBar != null) {
                                    CommandBar.paintBottomBar(g);
                                    settings.commandBar.paintBottomLabels(g);
                                    settings.commandBar.paintTopLabels(g);
                                    settings.commandBar.resetTopRightLabel();
                                }
                                switch (settings.page) {
                                    case 0:
                                        settings.drawList(settings.items, SettingsMenu.listStyle, settings.scrollTop, 18, settings.items.length, g, 0);
                                        // Mark checked items with a dot.
                                        for (int row = 0; row < settings.items.length; row++) {
                                            if (settings.checked[row]) {
                                                g.setColor(16777215);
                                                // An 8 px dot at x 5 is centred vertically in each
                                                // checked row. Example: listTop 30, lineSpacing 20,
                                                // row 1 gives y = 30 + 2 + 20 + 10 - 5 = 57,
                                                // covering 57 to 65.
                                                g.fillArc(5, SettingsMenu.listTop + 2 + row * settings.lineSpacing + settings.lineSpacing / 2 - 5, 8, 8, 0, 360);
                                            }
                                        }
                                        break;
                                    case 5:
                                        settings.drawList(settings.subItems, SettingsMenu.listStyle, settings.scrollTop, 1, settings.subItems.length, g, 0);
                                        break;
                                    default:
                                        break;
                                }
                                // The popup is drawn last so it overlays the list and bars.
                                settings.paintPopup(g);
                            }
                            return;
                        case 40:
                            if (stockScreen != null) {
                                HkStockScreen stock = stockScreen;
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                CommandBar.paintBottomBar(g);
                                stock.commandBar.paintBottomLabels(g);
                                stock.commandBar.resetTopRightLabel();
                                // Pages: 0 code entry, 1 and 8 results, 2 favourites, 3 search
                                // results, 4 and 7 chart or error, 5 details, 6 table.
                                switch (stock.page) {
                                    case 0: {
                                        int inputY = HkStockScreen.topMargin + 2;
                                        g.setColor(16777215);
                                        // Prompt asking for a Hong Kong stock code or name,
                                        // followed by a filled input box topMargin high.
                                        g.drawString("请输入港股代码或名称：", 0, inputY, 20);
                                        g.setColor(1088720);
                                        g.fillRect(0, inputY + stock.lineSpacing, screenWidth, HkStockScreen.topMargin);
                                        if (stock.input != null && stock.input.length() > 0) {
                                            g.setColor(16777215);
                                            g.drawString(stock.input.toString(), 1, inputY + stock.lineSpacing + 1, 20);
                                        }
                                        // A non-negative messageIndex copies that entry into
                                        // message on each repaint. The text appears in red under
                                        // the box only while messageFlag is 1.
                                        if (stock.messageIndex >= 0) {
                                            stock.message = stock.messages[stock.messageIndex];
                                        }
                                        if (stock.message != null && stock.messageFlag == 1) {
                                            g.setColor(16711680);
                                            g.drawString(stock.message, 1, inputY + stock.lineSpacing + 1 + HkStockScreen.topMargin, 20);
                                        }
                                        break;
                                    }
                                    case 1:
                                        stock.paintResult(g);
                                        break;
                                    case 2:
                                        // Which list page 2 shows depends on the shared
                                        // favoriteList: an empty vector shows noFavoriteItems,
                                        // otherwise favoriteItems.
                                        if (favoriteList.size() <= 0) {
                                            stock.currentList = stock.noFavoriteItems;
                                        } else {
                                            stock.currentList = stock.favoriteItems;
                                        }
                                        if (stock.currentList != null && stock.currentList.length > 0) {
                                            stock.drawList(stock.currentList, HkStockScreen.listStyle, stock.scrollTop, 1, stock.currentList.length, g, 0);
                                        }
                                        break;
                                    case 3:
                                        stock.currentList = stock.resultList;
                                        if (stock.currentList != null && stock.currentList.length > 0) {
                                            stock.drawList(stock.currentList, HkStockScreen.listStyle, stock.scrollTop, 1, stock.currentList.length, g, 0);
                                        }
                                        break;
                                    case 4:
                                        // messageIndex 1 replaces the chart with a red message at
                                        // the top.
                                        if (stock.messageIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(stock.messages[stock.messageIndex], 0, HkStockScreen.fontHeight + 1, 20);
                                            break;
                                        }
                                        if (stock.chart != null) {
                                            stock.chart.paint(g);
                                        }
                                        break;
                                    case 5:
                                        stock.drawList(stock.detailItems, HkStockScreen.listStyle, stock.scrollTop, 1, stock.detailItems.length, g, 0);
                                        break;
                                    case 6:
                                        stock.table.paint(g);
                                        break;
                                    case 7:
                                        // In page 7 the error state also clears the input and
                                        // resets the search as part of painting, so this runs on
                                        // every repaint while messageIndex stays 1.
                                        if (stock.messageIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(stock.messages[stock.messageIndex], 0, HkStockScreen.fontHeight + 1, 20);
                                            stock.clearInput();
                                            stock.resetSearch();
                                            break;
                                        }
                                        if (stock.chart != null) {
                                            stock.chart.paint(g);
                                        }
                                        break;
                                    case 8:
                                        stock.paintResult(g);
                                        break;
                                    default:
                                        break;
                                }
                                // Top labels are drawn after the page content so they stay above
                                // it, and the popup is drawn last over everything.
                                stock.commandBar.paintTopLabels(g);
                                stock.paintPopup(g);
                                break;
                            }
                            return;
                        case 41:
                            if (fundCodeScreen != null) {
                                FundScreen fund = fundCodeScreen;
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                CommandBar.paintBottomBar(g);
                                fund.commandBar.paintBottomLabels(g);
                                fund.commandBar.resetTopRightLabel();
                                // Same page layout as the stock screen, except that page 1 draws
                                // currentList as already set, page 2 loads categoryList and there
                                // is no page 8.
                                switch (fund.page) {
                                    case 0: {
                                        int inputY = FundScreen.topMargin + 2;
                                        g.setColor(16777215);
                                        // Prompt asking for a fund code or name.
                                        g.drawString("请输入基金代码或名称：", 0, inputY, 20);
                                        g.setColor(1088720);
                                        g.fillRect(0, inputY + fund.lineSpacing, screenWidth, FundScreen.topMargin);
                                        if (fund.input != null && fund.input.length() > 0) {
                                            g.setColor(16777215);
                                            g.drawString(fund.input.toString(), 1, inputY + fund.lineSpacing + 1, 20);
                                        }
                                        if (fund.messageIndex >= 0) {
                                            fund.message = fund.messages[fund.messageIndex];
                                        }
                                        if (fund.message != null && fund.messageFlag == 1) {
                                            g.setColor(16711680);
                                            g.drawString(fund.message, 1, inputY + fund.lineSpacing + 1 + FundScreen.topMargin, 20);
                                        }
                                        break;
                                    }
                                    case 1:
                                        if (fund.currentList != null && fund.currentList.length > 0) {
                                            fund.drawList(fund.currentList, FundScreen.listStyle, fund.scrollTop, 1, fund.currentList.length, g, 0);
                                        }
                                        break;
                                    case 2:
                                        fund.currentList = fund.categoryList;
                                        if (fund.currentList != null && fund.currentList.length > 0) {
                                            fund.drawList(fund.currentList, FundScreen.listStyle, fund.scrollTop, 1, fund.currentList.length, g, 0);
                                        }
                                        break;
                                    case 3:
                                        fund.currentList = fund.resultList;
                                        if (fund.currentList != null && fund.currentList.length > 0) {
                                            fund.drawList(fund.currentList, FundScreen.listStyle, fund.scrollTop, 1, fund.currentList.length, g, 0);
                                        }
                                        break;
                                    case 4:
                                        if (fund.messageIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(fund.messages[fund.messageIndex], 0, FundScreen.fontHeight + 1, 20);
                                            break;
                                        }
                                        if (fund.chart != null) {
                                            fund.chart.paint(g);
                                        }
                                        break;
                                    case 5:
                                        fund.drawList(fund.detailItems, FundScreen.listStyle, fund.scrollTop, 1, fund.detailItems.length, g, 0);
                                        break;
                                    case 6:
                                        fund.table.paint(g);
                                        break;
                                    case 7:
                                        if (fund.messageIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(fund.messages[fund.messageIndex], 0, FundScreen.fontHeight + 1, 20);
                                            // As on the stock screen, page 7 clears input and
                                            // resets the search each time the error is painted.
                                            fund.clearInput();
                                            fund.resetSearch();
                                            break;
                                        }
                                        if (fund.chart != null) {
                                            fund.chart.paint(g);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                fund.commandBar.paintTopLabels(g);
                                fund.paintPopup(g);
                                break;
                            }
                            return;
                        case 42:
                            if (forexScreen != null) {
                                ForexScreen forex = forexScreen;
                                g.setColor(0);
                                g.fillRect(0, 0, screenWidth, screenHeight);
                                CommandBar.paintBottomBar(g);
                                forex.commandBar.paintBottomLabels(g);
                                forex.commandBar.resetTopRightLabel();
                                // Pages follow the fund screen layout: 0 entry, 1 current list, 2
                                // categories, 3 results, 4 and 7 chart or error, 5 details, 6
                                // table.
                                switch (forex.page) {
                                    case 0: {
                                        int inputY = ForexScreen.topMargin + 2;
                                        g.setColor(16777215);
                                        // Prompt asking for a foreign exchange name.
                                        g.drawString("请输入外汇名称：", 0, inputY, 20);
                                        g.setColor(1088720);
                                        g.fillRect(0, inputY + forex.lineSpacing, screenWidth, ForexScreen.topMargin);
                                        if (forex.input != null && forex.input.length() > 0) {
                                            g.setColor(16777215);
                                            g.drawString(forex.input.toString(), 1, inputY + forex.lineSpacing + 1, 20);
                                        }
                                        if (forex.messageIndex >= 0) {
                                            forex.message = forex.messages[forex.messageIndex];
                                        }
                                        if (forex.message != null && forex.messageFlag == 1) {
                                            g.setColor(16711680);
                                            g.drawString(forex.message, 1, inputY + forex.lineSpacing + 1 + ForexScreen.topMargin, 20);
                                        }
                                        break;
                                    }
                                    case 1:
                                        if (forex.currentList != null && forex.currentList.length > 0) {
                                            forex.drawList(forex.currentList, ForexScreen.listStyle, forex.scrollTop, 1, forex.currentList.length, g, 0);
                                        }
                                        break;
                                    case 2:
                                        forex.currentList = forex.categoryList;
                                        if (forex.currentList != null && forex.currentList.length > 0) {
                                            forex.drawList(forex.currentList, ForexScreen.listStyle, forex.scrollTop, 1, forex.currentList.length, g, 0);
                                        }
                                        break;
                                    case 3:
                                        forex.currentList = forex.resultList;
                                        if (forex.currentList != null && forex.currentList.length > 0) {
                                            forex.drawList(forex.currentList, ForexScreen.listStyle, forex.scrollTop, 1, forex.currentList.length, g, 0);
                                        }
                                        break;
                                    case 4:
                                        if (forex.messageIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(forex.messages[forex.messageIndex], 0, ForexScreen.fontHeight + 1, 20);
                                            break;
                                        }
                                        if (forex.chart != null) {
                                            forex.chart.paint(g);
                                        }
                                        break;
                                    case 5:
                                        forex.drawList(forex.detailItems, ForexScreen.listStyle, forex.scrollTop, 1, forex.detailItems.length, g, 0);
                                        break;
                                    case 6:
                                        forex.table.paint(g);
                                        break;
                                    case 7:
                                        if (forex.messageIndex == 1) {
                                            g.setColor(16711680);
                                            g.drawString(forex.messages[forex.messageIndex], 0, ForexScreen.fontHeight + 1, 20);
                                            forex.clearInput();
                                            forex.resetSearch();
                                            break;
                                        }
                                        if (forex.chart != null) {
                                            forex.chart.paint(g);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                forex.commandBar.paintTopLabels(g);
                                forex.paintPopup(g);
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
                case 1:
                	paintSplash(g);
                    break;
                case 2:
                	paintHome(g);
                    break;
                case 3:
                	paintHelp(g);
                    
                    break;
                case 4: {
                	// Connect notice is drawn inline: the top label is reset before painting, the
                	// bars are drawn, then the message lines scroll by scrollOffset inside a clip
                	// listHeight2 tall.
                	ConnectNoticeScreen notice = connectNotice;
	                g.setColor(0);
	                // Clear entire screen.
	                g.fillRect(0, 0, screenWidth, screenHeight);
	                notice.menu.resetTopRightLabel();
	                notice.menu.paintTopLabels(g);
	                CommandBar.paintBottomBar(g);
	                notice.menu.paintBottomLabels(g);
	                g.setClip(0, ConnectNoticeScreen.listTop + 2, screenWidth, notice.listHeight2);
	                for (int line = 0; line < notice.messageLines.length; line++) {
	                    g.drawString(notice.messageLines[line], 0, (ConnectNoticeScreen.listTop + 2) + line * notice.itemHeight + notice.scrollOffset, 20);
	                }
					break;
                }
                case 5:
                	paintMenu(g);
                    break;
                case 29:
                	paintMatch(g);
                    break;
                case 50:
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
        Graphics graphics = g;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.dialog2.setTopLeftLabel("建议反馈");
        this.dialog2.setBottomLabels(null, "返回主界面");
        this.dialog2.paintTopLabels(graphics);
        CommandBar.paintBottomBar(graphics);
        this.dialog2.paintBottomLabels(graphics);
        graphics.setColor(16777215);
        for (int y = 0; y < this.feedbackLines.length; y++) {
            // Anchor 17 centres each line on screenWidth / 2 with its top at the computed y.
            graphics.drawString(this.feedbackLines[y], screenWidth / 2, (BaseListScreen.listTop + 9) + (y + 3) * (BaseListScreen.fontHeight + 3), 17);
        }
    }

    /**
     * Draws the options frame and hands the content area to gameLoader when one exists; otherwise
     * only the background and bars are shown.
     */
    private void paintMatch(Graphics g) {
        Graphics graphics = g;
        drawBackground(g);
        this.dialog2.setTopLeftLabel("选项");
        this.dialog2.setBottomLabels("确定", "返回");
        this.dialog2.paintTopLabels(graphics);
        CommandBar.paintBottomBar(graphics);
        this.dialog2.paintBottomLabels(graphics);
        if (this.gameLoader != null) {
            this.gameLoader.paint(graphics);
        }
    }

    /**
     * Lists menuItems with a highlight bar under menuIndex. Rows are itemCount high starting 9 px
     * below topMargin: with topMargin 20 and itemCount 16, row 2 starts at 9 + 20 + 32 = 61.
     */
    private void paintMenu(Graphics g) {
        Graphics graphics = g;
        drawBackground(g);
        this.dialog2.setTopLeftLabel("选项");
        this.dialog2.setBottomLabels("确定", "返回");
        this.dialog2.paintTopLabels(graphics);
        CommandBar.paintBottomBar(graphics);
        this.dialog2.paintBottomLabels(graphics);
        // The clip spans x 6 to screenWidth - 6, so the full-width highlight is trimmed at both
        // edges and rows beyond listHeight are hidden.
        g.setClip(6, BaseListScreen.topMargin, (screenWidth - 18) + 6, BaseListScreen.listHeight);
        for (int y = 0; y < this.menuItems.length; y++) {
            if (y == this.menuIndex) {
                g.setColor(1088720);
                g.fillRect(0, 9 + BaseListScreen.topMargin + y * this.itemCount, screenWidth, this.itemCount);
            }
            g.setColor(16777215);
            g.drawString(this.menuItems[y], 9, 9 + BaseListScreen.topMargin + y * this.itemCount, 20);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the help page chosen by dataState with lines itemCount apart. Subtracting scrollOffset
     * moves the text up, and the clip hides lines outside the list area.
     */
    private void paintHelp(Graphics g) {
        Graphics graphics = g;
        drawBackground(g);
        this.dialog2.setTopLeftLabel("帮助信息");
        this.dialog2.setBottomLabels(null, "返回");
        this.dialog2.paintTopLabels(graphics);
        CommandBar.paintBottomBar(graphics);
        this.dialog2.paintBottomLabels(graphics);
        g.setClip(9, BaseListScreen.topMargin, screenWidth - 18, BaseListScreen.listHeight);
        g.setColor(16777215);
        int y = 9 + BaseListScreen.topMargin;
        for (int i = 0; i < this.helpPages[this.dataState].length; i++) {
            graphics.drawString(this.helpPages[this.dataState][i], 9, y - this.scrollOffset, 20);
            y += this.itemCount;
        }
        // The clip is reset so later drawing in this frame is not limited to the text area.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Shows a centred red message that the server is busy and to retry later; only an exit label
     * is offered.
     */
    private void paintServerInfo(Graphics g) {
        Graphics graphics = g;
        drawBackground(g);
        this.dialog2.setTopLeftLabel("服务器信息");
        this.dialog2.setBottomLabels(null, "退出");
        this.dialog2.paintTopLabels(graphics);
        CommandBar.paintBottomBar(graphics);
        this.dialog2.paintBottomLabels(graphics);
        // statusLines must have at least two entries; both are overwritten each frame because
        // paintConnect reuses the same array.
        this.statusLines[0] = "服务器忙！";
        this.statusLines[1] = "请稍候再试！";
        g.setColor(16711680);
        for (int y = 0; y < this.statusLines.length; y++) {
            // Lines are centred by measured width and spaced topMargin apart, starting 20 px below
            // listTop.
            graphics.drawString(this.statusLines[y], (screenWidth - BaseListScreen.smallFont.stringWidth(this.statusLines[y])) / 2, 20 + y * BaseListScreen.topMargin + BaseListScreen.listTop, 20);
        }
    }

    /**
     * Shows the update text centred in red with confirm and exit labels; updateLines must be set
     * before this screen is shown.
     */
    private void paintUpdate(Graphics g) {
        Graphics graphics = g;
        drawBackground(g);
        this.dialog2.setTopLeftLabel("软件更新");
        this.dialog2.setBottomLabels("确定", "退出");
        this.dialog2.paintTopLabels(graphics);
        CommandBar.paintBottomBar(graphics);
        this.dialog2.paintBottomLabels(graphics);
        g.setColor(16711680);
        for (int y = 0; y < this.updateLines.length; y++) {
            graphics.drawString(this.updateLines[y], (screenWidth - BaseListScreen.smallFont.stringWidth(this.updateLines[y])) / 2, 20 + y * BaseListScreen.topMargin + BaseListScreen.listTop, 20);
        }
    }

    /**
     * Draws the home screen as a 3x3 grid of nine icons with labels, with the highlight image
     * drawn first so it sits behind the icon at scrollPos. iconImages and mainTabs must each hold
     * at least nine entries.
     */
    private void paintHome(Graphics g) {
        Graphics graphics = g;
        g.setColor(4607831);
        g.fillRect(0, 0, screenWidth, screenHeight);
        this.dialog2.setTopLeftLabel("GG财神爷");
        this.dialog2.setBottomLabels("选项", "确定");
        this.dialog2.paintTopLabels(graphics);
        CommandBar.paintBottomBar(graphics);
        this.dialog2.paintBottomLabels(graphics);
        // The highlight is centred horizontally in the selected cell and raised so it spans icon
        // plus label. Example: highlight 50 high, icon 30, font 14 gives (50 - 30 - 14 + 2) / 2 =
        // 4, so it starts 4 px above the icon.
        graphics.drawImage(this.highlightImage, ((this.cellWidth - this.highlightImage.getWidth()) / 2) + ((this.scrollPos % 3) * this.cellWidth), this.dragOffset + ((this.scrollPos / 3) * this.cellHeight) - (this.highlightImage.getHeight() - this.iconImages[this.scrollPos].getHeight() - BaseListScreen.smallFont.getHeight() + 2) / 2, 20);
        g.setColor(16777215);
        for (byte b = 0; b < 9; b++) {
            // Each icon is centred in its cell; the column is b % 3, the row is b / 3, and
            // dragOffset shifts every row together.
            graphics.drawImage(this.iconImages[b], ((this.cellWidth - this.iconImages[b].getWidth()) / 2) + ((b % 3) * this.cellWidth), this.dragOffset + ((b / 3) * this.cellHeight), 20);
            // Labels sit just under the icon, 2 px up to close the gap, centred by their measured
            // width.
            graphics.drawString(this.mainTabs[b], ((this.cellWidth - BaseListScreen.smallFont.stringWidth(this.mainTabs[b])) / 2) + ((b % 3) * this.cellWidth), (this.dragOffset + this.iconImages[b].getHeight()) + ((b / 3) * this.cellHeight) + (-2), 20);
        }
    }

    /**
     * Draws the syncing screen: title, bare bottom bar without labels, two centred red status
     * lines, and the loading animation once it is ready.
     */
    private void paintConnect(Graphics g) {
        Graphics graphics = g;
        drawBackground(g);
        this.dialog2.setTopLeftLabel("GG财神爷");
        this.dialog2.paintTopLabels(graphics);
        CommandBar.paintBottomBar(graphics);
        this.statusLines[0] = "正在与服务器同步";
        this.statusLines[1] = "请稍候...";
        g.setColor(16711680);
        for (int y = 0; y < this.statusLines.length; y++) {
            graphics.drawString(this.statusLines[y], (screenWidth - BaseListScreen.smallFont.stringWidth(this.statusLines[y])) / 2, 20 + y * BaseListScreen.topMargin + BaseListScreen.listTop, 20);
        }
        LoadingScreen loadingScreen;
        // The animation is drawn only when dialog3 exists and its finished flag is true; otherwise
        // only the text shows.
        if (this.dialog3 != null && (loadingScreen = this.dialog3).finished) {
            this.dialog3.drawLoading(graphics);
        }
    }

    /**
     * Draws the splash on white with both images centred horizontally. The bottom edge of bgImage
     * sits at mid-height, and bottomImage is placed so that one image height of space is left
     * below it.
     */
    private void paintSplash(Graphics g) {
        Graphics graphics = g;
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(this.bgImage, (screenWidth - this.bgImage.getWidth()) / 2, (screenHeight >> 1) - this.bgImage.getHeight(), 20);
        g.drawImage(this.bottomImage, (screenWidth - this.bottomImage.getWidth()) / 2, screenHeight - (this.bottomImage.getHeight() * 2), 20);
    }
}
