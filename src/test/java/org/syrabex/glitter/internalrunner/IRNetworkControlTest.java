/*
 * Runs several network controls in one process over loopback to check hosting, joining, discovery
 * and relaying: one side hosts, the others connect directly or find it by discovery, and each test
 * compares the events, variable changes and messages each side was handed. Each Side owns one
 * control on the shared thread pool and keeps every item it is handed as text. Items reach that
 * text only when await or a test loop calls transferEvents, so a test sees nothing it has not
 * polled for. Every control made is recorded so the after-each hook can close it.
 */
package org.syrabex.glitter.internalrunner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.syrabex.glitter.blueprint.BPEventInfo.EventKind;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.GRuntimeValue;
import org.syrabex.solar.thread.ThreadPool;

class IRNetworkControlTest {

  /**
   * One pool is handed to every control a test makes.
   */
  private final ThreadPool threads_ = new ThreadPool();
  /**
   * Filled by the Side constructor, so the after-each hook reaches controls from a test that
   * failed partway.
   */
  private final List<IRNetworkControl> made_ = new ArrayList<>();

  @AfterEach
  void closeAll() {
    // Also reaches controls a test has already closed itself, as droppedPeersAreLost does with two
    // of them.
    made_.forEach(IRNetworkControl::closeNet);
  }

  /** A runner's side: its control and everything handed over so far, as text. */
  private final class Side implements IRNetworkControl.NetEventUserI {
    final IRNetworkControl net_;
    /**
     * In the order handed over: event kind names, "var<index>=<value>" and "msg<index>", for
     * example "var1=string:hi".
     */
    final List<String> seen_ = new ArrayList<>();

    Side() {
      // The logger drops every line so the network's own logging stays out of test output.
      net_ = new IRNetworkControl(threads_, 2, 2, new SimpleLogger() {
        public void log(String s) { }
        public void logError(String s) { }
        public void logException(String s, Exception e) { }
      });
      made_.add(net_);
    }

    public void netEvent(EventKind kind) {
      seen_.add(kind.name());
    }

    public void netVariableChanged(int index, GRuntimeValue value) {
      seen_.add("var" + index + "=" + value);
    }

    public void netMessage(int index) {
      seen_.add("msg" + index);
    }

    /** Takes events as a runner's frames would, until the entry arrives (at most 5 s). */
    void await(String entry) throws InterruptedException {
      // At most 500 passes of 10 ms each, so about 5 s. Each pass pulls pending events before
      // sleeping, so an entry already queued is seen without waiting.
      for (int i = 0; i < 500 && !seen_.contains(entry); i++) {
        net_.transferEvents(this);
        Thread.sleep(10);
      }
      // On a timeout the failure lists everything that did arrive.
      assertTrue(seen_.contains(entry), entry + " missing from " + seen_);
    }
  }

