/*
 * Draws an intraday chart over up to 242 samples: a price line in a six-step area centred on
 * previousClose, and volume bars in a three-step area below, with an optional cursor and detail
 * panel. setRecords and addRecord fill the fixed records array, skip non-positive prices, and
 * recompute priceRange, the largest distance of any price from previousClose, and maxVolume; these
 * two values scale paint's y axes. previousClose is a public field and should be set before
 * records are loaded, since the range is measured against it then. handleKey and indexAt move the
 * selection that paint marks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 分时图绘制类
 */
public final class TrendChart
{
	private int infoPanelWidth; // 信息框宽度
	/**
	 * One ninth of the list height left after three font rows; the price area spans 6 steps and
	 * the volume area 3.
	 */
	private int gridStep; // 网格步长
	/**
	 * screenWidth less a 7 px margin on each side.
	 */
	private int plotWidth; // 绘图宽度
	private int sampleStep; // 采样步长
	public int previousClose; // 昨日收盘价
	private int priceRange; // 价格范围
	private long maxVolume; // 最大交易量
	private IndicatorValue[] records; // 数据
	public int selectedIndex; // 选中的位置
	/**
	 * Only records[0..count-1] are meaningful; later slots can hold stale entries.
	 */
	private int count; // 记录的条数
	public boolean hasSelection; // 是否在选中状态
	/**
	 * Switches only the label of the panel's third value; the value drawn there is always average.
	 */
	private boolean showLeading; // 是否显示领先值

	public TrendChart(boolean showLeading)
	{
		infoPanelWidth = 55;
		this.showLeading = showLeading;
		records = new IndicatorValue[242];
		hasSelection = false;
		plotWidth = MainCanvas.screenWidth - 14;
		gridStep = (BaseListScreen.listHeight - BaseListScreen.fontHeight * 3) / 9;
		// Every sampleStep-th sample is dropped so that 242 samples fit in plotWidth columns. For
		// example, a 176 px screen gives plotWidth 162, then 240 / 80 = 3. plotWidth must stay
		// below 242, or the divisor is zero or negative, and at 122 or more, so that sampleStep is
		// at least 2 (indexAt divides by sampleStep - 1).
		sampleStep = 240 / (242 - plotWidth);
	}

	public final void setRecords(IndicatorValue[] values)
	{
		count = 0;
		// Keeps positive-price entries in order, up to 242, so every kept record has price > 0;
		// each values[i] must be non-null.
		for (int i = 0; i < values.length && count < 242; i++)
		{
			if (values[i].price > 0)
			{
				records[count] = values[i];
				count++;
			}
		}
		// When nothing is kept, count is 0 and the previous priceRange and maxVolume stay; paint
		// then takes its no-data branch.
		if (count > 0)
		{
			priceRange = computePriceRange();
			maxVolume = computeMaxVolume();
		}
	}

	public final void addRecord(IndicatorValue record)
	{
		// Accepts while there is room, or at capacity only when the time matches the last record;
		// non-positive prices are dropped. When count is 0 the first test short-circuits, so
		// records[-1] is never read.
		if ((count < 242 || records[count - 1].time == record.time) && record.price > 0)
		{
			if (count == 0)
			{
				records[count] = record;
				count++;
			}
			else if (count > 0)
			{
				// A repeated time replaces the last record instead of appending, so two records
				// with the same time leave one entry, the later one.
				if (records[count - 1].time == record.time)
				{
					records[count - 1] = record;
				}
				else
				{
					records[count] = record;
					count++;
				}
			}
			// Both ranges are rescanned over all records on every accepted record.
			priceRange = computePriceRange();
			maxVolume = computeMaxVolume();
		}
	}

