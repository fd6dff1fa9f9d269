/*
 * Runs the whole application on one full-screen canvas. It loads resources in stages across
 * successive paints, then draws whichever Screen is current each frame and forwards keys to it.
 * Key codes become actions through a per-handset key map, and the held-direction flags shared by
 * all screens are set and cleared here before the screen sees the key. setScreen is the single
 * switch point: it calls the old screen's onExit, then the new one's onEnter and resetState.
 * Hiding the canvas stops sound and moves the game or map to the result screen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas
{
    /**
     * Each key map has ten entries for digit keys 0 to 9, read by mapKey. An eleventh entry is
     * used by HelpScreen as the first index of its control-description strings.
     */
    public static final int[] defaultKeyMap;
    public static final int[] nokiaKeyMap;
    public static final int[] siemensKeyMap;

    /**
     * Time of the last star press; paint shows the sound icon for 500 ms after it. Starting at
     * -1000000 keeps the icon hidden at launch.
     */
    public long lastStarKeyTime;

    public static int[] keyMap;
    public Image iconsImage;
    public Image logoImage;
    public Screen currentScreen;
    /**
     * x position of the next loading-bar segment; drawSlot moves it 18 pixels right after each
     * segment.
     */
    public int slotX;
    /**
     * Loading stage still to run. paint performs stage 8 first and counts down to 0, after which
     * it only draws the current screen.
     */
    public int pendingStep;

    public Midlet midlet;
    
    public Game game;
    public Image pendingSlotImage;
    public Image slotImage;
    public MenuScreen menuScreen;
    public OptionsScreen optionsScreen;
    public HelpScreen helpScreen;
    public NameScreen nameScreen;
    public HighScoreScreen highScoreScreen;
    public InfoScreen infoScreen;
    public MapScreen mapScreen;
    public ResultScreen resultScreen;
    // fonts
    public Font smallFont;
    public Font largeFont;
    
    public MainCanvas(Midlet midlet)
    {
    	// MIDP font constants: system face, plain, small size here; the large font is
    	// proportional, bold, large.
    	smallFont = Font.getFont(0, 0, 8);
		largeFont = Font.getFont(64, 1, 16);
		
		pendingStep = 8;
		slotX = 43;
		lastStarKeyTime = -1000000L;
		
		this.midlet = midlet;
		// Screens reach the canvas through this static reference, so it must be set before paint
		// stage 7 builds any screen.
		Screen.navigator = this;
		MenuScreen.loadMusic();
		String s = System.getProperty("microedition.platform");

		// Any platform other than the two named falls back to the default key map.
		if ("Nokia3650".equals(s))
			keyMap = nokiaKeyMap;
		else if ("Siemens_SX1".equals(s))
			keyMap = siemensKeyMap;
		else
			keyMap = defaultKeyMap;
		
		// Load failures are ignored and leave the image null.
		try
		{
			iconsImage = Image.createImage("/icons_snd.png");
			logoImage = Image.createImage("/logo.png");
		}
		catch (IOException ioexception)
		{ }
    }
    
    public final void showNotify()
    {
        if (currentScreen != null)
            currentScreen.resetState();
    }

    public final void hideNotify()
    {
        Game.stopSounds();
        Screen.clearFlags();

        // Only the game and map are swapped for the result screen, which records them as its
        // caller so it can return to them.
        if (currentScreen != null && (currentScreen == game || currentScreen == mapScreen))
            setScreen(resultScreen);
    }

    public final void setScreen(Screen screen)
    {
        if (currentScreen != null)
            currentScreen.onExit(screen);

        // onEnter runs before currentScreen is replaced, so it receives the outgoing screen as its
        // caller; ResultScreen and MenuScreen both use that argument.
        screen.onEnter(currentScreen);
        screen.resetState();
        currentScreen = screen;
    }

    public int mapKey(int keyCode)
    {
        // Digit keys go through the key map; for example, with the default map, key 2 gives entry
        // 2, which is 1.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
            return keyMap[keyCode - KEY_NUM0];
        
        // On the Nokia map pound acts as fire; on the others it yields 25, which none of the
        // direction or fire cases below handle.
        if (keyCode == KEY_POUND)
        {
        	if (keyMap == nokiaKeyMap)
        		return FIRE;
        	else
        		return 25;
        }
        
        if (keyCode == -6)
            return 26;
        else
        	try
	        {
	            // getGameAction may throw for codes the device does not know; those become 0,
	            // which matches no case below.
	            return getGameAction(keyCode);
	        }
	        catch (Exception exception)
	        {
	            return 0;
	        }
    }

    public final void keyPressed(int keyCode)
    {
        // Star toggles sound on every screen and is not passed to the current screen.
        if (keyCode == KEY_STAR)
        {
            Game.toggleSound();
            lastStarKeyTime = System.currentTimeMillis();
        }
        else if (currentScreen != null)
        {
            int i = mapKey(keyCode);

            switch (i)
            {
                case UP:
                    Screen.upHeld = true;
                    break;

                case LEFT:
                    Screen.leftHeld = true;
                    break;

                case RIGHT:
                    Screen.rightHeld = true;
                    break;

                case DOWN:
                    Screen.downHeld = true;
                    break;

                case FIRE:
                    Screen.fireHeld = true;
                    break;
            }

            // The screen gets both the raw key code and the mapped action, so it can match soft
            // keys directly and directions through the action; the held flags are already set when
            // it runs.
            currentScreen.handleKey(keyCode, i);
        }
    }

    public final void keyReleased(int keyCode)
    {
        switch (mapKey(keyCode))
        {
            case UP:
                Screen.upHeld = false;
                break;

            case LEFT:
                Screen.leftHeld = false;
                break;

            case RIGHT:
                Screen.rightHeld = false;
                break;

            case DOWN:
                Screen.downHeld = false;
                break;

            case FIRE:
                Screen.fireHeld = false;
                break;
        }
    }

    public final void keyRepeated(int keyCode)
    {
        // A repeat is handled as a fresh press, so holding a key keeps stepping menus.
        keyPressed(keyCode);
    }

    private void drawSlot(Graphics graphics)
    {
        // With slotX starting at 43, the four calls place segments at x 43, 61, 79 and 97.
        graphics.drawImage(pendingSlotImage, slotX, 196, 0);
        slotX = slotX + 18;
    }

    public final void paint(Graphics graphics)
    {
        // Each stage does one block of loading, decrements pendingStep and repaints, so the
        // display updates between slow steps. Later stages depend on earlier ones: stage 7 builds
        // MenuScreen, which loads the loading-bar images, and stage 6 creates the Game that stages
        // 5 to 2 fill in.
        switch (pendingStep)
        {
        	case 0:
                currentScreen.paint(graphics);

                if (System.currentTimeMillis() - lastStarKeyTime < 500L)
                    Screen.drawRegion(graphics, iconsImage, 154, 0, 0, Game.soundOn ? 0 : 24, 24, 24);

                // Requesting another repaint at the end of every frame keeps paint running
                // continuously, which drives the screens' per-frame animation.
                repaint();
                break;
                
            case 1:
                highScoreScreen = new HighScoreScreen();
                // With currentScreen null, setScreen skips onExit and the menu's onEnter receives
                // null as caller.
                currentScreen = null;
                setScreen(menuScreen);
                pendingStep--;
                repaint();
                break;
                
            case 2:
                game.loadSprites();
                mapScreen = new MapScreen();
                resultScreen = new ResultScreen();
                pendingStep--;
                drawSlot(graphics);
                // The segment image is dropped after the last segment is drawn.
                pendingSlotImage = null;
                repaint();
                break;

            case 3:
                game.loadTypeTable();
                Screen.loadImages();
                pendingStep--;
                drawSlot(graphics);
                repaint();
                break;

            case 4:
                game.loadGameImages();
                pendingStep--;
                repaint();
                break;

            case 5:
                pendingStep--;
                game.loadSounds();
                drawSlot(graphics);
                repaint();
                break;

            case 6:
                game = new Game();
                pendingStep--;
                drawSlot(graphics);
                repaint();
                break;

            case 7:
                menuScreen = new MenuScreen(midlet);
                optionsScreen = new OptionsScreen();
                helpScreen = new HelpScreen();
                nameScreen = new NameScreen();
                infoScreen = new InfoScreen();
                // The menu background and empty loading bar, both just loaded by the MenuScreen
                // constructor, are drawn once. The bar image is then released.
                graphics.drawImage(MenuScreen.menuBackground, 0, 0, 0);
                graphics.drawImage(slotImage, 41, 193, 0);
                slotImage = null;
                pendingStep--;
                repaint();
                break;

            case 8:
                graphics.drawImage(logoImage, 0, 0, 0);
                logoImage = null;
                // The logo is shown once, then released, and garbage collection is requested
                // before the menus and game are built.
                System.gc();
                pendingStep--;
                repaint();
                break;
        }
    }

    /**
     * Called from Midlet.startApp; does nothing until loading has set a current screen.
     */
    public final void refresh()
    {
        if (currentScreen != null)
            currentScreen.resetState();
    }
    static
    {
        defaultKeyMap = new int[]
        {
            0, 26, 1, 0, 2, 8, 5, 0, 6, 0, 
            14
        };
        nokiaKeyMap = new int[]
        {
            1, 1, 2, 6, 0, 25, 0, 0, 6, 5, 
            22
        };
        siemensKeyMap = new int[]
        {
            8, 26, 1, 2, 6, 8, 8, 1, 5, 6, 
            30
        };
    }
}
