package unnamed;

import MilaLia.MilaLiaMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * Base for list-style screens: keeps the cursor position (cursor, itemStart, rowOffset), draws the list with a
 * scrollbar, maps keys and pointer taps to the cursor, and runs the stock query form. When the
 * list is longer than ROW, cursor equals itemStart + rowOffset.
 */
public abstract class BaseListScreen implements CommandListener {

	public static final Font smallFont;
	public final static short fontHeight;
	public final static short topMargin;
	public static MainCanvas mainScreen;
	public int chosenIndex;
	public RequestThread requestThread;
	
	/**
	 * createRequest sets requestPending and starts a new RequestThread; endRequest undoes
	 * both.
	 */
	public final void createRequest(byte stage)
	{
		requestPending = true;
		requestThread = new RequestThread(stage);
	}

	public final void endRequest()
	{
		
		// The thread is told to stop through its running flag and then dropped, so getCurrentData
		// returns null afterwards.
		if (requestThread != null)
		{
			requestThread.running = false;
			requestThread = null;
		}
		requestPending = false;
		autoRefreshing = false;
	}
	
	/**
	 * Returns true only when a request is open, after closing it and its loader and pausing
	 * the main canvas; otherwise the back key is left to the caller.
	 */
	public final boolean handleBack()
	{
		if (requestThread != null)
		{
			endRequest();
			hideLoading();
			mainScreen.pause();
			return true;
		}
		return false;
	}

	public StockRecord stockRecord;

	public final void createStockRecord()
	{
		stockRecord = new StockRecord();
	}
	
	public final DataRecord getCurrentData()
	{
		if (requestThread == null)
			return null;
		return requestThread.getData();
	}

	public LoadingScreen loadingScreen;
	public SoftKeyBar panel;

	public final void showLoading()
	{
		if (loadingScreen == null)
		{
			loadingScreen = new LoadingScreen();
			loadingScreen.show();
		} else if (!loadingScreen.visible)
			loadingScreen.show();
			
	}

	public final void hideLoading()
	{
		if (loadingScreen != null)
		{
			loadingScreen.visible = false;
			loadingScreen = null;
		}
	}

	public final void paintLoading(Graphics g)
	{
		if (loadingScreen != null)
		{
			if (loadingScreen.visible)
				loadingScreen.drawLoading(g);
		}
	}

	public String[] commandLabels = { "选项", "确定", "返回",
		"技术指标", "查询", "控制", "返回主界面" };

	public String emptyValue = "--";


	public BaseListScreen() {
	}

	public boolean requestPending;

	public boolean autoRefreshing;

	public byte noticeCode;

	//文本数据提醒
	public String[] serverMessages = {
		"服务器信息提示",
		"该股票代码不存在!",
		"服务器忙，请稍候重试!",
		"网络传输数据出错",
		"联网超时,请稍候重试!",
		"亲爱的用户，现在尚未开市，暂无最新行情数据，请稍后再来，谢谢！"
	};

	public String[] noticeText = null;

	public byte keyImeLockState;
	public byte viewMode = -1;
	public byte previousMode;

    public static int ROW = 0;

	static {
		// Static initializers run top to bottom, and fontHeight, topMargin, listHeight, listTop and
		// ROW_EXTEND_TOP all read the value set before them. Example: a 14-pixel font gives
		// topMargin 15.
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		fontHeight = (short)smallFont.getHeight();
		topMargin = (short)(fontHeight+1);
	}

	static {
		short[] colors = {
			0x0040, 0x01e0, 0x01e0, 0x05a0, 0x0050, 0x01e0, 0x01e0, 0x05a0, 0x0040, 0x0050, 0x05a0, 0x05a0
		};
	}

	// number of rows that fit between the top and bottom margins
    public final void initLayout() {
		// Example: a 14-pixel font gives rowHeight 17 and margins of 15, so on a 320-pixel screen
		// ROW = (320 - 15 - 15) / 17 = 17.
		rowHeight = fontHeight + 3;
		ROW = (MainCanvas.screenHeight - listTop - ROW_EXTEND_TOP) / rowHeight;
    }
	public int rowHeight;
	/**
	 * Computed once when the class loads, so MainCanvas.screenHeight must already hold the real
	 * height by then. Example: height 320 and topMargin 15 give 290.
	 */
	public final static short listHeight = (short)(MainCanvas.screenHeight - (topMargin<<1));

	public static final int listTop = topMargin;
	public static final int ROW_EXTEND_TOP = topMargin;

	/**
	 * max and paintedCount are set by paintList, so taps and drags act on the last list painted.
	 */
	private int max = 0;
	
