/*
 * Shows a scrolling window over an array of ListCell rows on a black list area, with a
 * proportional scrollbar on the right edge. setItems and removeItem go through layout, which sizes
 * the page from BaseListScreen.listHeight and fontHeight and returns to the top. onKey then moves
 * the selection or the window, and indexAt and scrollTo map touch points to rows. A position is
 * kept as scrollOffset, the first item shown, plus a row within the window, and every geometry
 * value is read from static fields of BaseListScreen and MainCanvas at call time.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 行情列表视图 - 支持键盘导航的滚动列表组件
 * <p>
 * 功能:
 * <ol>
 * <li>数据源管理: setItems设置列表项，removeItem删除项</li>
 * <li>键盘导航: 逐行移动与整页翻动</li>
 * <li>滚动状态: 跟踪当前选中索引、滚动偏移量、可视范围</li>
 * <li>边界处理: 自动翻页，到达边界时停止</li>
 * </ol>
 */
public final class QuoteListView
{
	public ListCell[] items; // 列表项数据
	/**
	 * Counts rows within the visible window, not items; the selected item is items[scrollOffset +
	 * selectedIndex].
	 */
	public int selectedIndex; // 当前选中索引

	/**
	 * Equals visibleCount except on a short last page reached by page-down, or while stepping back
	 * up from one.
	 */
	private int visibleRows; // 可视行数
	private int scrollOffset; // 滚动偏移量
	/**
	 * Page size: the rows that fit in listHeight, capped by the item count at layout time.
	 */
	private int visibleCount; // 可视项数目
	/**
	 * Set whenever a step scrolls the window; nothing in this class puts it back to 0.
	 */
	public int scrollDirection = 0; // 滚动方向（0:无, 1:向上, 2:向下）
	/**
	 * The selection goes back to the first item because layout resets it.
	 */
	public final void setItems(ListCell[] items)
	{
		this.items = null;
		this.items = items;
		layout();
	}

	/**
	 * 删除列表项
	 *
	 * @param i 要删除的索引
	 */
	public final void removeItem(int i)
	{
		if (items != null && i >= 0 && i < items.length)
		{
			if (items != null && items.length > 1)
			{
				ListCell[] old = items;
				// Copies into an array one shorter, skipping index i: removing 1 from [a, b, c]
				// gives [a, c].
				items = new ListCell[old.length - 1];
				for (int j = 0; j < items.length; j++)
				{
					if (j < i)
					{
						items[j] = old[j];
					}
					else
					{
						items[j] = old[j + 1];
					}
				}
				if (selectedIndex + scrollOffset >= items.length)
				{
					if (selectedIndex == 0)
					{
						scrollOffset--;
					}
					else
					{
						selectedIndex--;
						scrollOffset--;
						if (scrollOffset < 0)
						{
							scrollOffset = 0;
						}
					}
				}
			}
			else
			{
				// A one-item list becomes null, not an empty array.
				items = null;
			}
			// layout recomputes the page sizes from the new length and puts the selection back on
			// the first item.
			layout();
		}
	}

