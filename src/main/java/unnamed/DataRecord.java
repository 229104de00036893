/*
 * Holds the fields decoded from server replies as plain public members with no methods. Every
 * number starts at 0, every flag at false and every array or string at null until a reader assigns
 * it, so a consumer must check an array for null before indexing it.
 */
package unnamed;

public final class DataRecord
{
  // Each stage fills its own group (RequestThread.readStageN, applyStageN, Net.handleResult).
  // A name read by several stages is one field: status (stages 0, 1, 11), prices (1, 11), the
  // quote fields shared by stages 3 and 7, the kline fields (5, 9), resultCount (12-21) and
  // quoteFields (18, 20, 21).
  public byte status;

  public byte state;

  public String[] servers;
  public byte serverVersion;
  public byte updateFlag;
  /**
   * serverCount, like the other byte counts and status codes here, is signed, so a value above 127
   * reads as negative.
   */
  public byte serverCount;
  public byte noticeFlag;

  public byte noticeCount;

  public long serverTime;

  public byte colorMode;

  public int errorCode;

  public byte fontStyle;

  public String[] notices;

  public short stockCount;

  /**
   * The plain arrays from prices to amplitudes are independent references; nothing in this class
   * ties their lengths to stockCount or to each other.
   */
  public int[] prices;

  public int[] changePercents;

  public long[] volumes;

  public int[] currentHands;
  public long[] amounts;

  public short[] volumeRatios;

  public int[] amplitudes;

  public byte addStatus;

  /**
   * Each add* scalar has the same type as one element of its matching array above (int, long or
   * short), so an added row lines up element for element with those arrays.
   */
  public String addName;
  public int addPrice;
  public int addChangePercent;
  public long addVolume;
  public int addCurrentHand;
  public long addAmount;
  public short addVolumeRatio;
  public int addAmplitude;
  public byte quoteStatus;
  public int latestPrice;
  public long turnover;
  public int change;
  public int changePercent;
  public long totalVolume;
  public int amplitude;
  /**
   * volumeRatio is an int here, whereas volumeRatios and addVolumeRatio are short.
   */
  public int volumeRatio;
  public int openPrice;
  public int prevClose;
  public int highPrice;
  public int lowPrice;
  public byte minuteStatus;
  public int minutePrevClose;
  public short minuteCount;

  public int[] minuteTimes;
  public int[] minutePrices;
  public int[] minuteAverages;

  public long[] minuteVolumes;
  public long[] minuteAmounts;
  public byte klineStatus;
  public short klineCount;

  /**
   * The kline arrays store times as long and volumes as int, the reverse of the minute arrays
   * above.
   */
  public long[] klineTimes;
  public int[] klineOpens;
  public int[] klineHighs;
  public int[] klineLows;
  public int[] klineCloses;
  public int[] klineVolumes;
  public long[] klineAmounts;

  public byte historyStatus;
  public long historyTime;
  public int historyOpen;
  public int historyHigh;
  public int historyLow;
  public int historyClose;
  public long historyVolume;

  public long historyAmount;
  public int historyChange;
  public int historyChangePercent;

  public String stockName;
  public int lastPrice;
  public int avgPrice;

  /**
   * The ten depth levels are flat int pairs of price and volume from sell5 down to buy5, with no
   * array, so each one must be read by name.
   */
  public int sell5Price;
  public int sell5Volume;
  public int sell4Price;
  public int sell4Volume;
  public int sell3Price;
  public int sell3Volume;
  public int sell2Price;
  public int sell2Volume;
  public int sell1Price;
  public int sell1Volume;
  public int buy1Price;
  public int buy1Volume;
  public int buy2Price;
  public int buy2Volume;
  public int buy3Price;
  public int buy3Volume;
  public int buy4Price;
  public int buy4Volume;
  public int buy5Price;
  public int buy5Volume;
  public int changeAmount;
  public int currentHand;
  public int totalHand;

  public byte trendStatus;
  public int trendBase;
  public short trendCount;
  public int[] trendTimes;
  public int[] trendPrices;
  public int[] trendAverages;

  public long[] trendHands;
  public long[] trendAmounts;

  public String pageText;

  public short recordCount;
  public String[] stockCodes;
  public String[] stockNames;

  public short[] ratioValues;
  public int[] rankValues;

  public long[] amountValues;

  public String[][] results;

  /**
   * resultCount is stored apart from the array lengths, so it need not match them.
   */
  public int resultCount;

  public String[][] searchResults;
  public String[][] quoteRows;
  public String[][] detailFields;
  public String[][] matches;
  public String[] navValues;
  public String[] quoteFields;
  public String[] resultNames;
  public int[] indexValues;

}
