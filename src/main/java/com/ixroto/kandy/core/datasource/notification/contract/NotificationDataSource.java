package com.ixroto.kandy.core.datasource.notification.contract;

/**
 * The notification data source that KandyProvider hands out.
 */
public interface NotificationDataSource {
}
