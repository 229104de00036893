package unnamed;

import javax.microedition.lcdui.Font;

public final class TextWrapper
{

    /**
     * Splits text into lines that fit: the first line may be wrapWidth pixels wide and every later
     * line finalWidth. A width of zero or less returns the text unsplit, and so does a single line
     * that already fits.
     */
    public static String[] wrapText(String text, Font font, int wrapWidth, int finalWidth)
    {
        if (wrapWidth <= 0 || finalWidth <= 0)
        {
            return new String[] {
               text
            };
        }
        boolean hasNewline = text.indexOf('\n') != -1;
        int strw = font.stringWidth(text);
        if (strw <= wrapWidth && !hasNewline)
        {
            return new String[] {
       text
            };
        }
        ItemList list = new ItemList();
        if (!hasNewline)
        {
		    wrapLine(text, font, wrapWidth, finalWidth, list);
        }
        else
        {
            char chars[] = text.toCharArray();
            int last = 0;
            char c = '\u0020';
            for(int i = 0; i < chars.length; i++)
            {
                c = chars[i];
                if (c == '\n' || i == chars.length - 1)
                {
                    String line = null;
                    if (i == chars.length - 1 && c != '\n')
                        line = new String(chars, last, i + 1 - last);
                    else
                        line = new String(chars, last, i - last);
                    int lw = font.stringWidth(line);
                    if (lw <= wrapWidth)
                    {
                        list.add(line);
                    } else
                    {
				        wrapLine(line, font, wrapWidth, finalWidth, list);
                    }
                    last = i + 1;
                    // Every line after the first uses finalWidth.
                    wrapWidth = finalWidth;
                }
            }

            // Text ending in a newline gets an empty last line.
            if (c == '\n')
            {
                list.add("");
            }
        }
        String wrappedText[] = new String[list.count];
        System.arraycopy(list.items, 0, wrappedText, 0, list.count);
        return wrappedText;
    }

    /**
     * Appends the pieces of one line to list, breaking after the last space or tab seen; if there
     * is none, the word itself is cut. Width is summed per character with charWidth.
     */
    private static void wrapLine(String text, Font font, int wrapWidth, int finalWidth, ItemList list)
    {
        char chars[] = text.toCharArray();
        int lastSpaceChar = -1;
        int last = 0;
        int spaceWidth = 0;
        int sumWidth = 0;
        for(int i = 0; i < chars.length; i++)
        {
            char c = chars[i];
            sumWidth += font.charWidth(c);
            if (c == '\n')
            {
                list.add(new String(chars, last, i - last));
                lastSpaceChar = -1;
                last = i + 1;
                i = last;
                sumWidth = 0;
                wrapWidth = finalWidth;
            } else
            if (sumWidth >= wrapWidth && i > 0)
            {
                if (lastSpaceChar == -1)
                {
                    list.add(new String(chars, last, --i - last));
                    last = i;
                    sumWidth = 0;
                } else
                {
                    // Keeps only the width of the characters after the space, since they move to
                    // the next line.
                    sumWidth -= spaceWidth;
                    list.add(new String(chars, last, lastSpaceChar - last));
                    last = lastSpaceChar + 1;
                    lastSpaceChar = -1;
                }
                wrapWidth = finalWidth;
            } else
            if (c == ' ' || c == '\t')
            {
                lastSpaceChar = i;
                spaceWidth = sumWidth;
            }
        }

        // Whatever remains is always added as the last piece, even an empty string.
        list.add(new String(chars, last, chars.length - last));
    }

    /**
     * Return the first string between two given substrings.  For example,
     * given the string "special" as the first parameter and the strings
     * "sp" and "al" as the second and third parameters, this will return "eci".
     *
     * @param string The string to search for substring
     * @param startStr The left substring, must be found.
     * @param endStr The right substring; if it is not found, the rest of the string is taken.
     * @return The first string between the two substrings, or else the empty string (""), if the left substring was not found.
     */
    public static String substringBetween(String string, String startStr, String endStr)
    {
        int first = string.indexOf(startStr);
        if (first == -1)
            return "";
        // The end search starts one character past startStr, so an endStr directly after startStr
        // is not matched. For "special" with "sp" and "al", the search begins at index 3.
        int last = string.indexOf(endStr, first + startStr.length() + 1);
        if (last == -1) last = string.length();
        String substring = string.substring(first + startStr.length(), last);
        return substring;
    }

}
