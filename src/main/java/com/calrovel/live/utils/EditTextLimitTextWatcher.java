/*
 * After each edit, walks the text giving each char above 0x7f a weight of 2 and every other char a
 * weight of 1. At the first char that pushes the total past maxLength, it deletes from there to
 * the end, moves the cursor to the end and shows the tip as a toast. The other two callbacks do
 * nothing.
 */
package com.calrovel.live.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Keeps an input within maxLength, counting a Chinese character as two; longer text is cut back
 * and the tip is shown.
 */
public class EditTextLimitTextWatcher implements TextWatcher {
    private final Context context;
    private final EditText editText;
    private final int maxLength;
    private final String tip;

    public EditTextLimitTextWatcher(Context context, EditText editText, int maxLength, String tip) {
        this.context = context;
        this.editText = editText;
        this.maxLength = maxLength;
        this.tip = tip;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            length += s.charAt(i) > 0x7f ? 2 : 1;
            if (length > maxLength) {
                // Deleting inside afterTextChanged runs the watchers again, and the second pass
                // finds the text within the limit. Example: with maxLength 5, "ab中文" weighs
                // 1+1+2+2, reaching 6 at index 3, so "文" is cut and "ab中" remains.
                s.delete(i, s.length());
                editText.setSelection(s.length());
                Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
