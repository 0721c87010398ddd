/*
 * Runs HTTP and HTTPS listeners on fixed ports, with the HTTPS key loaded from the file named by
 * the JVM's trust-store properties. Each request is routed by its exact path first, then by the
 * nearest registered prefix ending in "/". Handlers read the parsed parameters, cookies and
 * Authorization header, and find users by session or token in the shared user map. start() builds
 * it once per JVM.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN: the platform's and the game's servers, which can't be had here. One small HTTP(S)
 * server on 127.0.0.1 (or -Dstandin.address) answering the endpoints the app calls, computed from what it is sent and
 * from the users, sessions, tokens and coin balances it keeps. The app's hosts reach it through
 * the JVM settings -Djdk.net.hosts.file (hosts mapped to 127.0.0.1) and
 * -Djavax.net.ssl.trustStore (the keystore that holds its key).
 */
public final class StandInServer {
    /** The staging environment's ports: HTTPS, then HTTP. */
    static final int[] HTTPS_PORTS = { 30443, 10443 };
    static final int[] HTTP_PORTS = { 30080, 10080 };

    /** An endpoint: answers one request. */
    public interface Endpoint {
        Reply handle(StandInServer server, Request request) throws Exception;
    }

    /** What a request carried. */
    public static final class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> cookies = new HashMap<String, String>();
        public final String authorization;

        Request(HttpExchange exchange) throws Exception {
            path = exchange.getRequestURI().getPath();
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                data.write(buffer, 0, n);
            }
            parse(exchange.getRequestURI().getRawQuery());
            // The body is parsed after the query, so a name found in both keeps the body's value.
            parse(data.toString("UTF-8"));
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String pair : cookie.split(";")) {
                    String[] kv = pair.trim().split("=", 2);
                    if (kv.length == 2) {
                        cookies.put(kv[0], kv[1]);
                    }
                }
            }
        }

        private void parse(String form) throws Exception {
            if (form == null || form.length() == 0) {
                return;
            }
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length == 2 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    /** An answer. */
    public static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(int status, String json) {
            return new Reply(status, "application/json", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }

        /** A square PNG of size pixels in one colour. */
        public static Reply png(int size, int rgb) throws Exception {
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < size * size; i++) {
                image.setRGB(i % size, i / size, rgb);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return new Reply(200, "image/png", png.toByteArray());
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** A user of the platform. */
    public static final class User {
        public final String userNo;
        public final String email;
        public final String password;
        public String session;
        public String accessToken;
        public long coins;

        User(String userNo, String email, String password) {
            this.userNo = userNo;
            this.email = email;
            this.password = password;
        }
    }

    private static StandInServer instance;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    public final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private int nextUserNo = 10001;

    /**
     * Starts the server once per JVM and returns it.
     */
    public static synchronized StandInServer start() throws Exception {
        if (instance == null) {
            instance = new StandInServer();
            instance.listen();
        }
        return instance;
    }

    private StandInServer() {
        PlatformEndpoints.register(this);
        SocialEndpoints.register(this);
        GameEndpoints.register(this);
        KakaoEndpoints.register(this);
        PurchaseEndpoints.register(this);
        JacketEndpoints.register(this);
        TicketEndpoints.register(this);
    }

    /** A path ending in "/" also answers the paths under it that have no endpoint of their own. */
    public void add(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private void listen() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String address = System.getProperty("standin.address", "127.0.0.1");
        for (int port : HTTPS_PORTS) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(address, port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            serve(server);
        }
        for (int port : HTTP_PORTS) {
            serve(HttpServer.create(new InetSocketAddress(address, port), 0));
        }
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::dispatch);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private void dispatch(HttpExchange exchange) {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Endpoint endpoint = endpoints.get(request.path);
            // Walks up one segment at a time: for "/os/v1/rest/people/@me/@self" it tries
            // "/os/v1/rest/people/@me/" and then "/os/v1/rest/people/", which matches. A bare "/"
            // is never tried, because the loop needs lastIndexOf above 0.
            for (String p = request.path; endpoint == null && p.lastIndexOf('/') > 0; ) {
                p = p.substring(0, p.lastIndexOf('/'));
                endpoint = endpoints.get(p + "/");
            }
            reply = endpoint == null ? Reply.json(404, "{\"stat\":\"ng\",\"message\":\"no such endpoint\"}")
                    : endpoint.handle(this, request);
        } catch (Exception e) {
            reply = Reply.json(500, "{\"stat\":\"ng\",\"message\":\"" + e + "\"}");
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            for (Map.Entry<String, String> header : reply.headers.entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
            // In the JDK server a length of -1 sends no body, while 0 would mean a chunked body,
            // so an empty body is mapped to -1.
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        } catch (Exception e) {
            exchange.close();
        }
    }

    /**
     * Signs up a user, or signs in the one with this email and password; starts a new session.
     * @return the user, or null for a wrong password
     */
    public synchronized User signIn(String email, String password) {
        User user = null;
        for (User u : users.values()) {
            if (u.email.equals(email)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User(String.valueOf(nextUserNo++), email, password);
            user.coins = PlatformEndpoints.START_COINS;
            users.put(user.userNo, user);
        } else if (!user.password.equals(password)) {
            return null;
        }
        user.session = UUID.randomUUID().toString();
        return user;
    }

    public User bySession(String session) {
        for (User u : users.values()) {
            if (session != null && session.equals(u.session)) {
                return u;
            }
        }
        return null;
    }

    public User byToken(String token) {
        for (User u : users.values()) {
            if (token != null && token.equals(u.accessToken)) {
                return u;
            }
        }
        return null;
    }
}
