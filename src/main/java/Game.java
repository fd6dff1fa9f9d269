/*
 * Runs one level of a side-scrolling platform game on a 176 by 208 view. It loads the images,
 * sounds and level resources, then each paint both advances moving objects, bullets, projectiles,
 * enemies and the player and draws the scene and status panel. Every entity lives in shared static
 * parallel arrays indexed by slot: slot 0 is the player, then enemies, bullets, projectiles and
 * static objects. A per-cell order list (entityOrder) names the slots near the camera.
 * loadTypeTable must run before loadSprites, and applyDifficulty before init; saveGame and
 * loadGame serialize this state field for field.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class Game extends Screen {

/**
 * Images indexed by column 0 of a typeData row; init also picks the level background from this
 * array by the level file's first byte.
 */
public static Image[] sprites;
public static Image backgroundImage;
public static Image manImage;
public static int levelIndex;
/**
 * One nine-short row per static object type, filled by loadTypeTable. paint rewrites some fields
 * every frame to animate them, and setFrameSet replaces whole rows.
 */
public static short[][] typeData;
/**
 * Fixed size per type, read only when the type's draw mode is flagged in fixedWidthModes or
 * fixedHeightModes; otherwise left at zero.
 */
public static int[] typeWidths;
public static int[] typeHeights;
public static int typeCount;
/**
 * True while a level is in play. saveGame writes nothing when it is false, and paint clears it
 * when the game ends after the pause.
 */
public static boolean levelLoaded;
/**
 * Counts simulated frames since init. It drives animation steps, enemy move intervals and the
 * 1200-frame wait before a dead enemy may respawn.
 */
public static int frameCounter;
public static int currentLevel;
/**
 * 0, 1 or 2. It indexes applyDifficulty's tables and is the bit number tested in each enemy's flag
 * byte in init.
 */
public static int difficulty;
/**
 * Indexed by draw mode (typeData column 7). True means an object's right edge is posX plus the
 * type's fixed width rather than a stored value.
 */
public static final boolean[] fixedWidthModes = {
    true, false, true, false, false, false, true, true
};
/**
 * Same as fixedWidthModes but for the bottom edge and the type's fixed height.
 */
public static final boolean[] fixedHeightModes = {
    true, true, false, false, true, true, false, false
};
/**
 * Every slot's box in level pixels: posX and maxX are the left and right edges, posY and maxY the
 * top and bottom.
 */
public static short[] posX;
public static short[] posY;
public static short[] maxX;
public static short[] maxY;
/**
 * For static slots, a row index into typeData. resetEnemy sets -1 for a live enemy, which
 * collision code tests with entityType < 0; a spawner uses 21 while alive and 22 once dead.
 */
public static byte[] entityType;
/**
 * Meaning depends on the slot: an enemy's left patrol limit, a moving platform's low end of
 * travel, a bullet's or projectile's signed x speed, or the partial-tile size or crop source for
 * tiled and cropped draw modes.
 */
public static short[] entityMinX;
/**
 * An enemy's right patrol limit, a moving platform's high end of travel, or for bullets and
 * projectiles the sprite length that drawFrameAbove lifts the frame by.
 */
public static short[] entityMaxX;
/**
 * Platform or falling speed for static objects. For enemies it is the left edge of the chase zone,
 * and for type 40 objects the base x that paint wobbles around.
 */
public static short[] entityVelocity;
/**
 * Solidity: the player's collision loops treat 1 or more as something to land on and exactly 2 as
 * a wall or ceiling. For static objects it starts from typeData column 8.
 */
public static byte[] entityState;
/**
 * Right edge of an enemy's chase zone, paired with entityVelocity as the left edge.
 */
public static short[] entityLimitX;
/**
 * Type descriptor for enemy, bullet and projectile slots; null marks an enemy slot with nothing in
 * it.
 */
public static Sprite entityKind[];
public static byte[] entityHealth;
/**
 * Countdown reused per slot kind: spawner cooldown, enemy attack cooldown or death frames left,
 * bullet hit frames left.
 */
public static short[] entityCounter;
/**
 * For an enemy, either the frame on which it died (for the respawn wait) or a chase timer that
 * canAttack sets to 40.
 */
public static int[] entityTimer;
/**
 * True means facing and moving left.
 */
public static boolean[] entityFacing;
/**
 * The y an enemy attacks at: canAttack and its melee hit test it against the player's box, and
 * projectiles spawn centred on it.
 */
public static short[] entityFootY;
/**
 * Current animation frame; for a spawner, the index of the child it spawned last.
 */
public static byte[] entityPhase;
public static byte[] entityAttackCount;
/**
 * Child slot indices for a spawner enemy, six per spawner, taken from spawnerChildren.
 */
public static short entityChildren[][];
public static int staticTotal;
/**
 * The first staticCount static records use readEntity's short form; the rest carry explicit limits
 * and velocity.
 */
public static int staticCount;
public static int enemyCount;
/**
 * Always 1, since slot 0 is the player; enemyEnd is exclusive.
 */
public static int firstEnemy;
public static int enemyEnd;
public static int bulletStart;
public static int projectileStart;
public static int staticStart;
/**
 * Exclusive end of the static slots used by the current level.
 */
public static int slotEnd;
/**
 * Length of the arrays only the player, enemies, bullets and projectiles use.
 */
public static int slotCount;
public static int entityCount;
public static Image springImage;
/**
 * Size of one grid cell in level pixels; paint divides the camera position by these to pick the
 * cell.
 */
public static int cellWidth;
public static int cellHeight;
public static int gridRows;
public static int gridCols;
public static int cellX;
public static int cellY;
public static int orderLength;
/**
 * Slot indices grouped into runs, most ending at -1; the cell tables hold offsets into this list.
 * In the level file, 20000 and up mean an enemy and smaller values a static object.
 */
public static short[] entityOrder;
/**
 * Per-cell start offsets into entityOrder. paint copies the entries for the camera's cell into
 * solidStart and the other start fields.
 */
public static short cellSolidRun[][];
public static short cellBackRun[][];
public static short cellPickupRun[][];
public static short cellFrontRun[][];
public static short cellMovingPart[][];
public static short cellEnemyRun[][];
/**
 * Offsets for the current camera cell, refreshed at the top of paint; every update and collision
 * loop in that frame walks from them.
 */
public static int solidStart;
public static int pickupStart;
public static int frontStart;
public static int movingStart;
public static int enemyStart;
/**
 * Camera limits for the upper region of the level; boundMinX to boundBottom serve the region below
 * levelBottom.
 */
public static int minCameraX;
public static int minCameraY;
public static int levelRight;
public static int levelBottom;
public static int boundMinX;
public static int boundMinY;
public static int boundRight;
public static int boundBottom;
public static boolean facingLeft;
/**
 * Player frame index into manFrameX and manFrameShift.
 */
public static int playerAnim;
/**
 * Pixels per frame, negative to the left.
 */
public static int horizontalSpeed;
/**
 * Negative rises. fallStep is this clamped to -6..6 and is what actually moves posY while
 * airborne.
 */
public static int verticalSpeed;
public static int fallStep;
/**
 * A timed action runs only while on the ground: phase 0 hard-landing recovery, 1 jump wind-up, 2
 * dying, 3 punch, 4 shot. actionTimer counts its frames left.
 */
public static int actionTimer;
public static int actionPhase;
public static boolean wallHit;
/**
 * 0 to 2; 2 is fully crouched, which the large bonuses require.
 */
public static int crouchDepth;
/**
 * Hit points, capped by maxLives; addScore raises maxLives up to 8.
 */
public static int lives;
public static int maxLives;
/**
 * Player top before this frame's move, so checkRising can tell a ceiling hit from a side hit.
 */
public static int prevPlayerY;
/**
 * Slot the player stands on, or -1 in the air. resetPlayer and loadGame use 0 to mean on the
 * ground with the support not yet known.
 */
public static int groundIndex;
/**
 * Last velocity of a sideways platform that carried the player; chooses which wall check runs
 * while standing still.
 */
public static int carrySpeed;
/**
 * Selected weapon 0 to 2. weaponType is the weapon of the shot being fired and indexes
 * bulletTypes.
 */
public static int weaponIndex;
public static int weaponType;
public static boolean ceilingHit;
public static int scoreValue;
/**
 * Points toward the next maxLives increase, which comes at each 150.
 */
public static int lifeScore;
/**
 * Index 0 never gains ammo, so firing with weapon 0 always punches.
 */
public static int[] weaponAmmo = new int[3];
public static int invulnerableTimer;
/**
 * Frames until another shot is allowed; set to castDelay after each shot.
 */
public static int castCooldown;
/**
 * Frames walked at the current speed; every 12 the speed grows by 1 until its size reaches 5.
 */
public static int walkTimer;
public static int walkStep;
/**
 * Spare lives. startDeath takes one, and reaching 0 ends the game.
 */
public static int extraLives;
public static int castDelay;
/**
 * Slot of the spring last used, shown as type 10 while springTimer counts its 10 animation frames;
 * -1 for none.
 */
public static int springIndex;
public static int springTimer;
/**
 * Airborne frames after a spring launch during which horizontal movement is held.
 */
public static int stunTimer;
/**
 * 0 respawn, 1 level done, 2 game over; a nonzero value also selects the end-menu row that paint
 * draws.
 */
public static int endState;
/**
 * Frames of frozen simulation left before endState is acted on.
 */
public static int pauseTimer;
/**
 * Respawn point: left x and foot y. The type 25 pickup moves it.
 */
public static short startX;
public static short startY;
/**
 * Left x of each frame of manImage in pixels. Frame n spans manFrameX[n] to manFrameX[n + 1], so
 * the array holds one more entry than manFrameShift.
 */
public static final short[] manFrameX = {
    0, 19, 32, 50, 68, 90, 108, 126, 155, 193, 
    216, 244, 284, 306, 333, 353, 377, 401, 421, 448, 
    470, 510, 538, 561, 599, 628, 646, 664, 686, 704, 
    722, 735, 754
};
/**
 * Per-frame x shift subtracted when drawing the player frame, indexed like manFrameX.
 */
public static final short[] manFrameShift = {
    0, -3, -1, -1,  1, -1, -1,  4, 9, 1, 
    4,  10,  1,  0,  0,  0,  4,  0, 7, 1, 
    10,  4, 2, 9, 5, -1, -1, 1, -1, -1, 
    -4, -1
};
/**
 * Eight-step walk animation, indexed with walkStep & 7.
 */
public static final int[] walkCycle = {
    1, 1, 2, 2, 1, 1, 3, 3
};
/**
 * Player frame per remaining actionTimer tick in action phase 1, the jump wind-up. actionTimer
 * starts at 6 and is decremented before indexing, so indices 5 down to 0 are used.
 */
public static final int[] jumpFrames = {
    6, 5, 4, 4, 5, 5
};
/**
 * Indexed by actionTimer after its decrement; the punch starts at 5, so indices 4 down to 0 are
 * used and the hit is tested at 1.
 */
public static final int[] punchFrames = {
    0, 13, 13, 12, 12
};
/**
 * The shot starts at 7, so indices 6 down to 0 are used; the bullet leaves at 1.
 */
public static final int[] shotFrames = {
    0, 15, 15, 15, 14, 14, 14
};
/**
 * Dying starts at 5, so indices 4 down to 0 are used; startDeath runs when the timer reaches 0.
 */
public static final int[] dyingFrames = {
    11, 10, 10, 9, 9
};
/**
 * Backing storage for entityChildren. It allows ten spawner enemies per level; an eleventh would
 * index past the end.
 */
public static short[][] spawnerChildren = new short[10][6];
/**
 * Frame edges in the scorpion strip, laid out like manFrameX: 13 edges for 12 frames.
 */
public static final short[] scorpionFrameX = {
    0, 30, 60, 88, 112, 138, 158, 178, 204, 228, 
    256, 286, 316
};
public static final short[] scorpionFrameShift = {
    5, 5, 4, 2, 2, 0, 0, 4, 2, 4, 
    5, 5
};
/**
 * updateEnemy reads attack tables from the end: entityAttackCount starts at the length and is
 * decremented before indexing, so indices 9 down to 0 are used here.
 */
public static final byte[] scorpionAttackFrames = {
    0, 3, 3, 3, 4, 4, 4, 3, 3, 3
};
/**
 * Death tables are read the same way, backwards from their length through entityCounter.
 */
public static final byte[] scorpionDeathFrames = {
    5
};
public static final short[] arabFrameX = {
    0, 26, 52, 78, 110, 142, 178, 198, 234, 266, 
    298, 324, 350, 376
};
public static final short[] arabFrameShift = {
    3, 3, 3, 2, 6, 8,  0,  8,  6, 10, 
    3, 3, 3
};
/**
 * Nineteen frames; with hitFrame 3 the arrow leaves when three frames remain.
 */
public static final byte[] arabAttackFrames = {
    0, 3, 3, 3, 3, 3, 3, 3, 3, 3, 
    3, 3, 3, 3, 3, 3, 3, 3, 3
};
public static final byte[] arabDeathFrames = {
    5, 4, 4, 4, 4
};
public static final short[] mummyFrameX = {
    0, 22, 47, 63, 82, 119, 155, 191, 227, 263, 
    300, 319, 335, 360, 382
};
public static final short[] mummyFrameShift = {
    3, 1, 0, 2, 11, 10, 10, 11, 11, 11, 
    2, 1, 9, 4
};
public static final byte[] mummyAttackFrames = {
    0, 3, 3, 3, 2, 2,  2,  1, 1, 1, 
    0, 0
};
public static final byte[] mummyDeathFrames = {
    6, 5, 5, 5, 4, 4, 4
};
/**
 * Seven boss frames; bossFrameShift has one entry for each.
 */
