package MilaLia;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ItemList;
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
		MainCanvas screen = canvas;
		MainCanvas current = canvas;
		MilaLiaMIDlet midlet = this;
		MainCanvas target = screen;
		// startApp also runs on every resume. Only the first call wires up the canvas and starts
		// its thread; later calls just mark it visible again.
		if (MainCanvas.instance == null)
		{
			MainCanvas.instance = current;
			target.midlet = midlet;
			target.action = -1;
			target.changeState((byte) 1);
			Display.getDisplay(midlet)
					.setCurrent(MainCanvas.instance);
			target.active = true;
			target.hidden = false;
			target.gameThread = new Thread(MainCanvas.instance);
			target.gameThread.start();
		}
		else
		{
			target.hidden = false;
		}
	}

	protected void pauseApp()
	{
		MainCanvas screen;
		ItemList buffer;
		// Removes from the last index down, so removeAt never shifts an element that is still to
		// be visited.
		for (int i = (buffer = (screen = canvas).buffer).count - 1; i >= 0; i--)
		{
			buffer.removeAt(i);
		}
		screen.hidden = true;
	}

	protected void destroyApp(boolean unconditional)
	{
		MainCanvas screen;
		(screen = canvas).active = false;
	}
}
