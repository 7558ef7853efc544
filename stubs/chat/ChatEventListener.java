// Stand-in for the support-chat SDK's events listener (see ChatSdk).
package chat;

import com.helpshift.HelpshiftAuthenticationFailureReason;

import java.util.Map;

public interface ChatEventListener {
    void onEvent(String eventName, Map<String, Object> event);

    void onAuthenticationFailed(HelpshiftAuthenticationFailureReason reason);
}
