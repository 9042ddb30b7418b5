/*
 * Keeps all the app's server-side state in memory (users, sessions, verification codes, channels,
 * topics, specials, comments, reports, files, notices) and answers named API calls against it. The
 * constructor first seeds an admin user, three channels, a special, a watermark set and a splash
 * image, then registers one handler per API name in a map. A request goes through call or upload,
 * both synchronized on the Store: they record the request's base address, which url() then
 * prefixes to every file link, and call resolves a fastjson $ref param before passing it to the
 * handler. Handlers validate through check, which throws ApiError carrying the numeric result code
 * and message, and most start with auth or viewer to tie the sid and uid to a live session.
 * Replies are ordered JSONObjects built by obj; list replies are cut into 15-item pages by page,
 * and pullNoticeList removes whatever notices it has returned.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (its server can't be had): the state behind every API, kept in
 * memory, and the rules each API applies to it. Server carries the requests here.
 */
public class Store {
    static final int OK = 2000000, E_LOGIN = 5000101, E_PARAM = 5000102, E_CODE = 5000103,
            E_DENIED = 5000104, E_COMMENT = 5000105, E_EXISTS = 5000106, E_REPORTED = 5000109;
    static final List<String> SHARE_PLACES = Arrays.asList("qq", "sina", "weixi", "friend", "channel");

    static class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class User {
        int uid, gender, headIconId, backgroundId, isBindSina, isBindQQ, isBindWeiXi, positionId, careerId,
                whichPartId, joinDayCount, upgradeSent;
        String account, nick, phone = "", pwd = "", headUrl = "", mood = "", openTime;
        long lastJoinDay, watermarkSent;
        boolean countsChanged;
        int[] counts = new int[4]; // new comments, @s, system notices, followers
        Set<Integer> follows = new LinkedHashSet<>(), subscribed = new LinkedHashSet<>();
        ArrayDeque<JSONObject> notices = new ArrayDeque<>();
    }

    static class Channel {
        // kindId 0: join, then post; 1: anyone posts (the square); 2, 3: subscribe only
        int id, owner, isOpen, type = 1, kindId, maxMember = 500, bannerId, headId;
        String title, intro, videoUrl = "", videoName = "";
        List<String> tags;
        Set<Integer> members = new LinkedHashSet<>(), bans = new LinkedHashSet<>();
    }

    static class Topic {
        long id, time = System.currentTimeMillis();
        int channelId, uid, type, imageId, shareCount;
        String content, linkUrl, location;
        List<JSONObject> options = new ArrayList<>();
        Map<Integer, Integer> votes = new HashMap<>();
    }

    static class Special {
        long id;
        int uid, imageId, shareCount;
        String title, content;
    }

    static class Comment {
        long id, targetId, replyTo, time = System.currentTimeMillis();
        boolean onSpecial;
        int uid;
        String content;
    }

    static class Code {
        String code;
        int type;
        boolean checked;
    }

    static class StoredFile {
        String type;
        byte[] bytes;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>(), socialAccounts = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<Integer, Channel> channels = new LinkedHashMap<>();
    final Map<Long, Topic> topics = new LinkedHashMap<>();
    final Map<Long, Special> specials = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<String, Integer> reports = new HashMap<>();
    final List<JSONObject> feedback = new ArrayList<>(), watermarkCategories = new ArrayList<>(),
            watermarkItems = new ArrayList<>();
    final Map<Integer, StoredFile> files = new HashMap<>();
    final JSONObject splash = new JSONObject();
    JSONObject upgrade;
    long watermarkTime;
    int nextUid = 1, nextChannel = 70, nextFile = 1;
    long nextTopic = 1, nextComment = 1;
    /** "http://host:port" of the request being served: file links are built on it. */
    String base = "";
    private final SecureRandom random = new SecureRandom();
    private final Map<String, BiFunction<JSONObject, JSONObject, Object>> apis = new HashMap<>();

