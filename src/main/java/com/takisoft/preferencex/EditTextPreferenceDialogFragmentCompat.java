/*
 * Runs the dialog that edits an EditTextPreference's text with the EditText that the preference
 * itself holds. onBindDialogView fills that field with the stored text and moves it into the
 * dialog layout in place of the android.R.id.edit placeholder. onDialogClosed stores the typed
 * text only on a positive result that the change listener accepts.
 */
package com.takisoft.preferencex;

import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

/**
 * A preference dialog that lets the user edit the text of an {@link EditTextPreference}.
 */
public class EditTextPreferenceDialogFragmentCompat extends androidx.preference.PreferenceDialogFragmentCompat {
    /**
     * Set in onBindDialogView and read in onDialogClosed, so the dialog must be bound before it
     * closes.
     */
    private EditText editText;

    /**
     * Get the custom preference from the base class
     *
     * @return the {@link EditTextPreference}
     */
    private EditTextPreference getEditTextPreference() {
        return (EditTextPreference) getPreference();
    }

    @Override
    protected boolean needInputMethod() {
        // Asks the base dialog to show the soft keyboard for the text field.
        return true;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);

        editText = getEditTextPreference().getEditText();
        editText.setText(getEditTextPreference().getText());

        // Place cursor at the end
        Editable text = editText.getText();
        if (text != null) {
            // Start and end are equal, so nothing is selected: for "abc" the cursor sits after the
            // c.
            editText.setSelection(text.length(), text.length());
        }

        // The EditText comes from the preference and may still be attached elsewhere. A view can
        // have only one parent, so adding it without detaching first would throw
        // IllegalStateException.
        ViewParent oldParent = editText.getParent();
        // A field that is already in this dialog view, as on a second bind, stays where it is.
        if (oldParent != view) {
            if (oldParent != null) {
                // Detach from old parent first
                ((ViewGroup) oldParent).removeView(editText);
            }
            onAddEditTextToDialogView(view, editText);
        }
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String value = editText.getText().toString();
            // A listener that returns false leaves the stored text unchanged.
            if (getEditTextPreference().callChangeListener(value)) {
                getEditTextPreference().setText(value);
            }
        }
    }

    /**
     * Puts the given edit text in place of the layout's {@code android.R.id.edit} view.
     */
    protected void onAddEditTextToDialogView(View rootView, EditText editText) {
        View oldEditText = rootView.findViewById(android.R.id.edit);
        if (oldEditText != null) {
            ViewGroup container = (ViewGroup) oldEditText.getParent();
            if (container != null) {
                container.removeView(oldEditText);
                // Appended at the container's end, not at the placeholder's index. Without an
                // android.R.id.edit view, nothing is added.
                container.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
