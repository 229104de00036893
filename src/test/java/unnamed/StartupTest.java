package unnamed;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start-up: title, connect notice (4), sync with the server (-10), home grid (2) with the server's clock. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupTest extends AppHarness {

	@BeforeClass
	public static void start() throws Exception {
		startApp(new String[]{"--time", "202612171012"});
	}

	@Test
	public void a_startsThroughTheConnectNoticeToTheHomeGrid() throws Exception {
		waitForState(4);
		press(FIRE);
		waitForState(2);
		waitFor("the server's clock in the top bar", new Check() {
			public boolean ok() {
				return MainCanvas.clockText.startsWith("10:1");
			}
		});
	}

	/** A touch on the lower part of a bottom-row label, where the grid paints it, opens that cell: 公告 (26). */
	@Test
	public void b_touchingABottomRowLabelOpensItsCell() throws Exception {
		int cellWidth = ((Integer) canvasField("cellWidth")).intValue();
		int cellHeight = ((Integer) canvasField("cellHeight")).intValue();
		int labelTop = ((Integer) canvasField("dragOffset")).intValue() + 2 * cellHeight
				+ ((Image[]) canvasField("iconImages"))[0].getHeight() - 2;
		canvas.pointerPressed(cellWidth + cellWidth / 2, labelTop + BaseListScreen.fontHeight - 2);
		waitForState(26);
	}
}
