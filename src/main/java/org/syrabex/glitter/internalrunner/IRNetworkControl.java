package org.syrabex.glitter.internalrunner;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.syrabex.glitter.blueprint.BPEventInfo.EventKind;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.GRuntimeValue;
import org.syrabex.solar.thread.ThreadPool;

/**
 * A run's network play between runners on this machine: one hosts on a loopback port, others
 * connect to it. Net variables and net messages go to every peer, the host relaying what a client
 * sends to its other clients. The socket loops run as pool tasks; what they receive is queued and
 * handed to the runner on its own thread by transferEvents. A host can also advertise itself on a
 * discovery port, where others find it before they join.
 */
public class IRNetworkControl {

  /** Takes the queued network happenings, on the runner's thread. */
  public static interface NetEventUserI {
    public void netEvent(EventKind kind);

    public void netVariableChanged(int netVariableIndex, GRuntimeValue value);

    public void netMessage(int messageIndex);
  }

  // The host sends this first, so a client can tell a host of ours from another program on the port.
  private static final int HELLO = 0x474E4554;
  private static final byte JOINED = 1;
  private static final byte FULL = 0;
  private static final byte VARIABLE = 'V';
  private static final byte MESSAGE = 'M';
  private static final int JOIN_TIMEOUT_MILLIS = 3000;
  // An advertiser's answer starts with this, then the net ID and the game port.
  private static final int ADVERT = 0x47414456;
  private static final int DISCOVER_EVERY_MILLIS = 500;
  /** The discovery port when a script names none. */
  public static final int DEFAULT_DISCOVERY_PORT = 47800;

  private final ThreadPool threads_;
  private final int numberOfNetVariables_;
  private final int numberOfMessages_;
  private final SimpleLogger outputLogger_;

  // Guards every field below.
  private final Object lock_ = new Object();
  private final SimpleVector<Consumer<NetEventUserI>> queue_ = new SimpleVector<>();
  private final SimpleVector<Peer> peers_ = new SimpleVector<>();
  // Every socket of the run, so closeNet can end the loops blocked on them.
  private final SimpleVector<Closeable> open_ = new SimpleVector<>();
  // A host or connect is under way or running; one at a time.
  private boolean busy_;
  private boolean closed_;
  private boolean server_;
  private boolean client_;
  private final SimpleVector<FoundHost> found_ = new SimpleVector<>();
  // The game port of the host under way or running, or -1.
  private int hostPort_ = -1;
  private String netID_ = "host";
  private ServerSocket advertiser_;
  // Bumped by each start and stop, so a superseded advertising or discovery task ends.
  private int advertiseRun_;
  private int discoverRun_;

  public IRNetworkControl(ThreadPool threads, int numberOfNetVariables, int numberOfMessages, SimpleLogger outputLogger) {
    threads_ = threads;
    numberOfNetVariables_ = numberOfNetVariables;
    numberOfMessages_ = numberOfMessages;
    outputLogger_ = outputLogger;
  }

  /** Hosts on the loopback port for up to maxConnections clients; queues SERVER_STARTED or SERVER_FAILED. */
  public void hostAsync(int port, int maxConnections) {
    if (!start(EventKind.SERVER_FAILED, "host")) {
      return;
    }
    synchronized (lock_) {
      hostPort_ = port;
    }
    threads_.doTask(callback -> {
      final ServerSocket server;
      try {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
      } catch (IOException | IllegalArgumentException e) {
        synchronized (lock_) {
          hostPort_ = -1;
        }
        failed(EventKind.SERVER_FAILED, "Cannot host on port " + port + ": " + e.getMessage());
        return;
      }
      if (!register(server)) {
        return;
      }
      synchronized (lock_) {
        server_ = true;
        queue_.addElement(u -> u.netEvent(EventKind.SERVER_STARTED));
      }
      outputLogger_.log("Hosting on port " + port + " for up to " + maxConnections + " clients");
      try {
        while (true) {
          accept(server.accept(), maxConnections);
        }
      } catch (IOException e) {
        Debug.println("net host ends:", e);
      }
      synchronized (lock_) {
        server_ = false;
        busy_ = false;
        hostPort_ = -1;
      }
    });
  }

