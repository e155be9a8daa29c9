/*
 * Builds a dialog of three report tabs backed by the handler's record tree and centres it over the
 * application frame. On dispose it writes each tab's checkbox state and the wrapped text of the
 * checked tabs back into that tree, then asks the data screen to re-check. Escape and the window's
 * close button both end in dispose, so both save.
 */
package com.miroria.app.datascreen.risk;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.app.datascreen.risk.resource.Resource;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

/*
 * Dialog showing one tab per report panel. On closing it stores the selection of each panel and the combined
 * report text of the selected panels.
 */
class ReportDialog
    extends JDialog {

  final RiskMassHandler               handler;
  JTabbedPane                         tabs = new JTabbedPane();

  /**
   * Each slot has a fixed role, used by position below (tab titles, close action name, storage
   * keys, text wrappers), so reordering entries changes behaviour.
   */
  private final static String[] texts = {
    "", "", "", "", "", "", "", "", "", "", ""
  };


    ReportDialog(
        final RiskMassHandler handler
    ) {
        super(
                AGlobal.getFrame(),
                handler.modal
        );
        this.handler = handler;
        // The resource bundle is static and shared, so it is reloaded for the current locale only
        // when Lang says so; this must happen before the panels are built because ReportPanel
        // reads RiskMassHandler.resources in its constructor.
        if (Lang.resourceRequiresLoading(
                RiskMassHandler.resources
        ))
            RiskMassHandler.resources =
                    (AResource)ResourceBundle.getBundle(
                      Resource.class
                        .getName(),
                      Lang.getCurrentLocale()
                    );
        setTitle(RiskMassHandler.resources.getString(texts[1]));
        super.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        add(tabs);
        // Tab order fixes the index each panel is stored under in dispose; the sheet numbers 0, 1,
        // 2 passed here match those indices, and the titles come from texts[0], texts[3], texts[2]
        // in that order.
        tabs.addTab(
            RiskMassHandler.resources.getString(texts[0]),
            new FirstReportPanel(
                handler,
                handler.recordTree,
                0
            )
        );
        tabs.addTab(
            RiskMassHandler.resources.getString(texts[3]),
            new SecondReportPanel(
                handler,
                handler.recordTree,
                1
            )
        );
        tabs.addTab(
            RiskMassHandler.resources.getString(texts[2]),
            new ThirdReportPanel(
                handler,
                handler.recordTree,
                2
            )
        );
        // pack runs first so the size is known for centring; e.g. a frame at x 100, width 800 and
        // a dialog width 400 give x = 100 + (800 - 400) / 2 = 300, and a dialog wider than the
        // frame lands left of it.
        pack();
        final Dimension dialogDim = this.getSize();
        final Rectangle pr = AGlobal.getFrame().getBounds();
        setLocation(
            pr.x + (pr.width - dialogDim.width)
                / 2,
            pr.y + (pr.height - dialogDim.height)
                / 2
        );
    }


  /**
   * Binds Escape, while this window has focus, to a CloseAction that calls dispose, so Escape
   * saves exactly as closing the window does.
   */
  @Override
	protected JRootPane createRootPane() {
    final JRootPane  rootPane;

    rootPane = new JRootPane();
    rootPane.registerKeyboardAction(
      new CloseAction(
        this,
        texts[4]
      ),
      KeyStroke
        .getKeyStroke(
          KeyEvent.VK_ESCAPE,
          0
        ),
      JComponent
        .WHEN_IN_FOCUSED_WINDOW
    );
    return rootPane;
  }


  /**
   * Saves only when the record tree reports itself valid; otherwise the dialog closes with nothing
   * stored.
   */
  @Override
  public void dispose() {
        ReportPanel pan;
        final StringBuilder b;
        int i;

        if (
                handler.recordTree.isValid()
        ) {
            b = new StringBuilder();
            for (
                    i = 0;
                    i < tabs.getTabCount();
                    i++
            ) {
                // Every tab must be a ReportPanel or this cast throws; i also serves as the sheet
                // number in the storage key.
                pan = (ReportPanel)tabs.getComponentAt(i);
                if (pan.isChecked()) {
                    final String text
                            = pan.getReportText();
                    // A checked panel returning null is still stored as checked but contributes no
                    // text.
                    if (null != text) {
                        b.append(
                          texts[10]
                        )
                          .append(text)
                          .append(
                            texts[6]
                          );
                    }
                    handler.recordTree.store(
                            texts[9] + i,
                            true,
                            null
                    );
                } else handler.recordTree.store(
                        texts[9] + i,
                        false,
                        null
                );
            }
            // The outer wrappers are added only when some text was appended, so with no text an
            // empty string is stored under texts[5], replacing any earlier text.
            if (b.length() > 0) {
                b.insert(
                        0,
                          texts[8]
                );
                b.append(
                          texts[7]
                );
            }
            handler.recordTree.store(
                    texts[5],
                    b.toString(),
                    null
            );
            // The re-check is skipped when no data screen is attached.
            if (handler.dataScreen != null)
                handler.dataScreen
                        .CheckScreens(
                          true,
                          false
                        );
        }
        // The parent dispose runs last so the tabs are still in place while being read.
        super.dispose();
  }

}
