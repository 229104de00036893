package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 排行 (state 23): a market ranked by 涨幅 against the data file, then a row opens its stock (22)
 * and back returns to the kept list. The server's clock is after the close, so each price is the
 * last close of the data file.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RankingTest extends AppHarness {

	static StockListScreen list;

	@BeforeClass
	public static void start() throws Exception {
		startApp(new String[]{"--time", "202612171530"});
		toHome();
	}

	/** Change of the last close against the one before, per Shanghai A code of the data file. */
	static Map<String, Double> shanghaiAChanges() throws Exception {
		Map<String, Double> changes = new HashMap<String, Double>();
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream("stubs/server/quotes.txt"), "UTF-8"));
		for (String line; (line = r.readLine()) != null; ) {
			String[] p = line.split("\\|");
			if (p[0].equals("A") && p[1].startsWith("6")) {
				String[] v = p[4].trim().split("\\s+");
				double close = Double.parseDouble(v[v.length - 1]), prev = Double.parseDouble(v[v.length - 2]);
				changes.put(p[1], (close - prev) / prev);
			}
		}
		r.close();
		return changes;
	}

	@Test
	public void a_ranksShanghaiAByRise() throws Exception {
		press(DOWN);
		press(FIRE);
		waitForState(23);
		list = (StockListScreen) canvasField("rankingScreen");
		press(DOWN);
		press(FIRE);
		press(FIRE);
		waitFor("the ranking table", new Check() {
			public boolean ok() {
				return list.viewMode == 1;
			}
		});
		Map<String, Double> changes = shanghaiAChanges();
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < list.codes.length && list.codes[i] != null; i++) {
			shown.add(list.codes[i]);
			if (i > 0) {
				assertTrue(list.codes[i - 1] + " before " + list.codes[i], changes.get(list.codes[i - 1]) >= changes.get(list.codes[i]));
			}
		}
		assertEquals(changes.keySet(), shown);
	}

	@Test
	public void b_aRowOpensItsStockAndBackKeepsTheList() throws Exception {
		// A row past the rows the server sent holds no stock and opens nothing.
		press(RIGHT);
		press(FIRE);
		assertEquals(23, MainCanvas.currentState);
		press(LEFT);
		press(DOWN);
		press(DOWN);
		final String code = list.codes[2];
		press(FIRE);
		waitForState(22);
		final WatchlistScreen stock = (WatchlistScreen) canvasField("watchlistScreen");
		assertEquals(code, stock.stockPair[1]);
		waitFor("the stock's quote", new Check() {
			public boolean ok() {
				return stock.viewMode == 5;
			}
		});
		press(RIGHT_SOFT);
		waitForState(23);
		assertSame(list, canvasField("rankingScreen"));
		assertEquals(1, list.viewMode);
		assertEquals(2, list.table.getAbsoluteIndex());
	}

	static void waitForPage(final WatchlistScreen stock, final int mode) throws InterruptedException {
		waitFor("stock page " + mode, new Check() {
			public boolean ok() {
				return stock.viewMode == mode && stock.requestThread == null;
			}
		});
	}

	/** Back from a page goes to the page shown before it, also after an earlier back. */
	@Test
	public void c_backStepsToThePageShownBefore() throws Exception {
		press(FIRE);
		waitForState(22);
		final WatchlistScreen stock = (WatchlistScreen) canvasField("watchlistScreen");
		waitForPage(stock, 5);
		// 选项, 个股分时, then back to the quote
		press(LEFT_SOFT);
		for (int i = 0; i < 3; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForPage(stock, 7);
		press(RIGHT_SOFT);
		waitForPage(stock, 5);
		// 选项, 个股K线, then 选项, 分时
		press(LEFT_SOFT);
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForPage(stock, 9);
		press(LEFT_SOFT);
		for (int i = 0; i < 3; i++) {
			press(DOWN);
		}
		press(FIRE);
		waitForPage(stock, 7);
		press(RIGHT_SOFT);
		waitForPage(stock, 9);
	}
}