public static final short[] bossFrameX = {
    0, 48, 112, 170, 207, 243, 279, 315
};
public static final short[] bossFrameShift = {
    11, 23, 20, 7, 4, 6, 6
};
public static final byte[] bossAttackFrames = {
    0, 3, 3, 3, 2, 2, 2, 2, 2
};
public static final byte[] bossDeathFrames = {
    6, 5, 5, 5, 5, 4, 4, 4, 4
};
/**
 * Shared, mutable type descriptors: every enemy of a kind points at the same object. loadTypeTable
 * fills them in and applyDifficulty sets their health.
 */
public static final Sprite scorpionType = new Sprite();
public static final Sprite mummyType = new Sprite();
public static final Sprite arabType = new Sprite();
public static final Sprite bossType = new Sprite();
public static final Sprite spawnerType = new Sprite();
/**
 * Used for spawner children and as a placeholder for empty enemy slots in loadGame.
 */
public static final Sprite defaultType = new Sprite();
/**
 * Indexed by the kind byte of an enemy record in the level file; kind 99 means no enemy.
 */
public static final Sprite enemyTypes[] = {
    Game.scorpionType, Game.mummyType, Game.arabType, Game.bossType, Game.spawnerType
};
/**
 * Pools of slot indices for player bullets and enemy projectiles. The first bulletCount or
 * projectileCount entries are live. Removal swaps the last live entry into the freed place, so
 * order is not kept.
 */
public static int[] bulletSlots = new int[6];
public static int[] projectileSlots = new int[6];
public static int bulletCount;
public static int projectileCount;
public static final short[] jumpBase = {
    0, 15, 33, 51, 73, 91, 106
};
public static final short[] pathDeltas = {
    2, 4, 4, 6, 4, 2
};
/**
 * Frames shown after a bullet hits, read backwards through entityCounter.
 */
public static final byte[] bulletHitFrames = {
    5, 5, 4, 4, 3, 3, 2, 2, 1, 1
};
/**
 * Frame edges and shifts for the two bullet strips, six frames each.
 */
public static final short[] weapon1FrameX = {
    0, 15, 32, 52, 74, 93, 109
};
public static final short[] weapon1FrameShift = {
    2, 3, 5, 6, 4, 3
};
public static final short[] weapon2FrameX = {
    0, 12, 39, 66, 97, 128, 157
};
public static final short[] weapon2FrameShift = {
    1, 8, 8, 10, 10, 9
};
/**
 * Indexed by weapon number. Entry 0 stays unset because weapon 0 punches instead of shooting.
 */
public static final Sprite bulletTypes[] = new Sprite[3];
public static final short[] arrowFrameX = {
    0, 8, 16, 24, 32
};
public static final short[] arrowFrameShift = {
    -1, -1, -1, -1
};
public static final short[] bossShotFrameX = {
    0, 28, 55, 83
};
public static final short[] bossShotFrameShift = {
    9, 8, 9
};
/**
 * The camera's top-left sits this far left of and above the player's top-left before paint clamps
 * it.
 */
public final int cameraOffsetX;
public final int cameraOffsetY;
/**
 * Top-left of the view in level pixels. viewRight and viewBottom are cameraX + 176 and cameraY +
 * 208.
 */
public static int cameraX;
public static int viewRight;
public static int cameraY;
public static int viewBottom;
/**
 * Largest camera position in the upper region; boundMaxX and boundMaxY do the same for the lower
 * one.
 */
public static int scrollMaxX;
public static int scrollMaxY;
public static int boundMaxX;
public static int boundMaxY;
/**
 * Source x of type 5's first glow frame, saved before paint begins overwriting typeData[5][1].
 */
public int animBaseX;
/**
 * Animation frames swapped into typeData rows by setFrameSet. Each row has the same nine-field
 * layout as a typeData entry.
 */
public static short coinFrames[][] = {
    {
        1, 110, 114, 21, 21, 5, 5, 0, 0
    }, {
        1, 130, 114, 16, 21, 3, 5, 0, 0
    }, {
        1, 146, 114, 4, 21, -3, 5, 0, 0
    }, {
        1, 150, 114, 16, 21, 3, 5, 0, 0
    }
};
/**
 * Frames for type 35, swapped every 6 frames by paint.
 */
public static short extraLifeFrames[][] = {
    {
        1, 80, 116, 16, 13, 6, 3, 0, 0
    }, {
        1, 96, 118, 14, 11, 5, 3, 0, 0
    }, {
        1, 96, 118, 14, 11, 5, 3, 0, 0
    }
};
/**
 * Frames for type 29, swapped every 8 frames by paint.
 */
public static short portalFrames[][] = {
    {
        3, 41, 0, 45, 60, 14, 20, 0, 0
    }, {
        3, 0, 0, 41, 60, 12, 20, 0, 0
    }
};
public Image panelImage;
public Image endMenuImage;
public final int stepSize;
/**
 * Indexed by weaponIndex: source rectangle in panelImage and where the icon goes on the panel.
 */
public int weaponIconX[];
public int weaponIconY[];
public int weaponIconW[];
public int weaponDestX[];
public int weaponDestY[];
/**
 * Source x in panelImage of glyphs 0 to 9; digitWidths gives each glyph's width.
 */
public static final int digitX[] = {
    176, 181, 185, 190, 195, 201, 206, 
    211, 216, 221
};
public static final int digitWidths[] = {
    5, 4, 5, 5, 6, 5, 5, 5, 5, 5
};
public static Sound castSound;
public static Sound gunSound;
public static Sound fistSound;
public static Sound ouchSound;
public static Sound bonusSound;
public static Sound shotSound;
public static Sound bossSound;
/**
 * Counts of static and enemy slots, read by loadTypeTable and used by loadSprites to lay out the
 * arrays.
 */
public int staticSlots;
public int enemySlots;
public static String saveFileName = "druid_save";
/**
 * Key codes matched one at a time by handleKey. Seven matches in a row toggle cheatEnabled. The
 * index then stays at 7, so the next key is compared with the last entry.
 */
public static int[] cheatCode = {
    63499, 52, 51, 51, 55, 51, 63499, -99999
};
public static int keyComboIndex = 0;
/**
 * While true, damagePlayer ignores all damage. Toggling it also sets scoreSaved, which keeps that
 * game's score from the name-entry screen.
 */
public static boolean cheatEnabled = false;
public static boolean scoreSaved;
/**
 * X offsets added to the base x of type 40 objects, indexed with frameCounter & 15.
 */
private static final int wobbleOffsets[] = {
    0, 0, 1, 1, 1, 0, 0, 0, -1, -1, 
    0, 0, 1, 0, -1, -1
};
public static Player musicPlayer;
public static boolean soundOn = true;
/**
 * The one effect playing; playSound stops it before starting another.
 */
public static Sound currentSound;

/**
 * Sets the per-instance camera and panel constants and loads three effects. castSound must exist
 * before loadTypeTable copies it into bossType.
 */
public Game() {
    cameraOffsetX = 78;
    cameraOffsetY = 85;
    stepSize = 15;
    // Icon rectangles for weapon 0 (the punch) and the two guns.
    weaponIconX = (new int[] {
        176, 212, 197
    });
    weaponIconY = (new int[] {
        16, 15, 15
    });
    weaponIconW = (new int[] {
        21, 15, 15
    });
    weaponDestX = (new int[] {
        155, 158, 158
    });
    weaponDestY = (new int[] {
        2, 1, 1
    });
    staticSlots = 0;
    enemySlots = 0;
    levelLoaded = false;
    try {
        ouchSound = loadSound("/ouch.amr", 5000);
        castSound = loadSound("/cast.amr", 5000);
        fistSound = loadSound("/fist.amr", 5000);
    }
    catch (Exception e) { }
}

/**
 * gunSound and shotSound share one object. loadTypeTable and loadSprites copy these references
 * into the types they build, so this must run first for those types to get sounds.
 */
public void loadSounds() {
    try {
        gunSound = shotSound = loadSound("/gun.amr", 5000);
        bossSound = loadSound("/bosd.amr", 5000);
        bonusSound = loadSound("/bonus.amr", 5000);
    }
    catch (Exception e) { }
}

/**
 * Loads the images that typeData rows and level files refer to by index, plus the spring, panel
 * and end-menu art and the map tiles.
 */
public void loadGameImages() {
    try {
        sprites = new Image[5];
        sprites[0] = Image.createImage("/batyt0.png");
        sprites[1] = Image.createImage("/object.png");
        sprites[2] = Image.createImage("/tt.png");
        sprites[3] = Image.createImage("/portal.png");
        sprites[4] = Image.createImage("/fon.png");
        springImage = Image.createImage("/batyt1.png");
        panelImage = Image.createImage("/panel.png");
        endMenuImage = Image.createImage("/end-menu.png");
        MapScreen.tileImage = Image.createImage("/map2.png");
    }
    catch (Exception e) { }
}

/**
 * Reads resource "/0": the table of static object types, then the layout sizes used by
 * loadSprites. Each type row holds: image index, source x, y, w, h, x offset, y offset, draw mode
 * (0 to 8), initial state. Modes flagged in fixedWidthModes or fixedHeightModes carry a fixed
 * width or height instead of one stored per object.
 */
public void loadTypeTable() {
    InputStream in = getClass().getResourceAsStream("/0");
    try {
        DataInputStream dis = new DataInputStream(in);
        typeCount = dis.readShort();
        typeData = new short[typeCount][9];
        typeWidths = new int[typeCount];
        typeHeights = new int[typeCount];
        for (int i = 0; i < typeCount; i++) {
            typeData[i][0] = (short) dis.readUnsignedByte();
            typeData[i][1] = dis.readShort();
            typeData[i][2] = dis.readShort();
            typeData[i][3] = dis.readShort();
            typeData[i][4] = dis.readShort();
            typeData[i][5] = dis.readByte();
            typeData[i][6] = dis.readByte();
            short s = typeData[i][7] = (short) dis.readUnsignedByte();
            typeData[i][8] = (short) dis.readUnsignedByte();
            if (fixedWidthModes[s]) {
                typeWidths[i] = dis.readUnsignedByte();
            }
            if (fixedHeightModes[s]) {
                typeHeights[i] = dis.readUnsignedByte();
            }
        }
        // typeData[5][1] is overwritten every frame in paint, so its starting source x is kept.
        // Type 10 is forced to draw mode 8, the squashing spring.
        animBaseX = typeData[5][1];
        typeData[10][7] = 8;
        // After the type rows the file holds the slot counts, grid size, cell size and order-list
        // length, in this order.
        staticSlots = dis.readShort();
        enemySlots = dis.readShort();
        gridRows = dis.readShort();
        gridCols = dis.readShort();
        cellWidth = dis.readShort();
        cellHeight = dis.readShort();
        orderLength = dis.readUnsignedShort();
        manImage = Image.createImage("/man.png");
        // Tuning per enemy type: width and height of its box; length, how far from its back edge
        // the attack point lies; footOffset, attack height above its feet; speed in pixels per
        // move; moveInterval, frames between moves; attackDelay, the cooldown; cycleLength, walk
        // frames.
        scorpionType.image = Image.createImage("/scorpion.png");
        scorpionType.height = 25;
        scorpionType.width = 20;
        scorpionType.frameX = scorpionFrameX;
        scorpionType.frameShift = scorpionFrameShift;
        scorpionType.deathFrames = scorpionDeathFrames;
        scorpionType.attackFrames = scorpionAttackFrames;
        scorpionType.hitFrame = 4;
        scorpionType.length = 22;
        scorpionType.footOffset = 22;
        scorpionType.damage = 1;
        scorpionType.speed = 1;
        scorpionType.moveInterval = 1;
        scorpionType.attackDelay = 30;
        scorpionType.cycleLength = 3;
        scorpionType.score = 1;
        // Only a type with respawns set comes back after dying.
        scorpionType.respawns = true;
        // A copy of the scorpion settings without respawns set, so spawned children do not come
        // back on their own.
        defaultType.image = Game.scorpionType.image;
        defaultType.height = 25;
        defaultType.width = 20;
        defaultType.frameX = scorpionFrameX;
        defaultType.frameShift = scorpionFrameShift;
        defaultType.deathFrames = scorpionDeathFrames;
        defaultType.attackFrames = scorpionAttackFrames;
        defaultType.hitFrame = 4;
        defaultType.length = 22;
        defaultType.footOffset = 22;
        defaultType.damage = 1;
        defaultType.speed = 1;
        defaultType.moveInterval = 1;
        defaultType.attackDelay = 30;
        defaultType.cycleLength = 3;
        defaultType.score = 1;
        mummyType.image = Image.createImage("/mummy.png");
        mummyType.height = 35;
        mummyType.width = 15;
        mummyType.frameX = mummyFrameX;
        mummyType.frameShift = mummyFrameShift;
        mummyType.deathFrames = mummyDeathFrames;
        mummyType.attackFrames = mummyAttackFrames;
        mummyType.hitFrame = 5;
        mummyType.length = 20;
        mummyType.footOffset = 21;
        mummyType.damage = 2;
        mummyType.speed = 3;
        mummyType.moveInterval = 6;
        mummyType.attackDelay = 30;
        mummyType.cycleLength = 3;
        mummyType.idleFrame = 3;
        mummyType.score = 2;
        // The spawner has no strip: paint draws it as static type 21 or 22, so only its box, foot
        // offset and score matter.
        spawnerType.width = 25;
        spawnerType.height = 20;
        spawnerType.footOffset = 18;
        spawnerType.score = 15;
        // Projectile thrown by arabType. It does not loop, so spawnProjectile sets its facing when
        // thrown to the left.
        Sprite arrowSprite = Sprite.create("/arabfair.png", arrowFrameX, arrowFrameShift, null, -3, 4, 2);
        arrowSprite.looping = false;
        arrowSprite.cycleLength = 2;
        arabType.image = Image.createImage("/arab.png");
        arabType.height = 35;
        arabType.width = 15;
        arabType.frameX = arabFrameX;
        arabType.frameShift = arabFrameShift;
        arabType.deathFrames = arabDeathFrames;
        arabType.attackFrames = arabAttackFrames;
        arabType.hitFrame = 3;
        arabType.length = 32;
        arabType.footOffset = 19;
        arabType.speed = 1;
        arabType.moveInterval = 2;
        arabType.attackDelay = 50;
        arabType.cycleLength = 3;
        arabType.projectile = arrowSprite;
        arabType.idleFrame = 6;
        arabType.score = 4;
        // Copies the current shotSound reference; a sound loaded later would not reach this type.
        arabType.castSound = Game.shotSound;
        // With looping true, spawnProjectile leaves the shot's facing false, so it draws
        // unmirrored in either direction.
        Sprite bossShot = Sprite.create("/vz1.png", bossShotFrameX, bossShotFrameShift, null, 11, 3, 2);
        bossShot.looping = true;
        bossShot.cycleLength = 3;
        bossType.image = Image.createImage("/boss1.png");
        bossType.height = 50;
        bossType.width = 30;
        bossType.frameX = bossFrameX;
        bossType.frameShift = bossFrameShift;
        bossType.deathFrames = bossDeathFrames;
        bossType.attackFrames = bossAttackFrames;
        bossType.hitFrame = 2;
        bossType.length = 40;
        bossType.footOffset = 22;
        bossType.speed = 0;
        bossType.moveInterval = 4;
        bossType.attackDelay = 40;
        bossType.cycleLength = 2;
        bossType.projectile = bossShot;
        bossType.score = 25;
        // resetEnemy copies flipped into entityFacing, and paint ORs it into the draw direction,
        // so the boss always uses the left-facing frames.
        bossType.flipped = true;
        bossType.castSound = castSound;
        bossType.deathSound = bossSound;
    }
    catch (Exception e) { }
    finally {
        try { in.close(); } catch (Exception e) { }
    }
}

