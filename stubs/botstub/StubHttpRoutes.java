/*
 * STAND-IN for the outside bot platform's HTTP side (not part of the SDK), on the socket.io port:
 *   GET  /web/webchat_parameters/<bot key>                 branding of that key from branding.json
 *   PUT  /api/natasha/v1.0/branding/key/<key>/element      a value for each element name sent
 *   POST /v1.0/customer/attachment (multipart)             keeps the file, answers name, url, type
 *   GET  /files/<n>/<name>, /media/<kind>/<name>           stored files, generated media and pages
 */
package botstub;

import com.corundumstudio.socketio.SocketIOChannelInitializer;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.handler.ClientHead;
import com.corundumstudio.socketio.protocol.Packet;
import com.corundumstudio.socketio.protocol.PacketType;
import com.corundumstudio.socketio.transport.NamespaceClient;
import com.fasterxml.jackson.databind.ObjectMapper;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.*;
import io.netty.handler.codec.http.multipart.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Answers plain HTTP requests on the socket.io server's own Netty pipeline: a handler placed ahead
 * of the authorize handler hands /socket.io requests on, first scheduling noops for a session that
 * is probing websocket, and answers every other path itself after recording it in owner.received.
 * Branding answers re-read branding.json at each call with {base} replaced by the owner's base
 * URL, and an element missing there is answered with its name in lower case. An upload is appended
 * to the uploads list, and its index forms the /files URL it is fetched from later, so that URL
 * only works on the same server instance. Media routes build their bodies from the last path
 * segment, with an image's colour taken from that segment's hash. The static helpers reach private
 * fields of the socket.io server by reflection to shut down the replaced initializer's scheduler
 * and the event loop groups, swallowing any failure.
 */
final class StubHttpRoutes {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final File BRANDING = new File("stubs/botstub/branding.json");

    /** One uploaded file as the stand-in keeps it. */
    static final class Upload {
        final String name;
        final String type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final StubBotServer owner;
    /** Every upload, in order; the n of /files/n/name is its index. */
    final List<Upload> uploads = new CopyOnWriteArrayList<>();

    StubHttpRoutes(StubBotServer owner) {
        this.owner = owner;
    }

    SocketIOChannelInitializer pipeline() {
        return new SocketIOChannelInitializer() {
            @Override
            protected void addSocketioHandlers(ChannelPipeline p) {
                super.addSocketioHandlers(p);
                p.addBefore(AUTHORIZE_HANDLER, "stubHttp", new Handler());
            }
        };
    }

    private final class Handler extends SimpleChannelInboundHandler<FullHttpRequest> {
        Handler() {
            super(false);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, FullHttpRequest req) throws Exception {
            QueryStringDecoder uri = new QueryStringDecoder(req.uri());
            String path = uri.path();
            if (path.startsWith("/socket.io")) {
                Map<String, List<String>> query = uri.parameters();
                if (query.containsKey("sid") && query.get("transport").contains("websocket")) {
                    noopWhileUpgrading(ctx, UUID.fromString(query.get("sid").get(0)));
                }
                ctx.fireChannelRead(req);
                return;
            }
            owner.received.add(new StubBotServer.Received("http", req.method() + " " + path));
            try {
                String[] parts = path.split("/");
                String last = parts[parts.length - 1];
                if (req.method() == HttpMethod.GET && path.startsWith("/web/webchat_parameters/")) {
                    send(ctx, req, "application/json", JSON.writeValueAsBytes(branding("bots", last)));
                } else if (req.method() == HttpMethod.PUT && path.startsWith("/api/natasha/v1.0/branding/key/")) {
                    Map<?, ?> body = JSON.readValue(ByteBufUtil.getBytes(req.content()), Map.class);
                    send(ctx, req, "application/json", JSON.writeValueAsBytes(elements(parts[parts.length - 2], (List<?>) body.get("brandingElementNames"))));
                } else if (req.method() == HttpMethod.POST && path.equals("/v1.0/customer/attachment")) {
                    send(ctx, req, "application/json", JSON.writeValueAsBytes(upload(req)));
                } else if (req.method() == HttpMethod.GET && path.startsWith("/files/")) {
                    Upload u = uploads.get(Integer.parseInt(parts[2]));
                    send(ctx, req, u.type, u.bytes);
                } else if (req.method() == HttpMethod.GET && path.startsWith("/media/image/")) {
                    send(ctx, req, "image/png", png(last));
                } else if (req.method() == HttpMethod.GET && path.startsWith("/media/page/")) {
                    send(ctx, req, "text/html", ("<html><body><h1>" + last + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                } else if (req.method() == HttpMethod.GET && path.startsWith("/media/")) {
                    send(ctx, req, "application/octet-stream", last.getBytes(StandardCharsets.UTF_8));
                } else {
                    FullHttpResponse r = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND);
                    finish(ctx, req, r);
                }
            } finally {
                req.release();
            }
        }
    }

