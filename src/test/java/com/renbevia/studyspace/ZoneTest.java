/*
 * Robolectric tests that drive the zone screens and the viewers they start. The posts are made by
 * a Peer through peer.call or by me through HttpManager, and the tests check the rows of the
 * RecyclerView and the posts stored on the server. Activities that the app starts are not
 * launched: the test takes the Intent from the shadow, builds the next activity from it, or feeds
 * a result back by hand. The helpers at the end keep the UI steps uniform: rowView scrolls a
 * position into view and waits for its holder, and row reads a TextView out of that row. The op
 * helper opens a row's pop-up and taps an action, drag fakes a pull on the refresh layout, and
 * places fakes the geocoder results and a GPS fix.
 */
package com.renbevia.studyspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.renbevia.studyspace.activity.AlbumViewerActivity;
import com.renbevia.studyspace.activity.LocationSelectActivity;
import com.renbevia.studyspace.activity.PhotoViewerActivity;
import com.renbevia.studyspace.activity.ZoneActivity;
import com.renbevia.studyspace.activity.ZonePersonActivity;
import com.renbevia.studyspace.activity.ZonePubActivity;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.manager.LocationManager;
import com.renbevia.studyspace.manager.MapManager;
import com.renbevia.studyspace.svo.ZoneVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.xmpp.IQExt;
import com.renbevia.studyspace.zconst.Enums;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The zone (J46-J51): browse and page, publish, delete, like and comment, the album. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest extends TestSupport {

    @Test
    public void browsesLatestPostsAndPages() throws Exception {
        TestSupport.registerAndLogin("小明", "M");
        TestSupport.Peer peer = new TestSupport.Peer("小红", "F");
        // Publishes 21 posts, so the first page of 20 is full and exactly one, the oldest, is left
        // for the second page.
        for (int i = 1; i <= 21; i++) peer.call("pubZone", "content", "第" + i + "条");

        ZoneActivity a = Robolectric.buildActivity(ZoneActivity.class).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the first page", () -> count(list) == 20);
        // Newest first: row 0 is the 21st post, shown with his nick.
        assertEquals("第21条", row(list, 0, R.id.content));
        assertEquals("小红", row(list, 0, R.id.nick));
        // The delete button is hidden on posts that are not mine.
        assertEquals(View.GONE, rowView(list, 0, R.id.delete).getVisibility());

        // A pull up at the end of the list loads the next page; the rows grow past 20 and the
        // oldest post lands at position 20.
        drag(a, -1);
        TestSupport.waitFor("the second page", () -> count(list) > 20);
        list.scrollToPosition(20);
        TestSupport.waitFor("the second page's first post", () -> "第1条".equals(row(list, 20, R.id.content)));

        // A new post shows only after a pull down, which reloads the first page: the newest is on
        // top, and the count goes back to 20 instead of growing.
        peer.call("pubZone", "content", "新的一条");
        drag(a, 1);
        TestSupport.waitFor("the newest on top", () -> "新的一条".equals(row(list, 0, R.id.content)));
        assertEquals(20, count(list));

        // the avatar leads to his zone, "mine" to mine
        click(rowView(list, 0, R.id.avatar));
        // The avatar starts his zone, with his uid as the int extra.
        assertEquals(peer.uid, shadowOf(a).getNextStartedActivity().getIntExtra("com.studyspace.extra.INT", -1));
        click(a.findViewById(R.id.mine));
        assertEquals(ZonePersonActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishesTextPlaceImagesAndVoice() throws Exception {
        TestSupport.registerAndLogin("小明", "M");
        // Grants camera, microphone and fine location up front, so the recording and location
        // steps below can run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION);
        // Fakes two nearby places and a GPS fix before the publisher opens.
        places("市图书馆", "第一教学楼");
        ZonePubActivity pub = Robolectric.buildActivity(ZonePubActivity.class).setup().visible().get();

        // With nothing written the post is refused with a toast, and the screen stays open.
        click(pub.findViewById(R.id.pub));
        TestSupport.waitFor("the refusal", () -> "你没有写任何内容哦~".equals(toast()));
        assertFalse(pub.isFinishing());

        ((EditText) pub.findViewById(R.id.txt)).setText("今天学了八小时");

        // The place picker is started for a result: the test builds it from that Intent, taps the
        // second place and hands its result back to the publisher, which then shows the chosen
        // name.
        click(pub.findViewById(R.id.location));
        Intent toPlaces = shadowOf(pub).getNextStartedActivityForResult().intent;
        LocationSelectActivity select = Robolectric.buildActivity(LocationSelectActivity.class, toPlaces).setup().visible().get();
        RecyclerView placeList = select.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the places", () -> count(placeList) == 2);
        assertEquals("第一教学楼", row(placeList, 1, R.id.name));
        click(rowView(placeList, 1, R.id.layout));
        assertTrue(select.isFinishing());
        shadowOf(pub).receiveResult(toPlaces, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("第一教学楼", ((TextView) pub.findViewById(R.id.address)).getText().toString());

        click(pub.findViewById(R.id.add_image));
        Intent pick = shadowOf(pub).getNextStartedActivityForResult().intent;
        // The image picker is asked for at most 4 images; two picked paths are fed back through
        // the select_result extra.
        assertEquals(4, pick.getIntExtra("max_select_count", 0));
        ArrayList<String> picked = new ArrayList<>(Arrays.asList(picture().getPath(), picture().getPath()));
        shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        assertEquals(2, ((ViewGroup) pub.findViewById(R.id.img_container)).getChildCount());

        View record = pub.findViewById(R.id.record_audio);
        // The record button is held from down to up over just over 2200 ms of uptime; a clip of
        // that length shows as 2'' and is stored in a file named ending in _2.amr.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
        long start = SystemClock.uptimeMillis();
        // Here waitFor serves as a clock: the predicate turns true only after 2200 ms of uptime,
        // while the recorder runs.
        TestSupport.waitFor("2 s of speech", () -> SystemClock.uptimeMillis() - start > 2200);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        TestSupport.waitFor("the clip", () -> pub.findViewById(R.id.audio_layout).isShown());
        assertEquals("2''", ((TextView) pub.findViewById(R.id.during)).getText().toString());

        // With text, place, images and voice the post goes through; the publisher finishes and
        // tells its caller to refresh.
        click(pub.findViewById(R.id.pub));
        TestSupport.waitFor("the publisher closing", pub::isFinishing);
        assertTrue(shadowOf(pub).getResultIntent().getBooleanExtra("com.studyspace.extra.REFRESH", false));
        // Reads my newest post back from the server to check what was stored.
        ZoneVo vo = HttpManager.get().getPersonLatestZoneList(CacheTask.getMyUID(), 0, 20).get(0);
        assertEquals("今天学了八小时", vo.getContent());
        assertEquals("第一教学楼", vo.getAddr());
        assertTrue(vo.getAudio().endsWith("_2.amr"));

        ZonePersonActivity mine = Robolectric.buildActivity(ZonePersonActivity.class).setup().visible().get();
        RecyclerView list = mine.findViewById(R.id.recycler_view);
        TestSupport.waitFor("my post", () -> count(list) == 1);
        assertEquals("我的自习圈", ((TextView) mine.findViewById(R.id.title)).getText().toString());
        assertEquals("今天学了八小时", row(list, 0, R.id.content));
        assertEquals("第一教学楼", row(list, 0, R.id.addr));
        assertEquals("2''", row(list, 0, R.id.during));
        // Two images give three children, the first being the extra child that
        // albumOpensAtTheTappedImage finds hidden.
        assertEquals(3, ((ViewGroup) rowView(list, 0, R.id.img_container)).getChildCount());
        // On my own post the delete button is shown.
        assertEquals(View.VISIBLE, rowView(list, 0, R.id.delete).getVisibility());
    }

    @Test
    public void albumOpensAtTheTappedImage() throws Exception {
        TestSupport.registerAndLogin("小明", "M");
        // Two posts of mine, one with a single image and one with three; the newer three-image
        // post is row 0.
        HttpManager.get().pubToZone(null, null, Arrays.asList(picture()), null, null);
        HttpManager.get().pubToZone(null, null, Arrays.asList(picture(), picture(), picture()), null, null);
        ZonePersonActivity a = Robolectric.buildActivity(ZonePersonActivity.class).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the posts", () -> count(list) == 2);

        ViewGroup images = (ViewGroup) rowView(list, 0, R.id.img_container);
        // On a post with several images the first child is hidden and the images are children 1 to
        // 3, so tapping child 3 taps the third image.
        assertEquals(View.GONE, images.getChildAt(0).getVisibility());
        click(images.getChildAt(3).findViewById(R.id.img));
        Intent album = shadowOf(a).getNextStartedActivity();
        AlbumViewerActivity viewer = Robolectric.buildActivity(AlbumViewerActivity.class, album).setup().visible().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The album holds the post's 3 images and opens at index 2, the tapped one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // swiped to the first and back: a page beyond the next one is taken out, so none is held twice
        pager.setCurrentItem(0, false);
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getChildCount());

        // The older single-image post has its own image view and opens PhotoViewerActivity with a
        // server path under upload/ instead of the album.
        click(rowView(list, 1, R.id.single_img));
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), photo.getComponent().getClassName());
        assertTrue(photo.getStringExtra("com.studyspace.extra.URI").startsWith("upload/"));
    }

    @Test
    public void deletesMyPost() throws Exception {
        TestSupport.registerAndLogin("小明", "M");
        // Published oldest first, so the post to delete is the newer one at row 0.
        HttpManager.get().pubToZone("留着", null, null, null, null);
        HttpManager.get().pubToZone("删掉", null, null, null, null);
        ZonePersonActivity a = Robolectric.buildActivity(ZonePersonActivity.class).setup().visible().get();
        RecyclerView list = a.findViewById(R.id.recycler_view);
        TestSupport.waitFor("my posts", () -> count(list) == 2);

        // Delete asks for confirmation in a dialog; the row and the post on the server go only
        // after confirm.
        click(rowView(list, 0, R.id.delete));
        Dialog dlg = ShadowDialog.getLatestDialog();
        click(dlg.findViewById(R.id.dlg_confirm));
        TestSupport.waitFor("the row gone", () -> count(list) == 1);
        assertEquals("留着", row(list, 0, R.id.content));
        List<ZoneVo> left = HttpManager.get().getPersonLatestZoneList(CacheTask.getMyUID(), 0, 20);
        assertEquals(1, left.size());
        assertEquals("留着", left.get(0).getContent());
    }

    @Test
    public void likesOnceAndCommentsTellingTheOwner() throws Exception {
        TestSupport.registerAndLogin("小明", "M");
        int me = CacheTask.getMyUID();
        TestSupport.Peer peer = new TestSupport.Peer("小红", "F");
        List<IQExt> told = new CopyOnWriteArrayList<>();
        // a cmd IQ (a request) reaches stanza listeners only through a handler
        peer.xmpp.registerIQRequestHandler(new AbstractIqRequestHandler(IQExt.ELEMENT, IQExt.NAMESPACE, IQ.Type.set,
                IQRequestHandler.Mode.async) {
            @Override
            public IQ handleIQRequest(IQ iq) {
                told.add((IQExt) iq);
                // Answers with an empty result, so my side gets a reply and not an error.
                return IQ.createResultIQ(iq);
            }
        });
        // The call returns the new post's id, compared at the end with the first post in his
        // interactions.
        int id = peer.call("pubZone", "content", "一起自习吧").asInt();

        // His zone, opened with his uid: the title carries his nick once it loads, and both
        // publish and delete are hidden.
        ZonePersonActivity his = Robolectric.buildActivity(ZonePersonActivity.class,
                new Intent().putExtra("com.studyspace.extra.INT", peer.uid)).setup().visible().get();
        RecyclerView list = his.findViewById(R.id.recycler_view);
        TestSupport.waitFor("his post", () -> count(list) == 1);
        TestSupport.waitFor("his title", () -> "小红的自习圈".equals(((TextView) his.findViewById(R.id.title)).getText().toString()));
        assertEquals(View.GONE, his.findViewById(R.id.pub).getVisibility());
        assertEquals(View.GONE, rowView(list, 0, R.id.delete).getVisibility());

        // A like sends him one ZONE_STAR_COMMENT cmd from me and adds my nick to the post's likes.
        op(rowView(list, 0, R.id.op), R.id.star);
        TestSupport.waitFor("the like told", () -> told.size() == 1);
        assertEquals(me, (int) told.get(0).sender);
        assertEquals(Enums.InteractType.ZONE_STAR_COMMENT, told.get(0).interactType);
        assertEquals("小明", row(list, 0, R.id.nick, R.id.star_container));

        // the latest posts, with the like bound from the server: a second one is refused
        ZoneActivity all = Robolectric.buildActivity(ZoneActivity.class).setup().visible().get();
        RecyclerView allList = all.findViewById(R.id.recycler_view);
        TestSupport.waitFor("the latest posts", () -> "一起自习吧".equals(row(allList, 0, R.id.content)));
        // On the other screen the row was bound with my like from the server, so a second like is
        // refused with a toast and sends nothing.
        op(rowView(allList, 0, R.id.op), R.id.star);
        TestSupport.waitFor("the refusal", () -> "你已经点赞了哦~".equals(toast()));

        // An empty comment is refused, and the dialog stays open for the text.
        op(rowView(allList, 0, R.id.op), R.id.comment);
        Dialog dlg = ShadowDialog.getLatestDialog();
        click(dlg.findViewById(R.id.send));
        TestSupport.waitFor("the empty comment refused", () -> "评论内容为空哦~".equals(toast()));
        assertTrue(dlg.isShowing());
        ((EditText) dlg.findViewById(R.id.content)).setText("加油");
        click(dlg.findViewById(R.id.send));
        // The comment sends him a second cmd and shows under the post.
        TestSupport.waitFor("the comment told", () -> told.size() == 2);
        assertEquals("加油", row(allList, 0, R.id.remark, R.id.comment_container));

        ZoneVo vo = HttpManager.get().getPersonLatestZoneList(peer.uid, 0, 20).get(0);
        // The server keeps likes as a JSON array of nicks and comments as an array of nick and
        // content objects.
        assertEquals("[\"小明\"]", vo.getStar());
        assertEquals("[{\"nick\":\"小明\",\"content\":\"加油\"}]", vo.getComment());
        assertEquals(id, peer.call("zoneInteracts", "page", "0", "size", "20").get(0).get("id").asInt());
        // Still 2: the refused like sent no cmd.
        assertEquals(2, told.size());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnLikesAndComments() throws Exception {
        TestSupport.registerAndLogin("小明", "M");
        TestSupport.Peer peer = new TestSupport.Peer("小红", "F");
        // One post already carries a like and a comment from another user, set on the server; the
        // newer post has none.
        int liked = peer.call("pubZone", "content", "有人赞过").asInt();
        peer.call("updateZone", "id", String.valueOf(liked), "star", "小刚", "comment", "{\"nick\":\"小刚\",\"content\":\"好\"}");
        peer.call("pubZone", "content", "还没人赞");
        ZonePersonActivity his = Robolectric.buildActivity(ZonePersonActivity.class,
                new Intent().putExtra("com.studyspace.extra.INT", peer.uid)).setup().visible().get();
        RecyclerView list = his.findViewById(R.id.recycler_view);
        TestSupport.waitFor("his posts", () -> count(list) == 2);
        // The older post, at row 1, shows that earlier like.
        assertEquals("小刚", row(list, 1, R.id.nick, R.id.star_container));

        // the liked post's row, bound to the newer one: only my like and comment show there
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 0);
        // The containers are held before acting on the row, since these are the views that must
        // not keep the former post's likes and comments.
        ViewGroup stars = holder.itemView.findViewById(R.id.star_container), comments = holder.itemView.findViewById(R.id.comment_container);
        op(holder.itemView.findViewById(R.id.op), R.id.star);
        op(holder.itemView.findViewById(R.id.op), R.id.comment);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content)).setText("加油");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.send));
        // settle lets the like and the comment finish before the children are counted.
        settle();
        // One child in each: the former post's like and comment are gone, and only mine remain.
        assertEquals(1, stars.getChildCount());
        assertEquals(1, comments.getChildCount());

        // bound again, as after scrolling away and back: they stay, and a second like is refused
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(holder, 0);
        assertEquals("小明", ((TextView) stars.getChildAt(0).findViewById(R.id.nick)).getText().toString());
        assertEquals("加油", ((TextView) comments.getChildAt(0).findViewById(R.id.remark)).getText().toString());
        op(holder.itemView.findViewById(R.id.op), R.id.star);
        TestSupport.waitFor("the refusal", () -> "你已经点赞了哦~".equals(toast()));
        // The server holds a single like, mine, on the newer post.
        assertEquals("[\"小明\"]", HttpManager.get().getPersonLatestZoneList(peer.uid, 0, 20).get(0).getStar());
    }

    /** The places Android's geocoder finds near any point (for the app's Baidu geocoder), and my fix. */
    private static void places(String... names) throws Exception {
        // MapManager holds a GeoCoder in a private field, and that GeoCoder holds an Android
        // Geocoder; both are reached by reflection so the Android one can be shadowed.
        Field coder = MapManager.class.getDeclaredField("mGeoCoder");
        coder.setAccessible(true);
        // When the field is still null, a reverse geocode at (0, 0) is run first to have it
        // created.
        if (coder.get(MapManager.get()) == null) MapManager.get().reverseGeoCode(new LatLng(0, 0));
        Field geocoder = GeoCoder.class.getDeclaredField("mGeocoder");
        geocoder.setAccessible(true);
        List<Address> found = new ArrayList<>();
        // Each name becomes an Address with that feature name and an address line built from it.
        for (String name : names) {
            Address address = new Address(Locale.CHINA);
            address.setFeatureName(name);
            address.setAddressLine(0, "学院路" + name);
            found.add(address);
        }
        // Every lookup on that Geocoder then returns these addresses in order, whatever the point.
        shadowOf((Geocoder) geocoder.get(coder.get(MapManager.get()))).setFromLocation(found);
        Location fix = new Location("gps");
        fix.setLatitude(39.99);
        fix.setLongitude(116.33);
        fix.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager.class))
                .setLastKnownLocation("gps", fix);
        // Re-initialises the app's LocationManager after the last known GPS location is set.
        LocationManager.get().init();
    }

    /** The op button's pop-up, and one of its actions. */
    private static void op(View button, int action) {
        click(button);
        // The action is looked up in the latest pop-up window, so it must come after the click
        // that opened it.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(action));
        // A wait whose predicate is true at once, used as a pause after the tap before the caller
        // checks results.
        TestSupport.waitFor("the action", () -> true);
    }

    /** A finger drawn down (1) at the top of the list or up (-1) at its end. */
    private static void drag(Activity a, int dir) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Scrolls first, so the pull starts at the top for a refresh or at the last row for
        // loading more.
        list.scrollToPosition(dir > 0 ? 0 : count(list) - 1);
        TestSupport.waitFor("the scroll", () -> true);
        View v = a.findViewById(R.id.refresh_layout);
        long t = SystemClock.uptimeMillis();
        // A down, a 250-pixel move and an up over 200 ms of event time; dir sets the direction,
        // e.g. dir 1 moves from y 300 to 550, a pull down.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300 + dir * 250, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300 + dir * 250, 0));
    }

    private static int count(RecyclerView list) {
        // 0 while no adapter is set, so waits can poll from the start.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static View rowView(RecyclerView list, int position, int id) {
        // A holder exists only once its row is laid out, so the method scrolls, waits for it, then
        // takes the view from the same holder.
        list.scrollToPosition(position);
        TestSupport.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The text of the view of that id in a row (in its container, if given), or null. */
    private static String row(RecyclerView list, int position, int id, int... container) {
        // A position past the end gives null instead of failing, so waitFor predicates can poll
        // rows that are not loaded yet.
        if (count(list) <= position) return null;
        // With a container, the id is searched inside it, so e.g. R.id.nick in star_container
        // gives the first like's nick and not the post's own nick.
        View v = rowView(list, position, container.length > 0 ? container[0] : id);
        return v == null || (v = v.findViewById(id)) == null ? null : ((TextView) v).getText().toString();
    }

    private static File picture() throws Exception {
        // A real 40x30 PNG in the cache directory, so the app can decode and upload it; each call
        // makes a new file.
        File f = File.createTempFile("pic", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
