/*
 * Shows and edits one block of the configuration screen: hidden and required check boxes, a text
 * field with its save button, up to three label and combo box slots that choose an item for each
 * named data block, and a button that opens a ConfigDialog and carries the block's user title.
 * loadBlock fills every control from the screen's dataAccess and blockModel. Until it runs with a
 * positive block, blockId stays zero and the panel reports a zero preferred size. User changes
 * arrive in actionPerformed, which writes through dataAccess, commits the shared connection and
 * rebuilds the block model.
 */
package com.miroria.app.configuration;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.data.Text;
import com.miroria.api.setup.UserAction;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.configuration.models.BlockItem;
import com.miroria.app.configuration.models.DataBlock;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.hs.formlayout.FormPanel;

class BlockPanel extends FormPanel implements ActionListener, DocumentListener {
    ACheckBox hiddenBox;
    ACheckBox requiredBox;
    ATextField sequenceField;
    JLabel[] typeLabels;
    AButton saveButton;
    AButton titleButton;
    AComboBox[] itemBoxes;
    /**
     * Data block id behind each of the three slots, in slot order, with 0 for an unused slot;
     * actionPerformed uses it as the slot's default and, as a decimal string, as the parameter
     * key.
     */
    int[] blockIds;
    /**
     * Block on show; zero or less means none, which collapses the panel and makes loadBlock stop
     * after hiding the slots.
     */
    int blockId;
    /**
     * Slots filled by the last load, and while loading the index of the next free slot.
     */
    int blockCount;
    /**
     * Text id of the block's sequence, loaded in loadBlock and shown through Text.get.
     */
    int sequenceDna;
    final ConfigScreen screen;
    /**
     * Seven message keys looked up in ConfigScreen.messages for the labels, check boxes, save
     * button and default title.
     */
    private static final String[] strings;

    /**
     * Places the top controls at 1 to 5, the three label and combo box pairs at 6, 8 and 10, a
     * blank spacer at 20 and the title label and button at 21 and 22.
     */
    public BlockPanel(ConfigScreen configScreen) {
        super(8, 5, 10, 10);
        this.hiddenBox = new ACheckBox(ConfigScreen.messages.getString(com.miroria.app.configuration.BlockPanel.strings[6]));
        this.requiredBox = new ACheckBox(ConfigScreen.messages.getString(com.miroria.app.configuration.BlockPanel.strings[2]));
        this.sequenceField = new ATextField(20);
        this.typeLabels = new JLabel[3];
        this.saveButton = new AButton(ConfigScreen.messages.getString(com.miroria.app.configuration.BlockPanel.strings[1]));
        this.itemBoxes = new AComboBox[3];
        this.blockIds = new int[3];
        int flag = ConfigScreen.flag;
        this.screen = configScreen;
        this.setBorder(BorderFactory.createLineBorder(Color.blue, 4));
        this.add(new JLabel(ConfigScreen.messages.getString(com.miroria.app.configuration.BlockPanel.strings[4])), 1, 1);
        this.add(this.hiddenBox, 2, 1);
        this.add(this.requiredBox, 3, 1);
        this.hiddenBox.addActionListener(this);
        this.requiredBox.addActionListener(this);
        this.add(new JLabel(ConfigScreen.messages.getString(com.miroria.app.configuration.BlockPanel.strings[3])), this.sequenceField, 4, 1);
        this.add(this.saveButton, 5, 1);
        int index = 0;
        while (index < 3) {
            this.typeLabels[index] = new JLabel();
            this.itemBoxes[index] = new AComboBox();
            this.add(this.typeLabels[index], this.itemBoxes[index], index * 2 + 6, 1, 3);
            ++index;
            if (flag != 0) return;
            if (flag != 0) break;
        }
        // Any edit of the field enables the save button through the DocumentListener methods
        // below.
        this.sequenceField.getDocument().addDocumentListener(this);
        // UpdateTextListener, not this panel's actionPerformed, handles the save button.
        this.saveButton.addActionListener(new UpdateTextListener(this, configScreen));
        this.add(new JLabel(" "), 20, 1);
        this.add(new JLabel(ConfigScreen.messages.getString(com.miroria.app.configuration.BlockPanel.strings[5])), 21, 1);
        this.titleButton = new AButton();
        this.add(this.titleButton, 22, 1);
        this.titleButton.addActionListener(new DialogOpenListener(this, configScreen));
    }

    /**
     * A null title falls back to the default message from the key table.
     */
    void updateTitle(String title) {
        int flag = ConfigScreen.flag;
        if (flag == 0) {
            if (title != null) {
                this.titleButton.setText(title);
                return;
            }
            this.titleButton.setText(ConfigScreen.messages.getString(com.miroria.app.configuration.BlockPanel.strings[0]));
        }
        if (flag == 0) return;
        this.titleButton.setText(title);
    }

