/*
 * Drives one WebRTC peer connection per call from a process-wide singleton whose public methods
 * post their work to a private LooperExecutor thread, so those steps run in submission order. The
 * expected order is createPeerConnectionFactory, then createPeerConnection with the signaling
 * parameters, then createOffer for the initiator, or setRemoteDescription followed by
 * createAnswer. SDPObserver then sets the local description and reports it through
 * PeerConnectionEvents, and it drains remote candidates that were queued until both descriptions
 * exist. Observer callbacks are not posted to the executor. Errors latch in isError, after which
 * most operations do nothing. close disposes all native objects and reports closure.
 */
package com.calvevo.etmrts.manager;

import android.content.Context;
import android.util.Log;

import com.calvevo.etmrts.util.LooperExecutor;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 对等连接（单例）：工厂、本地音视频轨道、offer/answer、ICE、统计。所有操作在自己的线程上执行。
 */
public class PeerConnectionClient {
    private static final String TAG = "PeerConnectionClient";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    /**
     * Requested video size is capped at 1280x720 in createMediaConstraints; 640x480 at 30 fps
     * replaces zero values.
     */
    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;
    private static final int DEFAULT_VIDEO_WIDTH = 640;
    private static final int DEFAULT_VIDEO_HEIGHT = 480;
    private static final int DEFAULT_VIDEO_FPS = 30;

    /**
     * Built at class load, which also starts the executor thread; the singleton is never torn
     * down, so each new call reuses it and createPeerConnectionFactory resets its per-call state.
     */
    private static final PeerConnectionClient instance = new PeerConnectionClient();
    private final LooperExecutor executor;
    /**
     * One observer of each kind serves every call; they read the current fields rather than
     * holding per-call state.
     */
    private final PCObserver pcObserver = new PCObserver();
    private final SDPObserver sdpObserver = new SDPObserver();

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private PeerConnectionParameters peerConnectionParameters;
    private PeerConnectionEvents events;
    private MediaConstraints sdpMediaConstraints;
    /**
     * Set from the signaling parameters, then overwritten by createOffer or createAnswer;
     * onSetSuccess branches on it.
     */
    private boolean isInitiator;
    private boolean videoCallEnabled;
    /**
     * Latched by reportError and cleared only by createPeerConnectionFactory.
     */
    private boolean isError;
    private VideoRenderer.Callbacks localRender;
    private VideoRenderer.Callbacks remoteRender;
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private MediaStream mediaStream;
    private VideoCapturer videoCapturer;
    /**
     * Keeps stopVideoSource and startVideoSource paired, so a repeated stop or start does nothing.
     */
    private boolean videoCapturerStopped;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private SessionDescription localSdp;
    /**
     * Null means remote candidates go straight to the connection; a list means they are buffered.
     * createPeerConnection creates the list and drainCandidates sets it back to null.
     */
    private List<IceCandidate> queuedRemoteCandidates;
    /**
     * A cancelled java.util.Timer cannot be scheduled again, so only createPeerConnectionFactory
     * replaces it; the true flag makes its thread a daemon.
     */
    private Timer statsTimer;

