/*
 * Calculator exception whose message text is a resource-bundle key. getMessage looks that key up
 * in the Resource bundle for the current locale. If the lookup fails it keeps the raw key. It then
 * appends the optional detail after a separator decoded in a static block.
 */
package com.miroria.api.calculator;

import com.miroria.api.calculator.resource.Resource;
import com.miroria.api.utils.Lang;

import java.util.ResourceBundle;

public class CalcException extends Exception {

    public CalcException(String msg, String detailMsg) {
        super(msg);
        this.detail = detailMsg;
    }

    public CalcException(String msg) {
        super(msg);
    }

    public String getMessage() {
        String msg;
        msg = super.getMessage();
        try {
            // Any Throwable is swallowed, so a missing bundle or key leaves the message as the raw
            // key.
            msg = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale()).getString(msg);
        } catch (Throwable t) {
        }
        // A null or empty detail adds nothing, so the separator appears only when there is detail
        // text.
        if (this.detail != null && this.detail.length() != 0)
            msg = msg + separator + this.detail;
        return msg;
    }

    protected String detail;
    private static final String separator;

    // the separator is kept XOR-encoded and decoded once on class load
    static {
        // Each char is XORed with key[i % 5]; the separator is built once when the class loads and
        // then shared.
        int[] key = { 45, 90, 119, 53, 111 };
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        separator = new String(chars).intern();
    }
}
