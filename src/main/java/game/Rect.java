package game;

/**
 * A box in map pixels: GameWorld's collision and pick-up tests take one.
 */
final class Rect
{
    int x;
    int y;
    int width;
    int height;
}
