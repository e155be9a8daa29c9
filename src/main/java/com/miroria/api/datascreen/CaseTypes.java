/*
 * Holds a fixed table of nine case types, each with a resource label key, a data-set name, a
 * license module name and a start value, all built when the class loads. Static lookups by case
 * number are 1-based and raise values below 1 to 1. Other lookups match set or license names
 * case-insensitively, and the first match wins. Labels come from a ResourceBundle that is reloaded
 * when Lang says it needs it. Licensing is checked through MiroriaLicense and embedding through an
 * SQLSource. The usage policy is read from a per-user property whose default depends on whether
 * the set is embedded.
 */
package com.miroria.api.datascreen;

import com.miroria.api.datascreen.resource.Resource;
import com.miroria.api.datascreen.source.DataScreenSource;
import com.miroria.api.datascreen.source.SQLSource;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLicense;
import com.miroria.api.utils.Lang;

import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * A collection of CaseTypes that have been defined.
 */
public class CaseTypes {

	/**
	 * User label for the case type
	 */
	private String label;
	/**
	 * Name of the data set
	 */
	private String setName;
	/**
	 * Name of the license
	 */
	private String licenseName;
	/**
	 * Start value for the case type
	 */
	private int start;

	/**
	 * Shared by getLabel(int) and toString, and loaded lazily each time
	 * Lang.resourceRequiresLoading reports it is needed.
	 */
	private static ResourceBundle bundle;

	/**
	 * Set to an SQLSource in the static initializer and used only by isEmbedded.
	 */
	private static DataScreenSource dataSource;

	/**
	 * List of case types.
	 */
	private static CaseTypes types[];

	/**
	 * Private, so the only instances are the ones in the static table.
	 */
	private CaseTypes(String label, String setName, String licenseName,
			int start) {
		this.label = label;
		this.setName = setName;
		this.licenseName = licenseName;
		this.start = start;
	}

	public String getLabel() {
		return label;
	}

	public String getSetName() {
		return setName;
	}

	public String getLicenseName() {
		return licenseName;
	}

	public static CaseTypes getCaseType(int casenum) {
		// Clamps at both ends: 0 gives types[0], and 12 with nine types gives types[8].
		if (casenum < 1)
			casenum = 1;
		if (casenum > types.length)
			casenum = types.length;
		return types[casenum - 1];
	}

	/** return label for given case type */
	public static String getLabel(int casenum) {
		// Only the lower bound is clamped here, so casenum must not exceed size().
		if (casenum < 1)
			casenum = 1;
		if (Lang.resourceRequiresLoading(bundle)) {
			bundle = ResourceBundle.getBundle(Resource.class.getName());
		}
		// The label field holds a resource key, not display text.
		return bundle.getString(types[casenum - 1].label);
	}

	/** return set name for a given case type */
	public static String getSet(int casenum) {
		if (casenum < 1)
			casenum = 1;
		return types[casenum - 1].setName;
	}

	/** return name of set given license string */
	public static String getSet(String licenseString) {
		// Matches on the license name, not the set name, and returns null when no type has it.
		for (CaseTypes caseTypes : types) {
			if (caseTypes.licenseName.equalsIgnoreCase(licenseString)) {
				return caseTypes.getSetName();
			}
		}
		return null;
	}

	public static int getStart(int casenum) {
		if (casenum < 1)
			casenum = 1;
		return types[casenum - 1].start;
	}

	public static int size() {
		return types.length;
	}

	/**
	 * The inverse of getCaseType: it compares by identity and gives the 1-based position, or 0 for
	 * an object that is not in the table.
	 */
	public static int getType(CaseTypes casetype) {
		for (int i = 0; i < types.length; i++)
			if (types[i] == casetype)
				return i + 1;
		return 0;
	}

