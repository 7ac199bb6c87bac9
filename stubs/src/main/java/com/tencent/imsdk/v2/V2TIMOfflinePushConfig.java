/*
 * Stand-in for the Tencent Cloud IM SDK: com.tencent.imsdk.v2.V2TIMOfflinePushConfig, a vendor
 * push token with the certificate id the IM console gives that vendor.
 */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushConfig {
    final long businessID;
    final String token;

    public V2TIMOfflinePushConfig(long businessID, String token) {
        this.businessID = businessID;
        this.token = token;
    }
}
