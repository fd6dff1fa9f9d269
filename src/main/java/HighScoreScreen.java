/*
 * Keeps three hall-of-fame tables of eight names and scores, loads them from the "druid_hof"
 * record store when constructed and writes them back after a new score is inserted. The left soft
 * key cycles which table is shown. A new entry is placed by onEnter when selectedSlot is
 * non-negative, highlighted by paint while that table is shown, and saved and cleared by onExit.
 * The tables are static, so every instance shares them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class HighScoreScreen extends Screen
{
	/**
	 * Table being shown, 0 to 2; also the table that onEnter inserts into and
	 * qualifiesForHighScore checks.
	 */
	public static int tabIndex;
	/**
	 * Row 0 of each table holds the highest score; onEnter keeps the rows in descending order.
	 */
	public static String[][] names = new String[3][8];
	public static int[][] scores = new int[3][8];
	private static int activeTab;
	/**
	 * -1 means no new entry; otherwise the row paint highlights.
	 */
	public static int selectedSlot = -1;

	public HighScoreScreen()
	{
		final byte[] data = new byte[32];
		try
		{
			final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(readRecord("druid_hof"));
			final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			// Reads 24 entries, each one length byte, that many name bytes and a four-byte score.
			for (int i = 0; i < 3; ++i)
			{
				for (int j = 0; j < 8; ++j)
				{
					final int read = dataInputStream.read();
					dataInputStream.read(data, 0, read);
					HighScoreScreen.names[i][j] = new String(data, 0, read);
					HighScoreScreen.scores[i][j] = dataInputStream.readInt();
				}
			}
		}
		catch (Exception ex)
		{
			// Any exception, such as a truncated record or no record at all, resets all 24 entries
			// to defaults, including entries already read.
			for (int i = 0; i < 3; ++i)
			{
				for (int j = 0; j < 8; ++j)
				{
					HighScoreScreen.names[i][j] = "DRUID";
					HighScoreScreen.scores[i][j] = 0;
				}
			}
		}
		finally
		{
			// Closes the store that readRecord left open.
			closeRecordStore();
		}
	}

	public void handleKey(final int keyCode, final int gameAction)
	{
		switch (keyCode)
		{
			case -6:
			{
				// Cycles 0, 1, 2, 0; other keys keep the base class's menu behaviour.
				HighScoreScreen.tabIndex = (HighScoreScreen.tabIndex + 1) % 3;
				break;
			}
			default:
			{
				super.handleKey(keyCode, gameAction);
			}
		}
	}

	public void paint(final Graphics graphics)
	{
		drawHeader(graphics);

		graphics.setColor(0xffffff);
		graphics.setFont(Screen.navigator.largeFont);
		// Strings 6 to 8 name the three tables.
		graphics.drawString(Screen.strings[9] + Screen.strings[6 + HighScoreScreen.tabIndex], 10, 15, 0);

		graphics.setFont(Screen.navigator.smallFont);
		for (int i = 0; i < 8; ++i)
		{
			// Rows start at y 40 and step 18, so row 7 sits at y 166.
			final int y = i * 18 + 40;
			if (i == HighScoreScreen.selectedSlot && HighScoreScreen.tabIndex == HighScoreScreen.activeTab)
			{
				graphics.setColor(0xCCFFFF);
			}
			else
			{
				graphics.setColor(0xFFFFCC);
			}
			graphics.drawString("" + (i + 1), 10, y, 0);
			graphics.drawString(HighScoreScreen.names[HighScoreScreen.tabIndex][i], 30, y, 0);
			final String scoreText = "" + HighScoreScreen.scores[HighScoreScreen.tabIndex][i];
			// Right-aligns the score so that it ends at x 166.
			graphics.drawString(scoreText, 166 - Screen.navigator.smallFont.stringWidth(scoreText), y, 0);
		}

		drawSoftKeys(graphics, Screen.skillImage, Screen.menuImage);
	}

	public static boolean qualifiesForHighScore()
	{
		// Strictly greater, so a score equal to the eighth entry does not qualify.
		return Game.scoreValue > HighScoreScreen.scores[HighScoreScreen.tabIndex][7];
	}

	public void onEnter(final Screen screen)
	{
		if (HighScoreScreen.selectedSlot >= 0)
		{
			// Walks up from row 7, copying each row down while the new score beats the row above,
			// so selectedSlot ends at the insertion row and the old row 7 is dropped. Example:
			// with 900, 800, 700, 600, 500, 400, 300, 200 and a new score of 650, the walk stops
			// with selectedSlot 3 and 600 to 300 move to rows 4 to 7. A tie goes below the
			// existing entry.
			int i;
			// Shift lower scores down to make room for the new entry
			for (HighScoreScreen.selectedSlot = 7, i = 7; i > 0 && Game.scoreValue > HighScoreScreen.scores[HighScoreScreen.tabIndex][i - 1]; --i)
			{
				--HighScoreScreen.selectedSlot;
				HighScoreScreen.names[HighScoreScreen.tabIndex][i] = HighScoreScreen.names[HighScoreScreen.tabIndex][HighScoreScreen.selectedSlot];
				HighScoreScreen.scores[HighScoreScreen.tabIndex][i] = HighScoreScreen.scores[HighScoreScreen.tabIndex][HighScoreScreen.selectedSlot];
			}
			HighScoreScreen.scores[HighScoreScreen.tabIndex][HighScoreScreen.selectedSlot] = Game.scoreValue;
			HighScoreScreen.names[HighScoreScreen.tabIndex][HighScoreScreen.selectedSlot] = new String(NameScreen.nameBuffer, 0, NameScreen.nameLength);
		}
		// Remembers which table received the entry so that paint highlights only there.
		HighScoreScreen.activeTab = HighScoreScreen.tabIndex;
	}

	public void onExit(final Screen screen)
	{
		if (HighScoreScreen.selectedSlot >= 0)
		{
			// Cleared before saving, so the entry is neither reinserted nor highlighted on the
			// next visit, even if saving fails.
			HighScoreScreen.selectedSlot = -1;
			try
			{
				final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
				for (int i = 0; i < 3; ++i)
				{
					for (int j = 0; j < 8; ++j)
					{
						final String s = HighScoreScreen.names[i][j];
						// write(int) keeps only the low 8 bits, matching the single length byte
						// the constructor reads.
						dataOutputStream.write(s.length());
						dataOutputStream.write(s.getBytes());
						dataOutputStream.writeInt(HighScoreScreen.scores[i][j]);
					}
				}
				// Exceptions are ignored; the tables then stay updated in memory only.
				writeRecord("druid_hof", byteArrayOutputStream.toByteArray(), byteArrayOutputStream.size());
			}
			catch (Exception ex2)
			{
			}
		}
	}
}
