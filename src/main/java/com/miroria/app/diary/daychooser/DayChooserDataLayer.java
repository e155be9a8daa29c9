package com.miroria.app.diary.daychooser;

import com.miroria.api.diary.models.TimeSlice;

import java.util.Calendar;
import java.util.List;

/**
 * Warstwa danych dla UI, za pomocą którego wybieramy datę.
 *
 */
public interface DayChooserDataLayer {

    public void addDayChooseListener(DayChooseListener dcl);
    public void removeChangeListener(DayChooseListener l);
    public void fireDCLayerChanged (int type);
    public void fireDCLayerChanged (int type, int day);
    public void fireDCLayerChanged (DayChooseEvent dce);
    public void notifyParents(int type);
    public void notifyParents(int type, int day);
    public void notifyParents(DayChooseEvent dce);

    /**
     * Zwraca zestaw okienek (time sliców) dla zadanego dnia
     * @param day Dzień dla którego pytamy sie okienka
     * @param s Kolekcja, do której dodajemy okienka
     * @return Ilość okienek
     */
    public int getDaysTimeSlices(int day, List<TimeSlice> s);

    /**
     * Dodaje podłączoną warstewkę
     * @param ti Warstwa podłączana
     *
     */
    public void addChildLayer(DayChooserDataLayer ti);

    /**
     * Dodaje nadrzędną warstwę
     * @param ti Warstwa podłączana
     */
    public void addParentLayer(DayChooserDataLayer ti);

    /**
     * Dodaje akcję-warstwę.
     *
     * Akcja to specjalna warstwa, która mówi kontrolce,
     * że należy coś zrobić.
     *
     * @param id ID akcji
     * @param ti i warstwa podłączana
     */
    public void addActionLayer(String id, DayChooserDataLayer ti);

    /**
     * Zwraca akcję o danym ID
     * @param id Id akcji, o którą pytamy się
     * @return Warstwa-akcja
     */
    public DayChooserDataLayer getActionLayer(String id);

    /**
     * Zwraca domyślną akcję
     * @return Domyślna akcja
     */
    public DayChooserDataLayer getActionLayer();

    /**
     * Zwraca startowy dzień
     *
     * @return Startowy dzień zaczepiony w warstwie
     */
    public Calendar getStartDay();

    /**
     * Zwraca sumę oraz minutach zajętych przez ciągi TimeSlice
     * w danym dniu miesiąca
     * @param day Dzień dla którego pytamy
     * @return Ile minut zajmują okienka TimeSrlices
     */
    public int getDaysOccupiedMinutes(int day);

    /**
     * Zwraca wielkość miesiąca
     * @return Wielkość miesiąca
     */
    public int getDayNumber();

    /**
     * Zwraca typ warstwy
     * @return Typ warstwy
     */
    public int getType();

    /**
     * Ustawia wartość dnia.
     *
     * Wartość dni należy zmieniać zawsze w ten sposób -
     * spowoduje wszystkie niezbędne eventy
     *
     * @param aday Nowa wielkość dnia
     */
    public void setStartDay(Calendar aday);

    public void setStartDaysYear(int newyear);
    public void setStartDaysMonth(int newmonth);
    public void setStartDaysDOM(int newdom);


    public void DCLayerChanged(DayChooseEvent dc);

    /**
     * Ustawia nowe kryterium dla zbierania okienek
     * @param type Typ kryterium
     * @param arg Argument kryterium
     */
    public void setCriterion(int type, Integer[] arg);

    /**
     * Ustawia informację
     * @param info Nowa informacja
     */
    public void updateInfo(Object info);

    /**
     * Tworzy tabelę okienek do wyboru - na podstawie podanego kryterium
     * Kryterium - PO DACIE
     * @param which Który dzień mamy uaktualnić
     */
    public void updateCriterionPossibilities(int which);
}
