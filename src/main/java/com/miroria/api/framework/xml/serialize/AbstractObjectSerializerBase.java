/*
 * Wraps one XStream instance built over this package's DomDriver and forwards configuration calls
 * to it, so subclasses share a single configured engine for reading and writing. Every constructor
 * registers SDateConverter and STimeConverter after creating or adopting the XStream. The public
 * alias, attribute, converter, implicit-collection and omit methods each delegate one-for-one, so
 * settings must be applied before the engine is used to marshal or unmarshal. The static
 * switchEnabled flag is shared by all instances and is read at construction and by the writers and
 * serializers in this package.
 */
package com.miroria.api.framework.xml.serialize;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.SingleValueConverter;

public abstract class AbstractObjectSerializerBase {

	private XStream serializationDriver;

	/**
	 * Adopts the given XStream only while switchEnabled is false. A null argument, or
	 * switchEnabled being true, builds a fresh XStream over a default DomDriver instead, and any
	 * passed-in instance is then ignored.
	 */
	protected AbstractObjectSerializerBase(XStream serializationDriver) {
		if (!AbstractObjectSerializerBase.switchEnabled) {
			this.serializationDriver = null;
			if (serializationDriver != null) {
				this.serializationDriver = serializationDriver;
			} else {
				this.serializationDriver = new XStream(new DomDriver());
			}
		} else {
			this.serializationDriver = new XStream(new DomDriver());
		}
		// The converters are registered on whichever XStream was chosen, including an adopted one,
		// so a shared instance gains them again each time it is wrapped.
		this.serializationDriver.registerConverter(new SDateConverter());
		this.serializationDriver.registerConverter(new STimeConverter());
	}

	/**
	 * Resolves to the DomDriver overload below, so switchEnabled is not consulted on this path.
	 */
	protected AbstractObjectSerializerBase() {
		this(new DomDriver());
	}

	/**
	 * The encoding goes only to the DomDriver here; DefaultObjectSerializer separately remembers
	 * it for its own stream writer.
	 */
	protected AbstractObjectSerializerBase(String encoding) {
		this(new DomDriver(encoding));
	}

	/**
	 * Always builds a new XStream around the given driver, regardless of switchEnabled, then
	 * registers the same two converters.
	 */
	protected AbstractObjectSerializerBase(DomDriver driver) {
		serializationDriver = null;

		serializationDriver = new XStream(driver);
		serializationDriver.registerConverter(new SDateConverter());
		serializationDriver.registerConverter(new STimeConverter());
	}

	/**
	 * Returns the live instance, so changes made through it affect every later read or write on
	 * this object.
	 */
	public XStream getSerializationDriver() {
		return serializationDriver;
	}

	public void alias(String name, Class type) {
		serializationDriver.alias(name, type);
	}

	public void aliasType(String name, Class clazz) {
		serializationDriver.aliasType(name, clazz);
	}

	public void alias(String name, Class type, Class defaultImplementation) {
		serializationDriver.alias(name, type, defaultImplementation);
	}

	public void aliasPackage(String name, String pkgName) {
		serializationDriver.aliasPackage(name, pkgName);
	}

	public void aliasField(String alias, Class definedIn, String fieldName) {
		serializationDriver.aliasField(alias, definedIn, fieldName);
	}

	public void aliasAttribute(String alias, String attributeName) {
		serializationDriver.aliasAttribute(alias, attributeName);
	}

	public void aliasSystemAttribute(String alias, String systemAttributeName) {
		serializationDriver.aliasSystemAttribute(alias, systemAttributeName);
	}

	public void aliasAttribute(Class definedIn, String attributeName, String alias) {
		serializationDriver.aliasAttribute(definedIn, attributeName, alias);
	}

	public void useAttributeFor(String fieldName, Class type) {
		serializationDriver.useAttributeFor(fieldName, type);
	}

	public void useAttributeFor(Class definedIn, String fieldName) {
		serializationDriver.useAttributeFor(definedIn, fieldName);
	}

	public void useAttributeFor(Class type) {
		serializationDriver.useAttributeFor(type);
	}

	public void addDefaultImplementation(Class defaultImplementation, Class ofType) {
		serializationDriver.addDefaultImplementation(defaultImplementation, ofType);
	}

	public void addImmutableType(Class type) {
		serializationDriver.addImmutableType(type);
	}

	public void registerConverter(Converter converter) {
		serializationDriver.registerConverter(converter);
	}

	/**
	 * Priority follows XStream's ordering, in which converters with a higher priority are tried
	 * first.
	 */
	public void registerConverter(Converter converter, int priority) {
		serializationDriver.registerConverter(converter, priority);
	}

	public void registerConverter(SingleValueConverter converter) {
		serializationDriver.registerConverter(converter);
	}

	public void registerConverter(SingleValueConverter converter, int priority) {
		serializationDriver.registerConverter(converter, priority);
	}

	/**
	 * Applies the converter only to the named field of definedIn, taking precedence over
	 * type-level converters for that field.
	 */
	public void registerLocalConverter(Class definedIn, String fieldName,
			Converter converter) {
		serializationDriver.registerLocalConverter (definedIn, fieldName, converter);
	}

	public void registerLocalConverter(Class definedIn, String fieldName,
			SingleValueConverter converter) {
		serializationDriver.registerLocalConverter (definedIn, fieldName, converter);
	}

	public void omitField(Class definedIn, String fieldName) {
		serializationDriver.omitField(definedIn, fieldName);
	}

	/**
	 * Global and unsynchronized: it is read by the constructors here and by the writers and
	 * serializers in this package, so changing it affects every instance at once.
	 */
	public static boolean switchEnabled;

	public void addImplicitCollection(Class ownerType, String fieldName) {
		serializationDriver.addImplicitCollection(ownerType, fieldName);
	}

	public void addImplicitCollection(Class ownerType, String fieldName, Class itemType) {
		serializationDriver.addImplicitCollection(ownerType, fieldName, itemType);
	}

	/**
	 * Items of the collection field are written as elements named itemTagName directly under the
	 * owner element, with no wrapping element for the field itself.
	 */
	public void addImplicitCollection(Class ownerType, String fieldName,
			String itemTagName, Class itemType) {
		serializationDriver.addImplicitCollection (ownerType, fieldName, itemTagName, itemType);
	}

}
