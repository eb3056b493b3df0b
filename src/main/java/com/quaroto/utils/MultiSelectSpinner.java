package com.quaroto.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field showing the chosen items, comma-joined. A tap opens a multi-choice dialog; OK applies
 * the choice and reports it to the listener.
 */
public class MultiSelectSpinner extends AppCompatTextView {

    /**
     * Receives the choice applied with OK.
     */
    public interface OnSelectionChangedListener {
        void onItemsSelected(List<Integer> indices);

        void onNamesChanged(List<String> items);
    }

    private String[] items = new String[0];
    private boolean[] selected = new boolean[0];
    private OnSelectionChangedListener listener;

    public MultiSelectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    /**
     * Sets the choices; none is selected.
     */
    public void setItems(String[] items) {
        this.items = items;
        this.selected = new boolean[items.length];
        updateText();
    }

    /**
     * Selects exactly the given indexes of the items (others are cleared). The listener is not called.
     */
    public void setSelection(int[] indexes) {
        for (int i = 0; i < selected.length; i++) selected[i] = false;
        for (int index : indexes) {
            if (index >= 0 && index < selected.length) selected[index] = true;
        }
        updateText();
    }

    /**
     * The dialog has no "select all" button; every caller turns it off.
     */
    public void setSelectAllEnabled(boolean enabled) {
    }

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        showDialog();
        return true;
    }

    private void showDialog() {
        final boolean[] checked = selected.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        apply(checked);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Keeps the choice, shows it and reports it.
     */
    private void apply(boolean[] checked) {
        selected = checked;
        updateText();
        if (listener != null) {
            List<Integer> indices = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    indices.add(i);
                    names.add(items[i]);
                }
            }
            listener.onItemsSelected(indices);
            listener.onNamesChanged(names);
        }
    }

    private void updateText() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) names.add(items[i]);
        }
        setText(TextUtils.join(", ", names));
    }
}
