package backend;

import cn.ralnodor.footballD.remote.net.DesCipher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's backend server, which can't be had: a small HTTP/1.1 server on a
 * ServerSocket. POST /api/... carries DES-encrypted fastjson (gzipped when the client says so,
 * told here by the gzip magic) and answers a ResultPojo encrypted the same way; GET serves
 * uploaded files, watermarks, the upgrade package (also at /download) and the web pages uris.xml names.
 * Run: java -cp target/classes:$(cat target/cp.txt) backend.Server [port] [apk vc vn]
 */
public class Server {
    public final Store store = new Store();
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });

    public Server(int port) throws IOException {
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        if (args.length > 3) {
            server.store.publishUpgrade(Integer.parseInt(args[2]), args[3], Files.readAllBytes(Paths.get(args[1])), false, "");
        }
        System.out.println("[backend] stand-in listening on port " + server.socket.getLocalPort());
        server.run();
    }

    /** Serves on a background thread. */
    public Server start() {
        pool.execute(this::run);
        return this;
    }

    private void run() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    private void serve(Socket s) {
        try (Socket conn = s) {
            InputStream in = new BufferedInputStream(conn.getInputStream());
            OutputStream out = conn.getOutputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            // The client's gzip flag header has a blank name (": 1"); it is kept like any other.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon >= 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String target = request.length > 1 ? request[1] : "/";
            int qm = target.indexOf('?');
            String path = qm < 0 ? target : target.substring(0, qm);
            Map<String, String> query = parseQuery(qm < 0 ? "" : target.substring(qm + 1));
            String base = "http://" + headers.getOrDefault("host", "127.0.0.1:" + socket.getLocalPort());
            if ("POST".equals(request[0]) && path.startsWith("/api/")) {
                api(out, base, path.substring(5), query, body);
            } else if ("GET".equals(request[0]) && path.startsWith("/files/")) {
                file(out, path.substring(7), headers.get("range"));
            } else if ("GET".equals(request[0]) && path.equals("/download")) {
                String down; // the app's share link: the latest published package
                synchronized (store) {
                    down = store.upgrade == null ? "/files/0" : store.upgrade.getString("downUrl");
                }
                file(out, down.substring(7), headers.get("range"));
            } else if ("GET".equals(request[0]) && (path.startsWith("/page/") || path.startsWith("/share"))) {
                String html;
                synchronized (store) {
                    store.base = base;
                    html = page(path.substring(path.lastIndexOf('/') + 1), query);
                }
                respond(out, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? new byte[0] : html.getBytes(StandardCharsets.UTF_8), "");
            } else {
                respond(out, 404, "text/plain", new byte[0], "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void api(OutputStream out, String base, String name, Map<String, String> query, byte[] body) throws Exception {
        if (!name.equals("uploadFile") && !store.knows(name)) {
            respond(out, 404, "text/plain", new byte[0], "");
            return;
        }
        JSONObject result = new JSONObject(true);
        try {
            Object data;
            if (name.equals("uploadFile")) {
                data = store.upload(base, query, body); // raw bytes, neither encrypted nor gzipped
            } else {
                byte[] plain = DesCipher.getInstance().decrypt(body);
                if (plain.length > 1 && plain[0] == (byte) 0x1f && plain[1] == (byte) 0x8b) {
                    plain = new GZIPInputStream(new ByteArrayInputStream(plain)).readAllBytes();
                }
                data = store.call(base, name, JSON.parseObject(new String(plain, StandardCharsets.UTF_8)));
            }
            result.fluentPut("statusCode", Store.OK).fluentPut("statusMsg", "").fluentPut("data", data);
        } catch (Store.ApiError e) {
            result.fluentPut("statusCode", e.code).fluentPut("statusMsg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            result.fluentPut("statusCode", 5000100).fluentPut("statusMsg", "服务器错误");
        }
        byte[] json = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
        respond(out, 200, "application/octet-stream", DesCipher.getInstance().encrypt(json), "");
    }

    private void file(OutputStream out, String name, String range) throws IOException {
        Store.StoredFile f;
        synchronized (store) {
            f = store.files.get(Integer.parseInt("0" + name.replaceAll("\\..*", "").replaceAll("\\D", "")));
        }
        if (f == null) {
            respond(out, 404, "text/plain", new byte[0], "");
            return;
        }
        String type = f.type.equals("apk") ? "application/vnd.android.package-archive" : "image/" + f.type;
        long from = range == null ? 0 : Long.parseLong("0" + range.replaceAll("bytes=(\\d*)-.*", "$1"));
        if (from > 0 && from < f.bytes.length) {
            respond(out, 206, type, Arrays.copyOfRange(f.bytes, (int) from, f.bytes.length),
                    "Content-Range: bytes " + from + "-" + (f.bytes.length - 1) + "/" + f.bytes.length + "\r\n");
        } else {
            respond(out, 200, type, f.bytes, "");
        }
    }

    /** Volley caches POST replies unless told not to: every answer says no-store. */
    private static void respond(OutputStream out, int status, String type, byte[] body, String extra) throws IOException {
        String head = "HTTP/1.1 " + status + (status < 300 ? " OK" : " Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nCache-Control: no-store\r\nConnection: close\r\n" + extra + "\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> map = new HashMap<>();
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    // region web pages: plain HTML lists of the stored data, one page per name in uris.xml

    private String page(String name, Map<String, String> q) {
        Store st = store;
        int vid = num(q.get("vid"));
        Store.User viewer = st.users.get(vid);
        String keyword = q.getOrDefault("keyword", "");
        switch (name) {
            case "commend_channel":
            case "subscribe_channel":
                return html("推荐圈子", channels(st.channels.values().stream().filter(c -> c.isOpen == 1)
                        .sorted(Comparator.comparingInt(c -> -c.members.size())).collect(Collectors.toList())));
            case "my_channel":
            case "user_channel":
            case "channel_follow":
                return html("圈子", channels(st.channels.values().stream().filter(c -> viewer == null
                        || c.members.contains(vid) || viewer.subscribed.contains(c.id)).collect(Collectors.toList())));
            case "channel_tab_list":
                return html(q.getOrDefault("tagId", ""), channels(st.channels.values().stream()
                        .filter(c -> c.tags.contains(q.getOrDefault("tagId", ""))).collect(Collectors.toList())));
            case "search_list":
                return html("搜索：" + keyword, channels(st.channels.values().stream().filter(c -> c.title.contains(keyword)
                        || c.tags.contains(keyword)).collect(Collectors.toList()))
                        + topics(st.topics.values().stream().filter(t -> t.content.contains(keyword)).collect(Collectors.toList())));
            case "my_channel_topic":
                return html("圈子动态", topics(st.topics.values().stream().filter(t -> viewer == null
                        || st.channels.get(t.channelId).members.contains(vid) || viewer.subscribed.contains(t.channelId))
                        .collect(Collectors.toList())));
            case "user_topic":
            case "my-dynamic":
                return html("话题", topics(st.topics.values().stream().filter(t -> vid == 0 || t.uid == vid).collect(Collectors.toList())));
            case "channel_topic_list":
                int channelId = num(q.get("channelId"));
                List<Store.Topic> list = st.topics.values().stream().filter(t -> t.channelId == channelId).collect(Collectors.toList());
                if ("hot".equals(q.get("sort"))) list.sort(Comparator.comparingLong(t -> -commentsOn(t.id, false).size()));
                Store.Channel ch = st.channels.get(channelId);
                return ch == null ? null : html(ch.title, "<p>" + esc(ch.intro) + "</p>" + topics(list));
            case "topic_detail":
            case "shareTopicDetail":
                Store.Topic t = st.topics.get((long) num(q.get("topicId")));
                if (t == null) return null;
                StringBuilder votes = new StringBuilder();
                for (JSONObject o : t.options) {
                    long n = t.votes.values().stream().filter(v -> v == o.getIntValue("optionId")).count();
                    votes.append("<li>").append(esc(o.getString("optionContent"))).append("：").append(n).append("</li>");
                }
                return html(st.users.get(t.uid).nick, "<p>" + esc(t.content) + "</p>"
                        + (t.imageId == 0 ? "" : "<img src=\"" + st.url(t.imageId, "") + "\" width=\"100%\">")
                        + (t.linkUrl.isEmpty() ? "" : "<p><a href=\"" + esc(t.linkUrl) + "\">" + esc(t.linkUrl) + "</a></p>")
                        + (votes.length() == 0 ? "" : "<ul>" + votes + "</ul>") + "<p>分享 " + t.shareCount + "</p>"
                        + comments(commentsOn(t.id, false)));
            case "special_detail":
            case "special_comment":
            case "shareSpecialDetail":
                Store.Special sp = st.specials.get((long) num(q.get("specialId")));
                return sp == null ? null : html(sp.title, (name.equals("special_comment") ? "" : "<p>" + esc(sp.content)
                        + "</p><img src=\"" + st.url(sp.imageId, "") + "\" width=\"100%\"><p>分享 " + sp.shareCount + "</p>")
                        + comments(commentsOn(sp.id, true)));
            case "user_follow":
            case "my-follow":
                return html("关注", users(st.users.values().stream().filter(u -> viewer == null
                        ? u.uid != 1 : viewer.follows.contains(u.uid)).collect(Collectors.toList())));
            case "my-fans":
                return html("粉丝", users(st.users.values().stream().filter(u -> u.follows.contains(vid)).collect(Collectors.toList())));
            case "my-comment":
                return html("评论", comments(st.comments.values().stream().filter(c -> vid == 0 || c.uid == vid).collect(Collectors.toList())));
            case "special_list":
                return html("专栏", items(st.specials.values().stream().map(x -> "<a href=\"/page/special_detail?specialId=" + x.id
                        + "\">" + esc(x.title) + "</a>").collect(Collectors.toList())));
            case "news_comment":
                return html("评论", comments(st.comments.values().stream().filter(c -> vid == 0 || c.uid != vid
                        && (c.onSpecial ? st.specials.get(c.targetId).uid : st.topics.get(c.targetId).uid) == vid).collect(Collectors.toList())));
            case "news_at":
                return html("@我", topics(st.topics.values().stream().filter(x -> x.content.contains(viewer == null ? "@" : "@" + viewer.nick))
                        .collect(Collectors.toList())));
            case "news_system":
            case "my_collect":
            case "my_property":
                return html(name.equals("news_system") ? "系统消息" : name.equals("my_collect") ? "我的收藏" : "球迷属性", "");
            case "create_channel":
                return html("创建圈子", "<p>已有 " + st.channels.size() + " 个圈子。创建你自己的圈子，邀请球友加入。</p>");
            case "about":
                return html("关于", "<p>球迷广场：" + st.users.size() + " 位用户，" + st.channels.size() + " 个圈子，"
                        + st.topics.size() + " 个话题。</p>");
            default:
                return null;
        }
    }

    private List<Store.Comment> commentsOn(long id, boolean special) {
        return store.comments.values().stream().filter(c -> c.targetId == id && c.onSpecial == special).collect(Collectors.toList());
    }

    private String channels(Collection<Store.Channel> list) {
        return items(list.stream().map(c -> "<a href=\"/page/channel_topic_list?channelId=" + c.id + "\">" + esc(c.title)
                + "</a> " + c.members.size() + "人<br>" + esc(c.intro)).collect(Collectors.toList()));
    }

    private String topics(Collection<Store.Topic> list) {
        return items(list.stream().sorted(Comparator.comparingLong(t -> -t.time)).map(t -> "<a href=\"/page/topic_detail?topicId="
                + t.id + "&channelId=" + t.channelId + "\">" + esc(t.content) + "</a><br>" + esc(store.users.get(t.uid).nick)
                + " · " + esc(store.channels.get(t.channelId).title)).collect(Collectors.toList()));
    }

    private String users(Collection<Store.User> list) {
        return items(list.stream().map(u -> "<a href=\"/page/user_topic?vid=" + u.uid + "\">" + esc(u.nick) + "</a> "
                + esc(u.mood)).collect(Collectors.toList()));
    }

    private String comments(Collection<Store.Comment> list) {
        // The id is what a reply to the comment names.
        return items(list.stream().map(c -> "<span data-comment=\"" + c.id + "\">" + esc(store.users.get(c.uid).nick) + "：" + esc(c.content)
                + "</span>").collect(Collectors.toList()));
    }

    private static String items(List<String> items) {
        return items.isEmpty() ? "<p>暂无内容</p>" : "<ul><li>" + String.join("</li><li>", items) + "</li></ul>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // endregion
}
