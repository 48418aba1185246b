/*
 * Turns each HttpManager call into one synchronous HTTP request to the API server and maps the
 * reply text into view objects. Most public methods go through one of five request helpers (query
 * GET, query POST, form-body POST, and single-file or multi-file upload). Each helper prefixes the
 * endpoint name with Config.getApiServer() and turns any exception into a logged null. The parse
 * helpers then give an empty list or false in place of a null from JacksonUtil. The current uid is
 * read from CacheTask on every call, so per-user calls rely on login having already stored it with
 * setMyUID. Login and register instead call HttpUtil directly and let failures throw.
 */
package com.renbevia.studyspace.manager.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.CheerupVo;
import com.renbevia.studyspace.svo.CityAddrVo;
import com.renbevia.studyspace.svo.ClothesVo;
import com.renbevia.studyspace.svo.LocationVo;
import com.renbevia.studyspace.svo.NoteVo;
import com.renbevia.studyspace.svo.NoticeVo;
import com.renbevia.studyspace.svo.PointsVo;
import com.renbevia.studyspace.svo.ProfileVo;
import com.renbevia.studyspace.svo.RankStarVo;
import com.renbevia.studyspace.svo.SeatCityCountVo;
import com.renbevia.studyspace.svo.SeatRecordVo;
import com.renbevia.studyspace.svo.SeatVo;
import com.renbevia.studyspace.svo.TongzhiVo;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.svo.UserVo;
import com.renbevia.studyspace.svo.ZoneVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.HttpUtil;
import com.renbevia.studyspace.util.JacksonUtil;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.zconst.Config;
import com.renbevia.studyspace.zconst.Enums;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method is one blocking call to Config.getApiServer() + name. Per-user calls carry the
 * current uid as "me". Failures are logged and come back as null, an empty list, 0 or false;
 * only login and register throw. Arguments follow what the callers pass (see HttpManager).
 */
public class HttpManagerImpl implements HttpManager.IHttpManager {

    /**
     * Reads the uid from CacheTask each time instead of keeping a copy, so every request made
     * after login carries the uid that login stored.
     */
    private static String me() {
        return String.valueOf(CacheTask.getMyUID());
    }