    public Store() {
        seed();
        on("user.sendVerificationCode", (p, b) -> {
            viewer(p);
            String mobile = p.getString("mobile");
            int type = p.getIntValue("type");
            check(mobile != null && mobile.matches("1\\d{10}"), E_PARAM, "手机号格式不正确");
            User holder = byPhone(mobile);
            check(type >= 1 && type <= 3, E_PARAM, "参数错误");
            check(type != 1 || holder == null, E_EXISTS, "该手机号已注册");
            check(type != 2 || holder == null, E_EXISTS, "该手机号已被绑定");
            check(type != 3 || holder != null, E_PARAM, "该手机号未注册");
            Code code = new Code();
            code.code = String.format("%06d", random.nextInt(1000000));
            code.type = type;
            codes.put(mobile, code);
            // SMS can't be sent: the code goes to the console, and to tests through codeFor.
            System.out.println("[backend] verification code for " + mobile + ": " + code.code);
            return null;
        });
        on("user.checkVerificationCode", (p, b) -> {
            Code code = codes.get(s(p.getString("mobile")));
            check(code != null && code.code.equals(p.getString("verificationCode")), E_CODE, "验证码错误");
            code.checked = true;
            return null;
        });
        on("user.register", (p, b) -> {
            String mobile = s(p.getString("accountName")), nick = s(p.getString("nickName")).trim();
            check(!nick.isEmpty() && nick.length() <= 20, E_PARAM, "昵称应为1-20个字");
            check(!s(p.getString("pwdEncrypt")).isEmpty(), E_PARAM, "请输入密码");
            check(byPhone(mobile) == null, E_EXISTS, "该手机号已注册");
            useCode(mobile, p.getString("verificationCode"), 1, true);
            User u = newUser(mobile, nick);
            u.phone = mobile;
            u.pwd = p.getString("pwdEncrypt");
            u.gender = p.getIntValue("gender");
            return loginUser(u, newSession(u));
        });
        on("user.login", (p, b) -> {
            User u = byPhone(s(p.getString("accountName")));
            check(u != null && !u.pwd.isEmpty() && u.pwd.equals(p.getString("pwdEncrypt")), E_DENIED, "账号或密码错误");
            return loginUser(u, newSession(u));
        });
        on("user.loginByOther", (p, b) -> {
            String platform = s(p.getString("platformName"));
            JSONObject info = p.getJSONObject("platformInfo");
            String id = info == null ? null : first(info, "uid", "openid", "unionid", "usid");
            check(!platform.isEmpty() && id != null, E_PARAM, "授权信息不完整");
            Integer uid = socialAccounts.get(platform + ":" + id);
            User u = uid == null ? null : users.get(uid);
            if (u == null) {
                String nick = first(info, "screen_name", "nickname", "name");
                u = newUser(platform + ":" + id, nick == null ? platform + id : nick);
                u.headUrl = s(first(info, "profile_image_url", "headimgurl", "figureurl_qq_2"));
                socialAccounts.put(platform + ":" + id, u.uid);
            }
            String name = platform.toLowerCase();
            if (name.contains("sina")) u.isBindSina = 1;
            if (name.contains("qq")) u.isBindQQ = 1;
            if (name.contains("wei")) u.isBindWeiXi = 1;
            return loginUser(u, newSession(u));
        });
        on("user.bindUserMobile", (p, b) -> {
            User u = auth(p);
            String mobile = s(p.getString("mobile")), pwd = s(p.getString("pwdEncrypt"));
            int type = p.getIntValue("type");
            check(type == 1 || type == 2, E_PARAM, "参数错误");
            check(type != 1 || u.phone.isEmpty(), E_EXISTS, "已绑定手机号");
            check(type != 1 || !pwd.isEmpty(), E_PARAM, "请输入密码");
            User holder = byPhone(mobile);
            check(holder == null || holder == u, E_EXISTS, "该手机号已被绑定");
            useCode(mobile, p.getString("verificationCode"), 2, false);
            u.phone = mobile;
            if (!pwd.isEmpty()) u.pwd = pwd;
            return loginUser(u, p.getString("sid"));
        });
        on("user.findUserPin", (p, b) -> {
            String mobile = s(p.getString("mobile"));
            User u = byPhone(mobile);
            check(u != null, E_PARAM, "该手机号未注册");
            check(!s(p.getString("pwdEncrypt")).isEmpty(), E_PARAM, "请输入密码");
            useCode(mobile, p.getString("verificationCode"), 3, true);
            u.pwd = p.getString("pwdEncrypt");
            return null;
        });
        on("user.resetUserPin", (p, b) -> {
            User u = auth(p);
            check(u.pwd.equals(p.getString("oldPwd")), E_DENIED, "原密码错误");
            check(!s(p.getString("newPwd")).isEmpty(), E_PARAM, "请输入新密码");
            u.pwd = p.getString("newPwd");
            return null;
        });
        on("user.logout", (p, b) -> {
            auth(p);
            sessions.remove(p.getString("sid"));
            return null;
        });
        on("user.updateUserInfo", (p, b) -> {
            User u = auth(p);
            String nick = p.getString("nickName");
            if (nick != null) {
                check(!nick.trim().isEmpty() && nick.trim().length() <= 20, E_PARAM, "昵称应为1-20个字");
                u.nick = nick.trim();
            }
            u.headIconId = fileRef(p.getIntValue("headImgId"), u.headIconId);
            u.backgroundId = fileRef(p.getIntValue("backgroundId"), u.backgroundId);
            if (p.getString("mood") != null) u.mood = p.getString("mood");
            u.gender = p.getIntValue("gender");
            u.isBindSina = p.getIntValue("isBindSina");
            u.isBindQQ = p.getIntValue("isBindQQ");
            u.isBindWeiXi = p.getIntValue("isBindWeiXi");
            u.whichPartId = p.getIntValue("whichPart");
            u.positionId = p.getIntValue("potition");
            u.careerId = p.getIntValue("career");
            return loginUser(u, p.getString("sid"));
        });
        on("user.updateJoinDayCount", (p, b) -> {
            User u = auth(p);
            long today = LocalDate.now().toEpochDay();
            if (u.lastJoinDay != today) {
                u.lastJoinDay = today;
                u.joinDayCount++;
            }
            return u.joinDayCount;
        });
        on("user.getUserInfo", (p, b) -> {
            User u = user(p.getIntValue("uid"));
            User viewer = users.get(p.getIntValue("viewUid"));
            return obj("isFollow", viewer != null && viewer.follows.contains(u.uid) ? 1 : 0, "nickName", u.nick,
                    "headIcon", url(u.headIconId, u.headUrl), "backgroundUrl", url(u.backgroundId, ""),
                    "joinChannelCount", joined(u).size(), "publicTopicCount", topicsOf(u).size(), "gender", u.gender,
                    "position", "", "career", "", "whichPart", "", "joinDayCount", u.joinDayCount,
                    "say", comments.values().stream().filter(c -> c.uid == u.uid).count(), "mood", u.mood);
        });
        on("user.followUser", (p, b) -> {
            User u = auth(p), o = user(p.getIntValue("ouid"));
            check(o != u, E_PARAM, "不能关注自己");
            if (u.follows.add(o.uid)) count(o, 3);
            return null;
        });
        on("user.unfollowUser", (p, b) -> {
            check(auth(p).follows.remove(p.getIntValue("ouid")), E_PARAM, "还没有关注该用户");
            return null;
        });
        on("user.addFollowChannels", (p, b) -> {
            User u = auth(p);
            JSONArray ids = p.getJSONArray("channelIds");
            check(ids != null && !ids.isEmpty(), E_PARAM, "请选择圈子");
            for (int i = 0; i < ids.size(); i++) u.subscribed.add(channel(ids.getIntValue(i)).id);
            return null;
        });
        on("user.getUserFollowChannel", (p, b) -> {
            User u = auth(p);
            List<Channel> list = channels.values().stream()
                    .filter(c -> c.members.contains(u.uid) || u.subscribed.contains(c.id)).collect(Collectors.toList());
            return page(b, list.stream().map(c -> channelJson(c, u)).collect(Collectors.toList()));
        });
        on("user.pullNoticeList", (p, b) -> {
            User u = auth(p);
            if (u.countsChanged) {
                u.countsChanged = false;
                u.notices.addFirst(notice(u, 5, "", "", "", 0, 0, 0));
            }
            if (watermarkTime > Math.max(p.getLongValue("watermarkModifyTime"), u.watermarkSent)) {
                u.watermarkSent = watermarkTime;
                u.notices.addFirst(notice(u, 6, "", "", "", 0, 0, 0).fluentPut("watermarkFlag", 1));
            }
            int vc = b.getJSONObject("common") == null ? 0 : b.getJSONObject("common").getIntValue("vc");
            if (upgrade != null && upgrade.getIntValue("newVc") > Math.max(vc, u.upgradeSent)) {
                u.upgradeSent = upgrade.getIntValue("newVc");
                u.notices.addFirst(notice(u, 1, "新版本 " + upgrade.getString("newVn"),
                        upgrade.getString("updateDesp"), upgrade.getString("downUrl"), 0, 0, 0));
            }
            // Each notice goes out once: what this page holds leaves the queue.
            JSONObject page = page(b, new ArrayList<>(u.notices));
            for (int i = page.getJSONArray("list").size(); i > 0; i--) u.notices.poll();
            return page;
        });

        on("channel.addChannel", (p, b) -> {
            User u = auth(p);
            String name = s(p.getString("channelName")).trim(), intro = s(p.getString("channelIntroduce"));
            check(!name.isEmpty() && name.length() <= 30, E_PARAM, "圈子名称应为1-30个字");
            check(intro.length() <= 120, E_PARAM, "圈子介绍不能超过120个字");
            check(channels.values().stream().noneMatch(c -> c.title.equals(name)), E_EXISTS, "圈子名称已存在");
            Channel c = newChannel(u.uid, name, intro, strings(p.getJSONArray("channelTags")), p.getIntValue("isOpen"));
            return obj("channelId", c.id);
        });
        on("channel.getChannelInfo", (p, b) -> channelJson(channel(p.getIntValue("channelId")), viewer(p)));
        on("channel.getUserStateInChannel", (p, b) ->
                obj("isJoin", channel(p.getIntValue("channelId")).members.contains(auth(p).uid) ? 1 : 0));
        on("channel.joinChannel", (p, b) -> {
            User u = auth(p);
            Channel c = channel(p.getIntValue("channelId"));
            if (!c.members.contains(u.uid)) {
                check(c.members.size() < c.maxMember, E_DENIED, "圈子人数已满");
                c.members.add(u.uid);
                push(users.get(c.owner), 2, "新成员加入", u.nick + " 加入了 " + c.title, c.id, 0, c.type);
            }
            return null;
        });
        on("channel.quitChannel", (p, b) -> {
            User u = auth(p);
            Channel c = channel(p.getIntValue("channelId"));
            check(c.owner != u.uid, E_DENIED, "圈主不能退出圈子");
            check(c.members.remove(u.uid) | u.subscribed.remove(c.id), E_DENIED, "你不是圈子成员");
            return null;
        });
        on("channel.getChannelMembers", (p, b) -> {
            Channel c = channel(p.getIntValue("channelId"));
            viewer(p);
            return page(b, c.members.stream().map(users::get).map(m -> obj("uid", m.uid,
                    "isShutUp", c.bans.contains(m.uid) ? 1 : 0, "isOwner", m.uid == c.owner ? 1 : 0,
                    "gender", m.gender, "nickName", m.nick, "headIcon", url(m.headIconId, m.headUrl)))
                    .collect(Collectors.toList()));
        });
        on("channel.setShutUp", (p, b) -> {
            Channel c = owned(p);
            int ouid = p.getIntValue("ouid");
            check(c.members.contains(ouid) && ouid != c.owner, E_PARAM, "该用户不是圈子成员");
            if (p.getIntValue("isShutUp") == 1) c.bans.add(ouid);
            else c.bans.remove(ouid);
            return null;
        });
        on("channel.updateChannel", (p, b) -> {
            Channel c = owned(p);
            switch (p.getIntValue("type")) {
                case 1:
                    check(s(p.getString("introduction")).length() <= 120, E_PARAM, "圈子介绍不能超过120个字");
                    c.intro = s(p.getString("introduction"));
                    break;
                case 2:
                    c.tags = strings(p.getJSONArray("channelTags"));
                    break;
                case 3:
                    c.isOpen = p.getIntValue("isOpen") == 1 ? 1 : 0;
                    break;
                default:
                    throw new ApiError(E_PARAM, "参数错误");
            }
            return null;
        });
        on("channel.searchChannelTag", (p, b) -> {
            String key = s(p.getString("keyword")).toLowerCase();
            return obj("tagList", channels.values().stream().flatMap(c -> c.tags.stream())
                    .filter(t -> t.toLowerCase().contains(key)).distinct().limit(10).collect(Collectors.toList()));
        });
        on("channel.reportChannel", (p, b) -> report(p, "channel:" + channel(p.getIntValue("channelId")).id));

        on("topic.addTopic", (p, b) -> {
            User u = auth(p);
            Channel c = channel(p.getIntValue("channelId"));
            check(c.type != 3, E_DENIED, "该圈子不能发帖");
            check(!c.bans.contains(u.uid), E_DENIED, "你已被禁言");
            JSONArray images = p.getJSONArray("imageList");
            int imageId = p.getIntValue("imageId");
            if (imageId == 0 && images != null && !images.isEmpty()) imageId = images.getJSONObject(0).getIntValue("imageId");
            Topic t = new Topic();
            t.imageId = fileRef(imageId, 0);
            t.content = s(p.getString("content"));
            check(!t.content.trim().isEmpty() || t.imageId != 0, E_PARAM, "内容不能为空");
            t.type = p.getIntValue("type") == 2 ? 2 : 1;
            if (t.type == 2) {
                JSONArray options = p.getJSONArray("voteOptionList");
                check(options != null && options.size() >= 2 && options.size() <= 5, E_PARAM, "投票选项应为2-5个");
                for (int i = 0; i < options.size(); i++) {
                    String text = s(options.getJSONObject(i).getString("optionContent")).trim();
                    check(!text.isEmpty() && text.length() <= 15, E_PARAM, "投票选项应为1-15个字");
                    t.options.add(obj("optionId", options.getJSONObject(i).getIntValue("optionId"), "optionContent", text));
                }
            }
            t.linkUrl = s(p.getString("shareUrl"));
            t.location = s(p.getString("location"));
            c.members.add(u.uid);
            return obj("topicId", addTopic(t, c, u).id);
        });
        on("topic.getTopicInfo", (p, b) -> topicJson(topic(p.getLongValue("topicId"))));
        on("topic.comment", (p, b) -> {
            User u = auth(p);
            Topic t = topic(p.getLongValue("topicId"));
            check(!channels.get(t.channelId).bans.contains(u.uid), E_COMMENT, "你已被禁言，不能评论");
            comment(u, p, t.id, false);
            if (t.uid != u.uid) count(users.get(t.uid), 0);
            return null;
        });
        on("topic.reportTopic", (p, b) -> report(p, "topic:" + topic(p.getLongValue("topicId")).id));
        on("topic.reportComment", (p, b) -> {
            Comment c = comments.get(p.getLongValue("commentId"));
            check(c != null && !c.onSpecial, E_PARAM, "评论不存在");
            return report(p, "comment:" + c.id);
        });
        on("topic.shareTopicToChannel", (p, b) -> {
            Topic src = topic(p.getLongValue("topicId"));
            return share(p, src.content, src.imageId, base + "/shareTopicDetail?topicId=" + src.id + "&channelId=" + src.channelId, src.uid);
        });
        on("topic.shareSpecialToChannel", (p, b) -> {
            Special sp = special(p.getLongValue("speaialId"));
            return share(p, sp.title, sp.imageId, base + "/shareSpecialDetail?specialId=" + sp.id, 0);
        });
        on("topic.updateTopicShareCount", (p, b) -> {
            viewer(p);
            sharePlace(p);
            topic(p.getLongValue("topicId")).shareCount++;
            return null;
        });
        on("topic.updateSpecialShareCount", (p, b) -> {
            viewer(p);
            sharePlace(p);
            special(p.getLongValue("specialId")).shareCount++;
            return null;
        });

        on("special.getSpecialInfo", (p, b) -> {
            Special sp = special(p.getLongValue("specialId"));
            return obj("specialId", sp.id, "title", sp.title, "content", sp.content, "imageUrl", url(sp.imageId, ""),
                    "accountName", users.get(sp.uid).nick, "uid", sp.uid);
        });
        on("special.comment", (p, b) -> {
            User u = auth(p);
            Special sp = special(p.getLongValue("specialId"));
            comment(u, p, sp.id, true);
            if (sp.uid != u.uid) count(users.get(sp.uid), 0);
            return null;
        });

        on("watermark.updateWatermark", (p, b) -> {
            long since = p.getLongValue("modifyTime");
            List<JSONObject> cats = changedSince(watermarkCategories, since), items = changedSince(watermarkItems, since);
            return page(b, items).fluentPut("watermarkCategoryList", cats).fluentPut("watermarkList", items)
                    .fluentPut("watermarkCategoryTotal", cats.size()).fluentPut("watermarkTotal", items.size())
                    .fluentPut("modifyTime", Math.max(watermarkTime, since)).fluentRemove("list");
        });
        on("sys.update.updateSplashInfo", (p, b) -> ((JSONObject) splash.clone())
                .fluentPut("existNew", splash.getIntValue("version") > p.getIntValue("localVersion") ? 1 : 0)
                .fluentPut("imageUrl", url(splash.getIntValue("imageId"), "")).fluentRemove("imageId"));
        on("sys.update.upgradePkg", (p, b) -> {
            JSONObject common = b.getJSONObject("common") == null ? new JSONObject() : b.getJSONObject("common");
            if (upgrade != null && upgrade.getIntValue("newVc") > common.getIntValue("vc")) {
                return ((JSONObject) upgrade.clone()).fluentPut("existNew", 1)
                        .fluentPut("downUrl", base + upgrade.getString("downUrl"));
            }
            return obj("existNew", 0, "newVc", common.getIntValue("vc"), "newVn", s(common.getString("vn")),
                    "newBuild", String.valueOf(common.getLongValue("build")), "downUrl", "", "isForce", 0, "updateDesp", "");
        });
        on("sys.suggestion", (p, b) -> {
            check(s(p.getString("suggestion")).trim().length() >= 6, E_PARAM, "意见内容至少6个字");
            feedback.add(((JSONObject) p.clone()).fluentPut("time", System.currentTimeMillis()));
            return null;
        });
    }

