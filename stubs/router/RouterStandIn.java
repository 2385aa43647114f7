/*
 * Stand-in for the mobile Wi-Fi router, which is a device and can't be had here. It keeps the
 * router's state (SIM, connection, usage, admin session, Wi-Fi key, SMS inbox) and answers the
 * router's HTTP API from that state, on 127.0.0.1 only. Its first state comes from
 * router.properties beside this file; tests change the state through set() and addSms().
 *
 * Run it alone with: java stubs/router/RouterStandIn.java [port]
 */
package router;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class RouterStandIn {
    public static final int SUCCESS = 0, WRONG_CREDENTIALS = 1, SIM_NOT_LOCKED = 2, OTHER_ADMIN_LOGGED_IN = 3,
            ADMIN_LOGIN_NEEDED = 4, NO_SIGNAL = 5;
    private static final String SMS_DATE_FORMAT = "dd MMM yyyy kk:mm:ss";

    private final Map<String, String> state = new LinkedHashMap<>();
    private final List<Sms> inbox = new ArrayList<>();
    private final HttpServer server;
    private long connectedSince;

    static class Sms {
        final String sender, date, text;
        boolean read;

        Sms(String sender, String date, String text, boolean read) {
            this.sender = sender;
            this.date = date;
            this.text = text;
            this.read = read;
        }
    }

    public static void main(String[] args) throws IOException {
        RouterStandIn router = new RouterStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Router stand-in serving on " + router.lanDomain());
    }

    /** Starts serving on 127.0.0.1 at the given port; 0 takes a free one. */
    public RouterStandIn(int port) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("router.properties", "stubs/router/router.properties"))) {
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (String key : properties.stringPropertyNames()) {
            if (!key.startsWith("sms.")) {
                state.put(key, properties.getProperty(key));
            }
        }
        for (int i = 1; properties.containsKey("sms." + i + ".sender"); i++) {
            inbox.add(new Sms(properties.getProperty("sms." + i + ".sender"), properties.getProperty("sms." + i + ".date"),
                    properties.getProperty("sms." + i + ".text"), Boolean.parseBoolean(properties.getProperty("sms." + i + ".read"))));
        }
        connectedSince = System.currentTimeMillis() - 1000L * integer("time.connected");

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/client/", this::handle);
        server.start();
    }

    public String lanDomain() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void set(String key, Object value) {
        state.put(key, String.valueOf(value));
    }

    public synchronized String get(String key) {
        return state.get(key);
    }

    public synchronized void addSms(String sender, Date date, String text) {
        SimpleDateFormat format = new SimpleDateFormat(SMS_DATE_FORMAT, Locale.UK);
        inbox.add(new Sms(sender, format.format(date), text, false));
    }

    /** As when the messages are read on the router's web UI. */
    public synchronized void readAllSms() {
        inbox.forEach(sms -> sms.read = true);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body;
        switch (exchange.getRequestURI().getPath()) {
            case "/api/client/get": body = feed(); break;
            case "/api/client/post": body = post(exchange.getRequestBody().readAllBytes()); break;
            case "/api/client/connect": body = reply(adminSession() ? connect() : ADMIN_LOGIN_NEEDED, ""); break;
            case "/api/client/reset_usage": body = reply(adminSession() ? resetUsage() : ADMIN_LOGIN_NEEDED, ""); break;
            case "/api/client/protected_info": body = adminSession() ? protectedInfo() : reply(ADMIN_LOGIN_NEEDED, ""); break;
            case "/api/client/logout_admin": state.put("admin.session", "false"); body = reply(SUCCESS, ""); break;
            case "/api/client/unread_sms": body = unreadSms(); break;
            default: body = null;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String feed() {
        String version = state.get("feed.version");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><MobileWi-Fi_feed version=\"")
                .append(version).append("\"><MonitorData>");
        element(xml, "SignalStrength", state.get("signal"));
        element(xml, "NetworkName", state.get("network.name"));
        element(xml, "Firmware", state.get("firmware"));
        element(xml, "IMEI", state.get("imei"));
        element(xml, "SSID", state.get("ssid"));
        element(xml, "Roaming", state.get("roaming"));
        element(xml, "Battery", state.get("battery"));
        element(xml, "TimeConnected", connected() ? (System.currentTimeMillis() - connectedSince) / 1000 : 0);
        element(xml, "ConnectedUsers", state.get("connected.users"));
        element(xml, "ConnectionState", state.get("connection.state"));
        element(xml, "Bearer", state.get("bearer"));
        element(xml, "SMS", inbox.stream().filter(sms -> !sms.read).count());
        element(xml, "Vendor", state.get("vendor"));
        element(xml, "LANDomain", lanDomain());
        element(xml, "SIMPINAttemptsRemaining", state.get("sim.pin.attempts"));
        if (version.startsWith("1.")) {
            element(xml, "DataUsage", state.get("home.usage"));
        } else {
            element(xml, "HomeDataUsage", state.get("home.usage"));
            element(xml, "HomeUsageResetEpoch", state.get("home.usage.reset.epoch"));
            element(xml, "RoamingDataUsage", state.get("roaming.usage"));
            element(xml, "RoamingUsageResetEpoch", state.get("roaming.usage.reset.epoch"));
            element(xml, "SimType", state.get("sim.type"));
            element(xml, "BatteryChargeState", state.get("battery.charge.state"));
            element(xml, "AdminLoggedIn", adminSession());
            element(xml, "WifiEncryption", state.get("wifi.encryption"));
            element(xml, "WifiHidden", state.get("wifi.hidden"));
        }
        return xml.append("</MonitorData></MobileWi-Fi_feed>").toString();
    }

    /** The security payload carries either a SIM PIN or an admin password, each in Base64. */
    private String post(byte[] payload) {
        int error;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(payload));
            String pin = decoded(document, "SimPin");
            error = pin.isEmpty() ? adminLogin(decoded(document, "AdminPassword")) : enterPin(pin);
        } catch (Exception e) {
            error = WRONG_CREDENTIALS;
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><error>" + error + "</error></response>";
    }

    private int enterPin(String pin) {
        if (!"pinlocked".equals(state.get("connection.state"))) {
            return SIM_NOT_LOCKED;
        }
        if (pin.equals(state.get("sim.pin"))) {
            state.put("sim.pin.attempts", "3");
            state.put("connection.state", "connected");
            connectedSince = System.currentTimeMillis();
            return SUCCESS;
        }
        int attempts = integer("sim.pin.attempts") - 1;
        state.put("sim.pin.attempts", String.valueOf(attempts));
        if (attempts <= 0) {
            state.put("connection.state", "puklocked");
        }
        return WRONG_CREDENTIALS;
    }

    private int adminLogin(String password) {
        if (!password.equals(state.get("admin.password"))) {
            return WRONG_CREDENTIALS;
        }
        if (Boolean.parseBoolean(state.get("other.admin.logged.in"))) {
            return OTHER_ADMIN_LOGGED_IN;
        }
        state.put("admin.session", "true");
        return SUCCESS;
    }

    private int connect() {
        if (integer("signal") == 0) {
            return NO_SIGNAL;
        }
        if (!connected()) {
            state.put("connection.state", "connected");
            connectedSince = System.currentTimeMillis();
        }
        return SUCCESS;
    }

    private int resetUsage() {
        state.put("home.usage", "0");
        state.put("home.usage.reset.epoch", String.valueOf(System.currentTimeMillis() / 1000));
        return SUCCESS;
    }

    private String protectedInfo() {
        try {
            return reply(SUCCESS, "<WPAPassword>" + encrypted(state.get("wifi.key")) + "</WPAPassword><MSISDN>"
                    + encrypted(state.get("msisdn")) + "</MSISDN>");
        } catch (Exception e) {
            return null;
        }
    }

    /** The newest unread message, or no Message element when all are read. */
    private String unreadSms() {
        SimpleDateFormat format = new SimpleDateFormat(SMS_DATE_FORMAT, Locale.UK);
        Sms newest = null;
        int unread = 0;
        try {
            for (Sms sms : inbox) {
                if (!sms.read) {
                    unread++;
                    if (newest == null || format.parse(sms.date).after(format.parse(newest.date))) {
                        newest = sms;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        StringBuilder xml = new StringBuilder();
        if (newest != null) {
            StringBuilder hex = new StringBuilder();
            for (byte b : newest.text.getBytes(StandardCharsets.UTF_8)) {
                hex.append(String.format("%02X", b));
            }
            element(xml, "Message", hex);
            element(xml, "DateTime", newest.date);
            element(xml, "Sender", newest.sender);
        }
        element(xml, "TotalUnread", unread);
        return reply(SUCCESS, xml.toString());
    }

    private boolean adminSession() {
        return Boolean.parseBoolean(state.get("admin.session"));
    }

    private boolean connected() {
        return "connected".equals(state.get("connection.state"));
    }

    private int integer(String key) {
        return Integer.parseInt(state.get(key));
    }

    /** AES/ECB/PKCS5Padding keyed with the IMEI padded with zero chars to 16, then Base64. */
    private String encrypted(String value) throws Exception {
        StringBuilder key = new StringBuilder(state.get("imei"));
        while (key.length() % 16 != 0) {
            key.append('\0');
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.toString().getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decoded(Document document, String name) {
        NodeList nodes = document.getElementsByTagName(name);
        String text = nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    private static String reply(int error, String fields) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><Error>" + error + "</Error>" + fields + "</response>";
    }

    private static void element(StringBuilder xml, String name, Object value) {
        xml.append('<').append(name).append('>').append(escaped(String.valueOf(value))).append("</").append(name).append('>');
    }

    private static String escaped(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
