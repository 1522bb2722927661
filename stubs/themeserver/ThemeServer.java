/*
 * Answers every request under the prefix in handle, which maps the path to one of three kinds of
 * body and sends 404 for anything else, including a theme type or a non-numeric ID that themeDir
 * turns down. Nothing is cached: each list is rebuilt from the sorted folder names, with URLs
 * taken from baseUrl(), and each zip is built in memory from the folder's files, so changes to the
 * themes folder show at the next request. Requests run on a cached thread pool and share only the
 * fixed themes folder.
 */
package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the theme CDN (the app's list JSON and theme zips). A small HTTP server on
 * 127.0.0.1 that builds, from the theme folders it holds (themes/num/ID and themes/pattern/ID,
 * each with conf.json and placeholder images), the two list files and one zip per theme:
 *   /applocker/theme/theme_num_list.json, /applocker/theme/theme_pattern_list.json
 *     {"status":1,"data":[{"themeId":ID,"cateId":0,"iconUrl":...,"zipUrl":...,"version":"1"}]}
 *   /applocker/theme/TYPE/ID/FILE  a file of a theme folder (the list's 9:16 preview)
 *   /applocker/theme/TYPE/ID.zip   the folder's files at the zip root
 * The app reaches it through the system property applock.theme.server (base URL).
 * Run: java -cp target/classes themeserver.ThemeServer PORT [THEMES_DIR]
 */
public class ThemeServer {

    private static final String PREFIX = "/applocker/theme/";

    private final HttpServer server;
    private final File themesDir;

    private ThemeServer(int port, File themesDir) throws IOException {
        this.themesDir = themesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PREFIX, this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Starts a server on the port (0 picks a free one), serving the folders under themesDir.
     */
    public static ThemeServer start(int port, File themesDir) throws IOException {
        return new ThemeServer(port, themesDir);
    }

    /**
     * The base URL to give the app, e.g. http://127.0.0.1:8080.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.equals("theme_num_list.json") || path.equals("theme_pattern_list.json")) {
            body = listJson(path.equals("theme_num_list.json") ? "num" : "pattern");
            type = "application/json";
        } else {
            String[] parts = path.split("/");
            if (parts.length == 2 && parts[1].endsWith(".zip")) {
                File dir = themeDir(parts[0], parts[1].substring(0, parts[1].length() - 4));
                if (dir != null) {
                    body = zip(dir);
                    type = "application/zip";
                }
            } else if (parts.length == 3) {
                File dir = themeDir(parts[0], parts[1]);
                File file = dir == null ? null : new File(dir, parts[2]);
                if (file != null && file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The folder of one theme, or null when the type or id names none.
     */
    private File themeDir(String type, String id) {
        if (!(type.equals("num") || type.equals("pattern")) || !id.matches("\\d+")) {
            return null;
        }
        File dir = new File(new File(themesDir, type), id);
        return dir.isDirectory() ? dir : null;
    }

    private byte[] listJson(String type) {
        File[] dirs = new File(themesDir, type).listFiles(File::isDirectory);
        if (dirs == null) {
            dirs = new File[0];
        }
        Arrays.sort(dirs);
        StringBuilder sb = new StringBuilder("{\"status\":1,\"data\":[");
        for (int i = 0; i < dirs.length; i++) {
            String id = dirs[i].getName();
            String base = baseUrl() + PREFIX + type + "/" + id;
            sb.append(i > 0 ? "," : "")
                    .append("{\"themeId\":").append(id)
                    .append(",\"cateId\":0,\"iconUrl\":\"").append(base).append("/preview.jpg\"")
                    .append(",\"zipUrl\":\"").append(base).append(".zip\",\"version\":\"1\"}");
        }
        return sb.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = dir.listFiles(File::isFile);
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dir = new File(args.length > 1 ? args[1] : "stubs/themeserver/themes");
        ThemeServer server = start(port, dir);
        System.out.println("Theme server at " + server.baseUrl() + " serving " + dir.getAbsolutePath());
    }
}
