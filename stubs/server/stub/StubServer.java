// Stand-in for the servers the SDK calls (the platform gateway and the ad service), which can't be had
// here. It serves HTTPS on 127.0.0.1:443 for the host names in stubs/hosts, with the certificate that the
// build makes (target/stub.p12, given as javax.net.ssl.trustStore). State is kept in memory; each answer is
// computed from the request. Settings: -Dstub.region=0|1 (the /api/xjIp answer), -Dstub.addiction=N, -Dstub.port.
// Run by itself with a main: see the README.
package stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Players, tokens and sent codes live only in memory, so they are lost when the process ends, and
 * each connection is closed after one answer, with no keep-alive.
 */
public class StubServer {

    public static final String MEDIA = "https://api.adservice.example/media/";

    /** The region /api/xjIp answers: 1 for the ug region, else 0. */
    public static volatile int region = Integer.getInteger("stub.region", 0);
    public static volatile int addiction = Integer.getInteger("stub.addiction", 1);
    /** The last verification code sent to each phone. */
    public static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** The names that identity requests gave, in order. */
    public static final List<String> identityNames = new ArrayList<>();
    /** Each advert play report's query, in order. */
    public static final List<String> playReports = new ArrayList<>();

    /** While a test holds this, a media part asked for with a closed range waits for its release. */
    public static volatile CountDownLatch mediaHold;

    private static SSLServerSocket sSocket;
    private static final Random RANDOM = new Random();
    private static final Map<String, Player> PLAYERS = new ConcurrentHashMap<>();
    private static final Map<String, Player> TOKENS = new ConcurrentHashMap<>();

    static class Player {
        int userId;
        String mobile;
        int age;
        double integral;
        double money;
        List<Integer> received = new ArrayList<>();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[stub] serving https on 127.0.0.1:" + sSocket.getLocalPort());
        Thread.currentThread().join();
    }

