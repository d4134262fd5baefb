/*
 * Replays a captured HTTP request to its server over a new socket and reports progress and the
 * response to a bound HttpEngineCallback service. startSession tags the request with a session id
 * and uid header, records it in activeRecords and hands a SocketConnector to a thread pool. The
 * connector connects, wraps the socket in TLS for https URLs, settles the protocol (ALPN result or
 * HTTP/1.1) and then runs two tasks on the pool: one writes the request, one reads the socket
 * until end of stream. Record listeners fill in the record from pipeline callbacks, and every path
 * that finishes a session removes it from activeRecords.
 */
package com.torrorio.httpcanary.ext;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.github.megatronking.netbare.http.packet.HttpHeader;
import com.github.megatronking.netbare.http.ufc7d;
import com.github.megatronking.netbare.http.ufc7e;
import com.github.megatronking.netbare.http.HttpMethod;
import com.github.megatronking.netbare.http.HttpProtocol;
import com.github.megatronking.netbare.http.ufc86;
import com.github.megatronking.netbare.http.ufc87;
import com.github.megatronking.netbare.http.ufc88;
import com.github.megatronking.netbare.http.ufc89;
import com.github.megatronking.netbare.http.ufc8c;
import com.github.megatronking.netbare.http.ufc8d;
import com.github.megatronking.netbare.ssl.ufc78;
import com.github.megatronking.netbare.ufc71.ufc7c;
import com.github.megatronking.netbare.ufc71.ufc84;
import com.github.megatronking.netbare.ufc72.ufc79;
import com.github.megatronking.netbare.ufc72.ufc7a;
import com.github.megatronking.netbare.ufc73_2;
import com.github.megatronking.netbare.ufc76_2;
import com.torrorio.ufc70.util.IoUtils;
import com.torrorio.httpcanary.App;
import com.torrorio.httpcanary.HttpEngineCallback;
import com.torrorio.httpcanary.db.HttpCaptureRecord;
import com.torrorio.httpcanary.db.HttpCaptureRecord.Entry;
import com.torrorio.httpcanary.interceptor.FileRecorder;
import com.torrorio.httpcanary.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Shared state: activeRecords maps session id to its record from startSession until the session
 * completes or fails, and remoteService is read by every thread, so each user copies it to a local
 * first.
 */
class HttpCaptureProxy {
    private final Context context;
    /**
     * Created lazily and once, in startSession, under a lock on the class; volatile so the
     * double-checked null test sees a fully built pool.
     */
    private volatile ExecutorService executor;
    /**
     * Synchronized because connector, request and response tasks on different pool threads add,
     * read and remove entries at the same time.
     */
    private final Map<String, HttpCaptureRecord> activeRecords;
    /**
     * Set and cleared only by CallbackConnection; null until the bind completes, and every caller
     * treats null as no service and skips the callback.
     */
    private HttpEngineCallback remoteService;

    /**
     * Tracks the service bound in the constructor; the proxy works with or without it, but records
     * are reported only while it is connected.
     */
    final class CallbackConnection implements ServiceConnection {
        CallbackConnection() {
        }

        @Override // android.content.ServiceConnection
        public final void onServiceDisconnected(ComponentName name) {
            remoteService = null;
        }

        @Override // android.content.ServiceConnection
        public final void onServiceConnected(ComponentName name, IBinder service) {
            remoteService = HttpEngineCallback.HttpEngineCallbackStub.asInterface(service);
        }
    }

    /**
     * Opens the connection for one session; subclasses only decide how the connected socket is
     * wrapped (TLS or unchanged), and run does the rest.
     */
    abstract class SocketConnector implements Runnable {
        private final CaptureRequest session;
        private final String sessionId;

