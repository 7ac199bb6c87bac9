/*
 * Stand-in for the Tencent Cloud IM SDK: com.tencent.imsdk.v2.V2TIMUserInfo, the sender of a
 * message. The app reads none of its fields.
 */
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
}
