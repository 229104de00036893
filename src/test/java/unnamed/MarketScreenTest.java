package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import server.QuoteServer;

/**
 * 大盘 (state 21) with the server's clock after the close, so the day in the data file is complete:
 * 深证成指 closes at 9294.45 after 9303.94 (stubs/server/quotes.txt). The last cases open stocks
 * through its 个股查询 form (#), which shows them in 自选股 (state 22).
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
		return (MarketScreen) canvasField("marketScreen");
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

	/** A private field of a chart (its scale and averages). */
	static Object field(Object chart, String name) throws Exception {
		Field f = chart.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(chart);
	}

	/** A screen-sized image to paint a chart on, where the canvas would swallow what the paint throws. */
	static Graphics offscreen() {
		return Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics();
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

	/** 上证指数 trades 300 to 420 million lots a day (quotes.txt): the ten-day volume average is still the mean of ten days. */
	@Test
	public void d_dailyVolumeAverageOfLargeVolumes() throws Exception {
		press(RIGHT_SOFT);
		waitForView(0);
		// 上证指数 opens on the tab last used, 大盘历史
		press(FIRE);
		waitForView(12);
		press(LEFT_SOFT);
		waitForView(1);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitForView(7);
		// 大盘周期, 5 日线
		press(LEFT_SOFT);
		waitForView(8);
		press(DOWN);
		press(FIRE);
		waitForView(10);
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForView(7);
		StockChartPanel chart = market().lineChart;
		long sum = 0;
		for (int i = 0; i < 10; i++) {
			sum += ((KlinePoint) chart.bars.elementAt(i)).volume;
		}
		assertEquals(sum / 10, ((long[]) field(chart, "secondarySeries"))[0]);
	}

	/** At 10:01 (a second stand-in server with that clock, the proxy pointed at it) the minute line ends early: each touch along the plot selects a minute that has a record. */
	@Test
	public void e_aTouchAlongAMorningsMinuteChartSelectsARecord() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int morningPort = free.getLocalPort();
		free.close();
		QuoteServer morning = QuoteServer.start(new String[]{"--port", String.valueOf(morningPort), "--time", "202612171001"});
		System.setProperty("http.proxyPort", String.valueOf(morningPort));
		try {
			press(LEFT_SOFT);
			waitForView(8);
			for (int i = 0; i < 3; i++) {
				press(DOWN);
			}
			press(FIRE);
			waitForView(5);
			for (int x = 8; x < MainCanvas.screenWidth - 7; x++) {
				canvas.pointerPressed(x, BaseListScreen.topMargin + BaseListScreen.listHeight / 2);
				market().minuteChart.paint(offscreen());
			}
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(port));
			morning.stop();
		}
	}

	/** 工商银行 rose through the month, so after 放大 the oldest bars shown average older, lower closes: the price panel reaches down to all three averages. */
	@Test
	public void f_zoomedKlineKeepsTheAveragesInThePricePanel() throws Exception {
		press('#');
		FormInput.answer("601398", "确定");
		waitForState(22);
		press(LEFT_SOFT);
		WatchlistTest.waitForMode(2);
		// 选项, 个股K线
		press(LEFT_SOFT);
		WatchlistTest.waitForMode(30);
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		WatchlistTest.waitForMode(9);
		final StockChartPanel chart = WatchlistTest.screen().klineChart;
		// the chart menu's 放大
		press(RIGHT_SOFT);
		press(FIRE);
		waitFor("放大", new Check() {
			public boolean ok() {
				return chart.visibleCount < chart.bars.size();
			}
		});
		int bottom = (Integer) field(chart, "maxPrice") - (Integer) field(chart, "priceRange");
		for (String average : new String[]{"ma5", "ma10", "ma20"}) {
			int[] values = (int[]) field(chart, average);
			for (int i = 0; i < chart.visibleCount; i++) {
				assertTrue(average + " of bar " + i, values[chart.offset + i] >= bottom);
			}
		}
	}

	/** 申城B股 came to the market on the server's day, at a price whose day range rounds to nothing: one flat bar. */
	@Test
	public void g_aSingleFlatBarIsDrawn() throws Exception {
		// 查看其他个股
		press(LEFT_SOFT);
		WatchlistTest.waitForMode(10);
		for (int i = 0; i < 6; i++) {
			press(DOWN);
		}
		press(FIRE);
		WatchlistTest.waitForMode(1);
		press(FIRE);
		FormInput.answer("900958", "确定");
		press(LEFT_SOFT);
		WatchlistTest.waitForMode(2);
		press(LEFT_SOFT);
		WatchlistTest.waitForMode(30);
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		WatchlistTest.waitForMode(9);
		assertEquals(1, WatchlistTest.screen().klineChart.bars.size());
		WatchlistTest.screen().klineChart.paint(offscreen());
	}

	/** The same bar under MACD, where DIF and DEA are both 0. */
	@Test
	public void h_macdOfASingleBarIsDrawn() throws Exception {
		// 技术指标, 2 MACD
		press(LEFT_SOFT);
		WatchlistTest.waitForMode(10);
		press(FIRE);
		WatchlistTest.waitForMode(13);
		press(DOWN);
		press(FIRE);
		WatchlistTest.waitForMode(9);
		WatchlistTest.screen().klineChart.paint(offscreen());
	}
}
