package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen of the game. GameState, the device canvas, paints the current screen each frame and
 * hands it the keys as InputHandler maps them; showScreen switches screens through onExit and
 * onEnter.
 */
public abstract class BaseCanvas
{
    static GameState game;

    public GameState getGame()
    {
        return game;
    }

    /**
     * Screen ids: 0 is the game (GameView), 1 the main menu (MenuState). The flag is handed to
     * onExit of the screen left and onEnter of the screen shown.
     */
    public void showScreen(int id, boolean flag)
    {
        game.setScreen(id, flag);
    }

    public abstract void paint(Graphics g);

    public abstract void keyPressed(int key);

    public void keyReleased(int key)
    {
    }

    public void onEnter(boolean flag)
    {
    }

    public void onExit(boolean flag)
    {
    }
}
