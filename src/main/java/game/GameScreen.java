/*
 * Runs one fixed 176×220 full-screen canvas that serves as both the menu system and the race view,
 * switching on gameMode and the integer screenState. The first paint creates a timer that fires
 * every 100 ms; each later paint either advances and draws the GameWorld race, counting down
 * timeLeft and moving to a result state when it runs out, or draws the menu screen for screenState
 * through drawScreen. Key presses set static GameWorld input flags during a race and otherwise
 * move between menu states. When a race reaches certain mission stages, a paid-unlock prompt takes
 * over both paint and key handling until the player confirms by sending a text message or
 * declines; the unlocked stage is kept in a record store. Best scores per difficulty go through
 * ScoreStore, and updateMusic keeps MIDI music playing on the race screen and stops it on other
 * screens.
 */
package game;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class GameScreen extends GameCanvas
{
    public GameScreen(Main main)
    {
        // Passing false keeps normal key events on, so keyPressed, keyReleased and keyRepeated all
        // receive input.
        super(false);
        // Top y of the black box that drawPayPrompt fills behind the prompt text.
        payTextTopY = 40;
        // One prompt per pay stage, read as payMessages[payStage - 1] for stages 1 to 3.
        payMessages = (new String[] {
            "想不想继续狂飙追逐呢？点击确定1.5元即可继续游戏", "好样的，你过了第一关！想突破第二关请点击确定1.5元继续游戏", "欲挑战游戏通关，点击确定1.5元即可"
        });
        hidden = false;
        optionIndex = 0;
        // 90 is the resting x of the car preview when entry 1 is selected; drawStatusBars slides
        // it from there. arrowReady starts true so the first left or right press on the car-select
        // screen takes effect.
        arrowOffset = 90;
        arrowReady = true;
        mobileImage = null;
        soundOn = true;
        // Full-screen mode is set before anything is drawn; the view size below is fixed rather
        // than read back from the canvas.
        setFullScreenMode(true);
        // loadMusic leaves player null if the resource or the player cannot be set up, and
        // updateMusic checks for that.
        loadMusic();
        GameWorld.viewWidth = 176;
        GameWorld.viewHeight = 220;
        screenHeight = 220;
        screenWidth = 176;
        // Menu entries are numbered from 1 in both the six-entry menu and the two-entry pause
        // menu.
        menuIndex = 1;
        phase = 0;
        menuHighlightColor = 0xffe0e0;
        energyBarColor = 0xff6060;
        // 11 px is used only until the font is measured below.
        lineHeight = 11;
        midlet = main;
        world = new GameWorld(this);
        scores = new ScoreStore();
        // Race time is counted in paint frames; 1200 frames is 120 seconds if each 100 ms timer
        // tick yields one paint.
        timeLeft = 1200;
        slots = new int[40][4];
        // If any image fails to load, titleHeadingImage is nulled and the constructor returns, so
        // the cash image, font and measured lineHeight below are not set up.
        try
        {
            world.titleHeadingImage = Image.createImage("/titleheading.png");
            world.arrowRightImage = Image.createImage("/arrowright.png");
            world.arrowLeftImage = Image.createImage("/arrowleft.png");
            world.titleCharImage = Image.createImage("/titlechar2.png");
            world.menuBackImage = Image.createImage("/menu_back.png");
            world.selectImage = Image.createImage("/select.png");
            mobileImage = Image.createImage("/mobile.png");
        }
        catch(Exception exception)
        {
            world.titleHeadingImage = null;
            return;
        }
        world.loadCashImage();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // One extra pixel of spacing between text rows.
        lineHeight = font.getHeight() + 1;
        for(int i = 0; i < 40; i++)
        {
            slots[i][1] = 0;
        }
    }

	/**
	 * paint creates a new Timer whenever this field is null, so after cancelling, the next paint
	 * restarts the repaint schedule and reopens the score store.
	 */
	public final void cancelTimer()
    {
        if(timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Music stops and hidden blocks updateMusic from restarting it. The simulated left soft key
     * (-6) opens the pause screen if a race is running.
     */
    public final void hideNotify()
    {
        stopMusic();
        hidden = true;
        keyPressed(-6);
    }

    /**
     * Only clears the flag; music resumes through updateMusic on a later paint.
     */
    public final void showNotify()
    {
        hidden = false;
    }

    /**
     * Goes through Main.screen rather than this, and always drops to menu mode, so paint stops the
     * race and draws the state i through drawScreen.
     */
    final void setScreen(int i)
    {
        Main.screen.gameMode = Main.MODE_MENU;
        Main.screen.screenState = i;
    }

    /**
     * Clears input flags twice, once by raw key code and once by game action, so a direction is
     * released whichever way the handset reports it. Only the first flag of each pair that
     * setKeyFlags sets is cleared here.
     */
    protected final void keyReleased(int keyCode)
    {
        // getGameAction maps handset-specific codes to UP, DOWN, LEFT and RIGHT; this covers
        // handsets whose arrow keys do not send -1 to -4.
        int action = getGameAction(keyCode);
        switch(keyCode)
        {
        case -1:
            GameWorld.keyUp = false;
            break;

        case -4:
            GameWorld.keyRight = false;
            break;

        case -3:
            GameWorld.keyLeft = false;
            break;

        case -2:
            GameWorld.keyDown = false;
            break;

        case KEY_NUM2:
            GameWorld.keyUpAlt = false;
            break;

        case KEY_NUM8:
            GameWorld.keyDownAlt = false;
            break;

        case KEY_NUM4:
            GameWorld.keyLeftAlt = false;
            break;

        case KEY_NUM6:
            GameWorld.keyRightAlt = false;
            break;

        case KEY_STAR:
            GameWorld.keyFire = false;
            break;

        case KEY_POUND:
            GameWorld.keyBrake = false;
            break;
        }
        switch(action)
        {
        case UP:
            GameWorld.keyUp = false;
            break;

        case RIGHT:
            GameWorld.keyRight = false;
            break;

        case DOWN:
            GameWorld.keyDown = false;
            break;

        case LEFT:
            GameWorld.keyLeft = false;
            break;
        }
    }

    /**
     * Repeats act as fresh presses, so holding a key keeps race flags set and keeps stepping menu
     * cursors.
     */
    protected final void keyRepeated(int i)
    {
        keyPressed(i);
    }

    /**
     * Sets race input flags while in game mode. Each key sets a pair of flags, for example -1 sets
     * both keyUp and keyAccel.
     */
    protected final void setKeyFlags(int keyCode, int key)
    {
        switch(keyCode)
        {
        case -6:
            // Left soft key pauses the race
            setScreen(1);
            // Puts the pause-menu cursor on its first entry.
            menuIndex = 1;
            break;

        case -1:
            GameWorld.keyUp = true;
            GameWorld.keyAccel = true;
            break;

        case -4:
            GameWorld.keyRight = true;
            GameWorld.keyRightBoost = true;
            break;

        case -3:
            GameWorld.keyLeft = true;
            GameWorld.keyLeftBoost = true;
            break;

        case -2:
            GameWorld.keyDown = true;
            GameWorld.keyBrakeAlt = true;
            break;

        case KEY_NUM2:
            GameWorld.keyUpAlt = true;
            GameWorld.keyAccelAlt = true;
            break;

        case KEY_NUM8:
            GameWorld.keyDownAlt = true;
            GameWorld.keyDownBoost = true;
            break;

        case KEY_NUM4:
            GameWorld.keyLeftAlt = true;
            GameWorld.keyLeftBoostAlt = true;
            break;

        case KEY_NUM6:
            GameWorld.keyRightAlt = true;
            GameWorld.keyRightBoostAlt = true;
            break;

        case KEY_STAR:
            GameWorld.keyFire = true;
            GameWorld.keyPauseA = true;
            break;

        case KEY_POUND:
            GameWorld.keyBrake = true;
            GameWorld.keyPauseB = true;
            break;

        default:
            break;
        }
        // keyPressed passes key equal to keyCode, so this second switch only sets the arrow-key
        // flags again.
        switch(key)
        {
        case -1:
            GameWorld.keyUp = true;
            GameWorld.keyAccel = true;
            break;

        case -4:
            GameWorld.keyRight = true;
            GameWorld.keyRightBoost = true;
            return;

        case -2:
            GameWorld.keyDown = true;
            GameWorld.keyBrakeAlt = true;
            return;

        case -3:
            GameWorld.keyLeft = true;
            GameWorld.keyLeftBoost = true;
            return;
        }
    }

    /**
     * Input goes first to the pay prompt, then to race flags, then to the menu state machine. Menu
     * keys are ignored unless panelX is above screenWidth / 2 - 5, which is 83 at this width.
     */
    protected final void keyPressed(int keyCode)
    {
        // While the prompt is up it takes every key, including in-race keys.
        if(showPayPrompt)
        {
            handlePayKey(keyCode);
            return;
        }
        int key = keyCode;
        if(gameMode == Main.MODE_GAME)
        {
            setKeyFlags(keyCode, key);
            return;
        }
        // drawScreen uses the same panelX gate. Each transition below sets keyHandled and
        // subtracts 2, 4 or 5 from panelX.
        if(panelX > screenWidth / 2 - 5)
        {
            switch(screenState)
            {
            default:
                break;

            case 0:
                // Any key leaves the title screen for the six-entry menu.
                screenState = 4;
                keyHandled = 1;
                panelX -= 2;
                return;

            case 4:
                // The star, pound and left soft keys all count as select; key holds raw codes
                // here, so up and down are matched as -1 and -2.
                if(keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6)
                {
                    key = FIRE;
                }
                switch(key)
                {
                default:
                    break;

                case -2:
                    // The cursor wraps around, so down from 6 returns to 1 and up from 1 returns
                    // to 6.
                    menuIndex++;
                    if(menuIndex > 6)
                    {
                        menuIndex = 1;
                        return;
                    }
                    break;

                case -1:
                    menuIndex--;
                    if(menuIndex < 1)
                    {
                        menuIndex = 6;
                        return;
                    }
                    break;

                case FIRE:
                    switch(menuIndex)
                    {
                    default:
                        break;

                    case 1:
                        screenState = 6;
                        // The title image is released before the race images are loaded, and
                        // System.gc is asked to reclaim it. This runs only the first time, because
                        // the image stays null afterwards.
                        if(world.titleCharImage != null)
                        {
                            world.titleCharImage = null;
                            world.loadImages();
                            System.gc();
                        }
                        world.initVehicleStats();
                        keyHandled = 1;
                        panelX -= 5;
                        // Each new game starts again from mission track 0.
                        GameWorld.trackType = 0;
                        return;

                    case 2:
                        screenState = 8;
                        keyHandled = 1;
                        panelX -= 5;
                        return;

                    case 3:
                        // optionIndex is reset so the options cursor opens on the difficulty row.
                        screenState = -102;
                        optionIndex = 0;
                        keyHandled = 1;
                        panelX -= 5;
                        return;

                    case 4:
                        screenState = 9;
                        keyHandled = 1;
                        panelX -= 5;
                        return;

                    case 5:
                        screenState = -100;
                        keyHandled = 1;
                        panelX -= 5;
                        return;

                    case 6:
                        // Exit calls the MIDlet's destroyApp with unconditional set to false.
                        midlet.destroyApp(false);
                        return;
                    }
                    break;
                }
                break;

            case 1:
                if(keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6)
                {
                    key = FIRE;
                }
                switch(key)
                {
                default:
                    break;

                case -2:
                    menuIndex++;
                    if(menuIndex > 2)
                    {
                        menuIndex = 1;
                        return;
                    }
                    break;

                case -1:
                    menuIndex--;
                    if(menuIndex < 1)
                    {
                        menuIndex = 2;
                        return;
                    }
                    break;

                case FIRE:
                    switch(menuIndex)
                    {
                    default:
                        break;

                    case 1:
                        // Resume: screenState returns to the race, but gameMode is not changed
                        // here.
                        keyHandled = 1;
                        panelX -= 2;
                        screenState = Main.SCREEN_GAME;
                        break;

                    case 2:
                        // Back to the main menu with the cursor on its first entry.
                        screenState = 4;
                        keyHandled = 1;
                        panelX -= 5;
                        menuIndex = 1;
                        break;
                    }
                    break;
                }
                break;

            case 3:
                // trailStep flips between 1 and -1; any other value becomes 1.
                if(world.trailStep == 1)
                {
                    world.trailStep = -1;
                }
                else
                {
                    world.trailStep = 1;
                }
                // After the third count the task-result screen is shown. Otherwise the clock
                // resets to 1200, countIndex moves on and positions reset for the next count.
                if(world.countIndex == 3)
                {
                    keyHandled = 1;
                    panelX -= 4;
                    screenState = 11;
                    return;
                }
                keyHandled = 1;
                panelX -= 5;
                timeLeft = 1200;
                screenState = Main.SCREEN_GAME;
                phase = 0;
                world.countIndex++;
                world.resetPositions();
                return;

            case 11:
                keyHandled = 1;
                panelX -= 4;
                screenState = -101;
                // trackType is saved before the checks, because the game-over test below reads
                // this copy.
                tempValue = GameWorld.trackType;
                // The target is 800 + 100·trackType + 100·difficulty parts, compared with
                // cash·100. For example, track 0 on difficulty 1 needs 900, so cash of 9 passes; a
                // failure returns to the main menu.
                if(world.actors[GameWorld.playerIndex].cash * 100 < 800 + GameWorld.trackType * 100 + difficulty * 100)
                {
                    screenState = 4;
                }
                // The score is added whether the target was met or not.
                GameWorld.totalScore += world.actors[GameWorld.playerIndex].cash * 100;
                world.countIndex = 1;
                // Past track 7 the best score is saved and game over is shown. This replaces
                // either the menu or the mission screen chosen above.
                if(tempValue > 7)
                {
                    saveBestScore();
                    screenState = 2;
                }
                world.resetPositions();
                return;

            case 2:
                // Leaving game over saves the best score again before returning to the menu.
                saveBestScore();
                keyHandled = 1;
                panelX -= 2;
                screenState = 4;
                return;

            case 6:
                // These two assignments run on every key press in this state, not only on select.
                scores.selectLevel(1);
                scoreValue = 1;
                if(keyCode == KEY_STAR || keyCode == KEY_POUND || keyCode == -6)
                {
                    key = FIRE;
                }
                switch(key)
                {
                default:
                    break;

                case -3:
                    // Left and right move the selection only after drawStatusBars has finished
                    // sliding the preview and set arrowReady again. The choice is clamped to 1..2
                    // and does not wrap.
                    if(arrowReady)
                    {
                        if(menuIndex > 1)
                        {
                            menuIndex--;
                        }
                        arrowReady = false;
                        return;
                    }
                    break;

                case -4:
                    if(arrowReady)
                    {
                        if(menuIndex < 2)
                        {
                            menuIndex++;
                        }
                        arrowReady = false;
                        return;
                    }
                    break;

                case FIRE:
                    keyHandled = 1;
                    panelX -= 5;
                    screenState = -101;
                    // The chosen entry, 1 or 2, becomes the world's gridLimit before the mission
                    // screen.
                    world.gridLimit = menuIndex;
                    if(menuIndex == 1)
                    {
                        return;
                    }
                    break;
                }
                break;

            case -102:
                // Options use raw key codes only; up and down wrap optionIndex between 0
                // (difficulty) and 1 (sound).
                switch(keyCode)
                {
                default:
                    break;

                case -1:
                    optionIndex--;
                    if(optionIndex < 0)
                    {
                        optionIndex = 1;
                        return;
                    }
                    break;

                case -2:
                    optionIndex++;
                    if(optionIndex > 1)
                    {
                        optionIndex = 0;
                        return;
                    }
                    break;

                case -3:
                    if(optionIndex == 1)
                    {
                        // On the sound row, left and right both toggle the sound.
                        soundOn = !soundOn;
                        return;
                    }
                    // On the difficulty row the value cycles within 1..3, so left from 1 goes to
                    // 3.
                    if(--difficulty < 1)
                    {
                        difficulty = 3;
                        return;
                    }
                    break;

                case -4:
                    if(optionIndex == 1)
                    {
                        soundOn = !soundOn;
                        return;
                    }
                    if(++difficulty > 3)
                    {
                        difficulty = 1;
                        return;
                    }
                    break;

                // Only the left soft key leaves the options screen.
                case -6:
                    keyHandled = 1;
                    panelX -= 5;
                    screenState = 4;
                    return;
                }
                break;

            case -100:
                // The contact screen swallows every key except the left soft key.
                if(keyCode == -6)
                {
                    keyHandled = 1;
                    panelX -= 5;
                    screenState = 4;
                    return;
                } else
                {
                    return;
                }

            case 8:
                if(keyCode == -6)
                {
                    keyHandled = 1;
                    panelX -= 5;
                    screenState = 4;
                    return;
                }
                break;

            case -101:
                if(keyCode == -6)
                {
                    keyHandled = 1;
                    panelX -= 5;
                    // Each later track gets 100 fewer frames; for example track 2 gets 1200 - 200
                    // = 1000.
                    timeLeft = 1200 - GameWorld.trackType * 100;
                    saveBestScore();
                    // Clears the per-count statistics for indexes 0 to 3, the slots
                    // drawLevelResult reads through countIndex.
                    for(int l = 0; l < 4; l++)
                    {
                        world.statusA[l] = 0;
                        world.statusB[l] = 0;
                        world.statusC[l] = 0;
                        world.playerCount[l] = 0;
                        world.statusE[l] = 0;
                        world.statusF[l] = 0;
                        world.statusG[l] = 0;
                        world.enemyCount[l] = 0;
                    }

                    screenState = Main.SCREEN_GAME;
                    // newGame runs before resetPositions, and phase 0 makes the first race frame
                    // draw without advancing.
                    world.newGame();
                    world.resetPositions();
                    phase = 0;
                    return;
                }
                break;

            case 9:
                if(keyCode == -6)
                {
                    keyHandled = 1;
                    panelX -= 5;
                    screenState = 4;
                }
                break;
            }
        }
    }

    /**
     * The timer is created lazily here, so it starts only once the canvas is first painted;
     * updateMusic runs on every later paint.
     */
    public final void paint(Graphics g)
    {
        if(timer == null)
        {
            scores.open();
            scores.selectLevel(1);
            // scoreValue takes the level-1 best score each time the timer is created.
            scoreValue = scores.readScore();
            timer = new Timer();
            repaintTask = new RepaintTask(this);
            // First run after 100 ms, then every 100 ms.
            timer.schedule(repaintTask, 100L, 100L);
        } else
        {
            updateMusic();
        }
        g.setFont(font);
        if(gameMode == Main.MODE_GAME)
        {
            // While the prompt is up the race is neither advanced nor drawn.
            if(showPayPrompt)
            {
                drawPayPrompt(g, payStage);
                return;
            }
            // Each mission stage has to be unlocked once before it can be played
            if(payStage != 1 && world.actors[GameWorld.playerIndex].cash >= 1 && GameWorld.trackType == 0)
            {
                // Each branch runs only when payStage differs from its stage, so the store is
                // checked once per stage change. If the stage is already paid, this frame ends
                // without drawing and the next frame reaches the race branch.
                payStage = 1;
                if(!checkPaid(payStage))
                {
                    showPayPrompt = true;
                    return;
                }
            } else
            if(payStage != 2 && GameWorld.trackType == 1 && gameMode == Main.MODE_GAME)
            {
                payStage = 2;
                if(!checkPaid(payStage))
                {
                    showPayPrompt = true;
                    return;
                }
            } else
            if(payStage != 3 && GameWorld.trackType == 2 && gameMode == Main.MODE_GAME)
            {
                payStage = 3;
                if(!checkPaid(payStage))
                {
                    showPayPrompt = true;
                    return;
                }
            } else
            {
                // Actors and effects advance only in phase 1; drawing happens in every frame of
                // this branch.
                world.tick++;
                if(phase == 1)
                {
                    timeLeft--;
                    world.updateActors(g);
                    world.updateEffects(g);
                }
                world.drawMap(g);
                world.drawTrails(g);
                world.drawActors(g);
                world.drawEffects(g);
                world.drawMarkers(g);
                world.drawHud(g);
                // After the first frame following a reset, phase becomes 1 so that later frames
                // advance the race.
                if(phase != 1)
                {
                    phase = 1;
                }
                if(world.countIndex == 3)
                {
                    // Close race on the last lap: extra time is granted while it stays close
                    if(world.statusA[0] < world.statusE[0] + 2 && world.statusE[0] < world.statusA[0] + 2)
                    {
                        // Once timeLeft is at or below 210, this increment cancels the decrement
                        // above, so the clock holds and this branch never ends the race while the
                        // scores stay within 1 of each other.
                        if(timeLeft < 210)
                        {
                            timeLeft++;
                            return;
                        }
                    } else
                    if(timeLeft <= 0)
                    {
                        setScreen(11);
                        return;
                    }
                } else
                if(timeLeft <= 0)
                {
                    // On earlier counts a timeout advances trackType before the result screen;
                    // case 11 of keyPressed then reads the new value.
                    GameWorld.trackType++;
                    setScreen(11);
                    return;
                }
            }
        } else
        {
            // Menu mode draws whichever screen screenState selects.
            drawScreen(g);
        }
    }

    /**
     * Keeps one best score per difficulty level. The level is cleared and rewritten only when
     * totalScore is strictly higher.
     */
    protected final void saveBestScore()
    {
        scores.selectLevel(difficulty);
        int i = scores.readScore();
        if(i < GameWorld.totalScore)
        {
            scores.clearLevel(difficulty);
            scores.writeScore(GameWorld.totalScore, 0);
        }
    }

    /**
     * Draws a heading chosen by countIndex, then three rows that set one per-count statistic
     * against another, left and right of centre.
     */
    final void drawLevelResult(Graphics g)
    {
        g.setColor(menuHighlightColor);
        if(world.countIndex == 1)
        {
            text = "\u5B8C\u6210\u4E09\u5708\u4E2D\u7684\u7B2C1\u5708!";
        } else
        if(world.countIndex == 2)
        {
            text = "\u5B8C\u6210\u4E09\u5708\u4E2D\u7684\u7B2C2\u5708!";
        } else
        {
            text = "\u5B8C\u6210\u4E09\u5708!";
        }
        textWidth = font.stringWidth(text);
        // Anchor 24 is TOP|RIGHT, so placing the right edge at centre plus half the width centres
        // the text; the same idiom is used throughout this class.
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3, 24);
        text = "\u7EC8\u70B9";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
        text = "" + world.statusA[world.countIndex];
        // Anchor 20 is TOP|LEFT; the two value columns sit 40 px either side of centre.
        g.drawString(text, screenWidth / 2 - 40, screenHeight / 2 + lineHeight, 20);
        text = "" + world.statusE[world.countIndex];
        g.drawString(text, screenWidth / 2 + 40, screenHeight / 2 + lineHeight, 20);
        text = "\u53D1\u5C04";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
        text = "" + world.statusB[world.countIndex];
        g.drawString(text, screenWidth / 2 - 40, screenHeight / 2 + lineHeight * 2, 20);
        text = "" + world.statusF[world.countIndex];
        g.drawString(text, screenWidth / 2 + 40, screenHeight / 2 + lineHeight * 2, 20);
        text = "\u5B8C\u6210";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
        text = "" + world.playerCount[world.countIndex];
        g.drawString(text, screenWidth / 2 - 40, screenHeight / 2 + lineHeight * 3, 20);
        text = "" + world.enemyCount[world.countIndex];
        g.drawString(text, screenWidth / 2 + 40, screenHeight / 2 + lineHeight * 3, 20);
    }

    /**
     * Draws the car-select screen: a name, three stat bars for vehicleStats[menuIndex], arrows,
     * and a clipped preview that slides between the two entries.
     */
    final void drawStatusBars(Graphics g)
    {
        g.drawImage(world.selectImage, 12, 53, 0);
        g.setColor(0xfcf900);
        text = world.getCarName(menuIndex);
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2 + 30, screenHeight / 2 + lineHeight + 65, 24);
        // Bars and arrows are shifted up 14 px; the translate is undone before the preview is
        // drawn.
        g.translate(0, -14);
        g.setColor(energyBarColor);
        // Bar colour goes by value: 3 or less red, above 3 yellow, above 5 green. The tests run in
        // order, so the last one that matches wins.
        if(world.vehicleStats[menuIndex][0] <= 3)
        {
            g.setColor(0xff0000);
        }
        if(world.vehicleStats[menuIndex][0] > 3)
        {
            g.setColor(0xffff00);
        }
        if(world.vehicleStats[menuIndex][0] > 5)
        {
            g.setColor(0x00ff00);
        }
        // The first and third bars are 3 px per stat point and the second is 15 px per point; for
        // example a stat of 4 gives a 12 px bar.
        g.fillRect(screenWidth / 2 + 20, screenHeight / 2 + lineHeight * 2 + 2, world.vehicleStats[menuIndex][0] * 3, 5);
        g.setColor(energyBarColor);
        if(world.vehicleStats[menuIndex][1] <= 3)
        {
            g.setColor(0xffff00);
        }
        if(world.vehicleStats[menuIndex][1] > 3)
        {
            g.setColor(0xffff00);
        }
        if(world.vehicleStats[menuIndex][1] > 5)
        {
            g.setColor(0x00ff00);
        }
        g.fillRect(screenWidth / 2 + 20, screenHeight / 2 + lineHeight * 3 - 1, world.vehicleStats[menuIndex][1] * 15, 5);
        g.setColor(energyBarColor);
        if(world.vehicleStats[menuIndex][2] <= 3)
        {
            g.setColor(0xff0000);
        }
        if(world.vehicleStats[menuIndex][2] > 3)
        {
            g.setColor(0xffff00);
        }
        if(world.vehicleStats[menuIndex][2] > 5)
        {
            g.setColor(0x00ff00);
        }
        g.fillRect(screenWidth / 2 + 20, screenHeight / 2 + lineHeight * 4 - 4, world.vehicleStats[menuIndex][2] * 3, 5);
        g.setColor(menuHighlightColor);
        g.drawImage(world.arrowLeftImage, screenWidth / 2 - 48, screenHeight / 2 - lineHeight - 5, 3);
        g.drawImage(world.arrowRightImage, screenWidth / 2 + 48 + 2, screenHeight / 2 - lineHeight - 5, 3);
        g.translate(0, 14);
        // The preview is clipped to a 73×48 window so the two car images can slide through it.
        g.setClip(52, 60, 73, 48);
        g.drawImage(world.carImages[1][8], arrowOffset, screenHeight / 2 - lineHeight - 5, 3);
        g.drawImage(world.carImages[1][9], arrowOffset + 2 + world.carImages[1][9].getWidth(), screenHeight / 2 - lineHeight - 5, 3);
        // Slide the car preview towards the selected entry
        if(menuIndex != 1)
        {
            // The preview moves 15 px per paint towards 90 minus the image width, or back to 90.
            // For example, with a 30 px image it goes 90, 75, 60, and arrowReady is set again on
            // the next paint.
            if(arrowOffset > 90 - world.carImages[1][8].getWidth())
            {
                arrowOffset -= 15;
            } else
            {
                arrowReady = true;
            }
        } else
        if(arrowOffset < 90)
        {
            arrowOffset += 15;
        } else
        {
            arrowReady = true;
        }
        // Restores the full-screen clip so that later drawing is not cut off.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws eight centred lines of fixed text, one row apart.
     */
    final void drawContactInfo(Graphics g)
    {
        g.setColor(0xffffff);
        text = "\u793A\u4F8B\u5DE5\u4F5C\u5BA4";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3, 24);
        text = "STUDIO.EXAMPLE";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24);
        text = "\u7535\u8BDD\uFF1A";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight, 24);
        text = "00-0000-00000000";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
        text = "QQ\uFF1A";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
        text = "123456789  987654321";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
        text = "Email\uFF1A";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
        text = "service@studio.example";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
    }

    /**
     * The label is chosen by difficulty 1 or 2, and any other value uses the third label.
     */
    final void drawOptionsMenu(Graphics g)
    {
        String s;
        if(difficulty == 1)
        {
            s = "\u521D\u7EA7";
        } else
        if(difficulty == 2)
        {
            s = "\u4E2D\u7EA7";
        } else
        {
            s = "\u9AD8\u7EA7";
        }
        text = "\u96BE\u5EA6 " + s;
        drawOutlinedText(g, text, screenWidth / 2 - 30, screenHeight / 2 - 20, 20);
        if(soundOn)
        {
            drawOutlinedText(g, "\u58F0\u97F3[\u5F00]", screenWidth / 2 - 30, screenHeight / 2, 20);
        } else
        {
            drawOutlinedText(g, "\u58F0\u97F3[\u5173]", screenWidth / 2 - 30, screenHeight / 2, 20);
        }
        // The arrow is at 20 px per option row; optionIndex 0 points at the first row and 1 at the
        // second.
        g.drawImage(world.arrowRightImage, screenWidth / 2 - 38, screenHeight / 2 - 20 + optionIndex * 20 + 4 + 3, 3);
    }

    /**
     * Draws eight centred lines of fixed text; the blank sixth line leaves a gap row.
     */
    final void drawControlsHelp(Graphics g)
    {
        g.setColor(0xffffff);
        text = "\u4E0A\u952E/2\u952E\uFF1A\u52A0\u901F";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3, 24);
        text = "\u4E0B\u952E/8\u952E\uFF1A\u5012\u8F66";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24);
        text = "\u5DE6\u952E/4\u952E\uFF1A\u5DE6\u8F6C";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight, 24);
        text = "\u53F3\u952E/6\u952E\uFF1A\u53F3\u8F6C";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
        text = "\u8F6F\u5DE6\u952E\uFF1A\u786E\u8BA4/\u8C03\u51FA\u83DC\u5355";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
        text = " ";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
        text = "\u89C4\u5B9A\u65F6\u95F4\u5185\uFF0C\u4ECE\u5730\u4E0A";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
        text = "\u6361\u8D77\u6307\u5B9A\u6570\u91CF\u7684\u96F6\u4EF6";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 4, 24);
    }

    /**
     * Draws six entries one lineHeight apart, starting two rows above centre, in the same order as
     * the menuIndex cases in keyPressed.
     */
    final void drawMainMenu(Graphics g)
    {
        text = "\u5F00\u59CB\u6E38\u620F";
        drawOutlinedText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight * 2, 20);
        text = "\u6E38\u620F\u5E2E\u52A9";
        drawOutlinedText(g, text, screenWidth / 2 - 30, screenHeight / 2 - lineHeight, 20);
        text = "\u6E38\u620F\u8BBE\u7F6E";
        drawOutlinedText(g, text, screenWidth / 2 - 30, screenHeight / 2, 20);
        text = "\u6700\u9AD8\u5206";
        drawOutlinedText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 1, 20);
        text = "\u6E38\u620F\u5173\u4E8E";
        drawOutlinedText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 2, 20);
        text = "\u9000\u51FA\u6E38\u620F";
        drawOutlinedText(g, text, screenWidth / 2 - 30, screenHeight / 2 + lineHeight * 3, 20);
        // The arrow is drawn with anchor 3 (centred), so menuIndex 1 gives centre − 2·lineHeight +
        // 9, level with the first entry.
        g.drawImage(world.arrowRightImage, screenWidth / 2 - 38, screenHeight / 2 - lineHeight * 3 + menuIndex * lineHeight + 9, 3);
    }

    /**
     * Draws white copies offset by one pixel around (x+1, y), then black text at (x+1, y), giving
     * black text with a white outline.
     */
    private void drawOutlinedText(Graphics g, String s, int x, int y, int anchor)
    {
        g.setColor(0xffffff);
        g.drawString(s, x, y, anchor);
        g.drawString(s, x + 2, y, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.setColor(0);
        g.drawString(s, x + 1, y, anchor);
    }

    /**
     * Shows mission trackType + 1, its parts target and its time limit.
     */
    final void drawMissionInfo(Graphics g)
    {
        g.setColor(0xffffff);
        int i = GameWorld.trackType + 1;
        text = "\u4EFB\u52A1 " + i;
        textWidth = font.stringWidth(text);
        drawOutlinedText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24);
        g.setColor(menuHighlightColor);
        // With i = trackType + 1, track 0 on difficulty 1 shows 800 + 100 + 100 = 1000 parts.
        text = "\u6536\u96C6 " + (800 + i * 100 + difficulty * 100) + " \u96F6\u4EF6!";
        textWidth = font.stringWidth(text);
        drawOutlinedText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
        g.setColor(energyBarColor);
        // The limit shown is 130 − 10·i seconds, for example 120 for track 0, matching 1200 frames
        // at 10 frames per second.
        text = "\u5FC5\u987B\u5728 " + (130 - i * 10) + " \u79D2\u5185\u5B8C\u6210!";
        textWidth = font.stringWidth(text);
        drawOutlinedText(g, text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
    }

    /**
     * Reads the three per-difficulty scores from ScoreStore on every paint of this screen.
     */
    final void drawHighScores(Graphics g)
    {
        g.setColor(0xffffff);
        text = "\u6700\u9AD8\u5206 :";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 2, 24);
        scores.selectLevel(1);
        int i = scores.readScore();
        text = "\u521D\u7EA7. \u5206\u6570 " + i;
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
        scores.selectLevel(2);
        int j = scores.readScore();
        text = "\u4E2D\u7EA7. \u5206\u6570 " + j;
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 1, 24);
        scores.selectLevel(3);
        int k = scores.readScore();
        text = "\u9AD8\u7EA7. \u5206\u6570 " + k;
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 2, 24);
    }

    /**
     * Draws a heading at y 50 and two entries; the arrow y is centre − 9 + menuIndex·lineHeight.
     */
    final void drawPauseMenu(Graphics g)
    {
        g.setColor(0xffffff);
        text = "\u6E38\u620F\u6682\u505C";
        drawOutlinedText(g, text, screenWidth / 2, 50, 17);
        text = "\u7EE7\u7EED\u6E38\u620F";
        drawOutlinedText(g, text, screenWidth / 2 - 35, screenHeight / 2, 20);
        text = "\u56DE\u4E3B\u83DC\u5355";
        drawOutlinedText(g, text, screenWidth / 2 - 35, screenHeight / 2 + lineHeight, 20);
        g.drawImage(world.arrowRightImage, screenWidth / 2 - 28 - 20, screenHeight / 2 - 9 + menuIndex * lineHeight, 3);
    }

    /**
     * Shows GameWorld.totalScore, copied through tempValue.
     */
    final void drawGameOver(Graphics g)
    {
        g.setColor(0xffffff);
        text = "\u6E38\u620F\u7ED3\u675F";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight, 24);
        tempValue = GameWorld.totalScore;
        text = "\u60A8\u7684\u5206\u6570\u4E3A\uFF1A " + tempValue + "\u3002";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight, 24);
    }

    /**
     * The pass test is the same as case 11 of keyPressed, so this screen and the next state agree
     * on success.
     */
    final void drawTaskResult(Graphics g)
    {
        g.setColor(0xffffff);
        // The next mission number shown is trackType + 1.
        tempValue = GameWorld.trackType + 1;
        text = "\u4EFB\u52A1\u7ED3\u675F! ";
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 - lineHeight * 3, 24);
        text = "\u96F6\u4EF6 " + world.actors[GameWorld.playerIndex].cash * 100;
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2, 24);
        if(world.actors[GameWorld.playerIndex].cash * 100 >= 800 + GameWorld.trackType * 100 + difficulty * 100)
        {
            text = "\u4E0B\u4E00\u4E2A\u4EFB\u52A1 : " + tempValue;
        } else
        {
            text = "\u4EFB\u52A1\u5931\u8D25";
        }
        textWidth = font.stringWidth(text);
        g.drawString(text, screenWidth / 2 + textWidth / 2, screenHeight / 2 + lineHeight * 3, 24);
    }

    /**
     * Anchor 3 centres the image on the screen.
     */
    final void drawTitleChar(Graphics g)
    {
        g.drawImage(world.titleCharImage, screenWidth / 2, screenHeight / 2, 3);
    }

    /**
     * Draws the background for screenState, then hands off to the per-screen draw method. Splash
     * states 7 and 10 count paints in splashTimer and move to the title state after it passes 30.
     */
    final void drawScreen(Graphics g)
    {
        // States 7, 10 and 0 are the splash/title screens on a white background
        if(screenState == 7 || screenState == 10 || screenState == 0)
        {
            g.setColor(0xffffff);
            g.fillRect(0, 0, screenWidth, screenHeight);
            switch(screenState)
            {
            case 7:
                g.drawImage(mobileImage, screenWidth >> 1, screenHeight >> 1, 3);
                // splashTimer counts up from 0, so the switch happens on the 32nd paint, and the
                // splash image is released.
                if(splashTimer > 30)
                {
                    screenState = 0;
                    mobileImage = null;
                    splashTimer = 0;
                } else
                {
                    splashTimer++;
                }
                break;

            case 10:
                // State 10 has no image to draw; it only waits out the same count on white.
                mobileImage = null;
                if(splashTimer > 30)
                {
                    screenState = 0;
                    splashTimer = 0;
                } else
                {
                    splashTimer++;
                }
                break;

            case 0:
                drawTitleChar(g);
                break;
            }
        } else
        {
            // The other screens share the background, and the heading image is drawn at panelX,
            // the same value that gates key input.
            g.drawImage(world.menuBackImage, 0, 0, 0);
            g.drawImage(world.titleHeadingImage, panelX, 16, 3);
        }
        if(screenState == 0)
        {
            g.setColor(0xeeeeee);
        }
        // Screens other than the splash and title are drawn only while panelX is above 83, the
        // threshold keyPressed uses.
        if(panelX > screenWidth / 2 - 5)
        {
            switch(screenState)
            {
            case 7:
            default:
                return;

            case 0:
                return;

            case 2:
                drawGameOver(g);
                return;

            case 3:
                drawLevelResult(g);
                return;

            case 4:
                drawMainMenu(g);
                return;

            case 11:
                drawTaskResult(g);
                return;

            case 6:
                drawStatusBars(g);
                return;

            case 8:
                drawControlsHelp(g);
                g.setColor(0xffffff);
                // Anchor 36 is BOTTOM|LEFT, placing the label in the bottom-left corner above the
                // left soft key.
                g.drawString("\u786E\u8BA4", 5, screenHeight, 36);
                return;

            case -101:
                drawMissionInfo(g);
                g.setColor(0xffffff);
                g.drawString("\u786E\u8BA4", 5, screenHeight, 36);
                return;

            case -100:
                drawContactInfo(g);
                g.setColor(0xffffff);
                g.drawString("\u786E\u8BA4", 5, screenHeight, 36);
                return;

            case -102:
                drawOptionsMenu(g);
                g.setColor(0xffffff);
                g.drawString("\u786E\u8BA4", 5, screenHeight, 36);
                return;

            case 9:
                drawHighScores(g);
                g.setColor(0xffffff);
                g.drawString("\u786E\u8BA4", 5, screenHeight, 36);
                return;

            case 1:
                drawPauseMenu(g);
                return;
            }
        }
    }

    /**
     * Does nothing with sound off; any exception from the player, including one from a null
     * player, is swallowed.
     */
    public final void startMusic()
    {
        if(soundOn)
        {
            try
            {
                player.start();
                return;
            }
            catch(Exception exception)
            {
                return;
            }
        } else
        {
            return;
        }
    }

    /**
     * Like startMusic, acts only while soundOn is true and ignores failures.
     */
    public final void stopMusic()
    {
        if(soundOn)
        {
            try
            {
                player.stop();
                return;
            }
            catch(Exception exception)
            {
                return;
            }
        } else
        {
            return;
        }
    }

    private void updateMusic()
    {
        // No player when the phone can't play the music
        if(player == null)
            return;
        // Restarts the track from the beginning only on the race screen, while sound is on and the
        // canvas is visible.
        if(soundOn && player.getState() != Player.STARTED && screenState == Main.SCREEN_GAME && !hidden)
        {
            try
            {
                // A failed rewind is ignored, and playback starts from wherever the player is.
                player.setMediaTime(0L);
            }
            catch(MediaException mediaexception) { }
            startMusic();
        }
        if(!soundOn && player.getState() == Player.STARTED)
        {
            stopMusic();
        }
        // Any non-race screen stops the music on every paint.
        if(screenState != Main.SCREEN_GAME)
        {
            stopMusic();
        }
    }

    /**
     * Loads /back.mid into a MIDI player; on a missing resource or a media or I/O failure it
     * returns and player stays null.
     */
    private void loadMusic()
    {
        InputStream inputstream = getClass().getResourceAsStream("/back.mid");
        if(inputstream == null)
            return;
        try
        {
            // Realize and prefetch are done here so that later starts do not have to load the
            // media.
            player = Manager.createPlayer(inputstream, "audio/midi");
            player.realize();
            player.prefetch();
            VolumeControl volumecontrol = (VolumeControl)player.getControl("VolumeControl");
            volumecontrol.setLevel(100);
            return;
        }
        catch(MediaException mediaexception)
        {
            return;
        }
        catch(IOException ioexception)
        {
            return;
        }
    }

    /**
     * Draws the prompt for the given stage, wrapped in a black box, then a black bar at the bottom
     * with the confirm label at the left corner and the decline label at the right.
     */
    public final void drawPayPrompt(Graphics g, int payStage)
    {
        g.setClip(0, 0, screenWidth, screenHeight);
        // The text is drawn only for stages whose index exists in payMessages.
        if(payStage - 1 < payMessages.length)
        {
            int i = payMessages[payStage - 1].length();
            g.setColor(0);
            // Box height is 20 px per wrapped line plus one; for example a 20-character message
            // gives 20 / 9 + 1 = 3 rows, 60 px.
            g.fillRect(0, payTextTopY, screenWidth, 20 * (i / payCharsPerLine + 1));
            g.setColor(0xffffff);
            int j = 0;
            // Wrap the message every payCharsPerLine characters
            for(int k = 0; j < i; k++)
            {
                int l = 0;
                if(i - j > payCharsPerLine)
                {
                    l = payCharsPerLine;
                } else
                {
                    l = i - j;
                }
                g.drawString(payMessages[payStage - 1].substring(j, j + l), screenWidth >> 1, payTextTopY + 4 + k * 20, 17);
                // j steps by payCharsPerLine, so a 20-character message is split 9, 9 and 2.
                j += payCharsPerLine;
            }
        }
        g.setColor(0);
        g.fillRect(0, screenHeight - 20, screenWidth, 20);
        g.setColor(0xffffff);
        // Anchors 36 and 40 put the two labels in the bottom-left and bottom-right corners, above
        // the soft keys they describe.
        g.drawString("\u786e\u5b9a\u53d1\u9001", 0, screenHeight, 36);
        g.drawString("\u4e0d\u53d1\u9001", screenWidth, screenHeight, 40);
    }

    /**
     * Returns true if stage i or a later stage is already unlocked, first from the paidLevel cache
     * and then from the first byte of record 1 in the "paypoint" store. Store errors count as
     * unpaid.
     */
    public final boolean checkPaid(int i)
    {
        try
        {
            if(paidLevel >= i)
            {
                return true;
            }
            // The first record holds the highest stage paid for
            RecordStore recordstore;
            if((recordstore = RecordStore.openRecordStore("paypoint", true)).getNumRecords() > 0)
            {
                byte record[];
                if((record = recordstore.getRecord(1)) != null && record[0] >= i)
                {
                    // The cache is set so that later checks for this stage skip the record store.
                    paidLevel = i;
                    return true;
                }
            }
            recordstore.closeRecordStore();
        }
        catch(RecordStoreException recordstoreexception) { }
        return false;
    }

    /**
     * Keeps a single one-byte record: it is added if the store is empty and overwritten as record
     * 1 otherwise.
     */
    public static final void storePayState(byte stage)
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("paypoint", true);
            byte record[];
            (record = new byte[1])[0] = stage;
            if(recordstore.getNumRecords() <= 0)
            {
                recordstore.addRecord(record, 0, 1);
            } else
            {
                recordstore.setRecord(1, record, 0, 1);
            }
            recordstore.closeRecordStore();
        }
        catch(RecordStoreException recordstoreexception) { }
    }

    public static final int sendSms(String s, String s1)
    {
        try
        {
            smsConnection = (MessageConnection)Connector.open((new StringBuffer()).append("sms://").append(s).toString());
            TextMessage textmessage;
            (textmessage = (TextMessage)smsConnection.newMessage("text")).setPayloadText(s1);
            smsConnection.send(textmessage);
            smsConnection.close();
        }
        catch(IOException ioexception)
        {
            return 0;
        }
        // On success the current payStage is cached in paidLevel, so checkPaid passes for it
        // without reading the store.
        paidLevel = payStage;
        return 1;
    }

    /**
     * Handles keys while the pay prompt is shown; keys other than -5, -6 and -7 are ignored and
     * the prompt stays up.
     */
    public final void handlePayKey(int key)
    {
        switch(key)
        {
        // The left soft key and -5 both confirm. On success the prompt closes to the pause screen
        // and the stage is stored.
        case -6:
        case -5:
            if(sendSms("00000", "SERVICE_CODE") == 1)
            {
                showPayPrompt = false;
                setScreen(1);
                menuIndex = 1;
                storePayState(payStage);
            } else
            {
                // A failed send returns to the main menu with payStage 0, so reaching the stage
                // again prompts again.
                payStage = 0;
                showPayPrompt = false;
                screenState = 4;
                Main.screen.gameMode = Main.MODE_MENU;
                keyHandled = 1;
                panelX -= 5;
                menuIndex = 1;
            }
            break;

        // The right soft key declines and resets to the main menu in the same way as a failed
        // send.
        case -7:
            payStage = 0;
            showPayPrompt = false;
            Main.screen.gameMode = Main.MODE_MENU;
            screenState = 4;
            keyHandled = 1;
            panelX -= 5;
            menuIndex = 1;
            break;
        }
    }

    public int screenWidth;
    public int screenHeight;
    /**
     * Selects the screen: 0 title, 4 six-entry menu, 1 pause, 3 and 11 results, 2 game over, 6 car
     * select, -102 options, -101 mission info, -100, 8 and 9 info screens, 7 and 10 splash, or
     * Main.SCREEN_GAME.
     */
    public int screenState;
    /**
     * Difficulty 1 to 3, cycled on the options screen; it raises the parts target and picks the
     * ScoreStore level.
     */
    public static int difficulty = 1;
    public int menuIndex;
    byte keyHandled;
    /**
     * x of the heading image; keyPressed and drawScreen act on menus only while it is above
     * screenWidth / 2 - 5.
     */
    int panelX;
    byte splashTimer;
    public static int resetCount = 0;
    /**
     * Race frames left; paint decrements it in phase 1 and ends the race at 0 or below.
     */
    int timeLeft;
    private int lineHeight;
    /**
     * Scratch value: the saved trackType in keyPressed, and a display number in the draw methods.
     */
    int tempValue;
    int scoreValue;
    /**
     * text and textWidth are scratch values shared by all draw methods for the current line and
     * its measured width.
     */
    String text;
    int textWidth;
    /**
     * 0 for the first frame after a race reset, when nothing advances; 1 afterwards.
     */
    int phase;
    int menuHighlightColor;
    int energyBarColor;
    public int gameMode;
    public Main midlet;
    /**
     * 40 rows of 4; the constructor zeroes column 1 of each row.
     */
    int slots[][];
    public ScoreStore scores;
    public Timer timer;
    private TimerTask repaintTask;
    public GameWorld world;
    public Font font;
    private boolean hidden;
    private int optionIndex;
    /**
     * arrowOffset is the preview's current x; arrowReady is set when the slide ends and cleared by
     * each left or right press, so keys wait for the animation.
     */
    private int arrowOffset;
    private boolean arrowReady;
    private Image mobileImage;
    private boolean soundOn;
    public Player player;
    /**
     * When true, paint and keyPressed both go to the pay prompt instead of the race.
     */
    static boolean showPayPrompt = false;
    /**
     * The mission stage (1 to 3) whose unlock was last checked; 0 means none, so the next check
     * runs again.
     */
    static byte payStage = 0;
    /**
     * Characters per wrapped line of the pay prompt.
     */
    static int payCharsPerLine = 9;
    /**
     * Highest stage known to be unlocked during this run; it is set by checkPaid and sendSms.
     */
    static int paidLevel = 0;
    int payTextTopY;
    String payMessages[];
    private static MessageConnection smsConnection;

}
