package com.miroria.api.mdata.util;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.mdata.acuson.AcusonSRMeasurement;
import com.miroria.api.mdata.aloka.AlokaMeasurement;
import com.miroria.api.mdata.bk.BKMeasurement;
import com.miroria.api.mdata.dicom.SRMeasurement;
import com.miroria.api.mdata.esaote.mylab.MylabMeasurement;
import com.miroria.api.mdata.esaote.picus.PicusMeasurement;
import com.miroria.api.mdata.esaote.technos.TechnosMeasurement;
import com.miroria.api.mdata.ge.logiq.LogiqMeasurement;
import com.miroria.api.mdata.ge.voluson.VolusonMeasurement;
import com.miroria.api.mdata.hitachi.EUB6500Measurement;
import com.miroria.api.mdata.medison.medisonxml.MedisonMeasurement;
import com.miroria.api.mdata.miroria.MiroriaMeasurement;
import com.miroria.api.mdata.philips.envisor.EnvisorMeasurement;
import com.miroria.api.mdata.philips.hd11.HD11Measurement;
import com.miroria.api.mdata.philips.hd3.HD3Measurement;
import com.miroria.api.mdata.philips.hdi4000.HDI4000Measurement;
import com.miroria.api.mdata.philips.hdi5000.HDI5000Measurement;
import com.miroria.api.mdata.philips.iu22.IU22Measurement;
import com.miroria.api.mdata.siemens.SiemensMeasurement;
import com.miroria.api.mdata.siemens.antares.AntaresMeasurement;
import com.miroria.api.mdata.toshiba.ToshibaMeasurement;
import com.miroria.api.mdata.toshiba.aplio.AplioMeasurement;

/**
 * The machines the program can import measurements from: the name shown in the setup, the importer class, and the
 * machine property keys of its serial port, its data folder and its logging switch (null where it has none).
 */
public class USMachine {

    /** Machine property keys of the settings of the importers. */
    public static final String PORT_KEY = "measurement.port";
    public static final String FOLDER_KEY = "measurement.folder";
    public static final String LOG_KEY = "measurement.log";

    private static final USMachine[] machines = {
        serial(AlokaMeasurement.class),
        serial(LogiqMeasurement.class),
        serial(EnvisorMeasurement.class),
        serial(HD3Measurement.class),
        serial(HD11Measurement.class),
        serial(HDI4000Measurement.class),
        serial(HDI5000Measurement.class),
        serial(IU22Measurement.class),
        serial(SiemensMeasurement.class),
        serial(AntaresMeasurement.class),
        serial(PicusMeasurement.class),
        serial(MedisonMeasurement.class),
        serial(ToshibaMeasurement.class),
        folder(MylabMeasurement.class),
        folder(TechnosMeasurement.class),
        folder(EUB6500Measurement.class),
        folder(BKMeasurement.class),
        folder(AplioMeasurement.class),
        folder(SRMeasurement.class),
        network(AcusonSRMeasurement.class),
        network(VolusonMeasurement.class),
        network(MiroriaMeasurement.class),
    };

    private final String name;
    private final String className;
    private final String comPort;
    private final String folder;
    private final String log;

    public USMachine(String name, String className, String comPort, String folder, String log) {
        this.name = name;
        this.className = className;
        this.comPort = comPort;
        this.folder = folder;
        this.log = log;
    }

    private static String label(Class<? extends Measurement> type) {
        String n = type.getSimpleName();
        return n.endsWith("Measurement") ? n.substring(0, n.length() - "Measurement".length()) : n;
    }

    private static USMachine serial(Class<? extends Measurement> type) {
        return new USMachine(label(type), type.getName(), PORT_KEY, null, LOG_KEY);
    }

    private static USMachine folder(Class<? extends Measurement> type) {
        return new USMachine(label(type), type.getName(), null, FOLDER_KEY, LOG_KEY);
    }

    private static USMachine network(Class<? extends Measurement> type) {
        return new USMachine(label(type), type.getName(), null, null, LOG_KEY);
    }

    public static USMachine[] getList() {
        return machines.clone();
    }

    /**
     * Creates the importer of a class name; a name that is not listed (such as one saved before a class moved) is
     * matched on its simple name. Returns null if no importer matches.
     */
    public static Measurement resolveClass(String name) throws Exception {
        if (name == null)
            return null;
        String simple = name.substring(name.lastIndexOf('.') + 1);
        for (USMachine m : machines) {
            if (m.className.equals(name) || m.className.endsWith("." + simple))
                return (Measurement) Class.forName(m.className).getDeclaredConstructor().newInstance();
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getComPort() {
        return comPort;
    }

    public String getFolder() {
        return folder;
    }

    public String getLog() {
        return log;
    }

    /** The kinds of this machine to choose from in the setup; null as none has kinds. */
    public String[] getTypes() {
        return null;
    }

    public String getTypeKey() {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
