/*
 * Ties a component on a ConfigPanel to a validation name and to the text ids shown beside it.
 * After setName, updateBorder asks Validation and DictUserItem, within the panel's
 * validationContext, whether the name is required or suppressed and sets the border to match;
 * refresh repeats that check. replaceValue and updateHandler keep the attached TextItemLabel
 * values, or a LabeledCheckBox's text, in step when a text id changes.
 */
package com.miroria.app.configuration;

import com.miroria.api.data.DictUserItem;
import com.miroria.api.data.Text;
import com.miroria.api.data.Validation;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

class ValidatedField {
    JComponent component;
    String name;
    String title;
    /**
     * Text id shown by a LabeledCheckBox component; replaceValue swaps it.
     */
    int textKey;
    TextItemLabel primaryValue;
    TextItemLabel secondaryValue;
    TextItemLabel handler;
    String description;
    String key;
    boolean suppressed;
    boolean required;
    /**
     * Border captured at construction and restored when the field is neither required nor
     * suppressed.
     */
    Border originalBorder;
    final ConfigPanel panel;

    public ValidatedField(ConfigPanel configPanel, JComponent component, String title, int textKey, TextItemLabel primaryValue, TextItemLabel secondaryValue, TextItemLabel handler) {
        this.panel = configPanel;
        this.component = component;
        this.title = title;
        this.textKey = textKey;
        this.primaryValue = primaryValue;
        this.secondaryValue = secondaryValue;
        this.handler = handler;
        this.originalBorder = component.getBorder();
    }

    public void setName(String name) {
        this.name = name;
        this.updateBorder();
    }

    void refresh() {
        this.updateBorder();
    }

    // Red marks a required field, blue a suppressed one, both colours a field that is both.
    void updateBorder() {
        int flag = ConfigScreen.flag;
        this.required = Validation.isRequired(this.name, this.panel.validationContext);
        this.suppressed = DictUserItem.isSuppressed(this.name, this.panel.validationContext);
        if (flag == 0) {
            if (this.required && !this.suppressed) {
                this.component.setBorder(new LineBorder(Color.red, 2));
                return;
            }
            if (!this.required && this.suppressed) {
                this.component.setBorder(new LineBorder(Color.blue, 2));
                return;
            }
            if (this.required && this.suppressed) {
                // CompoundBorder draws the blue line outside and the red line inside.
                this.component.setBorder(new CompoundBorder(new LineBorder(Color.blue, 2), new LineBorder(Color.red, 2)));
                return;
            }
        }
        this.component.setBorder(this.originalBorder);
    }

    /**
     * secondary picks the label checked. A label holding oldId takes newId and ends the call.
     * Otherwise a LabeledCheckBox whose textKey equals oldId gets the new key and text: with
     * textKey 7 and the primary label holding 5, replaceValue(7, 9, false) sets textKey to 9.
     */
    void replaceValue(int oldId, int newId, boolean secondary) {
        int flag = ConfigScreen.flag;
        int current = secondary ? 1 : 0;
        if (flag == 0) {
            if (!secondary) {
                if (this.primaryValue != null && this.primaryValue.textId == oldId) {
                    this.primaryValue.textId = newId;
                    this.primaryValue.updateText(newId);
                    return;
                }
            } else if (this.secondaryValue != null && this.secondaryValue.textId == oldId) {
                this.secondaryValue.textId = newId;
                this.secondaryValue.updateText(newId);
                return;
            }
            if (!(this.component instanceof LabeledCheckBox)) return;
            current = oldId;
        }
        if (current != this.textKey) return;
        this.textKey = newId;
        ((LabeledCheckBox)this.component).setText(Text.get(this.textKey));
    }

    /**
     * Creates the handler label on first use and afterwards only updates its text id.
     */
    void updateHandler(int textId) {
        int flag = ConfigScreen.flag;
        if (flag == 0 && this.handler == null) {
            this.handler = new TextItemLabel(this.panel, textId);
            return;
        }
        this.handler.updateText(textId);
    }
}
