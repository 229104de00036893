package unnamed;

/**
 * One minute sample of the intraday chart. time is HHmm; price and average are in hundredths;
 * changePercent is the change percent in hundredths (shown as 涨幅).
 */
public final class IndicatorValue {
	public int time;

	public int price;

	public int average;

	public long volume;

	public int changePercent;

	public IndicatorValue(int time, int price, int average, long volume, long changePercent) {
		super();
		this.time = time;
		this.price = price;
		this.average = average;
		this.volume = volume;
		this.changePercent = (int) changePercent;
	}
}
