/*
 * Stand-in for the CDN's RTMP ingest, which can't be had here: a TCP listener on loopback that
 * takes the publisher's connections, reads what they send and can drop them.
 */
package com.taldelor.live.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ReplacementRtmpServer {

    private ServerSocket server;
    private final List<Socket> open = new CopyOnWriteArrayList<>();
    /** connections taken so far */
    public final AtomicInteger accepted = new AtomicInteger();

    /** Listens on the given port, or on a free one for 0. */
    public void start(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::accept, "rtmp-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Connections open now. */
    public int openConnections() {
        int count = 0;
        for (Socket socket : open) {
            count += socket.isClosed() ? 0 : 1;
        }
        return count;
    }

    /** Closes every open connection from this side. */
    public void dropConnections() throws IOException {
        for (Socket socket : open) {
            socket.close();
        }
    }

    public void stop() throws IOException {
        if (server != null) {
            server.close();
        }
        dropConnections();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                accepted.incrementAndGet();
                open.add(socket);
                Thread reader = new Thread(() -> drain(socket), "rtmp-read");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void drain(Socket socket) {
        try (InputStream in = socket.getInputStream()) {
            byte[] buffer = new byte[4096];
            // Nothing is ever written back, so a client gets no RTMP handshake, unlike a real
            // ingest, which answers with S0, S1 and S2.
            while (in.read(buffer) >= 0) {
                // the stream is taken and dropped
            }
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
