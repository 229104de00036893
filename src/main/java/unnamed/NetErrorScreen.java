/*
 * Shows a fixed, pre-wrapped network error message with retry and back soft keys, and scrolls it
 * when it is taller than the view. The constructor measures the wrapped lines against viewHeight
 * to decide whether scrolling is allowed. handleKey then does one of three things: it retries
 * through worker, closes the host request, or moves scrollLine and scrollOffset together by one
 * font line. worker is dereferenced on key 1, so it must be set before that key arrives.
 */
package unnamed;

public final class NetErrorScreen extends BaseListScreen
{

    private static DebugLog log = DebugLog.create("TsStock");
    public SoftKeyBar softKeyBar;
    private MainCanvas host;
    private final String titles[] = {
        "\u63d0\u793a"
    };
    private boolean scrollable;
    public int scrollOffset;
    private int scrollLine;
    public int viewHeight;
    public int lineHeight;
    public RequestThread worker;
    public String messageLines[] = TextWrapper.wrapText("\u8054\u7f51\u8d85\u65f6,\u53ef\u80fd\u662f\u670d\u52a1\u5668\u7e41\u5fd9\u6216\u7f51\u7edc\u4fe1\u53f7\u5f31,\u8bf7\u91cd\u8bd5" +
    "\u6216\u9000\u51fa\u7a0b\u5e8f\u518d\u542f\u52a8\uff1b\u5ba2\u670d\u7535\u8bdd000-00000000", smallFont, MainCanvas.screenWidth, MainCanvas.screenWidth);

    public NetErrorScreen(MainCanvas parent)
    {
        scrollable = false;
        scrollOffset = 0;
        scrollLine = 0;
        // viewHeight leaves two font lines plus 4 pixels for the soft key bars. For example, a
        // 12-pixel font on a 208-pixel screen gives 208 - 24 - 4 = 180, which is room for 15
        // lines.
        viewHeight = MainCanvas.screenHeight - 2 * smallFont.getHeight() - 4;
        lineHeight = smallFont.getHeight();
        host = parent;
        initLayout();
        softKeyBar = new SoftKeyBar();
        softKeyBar.setBottomLabels("\u91cd\u8bd5", "\u8fd4\u56de");
        softKeyBar.setTopLeftLabel(titles[0]);

        // Scrolling is enabled only when the wrapped text is taller than viewHeight. Otherwise
        // both arrow branches in handleKey do nothing.
        if (messageLines.length * lineHeight <= viewHeight)
        {
            scrollable = false;
            return;
        } else
        {
            scrollable = true;
            return;
        }
    }

    public final void handleKey(byte key)
    {
        // Both leave keys release the softKeyBar and clear the exit flag and active menu first;
        // softKeyBar is null afterwards.
        if (key == 2 || key == 1)
        {
            softKeyBar.release();
            softKeyBar = null;
            MainCanvas.netErrorShown = false;
            MainCanvas.netErrorScreen = null;
        }
        switch (key)
        {
        case 1: // '\001'
            log.debug("KEY _ ok");
            worker.resend();
            // Key 1 resends the pending request through worker and moves the canvas to state -10.
            // Key 2 instead closes the host's current request and clears its active flag.
            MainCanvas.currentState = -10;
            break;

        case 2: // '\002'
            host.closeCurrentRequest();
            host.active = false;
            break;

        case 3: // '\003'
        case 12: // '\f'
            if (scrollable && scrollLine > 0)
            {
                scrollLine--;
                scrollOffset += smallFont.getHeight();
                break;
            }
            break;

        case 4: // '\004'
        case 18: // '\022'
            // scrollLine stops at the line count minus the lines that fit. With 18 lines in the
            // 180-pixel view above, scrollLine runs from 0 to 3 and scrollOffset goes down to -36.
            if (scrollable && scrollLine < messageLines.length - viewHeight / lineHeight)
            {
                scrollLine++;
                scrollOffset -= smallFont.getHeight();
                break;
            }
            break;
        }
    }

}
