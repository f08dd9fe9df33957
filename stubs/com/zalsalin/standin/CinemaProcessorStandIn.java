/* Stand-in for the cinema processor (the device CinemaSetup sets up): written for CinemaSetup, speaks the line protocol of the replaced TECS client. */
package com.zalsalin.standin;

import com.zalsalin.cinemasetup.parameter.ParameterXMLParser;
import com.zalsalin.parameter.Id;
import com.zalsalin.parameter.IdStatus;
import com.zalsalin.parameter.Parameter;
import com.zalsalin.parameter.ParameterInfo;
import com.zalsalin.parameter.ParameterSet;
import com.zalsalin.parameter.StatusCode;
import com.zalsalin.parameter.Value;
import com.zalsalin.parameter.exception.IdStatusException;
import com.zalsalin.parameter.exception.ParameterException;
import com.zalsalin.tecs.TecsProtocol;
import com.zalsalin.tecs.oncrpc.OncRpcEthernetConnector;

import java.beans.PropertyChangeEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * A stand-in cinema processor. It holds the parameters of a parameters.xml
 * (read with the project's ParameterXMLParser, so values, ranges and
 * writeable flags are those of the file) and serves them on a loopback TCP
 * port to any number of clients, one thread each, in the line protocol of
 * {@link TecsProtocol}: the parameter list, setting a value (through the
 * LocalParameter, so its rules hold), a change notice to every client on each
 * change, and its USB product id.
 * <p>
 * Start: {@code java com.zalsalin.standin.CinemaProcessorStandIn <parameters.xml> [port] [--usb-id <id>]}
 */
public class CinemaProcessorStandIn {

    private static final Log log = LogFactory.getLog(CinemaProcessorStandIn.class);

    /** The USB product id told when none is given. */
    public static final short DEFAULT_USB_ID = 0x0650;

    private final ParameterSet parameterSet;
    private final Parameter[] parameters;
    private final int port;
    private final short usbId;
    private final List<Client> clients = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;

    /**
     * Reads the parameters; nothing is opened yet.
     *
     * @param parametersXml the parameters.xml file
     * @param port          the port to listen on (0: any free port)
     * @param usbId         the USB product id to tell
     */
    public CinemaProcessorStandIn(File parametersXml, int port, short usbId)
            throws IOException, ParserConfigurationException, SAXException, ParameterException {
        try (InputStream xml = new FileInputStream(parametersXml)) {
            parameterSet = new ParameterXMLParser().parse(xml);
        }
        Id[] all = {new Id("*")};
        parameters = parameterSet.getParameter(all);
        parameterSet.addListener(all, this::changed);
        this.port = port;
        this.usbId = usbId;
    }

