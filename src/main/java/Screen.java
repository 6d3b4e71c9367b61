/**
 * What the screens share: the canvas size, the chosen level, the MIDlet that moves between screens
 * and the tune.
 */
public final class Screen
{

    /**
     * The canvas size in pixels, set by GameCore when a game is built.
     */
    public static int width;
    public static int height;
    /**
     * The chosen level, 0 to 3, set by the level list.
     */
    public static int level = 0;
    public static GameMidlet navigator;
    public static Sound sound;
}
