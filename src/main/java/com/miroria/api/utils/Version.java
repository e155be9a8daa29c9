package com.miroria.api.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.regex.Matcher;

/**
 * The client version, read from a jar manifest or from a system property.
 */
public class Version {

    VersionNumber versionNumber = new VersionNumber();

    private static final String[] STRINGS;

    static {
        // Restores the masked string constants.
        STRINGS = new String[] {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
        };
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * Loads the version from the manifest of the specified jar in the classpath.
     *
     * @param JarEntryPath path of the manifest entry
     * @param jarfileName name of a resource used to locate the jar
     * @return true if the version was read from the manifest
     */
    public boolean loadFromClassPath(String JarEntryPath, String jarfileName) {
        boolean bSuccess = true;
        try {
            ResourceUnpacker cl = new ResourceUnpacker();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            JarEntryPath = StringHlpr.ltrim(JarEntryPath, STRINGS[2]);
            jarfileName = StringHlpr.ltrim(jarfileName, STRINGS[2]);

            URL url = cl.toURL(jarfileName);

            if (url != null) {
                //get path
                String platformString = url.toString();

                platformString = platformString.substring(0, platformString.length() - jarfileName.length());

                url = new URL(platformString + JarEntryPath);

                ResourceUnpacker.toStream(baos, url);

                final Manifest preloadManifest = new Manifest(new ByteArrayInputStream(baos.toByteArray()));

                if (preloadManifest != null) {
                    Attributes attr = preloadManifest.getMainAttributes();

                    versionNumber = new VersionNumber(attr.getValue(STRINGS[4]));
                } else bSuccess = false;
            } else {
                versionNumber = new VersionNumber(STRINGS[3]);
                bSuccess = false;
            }
        } catch (Exception ex) {
            bSuccess = false;
            ex.printStackTrace();
            System.out.println(ex);
        }

        return bSuccess;
    }

    public VersionNumber getVersionNumber() {
        return versionNumber;
    }

    /**
     * Reads the version from the manifest of the application jar.
     *
     * @param configDir path of the jar, relative to the directory named by a
     * system property
     * @return true if the version was read from the manifest
     */
    public boolean read(String configDir) {
        boolean returnValue = false;
        try {
            File jarsDir = new File(System.getProperty(STRINGS[7]), configDir);

            if (!jarsDir.exists()) {
                jarsDir = null;

                URL mainFilePath = getClass().getClassLoader().getResource(STRINGS[8]);

                if (mainFilePath != null) {
                    String path = mainFilePath.getPath();

                    if (path.startsWith(STRINGS[6])) {
                        path = path.substring(10);

                        int posOfJarFileName = path.indexOf('!');

                        if (posOfJarFileName > 0) {
                            jarsDir = new File(path.substring(0, posOfJarFileName));
                        }
                    }
                }
            }

            if (jarsDir != null) {
                JarFile jarfile = new JarFile(jarsDir);
                final Manifest preloadManifest = jarfile.getManifest();

                if (preloadManifest != null) {
                    Attributes attr = preloadManifest.getMainAttributes();

                    versionNumber = new VersionNumber(attr.getValue(STRINGS[4]));
                    returnValue = true;
                }
            }
        } catch (Exception ex) {
            MiroriaLogger.log(Level.WARNING, STRINGS[5]);
        }

        return returnValue;
    }

    static int parseGroup(Matcher matcher, int group) {

        int ret = 0;

        String tmp = matcher.group(group);

        try {
            if (tmp != null) ret = Integer.valueOf(tmp);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * Reads the version from a system property.
     *
     * @return <code>TRUE</code> if the major version is above 1 or the minor
     * version is above 0, else <code>FALSE</code>
     */
    public boolean read() {
        boolean bOk = true;
        versionNumber = new VersionNumber();
        versionNumber.versionText = System.getProperty(STRINGS[1]);

        StringTokenizer st = new StringTokenizer(versionNumber.versionText, STRINGS[0]);

        try {
            int index = 0;
            while (st.hasMoreTokens()) {
                String nextToken = st.nextToken();
                if (index == 0) {
                    versionNumber.major = parseLeadingDigits(nextToken);
                } else if (index == 1) versionNumber.minor = parseLeadingDigits(nextToken);
                else if (index == 2) versionNumber.sub = parseLeadingDigits(nextToken);
                else if (index == 3) versionNumber.build = parseLeadingDigits(nextToken);

                ++index;
            }
        } catch (NumberFormatException ex) {
            ErrorReport.process(ex);
        } finally {
            bOk = (versionNumber.major > 1 || versionNumber.minor > 0);
        }

        return bOk;
    }

    /**
     * Returns a string representing the version.
     *
     * @return The version text of the client
     */
    public String getVersionString() {
        return versionNumber.getVersionString();
    }

    /**
     * @return the major
     */
    public int getMajorVersion() {
        return versionNumber.getMajorVersion();
    }

    /**
     * @param major the major to set
     */
    public void setMajorVersion(int major) {
        versionNumber.setMajorVersion(major);
    }

    /**
     * @return the minor
     */
    public int getMinorVersion() {
        return versionNumber.getMinorVersion();
    }

    /**
     * @param minor the minor to set
     */
    public void setMinorVersion(int minor) {
        versionNumber.setMinorVersion(minor);
    }

    /**
     * @return the sub
     */
    public int getSubVersion() {
        return versionNumber.getSubVersion();
    }

    /**
     * @param sub the sub to set
     */
    public void setSubVersion(int sub) {
        versionNumber.setSubVersion(sub);
    }

    public void setBuildNumber(int build) {
        versionNumber.setBuildNumber(build);
    }

    public int getBuildNumber() {
        return versionNumber.getBuildNumber();
    }

    public void setBuildTypeComment(String buildType) {
        versionNumber.setBuildTypeComment(buildType);
    }

    public String getBuildTypeComment() {
        return versionNumber.getBuildTypeComment();
    }

    public int compare(Version second) {
        return versionNumber.compare(second.versionNumber);
    }

    public int compare(int major, int minor, int sub) {
        int ret = versionNumber.getMajorVersion() - major;

        if (ret == 0) {
            ret = versionNumber.getMinorVersion() - minor;

            if (ret == 0) {
                ret = versionNumber.getSubVersion() - sub;
            }
        }

        return ret;
    }

    int parseLeadingDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                s = s.substring(0, i);
                break;
            }
        }
        if (s.length() == 0) return 0;
        return Integer.valueOf(s);
    }
}
