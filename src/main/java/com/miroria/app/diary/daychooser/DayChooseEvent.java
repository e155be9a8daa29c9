package com.miroria.app.diary.daychooser;

import java.util.EventObject;

/**
 * Wydarzenie Daychooserowe
 *
 */

public class DayChooseEvent extends EventObject {

    /**
     * Typ zdarzenia
     */
    int type;

    /**
     * Dane przekazane z eventem.
     */
    int data;

    /**
     * Dodatkowa informacja
     */
    Object info = null;

    /**
     * Konstruktor
     * @param layer Obiekt (warstwa), na której wystąpił event
     * @param type Typ zdarzenia
     * @param info Dodatkowa informacja
     */
    public DayChooseEvent(Object layer, int type, Object info) {
        super(layer);
        this.type = type;
        data = 0;
        this.info = info;
    }

    /**
     * Konstruktor
     * @param layer Obiekt (warstwa), na której wystąpił event
     * @param type Typ zdarzenia
     * @param data Int podłączony do zdarzenia
     */
    public DayChooseEvent(Object layer, int type, int data) {
        super(layer);
        this.type = type;
        this.data = data;
    }

    /**
     * Konstruktor
     * @param layer Obiekt (warstwa), na której wystąpił event
     * @param type Typ zdarzenia
     */
    public DayChooseEvent(Object layer, int type) {
        super(layer);
        this.type = type;
        this.data = 0;
    }

    /**
     * Zwraca typ eventu
     * @return Typ eventu
     */
    public int getType(){
        return type;
    }

    /**
     * Zwraca wartość int podłączoną do eventu
     * @return Wartość int podłączona do eventu
     */
    public int getData(){
        return data;
    }

    /**
     * Zwraca informację
     * @return Informacja
     */
    public Object getInfo(){
        return info;
    }
}