	/**
	 * Handles a drag on the 5-pixel scrollbar strip by mapping y to an item index in proportion to
	 * max. Example: listTop 15, height 320, max 50 and y 151 give 1000*136*50/272/1000 = 25.
	 */
	public void scrollToY(int x, int y) {

        if (y <= listTop || y >= MainCanvas.screenHeight - listTop || x <= MainCanvas.screenWidth - 5) {
        	return;
        }
    	int pos = (1000 * (y - listTop) * (max - 1 == 0? 1 : max)) / ((MainCanvas.screenHeight - 2 * listTop) - 18) / 1000;

    	if (pos > max - 1)
    		pos = max - 1;

        // Near the top the window starts at item 0, and near the end the cursor sits on the last
        // row. Otherwise it sits on the last row when moving down and on the first row when moving
        // up.
        if (pos < ROW) {
        	cursor = pos;
        	rowOffset = pos;
            itemStart = 0;
        }
        else if (pos > max - ROW) {
        	cursor = pos;
        	rowOffset = ROW - 1;
        	itemStart = pos - rowOffset;
        }
        else if (pos >= cursor) {
				cursor = pos;
				rowOffset = ROW - 1;
				itemStart = pos - rowOffset;
			}
        else {
			cursor = pos;
			rowOffset = 0;
			itemStart = pos - rowOffset;
        }

	}

	public StringBuffer inputBuffer = new StringBuffer();

	public int cursor = 0;
	public int itemStart = 0;
	public int rowOffset = 0;

	private int paintedCount;

	private Form formUI;
	public TextField codeField;
	/**
	 * 处理指针事件
	 */
	public final void handlePointer(int x, int y)
	{
		// Taps above the header or on the scrollbar strip are ignored. cursor is updated before
		// rowOffset, and itemIndexAt reads both.
		if (y > listTop + 2 && x < MainCanvas.screenWidth - 5)
		{
			if (itemIndexAt(x, y) != -1)
				cursor = itemIndexAt(x, y);
			if (rowIndexAt(x, y) != -1)
				rowOffset = rowIndexAt(x, y);
		}

	}

	/**
	 * 返回选中项索引
	 */
	public int itemIndexAt(int x, int y)
	{
		if (y > listTop + 2 && x < MainCanvas.screenWidth - 5)
		{

			int index = (y - (listTop + 2)) / rowHeight;
			// cursor - rowOffset is the first visible item, so this shifts the row index into the
			// whole list.
			if (cursor > rowOffset) {
				index += (cursor - rowOffset);
			}
			// An index at or beyond the last painted count, or a tap below the last visible row,
			// gives -1.
			if (index < paintedCount && rowIndexAt(x, y) != -1)
    		return index;
		}

		return -1;
	}

	/**
	 * 返回定位的行索引
	 */
	public int rowIndexAt(int x, int y)
	{
		int index = (y - (listTop + 2)) / rowHeight;

		if (index < paintedCount && index < ROW)
    		return index;
    	return -1;
	}

	public boolean cursorMoved;

	public final void resetCursor()
	{
		cursor = 0;
		itemStart = 0;
		rowOffset = 0;
		noticeCode = 0;
		chosenIndex = 0;
	}
    //处理按键效果
    public final int navigate(byte key, int total) {
        if (total <= 0) {
            return -1;
        }

        switch (key) {
            case 3:
            case 12: {				
                cursor--;
                if (cursor < 0) {
                    cursor = total - 1;
                }
                // When every item fits, rowOffset simply equals cursor.
                if (total <= ROW) {
		    	    rowOffset = cursor;
		        }
		        else {
		    	    rowOffset--;
		    	    if (rowOffset < 0) {
		    		    itemStart--;
		    		    rowOffset = 0;
		    	    }

		    	    // Stepping up from item 0 wraps to the last page with the cursor on its bottom
		    	    // row.
		    	    if (itemStart < 0) {
		    		    itemStart = total - ROW;
		    		    rowOffset = ROW - 1;
		    	    }
		        }
		        cursorMoved = true;
                break;
            }

            case 4:
            case 18: {
                cursor++;
                if (cursor > total - 1) {
                    cursor = 0;
                }
                if (total <= ROW) {
		    	    rowOffset = cursor;
		        }
		        else {
		    	    rowOffset++;
		    	    if (rowOffset > ROW - 1) {
		    		    itemStart++;
		    		    rowOffset = ROW - 1;
		    	    }

		    	    // Stepping down past the last item wraps to the first page.
		    	    if (itemStart > total - ROW) {
		    		    itemStart = 0;
		    		    rowOffset = 0;
		    	    }
		        }
                cursorMoved = true;
                break;
            }

            case 5:
            case 14: {
            	cursorMoved = true;
                // The first press jumps to the top visible row; a second press scrolls a full
                // page, clamped at 0.
                if (rowOffset != 0) {
                	cursor -= rowOffset;
                    rowOffset = 0;
                }
                else {
                	cursor -= ROW;
                	itemStart -= ROW;
                }
                
            	if (cursor < 0)
            		cursor = 0;
            	if (itemStart < 0)
            		itemStart = 0;
                break;
            }

            case 6:
            case 16: {
            	cursorMoved = true;
                // With fewer items than ROW, the cursor goes straight to the last item.
                if (total < ROW) {
                    cursor = total - 1;
                    rowOffset = total - 1;
                }
                else {			    	    
			    	// The first press jumps to the bottom visible row; a second press scrolls a
			    	// page. Both indexes are clamped to the end.
			    	if (rowOffset != ROW - 1) {
			    		cursor += ROW - rowOffset - 1;
			    		rowOffset = ROW - 1;
			    	}
			    	else {
			    		cursor += ROW;
			    		itemStart += ROW;
			    	}

			    	if (cursor >= (total - 1))
			    		cursor = total - 1;

			    	if (itemStart >= (total - ROW))
			    		itemStart = total - ROW;
				}
            	break;
            }

            default:
            	break;
        }
        return cursor;
    }

