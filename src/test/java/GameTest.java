/*
 * Starts the real MIDlet once under MicroEmulator's headless runner and drives it through the
 * level list and the game canvas. Most tests call play, which joins the canvas's own frame loop,
 * and then run each frame by hand with press, which repeats one pass of GameCore.run. The helper
 * field reads private fields by reflection, so tests can check glass counts, cursors and hints
 * without any getters. Screen, Status, KeyInput and GameCanvas hold static state that carries from
 * one test to the next, so each test starts at the level list and returns there afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Player;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the real MIDlet in MicroEmulator's headless mode and plays it through the canvas's own
 * keyPressed, update and render.
 */
public class GameTest
{

    /**
     * Key codes of the soft keys, matching the -6 and -7 cases in GameCore.keyPressed, which give
     * bits 0x20 and 0x40.
     */
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;
    /**
     * Set by play or by a test itself; press, finishPour and waitUntil all act on it.
     */
    private GameCanvas game;

    @BeforeClass
    public static void startMidlet()
    {
        // The MIDlet loads through the system class loader, so Screen.navigator, set in the
        // GameMidlet constructor, is the same static field that the test reads.
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMidlet"});
    }

    @Before
    public void atLevelList()
    {
        // Tests change the static volume, for example to 100 in the menu test, so it goes back to
        // 50 before the next game is started.
        Status.volume = 50;
        waitFor(field(Screen.navigator, "levels"));
    }

    @After
    public void backToList()
    {
        // Tests that leave through the game's own exit have already made go(1) set game to null,
        // so only games still running are ended here.
        if(field(Screen.navigator, "game") != null)
        {
            Screen.navigator.go(1);
        }
    }

    @Test
    public void startShowsLevelListThenGame()
    {
        List levels = (List) Display.getDisplay(Screen.navigator).getCurrent();
        assertEquals(4, levels.size());
        assertEquals("Level 4", levels.getString(3));
        choose(2, List.SELECT_COMMAND);
        assertEquals(2, Screen.level);
        assertTrue(Display.getDisplay(Screen.navigator).getCurrent() instanceof GameCanvas);
        assertEquals(0, GameCanvas.state);
    }

    @Test
    public void pourRunsUntilTargetFull()
    {
        play(0, List.SELECT_COMMAND);
        press(Canvas.KEY_NUM1);
        press(Canvas.KEY_NUM2);
        // Choosing two glasses starts a pour, but the move count only goes up once the pour has
        // run to its end.
        assertEquals(0, field(game, "moveCount"));
        finishPour();
        // From {32, 0, 0}, the counts the menu test's restart shows, 20 moves into the second
        // glass.
        assertArrayEquals(new int[] {12, 20, 0}, (int[]) field(game, "currentCounts"));
        assertEquals(1, field(game, "moveCount"));
    }

    @Test
    public void selectionRulesShowTheirMessages() throws InterruptedException
    {
        choose(0, List.SELECT_COMMAND);
        // choose, unlike play, leaves the frame loop running; keyPressed is synchronized, so each
        // press waits until the current update has finished.
        game = (GameCanvas) field(Screen.navigator, "game");
        // the running loop: the same glass twice, and the message clears after 4000 ms of frames
        game.keyPressed(Canvas.KEY_NUM1);
        waitUntil("dragging", true);
        game.keyPressed(Canvas.KEY_NUM1);
        waitUntil("hintState", new Integer(0));
        long shown = System.currentTimeMillis();
        waitUntil("hintState", new Integer(-1));
        long cleared = System.currentTimeMillis() - shown;
        // The window leaves room for the 50 ms polling and for frame timing on either side of the
        // 4000 ms.
        assertTrue("cleared after " + cleared, cleared >= 3800 && cleared < 6000);

        // stop joins the loop from this thread, so from here on only press runs frames.
        game.stop();
        press(Canvas.KEY_NUM6); // drops the chosen source
        press(Canvas.KEY_NUM2);
        // The second glass is empty at the start, so it cannot be the source.
        assertEquals("empty source", 1, field(game, "hintState"));
        press(Canvas.KEY_NUM1);
        press(Canvas.KEY_NUM3);
        finishPour();
        press(Canvas.KEY_NUM1);
        press(Canvas.KEY_NUM3);
        assertEquals("full target", 2, field(game, "hintState"));
        // A refused target leaves toSlot at -1, so no pour begins.
        assertEquals(-1, field(game, "toSlot"));
        press(Canvas.KEY_NUM6);
        assertEquals("no glass", 3, field(game, "hintState"));
        press(Canvas.KEY_NUM1);
        assertEquals(-1, field(game, "hintState"));
        press(Canvas.KEY_NUM4);
        assertEquals("no fourth glass", 3, field(game, "hintState"));
        assertEquals(Boolean.FALSE, field(game, "dragging"));
    }

