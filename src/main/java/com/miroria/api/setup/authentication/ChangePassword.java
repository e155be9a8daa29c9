/*
 * Checks and submits a password change for the signed-in user. OK runs onOK, which checks the old
 * password against the stored digest, then the confirmation, then that the new password differs
 * from the old one, then the required strength. Only when all of these pass does it hand the new
 * password to the authentication provider. The first failed check is shown in an error box and the
 * dialog stays open, and isCancelled tells the caller afterwards whether the change went through.
 */
package com.miroria.api.setup.authentication;

import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.setup.Password;
import com.miroria.api.setup.resource.Resource;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.ResourceBundle;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Dialog in which the current user changes his password: the old one, the new one twice.
 * The new password must differ from the old one and meet the required strength.
 */
public class ChangePassword extends JDialog {

  private static AResource resource;
  /**
   * There is one popup for the whole class, so showing a tip hides whichever tip was shown before.
   */
  private static Popup tipPopup;

  private final JPasswordField oldField = new JPasswordField(15);
  private final JPasswordField newField = new JPasswordField(15);
  private final JPasswordField confirmField = new JPasswordField(15);
  /**
   * Stays true unless the provider accepts the new password, so closing by Cancel or by the window
   * reports a cancel.
   */
  private boolean cancelled = true;

  public ChangePassword() {
    super(AGlobal.getFrame(), true);
    // Four rows of two: three label and field pairs, then the two buttons.
    JPanel panel = new JPanel(new GridLayout(4, 2, 4, 4));
    panel.add(new JLabel("Old password"));
    panel.add(oldField);
    panel.add(new JLabel("New password"));
    panel.add(newField);
    panel.add(new JLabel("Confirm"));
    panel.add(confirmField);
    JButton ok = new JButton("OK");
    JButton cancel = new JButton("Cancel");
    ok.addActionListener((ActionEvent e) -> onOK());
    cancel.addActionListener((ActionEvent e) -> dispose());
    panel.add(ok);
    panel.add(cancel);
    setContentPane(panel);
    // Pressing Enter in any field presses OK.
    getRootPane().setDefaultButton(ok);
    Lang.setOrientation(this);
    pack();
    setLocationRelativeTo(getOwner());
  }

  public static AResource getResource() {
    // The bundle is fetched for the current locale only when Lang reports that the cached one
    // needs loading.
    if (Lang.resourceRequiresLoading(resource)) {
      resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
    }
    return resource;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  private void onOK() {
    UserAccountInfo user = AGlobal.getCurrentUser();
    char[] newPassword = newField.getPassword();
    Password encrypter = new Password();
    String message = null;
    // The typed old password is hashed with Password and compared byte for byte with the user's
    // stored digest. With no current user this check fails as well.
    if (user == null || !Arrays.equals(encrypter.encrypt(new String(oldField.getPassword())), user.getUserPwd())) {
      message = "The old password is wrong.";
    } else if (!Arrays.equals(newPassword, confirmField.getPassword())) {
      message = "The new passwords differ.";
    } else if (Arrays.equals(newPassword, oldField.getPassword())) {
      message = "The new password is the old one.";
    } else if (!AuthenticationMngr.passwordStrengthOk(new String(newPassword))) {
      message = "The new password is too weak.";
    }
    if (message == null) {
      try {
        AGlobal.getAuthenticationProvider().changePassword(user, new String(newPassword));
        cancelled = false;
        dispose();
        return;
      } catch (Exception e) {
        ErrorReport.process(e);
        message = e.getMessage();
      }
    }
    JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
  }

  /** Shows a long tool tip (HTML allowed) for the label at a point of the screen, until the next one. */
  public static void showExtendedToolTip(JLabel label, String text, int x, int y) {
    if (tipPopup != null) tipPopup.hide();
    JToolTip tip = label.createToolTip();
    tip.setTipText(text);
    tipPopup = PopupFactory.getSharedInstance().getPopup(label, tip, x, y);
    tipPopup.show();
  }
}
