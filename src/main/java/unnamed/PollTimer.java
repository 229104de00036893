/*
 * Holds polling settings: a URL list, a width, height and step, a running flag set to true, and
 * the Net instance obtained at construction; the constructor leaves timer, ticks and url unset.
 */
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

	String url;

	String[] urls;

	public PollTimer(String[] urls, int width, int height, int step) {
		super();
		this.manager = Net.getInstance();
		this.urls = urls;
		this.width = width;
		this.height = height;
		this.running = true;
		this.step = step;
	}
}
