// Stand-in for the Java Communications API's javax.comm.CommPortIdentifier: finds serial ports (through jSerialComm, or added with addPortName) and opens them.
package javax.comm;

import java.io.File;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Names a port and opens it. The ports are the machine's serial ports as jSerialComm lists
 * them, and the ports that a CommDriver adds with {@link #addPortName}. A port is held by one
 * owner at a time.
 */
public class CommPortIdentifier {

    public static final int PORT_SERIAL = 1;
    public static final int PORT_PARALLEL = 2;

    private static final Map<String, CommPortIdentifier> added = new LinkedHashMap<>();

    private final String name;
    private final int portType;
    private final CommDriver driver;
    private String owner;
    private CommPort openPort;

    private CommPortIdentifier(String name, int portType, CommDriver driver) {
        this.name = name;
        this.portType = portType;
        this.driver = driver;
    }

    /** Adds a port that the driver makes; a port of the same name is replaced. */
    public static void addPortName(String portName, int portType, CommDriver driver) {
        synchronized (added) {
            added.put(portName, new CommPortIdentifier(portName, portType, driver));
        }
    }

    public static Enumeration<CommPortIdentifier> getPortIdentifiers() {
        Vector<CommPortIdentifier> ids = new Vector<>();
        synchronized (added) {
            ids.addAll(added.values());
        }
        for (com.fazecast.jSerialComm.SerialPort port : systemPorts()) {
            String portName = port.getSystemPortName();
            if (!containsName(ids, portName)) {
                ids.add(systemIdentifier(portName));
            }
        }
        return ids.elements();
    }

    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        if (portName == null) {
            throw new NoSuchPortException("no port name");
        }
        synchronized (added) {
            CommPortIdentifier id = added.get(portName);
            if (id != null) {
                return id;
            }
        }
        for (com.fazecast.jSerialComm.SerialPort port : systemPorts()) {
            if (portName.equalsIgnoreCase(port.getSystemPortName()) || portName.equals(port.getSystemPortPath())) {
                return systemIdentifier(portName);
            }
        }
        if (portName.startsWith("/dev/") && new File(portName).exists()) {
            return systemIdentifier(portName);
        }
        throw new NoSuchPortException("no serial port " + portName);
    }

    public String getName() {
        return name;
    }

    public int getPortType() {
        return portType;
    }

    public synchronized String getCurrentOwner() {
        return owner;
    }

    public synchronized boolean isCurrentlyOwned() {
        return owner != null;
    }

    /** Opens the port for the named application, waiting up to timeout ms while another holds it. */
    public synchronized CommPort open(String appName, int timeout) throws PortInUseException {
        long end = System.currentTimeMillis() + Math.max(0, timeout);
        while (owner != null) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                PortInUseException e = new PortInUseException("port " + name + " is held by " + owner);
                e.currentOwner = owner;
                throw e;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new PortInUseException("interrupted while waiting for port " + name);
            }
        }
        CommPort port = driver.getCommPort(name, portType);
        if (port == null) {
            throw new PortInUseException("port " + name + " could not be opened");
        }
        port.opened(this);
        owner = appName == null ? "" : appName;
        openPort = port;
        return port;
    }

    synchronized void released(CommPort port) {
        if (port == openPort) {
            openPort = null;
            owner = null;
            notifyAll();
        }
    }

    private static boolean containsName(Vector<CommPortIdentifier> ids, String portName) {
        for (CommPortIdentifier id : ids) {
            if (id.name.equals(portName)) {
                return true;
            }
        }
        return false;
    }

    private static final Map<String, CommPortIdentifier> system = new LinkedHashMap<>();

    private static CommPortIdentifier systemIdentifier(String portName) {
        synchronized (system) {
            return system.computeIfAbsent(portName,
                    n -> new CommPortIdentifier(n, PORT_SERIAL, new NativeSerialPort.Driver()));
        }
    }

    private static com.fazecast.jSerialComm.SerialPort[] systemPorts() {
        try {
            return com.fazecast.jSerialComm.SerialPort.getCommPorts();
        } catch (Throwable e) {
            // the native part of jSerialComm is not to be had on this machine
            return new com.fazecast.jSerialComm.SerialPort[0];
        }
    }
}
