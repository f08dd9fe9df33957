package com.zalsalin.cinemasetup;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A PlainDocument that refuses an insert that would make its text longer
 * than its maximum length.
 */
public class LengthLimitedDocument extends PlainDocument {

    private int maximumLength = Integer.MAX_VALUE;

    public int getMaximumLength() {
        return maximumLength;
    }

    public void setMaximumLength(int maximumLength) {
        this.maximumLength = maximumLength;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attributes)
            throws BadLocationException {
        if (text != null && getLength() + text.length() > maximumLength) {
            return;
        }
        super.insertString(offset, text, attributes);
    }
}
