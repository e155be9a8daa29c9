package com.miroria.api.framework.xml.transaction;

/** A named value of a query or of a record sent between applications. */
public class NamedValue {

    private String name;
    private Object value;

    public NamedValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
