/*
 * Checks start-up twice. Painting a new Midlet by hand stops partway through loading, with
 * pendingStep 4 and loading-bar pixels lit. The host's startApp path then reaches the menu, which
 * is polled for, with 58 strings, entry 1 selected, sound on and the intro music as the player.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest extends Harness
{
	@Test
	public void hostStartPaintsLoadingStepsThenMenu() throws Exception
	{
		start();
		midlet = new Midlet();
		canvas = midlet.canvas;
		frames(4);
		assertEquals(4, canvas.pendingStep);
		assertEquals(0xe6e6a0, pixel(45, 199));
		assertEquals(0xe6e6a0, pixel(63, 199));
		MIDletBridge.setCurrentMIDlet(midlet);
		midlet.startApp();
		for (int i = 0; i < 100 && canvas.currentScreen != canvas.menuScreen; i++)
			Thread.sleep(50);
		assertSame(canvas.menuScreen, canvas.currentScreen);
		assertEquals(58, Screen.stringCount);
		assertEquals(1, canvas.menuScreen.minIndex);
		assertEquals(1, canvas.menuScreen.selected);
		assertTrue(Game.soundOn);
		assertSame(MenuScreen.introMusic, Game.musicPlayer);
	}
}
