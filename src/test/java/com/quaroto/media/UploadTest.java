/*
 * Robolectric tests for uploading a news item and editing one that was already uploaded. Helper
 * methods drive each widget the way a user would: open() checks which activity an intent targets
 * and starts it, type() fills a field, send() taps submit and returns that tap's toast,
 * categories() ticks items in the multi-select dialog, date() accepts the date picker, pick()
 * answers an image chooser, and gallery() counts the gallery adapter's items. edit() walks from a
 * profile row to the details screen and on to its edit form. It stores the details controller in
 * the static details field, which editUploaded() later stops and restarts, so edit() must run
 * before that field is used.
 */
package com.quaroto.media;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload of a news and edit of an uploaded news. */
@Config(qualifiers = "h1600dp")
public class UploadTest extends AppTestBase {

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Fails early if the intent would start a different activity than the one the test
        // expects.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps send and returns the toast it shows. */
    static String send(Activity a) {
        // Clearing the recorded toasts makes the returned text belong to this tap rather than an
        // earlier one.
        ShadowToast.reset();
        a.findViewById(R.id.button_upload_wall_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Ticks the categories at these positions in the MultiSelectSpinner's dialog and confirms. */
    static void categories(Activity a, int... positions) {
        a.findViewById(R.id.spinner_upload_wallcat).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int p : positions) {
            // Clicks the list row at position p; positions 0 and 2 give the "World, Technology"
            // label checked in uploadFromProfile.
            d.getListView().performItemClick(null, p, p);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the pending main-thread work so the spinner's label is updated before callers read
        // it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the date picker and takes its date (today). */
    static void date(AppCompatActivity a) {
        a.findViewById(R.id.tv_upload_video_date).performClick();
        // The picker is shown as a fragment, so it is looked up by tag only after it has been
        // added.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Datepickerdialog") != null);
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Datepickerdialog")).getView()
                .findViewById(R.id.mdtp_ok).performClick();
    }

    /** Taps the view, checks the chooser opens and answers it with the images. */
    static void pick(Activity a, int id, Uri... uris) {
        // The storage permission is granted first; each caller then expects the tap to open a
        // chooser at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(id).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The first Uri always goes in the data field, which covers a single pick.
        Intent data = new Intent().setData(uris[0]);
        // For several picks, ClipData lists all of them in order: for example, three Uris give the
        // first through newRawUri with an empty label, then two added items.
        if (uris.length > 1) {
            data.setClipData(ClipData.newRawUri("", uris[0]));
            for (int i = 1; i < uris.length; i++) {
                data.getClipData().addItem(new ClipData.Item(uris[i]));
            }
        }
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, data);
    }

    static int gallery(Activity a) {
        RecyclerView rv = a.findViewById(R.id.rv_upload_gallery);
        // With no adapter set yet, meaning no gallery image was picked, the count is 0.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** From the profile's Add News, an image news with thumbnail and gallery is sent and shows in the list on return. */
    @Test
    public void uploadFromProfile() throws Exception {
        ActivityController<ProfileActivity> pc = Robolectric.buildActivity(ProfileActivity.class,
                ProfileTest.drawer(ProfileTest.start("reporter@example.com"), R.id.nav_profile)).setup();
        ProfileActivity p = pc.get();
        waitFor(() -> texts(p).contains("Open source editor reaches version two"));
        p.addNewsButton.performClick();
        UploadsNewsActivity u = open(UploadsNewsActivity.class, shadowOf(p).getNextStartedActivity());
        // Stops the profile as if covered by the upload screen, so the later restart replays the
        // return.
        pc.pause().stop();
        // Categories load asynchronously, and the dialog cannot tick them until they are present.
        waitFor(() -> !u.categoryIds.isEmpty());
        type(u, R.id.et_upload_video_title, "Robots build a bridge");
        type(u, R.id.et_upload_description, "In one night.");
        categories(u, 0, 2);
        assertEquals("World, Technology", ((TextView) u.findViewById(R.id.spinner_upload_wallcat)).getText().toString());
        date(u);
        pick(u, R.id.iv_upload_wall_submit, ProfileTest.png(4, 4));
        // Two 2x2 images go into the gallery, separate from the 4x4 thumbnail, so the gallery
        // count is 2.
        pick(u, R.id.btn_upload_add_gallery, ProfileTest.png(2, 2), ProfileTest.png(2, 2));
        assertEquals(2, gallery(u));
        send(u);
        // A successful send closes the upload screen, so the test waits for it to finish before
        // reading the toast.
        waitFor(u::isFinishing);
        assertEquals("News uploaded", ShadowToast.getTextOfLatestToast());
        pc.restart().resume();
        waitFor(() -> texts(p).contains("Robots build a bridge"));
        // The older upload and the "Ad" row are still listed alongside the new news.
        assertTrue(texts(p).containsAll(Arrays.asList("Open source editor reaches version two", "Ad")));
        UploadedNewsEditActivity e = edit(p, "Robots build a bridge");
        assertEquals("World, Technology", ((TextView) e.findViewById(R.id.spinner_upload_wallcat)).getText().toString());
        assertEquals(2, gallery(e));
        // A picture of width 4 confirms that the edit form shows the saved 4x4 thumbnail.
        ProfileTest.waitPicture(e, R.id.iv_upload_wall_submit, 4);
    }

    /** The drawer's Upload: the checks in order (news image, title, category, date, video address), then a video news is sent. */
    @Test
    public void uploadChecks() throws Exception {
        UploadsNewsActivity u = open(UploadsNewsActivity.class,
                ProfileTest.drawer(ProfileTest.start("reporter@example.com"), R.id.nav_upload));
        assertEquals("Upload News", u.getSupportActionBar().getTitle());
        waitFor(() -> !u.categoryIds.isEmpty());
        // Each send reports only the first unmet check, so fixing one field at a time walks
        // through the messages in order.
        assertEquals("Please select the news image", send(u));
        pick(u, R.id.iv_upload_wall_submit, ProfileTest.png(4, 4));
        assertEquals("Please enter the news title", send(u));
        type(u, R.id.et_upload_video_title, "Live from the stadium");
        assertEquals("Please select at least one category", send(u));
        categories(u, 1);
        assertEquals("Please select a date", send(u));
        date(u);
        ((Spinner) u.findViewById(R.id.spinner_upload_video_type)).setSelection(1);
        // Choosing the second video type reveals the URL field, which this send then reports as
        // missing.
        waitFor(() -> u.findViewById(R.id.ll_upload_video_url).isShown());
        assertEquals("Please enter the video URL", send(u));
        type(u, R.id.et_upload_video_url, "http://127.0.0.1/stadium.mp4");
        send(u);
        waitFor(u::isFinishing);
        assertEquals("News uploaded", ShadowToast.getTextOfLatestToast());
    }

    /** Without a login, sending asks for one (the login form). */
    @Test
    public void uploadNeedsLogin() {
        UploadsNewsActivity u = open(UploadsNewsActivity.class, ProfileTest.drawer(ProfileTest.start(null), R.id.nav_upload));
        type(u, R.id.et_upload_video_title, "Anything");
        send(u);
        // With no user logged in, sending opens a dialog that contains the login email field.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(d.findViewById(R.id.et_login_email) != null);
    }

    /** An own upload's Edit, filled once categories load, with a new gallery image; its details screen closes and the profile shows the change. */
    @Test
    public void editUploaded() throws Exception {
        ActivityController<ProfileActivity> pc = Robolectric.buildActivity(ProfileActivity.class,
                ProfileTest.drawer(ProfileTest.start("reporter@example.com"), R.id.nav_profile)).setup();
        ProfileActivity p = pc.get();
        UploadedNewsEditActivity e = edit(p, "City launches free public wifi");
        pc.pause().stop();
        // The details screen is stopped as well, since the edit form covers both screens.
        details.pause().stop();
        assertEquals("Technology", ((TextView) e.findViewById(R.id.spinner_upload_wallcat)).getText().toString());
        assertEquals("2024-06-10", ((TextView) e.findViewById(R.id.tv_upload_video_date)).getText().toString());
        assertEquals(2, gallery(e));
        // A title of only a space is rejected like an empty one.
        type(e, R.id.et_upload_video_title, " ");
        assertEquals("Please enter the news title", send(e));
        type(e, R.id.et_upload_video_title, "City wifi reaches every park");
        pick(e, R.id.btn_upload_add_gallery, ProfileTest.png(2, 2));
        // The existing two gallery images plus the newly picked one give 3.
        assertEquals(3, gallery(e));
        send(e);
        waitFor(e::isFinishing);
        details.restart().resume();
        // After the edit is saved, the details screen finishes itself when it resumes.
        assertTrue(details.get().isFinishing());
        pc.restart().resume();
        waitFor(() -> texts(p).contains("City wifi reaches every park"));
        assertEquals(3, gallery(edit(p, "City wifi reaches every park")));
    }

    /**
     * Set by edit() and read afterwards by editUploaded(); it holds the details screen that edit()
     * opened most recently.
     */
    static ActivityController<NewsDetailsActivity> details;

    /** Taps the profile's row of that title, then the details screen (kept in details)'s Edit; waits for the form to fill. */
    static UploadedNewsEditActivity edit(ProfileActivity p, String title) {
        waitFor(() -> texts(p).contains(title));
        RecyclerView rv = p.findViewById(R.id.rv_profile);
        // Only rows that are currently laid out are searched, and every row whose texts include
        // the title gets clicked.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(title)) {
                rv.getChildAt(i).performClick();
            }
        }
        // If no row was clicked, there is no started intent for this step to use.
        details = Robolectric.buildActivity(NewsDetailsActivity.class, shadowOf(p).getNextStartedActivity()).setup();
        NewsDetailsActivity d = details.get();
        d.findViewById(R.id.btn_details_edit).performClick();
        UploadedNewsEditActivity e = open(UploadedNewsEditActivity.class, shadowOf(d).getNextStartedActivity());
        // The form fills in once categories load, so the test waits until the title field shows
        // the expected title.
        waitFor(() -> title.equals(((EditText) e.findViewById(R.id.et_upload_video_title)).getText().toString()));
        return e;
    }
}
