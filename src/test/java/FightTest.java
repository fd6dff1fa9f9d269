/*
 * Drives fights in a new level-one game: each test places the player, steps frames and checks the
 * game's static arrays for health, score, ammo, weapon, lives and entity kinds. The slot constants
 * index those arrays, and meet waits for contact before an attack so that the punch or shot lands.
 * Every test depends on the level layout at the x positions where it places the player.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class FightTest extends Harness
{
	/**
	 * Slot indices into the game's per-entity arrays; slot 0 is the player, as place writes
	 * posX[0] and maxX[0].
	 */
	static final int SCORPION = 1, MUMMY = 2, ARAB = 3, BOSS = 4, SPAWNER = 11;

	@Before
	public void newGame()
	{
		start();
		menu(1);
	}

	/** Waits until the enemy stands against the player, then faces it. */
	static void meet(int enemy)
	{
		// Contact is reached when the enemy's right edge meets the player's left edge, or the
		// enemy's left edge meets the player's right edge. The loop gives up after 300 frames so a
		// test cannot hang, and the player is then only turned toward the enemy.
		for (int i = 0; i < 300 && Game.maxX[enemy] != Game.posX[0] && Game.posX[enemy] != Game.maxX[0]; i++)
			frames(1);
		// The player faces left when the enemy's left edge is left of the player's, so the next
		// FIRE goes toward the enemy.
		Game.facingLeft = Game.posX[enemy] < Game.posX[0];
	}

	@Test
	public void punchAndShotsDamageEnemiesThatDieForScoreAndRespawn()
	{
		place(600, 352);
		meet(SCORPION);
		tap(FIRE);
		frames(5);
		// One punch leaves the scorpion at 1 health and a second leaves it at 0, which scores one
		// point.
		assertEquals(1, Game.entityHealth[SCORPION]);
		tap(FIRE);
		frames(5);
		assertEquals(0, Game.entityHealth[SCORPION]);
		assertEquals(1, Game.scoreValue);
		// The player moves away and waits 1250 frames, after which the dead scorpion is back with
		// 2 health.
		place(1300, 352);
		frames(1250);
		assertEquals(2, Game.entityHealth[SCORPION]);
		// Weapon 1 gets ammo and is picked with key '1'; the shot spends one round during the tap
		// itself, before the extra frames run.
		Game.weaponAmmo[1] = 3;
		tap('1');
		assertEquals(1, Game.weaponIndex);
		place(1980, 352);
		meet(MUMMY);
		tap(FIRE);
		assertEquals(2, Game.weaponAmmo[1]);
		frames(10);
		// After 10 frames the shot has reached the mummy, which is left at 3 health.
		assertEquals(3, Game.entityHealth[MUMMY]);
	}

	@Test
	public void weaponsCycleAndFallBackWhenAmmoRunsOut()
	{
		int weapon = Game.weaponIndex;
		tap(SOFT_LEFT);
		// SOFT_LEFT steps the weapon index forward modulo 3, so from 2 it wraps to 0.
		assertEquals((weapon + 1) % 3, Game.weaponIndex);
		// Key '1' is pressed until weapon 2 is selected.
		while (Game.weaponIndex != 2)
			tap('1');
		// With one round each, a shot from weapon 2 empties it and the index drops to 1; after
		// weapon 1's last round it drops to 0.
		Game.weaponAmmo[1] = 1;
		Game.weaponAmmo[2] = 1;
		tap(FIRE);
		frames(8);
		assertEquals(1, Game.bulletCount);
		assertEquals(1, Game.weaponIndex);
		// Waiting castDelay frames lets the next FIRE be taken.
		frames(Game.castDelay);
		tap(FIRE);
		frames(8);
		assertEquals(0, Game.weaponIndex);
		tap(FIRE);
		// With weapon 0 selected, FIRE sets actionPhase to 3.
		assertEquals(3, Game.actionPhase);
	}

	@Test
	public void enemiesPatrolChaseAttackAndThrow()
	{
		boolean facing = Game.entityFacing[SCORPION];
		int turns = 0;
		// For 600 frames the scorpion must stay within x 419 to 681 and turn at least twice.
		for (int i = 0; i < 600; i++)
		{
			frames(1);
			if (Game.entityFacing[SCORPION] != facing)
			{
				turns++;
				facing = !facing;
			}
			assertTrue(Game.posX[SCORPION] >= 419 && Game.maxX[SCORPION] <= 681);
		}
		assertTrue(turns >= 2);
		place(650, 352);
		meet(SCORPION);
		// Once met, the scorpion faces the player: entityFacing is true exactly when the player is
		// to its left.
		assertTrue(Game.entityFacing[SCORPION] == Game.posX[0] < Game.posX[SCORPION]);
		frames(60);
		// Sixty frames of contact cost at least one of the 5 starting lives.
		assertTrue(Game.lives < 5);
		place(2122, 352);
		// Lives are reset to 5, then the loop waits up to 200 frames for a projectile; its kind
		// must be the arab type's projectile, and 60 more frames cost at least 2 lives.
		int lives = Game.lives = 5;
		for (int i = 0; i < 200 && Game.projectileCount == 0; i++)
			frames(1);
		assertSame(Game.arabType.projectile, Game.entityKind[Game.projectileSlots[0]]);
		frames(60);
		assertTrue(Game.lives <= lives - 2);
	}

	@Test
	public void spawnerFillsItsEmptySlotsWithChildren()
	{
		cheat();
		place(2190, 352);
		// Children fill the slots below the spawner. Slot SPAWNER-2 fills first, with defaultType
		// at full health. Slot SPAWNER-3 is still empty after entityCounter[SPAWNER] frames and
		// fills one frame later.
		for (int i = 0; i < 50 && Game.entityKind[SPAWNER - 2] == null; i++)
			frames(1);
		assertSame(Game.defaultType, Game.entityKind[SPAWNER - 2]);
		assertEquals(Game.defaultType.health, Game.entityHealth[SPAWNER - 2]);
		frames(Game.entityCounter[SPAWNER]);
		assertNull(Game.entityKind[SPAWNER - 3]);
		frames(1);
		assertSame(Game.defaultType, Game.entityKind[SPAWNER - 3]);
		// Ten damage changes the spawner's entity type to 22.
		Game.damageEnemy(SPAWNER, 10);
		assertEquals(22, Game.entityType[SPAWNER]);
	}

	@Test
	public void bossDeathTurnsTheHiddenObjectIntoALift()
	{
		// The type-23 slot is found before the fight, because its type becomes 15 afterwards.
		int hidden = find(23);
		cheat();
		Game.weaponAmmo[2] = 20;
		Game.weaponIndex = 2;
		place(2563, 352);
		tap(RIGHT);
		// Weapon 2 fires every castDelay+8 frames until the boss dies or the 20 rounds run out.
		while (Game.entityHealth[BOSS] > 0 && Game.weaponAmmo[2] > 0)
		{
			hold(FIRE, 1);
			frames(Game.castDelay + 8);
		}
		assertEquals(0, Game.entityHealth[BOSS]);
		frames(10);
		// Ten frames after the kill, the hidden object is type 15 in state 1 and then rises one
		// pixel per frame: 5 over 5 frames.
		assertEquals(15, Game.entityType[hidden]);
		assertEquals(1, Game.entityState[hidden]);
		int y = Game.posY[hidden];
		frames(5);
		assertEquals(y - 5, Game.posY[hidden]);
	}
}
