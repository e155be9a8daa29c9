/*
 * Builds the dialog's layout: a heading label with an icon and a scroll pane around a HostListArea
 * set up by the LicenseClient. Modal dialogs also get a button panel with a message area. runModal
 * shows a fresh modal copy, carries over the host text, blocks until it is hidden, and then reads
 * back its result. result stays true unless cancel runs. focusPending and hasOkButton decide which
 * button gets focus once the copy appears. Texts, layout constraints and resource keys come from
 * the strings table by index.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.Messages;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.FontFactory;
import com.miroria.api.utils.GridBagConstraintsD;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

class LicenseDialog extends JDialog {
   JPanel mainPanel = new JPanel();
   JLabel messageLabel = new JLabel();
   JPanel contentPanel = new JPanel();
   JScrollPane scrollPane = new JScrollPane();
   HostListArea hostInput;
   JPanel buttonPanel = new JPanel();
   JTextArea messageArea = new JTextArea();
   JButton okButton = new JButton();
   JButton cancelButton = new JButton();
   Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);
   Frame owner;
   /**
    * Starts true, only cancel sets it false, and runModal copies it back from the inner dialog.
    */
   boolean result = true;
   /**
    * Set by runModal before showing; the focus methods consume it once and then clear it.
    */
   boolean focusPending;
   boolean hasOkButton;
   ActionListener escapeAction;
   /**
    * With bypass off, this limits the inset growth in addNotify to the first call.
    */
   boolean sizeAdjusted;
   final LicenseClient client;
   private static final String[] strings;

   public LicenseDialog(LicenseClient client) {
      this(client, AGlobal.getFrame(), true);
   }

   public LicenseDialog(LicenseClient client, Frame frame, boolean modal) {
      super(frame, modal);
      boolean bypass = MiroriaFrame.bypass;
      this.client = client;
      this.owner = frame;
      // Gives FontFactory the same resource text that later replaces the heading text.
      FontFactory.setTextString(MiroriaFrame.getResource().getString(strings[8]));
      this.hostInput = new HostListArea(client);

      this.setVisible(false);
      // 0 is DO_NOTHING_ON_CLOSE, so the close box does not hide the window by itself.
      this.setDefaultCloseOperation(0);
      this.getContentPane().setLayout(new BorderLayout(0, 0));
      // With bypass off, a modal dialog gets height 230 and a non-modal one 160; with bypass on,
      // the height is 1 or 0.
      int height = modal ? 1 : 0;
      if (!bypass) {
         height = modal ? 230 : 160;
      }

      // This is the content size; addNotify later adds the window insets on top.
      this.setSize(400, height);
      this.mainPanel.setLayout(new GridBagLayout());
      // The first argument is a BorderLayout constraint taken from the strings table, as with
      // strings[9] and strings[6] below.
      this.getContentPane().add(strings[0], this.mainPanel);
      this.messageLabel.setText(strings[3]);
      try {
         // A missing icon resource is reported through ErrorReport and does not stop construction.
         this.messageLabel.setIcon(new ImageIcon(this.getClass().getResource(strings[2])));
      } catch (Exception e) {
         ErrorReport.process(e);
      }
      this.mainPanel.add(
         this.messageLabel, new GridBagConstraintsD(0, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(16, 16, 8, 16), 0, 0)
      );
      this.messageLabel.setFont(FontFactory.getFont(false, 24, 1));
      this.contentPanel.setLayout(new GridBagLayout());
      this.getContentPane().add(strings[9], this.contentPanel);
      // The client decides how the scroll pane wraps the host input.
      client.configurePane(this.scrollPane, this.hostInput);
      this.contentPanel.add(
         this.scrollPane, new GridBagConstraintsD(0, 0, 1, 1, 1.0, 1.0, 10, 1, new Insets(8, 16, 16, 16), 0, 32)
      );
      // Only modal dialogs, or any dialog with bypass on, get a button panel.
      if (bypass || modal) {
         boolean twoButtons = modal;
         if (!bypass) {
            this.hasOkButton = false;
            this.buttonPanel.setLayout(new GridBagLayout());
            this.getContentPane().add(strings[6], this.buttonPanel);
            this.messageArea.setRows(2);
            this.messageArea.setText(strings[5]);
            this.messageArea.setLineWrap(true);
            this.messageArea.setWrapStyleWord(true);
            this.messageArea.setOpaque(false);
            this.messageArea.setBorder(this.emptyBorder);
            this.messageArea.setEditable(false);
            this.buttonPanel
               .add(
                  this.messageArea,
                  new GridBagConstraintsD(0, 0, 2, 1, 1.0, 0.0, 10, 1, new Insets(0, 20, 0, 12), 0, 12)
               );
            this.messageArea.setFont(FontFactory.getFont(false, 12, 1));
            // hasOkButton was just set false, so with bypass off only the centered cancel button
            // is added.
            twoButtons = this.hasOkButton;
         }

         if (twoButtons) {
            this.okButton.setText(strings[4]);
            this.okButton.setActionCommand(strings[4]);
            // Read in GridBagConstraints order, anchors 13 (EAST) and 17 (WEST) push OK and Cancel
            // toward the line between their two columns.
            this.buttonPanel
               .add(
                  this.okButton,
                  new GridBagConstraintsD(0, 1, 1, 1, 1.0, 0.0, 13, 0, new Insets(8, 0, 8, 2), 12, 0)
               );
            this.cancelButton.setText(strings[10]);
            this.cancelButton.setActionCommand(strings[10]);
            this.buttonPanel
               .add(
                  this.cancelButton,
                  new GridBagConstraintsD(1, 1, 1, 1, 1.0, 0.0, 17, 0, new Insets(8, 2, 8, 0), 12, 0)
               );
         }

         // without an OK button the cancel button is centered alone
         if (bypass || !twoButtons) {
            // A grid width of 2 spans both columns, so the single button sits in the middle.
            this.cancelButton.setText(strings[10]);
            this.cancelButton.setActionCommand(strings[10]);
            this.buttonPanel
               .add(
                  this.cancelButton,
                  new GridBagConstraintsD(0, 1, 2, 1, 0.0, 0.0, 10, 0, new Insets(8, 2, 8, 0), 12, 0)
               );
         }
      }

      this.addWindowListener(new DialogWindowAdapter(this));
      // The relabelling below replaces the placeholder texts from the strings table with resource
      // strings.
      boolean labelOkButton = modal;
      if (!bypass) {
         if (modal) {
            // One listener serves both buttons; the focus adapter on the host input lets focus be
            // restored.
            ThirdAdjustListener buttonListener = new ThirdAdjustListener(this);
            if (this.hasOkButton) {
               this.okButton.addActionListener(buttonListener);
            }

            this.cancelButton.addActionListener(buttonListener);
            FocusRefreshAdapter focusListener = new FocusRefreshAdapter(this);
            this.hostInput.addFocusListener(focusListener);
         }

         this.messageLabel.setText(MiroriaFrame.getResource().getString(strings[8]));
         if (!modal) {
            // Non-modal dialogs keep their placeholder button texts, because they have no buttons.
            return;
         }

         labelOkButton = this.hasOkButton;
      }

      if (labelOkButton) {
         this.okButton.setText(MiroriaFrame.getResource().getString(strings[7]));
      }

      this.cancelButton.setText(MiroriaFrame.getResource().getString(strings[1]));
   }

   public void addHost(String host) {
      this.hostInput.addHost(host);
   }

   public void runModal(String info) {
      // A new modal instance is shown instead of this one, so this dialog's result is only set
      // from the copy.
      LicenseDialog dialog = new LicenseDialog(this.client, this.owner, true);
      dialog.setTitle(this.getTitle());
      Dimension screenSize = this.getToolkit().getScreenSize();
      Dimension ownSize = this.getSize();
      // Centering uses this dialog's size: for example, a 1920×1080 screen and a 400×160 dialog
      // give position (760, 460).
      dialog.setLocation((screenSize.width - ownSize.width) / 2, (screenSize.height - ownSize.height) / 2);
      // Both results are reset to true, so a previous cancel does not carry over.
      dialog.result = true;
      this.result = true;
      dialog.messageArea.setText(info);
      dialog.pack();
      Dimension size = dialog.getSize();
      int sound = size.width;
      if (!MiroriaFrame.bypass) {
         // After pack, the width is raised to at least 400: a packed width of 320 becomes 400 and
         // the height is kept.
         if (size.width < 400) {
            size.width = 400;
            dialog.setSize(400, size.height);
         }

         dialog.hostInput.append(this.hostInput.getText());
         dialog.focusPending = true;
         this.setVisible(false);
         sound = 1;
      }

      Messages.sound(sound);
      // For a modal dialog this call blocks until the dialog is hidden, so the next line reads the
      // final result.
      dialog.setVisible(true);
      this.result = dialog.result;
      dialog.setVisible(false);
      dialog.dispose();
   }

   @Override
   protected JRootPane createRootPane() {
      // This runs inside JDialog's constructor, before this class's field initializers.
      // escapeAction has no initializer, so the value set here is kept.
      this.escapeAction = new HideDialogListener(this);
      JRootPane rootPane = new JRootPane();
      // Key code 27 is Escape, and condition 2 is WHEN_IN_FOCUSED_WINDOW, so Escape works from any
      // focused child.
      rootPane.registerKeyboardAction(this.escapeAction, KeyStroke.getKeyStroke(27, 0), 2);
      return rootPane;
   }

   @Override
   public void addNotify() {
      // The size is read before the peer exists, so the insets added below grow it. For example,
      // 400×230 with insets of 30 on top and 8 elsewhere becomes 416×268.
      Dimension size = this.getSize();
      super.addNotify();
      if (!MiroriaFrame.bypass) {
         if (this.sizeAdjusted) {
            return;
         }

         this.sizeAdjusted = true;
      }

      Insets insets = this.getInsets();
      this.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
   }

   void cancel() {
      // Unlike close and hideDialog, this also marks the dialog as declined.
      this.setVisible(false);
      this.result = false;
   }

   void close() {
      this.setVisible(false);
   }

   /**
    * With bypass off, this acts only when a focus request is pending. It focuses OK if present,
    * otherwise Cancel, and then clears the flag.
    */
   void requestInitialFocus() {
      boolean bypass = MiroriaFrame.bypass;
      boolean focus = this.focusPending;
      if (!bypass) {
         if (!focus) {
            return;
         }

         focus = this.hasOkButton;
      }

      if (focus) {
         this.okButton.requestFocus();
         if (!bypass) {
            this.focusPending = false;
            return;
         }
      }

      this.cancelButton.requestFocus();
      this.focusPending = false;
   }

   /**
    * Follows the same rules as requestInitialFocus, so either method can consume the pending
    * request first.
    */
   void refreshFocus() {
      boolean bypass = MiroriaFrame.bypass;
      boolean focus = this.focusPending;
      if (!bypass) {
         if (!focus) {
            return;
         }

         focus = this.hasOkButton;
      }

      if (focus) {
         this.okButton.requestFocus();
         if (!bypass) {
            this.focusPending = false;
            return;
         }
      }

      this.cancelButton.requestFocus();
      this.focusPending = false;
   }

   void hideDialog() {
      this.setVisible(false);
   }

   void focusOkButton() {
      if (MiroriaFrame.bypass || this.hasOkButton) {
         this.okButton.requestFocus();
      }
   }

   // XOR-decodes an obfuscated string literal
   private static String decode(String encoded) {
      // Each character is XORed with a key chosen by its index modulo five, and the result is
      // interned.
      char[] chars = encoded.toCharArray();
      int index = 0;
      while (index < chars.length) {
         int key;
         switch (index % 5) {
            case 0:
               key = 83;
               break;
            case 1:
               key = 17;
               break;
            case 2:
               key = 59;
               break;
            case 3:
               key = 75;
               break;
            default:
               key = 26;
         }

         chars[index] = (char)(chars[index] ^ key);
         index++;
      }

      return new String(chars).intern();
   }

   static {
      // Indexes 0, 6 and 9 are layout constraints, 2 is the icon path, and 1, 7 and 8 are resource
      // keys. The remaining indexes are initial label, message and button texts.
      strings = new String[]{
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode(""),
         decode("")
      };
   }
}
