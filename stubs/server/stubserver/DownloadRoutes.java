/*
 * Stand-in for the app's download host: GET /download/<name> answers the raw bytes of a small file
 * (the "APK" of an update or of a task's app), not an envelope. The bytes are sent in pieces at a
 * modest pace, as over a real network, so a download shows its progress and can be cancelled
 * while it runs; a "Range: bytes=N-" request gets the rest from byte N, and "?chunked" sends the
 * file without a length. GET /static/<name> answers a plain PNG picture (the config's images: the
 * share poster's background, banners), one light colour; any GET of a .html path answers a plain
 * HTML page (the config's web pages: the game page, the invite page) titled with its path.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class DownloadRoutes {

    static final String PREFIX = "/download/";
    static final String IMAGES = "/static/";
    private static final int SIZE = 256 * 1024, PIECE = 4 * 1024;
    private static final long PAUSE_MS = 25;

    private DownloadRoutes() {
    }

    /** The bytes served for a file name; the same name always gives the same bytes. */
    public static byte[] file(String name) {
        byte[] data = new byte[SIZE];
        int seed = name.hashCode();
        for (int i = 0; i < SIZE; i++) data[i] = (byte) (i * 31 + seed);
        return data;
    }

    static void serve(HttpExchange ex) throws IOException {
        byte[] data = file(ex.getRequestURI().getPath().substring(PREFIX.length()));
        // "Range: bytes=N-" (a resumed download) is answered 206 with the bytes from N on
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            ex.sendResponseHeaders(206, data.length - from);
        } else {    // "?chunked": sent without a length, as chunked transfer
            ex.sendResponseHeaders(200, "chunked".equals(ex.getRequestURI().getQuery()) ? 0 : data.length);
        }
        try (OutputStream os = ex.getResponseBody()) {
            for (int off = from; off < data.length; off += PIECE) {
                os.write(data, off, Math.min(PIECE, data.length - off));
                os.flush();
                Thread.sleep(PAUSE_MS);
            }
        } catch (IOException | InterruptedException e) {
            // the client stopped reading (a cancelled download)
        }
    }

    static void serveImage(HttpExchange ex) throws IOException {
        BufferedImage image = new BufferedImage(750, 1334, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new Color(255, 236, 200));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
    }

    static void servePage(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] html = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                + "</title></head><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, html.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(html);
        }
    }
}
