/*
 * Bridges the chat service and the video screen. init registers a notification listener, and
 * incoming chat messages are flattened to one string and handed to the single
 * onChatReceiveListener. sendChatWithMessage addresses the callee of a given call and reports the
 * service's answer through OnChatRequestCallBack. destroy unregisters and drops the screen
 * listener, so nothing is delivered after it.
 */
package com.calroria.picctwo.system;

import android.content.Context;
import android.util.Log;

import com.calroria.library.base.BaseSystem;
import com.ixroto.kandy.api.Kandy;
import com.ixroto.kandy.api.services.calls.IKandyCall;
import com.ixroto.kandy.api.services.calls.KandyRecordType;
import com.ixroto.kandy.api.services.chats.IKandyMessage;
import com.ixroto.kandy.api.services.chats.IKandyTransferProgress;
import com.ixroto.kandy.api.services.chats.KandyChatMessage;
import com.ixroto.kandy.api.services.chats.KandyChatServiceNotificationListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;

import org.json.JSONObject;

/**
 * 与坐席之间的聊天：收到的控制消息（JSON 数据）交给界面，向坐席发控制消息。
 */
public class SystemChat extends BaseSystem {

    private static final String TAG = SystemChat.class.getSimpleName();
    /**
     * Single receiver, replaced by each setOnChatMsgReceiveListener call; while null, incoming
     * messages are only logged.
     */
    private onChatReceiveListener mChatListener;

    @Override
    public void init(Context context) {
        Kandy.getServices().getChatService().registerNotificationListener(mChatServiceListener);
    }

    @Override
    public void destroy() {
        Kandy.getServices().getChatService().unregisterNotificationListener(mChatServiceListener);
        mChatListener = null;
    }

    public void setOnChatMsgReceiveListener(onChatReceiveListener listener) {
        mChatListener = listener;
    }

    /**
     * 发给通话的对端（坐席）；isMedia 为附件消息预留，控制消息传 false。
     */
    public void sendChatWithMessage(IKandyCall agentCall, String text, String type, JSONObject data, boolean isMedia, final OnChatRequestCallBack callBack) {
        // Without a call there is no peer to address, so the failure is reported at once with code
        // -1 on the caller's thread.
        if (agentCall == null) {
            callBack.onFail(-1, "no agent call");
            return;
        }
        KandyChatMessage message = new KandyChatMessage(agentCall.getCallee(), text, type, data);
        Kandy.getServices().getChatService().sendChat(message, new KandyResponseListener() {
            @Override
            public void onRequestSucceded() {
                callBack.onSuccess();
            }

            @Override
            public void onRequestFailed(int code, String err) {
                callBack.onFail(code, err);
            }
        });
    }

    /**
     * Instance field initializer, so it exists before init registers it and is the same object
     * destroy unregisters.
     */
    private KandyChatServiceNotificationListener mChatServiceListener = new KandyChatServiceNotificationListener() {
        @Override
        public void onChatReceived(IKandyMessage message, KandyRecordType type) {
            if (!(message instanceof KandyChatMessage)) {
                return;
            }
            KandyChatMessage chat = (KandyChatMessage) message;
            // A JSON payload wins over the text. A message with data {"cmd":"x"} is passed on as
            // that JSON text, and the message text is used only when data is null.
            String msg = chat.getData() != null ? chat.getData().toString() : chat.getMessageText();
            Log.d(TAG, "onChatReceived: " + msg);
            if (mChatListener != null && msg != null) {
                mChatListener.onChatReceive(msg);
            }
        }
    };

    public interface onChatReceiveListener {
        void onChatReceive(String chatMsg);
    }

    public interface OnChatRequestCallBack {
        void onSuccess();

        void onFail(int errCode, String errMsg);

        void onProgressUpdate(IKandyTransferProgress progress);
    }
}
