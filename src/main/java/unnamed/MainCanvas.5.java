/*
 * Routes one key action code, stored in the action field, to whichever screen currentState
 * selects. Some states handle the code inline: the scrolling text page, the main menu, the help
 * lists and the short prompts. Other states forward it to a sub-screen object held in a field.
 * When exiting is set, activeMenu takes every code before any state is consulted. Screens change
 * through changeState. In the help states, inputState and focusIndex pick a block of text, which
 * is split into helpPages and then shown in text state 3.
 */
package unnamed;

import MilaLia.MilaLiaMIDlet;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

public final class MainCanvas extends FullCanvas implements Runnable, CommandListener
{
	public static String statusText;
	public static boolean paused;
	public static boolean paused2;
	private QuoteListView gameLoader;
	private ListCell[] panels;
	private ConnectNoticeScreen commandBar = null;
	private RequestThread dialog = null;
	private StockListScreen listPanel = null;
	private WatchlistScreen chartPanel = null;
	private MarketScreen actionPanel = null;
	private SettingsMenu detailScreen = null;
	private WmlBrowser aboutView = null;
	private TradeAgreementScreen config = null;
	private StockSearchScreen form;
	private ForexPage dialog4;
	public static int screenHeight;
	public static int screenWidth2;
	public static byte currentState;
	private int focusIndex;
	private byte inputState;
	private String[] menuItems;
	private int menuIndex;
	private String appUrl;
	public static MainCanvas instance;
	public MilaLiaMIDlet midlet;
	public boolean active;
	public static boolean exiting;
	public static Menu activeMenu;
	private static FundScreen fundCodeScreen;
	private TextBox inputBox;
	private boolean busy;
	/**
	 * Key code read by handleKeys; it must be set before each call.
	 */
	public byte action;
	private byte imageStage;
	private int itemCount;
	private String[][] helpPages;
	private int contentHeight;
	private int scrollOffset;
	private byte helpPage;

