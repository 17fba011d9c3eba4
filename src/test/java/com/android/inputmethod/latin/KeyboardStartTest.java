package com.android.inputmethod.latin;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KeyboardStartTest {

    @Test
    public void typesIntoTextField() {
        KeyboardHost host = new KeyboardHost().startInput("com.example.notes", InputType.TYPE_CLASS_TEXT);
        System.out.println("tabs: " + host.tabView().getAdapter().getCount() + " current " + host.tabView().getCurrentItem());
        for (int i = 0; i < host.strip().getChildCount(); i++) System.out.println(host.strip().getChildAt(i));
        host.tapKey('h');
        host.tapKey('i');
        assertEquals("hi", host.field.getText().toString());
    }
}