/**
 * Sizes every per-slot array from the values read by loadTypeTable, so that must run first.
 * Layout: slot 0 the player, [1, 1 + enemySlots) enemies, then six bullet slots, six projectile
 * slots, then static objects. Example: enemySlots 20 and staticSlots 300 give bulletStart 21,
 * projectileStart 27, staticStart 33 and entityCount 333.
 */
public void loadSprites() {
    try {
        // Bullet types for weapons 1 and 2; both use gunSound for the hit.
        Sprite sprite = Sprite.create("/vz2.png", weapon1FrameX, weapon1FrameShift, bulletHitFrames, 12, 6, 2);
        sprite.castSound = gunSound;
        bulletTypes[1] = sprite;
        sprite = Sprite.create("/vz3.png", weapon2FrameX, weapon2FrameShift, bulletHitFrames, 12, 5, 5);
        sprite.castSound = gunSound;
        bulletTypes[2] = sprite;
        loadStrings(this, "/druid.str");
    }
    catch (IOException e) { }
    firstEnemy = 1;
    bulletStart = firstEnemy + enemySlots;
    projectileStart = bulletStart + 6;
    staticStart = slotCount = projectileStart + 6;
    entityCount = staticStart + staticSlots;
    posX = new short[entityCount];
    posY = new short[entityCount];
    maxX = new short[entityCount];
    maxY = new short[entityCount];
    entityType = new byte[entityCount];
    entityMinX = new short[entityCount];
    entityMaxX = new short[entityCount];
    entityVelocity = new short[entityCount];
    entityState = new byte[entityCount];
    // The arrays below are sized to slotCount, so indexing them with a static slot throws;
    // updateBullet relies on that.
    entityLimitX = new short[slotCount];
    entityKind = new Sprite[slotCount];
    entityHealth = new byte[slotCount];
    entityCounter = new short[slotCount];
    entityTimer = new int[slotCount];
    entityFacing = new boolean[slotCount];
    entityFootY = new short[slotCount];
    entityPhase = new byte[slotCount];
    entityAttackCount = new byte[slotCount];
    entityChildren = new short[slotCount][];
    cellBackRun = new short[gridRows][gridCols];
    cellSolidRun = new short[gridRows][gridCols];
    cellPickupRun = new short[gridRows][gridCols];
    cellFrontRun = new short[gridRows][gridCols];
    cellMovingPart = new short[gridRows][gridCols];
    cellEnemyRun = new short[gridRows][gridCols];
    entityOrder = new short[orderLength];
    // Each pool position starts out holding its own slot; later removals permute the pools.
    for (int i = 0; i < 6; i++) {
        bulletSlots[i] = bulletStart + i;
        projectileSlots[i] = projectileStart + i;
    }
    MapScreen.game = this;
    System.gc();
}

/**
 * Puts the player's 20 by 37 box with its bottom-left at the respawn point and clears motion,
 * actions, bullets and projectiles; lives refill to maxLives. groundIndex 0 lets the first update
 * take the ground branch, whose checks then find the real support or leave the player falling.
 */
public void resetPlayer() {
    posX[0] = startX;
    maxY[0] = startY;
    maxX[0] = (short) (startX + 20);
    posY[0] = (short) (startY - 37);
    groundIndex = 0;
    facingLeft = false;
    crouchDepth = 0;
    playerAnim = 0;
    walkTimer = 0;
    horizontalSpeed = 0;
    verticalSpeed = 0;
    lives = maxLives;
    invulnerableTimer = 0;
    walkStep = 0;
    bulletCount = 0;
    projectileCount = 0;
    stunTimer = 0;
    pauseTimer = 0;
    // The camera jumps straight to the player; paint clamps it to the level on the next draw.
    cameraX = posX[0] - cameraOffsetX;
    cameraY = posY[0] - cameraOffsetY;
}

/**
 * Reads one static record into slot index: type, x, y, then right and bottom edges unless the draw
 * mode fixes them. With newLevel true the record also carries limits and velocity; otherwise tiled
 * and cropped modes derive their extra values from the box.
 */
private final void readEntity(DataInputStream dais, int index, boolean newLevel) throws IOException {
    entityType[index] = dais.readByte();
    short[] levelProperties = typeData[entityType[index]];
    short levelType = levelProperties[7];
    posX[index] = dais.readShort();
    posY[index] = dais.readShort();
    if (fixedWidthModes[levelType]) {
        maxX[index] = (short) (posX[index] + typeWidths[entityType[index]]);
    } else {
        maxX[index] = dais.readShort();
    }
    if (fixedHeightModes[levelType]) {
        maxY[index] = (short) (posY[index] + typeHeights[entityType[index]]);
    } else {
        maxY[index] = dais.readShort();
    }
    entityState[index] = (byte) levelProperties[8];
    if (newLevel) {
        entityMinX[index] = dais.readShort();
        entityMaxX[index] = dais.readShort();
        entityVelocity[index] = dais.readShort();
    } else {
        switch (levelType) {
            case 1:
                // Width of the partial last tile. Example: box 50 wide, tile 21 wide gives 50 % 21
                // = 8.
                entityMinX[index] = (short) ((maxX[index] - posX[index]) % levelProperties[3]);
                break;

            case 2:
                entityMinX[index] = (short) ((maxY[index] - posY[index]) % levelProperties[4]);
                break;

            case 4:
                // Cropped source width: box width plus the type's x offset.
                entityMinX[index] = (short) (maxX[index] - posX[index] + levelProperties[5]);
                break;

            case 5:
                // Crop from the right end of the source. Example: source x 100, width 40, box 25
                // wide, offset 0 gives entityMaxX 25 and entityMinX 115, so drawObject copies
                // source x 115 to 140.
                entityMaxX[index] = (short) (maxX[index] - posX[index] + levelProperties[5]);
                entityMinX[index] = (short) (levelProperties[1] + levelProperties[3] - entityMaxX[index]);
                break;

            case 6:
                // Modes 6 and 7 repeat 4 and 5 vertically; mode 7 keeps the bottom part of the
                // source.
                entityMinX[index] = (short) (maxY[index] - posY[index] + levelProperties[6]);
                break;

            case 7:
                entityMaxX[index] = (short) (maxY[index] - posY[index] + levelProperties[6]);
                entityMinX[index] = (short) (levelProperties[2] + levelProperties[4] - entityMaxX[index]);
                break;

            default:
                break;
        }
        if (entityType[index] == 40) {
            // Type 40 keeps its base x here; paint adds wobbleOffsets to it every frame.
            entityVelocity[index] = posX[index];
        }
    }
}

/**
 * Loads the level file named by the level number into the slot arrays in file order: header and
 * camera limits, static objects, enemies, the order list, then the cell tables. Afterwards it sets
 * the scroll limits, lays out the map and places the player. sprites, the type table and enemy
 * health must already be set.
 */
public final void init(int level) {
    levelIndex = 0;
    levelLoaded = true;
    frameCounter = 0;
    currentLevel = level;
    InputStream is = getClass().getResourceAsStream("/" + level);
    try {
        DataInputStream dais = new DataInputStream(is);
        // First byte selects the background image from sprites.
        int background = dais.read();
        backgroundImage = sprites[background];
        minCameraX = dais.readShort();
        minCameraY = dais.readShort();
        levelRight = dais.readShort();
        levelBottom = dais.readShort();
        boundMinX = dais.readShort();
        boundMinY = dais.readShort();
        boundRight = dais.readShort();
        boundBottom = dais.readShort();
        startX = dais.readShort();
        startY = dais.readShort();
        staticCount = dais.readShort();
        staticTotal = dais.readShort();
        slotEnd = staticStart + staticTotal;
        for (int i = 0; i < staticTotal; i++) {
            readEntity(dais, i + staticStart, i >= staticCount);
        }
        // Counts spawners seen so far and picks each one's row in spawnerChildren.
        int cellSlot = 0;
        enemyCount = dais.readShort();
        enemyEnd = firstEnemy + enemyCount;
        for (int i = firstEnemy; i < enemyEnd; i++) {
            // Kind byte, then a flag byte; a cleared bit for the current difficulty turns the
            // enemy into an empty slot.
            int kind = dais.read();
            // the flag byte holds one bit per difficulty level
            if ((dais.read() & 1 << difficulty) == 0) {
                kind = 99;
            }
            posX[i] = dais.readShort();
            maxY[i] = dais.readShort();
            entityMinX[i] = dais.readShort();
            entityMaxX[i] = dais.readShort();
            entityVelocity[i] = dais.readShort();
            entityLimitX[i] = dais.readShort();
            // An empty slot has no type and zero health, but its top is still set from
            // defaultType's height.
            if (kind == 99) {
                entityKind[i] = null;
                entityHealth[i] = 0;
                posY[i] = (short) (maxY[i] - defaultType.height);
                entityState[i] = 0;
            } else {
                entityKind[i] = enemyTypes[kind];
                resetEnemy(i);
            }
            // A spawner's children are the six slots just before it, so it must come after at
            // least six enemy records in the file.
            if (entityKind[i] == spawnerType) {
                entityType[i] = 21;
                entityChildren[i] = spawnerChildren[cellSlot++];
                for (int j = 0; j < 6; j++) {
                    entityChildren[i][j] = (short) (i - 1 - j);
                }

                // Phase 0 makes the first spawn use child 1, since updateEnemy advances before
                // picking.
                entityPhase[i] = 0;
            }
        }

        short rows = dais.readShort();
        short cols = dais.readShort();
        int orderCount = dais.readUnsignedShort();
        for (int i = 0; i < orderCount; i++) {
            short value = dais.readShort();
            // Example with firstEnemy 1 and staticStart 33: 20003 becomes slot 4 and 7 becomes
            // slot 40.
            if (value == -1) {
                entityOrder[i] = -1;
            } else if (value >= 20000) {
                entityOrder[i] = (short) (firstEnemy + value - 20000);
            } else {
                entityOrder[i] = (short) (staticStart + value);
            }
        }

        // Loops are rows then columns, but paint and updateFallingBlock index these tables by x
        // cell first. The file must be laid out to match.
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                cellBackRun[row][col] = dais.readShort();
                cellSolidRun[row][col] = dais.readShort();
                cellMovingPart[row][col] = dais.readShort();
                cellEnemyRun[row][col] = dais.readShort();
                cellPickupRun[row][col] = dais.readShort();
                cellFrontRun[row][col] = dais.readShort();
            }

        }
    }
    catch (IOException exception) {
        // Whatever was read before the failure stays loaded; the camera limits and player are
        // still set below.
        exception.printStackTrace();
    }
    finally {
        try { is.close(); } catch (Exception e) { }
    }

    // The view is 176 by 208, so maximum scroll is the level extent minus the view. A second
    // camera region applies once the player is below levelBottom.
    scrollMaxX = levelRight - 176;
    scrollMaxY = levelBottom - 208;
    boundMaxX = boundRight - 176;
    boundMaxY = boundBottom - 208;
    // No spring is pressed at level start.
    springIndex = -1;
    springTimer = 0;
    MapScreen.initLayout();
    resetPlayer();
    System.gc();
}

