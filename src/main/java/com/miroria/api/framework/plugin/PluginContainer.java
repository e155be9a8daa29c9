/*
 * Pairs a parsed plugin description with the class loaded for it, and renders the pair as a label
 * built from the description's name and version. Both fields are public, so callers may reassign
 * them after construction.
 */
package com.miroria.api.framework.plugin;

public class PluginContainer {
    public PluginDescription descriptor;
    public Class<?> clss;

    public PluginContainer(PluginDescription descr, Class<?> cls) {
        this.descriptor = descr;
        this.clss = cls;
    }

    private static final String versionSeparator;

    // decodes the separator placed between name and version
    static {
        char[] chars = "".toCharArray();
        int j = 0;
        while (j < chars.length) {
            int key;
            // Each character is XORed with a key picked by its position modulo 5: 108, 87 and 7
            // for positions 0 to 2, and 35 for positions 3 and 4.
            switch (j % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 7;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[j] = (char) (chars[j] ^ key);
            j++;
        }
        versionSeparator = new String(chars).intern();
    }

    @Override
    public String toString() {
        // Falls back to Object.toString when there is no descriptor or it has no name; with a name
        // but no version the result is the name alone.
        String ret = super.toString();
        if ((this.descriptor != null))
            if (this.descriptor.name != null) {
                ret = this.descriptor.name;
                if (this.descriptor.pluginVer != null) {
                    ret = ret + versionSeparator + this.descriptor.pluginVer;
                }
            }
        return ret;
    }
}
