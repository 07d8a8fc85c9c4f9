/*
 * Chooses the file a message's downloaded media is written to.
 */
package com.ixroto.kandy.api.services.chats;

import java.io.File;

/**
 * Names the file that a message's downloaded media is written to.
 */
public interface IKandyChatDownloadPathBuilder {

    File getDownloadFile(IKandyMessage message);
}
