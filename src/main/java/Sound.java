import java.io.IOException;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The tune, played at the volume in Status.volume. Where the phone has no sound the errors are
 * printed and the game plays on.
 */
public final class Sound
{

    private Player player;

    // creates the Player once; later calls keep it
    public void init()
    {
        if(player != null)
        {
            return;
        }
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream("/tune.mid"), "audio/midi");
            player.realize();
        }
        catch(IOException exception)
        {
            exception.printStackTrace();
        }
        catch(MediaException exception)
        {
            exception.printStackTrace();
        }
    }

    // how many times the tune plays
    public void setLoopCount(int count)
    {
        if(player != null)
        {
            player.setLoopCount(count);
        }
    }

    // starts the tune at the volume in Status.volume
    public void play()
    {
        if(player == null)
        {
            return;
        }
        try
        {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if(control != null)
            {
                control.setLevel(Status.volume);
            }
            player.start();
        }
        catch(MediaException exception)
        {
            exception.printStackTrace();
        }
    }

    // stops the tune
    public void stop()
    {
        if(player == null)
        {
            return;
        }
        try
        {
            player.stop();
        }
        catch(MediaException exception)
        {
            exception.printStackTrace();
        }
    }
}
