package unnamed;

/**
 * One K-line bar. time is yyyyMMddHHmm; prices are in hundredths; changePct is the change percent
 * in hundredths (shown as 涨幅).
 */
public final class KlinePoint {
	public long time;

	public int open;

	public int high;

	public int low;

	public int close;

	public long volume;

	public int changePct;

	public KlinePoint(long time, int open, int high, int low, int close, long volume, long changePct) {
		super();
		this.time = time;
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.volume = volume;
		this.changePct = (int) changePct;
	}

	/**
	 * The top of the candle body: the higher of open and close.
	 */
	public final int bodyPrice() {
		return open > close ? open : close;
	}

	public final boolean isRising() {
		return close > open;
	}
}