        SocketConnector(CaptureRequest session, String sessionId) {
            this.session = session;
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
            // Resolved once and reused, so the address added to connectingHosts is the same one
            // removed in finally.
            String remoteIp = session.resolveRemoteIp();
            int port = session.resolvePort();
            // The host stays in connectingHosts only while connect and wrapSocket run; finally
            // removes it on success and on every failure.
            connectingHosts.add(remoteIp);
            Socket socket = new Socket();
            Socket configuredSocket;
            try {
                // session.timeout becomes the read timeout for every later read on this socket,
                // including the reading task started below.
                socket.setSoTimeout(session.timeout);
                socket.setKeepAlive(false);
                socket.connect(new InetSocketAddress(remoteIp, port));
                // For https this performs the TLS handshake, so handshake and hostname failures
                // land in the catch below like connect failures.
                configuredSocket = wrapSocket(socket);
            } catch (Exception e) {
                Logger.error(e);
                IoUtils.closeQuietly(socket);
                // Failure path: the record is taken out of activeRecords so no later callback
                // reports it, marked with status 2, and sent to the service once.
                HttpCaptureRecord record = activeRecords.remove(sessionId);
                if (record != null) {
                    record.setStatus(2);
                    HttpEngineCallback service = remoteService;
                    if (service != null) {
                        try {
                            // The internal session-id and uid headers are dropped from a copy
                            // while iterating the original list, so the loop never modifies the
                            // list it walks; the service then sees the request as it was before
                            // startSession tagged it.
                            List<Entry> headers = new ArrayList<>(record.getReqHeaders());
                            for (Entry header : record.getReqHeaders()) {
                                if ("X-HttpCanary-Session-Id".equals(header.name) || "X-HttpCanary-Uid".equals(header.name)) {
                                    headers.remove(header);
                                }
                            }
                            record.setReqHeaders(headers);
                            service.onResponse(record);
                        } catch (RemoteException remoteError) {
                            Logger.error(remoteError);
                        }
                    }
                }
                // finally still runs before this return, so the host leaves connectingHosts on the
                // failure path too.
                return;
            } finally {
                connectingHosts.remove(remoteIp);
            }
            // With no protocol preset, the ALPN result is read by reflection; a socket without
            // getAlpnSelectedProtocol, such as a plain one, throws NoSuchMethodException, which is
            // ignored.
            if (session.protocol == null) {
                try {
                    Method getProtocol = configuredSocket.getClass().getMethod("getAlpnSelectedProtocol");
                    getProtocol.setAccessible(true);
                    byte[] protocolBytes = (byte[]) getProtocol.invoke(configuredSocket);
                    if (protocolBytes != null) {
                        HttpProtocol protocol = HttpProtocol.parse(new String(protocolBytes, StandardCharsets.UTF_8));
                        // Only HTTP/1.1 and HTTP/2 are accepted from ALPN; any other parsed value
                        // leaves the protocol unset so the default below applies.
                        if (protocol == HttpProtocol.HTTP_1_1 || protocol == HttpProtocol.HTTP_2) {
                            session.protocol = protocol;
                        }
                    }
                } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
                }
            }
            // Fallback when ALPN gave nothing usable, e.g. for every plain http session without a
            // preset protocol.
            if (session.protocol == null) {
                session.protocol = HttpProtocol.HTTP_1_1;
            }
            // The record may already be gone if another task finished the session; then only
            // session.protocol is kept.
            HttpCaptureRecord record = activeRecords.get(sessionId);
            if (record != null) {
                record.setReqProtocol(session.protocol);
            }
            ConnectionHandler connection;
            // HTTP/1.0 and HTTP/1.1 share the text framing, HTTP/2 gets binary frames; any other
            // preset protocol ends the session as a failure below.
            if (session.protocol == HttpProtocol.HTTP_1_0 || session.protocol == HttpProtocol.HTTP_1_1) {
                connection = new Http1Connection(configuredSocket, session, sessionId);
            } else if (session.protocol == HttpProtocol.HTTP_2) {
                connection = new Http2Connection(configuredSocket, session, sessionId);
            } else {
                IoUtils.closeQuietly(configuredSocket);
                activeRecords.remove(sessionId);
                if (record != null) {
                    record.setStatus(2);
                    HttpEngineCallback service = remoteService;
                    if (service != null) {
                        try {
                            List<Entry> headers = new ArrayList<>(record.getReqHeaders());
                            for (Entry header : record.getReqHeaders()) {
                                if ("X-HttpCanary-Session-Id".equals(header.name) || "X-HttpCanary-Uid".equals(header.name)) {
                                    headers.remove(header);
                                }
                            }
                            record.setReqHeaders(headers);
                            service.onResponse(record);
                        } catch (RemoteException remoteError) {
                            Logger.error(remoteError);
                        }
                    }
                }
                return;
            }
            // Two tasks because the reading task blocks until end of stream while the writing task
            // sends the request; the pool's hand-off queue starts a thread for each when none is
            // idle, so both run at once.
            executor.execute(connection.asRequestTask());
            executor.execute(connection.asResponseTask());
        }