    /**
     * Drops the reference that DialogOpenListener stored on the screen.
     */
    void clearDialog() {
        this.screen.configDialog = null;
    }

    /**
     * With no block loaded this reports 0 by 0 so the panel takes no room. Otherwise the height is
     * raised to at least 30: a computed 22 becomes 30, while 45 stays 45.
     */
    @Override
    public Dimension getPreferredSize() {
        int flag = ConfigScreen.flag;
        BlockPanel blockPanel = this;
        if (flag == 0) {
            if (blockPanel.blockId <= 0) {
                return new Dimension(0, 0);
            }
            blockPanel = this;
        }
        Dimension dimension = super.getPreferredSize();
        Dimension d = dimension;
        if (flag != 0) return d;
        if (d.height >= 30) return d;
        dimension.height = 30;
        return dimension;
    }

    /**
     * Any exception from the data calls is reported and leaves whatever was loaded before it in
     * place. The title is still set afterwards.
     */
    void loadBlock(int block) {
        int flag = ConfigScreen.flag;
        this.blockId = block;
        int index = 0;
        while (true) {
            if (index < 3) {
                this.typeLabels[index].setVisible(false);
                this.itemBoxes[index].setVisible(false);
                // Listeners come off before items are replaced and selected, so filling the boxes
                // cannot reach actionPerformed and write parameters; each is added back once its
                // box is full.
                this.itemBoxes[index].removeActionListener(this);
                this.blockIds[index] = 0;
                ++index;
                if (flag != 0) break;
                continue;
            }
            // For no block only the slots are reset; the text field and check boxes keep their
            // previous values.
            if (block <= 0) {
                return;
            }
            this.blockCount = 0;
            break;
        }
        // Indexed like the data block list, not like the slots: blocks[i] is the item block to
        // preselect for the i-th data block.
        int[] blocks = this.screen.blockModel.getBlocks(block);
        try {
            this.sequenceDna = this.screen.dataAccess.getSequenceDna(block, this.screen.sequenceContext);
            this.sequenceField.setText(Text.get(this.sequenceDna));
            // Must follow setText, whose document event enables the button; freshly loaded text
            // then does not count as an unsaved edit.
            this.saveButton.setEnabled(false);
            List<DataBlock> dataBlocks = this.screen.dataAccess.getDatablockTypeNameFromSequence(block);
            // blockIndex counts every data block, slots only named ones: for types A, empty and C,
            // slot 0 holds A matched against blocks[0] and slot 1 holds C matched against
            // blocks[2].
            int blockIndex = 0;
            scan: {
                for (DataBlock dataBlock : dataBlocks) {
                    String typeName = dataBlock.getTypeName();
                    if (flag != 0) break scan;
                    // Data blocks with a null or empty type get no slot. Only three slots exist,
                    // so a fourth named one indexes past the arrays and ends in the catch below.
                    if (typeName != null && typeName.length() > 0) {
                        this.typeLabels[this.blockCount].setText(typeName);
                        this.typeLabels[this.blockCount].setVisible(true);
                        this.itemBoxes[this.blockCount].setVisible(true);
                        this.itemBoxes[this.blockCount].removeAllItems();
                        for (BlockItem item : this.screen.dataAccess.getBlockItems(typeName)) {
                            this.itemBoxes[this.blockCount].addItem(item);
                            if (flag != 0) {
                                this.itemBoxes[this.blockCount].setSelectedItem(item);
                            }
                            if (flag != 0) break;
                            // An item whose block equals the stored one becomes the selection;
                            // with several matches the last one wins.
                            if (item.getBlock() != blocks[blockIndex]) continue;
                            this.itemBoxes[this.blockCount].setSelectedItem(item);
                        }
                        this.itemBoxes[this.blockCount].addActionListener(this);
                        // The slot's own data block id becomes the default that actionPerformed
                        // compares against.
                        this.blockIds[this.blockCount] = dataBlock.getBlock();
                        ++this.blockCount;
                    }
                    ++blockIndex;
                }
                this.hiddenBox.setSelected(this.screen.blockModel.isHidden(block));
                this.requiredBox.setSelected(this.screen.blockModel.isRequired(block));
            }
        }
        catch (Exception exception) {
            ErrorReport.process(exception);
        }
        // Runs even after a failed load.
        this.updateTitle(this.screen.dataAccess.getDataBlockUserTitle(block));
    }

