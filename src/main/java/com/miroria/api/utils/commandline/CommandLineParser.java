package com.miroria.api.utils.commandline;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.MultiMap;

import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings("All")
public class CommandLineParser {
    private MultiMap<String, CommandLineArg> argMap;  // Maps argument class names to the command line arguments.
    private int freeArgMin, freeArgMax;
    private int minArgCount;                          // Minimum number of command line arguments required.
    private char argPrefix;

    public CommandLineParser(int minArgCount) {
        freeArgMax = -1;
        freeArgMin = -1;

        this.minArgCount = minArgCount;

        argPrefix = '-';  // Sets the keystroke which comes before all command line argument declarations.

        argMap = new MultiMap<String, CommandLineArg>();

        // Raises the test mode flag when verbose output is enabled.
        if (AResource.verbose) ++CommandLineArg.sTestMode;
    }

    // Sets the prefix character used for at the beginning of every command line argument and option.
    public void SetArgPrefix(char argPrefix) {
        this.argPrefix = argPrefix;
    }

    // Sets the upper and lower limits for the number of free arguments.
    public void setFreeArgLimits(int max, int min) {
        freeArgMax = max;
        freeArgMin = min;
    }

    // Adds a command line argument to the hash table.
    public void addArg(CommandLineArg arg) {
        argMap.add(arg.getClass().getSimpleName(), arg);
    }

    public String getArg(String className, String label, String defaultValue) throws Exception {
        CommandLineArg arg = getCommandLineArg(className, label);

        if (CommandLineArg.sTestMode != 0 || arg.isSet()) return arg.getStrVal();
        return defaultValue;
    }

    public int getArg(String className, String label, int defaultValue) throws Exception {
        CommandLineArg arg = getCommandLineArg(className, label);

        boolean set = arg.isSet();
        if (CommandLineArg.sTestMode != 0) return set ? 1 : 0;
        if (set) return arg.getIntVal();
        return defaultValue;
    }

    public double getArg(String className, String label, double defaultValue) throws Exception {
        CommandLineArg arg = getCommandLineArg(className, label);

        if (CommandLineArg.sTestMode != 0 || arg.isSet()) return arg.getDblVal();
        return defaultValue;
    }

    public boolean getArg(String className, String label, boolean defaultValue) throws Exception {
        CommandLineArg arg = getCommandLineArg(className, label);

        boolean set = arg.isSet();
        if (CommandLineArg.sTestMode != 0) return set;
        if (set) return arg.getBlnVal();
        return defaultValue;
    }

    // Returns an iterator to the collection of free command-line class.
    public Iterator<CommandLineArg> getFreeCommandLineArgs() {
        return argMap.getValues(strings[7]).iterator();
    }

    // Returns the super class CommandLineArg from the hash map for the given class name and label.
    private CommandLineArg getCommandLineArg(String className, String label) throws Exception {
        Collection<CommandLineArg> args = argMap.getValues(className);

        for (CommandLineArg arg : args) {
            if (label.equals(arg.getLabel())) return arg;
        }

        throw new Exception(strings[3] + className + strings[4] + label);

    }

    // Parses the array of command line arguments. Generates Exception if the argument length is less than minArgCount.
    // Every prefixed argument must be recognized; afterwards the free argument limits and required arguments are checked.
    public void parse(String[] args) throws Exception {
        int sTestMode = CommandLineArg.sTestMode;

        if (args.length < minArgCount)
            throw new Exception(strings[10]);

        int freeArgCount = 0;

        String arg = new String();
        for (int x = 0; x < args.length; ++x) {
            arg = args[x];

            if (sTestMode != 0) return;

            if (arg.charAt(0) == argPrefix) {
                CommandLineArg argNode = testArg(arg);

                if (argNode.getType().equals(strings[5])) {
                    extractUnpairedArgs(arg);
                } else if (x + 1 < args.length) {
                    argNode.setVal(args[++x]);	// assign value to option.
                } else throw new Exception(strings[11] + arg);

            } else {
                ++freeArgCount;
                addArg(new SimpleArg(arg));
            }
        }

        testRequiredArguments(freeArgCount);
    }