/**
 * Sets lives and enemy health for the chosen difficulty. Example: difficulty 1 gives arab and
 * mummy 5 health, boss 50, spawner 10, scorpion 2, castDelay 15 and maxLives 5.
 */
private static final void applyDifficulty() {
    int soldierHealth[] = {
        4, 5, 7
    };
    int bossHealth[] = {
        30, 50, 70
    };
    int spawnerHealth[] = {
        10, 10, 16
    };
    int castDelays[] = {
        10, 15, 20
    };
    maxLives = difficulty != 2 ? 5 : 4;
    Game.defaultType.health = Game.scorpionType.health = difficulty != 0 ? 2 : 1;
    Game.arabType.health = Game.mummyType.health = soldierHealth[difficulty];
    Game.bossType.health = bossHealth[difficulty];
    Game.spawnerType.health = spawnerHealth[difficulty];
    castDelay = castDelays[difficulty];
}

/**
 * applyDifficulty must run before init(1), because init's resetEnemy copies health from the types.
 */
public void newGame() {
    scoreSaved = false;
    cheatEnabled = false;
    weaponAmmo[0] = 0;
    weaponAmmo[1] = 0;
    weaponAmmo[2] = 0;
    scoreValue = 0;
    lifeScore = 0;
    extraLives = 3;
    difficulty = OptionsScreen.difficulty;
    applyDifficulty();
    init(1);
    navigator.setScreen(this);
}

/**
 * At most one step per call. Example: lifeScore 140 plus 25 gives maxLives and lives one more and
 * lifeScore 15. A gain of 300 still adds one, and the rest waits for the next call; at maxLives 8
 * lifeScore just keeps growing.
 */
public static final void addScore(int i) {
    scoreValue += i;
    lifeScore += i;
    if (lifeScore >= 150 && maxLives < 8) {
        maxLives++;
        lives++;
        lifeScore -= 150;
    }
}

/**
 * Deletes the old record first, so a write that fails leaves no save. The field order here must
 * match loadGame exactly.
 */
public static final void saveGame() {
    deleteRecord(saveFileName);
    if (!levelLoaded) {
        return;
    }
    try {
        ByteArrayOutputStream byteoutputStream = new ByteArrayOutputStream();
        DataOutputStream dataoutputStream = new DataOutputStream(byteoutputStream);
        dataoutputStream.writeByte(currentLevel);
        dataoutputStream.writeByte(difficulty);
        dataoutputStream.writeShort(startX);
        dataoutputStream.writeShort(startY);
        dataoutputStream.writeShort(posX[0]);
        dataoutputStream.writeShort(maxY[0]);
        // Only whether the player is on the ground is kept, not which slot supports him.
        dataoutputStream.writeBoolean(groundIndex >= 0);
        dataoutputStream.writeByte(playerAnim);
        dataoutputStream.writeBoolean(facingLeft);
        dataoutputStream.writeByte(horizontalSpeed);
        dataoutputStream.writeByte(verticalSpeed);
        dataoutputStream.writeByte(crouchDepth);
        dataoutputStream.writeByte(actionTimer);
        dataoutputStream.writeByte(actionPhase);
        dataoutputStream.writeByte(weaponType);
        dataoutputStream.writeBoolean(ceilingHit);
        dataoutputStream.writeByte(lives);
        dataoutputStream.writeByte(maxLives);
        dataoutputStream.writeByte(weaponIndex);
        dataoutputStream.writeShort(weaponAmmo[1]);
        dataoutputStream.writeShort(weaponAmmo[2]);
        dataoutputStream.writeShort(scoreValue);
        dataoutputStream.writeShort(lifeScore);
        dataoutputStream.writeByte(extraLives);
        dataoutputStream.writeShort(invulnerableTimer);
        dataoutputStream.writeBoolean(scoreSaved);
        // The revealed-map grid, one boolean per cell including a one-cell border on each side.
        for (int i = 0; i < MapScreen.columnCount + 2; i++) {
            for (int j = 0; j < MapScreen.rowCount + 2; j++) {
                dataoutputStream.writeBoolean(MapScreen.revealed[i][j]);
            }

        }

        // Types above 40 are skipped here and in loadGame, which tests the types of a freshly
        // loaded level. An object whose type crossed 40 during play would shift every later field.
        for (int k = Game.staticStart; k < Game.slotEnd; k++) {
            if (entityType[k] > 40) {
                continue;
            }
            // A pressed spring is saved in its resting form, since springIndex is not saved. This
            // also changes the live object.
            if (entityType[k] == 10) {
                entityType[k] = 9;
            }
            dataoutputStream.writeByte(entityType[k]);
            dataoutputStream.writeShort(posX[k]);
            dataoutputStream.writeShort(maxY[k]);
            dataoutputStream.writeShort(entityVelocity[k]);
        }

        for (int l = Game.firstEnemy; l < Game.enemyEnd; l++) {
            if (entityKind[l] == null) {
                // An x of 0 is the empty-slot marker, so loadGame treats any enemy saved at x 0 as
                // absent.
                dataoutputStream.writeShort(0);
                continue;
            }
            dataoutputStream.writeShort(posX[l]);
            dataoutputStream.writeBoolean(entityFacing[l]);
            dataoutputStream.writeByte(entityState[l]);
            dataoutputStream.writeByte(entityHealth[l]);
            dataoutputStream.writeInt(entityTimer[l]);
            dataoutputStream.writeByte(entityPhase[l]);
            dataoutputStream.writeByte(entityCounter[l]);
            dataoutputStream.writeByte(entityAttackCount[l]);
        }

        // Projectiles are not saved. Bullets are written in pool order with their weapon number 1
        // or 2.
        dataoutputStream.writeByte(bulletCount);
        for (int n = 0; n < bulletCount; n++) {
            int i = bulletSlots[n];
            dataoutputStream.writeShort(posX[i]);
            dataoutputStream.writeShort(maxY[i]);
            if (entityKind[i] == bulletTypes[1]) {
                dataoutputStream.writeByte(1);
            } else {
                dataoutputStream.writeByte(2);
            }
            dataoutputStream.writeByte(entityMinX[i]);
            dataoutputStream.writeByte(entityMaxX[i]);
            dataoutputStream.writeByte(entityPhase[i]);
            dataoutputStream.writeByte(entityCounter[i]);
        }

        writeRecord(saveFileName, byteoutputStream.toByteArray(), byteoutputStream.size());
    }
    catch (Exception exception) { }
}

/**
 * Rebuilds the saved game. Difficulty and level are read first so applyDifficulty and init can
 * recreate the level; the remaining fields then overwrite the fresh state. No record starts a new
 * game.
 */
public final void loadGame() {
    try {
        byte data[] = readRecord(saveFileName);
        if (data == null) {
            newGame();
            return;
        }
        ByteArrayInputStream bytedata = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bytedata);
        currentLevel = dis.read();
        difficulty = dis.read();
        applyDifficulty();
        init(currentLevel);
        startX = dis.readShort();
        startY = dis.readShort();
        posX[0] = dis.readShort();
        // The player box is rebuilt from the saved left and bottom edges with the fixed 20 by 37
        // size.
        maxX[0] = (short) (posX[0] + 20);
        maxY[0] = dis.readShort();
        posY[0] = (short) (maxY[0] - 37);
        if (dis.readBoolean()) {
            groundIndex = 0;
        } else {
            groundIndex = -1;
        }
        playerAnim = dis.read();
        facingLeft = dis.readBoolean();
        horizontalSpeed = dis.readByte();
        verticalSpeed = dis.readByte();
        crouchDepth = dis.read();
        actionTimer = dis.read();
        actionPhase = dis.read();
        weaponType = dis.read();
        ceilingHit = dis.readBoolean();
        lives = dis.read();
        maxLives = dis.read();
        weaponIndex = dis.read();
        weaponAmmo[1] = dis.readShort();
        weaponAmmo[2] = dis.readShort();
        scoreValue = dis.readShort();
        lifeScore = dis.readShort();
        extraLives = dis.read();
        invulnerableTimer = dis.readShort();
        scoreSaved = dis.readBoolean();
        for (int col = 0; col < MapScreen.columnCount + 2; col++) {
            for (int row = 0; row < MapScreen.rowCount + 2; row++) {
                MapScreen.revealed[col][row] = dis.readBoolean();
            }

        }

        for (int obj = Game.staticStart; obj < Game.slotEnd; obj++) {
            if (entityType[obj] > 40) {
                continue;
            }
            entityType[obj] = dis.readByte();
            // Each static object keeps the size init gave it and moves to its saved position; its
            // state restarts from the type table.
            entityState[obj] = (byte) typeData[entityType[obj]][8];
            int k = maxX[obj] - posX[obj];
            int i = maxY[obj] - posY[obj];
            posX[obj] = dis.readShort();
            maxX[obj] = (short) (posX[obj] + k);
            maxY[obj] = dis.readShort();
            posY[obj] = (short) (maxY[obj] - i);
            entityVelocity[obj] = dis.readShort();
        }

        for (int enemy = Game.firstEnemy; enemy < Game.enemyEnd; enemy++) {
            if (entityKind[enemy] == null) {
                // Slots empty at level start get defaultType, so a saved spawner child can be
                // restored with a box; a saved x of 0 empties the slot again.
                entityKind[enemy] = defaultType;
            }
            posX[enemy] = dis.readShort();
            if (posX[enemy] == 0) {
                entityKind[enemy] = null;
                entityState[enemy] = 0;
            } else {
                maxX[enemy] = (short) (posX[enemy] + entityKind[enemy].width);
                entityFacing[enemy] = dis.readBoolean();
                entityState[enemy] = dis.readByte();
                entityHealth[enemy] = dis.readByte();
                // A dead spawner gets back its dead look, type 22.
                if (entityKind[enemy] == spawnerType && entityState[enemy] == 0) {
                    entityType[enemy] = 22;
                }
                entityTimer[enemy] = dis.readInt();
                entityPhase[enemy] = dis.readByte();
                entityCounter[enemy] = dis.readByte();
                entityAttackCount[enemy] = dis.readByte();
            }
        }

        // Bullets are restored into the first bulletCount pool entries in order. Their box is
        // fixed at 12 by 12, matching spawnBullet.
        bulletCount = dis.read();
        for (int n = 0; n < bulletCount; n++) {
            int slot = bulletSlots[n];
            posX[slot] = dis.readShort();
            maxX[slot] = (short) (posX[slot] + 12);
            maxY[slot] = dis.readShort();
            posY[slot] = (short) (maxY[slot] - 12);
            entityKind[slot] = bulletTypes[dis.read()];
            entityMinX[slot] = dis.readByte();
            entityMaxX[slot] = dis.readByte();
            entityPhase[slot] = dis.readByte();
            entityCounter[slot] = dis.readByte();
        }

        levelLoaded = true;
    }
    catch (Exception exception) {
        // Any read failure throws away the partly restored state and starts a new game; the
        // finally block still runs.
        newGame();
        return;
    }
    finally {
        closeRecordStore();
        navigator.refresh();
    }
}

/**
 * Tracks progress through cheatCode, then handles game actions: 25 opens the map, 26 cycles the
 * weapon (2 wraps to 0), and key code -7 opens the menu.
 */
public final void handleKey(int keyCode, int action) {
    if (keyCode == cheatCode[keyComboIndex]) {
        if (++keyComboIndex == 7) {
            cheatEnabled = !cheatEnabled;
            Game.scoreSaved = true;
            playSound(ouchSound);
        }
    } else {
        keyComboIndex = 0;
    }
    switch (action) {
    case 25:
        navigator.setScreen(navigator.mapScreen);
        return;

    case 26:
        weaponIndex = (weaponIndex + 1) % 3;
        return;

    default:
        if (keyCode == -7) {
            navigator.setScreen(navigator.menuScreen);
        }
        return;
    }
}

/**
 * Strict comparisons: boxes that only touch do not overlap. Example: maxX[first] 50 and
 * posX[second] 50 gives false.
 */
public static final boolean overlaps(int first, int second) {
    return maxX[first] > posX[second] && maxX[second] > posX[first] && maxY[first] > posY[second] && maxY[second] > posY[first];
}

/**
 * Inclusive on all four edges, unlike overlaps.
 */
public static final boolean containsPoint(int x, int y, int index) {
    return posX[index] <= x && x <= maxX[index] && posY[index] <= y && y <= maxY[index];
}

/**
 * True when box i lies inside box j, edges included.
 */
public static boolean boxInside(int i, int j) {
    return posX[j] <= posX[i] && maxX[i] <= maxX[j] && posY[j] <= posY[i] && maxY[i] <= maxY[j];
}

/**
 * True when the enemy's foot y is within the player's height, the player overlaps the chase zone
 * from entityVelocity to entityLimitX, and the enemy is at least partly inside the view
 * horizontally.
 */
