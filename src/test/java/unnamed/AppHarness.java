package unnamed;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.microemu.app.Headless;

import MilaLia.MilaLiaMIDlet;

import server.QuoteServer;

/**
 * Starts the app as README's start command does: the stand-in server on a free port, the proxy
 * setting pointing at it, then MicroEmulator (headless) running MilaLiaMIDlet. Each test class runs
 * in its own JVM (surefire reuseForks=false), so one app per class.
 */
public abstract class AppHarness {
	static QuoteServer server;
	static int port;
	static MainCanvas canvas;

	/** Starts the server with these options (null: leave it down), then the MIDlet, and waits for its canvas. */
	static void startApp(String[] serverOptions) throws Exception {
		ServerSocket free = new ServerSocket(0);
		port = free.getLocalPort();
		free.close();
		if (serverOptions != null) {
			startServer(serverOptions);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("java.awt.headless", "true");
		Thread emulator = new Thread(new Runnable() {
			public void run() {
				Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system", "MilaLia.MilaLiaMIDlet"});
			}
		});
		emulator.setDaemon(true);
		emulator.start();
		// MainCanvas is first touched only once the emulator has built the MIDlet, so that its class
		// initialisation runs on a device that is set up.
		waitFor("the MIDlet", new Check() {
			public boolean ok() {
				return MilaLiaMIDlet.instance != null;
			}
		});
		waitFor("the canvas", new Check() {
			public boolean ok() {
				return MainCanvas.instance != null;
			}
		});
		canvas = MainCanvas.instance;
	}

	static void startServer(String[] options) throws Exception {
		String[] args = new String[options.length + 2];
		args[0] = "--port";
		args[1] = String.valueOf(port);
		System.arraycopy(options, 0, args, 2, options.length);
		server = QuoteServer.start(args);
	}

	interface Check {
		boolean ok();
	}

	static void waitFor(String what, Check check) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (state " + MainCanvas.currentState + ")");
			}
			Thread.sleep(50);
		}
	}

	static void waitForState(final int state) throws InterruptedException {
		waitFor("state " + state, new Check() {
			public boolean ok() {
				return MainCanvas.currentState == state;
			}
		});
	}

	/** One key press and release, as the phone's keypad sends them, then time for the loop to take it. */
	static void press(int keyCode) throws InterruptedException {
		canvas.keyPressed(keyCode);
		Thread.sleep(100);
		canvas.keyReleased(keyCode);
		Thread.sleep(300);
	}

	/** Two quick taps on the left soft key: the second one lands before the next repaint. */
	static void doubleTapLeftSoftKey() {
		int y = MainCanvas.screenHeight - 1 - BaseListScreen.fontHeight / 2;
		canvas.pointerPressed(8, y);
		canvas.pointerPressed(8, y);
	}

	/** A private field of the canvas (the screen objects it holds). */
	static Object canvasField(String name) throws Exception {
		Field f = MainCanvas.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas);
	}

	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** From start-up to the home grid (state 2). */
	static void toHome() throws InterruptedException {
		waitForState(4);
		press(FIRE);
		waitForState(2);
	}
}
