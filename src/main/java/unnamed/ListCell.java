/*
 * Holds the three texts and two colors for one row of a list. The three-argument constructor
 * chains to the two-argument one, so every cell starts with white colors.
 */
package unnamed;

public final class ListCell
{

    public String text;
    public String subText;
    public String extraText;

    /** Defaults to white (0xFFFFFF). */
    public int fgColor;

    /** Defaults to white (0xFFFFFF). */
    int extraColor;

    public ListCell(String label, String value)
    {
        fgColor = 0xffffff;
        extraColor = 0xffffff;
        text = label;
        subText = value;
    }

    public ListCell(String label, String value, String extra)
    {
        this(label, value);
        extraText = extra;
    }

    public final void setColors(int fg, int extra)
    {
        fgColor = fg;
        extraColor = extra;
    }

}