  private void accept(Socket socket, int maxConnections) {
    final Peer peer;
    final boolean room;
    try {
      peer = new Peer(socket);
    } catch (IOException e) {
      closeQuietly(socket);
      return;
    }
    synchronized (lock_) {
      if (!register(socket)) {
        return;
      }
      room = peers_.size() < maxConnections;
      if (room) {
        peers_.addElement(peer);
      } else {
        open_.remove(socket);
      }
    }
    peer.send(ByteBuffer.allocate(5).putInt(HELLO).put(room ? JOINED : FULL).array());
    if (!room) {
      closeQuietly(socket);
      outputLogger_.log("Refused a client: the host is full");
      return;
    }
    outputLogger_.log("A client joined");
    threads_.doTask(callback -> readLoop(peer, true));
  }

  /** Looks for a host on the port on this machine and joins it; queues CLIENT_FOUND per host, then CLIENT_STARTED or CLIENT_FAILED. */
  public void connectAsync(int port) {
    if (!start(EventKind.CLIENT_FAILED, "connect")) {
      return;
    }
    synchronized (lock_) {
      found_.clear();
    }
    threads_.doTask(callback -> join(port, true));
  }

  /** Joins the found host at the 0-based index; queues CLIENT_STARTED or CLIENT_FAILED. */
  public void joinFoundHost(int index) {
    if (!start(EventKind.CLIENT_FAILED, "join")) {
      return;
    }
    final int port;
    synchronized (lock_) {
      port = index >= 0 && index < found_.size() ? found_.elementAt(index).port_ : -1;
    }
    if (port < 0) {
      failed(EventKind.CLIENT_FAILED, "Cannot join found host " + index + ": not found");
      return;
    }
    threads_.doTask(callback -> join(port, false));
  }

