/*
 * Tests the album screen, PictureActivity, opened from home. Picked photos are added to the grid
 * at once and uploaded in the background; a cell's overlay stays while the upload runs or after it
 * fails and is gone once the server has the picture. Tests point the yanxue.server system property
 * at a port with no listener, or at local sockets that answer late or never, to reach the failure,
 * retry, late-answer and cancel paths. Reopening the album from home then shows what the server
 * holds.
 */
package com.garsarel.yanxue.media;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garsarel.yanxue.R;
import com.garsarel.yanxue.bean.Picture;
import com.garsarel.yanxue.ui.home.HomeActivity;
import com.garsarel.yanxue.ui.image.BigImageActivity;
import com.garsarel.yanxue.ui.picture.PictureActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Album: upload, browse, the full-screen viewer, retrying a failed upload, leaving while uploading. */
public class AlbumTest extends MediaJobTest {

    @Test
    public void uploadedPicturesAreInTheAlbumAndOpenFullScreen() throws Exception {
        HomeActivity home = home();
        PictureActivity album = emptyAlbum(home);
        album.findViewById(R.id.iv_photograph).performClick();
        File photo = photo("a.jpg");
        pick(album, photo, photo("b.jpg"));
        GridView grid = album.findViewById(R.id.gv_picture);
        // Both cells in the grid with both overlays gone means both uploads succeeded.
        waitFor(() -> grid.getAdapter().getCount() == 2 && overlay(grid, 0) == View.GONE && overlay(grid, 1) == View.GONE);

        // Opened again, the album shows what the server now holds.
        PictureActivity again = open(home, R.id.iv_picture);
        GridView browse = again.findViewById(R.id.gv_picture);
        waitFor(() -> browse.getAdapter().getCount() == 2);
        byte[] stored = fetch(((Picture) browse.getAdapter().getItem(1)).getMaterial());
        // The stored copy is smaller than the picked file, so the photo is shrunk before upload.
        assertTrue(stored.length > 0 && stored.length < photo.length());

        // Position 1 is the second picture; the viewer's counter is one-based over the count,
        // hence 2/2.
        browse.performItemClick(cell(browse, 1), 1, 1);
        BigImageActivity viewer = next(again);
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_current_pos)).getText().toString());
    }

    @Test
    public void aFailedUploadIsRetriedByTappingIt() throws Exception {
        HomeActivity home = home();
        // Kept so the working server can be restored for the retry.
        String server = System.getProperty("yanxue.server");
        System.setProperty("yanxue.server", closedServer());
        // the album's own list fails too, so the picture is picked before any list arrived
        PictureActivity album = open(home, R.id.iv_picture);
        waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        album.findViewById(R.id.iv_photograph).performClick();
        pick(album, photo("c.jpg"));
        GridView grid = album.findViewById(R.id.gv_picture);
        waitFor(() -> grid.getAdapter().getCount() == 1
                && cell(grid, 0).findViewById(R.id.tv_view_image_upload_upload).getVisibility() == View.VISIBLE);

        System.setProperty("yanxue.server", server);
        // The same cell is tapped after the URL is restored, so the retry reaches the working
        // server.
        grid.performItemClick(cell(grid, 0), 0, 0);
        waitFor(() -> overlay(grid, 0) == View.GONE);
        // A fresh album lists the retried picture, so the retry stored it.
        GridView browse = open(home, R.id.iv_picture).findViewById(R.id.gv_picture);
        waitFor(() -> browse.getAdapter().getCount() == 1);
    }

    @Test
    public void anUploadThatEndsAfterTheScreenIsGoneIsDropped() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.iv_picture).performClick();
        ActivityController<PictureActivity> c = Robolectric.buildActivity(PictureActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        waitFor(() -> c.get().findViewById(R.id.ll_picture_null).getVisibility() == View.VISIBLE);
        CountDownLatch gone = new CountDownLatch(1);
        // A server that takes the upload and answers it only once the screen is gone.
        try (ServerSocket late = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answer = new Thread(() -> {
                try (Socket socket = late.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    int length = 0;
                    // Reads header lines up to the blank line ending them, keeping Content-Length;
                    // 15 is the length of that header name with its colon.
                    for (String line; !(line = in.readLine()).isEmpty(); ) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    // Skips the body so the answer is sent only after the full request has
                    // arrived.
                    in.skip(length);
                    // Holds the answer until the activity is destroyed.
                    gone.await();
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n"
                            + "Connection: close\r\n\r\n{\"errcode\":0,\"errmsg\":\"\",\"id\":7}").getBytes(StandardCharsets.UTF_8));
                } catch (Exception ignored) {
                    // the upload then fails, and the test with it
                }
            });
            // Daemon, so a thread stuck in accept or await cannot keep the test JVM alive.
            answer.setDaemon(true);
            answer.start();
            System.setProperty("yanxue.server", "http://127.0.0.1:" + late.getLocalPort());
            c.get().findViewById(R.id.iv_photograph).performClick();
            pick(c.get(), photo("e.jpg"));
            GridView grid = c.get().findViewById(R.id.gv_picture);
            waitFor(() -> grid.getAdapter().getCount() == 1);
            // Destroyed before the latch opens, so the success answer reaches an app whose screen
            // is gone.
            c.pause().stop().destroy();
            gone.countDown();
            OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
            // Waits until OkHttp holds no running calls, then idles the main looper so any
            // callback the answer posted runs now; the test passes only if that callback throws
            // nothing.
            waitFor(() -> client.dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void leavingWhileUploadingCancelsTheUpload() throws Exception {
        PictureActivity album = emptyAlbum(home());
        CountDownLatch accepted = new CountDownLatch(1);
        CountDownLatch closed = new CountDownLatch(1);
        // A server that takes the upload and never answers, so it stays in progress.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Reads and never replies, so the upload stays in progress; read returns -1 only when
            // the app closes its end.
            Thread reader = new Thread(() -> {
                try (Socket socket = silent.accept(); InputStream in = socket.getInputStream()) {
                    accepted.countDown();
                    while (in.read(new byte[8192]) != -1) {
                        // reads until the app drops the connection
                    }
                    closed.countDown();
                } catch (Exception ignored) {
                    // the test fails on the latch
                }
            });
            reader.setDaemon(true);
            reader.start();
            System.setProperty("yanxue.server", "http://127.0.0.1:" + silent.getLocalPort());
            album.findViewById(R.id.iv_photograph).performClick();
            pick(album, photo("d.jpg"));
            // Once the server has accepted the connection, the upload is known to be running.
            waitFor(() -> accepted.getCount() == 0);

            // A second pick is refused while an upload runs.
            album.findViewById(R.id.iv_photograph).performClick();
            assertEquals("照片上传中，请稍后再试", ShadowToast.getTextOfLatestToast());
            // Leaving during an upload asks first; the positive button finishes the screen and
            // cancels the call.
            album.onBackPressed();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("继续退出将会中断上传", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(album.isFinishing());
            // Cancelled, the connection closes at once (OkHttp would give up only after 10 s).
            assertTrue(closed.await(3, TimeUnit.SECONDS));
        }
    }

    /**
     * Waits for the empty view, the sign the album's first list came back with nothing.
     */
    private static PictureActivity emptyAlbum(HomeActivity home) {
        PictureActivity album = open(home, R.id.iv_picture);
        waitFor(() -> album.findViewById(R.id.ll_picture_null).getVisibility() == View.VISIBLE);
        return album;
    }

    private static View cell(GridView grid, int position) {
        // Builds a new view from the adapter each time, with no view to reuse, so it reflects the
        // item's current state rather than what the grid last drew.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** The upload overlay of a cell: visible while uploading or failed, gone once uploaded. */
    private static int overlay(GridView grid, int position) {
        return cell(grid, position).findViewById(R.id.fl_view_image_upload_progress_layout).getVisibility();
    }
}
