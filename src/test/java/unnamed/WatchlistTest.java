package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 自选股 (state 22): search and add by the 个股查询 form (stages 12 and 2), the quote page (stage 7),
 * an add the server refuses, deleting a stock, and what 退出 saves (ZXSTOCK_DB and the others). The
 * server's clock is after the close, so no periodic refresh runs between the keys.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WatchlistTest extends AppHarness {

	@BeforeClass
	public static void start() throws Exception {
		startApp(new String[]{"--time", "202612171800"});
		toHome();
		press(RIGHT);
		press(FIRE);
		waitForMode(17);
	}

	static WatchlistScreen screen() throws Exception {
		return (WatchlistScreen) canvasField("watchlistScreen");
	}

	/** Types into the open 个股查询 form and gives its 确定 to the screen that opened it. */
	static void waitForMode(final int mode) throws Exception {
		waitFor("view " + mode, new Check() {
			public boolean ok() {
				try {
					WatchlistScreen w = screen();
					return w != null && w.viewMode == mode && w.requestThread == null;
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	/** From the list (17): 选项, 查看其他个股, open the form, type, 确定, then 查询; waits for the results (2). */
	static void search(String text) throws Exception {
		press(LEFT_SOFT);
		press(FIRE);
		waitForMode(1);
		press(FIRE);
		FormInput.answer(text, "\u786e\u5b9a");
		press(LEFT_SOFT);
		waitForMode(2);
	}

	/** From the results (2): 选项, 添加到自选股. */
	static void addFirstResult() throws Exception {
		press(LEFT_SOFT);
		waitForMode(30);
		press(DOWN);
		press(FIRE);
	}

	/** From the list (17): 选项, 返回主界面. */
	static void backToTheHomeGrid() throws Exception {
		press(LEFT_SOFT);
		press(UP);
		press(FIRE);
		waitForState(2);
	}

	static String[] favorite(int i) {
		return (String[]) MainCanvas.favorites.elementAt(i);
	}

	@Test
	public void a_addsTwoStocksBySearchAndReadsTheirQuotes() throws Exception {
		search("ZSYH");
		addFirstResult();
		waitForMode(17);
		search("\u8305\u53f0");
		addFirstResult();
		waitForMode(17);
		assertEquals(2, MainCanvas.favorites.size());
		assertEquals("600519", favorite(0)[0]);
		assertEquals("600036", favorite(1)[0]);

		String[] names = {"\u8d35\u5dde\u8305\u53f0", "\u62db\u5546\u94f6\u884c"};
		for (int row = 0; row < 2; row++) {
			for (int i = 0; i < row + 2; i++) {
				press(DOWN);
			}
			press(FIRE);
			waitForMode(5);
			WatchlistScreen w = screen();
			assertEquals(names[row], w.stockPair[0]);
			for (int level = 5; level <= 14; level++) {
				assertFalse(w.emptyValue.equals(w.quoteView.getItem(level).subText));
			}
			press(RIGHT_SOFT);
			waitForMode(17);
		}
	}

	@Test
	public void b_anAddTheServerRefusesShowsTheNotice() throws Exception {
		search("600000");
		press(LEFT_SOFT);
		waitForMode(30);
		screen().stockPair[1] = "999999";
		press(DOWN);
		press(FIRE);
		waitForMode(15);
		assertEquals("\u8be5\u80a1\u7968\u4ee3\u7801\u4e0d\u5b58\u5728!", screen().noticeText[0]);
		assertEquals(2, MainCanvas.favorites.size());
		press(LEFT_SOFT);
		waitForState(2);
		press(FIRE);
		waitForMode(17);
	}

	@Test
	public void c_theListIsBuiltAgainOnReturn() throws Exception {
		// back to the home grid and in again: the list is built from the favorites
		backToTheHomeGrid();
		press(FIRE);
		waitForMode(17);
		assertEquals("\u8d35\u5dde\u8305\u53f0", screen().watchList.getItem(2).text);
		assertEquals("\u62db\u5546\u94f6\u884c", screen().watchList.getItem(3).text);
	}

	@Test
	public void d_deletingAStockKeepsTheRowsOnTheirCodes() throws Exception {
		press(DOWN);
		press(DOWN);
		press(LEFT_SOFT);
		waitForMode(18);
		press(DOWN);
		press(FIRE);
		waitForMode(17);
		assertEquals(1, MainCanvas.favorites.size());
		assertEquals(3, screen().watchList.items.length);
		// the row left in the deleted one's place opens its own quote
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitForMode(5);
		assertEquals("600036", screen().stockPair[1]);
		assertEquals("\u62db\u5546\u94f6\u884c", screen().stockPair[0]);
	}

	@Test
	public void e_theQueryFormOfAnotherScreenOpensTheStockAndItsPagesStepBack() throws Exception {
		press(RIGHT_SOFT);
		waitForMode(17);
		backToTheHomeGrid();
		press(LEFT);
		press(FIRE);
		waitForState(21);
		press('#');
		FormInput.answer("600000", "\u786e\u5b9a");
		waitForState(22);
		press(LEFT_SOFT);
		waitForMode(2);
		// 选项, 个股分时: the first page this screen opens
		press(LEFT_SOFT);
		waitForMode(30);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitForMode(7);
		press(RIGHT_SOFT);
		waitForMode(5);
		assertEquals("\u6d66\u53d1\u94f6\u884c", screen().stockPair[0]);
	}

	/** 选项, 退出 ends the MIDlet; the watchlist, settings and forex codes it saves on the way are what the next start loads. */
	@Test
	public void f_exitSavesWhatTheNextStartLoads() throws Exception {
		press(RIGHT_SOFT);
		waitForMode(17);
		backToTheHomeGrid();
		RecordStore.deleteRecordStore("ZXSTOCK_DB");
		RecordStore.deleteRecordStore("CONFIG_DB");
		RecordStore.deleteRecordStore(MainCanvas.whDatabase);
		press(LEFT_SOFT);
		waitForState(5);
		press(UP);
		press(FIRE);
		waitFor("the MIDlet's end", new Check() {
			public boolean ok() {
				return !canvas.loopThread.isAlive();
			}
		});
		MainCanvas.favorites = new Vector();
		MainCanvas.myForex.removeAllElements();
		SettingsMenu.realtimeFlag = 1;
		WatchlistScreen.loadStocks();
		SettingsMenu.loadConfig();
		ForexPage.loadCodes();
		assertEquals(1, MainCanvas.favorites.size());
		assertEquals("600036", favorite(0)[0]);
		assertEquals(0, SettingsMenu.realtimeFlag);
		assertEquals(5, MainCanvas.myForex.size());
		assertEquals("\u7f8e\u5143", MainCanvas.myForex.elementAt(0));
	}
}