    // region requests

    /** Runs one API: name is the path after "/api/", body the decoded request. */
    synchronized Object call(String base, String name, JSONObject body) {
        BiFunction<JSONObject, JSONObject, Object> api = apis.get(name);
        this.base = base;
        // fastjson writes the param under whichever key sorts first and a {"$ref":"$.key"} under the other.
        JSONObject p = body.getJSONObject("param");
        if (p != null && p.getString("$ref") != null) p = body.getJSONObject(p.getString("$ref").substring(2));
        return api.apply(p == null ? new JSONObject() : p, body);
    }

    boolean knows(String name) {
        return apis.containsKey(name);
    }

    /** The upload: auth in the query, the file as the body. */
    synchronized Object upload(String base, Map<String, String> query, byte[] body) {
        this.base = base;
        JSONObject q = new JSONObject();
        q.putAll(query);
        auth(q);
        check(body.length > 0, E_PARAM, "文件为空");
        String name = s(query.get("file_name"));
        int id = addFile(body, name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "jpeg");
        return obj("fileId", id, "imageUrl", url(id, ""), "smallImageUrl", url(id, ""));
    }

    /** The last verification code issued for a mobile (SMS can't be sent). */
    public synchronized String codeFor(String mobile) {
        Code code = codes.get(mobile);
        return code == null ? null : code.code;
    }