	/**
	 * Return true if setName is licensed
	 */
	public static boolean isLicensed(String setName) {
		// One special set name is handled before the table: it counts as licensed exactly when
		// module strings[3] is not licensed.
		if (setName.equalsIgnoreCase(strings[2]))
			return !MiroriaLicense.isModuleLicensed(strings[3]);
		for (int m = 0; m < types.length; m++)
			if (types[m].setName.equalsIgnoreCase(setName))
				return MiroriaLicense.isModuleLicensed(types[m].licenseName);
		// Set names that are not in the table are treated as unlicensed.
		return false;
	}

	/**
	 * Return true if datasource stores this set
	 */
	public static boolean isEmbedded(String module) {
		// Null and the same special set name are never embedded. Any other name is passed to the
		// data source.
		if (module == null)
			return false;
		if (module.equalsIgnoreCase(strings[2]))
			return false;
		return dataSource.isModuleEmbedded(module);
	}

	/**
	 * Get the license name for the specified data set. If there is no case
	 * type with this set name, return null.
	 */
	public static String getLicenseName(String module) {
		for (CaseTypes caseTypes : types) {
			if (caseTypes.getSetName().equalsIgnoreCase(module)) {
				return caseTypes.getLicenseName();
			}
		}
		return null;
	}

	/**
	 * Return a collection of all of the types
	 */
	public static Collection<CaseTypes> getList() {
		// A fixed-size list view backed by the static array, so set() on it would change the
		// table.
		return Arrays.asList(types);
	}

	public String toString() {
		if (Lang.resourceRequiresLoading(bundle)) {
			bundle = ResourceBundle.getBundle(Resource.class.getName());
		}
		return bundle.getString(label);
	}

	private static final String strings[];

