package com.miroria.api.utils;

class DateComponent {

    final SDate owner;
    public String text;
    public int index;

    DateComponent(SDate owner) {
        this.owner = owner;
    }

    public boolean isSet() {
        if (AGlobal.flowSwitch) return (text.length() & 1) != 0;
        return text == null ? false : text.length() > 0;
    }
}