    /**
     * A slot's combo box, the hidden box or the required box can fire this. Each change is
     * written, committed and followed by a rebuild of the block model; a combo box change also
     * reselects the block in the browser.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        int flag = ConfigScreen.flag;
        int index = 0;
        Object source;
        while (true) {
            if (index < 3) {
                source = actionEvent.getSource();
                if (flag == 0) {
                    // Searches the slots for the box that fired; once index passes 2 the event
                    // came from a check box.
                    if (source != this.itemBoxes[index]) {
                        ++index;
                        continue;
                    }
                    source = this.itemBoxes[index].getSelectedItem();
                }
                BlockItem blockItem = (BlockItem) source;
                String blockKey = Integer.toString(this.blockIds[index]);
                try {
                    // With existing parameters, choosing an item other than the default stores its
                    // block, and choosing the default deletes them: with default 12, picking 15
                    // adds 15 and picking 12 deletes. Without parameters only a choice that
                    // differs from the default is written, so picking 12 writes nothing, though
                    // the commit and rebuild still run.
                    int current = this.screen.dataAccess.areParametersForSequenceUser(this.blockId, blockKey) ? 1 : 0;
                    if (flag == 0 && current != 0) {
                        if (this.blockIds[index] != blockItem.getBlock()) {
                            this.screen.dataAccess.addParametersToSequenceUser(this.blockId, blockKey, blockItem.getBlock());
                        } else {
                            this.screen.dataAccess.deleteParametersToSequenceUser(this.blockId, blockKey);
                        }
                    } else {
                        if (flag == 0) {
                            current = this.blockIds[index];
                        }
                        if (current != blockItem.getBlock()) {
                            this.screen.dataAccess.putParametersToSequenceUser(this.blockId, blockKey + blockItem.getBlock());
                        }
                    }
                    AGlobal.getConnection().commit();
                    this.screen.blockModel.build();
                    this.screen.blockBrowser.selectBlock();
                }
                catch (Exception exception) {
                    ErrorReport.process(exception);
                }
                // A combo box event ends here and never reaches the check box handling.
                return;
            }
            source = actionEvent.getSource();
            break;
        }
        ACheckBox checkBox = this.hiddenBox;
        if (flag == 0) {
            if (source == checkBox) {
                boolean hidden = this.hiddenBox.isSelected();
                try {
                    // Both SHOW and HIDE are removed first, so this handler leaves just the one
                    // that matches the box.
                    this.screen.dataAccess.deleteActionsFromSequenceUser(this.blockId, EnumSet.of(UserAction.types.SHOW, UserAction.types.HIDE));
                    if (!hidden) {
                        this.screen.dataAccess.addNewSequenceUserAction(this.blockId, UserAction.types.SHOW);
                    } else {
                        this.screen.dataAccess.addNewSequenceUserAction(this.blockId, UserAction.types.HIDE);
                    }
                    AGlobal.getConnection().commit();
                }
                catch (Exception exception) {
                    ErrorReport.process(exception);
                }
                // The model is rebuilt even when the write failed.
                this.screen.blockModel.build();
            }
            source = actionEvent.getSource();
            checkBox = this.requiredBox;
        }
        // After the hidden box is handled, source is still that box, so this returns; only the
        // required box goes on.
        if (source != checkBox) return;
        boolean required = this.requiredBox.isSelected();
        try {
            Statement statement = AGlobal.getConnection().createStatement();
            if (flag == 0) {
                // Clearing the box removes the REQUIRED action; ticking it adds one.
                if (!required) {
                    this.screen.dataAccess.deleteActionsFromSequenceUser(this.blockId, EnumSet.of(UserAction.types.REQUIRED));
                } else {
                    this.screen.dataAccess.addNewSequenceUserAction(this.blockId, UserAction.types.REQUIRED);
                }
            }
            statement.close();
            AGlobal.getConnection().commit();
        }
        catch (Exception exception) {
            ErrorReport.process(exception);
        }
        this.screen.blockModel.build();
    }

    /**
     * Insertions, removals and attribute changes all mark the text unsaved by enabling the save
     * button.
     */
    @Override
    public void insertUpdate(DocumentEvent documentEvent) {
        this.saveButton.setEnabled(true);
    }

    @Override
    public void removeUpdate(DocumentEvent documentEvent) {
        this.saveButton.setEnabled(true);
    }

    @Override
    public void changedUpdate(DocumentEvent documentEvent) {
        this.saveButton.setEnabled(true);
    }

    // Reverses the XOR encoding of an entry of the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }
        // Interning lets equal decoded entries share one String instance.
        return new String(chars).intern();
    }

    static {
        // Fills the key table once at class load, before any constructor or updateTitle call reads
        // it.
        String[] stringArray = new String[7];
        stringArray[0] = com.miroria.app.configuration.BlockPanel.decode("");
        stringArray[1] = com.miroria.app.configuration.BlockPanel.decode("");
        stringArray[2] = com.miroria.app.configuration.BlockPanel.decode("");
        stringArray[3] = com.miroria.app.configuration.BlockPanel.decode("");
        stringArray[4] = com.miroria.app.configuration.BlockPanel.decode("");
        stringArray[5] = com.miroria.app.configuration.BlockPanel.decode("");
        stringArray[6] = com.miroria.app.configuration.BlockPanel.decode("");
        strings = stringArray;
    }
}
