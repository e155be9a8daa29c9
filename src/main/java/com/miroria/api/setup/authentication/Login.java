package com.miroria.api.setup.authentication;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.APanel;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.framework.accesscontrol.AuthenticationExitStatus;
import com.miroria.api.framework.accesscontrol.AuthenticationInteractionObject;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.Password;
import com.miroria.api.setup.resource.Resource;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.hs.formlayout.FormPanel;

/**
 * Dialog box for user authentication
 *
 */
public class Login extends JDialog implements AuthenticationInteractionObject {

    private AuthenticationExitStatus exitStatus = AuthenticationExitStatus.EXIT_CANCEL;
    /**
     * resources
     */
    public static AResource res;
    /**
     * true if only closing is allowed
     */
    private boolean closeOnly;

    private JLabel userLabel = new JLabel();
    /** user name field */
    protected JComponent Name = null;

    private JLabel passLabel = new JLabel();
    /** password field */
    protected APasswordField PassField = new APasswordField();

    private JLabel listLabel = new JLabel();
    private AComboBox userListBox = new AComboBox();

    private AButton okButton = new AButton();
    private AButton cancelButton = new AButton();


    private boolean textUserField = false;

    private boolean userFieldPrefilled = false;

    /**
     * entered user name
     */
    private String enteredUserName = "";

    /**
     * encrypted password
     */
    private byte[] encryptedPassword = {0};

    private static final String[] strings = decodeStrings(new int[] {21, 49, 86, 18, 106},
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "");

    /** strings used by the OK button */
    private static final String[] okStrings = decodeStrings(new int[] {119, 8, 101, 14, 100},
            "", "");

    static {
        res = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
    }

    /**
     * decode XOR encoded strings
     *
     * @param key key cycled over the characters
     * @param encoded encoded strings
     * @return decoded strings
     */
    private static String[] decodeStrings(int[] key, String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int c = 0; c < chars.length; c++)
                chars[c] = (char) (chars[c] ^ key[c % key.length]);
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Create authentication dialog
     *
     * @param owner Owner frame
     * @param onlyClose True if only close is allowed
     */
    @SuppressWarnings("JavaDoc")
    protected Login(Frame owner, boolean onlyClose ) {
        super(owner, true);

        setupAuthenticationDialog(onlyClose, null, false);
    }

    /**
     * Create authentication dialog
     *
     * @param owner Owner frame
     * @param onlyClose True if only close is allowed
     * @param text additional text to be displayed
     * @param windowTitle title to display on the dialog
     */
    @SuppressWarnings("JavaDoc")
    protected Login(Frame owner, boolean onlyClose, String text, String windowTitle ) {
        super(owner, true);

        setupAuthenticationDialog(onlyClose, null, false, text, windowTitle);
    }

    /**
     * Create authentication dialog
     *
     * @param owner Owner frame
     * @param preSetUserName user name to set as default
     * @param userNameFixed true if the user name can't be changed
     */
    @SuppressWarnings("JavaDoc")
    protected Login ( Frame owner, String preSetUserName, boolean userNameFixed ) {
        super(owner, true);

        setupAuthenticationDialog(false, preSetUserName, userNameFixed);
    }

    /**
     * Create authentication dialog
     *
     * @param owner Owner frame
     * @param preSetUserName user name to set as default
     * @param userNameFixed true if the user name can't be changed
     * @param text additional text to be displayed
     * @param windowTitle title to display on the dialog
     */
    @SuppressWarnings("JavaDoc")
    protected Login ( Frame owner, String preSetUserName, boolean userNameFixed, String text, String windowTitle ) {
        super(owner, true);

        setupAuthenticationDialog(false, preSetUserName, userNameFixed, text, windowTitle);
    }

    /**
     * setup this authentication dialog
     *
     * @param onlyClose true if only close is allowed
     * @param preSetUserName a possible pre set name to display, or null
     * @param userNameFixed true if the user name can't be changed
     * @param text addition text to be displayed
     * @param windowTitle title to display on the dialog
     */
    @SuppressWarnings("JavaDoc")
    private void setupAuthenticationDialog(boolean onlyClose, String preSetUserName, boolean userNameFixed, String text, String windowTitle) {

        closeOnly = onlyClose;

        res = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());

        // prevent display until ready to display
        setVisible(false);
        
        setContentPane(new APanel());
        getContentPane().setLayout(new BorderLayout());

        FormPanel form = new FormPanel(12, 8, 8, 8);
        form.setDefaultFillRightPct(0.5);

        int row = 1;
        // pre set user text fields
        Name = (preSetUserName == null) ? createUserField() : createUserField(preSetUserName, userNameFixed);

