package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A long text, such as the help, shown a screenful of lines at a time and scrolled a line per key.
 */
public class TextScroller
{
    Vector lines = new Vector();
    int visibleLines;
    int top;

    /**
     * Wraps text to the screen width and shows as many lines as fit in height. keepPosition keeps
     * the scroll position; otherwise the text starts from its first line.
     */
    public void setText(String text, int height, boolean keepPosition)
    {
        GameFont font = GameText.font;
        font.setStyle(GameText.normalStyle);
        lines = TextBlock.wrap(font, text, GameState.width - (GameMenu.margin << 2));
        visibleLines = Math.max(1, height / font.stringHeight("A"));
        if(!keepPosition)
            top = 0;
        top = Math.min(top, Math.max(0, lines.size() - visibleLines));
    }

    /** Moves one line towards the start (up) or the end, within the text. */
    public void scroll(boolean up)
    {
        if(up && top > 0)
            top--;
        else
        if(!up && top + visibleLines < lines.size())
            top++;
    }

    /**
     * Draws the visible lines from y down, centred; arrows marks with ^ and v that more text lies
     * above or below.
     */
    public void paint(Graphics g, int y, boolean arrows)
    {
        GameFont font = GameText.font;
        font.setStyle(GameText.normalStyle);
        int lineHeight = font.stringHeight("A");
        for(int i = 0; i < visibleLines && top + i < lines.size(); i++)
            font.drawString(g, (String)lines.elementAt(top + i), GameState.width >> 1, y + i * lineHeight, 17);
        if(arrows && top > 0)
            font.drawString(g, "^", GameState.width - GameMenu.margin, y, 24);
        if(arrows && top + visibleLines < lines.size())
            font.drawString(g, "v", GameState.width - GameMenu.margin, y + (visibleLines - 1) * lineHeight, 24);
    }
}
