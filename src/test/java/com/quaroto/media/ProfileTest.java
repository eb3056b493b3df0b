package com.quaroto.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.quaroto.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile from the drawer, the reporter request, the not-logged message. */
@Config(qualifiers = "h1600dp")
public class ProfileTest extends AppTestBase {

    /** The app from its start, its home loaded, with the user logged in (none when email is null). */
    static MainActivity start(String email) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> !AppConfig.topNews.isEmpty() && texts(main).contains(AppConfig.topNews.get(0).getTitle()));
        if (email != null) {
            logIn(main, email);
        }
        return main;
    }

    /** Selects the drawer's item and returns the intent it starts. */
    static Intent drawer(MainActivity main, int item) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return shadowOf(main).getNextStartedActivity();
    }

    static ProfileActivity profile(MainActivity main) {
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, drawer(main, R.id.nav_profile)).setup().get();
        waitFor(() -> !p.emailText.getText().toString().isEmpty());
        return p;
    }

    /** A picked picture: a width x height PNG behind a content:// Uri. */
    static Uri png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        Uri uri = Uri.parse("content://picker/" + System.nanoTime() + ".png");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(out.toByteArray()));
        return uri;
    }

    /** Waits (letting time pass for Picasso) until the image view shows a picture of that width. */
    static void waitPicture(Activity a, int id, int width) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
            Bitmap b = d instanceof RoundedDrawable ? ((RoundedDrawable) d).getSourceBitmap()
                    : d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
            return b != null && b.getWidth() == width;
        });
    }

    /** A reporter sees name, email, mobile, picture, Add News and their uploads. */
    @Test
    public void reporterProfile() {
        ProfileActivity p = profile(start("reporter@example.com"));
        waitFor(() -> texts(p).contains("Open source editor reaches version two"));
        assertTrue(texts(p).containsAll(Arrays.asList("Hello Rita Reporter,", "reporter@example.com", "5550101",
                "Smart watches get health alerts", "City launches free public wifi")));
        assertTrue(p.addNewsButton.isShown());
        assertFalse(p.applyReporterButton.isShown());
        waitPicture(p, R.id.iv_prof, 1);
    }

    /** A normal login applies directly; the button shows the answer and is disabled; applying again is refused. */
    @Test
    public void normalUserApplies() {
        MainActivity main = start("user@example.com");
        ProfileActivity p = profile(main);
        assertFalse(p.addNewsButton.isShown());
        p.applyReporterButton.performClick();
        waitFor(() -> !p.applyReporterButton.isEnabled());
        assertEquals("Applied as reporter", p.applyReporterButton.getText().toString());
        assertEquals("Your request has been sent", ShadowToast.getTextOfLatestToast());
        ProfileActivity again = profile(main);
        again.applyReporterButton.performClick();
        waitFor(() -> !again.applyReporterButton.isEnabled());
        assertEquals("You have already applied", ShadowToast.getTextOfLatestToast());
    }

    /** Another login type applies through the email and password dialog; a wrong password is refused. */
    @Test
    public void otherLoginTypeAppliesThroughDialog() {
        MainActivity main = start("google@example.com");
        ProfileActivity p = profile(main);
        Dialog d = apply(p, "");
        assertEquals("Please enter your password", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.et_admin_password)).setText("wrong");
        d.findViewById(R.id.btn_admin_submit).performClick();
        waitFor(() -> !p.applyReporterButton.isEnabled());
        assertEquals("Wrong email or password", p.applyReporterButton.getText().toString());
        assertFalse(d.isShowing());
        ProfileActivity again = profile(main);
        apply(again, "secret");
        waitFor(() -> !again.applyReporterButton.isEnabled());
        assertEquals("Applied as reporter", again.applyReporterButton.getText().toString());
    }

    /** Taps apply, checks the dialog holds the locked login email, types the password and sends. */
    static Dialog apply(ProfileActivity p, String password) {
        p.applyReporterButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText email = d.findViewById(R.id.et_admin_email);
        assertEquals("google@example.com", email.getText().toString());
        assertFalse(email.isEnabled());
        ((EditText) d.findViewById(R.id.et_admin_password)).setText(password);
        d.findViewById(R.id.btn_admin_submit).performClick();
        return d;
    }

    /** Without a login the profile shows the not-logged message and no profile. */
    @Test
    public void notLogged() {
        MainActivity main = start(null);
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_profile).isVisible());
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, drawer(main, R.id.nav_profile)).setup().get();
        assertTrue(texts(p).contains("You are not logged in. Please log in to see your profile."));
        assertFalse(p.applyReporterButton.isShown());
    }
}