    /**
     * Keeps null as null instead of turning it into the text "null". For example, str(null) gives
     * null while str(7) gives "7". An absent Integer or Long therefore reaches HttpUtil as a null
     * value, which is the same null handling updateProfile relies on to leave fields out.
     */
    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    /**
     * Arguments are flat name/value pairs: get("profile", "uid", "7") asks the profile endpoint
     * with uid 7. Any exception, including a network failure, is logged and becomes null, so every
     * caller's parse step has to tolerate a null reply.
     */
    private static String get(String name, String... args) {
        try {
            return HttpUtil.getStringSync(Config.getApiServer() + name, args);
        } catch (Exception e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * Same pairing and failure rule as get, but sent as a POST. Most void callers ignore the
     * returned text.
     */
    private static String post(String name, String... args) {
        try {
            return HttpUtil.postStringSync(Config.getApiServer() + name, args);
        } catch (Exception e) {
            LogUtil.E(e);
            return null;
        }
    }

    // Longer texts go in a form body instead of the query string.
    private static String postBody(String name, String... args) {
        try {
            return HttpUtil.postBodyStringSync(Config.getApiServer() + name, args);
        } catch (Exception e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * Sends every file in the list together with the name/value pairs. An empty list is passed on
     * as it is, as happens for feedback with no images.
     */
    private static String postFiles(String name, List<File> files, String... args) {
        try {
            return HttpUtil.postFile(Config.getApiServer() + name, files, args);
        } catch (Exception e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * complaints passes a null file here when there is no image.
     */
    private static String postFile(String name, File file, String... args) {
        try {
            return HttpUtil.postFile(Config.getApiServer() + name, file, args);
        } catch (Exception e) {
            LogUtil.E(e);
            return null;
        }
    }

    /**
     * Guarantees a non-null result: a null from JacksonUtil, as after a failed request, becomes a
     * new empty ArrayList, so callers can iterate without a check.
     */
    private static <T> List<T> list(String json, TypeReference<List<T>> type) {
        List<T> list = JacksonUtil.json2List(json, type);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * The anonymous TypeReference subclass keeps the element type Integer at runtime, which a
     * plain List.class could not express.
     */
    private static List<Integer> ints(String json) {
        return list(json, new TypeReference<List<Integer>>() {
        });
    }

    private static List<String> strs(String json) {
        return list(json, new TypeReference<List<String>>() {
        });
    }

    /**
     * Only a reply that parses to true yields true. A null, false or unparsable reply all count as
     * false for bind and accountExists.
     */
    private static boolean bool(String json) {
        return Boolean.TRUE.equals(JacksonUtil.json2Object(json, Boolean.class));
    }

    /**
     * The reply is discarded, as in the other void calls, so a failed request shows up only in the
     * log.
     */
    @Override
    public void createSeatAndStartRecordAndBroadcast(String city, int cityId, int position, String goal, String targetTime, String remark) {
        // remark is the rest label.
        post("seat", "me", me(), "city", city, "cityid", str(cityId), "position", str(position),
                "goal", goal, "targettime", targetTime, "remark", remark);
    }

    /**
     * str(rest) passes a null rest on as null rather than as the text "null".
     */
    @Override
    public void leaveSeatAndStopRecordAndBroadcast(String city, Long rest, int position) {
        // rest is the rest used in ms, or null; the server closes the user's open record and keeps
        // the rest as its restindeed.
        post("leaveSeat", "me", me(), "city", city, "position", str(position), "rest", str(rest));
    }

    @Override
    public List<SeatVo> getLibSeatInfo(String libCode) {
        return list(get("libSeats", "city", libCode), new TypeReference<List<SeatVo>>() {
        });
    }

    @Override
    public List<SeatCityCountVo> getAllCitySeats() {
        return list(get("citySeats"), new TypeReference<List<SeatCityCountVo>>() {
        });
    }

    @Override
    public List<Integer> getAllSeatedUids(String libCode) {
        return ints(get("seatedUids", "city", libCode));
    }

    @Override
    public List<SeatRecordVo> getTodayAllRecords() {
        return list(get("todayRecords"), new TypeReference<List<SeatRecordVo>>() {
        });
    }

    /**
     * A null uid means the current user: uid is then sent as null and me carries the own uid. A
     * given uid is sent, and me is left null. For example, uid 12 sends uid=12, while a null uid
     * with own uid 5 sends me=5.
     */
    @Override
    public List<SeatRecordVo> getSeatRecordList(Integer uid, String fromDate, String toDate) {
        return list(get("records", "uid", str(uid), "me", uid == null ? me() : null, "from", fromDate, "to", toDate),
                new TypeReference<List<SeatRecordVo>>() {
                });
    }

    /**
     * Uses the same uid/me choice as getSeatRecordList. A missing or unparsable total comes back
     * as 0, so it cannot be told apart from no study time.
     */
    @Override
    public long getSeatTotalTime(Integer uid) {
        Long total = JacksonUtil.json2Object(get("totalTime", "uid", str(uid), "me", uid == null ? me() : null), Long.class);
        return total == null ? 0 : total;
    }

    @Override
    public List<Integer> getRankStarPeople() {
        return ints(get("rankStarPeople", "me", me()));
    }

    /**
     * Returns the parsed Integer reply as it is, which is null when the request fails.
     */
    @Override
    public Integer rankStar(Integer uid) {
        return JacksonUtil.json2Object(post("rankStar", "me", me(), "uid", str(uid)), Integer.class);
    }

    @Override
    public List<RankStarVo> getAllRankStars() {
        return list(get("rankStars"), new TypeReference<List<RankStarVo>>() {
        });
    }

    @Override
    public RankStarVo getRankStarInteract() {
        return JacksonUtil.json2Object(get("rankStarInteract", "me", me()), RankStarVo.class);
    }

    @Override
    public SeatVo getMySeat() {
        return JacksonUtil.json2Object(get("mySeat", "me", me()), SeatVo.class);
    }

    /**
     * The uid is sent exactly as given. Unlike profile and records, there is no fallback to the
     * current user.
     */
    @Override
    public ClothesVo getDeskClothes(Integer uid) {
        return JacksonUtil.json2Object(get("clothes", "uid", str(uid)), ClothesVo.class);
    }

    @Override
    public void updateDeskClothes(String clothesNo) {
        post("updateClothes", "me", me(), "clothes", clothesNo);
    }

    @Override
    public void exchangeDeskClothes(String clothesNo, String seatNo) {
        // As called: (code, code); the exchanged code also becomes the current one.
        post("exchangeClothes", "me", me(), "clothes", clothesNo);
    }

    /**
     * Falls back to 0 when the reply is missing, so zero points and a failed request look the same
     * to callers.
     */
    @Override
    public int getPointsNum() {
        Integer points = JacksonUtil.json2Object(get("points", "me", me()), Integer.class);
        return points == null ? 0 : points;
    }

    @Override
    public List<PointsVo> getPointsList(int pageNum, int pageSize) {
        return list(get("pointsList", "me", me(), "page", str(pageNum), "size", str(pageSize)),
                new TypeReference<List<PointsVo>>() {
                });
    }

    /**
     * The offset is sent as delta. increasePoints and usePoints send the same parameters and
     * differ only by endpoint.
     */
    @Override
    public void increasePoints(int offset, String reason) {
        post("increasePoints", "me", me(), "delta", str(offset), "reason", reason);
    }

    @Override
    public void usePoints(int offset, String reason) {
        post("usePoints", "me", me(), "delta", str(offset), "reason", reason);
    }

    @Override
    public PointsVo getTodaySignin() {
        return JacksonUtil.json2Object(get("todaySignin", "me", me()), PointsVo.class);
    }

    @Override
    public PointsVo signin() {
        return JacksonUtil.json2Object(post("signin", "me", me()), PointsVo.class);
    }

    /**
     * Paged with page and size like the full list calls. The reply is a JSON array of strings,
     * which is empty on failure.
     */
    @Override
    public List<String> getZoneInteractIDs(int pageNum, int pageSize) {
        return strs(get("zoneInteractIds", "me", me(), "page", str(pageNum), "size", str(pageSize)));
    }

    @Override
    public List<ZoneVo> getZoneInteractList(int pageNum, int pageSize) {
        return list(get("zoneInteracts", "me", me(), "page", str(pageNum), "size", str(pageSize)),
                new TypeReference<List<ZoneVo>>() {
                });
    }

    /**
     * Takes no me parameter, so every user gets the same notice ids for a given page.
     */
    @Override
    public List<String> getNoticeIDs(int pageNum, int pageSize) {
        return strs(get("noticeIds", "page", str(pageNum), "size", str(pageSize)));
    }

    @Override
    public List<NoticeVo> getNoticeList(int pageNum, int pageSize) {
        return list(get("notices", "page", str(pageNum), "size", str(pageSize)), new TypeReference<List<NoticeVo>>() {
        });
    }

    @Override
    public TongzhiVo getLatestTongzhi() {
        return JacksonUtil.json2Object(get("latestTongzhi"), TongzhiVo.class);
    }

    /**
     * Like getNoticeIDs, this is paged and not tied to the current user.
     */
    @Override
    public List<String> getCheerupIDs(int pageNum, int pageSize) {
        return strs(get("cheerupIds", "page", str(pageNum), "size", str(pageSize)));
    }

    @Override
    public List<CheerupVo> getCheerupList(int pageNum, int pageSize) {
        return list(get("cheerups", "page", str(pageNum), "size", str(pageSize)), new TypeReference<List<CheerupVo>>() {
        });
    }

    @Override
    public void deleteNote(Integer noteId) {
        post("deleteNote", "me", me(), "id", str(noteId));
    }

    /**
     * The title is sent as subject, matching the subject field that NoteVo reads back.
     */
    @Override
    public void updateNote(Integer noteId, String title, String content) {
        postBody("updateNote", "me", me(), "id", str(noteId), "subject", title, "content", content);
    }

    /**
     * Sends both the note id and me, so the server can match the note to the current user.
     */
    @Override
    public NoteVo getNote(Integer noteId) {
        return JacksonUtil.json2Object(get("note", "me", me(), "id", str(noteId)), NoteVo.class);
    }

    @Override
    public List<NoteVo> getAllNoteBriefs() {
        return list(get("notes", "me", me()), new TypeReference<List<NoteVo>>() {
        });
    }

    @Override
    public void saveNote(String title, String content) {
        postBody("saveNote", "me", me(), "subject", title, "content", content);
    }

    @Override
    public void updatePwd(String phone, String newPwd) {
        // Also used while logged out (password reset).
        post("updatePwd", "phone", phone, "pwd", newPwd);
    }

    /**
     * myProfile must not be null, since its getters are called directly. Voice is not among the
     * fields sent here; uploadAudio sets it on the server.
     */
    @Override
    public void updateProfile(ProfileVo myProfile) {
        // Null fields are not sent and stay unchanged on the server.
        postBody("updateProfile", "me", me(), "signature", myProfile.getSignature(), "hometown", myProfile.getHometown(),
                "education", myProfile.getEducation(), "emotion", myProfile.getEmotion(), "career", myProfile.getCareer());
    }

    /**
     * Uses the same uid/me choice as getSeatRecordList: a null uid asks for the current user's
     * profile.
     */
    @Override
    public ProfileVo getProfile(Integer uid) {
        return JacksonUtil.json2Object(get("profile", "uid", str(uid), "me", uid == null ? me() : null), ProfileVo.class);
    }

    @Override
    public String uploadAudio(File audio, int duration) {
        // The server names the file ..._<duration>.<ext> and makes it the profile's voice.
        return JacksonUtil.json2Object(postFile("uploadAudio", audio, "me", me(), "duration", str(duration)), String.class);
    }

    @Override
    public void complaints(String target, String content, File image) {
        // target is the reported user's id as text; image may be null.
        postFile("complaints", image, "me", me(), "target", target, "content", content);
    }

    @Override
    public void updateZone(Integer zoneId, String star, String comment) {
        // Called as (id, star nick, null) or (id, null, ZoneCommentVo JSON).
        postBody("updateZone", "me", me(), "id", str(zoneId), "star", star, "comment", comment);
    }

    @Override
    public void pubToZone(String content, String addr, List<File> imgFileList, File audio, Integer audioDuration) {
        // The audio goes with the images and is told apart by its file name; its duration is in
        // seconds.
        List<File> files = new ArrayList<>();
        // Images go first and the audio last in the upload list. For example, two images plus
        // audio give three files, with the audio third.
        if (imgFileList != null) files.addAll(imgFileList);
        if (audio != null) files.add(audio);
        // The audio parameter carries the audio file's name so the server can pick that file out
        // of the upload, and it is null when there is no audio.
        postFiles("pubZone", files, "me", me(), "content", content, "addr", addr,
                "audio", audio == null ? null : audio.getName(), "duration", str(audioDuration));
    }

    @Override
    public void deleteZone(Integer zoneId) {
        post("deleteZone", "me", me(), "id", str(zoneId));
    }

    @Override
    public String uploadAvatar(File avatar) {
        // The server makes the stored image the user's icon.
        return JacksonUtil.json2Object(postFile("uploadAvatar", avatar, "me", me()), String.class);
    }

    /**
     * Returns false both when the server refuses and when the request fails.
     */
    @Override
    public boolean bindUserAccount(String phone, String wxOpenId, String qqOpenId) {
        // One of them is set.
        return bool(post("bind", "me", me(), "phone", phone, "wx", wxOpenId, "qq", qqOpenId));
    }

    @Override
    public void updateUser(String nick, String sex, String birth, String age, String regards, String birthplace) {
        // Callers set only nick, sex (the gender) or birth.
        post("updateUser", "me", me(), "nick", nick, "gender", sex, "birth", birth);
    }

    /**
     * Coordinates go as text through str, for example 31.2 becomes "31.2".
     */
    @Override
    public void updateLocation(double x, double y) {
        post("updateLocation", "me", me(), "x", str(x), "y", str(y));
    }

    @Override
    public LocationVo getLocation(Integer uid) {
        return JacksonUtil.json2Object(get("location", "uid", str(uid)), LocationVo.class);
    }

    @Override
    public void feedback(String text, File img1, File img2) {
        List<File> files = new ArrayList<>();
        // Null images are skipped, so zero, one or two files are uploaded.
        if (img1 != null) files.add(img1);
        if (img2 != null) files.add(img2);
        postFiles("feedback", files, "me", me(), "content", text);
    }

    @Override
    public String getConstRandomMsg() {
        return JacksonUtil.json2Object(get("randomMsg"), String.class);
    }

    @Override
    public void destroyMucRoom(int srcRoomId) {
        // Sent without me, so the request names only the room.
        post("destroyRoom", "room", str(srcRoomId));
    }

    @Override
    public void createMucRoom(int libId, String mucIds) {
        // libId is used as the room id, and mucIds is passed on as a single text value.
        post("createRoom", "room", str(libId), "members", mucIds);
    }

    @Override
    public void beMucRoomMember(int roomId) {
        // roomId is the city id; the member is the current user.
        post("roomJoin", "me", me(), "room", str(roomId));
    }

    @Override
    public void outMucRoomMember(int roomId) {
        post("roomLeave", "me", me(), "room", str(roomId));
    }

    @Override
    public List<Integer> getMucAllRoomIds() {
        return ints(get("rooms"));
    }

    @Override
    public List<Integer> getMucRoomOccupantUids(int roomId) {
        return ints(get("roomOccupants", "room", str(roomId)));
    }

    @Override
    public List<Integer> getMucRoomMemberUids(int roomId) {
        return ints(get("roomMembers", "room", str(roomId)));
    }

    @Override
    public List<UserBriefVo> getMultiBriefUsers(List<Integer> uids) {
        // A null or empty list returns a new empty list at once, without any request.
        if (uids == null || uids.isEmpty()) return new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // Joins the uids with commas and no trailing separator: [3, 8, 15] gives "3,8,15".
        for (Integer uid : uids) sb.append(sb.length() == 0 ? "" : ",").append(uid);
        return list(get("briefUsers", "uids", sb.toString()), new TypeReference<List<UserBriefVo>>() {
        });
    }

    @Override
    public void destroyUser() {
        post("destroyUser", "me", me());
    }

    @Override
    public void broadcastMsg(String body) {
        // body is the whole headline body "bullet_<text>", pushed to every online user.
        postBody("broadcast", "me", me(), "body", body);
    }

    @Override
    public List<Integer> getAllSessionUids() {
        // The reply is parsed as a list of uids for the current user, which is empty on failure.
        return ints(get("sessions", "me", me()));
    }

    @Override
    public UserBriefVo getBriefUser(Integer uid) {
        return JacksonUtil.json2Object(get("briefUser", "uid", str(uid)), UserBriefVo.class);
    }

    @Override
    public UserVo getUser(Integer uid) {
        return JacksonUtil.json2Object(get("user", "uid", str(uid)), UserVo.class);
    }

    @Override
    public UserBriefVo getBriefUserByPhone(String phone) {
        return JacksonUtil.json2Object(get("briefUserByPhone", "phone", phone), UserBriefVo.class);
    }

    @Override
    public List<UserBriefVo> getBriefUsersByNick(String nick, int pageNum, int pageSize) {
        return list(get("briefUsersByNick", "nick", nick, "page", str(pageNum), "size", str(pageSize)),
                new TypeReference<List<UserBriefVo>>() {
                });
    }

    @Override
    public String getConstValue(String key) {
        // The reply is parsed as a single JSON string. The key is passed through unchanged.
        return JacksonUtil.json2Object(get("const", "key", key), String.class);
    }

    @Override
    public List<String> uploadAlbum(List<File> albums) {
        // Uploads all album files in one request and parses the reply as an array of strings,
        // which is empty on failure.
        return strs(postFiles("uploadAlbum", albums, "me", me()));
    }

    @Override
    public void login(String phone, String wxOpenId, String qqOpenId, String pwd) throws Exception {
        // Unlike the helper-based calls, exceptions from HttpUtil propagate here, so the caller
        // sees a failed request as a thrown login error.
        JsonNode ret = JacksonUtil.readTree(HttpUtil.postStringSync(Config.getApiServer() + "login",
                "phone", phone, "wx", wxOpenId, "qq", qqOpenId, "pwd", pwd));
        // A reply without uid is treated as a failed login before anything is saved locally.
        if (ret == null || !ret.has("uid")) throw new Exception("login failed");
        int myUid = ret.get("uid").asInt();
        String xmppPwd = ret.get("xmppPwd").asText();
        // Phone is checked first, then wx, otherwise qq. Only the phone branch also stores the
        // password.
        if (phone != null) {
            PrefUtil.savePref("com.studyspace.pref.ACC_PHONE", phone, "com.studyspace.pref.ACC_PWD", pwd);
        } else if (wxOpenId != null) {
            PrefUtil.savePref("com.studyspace.pref.ACC_WX", wxOpenId);
        } else {
            PrefUtil.savePref("com.studyspace.pref.ACC_QQ", qqOpenId);
        }
        // The uid is stored both in preferences and in CacheTask. From here on, me() in every
        // later call returns this uid.
        PrefUtil.savePref("com.studyspace.pref.UID", myUid);
        CacheTask.setMyUID(myUid);
        // getUser goes through get, so a failed fetch does not throw here. CacheTask receives
        // whatever getUser returned.
        CacheTask.setMyUser(getUser(myUid));

        // A failed XMPP login does not fail the login: CacheTask.keepConnected logs in again later.
        try {
            XmppManager.get().login(myUid, xmppPwd);
        } catch (Exception e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void register(String phone, String wxOpenId, String qqOpenId, String pwd, String nick, String gender,
                         String birth, String icon, File avatar) throws Exception {
        // icon is a remote avatar URL, avatar a local avatar file.
        JsonNode ret = JacksonUtil.readTree(HttpUtil.postFile(Config.getApiServer() + "register", avatar,
                "phone", phone, "wx", wxOpenId, "qq", qqOpenId, "pwd", pwd, "nick", nick, "gender", gender,
                "birth", birth, "icon", icon));
        // Throws when the request fails or the reply lacks uid. Nothing is stored locally and no
        // login happens, so login has to follow separately.
        if (ret == null || !ret.has("uid")) throw new Exception("register failed");
        try {
            // XMPP registration errors are only logged, the same way as the XMPP login in login.
            XmppManager.get().register(ret.get("uid").asInt(), ret.get("xmppPwd").asText());
        } catch (Exception e) {
            LogUtil.E(e);
        }
    }

    @Override
    public void delFileByResUri(String resUri) {
        post("delFile", "me", me(), "uri", resUri);
    }

    @Override
    public List<ZoneVo> getPersonLatestZoneList(Integer uid, int pageNum, int pageSize) {
        // Shares the zones endpoint with getLatestZoneList. With uid it lists that person's zones;
        // without uid it lists the latest zones of all users.
        return list(get("zones", "uid", str(uid), "page", str(pageNum), "size", str(pageSize)),
                new TypeReference<List<ZoneVo>>() {
                });
    }

    @Override
    public List<ZoneVo> getLatestZoneList(int pageNum, int pageSize) {
        return list(get("zones", "page", str(pageNum), "size", str(pageSize)), new TypeReference<List<ZoneVo>>() {
        });
    }

    @Override
    public Integer getCityId(String cityName) {
        return JacksonUtil.json2Object(get("cityId", "city", cityName), Integer.class);
    }

    @Override
    public List<CityAddrVo> getAllCityAddrs() {
        return list(get("cityAddrs"), new TypeReference<List<CityAddrVo>>() {
        });
    }

    @Override
    public Integer getUid(Enums.AccType accType, String account) {
        // The account type is sent by its enum constant name. A failed request gives null.
        return JacksonUtil.json2Object(get("uid", "type", accType.name(), "account", account), Integer.class);
    }

    @Override
    public boolean isAccountExists(Enums.AccType accType, String account) {
        // Sends the same type and account pair as getUid, but reads the reply as a boolean.
        return bool(get("accountExists", "type", accType.name(), "account", account));
    }
}
