package unnamed;

/**
 * One list row with three text columns. The two-argument constructor leaves extraText null.
 */
public final class ListCell
{

    public String text;
    public String subText;
    public String extraText;

    /** Defaults to white (0xFFFFFF). */
    public int fgColor;

    /** Defaults to white (0xFFFFFF). */
    int bgColor;

    public ListCell(String s, String s1)
    {
        fgColor = 0xffffff;
        bgColor = 0xffffff;
        text = s;
        subText = s1;
    }

    public ListCell(String s, String s1, String s2)
    {
        this(s, s1);
        extraText = s2;
    }

    public final void setColors(int fg, int bg)
    {
        fgColor = fg;
        bgColor = bg;
    }

}
