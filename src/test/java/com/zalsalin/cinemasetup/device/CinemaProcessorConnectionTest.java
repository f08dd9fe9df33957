package com.zalsalin.cinemasetup.device;

import static com.zalsalin.parameter.ValueFactory.getValue;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalsalin.cinemasetup.parameter.ParameterModifyQueue;
import com.zalsalin.parameter.CachingMode;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdValue;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.StatusCode;
import com.zalsalin.parameter.StatusCodeSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.standin.CinemaProcessorStandIn;
import com.zalsalin.tecs.TecsClient;
import com.zalsalin.tecs.exception.HostNotRespondingException;
import com.zalsalin.util.DurationFactory;
import com.zalsalin.util.TimeUnit;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * CinemaProcessor and the stand-in cinema processor on a free loopback port. Devices are
 * disconnected before the stand-in stops: a dropped link would make Device_impl's
 * HostDownListener open the CinemaFrame.
 */
class CinemaProcessorConnectionTest {

    /**
     * Id of the volume parameter read and written by several tests; they expect it to start at 70
     * and to refuse 101.
     */
    private static final Id VOLUME = new Id("CinemaProcessor.audio.master_volume");

    private CinemaProcessorStandIn standIn;
    private int port;
    private final List<CinemaProcessor> devices = new ArrayList<>();
    private TecsClient client;

    @BeforeEach
    void startStandIn() throws Exception {
        // Every test uses the port returned by start rather than a fixed number.
        standIn = new CinemaProcessorStandIn(new File("stubs/parameters.xml"), 0,
                                             CinemaProcessorStandIn.DEFAULT_USB_ID);
        port = standIn.start();
    }

    @AfterEach
    void stopStandIn() {
        devices.forEach(CinemaProcessor::disconnect);
        if (client != null) {
            client.close();
        }
        standIn.stop();
        System.clearProperty("dmtp.port");
    }

