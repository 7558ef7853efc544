/*
 * Models an SMS that is built from a content-provider cursor, from raw PDUs, or from a stored
 * sms_table row, with helpers that judge whether it looks like a bank message. The cursor and PDU
 * constructors end in normalizeFields, which flattens line breaks in the text and lower-cases the
 * sender. A stored row holds id, sender, text, time_stamp, status, transaction, parsed and an
 * always-empty log, and status is used as a bit set through hasStatusFlag and addStatusFlag.
 */
package ru.dalretra.android.tableobjects;

import android.content.ContentValues;
import android.database.Cursor;
import android.telephony.SmsMessage;

import com.fasterxml.jackson.core.JsonGenerator;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.dalretra.android.DalreTra;
import ru.dalretra.android.domain.sms.SmsService;
import ru.dalretra.android.support.SessionCache;

public class SMS extends ObjectTable {
    /**
     * The constructor tests ADDRESS_COLUMNS by reference, so a caller must pass this very array;
     * an equal copy would take the full-column path.
     */
    public static final String[] FULL_COLUMNS = {"_id", "address", "date", "body"};
    public static final String[] ADDRESS_COLUMNS = {"address"};
    public String transactionId;
    /**
     * A bit set of flags, which starts with no bits set.
     */
    public Integer status = 0;
    public Integer parsed = 0;
    public String sender;
    public Long timeStamp;
    public String text;
    public SMS() {
    }

    public SMS(Cursor c, String[] projection) {
        if (projection == ADDRESS_COLUMNS) {
            sender = c.getString(0);
        } else {
            // Column 0 supplies both the string id and the numeric lid.
            id = c.getString(0);
            lid = c.getLong(0);
            sender = c.getString(1);
            // The date column is in milliseconds and is kept in seconds; for example, 1500999
            // becomes 1500.
            timeStamp = c.getLong(2) / 1000;
            text = c.getString(3);
        }
        normalizeFields();
    }