    @Test
    public void sevenPoursSolveLevelOne()
    {
        play(0, List.SELECT_COMMAND);
        // Pairs of glass numbers, source then target: seven pours. keys maps a glass number to its
        // number key, and index 0 is never used.
        int[] pours = {1, 2, 2, 3, 3, 1, 2, 3, 1, 2, 2, 3, 3, 1};
        int[] keys = {0, Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3};
        for(int i = 0; i < pours.length; i += 2)
        {
            assertEquals(0, GameCanvas.state);
            press(keys[pours[i]]);
            press(keys[pours[i + 1]]);
            finishPour();
        }
        assertEquals(4, GameCanvas.state);
        assertEquals(7, field(game, "moveCount"));
        // From state 4, key 5 leaves the game; waitFor checks that the level list is current
        // again, which also leaves the @After step nothing to do.
        press(Canvas.KEY_NUM5);
        waitFor(field(Screen.navigator, "levels"));
    }

    @Test
    public void solutionModeSolvesEveryLevel()
    {
        for(int level = 0; level < 4; level++)
        {
            play(level, (Command) field(Screen.navigator, "solutionCommand"));
            // The solution stores two ints for each step, and each press of key 5 makes one step.
            int steps = ((int[]) field(game, "solution")).length / 2;
            for(int i = 0; i < steps; i++)
            {
                press(Canvas.KEY_NUM5);
                finishPour();
            }
            assertEquals("level " + level, 4, GameCanvas.state);
            assertEquals(steps, field(game, "moveCount"));
            // Ends the game so that choose can find the level list on the next pass.
            Screen.navigator.go(1);
        }
    }

    @Test
    public void helpScrollsToItsEnd()
    {
        play(0, List.SELECT_COMMAND);
        press(LEFT_SOFT);
        assertEquals(3, GameCanvas.state);
        // The cap of 100 presses makes a help text that never reaches its end fail the assertion
        // below rather than hang.
        for(int i = 0; i < 100 && field(game, "scrollAtEnd") != Boolean.TRUE; i++)
        {
            press(Canvas.KEY_NUM8);
        }
        assertEquals(Boolean.TRUE, field(game, "scrollAtEnd"));
        Object end = field(game, "scrollPosition");
        // The position is a boxed Float; above 0 shows that scrolling moved it.
        assertTrue(((Float) end).floatValue() > 0);
        press(Canvas.KEY_NUM8);
        // At the end, key 8 no longer moves the position.
        assertEquals(end, field(game, "scrollPosition"));
        press(LEFT_SOFT);
        assertEquals(0, GameCanvas.state);
    }

    @Test
    public void menuWrapsRestartsSetsVolumeAndExits()
    {
        play(0, List.SELECT_COMMAND);
        press(Canvas.KEY_NUM1);
        press(Canvas.KEY_NUM2);
        press(RIGHT_SOFT);
        assertEquals(1, GameCanvas.state);
        press(Canvas.KEY_NUM2);
        // From cursor 0, up wraps to the last item, 3, and down from 3 wraps back to 0.
        assertEquals(3, field(game, "menuCursor"));
        press(Canvas.KEY_NUM8);
        assertEquals(0, field(game, "menuCursor"));
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM5);
        assertEquals(0, GameCanvas.state);
        // The restart brings back the starting counts and a move count of 0, even with a pour
        // still running.
        assertArrayEquals(new int[] {32, 0, 0}, (int[]) field(game, "currentCounts"));
        assertEquals(0, field(game, "moveCount"));
        // a restart during a pour leaves the glasses free to choose
        press(Canvas.KEY_NUM1);
        press(Canvas.KEY_NUM2);
        finishPour();
        assertArrayEquals(new int[] {12, 20, 0}, (int[]) field(game, "currentCounts"));

