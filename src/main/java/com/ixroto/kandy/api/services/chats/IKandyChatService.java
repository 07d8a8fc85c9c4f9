package com.ixroto.kandy.api.services.chats;

import com.ixroto.kandy.api.services.calls.KandyRecord;
import com.ixroto.kandy.api.services.common.IKandyPullEvents;
import com.ixroto.kandy.api.services.common.KandyResponseCancelListener;
import com.ixroto.kandy.api.services.common.KandyResponseListener;
import com.ixroto.kandy.api.services.common.KandyResponseProgressListener;
import com.ixroto.kandy.api.services.events.KandyTypingIndicationItem;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Results of each operation arrive through the listener passed with it. Incoming notifications go
 * to listeners registered with registerNotificationListener.
 */
public interface IKandyChatService extends IKandyPullEvents {
	
	/**
	 * Cancels an ongoing media transfer. It can be an uploading of a file or a download of thumbnail or an attachment file.
	 * 
	 * @param event	Message containing the media object equivalent to the transfer
	 * @param listener	Callback for the cancel result
	 */
	void cancelMediaTransfer(IKandyMessage event, KandyResponseCancelListener listener);
	
	/**
	 * Downloads the media of the given message, reporting progress through the listener. The
	 * transfer can be stopped by passing the same message to cancelMediaTransfer.
	 */
	void downloadMedia(IKandyMessage event, KandyResponseProgressListener listener);
	
	/**
	 * Downloads the message's thumbnail in the requested size. Like downloadMedia, it can be
	 * stopped with cancelMediaTransfer.
	 */
	void downloadMediaThumbnail(IKandyMessage event, KandyThumbnailSize size, KandyResponseProgressListener listener);
	
	/**
	 * Return the current chat and media settings.
	 * 
	 * @return Chat settings
	 */
	KandyChatSettings getSettings();
	/**
	 * Mark an event as received.
	 * 
	 * @param event	Event to mark as received
	 * @param listener	Notification listener
	 */
	void markAsReceived(IKandyEvent event, KandyResponseListener listener);
	/**
	 * Mark a list of events as received.
	 * 
	 * @param events	List of marked events
	 * @param listener	Notification listener
	 */
	void markAsReceived(ArrayList<IKandyEvent> events, KandyResponseListener listener);
	
	/**
	 * Identifies messages by UUID, unlike markAsReceived, which takes the events themselves.
	 */
	void markMessagesAsRead(ArrayList<UUID> messageIDList, KandyResponseListener listener);
	/**
	 * This method will register the notification listener so subsequent notifications related to the
	 * events can be sent back to the received listener.
	 * 
	 * @param listener	The notification listener for an event.
	 */
	void registerNotificationListener(KandyChatServiceNotificationListener listener);
	
	/**
	 * Send a {@link KandyChatMessage} message i.e. send chat message with / without media, or with / without header metadata
	 * 
	 * @param message	Message to send.
	 * @param listener	Notification listener.
	 */
	void sendChat(KandyChatMessage message, KandyResponseListener listener);
	
	
	/**
	 * Takes the same KandySMSMessage type as sendSMS.
	 */
	void sendInvite(KandySMSMessage message, KandyResponseListener listener);
	
	/**
	 * Send an {@link KandySMSMessage} message i.e. send SMS message with / without header metadata
	 * 
	 * @param message	SMS message to send
	 * @param listener	Notification listener
	 */
	void sendSMS(KandySMSMessage message, KandyResponseListener listener);
	
	/**
	 * Send a typing indication to a remote user. The typing indication
	 * identify the user current status (typing(active)/not typing(idle))
	 * 
	 * @param indication	The current user status indication
	 * @param user	Any user to notify about the current user status.
	 * @param listener	The result callback.
	 */
	void sendUserTypingIndication(KandyTypingIndicationItem indication, KandyRecord user, KandyResponseListener listener);
	
	/**
	 * This method will unregister the notification listener so the unregistered listener
	 * won't receive notifications.
	 * 
	 * @param listener	The notification listener to unregister.
	 */
	void unregisterNotificationListener(KandyChatServiceNotificationListener listener);
}
