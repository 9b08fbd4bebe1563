package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek InitListener (told when an engine is ready); the app passes none.
 */
public interface InitListener {
}
