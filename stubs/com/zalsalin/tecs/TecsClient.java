/* Replacement for the maker's TECS client library (com.zalsalin.tecs): written for CinemaSetup from its callers. */
package com.zalsalin.tecs;

import com.zalsalin.parameter.BasicParameterInfo;
import com.zalsalin.parameter.CachingMode;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdStatus;
import com.zalsalin.parameter.LocalParameterSet;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.StatusCode;
import com.zalsalin.parameter.StatusCodeSet;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.ValueType;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.IllegalAddParameterSetTreeNodeException;
import com.zalsalin.tecs.dmtp.DMTPConnector;
import com.zalsalin.tecs.exception.HostNotRespondingException;
import com.zalsalin.tecs.exception.InternalConnectorException;
import com.zalsalin.tecs.oncrpc.OncRpcEthernetConnector;
import com.zalsalin.util.Duration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A session with a device. The constructor opens a TCP connection to the
 * device, reads its parameter list and builds a parameter set of
 * {@link RemoteParameter}s; a daemon thread then applies the device's change
 * notices to their cached values. Protocol: see {@link TecsProtocol}.
 */
public class TecsClient {

    private static final Log log = LogFactory.getLog(TecsClient.class);

    private final String hostAddress;
    private final long timeoutMillis;
    private final Socket socket;
    private final BufferedReader in;
    private final Writer out;
    private final LocalParameterSet parameterSet = new LocalParameterSet();
    private final Map<String, RemoteParameter> parameters = new HashMap<>();
    private final List<HostDownListener> hostDownListeners = new CopyOnWriteArrayList<>();

    /** Held by the one request in progress. */
    private final Object requestLock = new Object();
    /** Guards connected and answer; notified when either changes. */
    private final Object answerLock = new Object();
    private boolean connected = true;
    private String[] answer;
    private volatile boolean closed;

    /**
     * Opens a session with the device.
     *
     * @param clientBundle  the local end: for Ethernet, its "port" is bound when not 0
     * @param hostBundle    the device: its "address" and "port" (Ethernet port 0:
     *                      {@link OncRpcEthernetConnector#DEFAULT_PORT})
     * @param connector     an OncRpcEthernetConnector or a DMTPConnector
     * @param timeout       how long to wait for the device
     * @param cachingMode   CACHE_ALL: values are cached and kept current
     * @param statusCodeSet codes to ignore; not used (CinemaSetup passes EMPTY)
     * @throws InternalConnectorException if the connector or a bundle can't be used
     * @throws HostNotRespondingException if the device refuses or does not answer in time
     */
    public TecsClient(ResourceBundle clientBundle, ResourceBundle hostBundle, Connector connector,
            Duration timeout, CachingMode cachingMode, StatusCodeSet statusCodeSet)
            throws InternalConnectorException, HostNotRespondingException {
        timeoutMillis = timeout.toMillis();
        int connectTimeout = (int) Math.min(Integer.MAX_VALUE, timeoutMillis);
        int port;
        int localPort = 0;
        try {
            hostAddress = hostBundle.getString("address");
            port = Integer.parseInt(hostBundle.getString("port"));
            if (connector instanceof OncRpcEthernetConnector) {
                localPort = Integer.parseInt(clientBundle.getString("port"));
                if (port == 0) {
                    port = OncRpcEthernetConnector.DEFAULT_PORT;
                }
            } else if (connector instanceof DMTPConnector) {
                if (port == 0) {
                    throw new HostNotRespondingException("No USB device attached (dmtp.port is not set)");
                }
            } else {
                throw new InternalConnectorException("Unknown connector: " + connector);
            }
        } catch (NullPointerException | MissingResourceException | NumberFormatException e) {
            throw new InternalConnectorException("Unusable resource bundle", e);
        }

        socket = new Socket();
        try {
            if (localPort != 0) {
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(localPort));
            }
            socket.connect(new InetSocketAddress(hostAddress, port), connectTimeout);
            socket.setSoTimeout(connectTimeout);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            readParameters();
            socket.setSoTimeout(0);
        } catch (BindException e) {
            closeSocket();
            throw new InternalConnectorException("Cannot bind local port " + localPort, e);
        } catch (SocketTimeoutException e) {
            closeSocket();
            throw new HostNotRespondingException(hostAddress + ':' + port + " did not answer in time", e);
        } catch (IOException e) {
            closeSocket();
            throw new HostNotRespondingException(hostAddress + ':' + port + ": " + e.getMessage(), e);
        } catch (RuntimeException | IllegalAddParameterSetTreeNodeException e) {
            closeSocket();
            throw new InternalConnectorException("Bad parameter list from " + hostAddress + ':' + port, e);
        }
        log.info("Connected to " + hostAddress + ':' + port + " from local port " + socket.getLocalPort()
                + ", " + parameters.size() + " parameters");

