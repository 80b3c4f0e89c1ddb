/*
 * Moves focus across five single-character OTP fields while the user types: filling a field moves
 * to the next one, and emptying a field moves back to the previous one. One watcher is attached
 * per field: view is the field being watched, and mview is the container in which all five fields
 * are found by id. Only afterTextChanged acts.
 */
package com.ixsaren.easytaskprovider.Utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixsaren.easytaskprovider.R;

public class GenericTextWatcher implements TextWatcher {
    private View view;
    private EditText otp_txt_1,otp_txt_2,otp_txt_3,otp_txt_4,otp_txt_5;

    public GenericTextWatcher(View view,View mview) {
        this.view = view;
        otp_txt_1 = mview.findViewById(R.id.otp_txt_1);
        otp_txt_2 = mview.findViewById(R.id.otp_txt_2);
        otp_txt_3 = mview.findViewById(R.id.otp_txt_3);
        otp_txt_4 = mview.findViewById(R.id.otp_txt_4);
        otp_txt_5 = mview.findViewById(R.id.otp_txt_5);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = editable.toString();
        // The watched field's id picks the case. For example, typing a digit into field 3 gives
        // length 1, so focus goes to field 4; clearing it gives length 0, so focus returns to
        // field 2. Any other length changes nothing.
        switch (view.getId()) {
            // The first field has no previous field, so it can only advance.
            case R.id.otp_txt_1:
                if (text.length() == 1)
                    otp_txt_2.requestFocus();
                break;
            case R.id.otp_txt_2:
                if (text.length() == 1)
                    otp_txt_3.requestFocus();
                else if (text.length() == 0)
                    otp_txt_1.requestFocus();
                break;

            case R.id.otp_txt_3:
                if (text.length() == 1)
                    otp_txt_4.requestFocus();
                else if (text.length() == 0)
                    otp_txt_2.requestFocus();
                break;

            case R.id.otp_txt_4:
                if (text.length() == 1)
                    otp_txt_5.requestFocus();
                else if (text.length() == 0)
                    otp_txt_3.requestFocus();
                break;

            // The last field has no next field, so it can only step back.
            case R.id.otp_txt_5:
                if (text.length() == 0)
                    otp_txt_4.requestFocus();
                break;
        }
    }
}
