package com.renbevia.studyspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.activity.RoomChatActivity;
import com.renbevia.studyspace.activity.RoomInfoActivity;
import com.renbevia.studyspace.entity.MucRecord;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.task.CacheTask;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A room's chat screen (J30) and its members (J31). */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {

    @Test
    public void roomChatAndItsMembers() throws Exception {
        TestSupport.registerAndLogin("室友甲", "M");
        String me = String.valueOf(CacheTask.getMyUID());
        TestSupport.Peer peer = new TestSupport.Peer("室友乙", "F");
        int room = 900000 + new Random().nextInt(90000);
        // The library's room exists, named; both are its members (they took seats there).
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer.xmpp)
                .getMultiUserChat(JidCreate.entityBareFrom(room + "@conference.messaging.example"));
        muc.create(Resourcepart.from("a1b2c3d4" + peer.uid)).makeInstant();
        muc.changeSubject("一号自习室");
        List<Message> got = new CopyOnWriteArrayList<>();
        muc.addMessageListener(got::add);
        HttpManager.get().beMucRoomMember(room);
        peer.call("roomJoin", "room", String.valueOf(room));

        RoomChatActivity a = Robolectric.buildActivity(RoomChatActivity.class,
                new Intent().putExtra("com.studyspace.extra.INT", room)).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the room's name", () -> "一号自习室".equals(((TextView) a.findViewById(R.id.title)).getText().toString()));
        assertTrue(muc.getOccupants().stream().anyMatch(o -> o.getResourceOrThrow().toString().endsWith(me)));

        ((EditText) a.findViewById(R.id.chat_et)).setText("大家好");
        TestSupport.click(a.findViewById(R.id.chat_more));
        TestSupport.waitFor("the text in the room", () -> got.stream().anyMatch(m -> "大家好".equals(m.getBody())
                && m.getFrom().getResourceOrThrow().toString().endsWith(me)));
        muc.sendMessage("欢迎");
        TestSupport.waitFor("the member's text shown", () -> "欢迎".equals(FriendTest.rowText(list, 1, R.id.text_content)));
        assertEquals("大家好", FriendTest.rowText(list, 0, R.id.text_content));
        // the room's echo of my own text is not shown or stored again
        assertEquals(2, list.getAdapter().getItemCount());
        List<MucRecord> stored = DBManager.get().getMucRangeRecords(room, 0, 20);
        assertEquals(2, stored.size());
        assertEquals(Integer.valueOf(peer.uid), stored.get(1).muid);
        assertTrue(stored.get(1).hasRead);

        TestSupport.click(a.findViewById(R.id.info));
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(room, info.getIntExtra("com.studyspace.extra.INT", -1));
        RoomInfoActivity members = Robolectric.buildActivity(RoomInfoActivity.class, info).setup().visible().get();
        RecyclerView grid = members.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the members", () -> "室友乙".equals(FriendTest.rowText(grid, 1, R.id.nick)));
        assertEquals("聊天信息(2)", ((TextView) members.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals("室友甲", FriendTest.rowText(grid, 0, R.id.nick));
    }
}