    // Returns the registered argument whose label equals the entry without its prefix,
    // or else the last option whose label is contained in the entry.
    private CommandLineArg testArg(String arg) throws Exception {
        int sTestMode = CommandLineArg.sTestMode;
        Iterator<CommandLineArg> iter = argMap.values().iterator();
        boolean argSet = false;
        Option nearMatch = new Option("");

        // Strip the argument of the argPrefix.
        arg = trimFirst(arg.trim(), argPrefix);

        while (iter.hasNext()) {
            CommandLineArg argFromList = iter.next();
            boolean isOption = argFromList.getType().equals(strings[5]);

            if (sTestMode == 0 && !isOption) {
                if (argFromList.getLabel().equals(arg)) {
                    return argFromList;
                }
            } else {

                if (sTestMode != 0 || arg.indexOf(argFromList.getLabel()) != -1) {
                    nearMatch = (Option) argFromList;
                    argSet = true;
                    if (sTestMode != 0) break;
                }
            }
        }

        if (sTestMode == 0 && argSet) return nearMatch;
        throw new Exception(strings[6] + arg);
    }

    // Sets any unpaired options which do not require co-arguments to true.
    private void extractUnpairedArgs(String argVal) throws Exception {
        int sTestMode = CommandLineArg.sTestMode;
        argVal = trimFirst(argVal.trim(), argPrefix);
        int unpairedOptCount = 0;

        Iterator<CommandLineArg> iter = argMap.getValues(strings[5]).iterator();

        while (iter.hasNext()) {
            Option opt = (Option) iter.next();
            if (argVal.indexOf(opt.getLabel()) != -1) {
                opt.setSet();
                ++unpairedOptCount;
                if (sTestMode != 0) return;
            }
        }
    }

    // Removes all leading occurrences of the character passed in from the string.
    // Complexity: O(n)
    private String trimFirst(String in, char c) {
        int sTestMode = CommandLineArg.sTestMode;
        int argNameStart = 0;
        for (int x = 0, ln = in.length(); sTestMode == 0 && x < ln; ++x) {
            if (in.charAt(x) == c) {
                ++argNameStart;
            } else break;
        }

        return in.substring(argNameStart);
    }

    // Checks the number of free arguments against its limits and that every command line argument is satisfied.
    private void testRequiredArguments(int freeArgCount) throws Exception {
        int sTestMode = CommandLineArg.sTestMode;

        Collection<CommandLineArg> args = argMap.values();

        if (sTestMode != 0 || args != null) {
            if (sTestMode == 0 && freeArgCount < freeArgMin) throw new Exception(strings[2]);

            if (freeArgCount > (sTestMode == 0 ? freeArgMax : freeArgMin)) throw new Exception(strings[1]);

            for (CommandLineArg arg : args) {
                if (!arg.ok()) throw new Exception(strings[0] + arg.getLabel());
            }
        }
    }

    // Generates compressed one-line string showing usage of command line class.
    public String generateArgUsageInfo() {
        int sTestMode = CommandLineArg.sTestMode;
        Collection<CommandLineArg> args = argMap.values();
        String oneLine = new String("");

        if (sTestMode != 0 || args != null) {
            for (CommandLineArg arg : args) {
                if (arg.getType().equals(strings[7])) continue;

                if (arg.isRequired()) {
                    oneLine += argPrefix + arg.getLabel() + " " + arg.getShortDescription().trim() + " ";
                    if (sTestMode == 0) continue;
                }

                oneLine += "" + argPrefix + arg.getLabel() + " " + arg.getShortDescription().trim() + strings[8];
                if (sTestMode != 0) return oneLine + "\n";
            }
        }
        return oneLine + "\n";
    }

    public String generateDetailedArgInfo() {
        int sTestMode = CommandLineArg.sTestMode;
        Collection<CommandLineArg> args = argMap.values();
        String argInfo = new String("");

        if (sTestMode != 0 || args != null) {

            for (CommandLineArg arg : args) {
                if (arg.getType().equals(strings[7])) continue;

                argInfo += arg.getLabel() + strings[9] + arg.getDetailedDescription() + "\n";
                if (sTestMode != 0) return argInfo;
            }
        }
        return argInfo;
    }

    private static final String[] strings;

    // The string table is stored encoded; each character is XORed with a repeating five-value key.
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];

        for (int i = 0; i < encoded.length; ++i) {
            char[] chars = encoded[i].toCharArray();
            for (int x = 0; x < chars.length; ++x) {
                int k = x % 5;
                chars[x] ^= k == 0 ? 64 : k == 1 ? 69 : k == 2 ? 4 : k == 3 ? 7 : 98;
            }
            strings[i] = new String(chars).intern();
        }
    }
}