    /** The entry of that key in the data file (the "default" one for an unknown key). */
    private Map<String, Object> branding(String section, String key) throws Exception {
        String text = new String(java.nio.file.Files.readAllBytes(BRANDING.toPath()), StandardCharsets.UTF_8)
                .replace("{base}", owner.baseUrl());
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> entries = (Map<String, Map<String, Object>>) JSON.readValue(text, Map.class).get(section);
        return entries.containsKey(key) ? entries.get(key) : entries.get("default");
    }

    /** Status 1000 and a value for each name for a known branding key; 1004 for any other. */
    private Map<String, Object> elements(String key, List<?> names) throws Exception {
        Map<String, Object> values = branding("elements", key);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", Collections.singletonMap("code", values == null ? 1004 : 1000));
        if (values != null) {
            Map<String, Object> response = new LinkedHashMap<>();
            for (Object name : names) {
                Object value = values.getOrDefault(String.valueOf(name), String.valueOf(name).toLowerCase(Locale.ROOT));
                response.put(String.valueOf(name), Collections.singletonMap("value", value));
            }
            out.put("responseObject", response);
        }
        return out;
    }

    /** Keeps the file part; an empty file gives an answer with no responseObject. */
    private Map<String, Object> upload(FullHttpRequest req) throws Exception {
        HttpPostRequestDecoder decoder = new HttpPostRequestDecoder(new DefaultHttpDataFactory(false), req);
        try {
            for (InterfaceHttpData d : decoder.getBodyHttpDatas()) {
                if (d instanceof FileUpload && ((FileUpload) d).length() > 0) {
                    FileUpload f = (FileUpload) d;
                    uploads.add(new Upload(f.getFilename(), f.getContentType(), f.get()));
                    Map<String, Object> file = new LinkedHashMap<>();
                    file.put("name", f.getFilename());
                    file.put("url", owner.baseUrl() + "/files/" + (uploads.size() - 1) + "/" + f.getFilename());
                    file.put("mime_type", f.getContentType());
                    return Collections.singletonMap("responseObject", file);
                }
            }
            return Collections.emptyMap();
        } finally {
            decoder.destroy();
        }
    }

    /** A 16x12 image in a colour taken from its name. */
    private static byte[] png(String name) throws Exception {
        BufferedImage img = new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 12; y++) for (int x = 0; x < 16; x++) img.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(ChannelHandlerContext ctx, FullHttpRequest req, String type, byte[] body) {
        FullHttpResponse r = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.wrappedBuffer(body));
        r.headers().set(HttpHeaderNames.CONTENT_TYPE, type);
        finish(ctx, req, r);
    }

    private static void finish(ChannelHandlerContext ctx, FullHttpRequest req, FullHttpResponse r) {
        HttpUtil.setContentLength(r, r.content().readableBytes());
        boolean keepAlive = HttpUtil.isKeepAlive(req);
        HttpUtil.setKeepAlive(r, keepAlive);
        if (keepAlive) ctx.writeAndFlush(r);
        else ctx.writeAndFlush(r).addListener(ChannelFutureListener.CLOSE);
    }

    /**
     * While a client probes websocket, its polling queue gets a noop every 100 ms, as an Engine.IO
     * server does: a poll sent during the probe then returns, and the client can finish the upgrade.
     */
    private void noopWhileUpgrading(ChannelHandlerContext ctx, UUID sessionId) {
        ctx.executor().schedule(() -> {
            SocketIOClient client = owner.server.getClient(sessionId);
            if (client == null) return;
            ClientHead head = ((NamespaceClient) client).getBaseClient();
            if (head.getCurrentTransport() != Transport.POLLING) return;
            if (head.getPacketsQueue(Transport.POLLING).isEmpty()) head.send(new Packet(PacketType.NOOP), Transport.POLLING);
            noopWhileUpgrading(ctx, sessionId);
        }, 100, TimeUnit.MILLISECONDS);
    }

    /** The initializer that setPipelineFactory replaces keeps a timer running; stop it. */
    static void stopReplacedTimer(SocketIOServer server) {
        try {
            Field pf = SocketIOServer.class.getDeclaredField("pipelineFactory");
            pf.setAccessible(true);
            Field sf = SocketIOChannelInitializer.class.getDeclaredField("scheduler");
            sf.setAccessible(true);
            ((com.corundumstudio.socketio.scheduler.CancelableScheduler) sf.get(pf.get(server))).shutdown();
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // only a leak warning in the log
        }
    }

    static void stopLoops(SocketIOServer server) {
        for (String name : new String[]{"bossGroup", "workerGroup"}) {
            try {
                Field f = SocketIOServer.class.getDeclaredField(name);
                f.setAccessible(true);
                ((EventLoopGroup) f.get(server)).shutdownGracefully(0, 1, TimeUnit.SECONDS);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // stop() then takes its slow path
            }
        }
    }
}
