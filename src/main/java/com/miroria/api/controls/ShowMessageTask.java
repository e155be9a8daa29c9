/*
 * Runnable that shows a message dialog over the application frame. It then installs the numeric
 * field's verifier field as its input verifier, but only once showMessageDialog returns after the
 * user closes it.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.AGlobal;

import javax.swing.JOptionPane;

class ShowMessageTask implements Runnable
	{
	final NumericTextField v;
	final String m;
	final String t;
	final int mt;

	ShowMessageTask(NumericTextField thev, String themessage, String thetitle, int themessagetype)
		{
		v = thev;
		m = themessage;
		t = thetitle;
		mt = themessagetype;
		}

	/** @see java.lang.Runnable#run() */
	public void run()
		{
		JOptionPane.showMessageDialog(AGlobal.getFrame(), m, t, mt);
		v.setInputVerifier(v.verifier);
		}
	}
