package com.ixroto.kandy.api.services.chats;

/**
 * An image file carried by a message.
 */
public interface IKandyImageItem extends IKandyFileItem {
}
