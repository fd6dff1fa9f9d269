package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which the phone provides: it keeps the sound data and
 * whether it is playing, and makes no noise.
 */
public class Sound
{
	public byte[] data;
	public boolean playing;

	public Sound(byte[] data, int type)
	{
		this.data = data;
	}

	/**
	 * Loops is ignored and no sound plays, unlike the phone, which plays the data.
	 */
	public void play(int loops)
	{
		playing = true;
	}

	public void stop()
	{
		playing = false;
	}
}
