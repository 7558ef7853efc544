package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in (see FirebaseDynamicLinks): a long link on the link domain that carries the deep link. */
public final class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public final Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private Uri longLink;
        private String domain;

        public final Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public final Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public final Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public final Builder setAndroidParameters(AndroidParameters parameters) {
            return this;
        }

        public final Builder setIosParameters(IosParameters parameters) {
            return this;
        }

        public final DynamicLink buildDynamicLink() {
            return new DynamicLink(new Uri.Builder().scheme("https").authority(domain)
                    .appendQueryParameter("link", String.valueOf(link)).build());
        }

        /** The deep link of the long link (or of the builder), as no shortener runs here. */
        public final Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            String deepLink = longLink != null ? longLink.getQueryParameter("link") : null;
            Uri shortLink = deepLink != null ? Uri.parse(deepLink) : link;
            return Tasks.forResult(() -> shortLink);
        }
    }

    public static final class AndroidParameters {
        public static final class Builder {
            public Builder(String packageName) {
            }

            public AndroidParameters build() {
                return new AndroidParameters();
            }
        }
    }

    public static final class IosParameters {
        public static final class Builder {
            public Builder(String bundleId) {
            }

            public Builder setAppStoreId(String appStoreId) {
                return this;
            }

            public IosParameters build() {
                return new IosParameters();
            }
        }
    }
}
