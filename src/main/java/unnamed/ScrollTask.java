/*
 * Each timer run, while pollTimer is running, sets its url to the next entry of urls in rotation;
 * while step is positive it enqueues an HttpRequest for that url, spends one step and advances
 * ticks.
 */
package unnamed;

import java.util.TimerTask;

public final class ScrollTask extends TimerTask
{
	private final PollTimer pollTimer;

	public ScrollTask(PollTimer pt)
	{
		pollTimer = pt;
	}

	public final void run()
	{
		if (pollTimer.running)
		{
			// Wrap ticks back to zero so the next url index stays inside urls.
			if (pollTimer.ticks == pollTimer.urls.length) pollTimer.ticks = 0;
			String cur = pollTimer.urls[pollTimer.ticks % pollTimer.urls.length];
			
			pollTimer.url = cur;
		}

		if (pollTimer.step > 0)
		{
			HttpRequest http = new HttpRequest(null, pollTimer.url, Net.connectType, (byte) 5);
			pollTimer.manager.enqueue(http);
			pollTimer.step = pollTimer.step - 1;
			pollTimer.ticks = pollTimer.ticks + 1;
		}
	}
}
