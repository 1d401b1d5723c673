/*
 * Stand-in for Facebook's Graph server, which is out of reach here: a loopback HTTP server over a
 * folder. Each subfolder is an album named after it and each file in it a photo, both in name
 * order; album ids are their place in that order (1, 2, ...) and photo ids "<album>_<place>".
 * It answers me (the albums), <albumId>/photos (paged by limit and the after cursor; an empty
 * page has no paging), <photoId> (its images) and the photos' picture and source URLs (the
 * file's bytes); anything else gets an HTTP error with {"error":{"message"}}.
 */
package graphserver;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphServer {
    private final File[] albums;
    private final HttpServer server;

    public GraphServer(File folder) throws IOException {
        albums = sorted(folder.listFiles(File::isDirectory));
        // Without it, each small answer waits out the client's delayed acknowledgement.
        System.setProperty("sun.net.httpserver.nodelay", "true");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to set as the graph.address system property. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Uri request = Uri.parse(exchange.getRequestURI().toString());
        String[] path = request.getPath().substring(1).split("/");
        int status = 200;
        byte[] body;
        try {
            if (path.length == 1 && path[0].equals("me")) {
                body = me().toString().getBytes("UTF-8");
            } else if (path.length == 2 && path[1].equals("photos")) {
                body = photos(album(path[0]), request).toString().getBytes("UTF-8");
            } else if (path.length == 1) {
                body = new JSONObject().put("images", images(path[0])).toString().getBytes("UTF-8");
            } else if (path.length == 3) {
                body = Files.readAllBytes(photo(path[0]).toPath());
            } else {
                throw new IllegalArgumentException("Unknown path " + request.getPath());
            }
        } catch (Exception e) {
            status = 400;
            body = ("{\"error\":{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}}").getBytes("UTF-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject me() throws Exception {
        JSONArray data = new JSONArray();
        for (int i = 0; i < albums.length; i++) {
            File[] photos = photos(albums[i]);
            JSONObject album = new JSONObject().put("id", String.valueOf(i + 1))
                    .put("name", albums[i].getName()).put("count", photos.length);
            if (photos.length > 0) {
                album.put("cover_photo", new JSONObject().put("id", (i + 1) + "_1"));
            }
            data.put(album);
        }
        return new JSONObject().put("albums", new JSONObject().put("data", data));
    }

    private JSONObject photos(int album, Uri request) throws Exception {
        File[] photos = photos(albums[album]);
        String after = request.getQueryParameter("after");
        String limit = request.getQueryParameter("limit");
        int start = after == null ? 0 : Integer.parseInt(after);
        int end = Math.min(photos.length, start + (limit == null ? 25 : Integer.parseInt(limit)));
        JSONArray data = new JSONArray();
        for (int i = start; i < end; i++) {
            String id = (album + 1) + "_" + (i + 1);
            data.put(new JSONObject().put("id", id).put("picture", url(id, "picture"))
                    .put("images", images(id)));
        }
        JSONObject page = new JSONObject().put("data", data);
        if (end > start) {
            JSONObject cursors = new JSONObject().put("before", String.valueOf(start)).put("after", String.valueOf(end));
            page.put("paging", new JSONObject().put("cursors", cursors));
        }
        return page;
    }

    private JSONArray images(String photoId) throws Exception {
        photo(photoId);
        return new JSONArray().put(new JSONObject().put("source", url(photoId, "source")));
    }

    private String url(String photoId, String kind) {
        return getAddress() + "/" + photoId + "/" + kind + "/" + Uri.encode(photo(photoId).getName());
    }

    private int album(String albumId) {
        int album = Integer.parseInt(albumId) - 1;
        if (album < 0 || album >= albums.length) {
            throw new IllegalArgumentException("Unknown album " + albumId);
        }
        return album;
    }

    private File photo(String photoId) {
        String[] ids = photoId.split("_");
        File[] photos = photos(albums[album(ids[0])]);
        int photo = Integer.parseInt(ids[ids.length - 1]) - 1;
        if (ids.length != 2 || photo < 0 || photo >= photos.length) {
            throw new IllegalArgumentException("Unknown photo " + photoId);
        }
        return photos[photo];
    }

    private static File[] photos(File album) {
        return sorted(album.listFiles(File::isFile));
    }

    private static File[] sorted(File[] files) {
        Arrays.sort(files);
        return files;
    }
}
