// Stand-in: the served Helpshift 4.9.1 lacks this type of the chat SDK's events API (see chat.ChatSdk).
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
    AUTH_TOKEN_NOT_PROVIDED,
    INVALID_AUTH_TOKEN
}
