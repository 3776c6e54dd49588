package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text face over the runtime's fonts. A style picks the font and the colour that
 * drawString uses.
 */
public class GameFont
{
    static final int TEXT_COLOUR = 0xfdfc7a;
    static final int TITLE_COLOUR = 0xffffff;

    Font font;
    int colour;

    GameFont()
    {
        setStyle(GameText.normalStyle);
    }

    public void setStyle(int style)
    {
        if(style == GameText.titleStyle)
        {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            colour = TITLE_COLOUR;
        } else
        {
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            colour = TEXT_COLOUR;
        }
    }

    /** The height of one line of text. */
    public int stringHeight(String text)
    {
        return font.getHeight();
    }

    public int charHeight(char c)
    {
        return font.getHeight();
    }

    int stringWidth(String text)
    {
        return font.stringWidth(text);
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        g.setFont(font);
        g.setColor(colour);
        g.drawString(text, x, y, anchor);
    }
}
