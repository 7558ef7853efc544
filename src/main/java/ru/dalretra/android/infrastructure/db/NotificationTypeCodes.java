/*
 * Maps the Notification.Type banner constants to the integer codes 201–208 and back. The forward
 * map throws IllegalStateException for any type it does not list. The reverse lookup catches that
 * exception and skips such types, returning null when the code is null or matches nothing. For
 * example, getType(203) returns BANNER_ADD_TRANSACTIONS, and getType(999) returns null.
 */
package ru.dalretra.android.infrastructure.db;

import ru.dalretra.mobile.domain.model.entity.Notification;

/**
 * Коды типов оповещений
 */

public abstract class NotificationTypeCodes {
    public static final int getTypeCode(Notification.Type accountType) {
        return mapTypeToCode(accountType);
    }

    /**
     * The banner type stored under the code, or null for a code that no type has.
     */
    public static Notification.Type getType(Integer code) {
        for (Notification.Type type : Notification.Type.values()) {
            try {
                // The null check comes first because comparing with the int result unboxes code.
                if (code != null && mapTypeToCode(type) == code) return type;
            } catch (IllegalStateException ignored) {
            }
        }
        return null;
    }

    private static final int mapTypeToCode(Notification.Type type) {
        switch (type) {
            case BANNER_CONNECT_BANK:
                return 201;
            case BANNER_ADD_ACCOUNTS:
                return 202;
            case BANNER_ADD_TRANSACTIONS:
                return 203;
            case BANNER_PUSH_NOTIFICATIONS:
                return 204;
            case BANNER_BLACK_FRIDAY:
                return 205;
            case BANNER_NEW_YEAR:
                return 206;
            case BANNER_SUPPORTING_SALE_YEAR:
                return 207;
            case BANNER_SUPPORTING_SALE_LIFETIME:
                return 208;
            default:
                throw new IllegalStateException("unexpected account type " + type);
        }
    }
}
