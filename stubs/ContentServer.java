// Stand-in for the app's content server (HttpManager.BASE_HOST), which can't be had; used for local runs.
// Run: java stubs/ContentServer.java <port> [contentDir]   (contentDir defaults to content/ beside this file)
// Serves the lists the app reads, built from the files of contentDir/backgrounds, stickers and audios:
//   GET /api/v1/backgrounds, /api/v1/backgrounds?data_type=1 (stickers), /api/v1/audios
//   GET /files/<folder>/<name>   the file's bytes, with Content-Length

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

public class ContentServer {

    private static final String[] FOLDERS = {"backgrounds", "stickers", "audios"};

    private final File contentDir;
    private final String base;

    private ContentServer(File contentDir, int port) {
        this.contentDir = contentDir;
        this.base = "http://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: java stubs/ContentServer.java <port> [contentDir]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        // The source launcher records the source file's path; without it, fall back to ./content.
        String src = System.getProperty("jdk.launcher.sourcefile");
        File dir = args.length > 1 ? new File(args[1])
                : new File(src == null ? "." : new File(src).getAbsoluteFile().getParent(), "content");
        final ContentServer cs = new ContentServer(dir.getAbsoluteFile(), port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    cs.handle(ex);
                } finally {
                    ex.close();
                }
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("content server on " + cs.base + " serving " + cs.contentDir);
    }

    private void handle(HttpExchange ex) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            text(ex, 405, "method not allowed");
            return;
        }
        String path = ex.getRequestURI().getPath(); // percent-decoded
        String query = ex.getRequestURI().getQuery();
        if (path.equals("/api/v1/backgrounds")) {
            boolean stickers = query != null && Arrays.asList(query.split("&")).contains("data_type=1");
            sendList(ex, stickers ? "stickers" : "backgrounds", false);
        } else if (path.equals("/api/v1/audios")) {
            sendList(ex, "audios", true);
        } else if (path.startsWith("/files/")) {
            // folder and name; a name holding a path separator or ".." is refused
            String[] part = path.substring("/files/".length()).split("/", -1);
            File file = part.length == 2 && Arrays.asList(FOLDERS).contains(part[0]) && !part[1].isEmpty()
                    && part[1].indexOf('\\') < 0 && !part[1].contains("..")
                    ? new File(new File(contentDir, part[0]), part[1]) : null;
            if (file != null && file.isFile()) {
                send(ex, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                text(ex, 404, "not found");
            }
        } else {
            text(ex, 404, "not found");
        }
    }

    /** Writes {"Data": {"Data": [...]}} for the folder's regular files, sorted by name. */
    private void sendList(HttpExchange ex, String folder, boolean sounds) throws IOException {
        File[] files = new File(contentDir, folder).listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        StringBuilder sb = new StringBuilder("{\"Data\": {\"Data\": [");
        int n = 0;
        for (File f : files) {
            if (!f.isFile()) continue;
            n++;
            String url = base + "files/" + folder + "/"
                    + URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20");
            sb.append(n > 1 ? ",\n  " : "\n  ").append("{\"Id\": ").append(n).append(", \"SortBy\": ").append(n)
                    .append(", \"Url\": ").append(quote(url));
            if (sounds) {
                sb.append(", \"Title\": ").append(quote(f.getName())).append(", \"Size\": ").append(f.length());
            } else {
                sb.append(", \"Thumb_url\": ").append(quote(url));
            }
            sb.append('}');
        }
        sb.append(n > 0 ? "\n]}}\n" : "]}}\n");
        send(ex, 200, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        return "application/octet-stream";
    }

    private static void text(HttpExchange ex, int code, String msg) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", (msg + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A length of 0 would mean chunked to HttpServer; -1 means no body.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
