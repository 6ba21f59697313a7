/*
 * Stand-in for the recording companion app's replay service (com.cydario.lecturerecordings/.ReplayAudioService,
 * action com.cydario.lecturerecordings.action.REPLAY_AUDIO, type audio/3gp). The app starts it without data to
 * stop the recording, or with the extra ATTENTION to draw the user's attention. It is not the companion and
 * plays nothing: a stop ends the stand-in recording of RecordAudioService and reports, as the companion does,
 * to the app's RecordingStatusReceiver that it no longer records (STATUS 0). Test code only;
 * RecordAudioService.register() installs it and RecordAudioService.deliver() runs it.
 */
package com.cydario.lecturerecordings;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

public class ReplayAudioService extends Service {

    public static final String ACTION = "com.cydario.lecturerecordings.action.REPLAY_AUDIO";
    public static final ComponentName COMPONENT = new ComponentName("com.cydario.lecturerecordings", ReplayAudioService.class.getName());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent.getData() == null && !intent.getBooleanExtra("ATTENTION", false) && RecordAudioService.recording != null) {
            RecordAudioService.recording = null;
            RecordAudioService.sendStatus(this, 0);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
