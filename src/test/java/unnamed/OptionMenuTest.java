package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import MilaLia.MilaLiaMIDlet;

/**
 * The option menu (5) from the home grid's left soft key: feedback (TextBox, stage 40, thank-you
 * page 50), help (29) and settings (28, saved in CONFIG_DB); and the trade survey (home cell 6,
 * state 24, stage 41). What the server received is read from its log.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OptionMenuTest extends AppHarness {

	static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

	@BeforeClass
	public static void start() throws Exception {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				console.write(b);
				synchronized (serverLog) {
					serverLog.write(b);
				}
			}
		}, true, "UTF-8"));
		startApp(new String[]{"--time", "202612171012"});
		toHome();
	}

	static String log() throws Exception {
		synchronized (serverLog) {
			return serverLog.toString("UTF-8");
		}
	}

	static void waitForLog(final String text) throws Exception {
		waitFor("\"" + text + "\" in the server's log", new Check() {
			public boolean ok() {
				try {
					return log().contains(text);
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	/** Opens 建议反馈 from the home grid, types the text and chooses 提交建议, as the phone's soft key does. */
	static void submitFeedback(String text) throws Exception {
		press(LEFT_SOFT);
		waitForState(5);
		press(FIRE);
		final Display display = Display.getDisplay(MilaLiaMIDlet.instance);
		waitFor("the feedback text box", new Check() {
			public boolean ok() {
				return display.getCurrent() instanceof TextBox;
			}
		});
		FormInput.answer(text, "提交建议");
	}

	@Test
	public void a_feedbackIsSentAndThanked() throws Exception {
		submitFeedback("行情刷新 please");
		waitForState(50);
		waitForLog("feedback: 行情刷新 please");
		press(RIGHT_SOFT);
		waitForState(2);
	}

	@Test
	public void b_emptyFeedbackIsThankedWithoutSending() throws Exception {
		int before = log().length();
		submitFeedback("");
		waitForState(50);
		Thread.sleep(500);
		assertFalse(log().substring(before).contains("stage 40"));
		press(RIGHT_SOFT);
		waitForState(2);
	}

	@Test
	public void c_settingsAreSavedAndReloaded() throws Exception {
		press(LEFT_SOFT);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		waitForState(28);
		press(FIRE);         // cmnet接入
		press(DOWN);
		press(DOWN);
		press(FIRE);         // 关闭实时数据
		press(LEFT_SOFT);    // the save menu
		press(FIRE);         // 保存设置
		waitForState(5);
		assertEquals(1, SettingsMenu.modeFlag);
		assertEquals(1, SettingsMenu.realtimeFlag);
		// What the MIDlet reads at its next start.
		SettingsMenu.modeFlag = 0;
		SettingsMenu.realtimeFlag = 0;
		SettingsMenu.loadConfig();
		assertEquals(1, SettingsMenu.modeFlag);
		assertEquals(1, SettingsMenu.realtimeFlag);
		press(RIGHT_SOFT);
		waitForState(2);
	}

	@Test
	public void d_tradeSurveySendsTheChoice() throws Exception {
		press(UP);           // from 大盘 up to 交易
		press(FIRE);
		waitForState(24);
		press(RIGHT);        // 不愿意
		press(LEFT_SOFT);    // 确定
		waitForLog("trade survey choice: 1");
		press(RIGHT_SOFT);   // 返回主界面
		waitForState(2);
	}

	/** 帮助 (29): 操作指南 opens the list of the features' pages, the other three entries their own page; 关于 names the app and its version. */
	@Test
	public void e_helpEntriesOpenTheirPages() throws Exception {
		press(LEFT_SOFT);
		waitForState(5);
		press(DOWN);
		press(FIRE);
		waitForState(29);
		press(FIRE);         // 操作指南: the list of features, whose first entry opens its page
		press(FIRE);
		waitForState(3);
		press(RIGHT_SOFT);
		waitForState(29);
		press(RIGHT_SOFT);
		for (int entry = 1; entry < 4; entry++) {
			for (int i = 0; i < entry; i++) {
				press(DOWN);
			}
			press(FIRE);
			waitForState(3);
			if (entry < 3) {
				press(RIGHT_SOFT);
				waitForState(29);
			}
		}
		String[] about = ((String[][]) canvasField("helpPages"))[0];
		assertEquals("\u8f6f\u4ef6\u540d\u79f0\uff1aGG \u8d22\u795e\u7237", about[1]);
		assertEquals("\u8f6f\u4ef6\u7248\u672c\uff1a1.1 ", about[2]);
	}
}