        press(RIGHT_SOFT);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM4);
        // Each key 4 lowers the volume by 25: 50 goes to 25, then to 0, where a further press
        // keeps it at 0.
        assertEquals(25, Status.volume);
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM4);
        assertEquals(0, Status.volume);
        for(int i = 0; i < 5; i++)
        {
            press(Canvas.KEY_NUM6);
        }
        // Five presses of key 6 raise it from 0 by 25 each, and it stays at 100.
        assertEquals(100, Status.volume);

        press(LEFT_SOFT);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        assertEquals(3, field(game, "menuPage"));
        press(RIGHT_SOFT);
        waitFor(field(Screen.navigator, "levels"));
    }

    @Test
    public void volumeStopsAndStartsTheTune()
    {
        play(1, (Command) field(Screen.navigator, "solutionCommand"));
        Player player = (Player) field(Screen.sound, "player");
        press(RIGHT_SOFT);
        press(Canvas.KEY_NUM8);
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM4);
        assertEquals(0, Status.volume);
        // Under JSR 135 a stopped Player goes back to PREFETCHED; volume 0 stops the tune.
        assertEquals(Player.PREFETCHED, player.getState());
        press(Canvas.KEY_NUM6);
        assertEquals(25, Status.volume);
        // Raising the volume above 0 starts the tune again.
        assertEquals(Player.STARTED, player.getState());
    }

    @Test
    public void textWrapsWithinTheScreenAndScrollsToItsEnd()
    {
        // The image is 40 pixels wider than the screen, so any ink that passes Screen.width lands
        // on pixels that inkedLines checks.
        Image image = Image.createImage(Screen.width + 40, 20 * Font.height);
        Font text = new Font(image.getGraphics());
        int x = 20;
        clear(image);
        text.drawMessage(31, x, 0);
        assertTrue(inkedLines(image) > 2);

        int line = 0;
        while(!text.scroll(31, x, 0, 4 * Font.height, line))
        {
            line++;
        }
        assertTrue(line > 0);
        assertFalse(text.scroll(31, x, 0, 4 * Font.height, line - 1));
        clear(image);
        text.scroll(31, x, 0, 4 * Font.height, line);
        assertTrue("the last lines show", inkedLines(image) > 0);
    }

    private static void clear(Image image)
    {
        // A new Graphics draws in black, so this fills the image with black and leaves no ink.
        image.getGraphics().fillRect(0, 0, image.getWidth(), image.getHeight()); // black
    }

    // counts the text lines with ink in them, and checks that none passes the screen's width
    private static int inkedLines(Image image)
    {
        int[] row = new int[image.getWidth()];
        int lines = 0;
        for(int y = 0; y < image.getHeight(); y++)
        {
            image.getRGB(row, 0, row.length, 0, y, row.length, 1);
            boolean ink = false;
            for(int i = 0; i < row.length; i++)
            {
                // The mask drops the alpha byte, so only a colour other than black counts as ink.
                if((row[i] & 0xFFFFFF) != 0)
                {
                    ink = true;
                    assertTrue("ink at " + i + ", " + y, i < Screen.width);
                }
            }
            // Lines are drawn at multiples of Font.height from y 0, so only the middle row of each
            // band is counted. With height 12, rows 6, 18 and 30 are counted.
            if(ink && y % Font.height == Font.height / 2)
            {
                lines++;
            }
        }
        return lines;
    }

    // chooses a level from the list, as its select or Solution command does
    private void choose(int level, Command command)
    {
        List levels = (List) field(Screen.navigator, "levels");
        waitFor(levels);
        levels.setSelectedIndex(level, true);
        // Calls commandAction directly, as the phone would: any command other than solutionCommand
        // sets mode 0.
        Screen.navigator.commandAction(command, levels);
        waitFor((Displayable) field(Screen.navigator, "game"));
    }

    // starts a level and stops its frame loop, so that the test runs the frames
    private void play(int level, Command command)
    {
        choose(level, command);
        game = (GameCanvas) field(Screen.navigator, "game");
        // Joins the loop thread, so no frame runs at the same time as the test's own frames.
        game.stop();
    }

    // one key press and the frame that sees it, as the frame loop runs it
    private void press(int keyCode)
    {
        game.keyPressed(keyCode);
        game.update();
        // Clears the keys after update, as run does, so each press is seen by one update only.
        KeyInput.keyState = 0;
        // update may have ended the game through go(1), which releases its images, so render only
        // runs while this canvas is still the game.
        if(field(Screen.navigator, "game") == game)
        {
            game.render();
        }
    }

    private void finishPour()
    {
        // Runs frames with key code 0, at most 200 of them, until fromSlot is back at -1, which
        // marks the end of the pour.
        for(int i = 0; i < 200 && (field(game, "fromSlot").equals(new Integer(-1)) == false); i++)
        {
            press(0);
        }
        assertEquals(-1, field(game, "fromSlot"));
    }

    private void waitUntil(String name, Object value) throws InterruptedException
    {
        // Polls every 50 ms, at most 200 times, so the wait lasts up to 10 seconds.
        for(int i = 0; i < 200 && !value.equals(field(game, name)); i++)
        {
            Thread.sleep(50);
        }
        assertEquals(value, field(game, name));
    }

    // waits until the phone shows the displayable
    private static void waitFor(Object displayable)
    {
        assertNotNull(displayable);
        // Waits up to 100 times 50 ms for the display to change, which happens on the emulator's
        // own threads.
        for(int i = 0; i < 100 && Display.getDisplay(Screen.navigator).getCurrent() != displayable; i++)
        {
            try
            {
                Thread.sleep(50);
            }
            catch(InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        assertSame(displayable, Display.getDisplay(Screen.navigator).getCurrent());
    }

    private static Object field(Object owner, String name)
    {
        try
        {
            // Walks up the superclasses, so private fields declared in GameCore are found as well;
            // int and boolean values come back boxed.
            for(Class type = owner.getClass(); type != null; type = type.getSuperclass())
            {
                try
                {
                    Field field = type.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(owner);
                }
                catch(NoSuchFieldException e)
                {
                }
            }
            throw new AssertionError("no field " + name);
        }
        catch(IllegalAccessException e)
        {
            throw new AssertionError(e);
        }
    }
}
