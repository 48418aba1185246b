/*
 * Handles joining and leaving a city's room and releasing the user's seat. Joining and leaving run
 * on ThreadPool and pair an HttpManager membership call with an XmppManager room call.
 * checkNormalSeatExit runs on the caller's thread, frees the current seat and then leaves that
 * seat's room.
 */
package com.renbevia.studyspace.controller;

import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.SeatVo;
import com.renbevia.studyspace.xmpp.XmppManager;

/**
 * 涉及公共教室的功能逻辑
 */
public class RoomController {
    private static RoomController sInstance;

    private RoomController() {
    }

    public static RoomController get() {
        if (sInstance == null) {
            sInstance = new RoomController();
        }
        return sInstance;
    }

    public void beMemberAndJoin(final int cityId) {
        // Server membership is granted before the XMPP room is joined.
        ThreadPool.execute(() -> {
            HttpManager.get().beMucRoomMember(cityId);
            XmppManager.get().joinMucRoom(cityId);
        });
    }

    public void outMemberAndLeave(final int cityId) {
        // Reverse order of joining: the XMPP room is left before the membership is removed.
        ThreadPool.execute(() -> {
            XmppManager.get().leaveMucRoom(cityId);
            HttpManager.get().outMucRoomMember(cityId);
        });
    }

    public void checkNormalSeatExit() {
        checkNormalSeatExit(null);
    }

    /**
     * restUsedInMills is the rest taken in focus mode, kept as the record's restindeed; null when
     * it is not known (exit and logout).
     */
    public void checkNormalSeatExit(Long restUsedInMills) {
        // Every Throwable is swallowed, so having no seat and having a failed call both end
        // quietly. The seat is released with seatVo.getCity(), while the room exit uses
        // seatVo.getCityid().
        try {
            SeatVo seatVo = HttpManager.get().getMySeat();
            if (seatVo != null) {
                HttpManager.get().leaveSeatAndStopRecordAndBroadcast(seatVo.getCity(),
                        restUsedInMills, seatVo.getPosition());
                RoomController.get().outMemberAndLeave(seatVo.getCityid());
            }
        } catch (Throwable ignored) {
        }
    }
}
