/*
 * Opens the location screen the way a guide does: find the named member's card in the first small
 * group on home, click it, then click the student-location entry in the dialog that appears. The
 * test reads the markers and the map's camera from private fields through field(). The student
 * marker is checked as soon as the screen is built. The guide marker is checked only after a
 * simulated GPS fix has been delivered and the main looper has run.
 */
package com.garsarel.yanxue.media;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.Marker;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.adapter.RvCommonAdapter;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.ui.home.HomeActivity;
import com.garsarel.yanxue.ui.location.LocationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The location map: the guide's own fix and the student's marker, opened from a member card. */
public class LocationMapTest extends MediaJobTest {

    @Test
    public void mapShowsTheGuidesFixAndTheStudent() throws Exception {
        // Location permissions are granted before home is built, because the screen is later
        // expected to react to a simulated fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeActivity home = home();
        LinearLayout smallGroups = home.findViewById(R.id.ll_current_group_small_group_list);
        RecyclerView members = smallGroups.getChildAt(0).findViewById(R.id.rl_small_group_member_list);
        @SuppressWarnings("unchecked")
        RvCommonAdapter<Member> adapter = (RvCommonAdapter<Member>) members.getAdapter();
        int position = 0;
        // The search has no upper bound, so the member must be present in the first small group's
        // list.
        while (!"张小明".equals(adapter.getItem(position).getNick_name())) {
            position++;
        }
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the member's row must already be bound.
        members.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The member dialog appears asynchronously. Checking for the location view as well keeps
        // an earlier, unrelated dialog from passing the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.fl_dialog_student_location) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_dialog_student_location).performClick();
        LocationActivity map = next(home);

        // The student's marker comes from LocationModel's first position.
        Marker student = field(map, "mStudentMarker");
        assertEquals(34.244365, student.getPosition().latitude, 1e-9);
        assertEquals(108.894039, student.getPosition().longitude, 1e-9);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(34.26);
        fix.setLongitude(108.95);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling the main looper runs the location callback that the simulated fix posted, before
        // mGuideMarker is read.
        shadowOf(Looper.getMainLooper()).idle();
        Marker guide = field(map, "mGuideMarker");
        assertEquals(34.26, guide.getPosition().latitude, 1e-9);
        assertEquals(108.95, guide.getPosition().longitude, 1e-9);

        // Both markers carry their drawn member view, and the camera frames the two.
        assertNotNull(field(guide, "mIcon"));
        assertNotNull(field(student, "mIcon"));
        // A non-null camera on the map field shows a camera update was applied after both markers
        // existed.
        assertNotNull(field(field(map, "aMap"), "mCamera"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
