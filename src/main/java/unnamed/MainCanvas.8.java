/*
 * Drives the app's main 3x3 icon menu on a full-screen canvas and holds the shared static state
 * that other screens read: screen geometry, the current state byte, message and favorite vectors,
 * and the device identifier. loadResources must run before the key and pointer handlers, because
 * it loads the nine icons and computes cellWidth, cellHeight and dragOffset, which the hit tests
 * use. Key and pointer input both set the action byte and go through handleKeys, which either
 * moves scrollPos or calls changeState with the code tied to the selected cell. The device
 * identifier is read from a record store, or created and saved there. The submit command hands the
 * text box input to a RequestThread before returning to this canvas.
 */
package unnamed;

import MilaLia.MilaLiaMIDlet;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class MainCanvas extends FullCanvas implements Runnable, CommandListener {
   public static String noticeText;
   public static boolean firstLaunch;
   public static boolean paused;
   public static byte level;
   public static boolean refreshNeeded;
   private ListCell[] panels;
   private DetailPanel detailPanel = null;
   private RequestThread dialog = null;
   private StockRecord chartView = null;
   private StockListScreen listPanel = null;
   private WatchlistScreen chartPanel = null;
   private MarketScreen actionPanel = null;
   private SettingsMenu detailScreen = null;
   private WmlBrowser aboutView = null;
   private SoftKeyBar dialog2 = null;
   private TimeUtil clock = null;
   private AppConfig menu = null;
   public static int screenWidth;
   public static int screenHeight;
   public static int contentX;
   public static int contentY;
   public static int contentWidth;
   public static int contentHeight;
   public static byte currentState;
   private Image[] iconImages;
   private Image highlightImage;
   /**
    * Index of the selected grid cell, kept in 0..8, with row scrollPos / 3 and column scrollPos %
    * 3.
    */
   private int scrollPos;
   private int menuIndex;
   public static Vector messageQueue;
   public static Vector favoriteList;
   private int pageNo;
   // Device identifier kept in the IMEI_DB record store
   public static String lastError;
   public static MainCanvas instance;
   public MilaLiaMIDlet midlet;
   /**
    * Grid cell size and the y origin of the top row, all derived in loadResources; the pointer hit
    * test relies on all three.
    */
   private int cellWidth;
   private int cellHeight;
   private int dragOffset;
   private TextBox inputBox;
   private String inputText;
   /**
    * Input code read by handleKeys; the pointer handler writes 1, 2 or 7 here so that touches
    * reuse the key logic.
    */
   public byte action;
   public ItemList buffer;

   // Moves the selection in the 3x3 icon grid or opens the selected screen
   private void handleKeys() {
      // Actions 3 and 12 move up a row: subtracting 3 and wrapping by 9 keeps the column, so 1
      // becomes -2 and then 7.
      if(this.action != 3 && this.action != 12) {
         if(this.action != 4 && this.action != 18) {
            // Actions 5 and 14 step back one cell in reading order and wrap from 0 to 8, so moving
            // back from a row start lands on the previous row's end.
            if(this.action == 5 || this.action == 14) {
               --this.scrollPos;
               this.scrollPos = this.scrollPos < 0?8:this.scrollPos;
               return;
            }

            if(this.action == 6 || this.action == 16) {
               ++this.scrollPos;
               this.scrollPos = this.scrollPos > 8?0:this.scrollPos;
               return;
            }

            // Actions 7, 15 and 2 open the screen bound to scrollPos; action 1 resets menuIndex
            // and switches to state 5.
            if(this.action != 7 && this.action != 15 && this.action != 2) {
               if(this.action == 1) {
                  this.menuIndex = 0;
                  changeState((byte)5);
                  return;
               }
            } else {
               switch(this.scrollPos) {
               case 0:
                  changeState((byte)21);
                  break;
               case 1:
                  changeState((byte)22);
                  break;
               case 2:
                  changeState((byte)41);
                  break;
               case 3:
                  changeState((byte)23);
                  break;
               case 4:
                  changeState((byte)40);
                  break;
               case 5:
                  changeState((byte)42);
                  break;
               case 6:
                  changeState((byte)24);
                  break;
               case 7:
                  changeState((byte)26);
                  break;
               case 8:
                  changeState((byte)25);
               }

               return;
            }
         } else {
            // Actions 4 and 18 move down a row the same way: 7 becomes 10 and then 1.
            this.scrollPos += 3;
            if(this.scrollPos > 8) {
               this.scrollPos -= 9;
               return;
            }
         }
      } else {
         this.scrollPos -= 3;
         if(this.scrollPos < 0) {
            this.scrollPos += 9;
            return;
         }
      }

   }

   /**
    * Breaks text into display lines using findLineBreak. Leading spaces are skipped, along with a
    * '|' met while skipping them. The '|' that ends a line is consumed, so it never reaches the
    * output. Empty text yields an empty array.
    */
   private String[] splitLines(String text) {
      Vector lines = new Vector();
      int end = 0;

      String[] result;
      while(end < text.length()) {
         int start = end;

         while(text.charAt(start) == 32) {
            ++start;
            if(text.charAt(start) == 124) {
               ++start;
            }
         }

         end = findLineBreak(text, start);
         lines.addElement(text.substring(start, end));
         if(end < text.length() && text.charAt(end) == 124) {
            ++end;
         }
      }

      result = new String[lines.size()];

      for(int i = 0; i < result.length; ++i) {
         result[i] = (String)lines.elementAt(i);
      }

      return result;
   }

   // Returns the end of the line starting at start that fits the screen width; '|' forces a break
   private static int findLineBreak(String text, int start) {
      int end = start;
      int pos;
      int pipe;
      // When the marker equals "E", breaks fall on spaces. The next '|' wins if it comes before
      // the next space; otherwise words are added while the text up to the next space stays
      // narrower than screenWidth - 18.
      if("@LANGUAGE@".equals("E")) {
         pipe = text.indexOf('|', start);
         int space = text.indexOf(' ', start);
         if(pipe != -1 && (pipe < space || space == -1)) {
            end = pipe;
         } else if(space != -1) {
            // end keeps the last break that still fit. space then advances to the next space, to
            // the pipe if that is nearer, or to the text end. The loop stops once it has taken the
            // pipe or the end.
            while(BaseListScreen.smallFont.substringWidth(text, start, space - start) < screenWidth - 18) {
               end = space;
               if(space == pipe || space == text.length()) {
                  break;
               }

               space = text.indexOf(' ', space + 1);
               if(pipe != -1 && (pipe < space || space == -1)) {
                  space = pipe;
               } else if(space == -1) {
                  space = text.length();
               }
            }
         } else {
            end = text.length();
         }
      } else {
         // Otherwise lines are cut by character count. The first guess divides the usable width by
         // the width of the marker text. pos then grows while the substring still fits, and the
         // decrement backs off to the last count that fitted.
         pos = start + (screenWidth - 18) / BaseListScreen.smallFont.stringWidth("@LANGUAGE@") + 1;

         while(pos <= text.length() && BaseListScreen.smallFont.substringWidth(text, start, pos - start) < screenWidth - 18) {
            ++pos;
         }

         --pos;
         // A '|' before that cut ends the line early, and a cut past the text is clamped to its
         // length.
         if((pipe = text.indexOf('|', start)) != -1 && pipe < pos) {
            end = pipe;
         } else if(text.length() < pos) {
            end = text.length();
         } else {
            end = pos;
         }
      }

      return end;
   }

   /**
    * Maps a touch to a soft key or to a grid cell, then replays it through handleKeys as action 1,
    * 2 or 7.
    */
   private void handlePointer3(int pointerX, int pointerY) {
      if(this.dialog2.isBottomLeftTouched(pointerX, pointerY)) {
         this.action = (byte)1;
         this.handleKeys();
      } else if(this.dialog2.isBottomRightTouched(pointerX, pointerY)) {
         this.action = (byte)2;
         this.handleKeys();
      } else {
         // Accepts a point inside the box of any of three rows and any of three columns. Each box
         // spans icon height plus font height plus 10 pixels, starts 5 pixels before its row or
         // column origin, and boxes are spaced cellWidth apart.
         if((pointerY > this.dragOffset - 5 && pointerY < this.dragOffset - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 || pointerY > this.dragOffset - 5 + this.cellWidth && pointerY < this.dragOffset - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 + this.cellWidth || pointerY > this.dragOffset - 5 + 2 * this.cellWidth && pointerY < this.dragOffset - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 + 2 * this.cellWidth) && (pointerX > (this.cellWidth - this.iconImages[this.scrollPos].getWidth()) / 2 - 5 && pointerX < (this.cellWidth - this.iconImages[this.scrollPos].getWidth()) / 2 - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 || pointerX > (this.cellWidth - this.iconImages[this.scrollPos].getWidth()) / 2 - 5 + this.cellWidth && pointerX < (this.cellWidth - this.iconImages[this.scrollPos].getWidth()) / 2 - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 + this.cellWidth || pointerX > (this.cellWidth - this.iconImages[this.scrollPos].getWidth()) / 2 - 5 + 2 * this.cellWidth && pointerX < (this.cellWidth - this.iconImages[this.scrollPos].getWidth()) / 2 - 5 + this.iconImages[0].getHeight() + BaseListScreen.fontHeight + 10 + 2 * this.cellWidth)) {
            // Cell index is column + 3 * row. For example, with cellWidth 80, a 40x40 icon, font
            // height 16 and dragOffset 50, a touch at (100, 140) gives column (100 - 20 + 5) / 80
            // = 1 and row (140 - 45) / 80 = 1, so scrollPos is 4.
            int column = (pointerX - (this.cellWidth - this.iconImages[0].getWidth()) / 2 + 5) / this.cellWidth;
            this.scrollPos = column + 3 * ((pointerY - (this.dragOffset - 5)) / this.cellWidth);
            this.action = (byte)7;
            this.handleKeys();
            return;
         }

      }
   }

   /**
    * Loads the images only once, resets the selection and recomputes the grid geometry on every
    * call, then loads stored settings and lists.
    */
   private void loadResources() {
      if(this.iconImages == null) {
         this.iconImages = new Image[9];

         for(byte i = 0; i < 9; ++i) {
            try {
               // Icons come from /0.png through /8.png; a failed load leaves that slot null and
               // only prints the trace.
               this.iconImages[i] = Image.createImage(new StringBuffer().append("/").append(i).append(".png").toString());
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      }

      if(this.highlightImage == null) {
         try {
            this.highlightImage = Image.createImage("/kuang.png");
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      this.scrollPos = 0;
      // The width, and the height between the list margins, are each split in three; for example,
      // 240x320 with margins summing to 50 gives 80x90 cells.
      this.cellWidth = screenWidth / 3;
      this.cellHeight = (screenHeight - BaseListScreen.bottomMargin - BaseListScreen.topMargin) / 3;
      // Centers the three rows vertically, then centers the icon and its text label within a cell.
      this.dragOffset = (screenHeight - this.cellHeight * 3) / 2 + (this.cellHeight - this.iconImages[0].getHeight() - BaseListScreen.fontHeight + 2) / 2;
      this.detailScreen = new SettingsMenu(BaseListScreen.smallFont, this);
      this.menu = new AppConfig();
      this.menu.load();
      // Follows menu.load so that the request target is the configured server value.
      RequestThread.requestUrl = AppConfig.serverUrl;
      this.pageNo = this.menu.selectedIndex;
      SettingsMenu.loadConfig();
      WatchlistScreen.loadStocks();
      FundScreen.loadRecords();
      StockSearchScreen.loadFavorites();
      ForexPage.loadCodes();
      // Seeds five default entries only when paused is set and the queue is empty, so a queue that
      // already has entries is kept.
      if(paused && messageQueue.size() <= 0) {
         messageQueue.addElement("美元");
         messageQueue.addElement("英镑");
         messageQueue.addElement("港币");
         messageQueue.addElement("日元");
         messageQueue.addElement("欧元");
      }

      this.loadImei();
   }

   // Reads '|'-separated fields from a resource, falling back to defaults on any error
   private String[] readConfigFields(String path) {
      // Defaults are returned when the resource is missing or unreadable; parsed values replace
      // them slot by slot.
      String[] fields = new String[]{"nokia", "j2mes60v2", "1", "0"};
      InputStream in = null;
      int length = 0;
      int start = 0;

      try {
         in = this.getClass().getResourceAsStream(path);

         // The resource is read once just to count its bytes, since the stream gives no length up
         // front. It is then opened again to fill an array of that size.
         while(in.read() != -1) {
            ++length;
         }

         in.close();
      } catch (Exception e) {
         return fields;
      }

      byte[] data = new byte[length];

      try {
         InputStream stream;
         (stream = this.getClass().getResourceAsStream(path)).read(data);
         stream.close();
         String text = new String(data, "UTF-8");

         // Each of the four fields must end with '|'. If one does not, indexOf returns -1 and
         // substring throws, so the fields parsed so far are returned with defaults for the rest.
         for(int i = 0; i < fields.length; ++i) {
            int end = text.indexOf("|", start);
            fields[i] = text.substring(start, end);
            start = end + 1;
         }

         return fields;
      } catch (Exception e) {
         return fields;
      }
   }

   /**
    * Reads the identifier from record 1 of IMEI_DB, or builds one and saves it when the store has
    * no records.
    */
   private void loadImei() {
      RecordStore store = null;

      try {
         if((store = RecordStore.openRecordStore("IMEI_DB", true)).getNumRecords() != 0) {
            ByteArrayInputStream bytes = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream in;
            lastError = (in = new DataInputStream(bytes)).readUTF();
            in.close();
            bytes.close();
            return;
         }

         // A new identifier is the millisecond clock, an underscore, and a random value below
         // 100000. An identifier already held in memory is kept and only saved.
         if(lastError == null) {
            lastError = new StringBuffer().append(System.currentTimeMillis()).append("_").toString();
            lastError = new StringBuffer().append(lastError).append(Math.abs(new Random().nextLong()) % 100000L).toString();
         }

         saveImei();
      } catch (IOException e) {
         // Store and stream errors are ignored and leave lastError as it was; the finally block
         // still tries to close the store.
         ;
      } catch (RecordStoreException e) {
         ;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreNotOpenException e) {
            ;
         } catch (RecordStoreException e) {
            ;
         }

      }

   }

   /**
    * Writes lastError as a UTF string into record 1 of IMEI_DB.
    */
   private static void saveImei() {
      RecordStore store = null;

      try {
         store = RecordStore.openRecordStore("IMEI_DB", true);
         ByteArrayOutputStream bytes = new ByteArrayOutputStream();
         DataOutputStream out;
         (out = new DataOutputStream(bytes)).writeUTF(lastError);
         out.flush();
         byte[] data = bytes.toByteArray();

         try {
            // setRecord is tried first so that repeated saves overwrite the same record; on a
            // store without record 1, addRecord creates it.
            store.setRecord(1, data, 0, data.length);
         } catch (InvalidRecordIDException e) {
            store.addRecord(data, 0, data.length);
         }

         out.close();
         bytes.close();
      } catch (IOException e) {
         ;
      } catch (RecordStoreException e) {
         ;
      } finally {
         try {
            if(store != null) {
               store.closeRecordStore();
            }
         } catch (RecordStoreNotOpenException e) {
            ;
         } catch (RecordStoreException e) {
            ;
         }

      }

   }

   /**
    * Runs pause and then resume on the screen that owns currentState; states not listed do
    * nothing.
    */
   public final void dispatchState() {
      switch(currentState) {
      // Closes the dialog, stops the request thread by clearing its running flag and drops the
      // reference, then falls through to default.
      case -10:
         this.closeDialog();
         this.dialog.running = false;
         this.dialog = null;
      default:
         break;
      case 21:
         this.actionPanel.pause();
         this.actionPanel.resume();
         break;
      case 22:
         this.chartPanel.pause();
         this.chartPanel.resume();
         break;
      case 23:
         this.listPanel.pause();
         this.listPanel.resume();
         break;
      case 25:
      case 26:
      case 40:
      case 41:
      case 42:
         // All five states share aboutView; falling into case 24 adds nothing.
         this.aboutView.pause();
         this.aboutView.resume();
      case 24:
      }

   }

   /**
    * Sets the enabled flag on the last entry of buffer; an empty buffer is left untouched.
    */
   private void selectCurrentItem() {
      int count;
      if((count = this.buffer.count) == 0) {
         return;
      }

      ((ItemFlags)this.buffer.get(count - 1)).enabled = true;
   }

   /**
    * Shows this canvas again and drops the text box and its input, so the next prompt starts
    * fresh.
    */
   private void returnToMain() {
      Display.getDisplay(this.midlet).setCurrent(instance);
      this.inputBox = null;
      this.inputText = null;
   }

   public final void commandAction(Command command, Displayable displayable) {
      String label;
      // Only the submit command sends anything; any other command just returns to the canvas.
      if((label = command.getLabel()).equals("提交建议")) {
         this.inputText = this.inputBox.getString();
         // Empty input skips the request and changes to state 50 at once.
         if(this.inputText == null || this.inputText.equals("")) {
            changeState((byte)50);
            this.returnToMain();
            return;
         }

         // A request starts only when no dialog exists, so a second submit while one is pending
         // only changes state. The input becomes the path of a StockRecord handed to a new
         // RequestThread with code 40, and the shared request target is overwritten before start.
         if(this.dialog == null) {
            this.dialog = new RequestThread((byte)40);
            RequestThread.requestUrl = "http://203.0.113.10:9111/milalia_ceshi/servlet/InfoProcess";
            this.chartView = new StockRecord();
            this.chartView.path = this.inputText;
            this.dialog.request = this.chartView;
            // The canvas keeps no reference to the record; dialog.request holds it from here on.
            this.chartView = null;
            this.dialog.start();
         }

         changeState((byte)50);
      }

      // Runs after a submit too, so every command ends back on this canvas.
      this.returnToMain();
   }
}
