/*
 * Plain state holder with no behaviour of its own: the constructor sets only the type, and every
 * other field starts at zero until other code in the package fills it in.
 */
package game;

/**
 * One car or particle in GameWorld's pools; a slot with life 0 is free.
 */
final class Actor
{
    Actor(byte type)
    {
        this.type = type;
    }

    byte type;
    byte model;
    int posX;
    int posY;
    int altitude;
    int width;
    int height;
    byte velocityX;
    byte velocityY;
    byte velocityZ;
    byte driftY;
    byte acceleration;
    byte maxSpeed;
    byte throttle;
    byte friction;
    byte direction;
    byte directionStep;
    int frame;
    byte frameCount;
    byte frameDelay;
    int life;
    int maxLife;
    byte damage;
    byte aggression;
    int cooldown;
    int cash;
    int stateTimer;
    int stateCount;
    byte canMoveX;
    byte canMoveY;
}
