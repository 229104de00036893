/*
 * Holds a newest-first list of candlestick bars and draws them on a MIDP Graphics as a price chart
 * above an indicator chart. Batches arrive through appendBars (older history) or prependBars
 * (newer bars), and each batch triggers recalculate. recalculate rebuilds the 5, 10 and 20 bar
 * closing averages, then the indicator series chosen by setMode (volume averages, MACD or KDJ),
 * then the vertical scales for the visible window. handleKey and the touch helpers move the window
 * (offset, visibleCount), the cursor and the zoom, and call updateScale whenever the visible bars
 * change. paint then draws everything from that shared state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The visible window runs from bars[offset] to bars[offset + visibleCount - 1] and is drawn right
 * to left. Every derived array is indexed like bars.
 */
public final class StockChartPanel {
    /**
     * Width of the cursor info box in pixels. handleKey only ever widens it, to fit the widest
     * label and the selected bar's values, and never narrows it.
     */
    private int infoBoxWidth = 55;
    /**
     * One sixth of listHeight after three font rows are taken off. The price chart is four of
     * these tall and the indicator chart two, each with a font row above it for its value labels.
     */
    private final int panelHeight = (BaseListScreen.listHeight - BaseListScreen.fontHeight * 3) / 6;
    /**
     * Room for six label rows and six value rows, each one font height less two pixels, as laid
     * out by drawInfoBox.
     */
    private int infoBoxHeight = (BaseListScreen.fontHeight - 2) * 12;
    /**
     * Price span mapped onto the four-panel price chart. priceToY and the candle heights divide by
     * it, so updateScale keeps it at least 1.
     */
    private int priceRange;
    /**
     * Indicator value that maps to the top of the indicator chart. indicatorToY and
     * indicatorToYExact divide by it, so it is kept at least 1.
     */
    private long indicatorMax;
    /**
     * Price drawn at the top edge of the price chart; it equals the top that updateScale computes.
     */
    private int maxPrice;
    /**
     * Cleared once appendBars receives null or a batch shorter than visibleCount. While it holds,
     * moving the cursor into the oldest screenful sets atEnd.
     */
    private boolean canExtend;
    public boolean cursorVisible;
    public boolean atEnd;
    /**
     * appendBars only adds bars older than the tail and prependBars only bars newer than the head,
     * so index 0 is the newest bar and is drawn at the right edge.
     */
    public Vector bars; // 历史数据的容器，Vector内的元素都是KlinePoint
    /**
     * Candle body width in pixels. Each bar occupies barSpacing + 2 pixels, and the zoom keys keep
     * the value at 1, 3, 5 or 7.
     */
    private int barSpacing;
    /**
     * Bars shown, normally the chart width divided by the slot width, but cut down to the bars
     * available from offset onward.
     */
    public int visibleCount;
    /**
     * Cursor slot counted from offset, so the selected bar is bars[offset + cursorIndex].
     */
    public int cursorIndex;
    /**
     * Index of the newest visible bar; raising it scrolls toward older bars.
     */
    public int offset;
    /**
     * Chooses what computeIndicator stores in primarySeries and secondarySeries and how
     * updateScale and paint treat them. setMode accepts only 0 to 2.
     */
    private int mode;
    private int[] ma5;
    private int[] ma10;
    private int[] ma20;
    /**
     * Holds the 5-bar volume average in mode 0, DIF in mode 1 and K in mode 2. secondarySeries
     * holds the 10-bar volume average, DEA or D respectively.
     */
    private long[] primarySeries;
    private long[] secondarySeries;
    /**
     * Passed to PriceFormat.formatDigits for every date drawn. The constructor sets it to 1 for
     * periods below 4 and to 0 otherwise.
     */
    private byte timeFormat;
    private boolean hasData;
    public boolean menuVisible;
    public int selectedMenu;
    public static final String[] menuLabels = new String[]{"放大", "缩小", "左翻", "右翻"};

    /**
     * Starts empty with spacing 3, the cursor hidden at slot 0 and mode 0. hasData starts true,
     * but paint still needs bars before it draws any candles.
     */
    public StockChartPanel(byte period) {
        this.menuVisible = false;
        this.selectedMenu = 0;
        this.timeFormat = period < 4 ? (byte)1 : 0;
        this.hasData = true;
        this.canExtend = true;
        this.atEnd = false;
        this.mode = 0;
        this.bars = new Vector();
        if (this.bars.size() > 0) {
            this.bars.removeAllElements();
        }

        this.cursorIndex = 0;
        this.offset = 0;
        this.cursorVisible = false;
        this.barSpacing = 3;
        // Counts slots of barSpacing + 2 pixels across the width minus a 4-pixel margin on each
        // side. Example: spacing 3 on a 240-pixel screen gives 232 / 5 = 46 bars.
        this.visibleCount = (MainCanvas.screenWidth - 8) / (this.barSpacing + 2);
    }

    /**
     * Adds a batch of older history to the tail and rebuilds all derived data.
     */
    public final void appendBars(KlinePoint[] incoming) {
        // A null batch only ends extension; the data and the scales are left untouched.
        if (incoming == null) {
            this.canExtend = false;
        } else {
            // A batch shorter than one screenful also clears canExtend, but its bars are still
            // added below.
            if (incoming.length < this.visibleCount) {
                this.canExtend = false;
            }

            // last is read once, so every bar in the batch that is older than the previous tail is
            // appended in array order. Bars within the batch are not compared with each other.
            KlinePoint last = null;
            if (!this.bars.isEmpty()) {
                last = (KlinePoint)this.bars.lastElement();
            }

            for(int i = 0; i < incoming.length; ++i) {
                // only bars older than the current last one are appended
                if (last != null && incoming[i].time >= last.time) {
                    continue;
                }

                // Bars whose close is 0 or less are dropped, so the averages and scales only ever
                // see positive closes.
                if (incoming[i].close > 0) {
                    this.bars.addElement(incoming[i]);
                }
            }

            // Runs even when nothing was added, so visibleCount and the scales are refreshed
            // anyway.
            this.recalculate();
        }
    }

