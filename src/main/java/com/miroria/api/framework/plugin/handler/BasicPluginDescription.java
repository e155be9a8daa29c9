/*
 * Holds a plugin's descriptive data (identity, version, type, implementing class, group,
 * libraries, location and target list) in public mutable fields. The copy constructors take over
 * each field and rebuild every TargetInfo, so a copy's target list shares no entries with its
 * source; the two-argument form then replaces the type. toString builds a multi-line summary from
 * a static label table decoded once at class load, adding one line per target, or only the first
 * when the static firstTargetOnly switch is set.
 */
package com.miroria.api.framework.plugin.handler;

import com.miroria.api.utils.AResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class BasicPluginDescription {

  public String classImplementation;

  public String pluginId;

  public String pluginVer;

  public String pluginType;

  public String name;

  public String shortDescription;

  public String group;

  public String libs;

  public ArrayList<TargetInfo> targets = new ArrayList<>();

  public File clssLocationFile;

  public static boolean firstTargetOnly;

  private static final String[] labels;

  static {
    labels = new String[] {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode("")
    };
  }

  /**
   * Decodes an encoded label by XOR-ing each character with a rotating five-value key.
   */
  private static String decode(String text) {
    // Each character is XORed with a key chosen by its index mod 5, so the key pattern repeats
    // every five characters and running the method twice restores the input; the result is
    // interned.
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 93;
          break;
        case 1:
          key = 100;
          break;
        case 2:
          key = 21;
          break;
        case 3:
          key = 82;
          break;
        default:
          key = 84;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  public BasicPluginDescription() {
  }

  public BasicPluginDescription(BasicPluginDescription base, String typeString) {
    this(base);
    pluginType = typeString;
  }

  protected BasicPluginDescription(BasicPluginDescription base) {
    classImplementation = base.classImplementation;
    pluginId = base.pluginId;
    pluginVer = base.pluginVer;
    pluginType = base.pluginType;
    name = base.name;
    shortDescription = base.shortDescription;
    group = base.group;
    libs = base.libs;
    // Fills the field-initialised list; entries are copied one by one, so later edits to either
    // description's targets leave the other unchanged.
    addTargets(base.targets);
    clssLocationFile = base.clssLocationFile;
  }

  public void addTargets(Collection<TargetInfo> targets) {
    for (var item : targets) {
      this.targets.add(new TargetInfo(item.targetName, item.targetVersion, item.targetUntilVersion));
    }
  }

  @Override
  public String toString() {
    // The static switch is read once, so the whole call uses one value.
    boolean firstOnly = firstTargetOnly;
    // Labels are used by index, not in array order (9, 6, 8, 7, 4, 0, 3, 5, then 1, 2, 7 for each
    // target), so reordering the array changes the output.
    var toStringBuilder = "" + labels[9] + name + labels[6] + pluginId + labels[8] + pluginVer + labels[7]
        + shortDescription + "\n" + labels[4] + pluginType + labels[0]
        + classImplementation + "\n" + labels[3] + group + labels[5] + libs + "\n";
    for (var element : targets) {
      toStringBuilder += labels[1] + element.targetName + labels[2]
          + element.targetVersion + labels[7] + element.targetUntilVersion + "\n";
      if (firstOnly) {
        return toStringBuilder;
      }
      if (firstOnly) {
        AResource.verbose = !AResource.verbose;
        break;
      }
    }
    return toStringBuilder;
  }
}
