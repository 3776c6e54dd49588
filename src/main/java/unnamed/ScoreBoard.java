package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The score table, kept in the record store, and the name entry after a game. Names are typed
 * on the keypad: a digit key gives its first letter, pressing it again within a second gives the
 * next one, '#' ends the letter at once and '*' deletes one.
 */
public class ScoreBoard
{
    static final String STORE = "scores";
    static final int TABLE_SIZE = 5;
    static final int NAME_LENGTH = 8;
    static final long CYCLE_TIME = 1000L;
    static final String[] KEYPAD = {
        " 0", ".-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"
    };

    public boolean hashPressed;
    String[] names = new String[TABLE_SIZE];
    int[] scores = new int[TABLE_SIZE];
    long[] times = new long[TABLE_SIZE];
    int count;
    StringBuffer name = new StringBuffer();
    int entryScore;
    long entryTime;
    /** The digit key whose letter is still open to cycling, -1 none. */
    int lastKey = -1;
    int letter;
    long lastKeyTime;

    public void loadData()
    {
        count = 0;
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if(store.getNumRecords() > 0)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                count = in.readInt();
                for(int i = 0; i < count; i++)
                {
                    names[i] = in.readUTF();
                    scores[i] = in.readInt();
                    times[i] = in.readLong();
                }
            }
            store.closeRecordStore();
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    void save()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(count);
            for(int i = 0; i < count; i++)
            {
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
                out.writeLong(times[i]);
            }
            byte[] record = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if(store.getNumRecords() > 0)
                store.setRecord(1, record, 0, record.length);
            else
                store.addRecord(record, 0, record.length);
            store.closeRecordStore();
        }
        catch(Exception exception)
        {
            System.out.println(exception);
        }
    }

    public void prepareEntry()
    {
        name.setLength(0);
        lastKey = -1;
        hashPressed = false;
    }

    /** Starts an entry for the game just ended: its score and play time. */
    public void submit(long playTime)
    {
        entryScore = GameView.score;
        entryTime = playTime;
        prepareEntry();
    }

    /**
     * Puts the entry in its place, highest score first, behind equal scores; past the last row it
     * is left out.
     */
    void insert(String entryName, int score, long time)
    {
        int place = 0;
        while(place < count && scores[place] >= score)
            place++;
        if(place >= TABLE_SIZE)
            return;
        if(count < TABLE_SIZE)
            count++;
        for(int i = count - 1; i > place; i--)
        {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
            times[i] = times[i - 1];
        }
        names[place] = entryName;
        scores[place] = score;
        times[place] = time;
    }

    /** 48 to 57 the digits, 42 '*', 35 '#' and 27 confirm, which saves the entry. */
    public void keyPressed(int code)
    {
        long now = System.currentTimeMillis();
        if(code >= 48 && code <= 57)
        {
            String letters = KEYPAD[code - 48];
            if(code == lastKey && now - lastKeyTime < CYCLE_TIME)
            {
                letter = (letter + 1) % letters.length();
                name.setCharAt(name.length() - 1, letters.charAt(letter));
            } else
            if(name.length() < NAME_LENGTH)
            {
                letter = 0;
                name.append(letters.charAt(0));
            } else
            {
                return;
            }
            lastKey = code;
            lastKeyTime = now;
        } else
        if(code == 42)
        {
            if(name.length() > 0)
                name.setLength(name.length() - 1);
            lastKey = -1;
        } else
        if(code == 35 && hashPressed)
        {
            hashPressed = false;
            lastKey = -1;
        } else
        if(code == 27)
        {
            insert(name.toString(), entryScore, entryTime);
            save();
            prepareEntry();
        }
    }

    /** Each frame: a letter left alone for a second is final. */
    public void update()
    {
        if(lastKey != -1 && System.currentTimeMillis() - lastKeyTime >= CYCLE_TIME)
            lastKey = -1;
    }

    static String time(long millis)
    {
        long seconds = millis / 1000;
        return seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
    }

    /** The entry (score, time and the name being typed) and the table below it. */
    public void paint(Graphics g)
    {
        GameFont font = GameText.font;
        int line = font.stringHeight("A") + 4;
        int x = GameState.width >> 1;
        font.setStyle(GameText.titleStyle);
        font.drawString(g, GameText.strings.get(82), x, line, 17);
        font.setStyle(GameText.normalStyle);
        font.drawString(g, GameText.strings.get(88) + " " + entryScore + "   " + GameText.strings.get(89) + " " + time(entryTime), x, line * 3, 17);
        font.drawString(g, name + "_", x, line * 4, 17);
        String[] rows = new String[count];
        for(int i = 0; i < count; i++)
            rows[i] = (i + 1) + ". " + names[i] + "  " + scores[i] + "  " + time(times[i]);
        drawRows(g, 83, rows, line * 6);
        ((GameState)BaseCanvas.game).drawSoftKeys(64, 1, g, false);
    }

    /** State 9: the online board's rows. */
    public void paint(Graphics g, int state, String[] rows)
    {
        drawRows(g, 84, rows, GameText.font.stringHeight("A") + 4);
        ((GameState)BaseCanvas.game).drawSoftKeys(85, 1, g, false);
    }

    void drawRows(Graphics g, int titleId, String[] rows, int y)
    {
        GameFont font = GameText.font;
        int line = font.stringHeight("A") + 4;
        font.setStyle(GameText.titleStyle);
        font.drawString(g, GameText.strings.get(titleId), GameState.width >> 1, y, 17);
        font.setStyle(GameText.normalStyle);
        for(int i = 0; rows != null && i < rows.length; i++)
            font.drawString(g, rows[i], GameState.width >> 1, y + line * (i + 2), 17);
    }
}
