/*
 * Draws a scaled overview of the level that scrolls sideways, with entity boxes, icons for
 * selected entity types, and black fog over 100-unit cells not yet revealed. initLayout must run
 * once per level before markRevealed or paint, since it clears the fog and sets the scale and cell
 * geometry they use. markRevealed uncovers cells around the player, onEnter centres the view on
 * the player, and the select and soft keys return to the game screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScreen extends Screen
{
	public static Image tileImage;
	public static Game game;
	public static int cellHeight;
	public static int cellWidth;
	/**
	 * Indexed [column + 1][row + 1] for 100-unit world cells, leaving a spare border for the 3 x 3
	 * marking.
	 */
	public static boolean[][] revealed;
	public static int[] columnX;
	public static int[] rowY;
	public static int columnCount;
	public static int rowCount;
	public static boolean playerOffscreenBelow;
	public static int scrollX;
	public static int maxScrollX;
	public static int mapWidth;
	public static int mapHeight;
	public static int levelWidth;
	public static int levelHeight;
	/**
	 * Entity indices of the icon types, gathered once by initLayout so paint does not rescan the
	 * whole entity range for icons.
	 */
	public static int[] markerIndices;
	public static int markerCount;

	public MapScreen()
	{
		MapScreen.revealed = new boolean[30][15];
		MapScreen.columnX = new int[30];
		MapScreen.rowY = new int[15];
		MapScreen.markerIndices = new int[20];
	}

	public void handleKey(int keyCode, int gameAction)
	{
		// Game action 25 is handled like the select key.
		if (gameAction == 25)
		{
			keyCode = -5;
		}
		switch (keyCode)
		{
			case -7:
			case -6:
			case -5:
			{
				Screen.navigator.setScreen(MapScreen.game);
				return;
			}
		}
	}

	public void onEnter(final Screen screen)
	{
		// Clears held arrows so the map does not start scrolling from a key held on the previous
		// screen.
		Screen.leftHeld = false;
		Screen.rightHeld = false;
		// Places the player's map x 86 pixels from the left edge; paint clamps the value later.
		MapScreen.scrollX = -86 + Game.posX[0] * MapScreen.mapWidth / MapScreen.levelWidth;
		// A player below levelBottom gets no icon.
		MapScreen.playerOffscreenBelow = (Game.posY[0] > Game.levelBottom);
	}

	private static int ceilDiv(int value, int divisor)
	{
		// Integer division rounded up: ceilDiv(250, 100) is 3.
		return (value + divisor - 1) / divisor;
	}

	public static void initLayout()
	{
		for (int col = 0; col < 30; col++)
		{
			for (int row = 0; row < 15; row++)
			{
				MapScreen.revealed[col][row] = false;
			}
		}
		MapScreen.levelWidth = Game.levelRight - Game.minCameraX;
		MapScreen.levelHeight = Game.levelBottom - Game.minCameraY;
		MapScreen.mapHeight = 179;
		// Keeps world proportions: the map is 179 pixels tall and mapWidth pixels wide, so a level
		// twice as wide as tall gives mapWidth 358 and maxScrollX 182.
		MapScreen.mapWidth = MapScreen.mapHeight * MapScreen.levelWidth / MapScreen.levelHeight;
		MapScreen.maxScrollX = MapScreen.mapWidth - 176;
		// Map pixels per 100-unit cell, rounded up so each fog rectangle is at least as large as
		// its cell.
		MapScreen.cellWidth = ceilDiv(100 * MapScreen.mapWidth, MapScreen.levelWidth);
		MapScreen.cellHeight = ceilDiv(100 * MapScreen.mapHeight, MapScreen.levelHeight);
		for (int col = 0; col < 30; col++)
		{
			MapScreen.columnX[col] = col * 100 * MapScreen.mapWidth / MapScreen.levelWidth;
		}
		for (int row = 0; row < 15; row++)
		{
			// The +10 places the map below the 10-pixel header strip that paint leaves uncovered.
			MapScreen.rowY[row] = row * 100 * MapScreen.mapHeight / MapScreen.levelHeight + 10;
		}
		MapScreen.columnCount = ceilDiv(Game.levelRight, 100);
		MapScreen.rowCount = ceilDiv(Game.levelBottom, 100);
		MapScreen.markerCount = 0;
		// At most 20 entries fit in markerIndices; a level with more of these types overflows
		// the array.
		for (int e = Game.staticStart; e < Game.slotEnd; e++)
		{
			switch (Game.entityType[e])
			{
				case 4:
				case 11:
				case 20:
				case 25:
				case 28:
				case 33:
				case 36:
				case 39:
				{
					MapScreen.markerIndices[MapScreen.markerCount++] = e;
					break;
				}
			}
		}
	}

	public static void markRevealed()
	{
		// The +1 matches the border offset in revealed. Example: a player at (250, 130) gives col
		// 3 and row 2 and marks stored cells [2..4][1..3], which are world columns 1 to 3 and rows
		// 0 to 2.
		final int col = Game.posX[0] / 100 + 1;
		final int row = Game.posY[0] / 100 + 1;
		MapScreen.revealed[col - 1][row - 1] = true;
		MapScreen.revealed[col - 1][row] = true;
		MapScreen.revealed[col - 1][row + 1] = true;
		MapScreen.revealed[col][row - 1] = true;
		MapScreen.revealed[col][row] = true;
		MapScreen.revealed[col][row + 1] = true;
		MapScreen.revealed[col + 1][row - 1] = true;
		MapScreen.revealed[col + 1][row] = true;
		MapScreen.revealed[col + 1][row + 1] = true;
	}

	public void drawEntity(final Graphics graphics, final int index, final int srcX, final int srcY, final int width, final int height, final int hotspotX, final int hotspotY)
	{
		// Blits a width x height patch of tileImage starting at (srcX, srcY), with (hotspotX,
		// hotspotY) subtracted from the entity's map position.
		drawRegion(graphics, MapScreen.tileImage, Game.posX[index] * MapScreen.mapWidth / Game.levelRight - MapScreen.scrollX - hotspotX, Game.posY[index] * MapScreen.mapHeight / Game.levelBottom + 10 - hotspotY, srcX, srcY, width, height);
	}

	public void paint(Graphics graphics)
	{
		// Holding left or right scrolls 8 pixels per frame, then the view is clamped to
		// 0..maxScrollX; when mapWidth is under 176, maxScrollX is negative and the second clamp
		// wins.
		if (Screen.leftHeld)
		{
			MapScreen.scrollX -= 8;
		}
		if (Screen.rightHeld)
		{
			MapScreen.scrollX += 8;
		}
		if (MapScreen.scrollX < 0)
		{
			MapScreen.scrollX = 0;
		}
		if (MapScreen.scrollX > MapScreen.maxScrollX)
		{
			MapScreen.scrollX = MapScreen.maxScrollX;
		}
		drawHeader(graphics);
		graphics.setColor(0x908050);
		graphics.fillRect(0, 10, 176, 178);
		graphics.setClip(0, 10, 176, 178);
		graphics.setColor(0x706000);
		// The first pass draws a darker outline one pixel larger on every side; types 11, 28, 36
		// and 39 are left to the icon pass.
		for (int e = Game.staticStart; e < Game.slotEnd; e++)
		{
			switch (Game.entityType[e])
			{
				case 11:
				case 28:
				case 36:
				case 39:
				{
					break;
				}
				default:
				{
					if (Game.entityState[e] == 0)
					{
						break;
					}
				}
				// Active entities fall through to the outline drawing
				case 32:
				case 34:
				{
					int worldX = Game.posX[e];
					int worldY = Game.posY[e];
					switch (Game.entityType[e])
					{
						// Types 13 and 14 take x as half the sum of entityMinX, entityMaxX and the
						// width maxX - posX instead of posX; types 15 and 16 take y as the
						// midpoint of entityMinX and entityMaxX.
						case 13:
						case 14:
						{
							worldX = Game.entityMinX[e] + Game.entityMaxX[e] + Game.maxX[e] - Game.posX[e] >> 1;
							break;
						}
						case 15:
						case 16:
						{
							worldY = Game.entityMinX[e] + Game.entityMaxX[e] >> 1;
							break;
						}
					}
					final int x = worldX * MapScreen.mapWidth / MapScreen.levelWidth - MapScreen.scrollX;
					final int y = worldY * MapScreen.mapHeight / MapScreen.levelHeight + 10;
					int width = (Game.maxX[e] - Game.posX[e]) * MapScreen.mapWidth / MapScreen.levelWidth;
					// Boxes are at least 2 pixels each way, so small entities stay visible.
					if (width < 2)
					{
						width = 2;
					}
					int height = (Game.maxY[e] - Game.posY[e]) * MapScreen.mapHeight / MapScreen.levelHeight;
					if (height < 2)
					{
						height = 2;
					}
					graphics.fillRect(x - 1, y - 1, width + 2, height + 2);
					break;
				}
			}
		}
		// The second pass fills each box over its outline: inactive default types are skipped,
		// state 1 and types 1 and 9 are brown, other states amber, and types 32 and 34 blue.
		for (int e = Game.staticStart; e < Game.slotEnd; e++)
		{
			switch (Game.entityType[e])
			{
				default:
				{
					if (Game.entityState[e] == 0)
					{
						continue;
					}
					if (Game.entityState[e] == 1)
					{
						graphics.setColor(0xB06000);
						break;
					}
					graphics.setColor(0xF0B000);
					break;
				}
				case 1:
				case 9:
				{
					graphics.setColor(0xB06000);
					break;
				}
				case 11:
				case 28:
				case 36:
				case 39:
				{
					continue;
				}
				case 32:
				case 34:
				{
					graphics.setColor(0x0070C0);
					break;
				}
			}
			int worldX = Game.posX[e];
			int worldY = Game.posY[e];
			switch (Game.entityType[e])
			{
				case 13:
				case 14:
				{
					worldX = Game.entityMinX[e] + Game.entityMaxX[e] + Game.maxX[e] - Game.posX[e] >> 1;
					break;
				}
				case 15:
				case 16:
				{
					worldY = Game.entityMinX[e] + Game.entityMaxX[e] >> 1;
					break;
				}
			}
			final int x = worldX * MapScreen.mapWidth / MapScreen.levelWidth - MapScreen.scrollX;
			final int y = worldY * MapScreen.mapHeight / MapScreen.levelHeight + 10;
			int width = (Game.maxX[e] - Game.posX[e]) * MapScreen.mapWidth / MapScreen.levelWidth;
			if (width < 2)
			{
				width = 2;
			}
			int height = (Game.maxY[e] - Game.posY[e]) * MapScreen.mapHeight / MapScreen.levelHeight;
			if (height < 2)
			{
				height = 2;
			}
			graphics.fillRect(x, y, width, height);
		}
		if (!MapScreen.playerOffscreenBelow)
		{
			this.drawEntity(graphics, 0, 0, 0, 7, 11, 2, 3);
		}
		for (int i = 0; i < MapScreen.markerCount; i++)
		{
			final int e = MapScreen.markerIndices[i];
			// Icons come from a strip at the top of tileImage, at source x 7, 14 and 22.
			switch (Game.entityType[e])
			{
				default:
				{
					continue;
				}
				case 4:
				case 20:
				case 33:
				{
					this.drawEntity(graphics, e, 7, 0, 7, 11, 2, 5);
					continue;
				}
				case 11:
				case 28:
				case 36:
				case 39:
				{
					this.drawEntity(graphics, e, 14, 0, 8, 11, 2, 1);
					continue;
				}
				case 25:
				case 26:
				{
					this.drawEntity(graphics, e, 22, 0, 9, 9, 3, 2);
					continue;
				}
			}
		}
		// First fog column on screen; scrollX 100 with cellWidth 36 gives column 2.
		int col = MapScreen.scrollX / MapScreen.cellWidth;
		int lastCol;
		// Last visible column, limited to the map width
		for (lastCol = MapScreen.scrollX + 176, lastCol /= MapScreen.cellWidth - 1; lastCol > MapScreen.columnCount - 1; --lastCol) {}
		// drawEntity leaves the clip on its last icon patch, so the map-area clip is restored
		// before the fog is drawn.
		graphics.setClip(0, 10, 176, 178);
		graphics.setColor(0);
		// Cover the cells that have not been revealed yet
		while (col <= lastCol)
		{
			for (int row = 0; row < MapScreen.rowCount; row++)
			{
				// Reads with the same +1 offset that markRevealed writes.
				if (!MapScreen.revealed[col + 1][row + 1])
				{
					graphics.fillRect(MapScreen.columnX[col] - MapScreen.scrollX, MapScreen.rowY[row], MapScreen.cellWidth, MapScreen.cellHeight);
				}
			}
			++col;
		}
		// drawSoftKeys also resets the clip to the full screen.
		drawSoftKeys(graphics, null, MapScreen.backImage);
	}
}
