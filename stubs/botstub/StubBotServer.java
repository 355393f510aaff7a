/*
 * STAND-IN for the outside bot platform (not part of the SDK): a small socket.io server
 * (netty-socketio 1.7.19, Engine.IO v3 as the SDK's socket.io-client 1.0.x speaks) with the
 * platform's HTTP routes on the same port (StubHttpRoutes). Every reply is computed from what the
 * client sends. Run alone with:
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=botstub.StubBotServer -Dexec.arguments=3000
 */
package botstub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public final class StubBotServer implements AutoCloseable {
    /** What the server saw: "connect", "disconnect" or a client event, with its payload. */
    public static final class Received {
        public final String event;
        public final Object data;

        Received(String event, Object data) {
            this.event = event;
            this.data = data;
        }

        @Override
        public String toString() {
            return event + " " + data;
        }
    }

    /** Colours and fruits: the catalogue that autocomplete searches (300 entries). */
    static final List<String> CATALOGUE = new ArrayList<>();

    static {
        String[] colours = {"Red", "Green", "Blue", "Amber", "Black", "White", "Pink", "Grey", "Olive", "Coral", "Ivory", "Teal", "Navy", "Plum", "Gold"};
        String[] fruits = {"apple", "pear", "plum", "fig", "kiwi", "lime", "lemon", "mango", "peach", "grape", "melon", "cherry", "berry", "date", "guava", "papaya", "quince", "olive", "orange", "apricot"};
        for (String c : colours) for (String f : fruits) CATALOGUE.add(c + " " + f);
    }

    public final BlockingQueue<Received> received = new LinkedBlockingQueue<>();
    /** Every msg_received the client sent, in order. */
    public final List<Map<String, Object>> messageAcks = new CopyOnWriteArrayList<>();
    public final int port;
    final StubHttpRoutes http;
    final SocketIOServer server;
    private final ScheduledExecutorService replies = Executors.newSingleThreadScheduledExecutor();
    private final AtomicInteger botAcks = new AtomicInteger();
    /** Acks carry the time the stand-in was made, so a restarted one sends none that the SDK has already seen. */
    private final String ackPrefix = "b" + System.currentTimeMillis() + "-";
    private final AtomicInteger newUsers = new AtomicInteger();
    private final AtomicInteger transactions = new AtomicInteger();
    /** Identity attribute ids last asked of each user. */
    private final Map<String, List<String>> asked = new ConcurrentHashMap<>();

    public StubBotServer(int port) {
        this.port = port;
        Configuration cfg = new Configuration();
        cfg.setHostname("127.0.0.1");
        cfg.setPort(port);
        cfg.setMaxHttpContentLength(10 * 1024 * 1024);
        SocketConfig sc = new SocketConfig();
        sc.setReuseAddress(true);
        cfg.setSocketConfig(sc);
        server = new SocketIOServer(cfg);
        StubHttpRoutes.stopReplacedTimer(server);
        http = new StubHttpRoutes(this);
        server.setPipelineFactory(http.pipeline());

        server.addConnectListener(c -> {
            received.add(new Received("connect", c.getSessionId()));
            c.sendEvent("ask_userid");
        });
        server.addDisconnectListener(c -> received.add(new Received("disconnect", c.getSessionId())));
        server.addEventListener("ask_userid", Map.class, (c, data, ack) -> {
            received.add(new Received("ask_userid", data));
            c.sendEvent("got_userid", data.get("user_id"));
            // The client keeps the two quoted parts around its own package name as its key.
            String session = c.getSessionId().toString().substring(0, 8);
            c.sendEvent("welcome_msg", "'k" + session + "' + location.host + '" + data.get("bot_key") + "'");
        });
        server.addEventListener("welcome_msg", Map.class, (c, data, ack) -> {
            received.add(new Received("welcome_msg", data));
            boolean first = Boolean.TRUE.equals(data.get("first_time"));
            send(c, data, text((first ? "Hello" : "Welcome back") + ", " + data.get("user_id") + "! How can I help?"), 0);
        });
        server.addEventListener("user_msg", Map.class, (c, data, ack) -> {
            received.add(new Received("user_msg", data));
            if (ack.isAckRequested()) ack.sendAckData(((Number) data.get("ack")).intValue());
            send(c, data, Collections.singletonMap("type", "typing_indicator"), 0);
            send(c, data, answer(data), 300);
        });
        server.addEventListener("msg_received", Map.class, (c, data, ack) -> {
            received.add(new Received("msg_received", data));
            messageAcks.add(data);
        });
    }

    /** A bot_response to every connected client, with a new ack. */
    public void sendBotMessage(Map<String, Object> message) {
        sendBotMessage(message, ackPrefix + botAcks.incrementAndGet());
    }

    /** A bot_response with the given ack (a repeated ack is a repeated delivery). */
    public void sendBotMessage(Map<String, Object> message, String ack) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("ack", ack);
        response.put("bot_ref", 7);
        response.put("message", message);
        server.getBroadcastOperations().sendEvent("bot_response", response);
    }

    private void send(SocketIOClient c, Map<?, ?> to, Map<String, Object> message, long delayMs) {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("ack", ackPrefix + botAcks.incrementAndGet());
        response.put("user_id", to.get("user_id"));
        response.put("bot_key", to.get("bot_key"));
        response.put("bot_ref", 7);
        response.put("message", message);
        replies.schedule(() -> c.sendEvent("bot_response", response), delayMs, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(Map<?, ?> data) {
        Map<String, Object> msg = data.get("message") instanceof Map ? (Map<String, Object>) data.get("message") : new HashMap<>();
        String type = String.valueOf(msg.get("type"));
        String text = msg.get("text") == null ? "" : String.valueOf(msg.get("text"));
        String userId = String.valueOf(data.get("user_id"));
        if ("identity".equals(type)) {
            Map<String, Object> action = msg.get("action") instanceof Map ? (Map<String, Object>) msg.get("action") : new HashMap<>();
            if (Boolean.TRUE.equals(action.get("skip_login"))) return text("You skipped the login, " + userId + ".");
            Map<String, Object> params = msg.get("params") instanceof Map ? (Map<String, Object>) msg.get("params") : new HashMap<>();
            List<String> missing = asked.getOrDefault(userId, Collections.emptyList()).stream()
                    .filter(id -> params.get(id) == null || String.valueOf(params.get(id)).isEmpty()).collect(Collectors.toList());
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("login_success", missing.isEmpty());
            if (missing.isEmpty()) result.put("user_id", data.get("bot_key") + "_user_" + newUsers.incrementAndGet());
            else result.put("invalid_param_msg", "Missing " + String.join(", ", missing));
            return message("identity", result);
        }
        if ("file".equals(type)) {
            if ("error".equals(msg.get("name"))) return text("The upload of transaction " + msg.get("transaction_id") + " failed, please try again.");
            return text("Got your file " + msg.get("name") + " (" + msg.get("mime_type") + ") for transaction " + msg.get("transaction_id") + ".");
        }
        if ("autocomplete".equals(type)) return options("autocomplete", "", search(text), false);
        String said = (text + " " + (msg.get("postback") == null ? "" : msg.get("postback"))).toLowerCase(Locale.ROOT);
        if (said.contains("big list")) return options("options", "Start typing to search", CATALOGUE, false);
        if (said.contains("options")) {
            String term = said.substring(said.indexOf("options") + "options".length()).trim();
            boolean searchable = said.contains("search options");
            List<String> found = search(term);
            return options("options", "Pick a " + term, found.subList(0, Math.min(found.size(), searchable ? 4 : 3)), searchable);
        }
        if (said.contains("autocomplete")) return options("autocomplete", "", search(said.replace("autocomplete", "").trim()), false);
        if (said.contains("old carousel")) return message("CAROUSEL", cards(said));
        if (said.contains("carousel")) {
            Map<String, Object> style = new LinkedHashMap<>();
            style.put("layout", said.contains("show one") ? "show_one" : "continuous_scroll");
            style.put("width", 200);
            style.put("alignment", "center");
            style.put("type", said.contains("seamless") ? "seamless" : "bordered");
            Map<String, Object> carousel = new LinkedHashMap<>();
            carousel.put("carousel_cards", cards(said));
            carousel.put("carousel_style_config", style);
            return message("CAROUSEL", carousel);
        }
        if (said.contains("image")) return message("image", Collections.singletonMap("image_url", baseUrl() + "/media/image/" + word(said) + ".png"));
        if (said.contains("video")) return message("video", Collections.singletonMap("video_url", baseUrl() + "/media/video/" + word(said) + ".mp4"));
        if (said.contains("audio")) return message("audio", Collections.singletonMap("audio_url", baseUrl() + "/media/audio/files/" + word(said) + ".mp3"));
        if (said.contains("web view")) {
            Map<String, Object> web = new LinkedHashMap<>();
            web.put("url", baseUrl() + "/media/page/" + word(said) + ".html");
            web.put("url_prefix_msg", "Open the page about " + word(said));
            return message("WEB_VIEW", web);
        }
        if (said.contains("login")) {
            List<Map<String, Object>> attributes = new ArrayList<>();
            attributes.add(attribute("email", "Email", "email"));
            attributes.add(attribute("phone", "Phone", "mobile"));
            asked.put(userId, Arrays.asList("email", "phone"));
            Map<String, Object> identity = new LinkedHashMap<>();
            identity.put("title", "Please log in, " + userId);
            identity.put("skip_login", true);
            identity.put("attributes", attributes);
            return message("identity", identity);
        }
        if (said.contains("upload")) {
            Map<String, Object> m = text("Please upload your file.");
            m.put("rcv_inp_type_flag", "file");
            m.put("transaction_id", "tx-" + transactions.incrementAndGet());
            return m;
        }
        if (said.contains("date")) {
            Map<String, Object> m = text("Which date suits you?");
            m.put("rcv_inp_type_flag", "date");
            return m;
        }
        if (said.contains("sticker")) return message("sticker", Collections.singletonMap("id", word(said)));
        if (said.contains("html")) return text("<html><b>You said</b>: " + text + "</html>");
        return text("You said: " + text);
    }

    /** Catalogue entries that contain the text, whatever the case. */
    static List<String> search(String text) {
        String t = text.toLowerCase(Locale.ROOT);
        return CATALOGUE.stream().filter(s -> s.toLowerCase(Locale.ROOT).contains(t)).collect(Collectors.toList());
    }

    private static String word(String said) {
        String[] words = said.trim().split("\\s+");
        return words[words.length - 1].replaceAll("[^a-z0-9]", "");
    }

    private static Map<String, Object> text(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", "text");
        m.put("text", text);
        return m;
    }

    private static Map<String, Object> message(String type, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> options(String type, String question, List<String> texts, boolean autofill) {
        List<Map<String, Object>> options = new ArrayList<>();
        for (String t : texts) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("text", t);
            o.put("type", "postback");
            o.put("payload", "PICK_" + t.toUpperCase(Locale.ROOT).replace(' ', '_'));
            options.add(o);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("message", question);
        data.put("options", options);
        Map<String, Object> m = message(type, data);
        m.put("enable_autofill", autofill);
        m.put("enable_search", autofill);
        return m;
    }

    /** Three cards named after the request, each with every kind of button. */
    private List<Map<String, Object>> cards(String said) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("title", "Card " + i);
            card.put("subtitle", "About " + word(said) + " " + i);
            card.put("image_url", baseUrl() + "/media/image/card" + i + ".png");
            List<Map<String, Object>> buttons = new ArrayList<>();
            buttons.add(button("postback", "Choose " + i, "payload", "CARD_" + i));
            buttons.add(button("web_url", "Site " + i, "url", "127.0.0.1:" + port + "/media/page/card" + i + ".html"));
            buttons.add(button("web_url", "Full site " + i, "url", baseUrl() + "/media/page/card" + i + ".html"));
            buttons.add(button("web_url", "Close " + i, "url", baseUrl() + "/done/sdk.engati.close?card=" + i));
            buttons.add(button("phone_number", "Call " + i, "payload", "tel:+1555010" + i));
            card.put("buttons", buttons);
            cards.add(card);
        }
        return cards;
    }

    private static Map<String, Object> button(String type, String title, String key, String value) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("type", type);
        b.put("title", title);
        b.put(key, value);
        return b;
    }

    private static Map<String, Object> attribute(String id, String name, String type) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("attribute_id", id);
        a.put("display_name", name);
        a.put("attribute_type", type);
        return a;
    }

    public StubBotServer start() {
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Waits (10 s at most) for the next event of that name, passing over others. */
    public Received next(String event) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        Received r;
        while ((r = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            if (event.equals(r.event)) return r;
        }
        throw new AssertionError("the stand-in saw no " + event);
    }

    /** Without the event loops shut down first, stop() waits netty's quiet period. */
    @Override
    public void close() {
        replies.shutdownNow();
        StubHttpRoutes.stopLoops(server);
        server.stop();
    }

    public static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        StubBotServer s = new StubBotServer(port).start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::close));
        System.out.println("stand-in bot platform on " + s.baseUrl());
        while (true) System.out.println(s.received.take());
    }
}
