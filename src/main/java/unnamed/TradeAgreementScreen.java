/*
 * Runs a two-state survey screen. In state 1 the wrapped question scrolls, the answer toggles
 * between the first two options once the end is near, and confirming at the very end sends the
 * answer through the inherited request thread before moving to state 3. State 3 shows a thank-you
 * notice until the user leaves. Key 21 opens the query form in any state.
 */
package unnamed;

public final class TradeAgreementScreen extends BaseListScreen {
	public final String[] options;

	public String[] messageLines;

	public String[] noticeLines;

	public int state;

	private int margin;

	public int topPadding;

	public int buttonGap;

	public int choice;

	public int visibleRows;

	public int scrollIndex;

	public SoftKeyBar softKeyBar;

	private String backLabel;

	private MainCanvas canvas;

	public TradeAgreementScreen(MainCanvas canvas) {
		super();
		this.backLabel = "\u8fd4\u56de\u4e3b\u754c\u9762";
		this.options = new String[] { "\u6211\u613f\u610f", "\u4e0d\u613f\u610f", "\u63d0\u4f9b\u5efa\u8bae" };
		this.messageLines = null;
		this.noticeLines = null;
		// state stays -1 only until setState(1) at the end of the constructor.
		this.state = -1;
		this.margin = 3;
		this.topPadding = 9;
		this.buttonGap = 20;
		this.choice = 0;
		this.scrollIndex = 0;
		this.canvas = canvas;
		this.initLayout();
		this.softKeyBar = new SoftKeyBar();
		this.softKeyBar.setTopLeftLabel("\u4ea4\u6613");
		// This uses the inherited rowHeight, not buttonGap. Integer division drops a partly
		// visible row.
		this.visibleRows = (MainCanvas.screenHeight - this.listTop - this.ROW_EXTEND_TOP - this.topPadding) / this.rowHeight;
		// Must run after softKeyBar is created, because setState sets its bottom labels.
		this.setState((byte) 1);
	}

	public final void handleKey(byte keyCode) {
		// Checked before the state switch, so key 21 works in every state.
		if (keyCode == 21) {
			this.showQueryForm();
			return;
		}
		switch (this.state) {
			case 1: {
				switch (keyCode) {
					case 2: {
						this.canvas.changeState((byte) 2);
						return;
					}
					case 6:
					case 16: {
						// With 10 lines and visibleRows 6 the answer toggles from scrollIndex 4,
						// but the confirm keys need 5, the largest index the down keys allow.
						if (this.scrollIndex >= this.messageLines.length - this.visibleRows) {
							this.choice = ((this.choice == 0) ? 1 : 0);
							return;
						}
						return;
					}
					case 3:
					case 12: {
						--this.scrollIndex;
						if (this.scrollIndex < 0) {
							this.scrollIndex = 0;
							return;
						}
						return;
					}
					case 4:
					case 18: {
						// Scrolling stops one row past the last text line; if the text plus that
						// row fits, the index stays 0 and the toggle and confirm checks already
						// pass.
						if (this.messageLines.length + 1 - this.visibleRows > 0) {
							++this.scrollIndex;
							if (this.scrollIndex > this.messageLines.length + 1 - this.visibleRows) {
								this.scrollIndex = this.messageLines.length + 1 - this.visibleRows;
								return;
							}
							return;
						}
						return;
					}
					case 5:
					case 14: {
						if (this.scrollIndex >= this.messageLines.length - this.visibleRows) {
							this.choice = ((this.choice == 0) ? 1 : 0);
							return;
						}
						return;
					}
					case 1:
					case 7:
					case 15: {
						if (this.scrollIndex >= this.messageLines.length + 1 - this.visibleRows) {
							// send the chosen answer once, then show the thank-you notice
							if (this.requestThread == null) {
								this.createRequest((byte) 41);
								// RequestThread.serverUrl is static, so this address also applies
								// to later requests.
								RequestThread.serverUrl = "http://203.0.113.10:9111/stockserver/servlet/InfoProcess";
								this.createStockRecord();
								// The chosen option travels as the record's choice. The record
								// then passes to requestThread, and this screen drops its own
								// reference.
								this.stockRecord.choice = this.choice;
								this.requestThread.request = this.stockRecord;
								this.stockRecord = null;
								// Started only after the record is attached, so the thread sees
								// the choice.
								this.requestThread.start();
							}
							// Moves to the notice even when a request already existed and none was
							// sent.
							this.setState((byte) 3);
							return;
						}
						return;
					}
				}
				break;
			}
			case 3: {
				// In state 3 only keys 2 and 7 leave, and the request is ended before switching.
				if (keyCode == 2 || keyCode == 7) {
					this.endRequest();
					this.canvas.changeState((byte) 2);
					return;
				}
				break;
			}
		}
	}

	/**
	 * Wraps the text for the new state to the screen width less a margin on each side, for example
	 * 176 - 2 * 3 = 170 pixels, and sets the matching soft key labels.
	 */
	private void setState(byte state) {
		this.state = state;
		switch (state) {
			case 1: {
				this.messageLines = TextWrapper.wrapText("\u4eb2\u7231\u7684\u7528\u6237\uff0cGG\u8d22\u795e\u7237\u5373\u5c06\u5f00\u901a\u5168\u56fd\u591a\u5bb6\u52b5\u5546\u7684\u79fb\u52a8\u59d4\u6258\u4ea4\u6613\u670d\u52a1\uff0c\u9884\u8ba1\u6708\u79df\u8d3930\u5143\uff0c\u884c\u60c5\u67e5\u8be2\u7b49\u975e\u4ea4\u6613\u529f\u80fd\u5b8c\u5168\u514d\u8d39\uff0c\u53ef\u52a9\u60a8\u968f\u65f6\u968f\u5730\u53ca\u65f6\u4e70\u5356\u83b7\u5229\uff0c\u60a8\u613f\u610f\u4e3a\u6b64\u529f\u80fd\u4ed8\u8d39\u4e48\uff1f\u4ee5\u4e0b\u64cd\u4f5c\u4ec5\u4f9b\u8c03\u67e5\uff0c\u4e0d\u4f1a\u6263\u8d39\uff01", this.smallFont,
						MainCanvas.screenWidth - 2 * this.margin, MainCanvas.screenWidth - 2 * this.margin);
				this.softKeyBar.setBottomLabels(this.commandLabels[1], this.backLabel);
				// Entering state 1 ends any running request.
				this.endRequest();
				break;
			}
			case 3: {
				this.noticeLines = TextWrapper.wrapText("\u4eb2\u7231\u7684\u7528\u6237\uff0c\u6211\u4eec\u5df2\u6536\u5230\u60a8\u7684\u610f\u89c1\uff0c\u611f\u8c22\u60a8\u7684\u53cd\u9988\uff01", this.smallFont,
						MainCanvas.screenWidth - 2 * this.margin, MainCanvas.screenWidth - 2 * this.margin);
				this.softKeyBar.setBottomLabels(null, this.backLabel);
				break;
			}
		}
		// Every state change, an unknown state included, resets scrolling to the top.
		this.scrollIndex = 0;
	}
}
