// Stand-in for the app's server: answers the home calls from home-data.json and serves its images as solid-colour PNGs.
package com.pelbelia.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StandInServer {

    public static HttpServer start(int port) throws IOException {
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(
                Paths.get("stubs/com/pelbelia/server/home-data.json")), StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> reply(exchange, data));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, JSONObject data) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        byte[] body;
        if (call.startsWith("img/")) {
            body = png(call);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String images = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/img/";
            body = answer(call, query, data).toJSONString().replace("img:", images).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JSONObject answer(String call, Map<String, String> query, JSONObject data) {
        String cityId = query.get("cityId");
        switch (call) {
            case "getArticleRecommendList":
                return page(data, query, article -> article.getBooleanValue("recommend"));
            case "getChinaArticleList":
            case "getWorldArticleList":
                String place = call.equals("getChinaArticleList") ? "china" : "world";
                if (!place.equals(data.getJSONObject("cities").getString(cityId))) {
                    return result(1, "no such city in " + place, new JSONArray());
                }
                return page(data, query, article -> cityId.equals(article.getString("city")));
            case "getHomeBanner":
                JSONArray slide = data.getJSONObject("banners").getJSONArray(query.get("typeId"));
                JSONArray info = new JSONArray();
                info.add(new JSONObject().fluentPut("slide", slide == null ? new JSONArray() : slide));
                return result(0, "", info);
            case "getAdvertList":
                return result(0, "", data.getJSONArray("adverts"));
            default:
                return result(1, "no such call", new JSONArray());
        }
    }

    private static JSONObject page(JSONObject data, Map<String, String> query, Predicate<JSONObject> filter) {
        int size = data.getIntValue("pageSize");
        int p = Integer.parseInt(query.getOrDefault("p", "1"));
        List<JSONObject> all = data.getJSONArray("articles").toJavaList(JSONObject.class).stream()
                .filter(filter).collect(Collectors.toList());
        JSONArray info = new JSONArray();
        info.addAll(all.subList(Math.min((p - 1) * size, all.size()), Math.min(p * size, all.size())));
        return result(0, "", info);
    }

    private static JSONObject result(int code, String msg, JSONArray info) {
        return new JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("info", info);
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xFFFF) / 65535f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
