/*
 * Runs a full-screen canvas as a state machine over numbered views. changeState first frees what
 * the view being left holds (images, menu labels, a panel object, a class-wide cache), then stores
 * the new state, calls pause() and builds what the new view needs. Static fields carry one-shot
 * requests from one view to the next: loading with statusText, paused2 with mode and level, and
 * firstRun with loggedIn. handlePointer turns a touch into the same action codes that keys use,
 * sets the action field and runs processKeyAction once per step.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One canvas draws every view. Which panel object is live depends on currentState, and changeState
 * is the only place that creates or drops those panels.
 */
public final class MainCanvas extends FullCanvas implements Runnable, CommandListener {

    /**
     * State identifiers compared against currentState in both halves of changeState. Values 1 to 4
     * each have their own teardown and setup, 20 to 42 (except 29) share the nested panel
     * switches, 29 is grouped with CANVAS_MAIN, and 50 has setup only.
     */
    private static final byte CANVAS_TITLE = 1;
    private static final byte CANVAS_MAIN = 2;
    private static final byte CANVAS_HELP = 3;
    private static final byte CANVAS_COMMAND = 4;
    private static final byte CANVAS_CHART = 20;
    private static final byte CANVAS_FLASH = 21;
    private static final byte CANVAS_STOCK = 22;
    private static final byte CANVAS_NEWS = 23;
    private static final byte CANVAS_SETTING = 24;
    private static final byte CANVAS_INFO = 25;
    private static final byte CANVAS_HELP2 = 26;
    private static final byte CANVAS_PREPARE = 28;
    private static final byte CANVAS_MAIN2 = 29;
    private static final byte CANVAS_CODE = 40;
    private static final byte CANVAS_FUND = 41;
    private static final byte CANVAS_INFORMATION = 42;
    private static final byte CANVAS_FEEDBACK = 50;
    /**
     * Together with loading, holds a request for the next LevelScreen. When loading is true on
     * entering CANVAS_STOCK, statusText goes into the constructor and loading is cleared, so the
     * request is used once.
     */
    public static String statusText;
    public static boolean loading;
    /**
     * mode and level are passed to PlayScreen only when paused2 is set on entering CANVAS_FLASH.
     */
    public static byte mode;
    public static byte level;
    public static boolean paused2;
    public static int screenWidth;
    public static int screenHeight;
    public static int colWidthA;
    public static int afternoonStart;
    public static int screenWidth2;
    public static int nightStart;
    public static int nightEnd;
    public static String mobileId;
    /**
     * Static, so it is shared by every instance. changeState reads it to pick the teardown before
     * overwriting it with the new state.
     */
    public static byte currentState;
    /**
     * Reset to 0 each time a main menu state is entered.
     */
    private int focusIndex;
    /**
     * Picks the main menu item set: 0 gives four items and 1 gives ten. Any other value leaves the
     * new ScrollBar without items.
     */
    private byte inputState;
    /**
     * The second slot stays null; this array and noticeLabels go to the DetailScreen built for
     * CANVAS_INFO and CANVAS_HELP2.
     */
    private String[] newsLabels = {"资讯", null};
    private String[] noticeLabels = {"公告", null};
    public static String clockText;
    public byte focusIndex2;
    public String currentTitle;
    public int pendingCode;
    public static Vector favorites;
    public static Vector messageQueue;
    /**
     * firstRun and loggedIn decide whether the news list survives leaving CANVAS_NEWS and whether
     * it is rebuilt on return; see the two NEWS cases in changeState.
     */
    public static boolean firstRun;
    public static boolean loggedIn;
    private String[] feedbackLines;
    /**
     * Static reference handed to some screen constructors (LevelScreen, ItemScreen, FundScreen,
     * Records) in place of this.
     */
    public static MainCanvas instance;
    /**
     * Action code read by processKeyAction. handlePointer uses 1 and 2 for the bottom-left and
     * bottom-right touch zones, 3 and 4 to step the selection up and down, and 7 to select.
     */
    public byte action;
    private byte imageStage;
    private Image bgImage;
    private Image bottomImage;
    private String[] rowLabels;
    private int itemCount;
    private String[][] helpPages;
    private byte dataState;
    private int contentHeight;
    /**
     * Recreated on every entry to CANVAS_MAIN or CANVAS_MAIN2, and cleared on leaving them.
     */
    private ScrollBar gameLoader;
    private int scrollOffset;
    private MenuItem[] panels;
    private CommandBar commandBar = null;
    private ListScreen listPanel = null;
    private PlayScreen actionPanel = null;
    private HelpScreen detailScreen = null;
    private LevelScreen chartPanel = null;
    private DetailScreen aboutView = null;
    private PointerHandler dialog2 = null;
    /**
     * Unlike the other panels this one is static, so it outlives this canvas object. It is
     * released only when leaving CANVAS_FUND.
     */
    private static FundScreen fundCodeScreen;
    private LoadingScreen dialog3 = null;
    private OptionMenu config = null;
    private ItemScreen form;
    private Records dialog4;

