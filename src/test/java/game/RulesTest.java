/*
 * Each test pins one rule by removing chance: arena clears the opponents and the ground around a
 * still player, then single tiles, a wall or a car go beside it and one or two ticks run. Outcomes
 * that stay random, such as what a pick-up gives, are checked against a small set of allowed
 * values.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The rules the jobs rest on, each case set up so that chance decides nothing.
 */
public class RulesTest
{
    @Test
    public void theMenuWrapsAndTakesNoKeyWhileTheBannerSlides() throws Exception
    {
        toMenu();
        // UP from item 1 wraps to item 6, and DOWN from 6 wraps back to 1.
        press(UP);
        assertEquals(6, screen.menuIndex);
        press(DOWN);
        assertEquals(1, screen.menuIndex);
        press(DOWN);
        // STAR opens help from item 2; the SOFT_LEFT sent one tick later, while the panel still
        // slides, is dropped, since taking it would have left help again.
        screen.keyPressed(STAR);
        tick(1);
        screen.keyPressed(SOFT_LEFT);
        press();
        assertEquals(8, screen.screenState);
    }

    @Test
    public void aCarDrivenIntoAWallBouncesBackWithSparks() throws Exception
    {
        race(1);
        Actor player = arena();
        for(int y = 18; y < 34; y++)
        {
            // A column of tile 20 at x index 103 stands just ahead of the player, which moves at
            // +20.
            map()[103][y] = 20;
        }
        player.velocityX = 20;
        tick(1);
        // One tick must reverse the velocity, push the car back behind 1600, lift it off the
        // ground and start sparks.
        assertTrue(player.velocityX < 0);
        assertTrue(player.posX < 1600);
        assertTrue(player.altitude > 0);
        assertTrue(sparks() > 0);
    }

    @Test
    public void aCarRammingAnotherPushesItAndBouncesBack() throws Exception
    {
        race(1);
        Actor player = arena();
        Actor other = screen.world.actors[1];
        other.life = 100;
        // The other car waits 40 pixels ahead, still and without throttle, so any velocity it
        // gains comes from the ram.
        other.posX = 1640;
        other.posY = 400;
        other.velocityX = 0;
        other.velocityY = 0;
        other.throttle = 0;
        player.velocityX = 10;
        tick(1);
        assertTrue(other.velocityX > 0);
        assertTrue(player.velocityX < 0);
        assertTrue(player.posX <= 1600);
        assertTrue(sparks() > 0);
    }

    private static int sparks()
    {
        int n = 0;
        for(int i = 0; i < screen.world.particles.length; i++)
        {
            // Counts live particles of type 3, the type these tests take as sparks.
            n += screen.world.particles[i].life > 0 && screen.world.particles[i].type == 3 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aClockAddsTenToThirtySecondsAndASpeedUpRaisesTopSpeed() throws Exception
    {
        race(1);
        Actor player = arena();
        map()[101][26] = 104;
        map()[100][25] = 102;
        int speed = player.maxSpeed;
        int time = screen.timeLeft;
        tick(1);
        int faster = player.maxSpeed - speed;
        // Subtracting the tick's own loss leaves only the clock's gift: 100, 200 or 300 units,
        // which is ten to thirty seconds at one unit per 100 ms tick.
        int added = screen.timeLeft - (time - 1);
        assertTrue("speed +" + faster, faster == 1 || faster == 2);
        assertTrue("time +" + added, added == 100 || added == 200 || added == 300);
        assertEquals(1, map()[101][26]);
        assertEquals(1, map()[100][25]);
    }

    @Test
    public void tooFewPartsForTheDifficultyEndInTheMenu() throws Exception
    {
        race(1);
        GameScreen.storePayState((byte)1);
        // At difficulty 3, eleven parts are too few to go on, yet their 1100 points still join the
        // total.
        GameScreen.difficulty = 3;
        endMission(11);
        assertEquals(4, screen.screenState);
        assertEquals(1100, GameWorld.totalScore);
    }

    @Test
    public void declinedPaymentReturnsToTheMenuAndTheNextRaceAsksAgain() throws Exception
    {
        race(1);
        arena().cash = 1;
        tick(1);
        assertTrue(GameScreen.showPayPrompt);
        press(SOFT_RIGHT);
        assertFalse(GameScreen.showPayPrompt);
        assertEquals(4, screen.screenState);
        assertEquals(Main.MODE_MENU, screen.gameMode);
        // A new race from the menu asks again, because declining is not remembered.
        press(STAR, STAR, SOFT_LEFT);
        arena().cash = 1;
        tick(1);
        assertTrue(GameScreen.showPayPrompt);
    }

    @Test
    public void aPaidStageLetsTheRaceGoOnAndTheNextMissionAsksForItsOwn() throws Exception
    {
        race(1);
        GameScreen.storePayState((byte)1);
        arena().cash = 10;
        tick(2);
        assertFalse(GameScreen.showPayPrompt);
        int time = screen.timeLeft;
        tick(1);
        assertEquals(time - 1, screen.timeLeft);
        endMission(10);
        press(SOFT_LEFT);
        assertEquals(1, GameWorld.trackType);
        // Leaving mission 1's briefing for mission 2 shows the prompt at once, because the stored
        // value 1 does not cover mission 2.
        assertTrue(GameScreen.showPayPrompt);
    }

    @Test
    public void hidingTheGameStopsTheMusicAndPausesTheRace() throws Exception
    {
        race(1);
        assertEquals(Player.STARTED, screen.player.getState());
        // Hiding the screen pauses the race and stops the music; after showNotify, STAR continues
        // and one tick starts the music again.
        screen.hideNotify();
        assertEquals(1, screen.screenState);
        assertEquals(Main.MODE_MENU, screen.gameMode);
        assertTrue(screen.player.getState() != Player.STARTED);
        screen.showNotify();
        press(STAR);
        tick(1);
        assertEquals(Player.STARTED, screen.player.getState());
    }

    @Test
    public void aLowerTotalLeavesTheBestScoreOfItsDifficulty() throws Exception
    {
        race(1);
        GameScreen.storePayState((byte)3);
        screen.scores.selectLevel(1);
        // A best of 5000 is planted for difficulty 1; the run's 1800 is lower, so the stored entry
        // stays.
        screen.scores.writeScore(5000, 0);
        GameWorld.trackType = 7;
        endMission(18);
        assertEquals(2, screen.screenState);
        screen.scores.selectLevel(1);
        assertEquals(5000, screen.scores.readScore());
    }

    @Test
    public void aScoreStoreThatCouldNotOpenReadsZero()
    {
        // open is never called, so the store stays null: the write is dropped, and the read sees
        // an empty record and gives 0.
        ScoreStore scores = new ScoreStore();
        scores.selectLevel(2);
        scores.writeScore(700, 0);
        assertEquals(0, scores.readScore());
    }
}
