/*
 * Turns page text held in html into screen lines. parsePage first cuts an optional header, ended
 * by the second "///", into fixed-length lines. It then wraps the body by pixel width and by
 * paragraph breaks until it reaches an <end>, <prev> or <next> tag, and appends labels for the nav
 * links it finds. It returns the lines and leaves lineTypes, lineLinks, navType and navFlag
 * describing them, so html must be set between the constructor and the call.
 */
package unnamed;

import java.util.Vector;

public final class PageParser
{
   public byte navFlag = 0;
   public byte navType = 0;
   /**
    * Static, so each new instance overwrites it for every other instance.
    */
   private static int charsPerLine = 0;
   public String html = null;
   public String[] textLines;
   public String[] extraLines;
   public byte[] lineTypes;
   public String[] lineLinks;
   
   public PageParser(String source)
   {
	   html = null;
	   // Example: a 240-pixel screen and a 12-pixel glyph give 20 header characters per line.
	   charsPerLine = (MainCanvas.screenWidth) / BaseListScreen.smallFont.stringWidth("国");
   }
   
   public final String[] parsePage()
   {
	   String[] navLinks = new String[2];
	   Vector texts = new Vector();
	   // kinds holds one string code per entry of texts: "0" for a wrapped or header line, "1" for
	   // a line ended by \r\n, and "2" where a nav tag was reached. The codes are parsed into
	   // lineTypes at the end.
	   Vector kinds = new Vector();
	   navType = 0;
	   String indent = "";
	   // Example: a 12-pixel CJK glyph and a 3-pixel space give 8 spaces, about two CJK characters
	   // of indent.
	   for(int count = 0; count < (2*BaseListScreen.smallFont.charWidth('国'))/BaseListScreen.smallFont.charWidth(' '); count++)
		   indent = new StringBuffer().append(indent).append(' ').toString();
	   
	   int linkCount = 0;
	   int lineWidth = 0;
	   int loopCount = 0;
	   StringBuffer tmp = new StringBuffer();
	   int lineCount = 0;
	   int pos = 0;
	   // With no "///" the header pass is skipped. Otherwise a line is cut at each "///" and
	   // whenever pos reaches the next multiple of charsPerLine.
	   if(html.indexOf("///") == -1)
		   loopCount = 2;
	   while(loopCount < 2)
	   {
		   if(html.substring(pos, pos+3).equals("///") || (pos >= (lineCount+1)*charsPerLine))
		   {
			   if(html.substring(pos, pos+3).equals("///"))
			   { 
				   pos += 3;
				   loopCount++;
			   }
			   texts.addElement(tmp.toString());
			   tmp.delete(0, tmp.length());
			   kinds.addElement("0");
			   lineCount++;
		   } else
		   {
			   tmp.append(html.charAt(pos));
			   pos++;	
		   }
	   }
	   html = new StringBuffer().append(indent).append(html.substring(pos)).toString();
	   int cursor = 0;
	   parse:
	   while(!html.substring(0, 5).equals("<end>") || !html.substring(0, 6).equals("<prev>") || !html.substring(0, 6).equals("<next>"))
	   {
		   while(true)
		   {
			   if(html.substring(cursor, cursor+2).compareTo("\r\n") == 0) //判断是否回车换行
			   {
				   texts.addElement(tmp.toString());
				   kinds.addElement("1");
				   tmp.delete(0, tmp.length());
				   lineWidth = 0;
				   lineCount++;
				   cursor += 2;
				   if(html.substring(cursor, cursor+5).compareTo("<end>") == 0)
				   {
					   if(html.indexOf("<prev>") != -1)
					   {
						   texts.addElement(tmp.toString());
						   // The link is the text between the first quote after the first "href"
						   // and the last quote; for <prev><a href="p2">x</a> that is p2.
						   navLinks[0] = html.substring(html.indexOf('"', html.indexOf("href"))+1, html.lastIndexOf('"'));
						   navType = 2;
						   kinds.addElement("2");
						   lineCount++;
					   }
					   break parse;
				   }
				   // Rebuilding html from cursor restarts the scan at 0 and gives the next
				   // paragraph the same indent.
				   html = new StringBuffer().append(indent).append(html.substring(cursor)).toString();
				   cursor = 0;
				   continue parse;
			   }
			   if(html.substring(cursor, cursor+5).equals("<end>"))
			   {
				   if(html.indexOf("<prev>") != -1)
				   {
					   texts.addElement(tmp.toString());
					   navLinks[0] = html.substring(html.indexOf('"', html.indexOf("href"))+1, html.lastIndexOf('"'));
					   navType = 2;
					   kinds.addElement("2");
					   lineCount++;
				   }
				   break parse;
			   }
			   if(html.substring(cursor, cursor+6).equals("<next>"))
			   {
				   texts.addElement(tmp.toString());
				   if(html.indexOf("<prev>") != -1)
				   {
					   // The closing-quote search starts 8 characters past href, after the opening
					   // quote at href+5; for href="ab" at position 0 it finds 8 and yields ab.
					   navLinks[1] = html.substring(html.indexOf('"', html.indexOf("href"))+1, html.indexOf('"', html.indexOf("href")+7+1));
					   kinds.addElement("2");
					   // Whichever tag comes first, navLinks[0] ends up holding the prev link and
					   // navLinks[1] the next link, matching the label order for navType 3.
					   navLinks[0] = html.substring(html.indexOf('"', html.indexOf("href", html.indexOf("<prev>")))+1, html.lastIndexOf('"'));
					   navType = 3;
					   break parse;
				   } 
				   navLinks[0] = html.substring(html.indexOf('"', html.indexOf("href"))+1, html.lastIndexOf('"'));
				   kinds.addElement("2");
				   lineCount++;
				   navType = 1;
				   break parse;
			   }
			   if(html.substring(cursor, cursor+6).equals("<prev>"))
			   {
				   texts.addElement(tmp.toString());
				   if(html.indexOf("<next>") != -1)
				   {
					   navLinks[0] = html.substring(html.indexOf('"', html.indexOf("href"))+1, html.indexOf('"', html.indexOf("href")+7+1));
					   kinds.addElement("2");
					   navLinks[1] = html.substring(html.indexOf('"', html.indexOf("href", html.indexOf("<next>")))+1, html.lastIndexOf('"'));
					   navType = 3;
					   break parse;
				   } 
				   navLinks[0] = html.substring(html.indexOf('"', html.indexOf("href"))+1, html.lastIndexOf('"'));
				   navType = 2;
				   kinds.addElement("2");
				   lineCount++;
				   break parse;	   
			   }
			   // The character is not consumed here, so continue retries it on the empty line; the
			   // limit keeps text 5 pixels short of the screen edge.
			   if(lineWidth + BaseListScreen.smallFont.charWidth(html.charAt(cursor)) > (MainCanvas.screenWidth)-5)
			   {
				   texts.addElement(tmp.toString());
				   tmp.delete(0, tmp.length());
				   lineWidth = 0;
				   kinds.addElement("0");
				   lineCount++;
				   continue;
			   }
			   tmp.append(html.charAt(cursor));
			   // Measuring the whole pending line keeps lineWidth exact rather than a running sum.
			   lineWidth = BaseListScreen.smallFont.stringWidth(tmp.toString());
			   cursor++;
		   }
	   }
	   
		for(int i = 0; i < 2; i++)
		{
			if(navLinks[i] != null)
			{
				linkCount++;
			}
		}
		if(navType > 0)
		{
			navFlag = 1;
		} else
		{
			navFlag = 0;
		}
		// Link rows get entries in lines and lineLinks but none in lineTypes, which covers only
		// the lineCount text rows.
		String lines[] = new String[lineCount + linkCount];
		lineLinks = new String[lineCount + linkCount];
		lineTypes = new byte[lineCount];
		for(int count = 0; count < lineCount; count++)
		{
			lines[count] = texts.elementAt(count).toString();
			lineTypes[count] = Byte.parseByte(kinds.elementAt(count).toString());
		}
		
		String linkTexts[] = {
			"下一页",
			"上一页",
		};
		// navType 1 means only a next link, 2 only a prev link, and 3 both, shown prev first.
		switch (navType) {
		case 1:
			lines[lineCount] = linkTexts[0];
			break;
		case 2:
			lines[lineCount] = linkTexts[1];
			break;
		case 3:
			lines[lineCount] = linkTexts[1];
			lines[lineCount + 1] = linkTexts[0];
			break;
		default:
			break;
		}
	
		// Text rows carry the link "0"; the nav links follow them in navLinks order.
		for(int count = 0; count < lineCount; count++)
		{
			lineLinks[count] = "0";
		}
	
		for(int count = 0; count < linkCount; count++)
		{
			lineLinks[lineCount + count] = navLinks[count];
		}
		return lines;
   }
   
