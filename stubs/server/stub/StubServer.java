/*
 * Stand-in for the app's own server and for the four IP-lookup services that ip.locate.IpLocator
 * names, none of which can be had here: a small working replacement on 127.0.0.1. Its data is
 * stubs/data.json, loaded at start, and each picture that the data names is stubs/picture.png;
 * what the app changes (read, delete, follow, block, calls) lives in memory.
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=stub.StubServer -Dexec.args=PORT
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests are handled one at a time: the query string and the form body merge into one parameter
 * map, with body values replacing query values under the same key, and the caller's address fills
 * "ip" when it is not given. Image paths that the data names get the placeholder picture.
 * Everything else goes through answer, which tries the lookup formats first, then the /app/
 * routes, and gives 404 for any other path. App results are wrapped by envelope, where null means
 * status 0, and "${host}" in any answer becomes the base URL. Follows and blocks are kept as
 * "asker>id" strings in the data's arrays.
 */
public class StubServer {

    private static final int PAGE_SIZE = 10;

    private final HttpServer mServer;
    private final String mBaseUrl;
    private final JSONObject mData;
    private int mNextRoomId = 1;

    /**
     * Starts on the given port of 127.0.0.1; 0 takes a free one.
     */
    public StubServer(int port) throws IOException {
        mData = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")),
                StandardCharsets.UTF_8), Feature.OrderedField);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("stand-in server at " + new StubServer(Integer.parseInt(args[0])).baseUrl());
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    /**
     * The loaded data, as the server answers from it.
     */
    public JSONObject data() {
        return mData;
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        if (!params.containsKey("ip")) {
            params.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        byte[] bytes;
        // Every picture that the data names is the one placeholder image.
        if (path.startsWith("/img/") && mData.toJSONString().contains("${host}" + path)) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            bytes = Files.readAllBytes(Paths.get("stubs/picture.png"));
        } else {
            String body = answer(path, params);
            code = body == null ? 404 : 200;
            bytes = (body == null ? "not found" : body.replace("${host}", mBaseUrl)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> p) {
        if (path.endsWith("/appHost.html")) {
            return object("hostAddress", mBaseUrl + "/", "socketIp", "127.0.0.1").toJSONString();
        }
        String ipAnswer = ipLookup(path, p.get("ip"));
        if (ipAnswer != null || !path.startsWith("/app/")) {
            return ipAnswer;
        }
        String asker = p.get("userId");
        boolean known = user(asker) != null;
        switch (path.substring("/app/".length())) {
            case "thirdKeys.html":
                return envelope(mData.getJSONObject("thirdKeys").get(p.get("app_id")));
            case "newVersion.html":
                return envelope(mData.get("version"));
            case "adList.html": {
                // Refused while the data has no ad list.
                if (!mData.containsKey("ads")) {
                    return envelope(null);
                }
                JSONArray ads = new JSONArray();
                for (Object ad : mData.getJSONArray("ads")) {
                    if (((JSONObject) ad).getString("t_ad_type").equals(p.get("type"))) {
                        ads.add(ad);
                    }
                }
                return envelope(page(ads, p.get("page"), Integer.parseInt(p.getOrDefault("size", "10"))));
            }
            case "setRead.html":
                if (!known) {
                    return envelope(null);
                }
                for (Object message : listOf("messages", asker)) {
                    ((JSONObject) message).put("t_is_see", 1);
                }
                return envelope(true);
            case "messageList.html": {
                if (!known) {
                    return envelope(null);
                }
                List<Object> messages = new ArrayList<>(listOf("messages", asker));
                messages.sort((a, b) -> ((JSONObject) b).getString("t_create_time")
                        .compareTo(((JSONObject) a).getString("t_create_time")));
                return envelope(object("data", page(messages, p.get("page"), PAGE_SIZE)));
            }
            case "deleteAllMessage.html":
                if (!known) {
                    return envelope(null);
                }
                listOf("messages", asker).clear();
                return envelope(true);
            case "actorInfo.html": {
                JSONObject user = user(p.get("coverUserId"));
                if (user == null) {
                    return envelope(null);
                }
                JSONObject profile = new JSONObject(new HashMap<>(user));
                profile.put("isFollow", mData.getJSONArray("follows").contains(asker + ">" + p.get("coverUserId")) ? 1 : 0);
                return envelope(profile);
            }
            case "follow.html":
                return envelope(toggle("follows", asker, p.get("coverFollowUserId"), p.get("follow")));
            case "block.html":
                return envelope(toggle("blocks", asker, p.get("coverUserId"), p.get("black")));
            case "videoCall.html": {
                JSONObject callee = user(p.get("coverLinkUserId"));
                if (callee == null || callee.getIntValue("t_onLine") != 0
                        || mData.getJSONArray("blocks").contains(p.get("coverLinkUserId") + ">" + asker)) {
                    return envelope(null);
                }
                return envelope(object("roomId", mNextRoomId++));
            }
            case "selfActiveList.html":
                if (!known) {
                    return envelope(null);
                }
                return envelope(object("data", page(listOf("posts", asker), p.get("page"), PAGE_SIZE)));
            default:
                return null;
        }
    }

    /**
     * Answers in each lookup service's own format, for the ip asked about; null for other paths.
     */
    private String ipLookup(String path, String ip) {
        JSONObject place = mData.getJSONObject("ips").getJSONObject(ip);
        String region = place == null ? "" : place.getString("region");
        String city = place == null ? "" : place.getString("city");
        if (path.contains("sohu")) {
            return "var returnCitySN = " + object("cip", ip, "cname", region + city) + ";";
        } else if (path.contains("ipchaxun")) {
            return place == null ? object("ret", "failed", "ip", ip).toJSONString()
                    : object("ret", "ok", "ip", ip, "data",
                    new Object[]{place.getString("country"), region, city, "", ""}).toJSONString();
        } else if (path.contains("pconline")) {
            return "if(window.IPCallBack) {IPCallBack(" + object("ip", ip, "pro", region, "city", city,
                    "err", place == null ? "noprovince" : "") + ");}";
        } else if (path.contains("extreme-ip-lookup")) {
            return place == null ? object("status", "fail", "query", ip).toJSONString()
                    : object("status", "success", "query", ip, "region", place.getString("regionEn"),
                    "city", place.getString("cityEn")).toJSONString();
        }
        return null;
    }

    /**
     * The user of the data with this t_id, or null.
     */
    public JSONObject user(String id) {
        for (Object user : mData.getJSONArray("users")) {
            if (((JSONObject) user).getString("t_id").equals(id)) {
                return (JSONObject) user;
            }
        }
        return null;
    }

    /**
     * Adds or removes "asker>id" as on is "1" or not; null (a refusal) for an unknown user.
     */
    private Object toggle(String key, String asker, String id, String on) {
        if (user(id) == null) {
            return null;
        }
        JSONArray relation = mData.getJSONArray(key);
        relation.remove(asker + ">" + id);
        if ("1".equals(on)) {
            relation.add(asker + ">" + id);
        }
        return true;
    }

    /**
     * The asker's list under key, an empty one when the data has none.
     */
    private JSONArray listOf(String key, String asker) {
        JSONObject lists = mData.getJSONObject(key);
        if (!lists.containsKey(asker)) {
            lists.put(asker, new JSONArray());
        }
        return lists.getJSONArray(asker);
    }

    private static List<Object> page(List<Object> items, String page, int size) {
        int from = (Integer.parseInt(page == null ? "1" : page) - 1) * size;
        if (from < 0 || from >= items.size()) {
            return Collections.emptyList();
        }
        return items.subList(from, Math.min(from + size, items.size()));
    }

    /**
     * The app's envelope: status 1 with the object, or status 0 when there is none.
     */
    private static String envelope(Object object) {
        return object("m_istatus", object == null ? 0 : 1, "m_object", object).toJSONString();
    }

    private static JSONObject object(Object... keysAndValues) {
        JSONObject object = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
