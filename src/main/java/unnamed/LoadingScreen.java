/*
 * Draws a loading line along the bottom of the screen whose text gains one character on each
 * drawLoading call, with a second label at the right.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen {
	public boolean visible;

	private byte dotCount;

	public LoadingScreen() {
		super();
		this.visible = false;
		this.dotCount = 6;
	}

	public final void drawLoading(Graphics g) {
		// After the full text the prefix wraps back to 6 characters; show sets 5, so its first
		// draw shows 6 while a new instance first shows 7.
		this.dotCount = ++this.dotCount > "\u6b63\u5728\u83b7\u53d6\u6570\u636e............".length() ? 6 : this.dotCount;
		g.setColor(4607831);
		g.fillRect(0, MainCanvas.screenHeight - BaseListScreen.fontHeight, MainCanvas.screenWidth, BaseListScreen.fontHeight);
		g.setColor(16777215);
		g.drawSubstring("\u6b63\u5728\u83b7\u53d6\u6570\u636e............", 0, this.dotCount, 4, MainCanvas.screenHeight, 36);
		g.drawString("\u505c\u6b62", MainCanvas.screenWidth - 4, MainCanvas.screenHeight - 1, 40);
	}

	public final void show() {
		this.visible = true;
		this.dotCount = 5;
	}
}
