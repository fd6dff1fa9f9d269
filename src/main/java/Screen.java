/*
 * Base class for the game's screens and holder of the state they share: the canvas that switches
 * screens, key-held flags, soft-key and header images, one record store handle and a string table.
 * Subclasses implement paint and may override the key and enter/exit hooks. The record helpers
 * share the single static recordStore, so a readRecord must be followed by closeRecordStore before
 * another store is opened.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class Screen
{
	public static MainCanvas navigator;
	public static boolean upHeld;
	public static boolean downHeld;
	public static boolean fireHeld;
	public static boolean rightHeld;
	public static boolean leftHeld;
	public static Image clearImage;
	public static Image menuImage;
	public static Image backImage;
	public static Image okImage;
	public static Image skillImage;
	public static Image unpauseImage;
	public static Image headerImage;
	private static RecordStore recordStore;
	public static int stringCount;
	public static String[] strings;

	public static final void loadImages()
	{
		// If one image fails to load, it and those after it stay null; drawSoftKeys skips null
		// images.
		try
		{
			okImage = Image.createImage("/_ok.png");
			backImage = Image.createImage("/_back.png");
			menuImage = Image.createImage("/_menu.png");
			unpauseImage = Image.createImage("/_unpause.png");
			clearImage = Image.createImage("/_clear.png");
			skillImage = Image.createImage("/_skill.png");
		}
		catch (Exception ex)
		{
		}
	}

	public abstract void paint(final Graphics graphics);

	public static final void drawSoftKeys(final Graphics graphics, final Image leftImage, final Image rightImage)
	{
		// Both images are centred on y 203, so a 10-pixel-high image starts at y 198.
		graphics.setClip(0, 0, 176, 208);
		if (leftImage != null)
		{
			graphics.drawImage(leftImage, 10, 203 - (leftImage.getHeight() >> 1), 0);
		}
		if (rightImage != null)
		{
			graphics.drawImage(rightImage, 166 - rightImage.getWidth(), 203 - (rightImage.getHeight() >> 1), 0);
		}
	}

	public void handleKey(final int keyCode, final int gameAction)
	{
		switch (keyCode)
		{
			// Any of these three keys plays a sound and opens the menu; other keys are ignored.
			case -7:
			case -6:
			case -5:
			{
				Game.playSound(Game.fistSound);
				Screen.navigator.setScreen(Screen.navigator.menuScreen);
			}
		}
	}

	public void onEnter(final Screen screen)
	{
	}

	public void onExit(final Screen screen)
	{
	}

	public void resetState()
	{
		clearFlags();
	}

	public static final void clearFlags()
	{
		Screen.fireHeld = false;
		Screen.downHeld = false;
		Screen.upHeld = false;
		Screen.rightHeld = false;
		Screen.leftHeld = false;
	}

	public static final void drawRegion(final Graphics graphics, final Image image, final int x, final int y, final int srcX, final int srcY, final int width, final int height)
	{
		// Offsets the whole image so (srcX, srcY) lands at (x, y): srcX 14 drawn at x 50 puts the
		// image at x 36. The clip stays set for the caller to reset.
		graphics.setClip(x, y, width, height);
		graphics.drawImage(image, x - srcX, y - srcY, 0);
	}

	public static void drawHeader(final Graphics graphics)
	{
		// Builds the 176 x 208 background: 46 top rows, the 36-row band from source y 10 at y 46,
		// 82 and 118, then 54 rows from source y 12 at y 154.
		drawRegion(graphics, Screen.headerImage, 0, 0, 0, 0, 176, 46);
		for (int i = 0; i < 3; ++i)
		{
			drawRegion(graphics, Screen.headerImage, 0, i * 36 + 46, 0, 10, 176, 36);
		}
		drawRegion(graphics, Screen.headerImage, 0, 154, 0, 12, 176, 54);
		graphics.setClip(0, 0, 176, 208);
	}

	public static final boolean recordStoreExists(final String name)
	{
		try
		{
			// Opens without creating, so a missing store gives false.
			Screen.recordStore = RecordStore.openRecordStore(name, false);
			Screen.recordStore.closeRecordStore();
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	public static byte[] readRecord(final String name)
	{
		try
		{
			Screen.recordStore = RecordStore.openRecordStore(name, false);
			// Returns record 1 and leaves the store open for closeRecordStore; returns null on any
			// failure.
			return Screen.recordStore.getRecord(1);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static final void closeRecordStore()
	{
		try
		{
			Screen.recordStore.closeRecordStore();
		}
		catch (Exception ex)
		{
		}
	}

	public static final void writeRecord(final String name, final byte[] data, final int numBytes)
	{
		try
		{
			// Deleting first leaves a new store whose single record gets id 1, as readRecord
			// expects.
			deleteRecord(name);
			Screen.recordStore = RecordStore.openRecordStore(name, true);
			Screen.recordStore.addRecord(data, 0, numBytes);
			Screen.recordStore.closeRecordStore();
		}
		catch (Exception ex)
		{
			closeRecordStore();
		}
	}

	public static final void deleteRecord(final String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception ex)
		{
		}
	}

	public static final void loadStrings(final Object owner, final String path) throws IOException
	{
		final InputStream resourceAsStream = owner.getClass().getResourceAsStream(path);
		final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
		try
		{
			// Format: an unsigned 16-bit count, then that many readUTF strings.
			Screen.stringCount = dataInputStream.readUnsignedShort();
			Screen.strings = new String[Screen.stringCount];
			for (int i = 0; i < Screen.stringCount; ++i)
			{
				Screen.strings[i] = dataInputStream.readUTF();
			}
		}
		finally
		{
			// Closes the stream even when reading fails; the IOException still reaches the caller.
			dataInputStream.close();
		}
	}
}