	public final void paintList(String[] menuItems, int visibleRows, int firstItem, int x, int maxNum, Graphics g, int start)
	{
		paintedCount = maxNum;
		int len = (maxNum <= visibleRows) ? maxNum : visibleRows;
		max = menuItems.length;

    	int savedColor;

		// The highlight is filled before the text so the labels draw on top of it.
		g.setColor(0x00109cd0);
		g.fillRect(0, listTop + rowOffset * rowHeight, MainCanvas.screenWidth, rowHeight);

		g.setColor(0x00ffffff);
		int j = 0;
		for (j = 0; j < len; j++) {
			g.drawString(menuItems[j + firstItem], x, ROW_EXTEND_TOP + 2 + j * rowHeight, Graphics.TOP | Graphics.LEFT);
		}

		savedColor = g.getColor();
		if (menuItems == null || menuItems.length == 0)
			return;
		g.setColor(0x00747474);
		g.drawLine(MainCanvas.screenWidth - 5, topMargin, MainCanvas.screenWidth - 5, topMargin + listHeight);
		g.setColor(0x00848484);
		g.drawLine(MainCanvas.screenWidth - 5 + 1, topMargin, MainCanvas.screenWidth - 5 + 1, topMargin + listHeight);
		g.setColor(0x00969696);
		g.drawLine(MainCanvas.screenWidth - 5 + 2, topMargin, MainCanvas.screenWidth - 5 + 2, topMargin + listHeight);
		g.setColor(0x00ffffff);
		g.fillRect(MainCanvas.screenWidth - 5 + 3, topMargin, 2, listHeight+1);

		// The thumb is 18 pixels tall and moves with itemStart + rowOffset across the track height less
		// 18. For a one-item list the divisor is forced to 1 to avoid dividing by zero.
		g.setColor(0x002d5258);
		g.fillRect(MainCanvas.screenWidth - 5,
							topMargin + (1000 * (itemStart + rowOffset) / ((menuItems.length - 1 == 0)? 1 : menuItems.length - 1) * ((MainCanvas.screenHeight - 2 * topMargin) - 18)) / 1000,
							5, 18
							);
		g.setColor(savedColor);
	}

	public void showQueryForm()
	{
		formUI = new Form("个股查询");
		// The field holds at most 10 characters. inputBuffer only ever receives text from this
		// field, so the prefill fits.
		codeField = new TextField("请输入代码或中文名或拼音首字母:", "", 10, TextField.ANY);
		codeField.setString(inputBuffer.toString());
		formUI.append(codeField);
		formUI.addCommand(new Command("确定", Command.OK, 1));
		formUI.addCommand(new Command("返回", Command.BACK, 1));
		formUI.setCommandListener(this);
    	Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(formUI);
    	mainScreen.clearKeyEvent();
	}

    public void closeQueryForm() {
    	formUI = null;
    	Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(mainScreen);
    }

	public void commandAction(Command c, Displayable d)
	{
		String cmd = c.getLabel();
		if (cmd == "确定")
        {
			// Empty input leaves the form open.
			if (!codeField.getString().equals("")) {
				inputCode = codeField.getString();
                // The form is closed before the state change, so the canvas is current when
                // loading starts.
                closeQueryForm();

    			inputBuffer = inputBuffer.delete(0, inputBuffer.length());
    			inputBuffer.append(inputCode);

                MainCanvas.searchRequested = true;

                MainCanvas.searchKeyword = inputCode;

                mainScreen.changeState((byte) 22);
                return;
			}
		} 
        else if (cmd == "返回") { 
        	// Cancelling clears both the remembered search and inputCode.
        	inputBuffer = inputBuffer.delete(0, inputBuffer.length());
        	inputCode = null;
        	closeQueryForm();
        }
	}

	public String inputCode = null;

	public boolean searching;
	
}
