/*
 * Stand-in for the app's sticker server (sticker-files.example and stickers.example), which can't be
 * reached here: a static file server on 127.0.0.1 at a free port that serves the files of a folder by
 * path, for any request method, and answers 404 for what is missing.
 */
package stickerserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StickerServer {

    /** The folder of files that the tests and the start serve. */
    public static final File FILES = new File("stubs/sticker-server/files");

    private final HttpServer server;

    public StickerServer(File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    /** The address of a path on this server, such as "sticker/". */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }
}