    /**
     * Adds newer bars at the head. An empty chart falls back to appendBars, which also handles a
     * null batch in that case.
     */
    public final void prependBars(KlinePoint[] incoming) {
        KlinePoint first = null;
        if (this.bars.isEmpty()) {
            this.appendBars(incoming);
            return;
        } else {
            first = (KlinePoint)this.bars.firstElement();
        }

        // Inserts at positions 0, 1, 2 and so on in array order, stopping at the first entry that
        // is not newer than the old head or has no positive close. Example: head time 100 and
        // batch times 120, 110, 100, 90 insert 120 and 110 at indexes 0 and 1, then stop at 100.
        // offset is unchanged, so the window keeps its index position and now starts at newer
        // bars.
        for(int i = 0; i < incoming.length && first.time < incoming[i].time && incoming[i].close > 0; ++i) {
            this.bars.insertElementAt(incoming[i], i);
        }

        this.recalculate();
    }

    /**
     * Rebuilds the averages, the indicator and the scales after bars change. On an empty list it
     * only clears hasData and leaves the old arrays in place, and paint then draws just the
     * frames.
     */
    private void recalculate() {
        if (this.bars.isEmpty()) {
            this.hasData = false;
        } else {
            this.hasData = true;
            // Only shrinks visibleCount. It grows again only when the zoom keys recompute it from
            // the screen width.
            if (this.bars.size() < this.visibleCount) {
                this.visibleCount = this.bars.size();
            }

            // The averages must be rebuilt before updateScale, which reads them across the visible
            // window. The indicator must be rebuilt before it too, since the lower scale comes
            // from primarySeries and secondarySeries.
            this.ma5 = null;
            this.ma5 = this.simpleMovingAverage(5);
            this.ma10 = null;
            this.ma10 = this.simpleMovingAverage(10);
            this.ma20 = null;
            this.ma20 = this.simpleMovingAverage(20);
            this.computeIndicator();
            this.updateScale();
        }
    }

    // mode 0: volume averages, 1: MACD, 2: KDJ
    private void computeIndicator() {
        switch (this.mode) {
            case 0:
                this.primarySeries = this.volumeMovingAverage(5);
                this.secondarySeries = this.volumeMovingAverage(10);
                break;
            // Each exponential step uses the next older value, so the loop runs from the oldest
            // bar (last index) down to index 0. The oldest bar seeds both averages with its close
            // and both outputs with 0.
            case 1:
                int[] fastEma = new int[this.bars.size()];
                int[] slowEma = new int[this.bars.size()];
                this.primarySeries = new long[this.bars.size()];
                this.secondarySeries = new long[this.bars.size()];
                KlinePoint bar = (KlinePoint)this.bars.lastElement();
                fastEma[fastEma.length - 1] = bar.close;
                slowEma[slowEma.length - 1] = bar.close;
                this.primarySeries[this.primarySeries.length - 1] = 0L;
                this.secondarySeries[this.secondarySeries.length - 1] = 0L;

                for(int i = fastEma.length - 2; i >= 0; --i) {
                    bar = (KlinePoint)this.bars.elementAt(i);
                    // These are integer forms of 2/13 and 2/27 smoothing. Example: an older fast
                    // value of 1000 and a close of 1030 give 1000*11/13 = 846 plus 2060/13 = 158,
                    // which is 1004.
                    fastEma[i] = fastEma[i + 1] * 11 / 13 + (bar.close << 1) / 13;
                    slowEma[i] = slowEma[i + 1] * 25 / 27 + (bar.close << 1) / 27;
                    // DIF is the fast average minus the slow one. secondarySeries smooths DIF with
                    // weight 2/9 into DEA.
                    this.primarySeries[i] = fastEma[i] - slowEma[i];
                    this.secondarySeries[i] = this.secondarySeries[i + 1] * 7L / 9L + (this.primarySeries[i] << 1) / 9L;
                }
                break;
            case 2:
                this.primarySeries = new long[this.bars.size()];
                this.secondarySeries = new long[this.bars.size()];
                // K and D both start at 50 on the oldest bar.
                this.primarySeries[this.primarySeries.length - 1] = 50L;
                this.secondarySeries[this.secondarySeries.length - 1] = 50L;

                for(int i = this.primarySeries.length - 2; i >= 0; --i) {
                    KlinePoint current = (KlinePoint)this.bars.elementAt(i);
                    // K is two thirds of the older K plus one third of the raw value. The raw
                    // value is the close's place between the lowest positive low and the highest
                    // high over this bar and the eight older ones, scaled to 0 to 100, and a
                    // non-positive span gives 0. Example: older K 50, close 12, low 10, high 14:
                    // span 4, raw (12-10)*100/4 = 50, so K = 100/3 + 50/3 = 33 + 16 = 49.
                    this.primarySeries[i] = (this.primarySeries[i + 1] << 1) / 3L + (this.rangeSpan(i, 9) <= 0 ? 0 : (current.close - this.minLowInRange(i, 9)) * 100 / this.rangeSpan(i, 9)) / 3;
                    // D smooths K the same way. J is not stored; it is derived as 3K − 2D when
                    // drawing.
                    this.secondarySeries[i] = (this.secondarySeries[i + 1] << 1) / 3L + this.primarySeries[i] / 3L;
                }
        }

    }