  private static int freePort() throws IOException {
    // Port 0 lets the system pick a free loopback port. The socket closes on return, so a control
    // can bind that port afterwards.
    try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return s.getLocalPort();
    }
  }

  @Test
  void variablesAndMessagesReachEveryPeerThroughTheHost() throws Exception {
    int port = freePort();
    Side host = new Side();
    Side a = new Side();
    Side b = new Side();
    // The second argument caps the number of clients. Two here makes room for a and b;
    // failuresAreReported shows a cap of one turning a second client away.
    host.net_.hostAsync(port, 2);
    // Clients connect only after the host reports it is listening; connecting with nobody
    // listening ends in CLIENT_FAILED.
    host.await("SERVER_STARTED");
    a.net_.connectAsync(port);
    a.await("CLIENT_STARTED");
    b.net_.connectAsync(port);
    b.await("CLIENT_STARTED");
    // A direct connect still reports CLIENT_FOUND first and leaves one found host.
    assertEquals(List.of("CLIENT_FOUND", "CLIENT_STARTED"), a.seen_);
    assertEquals(1, a.net_.getFoundHostCount());
    assertTrue(host.net_.isServer() && a.net_.isClient());
    assertFalse(host.net_.isClient() || a.net_.isServer());

    // Set on client a, the value must reach both the host and the other client b.
    a.net_.setNetVariable(1, new GRuntimeValue().setAsString("hi", null));
    host.await("var1=string:hi");
    b.await("var1=string:hi");
    host.net_.setNetVariable(0, new GRuntimeValue().setAsDouble(2.5, null));
    a.await("var0=double:2.5");
    // A broadcast from b reaches a as well as the host.
    b.net_.netBroadcast(1);
    a.await("msg1");
    host.await("msg1");
    // A message the receiver's build does not have is dropped.
    host.net_.netBroadcast(7);
    // Message 0 is sent after 7, so waiting for it on b gives 7 time to arrive before b is checked
    // for it.
    host.net_.netBroadcast(0);
    b.await("msg0");
    assertFalse(b.seen_.contains("msg7"));
  }

  @Test
  void failuresAreReported() throws Exception {
    // Nothing listens on this port yet, so the connect fails.
    int port = freePort();
    Side client = new Side();
    client.net_.connectAsync(port);
    client.await("CLIENT_FAILED");
    assertEquals(0, client.net_.getFoundHostCount());

    // The port is held open by this socket, so the host cannot listen on it.
    try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      Side host = new Side();
      host.net_.hostAsync(taken.getLocalPort(), 1);
      host.await("SERVER_FAILED");
      assertFalse(host.net_.isServer());
    }

    Side host = new Side();
    host.net_.hostAsync(port, 1);
    host.await("SERVER_STARTED");
    Side first = new Side();
    first.net_.connectAsync(port);
    first.await("CLIENT_STARTED");
    Side second = new Side();
    second.net_.connectAsync(port);
    // The host allows one client and already has one, so the second is found and then refused.
    second.await("CLIENT_FAILED");
    assertEquals(List.of("CLIENT_FOUND", "CLIENT_FAILED"), second.seen_);
  }

  @Test
  void droppedPeersAreLost() throws Exception {
    int port = freePort();
    Side host = new Side();
    host.net_.hostAsync(port, 2);
    host.await("SERVER_STARTED");
    Side a = new Side();
    Side b = new Side();
    a.net_.connectAsync(port);
    a.await("CLIENT_STARTED");
    b.net_.connectAsync(port);
    b.await("CLIENT_STARTED");
    // When a client drops, the host reports SERVER_LOST.
    a.net_.closeNet();
    host.await("SERVER_LOST");
    // Closing the host leaves b with CLIENT_LOST and no longer a client.
    host.net_.closeNet();
    b.await("CLIENT_LOST");
    assertFalse(b.net_.isClient());
  }

  @Test
  void anAdvertisedHostIsDiscoveredAndJoined() throws Exception {
    int port = freePort();
    int discoveryPort = freePort();
    Side host = new Side();
    host.net_.hostAsync(port, 2);
    host.net_.setNetID("arena");
    // The host answers discovery on its own port, separate from the game port.
    host.net_.startAdvertise(discoveryPort);
    host.await("SERVER_STARTED");
    Side client = new Side();
    client.net_.startDiscover(discoveryPort);
    client.await("CLIENT_FOUND");
    client.net_.stopDiscover();
    assertEquals(1, client.net_.getFoundHostCount());
    // The index points into the list of hosts found by discovery.
    client.net_.joinFoundHost(0);
    client.await("CLIENT_STARTED");
    client.net_.netBroadcast(1);
    host.await("msg1");
    // Discovering and then joining hands the client the same events as a direct connect.
    assertEquals(List.of("CLIENT_FOUND", "CLIENT_STARTED"), client.seen_);
  }

  @Test
  void nothingIsFoundWhereNoHostAdvertises() throws Exception {
    int discoveryPort = freePort();
    // Not hosting, so it does not advertise.
    new Side().net_.startAdvertise(discoveryPort);
    Side client = new Side();
    client.net_.startDiscover(discoveryPort);
    // About 1.2 s of polling, 60 passes of 20 ms, without any host being found.
    for (int i = 0; i < 60; i++) {
      client.net_.transferEvents(client);
      Thread.sleep(20);
    }
    assertEquals(0, client.net_.getFoundHostCount());
    // Joining index 0 from an empty list fails without a CLIENT_FOUND before it.
    client.net_.joinFoundHost(0);
    client.await("CLIENT_FAILED");
    assertEquals(List.of("CLIENT_FAILED"), client.seen_);
  }
}
