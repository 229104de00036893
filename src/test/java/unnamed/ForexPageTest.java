/*
 * Drives the 外汇 page through the emulator with key presses and touches, and checks the list cells
 * the page builds from its replies. The tests run in name order on one app, so each starts on the
 * screen the previous one left: b and c open quotes from the list, d and e build a new page
 * through reopen, and f starts from the query page that e leaves. ForexPage is read again from the
 * canvas after each reopen, since the old object no longer shows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 外汇 (state 42): the seeded list with its prices, and the quote of the entry the user selected. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForexPageTest extends AppHarness {
	static ForexPage forex;

	@BeforeClass
	public static void start() throws Exception {
		// The server's clock is fixed, so the prices it sends match the values asserted below.
		startApp(new String[]{"--time", "202612171012"});
		toHome();
		// DOWN, RIGHT, RIGHT moves the home grid cursor onto 外汇, which FIRE opens as state 42.
		press(DOWN);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		waitForState(42);
		forex = (ForexPage) canvasField("forexPage");
	}

	/** Waits until the page shows state and the reply of its request. */
	static void waitForReply(final int state) throws InterruptedException {
		waitFor("forex state " + state + " with its reply", new Check() {
			public boolean ok() {
				// requestThread null means the request has ended, and non-null items means the
				// list was built, so the assertions see the reply and not an empty page.
				return forex.state == state && forex.requestThread == null && forex.quoteList.items != null;
			}
		});
	}

	@Test
	public void a_theSeededListShowsBuyAndSellPrices() throws Exception {
		waitForReply(4);
		ListCell[] rows = forex.quoteList.items;
		assertEquals(5, rows.length);
		String[] names = {"美元", "英镑", "港币", "日元", "欧元"};
		for (int i = 0; i < 5; i++) {
			assertEquals(names[i], rows[i].text);
		}
		// The first row, 美元, carries its two prices in subText and extraText.
		assertEquals("7.1700", rows[0].subText);
		assertEquals("7.1987", rows[0].extraText);
	}

	@Test
	public void b_theMenuOpensTheQuoteOfTheSelectedEntry() throws Exception {
		// Two DOWNs put the cursor on row 2, 港币; the menu's first entry opens that row's quote.
		press(DOWN);
		press(DOWN);
		press(LEFT_SOFT);
		press(FIRE);
		waitFor("the quote of 港币", new Check() {
			public boolean ok() {
				return forex.state == 7 && forex.requestThread == null && forex.quoteList.items[0].text.equals("港币");
			}
		});
		assertEquals("0.8977", forex.quoteList.items[1].text);
	}

	@Test
	public void c_touchingARowOpensThatEntrysQuote() throws Exception {
		press(RIGHT_SOFT);
		waitForReply(4);
		int row = 3;
		// The y is the middle of row 3, 日元: topMargin + 4 lines the list up, then 3 rows of
		// fontHeight and half a row more.
		canvas.pointerPressed(10, BaseListScreen.topMargin + 4 + row * BaseListScreen.fontHeight + BaseListScreen.fontHeight / 2);
		waitFor("the quote of 日元", new Check() {
			public boolean ok() {
				return forex.state == 7 && forex.requestThread == null && forex.quoteList.items[0].text.equals("日元");
			}
		});
	}

	/** Back to the saved list, home, and 外汇 again: a new page on its saved list with the reply. */
	static void reopen() throws Exception {
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		waitForState(2);
		// FIRE on the home grid reopens 外汇, because the grid cursor is still on it.
		press(FIRE);
		waitForState(42);
		forex = (ForexPage) canvasField("forexPage");
		waitForReply(4);
	}

	@Test
	public void d_optionsThenOkOnANewPageOpensTheFirstQuote() throws Exception {
		reopen();
		// The first tap opens the options menu and the second picks its OK, so the first entry,
		// 美元, opens.
		doubleTapLeftSoftKey();
		waitFor("the quote of 美元", new Check() {
			public boolean ok() {
				return forex.state == 7 && forex.requestThread == null && forex.quoteList.items[0].text.equals("美元");
			}
		});
	}

	@Test
	public void e_theQuoteMenuOnANewPageOpensTheQuery() throws Exception {
		reopen();
		press(FIRE);
		waitForReply(7);
		doubleTapLeftSoftKey();
		// Checked without waiting: the second tap alone switches the page to the query, state 0.
		assertEquals(0, forex.state);
	}

	@Test
	public void f_backWhileASearchedQuoteLoadsStopsTheLoading() throws Exception {
		press(FIRE);
		waitFor("the forex form", new Check() {
			public boolean ok() {
				return FormInput.shown();
			}
		});
		FormInput.answer("欧元", "确定");
		press(LEFT_SOFT);
		// Reply state 1 is the search result list for 欧元.
		waitForReply(1);
		press(FIRE);
		waitFor("the quote loading", new Check() {
			public boolean ok() {
				return forex.state == 7 && forex.requestPending;
			}
		});
		// Back while the quote loads stops it but leaves the page on the quote; a second back
		// returns to the saved list.
		press(RIGHT_SOFT);
		waitFor("the quote page with its loading stopped", new Check() {
			public boolean ok() {
				return forex.state == 7 && !forex.requestPending;
			}
		});
		press(RIGHT_SOFT);
		waitForReply(4);
	}
}
