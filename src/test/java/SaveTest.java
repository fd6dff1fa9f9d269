/*
 * Covers pausing and saving: hiding the display moves play under the result screen and freezes the
 * frame counter, pauseApp and destroyApp write the save record, and continuing from the menu
 * restores the game and deletes the record.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class SaveTest extends Harness
{
	@Before
	public void fresh()
	{
		start();
	}

	@Test
	public void losingTheDisplayPausesUnderAnOverlay()
	{
		menu(1);
		canvas.hideNotify();
		assertSame(canvas.resultScreen, canvas.currentScreen);
		int frame = Game.frameCounter;
		frames(5);
		assertEquals(frame, Game.frameCounter);
		// The overlay draws this colour at (5, 190); SOFT_LEFT resumes, and the tap's frame
		// advances the counter by one.
		assertEquals(0x444400, pixel(5, 190));
		tap(SOFT_LEFT);
		assertSame(canvas.game, canvas.currentScreen);
		assertEquals(frame + 1, Game.frameCounter);
		tap(HASH);
		// Hiding while the map is shown keeps the map as previous, and SOFT_RIGHT then goes to the
		// menu.
		canvas.hideNotify();
		assertSame(canvas.mapScreen, canvas.resultScreen.previous);
		tap(SOFT_RIGHT);
		assertSame(canvas.menuScreen, canvas.currentScreen);
	}

	@Test
	public void progressSavedOnPauseAndDestroyIsContinuedAfterARestart() throws Exception
	{
		menu(1);
		hold(RIGHT, 45);
		int x = Game.posX[0];
		// After the restart, minIndex 0 offers entry 0, which restores x, score and ammo and
		// deletes the record; destroyApp writes the record again.
		midlet.pauseApp();
		assertTrue(Screen.recordStoreExists(Game.saveFileName));
		start();
		assertEquals(0, canvas.menuScreen.minIndex);
		menu(0);
		assertSame(canvas.game, canvas.currentScreen);
		assertEquals(x, Game.posX[0]);
		assertEquals(45, Game.scoreValue);
		assertEquals(5, Game.weaponAmmo[2]);
		assertFalse(Screen.recordStoreExists(Game.saveFileName));
		midlet.destroyApp(true);
		assertTrue(Screen.recordStoreExists(Game.saveFileName));
	}

	@Test
	public void exitSavesOptionsAndEndsTheMidlet()
	{
		menu(1);
		tap(SOFT_RIGHT);
		// The options record is deleted first, so only the exit can have written it back; the exit
		// also leaves a game save.
		Screen.deleteRecord("druid_opt");
		menu(6);
		assertTrue(Screen.recordStoreExists("druid_opt"));
		assertTrue(Screen.recordStoreExists(Game.saveFileName));
	}
}
