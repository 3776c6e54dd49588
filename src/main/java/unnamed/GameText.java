package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;

/**
 * The game's words and sounds: the strings table (/strings.txt, one "id=text" line per id), the
 * text face, the wrapped text box, the help scroller and the tones.
 */
public class GameText
{
    public static int normalStyle = 0;
    public static int titleStyle = 1;
    public static GameText strings = new GameText();
    public static GameFont font = new GameFont();
    public static TextBlock textBox = new TextBlock();
    /** The in-game menu's cursor row; GameMenu moves it and activateMenuItem copies it to the page. */
    public static int cursor;
    /** Flips every game tick: the glow highlight shows on every other tick. */
    public static boolean highlightOn;
    public static boolean soundOn = true;

    public TextScroller scroller = new TextScroller();
    String[] table = new String[128];

    GameText()
    {
        try
        {
            InputStream in = getClass().getResourceAsStream("/strings.txt");
            byte[] bytes = new byte[in.available()];
            int read = 0;
            while(read < bytes.length)
                read += in.read(bytes, read, bytes.length - read);
            in.close();
            Vector lines = lines(new String(bytes, "UTF-8"));
            for(int i = 0; i < lines.size(); i++)
            {
                String line = (String)lines.elementAt(i);
                int equals = line.indexOf('=');
                if(equals > 0)
                    table[Integer.parseInt(line.substring(0, equals))] = line.substring(equals + 1).replace('|', '\n');
            }
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    /** The non-empty lines of a text. */
    static Vector lines(String text)
    {
        Vector lines = new Vector();
        int start = 0;
        while(start < text.length())
        {
            int end = text.indexOf('\n', start);
            if(end < 0)
                end = text.length();
            if(end > start)
                lines.addElement(text.substring(start, end));
            start = end + 1;
        }
        return lines;
    }

    public String get(int id)
    {
        return table[id];
    }

    /**
     * Plays a tone while sound is on: 2 is the shot, 3 the chime for sound turned on.
     */
    public void playSound(byte id)
    {
        if(!soundOn)
            return;
        try
        {
            if(id == 2)
                Manager.playTone(84, 60, 80);
            else
            if(id == 3)
                Manager.playTone(72, 150, 80);
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    /**
     * Tones end by themselves after their short length, so there is nothing left to stop.
     */
    public void stopSound()
    {
    }

    public void tick()
    {
        highlightOn = !highlightOn;
    }
}
