/*
 * Keeps a list of ConditionBinding entries for a QBuilderScreen and finds one either by name,
 * ignoring case, or by the exact component it holds. Both lookups scan in insertion order and
 * return the first match, or null when nothing matches.
 */
package com.miroria.app.query;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

class ComponentList
        extends ArrayList {

    final QBuilderScreen owner;

    ComponentList(QBuilderScreen owner) {
        this.owner = owner;
    }

    /**
     * Stamps the binding with the given name before appending it, so getItem(String) can find it
     * later; duplicate names are not rejected, and the earliest one wins.
     */
    public void addComponent(ConditionBinding condition, String component) {
        condition.setName(component);
        super.add(condition);
    }

    public ConditionBinding getItem(String name) {
        ConditionBinding condition;
        for (Iterator iter = iterator(); iter.hasNext(); ) {
            condition = (ConditionBinding) iter.next();
            if (condition.name.equalsIgnoreCase(name)) {
                return condition;
            }
        }
        return null;
    }

    public ConditionBinding getItem(Component component) {
        ConditionBinding condition;
        for (Iterator iter = iterator(); iter.hasNext(); ) {
            condition = (ConditionBinding) iter.next();
            // Identity comparison rather than equals, so only the very same component instance
            // matches.
            if (condition.component == component) {
                return condition;
            }
        }
        return null;
    }
}
