// Stand-in for the download-info web service (GET /api/info): fetches the given page and lists the videos found in it.
package infoserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers {@code GET /api/info?url=<page>[&title=<title>]} with {@code {"url": page, "info": {title,
 * webpage_url, url, ext, format, protocol, width, height, duration, thumbnail, formats: [...]}}},
 * one format per video found in the page (video and source tags, og:video meta tags, links to
 * video files). 400 when url is missing, 502 when the page cannot be fetched, 404 when it holds
 * no video. Run with {@code java stubs/infoserver/InfoServer.java [port]} (default: any free port).
 */
public class InfoServer {
    public static final String TAG = InfoServer.class.getSimpleName();

    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_REDIRECTS = 5;
    private static final Pattern TAG_PATTERN = Pattern.compile("<(/?)(video|source|meta|a)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR_PATTERN = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern TITLE_PATTERN = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern VIDEO_EXT_PATTERN = Pattern.compile("mp4|webm|3gp|m4v|mov|mkv|flv");
    private static final Pattern PATH_EXT_PATTERN = Pattern.compile("\\.([A-Za-z0-9]{2,5})(?:[?#].*)?$");
    private static final Pattern TYPE_PATTERN = Pattern.compile("video/(?:x-)?([\\w-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHARSET_PATTERN = Pattern.compile("charset=([\\w.:+-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern ENTITY_PATTERN = Pattern.compile("&(#x[0-9a-fA-F]{1,6}|#[0-9]{1,7}|amp|lt|gt|quot|apos);");

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private InfoServer(HttpServer server) {
        mServer = server;
    }

    /** Starts serving on 127.0.0.1; port 0 picks any free port. */
    public static InfoServer start(int port) throws IOException {
        InfoServer infoServer = new InfoServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        infoServer.mServer.createContext("/api/info", infoServer::handle);
        infoServer.mServer.setExecutor(infoServer.mExecutor);
        infoServer.mServer.start();
        return infoServer;
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(TAG + " listening on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getBaseUrl());
    }

    /** A fetched page: its final address (after redirects) and its HTML. */
    private record Page(URL url, String html) {
    }

    /** One video found in a page. */
    private record Format(String url, String ext, String protocol, int width, int height) {
        String format(int index) {
            return index + " - " + (width > 0 && height > 0 ? width + "x" + height : "unknown");
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String pageUrl = params.get("url");
        if (pageUrl == null || pageUrl.isEmpty()) {
            send(exchange, 400, "{\"error\": \"missing url parameter\"}");
            return;
        }
        try {
            send(exchange, 200, answer(pageUrl, params.get("title")));
        } catch (IOException | IllegalArgumentException e) {
            send(exchange, 502, "{\"error\": " + json("cannot fetch page: " + e) + ", \"url\": " + json(pageUrl) + "}");
        } catch (NoSuchElementException e) {
            send(exchange, 404, "{\"error\": \"no video found\", \"url\": " + json(pageUrl) + "}");
        }
    }

    /** Builds the answer for a page; NoSuchElementException when it holds no video. */
    private static String answer(String pageUrl, String givenTitle) throws IOException {
        Page page = fetch(new URL(pageUrl));
        URL base = page.url();
        String html = page.html();
        Map<String, Format> found = new LinkedHashMap<>();
        String thumbnail = null;
        int videoWidth = 0, videoHeight = 0;
        boolean inVideo = false;
        Matcher tag = TAG_PATTERN.matcher(html);
        while (tag.find()) {
            String name = tag.group(2).toLowerCase();
            Map<String, String> attrs = attributes(tag.group(3));
            if (!tag.group(1).isEmpty()) {
                inVideo = inVideo && !name.equals("video");
            } else if (name.equals("video")) {
                inVideo = true;
                videoWidth = toInt(attrs.get("width"));
                videoHeight = toInt(attrs.get("height"));
                add(found, base, attrs.get("src"), attrs.get("type"), videoWidth, videoHeight);
                thumbnail = thumbnail == null ? resolve(base, attrs.get("poster")) : thumbnail;
            } else if (name.equals("source") && inVideo) {
                add(found, base, attrs.get("src"), attrs.get("type"), videoWidth, videoHeight);
            } else if (name.equals("meta")) {
                String property = String.valueOf(attrs.getOrDefault("property", attrs.get("name"))).toLowerCase();
                if (property.equals("og:video") || property.equals("og:video:url")) {
                    add(found, base, attrs.get("content"), null, 0, 0);
                } else if (property.equals("og:image")) {
                    thumbnail = resolve(base, attrs.get("content"));
                }
            } else if (name.equals("a") && VIDEO_EXT_PATTERN.matcher(extension(resolve(base, attrs.get("href")))).matches()) {
                add(found, base, attrs.get("href"), null, 0, 0);
            }
        }
        if (found.isEmpty()) {
            throw new NoSuchElementException("no video");
        }
        Format first = found.values().iterator().next();
        Matcher titleMatcher = TITLE_PATTERN.matcher(html);
        String title = titleMatcher.find() ? unescape(titleMatcher.group(1)).replaceAll("\\s+", " ").trim() : "";
        if (title.isEmpty()) {
            title = givenTitle != null && !givenTitle.isEmpty() ? givenTitle : pageUrl;
        }
        StringJoiner formats = new StringJoiner(", ", "[", "]");
        int index = 0;
        for (Format f : found.values()) {
            long fileSize = contentLength(f.url());
            formats.add("{\"format_id\": " + json(String.valueOf(index)) + ", \"format\": " + json(f.format(index++))
                    + ", \"url\": " + json(f.url()) + ", \"ext\": " + json(f.ext()) + ", \"protocol\": " + json(f.protocol())
                    + (f.width() > 0 ? ", \"width\": " + f.width() : "") + (f.height() > 0 ? ", \"height\": " + f.height() : "")
                    + (fileSize > 0 ? ", \"filesize\": " + fileSize : "") + "}");
        }
        return "{\"url\": " + json(pageUrl) + ", \"info\": {\"title\": " + json(title) + ", \"webpage_url\": " + json(pageUrl)
                + ", \"url\": " + json(first.url()) + ", \"ext\": " + json(first.ext()) + ", \"format\": " + json(first.format(0))
                + ", \"protocol\": " + json(first.protocol()) + ", \"width\": " + first.width() + ", \"height\": " + first.height()
                + ", \"duration\": 0, \"thumbnail\": " + json(thumbnail == null ? "" : thumbnail) + ", \"formats\": " + formats + "}}";
    }

    /** GETs an http(s) page, following redirects, also between http and https. */
    private static Page fetch(URL url) throws IOException {
        for (int i = 0; i <= MAX_REDIRECTS; i++) {
            if (!url.getProtocol().matches("https?")) {
                throw new MalformedURLException("not an http(s) URL: " + url);
            }
            HttpURLConnection connection = open(url, "GET");
            connection.setInstanceFollowRedirects(false);
            try {
                String location = connection.getHeaderField("Location");
                if (connection.getResponseCode() / 100 == 3 && location != null) {
                    url = new URL(url, location);
                    continue;
                }
                Matcher charset = CHARSET_PATTERN.matcher(String.valueOf(connection.getContentType()));
                Charset cs = charset.find() && Charset.isSupported(charset.group(1)) ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8;
                try (InputStream in = connection.getInputStream()) {
                    return new Page(url, new String(in.readAllBytes(), cs));
                }
            } finally {
                connection.disconnect();
            }
        }
        throw new IOException("too many redirects");
    }

    /** Adds an http(s) video address, resolved against the page, unless it is already listed. */
    private static void add(Map<String, Format> found, URL base, String src, String type, int width, int height) {
        String url = resolve(base, src);
        if (url == null || found.containsKey(url)) {
            return;
        }
        String ext = extension(url);
        Matcher typeMatcher = TYPE_PATTERN.matcher(String.valueOf(type));
        if (!VIDEO_EXT_PATTERN.matcher(ext).matches() && typeMatcher.find()) {
            String subtype = typeMatcher.group(1).toLowerCase();
            ext = subtype.equals("quicktime") ? "mov" : subtype.equals("3gpp") ? "3gp" : subtype.equals("matroska") ? "mkv" : subtype;
        }
        // "unknown_video" is yt-dlp's name for an unknown type; DownloadFormatResponse stores it as mp4.
        found.put(url, new Format(url, ext.isEmpty() ? "unknown_video" : ext, url.substring(0, url.indexOf(':')), width, height));
    }

    /** The absolute http(s) URL of an attribute value, or null. */
    private static String resolve(URL base, String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        try {
            URL url = new URL(base, unescape(value.trim()));
            return url.getProtocol().matches("https?") ? url.toString() : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** Lower-case extension of the URL's path (e.g. "mp4"), or "" when it has none. */
    private static String extension(String url) {
        Matcher m = PATH_EXT_PATTERN.matcher(url == null ? "" : url);
        return m.find() ? m.group(1).toLowerCase() : "";
    }

    /** Content-Length from a HEAD request, or -1. */
    private static long contentLength(String url) {
        try {
            HttpURLConnection connection = open(new URL(url), "HEAD");
            try {
                return connection.getResponseCode() / 100 == 2 ? connection.getContentLengthLong() : -1;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    private static HttpURLConnection open(URL url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attrs = new HashMap<>();
        Matcher m = ATTR_PATTERN.matcher(text);
        while (m.find()) {
            attrs.putIfAbsent(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
        }
        return attrs;
    }

    private static int toInt(String value) {
        return value != null && value.trim().matches("\\d{1,6}") ? Integer.parseInt(value.trim()) : 0;
    }

    private static String unescape(String text) {
        Matcher m = ENTITY_PATTERN.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String e = m.group(1);
            int code = e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16) : e.startsWith("#") ? Integer.parseInt(e.substring(1)) : 0;
            String r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("quot") ? "\"" : e.equals("apos") ? "'"
                    : Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        return m.appendTail(sb).toString();
    }

    /** A JSON string literal (or null). */
    private static String json(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
