/*
 * Switches the device audio into a voice-call setup and later puts it back. init records the
 * current mode, speakerphone flag and microphone-mute flag, takes transient voice-call focus,
 * enters communication mode, unmutes the microphone and routes sound by headset presence. close
 * writes the three recorded values back and abandons focus. The initialized flag makes a repeated
 * init or close a no-op, so the saved values are captured once per init/close pair.
 */
package com.calvevo.etmrts.manager;

import android.content.Context;
import android.media.AudioManager;

/**
 * 通话音频管理：通话模式、语音焦点、免提/听筒（插耳机时走耳机），close 时恢复原状态。
 */
public class EtmRTSAudioManager {
    private final Runnable onStateChangeListener;
    private final AudioManager audioManager;
    private boolean initialized = false;
    /**
     * Stays MODE_INVALID until init records the real mode; close cannot restore it earlier because
     * it returns when not initialized.
     */
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;

    public static EtmRTSAudioManager create(Context context, Runnable deviceStateChangeListener) {
        return new EtmRTSAudioManager(context, deviceStateChangeListener);
    }

    private EtmRTSAudioManager(Context context, Runnable deviceStateChangeListener) {
        onStateChangeListener = deviceStateChangeListener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void init() {
        if (initialized) {
            return;
        }
        // 保存原音频状态
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();

        // Focus is requested with a null listener, so focus changes are not reported back here;
        // close abandons focus with the same null listener.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        // 插着耳机走耳机，否则免提
        updateAudioDevice(audioManager.isWiredHeadsetOn());
        // Set only after every audio change above, so close restores state only after a full init.
        initialized = true;
    }

    public void close() {
        if (!initialized) {
            return;
        }
        // 恢复原音频状态
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(null);
        initialized = false;
    }

    private void updateAudioDevice(boolean hasWiredHeadset) {
        // Speaker is on exactly when no wired headset is reported; for example, with a headset
        // plugged in this calls setSpeakerphoneOn(false). The listener runs on every call, only if
        // one was given, even when the route did not change.
        audioManager.setSpeakerphoneOn(!hasWiredHeadset);
        if (onStateChangeListener != null) {
            onStateChangeListener.run();
        }
    }
}
