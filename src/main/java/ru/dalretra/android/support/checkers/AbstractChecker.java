package ru.dalretra.android.support.checkers;

/**
 * Checks an object before it is saved; a failed check names the message to show, the field to
 * focus (if any) and whether it stops the save.
 */
public abstract class AbstractChecker<T> {
    public static class CheckFailed extends Exception {
        private final int messageId;
        private final Integer fieldId;
        private final boolean blocking;

        public CheckFailed(int messageId, Integer fieldId, boolean blocking) {
            this.messageId = messageId;
            this.fieldId = fieldId;
            this.blocking = blocking;
        }

        public int getMessageId() {
            return messageId;
        }

        public Integer getFieldId() {
            return fieldId;
        }

        public boolean isBlocking() {
            return blocking;
        }
    }

    public abstract void validate(T object) throws CheckFailed;
}
