package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * 资讯 (state 25): WmlBrowser fetches the stand-in server's pages as stage-10 requests and lays
 * them out with PageParser. The tests build on each other: list, article page 1, pages 2 and 3
 * and back, then the list's 【下页】/【上页】/【返回】 rows by touch; then PageParser's rules and 公告.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewsTest extends AppHarness {

	@BeforeClass
	public static void start() throws Exception {
		startApp(new String[]{"--time", "202612171012"});
	}

	/** WmlBrowser and MainCanvas keep these private; the tests only read them. */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static WmlBrowser browser() throws Exception {
		return (WmlBrowser) field(canvas, "wmlBrowser");
	}

	static String[] lines() throws Exception {
		return (String[]) field(browser(), "items");
	}

	/** Waits until the page's line at index (from the end if negative), without its indent, is text. */
	static void waitForLine(final int index, final String text) throws InterruptedException {
		waitFor("line " + index + " " + text, new Check() {
			public boolean ok() {
				try {
					String[] l = lines();
					return l != null && l.length > Math.abs(index) && text.equals(l[index < 0 ? l.length + index : index].trim());
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	@Test
	public void a_opensTheNewsListAndOneArticle() throws Exception {
		toHome();
		press(LEFT);
		press(FIRE);
		waitForState(25);
		waitForLine(0, "\u25cf\u4e24\u5e02\u9707\u8361\u4e0a\u884c \u6210\u4ea4\u6e29\u548c\u653e\u5927");
		assertEquals("\u3010\u4e0b\u9875\u3011", lines()[5]);
		assertEquals("\u3010\u8fd4\u56de\u3011", lines()[6]);
		press(FIRE);
		waitForLine(1, "\u4e24\u5e02\u9707\u8361\u4e0a\u884c \u6210\u4ea4\u6e29\u548c\u653e\u5927");
		assertEquals("", lines()[0]);
		assertEquals("\u4e0b\u4e00\u9875", lines()[lines().length - 1]);
	}

	/** 下一页 fetches the next href with its &amp; decoded; 上一页 and the back key step back through history. */
	@Test
	public void b_readsTheThreePagesForwardAndBack() throws Exception {
		press(DOWN);
		press(FIRE);
		waitForLine(-1, "\u4e0b\u4e00\u9875");
		waitForLine(2, "\u5173\u6ce8\u4e1a\u7ee9\u786e\u5b9a\u6027\u8f83\u5f3a\u7684\u884c\u4e1a\u9f99\u5934\u3002");
		assertEquals("\u4e0a\u4e00\u9875", lines()[lines().length - 2]);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitForLine(-1, "\u4e0a\u4e00\u9875");
		// Page 3 has exactly as many lines as fit on the screen, which divided by zero in paint.
		assertEquals(BaseListScreen.ROW, lines().length);
		browser().paint(Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight).getGraphics());
		press(DOWN);
		press(FIRE);
		waitForLine(2, "\u5173\u6ce8\u4e1a\u7ee9\u786e\u5b9a\u6027\u8f83\u5f3a\u7684\u884c\u4e1a\u9f99\u5934\u3002");
		press(RIGHT_SOFT);
		waitForLine(-1, "\u4e0b\u4e00\u9875");
		assertEquals("", lines()[lines().length - 2].trim());
		press(RIGHT_SOFT);
		waitForLine(5, "\u3010\u4e0b\u9875\u3011");
	}

	static void tapRow(int row) throws Exception {
		WmlBrowser b = browser();
		canvas.pointerPressed(10, BaseListScreen.listTop + 2 + row * b.rowHeight + b.rowHeight / 2);
		Thread.sleep(300);
	}

	/** 【下页】 is fetched; 【上页】 and 【返回】 step back through history, and at its start to the home grid. */
	@Test
	public void c_listRowsByTouch() throws Exception {
		tapRow(5);
		waitForLine(0, "\u25cf\u5317\u5411\u8d44\u91d1\u8fde\u7eed\u4e09\u65e5\u51c0\u6d41\u5165");
		assertArrayEquals(new String[]{"\u25cf\u5317\u5411\u8d44\u91d1\u8fde\u7eed\u4e09\u65e5\u51c0\u6d41\u5165",
				"\u3010\u4e0a\u9875\u3011", "\u3010\u8fd4\u56de\u3011"}, lines());
		tapRow(1);
		waitForLine(5, "\u3010\u4e0b\u9875\u3011");
		tapRow(6);
		waitForState(2);
	}

	/** A txt page after its three-character tag, as WmlBrowser hands it to PageParser. */
	static PageParser parse(String page) {
		PageParser parser = new PageParser(null);
		parser.html = page;
		parser.textLines = parser.parsePage();
		return parser;
	}

	@Test
	public void d_endClosesTheTextWithoutLinks() throws Exception {
		PageParser p = parse("///\u6807\u9898///\u7532\u4e59\r\n\u4e19\r\n<end>");
		String indent = p.textLines[2].substring(0, p.textLines[2].length() - 2);
		assertArrayEquals(new String[]{"", "\u6807\u9898", indent + "\u7532\u4e59", indent + "\u4e19"}, p.textLines);
		assertEquals(0, p.navFlag);
		assertArrayEquals(new String[]{"0", "0", "0", "0"}, p.lineLinks);
	}

	/** 公告 (home cell 7, state 26): the list of notice.aspx, and a row opens its notice. */
	@Test
	public void e_noticeListOpensANotice() throws Exception {
		press(LEFT);
		press(FIRE);
		waitForState(26);
		waitForLine(0, "\u25cf\u6d66\u53d1\u94f6\u884c\uff1a\u5173\u4e8e\u53ec\u5f00\u80a1\u4e1c\u5927\u4f1a\u7684\u901a\u77e5");
		press(DOWN);
		press(FIRE);
		waitForLine(1, "\u8d35\u5dde\u8305\u53f0\uff1a\u5e74\u5ea6\u5206\u7ea2\u6d3e\u606f\u5b9e\u65bd\u516c\u544a");
	}

	@Test
	public void f_decodeEntitiesMakesTheHrefAUrl() throws Exception {
		assertEquals("http://h/a.aspx?nid=0&p=2", PageParser.decodeEntities("http://h/a.aspx?nid=0&amp;p=2"));
		assertEquals("http://h/a.aspx?k=a+b", PageParser.decodeEntities("http://h/a.aspx?k=a b"));
		assertEquals("http://h/a.wml?x=1%3By=2", PageParser.decodeEntities("http://h/a.wml?x=1;y=2"));
		assertEquals("http://h/a;b?c;d", PageParser.decodeEntities("http://h/a;b?c;d"));
	}
}
