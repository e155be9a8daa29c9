/*
 * Label tied to a summary: every constructor funnels into one that sets leading alignment,
 * attaches a mouse adapter holding the label and summary, and applies language orientation.
 */
package com.miroria.app.datascreen;

import com.miroria.api.utils.Lang;

import javax.swing.Icon;
import javax.swing.JLabel;

// Referenced classes of package com.miroria.app.datascreen:
// Summary, SummaryMouseAdapter

class SummaryLabel extends JLabel
{

    final Summary summary;

    SummaryLabel(Summary s, String s1)
    {
        // Text-only form; the icon is passed as null.
        this(s, s1, null);
    }

    SummaryLabel(Summary s, Icon icon)
    {
        // Icon-only form; the text is passed as null.
        this(s, null, icon);
    }

    SummaryLabel(Summary s, String s1, Icon icon)
    {
        // 10 is SwingConstants.LEADING, so the content starts on the reading-direction side.
        super(s1, icon, 10);
        summary = s;
        addMouseListener(new SummaryMouseAdapter(this, s));
        Lang.setOrientation(this);
    }
}
