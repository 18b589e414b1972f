/*
 * Checks the dialog end to end inside the real settings screen. A test preference that holds its
 * own EditText is added to the settings fragment. edit opens the dialog for it, checks where the
 * field sits and its text and cursor, types new text and clicks OK. The test does this twice, once
 * with a change listener that refuses every value and once with none, and compares the stored text
 * each time.
 */
package com.takisoft.preferencex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dalderen.trafficlights.R;
import com.dalderen.trafficlights.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dialog {@link EditTextPreferenceDialogFragmentCompat}, shown by the settings screen's
 * preference fragment for an EditTextPreference.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTextPreferenceDialogFragmentCompatTest {

    /**
     * preferencex 1.1.0's EditTextPreference hands out no EditText of its own;
     * {@link EditTextPreferenceDialogFragmentCompat} edits the one that its preference holds, so
     * this preference holds one.
     */
    private static final class OwnEditTextPreference extends EditTextPreference {
        /**
         * Created once and returned on every call, so the same EditText is reused each time the
         * dialog opens.
         */
        private final EditText editText;

        OwnEditTextPreference(Context context) {
            super(context);
            editText = new EditText(context);
        }

        @Override
        public EditText getEditText() {
            return editText;
        }
    }

    /** Shows the dialog for the preference, types the text into it and clicks OK. */
    private static void edit(PreferenceFragmentCompat fragment, OwnEditTextPreference preference, String text) {
        EditTextPreferenceDialogFragmentCompat dialogFragment = new EditTextPreferenceDialogFragmentCompat();
        fragment.displayPreferenceDialog(dialogFragment, preference.getKey());
        // Idling the main looper runs the pending work, so the dialog exists before getDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        EditText editText = preference.getEditText();
        // The preference's own EditText stands in the layout's place, holding the preference's
        // text with the cursor at its end.
        assertSame(dialog.getWindow().getDecorView(), editText.getRootView());
        // The placeholder with android.R.id.edit has been removed and is no longer in the dialog.
        assertNull(dialog.findViewById(android.R.id.edit));
        assertEquals(preference.getText(), editText.getText().toString());
        // The cursor is at the end: for "old" the selection starts at 3.
        assertEquals(editText.length(), editText.getSelectionStart());
        editText.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again lets the dialog close and onDialogClosed store the result before the caller
        // checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okStoresTheEditedTextOnlyWhenTheChangeListenerAccepts() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.settings_container);
        OwnEditTextPreference preference = new OwnEditTextPreference(fragment.getPreferenceManager().getContext());
        // The key names the shared-preferences entry that the last assertion reads.
        preference.setKey("name");
        fragment.getPreferenceScreen().addPreference(preference);
        preference.setText("old");

        // Refuses every change, so OK must leave "old" in place.
        preference.setOnPreferenceChangeListener((changed, value) -> false);
        edit(fragment, preference, "refused");
        assertEquals("old", preference.getText());

        // With no listener, callChangeListener accepts the value and setText stores it.
        preference.setOnPreferenceChangeListener(null);
        edit(fragment, preference, "new");
        assertEquals("new", preference.getText());
        assertEquals("new", preference.getSharedPreferences().getString("name", null));
    }
}
