/*
 * When delete is pressed in an empty PIN field, focus moves to the previous field in the array;
 * the first field keeps focus. The listener always returns false, so the key event still goes on
 * to normal handling.
 */
package com.ixsaren.easytaskprovider.Utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class PinOnKeyListener implements View.OnKeyListener {
    Context context;
    EditText[] editTexts;
    private int currentIndex;

    public PinOnKeyListener(Context context,int currentIndex,EditText[] editTexts) {
        this.currentIndex = currentIndex;
        this.context = context;
        this.editTexts = editTexts;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Checking ACTION_DOWN makes one press act once instead of again on key-up.
        if( (keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)){
            //Perform action on Delete press
            if(editTexts[currentIndex].getText().toString().isEmpty()){
                if(currentIndex != 0){
                    editTexts[currentIndex - 1].requestFocus();
                }
            }
        }
        return false;
    }
}
