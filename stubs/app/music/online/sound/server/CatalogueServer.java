// Stand-in for the online music catalogue server: a small HTTP server on the loopback address.
// GET /getCategories answers the catalogue JSON built from a folder whose subfolders are the
// categories and whose mp3 files are the sounds; GET /files/<category>/<file> serves those files.
// Start: java -cp target/classes:$(cat target/cp.txt) app.music.online.sound.server.CatalogueServer FOLDER [PORT]
// (port 8089 by default, the one of the string resource catalogue_base_url).
package app.music.online.sound.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class CatalogueServer {
    public final File root;
    public final HttpServer server;

    public CatalogueServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getCategories", this::categories);
        server.createContext("/files/", this::file);
    }

    public CatalogueServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Base URL of this server, ending in a slash. */
    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    static File[] sorted(File dir, java.io.FileFilter filter) {
        File[] files = dir.listFiles(filter);
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    static String encode(String segment) {
        return URLEncoder.encode(segment, StandardCharsets.UTF_8).replace("+", "%20");
    }

    void categories(HttpExchange exchange) throws IOException {
        JsonArray data = new JsonArray();
        int soundId = 0;
        File[] folders = sorted(root, File::isDirectory);
        for (int i = 0; i < folders.length; i++) {
            JsonArray sounds = new JsonArray();
            for (File mp3 : sorted(folders[i], f -> f.isFile() && f.getName().toLowerCase().endsWith(".mp3"))) {
                JsonObject sound = new JsonObject();
                sound.addProperty("Sound_Id", String.valueOf(++soundId));
                sound.addProperty("Sound_Name", mp3.getName().substring(0, mp3.getName().length() - 4));
                sound.addProperty("Sound_Url", encode(folders[i].getName()) + "/" + encode(mp3.getName()));
                sound.addProperty("Sound_Size", mp3.length());
                sounds.add(sound);
            }
            JsonObject category = new JsonObject();
            category.addProperty("Sound_Category_Id", String.valueOf(i + 1));
            category.addProperty("Category_Name", folders[i].getName());
            category.add("sounds", sounds);
            data.add(category);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("sound_path", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/");
        answer.add("data", data);
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    void file(HttpExchange exchange) throws IOException {
        String relative = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring("/files/".length()), StandardCharsets.UTF_8);
        File file = new File(root, relative).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "audio/mpeg", Files.readAllBytes(file.toPath()));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: CatalogueServer FOLDER [PORT]");
            System.exit(2);
        }
        CatalogueServer server = new CatalogueServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8089).start();
        System.out.println("catalogue server at " + server.baseUrl() + " over " + server.root);
    }
}
