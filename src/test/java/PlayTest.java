/*
 * Plays level one from a new game, checking how starting values follow the difficulty, how the
 * player moves, what each pickup and level object does, where the player dies, the map screen and
 * the cheat. Most tests move the player with place and look up objects by type with find, which
 * returns -1 once none of that type is left, so each assertion is tied to level coordinates.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class PlayTest extends Harness
{
	@Before
	public void newGame()
	{
		start();
		menu(1);
	}

	@Test
	public void newGameLoadsLevelOneAtTheChosenDifficulty()
	{
		assertSame(canvas.game, canvas.currentScreen);
		assertEquals(1, Game.currentLevel);
		assertEquals(5, Game.lives);
		assertEquals(3, Game.extraLives);
		// At the starting difficulty mummies have 5 health. Choosing difficulty 2 in options and
		// starting again gives 4 lives, mummy health 7, 70 health in slot 4 and a castDelay of 20.
		assertEquals(5, Game.mummyType.health);
		assertEquals(40, Game.posX[0]);
		tap(SOFT_RIGHT);
		menu(3);
		tap(DOWN);
		tap(DOWN);
		tap(FIRE);
		tap(SOFT_RIGHT);
		menu(1);
		assertEquals(2, Game.difficulty);
		assertEquals(4, Game.lives);
		assertEquals(7, Game.mummyType.health);
		assertEquals(70, Game.entityHealth[4]);
		assertEquals(20, Game.castDelay);
	}

	@Test
	public void playerWalksWithSpeedBuildUpJumpsCrouchesAndStopsAtWalls()
	{
		// Holding RIGHT gives a speed of 2 after two frames, building to 5.
		canvas.keyPressed(RIGHT);
		frames(2);
		assertEquals(2, Game.horizontalSpeed);
		frames(40);
		assertEquals(5, Game.horizontalSpeed);
		canvas.keyReleased(RIGHT);
		frames(1);
		int x = Game.posX[0];
		// A jump lifts the feet more than 55 above the 352 floor within 18 frames, and the player
		// lands within 30 more, still further right.
		tap(UP);
		frames(18);
		assertTrue(Game.maxY[0] < 352 - 55);
		frames(30);
		assertEquals(352, Game.maxY[0]);
		assertTrue(Game.posX[0] > x);
		// Holding DOWN reaches crouch depth 2 and playerAnim 4 within 3 frames.
		canvas.keyPressed(DOWN);
		frames(3);
		assertEquals(2, Game.crouchDepth);
		assertEquals(4, Game.playerAnim);
		canvas.keyReleased(DOWN);
		// Walking left for 200 frames stops at the wall with posX 25; walking right from 1680
		// stops with the right edge at 1700.
		hold(LEFT, 200);
		assertEquals(25, Game.posX[0]);
		place(1680, 352);
		hold(RIGHT, 30);
		assertEquals(1700, Game.maxX[0]);
		// From x 870 on a ledge at 260, the player walks off and falls to the 352 floor.
		place(870, 260);
		hold(RIGHT, 20);
		frames(30);
		assertEquals(352, Game.maxY[0]);
	}

	@Test
	public void pickupsScoreArmHealAndOpenTheirDoors()
	{
		// The first 45 frames of walking collect 45 points and 10 and 5 rounds for weapons 1 and
		// 2.
		hold(RIGHT, 45);
		assertEquals(45, Game.scoreValue);
		assertEquals(10, Game.weaponAmmo[1]);
		assertEquals(5, Game.weaponAmmo[2]);
		place(237, 352);
		// DOWN on the pickup at 237 sets invulnerableTimer so that after the hold it reads
		// maxLives*120 - 2, which is 598 with maxLives 5.
		hold(DOWN, 3);
		assertEquals(Game.maxLives * 120 - 2, Game.invulnerableTimer);
		Game.lives = 2;
		place(265, 352);
		// The type-18 object at 265 heals to 5 and is gone; those at 295 and 325 together heal
		// from 2 to 4, and touching 355 raises extraLives from 3 to 4.
		assertEquals(18, Game.entityType[find(18)]);
		hold(DOWN, 3);
		assertEquals(-1, find(18));
		assertEquals(5, Game.lives);
		Game.lives = 2;
		place(295, 352);
		hold(DOWN, 3);
		place(325, 352);
		hold(DOWN, 3);
		assertEquals(4, Game.lives);
		place(355, 352);
		assertEquals(4, Game.extraLives);
		// Touching x 630 sets the checkpoint to 635 and removes type 25. The other positions
		// remove types 27 and 28, 11 and 36, and 38 and 39, while type 36 appears once the player
		// passes 1720.
		place(630, 352);
		assertEquals(635, Game.startX);
		assertEquals(-1, find(25));
		place(845, 260);
		assertEquals(-1, find(27));
		assertEquals(-1, find(28));
		place(1680, 352);
		hold(RIGHT, 20);
		assertTrue(Game.posX[0] > 1720);
		assertTrue(find(36) > 0);
		place(1755, 352);
		assertEquals(-1, find(11));
		assertEquals(-1, find(36));
		assertTrue(find(16) > 0);
		place(1865, 210);
		assertEquals(-1, find(38));
		assertEquals(-1, find(39));
	}

	@Test
	public void springsBlocksFloorsAndPlatformsActAsTheGameSays()
	{
		int fallingBlock = find(8);
		assertTrue(fallingBlock > 0);
		place(700, 352);
		hold(RIGHT, 12);
		// The player walks onto type 9 and jumps, using the type-10 spring, which carries the feet
		// to 260; by then the type-8 block has become type 1, resting at 352.
		assertEquals(9, Game.entityType[Game.groundIndex]);
		tap(UP);
		assertEquals(10, Game.entityType[Game.springIndex]);
		frames(60);
		assertEquals(260, Game.maxY[0]);
		assertEquals(1, Game.entityType[fallingBlock]);
		assertEquals(352, Game.maxY[fallingBlock]);
		// The first type-1 block ends with its bottom at 400 after the walk from 915.
		int block = find(1);
		place(915, 352);
		hold(RIGHT, 60);
		frames(20);
		assertEquals(1, Game.entityType[block]);
		assertEquals(400, Game.maxY[block]);
		// Crouching at 2450 removes type 24, and the player drops to 400.
		place(2450, 352);
		hold(DOWN, 4);
		assertEquals(-1, find(24));
		frames(20);
		assertEquals(400, Game.maxY[0]);
		// The test waits until the type-13 platform is at x 2300, so that a player standing on it
		// is carried 50 pixels in 50 frames.
		int platform = find(13);
		while (Game.posX[platform] != 2300)
			frames(1);
		place(2305, 352);
		int x = Game.posX[0];
		frames(50);
		assertEquals(platform, Game.groundIndex);
		assertEquals(x + 50, Game.posX[0]);
		// On the type-15 lift the feet follow its top, which moves within 20 frames.
		int lift = find(15);
		place(Game.posX[lift] + 5, Game.posY[lift]);
		int y = Game.maxY[0];
		frames(20);
		assertEquals(Game.posY[lift], Game.maxY[0]);
		assertTrue(Game.maxY[0] != y);
		// The type-37 floor at 1605 becomes type 31 after the player lands, then type 37 again
		// once the player is down at 352.
		int falling = find(37);
		place(1605, 300);
		frames(12);
		assertEquals(31, Game.entityType[falling]);
		frames(20);
		assertEquals(37, Game.entityType[falling]);
		assertEquals(352, Game.maxY[0]);
	}

	@Test
	public void spikesPitsAndWaterKill()
	{
		// Each drop point empties lives at once and uses one extra life, and after 60 frames the
		// player restarts at x 40.
		int[] drops = {1255, 1385, 1515};
		for (int i = 0; i < drops.length; i++)
		{
			Game.extraLives = 3;
			place(drops[i], 330);
			frames(30);
			assertEquals(0, Game.lives);
			assertEquals(2, Game.extraLives);
			frames(60);
			assertEquals(40, Game.posX[0]);
		}
	}

	@Test
	public void mapShowsVisitedCellsAndScrolls()
	{
		hold(RIGHT, 20);
		tap(HASH);
		assertSame(canvas.mapScreen, canvas.currentScreen);
		// Map cells are 100 pixels, offset by one, so col and row index the player's cell. That
		// cell and its diagonal neighbour are revealed, while the cell three to the right is not
		// and is drawn black.
		int col = Game.posX[0] / 100 + 1, row = Game.posY[0] / 100 + 1;
		assertTrue(MapScreen.revealed[col][row]);
		assertTrue(MapScreen.revealed[col + 1][row + 1]);
		assertFalse(MapScreen.revealed[col + 3][row]);
		assertEquals(0, pixel(MapScreen.columnX[col + 3] + 2, MapScreen.rowY[row - 1] + 2));
		assertTrue(pixel(MapScreen.columnX[col - 1] + 2, MapScreen.rowY[row - 1] + 2) != 0);
		// Holding RIGHT on the map scrolls it to 80.
		hold(RIGHT, 10);
		assertEquals(80, MapScreen.scrollX);
		tap(HASH);
		assertSame(canvas.game, canvas.currentScreen);
	}

	@Test
	public void cheatCodeTogglesInvulnerabilityAndKeepsScoreOffTheTable()
	{
		// The cheat also sets scoreSaved, and 100 frames at 480 leave 5 lives; key '0' followed by
		// the code turns the cheat off.
		cheat();
		assertTrue(Game.cheatEnabled);
		assertTrue(Game.scoreSaved);
		place(480, 352);
		frames(100);
		assertEquals(5, Game.lives);
		tap('0');
		cheat();
		assertFalse(Game.cheatEnabled);
	}
}