    /**
     * Builds an ONC RPC connection to the given port on the loopback address.
     */
    private static ConnectionOncRpc ethernet(int port) {
        return new ConnectionOncRpc(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    /**
     * The device is registered for teardown only after connect returns, so a connect that throws
     * leaves nothing to disconnect; the result is the device's client-side parameter set.
     */
    private ParameterSet connect(Connection connection) throws Exception {
        CinemaProcessor device = new CinemaProcessor();
        device.connect(connection);
        devices.add(device);
        return device.m_tecsClient.getParameterSet();
    }

    private Value standInVolume() throws Exception {
        return standIn.getParameterSet().getSingleValue(VOLUME).getValue();
    }

    /**
     * Gathers every id matched by the wildcard id with its value into a HashMap, so two sets
     * compare equal whatever order getValues returns them in.
     */
    private static Map<Id, Value> values(ParameterSet set) throws Exception {
        Map<Id, Value> map = new HashMap<>();
        for (IdValue v : set.getValues(new Id[] {new Id("*")})) {
            map.put(v.getId(), v.getValue());
        }
        return map;
    }

    /** A listener counting down its latches. */
    private static ConnectionStatusListener listener(CountDownLatch connected, CountDownLatch disconnected) {
        return new ConnectionStatusListener() {
            @Override
            public void connected(Connection c) {
                connected.countDown();
            }

            @Override
            public void disconnected(Connection c) {
                disconnected.countDown();
            }
        };
    }

    @Test
    void connectGivesStandInParameters() throws Exception {
        ParameterSet set = connect(ethernet(port));
        assertEquals(values(standIn.getParameterSet()), values(set));
        for (Parameter p : standIn.getParameterSet().getParameter(new Id[] {new Id("*")})) {
            assertEquals(p.isWriteable(), set.getSingleParameter(p.getId()).isWriteable(), p.getId().toString());
        }
    }

    @Test
    void queuedValueReachesStandInAndOtherClient() throws Exception {
        Parameter volume = connect(ethernet(port)).getSingleParameter(VOLUME);
        Parameter other = connect(ethernet(port)).getSingleParameter(VOLUME);
        BlockingQueue<PropertyChangeEvent> seen = new ArrayBlockingQueue<>(10);
        other.addPropertyChangeListener(seen::add);

        ParameterModifyQueue.getInstance().setValueSync(volume, getValue(42));
        assertEquals(getValue(42), standInVolume());
        assertEquals(getValue(42), volume.getValue());
        PropertyChangeEvent event = seen.poll(5, SECONDS);
        assertSame(other, event.getSource());
        assertEquals(getValue(42), event.getNewValue());
    }

    @Test
    void outOfRangeIsRefusedAndValueStays() throws Exception {
        Parameter volume = connect(ethernet(port)).getSingleParameter(VOLUME);
        IdStatusException e = assertThrows(IdStatusException.class,
            () -> ParameterModifyQueue.getInstance().setValueSync(volume, getValue(101)));
        assertEquals(StatusCode.VALUE_OUT_OF_RANGE, e.getStatusArray()[0].getStatusCode());
        assertEquals(getValue(70), standInVolume());
        assertEquals(getValue(70), volume.getValue());
    }

    @Test
    void noListenerGivesHostNotResponding() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once gives a loopback port with no listener;
        // connect must fail with HostNotRespondingException, and the preemptive ten-second limit
        // ends the test if connect hangs instead.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(HostNotRespondingException.class,
            () -> new CinemaProcessor().connect(ethernet(closedPort))));
    }

    /** The client is made as Device_impl.connect makes it, but without Device_impl's listener. */
    @Test
    void stoppedStandInTellsHostDownListener() throws Exception {
        Connection c = ethernet(port);
        // The client is kept in the field so teardown closes it even when an assertion fails.
        client = new TecsClient(c.getClientResourceBundle(), c.getHostResourceBundle(), c.getConnector(),
                                DurationFactory.create(5, TimeUnit.SECOND), CachingMode.CACHE_ALL,
                                StatusCodeSet.EMPTY);
        AtomicInteger told = new AtomicInteger();
        CountDownLatch down = new CountDownLatch(1);
        client.addHostDownListener(host -> {
            told.incrementAndGet();
            down.countDown();
        });

        standIn.stop();
        assertTrue(down.await(5, SECONDS));
        Parameter volume = client.getParameterSet().getSingleParameter(VOLUME);
        IdStatusException e = assertThrows(IdStatusException.class, () -> volume.setValue(getValue(1)));
        assertEquals(StatusCode.PROTOCOL_DISCONNECTED, e.getStatusArray()[0].getStatusCode());
        assertEquals(1, told.get());
    }

    @Test
    void usbConnectionFollowsStandIn() throws Exception {
        // The port is put in dmtp.port before either USB connection is built.
        System.setProperty("dmtp.port", String.valueOf(port));
        CountDownLatch connected = new CountDownLatch(1);
        CountDownLatch disconnected = new CountDownLatch(1);
        ConnectionUsb usb = new ConnectionUsb(new CinemaProcessor());
        usb.addConnectionStatusListener(listener(connected, disconnected));

        BlockingQueue<Short> asked = new ArrayBlockingQueue<>(10);
        CountDownLatch refusedTold = new CountDownLatch(1);
        // asked.add returns true once the offered id is queued, so its negation answers no while
        // the queue keeps the id for the check below.
        ConnectionUsb refusing = new ConnectionUsb(id -> !asked.add(id));   // notes the id, refuses it
        // One latch serves both events, so any connect or disconnect report on the refusing
        // connection would drop its count from 1 to 0, which the last assertion rules out.
        refusing.addConnectionStatusListener(listener(refusedTold, refusedTold));

        assertTrue(connected.await(5, SECONDS));
        assertEquals(getValue(70), connect(usb).getSingleValue(VOLUME).getValue());
        assertEquals(CinemaProcessorStandIn.DEFAULT_USB_ID, asked.poll(5, SECONDS));
        assertFalse(refusing.isDeviceConnected());

        devices.forEach(CinemaProcessor::disconnect);
        standIn.stop();
        assertTrue(disconnected.await(5, SECONDS));
        assertFalse(usb.isDeviceConnected());
        assertEquals(1, refusedTold.getCount());
    }
}
