/*
 * Records microphone audio to a file and plays audio files back, holding at most one MediaRecorder
 * and one MediaPlayer per instance. Recording uses AMR narrowband, mono. startRecord stops and
 * releases any playback or recording already running, then remembers the save path. stopRecord
 * ends the recording and opens a short-lived player on that remembered path only to measure the
 * clip. On API 23 and above, recording is skipped with an error log when RECORD_AUDIO is not
 * granted.
 */
package org.cocos2dx.lib;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import java.io.IOException;

public class Cocos2dxVoice {
    private static final String TAG = Cocos2dxVoice.class.getSimpleName();

    private final Context mContext;

    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private String mFilePath = "";

    public Cocos2dxVoice(final Context context) {
        mContext = context;
    }

    public void startRecord(final String savePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "no permission for RECORD_AUDIO");
                return;
            }
        }

        if (null != mPlayer) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        if (null != mRecorder) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }

        mFilePath = savePath;
        mRecorder = new MediaRecorder();
        try {
            // Setup runs inside the try, so if prepare throws an IOException the error is logged,
            // the recorder is released and nothing is recorded.
            mRecorder.setOutputFile(savePath);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e(TAG, "Cocos2dxVoice startRecord prepare() failed!" + e.getMessage());
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();
        Log.d("ACETEST", "### record start:  " + mFilePath + "   " + Cocos2dxHelper.getCocos2dxWritablePath());
    }

    /**
     * The result is in seconds: a getDuration of 3500 ms gives 3.5. An exception from stop is
     * printed and the recorder is still released and cleared. When mFilePath is empty or prepare
     * fails, the duration is read from a player that was never prepared.
     */
    public double stopRecord() {
        if (null != mRecorder) {
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }

        MediaPlayer player = new MediaPlayer();
        try{
            if (mFilePath.length() > 0) {
                player.setDataSource(mFilePath);
                player.prepare();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        double duration = player.getDuration() / 1000.0;

        Log.d("ACETEST", "### duration: " + duration + "  " + mFilePath);
        // The measuring player is local and released here, so it never touches mPlayer or an
        // ongoing playback.
        player.release();
        return duration;
    }

    /**
     * Any current playback is stopped and released first, so only one clip plays at a time. If the
     * file cannot be opened or prepared, the new player is released and mPlayer is left null.
     */
    public void playRecord(final String filePath) {
        if (null != mPlayer) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(filePath);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "Cocos2dxVoice playRecord failed!" + e.getMessage());
            mPlayer.release();
            mPlayer = null;
        }
    }
}
