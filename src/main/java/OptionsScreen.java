/*
 * Shows four rows, three mutually exclusive difficulty choices and a sound toggle, with a
 * highlight bar over the selected row, and stores the result. Settings are read from a two-byte
 * record when the screen is built. They are written back whenever the screen is left, and again by
 * the midlet on exit. MenuScreen reads the static difficulty to pick the high-score tab, and
 * HelpScreen and NameScreen draw with the static images.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// settings: one of three choices plus the sound toggle
public final class OptionsScreen extends Screen
{
	public static Image arrowsImage;
	public static Image titleImage;
	public static Image selectImage;
	public static Image skullImage;
	
	// slots/rows
	public final int selectWidth;
	public final int selectHeight;
	public final int selectX;
	public final int itemSpacing;
	public final int columns;
	public final int labelTop;
	public final int labelHeight;
	public final int labelLeft;
	public final int selectionX;
	/**
	 * Top y of each row: the three difficulty rows are 25 pixels apart, the height of the bar, and
	 * the sound row sits lower at 139.
	 */
	public final int[] rowOffsets;
	public final int titleWidth;
	public final int titleHeight;
	public final int optionCount;
	public final int optionWidth;
	public final int checkWidth;
	public final int checkHeight;
	public final int checkOffset;
	public final int checkX;
	
	public int cursorIndex;
    /**
     * Chosen difficulty 0..2; it defaults to 1 when no record can be read.
     */
    public static int difficulty;

    public OptionsScreen()
    {
    	selectWidth = 133;
        selectHeight = 25;
        selectX = 21;
        itemSpacing = 4;
        columns = 3;
        labelTop = 25;
        labelHeight = 20;
        labelLeft = 120;
        selectionX = 44;
        rowOffsets = new int[]
        		{
        		    44, 69, 94, 139
        		};
        titleWidth = 65;
        titleHeight = 19;
        optionCount = 3;
        optionWidth = 36;
        checkWidth = 18;
        checkHeight = 23;
        checkOffset = 1;
        checkX = 121;
        
        try
        {
            headerImage = Image.createImage("/ui_bg.png");
            titleImage = Image.createImage("/txt_settings.png");
            selectImage = Image.createImage("/ui_select.png");
            skullImage = Image.createImage("/ui_skull.png");
            arrowsImage = Image.createImage("/updn.png");
        }
        catch (Exception exception) { }

        cursorIndex = 0;
        difficulty = 1;

        try
        {
            // Byte 0 holds the difficulty and byte 1 the sound flag; any failure, such as a
            // missing record, keeps the defaults set above.
            byte[] opts = readRecord("druid_opt");
            difficulty = opts[0];
            Game.soundOn = opts[1] != 0;
        }
        catch (Exception exception) { }
        finally
        {
            closeRecordStore();
        }
    }

    public final void onExit(Screen caller)
    {
        // Saving on exit keeps a change however the player leaves the screen.
        saveOptions();
    }

    public final void saveOptions()
    {
        writeRecord("druid_opt", new byte[]
        {
            (byte)difficulty, (byte)(Game.soundOn ? 1 : 0)
        }, 2);
    }

    public final void handleKey(int keyCode, int action)
    {
        switch (keyCode)
        {
            // The right soft key returns to the menu before any action mapping; onExit then saves.
            case -7:
            	Game.playSound(Game.fistSound);
            	navigator.setScreen(navigator.menuScreen);
            	return;
        }
        
        switch (action)
        {
            case Canvas.UP:
            	Game.playSound(Game.fistSound);
            	cursorIndex--;
            	
            	// The cursor wraps over all four rows, 0 to 3.
            	if (cursorIndex < 0)
                    cursorIndex = 3;
            	
            	break;
            	
    		case Canvas.DOWN:
    			Game.playSound(Game.fistSound);
    			cursorIndex++;
    			
    			if (cursorIndex > 3)
                    cursorIndex = 0;
    			
    			break;
    			
            case Canvas.LEFT:
            case Canvas.RIGHT:
            case Canvas.FIRE:
            	Game.playSound(Game.fistSound);
            	
            	// On a difficulty row, left, right or fire all pick that row; on the sound row
            	// they flip sound.
            	if (cursorIndex == 3)
                    Game.toggleSound();
                else
                    difficulty = cursorIndex;
    			
    			break;
        }
    }

    public void drawCheck(Graphics graphics, int row, int state)
    {
    	// The skull strip holds 18-pixel frames: 0 unmarked, 1 chosen difficulty, 2 sound on. With
    	// difficulty 2, rows 0 and 1 use frame 0 and row 2 takes the frame at x 18.
    	drawRegion(graphics, skullImage, checkX, rowOffsets[row] + checkOffset, checkWidth * state, 0, checkWidth, checkHeight);
    }

    public final void paint(Graphics graphics)
    {
        drawHeader(graphics);
        drawRegion(graphics, selectImage, selectX, rowOffsets[cursorIndex], 0, 0, selectWidth, selectHeight);
        drawSoftKeys(graphics, null, menuImage);

        for (int i = 0; i < 4; i++)
        	drawRegion(graphics, titleImage, 36, rowOffsets[i] + 3, 0, titleHeight * i, titleWidth, titleHeight);

        drawCheck(graphics, 0, difficulty == 0 ? 1 : 0);
        drawCheck(graphics, 1, difficulty == 1 ? 1 : 0);
        drawCheck(graphics, 2, difficulty == 2 ? 1 : 0);
        drawCheck(graphics, 3, Game.soundOn ? 2 : 0);
    }
}
