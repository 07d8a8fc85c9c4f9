/*
 * Sends chats, SMS, invites, typing states and receipt marks to the gateway through KandyRequest,
 * and hands incoming chats to registered listeners. Chats arrive two ways: a MessageReceiver
 * subscribed in the constructor rebuilds each chat notification into server-form JSON, and
 * pullEvents fetches waiting events. Both paths go through notifyListeners, which parses and fans
 * out. Media downloads share each file item's TransferProgress with cancelMediaTransfer: cancel
 * only sets a flag, and the download callback checks it once the response arrives. Settings are
 * created lazily and supply the path builder for downloaded files.
 */
package com.ixroto.kandy.internal.services.chats;

import android.net.Uri;
import android.util.Base64;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.api.services.chats.IKandyEvent;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.chats.KandyChatSettings;
import com.ixroto.kandy.api.services.chats.KandySMSMessage;
import com.ixroto.kandy.api.services.chats.KandyThumbnailSize;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.internal.rest.KandyRequest;
import com.ixroto.kandy.internal.services.chats.media.KandyFileItem;
import com.ixroto.kandy.internal.services.chats.media.TransferProgress;
import com.ixroto.mobile.MessageReceiver;
import com.ixroto.mobile.NotificationData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The chat service: chats go to the gateway, which relays them; the chats sent to this user come
 * over the notification channel's "chat" domain (or from pullEvents) to the registered listeners.
 */
public class KandyChatService implements IKandyChatService {

    private static final String TAG = "KandyChatService";
    /**
     * The fields copied from a notification into the rebuilt chat JSON, under the server's key
     * names; a key not listed here never reaches KandyChatMessage.fromJson.
     */
    private static final String[] MESSAGE_KEYS = {"uuid", "timestamp", "sender", "recipient", "text", "data_type", "data", "media"};
    /**
     * LinkedHashSet keeps listeners in registration order and ignores a second registration of the
     * same listener.
     */
    private final Set<KandyChatServiceNotificationListener> mListeners = new LinkedHashSet<KandyChatServiceNotificationListener>();
    private KandyChatSettings mSettings;

    public KandyChatService() {
        // The receiver is subscribed for the service's lifetime; nothing in this class
        // unsubscribes it.
        new MessageReceiver("chat") {
            @Override
            public void handleNotification(NotificationData data) {
                // Notifications in the "chat" domain whose eventType is anything other than "chat"
                // are dropped.
                if (!"chat".equals(data.getDataString("eventType"))) {
                    return;
                }
                JSONObject json = new JSONObject();
                try {
                    // Absent keys come back null, and JSONObject.put with a null value removes the
                    // key, so missing fields stay missing; nested values such as media arrive as
                    // JSON text.
                    for (String key : MESSAGE_KEYS) {
                        json.put(key, data.getDataString(key));
                    }
                } catch (JSONException e) {
                    KandyLog.e(TAG, "handleNotification: " + e.getMessage());
                    return;
                }
                notifyListeners(json);
            }
        }.subscribe();
    }

    /**
     * Gives a chat in the server's form to the listeners.
     */
    private void notifyListeners(JSONObject json) {
        KandyChatMessage message;
        try {
            // A chat that fails to parse is logged and skipped, so one bad event in pullEvents
            // does not stop the rest.
            message = KandyChatMessage.fromJson(json);
        } catch (Exception e) {
            KandyLog.e(TAG, "deliver: bad chat " + json + ": " + e.getMessage());
            return;
        }
        // Iterates a copy so a listener may register or unregister during its callback without a
        // ConcurrentModificationException; every chat is reported with KandyRecordType.CONTACT.
        for (KandyChatServiceNotificationListener listener : new ArrayList<KandyChatServiceNotificationListener>(mListeners)) {
            listener.onChatReceived(message, KandyRecordType.CONTACT);
        }
    }

