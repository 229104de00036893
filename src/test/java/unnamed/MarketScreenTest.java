package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 大盘 (state 21) with the server's clock after the close, so the day in the data file is complete:
 * 深证成指 closes at 9294.45 after 9303.94 (stubs/server/quotes.txt).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MarketScreenTest extends AppHarness {

	@BeforeClass
	public static void start() throws Exception {
		startApp(new String[]{"--time", "202612171530"});
		toHome();
		waitFor("the server's clock", new Check() {
			public boolean ok() {
				return MainCanvas.lastUpdateTime != 0;
			}
		});
	}

	static MarketScreen market() throws Exception {
		return (MarketScreen) canvasField("actionPanel");
	}

	static void waitForView(final int mode) throws Exception {
		waitFor("market view " + mode, new Check() {
			public boolean ok() {
				try {
					MarketScreen m = market();
					return m != null && m.viewMode == mode && m.requestThread == null;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	static String cell(QuoteListView table, int row) {
		return table.getItem(row).subText;
	}

	@Test
	public void a_opensAnIndexQuoteFromTheHomeGrid() throws Exception {
		press(FIRE);
		waitForState(21);
		waitForView(0);
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForView(3);
		QuoteListView quote = market().quoteTable;
		assertEquals("深证成指", cell(quote, 0));
		assertEquals("9,294.45", cell(quote, 1));
		assertEquals("-9.49", cell(quote, 3));
		assertEquals("-0.10%", cell(quote, 4));
		assertEquals("9,303.94", cell(quote, 9));
	}

	/** Stepping left at the oldest screenful asks for the bars before the oldest one, until a short batch ends the history. */
	@Test
	public void b_klinePagesToTheEndOfHistory() throws Exception {
		press(LEFT_SOFT);
		waitForView(1);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitForView(7);
		press(LEFT_SOFT);
		waitForView(8);
		press(DOWN);
		press(FIRE);
		waitForView(10);
		for (int i = 0; i < 3; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForView(7);
		final StockChartPanel chart = market().lineChart;
		assertEquals(chart.visibleCount + 1, chart.bars.size());
		// The control menu's 左翻 moves one screen to the left.
		press(RIGHT_SOFT);
		press(DOWN);
		press(DOWN);
		for (int i = 0; i < 8; i++) {
			press(FIRE);
			waitForView(7);
		}
		// 30 days of 4 sixty-minute bars, newest first, each once.
		assertEquals(120, chart.bars.size());
		assertEquals(202612171500L, ((KlinePoint) chart.bars.firstElement()).time);
		assertEquals(((KlinePoint) chart.bars.lastElement()).time, chart.lastTime());
		for (int i = 1; i < chart.bars.size(); i++) {
			assertTrue(((KlinePoint) chart.bars.elementAt(i - 1)).time > ((KlinePoint) chart.bars.elementAt(i)).time);
		}
		assertEquals(119, chart.offset + chart.cursorIndex);
		assertTrue(!chart.atEnd);
		assertNull(market().requestThread);
		press(RIGHT_SOFT);
	}

	/** Up at the top row shows the trading day before the one shown, down at the bottom row the day after. */
	@Test
	public void c_historyStepsToThePreviousAndNextDay() throws Exception {
		press(LEFT_SOFT);
		waitForView(8);
		for (int i = 0; i < 5; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForView(12);
		QuoteListView history = market().historyTable;
		assertEquals("20261217", cell(history, 0));
		assertEquals("9,294.45", cell(history, 4));
		press(UP);
		waitForView(12);
		assertEquals("20261216", cell(history, 0));
		assertEquals("9,303.94", cell(history, 4));
		press(UP);
		waitForView(12);
		assertEquals("20261215", cell(history, 0));
		for (int i = 0; i < 9; i++) {
			press(DOWN);
		}
		waitForView(12);
		assertEquals("20261216", cell(history, 0));
		// A step is asked for once: moving back up inside the table asks for nothing.
		press(UP);
		assertNull(market().requestThread);
		assertEquals("20261216", cell(history, 0));
	}
}
