/**
 * Settings that outlive a game.
 */
public final class Status
{

    /**
     * The volume of the tune, 0 to 100 in steps of 25.
     */
    public static int volume = 50;
}
