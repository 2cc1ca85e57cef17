// Stand-in for the WebRTC Android library (org.webrtc): plain, no native media; only the members the app uses.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for org.webrtc.PeerConnection: answers createOffer/createAnswer with a plain SDP text, gives one host
 * candidate per media line once the local description is set, shows the remote stream when the remote description
 * is set, and reports ICE connected once both descriptions are set.
 */
public class PeerConnection {
    /**
     * Every SdpObserver and Observer callback runs synchronously on the calling thread, inside the
     * call that causes it, unlike the native library, which reports on its own signaling thread;
     * no network is touched, the ICE servers and every incoming candidate are ignored, and ICE
     * goes NEW, CHECKING, CONNECTED in one step.
     */
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<MediaStream>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private MediaStream remoteStream;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private final long sessionId = System.nanoTime() & 0x7fffffffL;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return localStreams.add(stream);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        boolean video = hasLocalVideo() || "true".equals(constraints.get("OfferToReceiveVideo"));
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(video)));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription with an offer.");
            return;
        }
        boolean video = remoteDescription.description.contains("m=video");
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(video)));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        String[] mids = mids(sdp.description);
        for (int i = 0; i < mids.length; i++) {
            observer.onIceCandidate(new IceCandidate(mids[i], i, "candidate:" + (i + 1) + " 1 udp 2122260223 127.0.0.1 "
                    + (40000 + (sessionId + i) % 20000) + " typ host generation 0"));
        }
        checkConnected();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        if (remoteStream == null) {
            remoteStream = new MediaStream("ARDAMS");
            remoteStream.addTrack(new AudioTrack("ARDAMSa0"));
            if (sends(sdp.description, "video")) {
                remoteStream.addTrack(new VideoTrack("ARDAMSv0", new VideoSource(null)));
            }
            observer.onAddStream(remoteStream);
        }
        sdpObserver.onSetSuccess();
        checkConnected();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteDescription != null;
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // Always one report with no values, where the native call gathers live statistics.
        statsObserver.onComplete(new StatsReport[]{new StatsReport()});
        return true;
    }

    public void close() {
        setState(IceConnectionState.CLOSED);
    }

    public void dispose() {
        close();
        localStreams.clear();
        if (remoteStream != null) {
            remoteStream.dispose();
            remoteStream = null;
        }
    }

    private void checkConnected() {
        if (localDescription != null && remoteDescription != null && iceConnectionState == IceConnectionState.NEW) {
            setState(IceConnectionState.CHECKING);
            setState(IceConnectionState.CONNECTED);
        }
    }

    private void setState(IceConnectionState state) {
        if (iceConnectionState != state) {
            iceConnectionState = state;
            observer.onIceConnectionChange(state);
        }
    }

    private boolean hasLocalVideo() {
        for (MediaStream stream : localStreams) {
            if (!stream.videoTracks.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private String sdp(boolean video) {
        StringBuilder b = new StringBuilder();
        b.append("v=0\r\no=- ").append(sessionId).append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
                .append(video ? "a=group:BUNDLE audio video\r\n" : "a=group:BUNDLE audio\r\n")
                .append("m=audio 9 UDP/TLS/RTP/SAVPF 111 103 9 0\r\nc=IN IP4 0.0.0.0\r\na=mid:audio\r\na=sendrecv\r\n")
                .append("a=rtpmap:111 opus/48000/2\r\na=rtpmap:103 ISAC/16000\r\na=rtpmap:9 G722/8000\r\na=rtpmap:0 PCMU/8000\r\n");
        if (video) {
            b.append("m=video 9 UDP/TLS/RTP/SAVPF 100 101 107\r\nc=IN IP4 0.0.0.0\r\na=mid:video\r\n")
                    .append(hasLocalVideo() ? "a=sendrecv\r\n" : "a=recvonly\r\n")
                    .append("a=rtpmap:100 VP8/90000\r\na=rtpmap:101 VP9/90000\r\na=rtpmap:107 H264/90000\r\n");
        }
        return b.toString();
    }

    private static String[] mids(String sdp) {
        List<String> mids = new ArrayList<String>();
        for (String line : sdp.split("\r\n")) {
            if (line.startsWith("a=mid:")) {
                mids.add(line.substring(6));
            }
        }
        return mids.toArray(new String[0]);
    }

    private static boolean sends(String sdp, String media) {
        int start = sdp.indexOf("m=" + media);
        if (start < 0) {
            return false;
        }
        int end = sdp.indexOf("\r\nm=", start);
        String section = end < 0 ? sdp.substring(start) : sdp.substring(start, end);
        return section.contains("a=sendrecv") || section.contains("a=sendonly");
    }
}
