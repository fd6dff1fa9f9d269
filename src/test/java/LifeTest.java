/*
 * Checks losing lives in a new game: the last life starts a death pause, a stocked extra life
 * restarts play at the checkpoint, having no extra life ends on the high score table, and score
 * raises the life cap.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class LifeTest extends Harness
{
	@Before
	public void newGame()
	{
		start();
		menu(1);
	}

	@Test
	public void lastLifeLostPlaysDeathThenRespawnsAtCheckpointWithOneExtraLifeLess()
	{
		place(630, 352);
		// Standing at x 630, the player is hurt until pauseTimer starts; lives are then 0,
		// actionPhase is 2 and extraLives falls from 3 to 2.
		for (int i = 0; i < 1000 && Game.pauseTimer == 0; i++)
			frames(1);
		assertEquals(0, Game.lives);
		assertEquals(2, Game.actionPhase);
		assertEquals(2, Game.extraLives);
		frames(50);
		// After 50 frames the player is back at the checkpoint x 635 with 5 lives.
		assertEquals(635, Game.posX[0]);
		assertEquals(352, Game.maxY[0]);
		assertEquals(5, Game.lives);
	}

	@Test
	public void noExtraLifeLeftEndsTheGameOnTheHighScoreTable()
	{
		Game.extraLives = 1;
		place(1255, 330);
		frames(100);
		assertFalse(Game.levelLoaded);
		assertSame(canvas.highScoreScreen, canvas.currentScreen);
		assertEquals(Game.difficulty, HighScoreScreen.tabIndex);
	}

	@Test
	public void eachHundredFiftyPointsAddOneLifeUpToEight()
	{
		// The cap of 5 rises to 6 at 150 points and also fills lives. A 320-point call raises it
		// only once, leaving lifeScore at 170 (320 - 150), and two more 300-point calls bring it
		// to 8.
		Game.addScore(149);
		assertEquals(5, Game.maxLives);
		Game.addScore(1);
		assertEquals(6, Game.maxLives);
		assertEquals(6, Game.lives);
		Game.addScore(320);
		assertEquals(7, Game.maxLives);
		assertEquals(170, Game.lifeScore);
		Game.addScore(300);
		Game.addScore(300);
		assertEquals(8, Game.maxLives);
	}
}
