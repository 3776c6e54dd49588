package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game: the device's full-screen canvas. It owns the screens, paints the current one in a
 * loop and hands it the keys through InputHandler, and holds the state the screens share.
 */
public class GameState extends Canvas implements Runnable
{
    /** Pause between two frames; the game's own ticks sleep on top of it. */
    static final int FRAME_DELAY = 40;

    public static short width;
    public static short height;
    public static int state;
    public static boolean loading = true;
    public static int loadProgress;
    public static boolean cheatsEnabled;
    /** The sound item of the in-game menu: 10 turns sound off, 11 turns it on. */
    public static int soundOptionId = 10;
    public static boolean resumeAvailable;
    public static int menuSelection;
    public static int selectedItem;
    public static boolean popupShown;
    /** The online exchange: 0 none, 1 under way, 2 done, 3 failed. */
    public static int requestState;
    public static boolean menuRequested;
    /** Milliseconds of play in this game and in this session. */
    public static long playTime;
    public static long sessionTime;
    public static int topMargin;
    public static Clock clock = new Clock();
    public static ScoreBoard scoreBoard = new ScoreBoard();

    public ScoreRequest request = new ScoreRequest();
    MIDlet midlet;
    BaseCanvas[] screens;
    BaseCanvas current;
    InputHandler input;
    Thread loop;

    /**
     * Counts play time: each update adds the time since the one before, except while the in-game
     * menu (state 2) is open; reset starts counting afresh, so a pause in between is left out.
     */
    public static class Clock
    {
        long last;

        public void update()
        {
            long now = System.currentTimeMillis();
            if(last != 0 && state != 2)
            {
                playTime += now - last;
                sessionTime += now - last;
            }
            last = now;
        }

        public void reset()
        {
            last = System.currentTimeMillis();
        }
    }

    public GameState(MIDlet midlet)
    {
        this.midlet = midlet;
        setFullScreenMode(true);
        width = (short)getWidth();
        height = (short)getHeight();
        BaseCanvas.game = this;
        screens = new BaseCanvas[] {new GameView(), new MenuState()};
        setScreen(0, false);
    }

    void setScreen(int id, boolean flag)
    {
        if(current != null)
            current.onExit(flag);
        current = screens[id];
        current.onEnter(flag);
    }

    public synchronized void start()
    {
        if(loop == null)
        {
            // The time the loop stood still (a pause by the runtime) is no play.
            clock.last = 0;
            loop = new Thread(this);
            loop.start();
        }
    }

    public synchronized void stop()
    {
        loop = null;
    }

    public void run()
    {
        while(loop == Thread.currentThread())
        {
            repaint();
            serviceRepaints();
            try
            {
                Thread.sleep(FRAME_DELAY);
            }
            catch(InterruptedException exception)
            {
                return;
            }
        }
    }

    void exit()
    {
        stop();
        midlet.notifyDestroyed();
    }

    protected void paint(Graphics g)
    {
        current.paint(g);
    }

    protected void keyPressed(int keyCode)
    {
        input.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode)
    {
        input.keyReleased(keyCode);
    }

    protected void hideNotify()
    {
        current.onExit(true);
    }

    protected void showNotify()
    {
        current.onEnter(true);
    }

    /** A panel in the given colour with a rim in the text colour. */
    public void drawPanel(Graphics g, int x, int y, int w, int h, int colour)
    {
        g.setColor(colour);
        g.fillRect(x, y, w, h);
        g.setColor(GameFont.TEXT_COLOUR);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * The labels of two texts at the bottom left and right corners, -1 for none; bar puts them on
     * a black strip.
     */
    public void drawSoftKeys(int leftTextId, int rightTextId, Graphics g, boolean bar)
    {
        GameFont font = GameText.font;
        font.setStyle(GameText.normalStyle);
        int y = height - font.stringHeight("A") - 2;
        if(bar)
        {
            g.setColor(0);
            g.fillRect(0, y - 2, width, height - y + 2);
        }
        if(leftTextId != -1)
            font.drawString(g, GameText.strings.get(leftTextId), 2, y, 20);
        if(rightTextId != -1)
            font.drawString(g, GameText.strings.get(rightTextId), width - 2, y, 24);
    }
}
