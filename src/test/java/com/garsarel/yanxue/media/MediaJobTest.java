package com.garsarel.yanxue.media;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.R;
import com.garsarel.yanxue.ui.home.HomeActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the incident, album and map tests: home after login, and picking pictures. */
abstract class MediaJobTest extends JobTest {

    /** Logs in and opens home with the current group loaded. */
    static HomeActivity home() {
        login(GUIDE_MOBILE, PASSWORD);
        HomeActivity home = launch(HomeActivity.class, null);
        TextView name = home.findViewById(R.id.tv_current_group_name);
        waitFor(() -> name.getText().toString().contains("西安研学一团"));
        return home;
    }

    /** Clicks a view of home and builds the screen it opens. */
    static <T extends Activity> T open(HomeActivity home, int viewId) {
        home.findViewById(viewId).performClick();
        return next(home);
    }

    /** A real 600x600 JPEG of noise, well over the 200 KB under which pictures are not compressed. */
    static File photo(String name) throws IOException {
        int[] pixels = new int[600 * 600];
        Random random = new Random(name.hashCode());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, 600, 600, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Answers the picker the activity started last with these files, as file: Uris. */
    static void pick(Activity activity, File... files) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
        }
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    /** The bytes the server serves at this URL. */
    static byte[] fetch(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
