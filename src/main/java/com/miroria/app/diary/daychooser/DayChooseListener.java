package com.miroria.app.diary.daychooser;

import java.util.EventListener;

/**
 * Listener Daychooserowy
 *
 */
public interface DayChooseListener extends EventListener {

	/**
	 * Metoda wywoływana, gdy wystąpiło jakieś zdarzenie na naszej warstwie
     * @param dc Event Daychooserowy
	 *
	 */
    public void DCLayerChanged(DayChooseEvent dc);
}