    private void updateScale() {
        // Top is the highest visible high or average, and bottom starts at the lowest positive
        // visible low. priceRange is their difference and divides every price-to-pixel mapping;
        // a flat chart's difference of 0 counts as 1.
        this.maxPrice = this.maxMovingAverage();
        int top = this.maxMovingAverage();
        int bottom = this.minLowInRange(this.offset, this.visibleCount);

        for(int i = 0; i < this.visibleCount; ++i) {
            if (this.ma5[this.offset + i] < bottom) {
                bottom = this.ma5[this.offset + i];
            }
            if (this.ma10[this.offset + i] < bottom) {
                bottom = this.ma10[this.offset + i];
            }
            if (this.ma20[this.offset + i] < bottom) {
                bottom = this.ma20[this.offset + i];
            }
        }

        this.priceRange = top - bottom == 0 ? 1 : top - bottom;
        // In volume mode the scale is the largest volume or average. For MACD it is the largest of
        // |DIF|, |DEA| and 2·|DIF−DEA|, so the histogram fits. For KDJ it is fixed at 100. A scale
        // of 0 (all volumes 0, or a single bar's MACD) counts as 1.
        long max = 0L;
        KlinePoint bar = null;

        // This loop reads at most index offset + visibleCount - 1, so visibleCount must not run
        // past the end of bars; handleKey and recalculate clamp it for that.
        for(int i = 0; i < this.visibleCount; ++i) {
            switch (this.mode) {
                case 0:
                    bar = (KlinePoint)this.bars.elementAt(this.offset + i);
                    max = bar.volume > max ? bar.volume : max;
                    max = this.primarySeries[this.offset + i] > max ? this.primarySeries[this.offset + i] : max;
                    max = this.secondarySeries[this.offset + i] > max ? this.secondarySeries[this.offset + i] : max;
                    break;
                case 1:
                    if (Math.abs(this.primarySeries[this.offset + i]) > max) {
                        max = Math.abs(this.primarySeries[this.offset + i]);
                    }

                    if (Math.abs(this.secondarySeries[this.offset + i]) > max) {
                        max = Math.abs(this.secondarySeries[this.offset + i]);
                    }

                    // Twice |DIF − DEA| is the height that drawMacd scales into one panel from the
                    // zero line, so including it keeps each histogram bar inside its half of the
                    // chart.
                    if (Math.abs(this.primarySeries[this.offset + i] - this.secondarySeries[this.offset + i]) << 1 > max) {
                        max = Math.abs(this.primarySeries[this.offset + i] - this.secondarySeries[this.offset + i]) << 1;
                    }
                    break;
                case 2:
                    // drawStochastic draws only values from 0 to 100, so the fixed 100 maps 100 to
                    // the top edge and 0 to the bottom.
                    max = 100L;
            }
        }

        this.indicatorMax = max == 0L ? 1L : max;
    }

    /**
     * Handles zoom and cursor keys and ignores them when there are no bars. Keys 3/12 zoom in,
     * 4/18 zoom out, 5/14 move the cursor toward older bars and 6/16 toward newer ones; any other
     * key returns at once.
     */
    public final void handleKey(byte key) {
        if (this.bars != null && this.bars.size() != 0) {
            int previousCount;
            switch (key) {
                case 3:
                case 12:
                    previousCount = this.visibleCount;
                    // Zooming in widens the candles by 2, up to 7, so fewer bars fit.
                    this.barSpacing += 2;
                    if (this.barSpacing > 7) {
                        this.barSpacing = 7;
                    }

                    this.visibleCount = (MainCanvas.screenWidth - 8) / (this.barSpacing + 2);
                    // When the cursor would fall off the narrower window, the window scrolls by
                    // the number of slots lost and the cursor moves back by the same amount, so
                    // offset + cursorIndex still names the same bar. Example: 46 slots shrinking
                    // to 33 with the cursor at 40 give offset + 13 and cursor 27.
                    if (this.cursorIndex >= this.visibleCount) {
                        this.offset += previousCount - this.visibleCount;
                        this.cursorIndex -= previousCount - this.visibleCount;
                    }

                    // Clamps the window to the end of bars so later index reads stay in range.
                    if (this.visibleCount + this.offset >= this.bars.size()) {
                        this.visibleCount = this.bars.size() - this.offset;
                    }

                    this.updateScale();
                    return;
                case 4:
                case 18:
                    previousCount = this.visibleCount;
                    // Zooming out narrows the candles by 2. Going from 1 down to −1 falls below 0
                    // and is reset to 1, so spacing stays at 1, 3, 5 or 7.
                    this.barSpacing -= 2;
                    if (this.barSpacing < 0) {
                        this.barSpacing = 1;
                    }

                    this.visibleCount = (MainCanvas.screenWidth - 8) / (this.barSpacing + 2);
                    if (this.cursorIndex >= this.visibleCount) {
                        this.offset += previousCount - this.visibleCount;
                        this.cursorIndex -= previousCount - this.visibleCount;
                    }

                    if (this.visibleCount + this.offset >= this.bars.size()) {
                        this.visibleCount = this.bars.size() - this.offset;
                    }

                    this.updateScale();
                    return;
                // The first press only shows the cursor at its current slot.
                case 5:
                case 14:
                    if (!this.cursorVisible) {
                        this.cursorVisible = true;
                    } else {
                        // Stops at the oldest bar, which also skips the info box resize at the end
                        // of this method.
                        if (this.cursorIndex + this.offset + 1 >= this.bars.size()) {
                            return;
                        }

                        // atEnd is raised when the cursor is in the oldest screenful and canExtend
                        // still holds. Nothing in this class clears it after the constructor.
                        if (this.canExtend && this.cursorIndex + this.offset >= this.bars.size() - this.visibleCount) {
                            this.atEnd = true;
                        }

                        ++this.cursorIndex;
                        // Moving past the left edge keeps the cursor in the last slot and scrolls
                        // one bar older. That changes the visible range, so the scale is
                        // recomputed.
                        if (this.cursorIndex >= this.visibleCount) {
                            this.cursorIndex = this.visibleCount - 1;
                            ++this.offset;
                            this.updateScale();
                        }
                    }
                    break;
                case 6:
                case 16:
                    if (!this.cursorVisible) {
                        this.cursorVisible = true;
                        // When the cursor is shown while still at its default slot 0, it jumps to
                        // the leftmost visible bar instead.
                        if (this.cursorIndex == 0) {
                            this.cursorIndex = this.visibleCount - 1;
                        }
                    } else {
                        --this.cursorIndex;
                        // Moving past the right edge scrolls one bar newer when possible. At
                        // offset 0 the cursor just stays in slot 0.
                        if (this.cursorIndex < 0) {
                            if (this.offset > 0) {
                                --this.offset;
                                this.updateScale();
                            }

                            this.cursorIndex = 0;
                        }
                    }
                    break;
                default:
                    return;
            }

            // The box must fit the widest label plus 4 and each of the selected bar's six values
            // plus 8. It keeps its previous width whenever that is already larger.
            this.infoBoxWidth = this.infoBoxWidth > BaseListScreen.smallFont.stringWidth("最高价") ? this.infoBoxWidth : BaseListScreen.smallFont.stringWidth("最高价") + 4;
            int[] widths = new int[]{BaseListScreen.smallFont.stringWidth(String.valueOf(PriceFormat.formatAmount(((KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex)).open))), BaseListScreen.smallFont.stringWidth(String.valueOf(PriceFormat.formatAmount(((KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex)).close))), BaseListScreen.smallFont.stringWidth(String.valueOf(PriceFormat.formatAmount(((KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex)).high))), BaseListScreen.smallFont.stringWidth(String.valueOf(PriceFormat.formatAmount(((KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex)).low))), BaseListScreen.smallFont.stringWidth(String.valueOf(PriceFormat.formatAmount(((KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex)).changePct))), BaseListScreen.smallFont.stringWidth(String.valueOf(PriceFormat.formatCompact(((KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex)).volume)))};

            for(int i = 0; i < widths.length; ++i) {
                this.infoBoxWidth = this.infoBoxWidth > widths[i] + 8 ? this.infoBoxWidth : widths[i] + 8;
            }

        }
    }