    /**
     * Starts listening on 127.0.0.1.
     *
     * @return the bound port
     */
    public synchronized int start() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::accept, "StandIn acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
        log.info("Cinema processor stand-in listening on 127.0.0.1:" + serverSocket.getLocalPort()
                + ", USB id 0x" + Integer.toHexString(usbId & 0xFFFF));
        return serverSocket.getLocalPort();
    }

    /**
     * Stops listening and closes every client connection.
     */
    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            log.debug("close", e);
        }
        for (Client client : clients) {
            client.close();
        }
        log.info("Cinema processor stand-in stopped");
    }

    /**
     * Returns the stand-in's parameter set (LocalParameters).
     */
    public ParameterSet getParameterSet() {
        return parameterSet;
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                Client client = new Client(socket);
                clients.add(client);
                Thread thread = new Thread(client, "StandIn client " + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            }
        } catch (IOException e) {
            log.debug("Acceptor ends: " + e.getMessage());
        }
    }

    /** Tells every client of a change; called within a set, before its answer. */
    private void changed(PropertyChangeEvent event) {
        Parameter parameter = (Parameter) event.getSource();
        String line = TecsProtocol.CHANGED + ' ' + parameter.getId() + ' '
                + TecsProtocol.format((Value) event.getNewValue());
        log.debug(line);
        for (Client client : clients) {
            client.send(line);
        }
    }

    /** One connected client. */
    private class Client implements Runnable {

        private final Socket socket;
        private final Writer out;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    handle(line);
                }
            } catch (IOException e) {
                log.debug("Client ends: " + e.getMessage());
            } finally {
                clients.remove(this);
                close();
            }
        }

        private void handle(String line) {
            String[] fields = line.split(" ", 4);
            if (fields[0].equals(TecsProtocol.LIST)) {
                list();
            } else if (fields[0].equals(TecsProtocol.SET) && fields.length == 4) {
                StatusCode refusal = set(fields[1], fields[2], fields[3]);
                send(refusal == null ? TecsProtocol.OK + ' ' + fields[1] : TecsProtocol.ERR + ' ' + fields[1] + ' ' + refusal);
            } else if (fields[0].equals(TecsProtocol.USBID)) {
                send(TecsProtocol.USBID + ' ' + usbId);
            } else {
                log.warn("Unknown request: " + line);
            }
        }

        /** Sends the parameter list; no change notice comes in between. */
        private void list() {
            synchronized (parameterSet) {
                StringBuilder sb = new StringBuilder();
                for (Parameter parameter : parameters) {
                    try {
                        ParameterInfo info = parameter.getInfo().asParameterInfo();
                        String flags = (info.isReadable() ? "r" : "-") + (info.isWriteable() ? "w" : "-")
                                + (info.isEnabled() ? "e" : "-");
                        sb.append(TecsProtocol.PARAM).append(' ').append(parameter.getId()).append(' ')
                                .append(flags).append(' ').append(TecsProtocol.format(info.getRangeChecker()))
                                .append(' ').append(TecsProtocol.format(parameter.getValue())).append('\n');
                    } catch (IdStatusException e) {
                        log.error("Cannot list " + parameter.getId(), e);
                    }
                }
                sb.append(TecsProtocol.END);
                send(sb.toString());
            }
        }

        /** Applies a value through the LocalParameter; returns null or the refusal. */
        private StatusCode set(String id, String typeName, String text) {
            try {
                Value value = TecsProtocol.parse(typeName, text);
                synchronized (parameterSet) {
                    parameterSet.getSingleParameter(new Id(id)).setValue(value);
                }
                log.info("Set " + id + " = " + value);
                return null;
            } catch (IdStatusException e) {
                IdStatus[] statuses = e.getStatusArray();
                log.info("Refused " + id + " = " + text + ": " + e.getMessage());
                return statuses.length > 0 ? statuses[0].getStatusCode() : StatusCode.PROTOCOL_ERROR;
            } catch (ParameterException e) {
                return StatusCode.PARAMETER_NOT_FOUND;
            } catch (IllegalArgumentException e) {
                return StatusCode.PROTOCOL_ERROR;
            }
        }

        void send(String line) {
            synchronized (out) {
                try {
                    out.write(line + '\n');
                    out.flush();
                } catch (IOException e) {
                    log.debug("Send failed: " + e.getMessage());
                }
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                log.debug("close", e);
            }
        }
    }

    /**
     * Runs the stand-in until it is killed.
     *
     * @param args {@code <parameters.xml> [port] [--usb-id <id>]}; port defaults to
     *             {@link OncRpcEthernetConnector#DEFAULT_PORT}, the USB id to 0x0650
     */
    public static void main(String[] args) throws Exception {
        String xml = null;
        int port = OncRpcEthernetConnector.DEFAULT_PORT;
        short usbId = DEFAULT_USB_ID;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--usb-id") && i + 1 < args.length) {
                usbId = Integer.decode(args[++i]).shortValue();
            } else if (xml == null) {
                xml = args[i];
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        if (xml == null) {
            System.err.println("usage: CinemaProcessorStandIn <parameters.xml> [port] [--usb-id <id>]");
            System.exit(2);
        }
        int bound = new CinemaProcessorStandIn(new File(xml), port, usbId).start();
        System.out.println("Cinema processor stand-in on 127.0.0.1:" + bound
                + " (USB id 0x" + Integer.toHexString(usbId & 0xFFFF) + ")");
        Thread.currentThread().join();
    }
}
