// Stand-in for the support-chat SDK's events API (Helpshift, see com.helpshift.Core; 4.9.1 has no such API).
// No chat service runs here: a count request reports no unread messages, and pushes from the
// chat service have nothing to reach.
package chat;

import java.util.Collections;
import java.util.Map;

public final class ChatSdk {
    private static ChatEventListener listener;

    private ChatSdk() {
    }

    public static void setEventsListener(ChatEventListener eventsListener) {
        listener = eventsListener;
    }

    /** Answers through the listener, with the event the SDK sends for the unread count. */
    public static void requestUnreadMessageCount(boolean fromCache) {
        if (listener != null) {
            listener.onEvent("receivedUnreadMessageCount", Collections.singletonMap("count", 0));
        }
    }

    public static void handlePush(Map<String, String> data) {
    }
}
