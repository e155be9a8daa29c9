// Stand-in for the fax library's com.peltanor.rfax.FaxModem (a class 1/2 fax modem on a serial port): takes the pages and reports that no modem answers.
package com.peltanor.rfax;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

/**
 * The program's fax modem. The modem is a device this stand-in does not drive: sendFax takes
 * the pages from the producer, then fails with the message (in {@link #s}) that no fax modem
 * answers on the port. The public fields keep the library's (obfuscated) names; the caller sets
 * them and they are kept as they are.
 */
public class FaxModem {

    /** Fax class of the modem: 1, 2 or 20 (class 2.0). */
    public int J;
    /** Local station id. */
    public String K;
    public boolean G;
    public boolean N;
    public boolean O;
    public int q;
    /** Time-out in seconds. */
    public int u;
    public boolean I;
    public boolean H;
    public int B;
    /** Modem initialisation string. */
    public String E;
    public int p;
    /** Listener told of the progress of each page. */
    public FaxStatusListener U;
    /** The last error, set when sendFax fails. */
    public String s;

    private String portName;
    private final T4Encoder encoder = new T4Encoder();
    private FaxProducer producer;

    public void setPortName(String portName) {
        this.portName = portName;
    }

    public T4Encoder getEncoder() {
        return encoder;
    }

    /** Makes the producer the source of the pages to send. */
    public void open(FaxProducer producer) {
        this.producer = producer;
        this.s = null;
    }

    /**
     * Takes the pages of the producer, then reports that no modem answers: returns false with
     * the reason in {@link #s}.
     */
    public boolean sendFax(String number) {
        if (producer == null) {
            s = "no pages: the fax modem was not opened";
            return false;
        }
        List<Image> pages = new ArrayList<>();
        for (int page = 0; ; page++) {
            Image image = producer.getFaxPage(page);
            if (image == null) {
                break;
            }
            pages.add(image);
        }
        s = "no fax modem answers on port " + portName + ": " + pages.size()
                + " page(s) to " + number + " not sent";
        return false;
    }

    public void close() {
        producer = null;
    }
}
