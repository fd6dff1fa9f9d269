import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Image;

public final class Sprite
{
	public Image image;
	public short[] xCoords;
	public short[] yCoords;
	public byte[] pixelData;
	public byte[] deathFrames;
	public byte[] attackFrames;
	public int index;
	public int length;
	public int attackDelay;
	public int cursor;
	public int damage;
	public int footOffset;
	public int moveInterval;
	public int health;
	public int priority;
	public int offset;
	public boolean playing;
	public Sound castSound;
	public Sound shieldSound;
	public int width;
	public int height;
	public int frame;
	public int lastFrame;
	public Sprite next;
	public boolean looping;
	public short speed;
	public boolean flipped;

	public Sprite()
	{
		this.speed = 1;
		this.next = null;
		this.lastFrame = -1;
		this.flipped = false;
		this.playing = false;
		this.shieldSound = null;
	}

	/**
	 * A failed image load is ignored, leaving image null; the coordinate and mask arrays are kept
	 * by reference, not copied.
	 */
	public static Sprite create(final String imagePath, final short[] xCoords, final short[] yCoords, final byte[] maskData, final int length, final int kind, final int paletteIndex)
	{
		final Sprite sprite = new Sprite();
		try
		{
			sprite.image = Image.createImage(imagePath);
		}
		catch (Exception ex)
		{
		}
		sprite.xCoords = xCoords;
		sprite.yCoords = yCoords;
		sprite.deathFrames = maskData;
		sprite.damage = paletteIndex;
		sprite.length = length;
		sprite.speed = (short)kind;
		return sprite;
	}
}
