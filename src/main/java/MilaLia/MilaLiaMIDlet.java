/*
 * Runs the app's lifecycle around one MainCanvas created in the constructor. The first startApp
 * publishes it as MainCanvas.instance, shows it and starts its loop thread. Later starts only
 * unhide it, pauseApp empties its key queue and hides it, and destroyApp clears its active flag.
 */
package MilaLia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class MilaLiaMIDlet extends MIDlet
{
	private MainCanvas canvas = null;
	public static MilaLiaMIDlet instance;

	public MilaLiaMIDlet()
	{

		instance = this;

		if (canvas == null)
		{
			canvas = new MainCanvas();
		}
	}

	protected void startApp()
	{
		if (MainCanvas.instance == null)
		{
			MainCanvas.instance = canvas;
			canvas.midlet = this;
			canvas.action = -1;
			canvas.changeState((byte) 1);
			Display.getDisplay(this)
					.setCurrent(MainCanvas.instance);
			canvas.active = true;
			canvas.hidden = false;
			canvas.loopThread = new Thread(MainCanvas.instance);
			canvas.loopThread.start();
		}
		else
		{
			canvas.hidden = false;
		}
	}

	protected void pauseApp()
	{
		// Walking down from the last index keeps the indices still to be removed valid as the
		// count drops.
		for (int i = canvas.keyQueue.count - 1; i >= 0; i--)
		{
			canvas.keyQueue.removeAt(i);
		}
		canvas.hidden = true;
	}

	protected void destroyApp(boolean unconditional)
	{
		canvas.active = false;
	}
}
