/*
 * Runs one WebRTC audio or video call and reports its progress to the host through CalvevoEvetns.
 * The constructor attaches both renderers to one shared EGL context. init looks up the room id
 * that EtmrtsService stored for the caller, creates the peer connection factory, and then
 * startCall joins the room over websocket signaling. When the room join is confirmed,
 * onConnectedToRoomInternal builds the peer connection and either sends an offer or answers one.
 * Local SDP and ICE candidates go back out through the signaling client. A channel close or an ICE
 * disconnect runs disconnect on the executor, and destory releases the renderers and the EGL
 * context.
 */
package com.calvevo.etmrts;

import android.content.Context;
import android.util.Log;

import com.calvevo.etmrts.manager.EtmRTSAudioManager;
import com.calvevo.etmrts.manager.EtmRTSClient;
import com.calvevo.etmrts.manager.PeerConnectionClient;
import com.calvevo.etmrts.service.EtmrtsService;
import com.calvevo.etmrts.util.LooperExecutor;
import com.calvevo.etmrts.websocket.WebSocketRTSClient;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

public class EtmRTS implements
        EtmRTSClient.SignalingEvents,
        PeerConnectionClient.PeerConnectionEvents {

    /**
     * Fixed signaling server address, paired with the looked-up room id in init for every room
     * connection.
     */
    private static final String URL = "https://rts.example:3889";
    /**
     * Created and started in init; onChannelClose and onIceDisconnected post their teardown to it,
     * and disconnect stops it.
     */
    private LooperExecutor executor;
    /**
     * Comes from PeerConnectionClient.getInstance in init and is set to null by disconnect; after
     * that, every method that checks it does nothing.
     */
    private PeerConnectionClient peerConnectionClient = null;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private SurfaceViewRenderer remoteRenderer;
    private SurfaceViewRenderer localRenderer;

    private EtmRTSClient.SignalingParameters signalingParameters;
    private EtmRTSClient appRtcClient = null;
    private EtmRTSAudioManager audioManager = null;
    /**
     * One EGL base is shared by both renderers and the peer connection. It is released only in
     * destory, so the instance cannot be reused after that.
     */
    private EglBase rootEglBase = EglBase.create();
    private EtmRTSClient.RoomConnectionParameters roomConnectionParameters;
    private boolean activityRunning;
    private Context context;
    private boolean isError;
    private boolean iceConnected;
    private boolean isVideo;
    /**
     * Called without null checks from startCall, disconnect, callConnected and the error handlers,
     * so it must be non-null.
     */
    private CalvevoEvetns events;

    public interface CalvevoEvetns{
        void onError(String description);
        void onDisconnect();
        void onInitSuccess();
        void onConnect();
    }

    /**
     * Either renderer may be null. Each non-null one is initialised on the shared EGL context and
     * set to aspect-fill; onIceConnected later switches the local one to aspect-fit.
     */
    public EtmRTS(SurfaceViewRenderer localRenderer,SurfaceViewRenderer remoteRenderer,CalvevoEvetns events) {
        if (localRenderer != null) {
            localRenderer.init(rootEglBase.getEglBaseContext(),null);
        }
        if(remoteRenderer != null){
            remoteRenderer.init(rootEglBase.getEglBaseContext(),null);
        }
        this.remoteRenderer = remoteRenderer;
        this.localRenderer = localRenderer;
        this.events =events;
        if (remoteRenderer != null) {
            remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }
        if (localRenderer != null) {
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }
    }

    /**
     * Must run once after construction and before any other call. The peer connection factory is
     * created before startCall, so onConnectedToRoomInternal finds it ready when the room join
     * succeeds.
     */
    public void init(Context context,boolean videoCallEnabled,int videoWidth, int videoHeight, int videoFps,
                     int videoStartBitrate, String videoCodec, boolean videoCodecHwAcceleration, int audioStartBitrate,
                     String audioCodec, boolean useOpenSLES,boolean isVideo,String caller){
        executor = new LooperExecutor();
        this.context =context;
        this.isVideo = isVideo;

        // The room id is keyed by caller. For example, after EtmrtsService.call("b", "a") stored
        // a→room, init with caller "a" gets room; with no entry, roomid is null.
        String roomid = EtmrtsService.getRoomList().get(caller);
        Log.e("Etmrts",roomid+" : "+EtmrtsService.getRoomList().size());

        peerConnectionParameters =  new PeerConnectionClient.PeerConnectionParameters(
                videoCallEnabled, false, false, videoWidth,
                videoHeight, videoFps, videoStartBitrate, videoCodec,
                videoCodecHwAcceleration, false, audioStartBitrate,
                audioCodec, false, false, useOpenSLES);
        // The signaling client gets its own LooperExecutor, separate from the executor field used
        // for teardown.
        appRtcClient = new WebSocketRTSClient(this, new LooperExecutor());
        roomConnectionParameters = new EtmRTSClient.RoomConnectionParameters(URL, roomid, false);

        // Clears every stored room, not only this caller's, so a second init needs a fresh entry
        // from EtmrtsService.
        EtmrtsService.getRoomList().clear();
        peerConnectionClient = PeerConnectionClient.getInstance();
        peerConnectionClient.createPeerConnectionFactory(context, peerConnectionParameters,this);
        // The executor must be running before the signaling or ICE callbacks post disconnect to
        // it.
        executor.requestStart();
        startCall();

    }

    /**
     * Does nothing when no peer connection exists, for example after disconnect.
     */
    public void CameraSwitch(){
        if(peerConnectionClient != null){
            peerConnectionClient.switchCamera();
        }
    }

    public void CapterFormatChange(int width,int height,int framerate){
        if(peerConnectionClient!= null){
            peerConnectionClient.changeCaptureFormat(width, height, framerate);
        }
    }

    /**
     * Returns early only when init has not created the signaling client. onInitSuccess is raised
     * here once the room join has been sent, before it is confirmed, and is raised again from
     * onPeerConnectionInit.
     */
    private void startCall() {
        if (appRtcClient == null) {
            return;
        }
        // Start room connection.
        appRtcClient.connectToRoom(roomConnectionParameters);

        // The audio manager's state-change callback leads to onAudioManagerChangedState, which has
        // an empty body.
        audioManager = EtmRTSAudioManager.create(context, new Runnable(){
            @Override
            public void run() {
                onAudioManagerChangedState();
            }
        });
        audioManager.init();

        events.onInitSuccess();
    }

    /**
     * Reached from onIceConnected and skipped once the peer connection is gone. After onConnect it
     * requests stats every 1000 ms, which onPeerConnectionStatsReady ignores.
     */
    private void callConnected() {
        if (peerConnectionClient == null || isError) {
            return;
        }
        events.onConnect();
        peerConnectionClient.enableStatsEvents(true, 1000);
    }

    /**
     * Tears down in order: signaling, then peer connection, then audio, then executor. Each
     * reference is nulled, so a repeat call only stops the executor again and raises onDisconnect
     * again.
     */
    public void disconnect() {
        activityRunning = false;
        if (appRtcClient != null) {
            appRtcClient.disconnectFromRoom();
            appRtcClient = null;
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        if (audioManager != null) {
            audioManager.close();
            audioManager = null;
        }
        if (executor != null) {
            executor.requestStop();
        }
        events.onDisconnect();
    }
    /**
     * Stops the video source but keeps the connection; resume restarts it.
     */
    public void pasue(){
        activityRunning = false;
        if (peerConnectionClient != null) {
            peerConnectionClient.stopVideoSource();
        }
    }
    public void resume(){
        activityRunning = true;
        if (peerConnectionClient != null) {
            peerConnectionClient.startVideoSource();
        }
    }

    /**
     * Disconnects first, so the peer connection is closed before the renderers and the EGL context
     * it draws with are released.
     */
    public void destory(){
        disconnect();
        activityRunning =false;
        if (localRenderer != null) {
            localRenderer.release();
        }
        if (remoteRenderer != null) {
            remoteRenderer.release();
        }
        rootEglBase.release();
    }

    private void onAudioManagerChangedState() {
    }

    @Override
    public void onConnectedToRoom(EtmRTSClient.SignalingParameters params) {
        onConnectedToRoomInternal(params);
    }

    /**
     * Both roles apply the remote SDP, and only the answering side creates an answer. This depends
     * on signalingParameters having been set by onConnectedToRoomInternal.
     */
    @Override
    public void onRemoteDescription(SessionDescription sdp) {
        if (peerConnectionClient == null) {
            return;
        }
            peerConnectionClient.setRemoteDescription(sdp);
            if (!signalingParameters.initiator) {
                peerConnectionClient.createAnswer();
            }
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        if (peerConnectionClient == null) {
            return;
        }
        peerConnectionClient.addRemoteIceCandidate(candidate);
    }

    /**
     * Runs the teardown on the executor rather than on the signaling thread.
     */
    @Override
    public void onChannelClose() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                iceConnected = false;
                disconnect();
            }
        });
    }

    /**
     * Only forwards the error to the host; the connection is not torn down here.
     */
    @Override
    public void onChannelError(final String description) {
        events.onError(description);
    }

    /**
     * The role chosen at room join decides whether the local SDP goes out as an offer or as an
     * answer. It is dropped once disconnect has nulled the signaling client.
     */
    @Override
    public void onLocalDescription(final SessionDescription sdp) {

            if (appRtcClient != null) {
                if (signalingParameters.initiator) {
                    appRtcClient.sendOfferSdp(sdp);
                } else {
                    appRtcClient.sendAnswerSdp(sdp);
                }
            }

    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        if (appRtcClient != null) {
            appRtcClient.sendLocalIceCandidate(candidate);
        }
    }

    /**
     * Handled the same way as a channel close: the teardown is queued on the executor.
     */
    @Override
    public void onIceDisconnected() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                iceConnected = false;
                disconnect();
            }
        });
    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {
    }

    @Override
    public void onPeerConnectionError(final String description) {
        events.onError(description);
    }

    @Override
    public void onPeerConnectionClosed() {}

    @Override
    public void onPeerConnectionInit() {

       events.onInitSuccess();
    }

    /**
     * The local renderer switches to aspect-fit once media flows, and then callConnected reports
     * the connection.
     */
    @Override
    public void onIceConnected() {
        iceConnected = true;
        if (localRenderer != null) {
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        }
        callConnected();
    }

    /**
     * The initiator creates an offer and waits for the answer in onRemoteDescription. Otherwise,
     * an offer already held by the room is applied and answered at once, and candidates gathered
     * before joining are added. If offerSdp is null, the answer is created later in
     * onRemoteDescription.
     */
    private void onConnectedToRoomInternal(final EtmRTSClient.SignalingParameters params) {
        signalingParameters = params;

        peerConnectionClient.createPeerConnection(
                rootEglBase.getEglBaseContext(), localRenderer, remoteRenderer,
                signalingParameters,isVideo);

        if (signalingParameters.initiator) {
            peerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                peerConnectionClient.setRemoteDescription(params.offerSdp);
                peerConnectionClient.createAnswer();
            }
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }
}
