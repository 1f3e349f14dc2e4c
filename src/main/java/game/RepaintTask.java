package game;

import java.util.TimerTask;

/**
 * The 100 ms tick. It slides the title panel, starts the race once the slide is over, and
 * repaints; paint moves the game on.
 */
final class RepaintTask extends TimerTask
{
    RepaintTask(GameScreen screen1)
    {
        screen = screen1;
    }

    public final void run()
    {
        int rest = screen.screenWidth / 2;
        if(screen.keyHandled == 1)
        {
            // A handled key slides the panel out; it comes back with the new screen.
            screen.panelX -= panelStep;
            if(screen.panelX <= 0)
            {
                screen.keyHandled = 0;
            }
        } else
        if(screen.panelX < rest)
        {
            screen.panelX = Math.min(screen.panelX + panelStep, rest);
        } else
        if(screen.screenState == Main.SCREEN_GAME)
        {
            screen.gameMode = Main.MODE_GAME;
        }
        screen.repaint();
    }

    static int panelStep = 22;
    private GameScreen screen;
}