        /**
         * Receives an already connected socket and returns the socket to use for I/O, either the
         * same one or a layer over it; may throw to fail the session.
         */
        protected abstract Socket wrapSocket(Socket socket) throws IOException, KeyManagementException, NoSuchAlgorithmException;
    }

    /**
     * HTTP/1.x text framing over the connected socket; outside capture mode, bytes pass through
     * requestPipeline in both directions.
     */
    private final class Http1Connection extends ConnectionHandler {
        private final ufc8c requestPipeline;
        private final com.github.megatronking.netbare.ufc79.ufc79 bodyHandler;

        Http1Connection(Socket socket, CaptureRequest session, String sessionId) {
            super(socket, session, sessionId);
            // Three factories are listed in this order: a RequestSanitizer, a FileRecorder writing
            // under the external cache directory, and a RecordingListener for this session.
            List<ufc7e> extensions = new ArrayList<>();
            extensions.add(this::pumpResponse);
            extensions.add(FileRecorder.factory(context.getExternalCacheDir()));
            extensions.add(() -> createRecordListener(sessionId));
            // Built once per connection and tied to this session by the TCP protocol, remote
            // address, port and session id.
            requestPipeline = new ufc8d(extensions, null)
                    .ﱱ(com.github.megatronking.netbare.ufc78.ufc71_2.ﱰ(
                            com.github.megatronking.netbare.ip.Protocol.TCP,
                            session.resolveRemoteIp(), session.resolvePort(), sessionId));
            // Handler for bytes read from the socket; it drops them, since recording is left to
            // the pipeline's listeners.
            bodyHandler = Http1Connection::discardBuffer;
        }

        /**
         * Looks the record up when the factory is invoked, not when the connection is built; a
         * session already removed yields a listener holding null, which then does nothing.
         */
        private ufc7d createRecordListener(String sessionId) {
            return new RecordingListener(activeRecords.get(sessionId));
        }

        /**
         * Needs an array-backed buffer and uses position as the index into that array, so it suits
         * buffers from allocate or wrap; each chunk is flushed at once.
         */
        private static void writeBuffer(OutputStream out, ByteBuffer buffer) throws IOException {
            out.write(buffer.array(), buffer.position(), buffer.remaining());
            out.flush();
        }

        private static void discardBuffer(ByteBuffer buffer) {
        }

        /**
         * Same write as writeBuffer; used for the header block, while writeBuffer is used for body
         * chunks.
         */
        private static void writeBufferAsync(OutputStream out, ByteBuffer buffer) throws IOException {
            out.write(buffer.array(), buffer.position(), buffer.remaining());
            out.flush();
        }

        /**
         * Bound as the first factory in the extension list; each call yields a new
         * RequestSanitizer.
         */
        private ufc7d pumpResponse() {
            return new RequestSanitizer();
        }

        /**
         * In capture mode the socket is drained and the bytes dropped; otherwise each chunk goes
         * through requestPipeline, and end of stream triggers the two closing calls.
         */
        @Override
        protected void readRequest(InputStream input) throws IOException {
            byte[] buffer = new byte[1024];
            // Reads until read returns -1; the loop also ends when the read timeout or a closed
            // socket throws, which pumpRequest swallows.
            if (isCapturing()) {
                while (input.read(buffer, 0, buffer.length) >= 0) {
                }
            } else {
                while (true) {
                    int bytesRead = input.read(buffer, 0, buffer.length);
                    if (bytesRead < 0) {
                        break;
                    }
                    if (bytesRead != 0) {
                        // A new buffer per chunk, so what is handed on never shares the reused 1
                        // KiB read array; flip sets limit to bytesRead and position to 0.
                        ByteBuffer bodyBuffer = ByteBuffer.allocate(bytesRead);
                        bodyBuffer.put(buffer, 0, bytesRead);
                        bodyBuffer.flip();
                        requestPipeline.ﱰ((com.github.megatronking.netbare.ufc71.ufc85) null, bodyBuffer, bodyHandler);
                    }
                }
                // Reached only on a clean end of stream, not when a read throws.
                requestPipeline.ﱰ((ufc84) null);
                requestPipeline.ﱰ((com.github.megatronking.netbare.ufc71.ufc85) null);
            }
        }

        /**
         * Writes the stored request: request line, headers and blank line, then the body taken
         * from the recorded file.
         */
        @Override
        final void writeResponse(OutputStream out, CaptureRequest response) throws IOException {
            boolean capturing = isCapturing();
            String reqFilePath = response.filePath;
            int reqBodyOffset = response.bodyOffset;
            String requestPath = response.getRequestPath();
            // For a GET to /index the first line is "GET /index " followed by the protocol name in
            // upper case and CRLF; each header becomes "name: value" with CRLF, and one bare CRLF
            // ends the block.
            StringBuilder builder = new StringBuilder();
            builder.append(response.method.name()).append(" ").append(requestPath).append(" ")
                    .append(response.protocol.toString().toUpperCase()).append('\r').append('\n');
            for (HttpHeader header : response.headers) {
                builder.append(header.name).append(": ").append(header.value).append('\r').append('\n');
            }
            builder.append('\r').append('\n');
            // In capture mode the block goes straight to the socket; otherwise it passes through
            // requestPipeline, whose callback writes it out.
            if (capturing) {
                out.write(builder.toString().getBytes());
                out.flush();
            } else {
                requestPipeline.ﱰ((ufc84) null,
                        ByteBuffer.wrap(builder.toString().getBytes()),
                        buffer -> writeBufferAsync(out, buffer));
            }
            // A body is sent only for methods that permit one and only when a recorded file
            // exists; otherwise the header block is the whole request.
            if (HttpMethod.permitsRequestBody(response.method) && reqFilePath != null) {
                FileInputStream reqStream = new FileInputStream(reqFilePath);
                try {
                    // The first bodyOffset bytes of the file precede the body; a short skip, such
                    // as a truncated file, throws, and pumpResponse reports the session as failed.
                    long skipped = reqStream.skip(reqBodyOffset);
                    if (skipped != reqBodyOffset) {
                        throw new IOException("Skip header failed.");
                    }
                    // Outside capture mode the body goes through the pipeline in 1 KiB chunks;
                    // wrap shares the read array, and each chunk is written before the next read
                    // reuses it.
                    if (!capturing) {
                        byte[] buffer = new byte[1024];
                        while (true) {
                            int bytesRead = reqStream.read(buffer, 0, buffer.length);
                            if (bytesRead < 0) {
                                break;
                            }
                            if (bytesRead != 0) {
                                requestPipeline.ﱰ((ufc84) null,
                                        ByteBuffer.wrap(buffer, 0, bytesRead),
                                        buffer2 -> writeBuffer(out, buffer2));
                            }
                        }
                    } else {
                        // In capture mode the rest of the file is copied raw to the socket.
                        IoUtils.copy(reqStream, out);
                    }
                } finally {
                    IoUtils.closeQuietly(reqStream);
                }
            }
        }
    }

    /**
     * HTTP/2 framing: it sends the preface, SETTINGS and WINDOW_UPDATE, then the request as
     * HEADERS and DATA frames on stream 3, the only stream it opens.
     */
    private final class Http2Connection extends ConnectionHandler {
        private final ufc79 requestPipeline;
        private final com.github.megatronking.netbare.ufc72.ufc74 headerEncoder;
        private final com.github.megatronking.netbare.ufc79.ufc79 bodyHandler;

        Http2Connection(Socket socket, CaptureRequest session, String sessionId) {
            super(socket, session, sessionId);
            List<ufc7e> extensions = new ArrayList<>();
            extensions.add(this::pumpResponse);
            extensions.add(FileRecorder.factory(context.getExternalCacheDir()));
            extensions.add(() -> createRecordListener(sessionId));
            requestPipeline = new ufc7a(extensions)
                    .ﱱ(com.github.megatronking.netbare.ufc78.ufc71_2.ﱰ(
                            com.github.megatronking.netbare.ip.Protocol.TCP,
                            session.resolveRemoteIp(), session.resolvePort(), sessionId));
            bodyHandler = Http2Connection::discardBuffer;
            // Encodes the request headers; its output becomes the HEADERS frame payload.
            headerEncoder = new com.github.megatronking.netbare.ufc72.ufc74();
        }

        private ufc7d createRecordListener(String sessionId) {
            return new RecordingListener(activeRecords.get(sessionId));
        }

        private static void writeBuffer(OutputStream out, ByteBuffer buffer) throws IOException {
            out.write(buffer.array(), buffer.position(), buffer.remaining());
            out.flush();
        }

        private static void discardBuffer(ByteBuffer buffer) {
        }

        // Builds the 9-byte HTTP/2 frame header.
        private static byte[] frameHeader(int streamId, int length, byte type, byte flags) {
            ByteBuffer header = ByteBuffer.allocate(9);
            // The payload length takes 24 bits, high byte first; a length of 70000 (0x011170) is
            // written as 0x01, 0x11, 0x70. Bits above 24 are dropped.
            header.put((byte) (length >>> 16 & 255));
            header.put((byte) (length >>> 8 & 255));
            header.put((byte) (length & 255));
            header.put((byte) (type & 255));
            header.put((byte) (flags & 255));
            // Masking clears the reserved top bit, leaving the 31-bit stream id in the last four
            // bytes, big-endian.
            header.putInt(streamId & Integer.MAX_VALUE);
            return header.array();
        }

        private static void writeBufferAsync(OutputStream out, ByteBuffer buffer) throws IOException {
            out.write(buffer.array(), buffer.position(), buffer.remaining());
            out.flush();
        }

        private ufc7d pumpResponse() {
            return new RequestSanitizer();
        }

        /**
         * Same reading scheme as the HTTP/1.x connection; frames read back are not split here but
         * passed whole to requestPipeline.
         */
        @Override
        protected void readRequest(InputStream input) throws IOException {
            byte[] buffer = new byte[1024];
            if (isCapturing()) {
                while (input.read(buffer, 0, buffer.length) >= 0) {
                }
            } else {
                while (true) {
                    int bytesRead = input.read(buffer, 0, buffer.length);
                    if (bytesRead < 0) {
                        break;
                    }
                    if (bytesRead != 0) {
                        ByteBuffer bodyBuffer = ByteBuffer.allocate(bytesRead);
                        bodyBuffer.put(buffer, 0, bytesRead);
                        bodyBuffer.flip();
                        requestPipeline.ﱰ((com.github.megatronking.netbare.ufc71.ufc85) null, bodyBuffer, bodyHandler);
                    }
                }
                requestPipeline.ﱰ((ufc84) null);
                requestPipeline.ﱰ((com.github.megatronking.netbare.ufc71.ufc85) null);
            }
        }

        /**
         * All connection-start frames and the HEADERS frame are gathered in one buffer and sent
         * together, so the body frames can never go out before them.
         */
        @Override
        final void writeResponse(OutputStream out, CaptureRequest response) throws IOException {
            boolean capturing = isCapturing();
            String reqFilePath = response.filePath;
            int reqBodyOffset = response.bodyOffset;
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            // Connection preface, then a SETTINGS frame and a WINDOW_UPDATE frame.
            frame.write(com.github.megatronking.netbare.ufc72.ufc75.ﱰ);
            // SETTINGS (type 4) on stream 0 with a 6-byte payload: one setting, two bytes of
            // identifier and then a four-byte value, all big-endian.
            frame.write(frameHeader(0, 6, (byte) 4, (byte) 0));
            frame.write(0);
            frame.write(4);
            frame.write(1);
            frame.write(0);
            frame.write(0);
            frame.write(0);
            // WINDOW_UPDATE (type 8) on stream 0 carrying a four-byte big-endian increment of
            // 0x00FF0001 for the connection window.
            frame.write(frameHeader(0, 4, (byte) 8, (byte) 0));
            frame.write(0);
            frame.write(255);
            frame.write(0);
            frame.write(1);
            FileInputStream reqStream = null;
            try {
                // The file is opened before the HEADERS flags are chosen, because whether a body
                // follows decides those flags.
                if (HttpMethod.permitsRequestBody(response.method) && reqFilePath != null) {
                    reqStream = new FileInputStream(reqFilePath);
                    long skipped = reqStream.skip(reqBodyOffset);
                    if (skipped != reqBodyOffset) {
                        throw new IOException("Skip header failed.");
                    }
                }
                byte[] headerData = headerEncoder.ﱰ(response);
                // 5 sets END_HEADERS (4) and END_STREAM (1) for a request without body; 4 leaves
                // the stream open for the DATA frames below.
                byte flags = (reqStream == null) ? (byte) 5 : (byte) 4;
                // HEADERS is frame type 1; the whole encoded header block goes in a single frame,
                // so it relies on the block fitting the peer's frame size.
                frame.write(frameHeader(3, headerData.length, (byte) 1, flags));
                frame.write(headerData);
                // Same split as HTTP/1.x: direct write in capture mode, otherwise through
                // requestPipeline.
                if (capturing) {
                    out.write(frame.toByteArray());
                    out.flush();
                } else {
                    requestPipeline.ﱰ((ufc84) null,
                            ByteBuffer.wrap(frame.toByteArray()),
                            buffer -> writeBufferAsync(out, buffer));
                }
                if (reqStream != null) {
                    // The body left after the header section goes in DATA frames of at most 16 KiB,
                    // the size a peer takes before its SETTINGS allow more. The last one (empty for
                    // an empty body) ends the stream.
                    byte[] buffer = new byte[16384];
                    // available on the file, after the skip, gives the remaining body size; with
                    // 20000 bytes left the loop sends 16384 bytes with flags 0, then 3616 bytes
                    // with END_STREAM.
                    int left = reqStream.available();
                    do {
                        // A read of -1 (early end of file) becomes 0, which sets left to 0 and
                        // closes the stream with an empty frame.
                        int bytesRead = Math.max(0, reqStream.read(buffer, 0, Math.min(buffer.length, left)));
                        left = bytesRead == 0 ? 0 : left - bytesRead;
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        // DATA is type 0; END_STREAM is set only on the frame that brings left to
                        // 0.
                        data.write(frameHeader(3, bytesRead, (byte) 0, (byte) (left == 0 ? 1 : 0)));
                        data.write(buffer, 0, bytesRead);
                        if (capturing) {
                            out.write(data.toByteArray());
                            out.flush();
                        } else {
                            requestPipeline.ﱰ((ufc84) null, ByteBuffer.wrap(data.toByteArray()),
                                    buffer2 -> writeBuffer(out, buffer2));
                        }
                    } while (left > 0);
                }
            } finally {
                IoUtils.closeQuietly(reqStream);
            }
        }
    }

    /**
     * Pairs a reading task and a writing task over one socket for one session; subclasses supply
     * only the framing.
     */
    private abstract class ConnectionHandler {
        private final Socket socket;
        private final CaptureRequest session;
        private final String sessionId;

        private ConnectionHandler(Socket socket, CaptureRequest session, String sessionId) {
            this.socket = socket;
            this.session = session;
            this.sessionId = sessionId;
        }

        abstract void readRequest(InputStream input) throws IOException;
        abstract void writeResponse(OutputStream out, CaptureRequest response) throws IOException;

        /**
         * Runs the reading side; its IOExceptions are silent, since a timeout or a socket closed
         * by the writing side is how the session ends.
         */
        private void pumpRequest() {
            InputStream input = null;
            try {
                input = socket.getInputStream();
                readRequest(input);
            } catch (IOException ignored) {
            } finally {
                // Closing the socket here also stops the writing task if it is still sending.
                IoUtils.closeQuietly(socket);
                IoUtils.closeQuietly(input);
            }
        }

        /**
         * Runs the writing side; an IOException here, including a failed file skip, ends the
         * session as a failure.
         */
        private void pumpResponse() {
            try {
                OutputStream out = socket.getOutputStream();
                writeResponse(out, session);
            } catch (IOException e) {
                Logger.error(e);
                // Closing the socket makes the reading task's blocked read fail, so both tasks
                // end.
                IoUtils.closeQuietly(socket);
                HttpCaptureRecord record = activeRecords.remove(sessionId);
                if (record != null) {
                    record.setStatus(2);
                    HttpEngineCallback service = remoteService;
                    if (service != null) {
                        try {
                            List<Entry> headers = new ArrayList<>(record.getReqHeaders());
                            for (Entry header : record.getReqHeaders()) {
                                if ("X-HttpCanary-Session-Id".equals(header.name) || "X-HttpCanary-Uid".equals(header.name)) {
                                    headers.remove(header);
                                }
                            }
                            record.setReqHeaders(headers);
                            service.onResponse(record);
                        } catch (RemoteException remoteError) {
                            Logger.error(remoteError);
                        }
                    }
                }
            }
        }

        /**
         * Method references are returned so the pool can run each side on its own thread.
         */
        final Runnable asRequestTask() {
            return this::pumpRequest;
        }

        final Runnable asResponseTask() {
            return this::pumpResponse;
        }
    }

    /**
     * Copies pipeline results into one HttpCaptureRecord and pushes each update to the service; it
     * holds the record fetched when the listener was built.
     */
    private final class RecordingListener implements ufc7d {
        private final HttpCaptureRecord record;

        RecordingListener(HttpCaptureRecord record) {
            this.record = record;
        }

        /**
         * Request side: the packet is always passed on first, and only then, if it is a ufc70_2
         * packet with a record and service present, are the request fields filled and sent.
         */
        @Override
        public final void ﱰ(com.github.megatronking.netbare.ufc71.ufc70_2 pipeline, ufc7c packet) {
            ufc87 extension = (ufc87) pipeline;
            com.github.megatronking.netbare.http.packet.ufc71_2 httpPacket = (com.github.megatronking.netbare.http.packet.ufc71_2) packet;
            // Forwarding comes before any record update, so a missing record or service never
            // stops the packet.
            extension.ﱰ(httpPacket);
            HttpEngineCallback service = remoteService;
            if (record != null && service != null
                    && httpPacket instanceof com.github.megatronking.netbare.http.packet.ufc70_2) {
                ufc86 requestData = extension.ﱰ();
                record.setReqHeaders(Entry.convert(requestData.ﱱ.ﱵ));
                record.setReqBodyOffset(requestData.ﱹ());
                // The path is built as external cache dir / ﱳ() / "http_req_" + ﱰ() + ".hcy" from
                // the ufc86 values; the response side uses "http_res_".
                File reqFile = new File(context.getExternalCacheDir(), requestData.ﱳ()
                        + "/http_req_" + requestData.ﱰ() + ".hcy");
                record.setReqFilePath(reqFile.getPath());
                // Milliseconds between the time ﱱ() returns and this callback.
                record.setDuration(System.currentTimeMillis() - requestData.ﱱ());
                try {
                    service.onResponse(record);
                } catch (RemoteException remoteError) {
                    Logger.error(remoteError);
                }
            }
        }

        /**
         * Response side: status becomes 1, and protocol, code, message, headers, body offset, file
         * path and duration are filled before the service is told.
         */
        @Override
        public final void ﱰ(com.github.megatronking.netbare.ufc71.ufc71_2 pipeline, ufc7c packet) {
            ufc89 extension = (ufc89) pipeline;
            com.github.megatronking.netbare.http.packet.ufc71_2 httpPacket = (com.github.megatronking.netbare.http.packet.ufc71_2) packet;
            extension.ﱰ(httpPacket);
            HttpEngineCallback service = remoteService;
            if (record != null && service != null
                    && httpPacket instanceof com.github.megatronking.netbare.http.packet.ufc70_2) {
                ufc88 responseData = extension.ﱰ();
                record.setStatus(1);
                record.setResProtocol(responseData.ﱱ.ﱲ);
                record.setCode(responseData.ﱱ.ﱹ);
                record.setMessage(responseData.ﱱ.ﱺ);
                record.setResHeaders(Entry.convert(responseData.ﱱ.ﱶ));
                record.setResBodyOffset(responseData.ﱸ());
                File resFile = new File(context.getExternalCacheDir(), responseData.ﱳ()
                        + "/http_res_" + responseData.ﱰ() + ".hcy");
                record.setResFilePath(resFile.getPath());
                record.setDuration(System.currentTimeMillis() - responseData.ﱱ());
                try {
                    service.onResponse(record);
                } catch (RemoteException remoteError) {
                    Logger.error(remoteError);
                }
                // The record leaves activeRecords once the response is reported, so a later
                // failure path finds nothing to report.
                activeRecords.remove(record.getSessionId());
            }
        }

        /**
         * Closing callback: a record still at status 0, the value startSession sets, becomes 2;
         * one with a response keeps 1. The record is sent and removed either way.
         */
        @Override
        public final void ﱰ(com.github.megatronking.netbare.ufc71.ufc85 pipeline) {
            if (record != null) {
                // Only status 0 changes, so a completed session is never reported as failed.
                if (record.getStatus() == 0) {
                    record.setStatus(2);
                }
                HttpEngineCallback service = remoteService;
                if (service != null) {
                    try {
                        service.onResponse(record);
                    } catch (RemoteException remoteError) {
                        Logger.error(remoteError);
                    }
                }
                activeRecords.remove(record.getSessionId());
            }
        }

        /**
         * Intentionally empty; nothing is recorded for this callback.
         */
        @Override
        public final void ﱰ(ufc84 chain) {
        }
    }

    /**
     * Listed first among the extensions; it handles the internal session-id and uid headers that
     * startSession added before the packet is passed on.
     */
    private final class RequestSanitizer implements ufc7d {
        private RequestSanitizer() {
        }

        @Override
        public final void ﱰ(com.github.megatronking.netbare.ufc71.ufc70_2 pipeline, ufc7c packet) {
            ufc87 extension = (ufc87) pipeline;
            com.github.megatronking.netbare.http.packet.ufc71_2 httpPacket = (com.github.megatronking.netbare.http.packet.ufc71_2) packet;
            // Only ufc70_2 packets go through the builder; every other packet is forwarded
            // unchanged.
            if (httpPacket instanceof com.github.megatronking.netbare.http.packet.ufc70_2) {
                com.github.megatronking.netbare.http.packet.ufc70_2 postPacket = (com.github.megatronking.netbare.http.packet.ufc70_2) httpPacket;
                com.github.megatronking.netbare.http.packet.ufc70_2.ufc70_3 builder = postPacket.ﱲ();
                if (postPacket.ﱰ("X-HttpCanary-Session-Id") != null) {
                    builder.ﱰ("X-HttpCanary-Session-Id");
                }
                if (postPacket.ﱰ("X-HttpCanary-Uid") != null) {
                    builder.ﱰ("X-HttpCanary-Uid");
                }
                // The packet built by the builder is forwarded in place of the original.
                extension.ﱰ(builder.ﱰ);
            } else {
                extension.ﱰ(httpPacket);
            }
        }

        @Override
        public final void ﱰ(com.github.megatronking.netbare.ufc71.ufc85 pipeline) {
        }

        @Override
        public final void ﱰ(ufc84 chain) {
        }

        /**
         * Response packets are forwarded unchanged.
         */
        @Override
        public final void ﱰ(com.github.megatronking.netbare.ufc71.ufc71_2 pipeline, ufc7c packet) {
            ((ufc89) pipeline).ﱰ((com.github.megatronking.netbare.http.packet.ufc71_2) packet);
        }
    }

    /**
     * Optional; when set, a host is looked up here and its mapped value is used only to pick key
     * and trust managers.
     */
    Map<String, String> hostMappings;
    /**
     * Read once per TLS connection; when non-null its ﱰ result decides both key manager use and
     * trust managers.
     */
    ufc78 trustProvider;
    com.github.megatronking.netbare.ssl.ufc75 sslConfig;
    /**
     * Synchronized because several connector threads add and remove hosts at once; it holds only
     * hosts that are mid-connect.
     */
    final Set<String> connectingHosts;

    /**
     * Binding starts here and finishes later on the main thread, so sessions started right after
     * construction may run with remoteService still null.
     */
    HttpCaptureProxy(Context context) {
        this.context = context;
        context.bindService(new Intent(context, HttpEngineCallbackService.class),
                new CallbackConnection(), Context.BIND_AUTO_CREATE);
        connectingHosts = Collections.synchronizedSet(new HashSet<>());
        activeRecords = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Pool threads are non-daemon and carry a fixed name; idle ones end after 60 seconds.
     */
    private static Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "VirtualClientThread");
        thread.setDaemon(false);
        return thread;
    }

    /**
     * Builds the default-algorithm trust managers; in capture mode they trust only the
     * certificates in the app's PKCS key store file, otherwise the platform default store.
     */
    final TrustManager[] getTrustManagers() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // TrustManagerFactory.init with a null KeyStore uses the system default trust store.
            tmf.init(isCapturing() ? loadKeyStore() : null);
            TrustManager[] trustManagers = tmf.getTrustManagers();
            // Exactly one X509TrustManager is required; anything else throws and is handled below.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new KeyManagementException(
                        "Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            return trustManagers;
        } catch (GeneralSecurityException | IOException e) {
            // Failures are passed to ufc73_2.ﱰ and null is returned; SSLContext.init with null
            // trust managers then falls back to the installed defaults.
            ufc73_2.ﱰ(e);
            return null;
        }
    }

    /**
     * Loads the key store file from the app's internal cache directory; its type comes from the
     * static ufc70_2.ﱰ(). A missing file throws FileNotFoundException, which getTrustManagers
     * handles.
     */
    private static KeyStore loadKeyStore()
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        new com.github.megatronking.netbare.ssl.ufc70_2();
        KeyStore ks = KeyStore.getInstance(com.github.megatronking.netbare.ssl.ufc70_2.ﱰ());
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(App.getInstance().getCacheDir(), "HttpCanary.p12"));
            ks.load(fis, "HttpCanary".toCharArray());
            return ks;
        } finally {
            ufc76_2.ﱰ(fis);
        }
    }

    /**
     * False when no service is bound or the remote call fails; otherwise whatever the service
     * reports.
     */
    final boolean isCapturing() {
        HttpEngineCallback service = remoteService;
        if (service == null) return false;
        try {
            return service.isActive();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Entry point for one request: tags it, reports it, registers the record and queues the
     * connector; the connection itself happens on a pool thread.
     */
    final void startSession(CaptureRequest response, String packageName) {
        // Core size 0 with a SynchronousQueue means tasks are never queued: each execute hands off
        // to an idle thread or starts a new one, with no upper bound.
        if (executor == null) {
            synchronized (HttpCaptureProxy.class) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(
                            0, Integer.MAX_VALUE,
                            60L, TimeUnit.SECONDS,
                            new SynchronousQueue<>(),
                            runnable -> newThread(runnable));
                }
            }
        }
        // A random UUID per session keys activeRecords and links the record to the listener that
        // completes it.
        String sessionId = UUID.randomUUID().toString();
        response.headers.add(new Entry("X-HttpCanary-Session-Id", sessionId));
        response.headers.add(new Entry("X-HttpCanary-Uid",
                String.valueOf(SpecialApp.findUidByApp(packageName))));
        // The record is made after the two headers are added, so it includes them until a failure
        // path or the sanitizer handles them.
        HttpCaptureRecord record = response.toRecord();
        record.setApp(packageName);
        record.setSessionId(sessionId);
        record.setStatus(0);
        HttpEngineCallback service = remoteService;
        if (service != null) {
            try {
                // A failed onRequest is ignored; the session still runs.
                service.onRequest(record);
            } catch (RemoteException ignored) {
            }
        }
        // Registered before the connector is queued, so run and the listeners can always find it.
        activeRecords.put(sessionId, record);
        SocketConnector connector;
        ExecutorService executorService;
        // Prefix match on the URL string picks TLS; all other URLs use the socket as it is.
        if (response.url.startsWith("https")) {
            executorService = executor;
            connector = new SocketConnector(response, sessionId) {
                @Override
                protected final Socket wrapSocket(Socket baseSocket)
                        throws IOException, KeyManagementException, NoSuchAlgorithmException {
                    // The original host is used for SNI and hostname checks, the mapped host only
                    // for manager lookups.
                    String host = response.getHost();
                    String mappedHost = host;
                    Map<String, String> mappings = hostMappings;
                    com.github.megatronking.netbare.ssl.ufc75 sslCfg = sslConfig;
                    ufc78 trust = trustProvider;
                    if (mappings != null && mappings.containsKey(mappedHost)) {
                        mappedHost = mappings.get(mappedHost);
                    }
                    KeyManager[] keyManagers = null;
                    if (sslCfg != null) {
                        // Key managers are used when not capturing, or when the trust provider
                        // returns something for the mapped host; otherwise keyManagers stays null.
                        boolean shouldUseCustom = !isCapturing()
                                || trust != null && trust.ﱰ(mappedHost, false) != null;
                        if (shouldUseCustom) {
                            keyManagers = sslCfg.ﱰ(mappedHost, true);
                        }
                    }
                    TrustManager[] trustManagers = null;
                    if (trust != null) {
                        // A non-null result here means the user's trust settings apply and
                        // hostname checking is skipped.
                        trustManagers = trust.ﱰ(mappedHost, true);
                    }
                    // Server certificates the user trusts are taken as they are; the default
                    // trust managers also need the certificate to name the host.
                    boolean verifyHostname = trustManagers == null;
                    if (verifyHostname) {
                        trustManagers = getTrustManagers();
                    }
                    // The TLS version comes from the request, so an unknown name fails with
                    // NoSuchAlgorithmException and the session is reported as failed.
                    SSLContext sslCtx = SSLContext.getInstance(response.tlsVersion);
                    sslCtx.init(keyManagers, trustManagers, null);
                    SSLSocketFactory factory = sslCtx.getSocketFactory();
                    // Layered over the connected socket with autoClose true, so closing the TLS
                    // socket also closes the TCP one.
                    SSLSocket sslSocket = (SSLSocket) factory.createSocket(
                            baseSocket,
                            response.resolveRemoteIp(),
                            response.resolvePort(),
                            true);
                    // With no preset protocol both HTTP/1.1 and HTTP/2 are offered; a preset
                    // protocol is offered alone.
                    HttpProtocol[] protocols = response.protocol == null
                            ? new HttpProtocol[]{HttpProtocol.HTTP_1_1, HttpProtocol.HTTP_2}
                            : new HttpProtocol[]{response.protocol};
                    try {
                        // SNI, session tickets and ALPN are set by reflection on the platform TLS
                        // socket; if any step fails the error is logged and the handshake goes on
                        // without the rest.
                        Method setHostname = sslSocket.getClass().getMethod(
                                "setHostname", String.class);
                        setHostname.setAccessible(true);
                        setHostname.invoke(sslSocket, host);
                        Method setSessionTickets = sslSocket.getClass().getMethod(
                                "setUseSessionTickets", Boolean.TYPE);
                        setSessionTickets.setAccessible(true);
                        setSessionTickets.invoke(sslSocket, true);
                        // ALPN protocol list: each name prefixed with its length
                        ByteArrayOutputStream protocolStream = new ByteArrayOutputStream();
                        for (HttpProtocol protocol : protocols) {
                            if (protocol != HttpProtocol.HTTP_1_0) {
                                // The name's length serves both as prefix byte and byte count,
                                // which holds for ASCII names: a name of length 8 becomes the byte
                                // 8 followed by its 8 bytes.
                                protocolStream.write(protocol.toString().length());
                                protocolStream.write(
                                        protocol.toString().getBytes(Charset.forName("UTF-8")),
                                        0,
                                        protocol.toString().length());
                            }
                        }
                        byte[] alpnBytes = protocolStream.toByteArray();
                        // An empty list, as when only HTTP/1.0 is offered, leaves ALPN unset.
                        if (alpnBytes.length > 0) {
                            Method setAlpnProtocols = sslSocket.getClass().getMethod(
                                    "setAlpnProtocols", byte[].class);
                            setAlpnProtocols.setAccessible(true);
                            setAlpnProtocols.invoke(sslSocket, new Object[]{alpnBytes});
                        }
                    } catch (Exception alpnError) {
                        Logger.error(alpnError);
                    }
                    // Explicit handshake, so certificate errors show up here and reach run's
                    // failure path.
                    sslSocket.startHandshake();
                    // Hostname checking uses the platform default verifier and runs only with the
                    // default trust managers; on mismatch the socket is closed before throwing.
                    if (verifyHostname && !HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())) {
                        IoUtils.closeQuietly(sslSocket);
                        throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
                    }
                    return sslSocket;
                }
            };
        } else {
            executorService = executor;
            connector = new SocketConnector(response, sessionId) {
                @Override
                protected final Socket wrapSocket(Socket socket) {
                    return socket;
                }
            };
        }
        // Runs asynchronously; startSession returns before the connection is attempted.
        executorService.execute(connector);
    }
}