  // The join after start; a connectAsync records the host it finds on the way.
  private void join(int port, boolean record) {
    final Socket socket = new Socket();
    if (!register(socket)) {
      return;
    }
    final Peer peer;
    try {
      socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), JOIN_TIMEOUT_MILLIS);
      socket.setSoTimeout(JOIN_TIMEOUT_MILLIS);
      peer = new Peer(socket);
      if (peer.in_.readInt() != HELLO) {
        throw new IOException("not a host");
      }
    } catch (IOException | IllegalArgumentException e) {
      closeQuietly(socket);
      failed(EventKind.CLIENT_FAILED, "No host found on port " + port);
      return;
    }
    if (record) {
      synchronized (lock_) {
        found_.addElement(new FoundHost("", port));
        queue_.addElement(u -> u.netEvent(EventKind.CLIENT_FOUND));
      }
      outputLogger_.log("Found a host on port " + port);
    }
    try {
      if (peer.in_.readByte() != JOINED) {
        throw new IOException("the host is full");
      }
      socket.setSoTimeout(0);
    } catch (IOException e) {
      closeQuietly(socket);
      failed(EventKind.CLIENT_FAILED, "Cannot join the host on port " + port + ": " + e.getMessage());
      return;
    }
    synchronized (lock_) {
      if (closed_) {
        return;
      }
      peers_.addElement(peer);
      client_ = true;
      queue_.addElement(u -> u.netEvent(EventKind.CLIENT_STARTED));
    }
    outputLogger_.log("Joined the host on port " + port);
    readLoop(peer, false);
  }

  /** How many hosts discovery (or the latest connectAsync) found. */
  public int getFoundHostCount() {
    synchronized (lock_) {
      return found_.size();
    }
  }

  public void clearFoundHosts() {
    synchronized (lock_) {
      found_.clear();
    }
  }

  /** The name this runner advertises itself with. */
  public void setNetID(String netID) {
    synchronized (lock_) {
      netID_ = netID;
    }
  }

  /**
   * Answers discovery requests on the loopback port with the net ID and game port, while hosting.
   * Being TCP, one advertiser holds a discovery port; the others fail to bind and say so.
   */
  public void startAdvertise(int discoveryPort) {
    stopAdvertise();
    final int run;
    synchronized (lock_) {
      if (closed_) {
        return;
      }
      run = hostPort_ < 0 ? -1 : advertiseRun_;
    }
    if (run < 0) {
      outputLogger_.log("Cannot advertise: not hosting");
      return;
    }
    threads_.doTask(callback -> {
      final ServerSocket server;
      try {
        server = new ServerSocket(discoveryPort, 50, InetAddress.getLoopbackAddress());
      } catch (IOException | IllegalArgumentException e) {
        outputLogger_.log("Cannot advertise on port " + discoveryPort + ": " + e.getMessage());
        return;
      }
      synchronized (lock_) {
        if (closed_ || run != advertiseRun_) {
          closeQuietly(server);
          return;
        }
        advertiser_ = server;
        open_.addElement(server);
      }
      outputLogger_.log("Advertising on discovery port " + discoveryPort);
      try {
        while (true) {
          answer(server.accept());
        }
      } catch (IOException e) {
        Debug.println("net advertising ends:", e);
      }
    });
  }

  private void answer(Socket asker) {
    final String netID;
    final int port;
    synchronized (lock_) {
      netID = netID_;
      port = server_ ? hostPort_ : -1;
    }
    // Before the host is up, or after it ended, the asker gets no answer and asks again.
    try (asker) {
      if (port >= 0) {
        DataOutputStream out = new DataOutputStream(asker.getOutputStream());
        out.writeInt(ADVERT);
        out.writeUTF(netID);
        out.writeInt(port);
        out.flush();
      }
    } catch (IOException e) {
      Debug.println("net advert answer:", e);
    }
  }

  public void stopAdvertise() {
    final ServerSocket server;
    synchronized (lock_) {
      advertiseRun_++;
      server = advertiser_;
      advertiser_ = null;
      open_.remove(server);
    }
    if (server != null) {
      closeQuietly(server);
    }
  }

  /** Asks the loopback discovery port every so often until stopped; queues CLIENT_FOUND per new host. */
  public void startDiscover(int discoveryPort) {
    final int run;
    synchronized (lock_) {
      if (closed_) {
        return;
      }
      run = ++discoverRun_;
      lock_.notifyAll();
    }
    outputLogger_.log("Looking for hosts on discovery port " + discoveryPort);
    threads_.doTask(callback -> {
      while (true) {
        ask(discoveryPort, run);
        synchronized (lock_) {
          try {
            if (!closed_ && run == discoverRun_) {
              lock_.wait(DISCOVER_EVERY_MILLIS);
            }
          } catch (InterruptedException e) {
            return;
          }
          if (closed_ || run != discoverRun_) {
            return;
          }
        }
      }
    });
  }

  public void stopDiscover() {
    synchronized (lock_) {
      discoverRun_++;
      lock_.notifyAll();
    }
  }

  private void ask(int discoveryPort, int run) {
    final Socket socket = new Socket();
    if (!register(socket)) {
      return;
    }
    try {
      socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), discoveryPort), JOIN_TIMEOUT_MILLIS);
      socket.setSoTimeout(JOIN_TIMEOUT_MILLIS);
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      if (in.readInt() == ADVERT) {
        found(new FoundHost(in.readUTF(), in.readInt()), run);
      }
    } catch (IOException | IllegalArgumentException e) {
      Debug.println("net discover:", e);
    }
    closeQuietly(socket);
    synchronized (lock_) {
      open_.remove(socket);
    }
  }

  private void found(FoundHost host, int run) {
    synchronized (lock_) {
      if (closed_ || run != discoverRun_) {
        return;
      }
      for (FoundHost known : found_) {
        if (known.port_ == host.port_ && known.netID_.equals(host.netID_)) {
          return;
        }
      }
      found_.addElement(host);
      queue_.addElement(u -> u.netEvent(EventKind.CLIENT_FOUND));
    }
    outputLogger_.log("Found host \"" + host.netID_ + "\" on port " + host.port_);
  }

  public boolean isServer() {
    synchronized (lock_) {
      return server_;
    }
  }

  public boolean isClient() {
    synchronized (lock_) {
      return client_;
    }
  }

  /** Sends the value, with its kind, to every connected peer. */
  public void setNetVariable(int netVariableIndex, GRuntimeValue value) {
    sendToAll(null, frame(VARIABLE, netVariableIndex, value));
  }

  /** Sends the message to every connected peer; the caller starts its own scripts. */
  public void netBroadcast(int messageIndex) {
    sendToAll(null, frame(MESSAGE, messageIndex, null));
  }

  /** Hands everything queued since the last call to the user, in arrival order; on the runner's thread. */
  public void transferEvents(NetEventUserI user) {
    SimpleVector<Consumer<NetEventUserI>> events = new SimpleVector<>();
    synchronized (lock_) {
      events.addAll(queue_);
      queue_.clear();
    }
    for (Consumer<NetEventUserI> event : events) {
      event.accept(user);
    }
  }

  /** Ends the run's sockets and with them its loops; the peers see the lost event. */
  public void closeNet() {
    SimpleVector<Closeable> open = new SimpleVector<>();
    synchronized (lock_) {
      closed_ = true;
      // Wakes a discovery waiting between its asks.
      lock_.notifyAll();
      server_ = false;
      client_ = false;
      open.addAll(open_);
      open_.clear();
      peers_.clear();
      queue_.clear();
    }
    for (Closeable c : open) {
      closeQuietly(c);
    }
    if (!open.isEmpty()) {
      outputLogger_.log("Network play closed");
    }
  }

  private boolean start(EventKind failKind, String what) {
    synchronized (lock_) {
      if (closed_) {
        return false;
      }
      if (!busy_) {
        busy_ = true;
        return true;
      }
    }
    // Not failed(): the host or connect under way keeps the control busy.
    synchronized (lock_) {
      queue_.addElement(u -> u.netEvent(failKind));
    }
    outputLogger_.log("Cannot " + what + ": already hosting or connected");
    return false;
  }

  private void failed(EventKind kind, String logLine) {
    synchronized (lock_) {
      busy_ = false;
      if (closed_) {
        return;
      }
      queue_.addElement(u -> u.netEvent(kind));
    }
    outputLogger_.log(logLine);
  }

  // Keeps the socket for closeNet, or closes it when the run is already closed.
  private boolean register(Closeable socket) {
    synchronized (lock_) {
      if (!closed_) {
        open_.addElement(socket);
        return true;
      }
    }
    closeQuietly(socket);
    return false;
  }

  private void readLoop(Peer peer, boolean fromClient) {
    try {
      while (true) {
        readFrame(peer, fromClient);
      }
    } catch (IOException e) {
      Debug.println("net peer ends:", e);
    }
    closeQuietly(peer.socket_);
    synchronized (lock_) {
      peers_.remove(peer);
      open_.remove(peer.socket_);
      if (closed_) {
        return;
      }
      if (!fromClient) {
        client_ = false;
        busy_ = false;
      }
      queue_.addElement(u -> u.netEvent(fromClient ? EventKind.SERVER_LOST : EventKind.CLIENT_LOST));
    }
    outputLogger_.log(fromClient ? "A client left" : "The host is gone");
  }

  private void readFrame(Peer peer, boolean fromClient) throws IOException {
    DataInputStream in = peer.in_;
    byte type = in.readByte();
    int index = in.readInt();
    if (type == VARIABLE) {
      GRuntimeValue value = readValue(in);
      if (index < 0 || index >= numberOfNetVariables_) {
        outputLogger_.log("Ignored net variable " + index + " from a peer: not in this build");
        return;
      }
      if (fromClient) {
        sendToAll(peer, frame(VARIABLE, index, value));
      }
      queue(u -> u.netVariableChanged(index, value));
    } else if (type == MESSAGE) {
      if (index < 0 || index >= numberOfMessages_) {
        outputLogger_.log("Ignored net message " + index + " from a peer: not in this build");
        return;
      }
      if (fromClient) {
        sendToAll(peer, frame(MESSAGE, index, null));
      }
      queue(u -> u.netMessage(index));
    } else {
      throw new IOException("unknown frame " + type);
    }
  }

  private void queue(Consumer<NetEventUserI> event) {
    synchronized (lock_) {
      if (!closed_) {
        queue_.addElement(event);
      }
    }
  }

  private void sendToAll(Peer except, byte[] frame) {
    SimpleVector<Peer> peers = new SimpleVector<>();
    synchronized (lock_) {
      peers.addAll(peers_);
    }
    for (Peer peer : peers) {
      if (peer != except) {
        peer.send(frame);
      }
    }
  }

  // A frame: type, index, and for a variable the value's kind and its value.
  private static byte[] frame(byte type, int index, GRuntimeValue value) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeByte(type);
      out.writeInt(index);
      if (value != null) {
        GRuntimeValue.Kind kind = value.getKind();
        switch (kind) {
          case BOOLEAN:
            out.writeByte(kind.ordinal());
            out.writeBoolean(value.getBooleanValue());
            break;
          case INT:
            out.writeByte(kind.ordinal());
            out.writeLong(value.getIntValue());
            break;
          case DOUBLE:
            out.writeByte(kind.ordinal());
            out.writeDouble(value.getDoubleValue());
            break;
          case VOID:
            out.writeByte(kind.ordinal());
            break;
          default:
            // An object means nothing in another runner, so it goes as its text.
            byte[] text = value.getStringValue().getBytes(StandardCharsets.UTF_8);
            out.writeByte(GRuntimeValue.Kind.STRING.ordinal());
            out.writeInt(text.length);
            out.write(text);
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return bytes.toByteArray();
  }

  private static GRuntimeValue readValue(DataInputStream in) throws IOException {
    GRuntimeValue value = new GRuntimeValue();
    int kind = in.readByte();
    if (kind == GRuntimeValue.Kind.BOOLEAN.ordinal()) {
      value.setAsBoolean(in.readBoolean(), null);
    } else if (kind == GRuntimeValue.Kind.INT.ordinal()) {
      value.setAsInt(in.readLong(), null);
    } else if (kind == GRuntimeValue.Kind.DOUBLE.ordinal()) {
      value.setAsDouble(in.readDouble(), null);
    } else if (kind == GRuntimeValue.Kind.STRING.ordinal()) {
      byte[] text = new byte[in.readInt()];
      in.readFully(text);
      value.setAsString(new String(text, StandardCharsets.UTF_8), null);
    } else if (kind != GRuntimeValue.Kind.VOID.ordinal()) {
      throw new IOException("unknown value kind " + kind);
    }
    return value;
  }

  private static void closeQuietly(Closeable c) {
    try {
      c.close();
    } catch (IOException e) {
      Debug.println("net close:", e);
    }
  }

  private static final class FoundHost {
    private final String netID_;
    private final int port_;

    FoundHost(String netID, int port) {
      netID_ = netID;
      port_ = port;
    }
  }

  /** One connection; sends are whole frames, one at a time. */
  private static final class Peer {
    private final Socket socket_;
    private final DataInputStream in_;
    private final DataOutputStream out_;

    Peer(Socket socket) throws IOException {
      socket_ = socket;
      socket.setTcpNoDelay(true);
      in_ = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      out_ = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    // A failed send closes the socket, so the peer's read loop reports it lost.
    void send(byte[] frame) {
      synchronized (out_) {
        try {
          out_.write(frame);
          out_.flush();
        } catch (IOException e) {
          closeQuietly(socket_);
        }
      }
    }
  }
}
