package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek SynthesizerListener (told how speaking goes); the app passes none.
 */
public interface SynthesizerListener {
}
