package unnamed;

import java.util.TimerTask;

public final class ScrollTask extends TimerTask
{
	private final PollTimer state;

	public ScrollTask(PollTimer pt)
	{
		state = pt;
	}

	public final void run()
	{
		if (state.running)
		{
			// Wrap ticks back to zero so the next caption index stays inside items.
			if (state.ticks == state.items.length) state.ticks = 0;
			String cur = state.items[state.ticks % state.items.length];
			
			state.caption = cur;
		}

		// Step counts the requests still to send.
		if (state.step > 0)
		{
			HttpRequest http = new HttpRequest(null, state.caption, Net.connectType, (byte) 5);
			state.manager.enqueue(http);
			state.step = state.step - 1;
			state.ticks = state.ticks + 1;
		}
	}
}