	/**
	 * 处理按键事件
	 *
	 * @param key 按键码
	 */
	public final void onKey(int key)
	{
		if (items == null || items.length == 0)
		{
			return;
		}
		// Keys 3/12 step up, 4/18 step down, 5/14 page up and 6/16 page down; other keys are
		// ignored.
		switch (key)
		{
		case 3:
		case 12:
			selectedIndex--;
			// Stepping above the top row scrolls up one item instead, and visibleRows grows back
			// toward visibleCount so a short last page fills out as it scrolls up.
			if (selectedIndex < 0)
			{
				scrollDirection = 1;
				scrollOffset--;
				selectedIndex++;
				if (visibleRows < visibleCount)
				{
					visibleRows++;
				}
			}
			// At the first item the scroll is undone, leaving the view unchanged.
			if (selectedIndex + scrollOffset < 0)
			{
				scrollOffset++;
				return;
			}
			break;

		case 4:
		case 18:
			selectedIndex++;
			if (selectedIndex >= visibleRows)
			{
				scrollDirection = 2;
				scrollOffset++;
				selectedIndex--;
			}
			// Past the last item the scroll is undone: 25 items at offset 20 with 5 rows keep item
			// 24 selected.
			if (selectedIndex + scrollOffset >= items.length)
			{
				scrollOffset--;
				return;
			}
			break;

		case 5:
		case 14:
			// Moves back a whole page, clamped to the start, and restores a full page of rows.
			scrollOffset -= visibleCount;
			visibleRows = visibleCount;
			if (scrollOffset < 0)
			{
				scrollOffset = 0;
			}
			selectedIndex = 0;
			return;

		case 6:
		case 16:
			// With 25 items and a page of 10, offsets go 0, 10, 20 and the last page shows 5 rows;
			// once no further page exists the selection moves to the bottom row instead.
			if (visibleRows == visibleCount && scrollOffset + visibleCount < items.length)
			{
				scrollOffset += visibleCount;
				if (scrollOffset + visibleCount > items.length)
				{
					visibleRows = items.length - scrollOffset;
				}
				selectedIndex = 0;
				return;
			}
			if (visibleRows <= visibleCount)
			{
				selectedIndex = visibleRows - 1;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 布局计算
	 */
	public void layout()
	{
		selectedIndex = 0;
		scrollOffset = 0;
		visibleCount = BaseListScreen.listHeight / BaseListScreen.fontHeight;
		if (items == null)
		{
			visibleRows = 0;
			visibleCount = 0;
		}
		else
		{
			visibleRows = items.length > visibleCount ? visibleCount : items.length;
			visibleCount = visibleRows;
		}
	}

	/**
	 * 绘制列表
	 *
	 * @param graphics 图形对象
	 */
	public final void paint(Graphics graphics)
	{
		graphics.setColor(0);
		graphics.fillRect(0, BaseListScreen.topMargin, MainCanvas.screenWidth,
				BaseListScreen.listHeight);
		if (items != null && items.length != 0)
		{
			// An out-of-range index or a null cell ends row drawing early, but the selection line
			// and scrollbar below are still drawn.
			try
			{
				// Row i has its bottom at topMargin + 4 + (i + 1) * fontHeight; indexAt inverts
				// this.
				for (int i = 0; i < visibleRows; i++)
				{
					ListCell item = items[scrollOffset + i];
					int y = BaseListScreen.topMargin + 4 + (i + 1) * BaseListScreen.fontHeight;
					// Right-aligned extraText pushes subText to the centre; without extraText,
					// subText takes the right edge.
					if (item.text != null)
					{
						graphics.setColor(0xFFFFFF);
						graphics.drawString(item.text, 2, y, Graphics.LEFT | Graphics.BOTTOM);
					}
					if (item.extraText != null)
					{
						graphics.setColor(item.extraColor);
						graphics.drawString(item.extraText, MainCanvas.screenWidth - 5, y, Graphics.RIGHT | Graphics.BOTTOM);
						if (item.subText != null)
						{
							graphics.setColor(item.fgColor);
							graphics.drawString(item.subText,
									(MainCanvas.screenWidth - BaseListScreen.smallFont.stringWidth(item.subText)) / 2, y, Graphics.LEFT | Graphics.BOTTOM);
						}
					}
					else if (item.subText != null)
					{
						graphics.setColor(item.fgColor);
						graphics.drawString(item.subText, MainCanvas.screenWidth - 5, y, Graphics.RIGHT | Graphics.BOTTOM);
					}
				}
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			graphics.setColor(16777040);
			graphics.drawLine(0,
					BaseListScreen.topMargin + 4 + BaseListScreen.fontHeight * (selectedIndex + 1),
					MainCanvas.screenWidth,
					BaseListScreen.topMargin + BaseListScreen.fontHeight * (selectedIndex + 1) + 4);
			ListCell[] list = items;
			int index = scrollOffset + selectedIndex;
			int color = graphics.getColor();
			if (list == null || list.length == 0)
			{
				return;
			}
			// The scrollbar fills the five columns from screenWidth - 5, which indexAt excludes
			// and scrollTo uses.
			graphics.setColor(116, 116, 116);
			graphics.drawLine(MainCanvas.screenWidth - 5, BaseListScreen.topMargin,
					MainCanvas.screenWidth - 5, BaseListScreen.topMargin + BaseListScreen.listHeight);
			graphics.setColor(132, 132, 132);
			graphics.drawLine(MainCanvas.screenWidth - 5 + 1, BaseListScreen.topMargin,
					MainCanvas.screenWidth - 5 + 1,
					BaseListScreen.topMargin + BaseListScreen.listHeight);
			graphics.setColor(150, 150, 150);
			graphics.drawLine(MainCanvas.screenWidth - 5 + 2, BaseListScreen.topMargin,
					MainCanvas.screenWidth - 5 + 2,
					BaseListScreen.topMargin + BaseListScreen.listHeight);
			graphics.setColor(0xFFFFFF);
			graphics.fillRect(MainCanvas.screenWidth - 5 + 3, BaseListScreen.topMargin, 2,
					BaseListScreen.listHeight + 1);
			graphics.setColor(2970200);
			// The 18 px thumb is placed by index / (length - 1), scaled through 1000 for integer
			// precision: index 5 of 11 items with listHeight 200 gives 500 * 182 / 1000 = 91 px
			// below topMargin. A single item divides by 1 instead of 0.
			graphics.fillRect(MainCanvas.screenWidth - 5,
					BaseListScreen.topMargin + (1000 * index) / (list.length - 1 == 0 ? 1 : list.length - 1)
							* (BaseListScreen.listHeight - 18) / 1000,
					5, 18);
			graphics.setColor(color);
		}
	}

	/**
	 * 根据坐标计算索引
	 *
	 * @param x X坐标
	 * @param y Y坐标
	 * @return 对应的索引，无效返回-1
	 */
	public final int indexAt(int x, int y)
	{
		// Gives a row in the visible window, not an item index; the caller adds the scroll offset.
		// With topMargin 20, fontHeight 20 and y 65, the row is (65 - 24) / 20 = 2.
		if (x < MainCanvas.screenWidth - 5)
		{
			int row;
			if ((row = (y - (BaseListScreen.topMargin + 4)) / BaseListScreen.fontHeight) < visibleRows
					&& y < BaseListScreen.listHeight + (BaseListScreen.topMargin + 4))
			{
				return row;
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Keeps the offsets and row counts; paint and onKey treat the null array as empty until
	 * setItems lays out again.
	 */
	public final void clearItems()
	{
		items = null;
		System.gc();
	}

	public final int getAbsoluteIndex()
	{
		return selectedIndex + scrollOffset;
	}

	public final ListCell getItem(int i)
	{
		if (items != null && i >= 0 && i < items.length)
		{
			return items[i];
		}
		return null;
	}

	public final void scrollTo(int x, int y)
	{
		// A press on the scrollbar strip maps y proportionally to an item and scrolls it into
		// view; a press below the last item's place takes the last item.
		if (items != null && y > BaseListScreen.topMargin
				&& y < MainCanvas.screenHeight - BaseListScreen.topMargin
				&& x > MainCanvas.screenWidth - 5)
		{
			int row;
			// Example: topMargin 20, listHeight 200, 51 items, 10 visible rows and y 111 give row
			// 91 * 50 / 182 = 25, so scrollOffset becomes 16 and the bottom row is selected.
			if ((row = (y - BaseListScreen.topMargin) * (items.length - 1 == 0 ? 1 : items.length - 1)
					/ (BaseListScreen.listHeight - 18)) < visibleRows)
			{
				scrollOffset = 0;
				selectedIndex = row;
			}
			if (row >= visibleRows)
			{
				scrollOffset = (row < items.length ? row : items.length - 1) - visibleRows + 1;
				selectedIndex = visibleRows - 1;
			}
		}
	}

	public final void ensureSelectable()
	{
		// When myHkStocks is non-empty, the top row is not left selected at the start of the
		// list; the selection moves to row 1.
		if (scrollOffset == 0 && selectedIndex == 0 && MainCanvas.myHkStocks.size() == 0)
		{
			selectedIndex = 0;
			return;
		}
		if (scrollOffset == 0 && selectedIndex == 0)
		{
			selectedIndex = 1;
		}
	}
}
