// Stand-in for a type of the Helpshift SDK's events API (see com.helpshift.Core and chat.ChatSdk).
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
    AUTH_TOKEN_NOT_PROVIDED,
    INVALID_AUTH_TOKEN
}
