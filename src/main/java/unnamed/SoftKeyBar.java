/*
 * Holds two top and two bottom soft-key labels, paints them in white over the bars drawn by the
 * static bar painters, and hit-tests the bottom labels for touches. Setting the top-left label
 * always resets the top-right one to MainCanvas's clock text. After release the label arrays are
 * null, so any later paint or hit-test call would throw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoftKeyBar {
	private String[] topLabels = new String[2];
	private String[] bottomLabels = new String[2];

	public final void setTopLeftLabel(String text) {
		this.topLabels[0] = text;
		this.resetTopRightLabel();
	}

	public final void resetTopRightLabel() {
		this.topLabels[1] = MainCanvas.clockText;
	}

	public final void setBottomLabels(String left, String right) {
		this.bottomLabels[0] = left;
		this.bottomLabels[1] = right;
	}

	public final void paintBottomLabels(Graphics g) {
		g.setColor(16777215);
		if (this.bottomLabels[0] != null) {
			// Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, placing the labels 4 pixels in from
			// either edge on the line one pixel above the screen bottom.
			g.drawString(this.bottomLabels[0], 4, MainCanvas.screenHeight - 1, 36);
		}

		if (this.bottomLabels[1] != null) {
			g.drawString(this.bottomLabels[1], MainCanvas.screenWidth - 4, MainCanvas.screenHeight - 1, 40);
		}

	}

	public final boolean isBottomLeftTouched(int clickX, int clicky) {
		// The touch box is open on all sides: x strictly between 4 and 4 plus the label width, y
		// strictly within one font height above the baseline used for painting.
		return this.bottomLabels[0] != null && this.bottomLabels[0] != "" && clickX > 4 && clickX < 4 + BaseListScreen.smallFont.stringWidth(this.bottomLabels[0]) && clicky > MainCanvas.screenHeight - 1 - BaseListScreen.fontHeight && clicky < MainCanvas.screenHeight - 1;
	}

	public final boolean isBottomRightTouched(int clickX, int clicky) {
		return this.bottomLabels[1] != null && this.bottomLabels[1] != "" && clickX > MainCanvas.screenWidth - BaseListScreen.smallFont.stringWidth(this.bottomLabels[1]) - 4 && clickX < MainCanvas.screenWidth - 4 && clicky > MainCanvas.screenHeight - 1 - BaseListScreen.fontHeight && clicky < MainCanvas.screenHeight - 1;
	}

	public final void paintTopLabels(Graphics g) {
		paintTopBar(g);
		g.setColor(16777215);
		if (this.topLabels[0] != null) {
			g.drawString(this.topLabels[0], 1, 1, 20);
		}

		if (this.topLabels[1] != null) {
			// Anchor 20 is TOP|LEFT, so the right label is right-aligned by subtracting its width
			// plus one pixel from the screen width.
			g.drawString(this.topLabels[1], MainCanvas.screenWidth - BaseListScreen.smallFont.stringWidth(this.topLabels[1]) - 1, 1, 20);
		}

	}

	public static void paintTopBar(Graphics g) {
		// State 2 gets a black bar, any other state a fixed dark colour; the separating line sits
		// one pixel past the bar's edge.
		if (MainCanvas.currentState == 2) {
			g.setColor(0);
		} else {
			g.setColor(4607831);
		}

		g.fillRect(0, 0, MainCanvas.screenWidth, BaseListScreen.fontHeight);
		g.drawLine(0, BaseListScreen.fontHeight + 1, MainCanvas.screenWidth, BaseListScreen.fontHeight + 1);
	}

	public static void paintBottomBar(Graphics g) {
		if (MainCanvas.currentState == 2) {
			g.setColor(0);
		} else {
			g.setColor(4607831);
		}

		g.fillRect(0, MainCanvas.screenHeight - BaseListScreen.fontHeight, MainCanvas.screenWidth, BaseListScreen.fontHeight);
		g.drawLine(0, MainCanvas.screenHeight - BaseListScreen.fontHeight - 2, MainCanvas.screenWidth, MainCanvas.screenHeight - BaseListScreen.fontHeight - 2);
	}

	public final void release() {
		this.topLabels = null;
		this.bottomLabels = null;
	}
}
