/*
 * Gives the core layer one access point from which to obtain every backend data source. A lazily
 * created singleton implements DataSourceProvider, and each getter returns the singleton of the
 * matching implementation class. The provider holds no state besides its own instance. Repeated
 * calls return whatever those classes' getInstance methods return, so sharing and lifetime of each
 * data source are decided there.
 */
package com.ixroto.kandy.e.provider;

import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.backend.provider.impl.AccountDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.CallDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.ChatDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.ConferenceDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.ContactDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.FileDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.GroupDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.MessageDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.NotificationDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.PresenceDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.RegistrationDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.SessionDataSourceImpl;
import com.ixroto.kandy.backend.provider.impl.SettingsDataSourceImpl;
import com.ixroto.kandy.core.datasource.DataSourceProvider;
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
import com.ixroto.kandy.core.datasource.service.ServiceDataSourceImpl;
import com.ixroto.kandy.core.datasource.session.contract.SessionDataSource;
import com.ixroto.kandy.core.datasource.settings.contract.SettingsDataSource;

/**
 * The Class KandyProvider.
 */
public class KandyProvider implements DataSourceProvider {
    /**
     * Set on the first getInstance call and kept for the life of the process; nothing here resets
     * it.
     */
    private static KandyProvider  instance        = null;

    /**
     * Initialize a new Kandy Provider object.
     */
    private KandyProvider() {
        // Private so that getInstance is the only way to obtain a provider; the log line marks
        // when that first happens.
        KandyLog.d("KandyProvider", "initialize KandyProvider");
    }


    /**
     * Synchronized so that threads racing on the first call still end up with one shared instance.
     */
    public static synchronized KandyProvider getInstance() {
        if (instance == null) {
            instance = new KandyProvider();
        }

        return instance;
    }

    @Override
    public SessionDataSource getSessionProvider() {
        // Every getter in this class delegates to a static getInstance without caching the result,
        // so a data source's identity is whatever its implementation class returns on each call.
        return SessionDataSourceImpl.getInstance();
    }

    @Override
    public AccountDataSource getAccountProvider() {
        return AccountDataSourceImpl.getInstance();
    }

    @Override
    public CallDataSource getCallProvider() {
        // No getter takes arguments or checks state, so callers may fetch any data source in any
        // order, before or after the others.
        return CallDataSourceImpl.getInstance();
    }

    @Override
    public ChatDataSource getChatProvider() {
        return ChatDataSourceImpl.getInstance();
    }

    @Override
    public PresenceDataSource getPresenceProvider() {
        return PresenceDataSourceImpl.getInstance();
    }

    @Override
    public ContactDataSource getContactProvider() {
        return ContactDataSourceImpl.getInstance();
    }

    @Override
    public GroupDataSource getGroupProvider() {
        return GroupDataSourceImpl.getInstance();
    }

    @Override
    public FileDataSource getFileProvider() {
        // Files, conferences, notifications and settings follow the same direct delegation as the
        // getters above.
        return FileDataSourceImpl.getInstance();
    }

    @Override
    public ConferenceDataSource getConferenceProvider() {
        return ConferenceDataSourceImpl.getInstance();
    }

    @Override
    public NotificationDataSource getNotificationProvider() {
        return NotificationDataSourceImpl.getInstance();
    }

    @Override
    public SettingsDataSource getSettingsProvider() {
        return SettingsDataSourceImpl.getInstance();
    }

    @Override
    public MessageDataSource getMessageProvider() {
        return MessageDataSourceImpl.getInstance();
    }

    @Override
    public ServiceDataSource getServiceProvider() {
        // Unlike the other data sources, this implementation is imported from the core datasource
        // package rather than the backend provider package.
        return ServiceDataSourceImpl.getInstance();
    }

    @Override
    public RegistrationDataSource getRegistrationProvider() {
        // The last getter follows the same pattern; adding a data source to the contract needs
        // another delegating method like these.
        return RegistrationDataSourceImpl.getInstance();
    }

}
