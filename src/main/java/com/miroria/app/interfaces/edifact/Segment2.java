package com.miroria.app.interfaces.edifact;

import java.util.ArrayList;

/**
 * One EDIFACT segment split into its data elements ('+') and their components (':'); '?' releases
 * the character after it. Element 0 is the segment tag.
 */
public class Segment2
{
    final Parser parser;
    private final ArrayList<ArrayList<String>> elements = new ArrayList<ArrayList<String>>();

    public Segment2(Parser parser, String segment)
    {
        this.parser = parser;
        ArrayList<String> element = new ArrayList<String>();
        StringBuilder component = new StringBuilder();
        for (int i = 0; i < segment.length(); i++)
        {
            char c = segment.charAt(i);
            if (c == '?' && i + 1 < segment.length())
            {
                component.append(segment.charAt(++i));
            }
            else if (c == ':')
            {
                element.add(component.toString());
                component.setLength(0);
            }
            else if (c == '+')
            {
                element.add(component.toString());
                component.setLength(0);
                elements.add(element);
                element = new ArrayList<String>();
            }
            else if (c != '\'')
            {
                component.append(c);
            }
        }
        element.add(component.toString());
        elements.add(element);
    }

    /** @return the whole data element i, its components joined by ':', or "" */
    public String field(int i)
    {
        if (i >= elements.size())
        {
            return "";
        }
        StringBuilder b = new StringBuilder();
        for (String s : elements.get(i))
        {
            if (b.length() > 0)
            {
                b.append(':');
            }
            b.append(s);
        }
        return b.toString();
    }

    /** @return component j of data element i, or "" */
    public String field(int i, int j)
    {
        if (i >= elements.size() || j >= elements.get(i).size())
        {
            return "";
        }
        return elements.get(i).get(j);
    }
}
