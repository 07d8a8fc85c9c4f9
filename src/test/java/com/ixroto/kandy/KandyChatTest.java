/*
 * Exercises the chat service between the logged-in user and a second account, the agent, whose
 * side is driven straight over the gateway's HTTP endpoints with its own token. Messages the agent
 * posts reach the user through the listener into mReceived. What the user sends is read back from
 * the agent's event feed or the server's outbox. Each service call runs through Gateway.request or
 * a Gateway.Result and is judged by the string it yields: "ok", or a status code followed by a
 * message.
 */
package com.ixroto.kandy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.chats.IKandyFileItem;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.internal.rest.KandyRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KandyChatTest {

    private Gateway mGateway;
    /**
     * Token from the agent's own login, sent as the key query parameter on every agent-side
     * request.
     */
    private String mAgentKey;
    private IKandyChatService mChat;
    /**
     * Every delivered message in arrival order, including repeat deliveries caused by pullEvents.
     */
    private final List<IKandyMessage> mReceived = new ArrayList<IKandyMessage>();
    private final KandyChatServiceNotificationListener mListener = new KandyChatServiceNotificationListener() {
        @Override
        public void onChatReceived(IKandyMessage message, KandyRecordType type) {
            mReceived.add(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The gateway knows both accounts, so the agent can sign in separately from the SDK user.
        mGateway = new Gateway("user@chat.test", "secret", "agent@chat.test", "agentpw");
        mGateway.login("user@chat.test", "secret");
        // The agent logs in over HTTP instead of through Kandy, which leaves the SDK session
        // belonging to the user.
        mAgentKey = mGateway.http("POST", "/kandy/login", new JSONObject().put("user_id", "agent@chat.test")
                .put("password", "agentpw")).getString("token");
        mChat = Kandy.getServices().getChatService();
        mChat.registerNotificationListener(mListener);
    }

    @After
    public void tearDown() throws Exception {
        mChat.unregisterNotificationListener(mListener);
        mGateway.stop();
    }

    private IKandyMessage agentSends(JSONObject chat) throws Exception {
        // The size is taken before posting so the wait detects this delivery; the newest entry is
        // returned.
        int before = mReceived.size();
        // Adds a fresh uuid and sets the recipient to the user on the passed object itself before
        // posting it.
        mGateway.http("POST", "/kandy/chat?key=" + mAgentKey, chat.put("uuid", UUID.randomUUID().toString())
                .put("recipient", "user@chat.test"));
        Gateway.waitFor("the chat", () -> mReceived.size() > before);
        return mReceived.get(mReceived.size() - 1);
    }

    @Test
    public void chatsSentToAUserAndReceivedFromOne() throws Exception {
        KandyChatMessage received = (KandyChatMessage) agentSends(new JSONObject().put("text", "take photo")
                .put("data_type", "control").put("data", new JSONObject().put("cmd", "photo")));
        assertEquals("take photo control photo agent@chat.test", received.getMessageText() + " " + received.getDataType()
                + " " + received.getData().getString("cmd") + " " + received.getSender().getUri());

        // Reply addressed to the agent, carrying its own data object.
        KandyChatMessage reply = new KandyChatMessage(new KandyRecord("agent@chat.test"), "done", "control",
                new JSONObject().put("ok", true));
        assertEquals("ok", Gateway.request(r -> mChat.sendChat(reply, r)));
        // The agent's event feed; its first event is the reply, with the logged-in user as sender
        // and the same UUID.
        JSONObject event = mGateway.http("GET", "/kandy/chat/events?key=" + mAgentKey, null).getJSONArray("events").getJSONObject(0);
        assertEquals(reply.getUUID() + " user@chat.test done", event.getString("uuid") + " " + event.getString("sender")
                + " " + event.getString("text"));
        assertTrue(event.getJSONObject("data").getBoolean("ok"));

        // The agent's message was never marked received, so pulling events delivers it again:
        // mReceived grows to 2 with the same UUID.
        assertEquals("ok", Gateway.request(r -> mChat.pullEvents(r)));
        assertEquals(2, mReceived.size());
        assertEquals(received.getUUID(), mReceived.get(1).getUUID());
        // Once marked received, a second pull delivers nothing new and the count stays at 2.
        assertEquals("ok", Gateway.request(r -> mChat.markAsReceived(received, r)));
        assertEquals("ok", Gateway.request(r -> mChat.pullEvents(r)));
        assertEquals(2, mReceived.size());
    }

    @Test
    public void otherChatCallsAreOneExchangeEach() throws Exception {
        // An invite is stored in the server outbox; the exact JSON text is compared, so key order
        // matters.
        assertEquals("ok", Gateway.request(r -> mChat.sendInvite(new KandySMSMessage("+8613900000000", "join"), r)));
        assertEquals("{\"type\":\"invite\",\"from\":\"user@chat.test\",\"destination\":\"+8613900000000\",\"text\":\"join\"}",
                mGateway.server.kandy.outbox.get(0).toString());
        // An empty destination is refused by the server with status 400.
        assertEquals("400 destination missing", Gateway.request(r -> mChat.sendSMS(new KandySMSMessage("", "hi"), r)));
        KandyRecord agent = new KandyRecord("agent@chat.test");
        assertEquals("ok", Gateway.request(r -> mChat.sendUserTypingIndication(KandyTypingIndicationItem.ACTIVE, agent, r)));
        ArrayList<UUID> ids = new ArrayList<UUID>();
        // The id comes from a message just delivered to the user.
        ids.add(agentSends(new JSONObject().put("text", "x")).getUUID());
        assertEquals("ok", Gateway.request(r -> mChat.markMessagesAsRead(ids, r)));
    }

    @Test
    public void mediaDownloadedWithProgressAndCancelled() throws Exception {
        // Eight raw bytes sent base64-encoded as the media content; getMediaSize reports the
        // decoded length, 8.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        IKandyMessage message = agentSends(new JSONObject().put("text", "photo").put("media", new JSONObject()
                .put("name", "scene.png").put("mime_type", "image/png").put("content", Base64.getEncoder().encodeToString(png))));
        IKandyFileItem item = (IKandyFileItem) message.getMediaItem();
        assertEquals(png.length, item.getMediaSize());

        // A Result is passed directly rather than through request so its progress reports can be
        // read: exactly 0 then 100.
        Gateway.Result download = new Gateway.Result();
        mChat.downloadMedia(message, download);
        assertEquals("ok", download.await());
        assertEquals("[0, 100]", download.progress.toString());
        // The file is saved under the chat settings' download folder by the media's name, and the
        // item's local URI points at it.
        File file = new File(mChat.getSettings().getDownloadMediaPath(), "scene.png");
        assertEquals(file.getPath(), item.getLocalDataUri().getPath());
        assertArrayEquals(png, Files.readAllBytes(file.toPath()));

        Gateway.Result cancelled = new Gateway.Result();
        // A second download is started and cancelled at once; its result reports
        // KandyRequest.CANCELED with the text "Transfer canceled".
        mChat.downloadMedia(message, cancelled);
        assertEquals("ok", Gateway.request(r -> mChat.cancelMediaTransfer(message, r)));
        assertEquals(KandyRequest.CANCELED + " Transfer canceled", cancelled.await());
        // Cancelling again with nothing in progress fails with 409.
        assertEquals("409 No transfer in progress", Gateway.request(r -> mChat.cancelMediaTransfer(message, r)));
    }
}
