/*
 * Stand-in for the game's leaderboard server, which is not part of this project: a plain HTTP
 * server on localhost that keeps the scores sent to it in memory and answers the board from them.
 *
 *   java stubs/LeaderboardServer.java [port]      (default port 8088)
 *
 * POST /submit  form fields name, user, score: stores the score, answers OK (400 without a score)
 * GET  /board   the ten best scores, one "NAME SCORE" line each, highest first
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardServer
{
    static final List<String[]> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/submit", LeaderboardServer::submit);
        server.createContext("/board", LeaderboardServer::board);
        server.start();
        System.out.println("leaderboard on http://localhost:" + port);
    }

    static void submit(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new HashMap<>();
        for(String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
        {
            String[] kv = pair.split("=", 2);
            if(kv.length == 2)
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String score = form.get("score");
        if(!"POST".equals(exchange.getRequestMethod()) || score == null || !score.matches("\\d+"))
        {
            answer(exchange, 400, "score missing");
            return;
        }
        synchronized(scores)
        {
            scores.add(new String[] {form.getOrDefault("name", "?"), score, form.getOrDefault("user", "")});
            scores.sort((a, b) -> Long.compare(Long.parseLong(b[1]), Long.parseLong(a[1])));
        }
        answer(exchange, 200, "OK");
    }

    static void board(HttpExchange exchange) throws IOException
    {
        StringBuilder text = new StringBuilder();
        synchronized(scores)
        {
            for(int i = 0; i < Math.min(10, scores.size()); i++)
                text.append(scores.get(i)[0]).append(' ').append(scores.get(i)[1]).append('\n');
        }
        answer(exchange, 200, text.toString());
    }

    static void answer(HttpExchange exchange, int status, String text) throws IOException
    {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try(OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