public static final boolean canAttack(int id) {
    return posY[0] <= entityFootY[id] && entityFootY[id] <= maxY[0] && entityVelocity[id] < maxX[0] && posX[0] < entityLimitX[id] && maxX[id] >= cameraX && posX[id] <= viewRight;
}

/**
 * Ignores enemies already dead. On death a spawner takes its dead look; others start their death
 * frames. Score is added once and the frame of death recorded for the respawn wait.
 */
public static final void damageEnemy(int index, int amount) {
    if (entityHealth[index] <= 0) {
        return;
    }
    entityHealth[index] -= amount;
    Sprite sprite = entityKind[index];
    if (entityHealth[index] <= 0) {
        if (sprite == spawnerType) {
            entityType[index] = 22;
        } else {
            entityCounter[index] = (short) sprite.deathFrames.length;
            if (sprite.deathSound != null) {
                playSound(sprite.deathSound);
            }
        }
        entityState[index] = 0;
        addScore(sprite.score);
        entityTimer[index] = frameCounter;
    }
}

/**
 * The x an enemy attacks at, length pixels from its back edge. Example: scorpion with posX 100 and
 * maxX 120 gives 122 facing right and 98 facing left.
 */
public static final int entityEdge(int index) {
    if (entityFacing[index]) {
        return maxX[index] - entityKind[index].length;
    }
    else {
        return posX[index] + entityKind[index].length;
    }
}

/**
 * Rebuilds a live enemy from its left x, bottom y and entityKind, which must be set. Health comes
 * from the type, so applyDifficulty must have run. State 2 makes it block, and type -1 marks it as
 * an enemy for collision code.
 */
public static final void resetEnemy(int index) {
    Sprite sprite = entityKind[index];
    maxX[index] = (short) (posX[index] + sprite.width);
    posY[index] = (short) (maxY[index] - sprite.height);
    entityFacing[index] = false;
    entityFootY[index] = (short) (maxY[index] - sprite.footOffset);
    entityPhase[index] = 0;
    entityAttackCount[index] = 0;
    entityCounter[index] = 0;
    entityHealth[index] = (byte) sprite.health;
    entityState[index] = 2;
    entityType[index] = -1;
    entityFacing[index] = sprite.flipped;
    entityTimer[index] = 0;
}

/**
 * Per-frame enemy logic: spawners spawn children, dead enemies play death frames and may respawn,
 * and live ones finish an attack, start one when the player is in range, or patrol.
 */
public static final void updateEnemy(int index) {
    Sprite sprite = entityKind[index];
    if (sprite == null) {
        return;
    }
    if (sprite == spawnerType) {
        if (entityHealth[index] <= 0) {
            return;
        }
        // Cooldown between spawns, set to 100 after each.
        if (entityCounter[index] > 0) {
            entityCounter[index]--;
            return;
        }
        if (!canAttack(index)) {
            return;
        }
        short children[] = entityChildren[index];
        int alive = 0;
        for (int child = 0; child < 6; child++) {
            if (entityHealth[children[child]] > 0) {
                alive++;
            }
        }

        // At most two children alive at once. Example: last child 2, children 3 and 4 alive gives
        // child 5.
        if (alive >= 3) {
            return;
        }
        int desired = entityPhase[index];
        do {
            // Ends because at most two of the six children are alive here.
            desired = (desired + 1) % 6;
        } while (entityHealth[children[desired]] > 0);
        short i = children[desired];
        entityPhase[index] = (byte) desired;
        entityKind[i] = defaultType;
        posX[i] = posX[index];
        maxY[i] = maxY[index];
        resetEnemy(i);
        entityCounter[index] = 100;
        return;
    }
    if (entityHealth[index] <= 0) {
        if (entityCounter[index] > 0) {
            entityPhase[index] = sprite.deathFrames[--entityCounter[index]];
            // When the boss's death frames end, every type 23 object becomes type 15.
            if (sprite == Game.bossType && entityCounter[index] == 0) {
                replaceType(23, 15);
            }
        } else
        if (sprite.respawns && frameCounter - entityTimer[index] > 1200 && (entityMaxX[index] < cameraX - 5 && maxX[index] < cameraX - 5 || entityMinX[index] > viewRight + 5 && posX[index] > viewRight + 5 || maxY[index] < cameraY - 5 || posY[index] > viewBottom + 5)) {
            // Clamp back into the patrol range before reviving.
            if (posX[index] < entityMinX[index]) {
                posX[index] = entityMinX[index];
            }
            if (posX[index] > entityMaxX[index]) {
                posX[index] = entityMaxX[index];
            }
            resetEnemy(index);
        }
        return;
    }
    // Taken before moving, so an enemy already touching the player is not blocked by him.
    boolean intersected = overlaps(index, 0);
    if (!intersected) {
        entityState[index] = 2;
    }
    // A running attack uses the whole frame; the enemy does not move.
    if (entityAttackCount[index] > 0) {
        entityPhase[index] = sprite.attackFrames[--entityAttackCount[index]];
        // The hit lands or the projectile spawns on the animation frame numbered sprite.hitFrame,
        // counted down from the end.
        if (entityAttackCount[index] == sprite.hitFrame) {
            if (sprite.projectile != null) {
                spawnProjectile(index);
                playSound(sprite.castSound);
            } else
            if (containsPoint(entityEdge(index), entityFootY[index], 0)) {
                damagePlayer(sprite.damage);
            }
        }
        return;
    }
    if (canAttack(index)) {
        // Keeps chase mode for 40 frames after the player leaves range.
        entityTimer[index] = 40;
        if (entityCounter[index] == 0) {
            if (posX[0] < posX[index]) {
                entityFacing[index] = true;
            }
            if (maxX[0] > maxX[index]) {
                entityFacing[index] = false;
            }
            // Ranged types attack whenever the cooldown is over; melee types only when their
            // attack point falls within the player's width.
            if (sprite.projectile != null) {
                entityAttackCount[index] = (byte) sprite.attackFrames.length;
                entityCounter[index] = (short) sprite.attackDelay;
            } else {
                int f = entityEdge(index);
                if (posX[0] < f && f < maxX[0]) {
                    entityAttackCount[index] = (byte) sprite.attackFrames.length;
                    entityCounter[index] = (short) sprite.attackDelay;
                }
            }
        } else {
            entityCounter[index]--;
        }
    }
    if (entityTimer[index] > 0) {
        entityTimer[index]--;
    }
    // Example: the mummy moves 3 pixels on every sixth frame.
    if (frameCounter % sprite.moveInterval != 0) {
        return;
    }
    // Chasing melee enemies turn at the chase zone edges; everyone else turns at the patrol
    // limits. A type with idleFrame 0 or more that is not chasing stands still showing that frame.
    if (entityTimer[index] != 0 && sprite.projectile == null) {
        if (posX[index] < entityVelocity[index]) {
            entityFacing[index] = false;
        }
        if (maxX[index] > entityLimitX[index]) {
            entityFacing[index] = true;
        }
    }
    else if (posX[index] < entityMinX[index]) {
        entityFacing[index] = false;
    } else
    if (maxX[index] > entityMaxX[index]) {
        entityFacing[index] = true;
    } else
    if (entityTimer[index] == 0 && sprite.idleFrame >= 0) {
        entityPhase[index] = (byte) sprite.idleFrame;
        return;
    }
    // The player blocks a moving enemy unless they already overlapped; a blocked enemy stops
    // against his edge and its walk frame does not advance.
    boolean blocked = false;
    if (entityFacing[index]) {
        posX[index] -= sprite.speed;
        if (overlaps(index, 0) && !intersected) {
            blocked = true;
            posX[index] = maxX[0];
        }
        maxX[index] = (short) (posX[index] + sprite.width);
    } else {
        maxX[index] += sprite.speed;
        if (overlaps(index, 0) && !intersected) {
            blocked = true;
            maxX[index] = posX[0];
        }
        posX[index] = (short) (maxX[index] - sprite.width);
    }
    if (blocked) {
        return;
    } else {
        entityPhase[index] = (byte) ((entityPhase[index] + 1) % sprite.cycleLength);
        return;
    }
}

/**
 * Takes the next bullet slot with no bounds check; callers keep bulletCount below 6. The box is 12
 * by 12 around (x, y). entityMinX holds the signed speed.
 */
public static final void spawnBullet(int x, int y, boolean left, Sprite sprite) {
    int slot = bulletSlots[bulletCount++];
    entityKind[slot] = sprite;
    entityPhase[slot] = 0;
    posX[slot] = (short) (x - 6);
    maxX[slot] = (short) (x + 6);
    posY[slot] = (short) (y - 6);
    maxY[slot] = (short) (y + 6);
    entityFacing[slot] = false;
    if (left) {
        entityMinX[slot] = (short) -sprite.speed;
    } else {
        entityMinX[slot] = sprite.speed;
    }
    // Used by drawFrameAbove as a lift above the box.
    entityMaxX[slot] = (short) sprite.length;
}

/**
 * Swaps the freed slot with the last live one. Example: 4 live, remove position 1: count becomes 3
 * and positions 1 and 3 swap. Callers walk from high to low, so the moved entry was already
 * updated this frame.
 */
public final void removeBullet(int index) {
    bulletCount--;
    int slot = bulletSlots[bulletCount];
    bulletSlots[bulletCount] = bulletSlots[index];
    bulletSlots[index] = slot;
}

/**
 * A bullet that has hit plays its hit frames, then leaves the pool. Otherwise it moves by its
 * signed speed, stops on the first wall or live enemy in the solid run (type 1 excepted), cancels
 * the first projectile it meets, and is removed once off screen.
 */
public final void updateBullet(int index, int slot) {
    Sprite sprite = entityKind[slot];
    if (entityCounter[slot] > 0) {
        entityCounter[slot]--;
        entityPhase[slot] = sprite.deathFrames[entityCounter[slot]];
        if (entityCounter[slot] == 0) {
            removeBullet(index);
        }
        return;
    }
    posX[slot] += entityMinX[slot];
    maxX[slot] += entityMinX[slot];
    short target;
    for (int i = solidStart; (target = entityOrder[i]) >= 0; i++) {
        // Walls (state 2 or more) and enemies (type below 0) stop bullets; dead enemies are
        // skipped by the continue below.
        if ((entityState[target] >= 2 || entityType[target] < 0) && entityType[target] != 1 && overlaps(slot, target)) {
            try {
                if (entityHealth[target] <= 0) {
                    continue;
                }
                damageEnemy(target, sprite.damage);
                // Centres the bullet on the enemy: midpoint of the target's edges minus half the
                // 12-pixel box.
                posX[slot] = (short) ((posX[target] + maxX[target] >> 1) - 6);
                playSound(sprite.castSound);
            } catch (Exception e) {
                // static objects have no health entry, so the bullet stops at their edge
                playSound(sprite.castSound);
                if (entityMinX[slot] < 0) {
                    posX[slot] = (short) (maxX[target] - 6);
                } else {
                    posX[slot] = (short) (posX[target] - 6);
                }
            }
            entityCounter[slot] = (short) sprite.deathFrames.length;
            return;
        }
    }
    for (int i = projectileCount - 1; i >= 0; i--) {
        if (overlaps(slot, projectileSlots[i])) {
            removeProjectile(i);
            playSound(sprite.castSound);
            entityCounter[slot] = (short) sprite.deathFrames.length;
            return;
        }
    }
    if (maxX[slot] < cameraX || viewRight < posX[slot] || maxY[slot] < cameraY || viewBottom < posY[slot]) {
        removeBullet(index);
    }
}

/**
 * Same swap removal as removeBullet, for the projectile pool.
 */
public static final void removeProjectile(int index) {
    projectileCount--;
    int slot = projectileSlots[projectileCount];
    projectileSlots[projectileCount] = projectileSlots[index];
    projectileSlots[index] = slot;
}

/**
 * On hitting the player this can reach removeProjectile twice for the same index in one call.
 */
public static final void updateProjectile(int index, int slot) {
    // Cycles through cycleLength frames and moves by the signed speed; y never changes.
    entityPhase[slot] = (byte) ((entityPhase[slot] + 1) % entityKind[slot].cycleLength);
    posX[slot] += entityMinX[slot];
    maxX[slot] += entityMinX[slot];
    if (overlaps(slot, 0)) {
        damagePlayer(entityKind[slot].damage);
        removeProjectile(index);
    }
    if (maxX[slot] < cameraX || viewRight < posX[slot] || maxY[slot] < cameraY || viewBottom < posY[slot]) {
        removeProjectile(index);
    }
}

/**
 * Fires the enemy type's projectile from its attack point at foot height as a 12 by 12 box. With
 * all six pool slots in use nothing is fired.
 */
public static final void spawnProjectile(int index) {
    if (projectileCount >= 6) {
        return;
    }
    int slot = projectileSlots[projectileCount++];
    Sprite sprite = entityKind[slot] = entityKind[index].projectile;
    entityPhase[slot] = 0;
    posY[slot] = (short) (entityFootY[index] - 6);
    maxY[slot] = (short) (entityFootY[index] + 6);
    if (entityFacing[index]) {
        entityMinX[slot] = (short) -sprite.speed;
        entityFacing[slot] = !sprite.looping;
    } else {
        entityMinX[slot] = sprite.speed;
        entityFacing[slot] = false;
    }
    posX[slot] = (short) (entityEdge(index) - 6);
    maxX[slot] = (short) (posX[slot] + 12);
    entityMaxX[slot] = (short) sprite.length;
}

