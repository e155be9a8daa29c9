/*
 * Wraps a PluginContainer so it can sit in a combo box, showing the descriptor name while
 * equality, hashing and ordering go by pluginId. An instance built from an id alone can stand in
 * for a listed one when matching by equals. An instance built from a container can create that
 * plugin's latest module through the PluginManager.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.plugin.PluginContainer;
import com.miroria.api.framework.plugin.plugnplay_module.PlugAndPlayLabInterfaceModule;
import com.miroria.app.alist.PluginManager;

public class LabInterfaceContainer implements Comparable<Object> {

	PluginContainer container;
	String pluginId;

	private static final String nullPluginMessage = decode("");

	// strings are stored XOR-obfuscated with a five-value key
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 77;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 110;
					break;
				default:
					key = 108;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		return new String(chars).intern();
	}

	public LabInterfaceContainer(PluginContainer container) {
		// Fields are filled only while SetupDialog.initCount is zero; otherwise container and
		// pluginId both stay null.
		if (SetupDialog.initCount == 0) {
			if (container == null) {
				throw new IllegalArgumentException(nullPluginMessage);
			}
			this.container = container;
			this.pluginId = container.descriptor.pluginId;
		}
	}

	public LabInterfaceContainer(String pluginId) {
		container = null;
		this.pluginId = pluginId;
	}
	
	public PlugAndPlayLabInterfaceModule createInstance() {
		// Needs the PluginContainer constructor, because the id-only constructor leaves container
		// null.
		return (PlugAndPlayLabInterfaceModule) PluginManager.getPluginManager()
			.getLatestModuleTypeX(container.descriptor.pluginType, container.descriptor.pluginId);
	}
	
	@Override
	public boolean equals(Object o) {
		// A String argument counts as equal when it matches pluginId, and hashCode uses pluginId's
		// own hash, so that String hashes the same.
		boolean equal = ((o instanceof LabInterfaceContainer) && o != null)?
				((LabInterfaceContainer)o).toHashString().equals(toHashString()):
					o instanceof String && o.equals(pluginId);				
		return equal;
	}

	@Override
	public int hashCode(){
		return toHashString().hashCode();
	}

	@Override
	public String toString() {
		return container.descriptor.name;
	}

	public String toHashString(){
		return pluginId;
	}

	@Override
	public int compareTo(Object obj) {
		return (obj == null)?-1:pluginId.compareTo(obj.toString());
	}

}
