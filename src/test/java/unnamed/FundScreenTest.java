/*
 * Drives the 基金 screen: a search for 华夏, adding the result to my funds, the net value shown for
 * it, and the JJDATABASE record store that keeps my funds. Tests run in name order on one app, so
 * each begins where the last ended; d reopens the screen and reads a new FundScreen object from
 * the canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** 基金 (state 41): search a fund, add it to my funds with its net value, and the JJDATABASE store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FundScreenTest extends AppHarness {
	static FundScreen fund;

	@BeforeClass
	public static void start() throws Exception {
		startApp(new String[]{"--time", "202612171012"});
		toHome();
		// RIGHT, RIGHT then FIRE opens 基金 on the home grid as state 41.
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		waitForState(41);
		fund = (FundScreen) canvasField("fundCodeScreen");
	}

	static void waitForFundState(final int state) throws InterruptedException {
		waitFor("fund screen state " + state, new Check() {
			public boolean ok() {
				// requestPending false means no reply is still awaited, so the state is settled.
				return fund.state == state && !fund.requestPending;
			}
		});
	}

	@Test
	public void a_searchAddsAFundWithItsNetValue() throws Exception {
		assertEquals(0, fund.state);
		search();
		// Search results show as name-code.
		assertEquals("华夏成长-000001", fund.itemTexts[0]);
		press(LEFT_SOFT);
		// The menu's second entry adds the selected result to my funds and shows their net values
		// in state 4.
		press(DOWN);
		press(FIRE);
		waitFor("the net values of my funds", new Check() {
			public boolean ok() {
				return fund.state == 4 && fund.quoteList.items != null;
			}
		});
		ListCell row = fund.quoteList.items[0];
		assertEquals("华夏成长", row.text);
		assertEquals("1.1127", row.extraText);
	}

	@Test
	public void b_myFundsAreKeptInTheRecordStore() throws Exception {
		// Clearing the list in memory first means the count below can only come from the record
		// store.
		MainCanvas.myFunds.removeAllElements();
		FundScreen.loadRecords();
		assertEquals(1, MainCanvas.myFunds.size());
		String[] entry = (String[]) MainCanvas.myFunds.elementAt(0);
		assertEquals("000001", entry[0]);
		assertEquals("华夏成长", entry[1]);
		// 删除基金 from the menu of my funds; the emptied list is stored too.
		press(LEFT_SOFT);
		press(DOWN);
		// The third menu entry, 删除基金, removes the fund and leaves the screen in state 0; the
		// reload then finds the store empty.
		press(DOWN);
		press(FIRE);
		waitForFundState(0);
		MainCanvas.myFunds.removeAllElements();
		FundScreen.loadRecords();
		assertEquals(0, MainCanvas.myFunds.size());
	}

	/** From state 0: searches 华夏 and waits for the result list. */
	static void search() throws Exception {
		press(FIRE);
		waitFor("the fund form", new Check() {
			public boolean ok() {
				return FormInput.shown();
			}
		});
		FormInput.answer("华夏", "确定");
		press(LEFT_SOFT);
		waitForFundState(1);
	}

	@Test
	public void c_backWhileASearchedQuoteLoadsStopsTheLoading() throws Exception {
		search();
		// FIRE on a result opens its quote; back while it loads must stop the request but stay in
		// state 7.
		press(FIRE);
		waitFor("the quote loading", new Check() {
			public boolean ok() {
				return fund.state == 7 && fund.requestPending;
			}
		});
		press(RIGHT_SOFT);
		waitFor("the quote page with its loading stopped", new Check() {
			public boolean ok() {
				return fund.state == 7 && !fund.requestPending;
			}
		});
		press(RIGHT_SOFT);
		waitForFundState(0);
	}

	@Test
	public void d_optionsThenOkOnANewScreenOpensTheFirstQuote() throws Exception {
		search();
		// The fund is added again, since b deleted it, so the new screen has one entry to open.
		press(LEFT_SOFT);
		press(DOWN);
		press(FIRE);
		waitForFundState(4);
		press(RIGHT_SOFT);
		waitForState(2);
		press(FIRE);
		waitForState(41);
		fund = (FundScreen) canvasField("fundCodeScreen");
		waitForFundState(4);
		// The first tap opens options and the second picks OK before a repaint, opening the first
		// fund's quote.
		doubleTapLeftSoftKey();
		waitFor("the quote of 华夏成长", new Check() {
			public boolean ok() {
				return fund.state == 7 && !fund.requestPending && fund.quoteList.items[0].text.equals("华夏成长");
			}
		});
	}
}
