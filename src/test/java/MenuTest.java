/*
 * Exercises the start menu and its subscreens on a newly started midlet: menu wrap and entry 0,
 * options kept across a restart, help pages, the about text and the star sound toggle. Screens are
 * recognised by identity against canvas fields and by sampled pixel colours.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MenuTest extends Harness
{
	@Before
	public void fresh()
	{
		start();
	}

	@Test
	public void menuWrapsAndOffersContinueOnlyWithALevel()
	{
		// Entries wrap between 1 and 6: LEFT from 1 goes to 6 and RIGHT from 6 goes to 1, while
		// the soft keys also step right and left.
		tap(LEFT);
		assertEquals(6, canvas.menuScreen.selected);
		tap(RIGHT);
		assertEquals(1, canvas.menuScreen.selected);
		tap(SOFT_RIGHT);
		assertEquals(2, canvas.menuScreen.selected);
		tap(SOFT_LEFT);
		tap(SOFT_LEFT);
		assertEquals(6, canvas.menuScreen.selected);
		// Starting a game clears introMusic; back in the menu, minIndex is 0 and entry 0 is
		// selected, and LEFT then RIGHT return to it.
		menu(1);
		assertNull(MenuScreen.introMusic);
		tap(SOFT_RIGHT);
		assertEquals(0, canvas.menuScreen.minIndex);
		assertEquals(0, canvas.menuScreen.selected);
		tap(LEFT);
		tap(RIGHT);
		assertEquals(0, canvas.menuScreen.selected);
	}

	@Test
	public void optionsAreChosenSavedOnLeavingAndReadAtStart()
	{
		boolean sound = Game.soundOn;
		menu(3);
		assertSame(canvas.optionsScreen, canvas.currentScreen);
		// Two DOWNs and FIRE choose difficulty 2, and DOWN, RIGHT flips sound. SOFT_RIGHT leaves
		// the screen; the fields are then reset and the midlet restarted, so both values must come
		// back from storage.
		tap(DOWN);
		tap(DOWN);
		tap(FIRE);
		assertEquals(2, OptionsScreen.difficulty);
		tap(DOWN);
		tap(RIGHT);
		assertEquals(!sound, Game.soundOn);
		tap(SOFT_RIGHT);
		OptionsScreen.difficulty = 0;
		Game.soundOn = sound;
		start();
		assertEquals(2, OptionsScreen.difficulty);
		assertEquals(!sound, Game.soundOn);
	}

	@Test
	public void helpHasFourPagesAndTheControlsOfTheKeyMap()
	{
		menu(4);
		assertSame(canvas.helpScreen, canvas.currentScreen);
		// keyMap entry 10 indexes the help string for jump.
		assertEquals("2/Up: jump", Screen.strings[MainCanvas.keyMap[10]]);
		// Five DOWNs end on page 3, and UP then LEFT each step back one page to 1.
		for (int i = 0; i < 5; i++)
			tap(DOWN);
		assertEquals(3, canvas.helpScreen.page);
		tap(UP);
		tap(LEFT);
		assertEquals(1, canvas.helpScreen.page);
		// Page 1 draws this colour at (12, 47).
		assertEquals(0xe6d296, pixel(12, 47));
		tap(RIGHT);
		assertEquals(2, canvas.helpScreen.page);
		tap(SOFT_RIGHT);
		assertSame(canvas.menuScreen, canvas.currentScreen);
	}

	@Test
	public void aboutShowsItsText()
	{
		menu(5);
		assertSame(canvas.infoScreen, canvas.currentScreen);
		boolean text = false;
		// Row 45 is scanned for the text colour.
		for (int x = 0; x < 176; x++)
			text |= pixel(x, 45) == 0xffffcc;
		assertTrue(text);
		tap(SOFT_RIGHT);
		assertSame(canvas.menuScreen, canvas.currentScreen);
	}

	@Test
	public void starTogglesSoundAnywhereAndShowsItsIconBriefly()
	{
		boolean sound = Game.soundOn;
		// STAR flips soundOn and shows an icon at (160, 5); moving lastStarKeyTime back by 600
		// makes the next frame clear it.
		tap(STAR);
		assertEquals(!sound, Game.soundOn);
		assertEquals(0xe6e6a0, pixel(160, 5));
		canvas.lastStarKeyTime -= 600;
		frames(1);
		assertEquals(0, pixel(160, 5));
		tap(STAR);
		// With sound back on, opening options plays fistSound; STAR stops it, and once
		// currentSound is cleared a DOWN there leaves it null.
		menu(3);
		assertSame(Game.fistSound, Game.currentSound);
		assertTrue(Game.fistSound.playing);
		tap(STAR);
		assertFalse(Game.fistSound.playing);
		Game.currentSound = null;
		tap(DOWN);
		assertNull(Game.currentSound);
	}
}