	public final void handleKey(int key)
	{
		if (count == 0 || records == null || records.length == 0)
		{
			return;
		}
		switch (key)
		{
		case 5:
		case 6:
		case 14:
		case 16:
			// The first 5/14 or 6/16 press only turns the cursor on, and 5/14 also jumps to the
			// last record when the cursor still sits at 0. Later 5/14 presses step back and 6/16
			// presses step forward, clamped to 0 and count - 1.
			if (!hasSelection)
			{
				hasSelection = true;
				if (selectedIndex == 0 && (key == 5 || key == 14))
				{
					selectedIndex = count - 1 < 0 ? 0 : count - 1;
				}
			}
			else if (key == 5 || key == 14)
			{
				selectedIndex = --selectedIndex < 0 ? 0 : selectedIndex;
			}
			else
			{
				selectedIndex = ++selectedIndex >= count ? count - 1
						: selectedIndex;
			}
			// infoPanelWidth only ever grows. It is the largest of the fixed label width + 4 and each
			// value width + 8, so the panel does not shrink between selections.
			infoPanelWidth = infoPanelWidth > BaseListScreen.smallFont
					.stringWidth("\u5206\u65f6\u91cf") ? infoPanelWidth
					: BaseListScreen.smallFont.stringWidth("\u5206\u65f6\u91cf") + 4;
			// The widths use the same formatters as drawInfoPanel, so the panel fits the selected
			// values plus 8 px.
			if (selectedIndex >= 0 && selectedIndex <= count - 1
					&& records[selectedIndex] != null)
			{
				int[] widths;
				(widths = new int[4])[0] = BaseListScreen.smallFont
						.stringWidth(String.valueOf(PriceFormat.formatCompact(records[selectedIndex].volume)));
				widths[1] = BaseListScreen.smallFont.stringWidth(
						String.valueOf(PriceFormat.formatAmount(records[selectedIndex].price)));
				widths[2] = BaseListScreen.smallFont.stringWidth(
						String.valueOf(PriceFormat.formatAmount(records[selectedIndex].average)));
				widths[3] = BaseListScreen.smallFont.stringWidth(
						String.valueOf(PriceFormat.formatAmount(records[selectedIndex].changePercent)));
				for (int i = 0; i < widths.length; i++)
				{
					infoPanelWidth = infoPanelWidth > widths[i] + 8 ? infoPanelWidth
							: widths[i] + 8;
				}
				break;
			}
			return;
		}
	}

