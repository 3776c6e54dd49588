/*
 * The main menu screen paints its items as centred rows, with the selected one on a panel, and
 * moves a static cursor with the keys. The list depends on GameState.resumeAvailable, so items()
 * is rebuilt on every paint and key press, and the cursor wraps modulo its current length.
 * Choosing an item either resets the clock, sets GameState.state and shows screen 0, or exits.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The main menu, screen 1: New game, Resume while a left game can go on, and Exit.
 * selectedIndex is its cursor.
 */
public class MenuState extends BaseCanvas
{
    static final int NEW_GAME = 80;
    static final int RESUME = 21;
    static final int EXIT = 81;

    public static int selectedIndex;

    int[] items()
    {
        if(GameState.resumeAvailable)
            return new int[] {NEW_GAME, RESUME, EXIT};
        return new int[] {NEW_GAME, EXIT};
    }

    public void paint(Graphics g)
    {
        GameState game = getGame();
        GameFont font = GameText.font;
        int[] items = items();
        g.setColor(0);
        g.fillRect(0, 0, GameState.width, GameState.height);
        int rowHeight = font.stringHeight("A") * 2;
        // Subtraction binds tighter than the shift, which centres the block: height 320, 3 rows of
        // 40 gives (320 - 120) >> 1 = 100.
        int y = GameState.height - items.length * rowHeight >> 1;
        for(int i = 0; i < items.length; i++, y += rowHeight)
        {
            if(i == selectedIndex)
                game.drawPanel(g, GameMenu.margin, y, GameState.width - (GameMenu.margin << 1), rowHeight, 0x38105c);
            font.setStyle(i == selectedIndex ? GameText.titleStyle : GameText.normalStyle);
            // A row is two lines high, so the text starts half a row-slack down and sits centred
            // in its panel.
            font.drawString(g, GameText.strings.get(items[i]), GameState.width >> 1, y + (rowHeight - font.stringHeight("A") >> 1), 17);
        }
        game.drawSoftKeys(64, -1, g, false);
    }

    public void keyPressed(int key)
    {
        int[] items = items();
        switch(key)
        {
            case 1:
            // InputHandler maps digit d to 16 + d, so 18 is key 2 and 24 key 8, while 21 (key 5)
            // and 27 (left soft key) also select.
            case 18:
                // Adding the length first keeps the remainder non-negative: from 0 with 3 items,
                // (0 + 3 - 1) % 3 = 2.
                selectedIndex = (selectedIndex + items.length - 1) % items.length;
                break;
            case 6:
            case 24:
                selectedIndex = (selectedIndex + 1) % items.length;
                break;
            case 8:
            case 21:
            case 27:
                switch(items[selectedIndex])
                {
                    case NEW_GAME:
                        // The title screen's confirm resets the level.
                        GameState.resumeAvailable = false;
                        GameView.resetTimers();
                        GameState.clock.reset();
                        GameState.state = 5;
                        showScreen(0, false);
                        break;
                    case RESUME:
                        // Restarting the clock here keeps the time spent in the menu out of
                        // playTime.
                        GameState.clock.reset();
                        GameState.state = 4;
                        showScreen(0, false);
                        break;
                    // Exit is the only other item.
                    default:
                        getGame().exit();
                        break;
                }
                break;
            default:
                break;
        }
    }
}
