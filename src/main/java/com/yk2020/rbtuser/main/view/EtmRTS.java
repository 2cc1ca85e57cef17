/*
 * Runs one WebRTC audio or video call and reports its progress to a CalvevoEvetns listener. The
 * constructor binds both renderers to one shared EGL context. init builds the media parameters and
 * the WebSocket signalling client, creates the peer connection factory and then joins the room.
 * Signalling callbacks (room joined, remote SDP, remote ICE) feed the peer connection. Peer
 * connection callbacks (local SDP, local ICE) go back out through the signalling client.
 * disconnect or destory end the call, and destory also releases the EGL context, so the renderers
 * must not be drawn to afterwards.
 */
package com.yk2020.rbtuser.main.view;

import android.content.Context;
import android.util.Log;

import com.calvevo.etmrts.manager.EtmRTSAudioManager;
import com.calvevo.etmrts.manager.EtmRTSClient;
import com.calvevo.etmrts.manager.PeerConnectionClient;
import com.calvevo.etmrts.service.EtmrtsService;
import com.calvevo.etmrts.util.LooperExecutor;
import com.calvevo.etmrts.websocket.WebSocketRTSClient;
import com.yk2020.common.logger.Logger;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;

public class EtmRTS implements EtmRTSClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents {


    /**
     * One EGL context shared by the local and remote renderers and by createPeerConnection;
     * destory releases it last.
     */
    private EglBase rootEglBase;
    /**
     * Started in init; only onChannelClose posts work to it, so that teardown runs off the
     * signalling callback thread.
     */
    private LooperExecutor executor;

    private boolean activityRunning;
    private EtmRTSClient.RoomConnectionParameters roomConnectionParameters;   // 房间信息
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters; //对等连接参数
    private boolean iceConnected;
    private boolean isError;
    private PeerConnectionClient peerConnectionClient = null;  // 对等连接类
    private EtmRTSClient appRtcClient = null;   // 接口实现类
    private EtmRTSClient.SignalingParameters signalingParameters; //信令参数
    private EtmRTSAudioManager audioManager = null;

    private SurfaceViewRenderer remoteRenderer, localRenderer;
    private CalvevoEvetns events;
    private Context context;


    private boolean isVideo;

    /**
     * Server base address put into the RoomConnectionParameters that init builds.
     */
    private static final String URL = "https://rts.example:3889";  //域名

    /**
     * Listener for call lifecycle. onInitSuccess can arrive twice, from startCall and from
     * onPeerConnectionInit.
     */
    public interface CalvevoEvetns {
        void onInitSuccess();
        void onError(String msg);
        void onConnect();
        void onDisconnect();
    }

    /**
     * Either renderer may be null, for example in an audio-only call; each renderer step checks
     * for null separately.
     */
    public EtmRTS(SurfaceViewRenderer localRenderer, SurfaceViewRenderer remoteRenderer, CalvevoEvetns events) {
        rootEglBase = EglBase.create();
        if (localRenderer != null) {
            localRenderer.init(rootEglBase.getEglBaseContext(), null);
        }
        if (remoteRenderer != null) {
            remoteRenderer.init(rootEglBase.getEglBaseContext(), null);
        }

        this.remoteRenderer = remoteRenderer;
        this.localRenderer = localRenderer;
        this.events = events;
        // Both views fill and crop at first; onIceConnected switches the local view to fit once
        // media flows.
        if (remoteRenderer != null) {
            remoteRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }
        if (localRenderer != null) {
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }

    }

    //初始化
    public void init(Context context, boolean videoCallEnabled, int videoWidth, int videoHeight, int videoFps, int videoStartBitrate,
                     String videoCodec, boolean videoCodecHwAcceleration, int audioStartBitrate,
                     String audioCodec, boolean useOpenSLES, boolean isVideo, String caller) {

        executor = new LooperExecutor();
        this.context = context;
        this.isVideo = isVideo;
        // The room id is looked up by caller name in the service's shared map. If the caller has
        // no entry, roomid is null and that null goes into the room parameters.
        String roomid = EtmrtsService.getRoomList().get(caller);
        Log.e("Etmrts", roomid + " : " + EtmrtsService.getRoomList().size());
        //初始化通信参数
        peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(
                videoCallEnabled, false, false, videoWidth, videoHeight, videoFps, videoStartBitrate, videoCodec,
                videoCodecHwAcceleration, false, audioStartBitrate, audioCodec, false, false, useOpenSLES);

        //初始化socket连接
        appRtcClient = new WebSocketRTSClient(this, new LooperExecutor());


        //初始化房间连接
        roomConnectionParameters = new EtmRTSClient.RoomConnectionParameters(URL, /*roomName*/ roomid, false);

        // Empties the shared map right after reading it, so each stored room entry is used by only
        // one init call.
        EtmrtsService.getRoomList().clear();
        // Create peer connection client.
        peerConnectionClient = PeerConnectionClient.getInstance();
        // The factory must exist before startCall joins the room, because onConnectedToRoom calls
        // createPeerConnection on this same client.
        peerConnectionClient.createPeerConnectionFactory(
                context, peerConnectionParameters, EtmRTS.this);

        // The executor is started before the call begins so that a channel close arriving early
        // can still be posted to it.
        executor.requestStart();
        startCall();   //开始连接
    }

    //切换摄像头
    public void CameraSwitch() {
        if (peerConnectionClient != null) {
            peerConnectionClient.switchCamera();
        }
    }

