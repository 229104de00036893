/*
 * Formats labelled debug and error lines. create calls the private constructor, which stores the
 * label in text, and debug and error each build a prefix, the label and the message in a local
 * buffer that nothing keeps.
 */
package unnamed;

import javax.microedition.lcdui.Form;

public final class DebugLog
{
  public StringBuffer text;

  private static int debugInstanceCount = 0;

  private static int errorCount = 0;

  private static StringBuffer debugText = new StringBuffer();

  static
  {
    new Form("Debug");
  }

  private DebugLog(String title)
  {
    // text has no initializer, so this branch always runs.
    if (this.text == null)
    {
      this.text = new StringBuffer();
    }

    this.text.append(title);
  }

  public static DebugLog create(String startText)
  {
    return new DebugLog(startText);

  }

  public final void debug(Object o)
  {
  	StringBuffer sb = new StringBuffer();
  	sb.append("Debug: <").append(this.text.toString()).append(">: ").append(o).toString();
  }

  public final void error(Exception ex, Object o)
  {
	StringBuffer sb = new StringBuffer();
	sb.append("Error: <").append(this.text.toString()).append(">: ").append(o).toString();
   }

}
