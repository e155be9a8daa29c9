package com.miroria.api.mdata.toshiba.aplio;

/**
 * One configured field of the machine's XML reports: the program variable it fills (name), the value name that
 * selects it among fields of the same id (value), another name of the element that carries its number (alias), and
 * the attribute that holds the number (format).
 */
class ParserField {

    final Parser parser;
    final String name;
    final String value;
    final String alias;
    final String format;

    ParserField(Parser parser, String name, String value, String alias, String format) {
        this.parser = parser;
        this.name = name;
        this.value = value;
        this.alias = alias;
        this.format = format;
    }
}
