import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.microemu.app.Headless;

/**
 * Runs the real Midlet on MicroEmulator's headless host: frames are painted by hand on an
 * off-screen image and keys go through MainCanvas as the phone sends them.
 */
public abstract class Harness
{
	/**
	 * Codes as the phone sends them: negative for its own keys, the character code for '#' and
	 * '*'.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8, HASH = 35, STAR = 42;
	public static Midlet midlet;
	public static MainCanvas canvas;
	public static Image screen;
	private static Graphics graphics;

	@BeforeClass
	public static void host()
	{
		// Static, so the emulator and screen are set up only once for all test classes in one run.
		if (screen == null)
		{
			Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory"});
			screen = Image.createImage(176, 208);
			graphics = screen.getGraphics();
		}
	}

	/** Builds the MIDlet as the host does at start and paints through the eight loading steps. */
	public static void start()
	{
		midlet = new Midlet();
		canvas = midlet.canvas;
		frames(9);
	}

	public static void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			// Reset each frame, since a paint may leave the clip narrowed.
			graphics.setClip(0, 0, 176, 208);
			canvas.paint(graphics);
		}
	}

	public static void tap(int key)
	{
		hold(key, 1);
	}

	public static void hold(int key, int count)
	{
		canvas.keyPressed(key);
		frames(count);
		canvas.keyReleased(key);
	}

	/** Steps the menu to an entry and selects it. */
	public static void menu(int entry)
	{
		// At most seven steps, so an entry that never comes cannot loop forever.
		for (int i = 0; i < 7 && canvas.menuScreen.selected != entry; i++)
			tap(RIGHT);
		tap(FIRE);
	}

	/** Drops the player with its left edge at x and its feet at bottom, then lets it land. */
	public static void place(int x, int bottom)
	{
		// The player box is 20 wide and 37 tall; maxX and maxY are its right and bottom edges.
		Game.posX[0] = (short) x;
		Game.maxX[0] = (short) (x + 20);
		Game.maxY[0] = (short) bottom;
		Game.posY[0] = (short) (bottom - 37);
		// No ground and no speed, so the player falls fresh and lands within the 12 frames.
		Game.groundIndex = -1;
		Game.crouchDepth = 0;
		Game.horizontalSpeed = 0;
		Game.verticalSpeed = 0;
		frames(12);
	}

	/** Types the key sequence that toggles the cheat. */
	public static void cheat()
	{
		for (int i = 0; i < 7; i++)
			tap(Game.cheatCode[i]);
	}

	public static int find(int type)
	{
		// Returns the first matching slot, or -1 when none has that type.
		for (int k = Game.staticStart; k < Game.slotEnd; k++)
			if (Game.entityType[k] == type)
				return k;
		return -1;
	}

	public static int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops alpha so colours compare as 0xRRGGBB.
		return rgb[0] & 0xffffff;
	}
}
