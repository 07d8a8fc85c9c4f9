package com.ixroto.kandy.api.services.mpv;

import com.ixroto.kandy.api.services.common.KandyResponseListener;

import java.util.List;

/**
 * This interface represents the multi-party video conference service supported by the Kandy APIs
 */
public interface IKandyMultiPartyConferenceService {


    /**
     * Invite participant(s) to the specific room by username or by phone number via SMS or even by email
     *
     * @param conferenceId      - room identifier
     * @param invitees - invitees
     * @param listener  - the listener to receive the result
     *
     * @see KandyMultiPartyConferenceInvitees
     * @see KandyMultiPartyConferenceInviteListener
     */
    void invite(String conferenceId,
                KandyMultiPartyConferenceInvitees invitees,
                KandyMultiPartyConferenceInviteListener listener);

    /**
     * Change participant name
     *
     * @param conferenceId      - room identifier
     * @param participantId     - identifier of participant
     * @param participantName   - name of participant
     * @param listener          - the listener to receive the result
     */
    void updateParticipantName(String conferenceId,
                               String participantId,
                               String participantName,
                               KandyResponseListener listener);

    /**
     * Leave the particular room specified as conferenceId
     *
     * @param conferenceId  - room identifier
     * @param listener      - the listener to receive the result
     */
    void leave(String conferenceId, KandyResponseListener listener);

    /**
     * Join the particular room identified as conferenceId by pin code
     *
     * @param conferenceId  - room identifier
     * @param pin           - pin code
     * @param listener      - the listener to receive the result
     */
    void join(String conferenceId, String pin, KandyResponseListener listener);

    /**
     * Get the details of the particular room specified as conferenceId
     *
     * @param conferenceId  - room identifier
     * @param listener      - the listener to receive the result
     */
    void getRoomDetails(String conferenceId, KandyMultiPartyConferenceRoomDetailsListener listener);

    /**
     * Register new MPV notification listener.
     *
     * @param mpvNotificationdDelegate - the listener to be registered
     */
    void registerNotificationListener(IKandyMultiPartyConferenceNotificationListener mpvNotificationdDelegate);

    /**
     * Unregister MPV notification listener
     *
     * @param mpvNotificaitondDelegate - the listener to be unregistered
     */
    void unregisterNotificationListener(IKandyMultiPartyConferenceNotificationListener mpvNotificaitondDelegate);

    /**
     * Create conference room
     *
     * @param annotation - room  metadata
     * @param listener - the listener to receive the result
     */
    void createRoom(KandyMultiPartyConferenceAnnotation annotation, KandyMultiPartyConferenceCreateListener listener);

    /**
     * Destroy conference room
     *
     * @param conferenceId - room  identifier
     * @param listener - the listener to receive the result
     */
    void destroyRoom(String conferenceId, KandyResponseListener listener);

    /**
     * Create room and invite participants to appropriate room
     *
     * @param annotation        - room metadata
     * @param invitees          - invitees
     * @param listener          - the listener to receive the result
     *
     * @see KandyMultiPartyConferenceAnnotation
     * @see KandyMultiPartyConferenceInvitees
     * @see KandyMultiPartyConferenceCreateAndInviteListener
     */
    void createRoomAndInvite(KandyMultiPartyConferenceAnnotation annotation,
                             KandyMultiPartyConferenceInvitees invitees,
                             KandyMultiPartyConferenceCreateAndInviteListener listener);

    /**
     * Update participant actions
     *
     * @param conferenceId  - room identifier
     * @param params        - list of parameters to update appropriate user in the room
     * @param listener      - the listener to receive the result
     *
     * @see KandyMultiPartyConferenceUpdateParticipantActionsListener
     * @see KandyMultiPartyConferenceParticipantActionParmas
     */
    void updateParticipantActions(String conferenceId,
                                  List<KandyMultiPartyConferenceParticipantActionParmas> params,
                                  KandyMultiPartyConferenceUpdateParticipantActionsListener listener);

}
