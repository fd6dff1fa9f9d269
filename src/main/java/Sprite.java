/*
 * Holds one character's image, frame tables, sounds and combat values. create fills the image,
 * frame tables and basic stats, and the remaining public fields keep the constructor's defaults
 * until assigned.
 */
import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Image;

public final class Sprite
{
	public Image image;
	public short[] frameX;
	public short[] frameShift;
	public byte[] pixelData;
	public byte[] deathFrames;
	public byte[] attackFrames;
	public int hitFrame;
	public int length;
	public int attackDelay;
	public int cursor;
	public int damage;
	public int footOffset;
	public int moveInterval;
	public int health;
	public int cycleLength;
	public int score;
	public boolean respawns;
	public Sound castSound;
	public Sound deathSound;
	public int width;
	public int height;
	public int frame;
	public int idleFrame;
	public Sprite projectile;
	public boolean looping;
	public short speed;
	public boolean flipped;

	public Sprite()
	{
		this.speed = 1;
		this.projectile = null;
		this.idleFrame = -1;
		this.flipped = false;
		this.respawns = false;
		this.deathSound = null;
	}

	public static Sprite create(final String imagePath, final short[] frameX, final short[] frameShift, final byte[] deathFrames, final int length, final int speed, final int damage)
	{
		final Sprite sprite = new Sprite();
		try
		{
			// A failed load leaves image null, and the sprite is still returned.
			sprite.image = Image.createImage(imagePath);
		}
		catch (Exception ex)
		{
		}
		// The arrays are stored as given, not copied.
		sprite.frameX = frameX;
		sprite.frameShift = frameShift;
		sprite.deathFrames = deathFrames;
		sprite.damage = damage;
		sprite.length = length;
		// The cast keeps only the low 16 bits of speed.
		sprite.speed = (short)speed;
		return sprite;
	}
}
