/**
 * The keys pressed since the last frame, as a bit set. GameCore sets the bits and clears them after
 * each update.
 */
public final class KeyInput
{

    /**
     * 0x01 up or 2, 0x02 down or 8, 0x04 left or 4, 0x08 right or 6, 0x10 fire or 5, 0x20 the left
     * soft key, 0x40 the right soft key, 0x400 key 1 and 0x800 key 3.
     */
    public static int keyState = 0;
}