    /** Makes a new app version known: upgradePkg offers it and the package is served for download. */
    public synchronized void publishUpgrade(int vc, String vn, byte[] apk, boolean force, String desp) {
        int id = addFile(apk, "apk");
        upgrade = obj("newVc", vc, "newVn", vn, "newBuild", String.valueOf(System.currentTimeMillis()),
                "downUrl", "/files/" + id + ".apk", "isForce", force ? 1 : 0, "updateDesp", s(desp));
    }

    private void on(String name, BiFunction<JSONObject, JSONObject, Object> api) {
        apis.put(name, api);
    }

    // endregion

    // region rules shared by the APIs

    static void check(boolean ok, int code, String msg) {
        if (!ok) throw new ApiError(code, msg);
    }

    /** The logged-in caller: uid and sid must name a live session. */
    User auth(JSONObject p) {
        Integer uid = sessions.get(s(p.getString("sid")));
        check(uid != null && uid == p.getIntValue("uid"), E_LOGIN, "登录已失效，请重新登录");
        return users.get(uid);
    }

    /** The caller if logged in (uid 0 means a visitor). */
    User viewer(JSONObject p) {
        return p.getIntValue("uid") == 0 ? null : auth(p);
    }

    User user(int uid) {
        User u = users.get(uid);
        check(u != null, E_PARAM, "用户不存在");
        return u;
    }