    @Override
    public void registerNotificationListener(KandyChatServiceNotificationListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterNotificationListener(KandyChatServiceNotificationListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void sendChat(KandyChatMessage message, KandyResponseListener listener) {
        KandyRequest.send("POST", "chat", message.toJson(), listener);
    }

    /**
     * Fetches the chats that wait for this user; each goes to the listeners.
     */
    @Override
    public void pullEvents(final KandyResponseListener listener) {
        KandyRequest.send("GET", "chat/events", null, new KandyRequest.Callback() {
            @Override
            public void onRequestSucceeded(JSONObject body) {
                JSONArray events = body.optJSONArray("events");
                // A body without an "events" array delivers nothing but still reports success.
                for (int i = 0; events != null && i < events.length(); i++) {
                    notifyListeners(events.optJSONObject(i));
                }
                // Success is reported only after every event has been handed to the listeners,
                // because delivery is synchronous.
                listener.onRequestSucceded();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                listener.onRequestFailed(code, err);
            }
        });
    }

    private void sendIds(String route, List<UUID> ids, KandyResponseListener listener) {
        JSONArray array = new JSONArray();
        for (UUID id : ids) {
            array.put(id.toString());
        }
        // The ids go as their string forms in one array under the key "uuids"; an empty list still
        // sends a request.
        KandyRequest.send("POST", route, KandyRequest.json("uuids", array), listener);
    }

    @Override
    public void markAsReceived(IKandyEvent event, KandyResponseListener listener) {
        // The single-event overload uses the same route and body shape as the list overload.
        sendIds("chat/received", Arrays.asList(event.getUUID()), listener);
    }

    @Override
    public void markAsReceived(ArrayList<IKandyEvent> events, KandyResponseListener listener) {
        List<UUID> ids = new ArrayList<UUID>();
        for (IKandyEvent event : events) {
            ids.add(event.getUUID());
        }
        sendIds("chat/received", ids, listener);
    }

    @Override
    public void markMessagesAsRead(ArrayList<UUID> messageIDList, KandyResponseListener listener) {
        sendIds("chat/read", messageIDList, listener);
    }

    @Override
    public void sendSMS(KandySMSMessage message, KandyResponseListener listener) {
        KandyRequest.send("POST", "chat/sms", KandyRequest.json("destination", message.getDestination(),
                "text", message.getMessageText()), listener);
    }

    @Override
    public void sendInvite(KandySMSMessage message, KandyResponseListener listener) {
        KandyRequest.send("POST", "chat/invite", KandyRequest.json("destination", message.getDestination(),
                "text", message.getMessageText()), listener);
    }

    @Override
    public void sendUserTypingIndication(KandyTypingIndicationItem indication, KandyRecord user, KandyResponseListener listener) {
        // The typing state is sent as the indication's toString text, addressed to the user's uri.
        KandyRequest.send("POST", "chat/typing", KandyRequest.json("recipient", user.getUri(), "state", indication.toString()),
                listener);
    }

    @Override
    public synchronized KandyChatSettings getSettings() {
        // Lazy creation under the method's lock, so concurrent first callers all get the same
        // settings object.
        if (mSettings == null) {
            mSettings = new KandyChatSettings();
        }
        return mSettings;
    }

    @Override
    public void downloadMedia(IKandyMessage event, KandyResponseProgressListener listener) {
        // Both download methods share download(): a null size fetches the full media, and any size
        // fetches that thumbnail.
        download(event, null, listener);
    }

    @Override
    public void downloadMediaThumbnail(IKandyMessage event, KandyThumbnailSize size, KandyResponseProgressListener listener) {
        download(event, size, listener);
    }

    /**
     * Stops the transfer of the message's media; it then ends with onRequestFailed.
     */
    @Override
    public void cancelMediaTransfer(IKandyMessage event, KandyResponseCancelListener listener) {
        // A message without a KandyFileItem gets 404, the same answer download gives.
        if (!(event.getMediaItem() instanceof KandyFileItem)) {
            listener.onRequestFailed(HttpURLConnection.HTTP_NOT_FOUND, "No media in message");
            return;
        }
        TransferProgress progress = ((KandyFileItem) event.getMediaItem()).getTransferProgress();
        // Only an in-progress transfer can be cancelled; a completed, failed or already cancelled
        // one gets 409.
        if (progress.getState() != IKandyTransferProgress.State.IN_PROGRESS) {
            listener.onRequestFailed(HttpURLConnection.HTTP_CONFLICT, "No transfer in progress");
            return;
        }
        progress.cancel();
        // Success here means only that the flag is set; the transfer itself ends later in the
        // download callback, which calls onRequestFailed with KandyRequest.CANCELED.
        listener.onRequestSucceded();
    }

    /**
     * Fetches the message's media (or its thumbnail of the given size) from the gateway, then
     * writes it to the file the settings' path builder names, unless the transfer was cancelled.
     */
    private void download(final IKandyMessage event, final KandyThumbnailSize size, final KandyResponseProgressListener listener) {
        if (!(event.getMediaItem() instanceof KandyFileItem)) {
            listener.onRequestFailed(HttpURLConnection.HTTP_NOT_FOUND, "No media in message");
            return;
        }
        final KandyFileItem item = (KandyFileItem) event.getMediaItem();
        final TransferProgress progress = item.getTransferProgress();
        // reset clears a cancel flag left by an earlier transfer of the same item, so a new
        // download is not discarded at once; the listener then sees the 0 percent state first.
        progress.reset();
        listener.onProgressUpdate(progress);
        // The item's server uuid selects the file; a thumbnail size adds a second query parameter.
        KandyRequest.send("GET", "chat/media" + KandyRequest.param("uuid", item.getServerUUID().toString())
                + (size == null ? "" : KandyRequest.param("thumbnail", size.toString())), null, new KandyRequest.Callback() {
            @Override
            public void onRequestSucceeded(JSONObject body) {
                // Cancellation is only noticed after the whole response has arrived: the body is
                // dropped, nothing is written and the state becomes CANCELED.
                if (progress.isCancelled()) {
                    progress.update(IKandyTransferProgress.State.CANCELED, 0);
                    listener.onRequestFailed(KandyRequest.CANCELED, "Transfer canceled");
                    return;
                }
                File file = getSettings().getDownloadMediaPathBuilder().getDownloadFile(event);
                // A thumbnail gets the size's text appended, so photo.jpg becomes photo.jpg, a dot
                // and the size, and never overwrites the full file.
                File target = size == null ? file : new File(file.getPath() + "." + size);
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // The media comes base64-encoded in the "content" field; a missing field
                        // throws JSONException.
                        out.write(Base64.decode(body.getString("content"), Base64.DEFAULT));
                    } finally {
                        out.close();
                    }
                } catch (IOException | JSONException e) {
                    // Calls this callback's own onRequestFailed, so a write or parse error also
                    // marks the progress FAILED before the listener hears of it.
                    onRequestFailed(KandyRequest.BAD_RESPONSE, e.getMessage());
                    return;
                }
                // Only the uri matching what was fetched is set; the other uri keeps its earlier
                // value.
                if (size == null) {
                    item.setLocalDataUri(Uri.fromFile(target));
                } else {
                    item.setLocalThumbnailUri(Uri.fromFile(target));
                }
                // Progress goes straight from 0 to 100; no intermediate updates are sent.
                progress.update(IKandyTransferProgress.State.COMPLETED, 100);
                listener.onProgressUpdate(progress);
                listener.onRequestSucceded();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                // Any request failure leaves the progress FAILED at 0, which cancelMediaTransfer
                // then refuses with 409.
                progress.update(IKandyTransferProgress.State.FAILED, 0);
                listener.onRequestFailed(code, err);
            }
        });
    }
}
