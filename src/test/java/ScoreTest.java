/*
 * Finishes level one with 45 points and checks the high score flow: name entry, ordered insertion
 * into the difficulty's table of eight, the table surviving a restart, tab cycling, and keypad
 * text entry.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class ScoreTest extends Harness
{
	@Before
	public void fresh()
	{
		start();
	}

	/** Plays a new game that scores 45 on the first coins and touches the exit. */
	static void finishWith45()
	{
		menu(1);
		hold(RIGHT, 45);
		// Placing the player at x 2640 touches the exit, and 50 frames let the finish complete.
		place(2640, 352);
		frames(50);
	}

	@Test
	public void finishingOffersNameEntryAndInsertsTheScoreInOrderThenSavesIt()
	{
		int tab = OptionsScreen.difficulty;
		// Scores are seeded from 80 down to 10, so 45 belongs in slot 4 and the old 10 falls off
		// the end.
		for (int i = 0; i < 8; i++)
		{
			HighScoreScreen.scores[tab][i] = 80 - 10 * i;
			HighScoreScreen.names[tab][i] = "P" + i;
		}
		finishWith45();
		assertSame(canvas.nameScreen, canvas.currentScreen);
		// The keys typed give the name BB; SOFT_RIGHT confirms and opens the table with slot 4
		// selected and the older entries moved down one.
		tap(SOFT_LEFT);
		tap('2');
		tap('2');
		tap(RIGHT);
		tap(FIRE);
		tap(SOFT_RIGHT);
		assertSame(canvas.highScoreScreen, canvas.currentScreen);
		assertEquals(4, HighScoreScreen.selectedSlot);
		assertEquals("BB", HighScoreScreen.names[tab][4]);
		int[] expected = {80, 70, 60, 50, 45, 40, 30, 20};
		for (int i = 0; i < 8; i++)
			assertEquals(expected[i], HighScoreScreen.scores[tab][i]);
		assertEquals("P4", HighScoreScreen.names[tab][5]);
		tap(SOFT_RIGHT);
		// The in-memory score is cleared before the restart, so reading 45 again shows it was
		// loaded from storage.
		HighScoreScreen.scores[tab][4] = 0;
		start();
		menu(2);
		assertEquals(tab, HighScoreScreen.tabIndex);
		assertEquals(45, HighScoreScreen.scores[tab][4]);
		assertEquals("BB", HighScoreScreen.names[tab][4]);
		// SOFT_LEFT steps the tab forward modulo 3, so three taps return to the start.
		tap(SOFT_LEFT);
		assertEquals((tab + 1) % 3, HighScoreScreen.tabIndex);
		tap(SOFT_LEFT);
		tap(SOFT_LEFT);
		assertEquals(tab, HighScoreScreen.tabIndex);
		tap(SOFT_RIGHT);
		assertSame(canvas.menuScreen, canvas.currentScreen);
	}

	@Test
	public void scoreEqualToTheLowestDoesNotQualify()
	{
		// A score that ties the lowest does not qualify: the name screen is skipped and
		// selectedSlot is -1.
		for (int i = 0; i < 8; i++)
			HighScoreScreen.scores[OptionsScreen.difficulty][i] = 45;
		finishWith45();
		assertSame(canvas.highScoreScreen, canvas.currentScreen);
		assertEquals(-1, HighScoreScreen.selectedSlot);
	}

	@Test
	public void nameEntryCyclesLettersDeletesAndStopsAtTenCharacters()
	{
		menu(1);
		canvas.setScreen(canvas.nameScreen);
		tap(SOFT_LEFT);
		// Repeated taps of one key cycle its letters; five taps on '7' leave P.
		for (int i = 0; i < 5; i++)
			tap('7');
		assertEquals("P", new String(NameScreen.nameBuffer, 0, NameScreen.nameLength));
		// The letters typed, one CLEAR and the DOWN, LEFT, FIRE sequence leave PWH.
		tap('9');
		tap('3');
		tap(CLEAR);
		tap(DOWN);
		tap(LEFT);
		tap(FIRE);
		assertEquals("PWH", new String(NameScreen.nameBuffer, 0, NameScreen.nameLength));
		// Ten alternating '0' and '1' taps stop at 10 characters: PWH plus seven that alternate
		// space and dash.
		for (int i = 0; i < 10; i++)
			tap(i % 2 == 0 ? '0' : '1');
		tap(FIRE);
		assertEquals("PWH - - - ", new String(NameScreen.nameBuffer, 0, NameScreen.nameLength));
	}
}