/**
 * Falls one pixel faster each frame, up to 6. Landing on a solid in the camera cell snaps it on
 * top, 20 high, as type 1; if several overlap, the last one in the run decides.
 */
public static final void updateFallingBlock(int index) {
    if (entityVelocity[index] < 6) {
        entityVelocity[index]++;
    }
    posY[index] += entityVelocity[index];
    maxY[index] += entityVelocity[index];
    int col = posX[index] / cellWidth;
    int row = posY[index] / cellHeight;
    for (int i = cellSolidRun[col][row]; i < cellEnemyRun[col][row]; i++) {
        short other = entityOrder[i];
        if (other != index && entityState[other] >= 1 && overlaps(other, index)) {
            maxY[index] = posY[other];
            posY[index] = (short) (posY[other] - 20);
            entityType[index] = 1;
            entityVelocity[index] = 0;
        }
    }
}

/**
 * Moves a block, 22 wide, so its left edge sits at the player's right edge. Returns true when it
 * cannot move (past its right limit or stopped by a wall), so the caller stops the player instead.
 * With nothing under its new position it becomes type 8 and starts to fall.
 */
public static boolean pushBlockRight(int block) {
    boolean stopped = false;
    boolean freeSpace = true;
    if (maxX[block] > entityMaxX[block]) {
        return true;
    }
    posX[block] = maxX[0];
    maxX[block] = (short) (posX[block] + 22);
    for (int i = Game.solidStart; i < enemyStart; i++) {
        short j = entityOrder[i];
        if (j == block || entityState[j] < 2) {
            continue;
        }
        if (overlaps(block, j)) {
            maxX[block] = posX[j];
            posX[block] = (short) (maxX[block] - 22);
            stopped = true;
            continue;
        }
        // Only solids whose top is level with the block's bottom can hold it up.
        if (posY[j] != maxY[block]) {
            continue;
        }
        if (maxX[j] > posX[block] && maxX[block] > posX[j]) {
            freeSpace = false;
        }
    }
    if (freeSpace) {
        entityType[block] = 8;
    }
    return stopped;
}

/**
 * Mirror of pushBlockRight for pushing a block left.
 */
public static boolean pushBlockLeft(int block) {
    boolean stopped = false;
    boolean freeSpace = true;
    if (posX[block] < entityMinX[block]) {
        return true;
    }
    maxX[block] = posX[0];
    posX[block] = (short) (maxX[block] - 22);
    for (int i = Game.solidStart; i < enemyStart; i++) {
        short j = entityOrder[i];
        if (j == block || entityState[j] < 2) {
            continue;
        }
        if (overlaps(block, j)) {
            posX[block] = maxX[j];
            maxX[block] = (short) (posX[block] + 22);
            stopped = true;
            continue;
        }
        if (posY[j] != maxY[block]) {
            continue;
        }
        if (maxX[j] > posX[block] && maxX[block] > posX[j]) {
            freeSpace = false;
        }
    }
    if (freeSpace) {
        entityType[block] = 8;
    }
    return stopped;
}

/**
 * Ignored while invulnerable or cheating. Lives reaching 0 starts the dying action.
 */
public static final void damagePlayer(int i) {
    if (invulnerableTimer > 0) {
        return;
    }
    if (cheatEnabled) {
        return;
    }
    if ((lives -= i) <= 0) {
        killPlayer();
    } else {
        playSound(ouchSound);
    }
}

/**
 * Dying is a ground action, so an airborne player keeps falling until he lands.
 */
public static void killPlayer() {
    lives = 0;
    actionPhase = 2;
    actionTimer = 5;
}

/**
 * Freezes play for 50 frames. Example: extraLives 1 becomes 0, so endState 2 ends the game;
 * otherwise the player respawns.
 */
public static final void startDeath() {
    lives = 0;
    pauseTimer = 50;
    endState = --extraLives <= 0 ? 2 : 0;
    playSound(ouchSound);
}

/**
 * Falling collision. Type 2 kills. If the player sank into the top by at most fallStep + 1 it is a
 * landing: example fallStep 6, player bottom 105, block top 100 gives 5 ≤ 7. Landing on an enemy
 * makes it non-solid instead; any other overlap with a state 2 solid pushes the player out
 * sideways.
 */
public static final void checkLanding(int i) {
    if (!overlaps(0, i)) {
        return;
    }
    if (entityType[i] == 2) {
        killPlayer();
    } else
    if (maxY[0] - posY[i] <= fallStep + 1) {
        if (entityType[i] < 0) {
            entityState[i] = 0;
            return;
        }
        maxY[0] = posY[i];
        posY[0] = (short) (maxY[0] - 37);
        groundIndex = i;
        fallStep = 0;
        if (actionTimer > 0) {
            return;
        }
        
        // A hard landing, speed above 5, shows frame 4 for 5 frames in phase 0.
        if (verticalSpeed <= 5) {
            playerAnim = 0;
        } else {
            playerAnim = 4;
            actionTimer = 5;
            actionPhase = 0;
        }
    } else
    if (entityState[i] >= 2) {
        if (facingLeft) {
            posX[0] = maxX[i];
            maxX[0] = (short) (posX[0] + 20);
        } else {
            maxX[0] = posX[i];
            posX[0] = (short) (maxX[0] - 20);
        }
        horizontalSpeed = 0;
    }
    return;
}

/**
 * Rising collision. A solid whose bottom was at or above the player's top before this frame is a
 * ceiling: the player sits under it and upward speed is capped at 8. Otherwise it pushes him out
 * sideways unless he is already past it.
 */
public static final void checkRising(int i) {
    if (!overlaps(0, i)) {
        return;
    }
    if (maxY[i] <= prevPlayerY + 1) {
        posY[0] = maxY[i];
        maxY[0] = (short) (posY[0] + 37);
        ceilingHit = true;
        if (verticalSpeed < -8) {
            verticalSpeed = -8;
        }
    } else
    if (facingLeft) {
        if (posX[0] <= posX[i]) {
            return;
        }
        posX[0] = maxX[i];
        maxX[0] = (short) (posX[0] + 20);
    } else {
        if (maxX[0] >= maxX[i]) {
            return;
        }
        maxX[0] = posX[i];
        posX[0] = (short) (maxX[0] - 20);
    }
}

/**
 * Wall check while moving right. Touching the top exactly counts as standing on the object. A
 * spring (type 9) is stepped onto, a type 1 block is pushed, and any other state 2 solid stops the
 * player at its left edge.
 */
public static final void checkWallFromLeft(int i) {
    if (maxX[i] <= posX[0] || maxX[0] <= posX[i] || maxY[i] <= posY[0] || maxY[0] < posY[i]) {
        return;
    }
    if (maxY[0] == posY[i]) {
        groundIndex = i;
        return;
    }
    if (maxX[i] < maxX[0]) {
        return;
    }
    if (entityState[i] == 2) {
        if (entityType[i] == 9) {
            maxY[0] = posY[i];
            posY[0] = (short) (maxY[0] - 37);
            groundIndex = i;
            return;
        }
        if (entityType[i] == 1 && !pushBlockRight(i)) {
            return;
        }
        if (maxX[0] > posX[i]) {
            maxX[0] = posX[i];
            posX[0] = (short) (maxX[0] - 20);
            wallHit = true;
        }
    }
    return;
}

/**
 * Mirror of checkWallFromLeft while moving left; a wall stops the player at its right edge.
 */
public static final void checkWallFromRight(int i) {
    if (maxX[i] <= posX[0] || maxX[0] <= posX[i] || maxY[i] <= posY[0] || maxY[0] < posY[i]) {
        return;
    }
    if (maxY[0] == posY[i]) {
        groundIndex = i;
        return;
    }
    if (posX[0] < posX[i]) {
        return;
    }
    if (entityState[i] == 2) {
        if (entityType[i] == 9) {
            maxY[0] = posY[i];
            posY[0] = (short) (maxY[0] - 37);
            groundIndex = i;
            return;
        }
        if (entityType[i] == 1 && !pushBlockLeft(i)) {
            return;
        }
        if (maxX[0] > posX[i]) {
            posX[0] = maxX[i];
            maxX[0] = (short) (posX[0] + 20);
            wallHit = true;
        }
    }
    return;
}

/**
 * Changes every static object of one type to another and takes the new type's starting state.
 * Example: the boss's end turns type 23 into 15.
 */
private static final void replaceType(int from, int to) {
    for (int k = staticStart; k < slotEnd; k++) {
        if (entityType[k] == from) {
            entityType[k] = (byte) to;
            entityState[k] = (byte) typeData[to][8];
        }
    }
    return;
}

/**
 * Player step. On the ground a running action continues; otherwise input is taken in priority
 * order: down, releasing a crouch, up, fire, walking. In the air gravity and collision apply.
 * Pickups are checked last, whatever the branch.
 */
