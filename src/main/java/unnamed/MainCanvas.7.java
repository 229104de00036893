/*
 * Routes a touch to whichever screen is active. The static byte currentState picks the screen, and
 * each screen object is held in a field of this canvas. For the chosen screen, handlePointer2
 * first tests the status-bar soft-key areas, which become codes 1 and 2. It then reads the
 * screen's own focus or state value to pick the component under the point. Lists get either a
 * select-and-activate on the touched row or repeated 3 and 4 steps toward it, while charts and
 * views take the raw coordinates. Each screen must be built before its state is entered, because
 * only states 40 and 42 tolerate a null screen.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.CommandListener;

/**
 * Extends Nokia's FullCanvas, so the canvas covers the whole display and the soft-key areas are
 * drawn and hit-tested by the screens themselves rather than by system commands.
 */
public final class MainCanvas extends FullCanvas
        implements Runnable, CommandListener {

    public static String statusText;
    public static boolean active;
    private HomeScreen homeScreen = null;
    /**
     * Screen that receives touches while currentState is 23.
     */
    private StockListScreen listPanel = null;
    /**
     * Screen that receives touches while currentState is 22; its focus value decides between rows,
     * charts, the watch list and the stock menu.
     */
    private WatchlistScreen chartPanel = null;
    /**
     * Screen that receives touches while currentState is 21.
     */
    private MarketScreen actionPanel = null;
    /**
     * Screen that receives touches while currentState is 28.
     */
    private SettingsMenu detailScreen = null;
    /**
     * View that takes raw touches in states 25 and 26 and reports back through backRequested.
     */
    private WmlBrowser aboutView = null;
    /**
     * Screen that receives touches while currentState is 24; it exposes menu, options and choice
     * for a two-option answer row.
     */
    private TradeAgreementScreen zoomScreen = null;
    /**
     * Screen for state 40. It starts out unassigned, and the pointer code checks it for null
     * before use.
     */
    private StockSearchScreen form;
    /**
     * Screen for state 42, also checked for null before any touch is passed to it.
     */
    private ForexPage dialog4;
    /**
     * Used in state 24 to find the horizontal centre about which the two answer options are
     * placed.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Selects the branch of handlePointer2; the values handled are 21 to 26, 28 and 40 to 42, and
     * any other value makes a touch a no-op.
     */
    public static byte currentState;
    /**
     * Screen for state 41. Because it is static, it is shared by every MainCanvas instance, and it
     * is read without a null check.
     */
    private static FundScreen fundCodeScreen;

    /** Routes a pointer press at (x3, y3) to the screen of the current state. */
    private void handlePointer2(int x3, int y3) {
        // Each case reads its screen field into a local first, so a screen replaced during the
        // call keeps receiving the rest of this touch. States that have no case fall to default
        // and drop the press.
        switch (currentState) {
            case 21: {
                // actionPanel is used without a null check, so it must be assigned before
                // currentState becomes 21.
                MarketScreen screen = actionPanel;
                // A touch on the left soft key while detailActive is set is swallowed whole: no
                // code is sent, no focus handling runs and nothing scrolls.
                if (screen.statusBar.hitsLeftKey(x3, y3)
                        && ((BaseListScreen) screen).detailActive) {
                    return;
                }

                // A right-key touch never reaches the focus switch. While the screen is locked it
                // sends no code at all, and in focusState 7 its only effect is to clear
                // lineChart.atEnd.
                if (screen.statusBar.hitsRightKey(x3, y3)) {
                    if (screen.isLocked()) {
                        if (screen.focusState == 7) {
                            screen.lineChart.atEnd = false;
                        }
                    } else {
                        screen.handleKey((byte) 2);
                    }
                } else if (screen.statusBar.hitsLeftKey(x3, y3)) {
                    // Left-key touches get here only with detailActive false, since the opposite
                    // case already returned above.
                    screen.handleKey((byte) 1);
                } else {
                    // focusState picks the component the point is aimed at. Values with no case
                    // leave the switch with no effect.
                    switch (screen.focusState) {
                        case 0:
                            // itemIndexAt yields -1 on a miss. On a hit, handlePointer gets the
                            // point first and code 7 follows, so the code is sent after the screen
                            // has seen which row was touched. scrollToY then runs on hit and miss
                            // alike.
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleKey((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            break;

                        case 1:
                            // Focus 1 is handled exactly like focus 0, row pattern included.
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleKey((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            break;

                        case 2:
                        case 3:
                            // A touch on a row other than the selected one is turned into single
                            // steps: code 4 while the touched index is above selectedIndex, code 3
                            // while it is below. For example, selectedIndex 2 and a touch on row 5
                            // sends code 4 three times if each call moves the selection by one.
                            if (screen.quoteTable.indexAt(x3, y3) != -1
                                    && screen.quoteTable.indexAt(x3, y3)
                                    != screen.quoteTable.selectedIndex) {
                                if (screen.quoteTable.indexAt(x3, y3) != -1
                                        && screen.quoteTable.indexAt(x3, y3)
                                        > screen.quoteTable.selectedIndex) {
                                    // This loop ends only once handleKey(4) has raised
                                    // quoteTable.selectedIndex to the touched row, so each call
                                    // with 4 must change that index.
                                    while (screen.quoteTable.indexAt(x3, y3)
                                            > screen.quoteTable.selectedIndex) {
                                        screen.handleKey((byte) 4);
                                    }
                                    // The break leaves the whole focusState switch. After
                                    // stepping, no code 7 is sent and the scrollTo below is
                                    // skipped, so activating the row takes a second touch on it.
                                    break;
                                } else if (screen.quoteTable.indexAt(x3, y3) != -1
                                        && screen.quoteTable.indexAt(x3, y3)
                                        < screen.quoteTable.selectedIndex) {
                                    while (screen.quoteTable.indexAt(x3, y3)
                                            < screen.quoteTable.selectedIndex) {
                                        screen.handleKey((byte) 3);
                                    }
                                    break;
                                }
                            } else if (screen.quoteTable.indexAt(x3, y3) != -1
                                    && screen.quoteTable.indexAt(x3, y3)
                                    == screen.quoteTable.selectedIndex) {
                                // A touch on the row that is already selected activates it with 7
                                // and then still goes on to scrollTo.
                                screen.handleKey((byte) 7);
                            }

                            // Reached after a miss or after activating the selected row; any
                            // stepping move has already broken out above.
                            screen.quoteTable.scrollTo(x3, y3);
                            break;

                        case 4:
                        case 5:
                            // Focus 4 and 5 send codes 1 or 2 on soft-key hits, then take a
                            // minute-chart hit. A touch can produce both effects.
                            if (screen.statusBar.hitsLeftKey(x3, y3)) {
                                screen.handleKey((byte) 1);
                            }
                            if (screen.statusBar.hitsRightKey(x3, y3)) {
                                screen.handleKey((byte) 2);
                            }
                            // The minute chart is not stepped with key codes. Its selectedIndex is
                            // set straight to the touched index and hasSelection is raised with
                            // it, while a miss leaves both unchanged.
                            if (screen.minuteChart.indexAt(x3, y3) != -1) {
                                screen.minuteChart.selectedIndex
                                        = screen.minuteChart.indexAt(x3, y3);
                                screen.minuteChart.hasSelection = true;
                            }
                            break;

                        case 6:
                        case 7:
                            StockChartPanel chart = screen.lineChart;
                            // When the chart menu is showing and selectMenuItem accepts the point,
                            // code 7 is sent and the case ends, but only if detailActive is false.
                            // With detailActive set, the same touch drops through to the bar test
                            // below.
                            if (chart.menuVisible && screen.lineChart.selectMenuItem(x3, y3)) {
                                if (!((BaseListScreen) screen).detailActive) {
                                    screen.handleKey((byte) 7);
                                    break;
                                }
                            }
                            // A bar is taken only if its index plus offset is at most bars.size()
                            // - 2, which keeps position bars.size() - 1 out of reach. With 10 bars
                            // and offset 5, barIndexAt 3 gives 8 and is accepted, while 4 gives 9
                            // and is ignored.
                            if (screen.lineChart.barIndexAt(x3, y3) != -1
                                    && screen.lineChart.barIndexAt(x3, y3) + screen.lineChart.offset
                                    <= screen.lineChart.bars.size() - 2) {
                                // scrolling and selectedIndex are written together, and only for
                                // an accepted bar.
                                screen.lineChart.scrolling = true;
                                screen.lineChart.selectedIndex
                                        = screen.lineChart.barIndexAt(x3, y3);
                            }
                            break;

                        case 8:
                            // Focus 8, 9 and 10 repeat the row pattern of focus 0: select and
                            // activate on a hit, then scroll toward the point either way.
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleKey((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            break;

                        case 9:
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleKey((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            break;

                        case 10:
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleKey((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            break;

                        case 11:
                        case 12:
                            // The subMenu follows the quote-table rule of focus 2 and 3. A touch
                            // on another row steps there with 4 or 3 and stops without activating.
                            // A touch on the selected row sends 7, and scrollTo runs only when no
                            // stepping happened.
                            if (screen.subMenu.indexAt(x3, y3) != -1
                                    && screen.subMenu.indexAt(x3, y3)
                                    != screen.subMenu.selectedIndex) {
                                if (screen.subMenu.indexAt(x3, y3) != -1
                                        && screen.subMenu.indexAt(x3, y3)
                                        > screen.subMenu.selectedIndex) {
                                    while (screen.subMenu.indexAt(x3, y3)
                                            > screen.subMenu.selectedIndex) {
                                        screen.handleKey((byte) 4);
                                    }
                                    break;
                                } else if (screen.subMenu.indexAt(x3, y3) != -1
                                        && screen.subMenu.indexAt(x3, y3)
                                        < screen.subMenu.selectedIndex) {
                                    while (screen.subMenu.indexAt(x3, y3)
                                            < screen.subMenu.selectedIndex) {
                                        screen.handleKey((byte) 3);
                                    }
                                    break;
                                }
                            } else if (screen.subMenu.indexAt(x3, y3) != -1
                                    && screen.subMenu.indexAt(x3, y3)
                                    == screen.subMenu.selectedIndex) {
                                screen.handleKey((byte) 7);
                            }

                            screen.subMenu.scrollTo(x3, y3);
                            break;

                        case 13:
                            // Focus 13 ignores where the touch landed and acts on lastKeyCode
                            // instead. 110 calls onBackKey and 111 calls onExitKey, each with 7,
                            // and any other value does nothing.
                            switch (screen.lastKeyCode) {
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

            case 22: {
                // chartPanel is used without a null check and must be assigned before state 22.
                WatchlistScreen screen = chartPanel;
                if (screen.statusBar.hitsLeftKey(x3, y3)
                        && ((BaseListScreen) screen).detailActive) {
                    return;
                }

                // reset runs on every touch that passes the detailActive test, before the key
                // tests and the focus switch, so it happens even when the touch then hits nothing.
                screen.reset();
                if (screen.statusBar.hitsLeftKey(x3, y3)) {
                    screen.handleInput((byte) 1);
                } else if (screen.statusBar.hitsRightKey(x3, y3)) {
                    // While the screen is locked, a right-key touch sends nothing and only clears
                    // klineView.atEnd when focusState is 9.
                    if (screen.isLocked()) {
                        if (screen.focusState == 9) {
                            screen.klineView.atEnd = false;
                        }
                    } else {
                        screen.handleInput((byte) 2);
                    }
                } else {
                    // Almost every case returns, so only focus 4 and 5 reach the stockMenu
                    // handling after this switch. Any other value, the default included, ends the
                    // handling inside it.
                    switch (screen.focusState) {
                        case 1:
                            // Focus 1 takes only a horizontal band one topMargin high, starting 2
                            // pixels below topMargin plus rowHeight, and x is not checked. With
                            // topMargin 20 and rowHeight 16 the touch needs 38 < y < 58, where
                            // both ends are excluded.
                            if (y3 > (WatchlistScreen.topMargin
                                    + screen.rowHeight) + 2
                                    && y3 < (2
                                    * WatchlistScreen.topMargin
                                    + screen.rowHeight) + 2) {
                                screen.handleInput((byte) 7);
                            }
                            return;

                        case 2:
                            // Focus 2 and 3 select and activate a touched row, then scroll toward
                            // the point whether or not a row was hit.
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            return;

                        case 3:
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            return;

                        // States 4 and 5 go on to the stock menu below
                        case 4:
                            // Focus 4 sends code 2 when the point is on the right soft key, then
                            // continues into the stockMenu handling as focus 5 does.
                            if (screen.statusBar.hitsRightKey(x3, y3)) {
                                screen.handleInput((byte) 2);
                            }
                            break;

                        case 5:
                            break;

                        case 6:
                        case 7:
                            // Focus 6 and 7 set chartView.selectedIndex straight from the touch
                            // and raise hasSelection. Nothing is sent to handleInput, and a miss
                            // changes nothing.
                            if (screen.chartView.indexAt(x3, y3) != -1) {
                                screen.chartView.selectedIndex
                                        = screen.chartView.indexAt(x3, y3);
                                screen.chartView.hasSelection = true;
                            }
                            return;

                        case 8:
                        case 9:
                            StockChartPanel chart = screen.klineView;
                            // The menu-then-bar rule of the state-21 line chart, applied to
                            // klineView. A menu hit sends 7 unless detailActive is set; otherwise
                            // a bar whose index plus offset is at most bars.size() - 2 is selected
                            // and scrolling is set.
                            if (chart.menuVisible && screen.klineView.selectMenuItem(x3, y3)) {
                                if (!((BaseListScreen) screen).detailActive) {
                                    screen.handleInput((byte) 7);
                                    return;
                                }
                            }
                            if (screen.klineView.barIndexAt(x3, y3) != -1
                                    && screen.klineView.barIndexAt(x3, y3) + screen.klineView.offset
                                    <= screen.klineView.bars.size() - 2) {
                                screen.klineView.scrolling = true;
                                screen.klineView.selectedIndex
                                        = screen.klineView.barIndexAt(x3, y3);
                            }
                            return;

                        case 10:
                            // Focus 10 and 14 select and activate a touched row but never call
                            // scrollToY, so a miss in these states has no effect.
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleInput((byte) 7);
                            }
                            return;

                        case 11:
                        case 12:
                            // Focus 11 and 12 pass the raw point to handlePointer4 and leave every
                            // decision to it.
                            screen.handlePointer4(x3, y3);
                            return;

                        case 13:
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            return;

                        case 14:
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleInput((byte) 7);
                            }
                            return;

                        case 15:
                            // Focus 15 ignores the position and replays lastKeyCode. 110 goes to
                            // onDataReady and 111 to onDataError, both with 7, and other values do
                            // nothing.
                            switch (screen.lastKeyCode) {
                                case 110:
                                    screen.onDataReady((byte) 7);
                                    return;

                                case 111:
                                    screen.onDataError((byte) 7);
                                    break;
                            }
                            return;

                        case 17:
                            // On a watch-list hit, the selection is stepped with 4 while the
                            // touched row is above it and with 3 while it is below, re-checking
                            // for a miss on every pass. Code 7 is then always sent, so one touch
                            // both moves and activates. A miss only scrolls the list.
                            if (screen.watchList.indexAt(x3, y3) != -1) {
                                while (screen.watchList.indexAt(x3, y3) != -1
                                        && screen.watchList.indexAt(x3, y3)
                                        > screen.watchList.selectedIndex) {
                                    screen.handleInput((byte) 4);
                                }
                                while (screen.watchList.indexAt(x3, y3) != -1
                                        && screen.watchList.indexAt(x3, y3)
                                        < screen.watchList.selectedIndex) {
                                    screen.handleInput((byte) 3);
                                }
                                screen.handleInput((byte) 7);
                            } else {
                                screen.watchList.scrollTo(x3, y3);
                            }
                            return;

                        case 18:
                            // Focus 18, 20 and 30 use the full row pattern with scrolling, like
                            // focus 2.
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            return;

                        case 20:
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            return;

                        case 30:
                            if (screen.itemIndexAt(x3, y3) != -1) {
                                screen.handlePointer(x3, y3);
                                screen.handleInput((byte) 7);
                            }
                            screen.scrollToY(x3, y3);
                            return;

                        default:
                            return;
                    }

                    // selectedIndex is first set straight to the touched row. As long as indexAt
                    // returns that same row again, the inequality test below is false and control
                    // reaches the equality branch, which sends 7 at once.
                    if (screen.stockMenu.indexAt(x3, y3) != -1) {
                        screen.stockMenu.selectedIndex
                                = screen.stockMenu.indexAt(x3, y3);
                    }
                    if (screen.stockMenu.indexAt(x3, y3) != -1
                            && screen.stockMenu.indexAt(x3, y3)
                            != screen.stockMenu.selectedIndex) {
                        if (screen.stockMenu.indexAt(x3, y3) != -1
                                && screen.stockMenu.indexAt(x3, y3)
                                > screen.stockMenu.selectedIndex) {
                            // Stepping relies on code 4 raising stockMenu.selectedIndex and code 3
                            // lowering it. Each loop returns before scrollTo.
                            while (screen.stockMenu.indexAt(x3, y3)
                                    > screen.stockMenu.selectedIndex) {
                                screen.handleInput((byte) 4);
                            }
                            return;
                        } else if (screen.stockMenu.indexAt(x3, y3) != -1
                                && screen.stockMenu.indexAt(x3, y3)
                                < screen.stockMenu.selectedIndex) {
                            while (screen.stockMenu.indexAt(x3, y3)
                                    < screen.stockMenu.selectedIndex) {
                                screen.handleInput((byte) 3);
                            }
                            return;
                        }
                    } else if (screen.stockMenu.indexAt(x3, y3) != -1
                            && screen.stockMenu.indexAt(x3, y3)
                            == screen.stockMenu.selectedIndex) {
                        screen.handleInput((byte) 7);
                    }

                    // Runs after the code-7 branch or a miss; the stepping branches have returned
                    // earlier.
                    screen.stockMenu.scrollTo(x3, y3);
                }
                break;
            }

            case 23: {
                // listPanel is used without a null check and must be assigned before state 23.
                StockListScreen screen1 = listPanel;
                // The whole body is skipped for a left-key touch while detailActive is set. This
                // is the same rule the other screens apply as an early return.
                if (!((BaseListScreen) screen1).detailActive || !screen1.statusBar.hitsLeftKey(x3, y3)) {
                    if (screen1.statusBar.hitsLeftKey(x3, y3)) {
                        screen1.handleInput((byte) 1);
                    } else if (screen1.statusBar.hitsRightKey(x3, y3)) {
                        // While isLocked is true, a right-key touch is dropped with no other
                        // effect.
                        if (!screen1.isLocked()) {
                            screen1.handleInput((byte) 2);
                        }
                    } else {
                        switch (screen1.focusState) {
                            case 1:
                                // In focus 1, a touch on a different table row steps the selection
                                // there with 4 or 3 and then sends 7, so one touch moves and
                                // activates. A touch on the row already selected, or a miss, only
                                // scrolls the table, because this block has no equality branch.
                                if (screen1.table.indexAt(x3, y3) != -1
                                        && screen1.table.indexAt(x3, y3)
                                        != screen1.table.selectedIndex) {
                                    if (screen1.table.indexAt(x3, y3) != -1
                                            && screen1.table.indexAt(x3, y3)
                                            > screen1.table.selectedIndex) {
                                        while (screen1.table.indexAt(x3, y3)
                                                > screen1.table.selectedIndex) {
                                            screen1.handleInput((byte) 4);
                                        }
                                        screen1.handleInput((byte) 7);
                                        break;
                                    } else if (screen1.table.indexAt(x3, y3) != -1
                                            && screen1.table.indexAt(x3, y3)
                                            < screen1.table.selectedIndex) {
                                        while (screen1.table.indexAt(x3, y3)
                                                < screen1.table.selectedIndex) {
                                            screen1.handleInput((byte) 3);
                                        }
                                        screen1.handleInput((byte) 7);
                                        break;
                                    }
                                }

                                screen1.table.scrollTo(x3, y3);
                                break;

                            case 2:
                                // Focus 2, 3 and 4 use the row pattern: select and activate on a
                                // hit, then scroll toward the point either way.
                                if (screen1.itemIndexAt(x3, y3) != -1) {
                                    screen1.handlePointer(x3, y3);
                                    screen1.handleInput((byte) 7);
                                }
                                screen1.scrollToY(x3, y3);
                                break;

                            case 3:
                                if (screen1.itemIndexAt(x3, y3) != -1) {
                                    screen1.handlePointer(x3, y3);
                                    screen1.handleInput((byte) 7);
                                }
                                screen1.scrollToY(x3, y3);
                                break;

                            case 4:
                                if (screen1.itemIndexAt(x3, y3) != -1) {
                                    screen1.handlePointer(x3, y3);
                                    screen1.handleInput((byte) 7);
                                }
                                screen1.scrollToY(x3, y3);
                                break;

                            case 5:
                                // Focus 5 ignores the point and acts on lastKeyCode. 110 calls
                                // handleResult and 111 calls handleError, both with 1 rather than
                                // the 7 used in the other screens' replay cases.
                                switch (screen1.lastKeyCode) {
                                    case 110:
                                        screen1.handleResult((byte) 1);
                                        break;

                                    case 111:
                                        screen1.handleError((byte) 1);
                                        break;
                                }
                                break;
                        }
                    }
                }
                break;
            }

            case 24: {
                // zoomScreen must be assigned before state 24. Its soft keys are tested on menu
                // rather than on a status bar, and there is no detailActive or lock test.
                TradeAgreementScreen screen2 = zoomScreen;
                if (screen2.menu.hitsLeftKey(x3, y3)) {
                    screen2.handleKey((byte) 1);
                } else if (screen2.menu.hitsRightKey(x3, y3)) {
                    screen2.handleKey((byte) 2);
                } else {
                    // Only state 1 takes touches in the body. Any other state drops through to the
                    // closing break with no effect.
                    switch (screen2.state) {
                        case 1:
                            // The answer row lies just below the message lines: it starts at
                            // listTop plus footerHeight plus rowHeight times messageLines.length
                            // and is one rowHeight tall. With listTop 10, footerHeight 20,
                            // rowHeight 15 and three lines, y must fall strictly between 75 and
                            // 90.
                            if (y3 > TradeAgreementScreen.listTop + screen2.footerHeight + screen2.rowHeight * screen2.messageLines.length
                                    && y3 < TradeAgreementScreen.listTop + screen2.footerHeight + screen2.rowHeight * (screen2.messageLines.length + 1)) {
                                // The hit box for options[0] ends rowHeight2 left of centre and
                                // extends left by that label's smallFont width. On a 240-pixel
                                // screen with rowHeight2 8 and a 40-pixel label, x must be
                                // strictly between 72 and 112.
                                if (x3 < screenWidth / 2 - screen2.rowHeight2
                                        && x3 > screenWidth / 2 - screen2.rowHeight2 - TradeAgreementScreen.smallFont.stringWidth(screen2.options[0])) {
                                    // choice is written before code 7, so handleKey runs with the
                                    // touched option already recorded.
                                    screen2.choice = 0;
                                    screen2.handleKey((byte) 7);
                                }

                                // options[1] mirrors the first option, starting rowHeight2 right
                                // of centre. With the same numbers and a 40-pixel label, the hit
                                // range is 128 < x < 168. The 2 * rowHeight2 gap around the centre
                                // selects nothing.
                                if (x3 > screenWidth / 2 + screen2.rowHeight2
                                        && x3 < screenWidth / 2 + screen2.rowHeight2 + TradeAgreementScreen.smallFont.stringWidth(screen2.options[1])) {
                                    screen2.choice = 1;
                                    screen2.handleKey((byte) 7);
                                }
                            }

                            return;
                    }
                }
                break;
            }

            case 25:
            case 26:
                // States 25 and 26 give the raw point to aboutView and then read its backRequested
                // flag. A value of 1 switches the canvas to state 2 through changeState.
                aboutView.handlePointer3(x3, y3);

                if (aboutView.backRequested == 1) {
                    changeState((byte) 2);
                }
                break;

            case 28: {
                // detailScreen has no detailActive or lock test here, so a touch on either soft
                // key always sends its code.
                SettingsMenu trendDetailScreenv01 = detailScreen;
                if (trendDetailScreenv01.statusBar.hitsLeftKey(x3, y3)) {
                    trendDetailScreenv01.handleInput((byte) 1);
                } else if (trendDetailScreenv01.statusBar.hitsRightKey(x3, y3)) {
                    trendDetailScreenv01.handleInput((byte) 2);
                } else {
                    // Focus 0 and 5 select, activate and scroll. Focus 2 ignores the touch, and
                    // focus 1 and unlisted values return without doing anything.
                    switch (trendDetailScreenv01.focusState) {
                        case 0:
                            if (trendDetailScreenv01.itemIndexAt(x3, y3) != -1) {
                                trendDetailScreenv01.handlePointer(x3, y3);
                                trendDetailScreenv01.handleInput((byte) 7);
                            }
                            trendDetailScreenv01.scrollToY(x3, y3);
                            break;

                        case 2:
                            break;

                        case 5:
                            if (trendDetailScreenv01.itemIndexAt(x3, y3) != -1) {
                                trendDetailScreenv01.handlePointer(x3, y3);
                                trendDetailScreenv01.handleInput((byte) 7);
                            }
                            trendDetailScreenv01.scrollToY(x3, y3);
                            break;

                        case 1:
                        default:
                            return;
                    }
                }
                break;
            }

            case 40:
                // Unlike most screens, form is checked for null, so a touch in state 40 before the
                // screen exists is dropped.
                if (form != null) {
                    StockSearchScreen advisorForm = this.form;
                    if (advisorForm.statusBar.hitsLeftKey(x3, y3)
                            && ((BaseListScreen) advisorForm).detailActive) {
                        return;
                    }
                    // The left key sends 1 through handleCommand. The right key sends 2 only while
                    // isLocked is false.
                    if (advisorForm.statusBar.hitsLeftKey(x3, y3)) {
                        advisorForm.handleCommand((byte) 1);
                    } else if (advisorForm.statusBar.hitsRightKey(x3, y3)) {
                        if (!advisorForm.isLocked()) {
                            advisorForm.handleCommand((byte) 2);
                        }
                    } else {
                        switch (advisorForm.state) {
                            case 0:
                                // State 0 uses the same band test as WatchlistScreen focus 1,
                                // built from StockSearchScreen.topMargin and this screen's
                                // rowHeight.
                                if (y3 > (StockSearchScreen.topMargin
                                        + advisorForm.rowHeight) + 2
                                        && y3 < (2
                                        * StockSearchScreen.topMargin
                                        + advisorForm.rowHeight) + 2) {
                                    advisorForm.handleCommand((byte) 7);
                                }
                                break;

                            case 1:
                                // States 1, 2, 3, 5 and 8 follow the row pattern: select and
                                // activate on a hit, then scroll.
                                if (advisorForm.itemIndexAt(x3, y3) != -1) {
                                    advisorForm.handlePointer(x3, y3);
                                    advisorForm.handleCommand((byte) 7);
                                }
                                advisorForm.scrollToY(x3, y3);
                                break;

                            case 2:
                                if (advisorForm.itemIndexAt(x3, y3) != -1) {
                                    advisorForm.handlePointer(x3, y3);
                                    advisorForm.handleCommand((byte) 7);
                                }
                                advisorForm.scrollToY(x3, y3);
                                break;

                            case 3:
                                if (advisorForm.itemIndexAt(x3, y3) != -1) {
                                    advisorForm.handlePointer(x3, y3);
                                    advisorForm.handleCommand((byte) 7);
                                }
                                advisorForm.scrollToY(x3, y3);
                                break;

                            case 4:
                                // As with stockMenu, selectedIndex is set to the touched row
                                // first. With indexAt unchanged, the touch lands in the equality
                                // branch and sends 7. scrollTo then runs, since no stepping loop
                                // broke out.
                                if (advisorForm.listMenu.indexAt(x3, y3) != -1) {
                                    advisorForm.listMenu.selectedIndex
                                            = advisorForm.listMenu.indexAt(x3, y3);
                                }
                                if (advisorForm.listMenu.indexAt(x3, y3) != -1
                                        && advisorForm.listMenu.indexAt(x3, y3)
                                        != advisorForm.listMenu.selectedIndex) {
                                    if (advisorForm.listMenu.indexAt(x3, y3) != -1
                                            && advisorForm.listMenu.indexAt(x3, y3)
                                            > advisorForm.listMenu.selectedIndex) {
                                        while (advisorForm.listMenu.indexAt(x3, y3)
                                                > advisorForm.listMenu.selectedIndex) {
                                            advisorForm.handleCommand((byte) 4);
                                        }
                                        break;
                                    } else if (advisorForm.listMenu.indexAt(x3, y3) != -1
                                            && advisorForm.listMenu.indexAt(x3, y3)
                                            < advisorForm.listMenu.selectedIndex) {
                                        while (advisorForm.listMenu.indexAt(x3, y3)
                                                < advisorForm.listMenu.selectedIndex) {
                                            advisorForm.handleCommand((byte) 3);
                                        }
                                        break;
                                    }
                                } else if (advisorForm.listMenu.indexAt(x3, y3) != -1
                                        && advisorForm.listMenu.indexAt(x3, y3)
                                        == advisorForm.listMenu.selectedIndex) {
                                    advisorForm.handleCommand((byte) 7);
                                }

                                advisorForm.listMenu.scrollTo(x3, y3);
                                break;

                            case 5:
                                if (advisorForm.itemIndexAt(x3, y3) != -1) {
                                    advisorForm.handlePointer(x3, y3);
                                    advisorForm.handleCommand((byte) 7);
                                }
                                advisorForm.scrollToY(x3, y3);
                                break;

                            case 6:
                                // State 6 hands the point to worker.onPointer and sends no code
                                // itself.
                                advisorForm.worker.onPointer(x3, y3);
                                break;

                            case 7:
                                // State 7 repeats the listMenu handling of state 4.
                                if (advisorForm.listMenu.indexAt(x3, y3) != -1) {
                                    advisorForm.listMenu.selectedIndex
                                            = advisorForm.listMenu.indexAt(x3, y3);
                                }
                                if (advisorForm.listMenu.indexAt(x3, y3) != -1
                                        && advisorForm.listMenu.indexAt(x3, y3)
                                        != advisorForm.listMenu.selectedIndex) {
                                    if (advisorForm.listMenu.indexAt(x3, y3) != -1
                                            && advisorForm.listMenu.indexAt(x3, y3)
                                            > advisorForm.listMenu.selectedIndex) {
                                        while (advisorForm.listMenu.indexAt(x3, y3)
                                                > advisorForm.listMenu.selectedIndex) {
                                            advisorForm.handleCommand((byte) 4);
                                        }
                                        break;
                                    } else if (advisorForm.listMenu.indexAt(x3, y3) != -1
                                            && advisorForm.listMenu.indexAt(x3, y3)
                                            < advisorForm.listMenu.selectedIndex) {
                                        while (advisorForm.listMenu.indexAt(x3, y3)
                                                < advisorForm.listMenu.selectedIndex) {
                                            advisorForm.handleCommand((byte) 3);
                                        }
                                        break;
                                    }
                                } else if (advisorForm.listMenu.indexAt(x3, y3) != -1
                                        && advisorForm.listMenu.indexAt(x3, y3)
                                        == advisorForm.listMenu.selectedIndex) {
                                    advisorForm.handleCommand((byte) 7);
                                }

                                advisorForm.listMenu.scrollTo(x3, y3);
                                break;

                            case 8:
                                if (advisorForm.itemIndexAt(x3, y3) != -1) {
                                    advisorForm.handlePointer(x3, y3);
                                    advisorForm.handleCommand((byte) 7);
                                }
                                advisorForm.scrollToY(x3, y3);
                                break;
                        }
                    }
                    return;
                }
                break;

            case 41: {
                // fundCodeScreen is static and read without a null check, so it must be assigned
                // before state 41.
                FundScreen fundTableScreen = fundCodeScreen;
                if (fundTableScreen.statusBar.hitsLeftKey(x3, y3)
                        && ((BaseListScreen) fundTableScreen).detailActive) {
                    return;
                }
                // The soft keys go through handleState with codes 1 and 2, and code 2 is dropped
                // while isLocked is true.
                if (fundTableScreen.statusBar.hitsLeftKey(x3, y3)) {
                    fundTableScreen.handleState((byte) 1);
                } else if (fundTableScreen.statusBar.hitsRightKey(x3, y3)) {
                    if (!fundTableScreen.isLocked()) {
                        fundTableScreen.handleState((byte) 2);
                    }
                } else {
                    switch (fundTableScreen.state) {
                        case 0:
                            // This is the same one-band test as state 0 of the search screen,
                            // using FundScreen.topMargin. x plays no part.
                            if (y3 > (FundScreen.topMargin
                                    + fundTableScreen.rowHeight) + 2
                                    && y3 < (2
                                    * FundScreen.topMargin
                                    + fundTableScreen.rowHeight) + 2) {
                                fundTableScreen.handleState((byte) 7);
                            }
                            break;

                        case 1:
                            // States 1, 2, 3 and 5 use the row pattern with scrolling.
                            if (fundTableScreen.itemIndexAt(x3, y3) != -1) {
                                fundTableScreen.handlePointer(x3, y3);
                                fundTableScreen.handleState((byte) 7);
                            }
                            fundTableScreen.scrollToY(x3, y3);
                            break;

                        case 2:
                            if (fundTableScreen.itemIndexAt(x3, y3) != -1) {
                                fundTableScreen.handlePointer(x3, y3);
                                fundTableScreen.handleState((byte) 7);
                            }
                            fundTableScreen.scrollToY(x3, y3);
                            break;

                        case 3:
                            if (fundTableScreen.itemIndexAt(x3, y3) != -1) {
                                fundTableScreen.handlePointer(x3, y3);
                                fundTableScreen.handleState((byte) 7);
                            }
                            fundTableScreen.scrollToY(x3, y3);
                            break;

                        case 4:
                            // menu is handled like listMenu in state 40: direct selection, then 7
                            // through the equality branch, then scrollTo.
                            if (fundTableScreen.menu.indexAt(x3, y3) != -1) {
                                fundTableScreen.menu.selectedIndex
                                        = fundTableScreen.menu.indexAt(x3, y3);
                            }
                            if (fundTableScreen.menu.indexAt(x3, y3) != -1
                                    && fundTableScreen.menu.indexAt(x3, y3)
                                    != fundTableScreen.menu.selectedIndex) {
                                if (fundTableScreen.menu.indexAt(x3, y3) != -1
                                        && fundTableScreen.menu.indexAt(x3, y3)
                                        > fundTableScreen.menu.selectedIndex) {
                                    while (fundTableScreen.menu.indexAt(x3, y3)
                                            > fundTableScreen.menu.selectedIndex) {
                                        fundTableScreen.handleState((byte) 4);
                                    }
                                    break;
                                } else if (fundTableScreen.menu.indexAt(x3, y3) != -1
                                        && fundTableScreen.menu.indexAt(x3, y3)
                                        < fundTableScreen.menu.selectedIndex) {
                                    while (fundTableScreen.menu.indexAt(x3, y3)
                                            < fundTableScreen.menu.selectedIndex) {
                                        fundTableScreen.handleState((byte) 3);
                                    }
                                    break;
                                }
                            } else if (fundTableScreen.menu.indexAt(x3, y3) != -1
                                    && fundTableScreen.menu.indexAt(x3, y3)
                                    == fundTableScreen.menu.selectedIndex) {
                                fundTableScreen.handleState((byte) 7);
                            }

                            fundTableScreen.menu.scrollTo(x3, y3);
                            break;

                        case 5:
                            if (fundTableScreen.itemIndexAt(x3, y3) != -1) {
                                fundTableScreen.handlePointer(x3, y3);
                                fundTableScreen.handleState((byte) 7);
                            }
                            fundTableScreen.scrollToY(x3, y3);
                            break;

                        case 6:
                            // State 6 forwards the point to loader.onPointer.
                            fundTableScreen.loader.onPointer(x3, y3);
                            break;

                        case 7:
                            // State 7 repeats the menu handling of state 4.
                            if (fundTableScreen.menu.indexAt(x3, y3) != -1) {
                                fundTableScreen.menu.selectedIndex
                                        = fundTableScreen.menu.indexAt(x3, y3);
                            }
                            if (fundTableScreen.menu.indexAt(x3, y3) != -1
                                    && fundTableScreen.menu.indexAt(x3, y3)
                                    != fundTableScreen.menu.selectedIndex) {
                                if (fundTableScreen.menu.indexAt(x3, y3) != -1
                                        && fundTableScreen.menu.indexAt(x3, y3)
                                        > fundTableScreen.menu.selectedIndex) {
                                    while (fundTableScreen.menu.indexAt(x3, y3)
                                            > fundTableScreen.menu.selectedIndex) {
                                        fundTableScreen.handleState((byte) 4);
                                    }
                                    break;
                                } else if (fundTableScreen.menu.indexAt(x3, y3) != -1
                                        && fundTableScreen.menu.indexAt(x3, y3)
                                        < fundTableScreen.menu.selectedIndex) {
                                    while (fundTableScreen.menu.indexAt(x3, y3)
                                            < fundTableScreen.menu.selectedIndex) {
                                        fundTableScreen.handleState((byte) 3);
                                    }
                                    break;
                                }
                            } else if (fundTableScreen.menu.indexAt(x3, y3) != -1
                                    && fundTableScreen.menu.indexAt(x3, y3)
                                    == fundTableScreen.menu.selectedIndex) {
                                fundTableScreen.handleState((byte) 7);
                            }

                            fundTableScreen.menu.scrollTo(x3, y3);
                            break;
                    }
                }
                break;
            }

            case 42:
                // dialog4 may be null; a touch in state 42 without it does nothing.
                if (this.dialog4 != null) {
                    ForexPage screen5 = dialog4;

                    // Here both soft-key branches return at once, so no state handling follows a
                    // key touch. The left key is dropped while detailActive is set, and the right
                    // key while isLocked is true.
                    if (screen5.statusBar.hitsLeftKey(x3, y3)) {
                        if (((BaseListScreen) screen5).detailActive) {
                            return;
                        }
                        screen5.dispatchKey((byte) 1);
                        return;
                    } else if (screen5.statusBar.hitsRightKey(x3, y3)) {
                        if (!screen5.isLocked()) {
                            screen5.dispatchKey((byte) 2);
                        }
                        return;
                    }

                    // screen5.state picks the component, with the same case layout as the search
                    // and fund screens: band test, rows, selector menu, and a delegated list view.
                    switch (screen5.state) {
                        case 0:
                            // The band runs from topMargin plus rowHeight plus 2 to twice
                            // topMargin plus rowHeight plus 2, both exclusive, and x is not
                            // checked.
                            if (y3 > ForexPage.topMargin + screen5.rowHeight + 2
                                    && y3 < 2 * ForexPage.topMargin + screen5.rowHeight + 2) {
                                screen5.dispatchKey((byte) 7);
                            }
                            break;

                        case 1:
                            // States 1, 2, 3 and 5 select and activate a touched row through
                            // dispatchKey, then scroll toward the point.
                            if (screen5.itemIndexAt(x3, y3) != -1) {
                                screen5.handlePointer(x3, y3);
                                screen5.dispatchKey((byte) 7);
                            }
                            screen5.scrollToY(x3, y3);
                            break;

                        case 2:
                            if (screen5.itemIndexAt(x3, y3) != -1) {
                                screen5.handlePointer(x3, y3);
                                screen5.dispatchKey((byte) 7);
                            }
                            screen5.scrollToY(x3, y3);
                            break;

                        case 3:
                            if (screen5.itemIndexAt(x3, y3) != -1) {
                                screen5.handlePointer(x3, y3);
                                screen5.dispatchKey((byte) 7);
                            }
                            screen5.scrollToY(x3, y3);
                            break;

                        case 4:
                            // The selector follows the direct-selection rule: it is set to the
                            // touched row, then 7 is sent through the equality branch, then
                            // scrollTo runs.
                            if (screen5.selector.indexAt(x3, y3) != -1) {
                                screen5.selector.selectedIndex
                                        = screen5.selector.indexAt(x3, y3);
                            }
                            if (screen5.selector.indexAt(x3, y3) != -1
                                    && screen5.selector.indexAt(x3, y3)
                                    != screen5.selector.selectedIndex) {
                                if (screen5.selector.indexAt(x3, y3) != -1
                                        && screen5.selector.indexAt(x3, y3)
                                        > screen5.selector.selectedIndex) {
                                    while (screen5.selector.indexAt(x3, y3)
                                            > screen5.selector.selectedIndex) {
                                        screen5.dispatchKey((byte) 4);
                                    }
                                    break;
                                } else if (screen5.selector.indexAt(x3, y3) != -1
                                        && screen5.selector.indexAt(x3, y3)
                                        < screen5.selector.selectedIndex) {
                                    while (screen5.selector.indexAt(x3, y3)
                                            < screen5.selector.selectedIndex) {
                                        screen5.dispatchKey((byte) 3);
                                    }
                                    break;
                                }
                            } else if (screen5.selector.indexAt(x3, y3) != -1
                                    && screen5.selector.indexAt(x3, y3)
                                    == screen5.selector.selectedIndex) {
                                screen5.dispatchKey((byte) 7);
                            }

                            screen5.selector.scrollTo(x3, y3);
                            break;

                        case 5:
                            if (screen5.itemIndexAt(x3, y3) != -1) {
                                screen5.handlePointer(x3, y3);
                                screen5.dispatchKey((byte) 7);
                            }
                            screen5.scrollToY(x3, y3);
                            break;

                        case 6:
                            // State 6 hands the point to listView.onPointer.
                            screen5.listView.onPointer(x3, y3);
                            break;

                        case 7:
                            // State 7 repeats the selector handling of state 4.
                            if (screen5.selector.indexAt(x3, y3) != -1) {
                                screen5.selector.selectedIndex
                                        = screen5.selector.indexAt(x3, y3);
                            }
                            if (screen5.selector.indexAt(x3, y3) != -1
                                    && screen5.selector.indexAt(x3, y3)
                                    != screen5.selector.selectedIndex) {
                                if (screen5.selector.indexAt(x3, y3) != -1
                                        && screen5.selector.indexAt(x3, y3)
                                        > screen5.selector.selectedIndex) {
                                    while (screen5.selector.indexAt(x3, y3)
                                            > screen5.selector.selectedIndex) {
                                        screen5.dispatchKey((byte) 4);
                                    }
                                    break;
                                } else if (screen5.selector.indexAt(x3, y3) != -1
                                        && screen5.selector.indexAt(x3, y3)
                                        < screen5.selector.selectedIndex) {
                                    while (screen5.selector.indexAt(x3, y3)
                                            < screen5.selector.selectedIndex) {
                                        screen5.dispatchKey((byte) 3);
                                    }
                                    break;
                                }
                            } else if (screen5.selector.indexAt(x3, y3) != -1
                                    && screen5.selector.indexAt(x3, y3)
                                    == screen5.selector.selectedIndex) {
                                screen5.dispatchKey((byte) 7);
                            }

                            screen5.selector.scrollTo(x3, y3);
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
}