	static {
		// Fills the 21 slots strings[0] to strings[20] in order. Each entry is produced by XOR-ing
		// its characters with a five-position repeating key and is then interned. The switch on k
		// picks the next slot, and case 19 ends the loop.
		String as[] = new String[21];
		String as1[] = as;
		int i = 0;
		String s = "";
		int j = -1;
		outer: do {
			int k = j;
			j = -1;
			int l = i;
			char ac[] = s.toCharArray();
			int i1 = ac.length;
			int j1 = 0;
			int k1 = i1;
			char ac1[] = ac;
			int l1;
			if (i1 == 1)
				l1 = 0;
			else
				l1 = 1;
			do {
				if (l1 == 0) {
					char ac2[] = ac1;
					int i2 = j1;
					do {
						char c = ac2[i2];
						char c1;
						switch (j1 % 5) {
						default:
							c1 = 'o';
							break;

						case 1: // '\001'
							c1 = '\002';
							break;

						case 2: // '\002'
							c1 = '\025';
							break;

						case 3: // '\003'
							c1 = '\r';
							break;

						case 0: // '\0'
							c1 = '!';
							break;
						}
						ac2[i2] = (char) (c ^ c1);
						j1++;
					} while ((i1 = k1) == 0);
					l1 = 1;
				} else {
					if ((i1 = k1) <= j1) {
						String s1 = (new String(ac1)).intern();
						int j2 = i1;
						switch (k) {
						case 0: // '\0'
							as1[l] = s1;
							as1 = as;
							i = 2;
							s = "";
							j = 1;
							break;

						case 1: // '\001'
							as1[l] = s1;
							as1 = as;
							i = 3;
							s = "";
							j = 2;
							break;

						case 2: // '\002'
							as1[l] = s1;
							as1 = as;
							i = 4;
							s = "";
							j = 3;
							break;

						case 3: // '\003'
							as1[l] = s1;
							as1 = as;
							i = 5;
							s = "";
							j = 4;
							break;

						case 4: // '\004'
							as1[l] = s1;
							as1 = as;
							i = 6;
							s = "";
							j = 5;
							break;

						case 5: // '\005'
							as1[l] = s1;
							as1 = as;
							i = 7;
							s = "";
							j = 6;
							break;

						case 6: // '\006'
							as1[l] = s1;
							as1 = as;
							i = 8;
							s = "";
							j = 7;
							break;

						case 7: // '\007'
							as1[l] = s1;
							as1 = as;
							i = 9;
							s = "";
							j = 8;
							break;

						case 8: // '\b'
							as1[l] = s1;
							as1 = as;
							i = 10;
							s = "";
							j = 9;
							break;

						case 9: // '\t'
							as1[l] = s1;
							as1 = as;
							i = 11;
							s = "";
							j = 10;
							break;

						case 10: // '\n'
							as1[l] = s1;
							as1 = as;
							i = 12;
							s = "";
							j = 11;
							break;

						case 11: // '\013'
							as1[l] = s1;
							as1 = as;
							i = 13;
							s = "";
							j = 12;
							break;

						case 12: // '\f'
							as1[l] = s1;
							as1 = as;
							i = 14;
							s = "";
							j = 13;
							break;

						case 13: // '\r'
							as1[l] = s1;
							as1 = as;
							i = 15;
							s = "";
							j = 14;
							break;

						case 14: // '\016'
							as1[l] = s1;
							as1 = as;
							i = 16;
							s = "";
							j = 15;
							break;

						case 15: // '\017'
							as1[l] = s1;
							as1 = as;
							i = 17;
							s = "";
							j = 16;
							break;

						case 16: // '\020'
							as1[l] = s1;
							as1 = as;
							i = 18;
							s = "";
							j = 17;
							break;

						case 17: // '\021'
							as1[l] = s1;
							as1 = as;
							i = 19;
							s = "";
							j = 18;
							break;

						case 18: // '\022'
							as1[l] = s1;
							as1 = as;
							i = 20;
							s = "";
							j = 19;
							break;

						case 19: // '\023'
							as1[l] = s1;
							break outer;

						default:
							as1[l] = s1;
							as1 = as;
							i = 1;
							s = "";
							j = 0;
							break;
						}
						break;
					}
					l1 = 0;
				}
			} while (true);
		} while (true);
		// The table is built only after strings is filled, because every constructor argument
		// comes from it.
		strings = as;
		dataSource = new SQLSource();
		// The position in this array defines the case numbers 1 to 9, so reordering it changes
		// what getCaseType, getType and every casenum lookup refer to.
		types = (new CaseTypes[] {
				new CaseTypes(strings[14], strings[20],
						strings[12], 1),
				new CaseTypes(strings[7], strings[13],
						strings[7], 1),
				new CaseTypes(strings[10], strings[10],
						strings[10], 1),
				new CaseTypes(strings[8], strings[18],
						strings[9], 1),
				new CaseTypes(strings[11], strings[11],
						strings[11], 1),
				new CaseTypes(strings[15], strings[15],
						strings[15], 1),
				new CaseTypes(strings[6], strings[6],
						strings[6], 1),
				new CaseTypes(strings[17], strings[17],
						strings[17], 1),
				new CaseTypes(strings[19], strings[19],
						strings[16], 1)
		});
	}

	public static int caseArray;

	/**
	 * Returns the usage policy for the given case type, as remembered for the
	 * current user. The default depends on whether the set is embedded.
	 */
	public static String getUsagePolicy(String module) {
		// The argument is resolved through getSet(String), so it is treated as a license name.
		// When no type has that license, getSet returns null, isEmbedded(null) is false, and the
		// default stays strings[5].
		String defaultPolicy = strings[5];
		String setName = getSet(module);
		if (isEmbedded(setName))
			defaultPolicy = strings[4];
		String key = getRememberProperty(module);
		// A value stored under the per-user key overrides the default.
		String policy = AProperties.get(key, defaultPolicy);
		return policy;
	}

	/**
	 * Returns the name of the remember property for the current user and the
	 * given case type.
	 */
	public static String getRememberProperty(String module) {
		// The key is strings[0], then the current user's name, then strings[1], then the module,
		// so each user has a separate setting. A current user must exist.
		return strings[0] + AGlobal.getCurrentUser().getUserName() + strings[1] + module;
	}
}
