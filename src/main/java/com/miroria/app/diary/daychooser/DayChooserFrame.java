package com.miroria.app.diary.daychooser;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.ComponentOrientation;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

/**
 * Okienko zawierające kontrolki pomagajace przy wybieraniu dnia
 *
 */
public class DayChooserFrame extends JInternalFrame {
    DayChooserDataLayer dataLayer;
    MonthPanel monthPanel;
    JComboBox monthCombo;
    YearPanel yearPanel;

    String[] months;

    /**
     * Konstruktor
     * @param name Tytuł okienka
     * @param iadc Warstwa danych dla której będzie tworzona panela
     */
    public DayChooserFrame(String name, DayChooserDataLayer iadc) {
        super(name, false, true, false, false);

        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        dataLayer = iadc;
        

        // Lista miesięcy
        DateFormatSymbols intlMonths = new DateFormatSymbols(Lang.getCurrentLocale());
        months = new String[12];
        System.arraycopy(intlMonths.getMonths(), 0, months, 0, 12);

        // Panel z dniami
        monthPanel = new MonthPanel(dataLayer);
        JPanel mp = new JPanel();
        mp.add(monthPanel);

        // Panel z możliwymi operacjami na dacie, np. zmainę miesiąca
        JPanel cp = new JPanel();

        // ComboBox do wybierania miesiąca
        monthCombo = new AComboBox(months);
        monthCombo.setMaximumRowCount(12);
        monthCombo.setEditable(false);
        int cm = dataLayer.getStartDay().get(Calendar.MONTH);
        monthCombo.setSelectedItem(months[cm]);
        // Listener
        monthCombo.addActionListener(new MonthComboListener(this));

        // Panel do wybierania roku
        yearPanel = new YearPanel(iadc);

        // W Controls wrzucamy komponenty do układania koszyka
        Box h = Box.createHorizontalBox();
        h.add(Box.createHorizontalStrut(4));
        h.add(monthCombo);
        h.add(Box.createHorizontalStrut(4));
        h.add(yearPanel);

        // Kontrolki otoczone "pudełkiem"
        cp.setLayout(new BorderLayout());
        cp.add(h, strings[1]);

        // Wrzucamy nasze CP i MP do głównego panela..
        getContentPane().add(cp, strings[2]);
        getContentPane().add(mp, strings[0]);

        // Podłączamy, żeby wiedzieć o zmianie dnia z zewnątrz
        dataLayer.addDayChooseListener( new FrameDayChooseListener(this));

        // Podłączamy listenera zdarzeń okienka
        addInternalFrameListener(new FramePositionListener(this));

        // Orientacja zgodna z bieżącym językiem
        applyComponentOrientation(ComponentOrientation.getOrientation(Lang.getCurrentLocale()));
        pack();
    }
 private static final String[] strings;
    static {
        // Stałe układu zapisane w postaci zaszyfrowanej (XOR), odszyfrowywane przy ładowaniu klasy
        String[] astring = { "", "", "" };
        for (int i = 0; i < astring.length; i++) {
            char ac1[] = astring[i].toCharArray();
            for (int l = 0; l < ac1.length; l++) {
                char c;
                switch (l % 5) {
                    case 0: // '\0'
                        c = 'y';
                        break;

                    case 1: // '\001'
                        c = '~';
                        break;

                    case 2: // '\002'
                        c = ' ';
                        break;

                    case 3: // '\003'
                        c = 'i';
                        break;

                    default:
                        c = '-';
                        break;
                }
                ac1[l] = (char) (ac1[l] ^ c);
            }
            astring[i] = (new String(ac1)).intern();
        }
        strings = astring;
    }
}
