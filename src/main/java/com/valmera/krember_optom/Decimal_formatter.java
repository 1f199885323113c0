/*
 * Reformats a number in an EditText as the user types, grouping the integer digits in threes with
 * spaces and keeping any fractional part after a dot. afterTextChanged detaches the watcher before
 * it calls setText, so its own edits do not trigger it again. It then reattaches the watcher and
 * moves the cursor to the end. The static getDecimalFormattedString does the grouping and can also
 * be called on its own.
 */
package com.valmera.krember_optom;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class Decimal_formatter implements TextWatcher {
    private EditText editText;

    public Decimal_formatter(EditText editText) {
        this.editText = editText;
    }

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            // Without removing the listener first, each setText below would call afterTextChanged
            // again recursively.
            this.editText.removeTextChangedListener(this);
            String text = this.editText.getText().toString();
            if (text != null && !text.equals("")) {
                if (text.startsWith(".")) {
                    // Text that starts with a dot, for example ".5", is replaced by "0." before
                    // formatting.
                    this.editText.setText("0.");
                }
                // A leading zero not followed by a dot clears the field, so "05" becomes empty and
                // the formatting step below is skipped.
                if (text.startsWith("0") && !text.startsWith("0.")) {
                    this.editText.setText("");
                }
                // Spaces from the previous pass are stripped so the digits are regrouped from
                // scratch.
                String cleaned = this.editText.getText().toString().replaceAll(" ", "");
                if (!cleaned.equals("")) {
                    this.editText.setText(Decimal_formatter.getDecimalFormattedString(cleaned));
                }
                this.editText.setSelection(this.editText.getText().toString().length());
            }
            // The watcher is reattached on every path, including empty text and the catch block,
            // so it stays active after a failure.
            this.editText.addTextChangedListener(this);
            this.editText.setSelection(this.editText.getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
            this.editText.addTextChangedListener(this);
        }
    }

    public static String getDecimalFormattedString(String value) {
        String result = "";
        // Commas count as decimal separators and spaces are removed; an empty value formats as
        // "0".
        String integerPart = (value.equals("") ? "0" : value).replace(",", ".").replace(" ", "");
        StringTokenizer tokenizer = new StringTokenizer(integerPart, ".");
        String fractionPart;
        // With two or more dot-separated tokens only the first two are used, so "1234.5" becomes
        // "1234" and "5". A single token such as "1234" or "12." stays whole in integerPart.
        if (tokenizer.countTokens() > 1) {
            integerPart = tokenizer.nextToken();
            fractionPart = tokenizer.nextToken();
        } else {
            fractionPart = "";
        }
        int index = integerPart.length() - 1;
        // a trailing separator is kept and not counted as a digit
        if (integerPart.charAt(integerPart.length() - 1) == '.') {
            index--;
            result = ".";
        }
        int groupCount = 0;
        // Walks right to left and puts a space before every third digit, so "1234567" becomes "1
        // 234 567".
        for (; index >= 0; index--) {
            if (groupCount == 3) {
                result = " " + result;
                groupCount = 0;
            }
            result = integerPart.charAt(index) + result;
            groupCount++;
        }
        // The fraction is appended unchanged, so "1234.5678" gives "1 234.5678".
        if (fractionPart.length() > 0) {
            return result + "." + fractionPart;
        }
        return result;
    }
}
