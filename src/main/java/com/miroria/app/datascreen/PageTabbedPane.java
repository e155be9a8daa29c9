/*
 * Tabbed pane whose first tab is always a FixedFormPanel summary and whose later tabs are numbered
 * pages titled from one text resource, plus a trailing tab when trailingCount is positive. Keys 1
 * to 9 and N, tab changes, mouse drags, clicks and focus each go to a listener that is handed this
 * pane. Methods that add, select or remove tabs raise suppressChange while they work. Per-page
 * edit flags are kept in pageModified, indexed by tab position.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.ATabbedPane;
import com.miroria.api.data.Text;
import com.miroria.api.datascreen.Fetus;

import java.awt.Font;

import javax.swing.KeyStroke;

class PageTabbedPane extends ATabbedPane {
    private static final String blankTitle;
    protected FixedFormPanel summaryPage;
    protected DataScreenPanel host;

    private int titleIndex;
    private int trailingCount;

    boolean suppressChange = false;
    boolean modified = false;
    /**
     * One flag per tab position, 0 to 29. markPageModified writes the selected tab's entry and
     * hasModifiedPage reads one entry per tab, so a tab position outside 0 to 29 makes them throw.
     */
    boolean[] pageModified = new boolean[30];

    PageTabbedPane(DataScreenPanel host, int titleIndex, int trailingCount) {
        this.host = host;
        this.titleIndex = titleIndex;
        this.trailingCount = trailingCount;

        this.summaryPage = new FixedFormPanel(this);
        this.add("", this.summaryPage);
        this.setFont(this.getFont().deriveFont(Font.BOLD));

        // shortcut keys 1 to 9 and N
        for(int i = 0; i < 9; ++i) {
            // Key codes 49 to 57 are the digit keys 1 to 9. Condition 2 is WHEN_IN_FOCUSED_WINDOW,
            // so these keys act while any component in the window has focus.
            this.registerKeyboardAction(new TabSelectListener(this, null), KeyStroke.getKeyStroke(49 + i, 0), 2);
        }

        this.registerKeyboardAction(new TabSelectListener(this, null), KeyStroke.getKeyStroke('N', 0), 2);
        this.addChangeListener(new TabPaneChangeListener(this));
        this.addMouseMotionListener(new DragForwardListener(this));
        this.addMouseListener(new ForwardMouseListener(this));
        this.addFocusListener(new FocusVisibilityListener(this));
    }

    void selectPage(int index) {
        this.suppressChange = true;

        // The finally clears suppressChange even if setSelectedIndex throws, so the flag is not
        // left raised after this call.
        try {
            this.setSelectedIndex(index);
        } finally {
            this.suppressChange = false;
        }

    }

    void addBlankPages(int count) {
        this.suppressChange = true;

        try {
            // Any non-negative count adds exactly one HiddenLabel tab; a negative count adds one
            // only when a trailing tab is configured.
            if (count >= 0) {
                this.add("", new HiddenLabel(this));
            } else if (this.trailingCount > 0) {
                this.add("", new HiddenLabel(this));
            }
        } finally {
            this.suppressChange = false;
        }

    }

    int getPageCount() {
        int count = this.getTabCount();
        // The trailing tab is not counted as a page: with 5 tabs and trailingCount 2 this returns
        // 4.
        if (this.trailingCount > 0) {
            --count;
        }

        return count;
    }

    @Override
    public String getTitleAt(int index) {
        // When a trailing tab is configured, the last tab is titled with the text for
        // trailingCount, a space, and then the title text.
        if (this.trailingCount > 0 && index == this.getTabCount() - 1) {
            return Text.get(this.trailingCount) + " " + Text.get(this.titleIndex);
        }

        String title = Text.get(this.titleIndex);
        String englishTitle = Text.getEnglish(this.titleIndex);
        // Other tabs show the title and a 1-based number, so index 2 gives the title plus " 3".
        // When the English title equals blankTitle, the title and the 0-based index go through
        // Fetus.format instead.
        return englishTitle.equals(blankTitle) ? Fetus.format(title + " ", index) : title + " " + (index + 1);
    }

    void markPageModified(boolean value) {
        int selectedIndex = this.getSelectedIndex();
        this.pageModified[selectedIndex] = value;
    }

    boolean hasModifiedPage() {
        for(int i = 0; i < this.getTabCount(); ++i) {
            if (this.pageModified[i]) {
                return true;
            }
        }

        return false;
    }

    void resetTabs() {
        this.suppressChange = true;
        // Re-adding summaryPage after removeAll keeps it at index 0, and all other tab positions
        // are counted from there.
        this.removeAll();
        this.add("", this.summaryPage);
        this.suppressChange = false;
    }

    static {
        // decodes the stored string with a repeating five-value XOR key
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            char key;
            switch (index % 5) {
                case 0:
                    key = 'W';
                    break;
                case 1:
                    key = '&';
                    break;
                case 2:
                    key = '4';
                    break;
                case 3:
                    key = '6';
                    break;
                default:
                    key = 2;
            }

            chars[index] = (char)(chars[index] ^ key);
            ++index;
        }

        // The result is interned and compared with the English title text in getTitleAt.
        blankTitle = (new String(chars)).intern();
    }
}
