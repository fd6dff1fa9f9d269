/*
 * Lets the player type a name of up to ten letters, either by multi-tap on the digit keys or by
 * moving a highlight over a 4 by 7 letter grid and selecting. Both methods write into the same
 * static buffer and length. These stay set between visits, because onEnter resets only the tap
 * state and the grid cursor. The right soft key moves on to the high-score screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class NameScreen extends Screen
{
	private static char gridLetters[][] =
	{
		{
		    'A', 'B', 'C', 'D', 'E', 'F', 'G'
		}, 
		{
		    'H', 'I', 'J', 'K', 'L', 'M', 'N'
		}, 
		{
		    'O', 'P', 'Q', 'R', 'S', 'T', 'U'
		}, 
		{
		    'V', 'W', 'X', 'Y', 'Z', ' ', '-'
		}
	};
	
    private static char keyLetters[][];
    /**
     * Room for twelve characters, but both entry paths stop at ten.
     */
    public static char nameBuffer[] = new char[12];
    public static int nameLength = 0;

    private long lastKeyTime;
    private int lastDigit;
    private int letterIndex;
    
    public int row;
    public int column;

    public final void onEnter(Screen caller)
    {
        lastDigit = -1;
        row = 0;
        column = 0;
    }

    public final void handleKey(int keyCode, int action)
    {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
        {
            int digit = keyCode - Canvas.KEY_NUM0;
            long time = System.currentTimeMillis();

            // The same digit again within one second replaces the last letter with the next one on
            // that key, wrapping around; pressing 7 three times quickly gives P, then Q, then R.
            if (lastDigit == digit && time - lastKeyTime <= 1000L && nameLength != 0)
            {
                letterIndex = (letterIndex + 1) % keyLetters[lastDigit].length;
                nameBuffer[nameLength - 1] = keyLetters[lastDigit][letterIndex];
            }
            else
            {
                letterIndex = 0;

                // At the ten-letter limit a new letter is refused and the tap state is cleared, so
                // a quick repeat is refused too instead of cycling the tenth letter.
                if (nameLength >= 10)
                {
                    lastDigit = -1;
                    return;
                }
                
                nameBuffer[nameLength++] = keyLetters[digit][0];
            }
            
            lastDigit = digit;
            lastKeyTime = time;
        }
        else
        {
        	// Any non-digit key ends the tap sequence, so the next digit starts a new letter.
        	lastDigit = -1;
        	
            switch (keyCode)
            {
            	// Keys -1 to -4 move the highlight up, down, left and right within the grid
            	// without wrapping; -5 adds the highlighted letter.
            	case -1:
            		if (row > 0)
                		row--;
            		
            		break;

            	case -2:
            		if (row < 3)
            			row++;
            		
            		break;

            	case -3:
            		if (column > 0)
            			column--;
            		
            		break;

            	case -4:
            		if (column < 6)
            			column++;
            		
            		break;

            	case -5:
            		if (nameLength < 10)
            			nameBuffer[nameLength++] = gridLetters[row][column];
            		
            		break;

            	// -8 removes the last letter and -6 clears the whole name.
            	case -8:
            		if (nameLength > 0)
            			nameLength--;
            		
            		break;

            	case -6:
            		nameLength = 0;
            		break;

            	case -7:
            		navigator.highScoreScreen.selectedSlot = 1;
            		navigator.setScreen(navigator.highScoreScreen);
            		break;
            }
        }
    }

    public final void paint(Graphics graphics)
    {
        drawHeader(graphics);
        graphics.setFont(navigator.largeFont);
        graphics.setColor(0x444400);
        // The 18x20 highlight uses 20-pixel columns and 22-pixel rows, lining up with letters
        // drawn centred (anchor HCENTER|TOP) at x 23 + 20*column; column 2, row 1 gives a box at
        // (53, 110).
        graphics.fillRect(13 + column * 20, 88 + row * 22, 18, 20);
        graphics.setColor(0xFFFFCC);

        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 7; j++)
                graphics.drawChar(gridLetters[i][j], 23 + j * 20, 90 + i * 22, 17);
        }

        drawRegion(graphics, OptionsScreen.selectImage, 21, 40, 0, 0, 176, 208);
        graphics.drawChars(nameBuffer, 0, nameLength, 30, 45, 0);
        drawSoftKeys(graphics, clearImage, okImage);
    }

    static 
    {
        // Keypad letters per digit; the first entry is used on the first press of a key.
        keyLetters = new char[][]
        {
            {
                ' '
            }, {
                '-'
            }, {
                'A', 'B', 'C'
            }, {
                'D', 'E', 'F'
            }, {
                'G', 'H', 'I'
            }, {
                'J', 'K', 'L'
            }, {
                'M', 'N', 'O'
            }, {
                'P', 'Q', 'R', 'S'
            }, {
                'T', 'U', 'V'
            }, {
                'W', 'X', 'Y', 'Z'
            }
        };
    }
}
