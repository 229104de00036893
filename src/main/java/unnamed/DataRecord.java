package unnamed;

/**
 * A plain holder of public fields with no behaviour, handed to screens by RequestThread.getData.
 * Nothing is set here, so numbers start at zero and arrays and strings at null. Readers must check
 * arrays for null before indexing.
 */
public final class DataRecord
{
  public byte byteField1;

  public byte byteField2;

  public String[] stringArrayField1;
  public byte byteField3;
  public byte byteField4;
  public byte byteField5;
  public byte byteField6;

  public byte byteField7;

  public long longField1;

  public byte byteField8;

  public int intField1;

  public byte byteField9;

  public String[] stringArrayField2;

  public short shortField1;

  public int[] intArrayField1;

  public int[] intArrayField2;

  public long[] longArrayField1;

  public int[] intArrayField3;
  public long[] longArrayField2;

  public short[] shortArrayField1;

  public int[] intArrayField4;

  public byte counter;

  public String stringField1;
  public int intField2;
  public int intField3;
  public long longField2;
  public int intField4;
  public long longField3;
  public short shortField2;
  public int intField5;
  public byte byteField10;
  public int intField6;
  public long longField4;
  public int intField7;
  public int intField8;
  public long longField5;
  public int intField9;
  public short shortField3;
  public int intField10;
  public int intField11;
  public int intField12;
  public int intField13;
  public byte byteField11;
  public int intField14;
  public short shortField4;

  public int[] intArrayField5;
  public int[] intArrayField6;
  public int[] intArrayField7;

  public long[] longArrayField3;
  public long[] longArrayField4;
  public byte byteField12;
  public short shortField5;

  public long[] longArrayField5;
  public int[] intArrayField8;
  public int[] intArrayField9;
  public int[] intArrayField10;
  public int[] intArrayField11;
  public int[] intArrayField12;
  public long[] longArrayField6;

  public byte byteField13;
  public long longField6;
  public int intField15;
  public int intField16;
  public int intField17;
  public int intField18;
  public long longField7;

  public long longField8;
  public int intField19;
  public int intField20;
  public byte byteField14;

  public String stringField2;
  public int intField21;
  public int intField22;

  public int intField23;

  public int intField24;
  public int intField25;
  public int intField26;
  public int intField27;
  public int intField28;
  public int intField29;
  public int intField30;
  public int intField31;
  public int intField32;
  public int intField33;
  public int intField34;
  public int intField35;
  public int intField36;
  public int intField37;
  public int intField38;
  public int intField39;
  public int intField40;
  public int intField41;
  public int intField42;
  public int intField43;
  public int intField44;
  public int intField45;
  public int intField46;
  public int intField47;
  public int intField48;
  public int intField49;

  public int intField50;
  public long longField9;
  public int intField51;
  public short shortField6;
  public byte byteField15;
  public int intField52;
  public short shortField7;
  public int[] intArrayField13;
  public int[] intArrayField14;
  public int[] intArrayField15;

  public long[] longArrayField7;
  public long[] longArrayField8;

  public byte byteField16;
  public short shortField8;

  public long[] longArrayField9;
  public int[] intArrayField16;
  public int[] intArrayField17;
  public int[] intArrayField18;
  public int[] intArrayField19;
  public int[] intArrayField20;
  public long[] longArrayField10;
  public String stringField3;

  /**
   * Unlike the rest, this field is package-private, so only classes in package unnamed can read
   * it.
   */
  short shortField9;
  public short index;
  public String[] stringArrayField3;
  public String[] stringArrayField4;

  public int[] intArrayField21;

  public short[] shortArrayField2;
  public int[] intArrayField22;

  public long[] longArrayField11;

  /**
   * Each row of these tables is its own array, so rows may differ in length or be null.
   */
  public String[][] stringTableField1;

  public int intField53;
  public int intField54;

  public String[][] stringTableField2;
  public String[][] FI;
  public String[][] BI;
  public int intField55;
  public String[][] DI;
  public String[] NI;
  public String[] SI;
  public int intField56;
  public String[] CI;
  public String[] IT;
  public int[] intArrayField23;

}
