/*
 * Ties the application lifecycle to the canvas: the canvas is built with the midlet and shown on
 * start. A loaded level is saved on pause and on exit, and options only on exit.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Midlet extends MIDlet {
    public MainCanvas canvas;

    public Midlet()
    {
    	this.canvas = new MainCanvas(this);
    }
    
    public final void destroyApp(boolean b)
      throws MIDletStateChangeException
    {
        if (Game.levelLoaded)
            Game.saveGame();

        this.canvas.optionsScreen.saveOptions();
        this.notifyDestroyed();
    }

    public final void startApp()
      throws MIDletStateChangeException
    {
        Display.getDisplay(this).setCurrent(this.canvas);
        // Lets the current screen reset when the app starts or resumes.
        this.canvas.refresh();
    }

    public final void pauseApp()
    {
        if (Game.levelLoaded)
            Game.saveGame();

        this.notifyPaused();
    }
}
