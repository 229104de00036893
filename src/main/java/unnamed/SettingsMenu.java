/*
 * Drives a settings screen with an options page (viewMode 0), a save menu (5) and a page in
 * viewMode 2, and keeps two chosen settings in the CONFIG_DB record store. The option rows form
 * two exclusive pairs, 0/1 and 2/3, and their states are rebuilt from modeFlag and realtimeFlag
 * each time state 0 is entered. Choosing save in the save menu copies the pairs back into the
 * flags, calls saveConfig, and then leaves through mainScreen.changeState. The flags are static,
 * so saveConfig and loadConfig share them with any caller.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SettingsMenu extends BaseListScreen
{

    public String[] titles = {"\u7cfb\u7edf\u8bbe\u7f6e", "\u7528\u6237\u767b\u5f55",
                                     "\u4fdd\u5b58\u8bbe\u7f6e"};
    public String[] optionItems = {"cmnet\u63a5\u5165", "cmwap\u63a5\u5165", "\u5173\u95ed\u5b9e\u65f6\u6570\u636e",
                                   "\u5f00\u542f\u5b9e\u65f6\u6570\u636e"};
    public String[] saveMenuItems = {"\u4fdd\u5b58\u8bbe\u7f6e", "\u8fd4\u56de\u4e3b\u754c\u9762"};
    /**
     * handleInput and setState keep exactly one entry of each pair true. These defaults last only
     * until state 0 is first entered, which overwrites them from the stored flags.
     */
    public boolean optionStates[] = {
        true, false, false, true
    };
    /**
     * A value of 1 selects the first option of its pair and any other value selects the partner.
     * The two flags are stored in this order as the two bytes of record 1.
     */
    public static byte modeFlag = 0;
    public static byte realtimeFlag = 0;

    public SettingsMenu(Font font, MainCanvas mainCanvas)
    {
        mainScreen = mainCanvas;
        initLayout();
        panel = new SoftKeyBar();
    }

    /**
     * Entering state 0 reloads the stored flags, so the options page shows the saved settings
     * rather than earlier unsaved choices.
     */
    public final void enterMainMenu()
    {
        setState((byte)0);
    }
    
    public void handleInput(byte key)
    {
    	switch (viewMode)
        {
        default:
            break;

        case 0: // '\0'
            navigate(key, optionStates.length);
            switch (key)
            {
            // Key 1 opens the save menu without changing the flags; option changes only take
            // effect when saved there.
            case 1: // '\001'
                setState((byte)5);
                break;

            case 2: // '\002'
            case 7: // '\007'
            case 15: // '\017'
                // Selecting an option that is off turns it on and its partner off, and selecting
                // one that is already on does nothing. For example, with optionStates[0] true and
                // cursor 1, optionStates[0] becomes false and optionStates[1] becomes true.
                switch ((byte)cursor)
                {
                case 0: // '\0'
                    if (!optionStates[0])
                    {
                        optionStates[1] = optionStates[0];
                        optionStates[0] = !optionStates[0];
                    }
                    break;

                case 1: // '\001'
                    if (!optionStates[1])
                    {
                        optionStates[0] = optionStates[1];
                        optionStates[1] = !optionStates[1];
                    }
                    break;

                case 2: // '\002'
                    if (!optionStates[2])
                    {
                        optionStates[3] = optionStates[2];
                        optionStates[2] = !optionStates[2];
                    }
                    break;

                case 3: // '\003'
                    if (!optionStates[3])
                    {
                        optionStates[2] = optionStates[3];
                        optionStates[3] = !optionStates[3];
                    }
                    break;
                }
                break;
            }
            break;

        case 2: // '\002'
            // Only key 2 reacts on this page, returning to the options.
            if (key != 1 && key != 7 && key == 2)
            {
                setState((byte)0);
            }
            break;

        case 5: // '\005'
            navigate(key, saveMenuItems.length);
            switch (key)
            {
            case 2: // '\002'
                // Going back re-enters state 0, which reloads the stored flags, so option changes
                // made since the last save are dropped.
                setState((byte)0);
                break;

            case 1: // '\001'
            case 7: // '\007'
            case 15: // '\017'
                switch (cursor)
                {
                case 0: // '\0'
                    // Only the first option of each pair is read, because the pair rule makes its
                    // partner the opposite. The flags are set before saveConfig because saveConfig
                    // writes the static fields, not optionStates.
                    modeFlag = optionStates[0] ? (byte) 1 : (byte) 0;
                    realtimeFlag = optionStates[2] ? (byte) 1 : (byte) 0;
                    saveConfig();
                    mainScreen.changeState((byte)5);
                    break;

                case 1: // '\001'
                    mainScreen.changeState((byte)2);
                    break;
                }
                break;
            }
            break;

        case 1: // '\001'
            break;
        }
    }

    /**
     * saveConfig 函数用于删除已存在的配置数据库，并重新保存当前的配置信息。
     */
    public static void saveConfig()
    {

        RecordStore recordStore = null;
        try
        {
            try
            {
                // The store is deleted so the rewrite starts empty. A missing store is not an
                // error here.
                RecordStore.deleteRecordStore("CONFIG_DB");
            }
            catch(RecordStoreNotFoundException ex) { }
            recordStore = RecordStore.openRecordStore("CONFIG_DB", true);

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream;
            (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeByte(modeFlag);
            dataOutputStream.writeByte(realtimeFlag);
            dataOutputStream.flush();
            byte[] data = byteArrayOutputStream.toByteArray();
            try
            {
                // In the freshly created store, record 1 does not exist yet, so setRecord throws
                // and the catch adds the data instead. In a new store that added record gets ID 1.
                recordStore.setRecord(1, data, 0, data.length);
            }
            catch(InvalidRecordIDException ex)
            {
                recordStore.addRecord(data, 0, data.length);
            }
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch(IOException ex) { return; }
        catch(RecordStoreException _ex) { return; }
        finally
        {
            // The finally block also runs after the silent returns in the catch clauses, so an
            // opened store is closed on every path. Errors while closing are ignored.
            try
            {
                if(recordStore != null)
                    recordStore.closeRecordStore();
            }
            catch(RecordStoreNotOpenException _ex) { }
            catch(RecordStoreException _ex) { }
        }
    }

    /**
     * loadConfig 函数用于加载保存的配置信息。
     * 如果存储中没有数据记录，则将 MainCanvas.firstLaunch 设置为 true。
     */
    public static void loadConfig()
    {
        RecordStore recordStore = null;
        try
        {
            // Opening with create true gives a first run an empty store instead of an exception,
            // and the record count test below detects that case.
            recordStore = RecordStore.openRecordStore("CONFIG_DB", true);
            if(recordStore.getNumRecords() != 0)
            {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(1));
                DataInputStream dataInputStream;
                // Reads record 1 in the same two-byte order that saveConfig wrote. A shorter
                // record makes readByte throw an EOFException, and the IOException catch then
                // returns with at most modeFlag updated.
                modeFlag = (dataInputStream = new DataInputStream(byteArrayInputStream)).readByte();
                realtimeFlag = dataInputStream.readByte();
                dataInputStream.close();
                byteArrayInputStream.close();
            } else
            {
                MainCanvas.firstLaunch = true;
            }
        }
        catch(IOException ex) { return; }
        catch(RecordStoreException _ex) { return; }
        finally
        {
            try
            {
                if(recordStore != null)
                    recordStore.closeRecordStore();
            }
            catch(RecordStoreNotOpenException _ex) { }
            catch(RecordStoreException _ex) { }
        }
    }

    private void setState(byte newState)
    {
        // The previous state is kept in previousMode before switching.
        previousMode = viewMode;
        viewMode = newState;

        switch (viewMode)
        {
        default:
            break;
        case 0: // '\0'
            loadConfig();
            // The stored flags fill both pairs so each has one true entry. For example, modeFlag 0
            // and realtimeFlag 1 give {false, true, true, false}.
            optionStates[0] = modeFlag == 1;
            optionStates[1] = !optionStates[0];
            optionStates[2] = realtimeFlag == 1;
            optionStates[3] = !optionStates[2];
            panel.setTopLeftLabel(titles[0]);
            panel.setBottomLabels(commandLabels[0], "\u9009\u62e9");
            resetCursor();
            break;
        case 2: // '\002'
            panel.setTopLeftLabel(titles[1]);
            panel.setBottomLabels(commandLabels[1], commandLabels[2]);
            resetCursor();
            break;
        case 5: // '\005'
            panel.setTopLeftLabel(titles[2]);
            panel.setBottomLabels(commandLabels[1], commandLabels[2]);
            resetCursor();

            break;
        case 1: // '\001'
            break;
        }
    }

}
