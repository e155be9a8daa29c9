/*
 * Summary label for text: top-aligned, black, and with an extra mouse-motion listener beside the
 * mouse adapter the base class already adds.
 */
package com.miroria.app.datascreen;

import java.awt.Color;
import javax.swing.SwingConstants;

// Referenced classes of package com.miroria.app.datascreen:
// SummaryLabel, Summary, TruncatedTextTooltip

class SummaryTextLabel extends SummaryLabel
{

    /**
     * This field gets the same summary the superclass stores in its own field of the same name.
     */
    final Summary summary;

    SummaryTextLabel(Summary s, String s1)
    {
        super(s, s1);
        summary = s;
        setVerticalAlignment(SwingConstants.TOP);
        setForeground(Color.black);
        addMouseMotionListener(new TruncatedTextTooltip(this, s));
    }
}
