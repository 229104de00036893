package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/** A busy server answers the login with status 1: the "服务器忙" screen (-11). */
public class ServerBusyTest extends AppHarness {

	@BeforeClass
	public static void start() throws Exception {
		startApp(new String[]{"--busy"});
	}

	@Test
	public void busyServerShowsTheBusyScreen() throws Exception {
		waitForState(4);
		press(FIRE);
		waitForState(-11);
	}
}