    public void CapterFormatChange(int width, int height, int framerate) {
        if (peerConnectionClient != null) {
            peerConnectionClient.changeCaptureFormat(width, height, framerate);
        }
    }

    // 初始化房间连接
    private void startCall() {
        // If disconnect has already nulled the client, no room is joined and no audio manager is
        // created.
        if (appRtcClient == null) {
            return;
        }
        // Start room connection.
        appRtcClient.connectToRoom(roomConnectionParameters);
        // Create an audio manager; the callback is invoked when the audio state changes.
        audioManager = EtmRTSAudioManager.create(context, new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         onAudioManagerChangedState();
                                                     }
                                                 }
        );
        // The audio manager is created and initialised after connectToRoom starts, and disconnect
        // closes it.
        audioManager.init();
        events.onInitSuccess();
    }

    /**
     * State changes from the audio manager are ignored.
     */
    private void onAudioManagerChangedState() {   //  音频状态改变回调

    }

    //链接配置完成回调
    private void onConnectedToRoomInternal(final EtmRTSClient.SignalingParameters params) {
        // Stored because onLocalDescription and onRemoteDescription read its initiator flag to
        // decide between offer and answer.
        signalingParameters = params;
        // Create peer connection.
        peerConnectionClient.createPeerConnection(rootEglBase.getEglBaseContext(), localRenderer, remoteRenderer, signalingParameters, isVideo);
        // The initiator sends an offer. The other side answers either now, if the room already
        // holds an offer, or later in onRemoteDescription.
        if (signalingParameters.initiator) {
            // Create offer. Offer SDP will be sent to answering client in
            // PeerConnectionEvents.onLocalDescription event.
            peerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                peerConnectionClient.setRemoteDescription(params.offerSdp);
                // Create answer. Answer SDP will be sent to offering client in
                // PeerConnectionEvents.onLocalDescription event.
                peerConnectionClient.createAnswer();
            }
            // Candidates that reached the room before this client joined are applied only on the
            // answering side.
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }
    }

    // -----Implementation of PeerConnectionClient.PeerConnectionEvents methods ---------
    // Send local peer connection SDP and ICE candidates to remote party.
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        if (appRtcClient != null) {
            // Local SDP goes out as an offer when this side initiated and as an answer otherwise,
            // matching the branch taken in onConnectedToRoomInternal.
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

    @Override
    public void onIceConnected() {
        iceConnected = true;
        // The local preview switches to aspect-fit once ICE connects; the remote view stays on
        // fill.
        if (localRenderer != null) {
            localRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        }
        callConnected();
    }

    @Override
    public void onIceDisconnected() {
    }

    @Override
    public void onPeerConnectionClosed() {

    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {

    }

    @Override
    public void onPeerConnectionError(final String description) {
        // Peer connection errors go straight to the listener and do not tear down the call.
        events.onError(description);
    }

    @Override
    public void onPeerConnectionInit() {
        events.onInitSuccess();
    }

    // --------------------Implementation of EtmRTSClient.SignalingEvents ----------------
    @Override
    public void onConnectedToRoom(final EtmRTSClient.SignalingParameters params) {
        onConnectedToRoomInternal(params);
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        if (peerConnectionClient == null) {
            return;
        }
        peerConnectionClient.setRemoteDescription(sdp);
        // Only the answering side replies to a remote description. The initiator is receiving the
        // answer to its own offer, so nothing is sent back.
        if (!signalingParameters.initiator) {
            // Create answer. Answer SDP will be sent to offering client in
            // PeerConnectionEvents.onLocalDescription event.
            peerConnectionClient.createAnswer();
        }
    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {

        // Remote candidates that arrive after disconnect are dropped.
        if (peerConnectionClient == null) {
            return;
        }
        peerConnectionClient.addRemoteIceCandidate(candidate);
    }

    @Override
    public void onChannelClose() {
        // Teardown runs on the executor instead of the signalling callback thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                EtmRTS.this.iceConnected = false;
                disconnect();
                Logger.d("disconnect", "EtmRTS->SignalingEvents.onChannelClose()");
            }
        });

    }

    @Override
    public void onChannelError(final String description) {
        events.onError(description);
    }

    // 关闭通信，释放内存；
    public void disconnect() {
        // Each client is released and then nulled. A repeated call skips the objects already
        // released but still fires onDisconnect again.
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
            // Stop is only requested here, so a task already queued on the executor can still run.
            executor.requestStop();
        }
        events.onDisconnect();

    }

    //通信成功回调
    private void callConnected() {
        // Returns without notifying the listener when the peer connection has already been closed.
        if (peerConnectionClient == null || isError) {
            return;
        }

        events.onConnect();
        // Turns on periodic stats with a period of 1000. Reports arrive at
        // onPeerConnectionStatsReady, which ignores them.
        peerConnectionClient.enableStatsEvents(true, 1000);
    }

    //停止视频传输
    public void pasue() {
        // Only the local video source stops; the connection and the audio stay open.
        activityRunning = false;
        // Stop the video source.
        if (peerConnectionClient != null) {
            peerConnectionClient.stopVideoSource();
        }

    }

    //开始视频传输
    public void resume() {
        activityRunning = true;
        if (peerConnectionClient != null) {
            peerConnectionClient.startVideoSource();
        }

    }

    //销毁 - 释放对象引用
    public void destory() {
        // Closes the peer connection and signalling before releasing the EGL context that the
        // renderers and the peer connection use.
        disconnect();
        Logger.d("disconnect", "EtmRTS.destroy()");
        activityRunning = false;
        rootEglBase.release();
    }
}
