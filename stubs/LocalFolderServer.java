/*
 * Stand-in for the user's local image folder server that LocalFolderSource reads: /health, paged
 * /manifest and /files/<name>, each behind the Bearer token. It serves the image files of one
 * folder (its subfolders are the manifest's folders). JDK only.
 *
 *     java stubs/LocalFolderServer.java <image folder> <port> <token>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class LocalFolderServer {
    public static void main(String[] args) throws IOException {
        File root = new File(args[0]);
        String token = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String path = exchange.getRequestURI().getPath();
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                if (path.equals("/health")) {
                    StringBuilder folders = new StringBuilder();
                    File[] children = root.listFiles(File::isDirectory);
                    for (File folder : children == null ? new File[0] : children) {
                        if (folders.length() > 0) folders.append(',');
                        folders.append("{\"name\":\"").append(json(folder.getName())).append("\"}");
                    }
                    String body = "{\"images_total\":" + images(root).size() + ",\"folders\":[" + folders
                            + "],\"scanning\":false,\"version\":\"stub\"}";
                    reply(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/manifest")) {
                    String folder = query.get("folder");
                    List<File> all = images(folder == null ? root : new File(root, folder));
                    int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
                    int end = Math.min(all.size(), offset + Integer.parseInt(query.getOrDefault("limit", "60")));
                    StringBuilder items = new StringBuilder();
                    for (File file : all.subList(Math.min(offset, end), end)) {
                        if (items.length() > 0) items.append(',');
                        items.append(item(root, file));
                    }
                    String body = "{\"items\":[" + items + "],\"total\":" + all.size() + ",\"next_offset\":"
                            + (end < all.size() ? String.valueOf(end) : "null") + "}";
                    reply(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/files/") && new File(root, path.substring(7)).isFile()
                        && !path.contains("..")) {
                    reply(exchange, 200, "image/" + path.replaceAll(".*\\.", "").toLowerCase().replace("jpg", "jpeg"), Files.readAllBytes(new File(root, path.substring(7)).toPath()));
                } else {
                    reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
        System.out.println("LocalFolderServer listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    private static List<File> images(File folder) {
        List<File> found = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children == null) return found;
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) found.addAll(images(child));
            else if (child.getName().matches("(?i).*\\.(jpe?g|png|bmp)")) found.add(child);
        }
        return found;
    }

    private static String item(File root, File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String sha1;
        try {
            sha1 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        var image = ImageIO.read(file);
        String relative = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        return "{\"sha1\":\"" + sha1 + "\",\"name\":\"" + json(file.getName()) + "\",\"width\":"
                + (image == null ? 0 : image.getWidth()) + ",\"height\":" + (image == null ? 0 : image.getHeight())
                + ",\"bytes\":" + bytes.length + ",\"mtime\":\"" + Files.getLastModifiedTime(file.toPath()).toInstant()
                + "\",\"url\":\"/files/" + json(relative) + "\"}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
