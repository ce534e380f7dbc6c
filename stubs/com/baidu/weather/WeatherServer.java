// Stand-in for the Baidu weather API: a loopback HTTP server, reached through the JVM's HTTP proxy
// settings. It answers for the city nearest to "longitude,latitude", or error 1 where none is near.
package com.baidu.weather;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class WeatherServer {
    private static final Object[][] CITIES = {
            {"上海", 121.47, 31.23, "多云", "8 ~ 3℃"},
            {"北京", 116.40, 39.90, "晴", "2 ~ -7℃"},
            {"广州", 113.26, 23.13, "小雨", "20 ~ 15℃"},
    };

    /** Starts the server on a free port and points the JVM's HTTP proxy at it. */
    public static void start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/telematics/v3/weather", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", loopback.getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static String answer(String query) {
        Object[] nearest = null;
        try {
            String[] at = query.replaceAll(".*location=([^&]*).*", "$1").split(",");
            double longitude = Double.parseDouble(at[0]), latitude = Double.parseDouble(at[1]);
            double best = 5; // degrees: no nearer city, no place
            for (Object[] city : CITIES) {
                double distance = Math.hypot((Double) city[1] - longitude, (Double) city[2] - latitude);
                if (distance < best) {
                    best = distance;
                    nearest = city;
                }
            }
        } catch (RuntimeException notALocation) {
        }
        if (nearest == null) return "{\"error\":1}";
        return "{\"error\":0,\"results\":[{\"currentCity\":\"" + nearest[0] + "\",\"weather_data\":[{\"weather\":\""
                + nearest[3] + "\",\"temperature\":\"" + nearest[4] + "\"}]}]}";
    }
}
