package ru.dalretra.android.domain.sms;

import java.util.Date;
import java.util.Set;

import modifiers.ChangeModifier;

import ru.dalretra.android.tableobjects.SMS;

import reactive.AccountStream;

/**
 * Finds and parses transactions from SMS; getProcessedSmsIds returns the ids already handled on or
 * after minDate.
 */
public interface SmsTransactionFinder {
    Set<Long> getProcessedSmsIds(Date minDate);

    AccountStream findTransaction(Date smsMinDate, ChangeModifier modifier);

    AccountStream parseTransaction(SMS sms, ChangeModifier modifier, int messageCount);
}
