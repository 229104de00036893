package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 港股 (state 40): search, add to my HK stocks and read their quotes; the sort key goes with the
 * request; the favourites come back from GGDATABASE. The server's clock is after the HK close, so
 * each price is the last close of the data file.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HkStockTest extends AppHarness {

	static StockSearchScreen hk;

	@BeforeClass
	public static void start() throws Exception {
		startApp(new String[]{"--time", "202612171630"});
		toHome();
	}

	static void waitForPage(final int state) throws InterruptedException {
		waitFor("page " + state + " with no request open", new Check() {
			public boolean ok() {
				return hk.state == state && hk.requestThread == null;
			}
		});
	}

	/** From the query page (0): the form, the text, 查询, then the first result added to my HK stocks. */
	static void searchAndAdd(String text) throws Exception {
		press(FIRE);
		FormInput.answer(text, "\u786e\u5b9a");
		press(LEFT_SOFT);
		waitForPage(1);
		press(LEFT_SOFT);
		press(DOWN);
		press(FIRE);
		waitForPage(4);
	}

	static void assertRow(int row, String name, String price, String value) {
		ListCell cell = hk.quoteList.items[row];
		assertEquals(name + "|" + price + "|" + value, cell.text + "|" + cell.subText + "|" + cell.extraText);
	}

	@Test
	public void a_searchAddAndReadTheQuotes() throws Exception {
		press(DOWN);
		press(RIGHT);
		press(FIRE);
		waitForState(40);
		hk = (StockSearchScreen) canvasField("hkStockScreen");
		waitForPage(4);
		press(LEFT_SOFT);
		press(FIRE);
		assertEquals(0, hk.state);
		searchAndAdd("TX");
		assertEquals(2, hk.quoteList.items.length);
		assertRow(0, "\u6052\u6307", "18361.64", "-1.50%");
		assertRow(1, "\u817e\u8baf\u63a7\u80a1", "291.53", "-1.57%");
	}

	@Test
	public void b_theSortKeyGoesWithTheRequest() throws Exception {
		press(RIGHT_SOFT);
		for (int i = 0; i < 5; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForPage(4);
		// 昨收: the close before the last one in the data file.
		assertRow(0, "\u6052\u6307", "18361.64", "18642.73");
		assertRow(1, "\u817e\u8baf\u63a7\u80a1", "291.53", "296.19");
	}

	@Test
	public void c_myHkStocksComeBackFromTheRecordStore() throws Exception {
		press(LEFT_SOFT);
		press(DOWN);
		press(FIRE);
		searchAndAdd("00005");
		// The new one is first; the cursor is on it, and 删除港股 removes it.
		press(LEFT_SOFT);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitForPage(4);
		assertEquals(1, MainCanvas.myHkStocks.size());
		MainCanvas.myHkStocks.removeAllElements();
		StockSearchScreen.loadFavorites();
		assertEquals(1, MainCanvas.myHkStocks.size());
		String[] kept = (String[]) MainCanvas.myHkStocks.elementAt(0);
		assertEquals("00700 \u817e\u8baf\u63a7\u80a1", kept[0] + " " + kept[1]);
	}

	/** 刷新 ('*') asks for my HK stocks' quotes again, and the rows it brings are the ones shown. */
	@Test
	public void d_aRefreshShowsTheRowsItBrings() throws Exception {
		final ListCell[] shown = hk.quoteList.items;
		press('*');
		waitFor("the refreshed rows", new Check() {
			public boolean ok() {
				return hk.items != shown && hk.requestThread == null;
			}
		});
		assertSame(hk.items, hk.quoteList.items);
		assertRow(1, "\u817e\u8baf\u63a7\u80a1", "291.53", "296.19");
	}

	/** On a new 港股 screen, two quick taps on the left soft key (the second before the next repaint) open 查看行情 of my first HK stock. */
	@Test
	public void e_optionsThenOkOnANewScreenOpensTheFirstQuote() throws Exception {
		press(LEFT_SOFT);
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForState(2);
		press(FIRE);
		waitForState(40);
		hk = (StockSearchScreen) canvasField("hkStockScreen");
		waitForPage(4);
		doubleTapLeftSoftKey();
		waitFor("the quote of \u817e\u8baf\u63a7\u80a1", new Check() {
			public boolean ok() {
				return hk.state == 7 && hk.requestThread == null && hk.quoteList.items[0].text.equals("\u817e\u8baf\u63a7\u80a1");
			}
		});
	}
}
