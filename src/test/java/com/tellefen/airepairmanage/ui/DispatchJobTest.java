/*
 * Robolectric tests for dispatching order 1 from its detail screen. The order is sent either by
 * tapping a repairman marker on the map or by picking a member of a group on a second screen.
 * After each send the tests check the backend order, the toast, which screens finish and the three
 * list refresh flags. Each test begins with openDispatch, which logs in, sets the city, edits the
 * order's address, opens the detail screen and waits for six markers. The markers helper reads
 * those markers back from the MapView's children through the Marker tags they carry.
 */
package com.tellefen.airepairmanage.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.tellefen.airepairmanage.AppTest;
import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.Setting;
import com.tellefen.airepairmanage.entity.RepairmanModel;
import com.tellefen.airepairmanage.ui.activity.ChoicePeopleActivity;
import com.tellefen.airepairmanage.ui.activity.SendTaskActivity;
import com.tellefen.airepairmanage.ui.activity.TaskDetailActivity;
import com.tellefen.airepairmanage.ui.fragment.task.AcceptFragment;
import com.tellefen.airepairmanage.ui.fragment.task.CreateFragment;
import com.tellefen.airepairmanage.ui.fragment.task.SendFragment;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DispatchJobTest extends AppTest {
    /**
     * Detail screen opened by openDispatch. It is kept so that a test can check it finishes after
     * a successful send and stays open after a failed one.
     */
    private TaskDetailActivity detail;

    @Test
    public void dispatchOnMapToTappedRepairman() {
        SendTaskActivity send = openDispatch("上海");
        Map<String, ImageView> markers = markers(send);
        // Six repairman markers come from the backend, and each marker's icon reflects that
        // repairman's state: no task, has a task, or lost.
        assertEquals(6, markers.size());
        assertEquals(R.mipmap.people_task_not, icon(markers.get("101")));
        assertEquals(R.mipmap.people_task_have, icon(markers.get("102")));
        assertEquals(R.mipmap.people_lost, icon(markers.get("103")));
        assertEquals(R.mipmap.people_lost, icon(markers.get("106")));
        assertEquals(R.mipmap.client_address, icon(clientIcon(send)));

        // Tapping a marker fills the info panel with that repairman's id, name and three counts.
        // Tapping the map itself hides the panel again with GONE.
        markers.get("101").performClick();
        assertPanel(send, "101", "王师傅", "1", "0", "1");
        send.findViewById(R.id.mapView).performClick();
        assertEquals(View.GONE, send.findViewById(R.id.rl_people_info).getVisibility());

        markers.get("102").performClick();
        // The flags are cleared just before the send so that assertSent can show the send itself
        // set all three.
        clearFlags();
        click(send, R.id.iv_map_sure_send);
        // The send goes through the backend asynchronously, so the test waits for the map screen
        // to finish before reading the toast.
        waitUntil(send::isFinishing);
        assertEquals("派单成功", toast());
        assertTrue(detail.isFinishing());
        assertSent("102");
    }

    @Test
    public void unknownAddressShowsNoClientAndFailedSendStays() {
        // With an empty city no client marker is drawn, and the map centre is taken from the
        // repairmen's positions instead.
        SendTaskActivity send = openDispatch("");
        assertNull(clientIcon(send));
        // The map's centre is read by reflection from a field of the map object.
        LatLng centre = ReflectionHelpers.getField(((MapView) send.findViewById(R.id.mapView)).getMap(), "centre");
        assertEquals(31.26, centre.latitude, 1e-9);   // the last repairman's, set with the markers

        backend().order("1").status = "7";           // closed meanwhile by someone else
        // Because the order was already closed with status 7, the dispatch fails. The test expects
        // the failure toast, both screens still open, and executor_id left empty.
        markers(send).get("101").performClick();
        click(send, R.id.iv_map_sure_send);
        waitUntil(() -> "派单失败".equals(toast()));
        assertFalse(send.isFinishing());
        assertFalse(detail.isFinishing());
        assertEquals("", backend().order("1").executor_id);
    }

    @Test
    public void dispatchByGroupToChosenMember() {
        SendTaskActivity send = openDispatch("上海");
        click(send, R.id.iv_choice_people);
        // The chooser loads groups asynchronously. It should show two radio buttons, with 浦东组
        // first.
        ChoicePeopleActivity choice = next(send, ChoicePeopleActivity.class);
        RadioGroup groups = (RadioGroup) choice.findViewById(R.id.rg_people_group);
        RadioGroup members = (RadioGroup) choice.findViewById(R.id.fl_rg_member);
        waitUntil(() -> groups.getChildCount() == 2);
        assertEquals("浦东组", label(groups, 0));

        groups.getChildAt(0).performClick();
        waitUntil(() -> members.getChildCount() == 3);
        members.getChildAt(0).performClick();
        assertPanel(choice, "101", "王师傅", "1", "0", "1");

        // Switching the group replaces the members, but the count stays at 3. So the test waits on
        // the first label, and the panel turns INVISIBLE until a member is picked.
        groups.getChildAt(1).performClick();
        waitUntil(() -> "周师傅".equals(label(members, 0)));
        assertEquals(3, members.getChildCount());
        assertEquals(View.INVISIBLE, choice.findViewById(R.id.rl_people_info).getVisibility());
        members.getChildAt(1).performClick();                // 吴师傅: one accepted, overdue
        assertPanel(choice, "105", "吴师傅", "0", "1", "1");

        clearFlags();
        // A successful send from the chooser finishes all three screens: the chooser, the map
        // screen and the detail screen.
        click(choice, R.id.iv_map_sure_send);
        waitUntil(choice::isFinishing);
        assertEquals("派单成功", toast());
        assertTrue(send.isFinishing());
        assertTrue(detail.isFinishing());
        assertSent("105");
    }

    /** Logs in, opens order 1 (status 1, its address without a city) as a list row does and taps "派单". */
    private SendTaskActivity openDispatch(String city) {
        login(MANAGER);
        Setting.setCity(city);
        // Setting.city and this address decide whether a client marker appears. 上海 yields one
        // client icon and an empty city yields none.
        backend().order("1").client_address = "徐汇区漕溪北路18号";
        detail = openDetail("1", 1);
        // An order with status 1 shows 派单 on its operate button.
        assertEquals("派单", text(detail, R.id.btn_task_operate));
        click(detail, R.id.btn_task_operate);
        SendTaskActivity send = next(detail, SendTaskActivity.class);
        // Markers arrive after an asynchronous load, so the test waits until all six are children
        // of the MapView.
        waitUntil(() -> markers(send).size() == 6);
        return send;
    }

    /**
     * Maps each repairman's user_id to its marker view. The id comes from the RepairmanModel
     * parcelled under "repairmanModel" in each Marker's extra info, and children without a Marker
     * tag are skipped. A repeated user_id would keep only the later view.
     */
    private static Map<String, ImageView> markers(SendTaskActivity send) {
        MapView map = (MapView) send.findViewById(R.id.mapView);
        Map<String, ImageView> byId = new HashMap<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i).getTag() instanceof Marker) {
                RepairmanModel m = ((Marker) map.getChildAt(i).getTag()).getExtraInfo().getParcelable("repairmanModel");
                byId.put(m.getUser_id(), (ImageView) map.getChildAt(i));
            }
        }
        return byId;
    }

    /**
     * Returns the first MapView child whose tag is not a Marker, which is the client address icon.
     * It returns null when every child is a marker.
     */
    private static ImageView clientIcon(SendTaskActivity send) {
        MapView map = (MapView) send.findViewById(R.id.mapView);
        for (int i = 0; i < map.getChildCount(); i++) {
            if (!(map.getChildAt(i).getTag() instanceof Marker)) {
                return (ImageView) map.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns the resource id the view's drawable was created from, as recorded by the Robolectric
     * shadow.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static String label(RadioGroup group, int index) {
        return ((TextView) group.getChildAt(index)).getText().toString();
    }

    /**
     * Expects the panel to be VISIBLE and the five texts to match in order: id, name, accepting,
     * accepted, deadline. For example, 101, 王师傅, 1, 0, 1.
     */
    private static void assertPanel(Activity a, String... idNameCounts) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_people_info).getVisibility());
        int[] ids = {R.id.tv_repairman_id, R.id.tv_repairman_name, R.id.tv_accepting, R.id.tv_accepted, R.id.tv_deadline};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(idNameCounts[i], text(a, ids[i]));
        }
    }

    private static void clearFlags() {
        CreateFragment.isRefresh = false;
        SendFragment.isRefresh = false;
        AcceptFragment.isRefresh = false;
    }

    /**
     * A sent order has status "2" and the chosen executor, and all three task list fragments are
     * flagged to refresh.
     */
    private static void assertSent(String executor) {
        assertEquals("2", backend().order("1").status);
        assertEquals(executor, backend().order("1").executor_id);
        assertTrue(CreateFragment.isRefresh && SendFragment.isRefresh && AcceptFragment.isRefresh);
    }
}