        PassField.setColumns(20);

        // add message text field
        if (text != null && (text.length() > 0))
            form.add(new JLabel(text), row++, 1);

        // user list specified ?
        if (AProperties.getBool(strings[4])) {
            form.add(listLabel, userListBox, row++, 1);
            userListBox.addItem(res.getString(strings[9]));     // title line for list box

            for (Iterator i = Lists.iterator(strings[14]); i.hasNext(); ) {
                ListItem listItem = (ListItem) i.next();
                if (!listItem.getDeleted())
                    userListBox.addItem(listItem);
            }

            userListBox.addActionListener(new ActionListener() {
                public void actionPerformed ( ActionEvent e ) {
                    Object o = userListBox.getSelectedItem();

                    if (!(o instanceof ListItem)) {
                        fillUserList(-1);
                    }
                    else {
                        int itemId = ((ListItem) o).getItemId();
                        fillUserList(itemId);
                    }
                }
            });

            String item = AProperties.getMachineProperty(strings[10], "");

            if (item.length() > 0) {
                int itemIndex = Integer.parseInt(item);
                for (Iterator i = Lists.iterator(strings[14]); i.hasNext(); ) {
                    ListItem listItem = (ListItem) i.next();
                    if (listItem.getItemId() == itemIndex) {
                        userListBox.setSelectedItem(listItem);
                        break;
                    }
                }
            }
        }

        form.add(userLabel, Name, row++, 1);
        form.add(passLabel, PassField, row++, 1);
        getContentPane().add(form, strings[8]);

        URL url = getClass().getResource(strings[3]);

        if (url != null) {
            Image image = Toolkit.getDefaultToolkit().getImage(url);

            JPanel centerPanel = new JPanel();
            centerPanel.setLayout(new BorderLayout());
            centerPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            getContentPane().add(centerPanel, strings[15]);

            JLabel imageLabel = new JLabel();
            imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
            centerPanel.add(imageLabel, strings[8]);
            imageLabel.setIcon(new ImageIcon(image));
        }

        JPanel panel = new JPanel();
        okButton.setActionCommand(strings[0]);
        okButton.setMnemonic(KeyEvent.VK_O);
        panel.add(okButton);

        cancelButton.setActionCommand(strings[2]);
        cancelButton.setMnemonic(KeyEvent.VK_C);
        panel.add(cancelButton);
        getContentPane().add(panel, strings[7]);


        userLabel.setText(res.getString(strings[6]));
        passLabel.setText(res.getString(strings[1]));
        listLabel.setText(res.getString(strings[14]));
        okButton.setText(res.getString(strings[0]));
        okButton.setMnemonic(res.getMnemonic(strings[0]));
        if (this.closeOnly == false) {
            cancelButton.setText(res.getString(strings[2]));
            cancelButton.setMnemonic(res.getMnemonic(strings[2]));
        }
        else {
            cancelButton.setText(res.getString(strings[13]));
            this.cancelButton.setMnemonic(res.getMnemonic(strings[13]));
        }

        if ((windowTitle == null) || (windowTitle.length() == 0))
            setTitle(res.getString(strings[5]));
        else setTitle(windowTitle);


        if (this.textUserField == false && (Name instanceof AComboBox)) {
            AComboBox nameCombobox = (AComboBox) Name;
            if (nameCombobox.getItemCount() == 0)
                fillUserList(0);

            // default name when none was preset
            if (preSetUserName == null)
                enteredUserName = AProperties.getMachineProperty(strings[12], strings[11]);

            nameCombobox.setSelectedItem(enteredUserName);
        }
        PassField.setText("");

        // password stays null on cancel, it is set when OK is pressed
        encryptedPassword = null;

        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                if (((closeOnly == false) && (textUserField == false) && (userFieldPrefilled == false)) ||
                    ((textUserField == true) && (userFieldPrefilled == true)) ||
                    ((Name instanceof AComboBox) && (( (AComboBox) Name).getItemCount() == 1))
                )
                    PassField.grabFocus();
                else
                    Name.grabFocus();