	/**
	 * Returns nothing; every effect goes to fields, the sub-screens or a changeState call, so one
	 * call handles exactly one stored code.
	 */
	private void handleKeys() {
		// Code 20 sets busy before any dispatch, so it is recorded even while a menu has the keys.
		if (this.action == 20) {
			this.busy = true;
		}
		// an open menu takes every key
		if (exiting) {
			// activeMenu must be non-null whenever exiting is true, or this call throws.
			activeMenu.handleKey(this.action);
			return;
		}
		switch (currentState) {
			case -12:
				if (this.action == 2) {
					this.active = false;
				} else if (this.action == 1) {
					// A ConnectionNotFoundException is swallowed, so active is cleared whether or
					// not platformRequest succeeds.
					try {
						this.midlet.platformRequest(this.appUrl);
					} catch (ConnectionNotFoundException localConnectionNotFoundException) {
					}
					this.active = false;
				}
				break;
			// States -11 and -10 react only to code 2; every other code is ignored.
			case -11:
				if (this.action == 2)
					this.active = false;
				break;
			case -10:
				if (this.action == 2)
					this.active = false;
				break;
			case 1:
				// Any code in state 1 resets imageStage to 0.
				this.imageStage = 0;
				break;
			case 2:
				handleLoadingKey();
				break;
			case 3:
				// scrolling text page
				switch (this.action) {
					case 2:
						// Returns to the state saved in helpPage; the help lists set it to 29
						// before opening a text page.
						changeState(this.helpPage);
						break;
					case 3:
					case 12:
						// One press moves by itemCount pixels.
						if (this.scrollOffset > 0) {
							this.scrollOffset -= this.itemCount;
						}
						break;
					case 4:
					case 18:
						// Lower limit is contentHeight minus (screenHeight - itemCount - 9). With
						// contentHeight 300, screenHeight 200 and itemCount 15, the limit is 124,
						// and steps of 15 stop at 135.
						if (this.scrollOffset < this.contentHeight - (screenHeight - this.itemCount - 9))
							this.scrollOffset += this.itemCount;
						break;
					case 5:
					case 14:
						// A page here is screenHeight - listTop - listOffset. With a page of 150
						// and an offset of 100, the offset falls to 0 rather than to -50.
						if (this.scrollOffset > screenHeight - BaseListScreen.listTop - BaseListScreen.listOffset)
							this.scrollOffset -= screenHeight - BaseListScreen.listTop - BaseListScreen.listOffset;
						else
							this.scrollOffset = 0;
						break;
					case 6:
					case 16:
						// Content no taller than the screen stays at 0. Otherwise the offset moves
						// a full page, clamped to the last page. With contentHeight 500 and a page
						// of 150: 100 goes to 250, then 250 clamps to 350.
						if (this.contentHeight <= screenHeight) {
							this.scrollOffset = 0;
						} else if (this.scrollOffset < this.contentHeight - 2 * (screenHeight - BaseListScreen.listTop - BaseListScreen.listOffset)) {
							this.scrollOffset += screenHeight - BaseListScreen.listTop - BaseListScreen.listOffset;
						} else {
							this.scrollOffset = this.contentHeight - (screenHeight - BaseListScreen.listTop - BaseListScreen.listOffset);
						}
						break;
					default:
				}
				break;
			case 4:
				// State 4 forwards every code to commandBar.
				this.commandBar.handleKey(this.action);
				break;
			case 5:
				// main menu
				switch (this.action) {
					case 1:
					case 7:
					case 15:
						// Codes 1, 7 and 15 all confirm the item at menuIndex.
						switch (this.menuIndex) {
							case 0:
								// Item 0 first stops any RequestThread by clearing running and
								// dropping the reference. It then shows a feedback TextBox of up
								// to 600 characters. Its commands return to this canvas as the
								// CommandListener.
								if (this.dialog != null) {
									this.dialog.running = false;
									this.dialog = null;
								}
								this.inputBox = new TextBox("您的建议", null, 600, 0);
								this.inputBox.addCommand(new Command("提交建议", 1, 1));
								this.inputBox.addCommand(new Command("返回", 1, 1));
								this.inputBox.setCommandListener(this);
								Display.getDisplay(MilaLiaMIDlet.instance).setCurrent(this.inputBox);
								// The return skips the shared break, so no further handling
								// follows the display switch.
								instance.clearKeyEvent();
								return;
							case 1:
								// Item 1 opens the help list (29) and item 2 opens state 28, which
								// detailScreen handles.
								changeState((byte) 29);
								return;
							case 2:
								changeState((byte) 28);
								return;
							case 3:
								this.active = false;
								break;
							default:
						}
						break;
					case 2:
						// Resetting menuIndex makes the next visit start at the first item.
						this.menuIndex = 0;
						changeState((byte) 2);
						break;
					case 3:
					case 12:
						this.menuIndex -= 1;
						if (this.menuIndex < 0)
							this.menuIndex = (this.menuItems.length - 1);
						break;
					case 4:
					case 18:
						this.menuIndex += 1;
						if (this.menuIndex > this.menuItems.length - 1)
							this.menuIndex = 0;
						break;
					default:
				}
				break;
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
				// These states share one outer case; the inner switch picks the handler. State 20
				// has no inner case, so its codes are ignored.
				switch (currentState) {
					case 21:
						// While actionPanel.detailActive is true, code 1 is dropped. Code 21
						// cancels, and every other code is forwarded. State 23 applies the same
						// rule to listPanel.
						if ((this.action != 1) || (!this.actionPanel.detailActive)) {
							if (this.action == 21)
								this.actionPanel.cancel();
							else {
								this.actionPanel.handleKey(this.action);
							}
						}
						break;
					case 22:
						this.chartPanel.handleKey(this.action);
						break;
					case 23:
						if ((!this.listPanel.detailActive) || (this.action != 1)) {
							if (this.action == 21)
								this.listPanel.cancel(); else
								this.listPanel.handleInput(this.action);
						}
						break;
					case 24:
						this.config.handleKey(this.action);
						break;
					case 25:
					case 26:
						this.aboutView.handleKey(this.action);
						// The about view signals a return by setting backRequested to 1 during
						// handleKey; this canvas then moves to state 2.
						if (this.aboutView.backRequested == 1) {
							changeState((byte) 2);
						}
						break;
					case 28:
						this.detailScreen.handleInput(this.action);
						break;
					case 40:
						// form and dialog4 are guarded against null; the static fundCodeScreen is
						// not.
						if (this.form != null)
							this.form.handleEvent(this.action);
						break;
					case 41:
						fundCodeScreen.handleKey(this.action);
						break;
					case 42:
						if (this.dialog4 != null)
							this.dialog4.handleEvent(this.action);
						break;
					default:
				}
				break;
			case 29:
				// help menu; inputState 1 is the feature help submenu
				switch (this.inputState) {
					case 0:
						// Codes 3/12, 5/14, 6/16 and 4/18 each collapse to the single code 3, 5, 6
						// or 4 that gameLoader.onKey understands.
						switch (this.action) {
							case 3:
							case 12:
								this.gameLoader.onKey(3);
								break;
							case 5:
							case 14:
								this.gameLoader.onKey(5);
								break;
							case 6:
							case 16:
								this.gameLoader.onKey(6);
								break;
							case 4:
							case 18:
								this.gameLoader.onKey(4);
								break;
							case 1:
							case 7:
							case 15:
								// A fresh one-page array replaces any text left from an earlier
								// page.
								this.helpPages = new String[1][];
								switch (this.focusIndex) {
									case 0:
										// Item 0 enters the feature submenu by clearing the list
										// and re-entering state 29 with inputState now 1.
										this.inputState = 1;

										this.gameLoader.clearItems();

										changeState((byte) 29);
										break;
									case 1:
										this.helpPages[0] = splitLines("用户功能：|左软键：|确定或进入选项菜单|右软键：|1.返回上级菜单，或者取消当前功能。|2.在有输入框时起删除作用。||中心键：|1.确定功能|2.排行和个股列表时点击进入|个股行情。||方向键：|使用四个方向键控制光标移动|，页面浏览以及分时与K线的|移动。|1.文本页面时：|上下键控制单行移动。|左右键控制整屏滚动，加快速|度。|2.分时与K线图页面：|上下键在控制比例变化。|左右键控制时间线移动。");
										break;
									case 2:
										this.helpPages[0] = splitLines("客服热线：000-00000000||客服邮箱：service@gg.example");
										break;
									case 3:
										this.helpPages[0] = splitLines("关于|软件名称：GG 财神爷|软件版本：1.1 |版权所有：示例软件工作室|公司网址：gg.example");
										break;
									default:
								}
								// Set for every item so that code 2 in the text page returns to
								// state 29. The check below keeps item 0 in the list instead of
								// the text page.
								this.helpPage = 29;
								if (this.inputState != 1)
									changeState((byte) 3);
								break;
							case 2:
								// Code 2 leaves help for the main menu.
								changeState((byte) 5);
								this.gameLoader.clearItems();
								break;
							default:
						}
						break;
					// focusIndex 0 to 9 selects the feature whose help text is loaded.
					case 1:
						if (this.gameLoader != null) {
							switch (this.action) {
								case 3:
								case 12:
									this.gameLoader.onKey(3);
									break;
								case 5:
								case 14:
									this.gameLoader.onKey(5);
									break;
								case 6:
								case 16:
									this.gameLoader.onKey(6);
									break;
								case 4:
								case 18:
									this.gameLoader.onKey(4);
									break;
								case 1:
								case 7:
								case 15:
									this.helpPages = new String[1][];
									switch (this.focusIndex) {
										case 0:
											this.helpPages[0] = splitLines("查看上证指数、上证A股、上证B股、上证180指数、深证成指、成份A股指数、成份B股指数、深证100指数、上证50指数、深证综合指数的详情；可查询每种指数的实时行情、分时走势、K线图、历史走势等。|按上下方向键或数字键2、8可实现K线的放大或缩小;也可点击右键“控制”实现K线的放大缩小和左右移动;按左右方向键或数字键4、6可实现K线和分时的左右移动。");
											break;
										case 1:
											this.helpPages[0] = splitLines("第一次进入自选股时您需要输入一只你要查询的股票名称或代码进行查询；支持股票中文名称、股票代码或其中文名称的拼音首字母三种方式查询；|从查询结果中选中您需要查看的个股后，可点中间键直接查看该股的行情，也可点左键“选项”中即可选择查看个股行情、个股K线、个股分时或个股资讯；也可重新查询其他个股或将当前个股添加到自选股方便以后快速查看；|自选股列表默认显示成交价和涨幅；也可切换其他指标进行排列；新加入的自选股排列在列表最上方。也可将选中的自选股删除；|如果某个数据因网络或交易所服务器等原因暂时无法获得，可能会显示“--”或“N/A”。");
											break;
										case 2:
											this.helpPages[0] = splitLines("第一次进入基金查询时您需要输入一只你要查询的基金名称或代码进行查询；|支持基金中文名称、基金代码或其中文名称的拼音首字母三种方式查询；|从查询结果中选中您需要查看的基金后，点击中间键或从左键进入“选项”选择“查看行情”即可查看该基金的最新净值行情及基金规模、管理人等详细资料；也可重新查询其他基金或将当前选中的基金 “添加到我的基金”方便以后快速查看；选择“基金资讯”即可以浏览最新的基金市场相关资讯；|在“我的基金”中点击左键进入“选项”可选择删除某个收藏的基金、或查询其他基金；选中“我的基金”中某个基金后点击中间键或从左键进入“选项”选择“查看行情”即可查看该基金的最新净值行情及基金规模、管理人等详细资料；选择“基金资讯”即可以浏览最新的基金市场相关资讯；|“我的基金”默认显示最新净值；新加入的自选股排列在列表最上方。|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。|如果某个数据因网络或交易所服务器等原因暂时无法获得，可能会显示“--”或“N/A”。");
											break;
										case 3:
											this.helpPages[0] = splitLines("排行提供了沪深A股、上证A股、深证A股、上证B股、深证B股几大市场的涨幅、跌幅、成交量、现手、金额、量比、震幅、现价排行榜。|进入每个排行榜后还可以从左键进入“选项”切换到其他排名选项或看其他市场的排行。|选中排行榜中的个股后点击中间键即可查看该股详细行情并进行个股操作，如加入自选股，查看个股资讯等。|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。|如果某个数据因网络或交易所服务器等原因暂时无法获得，可能会显示“--”或“N/A”。");
											break;
										case 4:
											this.helpPages[0] = splitLines("提供了香港证券交易所股票行情查询及我的港股收藏功能；|“我的港股”可按涨幅、涨跌、成交金额、买入、卖出、昨收、开盘、最高、最低进行排列；|支持港股中文名称、港股代码或其中文名称的拼音首字母三种方式查询；|从查询结果中选中您需要查看的港股后，点击中间键或从左键进入“选项”选择“查看行情”即可查看该港股的详细行情；也可将当前港股添加到“我的港股”方便以后快速查看；也可以查看其他港股。|在“我的港股”中点击左键进入“选项”可选择删除某个收藏的港股、或查询其他港股；选中“我的港股”中某个港股后点击中间键或从左键进入“选项”选择“查看行情”即可查看该港股的最新详细行情；选择“港股资讯”即可以浏览最新的港股市场相关资讯；|“我的港股”默认显示成交价和涨幅；新加入的自选港股排列在列表最上方。|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。|如果某个数据因网络或交易所服务器等原因暂时无法获得，可能会显示“--”或“N/A”。");
											break;
										case 5:
											this.helpPages[0] = splitLines("GG财神爷提供了数十种主要外汇的行情查询和“我的外汇”收藏功能；|支持外汇中文名称或其中文名称的拼音首字母方式查询；|从查询结果中选中您需要查看的外汇后，点击中间键或从左键进入“选项”选择“查看行情”即可查看该外汇的详细行情，包括现汇买入价、现钞买入价、卖出价等；也可将当前外汇添加到“我的外汇”方便以后快速查看；也可以查看其他外汇。|在“我的外汇”中点击左键进入“选项”可选择删除某个收藏的外汇、或查询其他外汇；选中“我的外汇”中某个外汇后点击中间键或从左键进入“选项”选择“查看行情”即可查看该外汇的最新详细行情；选择“外汇资讯”即可以浏览最新的外汇市场相关资讯；|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。|“我的外汇”默认显示现钞买入价和卖出价；新加入的自选外汇排列在列表最上方。|如果某个数据因网络或交易所服务器等原因暂时无法获得，可能会显示“--”或“N/A”。");
											break;
										case 6:
											this.helpPages[0] = splitLines("GG财神爷1.02版尚未开通移动委托交易功能。您可参与该服务的调查并提供反馈意见，我们会根据用户反馈意见尽快推出符合大多数人要求的移动委托交易服务。");
											break;
										case 7:
											this.helpPages[0] = splitLines("浏览沪深上市公司的最新公告、交易提示等信息。公告信息更新及时，是您随时随地了解上市公司动态的最佳途径。|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。");
											break;
										case 8:
											this.helpPages[0] = splitLines("提供了证券要闻、大盘分析、个股点评、公司研究、行业研究、股市传闻等类别的最新资讯，您可以通过这些资讯从各个角度各个层面了解和分析证券市场的过去现在未来，帮助您更准确的决定投资方向；|在列表中可按上下方向键或数字键2、8可实现逐行滚动；按左右方向键或数字键4、6可实现整屏滚动；按中间键或数字键5可打开选中的条目。");
											break;
										case 9:
											this.helpPages[0] = splitLines("可在此设置接入点为CMWAP或CMNET，CMWAP接入即使用WAP OVER GPRS通道，可为您节省费用；CMNET接入即直连互联网，会提高联网速度；|还可在此关闭或开启实时数据，如果关闭实时数据，则GG财神爷不会主动联网刷新行情数据，如果开启实时数据，GG财神爷会自动联网刷新行情数据。");
											break;
										default:
									}
									// After the text is loaded, the text page opens and the
									// selection restarts at 0.
									changeState((byte) 3);
									this.focusIndex = 0;
									break;
								case 2:
									// Code 2 returns from the submenu to the top help list.
									this.inputState = 0;
									this.focusIndex = 0;
									changeState((byte) 29);
									break;
								default:
							}
						}
						break;
					default:
				}
				// focusIndex is refreshed after every key in state 29, so a confirm acts on the
				// position left by the previous key.
				this.focusIndex = this.gameLoader.getAbsoluteIndex();
				break;
			case 50:
				// Codes 2 or 7 stop any request thread, then return to state 2.
				if ((this.action == 2) || (this.action == 7)) {
					if (this.dialog != null) {
						this.dialog.running = false;
						this.dialog = null;
					}
					changeState((byte) 2);
				}
				break;
			default:
		}
	}
}
