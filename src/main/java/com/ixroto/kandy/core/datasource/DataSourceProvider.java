/*
 * Gives the core one access point for its data sources, one getter per feature area. Each getter
 * returns only a contract interface, so callers in the core never depend on the concrete backend
 * singletons that implement them. An implementation chooses which instance each getter hands back,
 * so the core cannot tell whether it is shared or fresh.
 */
package com.ixroto.kandy.core.datasource;

import com.ixroto.kandy.core.datasource.account.contract.AccountDataSource;
import com.ixroto.kandy.core.datasource.call.contract.CallDataSource;
import com.ixroto.kandy.core.datasource.chat.contract.ChatDataSource;
import com.ixroto.kandy.core.datasource.conference.contract.ConferenceDataSource;
import com.ixroto.kandy.core.datasource.contact.contract.ContactDataSource;
import com.ixroto.kandy.core.datasource.file.contract.FileDataSource;
import com.ixroto.kandy.core.datasource.group.contract.GroupDataSource;
import com.ixroto.kandy.core.datasource.message.contract.MessageDataSource;
import com.ixroto.kandy.core.datasource.notification.contract.NotificationDataSource;
import com.ixroto.kandy.core.datasource.presence.contract.PresenceDataSource;
import com.ixroto.kandy.core.datasource.registration.contract.RegistrationDataSource;
import com.ixroto.kandy.core.datasource.service.ServiceDataSource;
import com.ixroto.kandy.core.datasource.session.contract.SessionDataSource;
import com.ixroto.kandy.core.datasource.settings.contract.SettingsDataSource;

/**
 * Hands out one data source per kind.
 */
public interface DataSourceProvider {

    SessionDataSource getSessionProvider();

    AccountDataSource getAccountProvider();

    CallDataSource getCallProvider();

    ChatDataSource getChatProvider();

    PresenceDataSource getPresenceProvider();

    ContactDataSource getContactProvider();

    GroupDataSource getGroupProvider();

    FileDataSource getFileProvider();

    ConferenceDataSource getConferenceProvider();

    NotificationDataSource getNotificationProvider();

    SettingsDataSource getSettingsProvider();

    MessageDataSource getMessageProvider();

    /**
     * Unlike the other contracts, ServiceDataSource lives directly in the service package, next to
     * its own singleton implementation, rather than in a contract subpackage.
     */
    ServiceDataSource getServiceProvider();

    RegistrationDataSource getRegistrationProvider();
}
