import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the strings of the text table in one system font and one colour. The table is the resource
 * /text.txt, UTF-8, where line n holds text id n.
 */
public final class Font
{

    private static final javax.microedition.lcdui.Font FACE = javax.microedition.lcdui.Font.getFont(
            javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_BOLD,
            javax.microedition.lcdui.Font.SIZE_SMALL);
    private static final int COLOR = 0xFFFFFF; // reads on the message box colour 0xCC66CC
    /**
     * The height of one line in pixels.
     */
    public static int height = FACE.getHeight();
    private static String[] texts;
    /**
     * The last string wrapped and where: render wraps the same string every frame.
     */
    private static Vector wrapped;
    private static int wrappedId = -1;
    private static int wrappedLimit;
    private final Graphics graphics;

    Font(Graphics graphics)
    {
        this.graphics = graphics;
    }

    // the string of a text id, read from /text.txt on the first call
    static String text(int id)
    {
        if(texts == null)
        {
            Vector lines = new Vector();
            try
            {
                InputStream in = Font.class.getResourceAsStream("/text.txt");
                InputStreamReader reader = new InputStreamReader(in, "UTF-8");
                StringBuffer line = new StringBuffer();
                for(int c = reader.read(); c != -1; c = reader.read())
                {
                    if(c == '\n')
                    {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else
                    if(c != '\r')
                    {
                        line.append((char) c);
                    }
                }
                lines.addElement(line.toString());
                reader.close();
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            texts = new String[lines.size()];
            lines.copyInto(texts);
        }
        return id < texts.length ? texts[id] : "";
    }

    public int width(int id)
    {
        return FACE.stringWidth(text(id));
    }

    // one line, top left at x, y
    public void drawText(int id, int x, int y)
    {
        draw(text(id), x, y);
    }

    public void drawValue(int value, int x, int y)
    {
        draw(String.valueOf(value), x, y);
    }

    // the whole string, over as many lines as it needs
    public void drawMessage(int id, int x, int y)
    {
        Vector lines = wrap(id, x);
        for(int i = 0; i < lines.size(); i++)
        {
            draw((String) lines.elementAt(i), x, y + i * height);
        }
    }

    /**
     * Draws the wrapped lines of the string from line on, as many as fit between top and bottom.
     * Returns true once the last line is shown.
     */
    public boolean scroll(int id, int x, int top, int bottom, int line)
    {
        Vector lines = wrap(id, x);
        int y = top;
        for(; line < lines.size() && y + height <= bottom; line++)
        {
            draw((String) lines.elementAt(line), x, y);
            y += height;
        }
        return line >= lines.size();
    }

    private void draw(String s, int x, int y)
    {
        graphics.setFont(FACE);
        graphics.setColor(COLOR);
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    // breaks the string at spaces so that no line is wider than the screen less x
    private static Vector wrap(int id, int x)
    {
        if(id == wrappedId && Screen.width - x == wrappedLimit)
        {
            return wrapped;
        }
        String s = text(id);
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while(start <= s.length())
        {
            int end = s.indexOf(' ', start);
            if(end == -1)
            {
                end = s.length();
            }
            String word = s.substring(start, end);
            String longer = line.length() == 0 ? word : line + " " + word;
            if(line.length() > 0 && FACE.stringWidth(longer) > Screen.width - x)
            {
                lines.addElement(line);
                line = word;
            } else
            {
                line = longer;
            }
            start = end + 1;
        }
        lines.addElement(line);
        wrapped = lines;
        wrappedId = id;
        wrappedLimit = Screen.width - x;
        return lines;
    }
}
