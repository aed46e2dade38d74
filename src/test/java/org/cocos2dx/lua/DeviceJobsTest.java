/*
 * Drives the engine's voice recorder and SDKHelper's screenshot, expansion-download and endGame
 * jobs against a started AppActivity under Robolectric. It checks what reaches Android shadows,
 * files, broadcasts and the Lua bridge. Cocos2dxVoice's private recorder and player are read by
 * reflection through field, so these tests depend on those field names. A shadow that makes
 * MediaRecorder.prepare fail shows that a recording which cannot be prepared is dropped.
 */
package org.cocos2dx.lua;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.cocos2dx.lib.Cocos2dxVoice;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.util.DataSource;

/** Voice recording, screenshots, the expansion download and endGame. */
public class DeviceJobsTest extends StartedApp {
    /**
     * Looks only at fields declared on the owner's own class; an inherited field is not found and
     * getDeclaredField throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void voiceRecordsWithTheMicOnlyAndMeasuresFractionalSeconds() throws Exception {
        Cocos2dxVoice voice = new Cocos2dxVoice(activity);
        String path = new File(activity.getFilesDir(), "voice.amr").getPath();
        // RECORD_AUDIO is not yet granted, so no recorder is kept and mRecorder stays null.
        voice.startRecord(path);
        assertNull(field(voice, "mRecorder"));

        grant(RECORD_AUDIO);
        voice.startRecord(path);
        // With the permission, the recorder records from the microphone to the given path in AMR
        // narrowband format and encoding.
        ShadowMediaRecorder recorder = Shadow.extract((MediaRecorder) field(voice, "mRecorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(path, recorder.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());

        // The file's length is registered with the MediaPlayer shadow. A stopRecord result of 2.75
        // shows that 2750 ms is divided by 1000 without truncating to whole seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2750, 0));
        assertEquals(2.75, voice.stopRecord(), 0);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertNull(field(voice, "mRecorder"));

        voice.playRecord(path);
        MediaPlayer player = (MediaPlayer) field(voice, "mPlayer");
        assertTrue(player.isPlaying());
        // Starting a new recording during playback releases the player, which leaves it in END
        // with the field cleared.
        voice.startRecord(path);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(field(voice, "mPlayer"));

        // A source whose loading throws IOException leaves no player behind.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path + ".gone"), new IOException("no file"));
        voice.playRecord(path + ".gone");
        assertNull(field(voice, "mPlayer"));
    }

    /** A recorder that cannot be prepared, as when another app holds the microphone. */
    @Implements(MediaRecorder.class)
    public static class ShadowBusyMicrophone extends ShadowMediaRecorder {
        /**
         * MediaRecorder.prepare declares IOException, but this override cannot, so raise throws
         * the checked exception unchecked and the code under test still receives an IOException.
         */
        @Implementation
        @Override
        protected void prepare() {
            ShadowBusyMicrophone.<RuntimeException>raise(new IOException("microphone in use"));
        }

        /**
         * The cast to E is erased, so the checked exception escapes a method that, at the call
         * site, declares only RuntimeException.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Exception> void raise(Exception e) throws E {
            throw (E) e;
        }
    }

    /**
     * Even with the permission granted, the failed prepare means no recorder is kept.
     */
    @Test
    @Config(shadows = ShadowBusyMicrophone.class)
    public void recordingThatCannotBePreparedIsNotStarted() throws Exception {
        grant(RECORD_AUDIO);
        Cocos2dxVoice voice = new Cocos2dxVoice(activity);
        voice.startRecord(new File(activity.getFilesDir(), "voice.amr").getPath());
        assertNull(field(voice, "mRecorder"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotMovesIntoPicturesAndIsOfferedToTheGallery() throws Exception {
        File shot = new File(activity.getCacheDir(), "shot.png");
        // A real 40 by 30 PNG is written to the cache so that the moved file's bytes can be
        // compared with the original.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", shot);
        byte[] image = Files.readAllBytes(shot.toPath());
        // Expected result: the file moves to Pictures under the same name, the source is removed,
        // one media-scanner broadcast names the new file and one row is inserted through the
        // content resolver.
        SDKHelper.screenShotted(shot.getPath());

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertArrayEquals(image, Files.readAllBytes(new File(pictures, "shot.png").toPath()));
        assertFalse(shot.exists());
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(Uri.fromFile(new File(pictures, "shot.png")), broadcasts.get(0).getData());
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());

        // A second call with the source already gone sends no further broadcast.
        SDKHelper.screenShotted(shot.getPath());
        assertEquals(1, shadowOf(activity.getApplication()).getBroadcastIntents().size());
    }

    @Test
    public void expansionDownloadIsCompleteAtOnce() {
        // The download finishes at once: a single call to id 61 with code 0 and progress equal to
        // max, both 100.
        SDKHelper.starDownloadExpansionFile(61);
        String done = lua().get(0);
        assertTrue(done, done.startsWith("call 61 {") && done.contains("code=0.0,"));
        assertTrue(done, done.contains("progress=100.0,") && done.contains("max=100.0,"));
        // Callback id 0 produces no Lua call at all.
        SDKHelper.starDownloadExpansionFile(0);
        assertTrue(lua().isEmpty());
    }

    @Test
    public void endGameEndsTheProcess() {
        // exits turns System.exit into a SecurityException, so true means endGame asked to exit;
        // the process is also killed.
        assertTrue(exits(SDKHelper::endGame));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