    /**
     * Joins a multipart message. The sender comes from the first part with an originating address,
     * and the timestamp comes from the first part. An exception while reading a part is reported,
     * and that part's body is dropped.
     */
    public SMS(Object[] messages) {
        text = null;
        for (Object pdu : messages) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
            String messageBody = null;
            try {
                if (sms.getOriginatingAddress() != null
                        && (sender == null || sender.length() == 0)) {
                    sender = sms.getOriginatingAddress();
                }
                if (timeStamp == null) {
                    timeStamp = sms.getTimestampMillis() / 1000;
                }
                messageBody = sms.getMessageBody();
            } catch (Exception e) {
                DalreTra.reportError(e);
            }
            // text stays null until the first non-null body, and null bodies are skipped rather
            // than appended.
            if (text == null) text = messageBody;
            else if (messageBody != null) text += messageBody;
        }
        normalizeFields();
    }

    /**
     * Same joining as the constructor above, but the PDUs are decoded with the given format, and
     * any exception propagates to the caller.
     */
    public SMS(byte[][] pdus, String format) {
        text = null;
        for (byte[] pdu : pdus) {
            SmsMessage sms = SmsMessage.createFromPdu(pdu, format);
            if (sms.getOriginatingAddress() != null
                    && (sender == null || sender.length() == 0)) {
                sender = sms.getOriginatingAddress();
            }
            if (timeStamp == null) {
                timeStamp = sms.getTimestampMillis() / 1000;
            }
            String messageBody = sms.getMessageBody();
            if (text == null) text = messageBody;
            else if (messageBody != null) text += messageBody;
        }
        normalizeFields();

    }

    /**
     * A run of line breaks becomes a single space, so "a\r\nb" becomes "a b". The sender is
     * trimmed and lower-cased, and a blank sender becomes null.
     */
    private void normalizeFields() {
        if (text != null) {
            text = text.replaceAll("(\\n|\\r)+", " ");
        }
        if (sender != null) {
            sender = sender.trim().toLowerCase();
            if (sender.length() == 0) sender = null;
        }
    }

    public static String getSQLTable() {
        return "sms_table";
    }

    @Override
    public void writeJson(JsonGenerator jsonGenerator) {
    }

    /**
     * A message whose text holds a digit, and so may carry an amount; the SMS list offers only
     * these.
     */
    public boolean isTransactionSMS() {
        // (?s) lets "." cross line breaks, which matters for text loaded by fromContentValues or
        // fromCursor, since that text is not normalized.
        return text != null && text.matches("(?s).*[0-9].*");
    }

    /**
     * The sender has stored formats (the formats ParseSmsService parses its messages with).
     */
    public static boolean isKnownSender(SMS sms) {
        List<ForeignFormat> formats = DalreTra.getAppComponent().getSmsRepository().findMessages(sms.sender);
        return formats != null && !formats.isEmpty();
    }

    /**
     * A message that may come from a bank: its text holds a digit and one of the words of the
     * stored formats (the keyword test of ParseSmsService.isParsableSms).
     */
    public static boolean isLikelyBankSms(SMS sms) {
        if (!sms.isTransactionSMS()) return false;
        Set<String> keywords = SessionCache.getSmsKeywords();
        // With no stored keywords, no message qualifies.
        if (keywords == null || keywords.isEmpty()) return false;
        // Words are runs of characters that are neither digits, whitespace nor the listed
        // punctuation. For example, "Debit 120.50 RUB card*1234" yields Debit, RUB and card, and
        // each word is lower-cased with the default locale before the lookup.
        Matcher words = Pattern.compile("[^\\d\\s\\*\\\\\\+\\[\\]\\-\\^:;,.!@#№%&?|~(){}<>_=/\"'`]+").matcher(sms.text);
        while (words.find()) {
            if (keywords.contains(words.group().toLowerCase(Locale.getDefault()))) return true;
        }
        return false;
    }

    /**
     * The code the message carries, as SmsService.extractCode reads it; null when there is none.
     */
    public static String getCardNumber(SMS sms) {
        return new SmsService().extractCode(sms);
    }

    /**
     * The companies of the sender's stored formats (SmsService hints the first one with the
     * message's code); null when the sender has none.
     */
    public static Long[] parseDigits(String sender) {
        // The returned array lists one company per stored format, in the order the repository
        // returns the formats.
        List<ForeignFormat> formats = DalreTra.getAppComponent().getSmsRepository().findMessages(sender);
        if (formats == null || formats.isEmpty()) return null;
        Long[] companies = new Long[formats.size()];
        for (int i = 0; i < companies.length; i++) companies[i] = formats.get(i).company;
        return companies;
    }

    public boolean hasStatusFlag(int flag) {
        // A null status is reset to 0 in place, so this check can modify the object.
        if (status == null) status = 0;
        // Every bit of flag must be set. For example, with status 5, flag 4 gives true, while flag
        // 6 gives false because bit 2 is missing.
        return ((status & flag) == flag);
    }

    public void addStatusFlag(int flag) {
        if (status == null) status = 0;
        // Adds the flag's bits and keeps the ones already set.
        status |= flag;
    }

    @Override
    public void fromContentValues(ContentValues values) {
        // The keys match those that toContentValues writes; "transaction" fills transactionId.
        id = ObjectTable.getValue(String.class, values, "id");
        sender = ObjectTable.getValue(String.class, values, "sender");
        text = ObjectTable.getValue(String.class, values, "text");
        timeStamp = ObjectTable.getValue(Long.class, values, "time_stamp");
        status = ObjectTable.getValue(Integer.class, values, "status");
        parsed = ObjectTable.getValue(Integer.class, values, "parsed");
        transactionId = ObjectTable.getValue(String.class, values, "transaction");
    }

    @Override
    public void fromCursor(Cursor cursor) {
        // Positional reads assume the row order id, sender, text, time_stamp, status, transaction,
        // parsed; this is why parsed comes from index 6 and the transaction from index 5.
        id = ObjectTable.readCursorValue(String.class, cursor, 0);
        sender = ObjectTable.readCursorValue(String.class, cursor, 1);
        text = ObjectTable.readCursorValue(String.class, cursor, 2);
        timeStamp = ObjectTable.readCursorValue(Long.class, cursor, 3);
        status = ObjectTable.readCursorValue(Integer.class, cursor, 4);
        parsed = ObjectTable.readCursorValue(Integer.class, cursor, 6);
        transactionId = ObjectTable.readCursorValue(String.class, cursor, 5);
    }

    @Override
    public ContentValues toContentValues() {
        // The capacity is eight, one slot per key below, and "log" is always written as an empty
        // string.
        ContentValues values = new ContentValues(8);
        ObjectTable.putValue(values, "id", id);
        ObjectTable.putValue(values, "sender", sender);
        ObjectTable.putValue(values, "text", text);
        ObjectTable.putValue(values, "time_stamp", timeStamp);
        ObjectTable.putValue(values, "status", status);
        ObjectTable.putValue(values, "transaction", transactionId);
        ObjectTable.putValue(values, "parsed", parsed);
        ObjectTable.putValue(values, "log", "");
        return values;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
