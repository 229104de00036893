package unnamed;

/**
 * A plain holder of public fields with no checks on any value.
 */
public final class StockRecord {
	public String description;

	public String note;

	public byte kind;

	public byte mode;

	public short ratio;

	public int quota;

	public String source;

	public String ticker;

	public short scale;

	public String[] codes;

	public String code;

	public String remark;

	public String address;

	public long stamp;

	public int serial;

	public int limit;

	public byte status;

	public long span;

	public int index;

	public String name;

	public long elapsed;

	public byte market;

	public String date;

	public String location;

	public long timestamp;

	public int rank;

	public String fullName;

	public byte level;

	public long endTime;

	public int ordinal;

	public short rate;

	public short offset;

	public short weight;

	public int volume;

	public String label;

	public String time;

	public String extra;

	public int digits;

	public int count;

	public int maximum;

	public int units;

	public String keyword;

	public int total;

	public String alias;

	public String quoteCode;

	public long duration;

	public int amount;

	public String comment;

	public int sequence;

	public String detail;

	public String path;

	public String klineCode;

	/**
	 * {"a", "b"} gives "|a|b|", and an empty array gives "|". A null element appears as "null".
	 */
	public static String join(final String[] temp) {
		final StringBuffer buffer = new StringBuffer("|");
		for (int i = 0; i < temp.length; ++i) {
			buffer.append(temp[i] + "|");
		}
		return buffer.toString();
	}
}
