package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the one GameScreen, from the splash on.
 */
public class Main extends MIDlet
{
    /** GameScreen.gameMode values: the menus take the keys, or the race runs in paint. */
    static final int MODE_MENU = 0;
    static final int MODE_GAME = 1;
    /** The race's screen state: updateMusic plays only in it, and drawScreen has no menu for it. */
    static final int SCREEN_GAME = 99;
    static GameScreen screen;

    protected void startApp()
    {
        if(screen == null)
        {
            screen = new GameScreen(this);
            // the splash: mobile.png, then the title
            screen.screenState = 7;
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    protected void pauseApp()
    {
    }

    /**
     * Ends the MIDlet once: while it ends, the phone hides the screen, and GameScreen.hideNotify
     * then presses the left soft key, which on the menu's Exit item comes back here.
     */
    protected void destroyApp(boolean unconditional)
    {
        if(!ended)
        {
            ended = true;
            screen.cancelTimer();
            notifyDestroyed();
        }
    }

    private boolean ended;
}