        Thread reader = new Thread(this::readNotices, "TecsClient reader " + hostAddress + ':' + port);
        reader.setDaemon(true);
        reader.start();
    }

    /** Asks the device for its parameter list and builds the parameter set. */
    private void readParameters() throws IOException, IllegalAddParameterSetTreeNodeException {
        send(TecsProtocol.LIST);
        String line;
        while (!(line = readLine()).equals(TecsProtocol.END)) {
            String[] fields = line.split(" ", 6);
            if (!fields[0].equals(TecsProtocol.PARAM)) {
                continue; // a change notice sent before the list: the list has the value
            }
            String flags = fields[2];
            ValueType type = ValueType.valueOf(fields[4]);
            BasicParameterInfo info = new BasicParameterInfo(type, TecsProtocol.parseChecker(fields[3], type),
                    flags.charAt(0) == 'r', flags.charAt(1) == 'w', flags.charAt(2) == 'e');
            Value value = TecsProtocol.parse(fields[4], fields[5]);
            RemoteParameter parameter = new RemoteParameter(this, new Id(fields[1]), info, value);
            parameters.put(fields[1], parameter);
            parameterSet.addNode(parameter);
        }
    }

    private String readLine() throws IOException {
        String line = in.readLine();
        if (line == null) {
            throw new IOException("Connection closed by the device");
        }
        return line;
    }

    private void send(String line) throws IOException {
        out.write(line + '\n');
        out.flush();
    }

    /** The reader thread: applies change notices, hands answers over, reports the link's end. */
    private void readNotices() {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split(" ", 4);
                if (fields[0].equals(TecsProtocol.CHANGED) && fields.length == 4) {
                    RemoteParameter parameter = parameters.get(fields[1]);
                    if (parameter != null) {
                        parameter.changed(TecsProtocol.parse(fields[2], fields[3]));
                    }
                } else if (fields[0].equals(TecsProtocol.OK) || fields[0].equals(TecsProtocol.ERR)) {
                    synchronized (answerLock) {
                        answer = fields;
                        answerLock.notifyAll();
                    }
                }
            }
        } catch (IOException e) {
            log.debug("Link to " + hostAddress + " lost", e);
        } catch (RuntimeException e) {
            log.error("Bad message from " + hostAddress, e);
        }
        synchronized (answerLock) {
            connected = false;
            answerLock.notifyAll();
        }
        closeSocket();
        if (!closed) {
            log.warn("Host " + hostAddress + " is down");
            for (HostDownListener listener : hostDownListeners) {
                listener.hostDown(hostAddress);
            }
        }
    }

    /** Sends a value to the device and waits for its answer. Called by RemoteParameter.setValue. */
    void sendValue(Id id, Value value) throws IdStatusException {
        synchronized (requestLock) {
            synchronized (answerLock) {
                if (!connected || closed) {
                    throw failure(id, StatusCode.PROTOCOL_DISCONNECTED);
                }
                answer = null;
            }
            try {
                send(TecsProtocol.SET + ' ' + id + ' ' + TecsProtocol.format(value));
            } catch (IOException e) {
                throw failure(id, StatusCode.PROTOCOL_DISCONNECTED);
            }
            long deadline = System.currentTimeMillis() + timeoutMillis;
            synchronized (answerLock) {
                // an answer naming another id is a late one to an earlier request
                while (answer == null || !answer[1].equals(id.toString())) {
                    if (!connected) {
                        throw failure(id, StatusCode.PROTOCOL_DISCONNECTED);
                    }
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        throw failure(id, StatusCode.PROTOCOL_NOT_RESPONDING);
                    }
                    try {
                        answerLock.wait(left);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        throw failure(id, StatusCode.PROTOCOL_ERROR);
                    }
                }
                if (answer[0].equals(TecsProtocol.ERR)) {
                    throw failure(id, StatusCode.valueOf(answer[2]));
                }
            }
        }
    }

    private static IdStatusException failure(Id id, StatusCode code) {
        return new IdStatusException(new IdStatus[] {new IdStatus(id, code)});
    }

    /**
     * Returns the device's parameters (RemoteParameters).
     */
    public ParameterSet getParameterSet() {
        return parameterSet;
    }

    /**
     * Adds a listener told once when the link drops without close().
     */
    public void addHostDownListener(HostDownListener listener) {
        hostDownListeners.add(listener);
    }

    /**
     * Ends the session; the host down listeners are not told.
     */
    public void close() {
        closed = true;
        closeSocket();
    }

    /**
     * Ends the session if still open and forgets the listeners.
     *
     * @param reason why, for the log; may be null
     */
    public void exit(String reason) {
        log.debug("exit: " + reason);
        close();
        hostDownListeners.clear();
    }

    private void closeSocket() {
        try {
            socket.close();
        } catch (IOException e) {
            log.debug("close", e);
        }
    }
}