   /**
    * Replaces every "&amp;" with "&" and every space with "+". When a '?' comes before the first
    * ';', every ';' becomes "%3B". Each pass rescans from the start, so "a&amp;amp;b" becomes
    * "a&b".
    */
   public static final String decodeEntities(String text)
   {
       StringBuffer buffer = new StringBuffer();
       int index = 0;
       do
       {
           index = text.indexOf("&amp;", 0);
           if(index == -1)
               break;
           buffer.append(text.substring(0, index));
           buffer.append('&');
           buffer.append(text.substring(index + 5, text.length()));
           text = buffer.toString();
           buffer.delete(0, buffer.length());
           
       } while (true);
       int spaceIndex;
       do
       {
           // index is -1 after the first loop, and indexOf treats a negative start as 0, so each
           // pass searches from the start.
           spaceIndex = text.indexOf(' ', index);
           if(spaceIndex == -1)
               break;
           buffer.append(text.substring(0, spaceIndex));
           buffer.append('+');
           buffer.append(text.substring(spaceIndex + 1, text.length()));
           text = buffer.toString();
           buffer.delete(0, buffer.length());
           index = 0;
           
       } while (true);
       
       // With no ';' the second indexOf gives -1, so nothing changes. "a?b;c" becomes "a?b%3Bc",
       // while "a;b?c" is left as is.
       if (text.indexOf('?', 0) != -1 && (text.indexOf('?', 0) < text.indexOf(';', 0)))
       {
           do
           {
               index = text.indexOf(';', 0);
               if(index == -1)
                   break;
               buffer.append(text.substring(0, index));
               buffer.append("%3B");
               buffer.append(text.substring(index + 1, text.length()));
               text = buffer.toString();
               buffer.delete(0, buffer.length());
               
           } while (true);
       }
       
       return text;
   }
}
