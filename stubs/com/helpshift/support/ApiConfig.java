// Stand-in for the Helpshift SDK's screen options (see Support): the options are taken and change nothing.
package com.helpshift.support;

public class ApiConfig {
    public static class Builder {
        public Builder setShowConversationResolutionQuestion(boolean show) {
            return this;
        }

        public Builder setConversationPrefillText(String text) {
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig();
        }
    }
}
