/*
 * Lists the table classes in two fixed arrays and maps a table name back to its class by scanning
 * the full list in order.
 */
package ru.dalretra.android.tableobjects;

public final class DiffStructure {
    public static final Class[] structure = {
        User.class,
        ForeignFormat.class,
        Merchant.class,
        Budget.class,
        Company.class,
        Account.class,
        Tag.class,
        Transaction.class,
        Phone.class,
        Reminder.class,
        ReminderMarker.class,
        Instrument.class,
        Challenge.class
    };
    public static final Class[] sent = {
        User.class,
        Merchant.class,
        Budget.class,
        Account.class,
        Tag.class,
        Transaction.class,
        Reminder.class,
        ReminderMarker.class,
        Challenge.class
    };
    /**
     * Returns the first class in structure whose ObjectTable.getTableName equals name, or null
     * when none matches. Every class in sent also appears in structure, so those classes are found
     * here as well.
     */
    public static Class<ObjectTable> getClassByName(String name) throws Exception {
        Class result = null;
        for (int i = 0; i < DiffStructure.structure.length; i++) {
            if (ObjectTable.getTableName(structure[i]).equals(name)) {
                result = structure[i];
                break;
            }
        }
        return result;
    }
}