public static final void updatePlayer() {
    prevPlayerY = posY[0];
    if (invulnerableTimer > 0) {
        invulnerableTimer--;
    }
    if (castCooldown > 0) {
        castCooldown--;
    }
    if (groundIndex >= 0) {
        if (actionTimer > 0) {
            actionTimer--;
            switch (actionPhase) {
            case 0:
                if (actionTimer == 0) {
                    playerAnim = 0;
                }
                break;

            case 1:
                playerAnim = jumpFrames[actionTimer];
                if (actionTimer == 0) {
                    if (facingLeft) {
                        horizontalSpeed = -2;
                    } else {
                        horizontalSpeed = 2;
                    }
                    verticalSpeed = -14;
                    groundIndex = -1;
                    ceilingHit = false;
                }
                break;

            case 2:
                playerAnim = dyingFrames[actionTimer];
                if (actionTimer == 0) {
                    startDeath();
                }
                break;

            case 3:
                playerAnim = punchFrames[actionTimer];
                if (actionTimer == 1) {
                    int y = maxY[0] - 18;
                    int x;
                    if (facingLeft) {
                        x = posX[0] - 5;
                    } else {
                        x = maxX[0] + 5;
                    }
                    short e;
                    // Punches test the enemy run, which starts at enemyStart. Only the first
                    // enemy found is hit.
                    for (int i = Game.enemyStart; (e = entityOrder[i]) >= 0; i++) {
                        if (entityHealth[e] > 0 && containsPoint(x, y, e)) {
                            damageEnemy(e, 1);
                            playSound(fistSound);
                            break;
                        }
                    }

                    weaponIndex = 0;

                }
                break;

            case 4:
                playerAnim = shotFrames[actionTimer];
                if (actionTimer == 1) {
                    if (facingLeft) {
                        spawnBullet(posX[0], maxY[0] - 18, true, bulletTypes[weaponType]);
                    } else {
                        spawnBullet(maxX[0], maxY[0] - 18, false, bulletTypes[weaponType]);
                    }
                    if (weaponAmmo[weaponIndex] == 0) {
                        if (weaponAmmo[1] != 0) {
                            weaponIndex = 1;
                        } else {
                            weaponIndex = 0;
                        }
                    }
                    castCooldown = castDelay;
                }
                break;

            default:
                break;
            }
        } else {
            verticalSpeed = 1;
            if (downHeld) {
                if (crouchDepth < 2) {
                    crouchDepth++;
                    playerAnim = 5;
                } else {
                    playerAnim = 4;
                    // Fully crouched on type 24 turns it into a non-solid type 7, so the player
                    // drops through.
                    if (groundIndex >= 0 && entityType[groundIndex] == 24) {
                        entityType[groundIndex] = 7;
                        entityState[groundIndex] = 0;
                    }
                }
            } else
            if (crouchDepth > 0) {
                crouchDepth--;
                playerAnim = 5;
            } else
            if (upHeld) {
                // A spring launches at speed 20 instead of 14 and is shown pressed for 10 frames;
                // the spring pressed before it goes back to rest.
                if (groundIndex >= 0 && entityType[groundIndex] == 9) {
                    playerAnim = 7;
                    if (facingLeft) {
                        horizontalSpeed = -2;
                    } else {
                        horizontalSpeed = 2;
                    }
                    verticalSpeed = -20;
                    ceilingHit = false;
                    if (springIndex >= 0) {
                        entityType[springIndex] = 9;
                    }
                    springIndex = groundIndex;
                    entityType[springIndex] = 10;
                    springTimer = 10;
                    stunTimer = 5;
                    groundIndex = -1;
                } else {

                    // A normal jump starts a 6-frame wind-up; the launch happens when phase 1
                    // reaches 0.
                    actionTimer = 6;
                    actionPhase = 1;
                }
            } else
            if (fireHeld) {
                // No ammo in the selected weapon means a 5-frame punch. Otherwise a 7-frame shot
                // if a bullet slot is free and the cooldown is over; ammo drops when the shot
                // starts. The press is consumed either way.
                if (weaponAmmo[weaponIndex] == 0) {
                    actionTimer = 5;
                    actionPhase = 3;
                } else
                if (bulletCount < 6 && castCooldown == 0) {
                    actionTimer = 7;
                    actionPhase = 4;
                    weaponType = weaponIndex;
                    weaponAmmo[weaponIndex]--;
                    playSound(castSound);
                }
                fireHeld = false;
            } else {
                if (leftHeld) {
                    facingLeft = true;
                    horizontalSpeed = Math.min(horizontalSpeed, -2);
                }
                if (rightHeld) {
                    facingLeft = false;
                    horizontalSpeed = Math.max(horizontalSpeed, 2);
                }
                // Standing still: support is searched for again through the wall checks, which set
                // groundIndex when the player's bottom equals a solid's top. Finding none shows
                // the fall frame and the next update falls.
                if (!leftHeld && !rightHeld) {
                    playerAnim = 0;
                    groundIndex = -1;
                    horizontalSpeed = 0;
                    walkTimer = 0;
                    short e;
                    for (int i = solidStart; (e = entityOrder[i]) >= 0; i++) {
                        if (entityState[e] < 1) {
                            continue;
                        }
                        if (carrySpeed > 0) {
                            checkWallFromLeft(e);
                        } else {
                            checkWallFromRight(e);
                        }
                    }

                    if (groundIndex < 0) {
                        playerAnim = 8;
                    }
                } else {
                    groundIndex = -1;
                    wallHit = false;
                    // Example: starting at 2, speed reaches 3 after 12 frames, 4 after 24 and 5
                    // after 36.
                    playerAnim = walkCycle[walkStep = walkStep + 1 & 7];
                    posX[0] += horizontalSpeed;
                    maxX[0] = (short) (posX[0] + 20);
                    if (horizontalSpeed > -5 && horizontalSpeed < 5) {
                        walkTimer++;
                        if (walkTimer >= 12) {
                            if (facingLeft) {
                                horizontalSpeed--;
                            } else {
                                horizontalSpeed++;
                            }
                            walkTimer = 0;
                        }
                    }
                    if (horizontalSpeed > 0) {
                        short e;
                        for (int i = solidStart; (e = entityOrder[i]) >= 0; i++) {
                            if (entityState[e] < 1) {
                                continue;
                            }
                            checkWallFromLeft(e);
                        }

                    } else {
                        short e;
                        for (int i = solidStart; (e = entityOrder[i]) >= 0; i++) {
                            if (entityState[e] < 1) {
                                continue;
                            }
                            checkWallFromRight(e);
                        }

                    }
                    // Slot 0 is the player, so 0 counts as no support here as well; stepping off
                    // an edge slows to 1 pixel.
                    if (groundIndex <= 0) {
                        playerAnim = 8;
                        if (horizontalSpeed > 1) {
                            horizontalSpeed = 1;
                        }
                        if (horizontalSpeed < -1) {
                            horizontalSpeed = -1;
                        }
                    } else
                    if (wallHit) {
                        playerAnim = 0;
                    }
                }
            }
        }
    } else {
        walkTimer = 0;
        // Gravity adds 1 per frame.
        verticalSpeed++;
        fallStep = verticalSpeed;
        if (fallStep > 6) {
            fallStep = 6;
        }
        // After a ceiling hit the player stops rising; with no sideways speed he hangs for the
        // rest of the upward phase.
        if (ceilingHit && verticalSpeed < 0) {
            fallStep = 0;
            if (horizontalSpeed == 0) {
                verticalSpeed = 0;
            }
        }
        if (fallStep < -6) {
            fallStep = -6;
        }
        if (stunTimer > 0) {
            stunTimer--;
        } else {
            posX[0] += horizontalSpeed;
        }
        posY[0] += fallStep;
        maxX[0] = (short) (posX[0] + 20);
        maxY[0] = (short) (posY[0] + 37);
        playerAnim = verticalSpeed <= 0 ? 7 : 8;
        if (verticalSpeed > 0) {
            short e;
            for (int i = solidStart; (e = entityOrder[i]) >= 0; i++) {
                if (entityState[e] < 1) {
                    // Touching a non-solid type 3 while falling kills.
                    if (entityType[e] == 3 && overlaps(0, e)) {
                        killPlayer();
                    }
                } else {
                    checkLanding(e);
                }
            }

        } else {
            short e;
            for (int i = solidStart; (e = entityOrder[i]) >= 0; i++) {
                if (entityState[e] == 2) {
                    checkRising(e);
                }
            }

        }
    }
    short item;
    // Pickups in the camera cell touching the player. A collected item becomes type 7.
    for (int i = Game.pickupStart; (item = entityOrder[i]) >= 0; i++) {
        if (!overlaps(item, 0)) {
            continue;
        }
        switch (entityType[item]) {
        case 0:
            addScore(15);
            entityType[item] = 7;
            playSound(bonusSound);
            break;

        case 17:
            // This and the other large bonuses need the player fully inside the item box and
            // fully crouched.
            if (crouchDepth != 2 || !boxInside(item, 0)) {
                break;
            }
            // Example: maxLives 5 gives 599 frames, and paint shows 599 / 120 + 1 = 5 icons.
            invulnerableTimer = 120 * maxLives - 1;
            entityType[item] = 7;
            playSound(bonusSound);
            break;

        case 18:
            if (crouchDepth != 2 || !boxInside(item, 0)) {
                break;
            }
            // With full lives the bonus becomes a spare life; otherwise lives refill.
            if (lives == maxLives) {
                extraLives++;
            } else {
                lives = maxLives;
            }
            entityType[item] = 7;
            playSound(bonusSound);
            break;

        case 4:
            entityType[item] = 7;
            replaceType(28, 7);
            replaceType(27, 7);
            playSound(bonusSound);
            break;

        case 5:
            entityType[item] = 7;
            weaponAmmo[1] += 10;
            playSound(bonusSound);
            break;

        case 6:
            entityType[item] = 7;
            weaponAmmo[2] += 5;
            playSound(bonusSound);
            break;

        case 19:
        case 30:
            if (crouchDepth != 2 || !boxInside(item, 0)) {
                break;
            }
            if (lives < maxLives) {
                lives++;
            }
            entityType[item] = 7;
            playSound(bonusSound);
            break;

        case 20:
            entityType[item] = 7;
            replaceType(11, 7);
            replaceType(12, 7);
            replaceType(36, 16);
            playSound(bonusSound);
            break;

        case 25:
            replaceType(26, 25);
            playSound(bonusSound);
            // Sets the respawn point 5 pixels left of this item at its bottom; any other type 26
            // goes back to 25, so only the latest one shows as 26.
            startX = (short) (posX[item] - 5);
            startY = maxY[item];
            entityType[item] = 26;
            break;

        case 29:
            playSound(bonusSound);
            pauseTimer = 50;
            endState = 1;
            break;

        case 32:
        case 34:
            // Kills only when the player's top is below the item's top, and goes straight to
            // startDeath without the dying frames.
            if (posY[0] > posY[item]) {
                startDeath();
            }

            break;

        case 33:
            entityType[item] = 7;
            replaceType(39, 7);
            replaceType(38, 7);
            playSound(bonusSound);
            break;

        case 35:
            extraLives++;
            entityType[item] = 7;
            playSound(bonusSound);
            break;

        default:
            break;
        }
    }

}

/**
 * Draws frame `frame` of a sprite strip at the slot's position. frameX gives frame edges and
 * frameShift the per-frame x offset. Facing left reads the strip backwards, so each strip must be
 * stored in mirror pairs.
 */
public static final void drawFrame(Graphics g, int index, Image image, int frame, boolean left, short[] frameX, short[] frameShift) {
    if (left) {
        frame = frameShift.length - 1 - frame;
    }
    short x = frameX[frame];
    drawRegion(g, image, posX[index] - cameraX - frameShift[frame], posY[index] - cameraY, x, 0, frameX[frame + 1] - x, image.getHeight());
}

/**
 * Like drawFrame, but lifted by entityMaxX pixels, the sprite length stored by spawnBullet and
 * spawnProjectile.
 */
private static final void drawFrameAbove(Graphics g, int index, Image image, int frame, boolean left, short[] frameX, short[] frameShift) {
    if (left) {
        frame = frameShift.length - 1 - frame;
    }
    short x = frameX[frame];
    drawRegion(g, image, posX[index] - cameraX - frameShift[frame], (posY[index] - cameraY) - entityMaxX[index], x, 0, frameX[frame + 1] - x, image.getHeight());
}

/**
 * Draws a static object by its type's draw mode: 0 whole, 4 and 6 cropped, 5 and 7 cropped from
 * the far end of the source, 1 and 2 tiled with a partial last tile, 8 the squashing spring.
 * Columns 5 and 6 are offsets subtracted from the position.
 */
private static final void drawObject(Graphics g, int index) {
    short properties[] = typeData[entityType[index]];
    Image image = sprites[properties[0]];
    switch (properties[7]) {
    case 0:
        drawRegion(g, image, posX[index] - properties[5] - cameraX, posY[index] - properties[6] - cameraY, properties[1], properties[2], properties[3], properties[4]);
        break;

    case 6:
        drawRegion(g, image, posX[index] - properties[5] - cameraX, posY[index] - properties[6] - cameraY, properties[1], properties[2], properties[3], entityMinX[index]);
        break;

    case 4:
        drawRegion(g, image, posX[index] - properties[5] - cameraX, posY[index] - properties[6] - cameraY, properties[1], properties[2], entityMinX[index], properties[4]);
        break;

    case 5:
        drawRegion(g, image, posX[index] - cameraX, posY[index] - properties[6] - cameraY, entityMinX[index], properties[2], entityMaxX[index], properties[4]);
        break;

    case 1:
        int x = posX[index] - cameraX;
        if (x < 0) {
            if (maxX[index] <= cameraX) {
                break;
            }
            // Keeps tiles aligned with the object. Example: x -45, tile 21 gives -3, where the
            // third tile starts.
            x %= properties[3];
        }
        int y = (posY[index] - properties[6]) - cameraY;
        while (x <= (maxX[index] - cameraX) - properties[3]) {
            drawRegion(g, image, x, y, properties[1], properties[2], properties[3], properties[4]);
            x += properties[3];
            if (x >= viewRight) {
                break;
            }
        }

        if (x < viewRight && entityMinX[index] != 0) {
            drawRegion(g, image, x, y, properties[1], properties[2], entityMinX[index], properties[4]);
        }
        break;

    case 2:
        int count = (maxY[index] - posY[index]) / properties[4];
        int x1 = posX[index] - cameraX;
        int y1 = (posY[index] - properties[6]) - cameraY;
        for (int i = 0; i < count; i++) {
            drawRegion(g, image, x1, y1, properties[1], properties[2], properties[3], properties[4]);
            y1 += properties[4];
            if (y1 >= viewBottom) {
                break;
            }
        }

        if (y1 < viewBottom && entityMinX[index] != 0) {
            drawRegion(g, image, x1, y1, properties[1], properties[2], properties[3], entityMinX[index]);
        }
        break;

    case 7:
        drawRegion(g, image, posX[index] - properties[5] - cameraX, posY[index] - cameraY, properties[1], entityMinX[index], properties[3], entityMaxX[index]);
        break;

    case 8:
        int x2 = posX[index] - properties[5] - cameraX;
        // Example: springTimer 5 gives frame 3 and a 40-pixel lift; timer 7 gives frame 1 and 24;
        // timers 0 and 10 draw no base.
        int frame = 3 - Math.abs(springTimer - 5);
        if (frame >= 0) {
            drawRegion(g, springImage, x2, (maxY[index] - cameraY) - 26, frame * 36, 0, 36, 26);
        }
        int y2 = posY[index] - properties[6] - cameraY - (springTimer > 5 ? 10 - springTimer : springTimer) * 8;
        drawRegion(g, image, x2, y2, properties[1], properties[2], properties[3], properties[4]);
        break;

    default:
        break;
    }
}

/**
 * Sum of glyph widths. Example: 305 gives 5 + 5 + 5 = 15; 0 gives the width of one zero.
 */
public static final int digitsWidth(int i) {
    int c = 0;
    do {
        c += digitWidths[i % 10];
        i /= 10;
    } while (i != 0);
    return c;
}

/**
 * Draws right to left from a start edge: x + width puts the left edge at x, and with trail true x
 * + width / 2 centres on x. Example: 305 centred at 81 starts at 88 and draws glyphs at 83, 78 and
 * 73.
 */
public void drawDigits(Graphics g, int x, int y, int value, boolean trail) {
    int k = x + (trail ? digitsWidth(value) / 2 : digitsWidth(value));
    do {
        int num;
        k -= digitWidths[num = value % 10];
        drawRegion(g, panelImage, k, y, digitX[num], 0, digitWidths[num], 8);
        value /= 10;
    } while (value != 0);
}

/**
 * Makes a type row animate by pointing it at one of the shared frame rows. Changes written to
 * typeData[type] then also change that frame row.
 */
public void setFrameSet(int entityType, int stepDuration, short[][] animationFrames) {
    // Example: frameCounter 25, step 3, four frames gives row 25 / 3 % 4 = 0.
    typeData[entityType] = animationFrames[frameCounter / stepDuration % animationFrames.length];
}

/**
 * Advances one frame when this is the current screen and play is not paused, then draws. Order:
 * moving objects, bullets, projectiles, enemies, spring, player, then frame animation. Drawing
 * goes back layer, pickups, solids, player, front layer, enemies, shots, panel.
 */
