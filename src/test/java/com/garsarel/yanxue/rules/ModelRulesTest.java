/*
 * Checks two rules of the member, incident and picture models against the test server. Marking on
 * leave must send the member's category, since a guide and a student can share an id. Reading both
 * members back shows that only the targeted one changed. Errors must reach the callback as the
 * server's own code when it sends one, and as -1 when nothing listens or the answer is an empty
 * 200 or 500. Each request goes through call, which waits for a callback and returns its data or
 * its code.
 */
package com.garsarel.yanxue.rules;

import com.garsarel.yanxue.JobTest;
import com.garsarel.yanxue.base.BaseResponse;
import com.garsarel.yanxue.base.CallBack;
import com.garsarel.yanxue.bean.Guide;
import com.garsarel.yanxue.bean.Member;
import com.garsarel.yanxue.bean.Student;
import com.garsarel.yanxue.model.member.MemberModel;
import com.garsarel.yanxue.network.UploadCallBack;
import com.garsarel.yanxue.ui.incident.IncidentsModel;
import com.garsarel.yanxue.ui.picture.PictureModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of marking a member on leave, and every model's error codes. */
@SuppressWarnings("unchecked")
public class ModelRulesTest extends JobTest {

    @Test
    public void leaveSendsTheMembersCategoryAndOperation() {
        login(GUIDE_MOBILE, PASSWORD);
        MemberModel model = new MemberModel();
        // Guide 2 and student 2 are both in group 1: the category decides which one is meant.
        Guide guide = member(new Guide(), 2, true);
        Student student = member(new Student(), 2, false);
        // The operation sent follows the member's is_absent flag as set before the call: the guide
        // was built with true, so this marks the guide on leave.
        assertSent(call(cb -> model.updateMemberStatus(guide, 1, cb)));
        assertTrue(absent(model, guide));
        // Still not absent: the update on guide 2 did not touch student 2.
        assertFalse(absent(model, student));

        student.setIs_absent(true);
        assertSent(call(cb -> model.updateMemberStatus(student, 1, cb)));
        assertTrue(absent(model, student));
        student.setIs_absent(false);
        assertSent(call(cb -> model.updateMemberStatus(student, 1, cb)));
        assertFalse(absent(model, student));
        assertTrue(absent(model, guide));
    }

    @Test
    public void transportFailureAndEmptyOrFailedAnswersGiveMinusOneAndServerCodesPassOn() throws Exception {
        MemberModel members = new MemberModel();
        IncidentsModel incidents = new IncidentsModel();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
        // Only an existing file is needed here; its content is never checked.
        file.createNewFile();
        Student student = member(new Student(), 1, true);

        // Not logged in: the server's own code comes through.
        assertEquals(1007, call(cb -> members.updateMemberStatus(student, 1, cb)));
        assertEquals(1007, call(cb -> incidents.getIncidents(1, cb)));
        // Wrapped by upload with request id 3, so 1007 arrives only when the error also carries id
        // 3.
        assertEquals(1007, call(cb -> new PictureModel().uploadImage(file, 3, "tag", upload(cb, 3))));

        int closedPort;
        // Binding port 0 picks a free loopback port, and closing the socket at once leaves that
        // port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // A one-slot array lets the handler lambda read the status that each loop pass sets.
        int[] status = new int[1];
        HttpServer odd = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        odd.createContext("/", exchange -> {
            // A length of -1 sends only the headers, so even status 200 comes with nothing to
            // parse.
            exchange.sendResponseHeaders(status[0], -1);   // no body
            exchange.close();
        });
        odd.start();
        try {
            // 0 sends the requests to the closed port, while 200 and 500 reach the server and get
            // an empty answer; every case must give -1.
            for (int answer : new int[]{0, 200, 500}) {      // 0: nothing listens
                status[0] = answer;
                System.setProperty("yanxue.server", "http://127.0.0.1:"
                        + (answer == 0 ? closedPort : odd.getAddress().getPort()));
                assertEquals(-1, call(cb -> members.updateMemberStatus(student, 1, cb)));
                assertEquals(-1, call(cb -> incidents.getIncidents(1, cb)));
                assertEquals(-1, call(cb -> new PictureModel().getPictureList(1, cb)));
                assertEquals(-1, call(cb -> new PictureModel().uploadImage(file, 3, "tag", upload(cb, 3))));
            }
        } finally {
            odd.stop(0);
        }
    }

    private static void assertSent(Object result) {
        // A success delivers a BaseResponse; an error delivers its Integer code, which the failure
        // message then shows.
        assertTrue(String.valueOf(result), result instanceof BaseResponse);
    }

    private static <T extends Member> T member(T member, int id, boolean absent) {
        member.setId(id);
        member.setIs_absent(absent);
        return member;
    }

    /**
     * Reads the member back from the server; an error code in place of a Member makes the cast
     * throw.
     */
    private static boolean absent(MemberModel model, Member member) {
        Object info = call(cb -> model.getMemberInfo(member, 1, cb));
        return ((Member) info).is_absent();
    }

    /** Runs a request and returns its data on success, or its error code. */
    @SuppressWarnings("rawtypes")
    private static Object call(Consumer<CallBack> request) {
        // The anonymous callback writes into this slot, which stays null until either method runs,
        // so a success with null data never ends the wait.
        Object[] result = new Object[1];
        request.accept(new CallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
                result[0] = data;
            }

            @Override
            public void onError(int code) {
                result[0] = code;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** An upload callback whose error must carry the request id (PictureModel keeps its first one). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static UploadCallBack upload(CallBack cb, int requestId) {
        return new UploadCallBack() {
            @Override
            public void onError(int code, int id) {
                // Any other id becomes Integer.MIN_VALUE, which no assertion expects: code 1007
                // with id 3 passes as 1007, but with id 0 it becomes MIN_VALUE.
                cb.onError(id == requestId ? code : Integer.MIN_VALUE);
            }

            @Override
            public void onSuccess(int materialId, int id) {
                cb.onSuccess(materialId);
            }
        };
    }
}
