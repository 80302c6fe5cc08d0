// ProcessorStub: a small stand-in for the intersection processor's web server and for one camera,
// used to run and test the configuration program on this machine. It is not the real server: it
// keeps its state in a data folder and does just enough real work to answer every request the
// program makes.
//
// Start (JDK 17, no build):  java stubs/ProcessorStub.java <port> <camera-port> <data folder>
// Both servers listen on 127.0.0.1 only. Start the program with http://127.0.0.1:<port>/ as host URL.
//
// Settings, as Java system properties placed before the file name, read at start:
//   -Dstub.systemType=video   answer of helpers/systemType.php (default "adaptive"); any value other
//                             than adaptive, detector or adaptive_unset makes the program view-only
//   -Dstub.dbDown=true        auth/login.php answers 503, the "database is down" case
//
// Data folder:
//   users.txt          one user a line, name:password:perm1,perm2 (perms: configure, view); # comments
//   Intersection.xml   the stored configuration. A save overwrites it and writes
//                      intersection_diagram.xml and intersection_background.png beside it, so point
//                      the stub at a copy of stubs/data when running or testing.
//
// Processor requests (query values are URL-encoded; u and p are Base64 of the name and password):
//   GET  auth/authSystem.php?action=checkpermission&permission=P&u&p  -> true | false
//   GET  auth/login.php?username&password                             -> 200, or 503 if dbDown
//   GET  helpers/systemType.php?action=getType                        -> the system type
//   GET  helpers/databaseInterface.php?action=getfile|gethash&name&u&p -> the file | its MD5 (hex)
//   POST helpers/databaseInterface.php (multipart: u, p, session, action=putfile, three contents[]
//        files) -> "<md5 xml>,<md5 diagram>,<md5 png>", or "Error: ..."
//   GET  imageframe.php?o=253&cn&ip&httpPort  -> the camera's frame (loopback cameras only)
//   GET  imageframe.php?o=1&cn                -> edge view (PNG) of the last frame of camera cn
// Camera: GET /jpg/image.jpg on <camera-port> -> a 320x240 JPEG road scene drawn on each request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProcessorStub {

    /** The files a save uploads, in upload order; the only names getfile and gethash accept. */
    static final List<String> FILES =
            List.of("Intersection.xml", "intersection_diagram.xml", "intersection_background.png");
    static final Pattern IPV4 = Pattern.compile("(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})");
    /** The last frame fetched for each camera name, for the edge view. */
    static final Map<String, BufferedImage> lastFrames = new ConcurrentHashMap<>();

    static Path data;
    static String systemType;
    static boolean dbDown;

    /** An answer other than 200: its status and the text after "Error: ". */
    static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java stubs/ProcessorStub.java <port> <camera-port> <data folder>");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        // The program also tries https on the same port and has no read timeout there: drop a
        // request that cannot be read within 3 s so that attempt fails instead of hanging.
        System.setProperty("sun.net.httpserver.maxReqTime", "3");
        data = Path.of(args[2]);
        systemType = System.getProperty("stub.systemType", "adaptive");
        dbDown = Boolean.getBoolean("stub.dbDown");
        start(Integer.parseInt(args[0]), ProcessorStub::processor);
        start(Integer.parseInt(args[1]), ProcessorStub::camera);
        System.out.printf("processor on http://127.0.0.1:%s/, camera on http://127.0.0.1:%s/jpg/image.jpg,"
                + " data in %s, system type %s%s%n", args[0], args[1], data.toAbsolutePath(), systemType,
                dbDown ? ", database down" : "");
    }

    static void start(int port, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handler.handle(ex);
            } catch (HttpError e) {
                text(ex, e.status, "Error: " + e.getMessage());
            } catch (Exception e) {
                text(ex, 500, "Error: " + e);
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    // ---- processor ----

    static void processor(HttpExchange ex) throws Exception {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String action = q.getOrDefault("action", "");
        switch (ex.getRequestURI().getPath()) {
            case "/auth/authSystem.php" -> {
                if (!action.equals("checkpermission")) {
                    throw new HttpError(400, "unknown action " + action);
                }
                List<String> perms = permissions(q.get("u"), q.get("p"));
                text(ex, 200, String.valueOf(perms != null && perms.contains(q.get("permission"))));
            }
            case "/auth/login.php" -> {
                boolean known = permissions(q.get("username"), q.get("password")) != null;
                text(ex, dbDown ? 503 : 200, dbDown ? "database unavailable" : String.valueOf(known));
            }
            case "/helpers/systemType.php" -> {
                // The program sends fixed placeholder credentials here, so they are not checked.
                if (!action.equals("getType")) {
                    throw new HttpError(400, "unknown action " + action);
                }
                text(ex, 200, systemType);
            }
            case "/helpers/databaseInterface.php" -> {
                if (ex.getRequestMethod().equals("POST")) {
                    putFiles(ex);
                } else {
                    getFile(ex, q, action);
                }
            }
            case "/imageframe.php" -> imageFrame(ex, q);
            default -> throw new HttpError(404, "no such page " + ex.getRequestURI().getPath());
        }
    }

    /** getfile and gethash: the stored file or the MD5 of its bytes; empty when it is not stored. */
    static void getFile(HttpExchange ex, Map<String, String> q, String action) throws Exception {
        String name = q.getOrDefault("name", "");
        if (permissions(q.get("u"), q.get("p")) == null) {
            text(ex, 200, "Error: invalid user name or password");
        } else if (!FILES.contains(name)) {
            text(ex, 200, "Error: unknown file " + name);
        } else {
            Path file = data.resolve(name);
            byte[] bytes = Files.exists(file) ? Files.readAllBytes(file) : new byte[0];
            switch (action) {
                case "getfile" -> send(ex, 200, name.endsWith(".png") ? "image/png"
                        : "application/xml; charset=UTF-8", bytes);
                case "gethash" -> text(ex, 200, bytes.length == 0 ? "" : md5(bytes));
                default -> text(ex, 200, "Error: unknown action " + action);
            }
        }
    }

    /** putfile: stores the three uploaded files byte for byte and answers their MD5s. */
    static void putFiles(HttpExchange ex) throws Exception {
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher m = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))").matcher(type);
        if (!type.toLowerCase().startsWith("multipart/form-data") || !m.find()) {
            text(ex, 200, "Error: expected multipart/form-data");
            return;
        }
        Map<String, String> fields = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        String boundary = m.group(1) != null ? m.group(1) : m.group(2);
        for (Part part : multipart(ex.getRequestBody().readAllBytes(), boundary)) {
            if (part.filename() == null) {
                fields.put(part.name(), new String(part.body(), StandardCharsets.UTF_8));
            } else if ("contents[]".equals(part.name())) {
                files.put(part.filename(), part.body());
            }
        }
        List<String> perms = permissions(fields.get("u"), fields.get("p"));
        if (!"putfile".equals(fields.get("action"))) {
            text(ex, 200, "Error: unknown action " + fields.get("action"));
        } else if (perms == null || !perms.contains("configure")) {
            text(ex, 200, "Error: this user may not change the configuration");
        } else if (!files.keySet().equals(Set.copyOf(FILES))) {
            text(ex, 200, "Error: expected the files " + FILES + ", got " + files.keySet());
        } else {
            List<String> hashes = new ArrayList<>();
            for (String name : FILES) {
                Files.write(data.resolve(name), files.get(name));
                hashes.add(md5(files.get(name)));
            }
            text(ex, 200, String.join(",", hashes));
        }
    }

    record Part(String name, String filename, byte[] body) {
    }

    /** Splits a multipart/form-data body (RFC 7578) into its parts. */
    static List<Part> multipart(byte[] body, String boundary) {
        // With a CRLF put in front, the first delimiter looks like all the others.
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int at = indexOf(b, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') {
                break; // the close delimiter
            }
            int headersEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(b, delimiter, headersEnd + 4);
            if (next < 0) {
                break; // a truncated body: the unfinished part is dropped
            }
            String headers = new String(b, start, headersEnd - start, StandardCharsets.UTF_8);
            String disposition = headers.lines()
                    .filter(line -> line.toLowerCase().startsWith("content-disposition:"))
                    .findFirst().orElse("");
            parts.add(new Part(param(disposition, "name"), param(disposition, "filename"),
                    Arrays.copyOfRange(b, headersEnd + 4, next)));
            at = next;
        }
        return parts;
    }

    static String param(String header, String name) {
        Matcher m = Pattern.compile("[;\\s]" + name + "=(?:\"([^\"]*)\"|([^;\\s]+))").matcher(header);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    static int indexOf(byte[] b, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (b[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** imageframe.php: o=253 relays the camera's frame, o=1 answers the edge view of the last one. */
    static void imageFrame(HttpExchange ex, Map<String, String> q) throws Exception {
        String camera = q.getOrDefault("cn", "");
        switch (q.getOrDefault("o", "")) {
            case "253" -> {
                byte[] jpeg = fetchFrame(q.get("ip"), q.get("httpPort"));
                BufferedImage frame = ImageIO.read(new ByteArrayInputStream(jpeg));
                if (frame != null) {
                    lastFrames.put(camera, frame);
                }
                send(ex, 200, "image/jpeg", jpeg);
            }
            case "1" -> {
                BufferedImage frame = lastFrames.get(camera);
                if (frame == null) {
                    frame = fetchStoredCamera(camera);
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(edges(frame), "png", png);
                send(ex, 200, "image/png", png.toByteArray());
            }
            default -> throw new HttpError(400, "unknown operation o=" + q.get("o"));
        }
    }

    /** Fetches a frame again for a camera of the stored configuration, found by its FriendlyName. */
    static BufferedImage fetchStoredCamera(String camera) throws Exception {
        Path xml = data.resolve("Intersection.xml");
        if (Files.exists(xml)) {
            NodeList streams = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.toFile())
                    .getElementsByTagName("VideoStream");
            for (int i = 0; i < streams.getLength(); i++) {
                Element stream = (Element) streams.item(i);
                if (stream.getAttribute("FriendlyName").equals(camera)) {
                    String port = stream.getAttribute("CameraHTTPPort");
                    String host = new URI(stream.getAttribute("Name")).getHost();
                    byte[] jpeg = fetchFrame(host, port.isEmpty() ? "80" : port);
                    BufferedImage frame = ImageIO.read(new ByteArrayInputStream(jpeg));
                    if (frame != null) {
                        lastFrames.put(camera, frame);
                        return frame;
                    }
                }
            }
        }
        throw new HttpError(404, "no frame for camera " + camera);
    }

    static byte[] fetchFrame(String host, String port) throws Exception {
        if (host == null || !isLoopback(host)) {
            throw new HttpError(403, "the camera address must be a loopback address: " + host);
        }
        if (port == null || !port.matches("\\d{1,5}") || Integer.parseInt(port) > 65535) {
            throw new HttpError(400, "bad camera port " + port);
        }
        String h = host.contains(":") && !host.startsWith("[") ? "[" + host + "]" : host;
        URL url = new URL("http://" + h + ":" + port + "/jpg/image.jpg");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new HttpError(502, "the camera did not answer: " + e);
        }
    }

    /** 127.0.0.0/8, localhost or ::1, checked on the text only, so no name is looked up. */
    static boolean isLoopback(String host) {
        host = host.replaceAll("^\\[|\\]$", "");
        if (host.equalsIgnoreCase("localhost")) {
            return true;
        }
        Matcher m = IPV4.matcher(host);
        if (m.matches()) {
            for (int i = 1; i <= 4; i++) {
                if (Integer.parseInt(m.group(i)) > 255) {
                    return false;
                }
            }
            return m.group(1).equals("127");
        }
        try {
            return host.contains(":") && InetAddress.getByName(host).isLoopbackAddress(); // an IPv6 literal
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /** Sobel gradient magnitude of the grey image. */
    static BufferedImage edges(BufferedImage src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[][] grey = new int[h][w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = src.getRGB(x, y);
                grey[y][x] = ((rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114) / 1000;
            }
        }
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int gx = grey[y - 1][x + 1] + 2 * grey[y][x + 1] + grey[y + 1][x + 1]
                        - grey[y - 1][x - 1] - 2 * grey[y][x - 1] - grey[y + 1][x - 1];
                int gy = grey[y + 1][x - 1] + 2 * grey[y + 1][x] + grey[y + 1][x + 1]
                        - grey[y - 1][x - 1] - 2 * grey[y - 1][x] - grey[y - 1][x + 1];
                out.setRGB(x, y, Math.min(255, (int) Math.hypot(gx, gy)) * 0x010101);
            }
        }
        return out;
    }

    // ---- camera ----

    /** A road seen from a pole: sky, a street sign, four lanes, two cars, the port and the time. */
    static void camera(HttpExchange ex) throws Exception {
        if (!ex.getRequestURI().getPath().equals("/jpg/image.jpg")) {
            throw new HttpError(404, "no such page " + ex.getRequestURI().getPath());
        }
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, new Color(110, 160, 220), 0, 90, new Color(205, 225, 240)));
        g.fillRect(0, 0, 320, 90);
        g.setColor(new Color(70, 120, 60));
        g.fillRect(0, 90, 320, 150);
        g.setColor(new Color(85, 85, 90));
        g.fillPolygon(new int[] {140, 180, 320, 0}, new int[] {90, 90, 240, 240}, 4);
        // Lane lines run from the top of the road (x 140..180 at y 90) to the bottom (x 0..320 at y 240).
        g.setStroke(new BasicStroke(2));
        for (int bottom = 0; bottom <= 320; bottom += 80) {
            int top = 140 + bottom / 8;
            int dashes = bottom == 80 || bottom == 240 ? 10 : 1;
            g.setColor(bottom == 160 ? new Color(240, 200, 40) : Color.WHITE);
            for (int i = 0; i < dashes; i++) {
                double t = (double) i / dashes;
                double end = dashes == 1 ? 1 : t + 0.05;
                g.drawLine((int) (top + t * (bottom - top)), (int) (90 + t * 150),
                        (int) (top + end * (bottom - top)), (int) (90 + end * 150));
            }
        }
        g.setColor(Color.WHITE);
        g.fillRect(160, 200, 120, 4); // stop line
        car(g, 196, 150, 34, new Color(190, 30, 30));
        car(g, 95, 120, 24, new Color(30, 60, 170));
        g.setColor(Color.DARK_GRAY);
        g.fillRect(43, 60, 4, 50);
        g.setColor(new Color(0, 110, 60));
        g.fillRect(18, 35, 56, 26);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 10));
        g.drawString("MAIN ST", 46 - g.getFontMetrics().stringWidth("MAIN ST") / 2, 52);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        String label = "camera " + ex.getLocalAddress().getPort();
        String time = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        for (int shadow = 1; shadow >= 0; shadow--) {
            g.setColor(shadow == 1 ? Color.BLACK : Color.YELLOW);
            g.drawString(label, 312 - g.getFontMetrics().stringWidth(label) + shadow, 22 + shadow);
            g.drawString(time, 312 - g.getFontMetrics().stringWidth(time) + shadow, 230 + shadow);
        }
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        send(ex, 200, "image/jpeg", jpeg.toByteArray());
    }

    static void car(Graphics2D g, int x, int y, int width, Color color) {
        g.setColor(color);
        g.fillRoundRect(x, y, width, width * 3 / 4, 6, 6);
        g.setColor(new Color(40, 50, 60));
        g.fillRect(x + 3, y + 3, width - 6, width / 4);
        g.setColor(Color.BLACK);
        g.fillRect(x + 1, y + width * 3 / 4, width / 5, 3);
        g.fillRect(x + width - 1 - width / 5, y + width * 3 / 4, width / 5, 3);
    }

    // ---- helpers ----

    /** The permissions of the user named by the Base64 name and password, or null if there is none. */
    static List<String> permissions(String nameB64, String passwordB64) throws IOException {
        String name = base64(nameB64);
        String password = base64(passwordB64);
        if (name == null || password == null || name.isEmpty()) {
            return null;
        }
        for (String line : Files.readAllLines(data.resolve("users.txt"))) {
            int first = line.indexOf(':');
            int last = line.lastIndexOf(':');
            if (!line.startsWith("#") && first > 0 && last > first && line.substring(0, first).equals(name)
                    && line.substring(first + 1, last).equals(password)) {
                return Arrays.asList(line.substring(last + 1).strip().split("\\s*,\\s*"));
            }
        }
        return null;
    }

    /** Base64 to UTF-8 text, ignoring whitespace; null if it is missing or not Base64. */
    static String base64(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(value.replaceAll("\\s", ""));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static String md5(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    static void text(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Every answer carries a Content-Type: the program's save fails without one. */
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        System.out.printf("%s %s %s -> %d%n", LocalTime.now().withNano(0), ex.getRequestMethod(),
                ex.getRequestURI().getPath(), status);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }
}