    /**
     * Draws the menu as a column of rows anchored at the bottom-right corner, above the bottom
     * margin and sized from the first label's width. The selected row gets its own background
     * before all labels are drawn with top-left anchoring.
     */
    private static void drawMenu(Graphics graphics, String[] labels, Font font, int selected) {
        graphics.setColor(4607831);
        graphics.fillRect(MainCanvas.screenWidth - font.stringWidth(labels[0]) - 2, MainCanvas.screenHeight - BaseListScreen.topMargin - labels.length * font.getHeight() - 1, font.stringWidth(labels[0]) + 2, labels.length * font.getHeight() + 1);
        graphics.setColor(0);
        graphics.fillRect(MainCanvas.screenWidth - font.stringWidth(labels[0]) - 1, MainCanvas.screenHeight - BaseListScreen.topMargin - labels.length * font.getHeight() + font.getHeight() * selected, MainCanvas.screenWidth - font.stringWidth(labels[0]), font.getHeight());
        graphics.setColor(16777215);

        for(int i = 0; i < labels.length; ++i) {
            graphics.drawString(labels[i], MainCanvas.screenWidth - font.stringWidth(labels[0]) - 1, MainCanvas.screenHeight - BaseListScreen.topMargin - labels.length * font.getHeight() + font.getHeight() * i, 20);
        }

    }

