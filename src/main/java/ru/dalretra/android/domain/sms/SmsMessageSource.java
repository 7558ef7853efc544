/*
 * Declares three queries returning ForeignFormat lists for a given from value: unfiltered, limited
 * to listed addresses, or skipping listed ids.
 */
package ru.dalretra.android.domain.sms;

import java.util.List;

import ru.dalretra.android.tableobjects.ForeignFormat;

public interface SmsMessageSource {
    List<ForeignFormat> findMessages(String from);

    List<ForeignFormat> findMessagesByAddresses(String from, List<Long> addresses);

    List<ForeignFormat> findMessagesExcluding(String from, List<Long> excludedIds);
}
