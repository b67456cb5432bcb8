// Stand-in: a small working replacement of the app's backend server (not rebuilt), for tests and local runs.
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * HTTP side of the replacement: binds 127.0.0.1, reads form (urlencoded or multipart, UTF-8) posts to the
 * /bigStore/... paths and answers with the JSON object the Backend makes; serves uploaded files, placeholder
 * images for every image name in seed.json and the two update APKs under /FileManagerService/img/.
 * All threads are daemon threads. Each instance has its own state, fresh from seed.json.
 */
public class LocalServer {
    static final String IMG = "/FileManagerService/img/";
    private static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");

    /** One uploaded file of a multipart body. */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName == null ? "" : fileName;
            this.data = data;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Backend backend;

    private LocalServer(HttpServer server, ExecutorService pool, Backend backend) {
        this.server = server;
        this.pool = pool;
        this.backend = backend;
    }

    /** Starts a server on 127.0.0.1 (port 0 = a free port) with fresh state from seed.json on the class path. */
    public static LocalServer start(int port) throws IOException {
        InputStream in = LocalServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            throw new IOException("seed.json is not on the class path next to localserver.LocalServer");
        }
        JSONObject seed;
        try {
            seed = JSON.parseObject(new String(readAll(in), UTF8), Feature.OrderedField);
        } finally {
            in.close();
        }
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "localserver");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        final LocalServer ls = new LocalServer(server, pool, new Backend(seed));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ls.serve(ex);
            }
        });
        // The dispatcher thread takes its daemon flag from the thread that starts the server.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                server.start();
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ls;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The last SMS code texted to the phone number (what its owner reads), or null. */
    public String sms(String mobile) {
        synchronized (backend) {
            return backend.sms.get(mobile);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** For a person: starts on args[0] (or 8080), prints the url and runs until killed. */
    public static void main(String[] args) throws Exception {
        LocalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
        new CountDownLatch(1).await();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(IMG)) {
                serveFile(ex, path.substring(IMG.length()));
                return;
            }
            Map<String, String> fields = new HashMap<String, String>();
            Map<String, Part> files = new HashMap<String, Part>();
            parseForm(ex.getRequestURI().getRawQuery(), fields);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher m = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
            if (type.toLowerCase().startsWith("multipart/") && m.find()) {
                parseMultipart(body, m.group(1), fields, files);
            } else {
                parseForm(new String(body, UTF8), fields);
            }
            JSONObject reply;
            try {
                reply = backend.handle(path, fields, files);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(ex, 500, "application/json;charset=UTF-8", "{\"code\":500}".getBytes(UTF8));
                return;
            }
            if (reply == null) {
                send(ex, 404, "application/json;charset=UTF-8", "{\"code\":404}".getBytes(UTF8));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF8));
            }
        } finally {
            ex.close();
        }
    }

    /** Uploaded files, placeholder PNGs for the seed's image names, placeholder bytes for the update APKs. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] data = null;
        String type = "image/png";
        synchronized (backend) {
            Part up = backend.uploads.get(name);
            if (up != null) {
                data = up.data;
                type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
            } else if (backend.images.contains(name) || backend.cfg.getJSONArray("apks").contains(name)) {
                data = name.endsWith(".apk") ? apk(name) : png(name);
                type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : type;
            }
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF8));
        } else {
            send(ex, 200, type, "HEAD".equals(ex.getRequestMethod()) ? null : data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data == null ? -1 : data.length);
        if (data != null) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    private static void parseForm(String s, Map<String, String> fields) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    /** Splits a multipart/form-data body; text parts become fields (UTF-8), parts with a filename become files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Part> files) {
        String all = new String(body, LATIN1);
        Pattern name = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\""), file = Pattern.compile("(?i)filename=\"([^\"]*)\"");
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || head < 0) {
                continue;
            }
            String headers = part.substring(0, head), data = part.substring(head + 4);
            data = data.endsWith("\r\n") ? data.substring(0, data.length() - 2) : data;
            Matcher n = name.matcher(headers), f = file.matcher(headers);
            if (!n.find()) {
                continue;
            }
            if (f.find()) {
                if (!data.isEmpty()) {
                    files.put(n.group(1), new Part(f.group(1), data.getBytes(LATIN1)));
                }
            } else {
                fields.put(n.group(1), new String(data.getBytes(LATIN1), UTF8));
            }
        }
    }

    /** A 32x32 PNG of one colour taken from the name, dark enough to show on white. */
    static byte[] png(String name) {
        int w = 32, h = 32, c = name.hashCode() & 0x7f7f7f | 0x202020;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * (1 + 3 * w) + 1 + 3 * x;
                raw[i] = (byte) (c >> 16);
                raw[i + 1] = (byte) (c >> 8);
                raw[i + 2] = (byte) c;
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            DeflaterOutputStream d = new DeflaterOutputStream(z);
            d.write(raw);
            d.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(LATIN1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Placeholder for an update package: a small zip holding one text entry, not an installable APK. */
    static byte[] apk(String name) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ZipOutputStream z = new ZipOutputStream(b);
            z.putNextEntry(new ZipEntry("placeholder.txt"));
            z.write(("Placeholder for " + name + " served by the local stand-in server.\n").getBytes(UTF8));
            z.closeEntry();
            z.close();
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }
}
