/*
 * Stand-in for the Unsplash API and Reddit's public JSON listing, which UnsplashSource and
 * RedditSource reach at their fixed https URLs. It is an HTTPS proxy on this machine: CONNECT to
 * any host is tunnelled to a local HTTPS server whose certificate (made at start with keytool) names
 * those hosts. It answers /photos/random (with the Client-ID key check and an hourly quota),
 * the tracking URL, /r/<subreddits>/<sort>.json, and serves the images of one folder. JDK only.
 *
 *     java stubs/RemoteApiStub.java <image folder> <proxy port> <unsplash key> [quota per hour]
 *
 * It prints the JVM settings that point a run at it (https.proxyHost/Port, javax.net.ssl.trustStore).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RemoteApiStub {
    private static final String HOSTS = "dns:api.unsplash.com,dns:images.unsplash.com,dns:www.reddit.com,dns:i.redd.it";
    private static final String PASSWORD = "changeit";

    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]);
        String key = args[2];
        int quota = args.length > 3 ? Integer.parseInt(args[3]) : 50;
        AtomicInteger used = new AtomicInteger();
        File dir = Files.createTempDirectory("remote-api-stub").toFile();
        File keyStore = new File(dir, "server.p12");
        File trustStore = new File(dir, "trust.p12");
        File cert = new File(dir, "server.cer");
        keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=RemoteApiStub", "-ext", "SAN=" + HOSTS, "-keystore", keyStore.getPath());
        keytool("-exportcert", "-alias", "stub", "-keystore", keyStore.getPath(), "-file", cert.getPath());
        keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(), "-keystore", trustStore.getPath());

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            try (exchange) {
                String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
                String path = exchange.getRequestURI().getPath();
                List<File> images = images(folder);
                if (path.startsWith("/images/") && new File(folder, path.substring(8)).isFile() && !path.contains("..")) {
                    reply(exchange, 200, "image/" + path.replaceAll(".*\\.", "").toLowerCase().replace("jpg", "jpeg"), Files.readAllBytes(new File(folder, path.substring(8)).toPath()));
                } else if (host.equals("api.unsplash.com") && !("Client-ID " + key).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, 401, "application/json", "{\"errors\":[\"OAuth error: The access token is invalid\"]}");
                } else if (host.equals("api.unsplash.com") && path.equals("/photos/random")) {
                    // The counter is never reset. Unsplash's quota renews each hour, but this stub
                    // keeps refusing once the quota is spent, until the process is restarted.
                    int remaining = quota - used.incrementAndGet();
                    exchange.getResponseHeaders().set("X-Ratelimit-Remaining", String.valueOf(Math.max(remaining, 0)));
                    if (remaining < 0) {
                        reply(exchange, 429, "text/plain", "Rate Limit Exceeded");
                        return;
                    }
                    StringBuilder photos = new StringBuilder();
                    for (File image : images) {
                        String id = id(image);
                        int[] size = size(image);
                        photos.append(photos.length() > 0 ? "," : "").append("{\"id\":\"").append(id)
                                .append("\",\"width\":").append(size[0]).append(",\"height\":").append(size[1])
                                .append(",\"alt_description\":\"").append(id).append("\",\"user\":{\"name\":\"stub\"}")
                                .append(",\"urls\":{\"raw\":\"https://images.unsplash.com/images/").append(image.getName())
                                .append("\"},\"links\":{\"html\":\"https://unsplash.com/photos/").append(id)
                                .append("\",\"download_location\":\"https://api.unsplash.com/photos/").append(id)
                                .append("/download\"}}");
                    }
                    // Unsplash's /photos/random gives a single photo object unless a count
                    // parameter is sent, and then an array of at most 30. This stub ignores count
                    // and every other query parameter, and it always answers with an array that
                    // holds every image in the folder.
                    reply(exchange, 200, "application/json", "[" + photos + "]");
                } else if (host.equals("api.unsplash.com") && path.matches("/photos/[^/]+/download")) {
                    // Unsplash's download endpoint answers with the photo's download address in
                    // url. This stub always gives an empty string there.
                    reply(exchange, 200, "application/json", "{\"url\":\"\"}");
                } else if (host.equals("www.reddit.com") && path.matches("/r/[^/]+/\\w+\\.json")) {
                    // Reddit's listing carries an after cursor for paging and honours limit and
                    // after in the query. This stub ignores the query string and the sort segment,
                    // returns every image as one page with no after field, and gives each post the
                    // fixed author stub and over_18 false.
                    StringBuilder posts = new StringBuilder();
                    for (File image : images) {
                        String id = id(image);
                        int[] size = size(image);
                        posts.append(posts.length() > 0 ? "," : "").append("{\"kind\":\"t3\",\"data\":{\"id\":\"").append(id)
                                .append("\",\"title\":\"").append(id).append("\",\"author\":\"stub\",\"over_18\":false")
                                .append(",\"permalink\":\"").append(path.replace(".json", "/comments/")).append(id)
                                .append("/\",\"url\":\"https://i.redd.it/images/").append(image.getName())
                                .append("\",\"preview\":{\"images\":[{\"source\":{\"width\":").append(size[0])
                                .append(",\"height\":").append(size[1]).append("}}]}}}");
                    }
                    reply(exchange, 200, "application/json", "{\"kind\":\"Listing\",\"data\":{\"children\":[" + posts + "]}}");
                } else {
                    reply(exchange, 404, "text/plain", "not found");
                }
            }
        });
        server.start();

        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[1]));
        System.out.println("RemoteApiStub listening: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + proxy.getLocalPort()
                + " -Djavax.net.ssl.trustStore=" + trustStore.getAbsolutePath()
                + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client, server.getAddress().getPort())).start();
        }
    }

    /** Answers a CONNECT and pipes the connection to the local HTTPS server, whatever the host. */
    private static void tunnel(Socket client, int httpsPort) {
        try (client; Socket upstream = new Socket("127.0.0.1", httpsPort)) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int next = in.read();
                if (next < 0) return;
                head.append((char) next);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                client.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread back = new Thread(() -> pipe(upstream, client));
            back.start();
            pipe(client, upstream);
            back.join();
        } catch (IOException | InterruptedException ignored) {
            // The client or the server closed the connection.
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // The other side closed first.
        }
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD));
        command.addAll(1, List.of(args));
        if (new ProcessBuilder(command).inheritIO().redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor() != 0) {
            throw new IOException("keytool failed: " + command);
        }
    }

    private static List<File> images(File folder) {
        List<File> found = new ArrayList<>();
        File[] children = folder.listFiles((dir, name) -> name.matches("(?i).*\\.(jpe?g|png|webp)"));
        if (children != null) {
            Arrays.sort(children);
            found.addAll(List.of(children));
        }
        return found;
    }

    private static String id(File image) {
        return image.getName().replaceAll("\\.[^.]*$", "").replaceAll("[^A-Za-z0-9_-]", "-");
    }

    private static int[] size(File image) throws IOException {
        var read = ImageIO.read(image);
        return read == null ? new int[] {0, 0} : new int[] {read.getWidth(), read.getHeight()};
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        reply(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
