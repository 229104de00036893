/*
 * Shows a fixed notice wrapped to the screen width and, when the text is taller than the view,
 * lets keys 3 and 4 scroll it one line at a time. Leaving is done through the canvas state change
 * to -10. scrollLine counts the lines scrolled, while scrollOffset keeps the matching pixel shift
 * for drawing.
 */
package unnamed;

public final class ConnectNoticeScreen extends BaseListScreen {
	private final String[] promptLabels;

	public String[] messageLines;

	private boolean scrollable;

	public int scrollOffset;

	private int scrollLine;

	public int viewHeight;

	public int itemHeight;

	public SoftKeyBar softKeyBar;

	private MainCanvas canvas;

	public ConnectNoticeScreen(MainCanvas canvas) {
		super();
		this.promptLabels = new String[] { "\u63d0\u793a" };
		this.scrollable = false;
		this.scrollOffset = 0;
		this.scrollLine = 0;
		// The view is the screen height less two small-font lines and 4 pixels.
		this.viewHeight = MainCanvas.screenHeight - 2 * this.smallFont.getHeight() - 4;
		this.itemHeight = this.smallFont.getHeight();
		this.messageLines = TextWrapper.wrapText("\u4eb2\u7231\u7684\u7528\u6237,GG\u8d22\u795e\u7237\u9700\u8981\u8054\u7f51\u83b7\u5f97\u6570\u636e\uff0c\u4ee5\u4e0b\u7684\u64cd\u4f5c\u53ef\u4e3a\u60a8\u8282\u7701\u7f51\u7edc\u6d41\u91cf\u8d39\uff1a\n"
				+ "1.\u5728\u770b\u5230\u7c7b\u4f3c\u201c\u5141\u8bb8\u5e94\u7528\u7a0b\u5e8f\u4f7f\u7528\u7f51\u7edc\u6216\u6536\u53d1\u6570\u636e\uff1f\u201d"
				+ "\u7684\u63d0\u793a\u65f6\uff0c\u8bf7\u9009\u62e9\u201c\u662f\u201d\n"
				+ "2.\u5728\u770b\u5230\u7c7b\u4f3c\u201c\u9009\u62e9\u63a5\u5165\u70b9\u201d\u7684\u63d0\u793a\u65f6\uff0c\u8bf7\u9009\u62e9\u201cWAP over GPRS\u201d"
				+ "\u6216\u201c\u79fb\u52a8\u68a6\u7f51\u201d\u6216\u201cCMWAP\u201d\u65b9\u5f0f\n ==\u6309\u4efb\u610f\u952e\u7ee7\u7eed==", this.smallFont,
				MainCanvas.screenWidth, MainCanvas.screenWidth);
		this.canvas = canvas;
		this.initLayout();
		this.softKeyBar = new SoftKeyBar();
		this.softKeyBar.setBottomLabels("", "\u7ee7\u7eed");
		this.softKeyBar.setTopLeftLabel(this.promptLabels[0]);
		// For example, 12 lines of height 16 need 192 pixels, so with a viewHeight of 180 the text
		// becomes scrollable.
		if (this.messageLines.length * this.itemHeight <= this.viewHeight) {
			this.scrollable = false;
			return;
		}
		this.scrollable = true;
	}

	public final void handleKey(byte keyCode) {
		switch (keyCode) {
			case 3: {
				// When scrolling is not possible the key just breaks out, so keys 3 and 4 never
				// reach the default branch.
				if (this.scrollable && this.scrollLine > 0) {
					--this.scrollLine;
					this.scrollOffset += this.smallFont.getHeight();
					return;
				}
				break;
			}
			case 4: {
				// The last scroll line is the line count minus the whole lines that fit: with 12
				// lines, viewHeight 180 and itemHeight 16, 180 / 16 = 11, so scrollLine stops at
				// 1.
				if (this.scrollable && this.scrollLine < this.messageLines.length - this.viewHeight / this.itemHeight) {
					++this.scrollLine;
					this.scrollOffset -= this.smallFont.getHeight();
					return;
				}
				break;
			}
			// Any key other than up or down leaves the screen, and softKeyBar is null afterwards.
			default: {
				this.softKeyBar.release();
				this.softKeyBar = null;
				this.canvas.changeState((byte) -10);
				break;
			}
		}
	}

	static {
		
		DebugLog.create("TsConnection");
	}
}
