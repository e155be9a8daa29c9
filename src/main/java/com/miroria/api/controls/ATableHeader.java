package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * <p>An extension of the Swing JTableHeader object which offers bi-directional support, is
 * not focusable and is not painted double buffered.</p>
 *
 */
public class ATableHeader extends JTableHeader
{
    private static final long serialVersionUID = 1181776384949748469L;

    public ATableHeader(TableColumnModel cm)
    {
        super(cm);
        this.setFocusable(false);
        this.setDoubleBuffered(false);
        Lang.setOrientation(this);
    }

    public ATableHeader()
    {
        this(null);
    }
}
