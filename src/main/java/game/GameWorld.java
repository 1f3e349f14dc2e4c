/*
 * Runs the world of a top-down driving game: it builds a random tile map, keeps fixed pools of
 * actors and particles, moves them with simple per-axis physics, resolves wall, actor and pick-up
 * contacts, and draws map, trails, cars, effects, edge markers and the HUD onto a MIDP Graphics
 * passed in as an Object. newGame generates the map, spawns the actors and places the player with
 * resetPositions; each tick updateActors reads the static key flags, moves every live actor
 * through moveActor and stepPhysics, and steers the others with updateAi, while updateEffects
 * advances the particles. A pool slot is free when its life is 0; spawnActor and allocateEffect
 * take the first free slot and return the pool size when none is free. Every draw method maps
 * world pixels to screen pixels around actors[focusIndex], and the images must be loaded before
 * any of them runs.
 */
package game;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameWorld
{

    /**
     * Frame counter; stepPhysics applies friction and drawTrails shifts trail history only on even
     * values, and newGame resets it to 0.
     */
    int tick;
    /**
     * Tile codes indexed map[x][y], both in tiles of tileSize pixels. Codes 20 to 99 are solid for
     * blockedByTerrain, codes below 2 count as free ground for pick-up placement, and 102, 103 and
     * 104 are the clock, cash and speed-up pick-ups.
     */
    private byte[][] map;
    /**
     * Indexed by tile code, so each code stored in map picks its own image; codes with no image
     * loaded hold null.
     */
    public Image tileImages[];
    /**
     * Indexed [actor type][heading 0..7]. Slots 8..11 of the viper row are the shadows drawActors
     * uses.
     */
    public Image carImages[][];
    /**
     * Indexed [effect type][frame]: rows 0 and 1 hold smoke frames, row 2 the HUD icons and row 3
     * the spark image; drawEffects picks the column as frame / frameDelay.
     */
    public Image effectImages[][];
    public Image titleCharImage;
    public Image menuBackImage;
    public Image selectImage;
    public Image titleHeadingImage;
    public Image bottomEdgeImage;
    public Image topEdgeImage;
    public Image arrowRightImage;
    public Image arrowLeftImage;
    /**
     * The owning screen; only its timeLeft field is used here, by collectClock and drawHud.
     */
    private GameScreen game;

    /**
     * Width and height of the square map in tiles; at 16 pixels a tile the world is 1920 pixels
     * across.
     */
    static byte mapSize = 120;
    static byte cashTileIndex = 26;
    /**
     * Length of tileImages; tile codes up to 104 must stay below it.
     */
    static int tileCount = 108;
    /**
     * Number of stored points per actor trail; drawTrails draws only the newest two segments of
     * them.
     */
    static byte trailLength = 6;
    /**
     * Size of the actors pool and of drawOrder and spawnPositions; spawnActor returns this value
     * when the pool is full.
     */
    static byte actorCount = 14;
    static byte typeViper = 0;
    static byte typeAudi = 1;
    static byte typeSmallVehicle = 2;
    static byte typeLargeVehicle = 3;
    static byte typeTrail = 4;
    static byte typeCash = 5;
    static byte viperImageTypes = 6;
    /**
     * Actors with life below this stop being steered by updateAi.
     */
    static byte crashThreshold = 10;
    static byte effectTypes = 6;
    /**
     * Size of the particles pool; allocateEffect and spawnDebris return this value when the pool
     * is full.
     */
    static byte effectSlots = 32;
    static byte initialActorType = 0;
    static byte initialEffectType = 0;
    /**
     * Rows are model slots and columns are top speed, acceleration and damage: spawnActor reads
     * row 1 for the viper model and row 2 for the audi model and doubles column 0 into maxSpeed.
     */
    public int vehicleStats[][];
    /**
     * Indexed [actor slot][age][x or y]; age 0 is the newest point, stored as the actor position
     * plus 16 and 32 pixels.
     */
    public int trailPoints[][][];
    /**
     * spawnInitialActors uses gridLimit - 1 as the player's type and model, so it must then be a
     * valid actor type and a row of carImages.
     */
    int gridLimit;
    int statusA[];
    int statusB[];
    int statusC[];
    /**
     * Slot 0 is the running total and slot countIndex the current bucket; countActor adds to this
     * array for the audi model and to enemyCount for any other.
     */
    int playerCount[];
    int statusE[];
    int statusF[];
    int statusG[];
    int enemyCount[];
    /**
     * Bucket index into playerCount and enemyCount; with four slots it must stay between 1 and 3
     * so it never lands on the total in slot 0.
     */
    int countIndex = 1;
    byte trailStep = 1;
    /**
     * Width in tiles of the solid left and right border; newGame sets it to 15 and also uses it as
     * the top offset of the building grid.
     */
    int borderSize;
    /**
     * Height in tiles of the top border; newGame sets it to 14, and the row of buildings fills the
     * rows just above it.
     */
    int borderTop = 0;
    static byte tileSize = 16;
    /**
     * Bounces between -1 and 5 in drawMap, one step per call.
     */
    static byte shakeTimer = 0;
    static byte shakeDirection = 0;
    /**
     * Slot of the actor driven by the keys; spawnInitialActors sets it to the first slot it fills.
     */
    static byte playerIndex = 0;
    /**
     * Slot the camera follows; every draw method centres on this actor.
     */
    static byte focusIndex;
    /**
     * Slot resetPositions moves to the start point.
     */
    static byte spawnIndex;
    /**
     * Slot numbers in back-to-front drawing order; drawActors re-sorts it each frame and keeps it
     * between frames, so a nearly sorted order needs few passes.
     */
    byte drawOrder[];
    /**
     * Start position given to each slot by resetPositions, in world pixels.
     */
    int spawnPositions[][];
    /**
     * Fixed pool; the constructor fills every slot once and later code only revives or clears
     * slots through their life field.
     */
    Actor actors[] = new Actor[actorCount];
    /**
     * Fixed pool of smoke, spark and debris effects, reused through allocateEffect.
     */
    Actor particles[] = new Actor[effectSlots];
    /**
     * Selects the block layout by trackType % 3 in newGame and adds that many extra cash pick-ups.
     */
    static int trackType;
    /**
     * The sum of every finished mission's cash * 100; GameScreen adds to it and saves it as the
     * best score.
     */
    static int totalScore;
    static int resetCount = 0;
    /**
     * Input flags shared with the key handlers; applyInput reads them and clears only the boost,
     * accel, brake-alt and pause flags after each tick, so the plain direction flags stay set
     * between ticks.
     */
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyLeft;
    static boolean keyRight;
    static boolean keyUpAlt;
    static boolean keyLeftAlt;
    static boolean keyRightAlt;
    static boolean keyDownAlt;
    static boolean keyFire;
    static boolean keyBrake;
    static boolean keyAccel;
    static boolean keyBrakeAlt;
    static boolean keyLeftBoost;
    static boolean keyRightBoost;
    static boolean keyAccelAlt;
    static boolean keyLeftBoostAlt;
    static boolean keyRightBoostAlt;
    static boolean keyDownBoost;
    static boolean keyPauseA;
    static boolean keyPauseB;
    /**
     * resetPositions sets this to actorCount; stepPhysics caps speed two lower for the model whose
     * index equals it.
     */
    static int playerSlot;
    /**
     * Counts ticks in which a direction key is held while direction already equals that key's
     * value, and drops to 0 otherwise.
     */
    static int stuckCounter;
    /**
     * Shared static counter reused by the constructor, spawnActor, blockedByTerrain and
     * drawMarkers; each of them resets it before use, so its value means nothing between calls.
     */
    static int loopIndex;
    /**
     * Screen size in pixels; all draw methods centre the view with viewWidth / tileSize / 2 *
     * tileSize, which is 80 for a width of 176.
     */
    static int viewWidth;
    static int viewHeight;
    /**
     * Pixel offset of the tile grid from the view edge, recomputed by every drawMap call from the
     * focus actor's position.
     */
    public byte offsetX;
    public byte offsetY;
    Random random = new Random();

    /**
     * Allocates every array once and fills both pools, so later code never allocates actors or
     * particles and only changes their fields.
     */
    GameWorld(GameScreen game1)
    {
        game = game1;
        vehicleStats = new int[12][3];
        trailPoints = new int[20][trailLength][2];
        map = new byte[mapSize][mapSize];
        drawOrder = new byte[actorCount];
        spawnPositions = new int[actorCount][2];
        statusA = new int[4];
        statusB = new int[4];
        statusC = new int[4];
        playerCount = new int[4];
        statusE = new int[4];
        statusF = new int[4];
        statusG = new int[4];
        enemyCount = new int[4];
        loopIndex = 0;
        
        // The loop runs on loopIndex while i steps beside it; both start at 0 and rise by one, so
        // each of the 14 slots gets an Actor and drawOrder starts as 0, 1, 2 and so on.
        for (int i = 0; loopIndex < actorCount; i++)
        {
            actors[i] = new Actor(initialActorType);
            drawOrder[i] = (byte)i;
            loopIndex++;
        }

        loopIndex = 0;
        for (int j = 0; loopIndex < effectSlots; j++)
        {
            particles[j] = new Actor(initialEffectType);
            loopIndex++;
        }

        // Image arrays start empty; loadImages and loadCashImage must run before any draw method
        // indexes them.
        tileImages = new Image[tileCount];
        carImages = new Image[viperImageTypes][12];
        effectImages = new Image[effectTypes][8];
    }

   
    /**
     * Non-negative random source; callers reduce it with % n to pick a value from 0 to n - 1.
     */
    public final int nextRandom()
    {
        return Math.abs(random.nextInt());
    }

    /**
     * Loads the cash picture once and shares the same Image among tile codes 26 to 36. loadImages
     * writes its own images to codes 30 to 32 and 34 to 36, so for those codes whichever of the
     * two methods runs later decides the picture.
     */
    public final Image loadCashImage()
    {
        try
        {
            tileImages[cashTileIndex] = Image.createImage("/cash.png");
            tileImages[27] = tileImages[cashTileIndex];
            tileImages[28] = tileImages[27];
            tileImages[29] = tileImages[27];
            tileImages[30] = tileImages[27];
            tileImages[31] = tileImages[27];
            tileImages[32] = tileImages[27];
            tileImages[33] = tileImages[27];
            tileImages[34] = tileImages[27];
            tileImages[35] = tileImages[27];
            tileImages[36] = tileImages[27];
        }
        catch(Exception exception)
        {
            // A failed load leaves a null at cash index only, and the null return tells the caller
            // the load failed; aliases already set are kept.
            tileImages[cashTileIndex] = null;
        }
        return tileImages[cashTileIndex];
    }

    /**
     * Loads the tile, car and effect images into their arrays and returns effectImages[0][0]; any
     * failure makes the catch set that entry to null, so a null return means some image failed,
     * while images loaded before the failure stay in place.
     */
    public final Image loadImages()
    {
        try
        {
        	// Code 1 is the most common ground tile, so it shares the road image with code 0.
        	tileImages[0] = Image.createImage("/road1.png");
        	tileImages[1] = tileImages[0];
            tileImages[2] = Image.createImage("/road2.png");
            tileImages[3] = Image.createImage("/road3.png");
            tileImages[4] = Image.createImage("/path1.png");
            tileImages[5] = Image.createImage("/path2.png");
            tileImages[6] = Image.createImage("/path1shad.png");
            tileImages[7] = Image.createImage("/path2shad.png");
            tileImages[8] = Image.createImage("/pathshad.png");
            tileImages[9] = Image.createImage("/pathshad2.png");
            tileImages[11] = Image.createImage("/bin.png");
            tileImages[20] = Image.createImage("/brick3.png");
            tileImages[21] = Image.createImage("/brick2.png");
            tileImages[22] = Image.createImage("/window1.png");
            tileImages[23] = Image.createImage("/window2.png");
            tileImages[32] = Image.createImage("/window-a.png");
            tileImages[34] = Image.createImage("/brick-a.png");
            tileImages[35] = Image.createImage("/window-a.png");
            tileImages[36] = Image.createImage("/roof.png");
            tileImages[38] = Image.createImage("/roofwall.png");
            tileImages[39] = Image.createImage("/roller-door.png");
            tileImages[40] = Image.createImage("/roller-door.png");
            tileImages[24] = Image.createImage("/door2.png");
            tileImages[25] = Image.createImage("/door2.png");
            tileImages[30] = Image.createImage("/roof1.png");
            tileImages[31] = Image.createImage("/roof2.png");
            // Pick-up tiles 102 to 104 sit above 99, so blockedByTerrain treats them as passable
            // while resolveCollisions collects them.
            tileImages[102] = Image.createImage("/clock.png");
            tileImages[103] = Image.createImage("/cash.png");
            tileImages[104] = Image.createImage("/speedup.png");
            carImages[typeViper][0] = Image.createImage("/viperup.png");
            carImages[typeViper][1] = Image.createImage("/viperrightup.png");
            carImages[typeViper][2] = Image.createImage("/viperright.png");
            carImages[typeViper][3] = Image.createImage("/viperrightdown.png");
            carImages[typeViper][4] = Image.createImage("/viperdown.png");
            carImages[typeViper][5] = Image.createImage("/viperleftdown.png");
            carImages[typeViper][6] = Image.createImage("/viperleft.png");
            carImages[typeViper][7] = Image.createImage("/viperleftup.png");
            // Shadow images sit in slots 8 to 11 of the viper row and are shared by all car types;
            // drawActors picks one for each pair of opposite headings.
            carImages[typeViper][8] = Image.createImage("/viperdownshadow.png");
            carImages[typeViper][9] = Image.createImage("/viperleftdownshadow.png");
            carImages[typeViper][10] = Image.createImage("/viperleftshadow.png");
            carImages[typeViper][11] = Image.createImage("/viperrightdownshadow.png");
            carImages[typeAudi][0] = Image.createImage("/audiup.png");
            carImages[typeAudi][1] = Image.createImage("/audirightup.png");
            carImages[typeAudi][2] = Image.createImage("/audiright.png");
            carImages[typeAudi][3] = Image.createImage("/audirightdown.png");
            carImages[typeAudi][4] = Image.createImage("/audidown.png");
            carImages[typeAudi][5] = Image.createImage("/audileftdown.png");
            carImages[typeAudi][6] = Image.createImage("/audileft.png");
            carImages[typeAudi][7] = Image.createImage("/audileftup.png");
            carImages[typeAudi][8] = Image.createImage("/viper.png");
            carImages[typeAudi][9] = Image.createImage("/audi.png");
            // Slot 4 repeats the last smoke frame, so a smoke effect spanning frames 0 to 4 holds
            // the final image twice.
            effectImages[0][0] = Image.createImage("/smoke3.png");
            effectImages[0][1] = Image.createImage("/smoke4.png");
            effectImages[0][2] = Image.createImage("/smoke5.png");
            effectImages[0][3] = Image.createImage("/smoke6.png");
            effectImages[0][4] = Image.createImage("/smoke6.png");
            effectImages[1][0] = Image.createImage("/smoke3.png");
            effectImages[1][1] = Image.createImage("/smoke4.png");
            effectImages[1][2] = Image.createImage("/smoke5.png");
            effectImages[1][3] = Image.createImage("/smoke6.png");
            effectImages[1][4] = Image.createImage("/smoke6.png");
            effectImages[2][0] = Image.createImage("/hud1.png");
            effectImages[2][1] = Image.createImage("/hud2.png");
            effectImages[2][2] = Image.createImage("/hud3.png");
            effectImages[3][0] = Image.createImage("/spark.png");
        }
        catch(Exception exception)
        {
            effectImages[0][0] = null;
        }
        return effectImages[0][0];
    }

   /**
    * Puts the actor in spawnIndex at the start point, stops it, turns it to direction 12, then
    * seeds every slot's trail with its current position so no streak is drawn from old points.
    * With borderSize 15 and borderTop 14 the start is tile (103, 17), pixel (1648, 272).
    */
   final void resetPositions()
    {
    	spawnPositions[spawnIndex][0] = actors[spawnIndex].posX = (borderSize + 8 + 80) * tileSize;
        spawnPositions[spawnIndex][1] = actors[spawnIndex].posY = (borderTop + 3) * tileSize;
        actors[spawnIndex].velocityY = 0;
        actors[spawnIndex].velocityX = 0;
        actors[spawnIndex].frame = 0;
        actors[spawnIndex].stateTimer = 0;
        actors[spawnIndex].stateCount = 0;
        // Direction 12 with a directionStep of 2 gives heading 6, which points towards negative X.
        actors[spawnIndex].direction = 12;
        // Set one past the last actor slot, so the reduced speed cap in stepPhysics matches no
        // actor index.
        playerSlot = actorCount;
        // All slots are seeded, dead ones too, so a slot revived later starts from its last stored
        // position until drawTrails refreshes it.
        for(byte byte0 = 0; byte0 < actorCount; byte0++)
        {
            for(byte byte1 = (byte)(trailLength - 1); byte1 >= 0; byte1--)
            {
                trailPoints[byte0][byte1][0] = actors[byte0].posX + 16;
                trailPoints[byte0][byte1][1] = actors[byte0].posY + 32;
            }

        }

        // Cash resets with each new start; drawHud shows this count times 100.
        actors[playerIndex].cash = 0;
    }

    /**
     * Sets the stats spawnActor copies into the viper and audi models: the viper model gets
     * maxSpeed 18, acceleration 1 and damage 4, the audi model maxSpeed 14, acceleration 1 and
     * damage 6.
     */
    public final void initVehicleStats()
    {
        resetCount = 0;
        vehicleStats[1][0] = 9;
        vehicleStats[1][1] = 1;
        vehicleStats[1][2] = 4;
        vehicleStats[2][0] = 7;
        vehicleStats[2][1] = 1;
        vehicleStats[2][2] = 6;
    }

    /**
     * Builds a fresh level and places the actors. Steps run in order: clear input flags, draw
     * ground and borders, lay building blocks by trackType, scatter pick-ups, clear both pools,
     * then spawn and position the actors; each later step overwrites tiles of the earlier ones.
     */
    public final void newGame()
    {
        borderTop = 0;
        borderSize = 0;
        tick = 0;
        keyBrake = false;
        keyFire = false;
        keyDownAlt = false;
        keyRightAlt = false;
        keyLeftAlt = false;
        keyUpAlt = false;
        keyRight = false;
        keyLeft = false;
        keyDown = false;
        keyUp = false;
        keyPauseB = false;
        keyPauseA = false;
        keyDownBoost = false;
        keyRightBoostAlt = false;
        keyLeftBoostAlt = false;
        keyAccelAlt = false;
        keyRightBoost = false;
        keyLeftBoost = false;
        keyBrakeAlt = false;
        keyAccel = false;
        stuckCounter = 0;
        // Border sizes are set after the early zeroing, so every later step sees 15 and 14.
        borderSize = 15;
        borderTop = 14;
        // random ground, solid border and the row of buildings along the top edge
        for(int i = 0; i < mapSize - 1; i++)
        {
            for(int j = 0; j < mapSize; j++)
            {
                if(nextRandom() % 2 == 1)
                    map[j][i] = 1;
                else
                    map[j][i] = 0;
                // Tiles outside columns 15 to 105 or rows 14 to 106 become code 30, which is
                // solid, closing the playfield.
                if(j < borderSize || i < borderTop || j > mapSize - borderSize || i > mapSize - borderTop)
                    map[j][i] = 30;
                // Rows 7 to 13 across the playfield get wall code 20, with one chance in five of
                // code 22 or 23; the later tests overwrite the lower rows of this band.
                if(i < borderTop && i > borderTop - 8 && j < mapSize - borderSize + 1 && j > borderSize - 1)
                {
                    map[j][i] = 20;
                    if(nextRandom() % 5 == 1)
                        map[j][i] = (byte)(22 + nextRandom() % 2);
                }
                // Rows 12 and 13 get code 21, or half the time 24 or 25.
                if(i < borderTop && i > borderTop - 3 && j < mapSize - borderSize + 1 && j > borderSize - 1)
                {
                    map[j][i] = 21;
                    if(nextRandom() % 2 == 1)
                        map[j][i] = (byte)(24 + nextRandom() % 2);
                }
                // Row 13 ends as code 9, a passable strip along the foot of the top buildings.
                if(i < borderTop && i > borderTop - 2 && j < mapSize - borderSize + 1 && j > borderSize - 1)
                    map[j][i] = 9;
                if(i < borderTop && i > borderTop - 1 && j < mapSize - borderSize + 1 && j > borderSize - 1)
                    map[j][i] = 3;
            }

        }

        // l is the column step and j1 the row step between blocks; every block is 10 tiles wide,
        // so steps under 10 make neighbouring blocks overlap and the later one wins. trackType % 3
        // gives steps 9 and 7 for 0, 7 and 9 for 1, and 10 and 10 for 2.
        int l = 9;
        int j1 = 7;
        int l1 = 0;
        int i2 = 0;
        if(trackType % 3 == 1)
        {
            l = 7;
            j1 = 9;
        }
        if(trackType % 3 == 2)
        {
            l = 10;
            j1 = 10;
        }
        // place 10x10 building blocks; the layout depends on the track type
label0:
        for(int k = 0; k < 90; k += j1)
        {
            // j2 is the column offset of the block and k its row offset, both in tiles from the
            // corner at (borderSize, borderSize).
            int j2 = 0;
            do
            {
                if(j2 >= 90)
                    continue label0;
                // Layout 0 skips every even block row; rows 1, 5 and 9 also skip the first block
                // and rows 3, 7 and 11 the last, leaving gaps that alternate sides. With l = 9 the
                // last block has j2 = 81 > 72, so it is skipped there. Layout 1 applies the same
                // rule with rows and columns swapped.
                if(trackType % 3 == 0 && (k / j1 % 2 == 0 || (k / j1 == 1 || k / j1 == 5 || k / j1 == 9 ? j2 < l : j2 > 90 - l * 2)) || trackType % 3 == 1 && (j2 / l % 2 == 0 || (j2 / l == 1 || j2 / l == 5 || j2 / l == 9 ? k < j1 : k > 90 - j1 * 2)))
                {
                    j2 += l;
                    continue;
                }
                if(trackType % 3 == 2)
                {
                    // Layout 2 builds at only one grid spot in three, and then at a random spot
                    // with column and row chosen from multiples of 10 between 0 and 90.
                    if(nextRandom() % 3 != 1)
                    {
                        j2 += l;
                        continue;
                    }
                    // The loop position is saved here and restored after the block is written, so
                    // the random jump does not disturb the scan.
                    l1 = j2;
                    i2 = k;
                    j2 = nextRandom() % 10 * l;
                    k = nextRandom() % 10 * j1;
                }
                // Two block styles share one shape: a 7 by 7 solid interior in columns and rows 1
                // to 7 ringed by passable path, shadow and road tiles, with a road row along the
                // bottom. The far corner stays in range: 15 + 90 + 9 = 114, under 120.
                if(nextRandom() % 2 == 1)
                {
                    // Top row of path tiles, code 4.
                    map[borderSize + j2][borderSize + k] = 4;
                    map[borderSize + j2 + 1][borderSize + k] = 4;
                    map[borderSize + j2 + 2][borderSize + k] = 4;
                    map[borderSize + j2 + 3][borderSize + k] = 4;
                    map[borderSize + j2 + 4][borderSize + k] = 4;
                    map[borderSize + j2 + 5][borderSize + k] = 4;
                    map[borderSize + j2 + 6][borderSize + k] = 4;
                    map[borderSize + j2 + 7][borderSize + k] = 4;
                    map[borderSize + j2 + 8][borderSize + k] = 4;
                    map[borderSize + j2 + 9][borderSize + k] = 4;
                    map[borderSize + j2][borderSize + k + 1] = 4;
                    byte byte1 = 30;
                    map[borderSize + j2 + 1][borderSize + k + 1] = byte1;
                    byte byte2 = 30;
                    map[borderSize + j2 + 2][borderSize + k + 1] = byte2;
                    byte byte3 = 30;
                    map[borderSize + j2 + 3][borderSize + k + 1] = byte3;
                    byte byte4 = 30;
                    map[borderSize + j2 + 4][borderSize + k + 1] = byte4;
                    byte byte5 = 30;
                    map[borderSize + j2 + 5][borderSize + k + 1] = byte5;
                    byte byte6 = 30;
                    map[borderSize + j2 + 6][borderSize + k + 1] = byte6;
                    byte byte7 = 30;
                    map[borderSize + j2 + 7][borderSize + k + 1] = byte7;
                    map[borderSize + j2 + 8][borderSize + k + 1] = 4;
                    map[borderSize + j2 + 9][borderSize + k + 1] = 4;
                    map[borderSize + j2][borderSize + k + 2] = 4;
                    byte byte8 = 30;
                    map[borderSize + j2 + 1][borderSize + k + 2] = byte8;
                    byte byte9 = 30;
                    map[borderSize + j2 + 2][borderSize + k + 2] = byte9;
                    byte byte10 = 30;
                    map[borderSize + j2 + 3][borderSize + k + 2] = byte10;
                    byte byte11 = 30;
                    map[borderSize + j2 + 4][borderSize + k + 2] = byte11;
                    byte byte12 = 30;
                    map[borderSize + j2 + 5][borderSize + k + 2] = byte12;
                    byte byte13 = 30;
                    map[borderSize + j2 + 6][borderSize + k + 2] = byte13;
                    byte byte14 = 30;
                    map[borderSize + j2 + 7][borderSize + k + 2] = byte14;
                    map[borderSize + j2 + 8][borderSize + k + 2] = 4;
                    map[borderSize + j2 + 9][borderSize + k + 2] = 4;
                    map[borderSize + j2][borderSize + k + 3] = 4;
                    // Rows 1 to 3 are roof codes 30 and 31 and rows 4 to 6 wall codes 20, 22 and
                    // 23, all inside the solid range 20 to 99.
                    byte byte15 = 31;
                    map[borderSize + j2 + 1][borderSize + k + 3] = byte15;
                    byte byte16 = 31;
                    map[borderSize + j2 + 2][borderSize + k + 3] = byte16;
                    byte byte17 = 31;
                    map[borderSize + j2 + 3][borderSize + k + 3] = byte17;
                    byte byte18 = 31;
                    map[borderSize + j2 + 4][borderSize + k + 3] = byte18;
                    byte byte19 = 31;
                    map[borderSize + j2 + 5][borderSize + k + 3] = byte19;
                    byte byte20 = 31;
                    map[borderSize + j2 + 6][borderSize + k + 3] = byte20;
                    byte byte21 = 31;
                    map[borderSize + j2 + 7][borderSize + k + 3] = byte21;
                    map[borderSize + j2 + 8][borderSize + k + 3] = 4;
                    map[borderSize + j2 + 9][borderSize + k + 3] = 4;
                    map[borderSize + j2][borderSize + k + 4] = 4;
                    byte byte22 = 20;
                    map[borderSize + j2 + 1][borderSize + k + 4] = byte22;
                    byte byte23 = 22;
                    map[borderSize + j2 + 2][borderSize + k + 4] = byte23;
                    byte byte24 = 20;
                    map[borderSize + j2 + 3][borderSize + k + 4] = byte24;
                    byte byte25 = 23;
                    map[borderSize + j2 + 4][borderSize + k + 4] = byte25;
                    byte byte26 = 20;
                    map[borderSize + j2 + 5][borderSize + k + 4] = byte26;
                    byte byte27 = 20;
                    map[borderSize + j2 + 6][borderSize + k + 4] = byte27;
                    byte byte28 = 20;
                    map[borderSize + j2 + 7][borderSize + k + 4] = byte28;
                    map[borderSize + j2 + 8][borderSize + k + 4] = 4;
                    map[borderSize + j2 + 9][borderSize + k + 4] = 4;
                    map[borderSize + j2][borderSize + k + 5] = 4;
                    byte byte29 = 20;
                    map[borderSize + j2 + 1][borderSize + k + 5] = byte29;
                    byte byte30 = 23;
                    map[borderSize + j2 + 2][borderSize + k + 5] = byte30;
                    byte byte31 = 23;
                    map[borderSize + j2 + 3][borderSize + k + 5] = byte31;
                    byte byte32 = 20;
                    map[borderSize + j2 + 4][borderSize + k + 5] = byte32;
                    byte byte33 = 22;
                    map[borderSize + j2 + 5][borderSize + k + 5] = byte33;
                    byte byte34 = 20;
                    map[borderSize + j2 + 6][borderSize + k + 5] = byte34;
                    byte byte35 = 23;
                    map[borderSize + j2 + 7][borderSize + k + 5] = byte35;
                    map[borderSize + j2 + 8][borderSize + k + 5] = 4;
                    map[borderSize + j2 + 9][borderSize + k + 5] = 4;
                    map[borderSize + j2][borderSize + k + 6] = 4;
                    byte byte36 = 20;
                    map[borderSize + j2 + 1][borderSize + k + 6] = byte36;
                    byte byte37 = 20;
                    map[borderSize + j2 + 2][borderSize + k + 6] = byte37;
                    byte byte38 = 22;
                    map[borderSize + j2 + 3][borderSize + k + 6] = byte38;
                    byte byte39 = 20;
                    map[borderSize + j2 + 4][borderSize + k + 6] = byte39;
                    byte byte40 = 23;
                    map[borderSize + j2 + 5][borderSize + k + 6] = byte40;
                    byte byte41 = 20;
                    map[borderSize + j2 + 6][borderSize + k + 6] = byte41;
                    byte byte42 = 20;
                    map[borderSize + j2 + 7][borderSize + k + 6] = byte42;
                    // Columns 8 and 9 of rows 6 and 7 take code 8 instead of path.
                    byte byte43 = 8;
                    map[borderSize + j2 + 8][borderSize + k + 6] = byte43;
                    byte byte44 = 8;
                    map[borderSize + j2 + 9][borderSize + k + 6] = byte44;
                    map[borderSize + j2][borderSize + k + 7] = 4;
                    byte byte45 = 21;
                    map[borderSize + j2 + 1][borderSize + k + 7] = byte45;
                    // Each tile of row 7 has an even chance of becoming code 24 or 25 instead of
                    // 21.
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 1][borderSize + k + 7] = (byte)(24 + nextRandom() % 2);
                    byte byte46 = 21;
                    map[borderSize + j2 + 2][borderSize + k + 7] = byte46;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 2][borderSize + k + 7] = (byte)(24 + nextRandom() % 2);
                    byte byte47 = 21;
                    map[borderSize + j2 + 3][borderSize + k + 7] = byte47;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 3][borderSize + k + 7] = (byte)(24 + nextRandom() % 2);
                    byte byte48 = 21;
                    map[borderSize + j2 + 4][borderSize + k + 7] = byte48;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 4][borderSize + k + 7] = (byte)(24 + nextRandom() % 2);
                    byte byte49 = 21;
                    map[borderSize + j2 + 5][borderSize + k + 7] = byte49;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 5][borderSize + k + 7] = (byte)(24 + nextRandom() % 2);
                    byte byte50 = 21;
                    map[borderSize + j2 + 6][borderSize + k + 7] = byte50;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 6][borderSize + k + 7] = (byte)(24 + nextRandom() % 2);
                    byte byte51 = 21;
                    map[borderSize + j2 + 7][borderSize + k + 7] = byte51;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 7][borderSize + k + 7] = (byte)(24 + nextRandom() % 2);
                    byte byte52 = 8;
                    map[borderSize + j2 + 8][borderSize + k + 7] = byte52;
                    byte byte53 = 8;
                    map[borderSize + j2 + 9][borderSize + k + 7] = byte53;
                    // Row 8 is the block's lower edge: code 11 at the left, then 7 and a run of 9,
                    // all passable.
                    byte byte54 = 11;
                    map[borderSize + j2][borderSize + k + 8] = byte54;
                    byte byte55 = 7;
                    map[borderSize + j2 + 1][borderSize + k + 8] = byte55;
                    byte byte56 = 9;
                    map[borderSize + j2 + 2][borderSize + k + 8] = byte56;
                    byte byte57 = 9;
                    map[borderSize + j2 + 3][borderSize + k + 8] = byte57;
                    byte byte58 = 9;
                    map[borderSize + j2 + 4][borderSize + k + 8] = byte58;
                    byte byte59 = 9;
                    map[borderSize + j2 + 5][borderSize + k + 8] = byte59;
                    byte byte60 = 9;
                    map[borderSize + j2 + 6][borderSize + k + 8] = byte60;
                    byte byte61 = 9;
                    map[borderSize + j2 + 7][borderSize + k + 8] = byte61;
                    byte byte62 = 9;
                    map[borderSize + j2 + 8][borderSize + k + 8] = byte62;
                    byte byte63 = 9;
                    map[borderSize + j2 + 9][borderSize + k + 8] = byte63;
                    // Row 9 is road: codes 1, 1, 2 and then 3 to the right edge.
                    byte byte64 = 1;
                    map[borderSize + j2][borderSize + k + 9] = byte64;
                    byte byte65 = 1;
                    map[borderSize + j2 + 1][borderSize + k + 9] = byte65;
                    byte byte66 = 2;
                    map[borderSize + j2 + 2][borderSize + k + 9] = byte66;
                    byte byte67 = 3;
                    map[borderSize + j2 + 3][borderSize + k + 9] = byte67;
                    byte byte68 = 3;
                    map[borderSize + j2 + 4][borderSize + k + 9] = byte68;
                    byte byte69 = 3;
                    map[borderSize + j2 + 5][borderSize + k + 9] = byte69;
                    byte byte70 = 3;
                    map[borderSize + j2 + 6][borderSize + k + 9] = byte70;
                    byte byte71 = 3;
                    map[borderSize + j2 + 7][borderSize + k + 9] = byte71;
                    byte byte72 = 3;
                    map[borderSize + j2 + 8][borderSize + k + 9] = byte72;
                    byte byte73 = 3;
                    map[borderSize + j2 + 9][borderSize + k + 9] = byte73;
                } else
                {
                    // Second style, same layout with roof codes 36 and 38, walls 32, 34 and 35,
                    // and codes 39 or 40 mixed into row 7.
                    map[borderSize + j2][borderSize + k] = 4;
                    map[borderSize + j2 + 1][borderSize + k] = 4;
                    map[borderSize + j2 + 2][borderSize + k] = 4;
                    map[borderSize + j2 + 3][borderSize + k] = 4;
                    map[borderSize + j2 + 4][borderSize + k] = 4;
                    map[borderSize + j2 + 5][borderSize + k] = 4;
                    map[borderSize + j2 + 6][borderSize + k] = 4;
                    map[borderSize + j2 + 7][borderSize + k] = 4;
                    map[borderSize + j2 + 8][borderSize + k] = 4;
                    map[borderSize + j2 + 9][borderSize + k] = 4;
                    map[borderSize + j2][borderSize + k + 1] = 4;
                    byte byte74 = 36;
                    map[borderSize + j2 + 1][borderSize + k + 1] = byte74;
                    byte byte75 = 36;
                    map[borderSize + j2 + 2][borderSize + k + 1] = byte75;
                    byte byte76 = 36;
                    map[borderSize + j2 + 3][borderSize + k + 1] = byte76;
                    byte byte77 = 36;
                    map[borderSize + j2 + 4][borderSize + k + 1] = byte77;
                    byte byte78 = 36;
                    map[borderSize + j2 + 5][borderSize + k + 1] = byte78;
                    byte byte79 = 36;
                    map[borderSize + j2 + 6][borderSize + k + 1] = byte79;
                    byte byte80 = 36;
                    map[borderSize + j2 + 7][borderSize + k + 1] = byte80;
                    map[borderSize + j2 + 8][borderSize + k + 1] = 4;
                    map[borderSize + j2 + 9][borderSize + k + 1] = 4;
                    map[borderSize + j2][borderSize + k + 2] = 4;
                    byte byte81 = 36;
                    map[borderSize + j2 + 1][borderSize + k + 2] = byte81;
                    byte byte82 = 36;
                    map[borderSize + j2 + 2][borderSize + k + 2] = byte82;
                    byte byte83 = 36;
                    map[borderSize + j2 + 3][borderSize + k + 2] = byte83;
                    byte byte84 = 36;
                    map[borderSize + j2 + 4][borderSize + k + 2] = byte84;
                    byte byte85 = 36;
                    map[borderSize + j2 + 5][borderSize + k + 2] = byte85;
                    byte byte86 = 36;
                    map[borderSize + j2 + 6][borderSize + k + 2] = byte86;
                    byte byte87 = 36;
                    map[borderSize + j2 + 7][borderSize + k + 2] = byte87;
                    map[borderSize + j2 + 8][borderSize + k + 2] = 4;
                    map[borderSize + j2 + 9][borderSize + k + 2] = 4;
                    map[borderSize + j2][borderSize + k + 3] = 4;
                    byte byte88 = 38;
                    map[borderSize + j2 + 1][borderSize + k + 3] = byte88;
                    byte byte89 = 38;
                    map[borderSize + j2 + 2][borderSize + k + 3] = byte89;
                    byte byte90 = 38;
                    map[borderSize + j2 + 3][borderSize + k + 3] = byte90;
                    byte byte91 = 38;
                    map[borderSize + j2 + 4][borderSize + k + 3] = byte91;
                    byte byte92 = 38;
                    map[borderSize + j2 + 5][borderSize + k + 3] = byte92;
                    byte byte93 = 38;
                    map[borderSize + j2 + 6][borderSize + k + 3] = byte93;
                    byte byte94 = 38;
                    map[borderSize + j2 + 7][borderSize + k + 3] = byte94;
                    map[borderSize + j2 + 8][borderSize + k + 3] = 4;
                    map[borderSize + j2 + 9][borderSize + k + 3] = 4;
                    map[borderSize + j2][borderSize + k + 4] = 4;
                    byte byte95 = 34;
                    map[borderSize + j2 + 1][borderSize + k + 4] = byte95;
                    byte byte96 = 32;
                    map[borderSize + j2 + 2][borderSize + k + 4] = byte96;
                    byte byte97 = 34;
                    map[borderSize + j2 + 3][borderSize + k + 4] = byte97;
                    byte byte98 = 35;
                    map[borderSize + j2 + 4][borderSize + k + 4] = byte98;
                    byte byte99 = 34;
                    map[borderSize + j2 + 5][borderSize + k + 4] = byte99;
                    byte byte100 = 34;
                    map[borderSize + j2 + 6][borderSize + k + 4] = byte100;
                    byte byte101 = 34;
                    map[borderSize + j2 + 7][borderSize + k + 4] = byte101;
                    map[borderSize + j2 + 8][borderSize + k + 4] = 4;
                    map[borderSize + j2 + 9][borderSize + k + 4] = 4;
                    map[borderSize + j2][borderSize + k + 5] = 4;
                    byte byte102 = 34;
                    map[borderSize + j2 + 1][borderSize + k + 5] = byte102;
                    byte byte103 = 35;
                    map[borderSize + j2 + 2][borderSize + k + 5] = byte103;
                    byte byte104 = 35;
                    map[borderSize + j2 + 3][borderSize + k + 5] = byte104;
                    byte byte105 = 34;
                    map[borderSize + j2 + 4][borderSize + k + 5] = byte105;
                    byte byte106 = 32;
                    map[borderSize + j2 + 5][borderSize + k + 5] = byte106;
                    byte byte107 = 34;
                    map[borderSize + j2 + 6][borderSize + k + 5] = byte107;
                    byte byte108 = 35;
                    map[borderSize + j2 + 7][borderSize + k + 5] = byte108;
                    map[borderSize + j2 + 8][borderSize + k + 5] = 4;
                    map[borderSize + j2 + 9][borderSize + k + 5] = 4;
                    map[borderSize + j2][borderSize + k + 6] = 4;
                    byte byte109 = 34;
                    map[borderSize + j2 + 1][borderSize + k + 6] = byte109;
                    byte byte110 = 34;
                    map[borderSize + j2 + 2][borderSize + k + 6] = byte110;
                    byte byte111 = 34;
                    map[borderSize + j2 + 3][borderSize + k + 6] = byte111;
                    byte byte112 = 34;
                    map[borderSize + j2 + 4][borderSize + k + 6] = byte112;
                    byte byte113 = 34;
                    map[borderSize + j2 + 5][borderSize + k + 6] = byte113;
                    byte byte114 = 34;
                    map[borderSize + j2 + 6][borderSize + k + 6] = byte114;
                    byte byte115 = 34;
                    map[borderSize + j2 + 7][borderSize + k + 6] = byte115;
                    byte byte116 = 8;
                    map[borderSize + j2 + 8][borderSize + k + 6] = byte116;
                    byte byte117 = 8;
                    map[borderSize + j2 + 9][borderSize + k + 6] = byte117;
                    map[borderSize + j2][borderSize + k + 7] = 4;
                    byte byte118 = 34;
                    map[borderSize + j2 + 1][borderSize + k + 7] = byte118;
                    // Each tile of row 7 has an even chance of becoming code 39 or 40 instead of
                    // 34.
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 1][borderSize + k + 7] = (byte)(39 + nextRandom() % 2);
                    byte byte119 = 34;
                    map[borderSize + j2 + 2][borderSize + k + 7] = byte119;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 2][borderSize + k + 7] = (byte)(39 + nextRandom() % 2);
                    byte byte120 = 34;
                    map[borderSize + j2 + 3][borderSize + k + 7] = byte120;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 3][borderSize + k + 7] = (byte)(39 + nextRandom() % 2);
                    byte byte121 = 34;
                    map[borderSize + j2 + 4][borderSize + k + 7] = byte121;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 4][borderSize + k + 7] = (byte)(39 + nextRandom() % 2);
                    byte byte122 = 34;
                    map[borderSize + j2 + 5][borderSize + k + 7] = byte122;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 5][borderSize + k + 7] = (byte)(39 + nextRandom() % 2);
                    byte byte123 = 34;
                    map[borderSize + j2 + 6][borderSize + k + 7] = byte123;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 6][borderSize + k + 7] = (byte)(39 + nextRandom() % 2);
                    byte byte124 = 34;
                    map[borderSize + j2 + 7][borderSize + k + 7] = byte124;
                    if(nextRandom() % 2 == 1)
                        map[borderSize + j2 + 7][borderSize + k + 7] = (byte)(39 + nextRandom() % 2);
                    byte byte125 = 8;
                    map[borderSize + j2 + 8][borderSize + k + 7] = byte125;
                    byte byte126 = 8;
                    map[borderSize + j2 + 9][borderSize + k + 7] = byte126;
                    byte byte127 = 11;
                    map[borderSize + j2][borderSize + k + 8] = byte127;
                    byte byte128 = 7;
                    map[borderSize + j2 + 1][borderSize + k + 8] = byte128;
                    byte byte129 = 9;
                    map[borderSize + j2 + 2][borderSize + k + 8] = byte129;
                    byte byte130 = 9;
                    map[borderSize + j2 + 3][borderSize + k + 8] = byte130;
                    byte byte131 = 9;
                    map[borderSize + j2 + 4][borderSize + k + 8] = byte131;
                    byte byte132 = 9;
                    map[borderSize + j2 + 5][borderSize + k + 8] = byte132;
                    byte byte133 = 9;
                    map[borderSize + j2 + 6][borderSize + k + 8] = byte133;
                    byte byte134 = 9;
                    map[borderSize + j2 + 7][borderSize + k + 8] = byte134;
                    byte byte135 = 9;
                    map[borderSize + j2 + 8][borderSize + k + 8] = byte135;
                    byte byte136 = 9;
                    map[borderSize + j2 + 9][borderSize + k + 8] = byte136;
                    byte byte137 = 1;
                    map[borderSize + j2][borderSize + k + 9] = byte137;
                    byte byte138 = 1;
                    map[borderSize + j2 + 1][borderSize + k + 9] = byte138;
                    byte byte139 = 2;
                    map[borderSize + j2 + 2][borderSize + k + 9] = byte139;
                    byte byte140 = 3;
                    map[borderSize + j2 + 3][borderSize + k + 9] = byte140;
                    byte byte141 = 3;
                    map[borderSize + j2 + 4][borderSize + k + 9] = byte141;
                    byte byte142 = 3;
                    map[borderSize + j2 + 5][borderSize + k + 9] = byte142;
                    byte byte143 = 3;
                    map[borderSize + j2 + 6][borderSize + k + 9] = byte143;
                    byte byte144 = 3;
                    map[borderSize + j2 + 7][borderSize + k + 9] = byte144;
                    byte byte145 = 3;
                    map[borderSize + j2 + 8][borderSize + k + 9] = byte145;
                    byte byte146 = 3;
                    map[borderSize + j2 + 9][borderSize + k + 9] = byte146;
                }
                // Only layout 2 moved j2 and k, so only it needs them restored before stepping on.
                if(trackType % 3 == 2)
                {
                    j2 = l1;
                    k = i2;
                }
                j2 += l;
            } while(true);
        }

        // Each pick-up loop draws random tiles until it finds one with a code below 2, so it keeps
        // looping until enough ground tiles are found.
        boolean flag = false;
        // scatter cash pick-ups on free ground
        for(int j3 = 12 + trackType; j3 > 0;)
        {
            flag = false;
            while(!flag) 
            {
            	// Coordinates cover the whole map, borders included; only the code test decides
            	// where a pick-up can land.
            	int byte148 = nextRandom() % mapSize;
                int byte150 = nextRandom() % mapSize;
                // Code 103 is cash, collected by collectCash; trackType 2 gives 14 of them.
                if(map[byte148][byte150] < 2)
                {
                    map[byte148][byte150] = 103;
                    flag = true;
                    j3--;
                }
            }
        }

        // scatter a few clock or speed-up pick-ups
        for(int k3 = 1 + nextRandom() % 4; k3 > 0;)
        {
            // One to four extra pick-ups, each with an even chance of being a clock (102) or a
            // speed-up (104).
            flag = false;
            while(!flag) 
            {
            	int byte149 = nextRandom() % mapSize;
                int byte151 = nextRandom() % mapSize;
                if(map[byte149][byte151] < 2)
                {
                    if(nextRandom() % 2 == 1)
                        map[byte149][byte151] = 102;
                    else
                        map[byte149][byte151] = 104;
                    flag = true;
                    k3--;
                }
            }
        }

        // Every particle and actor slot is freed so no effect or car from the last level survives.
        for(byte byte152 = 0; byte152 < effectSlots; byte152++)
            particles[byte152].life = 0;

        for(byte byte153 = 0; byte153 < actorCount; byte153++)
            actors[byte153].life = 0;

        // spawnInitialActors clears this life again before it spawns, so the values that count
        // come from spawnActor.
        actors[playerIndex].life = actors[playerIndex].maxLife;
        // Spawning must come before resetPositions, which moves the slot that spawnInitialActors
        // records in spawnIndex.
        spawnInitialActors();
        resetPositions();
    }

    /**
     * Frees every actor slot, then spawns the player and seven others: three of the viper type and
     * model and four of the audi type and model, filling 8 of the 14 slots.
     */
    final void spawnInitialActors()
    {
        for(int i = 0; i < actorCount; i++)
            actors[i].life = 0;

        // All slots are free here, so this call takes slot 0 and records it as spawn, player and
        // camera slot.
        byte spawned = spawnActor((byte)(gridLimit - 1), gridLimit - 1);
        spawnIndex = spawned;
        playerIndex = spawned;
        focusIndex = spawned;
        spawnActor(typeViper, typeViper);
        spawnActor(typeViper, typeViper);
        spawnActor(typeViper, typeViper);
        spawnActor(typeAudi, typeAudi);
        spawnActor(typeAudi, typeAudi);
        spawnActor(typeAudi, typeAudi);
        spawnActor(typeAudi, typeAudi);
    }

    /**
     * Takes the first slot with life 0 and returns its index. It returns actorCount when every
     * slot is taken, and callers must check for that before indexing.
     */
    final byte spawnActor(byte type, int model)
    {
        // byte1 is the slot being tried and j turns 1 once a free spot is found.
        byte byte1 = 0;
        int j = 0;
        Rect rect1 = new Rect();
        do
        {
            // Scans for the first slot with life 0; the bound test comes first so
            // actors[actorCount] is never read.
            if(byte1 >= actorCount || actors[byte1].life == 0)
                break;
            byte1++;
        } while(true);
        if(byte1 == actorCount)
            return byte1;
        // pick random positions until one is free of walls and other actors
        do
        {
            if(j != 0)
                break;
            // Tile column 15 to 104 and row 14 to 105 before scaling to pixels, so the spot lies
            // inside the playfield borders.
            actors[byte1].posX = borderSize + nextRandom() % (mapSize - borderSize * 2);
            actors[byte1].posY = borderTop + nextRandom() % (mapSize - borderTop * 2);
            actors[byte1].posX *= tileSize;
            actors[byte1].posY *= tileSize;
            // 36 by 32 pixels is the box used for the placement test; some types change it further
            // down.
            actors[byte1].width = 36;
            actors[byte1].height = 32;
            actors[byte1].altitude = 0;
            rect1.width = actors[byte1].width;
            rect1.height = actors[byte1].height;
            rect1.x = actors[byte1].posX;
            rect1.y = actors[byte1].posY;
            // Retries until the box touches no solid tile and no live actor. findCollidingActor
            // shrinks rect1 as a side effect, which is harmless because rect1 is rebuilt each try.
            if(blockedByTerrain(rect1, byte1) == 0 && findCollidingActor(rect1, byte1) == 0)
                j = 1;
        } while(true);
        // Both branches set the same values: no animation frames and a delay of 1.
        if(type == typeTrail || type == typeSmallVehicle || type == typeLargeVehicle)
        {
            actors[byte1].frameCount = 0;
            actors[byte1].frameDelay = 1;
        } else
        {
            actors[byte1].frameCount = 0;
            actors[byte1].frameDelay = 1;
        }
        actors[byte1].velocityX = 0;
        actors[byte1].velocityY = 0;
        actors[byte1].throttle = 0;
        actors[byte1].frame = 0;
        actors[byte1].type = type;
        actors[byte1].model = (byte)model;
        actors[byte1].directionStep = 1;
        // Only the viper and audi models get life, acceleration, speed and damage from
        // vehicleStats; any other model keeps the values the slot held before.
        if(model == typeViper)
        {
            actors[byte1].maxLife = 100;
            actors[byte1].life = 100;
            actors[byte1].acceleration = (byte)vehicleStats[1][1];
            actors[byte1].maxSpeed = (byte)(vehicleStats[1][0] * 2);
            actors[byte1].damage = (byte)vehicleStats[1][2];
            actors[byte1].directionStep = 2;
        } else
        if(model == typeAudi)
        {
            actors[byte1].maxLife = 100;
            actors[byte1].life = 100;
            actors[byte1].acceleration = (byte)vehicleStats[2][1];
            actors[byte1].maxSpeed = (byte)(vehicleStats[2][0] * 2);
            actors[byte1].damage = (byte)vehicleStats[2][2];
            actors[byte1].directionStep = 2;
        }
        // Small and large vehicles get five times the life, 500 for either model, and a smaller 28
        // by 20 box.
        if(type == typeSmallVehicle || type == typeLargeVehicle)
        {
            actors[byte1].maxLife *= 5;
            actors[byte1].life = actors[byte1].maxLife;
            actors[byte1].width = 28;
            actors[byte1].height = 20;
        }
        // Direction 1 with directionStep 2 gives heading 0, pointing towards negative Y.
        actors[byte1].direction = 1;
        actors[byte1].friction = 1;
        actors[byte1].driftY = 0;
        // updateAi overwrites this with 5 each time it steers the actor.
        actors[byte1].aggression = (byte)trackType;
        // A trail actor gets an 8 by 8 box and maxSpeed 40; small and large vehicles get 20,
        // replacing the doubled stat.
        if(type == typeTrail)
        {
            actors[byte1].width = 8;
            actors[byte1].height = 8;
            actors[byte1].maxSpeed = 40;
        } else
        if(type == typeSmallVehicle || type == typeLargeVehicle)
            actors[byte1].maxSpeed = 20;
        // Cash actors get maxSpeed 3 and show each frame for 5 ticks.
        if(type == typeCash)
        {
            actors[byte1].maxSpeed = 3;
            actors[byte1].frameDelay = 5;
        }
        // Resets the shared counter that the placement tests may have changed.
        loopIndex = 0;
        return byte1;
    }

    /**
     * Draws the visible tiles around the focus actor, one extra column and row past the screen so
     * partly visible tiles at the edges are filled.
     */
    final void drawMap(Object obj)
    {
        // Tile coordinates of the focus actor; they fit in a byte because the map is only 120
        // tiles wide.
        byte byte0 = (byte)(actors[focusIndex].posX / tileSize);
        byte byte1 = (byte)(actors[focusIndex].posY / tileSize);
        // Sub-tile scroll from 1 to 16 pixels: a focus posX of 1650 lies in tile 103, 2 pixels in,
        // so offsetX is 16 - 2 = 14.
        offsetX = (byte)(tileSize - (actors[focusIndex].posX - byte0 * tileSize));
        offsetY = (byte)(tileSize - (actors[focusIndex].posY - byte1 * tileSize));
        // First visible column, half a screen of tiles left of the focus; a viewWidth of 176 spans
        // 11 tiles, so it starts 5 tiles to the left.
        byte byte2 = (byte)(byte0 - viewWidth / tileSize / 2);
        int j = (byte)(byte1 - viewHeight / tileSize / 2);
        // The timer climbs to 5 and then falls to -1 before turning again.
        if(shakeDirection == 0)
        {
            shakeTimer++;
            if(shakeTimer > 4)
                shakeDirection = 1;
        } else
        {
            shakeTimer--;
            if(shakeTimer < 0)
                shakeDirection = 0;
        }
        for(int k = 0; k < viewHeight / tileSize + 2; k++)
        {
            for(int l = 0; l < viewWidth / tileSize + 2; l++)
            {
                // Reads map[column][row], matching the [x][y] order in which newGame writes it.
                byte byte3 = map[l + byte2][k + j];
                // Anchor 3 is HCENTER plus VCENTER in MIDP, so each tile is centred on its point,
                // which the - tileSize + offset terms allow for.
                drawImage(obj, tileImages[byte3], l * tileSize - tileSize + offsetX, k * tileSize - tileSize + offsetY, 3);
            }

        }
    }
    
    /**
     * obj must be a Graphics; the anchor is passed through unchanged.
     */
    public final void drawImage(Object obj, Image image, int x, int y, int anchor)
    {
        ((Graphics) obj).drawImage(image, x, y, anchor);
    }


    /**
     * Turns the key flags into the player's throttle and direction for this tick; direction runs 0
     * to 15 and wraps at both ends, so with directionStep 2 two ticks of turning change the
     * heading by one of the eight image directions.
     */
    protected final void applyInput(Object obj)
    {
        // Throttle is cleared every tick, so the car only accelerates while a key is held.
        actors[playerIndex].throttle = 0;
        // Each direction key compares direction with its own fixed value before acting, and any
        // key whose test fails sets stuckCounter back to 0.
        if(keyUp || keyUpAlt || keyAccel || keyAccelAlt)
        {
            if(actors[playerIndex].direction == 0)
                stuckCounter++;
            else
                stuckCounter = 0;
            actors[playerIndex].throttle = 1;
        }
        // Turning keys also set throttle to 1, so a car turns only while driving forward.
        if(keyRight || keyRightAlt || keyRightBoost || keyRightBoostAlt)
        {
            if(actors[playerIndex].direction == 2)
                stuckCounter++;
            else
                stuckCounter = 0;
            // One step per tick while held: from 15 it wraps to 0.
            actors[playerIndex].direction++;
            if(actors[playerIndex].direction > 15)
                actors[playerIndex].direction = 0;
            actors[playerIndex].throttle = 1;
        }
        // Down gives throttle -1, which pushes against the heading; a left key handled after it
        // sets the throttle back to 1.
        if(keyDown || keyDownAlt || keyBrakeAlt || keyDownBoost)
        {
            if(actors[playerIndex].direction == 4)
                stuckCounter++;
            else
                stuckCounter = 0;
            actors[playerIndex].throttle = -1;
        }
        if(keyLeft || keyLeftAlt || keyLeftBoost || keyLeftBoostAlt)
        {
            if(actors[playerIndex].direction == 6)
                stuckCounter++;
            else
                stuckCounter = 0;
            // From 0 it wraps to 15.
            actors[playerIndex].direction--;
            if(actors[playerIndex].direction < 0)
                actors[playerIndex].direction = 15;
            actors[playerIndex].throttle = 1;
        }
        // These flags are cleared after each tick, so each press acts for one tick only.
        keyPauseB = false;
        keyPauseA = false;
        keyDownBoost = false;
        keyRightBoostAlt = false;
        keyLeftBoostAlt = false;
        keyRightBoost = false;
        keyLeftBoost = false;
        keyAccelAlt = false;
        keyBrakeAlt = false;
        keyAccel = false;
    }

    /**
     * Advances one actor or particle by one tick. alongX and alongY allow acceleration along X and
     * Y; moveActor clears one to test a single axis. The heading is direction / directionStep: 0
     * is negative Y, 2 positive X, 4 positive Y, 6 negative X, and odd values are the diagonals
     * between them. Any other value adds no thrust.
     */
    protected final void stepPhysics(Actor vehic, byte alongX, byte alongY, int index)
    {
        // Thrust and animation happen only while throttle is nonzero; friction, drift and the
        // vertical hop below run every call.
        if(vehic.throttle != 0)
        {
            // The frame counter wraps at frameCount * frameDelay; a frameCount of 0 resets it to 0
            // every call, giving a still image.
            vehic.frame++;
            if(vehic.frame >= vehic.frameCount * vehic.frameDelay)
                vehic.frame = 0;
            // Each axis gains acceleration * throttle in the heading's sign; a throttle of -1
            // reverses both, so a car facing right with acceleration 1 loses 1 from velocityX per
            // call.
            switch(vehic.direction / vehic.directionStep)
            {
            case 0:
                if(alongY == 1)
                    vehic.velocityY -= vehic.acceleration * vehic.throttle;
                break;

            case 1:
                if(alongX == 1)
                    vehic.velocityX += vehic.acceleration * vehic.throttle;
                if(alongY == 1)
                    vehic.velocityY -= vehic.acceleration * vehic.throttle;
                break;

            case 2:
                if(alongX == 1)
                    vehic.velocityX += vehic.acceleration * vehic.throttle;
                break;

            case 3:
                if(alongX == 1)
                    vehic.velocityX += vehic.acceleration * vehic.throttle;
                if(alongY == 1)
                    vehic.velocityY += vehic.acceleration * vehic.throttle;
                break;

            case 4:
                if(alongY == 1)
                    vehic.velocityY += vehic.acceleration * vehic.throttle;
                break;

            case 5:
                if(alongX == 1)
                    vehic.velocityX -= vehic.acceleration * vehic.throttle;
                if(alongY == 1)
                    vehic.velocityY += vehic.acceleration * vehic.throttle;
                break;

            case 6:
                if(alongX == 1)
                    vehic.velocityX -= vehic.acceleration * vehic.throttle;
                break;

            case 7:
                if(alongX == 1)
                    vehic.velocityX -= vehic.acceleration * vehic.throttle;
                if(alongY == 1)
                    vehic.velocityY -= vehic.acceleration * vehic.throttle;
                break;
            }
            // Only the viper and audi models have their speed capped, each axis separately: a
            // model with maxSpeed 18 is held within -18 and 18 on X and on Y, or -16 and 16 when
            // index equals playerSlot.
            if(vehic.model == typeViper || vehic.model == typeAudi)
            {
                byte byte2;
                if(index == playerSlot)
                    byte2 = (byte)(vehic.maxSpeed - 2);
                else
                    byte2 = vehic.maxSpeed;
                if(vehic.velocityX > byte2)
                    vehic.velocityX = byte2;
                if(vehic.velocityY > byte2)
                    vehic.velocityY = byte2;
                if(vehic.velocityX < -byte2)
                    vehic.velocityX = (byte)-byte2;
                if(vehic.velocityY < -byte2)
                    vehic.velocityY = (byte)-byte2;
            }
        }
        // Friction acts every other tick and stops at 0 instead of crossing it, so with friction 1
        // a car at speed 6 on one axis needs 12 ticks to stop; particles from allocateEffect have
        // friction 0 and keep their speed.
        if(tick % 2 == 0)
        {
            if(vehic.velocityX > 0)
            {
                vehic.velocityX -= vehic.friction;
                if(vehic.velocityX < 0)
                    vehic.velocityX = 0;
            }
            if(vehic.velocityX < 0)
            {
                vehic.velocityX += vehic.friction;
                if(vehic.velocityX > 0)
                    vehic.velocityX = 0;
            }
            if(vehic.velocityY > 0)
            {
                vehic.velocityY -= vehic.friction;
                if(vehic.velocityY < 0)
                    vehic.velocityY = 0;
            }
            if(vehic.velocityY < 0)
            {
                vehic.velocityY += vehic.friction;
                if(vehic.velocityY > 0)
                    vehic.velocityY = 0;
            }
        }
        // driftY is added every call, unscaled: debris gets 2, which beats its thrust of 1 towards
        // negative Y, so sparks rise and then fall.
        vehic.velocityY += vehic.driftY;
        // A simple hop: velocityZ drops by 1 each call and altitude follows it until it reaches
        // the ground, where both are set to 0.
        vehic.velocityZ--;
        vehic.posX += vehic.velocityX;
        vehic.posY += vehic.velocityY;
        vehic.altitude += vehic.velocityZ;
        if(vehic.altitude <= 0)
        {
            vehic.velocityZ = 0;
            vehic.altitude = 0;
        }
    }

    /**
     * Steers a non-player actor that still has at least crashThreshold life: with chance
     * aggression / 40, here 5 / 40 or one in eight per tick, it picks a point beside the focus
     * actor and turns one direction step towards it; the throttle is then set to 1 whether it
     * turned or not.
     */
    final void updateAi(byte byte0)
    {
        if(actors[byte0].life >= crashThreshold)
        {
            byte byte1 = actors[byte0].direction;
            // The value spawnActor copied from trackType is overwritten here, so every actor uses
            // the same chance.
            actors[byte0].aggression = 5;
            if(nextRandom() % 40 < actors[byte0].aggression)
            {
                actors[byte0].direction = 0;
                // The target sits height + 4 pixels above or below the focus actor, on the side
                // where this actor is, and width + 4 pixels to its right when the focus direction
                // is below 8, otherwise to its left.
                int k = actors[focusIndex].posX;
                int l = actors[focusIndex].posY;
                int i1;
                if(actors[focusIndex].posY > actors[byte0].posY)
                    i1 = l + (actors[focusIndex].height + 4);
                else
                    i1 = l - (actors[focusIndex].height + 4);
                int j1;
                if(actors[focusIndex].direction < 8)
                    j1 = k + (actors[focusIndex].width + 4);
                else
                    j1 = k - (actors[focusIndex].width + 4);
                // Diagonal headings by quadrant: an actor left of and above the target takes
                // heading 3, towards positive X and positive Y.
                if(actors[byte0].posX < j1 && actors[byte0].posY < i1)
                    actors[byte0].direction = 3;
                if(actors[byte0].posX > j1 && actors[byte0].posY < i1)
                    actors[byte0].direction = 5;
                if(actors[byte0].posX < j1 && actors[byte0].posY > i1)
                    actors[byte0].direction = 1;
                if(actors[byte0].posX > j1 && actors[byte0].posY > i1)
                    actors[byte0].direction = 7;
                // Heading 0 here means no diagonal matched because the actor lines up with the
                // target on one axis; X picks 2 or 6 first and a Y difference then overrides it
                // with 4 or 0.
                if(actors[byte0].direction == 0)
                {
                    if(actors[byte0].posX < j1)
                        actors[byte0].direction = 2;
                    if(actors[byte0].posX > j1)
                        actors[byte0].direction = 6;
                    if(actors[byte0].posY < i1)
                        actors[byte0].direction = 4;
                    if(actors[byte0].posY > i1)
                        actors[byte0].direction = 0;
                }
                // Heading times 2 gives the target in direction units, matching a directionStep of
                // 2.
                actors[byte0].direction *= 2;
                // turn one step at a time towards the target direction
                if(actors[byte0].direction > byte1)
                {
                    // These tests turn across the 15 to 0 seam the short way: from 2 towards a
                    // target of 14 the result is 1, not 3. The result is then held within 0 to 15
                    // instead of wrapped.
                    if(byte1 < 4 && actors[byte0].direction > 12)
                        actors[byte0].direction = (byte)(byte1 - 1);
                    else
                        actors[byte0].direction = (byte)(byte1 + 1);
                } else
                if(byte1 > 12 && actors[byte0].direction < 4)
                    actors[byte0].direction = (byte)(byte1 + 1);
                else
                if(actors[byte0].direction < byte1)
                    actors[byte0].direction = (byte)(byte1 - 1);
                if(actors[byte0].direction > 15)
                    actors[byte0].direction = 15;
                if(actors[byte0].direction < 0)
                    actors[byte0].direction = 0;
            }
            // A healthy actor drives every tick, even when it kept its old direction.
            actors[byte0].throttle = 1;
        }
    }

    /**
     * Starts a particle and returns its slot, or effectSlots when the pool is full. Parameters in
     * order: type, x, y, velocityX, velocityY, driftY, life, acceleration, maxSpeed, frameCount,
     * frameDelay; each value is cast to a byte, so it must fit in -128 to 127.
     */
    final int spawnDebris(int i, int j, int k, int l, int i1, 
            int j1, int k1, int l1, int i2, int j2, int k2)
    {
        int l2;
        // allocateEffect gives direction 0 and throttle 1, so every particle thrusts towards
        // negative Y by its acceleration per call.
        if((l2 = allocateEffect(j, k, 0, (byte)i, (byte)l1)) < effectSlots)
        {
            particles[l2].type = (byte)i;
            particles[l2].velocityX = (byte)l;
            particles[l2].velocityY = (byte)i1;
            particles[l2].driftY = (byte)j1;
            particles[l2].life = (byte)k1;
            particles[l2].acceleration = (byte)l1;
            particles[l2].maxSpeed = (byte)i2;
            particles[l2].frameCount = (byte)j2;
            particles[l2].frameDelay = (byte)k2;
        }
        // Callers in this code ignore the returned slot; a full pool just drops the effect.
        return l2;
    }

    /**
     * Moves one actor for one tick with wall sliding, then handles bumps with other actors and
     * pick-ups. The first stepPhysics calls are trial moves whose results are thrown away; only
     * the final call keeps its result.
     */
    final void moveActor(byte byte0)
    {
        Rect rect1 = new Rect();
        // The starting position, velocity and frame are saved so each trial can start again from
        // the same state.
        int i = actors[byte0].posX;
        int j = actors[byte0].posY;
        byte byte1 = actors[byte0].velocityX;
        byte byte2 = actors[byte0].velocityY;
        int k = actors[byte0].frame;
        actors[byte0].canMoveX = 1;
        actors[byte0].canMoveY = 1;
        // try the full move, then only vertical, then only horizontal
        stepPhysics(actors[byte0], (byte)1, (byte)1, byte0);
        // Velocity after the full trial; the hop height and the player's push use it.
        byte byte3 = actors[byte0].velocityX;
        byte byte4 = actors[byte0].velocityY;
        rect1.width = actors[byte0].width;
        rect1.height = actors[byte0].height;
        rect1.x = actors[byte0].posX;
        rect1.y = actors[byte0].posY;
        // Trial order is full move, then Y alone with X velocity zeroed, then X alone with Y
        // velocity zeroed; canMoveX and canMoveY record which axes are blocked.
        if(blockedByTerrain(rect1, byte0) != 0)
        {
            actors[byte0].posX = i;
            actors[byte0].posY = j;
            actors[byte0].velocityX = 0;
            // Only X velocity is zeroed, so this trial moves along Y alone.
            actors[byte0].velocityY = byte2;
            actors[byte0].frame = k;
            stepPhysics(actors[byte0], (byte)0, (byte)1, byte0);
            rect1.width = actors[byte0].width;
            rect1.height = actors[byte0].height;
            rect1.x = actors[byte0].posX;
            rect1.y = actors[byte0].posY;
            // When moving along Y also hits a wall, Y is marked blocked and X is tried alone.
            if(blockedByTerrain(rect1, byte0) != 0)
            {
                actors[byte0].canMoveY = 0;
                actors[byte0].posX = i;
                actors[byte0].posY = j;
                actors[byte0].velocityX = byte1;
                actors[byte0].velocityY = 0;
                actors[byte0].frame = k;
                stepPhysics(actors[byte0], (byte)1, (byte)0, byte0);
                rect1.width = actors[byte0].width;
                rect1.height = actors[byte0].height;
                rect1.x = actors[byte0].posX;
                rect1.y = actors[byte0].posY;
                // If even X alone is blocked, both axes end up marked as blocked.
                if(blockedByTerrain(rect1, byte0) != 0)
                    actors[byte0].canMoveX = 0;
            } else
            {
                // Y alone works, so only X is marked blocked and the car slides along the wall in
                // Y.
                actors[byte0].canMoveX = 0;
            }
        }
        // Restore before the real move so the final step starts from the saved state, not from a
        // trial position.
        actors[byte0].posX = i;
        actors[byte0].posY = j;
        actors[byte0].velocityX = byte1;
        actors[byte0].velocityY = byte2;
        actors[byte0].frame = k;
        if(actors[byte0].canMoveX == 0)
        {
            // A blocked axis bounces back at half speed: velocityX 12 becomes -6. A car on the
            // ground also hops: (2 + |v|) >> 2 uses the faster trial axis, so a trial speed of 10
            // gives velocityZ 3.
            actors[byte0].velocityX = (byte)(-byte1 / 2);
            if(actors[byte0].altitude == 0)
                if(Math.abs(byte1) > Math.abs(byte2))
                    actors[byte0].velocityZ = (byte)(2 + Math.abs(byte3) >> 2);
                else
                    actors[byte0].velocityZ = (byte)(2 + Math.abs(byte4) >> 2);
        }
        if(actors[byte0].canMoveY == 0)
        {
            actors[byte0].velocityY = (byte)(-byte2 / 2);
            if(actors[byte0].altitude == 0)
                if(Math.abs(byte1) > Math.abs(byte2))
                    actors[byte0].velocityZ = (byte)(2 + Math.abs(byte3) >> 2);
                else
                    actors[byte0].velocityZ = (byte)(2 + Math.abs(byte4) >> 2);
        }
        // The canMove flags only stop thrust on a blocked axis; the bounce velocity still moves
        // the car in the final step.
        stepPhysics(actors[byte0], actors[byte0].canMoveX, actors[byte0].canMoveY, byte0);
        byte byte5;
        // rect1 still holds the box from the last trial move; findCollidingActor returns the hit
        // slot plus 1, so 0 means no hit.
        if((byte5 = findCollidingActor(rect1, byte0)) != 0)
        {
            actors[byte0].posX = i;
            actors[byte0].posY = j;
            byte byte6;
            // The hit actor takes this actor's starting velocity: a third of it when the hit actor
            // is the player, all of it otherwise.
            if((byte6 = (byte)(byte5 - 1)) == playerIndex)
            {
                actors[byte6].velocityX += byte1 / 3;
                actors[byte6].velocityY += byte2 / 3;
            } else
            {
                actors[byte6].velocityX += byte1;
                actors[byte6].velocityY += byte2;
            }
            // When the player rams, the other actor also gets the player's trial velocity plus an
            // extra push that grows as the player slows: for a trial speed of 1 on an axis the
            // loop adds 3 + 2 + 1 = 6, for 0 it adds 10, and from 4 up it adds nothing.
            if(byte0 == playerIndex)
            {
                int l;
                if(byte3 < 0)
                    l = -1;
                else
                    l = 1;
                int j2;
                if(byte4 < 0)
                    j2 = -1;
                else
                    j2 = 1;
                actors[byte6].velocityX += byte3;
                actors[byte6].velocityY += byte4;
                for(int i3 = 0; i3 < 5; i3++)
                    if(Math.abs(byte3) < i3)
                        actors[byte6].velocityX += (5 - i3) * l;

                for(int j3 = 0; j3 < 5; j3++)
                    if(Math.abs(byte4) < j3)
                        actors[byte6].velocityY += (5 - j3) * j2;

            }
            // The mover is nudged 3 pixels away on each axis where the two boxes, measured by
            // their positions and half sizes, still overlap.
            if(Math.abs(actors[byte0].posX - actors[byte6].posX) - (actors[byte0].width / 2 + actors[byte6].width / 2) < 0)
                if(actors[byte0].posX < actors[byte6].posX)
                    actors[byte0].posX -= 3;
                else
                    actors[byte0].posX += 3;
            if(Math.abs(actors[byte0].posY - actors[byte6].posY) - (actors[byte0].height / 2 + actors[byte6].height / 2) < 0)
                if(actors[byte0].posY < actors[byte6].posY)
                    actors[byte0].posY -= 3;
                else
                    actors[byte0].posY += 3;
            // The box is rebuilt from the nudged position, and a nudge into a wall is undone back
            // to the start position.
            rect1.width = actors[byte0].width;
            rect1.height = actors[byte0].height;
            rect1.x = actors[byte0].posX;
            rect1.y = actors[byte0].posY;
            if(blockedByTerrain(rect1, byte0) != 0)
            {
                actors[byte0].posX = i;
                actors[byte0].posY = j;
            }
            // A bump on the ground also makes this actor hop, sized by the player's faster axis as
            // above.
            if(actors[byte0].altitude == 0)
            {
                if(Math.abs(actors[playerIndex].velocityX) > Math.abs(actors[playerIndex].velocityY))
                    actors[byte0].velocityZ = (byte)(2 + Math.abs(actors[playerIndex].velocityX) >> 2);
                else
                    actors[byte0].velocityZ = (byte)(2 + Math.abs(actors[playerIndex].velocityY) >> 2);
            }
            // The mover bounces back at half its starting speed, then throws one spark per unit of
            // the new speed: starting velocity (8, -4) becomes (-4, 2) and gives 6 sparks.
            actors[byte0].velocityX = (byte)(-byte1 / 2);
            actors[byte0].velocityY = (byte)(-byte2 / 2);
            for(int k3 = 0; k3 < Math.abs(actors[byte0].velocityX) + Math.abs(actors[byte0].velocityY); k3++)
                spawnDebris(3, actors[byte0].posX, actors[byte0].posY, nextRandom() % 8 - 4, -4 - nextRandom() % 4, 2, 8, 1, 16, 0, 30);

        }
        // rect1 is the box shrunk by findCollidingActor when no actor was hit, or the one rebuilt
        // after the nudge.
        resolveCollisions(rect1, byte0);
    }

    /**
     * One world tick for the actors: input first so the player's throttle and direction are set
     * before moving, then every live actor moves, the others are steered, and exhaust smoke is
     * emitted.
     */
    final void updateActors(Object obj)
    {
        applyInput(obj);
        for(int i = 0; i < actorCount; i++)
            if(actors[i].life > 0)
            {
                // cooldown only counts down here; it stops at 0.
                if(actors[i].cooldown > 0)
                    actors[i].cooldown--;
                moveActor((byte)i);
                // updateAi runs after the move, so a new direction or throttle takes effect on the
                // next tick.
                if(i != playerIndex)
                    updateAi((byte)i);
                // exhaust smoke only for actors near the screen
                if(actors[i].posX > actors[playerIndex].posX - viewWidth / 2 - tileSize && actors[i].posX < actors[playerIndex].posX + viewWidth / 2 + tileSize && actors[i].posY > actors[playerIndex].posY - viewHeight / 2 - tileSize && actors[i].posY < actors[playerIndex].posY + viewHeight / 2 + tileSize)
                {
                    // Each heading puts the smoke at its own point behind the car with 0 or 1
                    // pixel of jitter. The smoke particle has life 7, no speed or thrust, and
                    // frames 0 to 11 at 3 ticks each, so over its life it shows images 0 to 2 of
                    // the smoke row.
                    if(actors[i].direction / actors[i].directionStep == 0)
                        spawnDebris(0, actors[i].posX + nextRandom() % 2 + 12, actors[i].posY + nextRandom() % 2 + 24, 0, 0, 0, 7, 0, 3, 4, 3);
                    if(actors[i].direction / actors[i].directionStep == 1)
                        spawnDebris(0, actors[i].posX + nextRandom() % 2 - 2, actors[i].posY + nextRandom() % 2 + 22, 0, 0, 0, 7, 0, 3, 4, 3);
                    if(actors[i].direction / actors[i].directionStep == 2)
                        spawnDebris(0, actors[i].posX + nextRandom() % 2 - 6, actors[i].posY + nextRandom() % 2 + 10, 0, 0, 0, 7, 0, 3, 4, 3);
                    if(actors[i].direction / actors[i].directionStep == 3)
                        spawnDebris(0, actors[i].posX + nextRandom() % 2 - 1, actors[i].posY + nextRandom() % 2 - 1, 0, 0, 0, 7, 0, 3, 4, 3);
                    if(actors[i].direction / actors[i].directionStep == 4)
                        spawnDebris(0, actors[i].posX + nextRandom() % 2 + 4, actors[i].posY + nextRandom() % 2 - 4, 0, 0, 0, 7, 0, 3, 4, 3);
                    if(actors[i].direction / actors[i].directionStep == 5)
                        spawnDebris(0, actors[i].posX + nextRandom() % 2 + 18, actors[i].posY + nextRandom() % 2 - 3, 0, 0, 0, 7, 0, 3, 4, 3);
                    if(actors[i].direction / actors[i].directionStep == 6)
                        spawnDebris(0, actors[i].posX + nextRandom() % 2 + 28, actors[i].posY + nextRandom() % 2 + 2, 0, 0, 0, 7, 0, 3, 4, 3);
                    if(actors[i].direction / actors[i].directionStep == 7)
                        spawnDebris(0, actors[i].posX + nextRandom() % 2 + 22, actors[i].posY + nextRandom() % 2 + 16, 0, 0, 0, 7, 0, 3, 4, 3);
                }
            }

    }

    /**
     * Acts only on an actor with life 0 or less. It revives the actor at 1 and adds one to the
     * total in [0] and to slot countIndex: in playerCount for the audi model, in enemyCount
     * otherwise.
     */
    final void countActor(byte byte0, int i, int j)
    {
        if(actors[byte0].life <= 0)
        {
            actors[byte0].life = 1;
            if(actors[byte0].model == typeAudi)
            {
                playerCount[0]++;
                playerCount[countIndex]++;
            } else
            {
                enemyCount[0]++;
                enemyCount[countIndex]++;
            }
        }
        if(actors[byte0].life <= 0 && byte0 != playerIndex)
            actors[byte0].life = 0;
    }

    /**
     * Ages and moves every live particle; life is cut before the step, so a particle with life 1
     * still makes its final move.
     */
    final void updateEffects(Object obj)
    {
        for(byte byte0 = 0; byte0 < effectSlots; byte0++)
            if(particles[byte0].life != 0)
            {
                particles[byte0].life--;
                stepPhysics(particles[byte0], (byte)1, (byte)1, byte0);
                // Checks the frame wrap again; stepPhysics already wraps it, but only while
                // throttle is nonzero.
                if(particles[byte0].frame >= particles[byte0].frameCount * particles[byte0].frameDelay)
                    particles[byte0].frame = 0;
            }

    }

    /**
     * Draws each live particle centred at its screen position.
     */
    final void drawEffects(Object obj)
    {
        for(byte byte0 = 0; byte0 < effectSlots; byte0++)
        {
            if(particles[byte0].life > 0)
            {
                int i = particles[byte0].posX;
                int j = particles[byte0].posY;
                // World to screen: x - focus x + 80 for a viewWidth of 176; the extra 5 pixels on
                // Y moves effects down.
                int k = i - actors[focusIndex].posX + viewWidth / tileSize / 2 * tileSize;
                int l = j - actors[focusIndex].posY + viewHeight / tileSize / 2 * tileSize + 5;
                // Only positions left of or above the screen are skipped; drawing past the right
                // or bottom edge is left to clipping.
                if(k > 0 && l > 0 && particles[byte0].life > 0)
                    drawImage(obj, effectImages[particles[byte0].type][particles[byte0].frame / particles[byte0].frameDelay], k, l, 3);
            }
        }
    }

    /**
     * Marks actors that are off the screen with a dot at the nearest edge. The player is always
     * processed, but gets an arrow only when its position is clamped to an edge.
     */
    final void drawMarkers(Object obj)
    {
        // Runs from the last slot down to 0 on the shared loopIndex.
        loopIndex = actorCount - 1;
        do
        {
            if(loopIndex < 0)
                break;
            // Cash actors never get a marker.
            if(actors[loopIndex].life > 0 && actors[loopIndex].type != typeCash)
            {
                int i = actors[loopIndex].posX;
                int j = actors[loopIndex].posY;
                int k = i - actors[focusIndex].posX + viewWidth / tileSize / 2 * tileSize;
                int l = j - actors[focusIndex].posY + viewHeight / tileSize / 2 * tileSize;
                // off-screen actors are shown as markers clamped to the screen edge
                if(k < 0 || l < 0 || k > viewWidth || l > viewHeight - 12 || loopIndex == playerIndex)
                {
                    // Clamped spots are fixed: 5 pixels in from the left or top, viewWidth - 10 on
                    // the right, and viewHeight - 22 at the bottom, which keeps marks above the
                    // 12-pixel HUD band.
                    if(k < 0)
                        k = 5;
                    if(k > viewWidth)
                        k = viewWidth - 10;
                    if(l < 0)
                        l = 5;
                    if(l > viewHeight - 12)
                        l = viewHeight - 12 - 10;
                    int i1;
                    // Marker size shrinks with distance: i1 = 8 - (|dx| + |dy|) / 64, at least 0,
                    // and the square is 2 + i1 / 2 pixels. A distance of 100 gives 5 pixels and
                    // 512 or more gives 2.
                    if((i1 = 8 - (Math.abs(actors[focusIndex].posX - actors[loopIndex].posX) + Math.abs(actors[focusIndex].posY - actors[loopIndex].posY)) / 64) < 0)
                        i1 = 0;
                    // The player's arrow is picked from the clamped edge, checked in the order
                    // left, right, top, bottom.
                    if(loopIndex == playerIndex)
                    {
                        if(k == 5)
                            drawImage(obj, arrowRightImage, k, l, 3);
                        else
                        if(k == viewWidth - 10)
                            drawImage(obj, arrowLeftImage, k, l, 3);
                        else
                        if(l == 5)
                            drawImage(obj, topEdgeImage, k, l, 3);
                        else
                        if(l == viewHeight - 12 - 10)
                            drawImage(obj, bottomEdgeImage, k, l, 3);
                    } else
                    {
                        // 8947848 is 0x888888, grey for the audi model; 16737894 is 0xFF6666,
                        // light red for others.
                        if(actors[loopIndex].model == typeAudi)
                            ((Graphics) obj).setColor(8947848);
                        else
                            ((Graphics) obj).setColor(16737894);
                        ((Graphics) obj).fillRect(k, l, 2 + i1 / 2, 2 + i1 / 2);
                    }
                }
            }
            // The loop ends when loopIndex passes below 0 at the top of the next pass.
            loopIndex--;
        } while(true);
    }

    /**
     * Draws the newest two segments of each live actor's trail, darker for older segments, then
     * shifts the history while the actor moves.
     */
    final void drawTrails(Object obj)
    {
        // 0x080808 is subtracted from each colour channel per segment: 0x5d5d5d gives 0x555555 for
        // the first segment and 0x4d4d4d for the second.
        int i = 526344;
        for(int j = 0; j < actorCount; j++)
            if(actors[j].life > 0)
            {
                int k = 0x5d5d5d;
                // With trailLength 6 this starts at point 1, so segments run from point 1 to point
                // 0 and from point 0 to the current position.
                for(byte byte0 = (byte)(trailLength - 5); byte0 >= 0; byte0--)
                {
                    int l = trailPoints[j][byte0][0];
                    int i1 = trailPoints[j][byte0][1];
                    int j1 = l - actors[focusIndex].posX + viewWidth / tileSize / 2 * tileSize - actors[j].width / 2;
                    int k1 = i1 - actors[focusIndex].posY + viewHeight / tileSize / 2 * tileSize - actors[j].height;
                    int l1 = j1;
                    int i2 = k1;
                    // Point 0 joins to the live position plus (16, 32), the same offset the
                    // history is stored with.
                    if(byte0 == 0)
                    {
                        l = actors[j].posX;
                        i1 = actors[j].posY;
                        l += 16;
                        i1 += 32;
                    } else
                    {
                        l = trailPoints[j][byte0 - 1][0];
                        i1 = trailPoints[j][byte0 - 1][1];
                    }
                    // Both ends are mapped to the screen with the same centring and the actor's
                    // half width and height, so a segment lines up with the car.
                    j1 = l - actors[focusIndex].posX + viewWidth / tileSize / 2 * tileSize - actors[j].width / 2;
                    k1 = i1 - actors[focusIndex].posY + viewHeight / tileSize / 2 * tileSize - actors[j].height;
                    k -= i;
                    Graphics g = (Graphics) obj;
                    g.setColor(k);
                    // A segment is drawn only when its newer end lies within 20 pixels of the
                    // screen.
                    if(j1 > -20 && j1 < viewWidth + 20 && k1 > -20 && k1 < viewHeight + 20)
                        if(actors[j].type == typeTrail)
                        {
                            g.drawLine(j1 + 1, k1 + 1, l1 + 1, i2 + 1);
                        } else
                        {
                            // Other actors get five lines in a plus pattern, shifted 5 pixels
                            // right and 16 down, for a thicker mark; translate is undone right
                            // after so later drawing is not shifted.
                            g.translate(5, 0);
                            // The terms come to j1 + 5 and k1 + 16, with one line on each side of
                            // it.
                            g.drawLine((11 + j1) - 6, (6 + k1) - -10, (11 + l1) - 6, (6 + i2) - -10);
                            g.drawLine((11 + j1) - 6 + 1, (6 + k1) - -10, (11 + l1) - 6 + 1, (6 + i2) - -10);

                            g.drawLine((11 + j1) - 6, (6 + k1) - -10 + 1, (11 + l1) - 6, (6 + i2) - -10 + 1);
                            g.drawLine((11 + j1) - 6 - 1, (6 + k1) - -10, (11 + l1) - 6 - 1, (6 + i2) - -10);
                            g.drawLine((11 + j1) - 6, (6 + k1) - -10 - 1, (11 + l1) - 6, (6 + i2) - -10 - 1);
                            // Trail actors above get a single line one pixel off.
                            g.translate(-5, 0);
                        }
                }

                // shift the trail history while the actor is moving
                for(byte byte1 = (byte)(trailLength - 1); byte1 >= 0; byte1--)
                    if((Math.abs(actors[j].velocityX) > 1 || Math.abs(actors[j].velocityY) > 1) && tick % 2 == 0)
                        if(byte1 == 0)
                        {
                            int l2 = actors[j].posX;
                            int i3 = actors[j].posY;
                            l2 += 16;
                            i3 += 32;
                            trailPoints[j][byte1][0] = l2;
                            trailPoints[j][byte1][1] = i3;
                        } else
                        {
                            trailPoints[j][byte1][0] = trailPoints[j][byte1 - 1][0];
                            trailPoints[j][byte1][1] = trailPoints[j][byte1 - 1][1];
                        }

            }

    }

    /**
     * Sorts the draw order by screen depth, then draws each live actor's shadow and body.
     */
    final void drawActors(Object obj)
    {
        boolean flag = true;
        // sort actors by screen depth before drawing
        do
        {
            if(!flag)
                break;
            flag = false;
            // Bubble sort on posY - altitude, lowest first, so actors lower on screen are drawn
            // later and appear in front; dead slots are sorted too but skipped when drawing.
            for(int j = 0; j < actorCount - 1; j++)
                if(actors[drawOrder[j]].posY - actors[drawOrder[j]].altitude > actors[drawOrder[j + 1]].posY - actors[drawOrder[j + 1]].altitude)
                {
                    byte byte0 = drawOrder[j];
                    drawOrder[j] = drawOrder[j + 1];
                    drawOrder[j + 1] = byte0;
                    flag = true;
                }

        } while(true);
        // Drawing uses the order just sorted.
        for(byte byte1 = 0; byte1 < actorCount; byte1++)
            if(actors[drawOrder[byte1]].life > 0)
            {
                int k = actors[drawOrder[byte1]].posX;
                int l = actors[drawOrder[byte1]].posY;
                // Screen position of the actor's top-left, then fixed offsets of 16 and 24 and a
                // per-heading nudge so each turned sprite sits over the same spot.
                int i1 = k - actors[focusIndex].posX + viewWidth / tileSize / 2 * tileSize - actors[drawOrder[byte1]].width / 2;
                int j1 = l - actors[focusIndex].posY + viewHeight / tileSize / 2 * tileSize - actors[drawOrder[byte1]].height;
                i1 += 16;
                j1 += 24;
                switch(actors[drawOrder[byte1]].direction / actors[drawOrder[byte1]].directionStep)
                {
                case 0:
                    i1 += 2;
                    break;

                case 1:
                    i1 -= 5;
                    j1 += 4;
                    break;

                case 2:
                    i1 -= 4;
                    j1 += 8;
                    break;

                case 3:
                    i1 -= 4;
                    j1 += 4;
                    break;

                case 4:
                    i1 += 4;
                    j1 += 6;
                    break;

                case 5:
                    i1 -= 8;
                    j1 += 4;
                    break;

                case 6:
                    i1 -= 10;
                    j1 += 8;
                    break;

                case 7:
                    i1 -= 10;
                    break;
                }
                // Opposite headings share one shadow image from slots 8 to 11 of the viper row,
                // drawn 2 pixels down and right of the body and not raised by altitude.
                if(actors[drawOrder[byte1]].direction / actors[drawOrder[byte1]].directionStep == 0 || actors[drawOrder[byte1]].direction / actors[drawOrder[byte1]].directionStep == 4)
                    drawImage(obj, carImages[typeViper][8], i1 + 2, j1 + 2, 20);
                if(actors[drawOrder[byte1]].direction / actors[drawOrder[byte1]].directionStep == 1 || actors[drawOrder[byte1]].direction / actors[drawOrder[byte1]].directionStep == 5)
                    drawImage(obj, carImages[typeViper][9], i1 + 2, j1 + 2, 20);
                if(actors[drawOrder[byte1]].direction / actors[drawOrder[byte1]].directionStep == 2 || actors[drawOrder[byte1]].direction / actors[drawOrder[byte1]].directionStep == 6)
                    drawImage(obj, carImages[typeViper][10], i1 + 2, j1 + 2, 20);
                if(actors[drawOrder[byte1]].direction / actors[drawOrder[byte1]].directionStep == 3 || actors[drawOrder[byte1]].direction / actors[drawOrder[byte1]].directionStep == 7)
                    drawImage(obj, carImages[typeViper][11], i1 + 2, j1 + 2, 20);
                // The body uses row type and column heading of carImages and is lifted by
                // altitude; anchor 20 is TOP plus LEFT in MIDP.
                drawImage(obj, carImages[actors[drawOrder[byte1]].type][actors[drawOrder[byte1]].direction / actors[drawOrder[byte1]].directionStep], i1, j1 - actors[drawOrder[byte1]].altitude, 20);
            }

    }

    /**
     * Replaces one tile code only when it matches, and returns 1 when it did, so a pick-up can be
     * taken once.
     */
    final int replaceTile(int x, int y, int from, int to)
    {
        if(map[x][y] == from)
        {
            map[x][y] = (byte)to;
            return 1;
        }
        return 0;
    }

    /**
     * A speed-up tile turns into road code 1 and raises maxSpeed by 1 or 2.
     */
    final int collectSpeedup(byte byte0, int x, int y)
    {
        if(replaceTile(x, y, 104, 1) == 1)
        {
            actors[byte0].maxSpeed += 1 + nextRandom() % 2;
            return 1;
        }
        return 0;
    }

    /**
     * A cash tile turns into road code 1 and adds 1 or 2 to the actor's cash, which drawHud shows
     * as 100 or 200 more.
     */
    final int collectCash(byte byte0, int x, int y)
    {
        if(replaceTile(x, y, 103, 1) == 1)
        {
            actors[byte0].cash += 1 + nextRandom() % 2;
            return 1;
        }
        return 0;
    }

    /**
     * A clock tile turns into road code 1 and adds 100, 200 or 300 to timeLeft, which drawHud
     * reads at 10 units a second, so 10, 20 or 30 seconds.
     */
    final int collectClock(int x, int y)
    {
        if(replaceTile(x, y, 102, 1) == 1)
        {
            game.timeLeft += 100 + nextRandom() % 3 * 100;
            return 1;
        }
        return 0;
    }

    /**
     * Collects pick-ups under the player; other actors collect nothing, and the result is always
     * 0.
     */
    final byte resolveCollisions(Rect rect, byte byte0)
    {
        // The rect may be the one findCollidingActor shrank by 8 pixels, so the probe points sit
        // inside the car's box.
        if(byte0 == playerIndex)
        {
            // pick-ups are looked for at the centre, the corners and the edge midpoints
            int centreX = (rect.x + rect.width / 2) / tileSize;
            int centreY = (rect.y + rect.height / 2) / tileSize;
            int left = rect.x / tileSize;
            int top = rect.y / tileSize;
            int right = (rect.x + rect.width) / tileSize;
            int bottom = (rect.y + rect.height) / tileSize;
            // The && chain stops at the first point that collects, so at most one pick-up of each
            // kind is taken per tick, checked centre, corners, then edge midpoints.
            if(collectSpeedup(byte0, centreX, centreY) == 0 && collectSpeedup(byte0, left, top) == 0 && collectSpeedup(byte0, right, top) == 0 && collectSpeedup(byte0, left, bottom) == 0 && collectSpeedup(byte0, right, bottom) == 0 && collectSpeedup(byte0, right, centreY) == 0 && collectSpeedup(byte0, left, centreY) == 0 && collectSpeedup(byte0, centreX, bottom) == 0)
                collectSpeedup(byte0, centreX, top);
            if(collectCash(byte0, centreX, centreY) == 0 && collectCash(byte0, left, top) == 0 && collectCash(byte0, right, top) == 0 && collectCash(byte0, left, bottom) == 0 && collectCash(byte0, right, bottom) == 0 && collectCash(byte0, right, centreY) == 0 && collectCash(byte0, left, centreY) == 0 && collectCash(byte0, centreX, bottom) == 0)
                collectCash(byte0, centreX, top);
            if(collectClock(centreX, centreY) == 0 && collectClock(left, top) == 0 && collectClock(right, top) == 0 && collectClock(left, bottom) == 0 && collectClock(right, bottom) == 0 && collectClock(right, centreY) == 0 && collectClock(left, centreY) == 0 && collectClock(centreX, bottom) == 0)
                collectClock(centreX, top);
        }
        return 0;
    }

    /**
     * Finds the first live actor, other than byte0, that the box touches, and returns its slot
     * plus 1, or 0 for none.
     */
    final byte findCollidingActor(Rect rect, byte byte0)
    {
        // shrink the box so that only a real overlap counts as a hit
        rect.x += 8;
        rect.y += 8;
        // The change is made to the caller's Rect itself: a 36 by 32 box at (100, 100) becomes 28
        // by 24 at (108, 108).
        rect.width -= 8;
        rect.height -= 8;
        for(int i = 0; i < actorCount; i++)
        {
            // A hit means any corner of the shrunk box lies inside the other actor's box moved 5
            // pixels up and left, from posX - 5 to posX + width - 5 on X and likewise on Y.
            if(i != byte0 && actors[i].life > 0 && (rect.x <= actors[i].posX + actors[i].width - 5 && rect.y <= actors[i].posY + actors[i].height - 5 && rect.y >= actors[i].posY - 5 && rect.x >= actors[i].posX - 5 || rect.x + rect.width <= actors[i].posX + actors[i].width - 5 && rect.y <= actors[i].posY + actors[i].height - 5 && rect.y >= actors[i].posY - 5 && rect.x + rect.width >= actors[i].posX - 5 || rect.x <= actors[i].posX + actors[i].width - 5 && rect.y + rect.height <= actors[i].posY + actors[i].height - 5 && rect.y + rect.height >= actors[i].posY - 5 && rect.x >= actors[i].posX - 5 || rect.x + rect.width <= actors[i].posX + actors[i].width - 5 && rect.y + rect.height <= actors[i].posY + actors[i].height - 5 && rect.y + rect.height >= actors[i].posY - 5 && rect.x + rect.width >= actors[i].posX - 5))
            {
                // The mover is passed to countActor when the actor it hits has nonzero damage;
                // countActor acts only if the mover's life is 0 or less.
                if(actors[i].damage != 0)
                    countActor(byte0, actors[i].damage, 0);
                return (byte)(i + 1);
            }
        }
        return 0;
    }

    /**
     * Returns 1 when a corner of the box touches a solid tile, code 20 to 99, and throws sparks
     * there; pick-up codes 102 to 104 and codes below 20 let the car through.
     */
    final byte blockedByTerrain(Rect rect, byte byte0)
    {
        // The probes are the top-left and points 4 pixels in from the other edges: for x 100 and
        // width 36, columns 100 / 16 = 6 and 132 / 16 = 8.
        int hitX = 0;
        int hitY = 0;
        // tiles between 20 and 99 are solid; remember the last corner that touches one
        if(map[rect.x / tileSize][rect.y / tileSize] > 19 && map[rect.x / tileSize][rect.y / tileSize] < 100)
        {
            hitX = rect.x;
            hitY = rect.y;
        }
        if(map[(rect.x + (rect.width - 4)) / tileSize][rect.y / tileSize] > 19 && map[(rect.x + (rect.width - 4)) / tileSize][rect.y / tileSize] < 100)
        {
            hitX = rect.x + (rect.width - 4);
            hitY = rect.y;
        }
        if(map[rect.x / tileSize][(rect.y + (rect.height - 4)) / tileSize] > 19 && map[rect.x / tileSize][(rect.y + (rect.height - 4)) / tileSize] < 100)
        {
            hitX = rect.x;
            hitY = rect.y + (rect.height - 4);
        }
        if(map[(rect.x + (rect.width - 4)) / tileSize][(rect.y + (rect.height - 4)) / tileSize] > 19 && map[(rect.x + (rect.width - 4)) / tileSize][(rect.y + (rect.height - 4)) / tileSize] < 100)
        {
            hitX = rect.x + (rect.width - 4);
            hitY = rect.y + (rect.height - 4);
        }
        // Only the last matching corner is kept for the sparks; a result of (0, 0) is read as no
        // hit.
        if(hitX == 0 && hitY == 0)
            return 0;
        // One spark per unit of the actor's current |velocityX| + |velocityY|, so a stopped actor
        // blocked by a wall throws none.
        loopIndex = 0;
        while(loopIndex < Math.abs(actors[byte0].velocityX) + Math.abs(actors[byte0].velocityY))
        {
            spawnDebris(3, hitX, hitY, nextRandom() % 8 - 4, -4 - nextRandom() % 4, 2, 8, 1, 16, 0, 30);
            loopIndex++;
        }
        return 1;
    }

    /**
     * Takes the first particle with life 0, resets it to defaults with life 20 and thrust towards
     * negative Y, and returns its slot; when none is free the loop ends at effectSlots and that
     * value is returned.
     */
    final int allocateEffect(int x, int y, int direction, byte type, byte acceleration)
    {
        int i;
        for(i = 0; i < effectSlots; i++)
        {
            if(particles[i].life == 0)
            {
                particles[i].life = 20;
                particles[i].width = 8;
                particles[i].height = 8;
                particles[i].posX = x;
                particles[i].posY = y;
                particles[i].frame = 0;
                particles[i].velocityX = 0;
                particles[i].velocityY = 0;
                particles[i].type = type;
                particles[i].direction = (byte)direction;
                particles[i].directionStep = 1;
                particles[i].acceleration = acceleration;
                // maxSpeed equals the acceleration here; spawnDebris overwrites both, along with
                // life and the animation fields.
                particles[i].maxSpeed = acceleration;
                particles[i].throttle = 1;
                particles[i].damage = 1;
                particles[i].friction = 0;
                particles[i].driftY = 0;
                particles[i].frameCount = 0;
                particles[i].frameDelay = 1;
                particles[i].stateTimer = 0;
                particles[i].stateCount = 0;
                return i;
            }
        }
        return i;
    }

    /**
     * Draws speed, cash and time along the bottom edge, each as black text with a coloured copy
     * one pixel right and one up, beside an icon from row 2 of effectImages.
     */
    final void drawHud(Object obj)
    {
        byte byte0 = 0;
        // Speed shows the faster axis with a trailing "0": velocity 14 reads 140.
        if(Math.abs(actors[playerIndex].velocityX) > Math.abs(actors[playerIndex].velocityY))
            byte0 = (byte)Math.abs(actors[playerIndex].velocityX);
        else
            byte0 = (byte)Math.abs(actors[playerIndex].velocityY);
        ((Graphics) obj).setColor(0);
        ((Graphics) obj).drawString("" + byte0 + "0", viewWidth - 20, (viewHeight - 11) - 5, 20);
        ((Graphics) obj).setColor(0xff8888);
        ((Graphics) obj).drawString("" + byte0 + "0", viewWidth - 20 + 1, ((viewHeight - 11) - 1) - 5, 20);
        // Anchor 3 centres the icon on its point.
        drawImage(obj, effectImages[2][2], (viewWidth - 20) - 8, viewHeight - 7, 3);
        ((Graphics) obj).setColor(0);
        ((Graphics) obj).drawString("" + actors[playerIndex].cash * 100, 16, (viewHeight - 11) - 5, 20);
        ((Graphics) obj).setColor(0x88ff88);
        ((Graphics) obj).drawString("" + actors[playerIndex].cash * 100, 17, ((viewHeight - 11) - 1) - 5, 20);
        drawImage(obj, effectImages[2][0], 8, viewHeight - 8, 3);
        ((Graphics) obj).setColor(0);
        // timeLeft counts 600 units a minute: 1234 gives 2 minutes and (1234 - 1200) / 10 = 3
        // seconds, shown as 2:03 through the padded branch.
        int i = game.timeLeft / 600;
        int j = 0;
        // Seconds under 10 get a leading zero so the clock keeps two digits.
        if((j = (game.timeLeft - i * 600) / 10) < 10)
        {
            ((Graphics) obj).drawString("" + i + ":0" + j, viewWidth / 2 - 4, (viewHeight - 11) - 5, 20);
            ((Graphics) obj).setColor(0xaaaaaa);
            ((Graphics) obj).drawString("" + i + ":0" + j, viewWidth / 2 - 4 + 1, ((viewHeight - 11) - 1) - 5, 20);
        } else
        {
            ((Graphics) obj).drawString("" + i + ":" + j, viewWidth / 2 - 4, (viewHeight - 11) - 5, 20);
            ((Graphics) obj).setColor(0xaaaaaa);
            ((Graphics) obj).drawString("" + i + ":" + j, viewWidth / 2 - 4 + 1, ((viewHeight - 11) - 1) - 5, 20);
        }
        drawImage(obj, effectImages[2][1], viewWidth / 2 - 12, viewHeight - 7, 3);
    }

    /**
     * Maps an index to a short label; 0 and any value outside 0 to 11 fall to the same label.
     */
    final String getCarName(int num)
    {
        String s1 = "";
        switch(num)
        {
        default:
            s1 = "Aus";
            break;

        case 0:
            s1 = "Aus";
            break;

        case 1:
            s1 = "雅马哈CBR250";
            break;

        case 2:
            s1 = "本田xic3000";
            break;

        case 3:
            s1 = "USA";
            break;

        case 4:
            s1 = "FRA";
            break;

        case 5:
            s1 = "CZK";
            break;

        case 6:
            s1 = "FIN";
            break;

        case 7:
            s1 = "SWI";
            break;

        case 8:
            s1 = "NDL";
            break;

        case 9:
            s1 = "JAP";
            break;

        case 10:
            s1 = "ENG";
            break;

        case 11:
            s1 = "GER";
            break;
        }
        return s1;
    }

}
