package org.cocos2dx.lua;

/**
 * Receives archive extraction progress and the final result.
 */
public interface IZipExtractorCallback
{
    /**
     * Extraction is complete when process equals max.
     */
    void onProgress(int max, int process);
    void onFinish(Boolean success);
}
