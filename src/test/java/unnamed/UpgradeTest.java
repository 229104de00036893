package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** A login reply that offers an update: the update screen (-12); 确定 hands its URL to the phone and ends the MIDlet. */
public class UpgradeTest extends AppHarness {

	static String handedToThePhone;

	@BeforeClass
	public static void start() throws Exception {
		// The headless emulator tells what platformRequest asked the phone to open as a message.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable e) {
				handedToThePhone = text;
			}
		});
		startApp(new String[]{"--upgrade"});
	}

	@Test
	public void okHandsTheDownloadUrlToThePhoneAndEnds() throws Exception {
		waitForState(4);
		press(FIRE);
		waitForState(-12);
		press(LEFT_SOFT);
		waitFor("the MIDlet's end", new Check() {
			public boolean ok() {
				return !canvas.loopThread.isAlive();
			}
		});
		waitFor("the request to the phone", new Check() {
			public boolean ok() {
				return handedToThePhone != null;
			}
		});
		assertEquals("MIDlet requests that the device handle the following URL: http://quotes.example/download/milalia.jad", handedToThePhone);
	}
}
