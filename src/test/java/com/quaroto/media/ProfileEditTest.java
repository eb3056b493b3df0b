/*
 * Robolectric tests for the profile edit screen that the profile menu opens. edit() turns the menu
 * click's started intent into a running edit activity. update() fills the four text fields, taps
 * Update and reads the error on one chosen field. checks() drives one activity through consecutive
 * calls, and each call leaves the text of earlier ones in place. save() holds the profile's
 * controller so it can stop that screen while editing and resume it afterwards to read the saved
 * values.
 */
package com.quaroto.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile edit, opened from the profile's menu. */
public class ProfileEditTest extends AppTestBase {

    static ProfileEditActivity edit(ProfileActivity p) {
        shadowOf(p).clickMenuItem(R.id.item_profile_edit);
        // Uses the intent the menu click recorded, so the click must come first; setup() takes the
        // new activity through create, start and resume.
        return Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
    }

    /** Types the fields (null leaves one as it is), taps Update and returns the error shown on the field errorId. */
    static String update(ProfileEditActivity e, String name, String email, String password, String confirm, int errorId) {
        String[] values = {name, email, password, confirm};
        int[] ids = {R.id.et_profedit_name, R.id.et_profedit_email, R.id.et_profedit_password, R.id.et_profedit_cpassword};
        for (int i = 0; i < ids.length; i++) {
            // A null value leaves that field's current text, which checks() relies on to carry
            // values from one step to the next.
            if (values[i] != null) {
                ((EditText) e.findViewById(ids[i])).setText(values[i]);
            }
        }
        e.findViewById(R.id.button_prof_update).performClick();
        // Reads the error right after the click, so errors set later by a server answer are not
        // seen here.
        CharSequence error = ((EditText) e.findViewById(errorId)).getError();
        return error == null ? null : error.toString();
    }

    /** The checks in their order, then the server's refusal of an email in use. */
    @Test
    public void checks() {
        ProfileEditActivity e = edit(ProfileTest.profile(ProfileTest.start("reporter@example.com")));
        assertEquals("Rita Reporter", ((EditText) e.findViewById(R.id.et_profedit_name)).getText().toString());
        // The name is a single space, and the test expects it to be reported as empty; the other
        // fields are also invalid at this step.
        assertEquals("This field cannot be empty", update(e, " ", "", "x ", "y", R.id.et_profedit_name));
        assertEquals("Email cannot be empty", update(e, "Rita", null, null, null, R.id.et_profedit_email));
        // The password still holds "x " from the first call, which makes it the next failing
        // check.
        assertEquals("Password cannot end with a space", update(e, null, "rita@example.com", null, null, R.id.et_profedit_password));
        // The confirm field still holds "y", which differs from the new password "x".
        assertEquals("Passwords do not match", update(e, null, null, "x", null, R.id.et_profedit_cpassword));
        // The return value is ignored because the refusal of an email already in use comes back
        // asynchronously; the next line waits for its toast.
        update(e, null, "user@example.com", "", "", R.id.et_profedit_email);
        waitFor(() -> "This email is already in use".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("This email is already in use", ((EditText) e.findViewById(R.id.et_profedit_email)).getError().toString());
    }

    /** A picture picked through the chooser and the typed values are saved; the profile shows them on return. */
    @Test
    public void save() throws Exception {
        ActivityController<ProfileActivity> pc = Robolectric.buildActivity(ProfileActivity.class,
                ProfileTest.drawer(ProfileTest.start("user@example.com"), R.id.nav_profile)).setup();
        ProfileActivity p = pc.get();
        // The profile fills in its fields asynchronously, so the test waits for the email before
        // opening the edit screen.
        waitFor(() -> texts(p).contains("user@example.com"));
        ProfileEditActivity e = edit(p);
        // Stopping the profile imitates the edit screen covering it, so the later restart and
        // resume replay the return to it.
        pc.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        e.findViewById(R.id.iv_pro_edit).performClick();
        Intent chooser = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Answers the chooser with a 3x2 PNG; the width of 3 is what the last line waits for on
        // the profile picture.
        shadowOf(e).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(ProfileTest.png(3, 2)));
        ((EditText) e.findViewById(R.id.et_profedit_phone)).setText("5550999");
        // Empty password and confirm fields are accepted here, because the test then waits for the
        // success toast.
        update(e, "Nora New", "nora@example.com", "", "", R.id.et_profedit_name);
        waitFor(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()));
        pc.restart().resume();
        // The restarted profile is expected to show the new name in its greeting, along with the
        // new email and the phone number.
        assertTrue(texts(p).containsAll(Arrays.asList("Hello Nora New,", "nora@example.com", "5550999")));
        ProfileTest.waitPicture(p, R.id.iv_prof, 3);
    }
}
