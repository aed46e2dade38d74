package org.cocos2dx.lua;

/**
 * Receives archive extraction progress and the final result.
 */
public interface IZipExtractorCallback
{
    /**
     * Extraction is complete when progress equals max.
     */
    void onProgress(int max, int progress);
    void onFinish(Boolean success);
}
