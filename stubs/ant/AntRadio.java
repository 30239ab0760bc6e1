package ant;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's ANT+ radio and its plugin service, which can't be had here. The
 * devices in range are the lines of ant/devices.txt in the app's files folder, "type id battery
 * value" (type hrate, power or cadence; a numeric id; the battery as text; the device's current
 * reading), and the radio counts as installed when that folder exists. It finds those devices and
 * reads them; it makes nothing up.
 */
public class AntRadio {
    final File folder;

    public AntRadio(Context context) {
        folder = new File(context.getFilesDir(), "ant");
    }

    public boolean isInstalled() {
        return folder.isDirectory();
    }

    /**
     * The radio's and its plugin service's version: this stand-in's.
     */
    public String version() {
        return "1.0 (stand-in)";
    }

    List<String[]> devices() {
        List<String[]> devices = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(new File(folder, "devices.txt").toPath())) {
                String[] v = line.trim().split("\\s+");
                if (v.length == 4) devices.add(v);
            }
        } catch (Exception e) { }
        return devices;
    }

    String[] device(String type, String id) {
        for (String[] d : devices()) if (d[0].equals(type) && d[1].equals(id)) return d;
        return null;
    }

    /**
     * The ids of the devices of this type in range.
     */
    public List<String> scan(String type) {
        List<String> ids = new ArrayList<>();
        for (String[] d : devices()) if (d[0].equals(type)) ids.add(d[1]);
        return ids;
    }

    public boolean inRange(String type, String id) {
        return device(type, id) != null;
    }

    public String battery(String type, String id) {
        String[] d = device(type, id);
        return d == null ? "" : d[2];
    }

    /**
     * A power meter's manual calibration: "ok" from the meter in range, else a failure.
     */
    public String calibrate(String id) {
        return inRange("power", id) ? "ok" : "failed: no power meter";
    }

    /**
     * Switches a power meter's auto zero: "ok" from the meter in range, else a failure.
     */
    public String autoZero(String id) {
        return inRange("power", id) ? "ok" : "failed: no power meter";
    }

    /**
     * The device's reading, or -1 when it is out of range.
     */
    public float value(String type, String id) {
        String[] d = device(type, id);
        return d == null ? -1 : Float.parseFloat(d[3]);
    }
}
