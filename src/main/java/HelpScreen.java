/*
 * Shows four pages of help text with sprite pictures. Direction keys move between pages, and fire
 * or the right soft key returns to the menu. handleKey changes only the page field, and paint
 * reads it each frame to pick the title, the body layout and the arrow hints, so input and drawing
 * stay in step. onEnter rewinds to the first page each time the screen is opened.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// help and controls
public final class HelpScreen extends Screen
{
    /**
     * Current page, kept within 0..3 by handleKey; paint uses it to index the title strings and to
     * choose the layout.
     */
    public int page;
        
    public final void handleKey(int keyCode, int action)
    {
    	// The right soft key is turned into FIRE so it shares the back path.
    	if (keyCode == -7)
            action = Canvas.FIRE;
        
        switch (action)
        {
        // LEFT and UP step back and stop at page 0; DOWN and RIGHT step forward and stop at page
        // 3. Neither end wraps.
        case Canvas.LEFT:
        case Canvas.UP:
            if (page > 0)
                page--;
            
            break;
            
        case Canvas.DOWN:
        case Canvas.RIGHT:
            if (page < 3)
                page++;

        	break;
        	
        case Canvas.FIRE:
        	// Leaves through the navigator so the menu's onEnter runs; the page is not kept
        	// because onEnter resets it on the next visit.
        	navigator.setScreen(navigator.menuScreen);
        	break;
        }
    }

    public final void onEnter(Screen caller)
    {
        this.page = 0;
    }

    public final void paint(Graphics graphics)
    {
        drawHeader(graphics);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(navigator.largeFont);
        // Titles are strings 10 to 13, one per page, so page 2 shows strings[12].
        graphics.drawString(strings[10 + page], 10, 15, 0);
        graphics.setFont(navigator.smallFont);
        graphics.setColor(0xFFFFCC);
        int i;
        
        switch (page)
        {
        case 0:
        	// The eleventh key-map entry is the first of eight consecutive control-description
        	// strings, so each handset map brings its own text. With the default map (entry 14)
        	// this draws strings 14 to 21, 18 pixels apart from y 45.
        	for (i = 0; i < 8; i++)
        		graphics.drawString(strings[MainCanvas.keyMap[10] + i], 10, 45 + i * 18, 0);
        	
        	break;
        	
        case 1:
        	graphics.drawString(strings[38], 35, 50, 0);
            graphics.drawString(strings[39], 45, 72, 0);
            graphics.drawString(strings[40], 45, 96, 0);
            graphics.drawString(strings[41], 25, 116, 0);
            graphics.drawString(strings[42], 25, 134, 0);
            graphics.drawString(strings[43], 25, 152, 0);
            graphics.drawString(strings[44], 30, 171, 0);
            // Each icon is cut from a sprite sheet at the given source rectangle and placed at x
            // 10, level with the text line it belongs to.
            drawRegion(graphics, Game.sprites[1], 10, 45, 110, 114, 21, 21);
            drawRegion(graphics, Game.sprites[1], 10, 68, 80, 138, 29, 19);
            drawRegion(graphics, Game.sprites[1], 10, 91, 80, 159, 29, 19);
            drawRegion(graphics, Game.sprites[1], 10, 114, 232, 74, 7, 15);
            drawRegion(graphics, Game.sprites[1], 10, 132, 198, 161, 7, 15);
            drawRegion(graphics, Game.sprites[1], 10, 150, 232, 89, 7, 15);
            drawRegion(graphics, Game.sprites[1], 10, 168, 80, 116, 16, 13);
            break;
        case 2:
        	graphics.drawString(strings[45], 40, 50, 0);
            graphics.drawString(strings[46], 55, 73, 0);
            graphics.drawString(strings[47], 40, 87, 0);
            graphics.drawString(strings[48], 60, 130, 0);
            graphics.drawString(strings[49], 60, 145, 0);
            drawRegion(graphics, Game.sprites[2], 10, 43, 0, 0, 22, 24);
            drawRegion(graphics, Game.sprites[0], 10, 72, 0, 0, 38, 11);
            drawRegion(graphics, Game.sprites[3], 10, 110, 41, 0, 45, 60);
            break;
        case 3:
        	graphics.drawString(strings[50], 40, 45, 0);
            graphics.drawString(strings[51], 40, 60, 0);
            graphics.drawString(strings[52], 50, 80, 0);
            graphics.drawString(strings[53], 50, 95, 0);
            graphics.drawString(strings[54], 10, 115, 0);
            graphics.drawString(strings[55], 10, 130, 0);
            graphics.drawString(strings[56], 40, 155, 0);
            drawRegion(graphics, Game.sprites[1], 10, 45, 50, 199, 19, 16);
            drawRegion(graphics, Game.sprites[1], 10, 80, 199, 52, 31, 21);
            drawRegion(graphics, Game.sprites[1], 10, 150, 217, 139, 22, 22);
            break;
        }

        drawSoftKeys(graphics, null, menuImage);
        
        // The back arrow is hidden on page 0 and the forward arrow on page 3, matching the limits
        // in handleKey.
        if (page > 0)
        	drawRegion(graphics, OptionsScreen.arrowsImage, 70, 201, 0, 8, 9, 7);

        if (page < 3)
        	drawRegion(graphics, OptionsScreen.arrowsImage, 100, 199, 0, 0, 9, 7);
    }
}
