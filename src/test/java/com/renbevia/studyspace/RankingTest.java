/*
 * Drives the study-record, ranking and who-starred-me screens under Robolectric against the API
 * and XMPP servers. Records are seeded straight through the admin API, and results are read back
 * from views, toasts and started intents. The helpers build a record from a day offset and a
 * length, open an activity up to visible, count or find list rows, and pull up at the list's end
 * for older records. The recycle helper rebinds a row holder by hand, to check that an answer
 * fetched for one user does not land in a row reused for another.
 */
package com.renbevia.studyspace;

import static com.renbevia.studyspace.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.renbevia.studyspace.activity.RankStarInfoActivity;
import com.renbevia.studyspace.activity.RankingActivity;
import com.renbevia.studyspace.activity.StudyRecordActivity;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.xmpp.IQExt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Study records by date windows, today's ranking, stars on it and who starred me. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest extends TestSupport {

    /** A finished study record of uid, days before today, from hh:mm for the given minutes with rest minutes. */
    static void record(int uid, int days, String from, int minutes, int restMinutes) throws Exception {
        // days goes straight to DateUtil.getDateByOffset: the tests pass 0 for today and negative
        // offsets for earlier days. For example, -9 with "10:00" gives that day's 10:00:00.
        String start = DateUtil.getDateByOffset(days) + " " + from + ":00";
        // stop is start plus the minutes in milliseconds, so 60 minutes adds 3,600,000 ms. The
        // long literal makes the product long arithmetic.
        String stop = DateUtil.formatCommonTimeInMills(DateUtil.parseCommonDateTimeStr(start) + minutes * 60000L);
        // Bypasses the app and posts to the server's admin/record. Rest goes in milliseconds, so
        // 120 rest minutes are sent as 7200000.
        TestSupport.api("admin/record", "uid", String.valueOf(uid), "city", "北京", "goal", "复习", "targettime", "1小时",
                "start", start, "stop", stop, "rest", String.valueOf(restMinutes * 60000L));
    }

    /**
     * setup() runs create, start and resume, and visible() attaches the window so list rows get
     * laid out as children.
     */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /**
     * Counts adapter items, not laid-out children. Gives 0 while no adapter is set, so a wait can
     * poll it before the first load.
     */
    static int rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The list row whose nick reads so, once it shows. */
    static View row(Activity a, String nick) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // A one-element array carries the match out of the lambda, and the children are searched
        // again on each poll so rows bound late are found.
        View[] found = new View[1];
        waitFor("the row of " + nick, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Only laid-out children are searched, so a row off screen is never found. If two
                // children read the same nick, the later one wins.
                if (nick.equals(text(list.getChildAt(i), R.id.nick))) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A finger drawn up over the list at its end, as for more records. */
    static void push(Activity a) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // The pull-up is tried only once the list cannot scroll further down, so the last item is
        // scrolled into place first.
        list.scrollToPosition(rows(a) - 1);
        // canScrollVertically(1) false means the bottom edge has been reached.
        waitFor("the end of the list", () -> !list.canScrollVertically(1));
        View v = a.findViewById(R.id.refresh_layout);
        // A down at mid-height and a move 100 px up, 100 ms later, make the drag the refresh
        // layout is expected to take as a load-more pull. No ACTION_UP follows.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y - 100, 0));
    }

    @Test
    public void recordsPageBackTenDaysAtATime() throws Exception {
        TestSupport.registerAndLogin("Rec", "F");
        int me = CacheTask.getMyUID();
        // Offsets 0 and -9 fall in the first ten-day window, -10 in the second and -25 in the
        // third. Each push therefore adds one day row: 2, then 3, then 4.
        record(me, 0, "00:00", 60, 0);
        record(me, -9, "10:00", 30, 0);
        record(me, -10, "10:00", 45, 0);
        record(me, -25, "10:00", 20, 0);
        StudyRecordActivity a = open(StudyRecordActivity.class, null);
        // Two rows, today and nine days back. The record at -10 is not loaded yet.
        waitFor("the last ten days", () -> rows(a) == 2);
        assertEquals("我的自习记录", ((TextView) a.findViewById(R.id.title)).getText().toString());
        RecyclerView list = a.findViewById(R.id.recycler_view);
        assertEquals("今天", text(list.getChildAt(0), R.id.date));
        // Today's 60 minutes show as 1小时 on the first row.
        assertEquals("1小时", text(list.getChildAt(0), R.id.total_time));
        // On one's own records the ranking button shows and the info view is hidden. The other
        // user's page in the star test has the reverse.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ranking).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.info).getVisibility());

        push(a);
        waitFor("days 10 to 19 back", () -> rows(a) == 3);
        push(a);
        waitFor("days 20 to 29 back", () -> rows(a) == 4);
        push(a);
        // A fourth window holds nothing, which is answered only by a toast while the row count
        // stays 4.
        waitFor("no more", () -> "已经没有更多记录了哦~".equals(toast()));
        assertEquals(4, rows(a));

        click(a.findViewById(R.id.ranking));
        assertEquals(RankingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderRecordsStartAnEmptyListAndShowWithoutTheirUser() throws Exception {
        TestSupport.registerAndLogin("Older", "F");
        record(CacheTask.getMyUID(), -12, "10:00", 30, 0);
        StudyRecordActivity a = open(StudyRecordActivity.class, null);
        // The only record is twelve days back, so the first window is empty and shows the empty
        // view until a push loads days 10 to 19.
        waitFor("the empty ten days", () -> a.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        push(a);
        waitFor("days 10 to 19 back", () -> rows(a) == 1);

        // someone else's, his profile failing to come: his records still show
        int him = TestSupport.api("register", "phone", TestSupport.newPhone(), "pwd", "pwd123", "nick", "他", "gender", "M",
                "icon", "image/app_logo.png").get("uid").asInt();
        // Gives the other user an hour today, so his first window has one row.
        record(him, 0, "08:00", 60, 0);
        // PointsTest.failing is given getUser before his page opens, so the page loads while that
        // call fails.
        PointsTest.failing("getUser");
        // The INT extra is the uid whose records the page shows.
        StudyRecordActivity his = open(StudyRecordActivity.class, new Intent().putExtra("com.studyspace.extra.INT", him));
        waitFor("his day", () -> rows(his) == 1);
        // Waits out the background work of that failing call within this test.
        TestSupport.settle();
    }

    @After
    public void realHttpManager() throws Exception {
        PointsTest.showAd(false);
    }

    @Test
    public void rankingCountsStudyWithoutRestsAndPlacesMe() throws Exception {
        // nanoTime modulo 100000 gives the nicks a suffix, since row() finds rows by nick and
        // earlier users stay on the shared server.
        String tag = String.valueOf(System.nanoTime() % 100000);
        TestSupport.Peer peer = new TestSupport.Peer("Longer" + tag, "M");
        TestSupport.registerAndLogin("Rester" + tag, "F");
        int me = CacheTask.getMyUID();
        record(me, 0, "00:00", 20 * 60, 120);    // 20 h with 2 h of rest: 18 h
        record(peer.uid, 0, "00:01", 19 * 60, 0); // 19 h
        RankingActivity a = open(RankingActivity.class, null);
        // row() waits until each of the two rows shows.
        View his = row(a, "Longer" + tag), mine = row(a, "Rester" + tag);
        assertEquals("19小时", text(his, R.id.time_len));
        assertEquals("18小时", text(mine, R.id.time_len));
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Adapter position plus one is the shown place. Other users ranked today may sit above, so
        // the exact place is not fixed and only the order is asserted.
        int place = list.getChildAdapterPosition(mine) + 1;
        // 19 h ranks above my 20 h, because my 2 h of rest are taken off.
        assertTrue(list.getChildAdapterPosition(his) + 1 < place);
        // findViewById on the decor view returns the first time_len in the view tree, which the
        // wait expects to read my own 18 hours.
        waitFor("my place", () -> "18小时".equals(text(a.getWindow().getDecorView(), R.id.time_len)));
        // Places 1 to 3 show a medal indexed by place - 1 (place 2 gives medal_silver). Later
        // places show the number as text in the ranking view.
        if (place <= 3) {
            int[] medals = {R.mipmap.medal_gold, R.mipmap.medal_silver, R.mipmap.medal_bronze};
            assertEquals(medals[place - 1], shadowOf(((ImageView) a.findViewById(R.id.ranking_medal)).getDrawable()).getCreatedFromResId());
        } else {
            assertEquals(String.valueOf(place), ((TextView) a.findViewById(R.id.ranking)).getText().toString());
        }

        // title_bar_more starts sharing, and the intent carries my place in the INT extra and my
        // time in the STRING extra.
        click(a.findViewById(R.id.title_bar_more));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(place, share.getIntExtra("com.studyspace.extra.INT", -1));
        assertEquals("18小时", share.getStringExtra("com.studyspace.extra.STRING"));

        // A user who did not study today is not ranked and cannot share.
        TestSupport.registerAndLogin("Idle", "M");
        // The new login replaces the current user, which the newly opened screen reads.
        RankingActivity idle = open(RankingActivity.class, null);
        waitFor("not ranked", () -> "未入榜".equals(((TextView) idle.findViewById(R.id.ranking)).getText().toString()));
        click(idle.findViewById(R.id.title_bar_more));
        waitFor("the refusal", () -> "你还没入榜哦~，无法分享！自律学习哦~".equals(toast()));
        // After the refusal no activity was started.
        assertEquals(null, shadowOf(idle).getNextStartedActivity());
    }

    @Test
    public void aStarIsGivenOnceAndReachesTheStarredUser() throws Exception {
        String tag = String.valueOf(System.nanoTime() % 100000);
        TestSupport.Peer peer = new TestSupport.Peer("Starred" + tag, "F");
        // A CopyOnWriteArrayList, since the async handler adds from Smack's thread while the test
        // thread reads.
        List<String> got = new CopyOnWriteArrayList<>();
        // The peer answers set IQs of the app's IQExt element and namespace. It records each one's
        // XML and replies with a result IQ.
        peer.xmpp.registerIQRequestHandler(new org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler(IQExt.ELEMENT, IQExt.NAMESPACE,
                IQ.Type.set, org.jivesoftware.smack.iqrequest.IQRequestHandler.Mode.async) {
            @Override
            public IQ handleIQRequest(IQ iq) {
                got.add(iq.toXML().toString());
                return IQ.createResultIQ(iq);
            }
        });
        TestSupport.registerAndLogin("Fan" + tag, "M");
        int me = CacheTask.getMyUID();
        // Both users study today, so both are ranked and have rows.
        record(peer.uid, 0, "00:02", 17 * 60, 0);
        record(me, 0, "00:03", 16 * 60, 0);
        RankingActivity a = open(RankingActivity.class, null);
        View starred = row(a, "Starred" + tag);
        assertEquals("0", text(starred, R.id.star_num));
        click(starred.findViewById(R.id.tag_layout));
        waitFor("the star", () -> "1".equals(text(starred, R.id.star_num)));
        // Besides raising the count, the star sends exactly one RANKING_STAR interaction IQ to the
        // starred user, with my uid as sender.
        waitFor("the interaction", () -> got.size() == 1);
        assertTrue(got.get(0), got.get(0).contains("<sender>" + me + "</sender>") && got.get(0).contains("<interact>RANKING_STAR</interact>"));
        // A second tap on the same star changes nothing. The one-second sleep gives a late IQ time
        // to arrive before the count of 1 and the single IQ are checked.
        click(starred.findViewById(R.id.tag_layout));
        Thread.sleep(1000);
        settle();
        assertEquals("1", text(starred, R.id.star_num));
        assertEquals(1, got.size());
        JsonNode stars = TestSupport.api("rankStars");
        boolean once = false;
        for (JsonNode s : stars) {
            // The server keeps each ranked user's stars as array text, and the peer's must be
            // exactly [me]: one entry, not two.
            if (s.get("uid").asInt() == peer.uid) once = s.get("stars").asText().equals("[" + me + "]");
        }
        assertTrue(stars.toString(), once);

        // Tapping my own star shows who starred me; a row shows that user's records.
        click(row(a, "Fan" + tag).findViewById(R.id.tag_layout));
        // Tapping the star on my own row opens who starred me instead of starring myself.
        assertEquals(RankStarInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Tapping a row's body starts that user's record page, and the started intent is fed to a
        // new StudyRecordActivity.
        click(row(a, "Starred" + tag).findViewById(R.id.layout));
        Intent records = shadowOf(a).getNextStartedActivity();
        StudyRecordActivity other = open(StudyRecordActivity.class, records);
        // The title is filled once the other user's nick arrives, so it is waited for.
        waitFor("the other's records", () -> ("Starred" + tag + "的自习记录").equals(((TextView) other.findViewById(R.id.title)).getText().toString()));
        assertEquals(View.VISIBLE, other.findViewById(R.id.info).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.ranking).getVisibility());
    }

    @Test
    public void aRecycledRowShowsNoLateAnswerOfItsFormerUser() throws Exception {
        TestSupport.Peer first = new TestSupport.Peer("First", "F"), second = new TestSupport.Peer("Second", "M");
        TestSupport.registerAndLogin("Scroller", "M");
        record(first.uid, 0, "00:00", 60, 0);
        record(second.uid, 0, "00:00", 50, 0);
        RankingActivity a = open(RankingActivity.class, null);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Waits until rows 0 and 1 exist and both nicks are filled.
        waitFor("the top two rows", () -> list.findViewHolderForAdapterPosition(1) != null
                && !text(list.getChildAt(0), R.id.nick).isEmpty() && !text(list.getChildAt(1), R.id.nick).isEmpty());
        // Keeps the top row's star count and the next row's nick and stars as the baselines for
        // after rebinding.
        String top = text(list.getChildAt(0), R.id.star_num), next = text(list.getChildAt(1), R.id.nick) + " " + text(list.getChildAt(1), R.id.star_num);

        // The top user starred, and his row recycled for the next before the server answers
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // The star request goes out, and the holder is rebound to row 1 before the main looper
        // runs its answer.
        click(holder.itemView.findViewById(R.id.tag_layout));
        holder = recycle(list, holder, 1);
        settle();
        // After settling, the answer for row 0 has come, yet the holder still shows row 1's nick
        // and stars unchanged.
        assertEquals(next, text(holder.itemView, R.id.nick) + " " + text(holder.itemView, R.id.star_num));
        holder = recycle(list, holder, 0);
        // Rebound to row 0, the holder shows the count one higher (3 would become 4), so the star
        // reached the data.
        assertEquals(String.valueOf(Integer.parseInt(top) + 1), text(holder.itemView, R.id.star_num));

        // The top user's nick, fetched for this bind, comes once the row is recycled for the next again
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
        holder = recycle(list, holder, 1);
        // Only that one queued task runs after the rebind to row 1, and row 1's nick must survive
        // it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(next, text(holder.itemView, R.id.nick) + " " + text(holder.itemView, R.id.star_num));
    }

    /** The row's holder recycled, as when it scrolls out, and bound by the list to the row at that position. */
    static RecyclerView.ViewHolder recycle(RecyclerView list, RecyclerView.ViewHolder holder, int position) {
        // The list's private Recycler is read by reflection, since removeAndRecycleView needs it.
        RecyclerView.Recycler recycler = ReflectionHelpers.getField(list, "mRecycler");
        // With a view cache of 0, the removed holder goes to the recycled pool, so
        // getViewForPosition takes it from there and rebinds it.
        list.setItemViewCacheSize(0);
        list.getLayoutManager().removeAndRecycleView(holder.itemView, recycler);
        return list.getChildViewHolder(recycler.getViewForPosition(position));
    }

    @Test
    public void whoStarredMe() throws Exception {
        TestSupport.registerAndLogin("Liked", "F");
        int me = CacheTask.getMyUID();
        RankStarInfoActivity none = open(RankStarInfoActivity.class, null);
        // With no stars yet, the page shows its empty view.
        waitFor("nobody yet", () -> none.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

        TestSupport.Peer fan = new TestSupport.Peer("Liker", "M");
        // The peer stars me through the API, not through the app.
        fan.call("rankStar", "uid", String.valueOf(me));
        // A new page is opened, since the first one loaded before the star.
        RankStarInfoActivity a = open(RankStarInfoActivity.class, null);
        click(row(a, "Liker").findViewById(R.id.layout));
        assertEquals(1, rows(a));
        assertEquals(View.GONE, a.findViewById(R.id.empty_view).getVisibility());
        Intent records = shadowOf(a).getNextStartedActivity();
        // Tapping the fan's row starts his records, with his uid in the INT extra.
        assertEquals(fan.uid, records.getIntExtra("com.studyspace.extra.INT", -1));
    }
}
