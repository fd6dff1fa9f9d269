import org.microemu.app.Main;
import org.microemu.device.ui.EventDispatcher;

/**
 * Start of the phone window: MicroEmulator's own Main running the Midlet, with its paint rate held
 * to a phone's, since the game advances one tick per paint and the emulator repaints without limit.
 */
public class Phone
{
	public static void main(String[] args)
	{
		// 20 paints a second gives 20 game ticks a second.
		EventDispatcher.maxFps = 20;
		Main.main(new String[] {"Midlet"});
	}
}
