package com.torvenix.sdk.storage;

/**
 * QpSdkPrefs 的旧名：saveValue 等写入同一个 SDK 共享偏好文件。
 */
public class PrefsStore extends QpSdkPrefs {
}
