package com.torvenix.sdk;

/**
 * CallbackListener 各 onXxxError 回调交给游戏的错误对象
 */
public class BMError {
}
