/*
 * Pauses the game or map by drawing a bar over that screen's own frame. Key -6 returns to the
 * paused screen and -7 goes to the menu.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends Screen
{
    public Screen previous;

    public void onEnter(Screen caller)
    {
        previous = caller;
    }

    public final void handleKey(int keyCode, int action)
    {
    	switch (keyCode)
    	{
	    	case -7:
	    		navigator.setScreen(navigator.menuScreen);
	    		break;
	    	case -6:
	    		navigator.setScreen(this.previous);
    	}
    }

    public final void paint(Graphics graphics)
    {
        previous.paint(graphics);
        // The previous screen's paint may leave a clip set, so the clip is reset to the full
        // screen before the bar is drawn.
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0x444400);
        graphics.fillRect(0, 168, 176, 40);
        graphics.setColor(0xFFFFCC);
        InfoScreen.drawCentered(graphics, navigator.largeFont, strings[57], 168 + 5);
        graphics.setColor(0);
        graphics.fillRect(0, 168 + 30, 176, 10);
        drawSoftKeys(graphics, unpauseImage, menuImage);
    }
}
