package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Joins the device's keys to the game: turns the runtime's key codes into the codes the screens
 * take and hands presses and releases to the current screen, the view during play.
 */
public class InputHandler
{
    /** The runtime's codes for the left and right soft keys. */
    static final int LEFT_SOFT_KEY = -6;
    static final int RIGHT_SOFT_KEY = -7;

    GameState game;

    public InputHandler(GameView view)
    {
        game = view.getGame();
        game.input = this;
    }

    /**
     * 1 up, 6 down, 8 fire, 27 left soft key, 29 right soft key, 16 to 25 the digits 0 to 9, 10
     * '*' and 3 '#'; 0 for a key the game does not use.
     */
    int map(int keyCode)
    {
        if(keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
            return 16 + keyCode - Canvas.KEY_NUM0;
        switch(keyCode)
        {
            case Canvas.KEY_STAR:
                return 10;
            case Canvas.KEY_POUND:
                return 3;
            case LEFT_SOFT_KEY:
                return 27;
            case RIGHT_SOFT_KEY:
                return 29;
            default:
                break;
        }
        switch(game.getGameAction(keyCode))
        {
            case Canvas.UP:
                return 1;
            case Canvas.DOWN:
                return 6;
            case Canvas.FIRE:
                return 8;
            default:
                return 0;
        }
    }

    void keyPressed(int keyCode)
    {
        int key = map(keyCode);
        if(key != 0)
            game.current.keyPressed(key);
    }

    void keyReleased(int keyCode)
    {
        int key = map(keyCode);
        if(key != 0)
            game.current.keyReleased(key);
    }
}