                toFront();
            }
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                dispose();
            }
        });

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                if (Name instanceof AComboBox) {
                    enteredUserName = (String) ((AComboBox) Name).getSelectedItem();
                }
                else if (Name instanceof ATextField) {
                    enteredUserName = ((ATextField) Name).getText();
                }
                else {
                    assert false;
                    enteredUserName = ((JTextField) Name).getText();
                }

                AProperties.setMachineProperty(okStrings[0], enteredUserName);
                
                // is there a user list ?

                if (userListBox.getParent() != null) {
                    Object o = userListBox.getSelectedItem();

                    if (o instanceof ListItem) {
                        ListItem listItem = (ListItem) o;
                        AProperties.setMachineProperty(okStrings[1],  ""+ listItem.getItemId() );
                    }
                    else AProperties.setMachineProperty(okStrings[1], "");
                }

                Password enDecrypter = new Password();
                encryptedPassword = enDecrypter.encrypt(new String(PassField.getPassword()));
                exitStatus = AuthenticationExitStatus.EXIT_OK;
                dispose();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
		        exitStatus = AuthenticationExitStatus.EXIT_CANCEL;
                dispose();
            }
        });

        getRootPane().setDefaultButton(okButton);

        KeyAdapter keyAdapter = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    okButton.doClick(0);
            }
        };
        Name.addKeyListener(keyAdapter);
        PassField.addKeyListener(keyAdapter);

        keyAdapter = new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
                    cancelButton.doClick(0);
            }
        };
        Name.addKeyListener(keyAdapter);
        PassField.addKeyListener(keyAdapter);

        if (userNameFixed) {
            if  (userListBox != null)
                userListBox.setEnabled(false);
        }

        Lang.setOrientation(this);
    }

    /**
     * setup this authentication dialog without text and title
     *
     * @param onlyClose true if only close is allowed
     * @param preSetUserName a possible pre set name to display, or null
     * @param userNameFixed true if the user name can't be changed
     */
    @SuppressWarnings("JavaDoc")
    private void setupAuthenticationDialog(boolean onlyClose, String preSetUserName, boolean userNameFixed ) {
        setupAuthenticationDialog(onlyClose, preSetUserName, userNameFixed, null, null);
    }

    private JComponent createUserField(String preSetUserName, boolean userNameFixed) {
        JComponent userField = _createUserField();

        if (textUserField == true) {
            this.userFieldPrefilled = true;
            ((ATextField) userField).setText(preSetUserName);
        }
        enteredUserName = preSetUserName;
        if (userNameFixed == true) {
            userField.setEnabled(false);
        }

        return userField;
    }

    private JComponent createUserField() {
        JComponent userField = _createUserField();

        if (this.textUserField == true) {
            if (AProperties.getBool(strings[16], false) == true) {
                userFieldPrefilled = true;
                ((ATextField)userField).setText(AProperties.getMachineProperty(strings[12], strings[11]));
            }
            else
                userFieldPrefilled = false;
        }

        return userField;
    }

    /**
     * create user name field and assign field type for later use
     *
     * @return component for user name entry
     */
    private JComponent _createUserField() {
        JComponent userField = null;

        if (AProperties.getBool(strings[17], false) == true) {
            userField = new ATextField();
            textUserField = true;
        }
        else {
            userField = new AComboBox();
            textUserField = false;
        }

        return userField;
    }

    /**
     * fill user list box with entries list group
     *
     * @param listId List ID, -1 if no list item is selected
     */
    protected void fillUserList(int listId) {

        if ( (Name instanceof AComboBox) == false) return;

        AComboBox userListBox = (AComboBox) Name;

        userListBox.removeAllItems();

        try {
            for (Iterator iter = AGlobal.getAccessController().getAuthenticationProvider()
                    .getActiveUsers(listId, false).iterator(); iter.hasNext();) {
                UserAccountInfo userAccountInfo = (UserAccountInfo) iter.next();
                userListBox.addItem(userAccountInfo.getUserName());
            }
        }
        catch (Exception s) {
            ErrorReport.process(s);
        }
    }

    /**
     * get exit state
     *
     * @return exit value
     */
    public AuthenticationExitStatus getExitStatus() {
        return exitStatus;
    }

	/**
     * show Dialog
     *
     * @param show if true dialog is shown, hidden otherwise
	 */
	public void setVisible(boolean show) {

        if (show == true) {
            PassField.setText("");
            Dimension dim = cancelButton.getPreferredSize();
            okButton.setPreferredSize(dim);
            
            // give the user field the width of the password field
            int w = PassField.getWidth();
            Dimension d = Name.getPreferredSize();
            d.width = w;
            Name.setPreferredSize(d);

            pack();

            Toolkit kit = getToolkit();
            Dimension screenDimension = kit.getScreenSize();
            Dimension dialogDimension = getSize();
            int x = (screenDimension.width - dialogDimension.width) / 2;
            int y = (screenDimension.height - dialogDimension.height) / 2;
            setLocation(x, y);

        }
        super.setVisible(show);
    }

    public String getEnteredUserName() {
        return enteredUserName;
    }

    public UserAccountInfo getLoginDetails() {
        return AGlobal.getAuthenticationProvider().createNewAccountInfoObject(enteredUserName, encryptedPassword);
    }
}
