/*
 * Enum types shared across the app; XmppUtil returns FriendshipType and sends InteractType in its
 * notifications.
 */
package com.renbevia.studyspace.zconst;

/**
 * The constants' names cross the network and the database (name() and valueOf()).
 */
public class Enums {
    public enum AccType {
        Phone, Wechat, QQ
    }

    public enum FriendshipType {
        /**
         * Values returned by XmppUtil.getFriendshipType, from the roster and pending requests.
         */
        NONE, WAIT_MY_REPLY, WAIT_HIS_REPLY, FRIEND
    }

    public enum InteractType {
        /**
         * Carried in the "cmd" IQ sent by XmppUtil.notifyInteract.
         */
        ZONE_STAR_COMMENT, RANKING_STAR
    }

    public enum LoginState {
        NoSavedAccount, ErrorOccur, SUCCESS
    }

    public enum MultimediaType {
        TXT, IMAGE, VOICE
    }

    public enum PointsReasonType {
        SIGN_IN, FILL_PROFILE, FILL_PROFILE_VOICE, SHARE, EXCHANGE_DESK_CLOTHES, WATCH_REWARD_VIDEO
    }
}
