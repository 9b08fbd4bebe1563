package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ open SDK's UiError: why a share failed. The stand-in shares never
 * fail.
 */
public class UiError {
}
