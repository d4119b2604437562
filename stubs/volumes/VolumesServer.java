/** Stands in for the app's volumes server: serves GET /sb/NAME.zip on 127.0.0.1. */
package volumes;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds a volume archive for every folder of src/main/assets/scans, finalObjectsAndroid.zip with a
 * .glb for every folder of src/main/assets/chapter, and films.zip. Answers 401 without the Basic
 * authorization DownloadTask sends and 404 for names it doesn't hold.
 */
public final class VolumesServer {
    static final String AUTH = "Basic " + Base64.getEncoder().encodeToString(
            "APP_USER:APP_PASSWORD".getBytes(StandardCharsets.UTF_8));

    /** Runs the server on the port given (default: any free one) until the process is stopped. */
    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Serving http://127.0.0.1:" + server.getAddress().getPort() + "/sb/");
    }

    /** Builds the archives and starts serving on port (0: any free port); stop() ends it. */
    public static HttpServer start(int port) throws IOException {
        Map<String, byte[]> archives = new HashMap<>();
        File assets = new File("src/main/assets");
        File file = File.createTempFile("volume", ".zip");
        for (String name : folders(new File(assets, "scans"))) {
            VolumeArchives.writeVolume(name, file);
            archives.put(name + ".zip", Files.readAllBytes(file.toPath()));
        }
        VolumeArchives.writeObjects(Arrays.asList(folders(new File(assets, "chapter"))), file);
        archives.put("finalObjectsAndroid.zip", Files.readAllBytes(file.toPath()));
        VolumeArchives.writeFilms(file);
        archives.put("films.zip", Files.readAllBytes(file.toPath()));
        file.delete();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sb/", exchange -> {
            byte[] data = archives.get(exchange.getRequestURI().getPath().substring("/sb/".length()));
            if (!AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
            } else if (data == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, data.length);
                exchange.getResponseBody().write(data);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String[] folders(File dir) {
        return dir.list((parent, name) -> new File(parent, name).isDirectory());
    }
}
