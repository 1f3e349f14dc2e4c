/*
 * Each test starts a new emulated phone through Phone, walks the menus with key presses, moves
 * time one RepaintTask run and paint at a time, then checks GameScreen, GameWorld and ScoreStore
 * fields. Screen states are asserted as raw numbers, so the menu order matters: items 1 to 5 open
 * 6, 8, -102, 9 and -100, and UP from item 1 wraps to item 6, Exit.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * One test for each job in the game, played through GameScreen as a player does.
 */
public class JobsTest
{
    @Test
    public void startShowsTheSplashForAboutThreeSecondsThenTheTitleThenTheMenu() throws Exception
    {
        start();
        assertEquals(7, screen.screenState);
        assertEquals(0x3c3c3c, pixel(88, 110));
        int ticks = 0;
        while(screen.screenState == 7 && ticks < 100)
        {
            tick(1);
            ticks++;
        }
        assertEquals(0, screen.screenState);
        // At 100 ms a tick, 25 to 35 ticks bound the splash to about 2.5 to 3.5 seconds.
        assertTrue("splash ticks " + ticks, ticks >= 25 && ticks <= 35);
        assertEquals(screen.screenWidth / 2, screen.panelX);
        press(STAR);
        assertEquals(4, screen.screenState);
    }

    @Test
    public void mainMenuOpensEachItem() throws Exception
    {
        int expected[] = {6, 8, -102, 9, -100};
        for(int item = 1; item <= 5; item++)
        {
            toMenu();
            for(int i = 1; i < item; i++)
            {
                press(DOWN);
            }
            assertEquals(item, screen.menuIndex);
            // Odd items are chosen with the left soft key and even ones with STAR, so both keys
            // are shown to select; for example, item 1 by SOFT_LEFT opens 6 and item 2 by STAR
            // opens 8.
            press(item % 2 == 0 ? STAR : SOFT_LEFT);
            assertEquals(expected[item - 1], screen.screenState);
        }
    }

    @Test
    public void choosingTheSecondCarBriefsTheMission() throws Exception
    {
        toMenu();
        press(STAR);
        press(RIGHT);
        assertEquals(2, screen.menuIndex);
        tick(5);
        press(LEFT);
        tick(5);
        // Moving back and forth before STAR shows that the last choice wins; the briefing, state
        // -101, then holds gridLimit 2.
        press(RIGHT);
        tick(5);
        press(STAR);
        assertEquals(-101, screen.screenState);
        assertEquals(2, screen.world.gridLimit);
    }

    @Test
    public void theRaceRunsWithTheChosenCarOpponentsClockAndMusic() throws Exception
    {
        GameWorld world = race(2);
        // no pick-up on the way: the frame that finds the first part only checks the pay gate
        for(byte column[] : map())
        {
            for(int y = 0; y < column.length; y++)
            {
                // Every tile above 101 turns into ground 1, so the pick-ups that other tests
                // place, 102, 103 and 104, are all removed.
                column[y] = column[y] > 101 ? 1 : column[y];
            }
        }
        assertEquals(Main.SCREEN_GAME, screen.screenState);
        assertEquals(Main.MODE_GAME, screen.gameMode);
        Actor player = world.actors[GameWorld.playerIndex];
        assertEquals(GameWorld.typeAudi, player.type);
        int live = 0;
        int opponents = 0;
        for(int i = 0; i < world.actors.length; i++)
        {
            live += world.actors[i].life > 0 ? 1 : 0;
            // The opponents' coordinates are summed, so any change in the sum after ten ticks
            // shows that some opponent moved.
            opponents += i == GameWorld.playerIndex ? 0 : world.actors[i].posX + world.actors[i].posY;
        }
        assertEquals(8, live);
        int playerX = player.posX;
        int time = screen.timeLeft;
        screen.keyPressed(UP);
        tick(10);
        screen.keyReleased(UP);
        assertTrue(player.posX < playerX);
        for(int i = 0; i < world.actors.length; i++)
        {
            opponents -= i == GameWorld.playerIndex ? 0 : world.actors[i].posX + world.actors[i].posY;
        }
        assertTrue(opponents != 0);
        // Ten ticks of UP lowered the player's x, and the clock drops one unit per tick, so
        // exactly 10 comes off.
        assertEquals(time - 10, screen.timeLeft);
        assertEquals(Player.STARTED, screen.player.getState());
        // the HUD's parts icon
        assertEquals(0xffdc00, pixel(8, screen.screenHeight - 8));
        // a phone that can't play the music: the race goes on without it
        screen.player = null;
        // With no Player the clock must still fall by one per tick.
        time = screen.timeLeft;
        tick(1);
        assertEquals(time - 1, screen.timeLeft);
    }

    @Test
    public void drivingOverAPartCollectsItAndTheTileTurnsToGround() throws Exception
    {
        race(1);
        GameScreen.storePayState((byte)1);
        arena();
        // Tile 103, a part, lies next to the player that arena parks at (1600, 400); one tick
        // gives 1 or 2 cash and leaves ground.
        map()[101][26] = 103;
        tick(1);
        int cash = screen.world.actors[GameWorld.playerIndex].cash;
        assertTrue("cash " + cash, cash == 1 || cash == 2);
        assertEquals(1, map()[101][26]);
    }

