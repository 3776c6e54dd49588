package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The in-game menu: pages of items, each item with the page it leads to, a parent page that back
 * returns to, a title and soft keys. GameView configures the pages and drives them: page 0 is the
 * list, page 2 the help and page 3 the question whether to leave the game.
 */
public class GameMenu
{
    public static int margin = 8;
    public static int boxHeight;
    public static int boxY;

    public Page[] pages;
    public Item[] items;
    public int scrollOffset;
    public int scrollDelay;
    GameState game;
    boolean shown;
    int rowGap;
    Font labelFont;

    public static class Page
    {
        public byte cursor;
        /** Rows the page shows, such as the online score board. */
        public String[] data;
        int[] itemIds;
        int[] targets;
        int titleId;
        int itemCount;
        int parent;
        int leftSoftKey;
        int rightSoftKey;

        public void reset()
        {
            cursor = 0;
        }
    }

    public static class Item
    {
        public int actionId;
    }

    public GameMenu(GameState game)
    {
        this.game = game;
    }

    public void setup(int itemCount, int pageCount)
    {
        items = new Item[itemCount];
        for(int i = 0; i < itemCount; i++)
            items[i] = new Item();
        pages = new Page[pageCount];
        for(int i = 0; i < pageCount; i++)
            pages[i] = new Page();
    }

    /**
     * Sets a page up: its item ids and the page each item leads to (-1 none), its title text (-1
     * none), its item count, the page back returns to (-1 none) and its soft key texts (-1 none).
     * iconId and defaultItem are taken for the layout's sake; no page here uses them.
     */
    public void configure(int page, int[] itemIds, int[] targets, int titleId, int iconId, int itemCount, int defaultItem, int parent, int leftSoftKey, int rightSoftKey)
    {
        Page p = pages[page];
        p.itemIds = itemIds;
        p.targets = targets;
        p.titleId = titleId;
        p.itemCount = itemCount;
        p.parent = parent;
        p.leftSoftKey = leftSoftKey;
        p.rightSoftKey = rightSoftKey;
    }

    /** Puts the page's item ids in items and the cursor on the page's row. */
    public void setItems(int page, int[] itemIds, int count)
    {
        for(int i = 0; i < count; i++)
            items[i].actionId = itemIds[i];
        GameText.cursor = pages[page].cursor;
    }

    /** The gap in pixels between two rows of the list. */
    public void setRowHeight(int gap)
    {
        rowGap = gap;
    }

    public void setScroll(int offset)
    {
        scrollOffset = offset;
        scrollDelay = 0;
    }

    /** The labels' font: a MIDP font size (Font.SIZE_SMALL, MEDIUM or LARGE), any other value medium. */
    public void setFontSize(int size)
    {
        if(size != Font.SIZE_SMALL && size != Font.SIZE_LARGE)
            size = Font.SIZE_MEDIUM;
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
    }

    public void show()
    {
        shown = true;
    }

    public void hide()
    {
        shown = false;
    }

    /**
     * Each frame: after a pause of 10 frames the label under the cursor, when too long for its
     * row, scrolls left 2 px a frame and starts again once it has gone by.
     */
    public void update()
    {
        if(!shown || pages[GameView.menuIndex].itemCount == 0)
            return;
        String label = GameText.strings.get(items[GameText.cursor].actionId);
        if(labelFont.stringWidth(label) <= rowWidth())
            return;
        if(scrollDelay < 10)
            scrollDelay++;
        else
        if((scrollOffset += 2) > labelFont.stringWidth(label))
            setScroll(0);
    }

    int rowWidth()
    {
        return GameState.width - (margin << 2);
    }

    public void moveUp(int page)
    {
        int count = pages[page].itemCount;
        if(count > 0)
            GameText.cursor = (GameText.cursor + count - 1) % count;
    }

    public void moveDown(int page)
    {
        int count = pages[page].itemCount;
        if(count > 0)
            GameText.cursor = (GameText.cursor + 1) % count;
    }

    /** Whether the item under the page's cursor leads to a page. */
    public boolean hasSelection(int page)
    {
        Page p = pages[page];
        return p.targets != null && p.cursor < p.itemCount && p.targets[p.cursor] != -1;
    }

    public int getTarget(int page)
    {
        return pages[page].targets[pages[page].cursor];
    }

    public boolean hasParent(int page)
    {
        return pages[page].parent != -1;
    }

    public int getParent(int page)
    {
        return pages[page].parent;
    }

    /**
     * Page 3 draws its question box at boxY over the game; the other pages fill the screen: the
     * title, then the list with the cursor row on a panel, or the help text.
     */
    public void paint(Graphics g, int page)
    {
        if(!shown)
            return;
        Page p = pages[page];
        GameFont font = GameText.font;
        g.setClip(0, 0, GameState.width, GameState.height);
        if(page == 3)
        {
            game.drawPanel(g, 0, boxY - margin, GameState.width, boxHeight, 0);
            GameText.textBox.paint(g, margin, boxY + (boxHeight - font.stringHeight("A") * GameText.textBox.getLineCount() >> 2), 17);
        } else
        {
            g.setColor(0);
            g.fillRect(0, 0, GameState.width, GameState.height);
            if(p.titleId != -1)
            {
                font.setStyle(GameText.titleStyle);
                font.drawString(g, GameText.strings.get(p.titleId), GameState.width >> 1, 8, 17);
            }
            if(page == 2)
                GameText.strings.scroller.paint(g, GameState.topMargin + 15 + 8, true);
            int rowHeight = labelFont.getHeight() + rowGap;
            int y = GameState.height - p.itemCount * rowHeight >> 1;
            g.setFont(labelFont);
            for(int i = 0; i < p.itemCount; i++, y += rowHeight)
            {
                int x = GameState.width >> 1;
                int anchor = 17;
                if(i == GameText.cursor)
                {
                    game.drawPanel(g, margin, y - (rowGap >> 1), GameState.width - (margin << 1), rowHeight, 0x38105c);
                    String label = GameText.strings.get(items[i].actionId);
                    if(labelFont.stringWidth(label) > rowWidth())
                    {
                        x = (margin << 1) - scrollOffset;
                        anchor = 20;
                    }
                    g.setClip(margin << 1, y, rowWidth(), rowHeight);
                }
                g.setColor(i == GameText.cursor ? GameFont.TITLE_COLOUR : GameFont.TEXT_COLOUR);
                g.drawString(GameText.strings.get(items[i].actionId), x, y, anchor);
                g.setClip(0, 0, GameState.width, GameState.height);
            }
        }
        game.drawSoftKeys(p.leftSoftKey, p.rightSoftKey, g, false);
    }
}
