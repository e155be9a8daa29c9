/*
 * Holds a name and a value object of any type, set by the constructor and read through two
 * getters.
 */
package com.miroria.app.setup;

class NameValuePair
{
    Object value;
    String name;
    
    public NameValuePair(String name, Object value)
    {
        this.value = value;
        this.name = name;
    }
    
    public String getName()
    {
        return name;    
    }
    
    public Object getValue()
    {
        return value;
    }
}
