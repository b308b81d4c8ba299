package com.quarira.transkey;

/**
 * Told when input is refused for length: too short at completion, or past the maximum.
 */
public interface ITransKeyCallbackListener {
    void minTextSizeCallback();

    void maxTextSizeCallback();
}