    /**
     * Hit test for the menu drawn by drawMenu: the point must lie right of the menu's left edge
     * and inside its vertical band. The row is the distance below the menu top divided by the font
     * height, and rows 0 to 3 set selectedMenu and return true.
     */
    public final boolean selectMenuItem(int x, int y) {
        if (x > MainCanvas.screenWidth - BaseListScreen.smallFont.stringWidth(menuLabels[0]) - 1 && y > MainCanvas.screenHeight - BaseListScreen.topMargin - menuLabels.length * BaseListScreen.smallFont.getHeight() && y < MainCanvas.screenHeight - BaseListScreen.topMargin) {
            switch ((y - (MainCanvas.screenHeight - BaseListScreen.topMargin - menuLabels.length * BaseListScreen.smallFont.getHeight())) / BaseListScreen.smallFont.getHeight()) {
                case 0:
                    this.selectedMenu = 0;
                    return true;
                case 1:
                    this.selectedMenu = 1;
                    return true;
                case 2:
                    this.selectedMenu = 2;
                    return true;
                case 3:
                    this.selectedMenu = 3;
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Maps a touch point inside either chart to a slot counted from the right edge (add offset to
     * get a bar index) and returns −1 anywhere else. Example: on a 240-pixel screen with spacing
     * 3, x = 226 gives (240 − 4 − 3 − 226) / 5 = 1.
     */
    public final int barIndexAt(int x, int y) {
        return x > 4 && x < MainCanvas.screenWidth - 4 && (y > BaseListScreen.topMargin + BaseListScreen.fontHeight && y < BaseListScreen.topMargin + BaseListScreen.fontHeight + (this.panelHeight << 2) || y > BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2) && y < BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + this.panelHeight * 6) ? (MainCanvas.screenWidth - 4 - this.barSpacing - x) / (2 + this.barSpacing) : -1;
    }

    /**
     * Draws the two chart frames with dotted grid lines. While hasData holds, it then draws the
     * candles and averages, the date range, the indicator chart for the current mode, the cursor
     * with its info box, and the menu last so it lies on top.
     */
    public final void paint(Graphics graphics) {
        graphics.setColor(12451840);
        graphics.drawRect(4, BaseListScreen.topMargin + BaseListScreen.fontHeight, MainCanvas.screenWidth - 8, this.panelHeight << 2);
        graphics.setStrokeStyle(Graphics.DOTTED);
        graphics.setColor(11534336);

        int i;
        for(i = 1; i <= 3; ++i) {
            graphics.drawLine(4, BaseListScreen.topMargin + BaseListScreen.fontHeight + this.panelHeight * i, MainCanvas.screenWidth - 8, BaseListScreen.topMargin + BaseListScreen.fontHeight + this.panelHeight * i);
        }

        graphics.setStrokeStyle(Graphics.SOLID);
        graphics.setColor(12451840);
        graphics.drawRect(4, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), MainCanvas.screenWidth - 8, this.panelHeight << 1);
        graphics.setStrokeStyle(Graphics.DOTTED);
        graphics.setColor(11534336);
        graphics.drawLine(4, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + this.panelHeight * 5, MainCanvas.screenWidth - 8, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + this.panelHeight * 5);
        graphics.setStrokeStyle(Graphics.SOLID);
        if (this.hasData) {
            if (this.bars != null && this.bars.size() > 0) {
                // Each average line starts at the newest visible bar. Every later slot draws a
                // segment from the previous y to its own and carries the new y forward.
                int ma5Y = this.priceToY(this.ma5[this.offset]);
                int ma10Y = this.priceToY(this.ma10[this.offset]);
                int ma20Y = this.priceToY(this.ma20[this.offset]);

                for(i = 0; i < this.visibleCount; ++i) {
                    KlinePoint bar = (KlinePoint)this.bars.elementAt(this.offset + i);
                    // Gives the left edge of slot i: slot 0 is the rightmost, and each later slot
                    // lies barSpacing + 2 pixels further left.
                    int barX = MainCanvas.screenWidth - 4 - (2 + this.barSpacing) * (i + 1);
                    int bodyY = this.priceToY(bar.bodyPrice());
                    int width = this.barSpacing;
                    int fullHeight = this.panelHeight << 2;
                    int range = this.priceRange;
                    // The body height scales |open − close| by the chart height over priceRange
                    // and is at least 1 pixel, so flat bars still show. Example: panel 30 (chart
                    // 120), range 200, open 1100, close 1150 give 50*120/200 = 30 pixels.
                    int bodyHeight = Math.abs(bar.open - bar.close) * fullHeight / range;
                    if (bodyHeight == 0) {
                        bodyHeight = 1;
                    }

                    if (width > 1) {
                        if (bar.isRising()) {
                            graphics.setColor(16732240);
                            graphics.drawRect(barX, bodyY, width, bodyHeight);
                        } else {
                            graphics.setColor(5308415);
                            graphics.fillRect(barX, bodyY, width, bodyHeight);
                        }

                        // The upper wick rises from the body top by high − bodyPrice. The lower
                        // wick runs from the body bottom to bodyPrice − low below the body top, on
                        // the same scale as the body.
                        graphics.drawLine(barX + width / 2, bodyY, barX + width / 2, bodyY - (bar.high - bar.bodyPrice()) * fullHeight / range);
                        graphics.drawLine(barX + width / 2, bodyY + bodyHeight, barX + width / 2, bodyY + (bar.bodyPrice() - bar.low) * fullHeight / range);
                    } else {
                        if (bar.isRising()) {
                            graphics.setColor(16732240);
                        } else {
                            graphics.setColor(5308415);
                        }

                        // Candles one pixel wide are drawn as a single line from low to high in
                        // the bar's colour.
                        graphics.drawLine(barX, bodyY + (bar.bodyPrice() - bar.low) * fullHeight / range, barX, bodyY - (bar.high - bar.bodyPrice()) * fullHeight / range);
                    }

                    if (i != 0) {
                        ma5Y = this.drawSegment(graphics, 16777215, ma5Y, this.priceToY(this.ma5[this.offset + i]), i);
                        ma10Y = this.drawSegment(graphics, 16777040, ma10Y, this.priceToY(this.ma10[this.offset + i]), i);
                        ma20Y = this.drawSegment(graphics, 16711935, ma20Y, this.priceToY(this.ma20[this.offset + i]), i);
                    }
                }

                // These labels show the averages at the selected bar, which is the newest visible
                // bar while cursorIndex is 0. Anchor 36 is BOTTOM|LEFT, which puts them in the
                // font row above the price chart.
                String label = "MA5:" + PriceFormat.formatAmount(this.ma5[this.offset + this.cursorIndex]);
                graphics.setColor(16777215);
                graphics.drawString(label, 4, BaseListScreen.topMargin + BaseListScreen.fontHeight, 36);
                int labelX = 4 + BaseListScreen.smallFont.stringWidth(label);
                label = "MA10:" + PriceFormat.formatAmount(this.ma10[this.offset + this.cursorIndex]);
                graphics.setColor(16777040);
                graphics.drawString(label, labelX, BaseListScreen.topMargin + BaseListScreen.fontHeight, 36);
                labelX += BaseListScreen.smallFont.stringWidth(label);
                label = "MA20:" + PriceFormat.formatAmount(this.ma20[this.offset + this.cursorIndex]);
                graphics.setColor(16711935);
                graphics.drawString(label, labelX, BaseListScreen.topMargin + BaseListScreen.fontHeight, 36);
                graphics.setColor(16777215);
                // The newest visible bar's date goes at the bottom right and the oldest visible
                // bar's at the bottom left, matching the right-to-left order.
                KlinePoint edgeBar = (KlinePoint)this.bars.elementAt(this.offset);
                graphics.drawString(PriceFormat.formatDigits(edgeBar.time, this.timeFormat), MainCanvas.screenWidth - 4, MainCanvas.screenHeight - BaseListScreen.topMargin, 40);
                edgeBar = (KlinePoint)this.bars.elementAt(this.offset + this.visibleCount - 1);
                graphics.drawString(PriceFormat.formatDigits(edgeBar.time, this.timeFormat), 4, MainCanvas.screenHeight - BaseListScreen.topMargin, 36);
            }

            // The indicator chart is drawn only once both series exist.
            if (this.primarySeries != null && this.secondarySeries != null) {
                switch (this.mode) {
                    case 0:
                        this.drawVolume(graphics);
                        break;
                    case 1:
                        this.drawMacd(graphics);
                        break;
                    case 2:
                        this.drawStochastic(graphics);
                }
            }

            // The cursor is a horizontal line at the selected bar's close plus a vertical line
            // through both charts at the slot's segment x.
            if (this.cursorVisible) {
                graphics.setColor(13158600);
                KlinePoint selected = (KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex);
                int closeY = this.priceToY(selected.close);
                graphics.drawLine(4, closeY, MainCanvas.screenWidth - 8, closeY);
                int cursorX = MainCanvas.screenWidth - 4 - this.barSpacing - (2 + this.barSpacing) * this.cursorIndex;
                graphics.drawLine(cursorX, BaseListScreen.topMargin + BaseListScreen.fontHeight, cursorX, BaseListScreen.topMargin + BaseListScreen.fontHeight + (this.panelHeight << 2));
                graphics.drawLine(cursorX, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), cursorX, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + this.panelHeight * 6);
                String dateText = PriceFormat.formatDigits(selected.time, this.timeFormat);
                int textWidth = BaseListScreen.smallFont.stringWidth(dateText);
                int textX;
                // The date under the cursor is centred on it and clamped to the screen edges.
                if ((textX = cursorX - textWidth / 2) < 0) {
                    textX = 0;
                } else if (textX > MainCanvas.screenWidth - textWidth) {
                    textX = MainCanvas.screenWidth - textWidth;
                }

                graphics.fillRect(textX, MainCanvas.screenHeight - BaseListScreen.topMargin - BaseListScreen.fontHeight, textWidth, BaseListScreen.fontHeight);
                graphics.setColor(16732240);
                graphics.drawString(dateText, textX, MainCanvas.screenHeight - BaseListScreen.topMargin, 36);
                // The info box goes on the side away from the cursor date: right when the date is
                // in the left half of the screen, left otherwise.
                if (textX < MainCanvas.screenWidth / 2) {
                    this.drawInfoBox(graphics, MainCanvas.screenWidth - 4 - this.infoBoxWidth, BaseListScreen.topMargin + BaseListScreen.fontHeight);
                } else {
                    this.drawInfoBox(graphics, 4, BaseListScreen.topMargin + BaseListScreen.fontHeight);
                }
            }

            if (this.menuVisible) {
                drawMenu(graphics, menuLabels, BaseListScreen.smallFont, this.selectedMenu);
            }

        }
    }

