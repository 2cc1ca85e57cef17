/*
 * Declares the signaling contract between a call and a room server. A client connects with
 * RoomConnectionParameters and receives a SignalingParameters snapshot through
 * SignalingEvents.onConnectedToRoom. It then exchanges session descriptions and ICE candidates
 * until it disconnects or gets a channel close or error event. The nested parameter classes are
 * immutable holders with public final fields, and they store the given lists as they are.
 */
package com.calvevo.etmrts.manager;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * 房间信令客户端：进入房间，收发 offer/answer/candidate，离开房间。
 */
public interface EtmRTSClient {

    /**
     * 房间连接参数
     */
    class RoomConnectionParameters {
        public final String roomUrl;
        public final String roomId;
        public final boolean loopback;

        public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
            this.loopback = loopback;
        }
    }

    /**
     * In the WebSocket implementation this stores the parameters and posts the connect; the result
     * arrives later through onConnectedToRoom or onChannelError.
     */
    void connectToRoom(RoomConnectionParameters connectionParameters);

    void sendOfferSdp(final SessionDescription sdp);

    void sendAnswerSdp(final SessionDescription sdp);

    void sendLocalIceCandidate(final IceCandidate candidate);

    /**
     * In the WebSocket implementation this sends bye only while joined and then ends signaling for
     * this client.
     */
    void disconnectFromRoom();

    /**
     * 进入房间后得到的信令参数
     */
    class SignalingParameters {
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;   // true：本端发 offer
        public final String clientId;
        public final SessionDescription offerSdp;   // 对方已发出的 offer，没有为 null
        public final List<IceCandidate> iceCandidates;   // 对方已发出的 candidate，没有为 null

        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, String clientId,
                                   SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.clientId = clientId;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    /**
     * 信令事件回调
     */
    interface SignalingEvents {
        /**
         * Called once the room join is confirmed; the offer and candidates the server already held
         * arrive inside params, not through the two callbacks below.
         */
        void onConnectedToRoom(final SignalingParameters params);

        /**
         * The WebSocket implementation delivers only the type the local role expects: an answer to
         * the initiator, an offer to the other side.
         */
        void onRemoteDescription(final SessionDescription sdp);

        void onRemoteIceCandidate(final IceCandidate candidate);

        void onChannelClose();

        /**
         * The WebSocket implementation fires this at most once per connection attempt, because its
         * first error moves it into an error state.
         */
        void onChannelError(final String description);
    }
}
