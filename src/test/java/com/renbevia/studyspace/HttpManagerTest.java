/*
 * Exercises the app's HttpManager against a live server, one test per area of the API: seats and
 * study records, accounts, users and profiles, uploads, ranking stars, points and desk clothes,
 * zone posts, notes, admin notices and chat rooms. Each test first registers and logs in a fresh
 * user through TestSupport, so CacheTask holds that uid and the calls made through api act as that
 * user. Other users are made with other, or act through TestSupport.api with a "me" argument
 * carrying their uid. Uploaded files are read back over a plain HttpClient from the resource
 * address in Config.
 */
package com.renbevia.studyspace;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.renbevia.studyspace.controller.ChatController;
import com.renbevia.studyspace.listener.BroadcastListener;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.ClothesVo;
import com.renbevia.studyspace.svo.NoteVo;
import com.renbevia.studyspace.svo.PointsVo;
import com.renbevia.studyspace.svo.ProfileVo;
import com.renbevia.studyspace.svo.RankStarVo;
import com.renbevia.studyspace.svo.SeatRecordVo;
import com.renbevia.studyspace.svo.SeatVo;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.svo.UserVo;
import com.renbevia.studyspace.svo.ZoneVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.zconst.Config;
import com.renbevia.studyspace.zconst.Enums;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server API through the app's own HttpManager, against the running server of stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest extends TestSupport {
    /**
     * Taken from HttpManager.get(), the entry point the app itself uses, so these calls go through
     * the app's own request and parsing code.
     */
    private final HttpManager.IHttpManager api = HttpManager.get();

    /** A second user, made on the server directly. */
    private static int other(String nick) throws Exception {
        // Registers through the server's register call with a fresh phone from newPhone and
        // password "p", and returns the uid field of the JSON reply; the tests keep acting as
        // their logged-in user afterwards.
        return TestSupport.api("register", "phone", TestSupport.newPhone(), "pwd", "p", "nick", nick, "gender", "M",
                "icon", "image/app_logo.png").get("uid").asInt();
    }

    /**
     * The suffix (.jpg, .amr, .png) is the only thing that tells the upload kinds apart here; the
     * bytes are arbitrary and are only compared after the server serves them back.
     */
    private static File file(String ext, byte[] data) throws Exception {
        File f = File.createTempFile("upload", ext);
        Files.write(f.toPath(), data);
        return f;
    }

    /**
     * A non-2xx status is returned in the response, not thrown, so a caller can check for 404
     * after a file is deleted.
     */
    private static HttpResponse<byte[]> res(String uri) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(Config.getResServer() + uri)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    /** Done when: a registered user logs in, takes a seat, sees it, leaves it, signs in once a day and posts to the zone. */
    @Test
    public void newUserStudiesSignsInAndPosts() throws Exception {
        TestSupport.registerAndLogin("Reader", "F");
        int me = CacheTask.getMyUID();
        // seat positions are uids here, so that no earlier run holds them
        api.createSeatAndStartRecordAndBroadcast("Shanghai", 2, me, "math", "2小时", "10分钟");
        // The seat is read back from the server, so the gender "F" given at registration shows
        // that the server fills it from the user.
        SeatVo seat = api.getMySeat();
        assertEquals("Shanghai", seat.getCity());
        assertEquals(me, (int) seat.getPosition());
        assertEquals(2, (int) seat.getCityid());
        assertEquals("F", seat.getGender());
        assertTrue(api.getAllSeatedUids("Shanghai").contains(me));
        assertTrue(api.getLibSeatInfo("Shanghai").stream().anyMatch(s -> s.getUid() == me && s.getPosition() == me));
        // At least one, not exactly one, because seats from earlier runs in the same city may
        // still be held.
        assertTrue(api.getAllCitySeats().stream().anyMatch(c -> c.getCity().equals("Shanghai") && c.getCnt() >= 1));
        // one seat a user, one user a seat
        int taker = other("Taker");
        // The logged-in user asks for a second seat at the taker's position; the next line shows
        // the first seat stays where it was.
        api.createSeatAndStartRecordAndBroadcast("Shanghai", 2, taker, "x", "1小时", "0");
        assertEquals(me, (int) api.getMySeat().getPosition());
        // The taker now takes that position directly on the server, acting through its own uid.
        TestSupport.api("seat", "me", String.valueOf(taker), "city", "Shanghai", "position", String.valueOf(taker));
        try {
            // Position me is still held by the logged-in user, so the server refuses it, which
            // TestSupport.api surfaces as IllegalStateException.
            TestSupport.api("seat", "me", String.valueOf(other("Late")), "city", "Shanghai", "position", String.valueOf(me));
            fail("a taken seat was given again");
        } catch (IllegalStateException expected) {
        }
        // a running record counts up to now in today's records, with a stop time the ranking can parse
        SeatRecordVo running = api.getTodayAllRecords().stream().filter(r -> r.getUid() == me).findFirst().get();
        assertEquals("math", running.getGoal());
        assertNotNull(running.getStop());
        // The parsed value is dropped: the call only has to not throw.
        DateUtil.parseCommonDateTimeStr(running.getStop());

        // The city and position come from the seat read earlier, so the seat left is exactly the
        // one taken.
        api.leaveSeatAndStopRecordAndBroadcast(seat.getCity(), null, seat.getPosition());
        assertNull(api.getMySeat());
        assertFalse(api.getAllSeatedUids("Shanghai").contains(me));
        // Offsets -9 to 0 span the last ten days and hold this one record; the window from -19 to
        // -10 just before it must hold none, so both dates bound the range.
        List<SeatRecordVo> mine = api.getSeatRecordList(me, DateUtil.getDateByOffset(-9), DateUtil.getDateByOffset(0));
        assertEquals(1, mine.size());
        assertEquals("2小时", mine.get(0).getTargettime());
        assertNotNull(mine.get(0).getStop());
        assertTrue(api.getSeatRecordList(me, DateUtil.getDateByOffset(-19), DateUtil.getDateByOffset(-10)).isEmpty());
        assertTrue(api.getSeatTotalTime(null) >= 0);
        // A null uid means the logged-in user, shown by equal totals for null and me.
        assertEquals(api.getSeatTotalTime(null), api.getSeatTotalTime(me));

        // No sign-in exists yet today, so null.
        assertNull(api.getTodaySignin());
        PointsVo signin = api.signin();
        assertEquals(0, (int) signin.getContinuous());
        assertTrue(signin.getDelta() > 0);
        // Signing in again the same day returns the same delta, and the total equals one delta, so
        // the second call granted nothing extra.
        assertEquals(signin.getDelta(), api.signin().getDelta());
        assertEquals(signin.getDelta(), api.getPointsNum());
        assertEquals("SIGN_IN", api.getTodaySignin().getReason());

        byte[] jpg = {1, 2, 3, 4};
        // One image, one audio file, and 6 as the audio length.
        api.pubToZone("first post", "Library 2F", Collections.singletonList(file(".jpg", jpg)), file(".amr", new byte[]{9}), 6);
        ZoneVo post = api.getLatestZoneList(0, 20).get(0);
        assertEquals(me, (int) post.getUid());
        assertEquals("Reader", post.getNick());
        assertEquals("first post", post.getContent());
        assertEquals("Library 2F", post.getAddr());
        // The length is recovered from the stored audio uri itself, so it travels inside the uri.
        assertEquals(6, ChatController.get().getAudioLenFromUri(post.getAudio()));
        // imgs holds a JSON array string; stripping brackets and quotes turns, for example,
        // ["a/b.jpg"] into a/b.jpg, which works only while there is a single image.
        String img = post.getImgs().replaceAll("[\\[\\]\"]", "");
        assertArrayEquals(jpg, res(img).body());
        // The person's own list starts with the same post as the global latest list.
        assertEquals(post.getId(), api.getPersonLatestZoneList(me, 0, 20).get(0).getId());
    }

    /** Login keeps what a later start reads; a wrong password throws; an unknown phone is not found. */
    @Test
    public void accountsLoginBindAndPassword() throws Exception {
        // registerAndLogin returns the phone; its password is "pwd123", as the pref check below
        // confirms.
        String phone = TestSupport.registerAndLogin("Acc", "M");
        int me = CacheTask.getMyUID();
        assertEquals(me, PrefUtil.getIntPref("com.studyspace.pref.UID"));
        assertEquals(phone, PrefUtil.getPref("com.studyspace.pref.ACC_PHONE"));
        assertEquals("pwd123", PrefUtil.getPref("com.studyspace.pref.ACC_PWD"));
        assertEquals("Acc", CacheTask.getMyUser().getNick());
        // Login also authenticates the XMPP connection, with the uid as the local part of its JID.
        assertTrue(XmppManager.get().getConnection().isAuthenticated());
        assertEquals(String.valueOf(me), XmppManager.get().getConnection().getUser().getLocalpart().toString());
        assertTrue(api.isAccountExists(Enums.AccType.Phone, phone));
        try {
            // Any exception counts as the refusal; the phone is the one just registered.
            api.register(phone, null, null, "x", "Dup", "M", null, null, null);
            fail("a phone registered twice");
        } catch (Exception expected) {
        }
        try {
            api.login(phone, null, null, "wrong");
            fail("a wrong password logged in");
        } catch (Exception expected) {
        }
        String unknown = TestSupport.newPhone();
        // An unknown phone gives null rather than an exception.
        assertNull(api.getBriefUserByPhone(unknown));
        assertFalse(api.isAccountExists(Enums.AccType.Phone, unknown));

        // password reset by phone, as FindPwdActivity calls it
        api.updatePwd(phone, "newpwd");
        try {
            api.login(phone, null, null, "pwd123");
            fail("the old password still logs in");
        } catch (Exception expected) {
        }
        // Must not throw: the new password is the one that logs in now.
        api.login(phone, null, null, "newpwd");

        // binding: a WeChat id becomes this account's; one that is already an account of its own is refused
        String wx = "wx" + phone;
        // The WeChat id goes in the second argument; true means it was bound.
        assertTrue(api.bindUserAccount(null, wx, null));
        assertEquals(wx, api.getUser(me).getWx());
        String qq = "qq" + phone;
        TestSupport.api("register", "qq", qq, "nick", "QQUser", "icon", "image/app_logo.png");
        // The QQ id was registered as its own account just above, so binding returns false and the
        // user keeps no QQ id.
        assertFalse(api.bindUserAccount(null, null, qq));
        assertNull(api.getUser(me).getQq());
        // Logging in with only the WeChat id reaches the same uid and stores it under ACC_WX.
        api.login(null, wx, null, null);
        assertEquals(me, (int) CacheTask.getMyUID());
        assertEquals(wx, PrefUtil.getPref("com.studyspace.pref.ACC_WX"));
    }

    /** Users, brief users, searches and the profile, with partial updates as ProfileSetActivity makes them. */
    @Test
    public void usersAndProfiles() throws Exception {
        // The nick and the one made from it are unique per run through newPhone, so the nick
        // search below finds only this run's two users.
        String phone = TestSupport.registerAndLogin("Lin" + TestSupport.newPhone(), "M");
        int me = CacheTask.getMyUID();
        String nick = "Nick" + phone;
        // Each call sets one field and passes null for the rest; the read afterwards shows all
        // three kept, so nulls leave fields untouched.
        api.updateUser(nick, null, null, null, null, null);
        api.updateUser(null, "F", null, null, null, null);
        api.updateUser(null, null, "1999年02月03日", null, null, null);
        UserVo user = api.getUser(me);
        assertEquals(nick, user.getNick());
        assertEquals("F", user.getGender());
        assertEquals("1999年02月03日", user.getBirth());
        assertEquals(phone, user.getPhone());
        // An unknown uid such as -5 gives null from both user lookups.
        assertNull(api.getUser(-5));
        assertNull(api.getBriefUser(-5));
        assertEquals(nick, api.getBriefUserByPhone(phone).getNick());
        int other = other(nick + "b");
        // The answer follows the requested order: other first, then me.
        List<UserBriefVo> brief = api.getMultiBriefUsers(Arrays.asList(other, me));
        assertEquals(other, (int) brief.get(0).getUid());
        assertEquals(nick, brief.get(1).getNick());
        // The search matches nick and nick+"b". Arguments are page index then page size: (0, 20)
        // gives both, (1, 1) skips one and gives the second, (1, 20) skips twenty and gives none.
        assertEquals(2, api.getBriefUsersByNick(nick, 0, 20).size());
        assertEquals(1, api.getBriefUsersByNick(nick, 1, 1).size());
        assertTrue(api.getBriefUsersByNick(nick, 1, 20).isEmpty());

        // Two updates, each with one field set; both fields survive, so unset fields in a
        // ProfileVo don't overwrite stored ones.
        ProfileVo sign = new ProfileVo();
        sign.setSignature("keep going");
        api.updateProfile(sign);
        ProfileVo town = new ProfileVo();
        town.setHometown("Wuhan");
        api.updateProfile(town);
        ProfileVo profile = api.getProfile(null);
        assertEquals("keep going", profile.getSignature());
        assertEquals("Wuhan", profile.getHometown());
        // getProfile(null) is the logged-in user's profile, the same as asking by uid.
        assertEquals("Wuhan", api.getProfile(me).getHometown());
    }

    /** Avatar and voice are stored, served back from the resource address, and set on the user. */
    @Test
    public void uploadsAreServedAndSet() throws Exception {
        TestSupport.registerAndLogin("Up", "M");
        byte[] png = {7, 7, 7};
        // Returns the resource path, which is also set as the user's icon.
        String icon = api.uploadAvatar(file(".png", png));
        assertEquals(icon, api.getUser(CacheTask.getMyUID()).getIcon());
        assertArrayEquals(png, res(icon).body());
        // The length 7 is carried in the returned uri, and the voice becomes the profile's voice.
        String voice = api.uploadAudio(file(".amr", new byte[]{1, 2}), 7);
        assertEquals(7, ChatController.get().getAudioLenFromUri(voice));
        assertEquals(voice, api.getProfile(null).getVoice());
        // Deleting by uri both clears the profile's voice and removes the file, so the resource
        // address answers 404.
        api.delFileByResUri(voice);
        assertNull(api.getProfile(null).getVoice());
        assertEquals(404, res(voice).statusCode());
    }

    /** A user is starred once a day per starrer; the starred user sees who did it. */
    @Test
    public void rankingStars() throws Exception {
        TestSupport.registerAndLogin("Star", "F");
        int me = CacheTask.getMyUID();
        int other = other("Fan");
        // Nobody has starred this user yet, so null.
        assertNull(api.getRankStarInteract());
        assertEquals(1, (int) api.rankStar(other));
        // A second star on the same day still answers 1, so each starrer counts once a day.
        assertEquals(1, (int) api.rankStar(other));
        RankStarVo star = api.getAllRankStars().stream().filter(s -> s.getUid() == other).findFirst().get();
        // stars is a JSON array of starrer uids.
        assertEquals("[" + me + "]", star.getStars());
        // The other user stars me, acting through its own uid.
        TestSupport.api("rankStar", "me", String.valueOf(other), "uid", String.valueOf(me));
        assertEquals(Collections.singletonList(other), api.getRankStarPeople());
        RankStarVo mine = api.getRankStarInteract();
        assertEquals("[" + other + "]", mine.getStars());
        // T is today's date, in the form DateUtil.getDateByOffset gives.
        assertEquals(DateUtil.getDateByOffset(0), mine.getT());
    }

    /** Points go up and down with the balance, never below zero; clothes are exchanged before they are worn. */
    @Test
    public void pointsAndDeskClothes() throws Exception {
        TestSupport.registerAndLogin("Points", "M");
        int me = CacheTask.getMyUID();
        // The price comes from the server's constant; granting price + 6 leaves exactly 6 after
        // one purchase.
        int price = Integer.valueOf(api.getConstValue("desk_clothes_points"));
        api.increasePoints(price + 6, Enums.PointsReasonType.FILL_PROFILE.name());
        assertNull(api.getDeskClothes(me));
        api.updateDeskClothes("v2");
        // Choosing clothes before any exchange stores nothing.
        assertNull(api.getDeskClothes(me));
        // Exchange and payment are separate calls; the worn and owned clothes are read back after
        // both.
        api.exchangeDeskClothes("v2", "v2");
        api.usePoints(price, Enums.PointsReasonType.EXCHANGE_DESK_CLOTHES.name());
        ClothesVo clothes = api.getDeskClothes(me);
        assertEquals("v2", clothes.getClothes());
        // vClothes is a JSON array of owned clothes.
        assertEquals("[\"v2\"]", clothes.getvClothes());
        api.updateDeskClothes("3");
        assertEquals("3", api.getDeskClothes(me).getClothes());
        // price + 6 granted minus price spent leaves 6.
        assertEquals(6, api.getPointsNum());
        // A second charge with only 6 points doesn't throw, but the balance stays at 6.
        api.usePoints(price, Enums.PointsReasonType.EXCHANGE_DESK_CLOTHES.name());
        assertEquals(6, api.getPointsNum());
        // Newest first, one entry a page: page 0 is the -price charge, page 1 the FILL_PROFILE
        // grant, page 2 is empty, so the refused charge left no entry.
        List<PointsVo> page0 = api.getPointsList(0, 1);
        assertEquals(-price, page0.get(0).getDelta());
        assertEquals("FILL_PROFILE", api.getPointsList(1, 1).get(0).getReason());
        assertTrue(api.getPointsList(2, 1).isEmpty());
    }

    /** Stars and comments on a post reach its owner's interactions; only the owner deletes it. */
    @Test
    public void zoneStarsCommentsAndDelete() throws Exception {
        TestSupport.registerAndLogin("Poster", "M");
        int me = CacheTask.getMyUID();
        // A text-only post: no images or stars, so both fields are null.
        api.pubToZone("text only", null, null, null, null);
        ZoneVo post = api.getPersonLatestZoneList(me, 0, 20).get(0);
        assertNull(post.getImgs());
        assertNull(post.getStar());
        String other = String.valueOf(other("Fan"));
        // Fan stars and comments through direct server calls under its own uid.
        TestSupport.api("updateZone", "me", other, "id", String.valueOf(post.getId()), "star", "Fan");
        TestSupport.api("updateZone", "me", other, "id", String.valueOf(post.getId()), "comment", "{\"nick\":\"Fan\",\"content\":\"nice\"}");
        api.updateZone(post.getId(), "Poster", null);
        // Starring twice as "Poster" leaves one "Poster" in the list: ["Fan","Poster"].
        api.updateZone(post.getId(), "Poster", null);
        // Interactions come newest first; page size 1 gives only this post.
        ZoneVo seen = api.getZoneInteractList(0, 1).get(0);
        assertEquals(post.getId(), seen.getId());
        assertEquals("[\"Fan\",\"Poster\"]", seen.getStar());
        assertEquals("[{\"nick\":\"Fan\",\"content\":\"nice\"}]", seen.getComment());
        assertEquals(Collections.singletonList(String.valueOf(post.getId())), api.getZoneInteractIDs(0, 20));

        // Fan's own post; deleteZone by the logged-in user leaves it in place, as the next check
        // shows.
        int theirs = TestSupport.api("pubZone", "me", other, "content", "theirs").asInt();
        api.deleteZone(theirs);
        assertEquals(theirs, (int) api.getPersonLatestZoneList(Integer.valueOf(other), 0, 20).get(0).getId());
        api.deleteZone(post.getId());
        // Deleting the own post leaves this user with none.
        assertTrue(api.getPersonLatestZoneList(me, 0, 20).isEmpty());
    }

    /** Notes are the user's own: saved, listed with a brief, read, changed and deleted. */
    @Test
    public void notes() throws Exception {
        TestSupport.registerAndLogin("Noter", "F");
        // Long enough that the brief must be cut.
        String text = "line one of a long note that goes on for more than forty characters";
        api.saveNote("Plan", text);
        NoteVo brief = api.getAllNoteBriefs().get(0);
        assertEquals("Plan", brief.getSubject());
        // The brief is a strict prefix of the content.
        assertTrue(text.startsWith(brief.getBrief()) && brief.getBrief().length() < text.length());
        assertEquals(text, api.getNote(brief.getId()).getContent());
        api.updateNote(brief.getId(), "Plan B", "short");
        assertEquals("Plan B", api.getNote(brief.getId()).getSubject());
        // A new login switches the user; the old user's note id now gives null and the new list is
        // empty.
        TestSupport.registerAndLogin("Snoop", "M");
        assertNull(api.getNote(brief.getId()));
        assertTrue(api.getAllNoteBriefs().isEmpty());
    }

    /** An admin's notice, cheer-up and announcement are stored and listed; the announcement is pushed to online users. */
    @Test
    public void noticesPublishedByAdmin() throws Exception {
        TestSupport.registerAndLogin("Listener", "M");
        // A one-element array so the anonymous listener can hand the pushed Bundle back.
        Bundle[] got = new Bundle[1];
        BroadcastListener.get().setOnTongzhiBroadcastListener(new BroadcastListener.AbsOnBroadcastListener() {
            @Override
            public void onBroadcast(Bundle data) {
                got[0] = data;
            }
        });
        // A fresh phone number serves as a unique tag, so this run's items can be told from
        // earlier ones.
        String tag = TestSupport.newPhone();
        TestSupport.api("admin/publish", "type", "notice", "msg", "notice " + tag, "url", "http://a/b", "title", "T");
        TestSupport.api("admin/publish", "type", "cheerup", "msg", "cheer " + tag, "imgmsg", "go");
        TestSupport.api("admin/publish", "type", "tongzhi", "title", "Closed " + tag, "msg", "Sunday");
        // Lists come newest first, so page 0 of size 1 is the notice just published.
        assertEquals("notice " + tag, api.getNoticeList(0, 1).get(0).getMsg());
        assertEquals("http://a/b", api.getNoticeList(0, 1).get(0).getWebUrl());
        assertEquals(String.valueOf(api.getNoticeList(0, 1).get(0).getId()), api.getNoticeIDs(0, 1).get(0));
        assertEquals("go", api.getCheerupList(0, 20).get(0).getImgmsg());
        assertEquals(String.valueOf(api.getCheerupList(0, 1).get(0).getId()), api.getCheerupIDs(0, 1).get(0));
        assertEquals("Sunday", api.getLatestTongzhi().getContent());
        // The title is checked too, since a push from another run could arrive first.
        TestSupport.waitFor("the announcement's push", () -> got[0] != null
                && ("Closed " + tag).equals(got[0].getString("com.studyspace.extra.TITLE")));
        assertEquals("Sunday", got[0].getString("com.studyspace.extra.CONTENT"));
    }

    /** Room membership follows join and leave; occupants are the members online. */
    @Test
    public void roomMembers() throws Exception {
        TestSupport.registerAndLogin("Roomie", "F");
        int me = CacheTask.getMyUID();
        // Joining twice leaves one membership, counted on the next line.
        api.beMucRoomMember(4);
        api.beMucRoomMember(4);
        assertEquals(1, api.getMucRoomMemberUids(4).stream().filter(u -> u == me).count());
        // Occupants are members online; this user is connected.
        assertTrue(api.getMucRoomOccupantUids(4).contains(me));
        assertTrue(api.getMucAllRoomIds().contains(4));
        assertTrue(api.getAllSessionUids().contains(me));
        api.outMucRoomMember(4);
        assertFalse(api.getMucRoomMemberUids(4).contains(me));
        assertFalse(api.getMucRoomOccupantUids(4).contains(me));
    }
}