    /**
     * Draws volume bars rising from the bottom of the indicator chart to each volume's y, coloured
     * like the candles. The 5- and 10-bar volume averages are drawn over them, and their values at
     * the selected bar are labelled above the chart.
     */
    private void drawVolume(Graphics graphics) {
        int ma5Y = this.indicatorToY(this.primarySeries[this.offset]);
        int ma10Y = this.indicatorToY(this.secondarySeries[this.offset]);
        KlinePoint bar = null;

        for(int i = 0; i < this.visibleCount; ++i) {
            bar = (KlinePoint)this.bars.elementAt(this.offset + i);
            if (bar.isRising()) {
                graphics.setColor(16732240);
                // With spacing 1 each bar is a single line at the slot's segment x, running down
                // to screenHeight − fontHeight − topMargin.
                if (this.barSpacing == 1) {
                    graphics.drawLine(MainCanvas.screenWidth - 4 - this.barSpacing - (2 + this.barSpacing) * i, this.indicatorToY(bar.volume), MainCanvas.screenWidth - 4 - this.barSpacing - (2 + this.barSpacing) * i, MainCanvas.screenHeight - BaseListScreen.fontHeight - BaseListScreen.topMargin);
                } else {
                    // Otherwise each bar is a box from the volume's y down to the chart bottom at
                    // topMargin + 2·fontHeight + 6·panelHeight.
                    graphics.drawRect(MainCanvas.screenWidth - 4 - (2 + this.barSpacing) * (i + 1), this.indicatorToY(bar.volume), this.barSpacing, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + this.panelHeight * 6 - this.indicatorToY(bar.volume));
                }
            } else {
                graphics.setColor(5308415);
                if (this.barSpacing == 1) {
                    graphics.drawLine(MainCanvas.screenWidth - 4 - this.barSpacing - (2 + this.barSpacing) * i, this.indicatorToY(bar.volume), MainCanvas.screenWidth - 4 - this.barSpacing - (2 + this.barSpacing) * i, MainCanvas.screenHeight - BaseListScreen.fontHeight - BaseListScreen.topMargin);
                } else {
                    graphics.fillRect(MainCanvas.screenWidth - 4 - (2 + this.barSpacing) * (i + 1), this.indicatorToY(bar.volume), this.barSpacing, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + this.panelHeight * 6 - this.indicatorToY(bar.volume));
                }
            }

            if (i != 0) {
                ma5Y = this.drawSegment(graphics, 16777215, ma5Y, this.indicatorToY(this.primarySeries[this.offset + i]), i);
                ma10Y = this.drawSegment(graphics, 16777040, ma10Y, this.indicatorToY(this.secondarySeries[this.offset + i]), i);
            }
        }

        // The VOL label takes the selected bar's rising or falling colour.
        if (((KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex)).isRising()) {
            graphics.setColor(16732240);
        } else {
            graphics.setColor(5308415);
        }

        String label = "VOL:" + PriceFormat.formatCompact(((KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex)).volume);
        graphics.drawString(label, 4, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), 36);
        int labelX = 4 + BaseListScreen.smallFont.stringWidth(label);
        graphics.setColor(12632256);
        label = "MA5:" + PriceFormat.formatCompact(this.primarySeries[this.offset + this.cursorIndex]);
        graphics.drawString(label, labelX, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), 36);
        labelX += BaseListScreen.smallFont.stringWidth(label);
        label = "MA10:" + PriceFormat.formatCompact(this.secondarySeries[this.offset + this.cursorIndex]);
        graphics.setColor(16777040);
        graphics.drawString(label, labelX, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), 36);
    }

    /**
     * Draws the K, D and J lines, with J computed as 3K − 2D, and labels their values at the
     * selected bar.
     */
    private void drawStochastic(Graphics graphics) {
        int kY = this.indicatorToY(this.primarySeries[this.offset]);
        int dY = this.indicatorToY(this.secondarySeries[this.offset]);
        int jY = this.indicatorToY(this.primarySeries[this.offset] * 3L - (this.secondarySeries[this.offset] << 1));

        for(int i = 1; i < this.visibleCount; ++i) {
            // A segment is drawn only when its end value lies between 0 and 100. Otherwise the y
            // is just carried forward, so the line resumes from the out-of-range point at the next
            // in-range value.
            if (this.primarySeries[this.offset + i] <= 100L && this.primarySeries[this.offset + i] >= 0L) {
                kY = this.drawSegment(graphics, 16777215, kY, this.indicatorToY(this.primarySeries[this.offset + i]), i);
            } else {
                kY = this.indicatorToY(this.primarySeries[this.offset + i]);
            }

            if (this.secondarySeries[this.offset + i] <= 100L && this.secondarySeries[this.offset + i] >= 0L) {
                dY = this.drawSegment(graphics, 16777040, dY, this.indicatorToY(this.secondarySeries[this.offset + i]), i);
            } else {
                dY = this.indicatorToY(this.secondarySeries[this.offset + i]);
            }

            if (this.primarySeries[this.offset + i] * 3L - (this.secondarySeries[this.offset + i] << 1) <= 100L && this.primarySeries[this.offset + i] * 3L - (this.secondarySeries[this.offset + i] << 1) >= 0L) {
                jY = this.drawSegment(graphics, 16711935, jY, this.indicatorToY(this.primarySeries[this.offset + i] * 3L - (this.secondarySeries[this.offset + i] << 1)), i);
            } else {
                jY = this.indicatorToY(this.primarySeries[this.offset + i] * 3L - (this.secondarySeries[this.offset + i] << 1));
            }
        }

        String label = "K:" + this.primarySeries[this.offset + this.cursorIndex];
        graphics.setColor(16777215);
        graphics.drawString(label, 4, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), 36);
        int labelX = 4 + BaseListScreen.smallFont.stringWidth(label);
        label = "D:" + this.secondarySeries[this.offset + this.cursorIndex];
        graphics.setColor(16777040);
        graphics.drawString(label, labelX, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), 36);
        labelX += BaseListScreen.smallFont.stringWidth(label);
        label = "J:" + (this.primarySeries[this.offset + this.cursorIndex] * 3L - (this.secondarySeries[this.offset + this.cursorIndex] << 1));
        graphics.setColor(16711935);
        graphics.drawString(label, labelX, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), 36);
    }

    /**
     * Draws the DIF and DEA lines plus a DIF − DEA histogram around the indicator chart's middle
     * line, using the zero-centred mapping of indicatorToYExact.
     */
    private void drawMacd(Graphics graphics) {
        int difY = this.indicatorToYExact(this.primarySeries[this.offset]);
        int deaY = this.indicatorToYExact(this.secondarySeries[this.offset]);

        for(int i = 0; i < this.visibleCount; ++i) {
            if (i != 0) {
                difY = this.drawSegment(graphics, 16777215, difY, this.indicatorToYExact(this.primarySeries[this.offset + i]), i);
                deaY = this.drawSegment(graphics, 16777040, deaY, this.indicatorToYExact(this.secondarySeries[this.offset + i]), i);
            }

            graphics.setColor(PriceFormat.compareColor(this.primarySeries[this.offset + i] - this.secondarySeries[this.offset + i], 0L));
            graphics.drawLine(MainCanvas.screenWidth - 4 - (this.barSpacing + 2) * (i + 1), BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + this.panelHeight * 5, MainCanvas.screenWidth - 4 - (this.barSpacing + 2) * (i + 1), (int)(BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + this.panelHeight * 5 - (this.panelHeight * (this.primarySeries[this.offset + i] - this.secondarySeries[this.offset + i]) << 1) / this.indicatorMax));
        }

        String label = "DIF:" + PriceFormat.formatAmount((int)this.primarySeries[this.offset + this.cursorIndex]);
        graphics.setColor(16777215);
        graphics.drawString(label, 4, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), 36);
        int labelX = 4 + BaseListScreen.smallFont.stringWidth(label);
        label = "DEA:" + PriceFormat.formatAmount((int)this.secondarySeries[this.offset + this.cursorIndex]);
        graphics.setColor(16777040);
        graphics.drawString(label, labelX, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), 36);
        labelX += BaseListScreen.smallFont.stringWidth(label);
        // The MACD value shown is 2·(DIF − DEA); the difference is cast to int before it is
        // doubled.
        label = "MACD:" + PriceFormat.formatAmount((int)(this.primarySeries[this.offset + this.cursorIndex] - this.secondarySeries[this.offset + this.cursorIndex]) << 1);
        graphics.setColor(16711935);
        graphics.drawString(label, labelX, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2), 36);
    }

    /**
     * Draws one line segment from slot index − 1 to slot index, both at the x the cursor uses. It
     * returns toY so the caller can carry it as the next segment's start.
     */
    private int drawSegment(Graphics graphics, int color, int fromY, int toY, int index) {
        graphics.setColor(color);
        graphics.drawLine(MainCanvas.screenWidth - 4 - this.barSpacing - (2 + this.barSpacing) * (index - 1), fromY, MainCanvas.screenWidth - 4 - this.barSpacing - (2 + this.barSpacing) * index, toY);
        return toY;
    }

    /**
     * Fills and outlines the box, then writes the six labels on even rows and the selected bar's
     * values right-aligned on odd rows, each row fontHeight − 2 pixels high.
     */
    private void drawInfoBox(Graphics graphics, int x, int y) {
        graphics.setColor(0);
        graphics.fillRect(x, y, this.infoBoxWidth, this.infoBoxHeight);
        graphics.setColor(12451840);
        graphics.drawRect(x, y, this.infoBoxWidth, this.infoBoxHeight);
        KlinePoint previous = null;
        int previousClose = 0;
        // Prices are coloured against the close of the next older bar. The oldest bar has no older
        // bar, so it is compared with 0.
        if (this.offset + this.cursorIndex + 1 < this.bars.size()) {
            previous = (KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex + 1);
            previousClose = previous.close;
        }

        KlinePoint bar = (KlinePoint)this.bars.elementAt(this.offset + this.cursorIndex);
        y += 2;
        x += 2;
        graphics.setColor(16777215);
        graphics.drawString("开盘价", x, y, 20);
        graphics.drawString("收盘价", x, y + (BaseListScreen.fontHeight - 2 << 1), 20);
        graphics.drawString("最高价", x, y + (BaseListScreen.fontHeight - 2 << 2), 20);
        graphics.drawString("最低价", x, y + (BaseListScreen.fontHeight - 2) * 6, 20);
        graphics.drawString("涨幅", x, y + (BaseListScreen.fontHeight - 2 << 3), 20);
        graphics.drawString("成交量", x, y + (BaseListScreen.fontHeight - 2) * 10, 20);
        // After x += 2 and then x −= 4, the values are right-anchored 2 pixels inside the box's
        // right edge.
        x -= 4;
        graphics.setColor(PriceFormat.compareColor(bar.open, previousClose));
        graphics.drawString(PriceFormat.formatAmount(bar.open), x + this.infoBoxWidth, y + (BaseListScreen.fontHeight - 2), 24);
        graphics.setColor(PriceFormat.compareColor(bar.close, previousClose));
        graphics.drawString(PriceFormat.formatAmount(bar.close), x + this.infoBoxWidth, y + (BaseListScreen.fontHeight - 2) * 3, 24);
        graphics.setColor(PriceFormat.compareColor(bar.high, previousClose));
        graphics.drawString(PriceFormat.formatAmount(bar.high), x + this.infoBoxWidth, y + (BaseListScreen.fontHeight - 2) * 5, 24);
        graphics.setColor(PriceFormat.compareColor(bar.low, previousClose));
        graphics.drawString(PriceFormat.formatAmount(bar.low), x + this.infoBoxWidth, y + (BaseListScreen.fontHeight - 2) * 7, 24);
        graphics.setColor(PriceFormat.compareColor(bar.changePct, 0L));
        String text = PriceFormat.formatAmount(bar.changePct) + '%';
        graphics.drawString(text, x + this.infoBoxWidth, y + (BaseListScreen.fontHeight - 2) * 9, 24);
        graphics.setColor(5308415);
        text = PriceFormat.formatCompact(bar.volume);
        graphics.drawString(text, x + this.infoBoxWidth, y + (BaseListScreen.fontHeight - 2) * 11, 24);
    }

    /**
     * Maps a price so that maxPrice sits at the top of the price chart and maxPrice − priceRange
     * at its bottom, four panels lower. Example: maxPrice 1200, range 200, panel 30: a price of
     * 1100 lies (100*30*4)/200 = 60 pixels below the top.
     */
    private int priceToY(int price) {
        return BaseListScreen.topMargin + BaseListScreen.fontHeight + ((this.maxPrice - price) * this.panelHeight << 2) / this.priceRange;
    }

    /**
     * Maps indicatorMax to the top of the indicator chart and 0 to its bottom, two panels lower.
     */
    private int indicatorToY(long value) {
        return (int)(BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2) + ((this.indicatorMax - value) * this.panelHeight << 1) / this.indicatorMax);
    }

    /**
     * Maps indicatorMax to the top and 0 to the middle line one panel lower, leaving the lower
     * half for negative values down to −indicatorMax.
     */
    private int indicatorToYExact(long value) {
        return (int)(BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + (this.panelHeight << 2) + (this.indicatorMax - value) * this.panelHeight / this.indicatorMax);
    }

    /**
     * Returns the highest high among bars start to start + count − 1, skipping indexes past the
     * end, or Integer.MIN_VALUE when no bar is in range.
     */
    private int maxHighInRange(int start, int count) {
        // fails early when the offset lies outside the data
        this.bars.elementAt(this.offset);
        int max = Integer.MIN_VALUE;

        for(int i = 0; i < count; ++i) {
            KlinePoint bar;
            if (start + i < this.bars.size() && (bar = (KlinePoint)this.bars.elementAt(start + i)).high > max) {
                max = bar.high;
            }
        }

        return max;
    }

    /**
     * Returns the highest of the visible highs and the three averages over the visible window;
     * updateScale uses it as the chart top.
     */
    private int maxMovingAverage() {
        int max = this.maxHighInRange(this.offset, this.visibleCount);

        for(int i = 0; i < this.visibleCount; ++i) {
            max = this.ma5[this.offset + i] > max ? this.ma5[this.offset + i] : max;
            max = this.ma10[this.offset + i] > max ? this.ma10[this.offset + i] : max;
            max = this.ma20[this.offset + i] > max ? this.ma20[this.offset + i] : max;
        }

        return max;
    }

    /**
     * Returns the lowest positive low among bars start to start + count − 1, or Integer.MAX_VALUE
     * when no bar in range has a positive low.
     */
    private int minLowInRange(int start, int count) {
        // fails early when the offset lies outside the data
        this.bars.elementAt(this.offset);
        int min = Integer.MAX_VALUE;

        for(int i = 0; i < count; ++i) {
            KlinePoint bar;
            if (start + i < this.bars.size() && (bar = (KlinePoint)this.bars.elementAt(start + i)).low < min && bar.low > 0) {
                min = bar.low;
            }
        }

        return min;
    }

    /**
     * Returns the spread between the highest high and the lowest positive low over the bar at
     * start and the eight after it, whatever count is. A spread of 0 is replaced by the high
     * itself.
     */
    private int rangeSpan(int start, int count) {
        return this.maxHighInRange(start, 9) - this.minLowInRange(start, 9) == 0 ? this.maxHighInRange(start, 9) : this.maxHighInRange(start, 9) - this.minLowInRange(start, 9);
    }

    /**
     * Drops the bars and every derived array, then asks the runtime for a collection. After this,
     * handleKey does nothing because bars is null.
     */
    public final void release() {
        this.bars = null;
        this.ma10 = null;
        this.ma20 = null;
        this.ma5 = null;
        this.primarySeries = null;
        this.secondarySeries = null;
        System.gc();
    }

    /**
     * Averages the close of each bar and the period − 1 older ones, using integer division. Near
     * the oldest end the window shrinks to the bars left. Example: with 7 bars and period 5,
     * indexes 0 to 2 use 5 bars, index 3 uses 4, and index 6 uses only itself.
     */
    private int[] simpleMovingAverage(int period) {
        int[] result = new int[this.bars.size()];
        KlinePoint bar = null;
        int sum = 0;
        int window = result.length < period ? result.length : period;

        for(int i = 0; i < result.length; ++i) {
            if (i + window > result.length) {
                window = result.length - i;
            }

            for(int j = 0; j < window; ++j) {
                bar = (KlinePoint)this.bars.elementAt(i + j);
                sum += bar.close;
            }

            // window is at least 1 here, because recalculate only calls this with bars present and
            // i < result.length, so the division never sees 0.
            result[i] = sum / window;
            sum = 0;
        }

        return result;
    }

    /**
     * Averages the volume of each bar over the same windows as simpleMovingAverage; the results
     * feed the lower chart in mode 0.
     */
    private long[] volumeMovingAverage(int period) {
        long[] result = new long[this.bars.size()];
        KlinePoint bar = null;
        long sum = 0L;
        // Uses the same windows as simpleMovingAverage: once i+window passes the end, the window
        // shrinks by one per step to match the bars left. The sum is held in a long.
        int window = result.length < period ? result.length : period;

        for(int i = 0; i < result.length; ++i) {
            if (i + window > result.length) {
                --window;
            }

            for(int j = 0; j < window; ++j) {
                bar = (KlinePoint)this.bars.elementAt(i + j);
                sum += bar.volume;
            }

            result[i] = sum / window;
            sum = 0;
        }

        return result;
    }

    /**
     * Switches the indicator, then rebuilds it and both scales. Values outside 0 to 2 are ignored.
     */
    public final void setMode(int mode) {
        if (mode >= 0 && mode <= 2) {
            this.mode = mode;
            this.computeIndicator();
            this.updateScale();
        }

    }

    /**
     * Returns the time of the tail bar, which is the oldest one held. Vector.lastElement throws
     * NoSuchElementException when no bars are held.
     */
    public final long lastTime() {
        return ((KlinePoint)this.bars.lastElement()).time;
    }
}