    Channel channel(int id) {
        Channel c = channels.get(id);
        check(c != null, E_PARAM, "圈子不存在");
        return c;
    }

    Channel owned(JSONObject p) {
        User u = auth(p);
        Channel c = channel(p.getIntValue("channelId"));
        check(c.owner == u.uid, E_DENIED, "只有圈主可以管理圈子");
        return c;
    }

    Topic topic(long id) {
        Topic t = topics.get(id);
        check(t != null, E_PARAM, "话题不存在");
        return t;
    }

    Special special(long id) {
        Special sp = specials.get(id);
        check(sp != null, E_PARAM, "专栏不存在");
        return sp;
    }

    User byPhone(String mobile) {
        return users.values().stream().filter(u -> !u.phone.isEmpty() && u.phone.equals(mobile)).findFirst().orElse(null);
    }

    /** A code works once, for the mobile and purpose it was sent for; some flows must check it first. */
    void useCode(String mobile, String value, int type, boolean mustBeChecked) {
        Code code = codes.get(mobile);
        check(code != null && code.type == type && code.code.equals(value), E_CODE, "验证码错误");
        check(code.checked || !mustBeChecked, E_CODE, "请先验证手机号");
        codes.remove(mobile);
    }

    User newUser(String account, String nick) {
        User u = new User();
        u.uid = nextUid++;
        u.account = account;
        u.nick = nick;
        u.openTime = String.valueOf(System.currentTimeMillis());
        users.put(u.uid, u);
        return u;
    }

