/*
 * Runs the main menu: a single label window that scrolls sideways between entries as the player
 * steps left or right, and dispatches the chosen entry on fire. handleKey sets the selection and
 * starts the scroll. paint then advances the scroll one step per frame and draws the outgoing and
 * incoming labels from one image strip. onEnter decides whether entry 0 is reachable, depending on
 * a loaded level or a saved game, and starts the intro music. The static player and background
 * image are shared with the canvas, which builds this screen during loading.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class MenuScreen extends Screen
{
    /**
     * Loaded at most once by loadMusic; closed and dropped on the first fire press.
     */
    public static Player introMusic;
	public static boolean introLoaded;
	
    public Midlet midlet;
    public static Image menuBackground;
	public Image arrowImage;
	public Image menuTextImage;
	public Image rulerImage;
	
    /**
     * Until this time, left and right presses skip their sound. onEnter sets it 16 seconds ahead
     * when the intro music starts, and far in the past otherwise.
     */
    public long musicDeadline;
    public int previousSelected;
    /**
     * Menu index, kept between minIndex and maxIndex; moving past either end wraps to the other.
     */
    public int selected;
    /**
     * 0 when entry 0 may be chosen, 1 otherwise.
     */
    public int minIndex;
    /**
     * Maps menu index to its row in the label strip; for example, index 0 shows row 4 and index 6
     * shows row 5.
     */
    public int[] itemOrder;
    public int scrollStartX;
    /**
     * Left edge of the outgoing label, the incoming one's is scrollStartX, and scrollTimer counts
     * the pixels still to move.
     */
    public int scrollX;
    public int scrollTimer;
    public int scrollSpeed;
	
	// menu entries
	public final int itemFirst;
	public final int itemSecond;
	public final int itemThird;
	public final int itemFourth;
	public final int itemFifth;
	public final int itemSixth;
	public final int itemSeventh;
	public final int itemEighth;
	public final int maxIndex;
	
	// animation
	public final int slotLeft;
	public final int slotRight;
	public final int slotOffset;
	public final int rowSpacing;
	public final int labelHeight;
	public final int labelWidth;
	public final int scrollDistance;
	public final int labelX;
	public final int labelY;

    public static void loadMusic()
    {
        if (!introLoaded)
        {
            introMusic = Game.loadMusic("/intro.mid");
            introLoaded = true;
        }
    }

    public MenuScreen(Midlet midlet)
    {
        itemFirst = 0;
        itemSecond = 1;
        itemThird = 2;
        itemFourth = 3;
        itemFifth = 4;
        itemSixth = 5;
        itemSeventh = 6;
        itemEighth = 7;
        maxIndex = 6;
        itemOrder = new int[]
        		{
        		    4, 6, 1, 0, 2, 3, 5
        		};
		slotLeft = 0;
		slotRight = 5;
		slotOffset = -5;
		rowSpacing = 5;
		labelHeight = 17;
		labelWidth = 102;
		scrollDistance = 110;
		labelX = 37;
		labelY = 182;
		
        try
        {
            menuBackground = Image.createImage("/menu.png");
            this.arrowImage = Image.createImage("/arrow.png");
            this.menuTextImage = Image.createImage("/menu_text.png");
            this.rulerImage = Image.createImage("/ruler.png");
            navigator.slotImage = Image.createImage("/load0.png");
            navigator.pendingSlotImage = Image.createImage("/load1.png");
            minIndex = 1;
            this.selected = 0;
        }
        catch (Exception exception)
        { }

        this.midlet = midlet;
    }

    public final void handleKey(int keyCode, int action)
    {
    	// Key -7 acts as RIGHT and -6 as LEFT before the action switch.
    	switch (keyCode)
    	{
    	case -7:
    		action = Canvas.RIGHT;
    		break;

    	case -6:
    		action = Canvas.LEFT;
    		break;
    	}

        switch (action)
        {
        case Canvas.LEFT:
        	if (System.currentTimeMillis() > this.musicDeadline)
                Game.playSound(Game.fistSound);

            previousSelected = selected;
            selected--;

            // Wrapping to maxIndex; when minIndex is 1, entry 0 is skipped in both directions.
            if (selected < minIndex)
                selected = maxIndex;

            // The scroll runs scrollDistance/5 = 22 frames at 5 pixels each. The new label starts
            // 110 pixels off to one side while the old one leaves from 0.
            scrollSpeed = -5;
            scrollX = 0;
            scrollStartX = -scrollDistance;
            scrollTimer = scrollDistance;
        	break;
        	
        case Canvas.RIGHT:
        	if (System.currentTimeMillis() > this.musicDeadline)
                Game.playSound(Game.fistSound);

            rightHeld = true;
            previousSelected = selected;
            selected++;

            if (selected > maxIndex)
                selected = minIndex;

            scrollSpeed = 5;
            scrollX = 0;
            // Mirror of LEFT: the new label enters 110 pixels to the right and moves left, while
            // the old one leaves from 0.
            scrollStartX = scrollDistance;
            scrollTimer = scrollDistance;
        	break;
        	
        case Canvas.FIRE:
        	Game.playSound(Game.fistSound);

            // Any fire closes the intro player and clears the game's music reference so the memory
            // can be reclaimed. introMusic then stays null, so later onEnter calls play nothing.
            if (introMusic != null)
            {
                introMusic.close();
                introMusic = null;
                Game.musicPlayer = null;
                System.gc();
            }

            switch (selected)
            {
            case 0:
                // Entry 0 loads the saved game only when no level is already in memory, then shows
                // the game.
                if (!Game.levelLoaded)
                    navigator.game.loadGame();

                navigator.setScreen(navigator.game);
                break;

            case 1:
                navigator.game.newGame();
                break;

            case 2:
                HighScoreScreen.tabIndex = OptionsScreen.difficulty;
                navigator.setScreen(navigator.highScoreScreen);
                break;

            case 3:
                navigator.setScreen(navigator.optionsScreen);
                break;

            case 4:
                navigator.setScreen(navigator.helpScreen);
                break;

            case 5:
            	navigator.setScreen(navigator.infoScreen);
            	break;
            	
            case 6:
                try
                {
                    // Entry 6 goes through destroyApp, which saves the game and options before the
                    // midlet is destroyed.
                    midlet.destroyApp(false);
                }

                catch (Exception exception) { }
                break;
            }
            break;
        }
    }

    public final void onEnter(Screen caller)
    {
        scrollSpeed = 0;

        // Without a loaded level or a save record, entry 0 is unreachable, and a selection on it
        // moves to 1.
        if (!Game.levelLoaded && !Game.recordStoreExists(Game.saveFileName))
        {
        	minIndex = 1;

            if (selected == 0)
                selected = 1;
        }
        else
        {
        	minIndex = 0;

            // Returning from the game puts the cursor back on entry 0.
            if (caller == navigator.game)
                selected = 0;
        }

        musicDeadline = -100000L;

        if (Game.soundOn && introMusic != null)
        {
            Game.playMusic(introMusic);
            musicDeadline = System.currentTimeMillis() + 16000L;
        }
    }

    public final void drawLabel(Graphics graphics, int x, int row)
    {
		// The clip limits drawing to the 102x17 label window. Shifting the strip up by row*17
		// leaves only that row visible, so row 4 is drawn at y 182 - 68 = 114.
		graphics.setClip(labelX, labelY, labelWidth, labelHeight);
		graphics.drawImage(menuTextImage, labelX + x, labelY - labelHeight * row, 0);
    }

    public final void paint(Graphics graphics)
    {
        // The scroll advances here, one 5-pixel step per frame. After a LEFT press, scrollX runs
        // 0, 5, ..., 110 and scrollStartX runs -110, ..., 0 until the timer reaches 0.
        if (scrollSpeed != 0)
        {
            scrollX -= scrollSpeed;
            scrollStartX -= scrollSpeed;
            scrollTimer -= 5;

            if (scrollTimer <= 0)
                scrollSpeed = 0;
        }

        graphics.drawImage(menuBackground, 0, 0, 0);
        graphics.drawImage(rulerImage, 18, 177, 0);

        if (leftHeld)
            drawRegion(graphics, arrowImage, 22, 183, 0, 0, 15, 16);

        if (rightHeld)
            drawRegion(graphics, arrowImage, 139, 183, 15, 0, 15, 16);

        if (scrollSpeed == 0)
        	drawLabel(graphics, 0, itemOrder[selected]);
        else
        {
        	// While scrolling, both labels are drawn through the same clip: the incoming one from
        	// scrollStartX and the outgoing one from scrollX.
        	drawLabel(graphics, scrollStartX, itemOrder[selected]);
            drawLabel(graphics, scrollX, itemOrder[previousSelected]);
        }
    }
}
