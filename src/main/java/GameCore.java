import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas a game runs on. It keeps the off-screen Graphics, turns key presses into
 * KeyInput bits and runs a frame loop of its own: update, clear the keys, render, flush, about 20
 * frames a second.
 */
public abstract class GameCore extends javax.microedition.lcdui.game.GameCanvas implements Runnable
{

    private static final int FRAME_MS = 50;

    protected Graphics graphics;
    protected Font text;
    /**
     * How many milliseconds the last frame took, as measured by the loop.
     */
    protected int frameTime = 0;
    /**
     * The thread running the loop; null once it is told to stop.
     */
    private Thread loop;

    // runs before the field initialisers of the subclass, which read Screen.width and height
    protected GameCore()
    {
        super(false);
        setFullScreenMode(true);
        Screen.width = getWidth();
        Screen.height = getHeight();
        graphics = getGraphics();
        text = new Font(graphics);
    }

    public abstract void loadImages();

    public abstract void update();

    public abstract void render();

    public abstract void releaseImages();

    final void start()
    {
        loop = new Thread(this);
        loop.start();
    }

    /**
     * Stops the loop. Called from the loop itself (through update), the frame in progress is the
     * last and is not rendered; called from another thread, it waits for the loop to end.
     */
    final void stop()
    {
        Thread running = loop;
        loop = null;
        if(running != null && running != Thread.currentThread())
        {
            try
            {
                running.join();
            }
            catch(InterruptedException exception)
            {
            }
        }
    }

    public void run()
    {
        Thread self = Thread.currentThread();
        long last = System.currentTimeMillis();
        while(loop == self)
        {
            // keyPressed waits while update runs, so each press is seen by exactly one update
            synchronized(this)
            {
                update();
                KeyInput.keyState = 0;
            }
            if(loop != self)
            {
                break;
            }
            render();
            flushGraphics();
            long spare = FRAME_MS - (System.currentTimeMillis() - last);
            if(spare > 0)
            {
                try
                {
                    Thread.sleep(spare);
                }
                catch(InterruptedException exception)
                {
                }
            }
            long now = System.currentTimeMillis();
            frameTime = (int) (now - last);
            last = now;
        }
    }

    /**
     * Number and soft keys by key code, as the phone gives them no game action; the arrows and fire
     * by game action.
     */
    protected synchronized void keyPressed(int keyCode)
    {
        int bit = 0;
        switch(keyCode)
        {
        case KEY_NUM1:
            bit = 0x400;
            break;
        case KEY_NUM2:
            bit = 1;
            break;
        case KEY_NUM3:
            bit = 0x800;
            break;
        case KEY_NUM4:
            bit = 4;
            break;
        case KEY_NUM5:
            bit = 0x10;
            break;
        case KEY_NUM6:
            bit = 8;
            break;
        case KEY_NUM8:
            bit = 2;
            break;
        case -6: // left soft key
            bit = 0x20;
            break;
        case -7: // right soft key
            bit = 0x40;
            break;
        default:
            switch(getGameAction(keyCode))
            {
            case UP:
                bit = 1;
                break;
            case DOWN:
                bit = 2;
                break;
            case LEFT:
                bit = 4;
                break;
            case RIGHT:
                bit = 8;
                break;
            case FIRE:
                bit = 0x10;
                break;
            }
        }
        KeyInput.keyState |= bit;
    }

    protected void keyRepeated(int keyCode)
    {
        keyPressed(keyCode);
    }
}
