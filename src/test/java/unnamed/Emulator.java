package unnamed;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Starts GameMIDlet once per test run in MicroEmulator's headless mode, with cheats on and the
 * leaderboard at localhost:PORT, then stops the frame loop so that tests draw each frame
 * themselves and press keys through the runtime.
 */
class Emulator
{
    static final int PORT = 18088;
    static GameState game;
    static GameView view;
    static Image screen;

    static synchronized void start() throws Exception
    {
        if(game != null)
            return;
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: Test\nMIDlet-Version: 1.0\nMIDlet-Vendor: test\nMIDlet-1: Test,,main.GameMIDlet\n"
            + "Leaderboard-Enabled: false\nLeaderboard-URL: http://localhost:" + PORT + "\nPlayer-Name: TESTER\nUser-Id: t1\nCheats: true\n");
        out.close();
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "360", "640", "--propertiesjad", jad.getPath(), "main.GameMIDlet"});
        while(BaseCanvas.game == null || BaseCanvas.game.loop == null)
            Thread.sleep(20);
        game = BaseCanvas.game;
        game.stop();
        view = (GameView)game.screens[0];
        screen = Image.createImage(GameState.width, GameState.height);
        Thread.sleep(100);
    }

    /** Draws one frame of the current screen, as the loop does. */
    static void frame()
    {
        game.paint(screen.getGraphics());
    }

    static void frames(int count)
    {
        for(int i = 0; i < count; i++)
            frame();
    }

    /** Presses and releases a key of the device and waits until the runtime has handed it on. */
    static void press(int keyCode) throws InterruptedException
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        Display events = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        final Object done = new Object();
        synchronized(done)
        {
            events.callSerially(new Runnable()
            {
                public void run()
                {
                    synchronized(done)
                    {
                        done.notify();
                    }
                }
            });
            done.wait(5000);
        }
    }

    static void press(char key) throws InterruptedException
    {
        press((int)key);
    }

    /** Loads the game and confirms the title screen: stage 1 in play, its intro over. */
    static void newGame() throws Exception
    {
        start();
        game.setScreen(0, false);
        GameState.loading = true;
        GameState.loadProgress = 0;
        while(GameState.loading)
            frame();
        press(InputHandler.LEFT_SOFT_KEY);
        view.tickDelay = 0;
        view.levelTicks = 16;
    }

    /** Ends a new game with the given score and leaves it through '5' for score entry. */
    static void endGame(int score) throws Exception
    {
        newGame();
        GameView.score = score;
        view.finished = true;
        press('5');
    }

    /** The pixels of the text colour in the rows top to bottom of the last frame, edges left out. */
    static int textPixels(int top, int bottom)
    {
        int[] row = new int[GameState.width];
        int count = 0;
        for(int y = top; y < bottom; y++)
        {
            screen.getRGB(row, 0, GameState.width, 0, y, GameState.width, 1);
            for(int x = 2; x < GameState.width - 2; x++)
                if((row[x] & 0xffffff) == GameFont.TEXT_COLOUR)
                    count++;
        }
        return count;
    }
}
