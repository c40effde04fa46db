/*
 * Drives the incidents screen from home: it waits for the server's two incidents, builds rows
 * straight from the adapter, and opens a row's dialog by simulating an item click and taking the
 * latest dialog Robolectric recorded. The first test checks how an untreated row and a handled row
 * look, and that a handled incident's dialog is read-only and closes on submit. The second test
 * attaches pictures through the activity's picker result. It then submits once against an
 * unreachable server and once against the test server, and checks the reloaded list and the bytes
 * the server stored.
 */
package com.garsarel.yanxue.media;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Incident;
import com.garsarel.yanxue.ui.incident.IncidentsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Incidents: the list, a handled one's details, handling an untreated one with a picture. */
public class IncidentsTest extends MediaJobTest {

    @Test
    public void listShowsIncidentsAndAHandledOnesOutcome() {
        IncidentsActivity incidents = open(home(), R.id.ll_show_alarm_list);
        ListView list = incidents.findViewById(R.id.lv_incident);
        // The list fills asynchronously from the server, so the count is polled; asserting right
        // after opening would see an empty adapter.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Row 0 is the untreated incident and row 1 the handled one, in the order the adapter
        // returns them.
        View untreated = row(list, 0);
        assertEquals("周小丽走失：已10秒未收到信号", text(untreated.findViewById(R.id.iv_incident_message)));
        assertEquals("2027.07.10 15:05", text(untreated.findViewById(R.id.iv_incident_time)));
        assertEquals(View.VISIBLE, untreated.findViewById(R.id.tv_incident_status_todo).getVisibility());
        View handled = row(list, 1);
        assertEquals(View.GONE, handled.findViewById(R.id.tv_incident_status_todo).getVisibility());
        assertEquals(View.VISIBLE, handled.findViewById(R.id.tv_incident_status_treated).getVisibility());

        // A handled incident's dialog hides its untreated section, and its submit button only
        // closes it here.
        Dialog dialog = tap(list, 1);
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_incident_untreated).getVisibility());
        assertEquals("已妥善处理", text(dialog.findViewById(R.id.tv_incident_type)));
        assertEquals("已在停车场找到，回到队伍", text(dialog.findViewById(R.id.tv_incident_dialog_desc)));
        dialog.findViewById(R.id.tv_dialog_incident_submit).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void handlingAnUntreatedOneStoresTypeTextAndPicture() throws Exception {
        IncidentsActivity incidents = open(home(), R.id.ll_show_alarm_list);
        ListView list = incidents.findViewById(R.id.lv_incident);
        waitFor(() -> list.getAdapter().getCount() == 2);
        Dialog earlier = tap(list, 0);
        earlier.findViewById(R.id.tv_add_picture).performClick();
        pick(incidents, photo("earlier.jpg"));
        // The picked picture reaches the strip asynchronously, so the test waits for it before
        // closing this first dialog.
        waitFor(() -> ((LinearLayout) earlier.findViewById(R.id.ll_dialog_incident_picture_list)).getChildCount() == 1);
        earlier.findViewById(R.id.iv_close).performClick();

        // A dialog opened afterwards starts with no pictures of its own.
        Dialog form = tap(list, 0);
        assertEquals("提交", text(form.findViewById(R.id.tv_dialog_incident_submit)));
        assertEquals("2027.07.10 15:05", text(form.findViewById(R.id.tv_incident_dialog_time)));
        LinearLayout strip = form.findViewById(R.id.ll_dialog_incident_picture_list);
        assertEquals(0, strip.getChildCount());
        form.findViewById(R.id.tv_add_picture).performClick();
        File photo = photo("incident.jpg");
        pick(incidents, photo);
        waitFor(() -> strip.getChildCount() > 0);
        assertEquals(1, strip.getChildCount());
        form.findViewById(R.id.rb_dialog_incident_type_1).performClick();
        ((EditText) form.findViewById(R.id.et_dialog_incident_desc)).setText("已联系家长接回");
        // a failed picture upload leaves no loading dialog behind
        System.setProperty("yanxue.server", closedServer());
        form.findViewById(R.id.tv_dialog_incident_submit).performClick();
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // loadingShown() must be false once the network-error toast has appeared.
        assertFalse(loadingShown());
        System.setProperty("yanxue.server", server.getBaseUrl());
        form.findViewById(R.id.tv_dialog_incident_submit).performClick();
        waitFor(() -> !form.isShowing());

        // The list reloads from the server: both handled now, the newer one first.
        waitFor(() -> row(list, 0).findViewById(R.id.tv_incident_status_treated).getVisibility() == View.VISIBLE);
        Dialog details = tap(list, 0);
        assertEquals("已妥善处理", text(details.findViewById(R.id.tv_incident_type)));
        assertEquals("已联系家长接回", text(details.findViewById(R.id.tv_incident_dialog_desc)));
        assertEquals(1, ((LinearLayout) details.findViewById(R.id.ll_incident_dialog_image_list)).getChildCount());
        // The server keeps the compressed picture, a JPEG smaller than the one picked.
        byte[] stored = fetch(((Incident) list.getAdapter().getItem(0)).getMaterials().get(0).getMaterial());
        // The first two bytes 0xFF 0xD8 are the JPEG start-of-image marker, so the server holds a
        // JPEG and not some other encoding.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
        // photo() writes 600x600 random noise at quality 100, so a smaller stored file shows the
        // app re-encoded the picture before uploading it.
        assertTrue(stored.length < photo.length());
    }

    /**
     * Passing a null convertView makes the adapter inflate a fresh row from its current data; the
     * row is not attached to the list.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static Dialog tap(ListView list, int position) {
        // The returned dialog is whichever one was created last, so this click must open a dialog
        // or an older one comes back.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        return ShadowDialog.getLatestDialog();
    }
}
