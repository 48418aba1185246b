/*
 * Gives the app one lazily created IHttpManager, backed by HttpManagerImpl, declaring server calls
 * for seats and study records, ranking, desk clothes, points, notes, zone posts, notices,
 * profiles, accounts, uploads and group chat rooms. Each method returns its result directly rather
 * than through a callback; ADManager, for one, calls increasePoints inside ThreadPool.execute.
 * Only login and register declare a checked Exception.
 */
package com.renbevia.studyspace.manager;

import com.renbevia.studyspace.manager.impl.HttpManagerImpl;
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
import com.renbevia.studyspace.zconst.Enums;

import java.io.File;
import java.util.List;

public class HttpManager {

    private HttpManager() {
    }

    private static IHttpManager sInstance;
    /**
     * Each call after the first returns the same instance, and HttpManagerImpl is fixed here as
     * the implementation.
     */
    public static IHttpManager get() {
        if (sInstance == null) {
            sInstance = new HttpManagerImpl();
        }
        return sInstance;
    }

    public interface IHttpManager {

        /**
         * Creating and leaving a seat both take the city name and an int position; only creation
         * also takes a cityId and the goal, target time and remark strings.
         */
        void createSeatAndStartRecordAndBroadcast(String city, int cityId, int position, String goal, String targetTime, String remark);
        void leaveSeatAndStopRecordAndBroadcast(String city, Long rest, int position);
        List<SeatVo> getLibSeatInfo(String libCode);
        List<SeatCityCountVo> getAllCitySeats();
        List<Integer> getAllSeatedUids(String libCode);
        List<SeatRecordVo> getTodayAllRecords();
        List<SeatRecordVo> getSeatRecordList(Integer uid, String fromDate, String toDate);
        long getSeatTotalTime(Integer uid);
        List<Integer> getRankStarPeople();
        Integer rankStar(Integer uid);
        List<RankStarVo> getAllRankStars();
        RankStarVo getRankStarInteract();
        SeatVo getMySeat();
        ClothesVo getDeskClothes(Integer uid);
        void updateDeskClothes(String clothesNo);
        void exchangeDeskClothes(String clothesNo, String seatNo);
        int getPointsNum();
        /**
         * Paged lists take a page index, from 0, and a page size.
         */
        List<PointsVo> getPointsList(int pageNum, int pageSize);
        /**
         * Both take an amount named offset and a reason string. ADManager passes 5 and the name of
         * Enums.PointsReasonType.WATCH_REWARD_VIDEO.
         */
        void increasePoints(int offset, String reason);
        void usePoints(int offset, String reason);
        PointsVo getTodaySignin();
        PointsVo signin();
        /**
         * Zone, notice and cheerup content each has two calls sharing the same page arguments: one
         * returning String IDs and one returning full value objects.
         */
        List<String> getZoneInteractIDs(int pageNum, int pageSize);
        List<ZoneVo> getZoneInteractList(int pageNum, int pageSize);
        List<String> getNoticeIDs(int pageNum, int pageSize);
        List<NoticeVo> getNoticeList(int pageNum, int pageSize);
        TongzhiVo getLatestTongzhi();
        List<String> getCheerupIDs(int pageNum, int pageSize);
        List<CheerupVo> getCheerupList(int pageNum, int pageSize);
        void deleteNote(Integer noteId);
        void updateNote(Integer noteId, String title, String content);
        NoteVo getNote(Integer noteId);
        List<NoteVo> getAllNoteBriefs();
        void saveNote(String title, String content);
        void updatePwd(String phone, String newPwd);
        void updateProfile(ProfileVo myProfile);
        ProfileVo getProfile(Integer uid);
        /**
         * uploadAudio, uploadAvatar and uploadAlbum return Strings (a list of them for
         * uploadAlbum); pubToZone, complaints and feedback return nothing.
         */
        String uploadAudio(File audio, int duration) ;
        void complaints(String target, String content, File image);
        void updateZone(Integer zoneId, String star, String comment);
        void pubToZone(String content, String addr, List<File> imgFileList, File audio, Integer audioDuration);
        void deleteZone(Integer zoneId);
        String uploadAvatar(File avatar);
        /**
         * The only account update that reports its outcome, as a boolean; updateUser, updatePwd
         * and updateProfile return nothing.
         */
        boolean bindUserAccount(String phone, String wxOpenId, String qqOpenId);
        void updateUser(String nick, String sex, String birth, String age, String regards, String birthplace);
        void updateLocation(double x, double y);
        LocationVo getLocation(Integer uid);
        void feedback(String text, File img1, File img2);
        String getConstRandomMsg();
        void destroyMucRoom(int srcRoomId);
        void createMucRoom(int libId, String mucIds);
        void beMucRoomMember(int roomId);
        void outMucRoomMember(int roomId);
        List<Integer> getMucAllRoomIds();
        List<Integer> getMucRoomOccupantUids(int roomId);
        List<Integer> getMucRoomMemberUids(int roomId);
        List<UserBriefVo> getMultiBriefUsers(List<Integer> uids);
        void destroyUser();
        void broadcastMsg(String body);
        List<Integer> getAllSessionUids();
        UserBriefVo getBriefUser(Integer uid);
        UserVo getUser(Integer uid);
        UserBriefVo getBriefUserByPhone(String phone);
        List<UserBriefVo> getBriefUsersByNick(String nick, int pageNum, int pageSize);
        String getConstValue(String key);
        List<String> uploadAlbum(List<File> albums);
        /**
         * The phone number and the two open-id parameters sit side by side, so one call serves
         * more than one login method. Failures arrive as a thrown Exception that callers must
         * catch or pass on.
         */
        void login(String phone, String wxOpenId, String qqOpenId, String pwd) throws Exception;
        void register(String phone, String wxOpenId, String qqOpenId, String pwd, String nick, String gender,
                      String birth, String icon, File avatar) throws Exception;
        void delFileByResUri(String resUri);
        List<ZoneVo> getPersonLatestZoneList(Integer uid,  int pageNum, int pageSize);
        List<ZoneVo> getLatestZoneList(int pageNum, int pageSize);
        Integer getCityId(String cityName);
        List<CityAddrVo> getAllCityAddrs();
        /**
         * Both take an Enums.AccType together with the account string, so one method covers every
         * account type.
         */
        Integer getUid(Enums.AccType accType, String account);
        boolean isAccountExists(Enums.AccType accType, String account);
    }
}