    /**
     * Target values other than the listed constants still trigger the teardown of the current
     * state, the store and pause(). After that, -10 and -11 return at once, and any other value
     * skips setup. Panels are built only when their field is null, so a panel kept from an earlier
     * visit is reused.
     */
    public final void changeState(byte currentState2) {
        // release whatever the state being left holds
        switch (currentState) {
            case CANVAS_TITLE:
                bgImage = null;
                bottomImage = null;
                // Requests collection right after dropping the two title images, the largest
                // objects this state holds.
                System.gc();
                break;

            case CANVAS_MAIN:
            case CANVAS_MAIN2:
                rowLabels = null;
                // The ScrollBar object itself is kept; only its items are cleared, and setup
                // replaces it with a new one on the next menu entry.
                gameLoader.clearItems();
                System.gc();
                break;

            case CANVAS_HELP:
                helpPages = null;
                System.gc();
                break;

            case CANVAS_COMMAND:
                commandBar = null;
                break;

            case CANVAS_CHART:
            case CANVAS_FLASH:
            case CANVAS_STOCK:
            case CANVAS_NEWS:
            case CANVAS_SETTING:
            case CANVAS_INFO:
            case CANVAS_HELP2:
            case CANVAS_PREPARE:
            case CANVAS_CODE:
            case CANVAS_FUND:
            case CANVAS_INFORMATION:
                // Dispatches again on the same state so each panel type gets its own release
                // steps, while states with no case here, such as CANVAS_CHART, fall through
                // without freeing anything.
                switch (currentState) {
                    case CANVAS_FLASH:
                        if (actionPanel != null) {
                            // Each release call runs before its arrays are nulled, and the loader
                            // is released before its reference is dropped. The null check covers a
                            // screen that never created a loader.
                            PlayScreen screen = actionPanel;
                            screen.releaseQuotes();
                            screen.releaseChart();
                            screen.releaseTrades();
                            screen.releaseDetails();
                            screen.releaseResources();
                            screen.font = null;
                            screen.codes = null;
                            screen.names = null;
                            screen.prices = null;
                            screen.changes = null;
                            screen.volumes = null;
                            screen.highs = null;
                            screen.lows = null;
                            screen.opens = null;
                            screen.closes = null;
                            screen.times = null;
                            if (screen.loader != null) {
                                screen.loader.release();
                            }
                            screen.loader = null;
                            actionPanel = null;
                        }
                        break;

                    case CANVAS_STOCK:
                        if (chartPanel != null) {
                            LevelScreen screen = chartPanel;
                            screen.releaseQuotes();
                            screen.releaseChart();
                            screen.releaseTrades();
                            screen.releaseDetails();
                            screen.releaseResources();
                            screen.font = null;
                            screen.codes = null;
                            screen.names = null;
                            screen.prices = null;
                            screen.changes = null;
                            screen.volumes = null;
                            screen.highs = null;
                            screen.lows = null;
                            screen.opens = null;
                            screen.closes = null;
                            screen.times = null;
                            screen.amounts = null;
                            screen.turnovers = null;
                            if (screen.loader != null) {
                                screen.loader.release();
                            }
                            screen.loader = null;
                            if (screen.quoteLoader != null) {
                                screen.quoteLoader.release();
                                screen.quoteLoader = null;
                            }
                            screen.quoteData = null;
                            // The cache is a static member, so it would outlive chartPanel being
                            // set to null. It is emptied here together with the instance.
                            LevelScreen.cache.clear();
                            screen.inputCode = null;
                            screen.inputName = null;
                            screen.inputMarket = null;
                            // Clearing loggedIn here makes the next entry to CANVAS_NEWS rebuild
                            // listPanel if an old one is still held.
                            if (!screen.keepSession) {
                                loggedIn = false;
                            }
                            chartPanel = null;
                        }
                        break;

                    case CANVAS_NEWS:
                        // On the first exit from CANVAS_NEWS the list is kept and both flags are
                        // set to true. Only later exits release listPanel and its cache.
                        if (!firstRun) {
                            loggedIn = true;
                            firstRun = true;
                        } else if (listPanel != null) {
                            ListScreen screen = listPanel;
                            screen.releaseResources();
                            if (screen.quoteLoader != null) {
                                screen.quoteLoader.release();
                                screen.quoteLoader = null;
                            }
                            if (screen.loader != null) {
                                screen.loader.release();
                                screen.loader = null;
                            }
                            ListScreen.cache.clear();
                            screen.codes = null;
                            screen.names = null;
                            screen.prices = null;
                            screen.changes = null;
                            screen.volumes = null;
                            screen.times = null;
                            listPanel = null;
                        }
                        break;

                    case CANVAS_SETTING:
                        if (config != null) {
                            OptionMenu menu = config;
                            if (menu.loader != null) {
                                menu.loader.release();
                                menu.loader = null;
                            }
                            menu.items = null;
                            menu.values = null;
                            // The page is reset to 1 before the reference is dropped, so an object
                            // still held elsewhere starts from page 1.
                            menu.currentPage = 1;
                            config = null;
                        }
                        break;

                    case CANVAS_INFO:
                    case CANVAS_HELP2:
                        if (aboutView != null) {
                            aboutView.release();
                            aboutView = null;
                        }
                        break;

                    case CANVAS_CODE:
                        if (form != null) {
                            ItemScreen screen = form;
                            screen.releaseResources();
                            screen.font = null;
                            screen.codes = null;
                            screen.names = null;
                            screen.prices = null;
                            if (screen.loader != null) {
                                screen.loader.release();
                            }
                            screen.loader = null;
                            if (screen.quoteLoader != null) {
                                screen.quoteLoader.release();
                                screen.quoteLoader = null;
                            }
                            screen.quoteData = null;
                            ItemScreen.cache.clear();
                            form = null;
                        }
                        break;

                    case CANVAS_FUND:
                        if (fundCodeScreen != null) {
                            FundScreen screen = fundCodeScreen;
                            screen.releaseResources();
                            screen.font = null;
                            screen.codes = null;
                            screen.names = null;
                            screen.prices = null;
                            if (screen.loader != null) {
                                screen.loader.release();
                            }
                            screen.loader = null;
                            if (screen.quoteLoader != null) {
                                screen.quoteLoader.release();
                                screen.quoteLoader = null;
                            }
                            FundScreen.cache.clear();
                            fundCodeScreen = null;
                        }
                        break;

                    case CANVAS_INFORMATION:
                        if (dialog4 != null) {
                            Records screen = dialog4;
                            screen.releaseResources();
                            screen.font = null;
                            screen.codes = null;
                            screen.names = null;
                            screen.prices = null;
                            if (screen.loader != null) {
                                screen.loader.release();
                            }
                            screen.loader = null;
                            if (screen.quoteLoader != null) {
                                screen.quoteLoader.release();
                                screen.quoteLoader = null;
                            }
                            Records.cache.clear();
                            dialog4 = null;
                        }
                        break;
                }
                break;
        }
        // Stored only after the teardown above, because the teardown dispatches on the old value.
        currentState = currentState2;
        // Runs for every target, including -10 and -11, before any setup.
        pause();
        try {
            // set up the state being entered
            switch (currentState) {
                // Neither value is among the state constants; teardown has already run, and no
                // view is built for them.
                case -11:
                case -10:
                    return;

                case CANVAS_TITLE:
                    imageStage = 0;
                    bgImage = Image.createImage("/title01.png");
                    bottomImage = Image.createImage("/title02.png");
                    break;

                case CANVAS_MAIN:
                case CANVAS_MAIN2:
                    gameLoader = new ScrollBar();
                    // The item set chosen here is independent of currentState: CANVAS_MAIN and
                    // CANVAS_MAIN2 get the same set for the same inputState.
                    switch (inputState) {
                        case 0:
                            panels = new MenuItem[4];
                            panels[0] = new MenuItem("操作指南", null);
                            panels[1] = new MenuItem("使用方式", null);
                            panels[2] = new MenuItem("服务与支持", null);
                            panels[3] = new MenuItem("关于", null);
                            gameLoader.setItems(panels);
                            break;
                        case 1:
                            panels = new MenuItem[10];
                            panels[0] = new MenuItem("大盘", null);
                            panels[1] = new MenuItem("自选股", null);
                            panels[2] = new MenuItem("基金", null);
                            panels[3] = new MenuItem("排行", null);
                            panels[4] = new MenuItem("港股", null);
                            panels[5] = new MenuItem("外汇", null);
                            panels[6] = new MenuItem("交易", null);
                            panels[7] = new MenuItem("公告", null);
                            panels[8] = new MenuItem("资讯", null);
                            panels[9] = new MenuItem("设置", null);
                            gameLoader.setItems(panels);
                            break;
                    }
                    focusIndex = 0;
                    if (dialog2 != null) {
                        dialog2 = new PointerHandler();
                    }
                    // Row labels are built only for CANVAS_MAIN. Entering CANVAS_MAIN2 leaves
                    // rowLabels null, as the teardown left it.
                    switch (currentState) {
                        case CANVAS_MAIN:
                            rowLabels = new String[9];
                            rowLabels[0] = "自选股票";
                            rowLabels[1] = "股市大盘";
                            rowLabels[2] = "单一股票";
                            rowLabels[3] = "股票排名";
                            rowLabels[4] = "委托交易";
                            rowLabels[5] = "新闻资讯";
                            rowLabels[6] = "公告信息";
                            rowLabels[7] = "使用设置";
                            rowLabels[8] = "帮助信息";
                            break;
                        case CANVAS_PREPARE:
                            rowLabels = new String[3];
                            rowLabels[0] = "简单";
                            rowLabels[1] = "一般";
                            rowLabels[2] = "困难";
                            break;
                    }
                    break;

                case CANVAS_HELP:
                    dataState = 0;
                    // Height of page 0 is its line count times itemCount. For example, 12 lines
                    // with itemCount 15 gives 180. scrollOffset starts at the top.
                    contentHeight = helpPages[dataState].length * itemCount;
                    scrollOffset = 0;
                    break;

                case CANVAS_COMMAND:
                    commandBar = new CommandBar(this);
                    break;

                case CANVAS_CHART:
                case CANVAS_FLASH:
                case CANVAS_STOCK:
                case CANVAS_NEWS:
                case CANVAS_SETTING:
                case CANVAS_INFO:
                case CANVAS_HELP2:
                case CANVAS_PREPARE:
                case CANVAS_CODE:
                case CANVAS_FUND:
                case CANVAS_INFORMATION:
                    switch (currentState) {
                        case CANVAS_FLASH:
                            if (actionPanel == null) {
                                // paused2 is a one-shot flag: after one PlayScreen is built with
                                // the saved mode and level it is cleared, so later entries use the
                                // plain constructor.
                                if (paused2) {
                                    actionPanel = new PlayScreen(Layout.smallFont, this,
                                            mode, level);
                                    paused2 = false;
                                } else {
                                    actionPanel = new PlayScreen(Layout.smallFont, this);
                                }
                            }
                            break;
                        case CANVAS_STOCK:
                            if (chartPanel == null) {
                                // The constructor is chosen in order: a pending loading request
                                // first, then focusIndex2 == 0 for the plain screen, else a screen
                                // given currentTitle. For example, loading false, focusIndex2 1
                                // and currentTitle set gives the three-argument form. Both
                                // selectors are then reset, so the next entry defaults to the
                                // plain screen.
                                if (loading) {
                                    chartPanel = new LevelScreen(instance, statusText);
                                    loading = false;
                                } else if (focusIndex2 == 0) {
                                    chartPanel = new LevelScreen(Layout.smallFont, this);
                                } else {
                                    chartPanel = new LevelScreen(Layout.smallFont, this,
                                            currentTitle);
                                }
                                focusIndex2 = 0;
                                currentTitle = null;
                            }
                            break;
                        case CANVAS_NEWS:
                            // A held list is replaced only when loggedIn is false. With loggedIn
                            // true, as after the first exit, the kept list is shown again.
                            if (listPanel != null && !loggedIn) {
                                listPanel = null;
                                listPanel = new ListScreen(Layout.smallFont, this);
                            } else if (listPanel == null) {
                                listPanel = new ListScreen(Layout.smallFont, this);
                            }
                            break;
                        case CANVAS_SETTING:
                            if (config == null) {
                                config = new OptionMenu(this);
                            }
                            break;
                        case CANVAS_INFO:
                            if (aboutView == null) {
                                aboutView = new DetailScreen(Layout.smallFont, this,
                                        newsLabels, "http://quotes.example/stock/index.aspx");
                            }
                            break;
                        case CANVAS_HELP2:
                            if (aboutView == null) {
                                aboutView = new DetailScreen(Layout.smallFont, this,
                                        noticeLabels, "http://quotes.example/stock/notice.aspx");
                            }
                            break;
                        case CANVAS_PREPARE:
                            // This state never creates detailScreen; it only resets one that
                            // already exists.
                            if (detailScreen != null) {
                                detailScreen.reset();
                            }
                            break;
                        case CANVAS_CODE:
                            if (form == null) {
                                form = new ItemScreen(Layout.smallFont, instance);
                            }
                            break;
                        case CANVAS_FUND:
                            if (fundCodeScreen == null) {
                                fundCodeScreen = new FundScreen(Layout.smallFont, instance);
                            }
                            break;
                        case CANVAS_INFORMATION:
                            if (dialog4 == null) {
                                dialog4 = new Records(Layout.smallFont, instance);
                            }
                            break;
                    }
                    break;

                case CANVAS_FEEDBACK:
                    feedbackLines = TextUtil.wrap("亲爱的用户，我们已收到您的意见，感谢您的反馈！",
                            Layout.smallFont, screenWidth - 6, screenWidth - 6);
                    break;
            }
            return;
        } catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The finished flag is cleared before the reference is dropped, so any other holder of that
     * LoadingScreen sees it as not finished.
     */
    private void closeDialog() {
        if (dialog3 != null) {
            dialog3.finished = false;
            dialog3 = null;
        }
    }

    /**
     * Colour 0 is black, and the fill covers the whole stored screen size, so nothing from the
     * previous frame shows through.
     */
    private static void drawBackground(Graphics canvas) {
        canvas.setColor(0);
        canvas.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * The two bottom touch zones are tested before the list, so a touch there counts as a soft key
     * even if a list row also lies under it. A touch that hits no row scrolls the list instead.
     */
    private void handlePointer(int mx, int my) {
        if (dialog2.isBottomLeftTouched(mx, my)) {
            action = 1;
            processKeyAction();
        } else if (dialog2.isBottomRightTouched(mx, my)) {
            action = 2;
            processKeyAction();
        } else if (gameLoader.indexAt(mx, my) != -1
                && gameLoader.indexAt(mx, my) >= gameLoader.selectedIndex) {
            // step the selection down to the touched row, then select it
            while (gameLoader.indexAt(mx, my) > gameLoader.selectedIndex) {
                action = 4;
                processKeyAction();
            }
            action = 7;
            processKeyAction();
        } else if (gameLoader.indexAt(mx, my) != -1
                && gameLoader.indexAt(mx, my) < gameLoader.selectedIndex) {
            // step the selection up to the touched row, then select it
            while (gameLoader.indexAt(mx, my) < gameLoader.selectedIndex) {
                action = 3;
                processKeyAction();
            }
            action = 7;
            processKeyAction();
        } else {
            // Reached when neither a soft-key zone nor a row is under the touch.
            gameLoader.scrollTo(mx, my);
        }
    }
}
