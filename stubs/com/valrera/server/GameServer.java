// Stand-in for the game's server, which isn't rebuilt here: answers every action the SDK posts,
// computing from the request and an in-memory state that starts from game-server.json beside
// this class. Run alone with `main` (port as the first argument, default 18620) or from a run
// with start(port), which also resets the state.
package com.valrera.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
    public static final int PORT = 18620;

    private static HttpServer server;
    private static JsonObject state;
    // 已展示未领取的红包：key -> 金额
    private static final Map<String, String> pending = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("game server on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static synchronized void start(int port) throws IOException {
        state = JsonParser.parseReader(new InputStreamReader(
                GameServer.class.getResourceAsStream("game-server.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        pending.clear();
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", GameServer::handle);
            server.start();
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonElement body = JsonParser.parseReader(in);
            synchronized (GameServer.class) {
                reply = answer(exchange.getRequestURI().getPath().substring(1),
                        body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            }
        } catch (RuntimeException e) {
            reply = error("500", "服务器内部错误");
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject answer(String action, JsonObject req) {
        switch (action) {
            case "base/sdk/init":
                return ok(state.get("init"));
            case "base/tv/config/v4":
                return ok(state.get("redPacket"));
            case "user/account":
                return ok(amounts(null));
            case "user/wx/bind":
                if (!req.has("code") || req.get("code").getAsString().isEmpty()) {
                    return error("100020", "微信授权码无效");
                }
                state.addProperty("bound", true);
                return ok(null);
            case "xigua/gate/reportV1":
                return showPacket("gate:" + num(req, "gateNumber"), gateAmount(num(req, "gateNumber")),
                        num(req, "gateNumber") % num(state, "videoEvery") == 0);
            case "xigua/redpack/info/show/v1":
                return showPacket("type:" + num(req, "redPackType"), state.get("redPackAmount").getAsString(), true);
            case "xigua/redpack/task/show": {
                JsonArray rewards = state.getAsJsonObject("redPacket").getAsJsonArray("achiveTaskReward");
                int task = num(req, "taskId");
                if (task < 0 || task >= rewards.size()) {
                    return error("100011", "任务不存在");
                }
                return showPacket("task:" + task, rewards.get(task).getAsString(), false);
            }
            case "xigua/gate/rewardV1":
                return drawPacket("gate:" + num(req, "gateNumber"), req);
            case "xigua/redpack/info/draw":
                return drawPacket("type:" + num(req, "redPackType"), req);
            case "xigua/redpack/task/reward":
                return drawPacket("task:" + num(req, "taskId"), req);
            case "xigua/reportSpecialGateCount":
                return ok(null);
            case "xigua/withdraw/config/v5": {
                JsonObject data = new JsonObject();
                data.add("withdrawConfigs", state.get("amountItems"));
                data.add("level", state.get("level"));
                data.add("tipBarList", state.get("tipBarList"));
                return ok(data);
            }
            case "xigua/rewardExplain/v3": {
                JsonObject explain = new JsonObject();
                explain.add("level", state.get("level"));
                explain.add("withdrawConfigs", state.get("ballItems"));
                JsonObject data = new JsonObject();
                data.add("xiGuaExplainV3", explain);
                return ok(data);
            }
            case "withdraw":
                return withdraw(req);
            case "xigua/withdraw/record": {
                JsonArray records = new JsonArray();
                JsonArray all = state.getAsJsonArray("records");
                for (int i = all.size() - 1; i >= 0; i--) {
                    records.add(all.get(i));
                }
                return ok(records);
            }
            default:
                return error("404", "unknown action " + action);
        }
    }

    private static String gateAmount(int gate) {
        JsonArray amounts = state.getAsJsonArray("gateAmounts");
        return amounts.get(Math.max(0, Math.min(gate, amounts.size()) - 1)).getAsString();
    }

    private static JsonObject showPacket(String key, String amount, boolean video) {
        pending.put(key, amount);
        JsonObject data = new JsonObject();
        data.addProperty("amount", amount);
        data.addProperty("antiTag", 0);
        data.addProperty("videoMultipleTag", video ? 1 : 0);
        data.addProperty("nextLevelTitleCount", 5);
        data.add("level", state.get("level"));
        data.addProperty("huanChongStatus", false);
        return ok(data);
    }

    // 领取：看完视频 (rewardType 1) 金额翻倍，加到余额
    private static JsonObject drawPacket(String key, JsonObject req) {
        String amount = pending.remove(key);
        if (amount == null) {
            return error("100010", "红包不存在或已领取");
        }
        BigDecimal value = new BigDecimal(amount);
        if (num(req, "rewardType") == 1) {
            value = value.multiply(BigDecimal.valueOf(2));
        }
        state.addProperty("balance", new BigDecimal(state.get("balance").getAsString()).add(value).toPlainString());
        return ok(amounts(value.toPlainString()));
    }

    private static JsonObject withdraw(JsonObject req) {
        JsonArray items = state.getAsJsonArray(num(req, "types") == 32 ? "ballItems" : "amountItems");
        JsonObject item = null;
        for (JsonElement each : items) {
            if (num(each.getAsJsonObject(), "id") == num(req, "n")) {
                item = each.getAsJsonObject();
            }
        }
        if (item == null) {
            return error("100002", "提现额度未开启");
        }
        if (num(item, "residue") <= 0) {
            return error("100008", "您已提现过该额度");
        }
        BigDecimal value = new BigDecimal(item.get("balance").getAsString());
        BigDecimal balance = new BigDecimal(state.get("balance").getAsString());
        if (value.compareTo(balance) > 0) {
            return error("100003", "余额不足");
        }
        item.addProperty("residue", num(item, "residue") - 1);
        state.addProperty("balance", balance.subtract(value).toPlainString());
        boolean instant = value.compareTo(BigDecimal.ONE) < 0;
        JsonObject record = new JsonObject();
        record.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        record.addProperty("amount", value.toPlainString());
        record.addProperty("msg", instant ? "提现成功" : "审核中");
        record.addProperty("info", instant ? "已到账微信零钱" : "提现审核中，预计1-3个工作日到账");
        state.getAsJsonArray("records").add(record);
        JsonObject reply = ok(null);
        reply.addProperty("msg", record.get("msg").getAsString());
        return reply;
    }

    private static JsonObject amounts(String amount) {
        JsonObject data = new JsonObject();
        data.addProperty("amount", amount);
        data.add("balance", state.get("balance"));
        return data;
    }

    private static int num(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsInt() : 0;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = error("0", "");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject error(String code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply;
    }
}
