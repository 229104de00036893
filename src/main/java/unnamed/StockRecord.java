/*
 * Carries request and response values as public fields with no logic of their own; the fields
 * start at zero or null, and join is the only method.
 */
package unnamed;

public final class StockRecord {
	public String hkCode;

	public String fundCode;

	public byte fontStyle;

	public byte klinePeriod;

	public short sortCode;

	public int fundCount;

	public String fundKeyword;

	public String minuteCode;

	public short rowCount;

	public String[] codes;

	public String code;

	public String remark;

	public String hkCodes;

	public long trendTime;

	public int minuteCount;

	public int hkCount;

	public byte indexKlinePeriod;

	public long klineTime;

	public int trendCount;

	public String name;

	public long indexKlineTime;

	public byte colorMode;

	public String userName;

	public String hkKeyword;

	public long minuteTime;

	public int indexKlineCount;

	public String indexCode;

	public byte historyDirection;

	public long endTime;

	public int klineCount;

	public short category;

	public short offset;

	public short weight;

	public int listVersion;

	public String historyCode;

	public String password;

	public String forexCodes;

	public int errorCode;

	public int count;

	public int hkSortIndex;

	public int forexCount;

	public String keyword;

	public int total;

	public String trendCode;

	public String quoteCode;

	public long historyTime;

	public int amount;

	public String fundCodes;

	public int choice;

	public String forexKeyword;

	public String feedback;

	public String klineCode;

	/**
	 * Wraps every element in '|' separators: {"a", "b"} gives "|a|b|", an empty array gives "|",
	 * and a null element appears as "null".
	 */
	public static String join(final String[] temp) {
		// Starting with '|' puts every element, the first included, between two separators.
		final StringBuffer buffer = new StringBuffer("|");
		for (int i = 0; i < temp.length; ++i) {
			buffer.append(temp[i] + "|");
		}
		return buffer.toString();
	}
}