    String newSession(User u) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, u.uid);
        return sid;
    }

    JSONObject loginUser(User u, String sid) {
        return obj("uid", u.uid, "sid", sid, "accountName", u.account, "nickName", u.nick, "bindPhone", u.phone,
                "headIcon", url(u.headIconId, u.headUrl), "subscribeChannelCount", u.subscribed.size(),
                "joinChannelCount", joined(u).size(), "publicTopicCount", topicsOf(u).size(), "gender", u.gender,
                "isBindSina", u.isBindSina, "isBindQQ", u.isBindQQ, "isOnline", 1, "isUsing", 1,
                "isBindPhone", u.phone.isEmpty() ? 0 : 1, "headIconId", u.headIconId, "position", "", "career", "",
                "whichPart", "", "isBindWeiXi", u.isBindWeiXi, "isManager", 0, "isMute", 0, "mood", u.mood,
                "backgroundUrl", url(u.backgroundId, ""), "backgroundId", u.backgroundId, "positionId", u.positionId,
                "careerId", u.careerId, "whichPartId", u.whichPartId, "joinDayCount", u.joinDayCount,
                "openTime", u.openTime);
    }

    List<Channel> joined(User u) {
        return channels.values().stream().filter(c -> c.members.contains(u.uid)).collect(Collectors.toList());
    }

    List<Topic> topicsOf(User u) {
        return topics.values().stream().filter(t -> t.uid == u.uid).collect(Collectors.toList());
    }

    Channel newChannel(int owner, String title, String intro, List<String> tags, int isOpen) {
        Channel c = new Channel();
        c.id = nextChannel++;
        c.owner = owner;
        c.title = title;
        c.intro = intro;
        c.tags = tags;
        c.isOpen = isOpen;
        c.members.add(owner);
        channels.put(c.id, c);
        return c;
    }

    JSONObject channelJson(Channel c, User viewer) {
        return obj("channelId", c.id, "isJoin", viewer != null && c.members.contains(viewer.uid) ? 1 : 0,
                "videoUrl", c.videoUrl, "videoName", c.videoName, "headId", String.valueOf(c.headId),
                "curMember", c.members.size(), "maxMember", c.maxMember, "introduction", c.intro, "title", c.title,
                "channelTags", c.tags, "isOpen", c.isOpen, "isOwner", viewer != null && viewer.uid == c.owner ? 1 : 0,
                "type", c.type, "videoFlag", c.videoUrl.isEmpty() ? 0 : 1, "kindId", c.kindId,
                "bannerUrl", url(c.bannerId, ""), "headUrl", url(c.headId, ""));
    }

    Topic addTopic(Topic t, Channel c, User u) {
        t.id = nextTopic++;
        t.channelId = c.id;
        t.uid = u.uid;
        topics.put(t.id, t);
        mentions(u, t.content);
        return t;
    }

    JSONObject topicJson(Topic t) {
        return obj("topicId", t.id, "channnelId", t.channelId, "content", t.content, "imageUrl", url(t.imageId, ""),
                "type", t.type, "accountName", users.get(t.uid).nick, "uid", t.uid, "linkUrl", t.linkUrl);
    }

    /** A share into a channel is a new topic there (type 3) that links back to what was shared. */
    Object share(JSONObject p, String text, int imageId, String link, int authorUid) {
        User u = auth(p);
        Channel to = channel(p.getIntValue("toChannelId"));
        check(to.type != 3, E_DENIED, "该圈子不能发帖");
        check(!to.bans.contains(u.uid), E_DENIED, "你已被禁言");
        Topic t = new Topic();
        t.type = 3;
        t.content = s(p.getString("shareContent")).isEmpty() ? text : p.getString("shareContent");
        t.imageId = imageId;
        t.linkUrl = link;
        t.location = s(p.getString("location"));
        addTopic(t, to, u);
        if (authorUid != 0 && authorUid != u.uid) {
            push(users.get(authorUid), 3, "话题被分享", u.nick + " 把你的话题分享到了 " + to.title, t.id, to.id, to.type);
        }
        return obj("topicId", t.id);
    }

    void sharePlace(JSONObject p) {
        check(SHARE_PLACES.contains(p.getString("sharePlace")), E_PARAM, "参数错误");
    }

    Comment comment(User u, JSONObject p, long targetId, boolean onSpecial) {
        Comment c = new Comment();
        c.content = s(p.getString("content")).trim();
        check(!c.content.isEmpty() && c.content.length() <= 500, E_COMMENT, "评论内容应为1-500个字");
        c.replyTo = p.getLongValue("commentId");
        Comment to = comments.get(c.replyTo);
        check(c.replyTo == 0 || to != null && to.targetId == targetId && to.onSpecial == onSpecial, E_PARAM, "评论不存在");
        c.id = nextComment++;
        c.uid = u.uid;
        c.targetId = targetId;
        c.onSpecial = onSpecial;
        comments.put(c.id, c);
        if (to != null && to.uid != u.uid) count(users.get(to.uid), 0);
        mentions(u, c.content);
        return c;
    }

    Object report(JSONObject p, String target) {
        User u = auth(p);
        int reason = p.getIntValue("reportReason");
        check(reason >= 1 && reason <= 5, E_PARAM, "请选择举报原因");
        check(reports.putIfAbsent(target + ":" + u.uid, reason) == null, E_REPORTED, "你已经举报过了");
        return null;
    }

    /** "@nick" in a text counts for that user. */
    void mentions(User from, String text) {
        for (User u : users.values()) {
            if (u != from && text.contains("@" + u.nick)) count(u, 1);
        }
    }

    void count(User u, int which) {
        u.counts[which]++;
        u.countsChanged = true;
    }

    /** Queues a system notice (channel or topic news) for the next poll. */
    void push(User u, int type, String title, String content, long contentId, long shardId, int chType) {
        count(u, 2);
        u.notices.add(notice(u, type, title, content, "", contentId, shardId, chType));
    }

    JSONObject notice(User u, int type, String title, String content, String pkgUrl, long contentId, long shardId, int chType) {
        return obj("noticeType", type, "needPop", type <= 4 ? 1 : 0, "title", title, "content", s(content),
                "pkgDownUrl", pkgUrl.startsWith("/") ? base + pkgUrl : pkgUrl, "contentId", contentId, "shardId", shardId,
                "type", chType, "myNewsCount", u.counts[0] + u.counts[1] + u.counts[2], "newCommentCount", u.counts[0],
                "newAtCount", u.counts[1], "newCustomCount", u.counts[2], "newChannelCount",
                u.notices.stream().filter(n -> n.getIntValue("noticeType") == 2).count(),
                "newFollowCount", u.counts[3], "watermarkFlag", 0);
    }

    int fileRef(int fileId, int current) {
        check(fileId == 0 || files.containsKey(fileId), E_PARAM, "图片不存在");
        return fileId == 0 ? current : fileId;
    }

    int addFile(byte[] bytes, String type) {
        StoredFile f = new StoredFile();
        f.bytes = bytes;
        f.type = type;
        files.put(nextFile, f);
        return nextFile++;
    }

    String url(int fileId, String fallback) {
        return fileId == 0 ? fallback : base + "/files/" + fileId + "." + files.get(fileId).type;
    }

    List<JSONObject> changedSince(List<JSONObject> rows, long since) {
        return rows.stream().filter(r -> r.getLongValue("modifyTime") > since)
                .map(r -> ((JSONObject) r.clone()).fluentPut("url", r.containsKey("imageId") ? url(r.getIntValue("imageId"), "") : null))
                .collect(Collectors.toList());
    }

    /** ListPagePojo of the page the request's PageParam asks for (1-based index, 15 a page by default). */
    static JSONObject page(JSONObject body, List<?> all) {
        JSONObject pp = body.getJSONObject("page");
        int index = pp == null ? 1 : Math.max(1, pp.getIntValue("index"));
        int count = pp == null || pp.getIntValue("count") <= 0 ? 15 : pp.getIntValue("count");
        List<?> list = all.subList(Math.min(all.size(), (index - 1) * count), Math.min(all.size(), index * count));
        return obj("page", obj("totalCount", all.size(), "currCount", list.size(),
                "totalPage", (all.size() + count - 1) / count, "currPage", index), "list", new ArrayList<>(list));
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String s(String v) {
        return v == null ? "" : v;
    }

    static String first(JSONObject o, String... keys) {
        for (String k : keys) if (o.getString(k) != null) return o.getString(k);
        return null;
    }

    static List<String> strings(JSONArray a) {
        List<String> l = new ArrayList<>();
        if (a != null) for (int i = 0; i < a.size(); i++) if (!s(a.getString(i)).trim().isEmpty()) l.add(a.getString(i).trim());
        return l;
    }

    // endregion

    /** What the app needs to start: its default, live and vote channels, a column, a watermark set and a splash. */
    private void seed() {
        User admin = newUser("admin", "球迷广场");
        Channel square = newChannel(admin.uid, "球迷广场", "所有球迷的广场", new ArrayList<>(Arrays.asList("足球", "球迷")), 1);
        square.kindId = 1;
        square.headId = addFile(image(new Color(0x2e7d32)), "png");
        // a live channel (type 3): its stream plays in the channel page and the float window
        Channel live = newChannel(admin.uid, "直播间", "比赛直播", new ArrayList<>(Arrays.asList("直播")), 1);
        live.type = 3;
        live.videoUrl = "rtmp://127.0.0.1/live/match";
        live.videoName = "比赛直播";
        // a vote channel (type 2): its add button opens the add-vote page
        newChannel(admin.uid, "竞猜", "猜比分，投一票", new ArrayList<>(Arrays.asList("竞猜")), 1).type = 2;
        Special sp = new Special();
        sp.id = 1;
        sp.uid = admin.uid;
        sp.title = "球迷专栏";
        sp.content = "专栏文章与评论";
        sp.imageId = square.headId;
        specials.put(sp.id, sp);
        watermarkTime = System.currentTimeMillis();
        watermarkCategories.add(obj("cid", 1, "name", "球迷", "status", 1, "modifyTime", watermarkTime));
        watermarkItems.add(obj("wid", 1, "categoryId", 1, "imageId", addFile(image(new Color(0xffc107)), "png"),
                "name", "足球", "status", 1, "modifyTime", watermarkTime));
        splash.fluentPut("version", 1).fluentPut("imageId", addFile(image(new Color(0x1565c0)), "png"))
                .fluentPut("effectTime", watermarkTime).fluentPut("invalidTime", watermarkTime + 30L * 24 * 3600 * 1000);
    }

    private static byte[] image(Color color) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
