/*
 * Builds a form-encoded body of key=value pairs and posts it to the server's /submit path,
 * tracking progress in GameState.requestState: 1 while sending, 2 when the reply is OK, 3
 * otherwise. Calls go begin, then put for each extra field, then send, because all three share the
 * one buffer. exchange opens the connection, writes the body, rejects any status but 200 and reads
 * the reply as UTF-8.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.GameMIDlet;

/**
 * A score sent to the leaderboard server (AppConfig.serverUrl) over HTTP: begin, put the fields,
 * send. The server answers OK when it takes the score.
 */
public class ScoreRequest
{
    /**
     * Holds the body between calls. begin empties it, so one instance can serve later scores.
     */
    StringBuffer fields = new StringBuffer();

    public void begin()
    {
        fields.setLength(0);
        put(ParamKeys.nameKey, GameMIDlet.playerName);
        put(ParamKeys.userKey, AppConfig.userId);
    }

    public void put(String key, String value)
    {
        // Only pairs after the first get a '&', so the body reads name=...&user=...&key=value.
        if(fields.length() > 0)
            fields.append('&');
        fields.append(key).append('=');
        // A null value leaves the key with nothing after it, as in key=.
        for(int i = 0; value != null && i < value.length(); i++)
        {
            char c = value.charAt(i);
            if(c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z' || c >= '0' && c <= '9')
                fields.append(c);
            else
                fields.append('%').append(Integer.toHexString(0x100 | c & 0xff).substring(1));
        }
    }

    public void send()
    {
        GameState.requestState = 1;
        try
        {
            // trim lets a reply such as "OK\n" count. Any other text falls through to state 3.
            if(exchange("/submit", fields.toString()).trim().equals("OK"))
            {
                AppConfig.scoreSubmitted = "YES";
                GameState.requestState = 2;
                return;
            }
        }
        catch(IOException exception)
        {
            System.out.println(exception);
        }
        GameState.requestState = 3;
    }

    /**
     * One exchange with the server: a POST of body to path, or a GET when body is null. Returns
     * the answer's text.
     */
    static String exchange(String path, String body) throws IOException
    {
        HttpConnection connection = (HttpConnection)Connector.open(AppConfig.serverUrl + path);
        try
        {
            if(body != null)
            {
                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status but 200 becomes an IOException, which send turns into state 3.
            if(connection.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode());
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            int b;
            while((b = in.read()) != -1)
                text.write(b);
            in.close();
            return new String(text.toByteArray(), "UTF-8");
        }
        finally
        {
            // Runs on success and on every exception, so the connection is closed either way.
            connection.close();
        }
    }
}