    /**
     * 对等连接参数；宽高、帧率、码率为 0、编码为 null 时取默认值。
     */
    public static class PeerConnectionParameters {
        /**
         * Only permits video: createPeerConnection also requires its isVideo argument.
         */
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoStartBitrate;
        public final String videoCodec;
        /**
         * Passed to initializeAndroidGlobals and, for video calls, decides whether the renderer
         * EGL context is handed to the factory.
         */
        public final boolean videoCodecHwAcceleration;
        /**
         * Passed to the Camera1Enumerator used to pick the camera.
         */
        public final boolean captureToTexture;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        /**
         * When false, the device is blacklisted for OpenSL ES before the factory is set up.
         */
        public final boolean useOpenSLES;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoStartBitrate,
                                        String videoCodec, boolean videoCodecHwAcceleration, boolean captureToTexture,
                                        int audioStartBitrate, String audioCodec, boolean noAudioProcessing,
                                        boolean aecDump, boolean useOpenSLES) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoStartBitrate = videoStartBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.captureToTexture = captureToTexture;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
        }
    }

    /**
     * 对等连接事件回调
     */
    public interface PeerConnectionEvents {
        /**
         * Fires with the local offer or answer once it has been set locally, so the caller can
         * forward it over signaling. Like every callback here, it runs on the executor or on a
         * library observer thread, never on a UI thread.
         */
        void onLocalDescription(final SessionDescription sdp);

        void onIceCandidate(final IceCandidate candidate);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(final StatsReport[] reports);

        /**
         * Fires at most once per factory creation, because reportError checks and sets isError.
         */
        void onPeerConnectionError(final String description);

        /**
         * Fires only when initializeAndroidGlobals succeeds; on failure onPeerConnectionError
         * fires instead and factory stays null.
         */
        void onPeerConnectionInit();
    }

    private PeerConnectionClient() {
        executor = new LooperExecutor();
        executor.requestStart();
    }

    public static PeerConnectionClient getInstance() {
        return instance;
    }

    public void createPeerConnectionFactory(final Context context, final PeerConnectionParameters peerConnectionParameters,
                                            final PeerConnectionEvents events) {
        // Resets per-call state so the singleton can serve a new call; it also makes a new stats
        // timer, since the previous one may have been cancelled.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionClient.this.peerConnectionParameters = peerConnectionParameters;
                PeerConnectionClient.this.events = events;
                videoCallEnabled = peerConnectionParameters.videoCallEnabled;
                factory = null;
                peerConnection = null;
                isError = false;
                queuedRemoteCandidates = null;
                localSdp = null;
                mediaStream = null;
                videoCapturer = null;
                videoCapturerStopped = false;
                localVideoTrack = null;
                remoteVideoTrack = null;
                statsTimer = new Timer(true);
                WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(!peerConnectionParameters.useOpenSLES);
                // The two true flags ask for audio and video setup, and hardware codec
                // acceleration follows the parameter. On failure factory stays null, so a later
                // createPeerConnection only logs and returns.
                if (!PeerConnectionFactory.initializeAndroidGlobals(context, true, true,
                        peerConnectionParameters.videoCodecHwAcceleration)) {
                    reportError("Failed to initializeAndroidGlobals");
                    return;
                }
                factory = new PeerConnectionFactory();
                Log.d(TAG, "Peer connection factory created.");
                events.onPeerConnectionInit();
            }
        });
    }

    public void createPeerConnection(final EglBase.Context renderEGLContext, final VideoRenderer.Callbacks localRender,
                                     final VideoRenderer.Callbacks remoteRender,
                                     final EtmRTSClient.SignalingParameters signalingParameters, final boolean isVideo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The renderers are stored even when creation stops below; createVideoTrack reads
                // localRender and onAddStream reads remoteRender.
                PeerConnectionClient.this.localRender = localRender;
                PeerConnectionClient.this.remoteRender = remoteRender;
                if (factory == null || isError) {
                    Log.e(TAG, "Peerconnection factory is not created");
                    return;
                }
                // Video needs both the global setting and this call's flag. For example,
                // parameters that allow video with isVideo false give an audio-only connection
                // whose constraints say OfferToReceiveVideo false.
                videoCallEnabled = peerConnectionParameters.videoCallEnabled && isVideo;
                createMediaConstraints();
                if (videoCallEnabled && peerConnectionParameters.videoCodecHwAcceleration) {
                    // The same EGL context is given for both the encoder and decoder side.
                    factory.setVideoHwAccelerationOptions(renderEGLContext, renderEGLContext);
                }
                isInitiator = signalingParameters.initiator;
                // A fresh list turns on candidate buffering until drainCandidates runs after both
                // descriptions are set.
                queuedRemoteCandidates = new ArrayList<IceCandidate>();
                PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(signalingParameters.iceServers);
                // The connection itself gets empty constraints; the offer and answer use
                // sdpMediaConstraints instead.
                peerConnection = factory.createPeerConnection(rtcConfig, new MediaConstraints(), pcObserver);

                mediaStream = factory.createLocalMediaStream("ARDAMS");
                if (videoCallEnabled) {
                    videoCapturer = createCameraCapturer(new Camera1Enumerator(peerConnectionParameters.captureToTexture));
                    // When no camera opens, the error is latched after the connection already
                    // exists; no audio track or stream is attached, and later offer or answer
                    // calls are skipped because of isError.
                    if (videoCapturer == null) {
                        reportError("Failed to open camera");
                        return;
                    }
                    mediaStream.addTrack(createVideoTrack(videoCapturer));
                }
                audioSource = factory.createAudioSource(createAudioConstraints());
                localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
                localAudioTrack.setEnabled(true);
                mediaStream.addTrack(localAudioTrack);
                // One local stream carries the optional video track and the audio track.
                peerConnection.addStream(mediaStream);
                Log.d(TAG, "Peer connection created.");
            }
        });
    }

    /**
     * Example: a request of 1920x1080 at 0 fps becomes 1280x720 at 30 fps. If either dimension is
     * zero, both reset to 640x480. The caps apply per dimension, so 1920x480 becomes 1280x480.
     */
    private void createMediaConstraints() {
        if (videoCallEnabled) {
            videoWidth = peerConnectionParameters.videoWidth;
            videoHeight = peerConnectionParameters.videoHeight;
            videoFps = peerConnectionParameters.videoFps;
            if (videoWidth == 0 || videoHeight == 0) {
                videoWidth = DEFAULT_VIDEO_WIDTH;
                videoHeight = DEFAULT_VIDEO_HEIGHT;
            }
            if (videoFps == 0) {
                videoFps = DEFAULT_VIDEO_FPS;
            }
            videoWidth = Math.min(videoWidth, HD_VIDEO_WIDTH);
            videoHeight = Math.min(videoHeight, HD_VIDEO_HEIGHT);
        }
        // The constraints always ask to receive audio, and ask to receive video only for video
        // calls.
        sdpMediaConstraints = new MediaConstraints();
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                String.valueOf(videoCallEnabled)));
    }

    /**
     * Returns empty constraints, so the audio source uses the library defaults.
     */
    private MediaConstraints createAudioConstraints() {
        return new MediaConstraints();
    }

    // 优先前置摄像头
    private VideoCapturer createCameraCapturer(Camera1Enumerator enumerator) {
        String[] deviceNames = enumerator.getDeviceNames();
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                return enumerator.createCapturer(deviceName, null);
            }
        }
        // This fallback takes the first device of any facing; with no devices both loops are
        // skipped and null signals failure to the caller.
        for (String deviceName : deviceNames) {
            return enumerator.createCapturer(deviceName, null);
        }
        return null;
    }

    /**
     * Capture starts at the size computed by createMediaConstraints, so that method must run
     * first; the local preview renderer is attached to the new track.
     */
    private VideoTrack createVideoTrack(VideoCapturer capturer) {
        videoSource = factory.createVideoSource(capturer);
        capturer.startCapture(videoWidth, videoHeight, videoFps);
        localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        localVideoTrack.setEnabled(true);
        localVideoTrack.addRenderer(new VideoRenderer(localRender));
        return localVideoTrack;
    }

    public void createOffer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !isError) {
                    Log.d(TAG, "PC Create OFFER");
                    // The flag is forced here so onSetSuccess takes the offerer branch whatever
                    // the signaling said.
                    isInitiator = true;
                    peerConnection.createOffer(sdpObserver, sdpMediaConstraints);
                }
            }
        });
    }

    public void createAnswer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && !isError) {
                    Log.d(TAG, "PC create ANSWER");
                    // The flag is forced here so onSetSuccess takes the answerer branch.
                    isInitiator = false;
                    peerConnection.createAnswer(sdpObserver, sdpMediaConstraints);
                }
            }
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Candidates that arrive before createPeerConnection or after an error are
                // dropped, not queued.
                if (peerConnection != null && !isError) {
                    // 远端描述设置之前先排队
                    if (queuedRemoteCandidates != null) {
                        queuedRemoteCandidates.add(candidate);
                    } else {
                        peerConnection.addIceCandidate(candidate);
                    }
                }
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null || isError) {
                    return;
                }
                Log.d(TAG, "Set remote SDP.");
                // The result comes back through sdpObserver.onSetSuccess. For an answerer that
                // step does nothing until the local answer also exists; for an initiator it drains
                // the queued candidates.
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    public void switchCamera() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only camera capturers can switch; the null handler means the outcome is not
                // reported.
                if (videoCallEnabled && videoCapturer instanceof CameraVideoCapturer && !isError) {
                    ((CameraVideoCapturer) videoCapturer).switchCamera(null);
                }
            }
        });
    }

    /**
     * Changes the live capture only; a later startVideoSource restarts at the size stored by
     * createMediaConstraints.
     */
    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCallEnabled && videoCapturer != null && !isError) {
                    videoCapturer.changeCaptureFormat(width, height, framerate);
                }
            }
        });
    }

    /**
     * periodMs is the Timer period and must be positive, because java.util.Timer rejects a period
     * of zero or less.
     */
    public void enableStatsEvents(final boolean enable, final int periodMs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                enableStatsEventsInternal(enable, periodMs);
            }
        });
    }

    private void enableStatsEventsInternal(boolean enable, int periodMs) {
        // Both enabling and disabling are skipped when no connection exists; close cancels the
        // timer in any case.
        if (peerConnection == null) {
            return;
        }
        if (enable) {
            // Each tick hops from the Timer thread onto the executor, so its check of
            // peerConnection is ordered with other work. With delay 0 the first report is
            // requested at once, and the report arrives on the thread the library uses for
            // onComplete.
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (peerConnection != null && !isError) {
                                peerConnection.getStats(new StatsObserver() {
                                    @Override
                                    public void onComplete(StatsReport[] reports) {
                                        events.onPeerConnectionStatsReady(reports);
                                    }
                                }, null);
                            }
                        }
                    });
                }
            }, 0, periodMs);
        } else {
            // Cancelling is permanent for this Timer; stats can only be enabled again after
            // createPeerConnectionFactory makes a new one.
            statsTimer.cancel();
        }
    }

    public void stopVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && !videoCapturerStopped) {
                    try {
                        // An interruption is rethrown unchecked on the executor thread, and the
                        // stopped flag is left unset.
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    videoCapturerStopped = true;
                }
            }
        });
    }

    public void startVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && videoCapturerStopped) {
                    // Restarts at the size last computed by createMediaConstraints.
                    videoCapturer.startCapture(videoWidth, videoHeight, videoFps);
                    videoCapturerStopped = false;
                }
            }
        });
    }

    public void close() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Disposal goes connection first, then audio source, then capturer (stopped before
                // it is disposed), then video source and stream, and the factory last, since every
                // other object was created from it.
                statsTimer.cancel();
                if (peerConnection != null) {
                    peerConnection.dispose();
                    peerConnection = null;
                }
                if (audioSource != null) {
                    audioSource.dispose();
                    audioSource = null;
                }
                if (videoCapturer != null) {
                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    videoCapturer.dispose();
                    videoCapturer = null;
                }
                if (videoSource != null) {
                    videoSource.dispose();
                    videoSource = null;
                }
                if (mediaStream != null) {
                    mediaStream.dispose();
                    mediaStream = null;
                }
                if (factory != null) {
                    factory.dispose();
                    factory = null;
                }
                localRender = null;
                remoteRender = null;
                Log.d(TAG, "Closing peer connection done.");
                // Runs after all disposal on the executor, so the listener sees the native objects
                // already released.
                events.onPeerConnectionClosed();
            }
        });
    }

    /**
     * Every error is logged, but only the first one is reported; isError then stays set until the
     * next createPeerConnectionFactory.
     */
    private void reportError(final String errorMessage) {
        Log.e(TAG, "Peerconnection error: " + errorMessage);
        if (!isError) {
            isError = true;
            events.onPeerConnectionError(errorMessage);
        }
    }

    /**
     * Runs once both descriptions are set; afterwards addRemoteIceCandidate passes candidates
     * straight through. A null list means nothing was queued or the list was already drained.
     */
    private void drainCandidates() {
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    // 连接事件
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Local candidates are handed to events unchanged so the caller can signal them.
            events.onIceCandidate(candidate);
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            Log.d(TAG, "IceConnectionState: " + newState);
            // Only CONNECTED, DISCONNECTED and FAILED are acted on; FAILED latches the error, and
            // the other states are only logged.
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
            } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected();
            } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                reportError("ICE connection failed.");
            }
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            if (peerConnection == null || isError) {
                return;
            }
            // A remote stream with more than one audio or video track is an error. A single video
            // track is rendered only when a remote renderer was given.
            if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                reportError("Weird-looking stream: " + stream);
                return;
            }
            if (stream.videoTracks.size() == 1 && remoteRender != null) {
                remoteVideoTrack = stream.videoTracks.get(0);
                remoteVideoTrack.setEnabled(true);
                remoteVideoTrack.addRenderer(new VideoRenderer(remoteRender));
            }
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            remoteVideoTrack = null;
        }
    }

    // SDP 创建、设置结果
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            // A second create success in one call is an error, because localSdp is cleared only by
            // createPeerConnectionFactory.
            if (localSdp != null) {
                reportError("Multiple SDP create.");
                return;
            }
            localSdp = origSdp;
            if (peerConnection != null && !isError) {
                Log.d(TAG, "Set local SDP from " + localSdp.type);
                // The same sdpObserver receives the set result, so onSetSuccess also runs for the
                // local description.
                peerConnection.setLocalDescription(sdpObserver, localSdp);
            }
        }

        @Override
        public void onSetSuccess() {
            if (peerConnection == null || isError) {
                return;
            }
            // This runs after each of the two set operations and tells them apart by which
            // description is present. Initiator: when the local offer is set with no remote yet,
            // send it; when the answer is set later, drain candidates. Answerer: when the remote
            // offer is set with no local yet, wait; when the local answer is set, send it and
            // drain.
            if (isInitiator) {
                // 先设本地 offer，收到 answer 后再设远端
                if (peerConnection.getRemoteDescription() == null) {
                    events.onLocalDescription(localSdp);
                } else {
                    drainCandidates();
                }
            } else {
                // 先设远端 offer，再设本地 answer
                if (peerConnection.getLocalDescription() != null) {
                    events.onLocalDescription(localSdp);
                    drainCandidates();
                }
            }
        }

        @Override
        public void onCreateFailure(final String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(final String error) {
            reportError("setSDP error: " + error);
        }
    }
}