	public final void paint(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.fillRect(0, BaseListScreen.topMargin, MainCanvas.screenWidth,
				BaseListScreen.listHeight);
		// Two three-step boxes stack into the price area, the second one pixel lower, and one box
		// forms the volume area, leaving a font row between them for the volume label.
		drawGridLines(graphics, 7, BaseListScreen.topMargin + BaseListScreen.fontHeight);
		drawGridLines(graphics, 7,
				BaseListScreen.topMargin + BaseListScreen.fontHeight + 1 + gridStep * 3);
		drawGridLines(graphics, 7, BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1)
				+ gridStep * 6 + 1);
		graphics.setColor(0xFF5050);
		// 11:30 ends and 13:00 starts at the same centre column, on either side of the middle grid
		// line.
		graphics.drawString("09:30", 7,
				BaseListScreen.topMargin + BaseListScreen.listHeight, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("11:30", plotWidth / 2 + 7,
				BaseListScreen.topMargin + BaseListScreen.listHeight, Graphics.RIGHT | Graphics.BOTTOM);
		graphics.drawString("13:00", plotWidth / 2 + 7,
				BaseListScreen.topMargin + BaseListScreen.listHeight, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("15:00", plotWidth + 7,
				BaseListScreen.topMargin + BaseListScreen.listHeight, Graphics.RIGHT | Graphics.BOTTOM);
		if (count > 0)
		{
			graphics.setColor(0xFFFFFF);
			graphics.drawString(new StringBuffer().append("\u6700\u65b0:")
					.append(PriceFormat.formatAmount(records[count - 1].price)).toString(), 7,
					BaseListScreen.topMargin + BaseListScreen.fontHeight, Graphics.LEFT | Graphics.BOTTOM);
			graphics.drawString(
					new StringBuffer().append("\u6628\u6536:")
							.append(PriceFormat.formatAmount(previousClose)).toString(),
					MainCanvas.screenWidth - 7,
					BaseListScreen.topMargin + BaseListScreen.fontHeight, Graphics.RIGHT | Graphics.BOTTOM);
			graphics.drawString(
					new StringBuffer().append("\u5206\u65f6\u91cf:")
							.append(PriceFormat.formatCompact(records[count - 1].volume)).toString(),
					7, BaseListScreen.topMargin + gridStep * 6 + (BaseListScreen.fontHeight << 1), Graphics.LEFT | Graphics.BOTTOM);
			int x = 7;
			// The line starts from the first price, so its first segment does not jump.
			int lastY = priceToY(records[0].price);
			for (int i = 0; i < count; i++)
			{
				// Each sampleStep-th sample except the first is skipped, and each drawn one
				// advances x by one column. With sampleStep 3, samples 0, 1, 2, 4, 5, 7 land on x
				// 7, 8, 9, 10, 11, 12.
				if (i == 0 || i % sampleStep != 0)
				{
					int next = x + 1;
					int price = lastY;
					if (records[i] != null)
					{
						price = records[i].price;
					}
					int y = priceToY(price);
					graphics.drawLine(x, lastY, next, y);
					long volume = 0L;
					if (records[i] != null)
					{
						volume = records[i].volume;
					}
					// Bar height is 3 * gridStep * volume / maxVolume up from the volume area's
					// bottom; with gridStep 15, half the maximum volume gives 22 px. A zero
					// maxVolume divides by 1.
					int volumeY = (int) (BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + gridStep * 6
							+ gridStep * 3 - gridStep * 3 * volume
							/ (maxVolume == 0 ? 1 : maxVolume));
					graphics.setColor(0xFFFF50);
					graphics.drawLine(x, volumeY, x,
							BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + gridStep * 9);
					x = next;
					lastY = y;
				}
			}
			if (hasSelection)
			{
				// Inverts the skipping in the drawing loop: with sampleStep 3, index 4 gives 7 + 3
				// * 2 / 3 + 1 = 10, the column it was drawn on. A skipped index shares the column
				// of the sample before it.
				int cursorX = 7 + (selectedIndex - selectedIndex % sampleStep)
						* (sampleStep - 1) / sampleStep
						+ selectedIndex % sampleStep;
				graphics.setColor(0xFFFFFF);
				graphics.drawLine(cursorX, BaseListScreen.topMargin + BaseListScreen.fontHeight, cursorX,
						BaseListScreen.topMargin + BaseListScreen.fontHeight + gridStep * 6);
				graphics.drawLine(cursorX,
						BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + gridStep * 6, cursorX,
						BaseListScreen.topMargin + (BaseListScreen.fontHeight << 1) + gridStep * 9);
				// From index 121 on, the panel is drawn at the left edge at x 3; otherwise its
				// right edge sits at screenWidth - 3.
				if (selectedIndex >= 121)
				{
					drawInfoPanel(graphics, 3, BaseListScreen.topMargin + BaseListScreen.fontHeight);
				}
				else
				{
					drawInfoPanel(graphics,
							MainCanvas.screenWidth - 7 - infoPanelWidth + 4,
							BaseListScreen.topMargin + BaseListScreen.fontHeight);
				}
			}
		}
		else
		{
			// Without data, a flat line marks the close level at the middle of the price area, and
			// both labels show previousClose.
			graphics.setColor(0xFFFF50);
			graphics.drawLine(7, BaseListScreen.topMargin + BaseListScreen.fontHeight + gridStep * 3,
					MainCanvas.screenWidth - 7,
					BaseListScreen.topMargin + BaseListScreen.fontHeight + gridStep * 3);
			graphics.setColor(0xFFFFFF);
			graphics.drawString(
					new StringBuffer().append("\u6700\u65b0:")
							.append(PriceFormat.formatAmount(previousClose)).toString(),
					7, BaseListScreen.topMargin + BaseListScreen.fontHeight, Graphics.LEFT | Graphics.BOTTOM);
			graphics.drawString(
					new StringBuffer().append("\u6628\u6536:")
							.append(PriceFormat.formatAmount(previousClose)).toString(),
					MainCanvas.screenWidth - 7,
					BaseListScreen.topMargin + BaseListScreen.fontHeight, Graphics.RIGHT | Graphics.BOTTOM);
			graphics.drawString("\u5206\u65f6\u91cf:0", 7,
					BaseListScreen.topMargin + gridStep * 6 + (BaseListScreen.fontHeight << 1), Graphics.LEFT | Graphics.BOTTOM);
		}
	}

	/**
	 * Draws a box three steps tall with lines at each step, a solid centre vertical and dotted
	 * quarter verticals; the stroke goes back to solid so later drawing is not dotted.
	 */
	private void drawGridLines(Graphics graphics, int x, int top)
	{
		graphics.setColor(6561310);
		graphics.drawRect(7, top, plotWidth, gridStep * 3);
		graphics.drawLine(7, top + gridStep, 7 + plotWidth, top + gridStep);
		graphics.drawLine(7, top + 2 * gridStep, 7 + plotWidth, top + 2 * gridStep);
		graphics.drawLine(plotWidth / 2 + 7, top, 7 + plotWidth / 2, top + gridStep * 3);
		graphics.setStrokeStyle(Graphics.DOTTED);
		graphics.drawLine(plotWidth * 3 / 4 + 7, top, plotWidth * 3 / 4 + 7, top + gridStep * 3);
		graphics.drawLine(plotWidth / 4 + 7, top, plotWidth / 4 + 7, top + gridStep * 3);
		graphics.setStrokeStyle(Graphics.SOLID);
	}

	/**
	 * Returns -1 outside the plot area. Inside it, column c maps to the index paint draws there,
	 * c + (c - 1) / (sampleStep - 1); for example, sampleStep 3 and column 5 give 7. A column past
	 * the last record gives the last record.
	 */
	public final int indexAt(int x, int y)
	{
		if (y > BaseListScreen.topMargin + BaseListScreen.fontHeight && y < BaseListScreen.topMargin
				+ BaseListScreen.listHeight - BaseListScreen.fontHeight && x > 7
				&& x < MainCanvas.screenWidth - 7)
		{
			int index;
			if ((index = x - 7 + (x - 8) / (sampleStep - 1)) >= count)
			{
				index = count - 1;
			}
			else if (index < 0)
			{
				index = 0;
			}
			return index;
		}
		return -1;
	}

	private void drawInfoPanel(Graphics graphics, int x, int y)
	{
		graphics.setColor(0);
		// Nine font rows: the time on row 1, then each label on an even row with its value
		// right-aligned on the row below.
		graphics.fillRect(x, y, infoPanelWidth, BaseListScreen.fontHeight * 9);
		graphics.setColor(12451840);
		graphics.drawRect(x, y, infoPanelWidth, BaseListScreen.fontHeight * 9);
		graphics.setColor(0xC0C0C0);
		graphics.drawString(
				PriceFormat.formatDigits(records[selectedIndex].time, (byte) 2),
				x + infoPanelWidth - 2, y + BaseListScreen.fontHeight, Graphics.RIGHT | Graphics.BOTTOM);
		graphics.drawString("\u6700\u65b0", x + 2,
				y + (BaseListScreen.fontHeight << 1), Graphics.LEFT | Graphics.BOTTOM);
		if (showLeading)
		{
			graphics.drawString("\u9886\u5148", x + 2,
					y + (BaseListScreen.fontHeight << 2), Graphics.LEFT | Graphics.BOTTOM);
		}
		else
		{
			graphics.drawString("\u5747\u4ef7", x + 2,
					y + (BaseListScreen.fontHeight << 2), Graphics.LEFT | Graphics.BOTTOM);
		}
		graphics.drawString("\u6da8\u5e45", x + 2,
				y + BaseListScreen.fontHeight * 6, Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString("\u5206\u65f6\u91cf", x + 2,
				y + (BaseListScreen.fontHeight << 3), Graphics.LEFT | Graphics.BOTTOM);
		graphics.drawString(
				PriceFormat.formatCompact(records[selectedIndex].volume), x + infoPanelWidth - 2,
				y + BaseListScreen.fontHeight * 9, Graphics.RIGHT | Graphics.BOTTOM);
		// compareColor against previousClose sets the colour for the price, and the average and
		// change below keep it.
		graphics.setColor(PriceFormat.compareColor(records[selectedIndex].price, previousClose));
		graphics.drawString(PriceFormat.formatAmount(records[selectedIndex].price),
				x + infoPanelWidth - 2, y + BaseListScreen.fontHeight * 3, Graphics.RIGHT | Graphics.BOTTOM);
		graphics.drawString(PriceFormat.formatAmount(records[selectedIndex].average),
				x + infoPanelWidth - 2, y + BaseListScreen.fontHeight * 5, Graphics.RIGHT | Graphics.BOTTOM);
		graphics.drawString(
				new StringBuffer().append(PriceFormat.formatAmount(records[selectedIndex].changePercent))
						.append('%').toString(),
				x + infoPanelWidth - 2, y + BaseListScreen.fontHeight * 7, Graphics.RIGHT | Graphics.BOTTOM);
		graphics.setColor(0xFFFFFF);
	}

	private int priceToY(int price)
	{
		// A price priceRange away from the close reaches gridStep * 3 above or below the middle,
		// the edge of the price area. With gridStep 15, priceRange 50, close 1000 and price 1025,
		// y is 22 px above the middle. A zero range divides by 1, so every point stays on the
		// middle line.
		return BaseListScreen.topMargin + BaseListScreen.fontHeight + gridStep * 3
				+ gridStep * 3 * (previousClose - price) / (priceRange == 0 ? 1 : priceRange);
	}

	private int computePriceRange()
	{
		// Needs at least one record, as does computeMaxVolume; both callers reach them only with
		// count > 0.
		int abs = Math.abs(records[0].price - previousClose);
		for (int i = 1; i < count; i++)
		{
			int diff;
			if ((diff = Math.abs(records[i].price - previousClose)) > abs)
			{
				abs = diff;
			}
		}
		return abs;
	}

	private long computeMaxVolume()
	{
		long max = records[0].volume;
		for (int i = 1; i < count; i++)
		{
			if (records[i].volume > max)
			{
				max = records[i].volume;
			}
		}
		return max;
	}

	public final void clearRecords()
	{
		// handleKey ignores keys while records is null.
		records = null;
		System.gc();
	}
}
