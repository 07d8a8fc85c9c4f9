/*
 * Walks SystemHttpRequest through one service-request session and its error codes, funneling every
 * callback outcome into a single AtomicReference. Each call is followed by answer(), which waits
 * for the value and clears it, so calls must strictly alternate with answer() or an outcome would
 * be overwritten. The order matters: the session is counted and ended before an agent is added,
 * and the server is stopped last.
 */
package com.calroria.picctwo.system;

import com.calroria.library.base.SystemManager;
import com.calroria.picctwo.AppTestBase;
import com.calroria.picctwo.https.HttpRequestClient;
import com.calroria.picctwo.moudle.ServiceRequest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

/**
 * The codes VideoEvidenceActivity reads (-1, -2) and the client's own ones.
 */
public class SystemHttpRequestTest extends AppTestBase {

    /**
     * Holds at most one pending outcome: the JSON on success, or "fail <code>" on failure.
     */
    private final AtomicReference<String> mAnswer = new AtomicReference<>();

    private final HttpRequestClient.RequestHttpCallBack mCallBack = new HttpRequestClient.RequestHttpCallBack() {
        @Override
        public void onSuccess(String json) {
            mAnswer.set(json);
        }

        @Override
        public void onFail(String err, int code) {
            mAnswer.set("fail " + code);
        }
    };

    private String answer() throws Exception {
        waitFor("the answer", () -> mAnswer.get() != null);
        // getAndSet(null) clears the slot, so the next answer() waits for a fresh outcome instead
        // of returning the previous one.
        return mAnswer.getAndSet(null);
    }

    /**
     * A video request for KANDY_USER; the audio case copies it and changes only the type.
     */
    private static ServiceRequest video() {
        ServiceRequest request = new ServiceRequest();
        request.type = "video";
        request.userId = KANDY_USER;
        return request;
    }

    @Test
    public void serviceRequestQueueCountAndErrorCodes() throws Exception {
        SystemHttpRequest http = SystemManager.getInstance().getSystem(SystemHttpRequest.class);
        ServiceRequest audio = video();
        audio.type = "audio";
        http.postServiceRequests(audio, mCallBack);
        // An audio request is refused with -1.
        assertEquals("fail -1", answer());

        http.postServiceRequests(video(), mCallBack);
        JSONObject session = new JSONObject(answer());
        http.getReuestCount(session.getString("requestId"), mCallBack);
        // A fresh session reports a count of "0"; once ended, the same requestId fails with -1.
        assertEquals("0", answer());
        http.endSession(session.getString("requestId"), session.getString("userAccessToken"), mCallBack);
        assertEquals("", answer());
        http.getReuestCount(session.getString("requestId"), mCallBack);
        assertEquals("fail -1", answer());

        // After agent01 is added with false, the next video request fails with -2 instead of
        // opening a session.
        mServer.addAgent("agent01", false);
        http.postServiceRequests(video(), mCallBack);
        assertEquals("fail -2", answer());

        http.responseLoginAssess("{\"loginName\":\"zhang\",\"password\":\"x\"}", mCallBack);
        assertEquals("fail 401", answer());

        mServer.stop();
        http.getSurveyList("1001", mCallBack);
        // With the server stopped, the client reports its own ERR_NETWORK code rather than a
        // server answer.
        assertEquals("fail " + HttpRequestClient.ERR_NETWORK, answer());
    }
}
