/*
 * Declares lookups of SMS records: the ids already processed since a date, and Observable streams
 * that search or parse messages, each taking a caller-supplied SMS-to-Boolean function.
 */
package ru.dalretra.android.domain.sms;

import java.util.Date;
import java.util.Set;

import io.reactivex.Observable;
import kotlin.jvm.functions.Function1;

import ru.dalretra.android.tableobjects.SMS;


public interface SmsTransactionFinder {
    Set<Long> getProcessedSmsIds(Date minDate);

    Observable<SMS> findTransaction(Date smsMinDate, Function1<SMS, Boolean> modifier);

    Observable<SMS> parseTransaction(SMS sms, Function1<SMS, Boolean> modifier, int messageCount);
}
