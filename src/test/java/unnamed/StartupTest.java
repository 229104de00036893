package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start-up: title, connect notice (4), sync with the server (-10), home grid (2) with the server's clock. */
public class StartupTest extends AppHarness {

	@BeforeClass
	public static void start() throws Exception {
		startApp(new String[]{"--time", "202612171012"});
	}

	@Test
	public void startsThroughTheConnectNoticeToTheHomeGrid() throws Exception {
		waitForState(4);
		press(FIRE);
		waitForState(2);
		waitFor("the server's clock in the top bar", new Check() {
			public boolean ok() {
				return MainCanvas.clockText.startsWith("10:1");
			}
		});
	}
}
