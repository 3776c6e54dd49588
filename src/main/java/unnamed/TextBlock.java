package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text wrapped at word boundaries to a width, drawn line by line.
 */
public class TextBlock
{
    GameFont font;
    int width;
    Vector lines = new Vector();

    public void setText(GameFont font, String text, int width)
    {
        this.font = font;
        this.width = width;
        lines = wrap(font, text, width);
    }

    /**
     * Splits text into lines no wider than width, breaking between words and at line breaks. A
     * word wider than the width stands alone on its line.
     */
    static Vector wrap(GameFont font, String text, int width)
    {
        Vector lines = new Vector();
        int start = 0;
        while(start <= text.length())
        {
            int end = text.indexOf('\n', start);
            if(end < 0)
                end = text.length();
            String line = "";
            int i = start;
            while(i < end)
            {
                int space = text.indexOf(' ', i);
                if(space < 0 || space > end)
                    space = end;
                String word = text.substring(i, space);
                String joined = line.length() == 0 ? word : line + " " + word;
                if(line.length() > 0 && font.stringWidth(joined) > width)
                {
                    lines.addElement(line);
                    line = word;
                } else
                {
                    line = joined;
                }
                i = space + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
        return lines;
    }

    public int getLineCount()
    {
        return lines.size();
    }

    /** The width of the widest line. */
    public int getWidth()
    {
        int widest = 0;
        for(int i = 0; i < lines.size(); i++)
            widest = Math.max(widest, font.stringWidth((String)lines.elementAt(i)));
        return widest;
    }

    /**
     * Draws the lines from y down. x is the left edge of the block; with HCENTER in the anchor
     * each line is centred in the wrap width, with RIGHT it ends at the block's right edge.
     */
    public void paint(Graphics g, int x, int y, int anchor)
    {
        if((anchor & Graphics.HCENTER) != 0)
            x += width / 2;
        else
        if((anchor & Graphics.RIGHT) != 0)
            x += width;
        for(int i = 0; i < lines.size(); i++)
            font.drawString(g, (String)lines.elementAt(i), x, y + i * font.stringHeight("A"), anchor);
    }
}
