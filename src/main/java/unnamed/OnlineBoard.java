package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * State 12: fetches the online score board in the background and shows that it is connecting;
 * once the rows arrive the game goes to state 9, which shows them. A failure shows on screen.
 */
public class OnlineBoard implements Runnable
{
    public static int state;
    /** True while the board is being fetched. */
    public boolean active;
    public String[] data;
    boolean failed;
    GameState game;

    public OnlineBoard(GameState game)
    {
        this.game = game;
    }

    public void start()
    {
        active = true;
        failed = false;
        data = null;
        AppConfig.scoreSubmitted = "NO";
        GameState.requestState = 1;
        new Thread(this).start();
    }

    public void run()
    {
        try
        {
            Vector rows = GameText.lines(ScoreRequest.exchange("/board", null));
            String[] board = new String[rows.size()];
            rows.copyInto(board);
            // Back in the meantime drops the board.
            if(active)
            {
                data = board;
                GameView.menu.pages[MenuState.selectedIndex].data = board;
                GameState.requestState = 2;
                GameState.state = 9;
            }
        }
        catch(IOException exception)
        {
            System.out.println(exception);
            failed = true;
            GameState.requestState = 3;
        }
        active = false;
    }

    public void paint(Graphics g)
    {
        GameText.font.setStyle(GameText.normalStyle);
        GameText.font.drawString(g, GameText.strings.get(failed ? 87 : 86), GameState.width >> 1, GameState.height >> 1, 17);
        game.drawSoftKeys(-1, 1, g, false);
    }
}
