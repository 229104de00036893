package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start-up with the server down: the network-error screen, and 重试 once the server is up. */
public class NetErrorTest extends AppHarness {

	@BeforeClass
	public static void start() throws Exception {
		startApp(null);
	}

	@Test
	public void retryReachesTheHomeGridOnceTheServerIsUp() throws Exception {
		waitForState(4);
		press(FIRE);
		waitFor("the network-error screen", new Check() {
			public boolean ok() {
				return MainCanvas.netErrorShown && MainCanvas.netErrorScreen != null;
			}
		});
		startServer(new String[0]);
		press(LEFT_SOFT);
		waitForState(2);
	}
}
