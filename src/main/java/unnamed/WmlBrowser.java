/*
 * Shows WML pages fetched by RequestThread as a scrollable list, follows their links and keeps a
 * ten-slot history of raw page text. startLoader starts a fetch for url. When resume runs while a
 * request is pending, loadPage stores the result in history and reads a three-character prefix to
 * pick the mode: mode 0 is a list of anchors parsed here, mode 1 is text from
 * PageParser.parsePage. handleKey, and handleTap through dispatchKey, move the cursor or topLine;
 * selecting a link or navigation row either starts a new fetch or steps back and reloads cached
 * text. paint draws the active mode with a scroll bar whose thumb follows cursor or topLine.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Uses members it does not declare: cursor, rowOffset and itemStart drive the mode 0 list;
 * requestThread and requestPending track a fetch; panel draws the soft keys; ROW, listTop,
 * rowHeight and ROW_EXTEND_TOP set the layout. ROW is the number of text rows drawn on screen.
 */
public final class WmlBrowser
extends BaseListScreen {
    /**
     * Parser shared by both modes. In mode 0, loadPage fills its textLines with hrefs and its
     * extraLines with the matching labels, index for index. Mode 1 reads parsePage, navFlag,
     * navType and lineLinks from it.
     */
    private PageParser page = null;
    /**
     * Address for the next fetch. The constructor sets it, and forward navigation replaces it
     * before calling startLoader.
     */
    private String url = null;
    /**
     * Graphics color saved just before each drawScrollBar call, which sets it back when done.
     */
    private int color;
    /**
     * Only labels[0] is read, as the top-left soft key label.
     */
    private String[] labels;
    /**
     * Lines on screen: extraLines in mode 0, the parsePage result in mode 1, or null for an
     * unknown prefix. Painting and scrolling skip it when it is null or empty.
     */
    private String[] items;
    /**
     * 0 for a link list, 1 for text. paint draws the cursor highlight only when this is 0.
     */
    private byte kind = 0;
    /**
     * Which navigation row is highlighted on a mode 1 page with navFlag 1. 0 means none. With
     * navType 3 there are two rows: 1 is the back row and 2 the forward row. With navType 2 any
     * positive value means back, and with navType 1 it means forward.
     */
    private int direction = 0;
    /**
     * -1 until a page has loaded or when its prefix is unknown, 0 for a link list, 1 for text. Key
     * handling other than keys 21 and 2 returns early while this is negative.
     */
    private byte mode = -1;
    /**
     * First visible line on mode 1 pages. Mode 0 scrolls with the inherited cursor, rowOffset and
     * itemStart instead.
     */
    private int topLine;
    /**
     * Set to 1 when back is chosen with no earlier page in history. Nothing in this class reads or
     * clears it.
     */
    public byte backRequested = 0;
    /**
     * Index into history of the page on screen, kept between 0 and 9.
     */
    private byte historyDepth = 0;
    /**
     * 0 makes loadPage store freshly fetched text in history. 1 makes it reread
     * history[historyDepth] without using fetched data.
     */
    private byte reloadFlag = 0;
    /**
     * Ten slots of raw page text, each still carrying its three-character type prefix, indexed by
     * historyDepth.
     */
    private String[] history;

    /**
     * Sets up the layout and soft keys, then starts fetching url at once. The page appears only
     * after resume finds the result and loadPage parses it.
     */
    public WmlBrowser(Font font, MainCanvas mainCanvas, String[] labels, String url) {
        // Assigned through the class name, so every BaseListScreen shares this MainCanvas.
        BaseListScreen.mainScreen = mainCanvas;
        this.initLayout();
        this.labels = labels;
        panel = new SoftKeyBar();
        this.url = url;
        // Ten slots match the cap of 9 on historyDepth.
        this.history = new String[10];
        // The parser starts without html; loadPage assigns page.html on each load.
        this.page = new PageParser(null);
        panel.setTopLeftLabel(this.labels[0]);
        this.resetCursor();
        this.startLoader();
    }

    /**
     * Handles one key code. 21 opens the query form; 1, 7 and 15 select the highlighted link or
     * navigation row; 2 goes back; other codes scroll. Going forward raises historyDepth and
     * starts a fetch. Going back lowers it and reloads cached text, and at depth 0 it only sets
     * backRequested.
     */
    public final void handleKey(byte key) {
        if (key == 21) {
            this.showQueryForm();
            return;
        }
        // Selection needs a loaded page. It calls endRequest and hideLoading before acting.
        if (key == 1 || key == 7 || key == 15) {
            if (this.mode < 0 || this.page == null) {
                return;
            }
            this.endRequest();
            this.hideLoading();
            switch (this.mode) {
                case 0: {
                    this.reloadFlag = 0;
                    if (!"\u3010\u8fd4\u56de\u3011".equals(this.page.extraLines[this.cursor]) && !"\u3010\u4e0a\u9875\u3011".equals(this.page.extraLines[this.cursor])) {
                        // At the cap the depth stays 9, so the new page overwrites slot 9 and the
                        // page stored there is lost. Slots 0 to 8 are kept.
                        if (this.historyDepth < 9) {
                            ++this.historyDepth;
                        } else {
                            this.historyDepth = 9;
                        }
                        int index;
                        // The href comes from textLines at the same index as the label shown from
                        // extraLines.
                        String link = this.page.textLines[this.cursor];
                        StringBuffer stringBuffer = new StringBuffer();
                        // unescape "&amp;", turn spaces into '+' and escape ';' after a query mark
                        while ((index = link.indexOf("&amp;", 0)) != -1) {
                            // Each pass rescans from the start, so "&amp;amp;" takes two passes
                            // and ends as a single '&'. A space is handled the same way, so "a b"
                            // becomes "a+b".
                            stringBuffer.append(link.substring(0, index));
                            stringBuffer.append('&');
                            stringBuffer.append(link.substring(index + 5, link.length()));
                            link = stringBuffer.toString();
                            stringBuffer.delete(0, stringBuffer.length());
                        }
                        while ((index = link.indexOf(' ', 0)) != -1) {
                            stringBuffer.append(link.substring(0, index));
                            stringBuffer.append('+');
                            stringBuffer.append(link.substring(index + 1, link.length()));
                            link = stringBuffer.toString();
                            stringBuffer.delete(0, stringBuffer.length());
                        }
                        // Semicolons are escaped only when a '?' comes before the first ';'. With
                        // no ';', indexOf gives -1 and nothing changes. For "a.wml?x=1;y=2" the
                        // '?' is at 5 and the ';' at 9, giving "a.wml?x=1%3By=2". Once the test
                        // passes, every ';' is replaced.
                        if (link.indexOf('?', 0) != -1 && link.indexOf('?', 0) < link.indexOf(';', 0)) {
                            while ((index = link.indexOf(';', 0)) != -1) {
                                stringBuffer.append(link.substring(0, index));
                                stringBuffer.append("%3B");
                                stringBuffer.append(link.substring(index + 1, link.length()));
                                link = stringBuffer.toString();
                                stringBuffer.delete(0, stringBuffer.length());
                            }
                        }
                        // url is replaced before startLoader reads it for the new RequestThread.
                        this.url = link;
                        this.startLoader();
                        return;
                    }
                    // Back: after the decrement, reloadFlag 1 makes loadPage reread the cached
                    // text of the previous page instead of fetching.
                    this.reloadFlag = 1;
                    if (this.historyDepth > 0) {
                        --this.historyDepth;
                        this.loadPage();
                        return;
                    }
                    // With nothing earlier in history, only backRequested is set and the screen
                    // keeps its page.
                    this.backRequested = 1;
                    return;
                }
                case 1: {
                    // On text pages, selection acts only when navFlag is 1 and a navigation row is
                    // highlighted (direction above 0).
                    switch (this.page.navFlag) {
                        case 0: {
                            return;
                        }
                        case 1: {
                            if (this.direction <= 0) break;
                            // With navType 2 the highlighted row always means back; with navType 3
                            // only direction 1 does.
                            if (this.page.navType == 2 || this.page.navType == 3 && this.direction == 1) {
                                this.reloadFlag = 1;
                                if (this.historyDepth > 0) {
                                    --this.historyDepth;
                                    this.loadPage();
                                    return;
                                }
                                this.backRequested = 1;
                                return;
                            }
                            // Only navType 1 or the forward row of navType 3 gets past here; any
                            // other navType does nothing.
                            if (this.page.navType != 1 && (this.page.navType != 3 || this.direction != 2)) return;
                            this.reloadFlag = 0;
                            if (this.historyDepth < 9) {
                                ++this.historyDepth;
                            } else {
                                this.historyDepth = 9;
                            }
                            // The forward target is the last lineLinks entry, passed through
                            // decodeEntities rather than the inline unescaping used in mode 0.
                            this.url = PageParser.decodeEntities(this.page.lineLinks[this.page.lineLinks.length - 1]);
                            this.startLoader();
                            return;
                        }
                    }
                    return;
                }
            }
            return;
        }
        // Back needs no loaded page. It runs even while mode is negative, and it calls endRequest
        // and hideLoading first.
        if (key == 2) {
            this.endRequest();
            this.hideLoading();
            this.reloadFlag = 1;
            if (this.historyDepth > 0) {
                --this.historyDepth;
                this.loadPage();
                return;
            }
            this.backRequested = 1;
            return;
        }
        if (this.mode < 0 || this.page == null) {
            return;
        }
        // Scrolling needs at least one line; the text branches below repeat the same check.
        if (this.items == null || this.items.length <= 0) {
            return;
        }
        switch (this.mode) {
            case 0: {
                // Mode 0 leaves cursor movement to the inherited navigate, given the item count.
                // paint then reads cursor, rowOffset and itemStart.
                this.navigate(key, this.items.length);
                return;
            }
            case 1: {
                switch (this.page.navFlag) {
                    case 0: {
                        if (this.items == null || this.items.length <= 0) break;
                        // A page that fits on screen never scrolls: topLine is pinned at 0 and
                        // every key is ignored.
                        if (this.items.length <= ROW) {
                            this.topLine = 0;
                            return;
                        }
                        // Keys 3/12 and 4/18 move one line; keys 5/14 and 6/16 move ROW lines.
                        switch (key) {
                            case 3: 
                            case 12: {
                                if (this.topLine > 0) {
                                    --this.topLine;
                                } else {
                                    this.topLine = 0;
                                }
                                return;
                            }
                            case 4: 
                            case 18: {
                                // Down stops at length - ROW so the last line sits in the bottom
                                // row. With 20 lines and 8 rows, topLine runs from 0 to 12.
                                if (this.topLine < this.items.length - ROW) {
                                    ++this.topLine;
                                    return;
                                }
                                this.topLine = this.items.length - ROW;
                                return;
                            }
                            case 5: 
                            case 14: {
                                // A topLine of exactly ROW also ends at 0.
                                this.topLine = this.topLine > ROW ? this.topLine - ROW : 0;
                                return;
                            }
                            case 6: 
                            case 16: {
                                // Page down jumps ROW lines unless that would pass the end, where
                                // it clamps to length - ROW. With 20 lines and 8 rows, 0 is below
                                // 4 so it becomes 8; then 8 is not below 4, so it becomes 12.
                                this.topLine = this.topLine < this.items.length - 2 * ROW ? this.topLine + ROW : this.items.length - ROW;
                                return;
                            }
                        }
                        return;
                    }
                    case 1: {
                        if (this.items == null || this.items.length <= 0) break;
                        // A short link page keeps topLine at 0 and only moves the highlight. Up
                        // sets direction 1. Down sets 2 when navType is 3 and 1 otherwise. Other
                        // keys do nothing.
                        if (this.items.length <= ROW) {
                            this.topLine = 0;
                            switch (key) {
                                case 3: 
                                case 12: {
                                    this.direction = 1;
                                    return;
                                }
                                case 4: 
                                case 18: {
                                    if (this.page.navType == 3) {
                                        this.direction = 2;
                                        return;
                                    }
                                    this.direction = 1;
                                    return;
                                }
                            }
                            return;
                        }
                        // Long link pages both scroll topLine and move the highlight onto or off
                        // the navigation rows.
                        switch (key) {
                            case 3: 
                            case 12: {
                                // Up from the forward row goes to the back row, and up from
                                // anywhere else leaves the navigation rows. topLine still moves
                                // up a row in both cases.
                                if (this.page.navType == 3 && this.direction == 2) {
                                    this.direction = 1;
                                } else {
                                    this.direction = 0;
                                }
                                if (this.topLine > 0) {
                                    --this.topLine;
                                    return;
                                }
                                this.topLine = 0;
                                return;
                            }
                            case 4: 
                            case 18: {
                                // Down first moves the highlight from the back row to the forward
                                // row of navType 3. Otherwise it enters the navigation rows once
                                // topLine reaches length - ROW - 2, which is 10 for 20 lines and 8
                                // rows.
                                if (this.page.navType == 3 && this.direction == 1) {
                                    this.direction = 2;
                                } else if (this.topLine >= this.items.length - ROW - 2) {
                                    this.direction = 1;
                                }
                                // In link mode topLine stops at length - ROW - 1, one
                                // less than on a plain text page, because drawList puts the last
                                // line into the bottom row once direction is positive. With 20
                                // lines and 8 rows the limit is 11.
                                if (this.topLine < this.items.length - ROW - 1) {
                                    ++this.topLine;
                                    return;
                                }
                                this.topLine = this.items.length - ROW - 1;
                                return;
                            }
                            case 5: 
                            case 14: {
                                // Page up always leaves the navigation rows.
                                this.direction = 0;
                                this.topLine = this.topLine > ROW ? this.topLine - ROW : 0;
                                return;
                            }
                            case 6: 
                            case 16: {
                                // Page down applies the same highlight rule as down before
                                // jumping.
                                if (this.page.navType == 3 && this.direction == 1) {
                                    this.direction = 2;
                                } else if (this.topLine >= this.items.length - ROW - 2) {
                                    this.direction = 1;
                                }
                                // Jumps ROW lines, clamped to length - ROW - 1. With 20 lines and
                                // 8 rows this goes from 0 to 8, then from 8 to 11, since 8 is not
                                // below 3.
                                this.topLine = this.topLine < this.items.length - 2 * ROW - 1 ? this.topLine + ROW : this.items.length - ROW - 1;
                                return;
                            }
                        }
                        return;
                    }
                }
                break;
            }
        }
    }

    /**
     * While a request is pending, each call tries loadPage. With reloadFlag 0, loadPage returns
     * early and leaves requestPending set until getCurrentData yields a record.
     */
    public final void resume() {
        if (this.requestPending) {
            this.loadPage();
        }
    }

    /**
     * Clears the screen and draws the soft keys, then the active mode's lines and scroll bar, and
     * finally the loading indicator on top.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        this.panel.paintTopLabels(graphics);
        SoftKeyBar.paintBottomBar(graphics);
        this.panel.paintBottomLabels(graphics);
        // The soft keys are painted again by the mode 0 branch, by drawItems and by the long-page
        // part of drawList, after each changes the bottom labels.
        if (this.items != null && this.items.length > 0) {
            switch (this.mode) {
                case 0: {
                    String[] lines = this.items;
                    // Rows come from the inherited itemStart. drawScrollBar ignores its top
                    // argument in this mode.
                    int visible = lines.length <= ROW ? lines.length : ROW;
                    // Mode 0 shows both bottom labels, commandLabels[1] and commandLabels[2].
                    this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                    this.panel.paintTopLabels(graphics);
                    SoftKeyBar.paintBottomBar(graphics);
                    this.panel.paintBottomLabels(graphics);
                    // The highlight bar sits at rowOffset, the screen row of the cursor. It is
                    // filled before the text so the text stays on top.
                    graphics.setColor(1088720);
                    if (this.kind == 0) {
                        graphics.fillRect(0, listTop + this.rowOffset * this.rowHeight, MainCanvas.screenWidth - 5, this.rowHeight);
                    }
                    graphics.setColor(0xFFFFFF);
                    for (int row = 0; row < visible; row++) {
                        String line = lines[row + this.itemStart];
                        if (smallFont.stringWidth(line) < MainCanvas.screenWidth) {
                            graphics.drawString(line, 1, listTop + 2 + row * this.rowHeight, 20);
                        } else {
                            // cut the line so it fits left of the scroll bar, leaving room for "..."
                            int width = 0;
                            int end;
                            // end stops at the first character whose running width would pass
                            // screenWidth - 5 minus one reference character, so substring(0, end)
                            // holds only characters that fit. With 10-pixel characters, a
                            // 240-pixel screen and a 12-pixel reference character, the limit is
                            // 223 and end stops at 22.
                            for (end = 0; end < line.length() && (width += smallFont.charWidth(line.charAt(end))) <= MainCanvas.screenWidth - 5 - 1 * smallFont.charWidth('\u56fd'); end++) {
                            }
                            graphics.drawString(line.substring(0, end) + "...", 1, listTop + 2 + row * this.rowHeight, 20);
                        }
                        this.color = graphics.getColor();
                        this.drawScrollBar(lines, this.topLine, graphics, this.color);
                    }
                    break;
                }
                case 1: {
                    // Text pages without navigation rows use drawItems. Pages with them use
                    // drawList, which also draws the highlight.
                    switch (this.page.navFlag) {
                        case 0: {
                            this.drawItems(this.items, graphics, 1);
                            break;
                        }
                        case 1: {
                            this.drawList(this.items, graphics, 1);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // The loading indicator is painted last so it covers the page.
        this.paintLoading(graphics);
    }

    /**
     * Handles keys the same way as handleKey, except that key 21 gets no special case. handleTap
     * and scrollToY send their synthetic keys through here.
     */
    private void dispatchKey(byte key) {
        if (key == 1 || key == 7 || key == 15) {
            if (this.mode < 0 || this.page == null) {
                return;
            }
            this.endRequest();
            this.hideLoading();
            switch (this.mode) {
                case 0: {
                    this.reloadFlag = 0;
                    // Same back-label test as handleKey: the two fixed strings step back, and any
                    // other row is followed.
                    if (!"\u3010\u8fd4\u56de\u3011".equals(this.page.extraLines[this.cursor]) && !"\u3010\u4e0a\u9875\u3011".equals(this.page.extraLines[this.cursor])) {
                        if (this.historyDepth < 9) {
                            ++this.historyDepth;
                        } else {
                            this.historyDepth = 9;
                        }
                        int index;
                        String link = this.page.textLines[this.cursor];
                        StringBuffer stringBuffer = new StringBuffer();
                        // unescape "&amp;", turn spaces into '+' and escape ';' after a query mark
                        while ((index = link.indexOf("&amp;", 0)) != -1) {
                            stringBuffer.append(link.substring(0, index));
                            stringBuffer.append('&');
                            stringBuffer.append(link.substring(index + 5, link.length()));
                            link = stringBuffer.toString();
                            stringBuffer.delete(0, stringBuffer.length());
                        }
                        while ((index = link.indexOf(' ', 0)) != -1) {
                            stringBuffer.append(link.substring(0, index));
                            stringBuffer.append('+');
                            stringBuffer.append(link.substring(index + 1, link.length()));
                            link = stringBuffer.toString();
                            stringBuffer.delete(0, stringBuffer.length());
                        }
                        // As in handleKey, ';' becomes "%3B" only when the first '?' comes before
                        // the first ';'.
                        if (link.indexOf('?', 0) != -1 && link.indexOf('?', 0) < link.indexOf(';', 0)) {
                            while ((index = link.indexOf(';', 0)) != -1) {
                                stringBuffer.append(link.substring(0, index));
                                stringBuffer.append("%3B");
                                stringBuffer.append(link.substring(index + 1, link.length()));
                                link = stringBuffer.toString();
                                stringBuffer.delete(0, stringBuffer.length());
                            }
                        }
                        this.url = link;
                        this.startLoader();
                        return;
                    }
                    this.reloadFlag = 1;
                    if (this.historyDepth > 0) {
                        --this.historyDepth;
                        this.loadPage();
                        return;
                    }
                    this.backRequested = 1;
                    return;
                }
                case 1: {
                    switch (this.page.navFlag) {
                        case 0: {
                            return;
                        }
                        case 1: {
                            // With no navigation row highlighted, there is nothing to select.
                            if (this.direction <= 0) break;
                            if (this.page.navType == 2 || this.page.navType == 3 && this.direction == 1) {
                                this.reloadFlag = 1;
                                if (this.historyDepth > 0) {
                                    --this.historyDepth;
                                    this.loadPage();
                                    return;
                                }
                                this.backRequested = 1;
                                return;
                            }
                            if (this.page.navType != 1 && (this.page.navType != 3 || this.direction != 2)) return;
                            this.reloadFlag = 0;
                            if (this.historyDepth < 9) {
                                ++this.historyDepth;
                            } else {
                                this.historyDepth = 9;
                            }
                            this.url = PageParser.decodeEntities(this.page.lineLinks[this.page.lineLinks.length - 1]);
                            this.startLoader();
                            return;
                        }
                    }
                    return;
                }
            }
            return;
        }
        if (key == 2) {
            this.endRequest();
            this.hideLoading();
            this.reloadFlag = 1;
            if (this.historyDepth > 0) {
                --this.historyDepth;
                this.loadPage();
                return;
            }
            this.backRequested = 1;
            return;
        }
        if (this.mode < 0 || this.page == null) {
            return;
        }
        if (this.items == null || this.items.length <= 0) {
            return;
        }
        // Scrolling mirrors handleKey. scrollToY depends on keys 3 and 4 moving cursor or topLine
        // by one step per call.
        switch (this.mode) {
            case 0: {
                this.navigate(key, this.items.length);
                return;
            }
            case 1: {
                switch (this.page.navFlag) {
                    case 0: {
                        if (this.items == null || this.items.length <= 0) break;
                        if (this.items.length <= ROW) {
                            this.topLine = 0;
                            return;
                        }
                        switch (key) {
                            case 3: 
                            case 12: {
                                if (this.topLine > 0) {
                                    --this.topLine;
                                } else {
                                    this.topLine = 0;
                                }
                                return;
                            }
                            case 4: 
                            case 18: {
                                if (this.topLine < this.items.length - ROW) {
                                    ++this.topLine;
                                    return;
                                }
                                this.topLine = this.items.length - ROW;
                                return;
                            }
                            case 5: 
                            case 14: {
                                this.topLine = this.topLine > ROW ? this.topLine - ROW : 0;
                                return;
                            }
                            case 6: 
                            case 16: {
                                this.topLine = this.topLine < this.items.length - 2 * ROW ? this.topLine + ROW : this.items.length - ROW;
                                return;
                            }
                        }
                        return;
                    }
                    case 1: {
                        if (this.items == null || this.items.length <= 0) break;
                        if (this.items.length <= ROW) {
                            this.topLine = 0;
                            switch (key) {
                                case 3: 
                                case 12: {
                                    this.direction = 1;
                                    return;
                                }
                                case 4: 
                                case 18: {
                                    if (this.page.navType == 3) {
                                        this.direction = 2;
                                        return;
                                    }
                                    this.direction = 1;
                                    return;
                                }
                            }
                            return;
                        }
                        switch (key) {
                            case 3: 
                            case 12: {
                                if (this.page.navType == 3 && this.direction == 2) {
                                    this.direction = 1;
                                } else {
                                    this.direction = 0;
                                }
                                if (this.topLine > 0) {
                                    --this.topLine;
                                    return;
                                }
                                this.topLine = 0;
                                return;
                            }
                            case 4: 
                            case 18: {
                                // Entering the navigation rows here is what stops the down loop in
                                // scrollToY on link pages.
                                if (this.page.navType == 3 && this.direction == 1) {
                                    this.direction = 2;
                                } else if (this.topLine >= this.items.length - ROW - 2) {
                                    this.direction = 1;
                                }
                                if (this.topLine < this.items.length - ROW - 1) {
                                    ++this.topLine;
                                    return;
                                }
                                this.topLine = this.items.length - ROW - 1;
                                return;
                            }
                            case 5: 
                            case 14: {
                                this.direction = 0;
                                this.topLine = this.topLine > ROW ? this.topLine - ROW : 0;
                                return;
                            }
                            case 6: 
                            case 16: {
                                if (this.page.navType == 3 && this.direction == 1) {
                                    this.direction = 2;
                                } else if (this.topLine >= this.items.length - ROW - 2) {
                                    this.direction = 1;
                                }
                                // Same clamp as handleKey: topLine never goes beyond length - ROW
                                // - 1 on link pages.
                                this.topLine = this.topLine < this.items.length - 2 * ROW - 1 ? this.topLine + ROW : this.items.length - ROW - 1;
                                return;
                            }
                        }
                    }
                }
                return;
            }
        }
        return;
    }

    /**
     * Maps a touch to key codes. The bottom-right soft key goes back even while a request is
     * pending; every other touch is ignored until requestPending is cleared.
     */
    public final void handleTap(int x, int y) {
        if (this.panel.isBottomRightTouched(x, y)) {
            this.dispatchKey((byte) 2);
            return;
        }
        if (this.requestPending) {
            return;
        }
        // The bottom-left soft key acts like select key 1.
        if (this.panel.isBottomLeftTouched(x, y)) {
            this.dispatchKey((byte) 1);
            return;
        }
        if (this.mode < 0 || this.page == null) {
            return;
        }
        if (this.items == null || this.items.length <= 0) {
            return;
        }
        switch (this.mode) {
            case 0: {
                // A tap on a row moves cursor and rowOffset there and selects the row at once with
                // key 7. A tap outside the rows is tried as a scroll-bar drag.
                if (this.itemIndexAt(x, y) != -1) {
                    this.cursor = this.itemIndexAt(x, y);
                    this.rowOffset = this.rowIndexAt(x, y);
                    this.dispatchKey((byte) 7);
                    return;
                }
                this.scrollToY(x, y);
                return;
            }
            case 1: {
                switch (this.page.navFlag) {
                    case 0: {
                        // Plain text pages react only to the scroll bar.
                        this.scrollToY(x, y);
                        return;
                    }
                    case 1: {
                        // The scroll-bar check runs first. After it, a tap on a highlighted
                        // navigation row selects that row.
                        this.scrollToY(x, y);
                        if (this.page != null && this.page.navFlag == 1 && this.direction > 0) {
                            // With the forward row highlighted, a tap on the row above the bottom
                            // one first moves the highlight up with key 3, then selects with key
                            // 7.
                            if (this.direction == 2 && x < MainCanvas.screenWidth - 5 && y > listTop + 2 + this.rowHeight * (ROW - 2) && y < listTop + 2 + this.rowHeight * (ROW - 1)) {
                                this.dispatchKey((byte) 3);
                                this.dispatchKey((byte) 7);
                                return;
                            }
                            // A tap on the bottom screen row selects whichever navigation row is
                            // highlighted.
                            if (x < MainCanvas.screenWidth - 5 && y > listTop + 2 + this.rowHeight * (ROW - 1) && y < listTop + 2 + this.rowHeight * ROW) {
                                this.dispatchKey((byte) 7);
                            }
                        }
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Does nothing while requestPending is set or requestThread exists. loadPage clears requestPending
     * once a result is shown.
     */
    private void startLoader() {
        if (this.requestThread == null && !this.requestPending) {
            // The loading indicator goes up before the thread starts, and loadPage takes it down.
            this.showLoading();
            this.requestPending = true;
            // The boolean argument is true when SettingsMenu.modeFlag is 0. The thread gets url as
            // it is at this moment.
            this.requestThread = new RequestThread((byte)10, SettingsMenu.modeFlag == 0, this.url);
            this.requestThread.start();
            this.requestPending = true;
        }
    }

    /**
     * Shows a page from history. With reloadFlag 0 it first copies the fetched text into
     * history[historyDepth]; with 1 it uses what is already stored there. The first three
     * characters pick the mode and the rest is parsed. Then the view, requestPending and the
     * loading indicator are reset.
     */
    private void loadPage() {
        if (this.reloadFlag == 0) {
            DataRecord dataRecord;
            // No record yet: return with requestPending still set, so a later resume tries again.
            if ((dataRecord = this.getCurrentData()) == null) {
                return;
            }
            // Fresh text replaces whatever the slot for the current depth held.
            this.history[this.historyDepth] = dataRecord.pageText;
        }
        // After a back step the slot holds text, because forward steps raise the depth before
        // storing the new page.
        this.page.html = this.history[this.historyDepth];
        // the first three characters tell the content type: "url" (link list) or "txt" (text)
        String prefix = this.page.html.substring(0, 3);
        // page.html keeps only the body after the prefix. history keeps the prefix, so a reload
        // can pick the mode again.
        this.page.html = this.page.html.substring(3);
        // Any prefix other than "url" or "txt" gives mode -1 and no items. paint then draws only
        // the soft keys, and selection and scrolling keys return early.
        this.mode = (byte)(prefix.equals("url") ? 0 : (prefix.equals("txt") ? 1 : -1));
        switch (this.mode) {
            case -1: {
                this.items = null;
                break;
            }
            case 1: {
                this.kind = 1;
                // kind 1 means paint never draws the mode 0 highlight.
                this.items = this.page.parsePage();
                break;
            }
            case 0: {
                this.kind = 0;
                Vector vector = new Vector();
                int count = 0;
                int pos = 0;
                // Parsing starts at the first "<a" after "<wml>". The text needs an "<a" and a
                // closing "</wml>"; without either, a substring call throws.
                String body = this.page.html.substring(this.page.html.indexOf("<a", this.page.html.indexOf("<wml>")));
                // collect href and link text of every anchor up to </wml>
                while (this.page.html != null && !body.substring(pos, pos + 6).equals("</wml>")) {
                    ++count;
                    // The href is read from the first '"' after pos, so it has to be the anchor's
                    // first quoted attribute. The closing quote is the next '"' after that one.
                    // For `<a href="x.wml">`, the opening quote is at 8 and the closing one at 14,
                    // giving "x.wml".
                    vector.addElement(body.substring(body.indexOf('\"', pos) + 1, body.indexOf('\"', body.indexOf('\"', pos) + 1)));
                    // The label runs from two past the first `">` after pos to the first "</a>"
                    // after pos + 1. For `<a href="x.wml">Next</a>`, `">` is at 14 and "</a>" at
                    // 20, giving "Next".
                    vector.addElement(body.substring(body.indexOf("\">", pos) + 2, body.indexOf("</a>", pos + 1)));
                    // If another "<a" follows, pos moves to the first "<a" after this anchor's
                    // "</a>", then one past its '<', so the next pass starts on that anchor.
                    // Otherwise pos jumps to "</wml>", which ends the loop.
                    if (body.indexOf("<a", ++pos) != -1) {
                        pos = body.indexOf("<a", body.indexOf("</a>", pos) + 1);
                        ++pos;
                        continue;
                    }
                    pos = body.indexOf("</wml>");
                }
                this.page.textLines = new String[count];
                this.page.extraLines = new String[count];
                int index = 0;
                while (index < count) {
                    // The vector alternates href and label, so entry 2i is the href and entry 2i +
                    // 1 the label of anchor i.
                    this.page.textLines[index] = vector.elementAt(index << 1).toString();
                    this.page.extraLines[index] = vector.elementAt((index << 1) + 1).toString();
                    if (this.page.textLines[index].indexOf("pn") != -1 || this.page.textLines[index].indexOf("index") != -1) {
                        this.page.extraLines[index] = "\u3010" + this.page.extraLines[index] + "\u3011";
                    } else if (this.page.textLines[index].indexOf("nid") != -1) {
                        this.page.extraLines[index] = "\u25cf" + this.page.extraLines[index];
                    }
                    ++index;
                }
                // items shares the extraLines array, so the list shows labels while selection
                // reads hrefs from textLines at the same index.
                this.items = this.page.extraLines;
                break;
            }
        }
        // Every load starts at the top with no navigation row highlighted. It also clears
        // requestPending, so resume stops calling loadPage.
        this.direction = 0;
        this.topLine = 0;
        this.requestPending = false;
        this.endRequest();
        this.hideLoading();
        this.resetCursor();
    }

    /**
     * Turns a tap inside the list area into an item index. The screen row comes from y and is
     * shifted by cursor - rowOffset, the index of the top visible item. With the cursor at item 12
     * on row 5, a tap on row 2 gives item 9. Returns -1 at x 0, on the scroll bar, outside the
     * rows or past the last item.
     */
    public final int itemIndexAt(int x, int y) {
        if (x > 0 && x < MainCanvas.screenWidth - 5 && y < listTop + 2 + this.rowHeight * ROW && y > listTop + 2) {
            int row = (y - (listTop + 2)) / this.rowHeight;
            if (this.cursor > this.rowOffset) {
                row += this.cursor - this.rowOffset;
            }
            if (row < this.items.length) {
                return row;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Same bounds as itemIndexAt, but returns the screen row itself; handleTap uses it to set
     * rowOffset.
     */
    public final int rowIndexAt(int x, int y) {
        if (x > 0 && x < MainCanvas.screenWidth - 5 && y < listTop + 2 + this.rowHeight * ROW && y > listTop + 2) {
            int row = (y - (listTop + 2)) / this.rowHeight;
            if (row < this.items.length) {
                return row;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Handles taps on the scroll-bar strip, where x is beyond screenWidth - 5. It turns the tap
     * height into a target, then replays up or down keys through dispatchKey until cursor or
     * topLine reaches it. The track is the list height minus the 18-pixel thumb, matching
     * drawScrollBar.
     */
    public final void scrollToY(int x, int y) {
        if (y > listTop && y < MainCanvas.screenHeight - ROW_EXTEND_TOP && x > MainCanvas.screenWidth - 5) {
            if (this.mode == 0) {
                int target;
                // For 50 items, a 200-pixel track and a tap 100 pixels below listTop: 1000 * 100 *
                // 50 / 200 / 1000 = 25. The result is clamped to the last item.
                target = 1000 * (y - listTop) * (this.items.length - 1 == 0 ? 1 : this.items.length) / (MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP - 18) / 1000;
                if (target >= this.items.length) {
                    target = this.items.length - 1;
                }
                if (target > this.cursor) {
                    // The loop ends only when cursor equals target, so it relies on each key 4
                    // moving cursor one step down.
                    while (target > this.cursor) {
                        this.dispatchKey((byte) 4);
                    }
                    return;
                }
                if (target < this.cursor) {
                    while (target < this.cursor) {
                        this.dispatchKey((byte) 3);
                    }
                    return;
                }
                return;
            }
            if (this.mode == 1) {
                int target;
                // The subtracted term is the number of rows that fit in the list area, so the
                // target is a topLine. For 30 lines with 10 rows fitting, a 200-pixel track and a
                // tap 100 pixels down: 100 * 20 / 200 = 10.
                target = (y - listTop) * (this.items.length - (MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP) / this.rowHeight) / (MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP - 18);
                // Clamped so the view never starts past length - ROW or before 0.
                if (target + ROW > this.items.length) {
                    target = this.items.length - ROW;
                }
                if (target < 0) {
                    target = 0;
                }
                if (target > this.topLine) {
                    while (target > this.topLine) {
                        this.dispatchKey((byte) 4);
                        // The break ends the loop on link pages. There topLine stops one row
                        // short of the clamped target, while direction turns positive near the
                        // end.
                        if (this.direction > 0) break;
                    }
                    return;
                }
                if (target < this.topLine) {
                    while (target < this.topLine) {
                        this.dispatchKey((byte) 3);
                        if (this.direction < 0) break;
                    }
                    return;
                }
            }
        }
    }

    /**
     * Draws a text page without navigation rows: ROW lines from topLine, or every line of a short
     * page, with only the right soft key label.
     */
    private void drawItems(String[] lines, Graphics graphics, int n) {
        this.panel.setBottomLabels(null, commandLabels[2]);
        this.panel.paintTopLabels(graphics);
        SoftKeyBar.paintBottomBar(graphics);
        this.panel.paintBottomLabels(graphics);
        graphics.setColor(0xFFFFFF);
        // n is only a loop counter, and its argument is overwritten. Short pages start at line 0
        // whatever topLine holds.
        if (lines.length <= ROW) {
            n = 0;
            while (n < lines.length) {
                graphics.drawString(lines[n], 1, listTop + 2 + n * this.rowHeight, 20);
                this.color = graphics.getColor();
                this.drawScrollBar(lines, this.topLine, graphics, this.color);
                ++n;
            }
        } else {
            n = 0;
            while (n < ROW) {
                graphics.drawString(lines[n + this.topLine], 1, listTop + 2 + n * this.rowHeight, 20);
                this.color = graphics.getColor();
                this.drawScrollBar(lines, this.topLine, graphics, this.color);
                ++n;
            }
        }
    }

    /**
     * Draws a text page that ends in navigation rows and highlights the row direction selects. A
     * short page is drawn whole, with the highlight on its last line, or on the line before it for
     * the back row of navType 3. A long page is drawn from topLine; while a row is highlighted,
     * the bottom rows are redrawn with the navigation lines and the left soft key label is shown.
     */
    private void drawList(String[] lines, Graphics graphics, int n) {
        if (lines.length <= ROW) {
            graphics.setColor(1088720);
            if (this.direction > 0) {
                if (this.direction == 1 && this.page.navType == 3) {
                    graphics.fillRect(0, listTop + 2 + (lines.length - 2) * this.rowHeight, MainCanvas.screenWidth - 5, this.rowHeight);
                } else {
                    graphics.fillRect(0, listTop + 2 + (lines.length - 1) * this.rowHeight, MainCanvas.screenWidth - 5, this.rowHeight);
                }
            }
            graphics.setColor(0xFFFFFF);
            n = 0;
            while (n < lines.length) {
                graphics.drawString(lines[n], 1, listTop + 2 + n * this.rowHeight, 20);
                ++n;
            }
        } else {
            // First the rows show lines topLine to topLine + ROW - 1; the highlighted states below
            // paint over them.
            n = 0;
            while (n < ROW) {
                graphics.drawString(lines[n + this.topLine], 1, listTop + 2 + n * this.rowHeight, 20);
                ++n;
            }
            if (this.direction > 0) {
                this.panel.setBottomLabels(commandLabels[1], commandLabels[2]);
                this.panel.paintTopLabels(graphics);
                SoftKeyBar.paintBottomBar(graphics);
                this.panel.paintBottomLabels(graphics);
                if (this.direction == 1 && this.page.navType == 3) {
                    // The list area is blanked first so the lines drawn from topLine do not show
                    // through.
                    graphics.setColor(0);
                    graphics.fillRect(0, listTop, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP);
                    graphics.setColor(0xFFFFFF);
                    n = 0;
                    // In the back-row state the view is pinned to the end of the page, whatever
                    // topLine holds. The upper rows get lines length - ROW - 1 to length
                    // - 3, and the highlighted bottom row gets line length - 2. With 20 lines and
                    // 8 rows that is lines 11 to 17, then line 18 highlighted.
                    int line = lines.length - ROW - 1;
                    while (line < lines.length - 2) {
                        graphics.drawString(lines[line], 0, listTop + 2 + n * this.rowHeight, 20);
                        ++n;
                        ++line;
                    }
                    graphics.setColor(1088720);
                    graphics.fillRect(0, listTop + 2 + (ROW - 1) * this.rowHeight, MainCanvas.screenWidth - 5, this.rowHeight);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(lines[lines.length - 2], 0, listTop + 2 + (ROW - 1) * this.rowHeight, 20);
                } else {
                    // In the forward-row state the rows start at topLine + 1. The second-to-last
                    // row holds line length - 2 and the highlighted bottom row holds line length -
                    // 1. With 20 lines, 8 rows and topLine at 11, that is lines 12 to 17, then
                    // 18, then 19 highlighted.
                    if (this.direction == 2) {
                        graphics.setColor(0);
                        graphics.fillRect(0, listTop, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP);
                        graphics.setColor(0xFFFFFF);
                        n = 0;
                        while (n < ROW - 2) {
                            graphics.drawString(lines[this.topLine + n + 1], 0, listTop + 2 + n * this.rowHeight, 20);
                            ++n;
                        }
                        graphics.drawString(lines[lines.length - 2], 0, listTop + 2 + (ROW - 2) * this.rowHeight, 20);
                    }
                    graphics.setColor(1088720);
                    graphics.fillRect(0, listTop + 2 + (ROW - 1) * this.rowHeight, MainCanvas.screenWidth - 5, this.rowHeight);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString(lines[lines.length - 1], 0, listTop + 2 + (ROW - 1) * this.rowHeight, 20);
                }
            } else {
                // With no row highlighted, the left label is removed and only commandLabels[2]
                // shows.
                this.panel.setBottomLabels(null, commandLabels[2]);
                this.panel.paintTopLabels(graphics);
                SoftKeyBar.paintBottomBar(graphics);
                this.panel.paintBottomLabels(graphics);
            }
        }
        // The scroll bar goes on last; in mode 1 its thumb sits at the bottom whenever a row is
        // highlighted.
        this.color = graphics.getColor();
        this.drawScrollBar(lines, this.topLine, graphics, this.color);
    }

    /**
     * Draws a three-line gray track left of a 2-pixel white strip at the right edge, then an
     * 18-pixel thumb, and finally sets savedColor back. The thumb follows cursor in mode 0 and top
     * in mode 1. Nothing is drawn for an empty list.
     */
    private void drawScrollBar(String[] lines, int top, Graphics graphics, int savedColor) {
        if (lines == null || lines.length == 0) {
            return;
        }
        graphics.setColor(116, 116, 116);
        graphics.drawLine(MainCanvas.screenWidth - 5, listTop, MainCanvas.screenWidth - 5, MainCanvas.screenHeight - ROW_EXTEND_TOP);
        graphics.setColor(132, 132, 132);
        graphics.drawLine(MainCanvas.screenWidth - 5 + 1, listTop, MainCanvas.screenWidth - 5 + 1, MainCanvas.screenHeight - ROW_EXTEND_TOP);
        graphics.setColor(150, 150, 150);
        graphics.drawLine(MainCanvas.screenWidth - 5 + 2, listTop, MainCanvas.screenWidth - 5 + 2, MainCanvas.screenHeight - ROW_EXTEND_TOP);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(MainCanvas.screenWidth - 2, listTop, 2, MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP + 1);
        graphics.setColor(2970200);
        switch (this.mode) {
            case 1: {
                if (this.direction > 0) {
                    // A highlighted navigation row pins the thumb to the bottom of the track.
                    graphics.fillRect(MainCanvas.screenWidth - 5, MainCanvas.screenHeight - ROW_EXTEND_TOP - 18 + 2, 5, 18);
                    break;
                }
                // The factor 1000 keeps the fraction before it is scaled to the track. With top 5,
                // 30 lines, 10 rows fitting and a 200-pixel track: 5000 / 20 = 250, then 250 * 200
                // / 1000 = 50 pixels below listTop. A page of exactly as many lines as fit counts
                // as 1, as in mode 0, to avoid division by zero.
                graphics.fillRect(MainCanvas.screenWidth - 5, listTop + 1000 * top / (lines.length - (MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP) / this.rowHeight == 0 ? 1 : lines.length - (MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP) / this.rowHeight) * (MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP - 18) / 1000, 5, 18);
                break;
            }
            case 0: {
                // The thumb moves with cursor over length - 1 steps. With cursor 10 of 21 items
                // and a 200-pixel track: 1000 * 10 / 20 = 500, then 500 * 200 / 1000 = 100 pixels
                // below listTop. A single item divides by 1 instead of 0.
                graphics.fillRect(MainCanvas.screenWidth - 5, listTop + 1000 * this.cursor / (lines.length - 1 == 0 ? 1 : lines.length - 1) * (MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP - 18) / 1000, 5, 18);
                break;
            }
        }
        graphics.setColor(savedColor);
    }

    /**
     * Ends any request, hides the loading indicator and drops the panel, the parser's arrays,
     * items, url and history. Afterwards page is null, so handleKey returns early for selection
     * and scrolling keys.
     */
    public final void release() {
        this.endRequest();
        this.hideLoading();
        if (this.panel != null) {
            this.panel.release();
        }
        this.panel = null;
        if (this.page != null) {
            this.page.textLines = null;
            this.page.extraLines = null;
            this.page.lineTypes = null;
            this.page.lineLinks = null;
            this.page.html = null;
            this.page = null;
        }
        this.items = null;
        this.url = null;
        this.history = null;
    }
}
