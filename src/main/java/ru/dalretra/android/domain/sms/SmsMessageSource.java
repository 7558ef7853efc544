package ru.dalretra.android.domain.sms;

import java.util.List;

/**
 * Read-only source of SMS messages; each query takes the same from argument plus an optional
 * filter.
 */
public interface SmsMessageSource {
    List<SmsMessage> findMessages(String from);

    List<SmsMessage> findMessagesByAddresses(String from, List<String> addresses);

    List<SmsMessage> findMessagesExcluding(String from, List<Long> excludedIds);
}
