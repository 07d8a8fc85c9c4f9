/*
 * Creates one call service and one chat service with the object and never replaces them, so each
 * getter always returns the same instance. The chat service is exposed only through its
 * IKandyChatService interface.
 */
package com.ixroto.kandy.api.services;

import com.ixroto.kandy.api.services.calls.KandyCallService;
import com.ixroto.kandy.api.services.chats.IKandyChatService;
import com.ixroto.kandy.internal.services.chats.KandyChatService;

/**
 * The call and chat services of the logged-in user.
 */
public class KandyServices {

    private final KandyCallService mCallService = new KandyCallService();
    private final KandyChatService mChatService = new KandyChatService();

    public KandyCallService getCallService() {
        return mCallService;
    }

    public IKandyChatService getChatService() {
        return mChatService;
    }
}
