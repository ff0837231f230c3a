/*
 * Stand-in for the number-order server that the app's API (com.jalnotia.visi.API) talks to, which
 * can't be had here. It listens on 127.0.0.1 and keeps the orders in memory:
 *   GET /buy/{countryKey}  takes a number from that country's stock: a new PENDING order, else 404
 *   GET /check/{id}        the order as it stands
 *   GET /cancel/{id}, /ban/{id}, /finish/{id}   make it CANCELED, BANNED, FINISHED
 *   GET /sms/{id}?code=C   control call: delivers the SMS code C, and the order becomes RECEIVED
 * An unknown id answers 404. Run alone: java stubs/server/numberserver/NumberServer.java PORT KEY=COUNT...
 */
package numberserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NumberServer {

    private final HttpServer http;
    private final Map<String, Integer> stock;
    private final Map<Integer, Order> orders = new HashMap<>();
    private final Random random = new Random();

    private static class Order {
        int id;
        String phone;
        String status = "PENDING";
        List<String> sms = new ArrayList<>();
    }

    /** Listens on 127.0.0.1 at the port (0: any free one) with the numbers each country key has. */
    public NumberServer(int port, Map<String, Integer> stock) throws IOException {
        this.stock = new HashMap<>(stock);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String action = path.length > 2 ? path[1] : "";
        Order order = null;
        if (action.equals("buy")) {
            int left = stock.getOrDefault(path[2], 0);
            if (left > 0) {
                stock.put(path[2], left - 1);
                order = new Order();
                order.id = orders.size() + 1;
                order.phone = "+" + (10000000000L + (long) (random.nextDouble() * 89999999999L));
                orders.put(order.id, order);
            }
        } else if (path.length > 2 && path[2].matches("\\d{1,9}")) {
            order = orders.get(Integer.parseInt(path[2]));
        }
        if (order != null) {
            String query = exchange.getRequestURI().getQuery();
            switch (action) {
                case "cancel": order.status = "CANCELED"; break;
                case "ban": order.status = "BANNED"; break;
                case "finish": order.status = "FINISHED"; break;
                case "sms":
                    if (query == null || !query.startsWith("code=")) {
                        order = null;
                        break;
                    }
                    order.sms.add(query.substring(5));
                    order.status = "RECEIVED";
                    break;
                default:
            }
        }
        byte[] body = (order == null ? "{\"error\":\"not found\"}" : json(order)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(order == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String json(Order order) {
        StringBuilder sms = new StringBuilder();
        for (String code : order.sms) {
            sms.append(sms.length() == 0 ? "" : ",").append("{\"code\":\"").append(code).append("\"}");
        }
        return "{\"id\":" + order.id + ",\"phone\":\"" + order.phone + "\",\"status\":\"" + order.status
                + "\",\"sms\":[" + sms + "]}";
    }

    public static void main(String[] args) throws IOException {
        Map<String, Integer> stock = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] pair = args[i].split("=");
            stock.put(pair[0], Integer.parseInt(pair[1]));
        }
        System.out.println("Number server at " + new NumberServer(Integer.parseInt(args[0]), stock).getUrl());
    }
}