    @Test
    public void theFirstPartBringsThePayPromptAndTheFailedSmsEndsInTheMenu() throws Exception
    {
        race(1);
        arena();
        map()[101][26] = 103;
        // With no pay state preset, the part raises the prompt within two ticks, and the clock
        // then stands still.
        tick(2);
        assertTrue(GameScreen.showPayPrompt);
        int time = screen.timeLeft;
        tick(3);
        assertEquals(time, screen.timeLeft);
        // The left soft key tries the SMS; no SMS connection opens in the emulator, so the send
        // fails and the game returns to the main menu, state 4.
        press(SOFT_LEFT);
        assertFalse(GameScreen.showPayPrompt);
        assertEquals(4, screen.screenState);
        assertEquals(Main.MODE_MENU, screen.gameMode);
    }

    @Test
    public void pauseStopsTheRaceAndContinueResumesIt() throws Exception
    {
        race(1);
        GameScreen.storePayState((byte)1);
        // The left soft key opens the pause screen, state 1; STAR continues, and from pause DOWN
        // then STAR reach the main menu.
        press(SOFT_LEFT);
        assertEquals(1, screen.screenState);
        int time = screen.timeLeft;
        tick(5);
        assertEquals(time, screen.timeLeft);
        press(STAR);
        assertEquals(Main.MODE_GAME, screen.gameMode);
        tick(5);
        assertTrue(screen.timeLeft < time);
        press(SOFT_LEFT, DOWN, STAR);
        assertEquals(4, screen.screenState);
    }

    @Test
    public void missionEndAddsThePartsAndOpensTheNextMissionThenGameOverAfterTheEighth() throws Exception
    {
        race(1);
        GameScreen.storePayState((byte)3);
        // Ten parts give 1000, 100 each; the next mission's briefing follows, with trackType moved
        // from 0 to 1.
        endMission(10);
        assertEquals(1000, GameWorld.totalScore);
        assertEquals(-101, screen.screenState);
        assertEquals(1, GameWorld.trackType);
        // A trackType of 7 makes the next mission the eighth: 1000 + 1700 = 2700, game over (state
        // 2), and 2700 saved as difficulty 1's best.
        GameWorld.trackType = 7;
        press(SOFT_LEFT);
        endMission(17);
        assertEquals(2, screen.screenState);
        assertEquals(2700, GameWorld.totalScore);
        screen.scores.selectLevel(1);
        assertEquals(2700, screen.scores.readScore());
    }

    @Test
    public void highScoresKeepTheBestOfEachDifficultyAcrossARestart() throws Exception
    {
        toMenu();
        GameScreen.storePayState((byte)3);
        // Opens settings, where RIGHT takes difficulty from 1 to 2; back at the menu, UP UP return
        // to item 1 to start a race.
        press(DOWN, DOWN, STAR, RIGHT, SOFT_LEFT);
        assertEquals(2, GameScreen.difficulty);
        press(UP, UP, STAR, STAR, SOFT_LEFT);
        GameWorld.trackType = 7;
        endMission(18);
        press(STAR);
        assertEquals(4, screen.screenState);
        // UP wraps to Exit and a bare keyPressed ends the MIDlet; restart keeps the record stores.
        press(UP);
        screen.keyPressed(STAR);
        restart();
        tick(40);
        press(STAR, DOWN, DOWN, DOWN, STAR);
        assertEquals(9, screen.screenState);
        int best[] = new int[3];
        for(int level = 1; level <= 3; level++)
        {
            screen.scores.selectLevel(level);
            best[level - 1] = screen.scores.readScore();
        }
        // Only difficulty 2 holds a score, the 18 parts making 1800; the untouched levels read 0.
        assertArrayEquals(new int[] {0, 1800, 0}, best);
        press(SOFT_LEFT);
        assertEquals(4, screen.screenState);
    }

    @Test
    public void settingsChangeDifficultyWithWrapAndSwitchTheSoundOff() throws Exception
    {
        toMenu();
        press(DOWN, DOWN, STAR);
        assertEquals(-102, screen.screenState);
        press(LEFT);
        assertEquals(3, GameScreen.difficulty);
        press(RIGHT);
        assertEquals(1, GameScreen.difficulty);
        press(UP, RIGHT, SOFT_LEFT);
        assertEquals(4, screen.screenState);
        assertEquals(1, GameScreen.difficulty);
        press(UP, UP, STAR, STAR, SOFT_LEFT);
        assertEquals(Main.MODE_GAME, screen.gameMode);
        tick(3);
        assertTrue(screen.player.getState() != Player.STARTED);
    }

    @Test
    public void helpAndAboutGoBackToTheMenuOnTheLeftSoftKey() throws Exception
    {
        toMenu();
        press(DOWN, STAR);
        assertEquals(8, screen.screenState);
        press(STAR);
        assertEquals(8, screen.screenState);
        press(SOFT_LEFT, DOWN, DOWN, DOWN, STAR);
        assertEquals(-100, screen.screenState);
        press(SOFT_LEFT);
        assertEquals(4, screen.screenState);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        toMenu();
        Main midlet = screen.midlet;
        press(UP);
        // No ticks follow the key: choosing Exit alone drops the timer, and the emulator's current
        // MIDlet is no longer this one.
        screen.keyPressed(STAR);
        assertNull(screen.timer);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
