/*
 * Draws a fixed information page: the shared background, six lines of the string table centred in
 * small and large fonts, and a menu soft key.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class InfoScreen extends Screen
{
	public static void drawCentered(final Graphics graphics, final Font font, final String text, final int y)
	{
		graphics.setFont(font);
		// The minus binds before the shift, so x = (176 - width) / 2; a 60-pixel string starts at
		// x 58.
		graphics.drawString(text, 176 - font.stringWidth(text) >> 1, y, 0);
	}

	public void paint(final Graphics graphics)
	{
		drawHeader(graphics);
		graphics.setColor(0xFFFFCC);
		drawCentered(graphics, Screen.navigator.smallFont, Screen.strings[0], 40);
		drawCentered(graphics, Screen.navigator.smallFont, Screen.strings[3], 120);
		graphics.setColor(0xFFFFFF);
		drawCentered(graphics, Screen.navigator.largeFont, Screen.strings[1], 60);
		drawCentered(graphics, Screen.navigator.largeFont, Screen.strings[2], 80);
		drawCentered(graphics, Screen.navigator.largeFont, Screen.strings[4], 140);
		drawCentered(graphics, Screen.navigator.largeFont, Screen.strings[5], 160);
		drawSoftKeys(graphics, null, Screen.menuImage);
	}
}
