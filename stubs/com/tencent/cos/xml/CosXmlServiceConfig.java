/*
 * Object storage SDK replacement (stands in for the COS Android SDK): does the upload locally, with no network.
 */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String region;
    private final boolean https;

    private CosXmlServiceConfig(Builder builder) {
        region = builder.region;
        https = builder.https;
    }

    /**
     * The address an object gets in a bucket of this region.
     */
    public String getAccessUrl(String bucket, String cosPath) {
        return (https ? "https" : "http") + "://" + bucket + ".cos." + region + ".myqcloud.com" + cosPath;
    }

    public static class Builder {
        private String region;
        private boolean https;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder isHttps(boolean https) {
            this.https = https;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
