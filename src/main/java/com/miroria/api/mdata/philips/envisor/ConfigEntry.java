/*
 * Holds one named configuration value, its enabled flag and the parser supplied at construction.
 */
package com.miroria.api.mdata.philips.envisor;

/**
 * ConfigEntry Class.
 * A single configuration entry.
 */
class ConfigEntry
{
	ConfigEntry(Parser pars, String name, String value, boolean enabled)
	{
		parser = pars;
		this.name = name;
		this.value = value;
		this.enabled = enabled;
	}

	String name;
	String value;
	final Parser parser;
	boolean enabled;
}