    /** Starts the server once. */
    public static synchronized void start() throws Exception {
        if (sSocket != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        sSocket = (SSLServerSocket) context.getServerSocketFactory()
                .createServerSocket(Integer.getInteger("stub.port", 443), 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = sSocket.accept();
                    Thread worker = new Thread(() -> serve(socket));
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-server");
        accept.setDaemon(true);
        accept.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            // The method in the request line is never read, so GET and POST to the same path get
            // the same answer.
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            // Only a Content-Length body is read; a chunked body, which HTTP allows, is not
            // decoded here.
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(length);
            String target = request[1];
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            Map<String, String> params = parse(q < 0 ? "" : target.substring(q + 1));
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            OutputStream out = s.getOutputStream();
            if (path.startsWith("/media/")) {
                media(out, path.substring(7), headers.get("range"));
            } else {
                String json;
                try {
                    json = java.util.Objects.toString(answer(path, params, headers.get("authorization")), null);
                } catch (JSONException e) {
                    json = null;
                }
                if (json == null) {
                    write(out, "404 Not Found", "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
                } else {
                    write(out, "200 OK", "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8), null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JSONObject answer(String path, Map<String, String> p, String token) throws JSONException {
        switch (path) {
            case "/api/xjIp":
                return reply(1, "ok").put("data", region);
            case "/app":
                return reply(0, "ok").put("data", new JSONObject()
                        .put("pns_key", "pns-" + p.get("id")).put("addiction", addiction));
            case "/sms/send": {
                // The code is printed to standard output and kept in sentCodes instead of going
                // out by SMS.
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                sentCodes.put(p.getOrDefault("mobile", ""), code);
                System.out.println("[stub] SMS code for " + p.get("mobile") + ": " + code);
                return reply(0, "ok").put("data", "sent");
            }
            case "/login": {
                String mobile = p.getOrDefault("mobile", "");
                if (!mobile.matches("\\d{11}")) {
                    return reply(4021, "wrong phone");
                }
                if (!p.getOrDefault("code", "").equals(sentCodes.get(mobile))) {
                    return reply(4023, "wrong code");
                }
                sentCodes.remove(mobile);
                return loggedIn(player(mobile));
            }
            case "/click_login": {
                String access = p.getOrDefault("access_token", "");
                if (access.isEmpty()) {
                    return reply(4024, "no access token");
                }
                // With no carrier to ask, the phone number is made from the access token's hash: a
                // 1 followed by ten digits, so one token maps to one player.
                return loggedIn(player("1" + String.format("%010d", Math.abs(access.hashCode()) % 10000000000L)));
            }
            case "/api/advert_config":
                return advertConfig(p.get("app_key"));
            case "/api/advert":
                return advert(p.get("advert_id"));
            case "/api/advert_play_report":
                synchronized (playReports) {
                    playReports.add(p.toString());
                }
                return reply(1, "ok");
            default:
                break;
        }
        Player player = token == null ? null : TOKENS.get(token);
        if (player == null) {
            return path.startsWith("/user/") || path.startsWith("/mini_game/") ? reply(-4, "token is invalid") : null;
        }
        switch (path) {
            case "/user/login_log":
                return reply(0, "ok").put("data", user(player));
            case "/user/identity":
                return identity(player, p.getOrDefault("name", ""), p.getOrDefault("card", ""));
            case "/mini_game/bag":
                return reply(0, "ok").put("data", new JSONObject()
                        .put("integral", player.integral).put("money", player.money));
            case "/mini_game/received":
                return reply(0, "ok").put("data", new JSONArray(player.received));
            case "/mini_game/prizes":
                return reply(0, "ok").put("data", prizes(level(p)));
            case "/mini_game/cash_out_config":
                return reply(0, "ok").put("data", new JSONObject().put("is_show", 1).put("levels", cashLevels()));
            case "/mini_game/draw": {
                JSONArray prizes = prizes(level(p));
                if (prizes.length() == 0) {
                    return reply(4031, "no such level");
                }
                // The prize is picked uniformly, with no odds or stock, and a level already in
                // received can be drawn again.
                JSONObject prize = prizes.getJSONObject(RANDOM.nextInt(prizes.length()));
                if (prize.getInt("prize_type") == 1) {
                    player.integral += prize.getDouble("prize_num");
                } else {
                    player.money += prize.getDouble("prize_num");
                }
                player.received.add(level(p));
                return reply(0, "ok").put("data", prize);
            }
            case "/mini_game/cash_out": {
                int level = level(p);
                if (level < 1 || level > 3) {
                    return reply(4041, "no such level");
                }
                if (p.getOrDefault("account", "").isEmpty()) {
                    return reply(4042, "no account");
                }
                // Level n costs n×0.3 from cashLevels, so level 3 takes 0.9; nothing is paid out,
                // and the answer only echoes the account.
                double money = cashLevels().getJSONObject(level - 1).getDouble("money");
                if (player.money < money) {
                    return reply(4043, "not enough money");
                }
                player.money -= money;
                return reply(0, "ok").put("data", "cash out " + money + " to " + p.get("account"));
            }
            case "/mini_game/advert_upload": {
                String key = p.get("key");
                return reply(0, "ok").put("data", new JSONObject()
                        .put("key", key != null ? key : UUID.randomUUID().toString()));
            }
            default:
                return null;
        }
    }

    private static JSONObject reply(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static int level(Map<String, String> p) {
        try {
            return Integer.parseInt(p.getOrDefault("level", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Player player(String mobile) {
        return PLAYERS.computeIfAbsent(mobile, m -> {
            Player player = new Player();
            player.userId = 10000 + PLAYERS.size();
            player.mobile = m;
            return player;
        });
    }

    private static JSONObject user(Player player) throws JSONException {
        return new JSONObject().put("user_id", player.userId).put("mobile", player.mobile)
                .put("nickname", "player" + player.mobile.substring(player.mobile.length() - 4))
                .put("portrait", MEDIA + "portrait.png").put("age", player.age);
    }

    private static JSONObject loggedIn(Player player) throws JSONException {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, player);
        return reply(0, "ok").put("data", user(player).put("token", token));
    }

    /** The age comes from the birth date in an 18-character card number. */
    private static JSONObject identity(Player player, String name, String card) throws JSONException {
        synchronized (identityNames) {
            identityNames.add(name);
        }
        if (name.isEmpty() || !card.matches("\\d{17}[\\dXx]")) {
            return reply(4051, "wrong name or card");
        }
        try {
            // Age comes from the card's birth date alone; the card's check digit is not verified.
            LocalDate birth = LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            player.age = Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return reply(4051, "wrong name or card");
        }
        return reply(0, "ok").put("data", new JSONObject().put("age", player.age));
    }

    private static JSONArray prizes(int level) throws JSONException {
        JSONArray prizes = new JSONArray();
        // The prize table is fixed: for levels 1 to 3, keys 1 and 2 give level×key×10 points and
        // key 3 gives level×0.5 money, so level 2 gives 20, 40 and 1.0.
        for (int key = 1; level >= 1 && level <= 3 && key <= 3; key++) {
            prizes.put(new JSONObject().put("key", key).put("prize_type", key == 3 ? 2 : 1)
                    .put("prize_num", key == 3 ? level * 0.5 : level * key * 10));
        }
        return prizes;
    }

    private static JSONArray cashLevels() throws JSONException {
        JSONArray levels = new JSONArray();
        for (int level = 1; level <= 3; level++) {
            levels.put(new JSONObject().put("id", level).put("app_id", 1).put("level", level)
                    .put("num", 1).put("money", level * 0.3));
        }
        return levels;
    }

    private static JSONObject advertConfig(String appKey) throws JSONException {
        if (appKey == null || appKey.isEmpty()) {
            return reply(4001, "no app key");
        }
        // The advert list is fixed and does not depend on the app key, which only prefixes the ids
        // returned.
        JSONArray adverts = new JSONArray()
                .put(new JSONObject().put("advert_type", 1).put("advert_id", 101).put("compel", 1)
                        .put("compel_value", 1).put("weight", 0).put("package_name", "com.example.puzzle"))
                .put(new JSONObject().put("advert_type", 2).put("advert_id", 0).put("compel", 0)
                        .put("compel_value", 0).put("weight", 1).put("package_name", ""))
                .put(new JSONObject().put("advert_type", 1).put("advert_id", 102).put("compel", 0)
                        .put("compel_value", 0).put("weight", 1).put("package_name", "com.example.racing"));
        return reply(1, "ok").put("data", new JSONObject().put("name", "stub-" + appKey)
                .put("csj_appid", "csj-" + appKey).put("csj_posid", "csj-pos-" + appKey)
                .put("kslm_appid", "ks-" + appKey).put("kslm_posid", "90001")
                .put("ylh_appid", "ylh-" + appKey).put("ylh_posid", "ylh-pos-" + appKey)
                .put("oppo_appid", "").put("oppo_posid", "")
                .put("update_time", 1765900000L).put("advert", adverts));
    }

    private static JSONObject advert(String id) throws JSONException {
        String pkg = "101".equals(id) ? "com.example.puzzle" : "102".equals(id) ? "com.example.racing" : null;
        if (pkg == null) {
            return reply(4004, "advert not found");
        }
        return reply(1, "ok").put("data", new JSONObject().put("name", "Advert " + id)
                .put("package_name", pkg).put("characteristic", "Free to play").put("cover", MEDIA + "cover" + id + ".png")
                .put("effective_time", 5).put("operate", "download").put("operate_value", MEDIA + pkg + "_1.0.apk")
                .put("play_style", "full").put("total_time", 15).put("update_time", 1765900000).put("version", "1.0")
                .put("video", MEDIA + "ad" + id + ".mp4"));
    }

    /** Media and APK bytes: a fixed pattern of 256 KiB under any name, with Range answered by 206. */
    private static void media(OutputStream out, String name, String range) throws IOException, InterruptedException {
        // Any name gives 256 KiB of pattern bytes that differ only with the name's length, not a
        // real media file or APK.
        byte[] data = new byte[256 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31 + name.length());
        }
        if (range != null && range.startsWith("bytes=")) {
            // Only a single range of the form from-to or from- is read; a suffix range such as
            // bytes=-500, or several ranges, which HTTP allows, are not handled.
            String[] bounds = range.substring(6).split("-", -1);
            CountDownLatch hold = mediaHold;
            if (hold != null && !bounds[1].isEmpty()) {
                hold.await();
            }
            int from = Integer.parseInt(bounds[0]);
            int to = bounds[1].isEmpty() ? data.length - 1 : Math.min(Integer.parseInt(bounds[1]), data.length - 1);
            byte[] part = java.util.Arrays.copyOfRange(data, from, to + 1);
            write(out, "206 Partial Content", "application/octet-stream", part,
                    "Content-Range: bytes " + from + "-" + to + "/" + data.length + "\r\n");
        } else {
            write(out, "200 OK", "application/octet-stream", data, null);
        }
    }

    private static void write(OutputStream out, String status, String type, byte[] body, String extra) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nAccept-Ranges: bytes\r\n" + (extra == null ? "" : extra) + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> out = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }
}
