package game;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game as the phone does, in MicroEmulator without a window, and plays it with keys,
 * timer ticks and paints. The live 100 ms timer is stopped once it has started, so that one tick
 * is one RepaintTask run and the paint it asks for.
 */
final class Phone
{
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int STAR = Canvas.KEY_STAR;

    static GameScreen screen;

    /** A new phone with empty record stores; the game's statics start as in a new VM. */
    static GameScreen start() throws InterruptedException
    {
        newVm();
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "game.Main"});
        return attach();
    }

    /** The game started again in the same phone, after Exit: its record stores stay. */
    static GameScreen restart() throws InterruptedException
    {
        newVm();
        ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return attach();
    }

    private static void newVm()
    {
        if(Main.screen != null && MIDletBridge.getCurrentMIDlet() == Main.screen.midlet)
        {
            Main.screen.midlet.destroyApp(true);
        }
        Main.screen = null;
        GameWorld.trackType = 0;
        GameWorld.totalScore = 0;
        GameScreen.difficulty = 1;
        GameScreen.showPayPrompt = false;
        GameScreen.payStage = 0;
        GameScreen.paidLevel = 0;
    }

    private static GameScreen attach() throws InterruptedException
    {
        while(Main.screen == null || Main.screen.timer == null)
        {
            Thread.sleep(5);
        }
        screen = Main.screen;
        screen.timer.cancel();
        return screen;
    }

    static void tick(int n)
    {
        for(int i = 0; i < n; i++)
        {
            new RepaintTask(screen).run();
            screen.serviceRepaints();
        }
    }

    /** Presses a key, then ticks until the title panel rests and the next screen takes keys. */
    static void press(int... keys)
    {
        for(int key : keys)
        {
            screen.keyPressed(key);
            for(int i = 0; i < 40 && (screen.keyHandled != 0 || screen.panelX < screen.screenWidth / 2); i++)
            {
                tick(1);
            }
            tick(1);
        }
    }

    /** From a new phone to the main menu: the splash, the title, a key. */
    static GameScreen toMenu() throws InterruptedException
    {
        start();
        tick(40);
        press(SELECT);
        return screen;
    }

    /** From a new phone into mission 1's race with car model 1 or 2, on difficulty 1. */
    static GameWorld race(int model) throws InterruptedException
    {
        toMenu();
        press(STAR);
        if(model == 2)
        {
            press(RIGHT);
            tick(5);
        }
        press(STAR, SOFT_LEFT);
        return screen.world;
    }

    /**
     * Stops the race's randomness around the player: the opponents leave, the player stands
     * still at (1600, 400) on plain ground, and no pick-up lies near.
     */
    static Actor arena() throws Exception
    {
        GameWorld world = screen.world;
        for(int i = 0; i < world.actors.length; i++)
        {
            world.actors[i].life = i == GameWorld.playerIndex ? 100 : 0;
        }
        Actor player = world.actors[GameWorld.playerIndex];
        player.posX = 1600;
        player.posY = 400;
        player.velocityX = 0;
        player.velocityY = 0;
        byte map[][] = map();
        for(int x = 90; x < 110; x++)
        {
            for(int y = 18; y < 34; y++)
            {
                map[x][y] = 1;
            }
        }
        return player;
    }

    /** The clock runs out with that many parts; a key leaves the result screen it shows. */
    static void endMission(int parts) throws Exception
    {
        arena().cash = parts;
        screen.timeLeft = 1;
        // on mission 1 the first frame with a part only checks the pay gate
        for(int i = 0; i < 3 && screen.screenState != 11; i++)
        {
            tick(1);
        }
        assertEquals(11, screen.screenState);
        press(STAR);
    }

    static byte[][] map() throws Exception
    {
        Field field = GameWorld.class.getDeclaredField("map");
        field.setAccessible(true);
        return (byte[][])field.get(screen.world);
    }

    /** Paints the screen into an image, as the phone's display does, and reads one pixel. */
    static int pixel(int x, int y)
    {
        Image image = Image.createImage(screen.screenWidth, screen.screenHeight);
        screen.paint(image.getGraphics());
        int rgb[] = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
