import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The class the phone starts. It shows the level list and moves between it and the game: go(0)
 * starts a game of Screen.level, go(1) ends it and shows the list again.
 */
public class GameMidlet extends MIDlet implements CommandListener
{

    private List levels;
    private Command solutionCommand;
    private Command exitCommand;
    private GameCanvas game;

    public GameMidlet()
    {
        Screen.navigator = this;
        Screen.sound = new Sound();
    }

    protected void startApp()
    {
        if(levels == null)
        {
            levels = new List(Font.text(3), List.IMPLICIT);
            for(int i = 0; i < 4; i++)
            {
                levels.append(Font.text(59 + i), null);
            }
            solutionCommand = new Command(Font.text(64), Command.SCREEN, 1);
            exitCommand = new Command(Font.text(68), Command.EXIT, 1);
            levels.addCommand(solutionCommand);
            levels.addCommand(exitCommand);
            levels.setCommandListener(this);
        }
        if(game == null)
        {
            Display.getDisplay(this).setCurrent(levels);
        }
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        if(game != null)
        {
            game.stop();
        }
        Screen.sound.stop();
    }

    // a level, or the stored solution of it, from the list
    public void commandAction(Command command, Displayable displayable)
    {
        if(command == exitCommand)
        {
            destroyApp(true);
            notifyDestroyed();
            return;
        }
        Screen.level = levels.getSelectedIndex();
        GameCanvas.mode = command == solutionCommand ? 1 : 0;
        go(0);
    }

    /**
     * 0 starts a game of Screen.level in GameCanvas.mode; 1 ends the running game and shows the
     * level list.
     */
    public void go(int screen)
    {
        if(screen == 0)
        {
            game = new GameCanvas();
            game.loadImages();
            Display.getDisplay(this).setCurrent(game);
            game.start();
            if(Status.volume > 0)
            {
                Screen.sound.play();
            } else
            {
                Screen.sound.stop();
            }
        } else
        {
            if(game != null)
            {
                game.stop();
                game.releaseImages();
                game = null;
            }
            Screen.sound.stop();
            Display.getDisplay(this).setCurrent(levels);
        }
    }
}