public void paint(Graphics g) {
    // The cell comes from the camera of the previous paint, since the camera is moved further
    // down.
    cellX = cameraX / cellWidth;
    cellY = cameraY / cellHeight;
    Game.pickupStart = cellPickupRun[cellX][cellY];
    frontStart = cellFrontRun[cellX][cellY];
    solidStart = cellSolidRun[cellX][cellY];
    movingStart = cellMovingPart[cellX][cellY];
    enemyStart = cellEnemyRun[cellX][cellY];
    if (navigator.currentScreen == this) {
        if (pauseTimer == 0) {
            frameCounter++;
            MapScreen.markRevealed();
            for (int i = movingStart; i < enemyStart; i++) {
                short obj = Game.entityOrder[i];
                switch (Game.entityType[obj]) {
                case 8:
                    updateFallingBlock(obj);
                    break;

                case 31:
                    // Type 31 falls faster each frame up to 4, carrying a player standing on it.
                    // Past its lower limit it returns to the top at entityMinX, 10 high, as type
                    // 37.
                    if (entityVelocity[obj] < 4) {
                        entityVelocity[obj]++;
                    }
                    posY[obj] += entityVelocity[obj];
                    maxY[obj] += entityVelocity[obj];
                    if (groundIndex == obj) {
                        posY[0] += entityVelocity[obj];
                        maxY[0] += entityVelocity[obj];
                    }
                    if (maxY[obj] > entityMaxX[obj]) {
                        posY[obj] = entityMinX[obj];
                        maxY[obj] = (short) (posY[obj] + 10);
                        entityType[obj] = 37;
                    }
                    break;

                case 13:
                case 14:
                    // Sideways platforms bounce between their limits at 1 pixel per frame and
                    // carry the player; vertical ones below do the same up and down.
                    posX[obj] += entityVelocity[obj];
                    maxX[obj] += entityVelocity[obj];
                    if (groundIndex == obj) {
                        posX[0] += entityVelocity[obj];
                        maxX[0] += entityVelocity[obj];
                        carrySpeed = entityVelocity[obj];
                    }
                    if (posX[obj] <= entityMinX[obj]) {
                        entityVelocity[obj] = 1;
                    }
                    if (maxX[obj] >= entityMaxX[obj]) {
                        entityVelocity[obj] = -1;
                    }
                    break;

                case 15:
                case 16:
                    posY[obj] += entityVelocity[obj];
                    maxY[obj] += entityVelocity[obj];
                    if (groundIndex == obj) {
                        posY[0] += entityVelocity[obj];
                        maxY[0] += entityVelocity[obj];
                    }
                    if (posY[obj] <= entityMinX[obj]) {
                        entityVelocity[obj] = 1;
                    }
                    if (maxY[obj] >= entityMaxX[obj]) {
                        entityVelocity[obj] = -1;
                    }
                    break;

                case 37:
                    if (groundIndex == obj) {
                        // Type 37 waits while stood on; after 20 frames it falls again as 31, and
                        // stepping off resets the count.
                        if (entityVelocity[obj]++ >= 20) {
                            entityVelocity[obj] = 0;
                            entityType[obj] = 31;
                        }
                        break;
                    }
                    entityVelocity[obj] = 0;
                    break;

                default:
                    break;
                }
            }

            // High to low, because removal swaps the last live entry into the freed place.
            for (int i = bulletCount - 1; i >= 0; i--) {
                updateBullet(i, bulletSlots[i]);
            }

            for (int i = projectileCount - 1; i >= 0; i--) {
                updateProjectile(i, projectileSlots[i]);
            }

            short enemy;
            for (int i = Game.enemyStart; (enemy = entityOrder[i]) >= 0; i++) {
                updateEnemy(enemy);
            }

            if (springTimer > 0 && --springTimer == 0) {
                entityType[springIndex] = 9;
            }
            updatePlayer();
        } else {
            pauseTimer--;
            if (pauseTimer == 0) {
                switch (endState) {
                case 0:
                    resetPlayer();
                    break;

                // Both a finished level and a lost game end play here; a qualifying score goes to
                // name entry unless scoreSaved is set.
                default:
                    levelLoaded = false;
                    HighScoreScreen.tabIndex = difficulty;
                    if (HighScoreScreen.qualifiesForHighScore() && !scoreSaved) {
                        navigator.setScreen(navigator.nameScreen);
                        break;
                    }
                    navigator.setScreen(navigator.highScoreScreen);
                    break;
                }
            }
        }
        setFrameSet(0, 3, coinFrames);
        setFrameSet(35, 6, extraLifeFrames);
        setFrameSet(29, 8, portalFrames);
        // Steps 0 to 5 with 4 and 5 read as 0, so frames run 0, 1, 2, 3, 0, 0, each 29 pixels
        // apart in the source.
        short frameStep = (short) (frameCounter / 5 % 6);
        if (frameStep > 3) {
            frameStep = 0;
        }
        short glowX = (short) (animBaseX + frameStep * 29);
        typeData[5][1] = glowX;
        typeData[6][1] = glowX;
        // Triangle wave: steps 0 to 7 become 0, 1, 2, 3, 4, 3, 2, 1, minus 2, so these types bob
        // from -2 to 2 pixels.
        short bobStep = (short) (frameCounter / 3 % 8);
        if (bobStep > 4) {
            bobStep = (short) (8 - bobStep);
        }
        short bobOffset = (short) (bobStep - 2);
        typeData[11][6] = bobOffset;
        typeData[28][6] = bobOffset;
        typeData[39][6] = bobOffset;
        typeData[12][6] = bobOffset;
        typeData[27][6] = bobOffset;
        typeData[38][6] = bobOffset;
        // Types 25 and 26 blink between source x 0 and 22, every 4 and every 2 frames.
        typeData[25][1] = (short) ((frameCounter & 4) == 0 ? 0 : 22);
        typeData[26][1] = (short) ((frameCounter & 2) == 0 ? 0 : 22);
    }
    // The background is fixed at y 9 and does not scroll.
    drawRegion(g, backgroundImage, 0, 9, 0, 0, 176, 208);
    cameraX = posX[0] - cameraOffsetX;
    cameraY = posY[0] - cameraOffsetY;
    // Below levelBottom the camera switches to the second region's limits.
    if (posY[0] >= levelBottom) {
        if (cameraX < boundMinX) {
            cameraX = boundMinX;
        }
        if (cameraY < boundMinY) {
            cameraY = boundMinY;
        }
        if (cameraX > boundMaxX) {
            cameraX = boundMaxX;
        }
        if (cameraY > boundMaxY) {
            cameraY = boundMaxY;
        }
    } else {
        if (cameraX < minCameraX) {
            cameraX = minCameraX;
        }
        if (cameraY < minCameraY) {
            cameraY = minCameraY;
        }
        if (cameraX > scrollMaxX) {
            cameraX = scrollMaxX;
        }
        if (cameraY > scrollMaxY) {
            cameraY = scrollMaxY;
        }
    }
    // Also used by the next frame's off-screen and range checks.
    viewRight = cameraX + 176;
    viewBottom = cameraY + 208;
    short back;
    for (int i = cellBackRun[cellX][cellY]; (back = entityOrder[i]) >= 0; i++) {
        drawObject(g, back);
    }

    for (int i = Game.pickupStart; i < Game.frontStart; i++) {
        short mid = entityOrder[i];
        if (entityType[mid] == 40) {
            posX[mid] = (short) (entityVelocity[mid] + wobbleOffsets[frameCounter & 15]);
        }
        drawObject(g, mid);
    }

    for (int i = Game.solidStart; i < Game.enemyStart; i++) {
        drawObject(g, entityOrder[i]);
    }

    drawFrame(g, 0, manImage, playerAnim, facingLeft, manFrameX, manFrameShift);
    short front;
    for (int o = Game.frontStart; (front = entityOrder[o]) >= 0; o++) {
        drawObject(g, front);
    }

    short shown;
    for (int i = Game.enemyStart; (shown = entityOrder[i]) >= 0; i++) {
        Sprite sprite = Game.entityKind[shown];
        if (sprite != null) {
            if (sprite != spawnerType) {
                drawFrame(g, shown, sprite.image, entityPhase[shown], entityFacing[shown] || sprite.flipped, sprite.frameX, sprite.frameShift);
            } else {
                drawObject(g, shown);
            }
            // Health bar on the top edge: green for the share left, black for the rest. Example:
            // width 20, health 1 of 2 gives 10 green pixels.
            if (entityHealth[shown] > 0) {
                g.setClip(0, 0, 176, 208);
                g.setColor(0);
                int x1 = (sprite.width * entityHealth[shown]) / sprite.health;
                x1 = x1 + posX[shown] - cameraX;
                int y2 = posY[shown] - cameraY;
                g.drawLine(x1, y2, maxX[shown] - cameraX, y2);
                g.setColor(0x00FF00);
                g.drawLine(posX[shown] - cameraX, y2, x1, y2);
            }
        }
    }

    for (int i = 0; i < bulletCount; i++) {
        int slot = bulletSlots[i];
        Sprite sprite = Game.entityKind[slot];
        drawFrameAbove(g, slot, sprite.image, entityPhase[slot], false, sprite.frameX, sprite.frameShift);
    }

    for (int i = 0; i < projectileCount; i++) {
        int slot = projectileSlots[i];
        Sprite sprite = entityKind[slot];
        drawFrameAbove(g, slot, sprite.image, entityPhase[slot], entityFacing[slot], sprite.frameX, sprite.frameShift);
    }

    drawRegion(g, panelImage, 0, 0, 0, 0, 176, 19);
    drawRegion(g, panelImage, 0, 196, 0, 19, 176, 208);
    drawDigits(g, 81, 2, scoreValue, true);
    // While invulnerable, one icon per 120 frames left replaces the lives icons. Empty-slot icons
    // are drawn only from position 4, or past the filled ones, up to maxLives.
    if (invulnerableTimer > 0) {
        int k = 1;
        int icons = invulnerableTimer / 120 + 1;
        for (int c = 0; c < icons; c++) {
            drawRegion(g, panelImage, k, 1, 193, 9, 7, 5);
            k += 8;
        }

        for (int slot = Math.max(icons, 4); slot < maxLives; slot++) {
            drawRegion(g, panelImage, slot * 8 + 1, 1, 200, 9, 7, 5);
        }

    } else {
        int k = 1;
        for (int c = 0; c < lives; c++) {
            drawRegion(g, panelImage, k, 1, 186, 9, 7, 5);
            k += 8;
        }

        for (int slot = Math.max(lives, 4); slot < maxLives; slot++) {
            drawRegion(g, panelImage, slot * 8 + 1, 1, 200, 9, 7, 5);
        }
    }
    drawRegion(g, panelImage, weaponDestX[weaponIndex], weaponDestY[weaponIndex], weaponIconX[weaponIndex], weaponIconY[weaponIndex], weaponIconW[weaponIndex], 15);
    if (weaponIndex != 0) {
        drawDigits(g, 144, 5, weaponAmmo[weaponIndex], true);
    }
    // At most four spare-life icons are shown.
    for (int j = 0; j < Math.min(extraLives, 4); j++) {
        drawRegion(g, panelImage, 98 + j * 9, 0, 176, 8, 10, 8);
    }

    // At a level end or game over, the pause shows the end menu with the row chosen by endState.
    if (pauseTimer != 0 && endState != 0) {
        drawRegion(g, endMenuImage, 13, 70, 0, 0, 140, 28);
        drawRegion(g, endMenuImage, 13, 130, 0, endState * 28, 140, 28);
    }
}

/**
 * Also deletes the save and clears cheat-code progress.
 */
public void resetState() {
    super.resetState();
    deleteRecord(saveFileName);
    keyComboIndex = 0;
}

/**
 * Plays and stops the tune once so later starts are quick; any failure returns null, or a player
 * that is only partly set up.
 */
public static final Player loadMusic(String path) {
    Player player = null;
    try {
        player = Manager.createPlayer(navigator.getClass().getResourceAsStream(path), "audio/midi");
        player.setLoopCount(1);
        player.realize();
        player.prefetch();
        player.start();
        player.stop();
    }
    catch (Exception exception) { }
    return player;
}

/**
 * Does nothing while sound is off. Otherwise stops and frees the previous tune and starts this
 * one.
 */
public static final void playMusic(Player player) {
    if (player == null) {
        return;
    }
    if (soundOn) {
        try {
            if (musicPlayer != null && musicPlayer != player) {
                musicPlayer.stop();
                musicPlayer.deallocate();
            }
        }
        catch (MediaException mediaexception) { }
        try {
            player.prefetch();
            player.start();
        }
        catch (MediaException mediaexception2) { }
        currentSound = null;
        musicPlayer = player;
    }
}

public static final void stopSounds() {
    if (currentSound != null) {
        currentSound.stop();
    }
    try {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }
    catch (Exception exception) { }
}

/**
 * Stops everything before flipping the flag, so turning sound back on starts nothing until the
 * next play call.
 */
public static final void toggleSound() {
    stopSounds();
    soundOn = !soundOn;
}

/**
 * Reads up to size bytes with a single read and plays and stops the sound once; on failure returns
 * null.
 */
public static final synchronized Sound loadSound(String path, int size) {
    Sound s = null;
    try {
        InputStream is = navigator.getClass().getResourceAsStream(path);
        byte data[] = new byte[size];
        is.read(data);
        is.close();
        s = new Sound(data, 5);
        s.play(1); s.stop(); Thread.yield();
    }
    catch (Exception e) { }
    return s;
}

/**
 * Only one effect plays at a time: the one playing is stopped first.
 */
public static final synchronized void playSound(Sound sound) {
    if (soundOn) {
        if (currentSound != null) {
            currentSound.stop();
        }
        currentSound = sound;
        sound.play(1);
    }
}

}
