package unnamed;

import java.util.Timer;

public final class PollTimer {
	public Timer timer;

	int ticks;

	public int width;

	public int height;

	int step;

	boolean running;

	Net manager;

	String caption;

	String[] items;

	/**
	 * Starts marked running; no Timer is created here.
	 */
	public PollTimer(String[] items, int width, int height, int step) {
		super();
		this.manager = Net.getInstance();
		this.items = items;
		this.width = width;
		this.height = height;
		this.running = true;
		this.step = step;
	}
}
