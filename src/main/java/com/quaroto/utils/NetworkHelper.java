/*
 * Builds the multipart form bodies that every API call here sends, and uses them to run the login
 * request (user_login) and the sources download (get_sources) through background tasks whose
 * callbacks check a result flag and a status flag. Login and logout write the session to
 * AppPreferences, then refreshMenu updates the drawer when the context is MainActivity. Dialogs go
 * through activity(), so they need an Activity that is not finishing, while toasts, connectivity
 * checks and file lookups work with any context. getPathFromUri turns a picked file or content Uri
 * into a local path, copying the content into the cache when no readable path exists.
 */
package com.quaroto.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.navigation.NavigationView;
import com.quaroto.media.MainActivity;
import com.quaroto.media.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.callbacks.ErrorCallback;
import app.callbacks.ItemListCallback;
import app.core.models.Category;
import app.core.tasks.CategoryTask;
import app.tasks.LoginTask;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * API requests, connectivity, messages and dialogs, login and logout, and small device helpers.
 * The context may be the Application: dialogs then show nothing.
 */
public class NetworkHelper {
    private final Context context;
    /**
     * Set only by the two-argument constructor; openCategory is the only place it is read.
     */
    private ErrorCallback errorCallback;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    /**
     * errorCallback receives openCategory's taps.
     */
    public NetworkHelper(Context context, ErrorCallback errorCallback) {
        this(context);
        this.errorCallback = errorCallback;
    }

    /**
     * The multipart form of one API call: every text field (empty ones too), then the image and
     * the gallery files when given.
     */
    public RequestBody buildRequest(String method, int page, String title, String id, String description, String type,
                                    String catId, String date, String email, String password, String name, String phone,
                                    String uid, String videoUrl, File image, ArrayList<File> gallery) {
        // Callers pass "" for the fields a method does not use; syncData, for example, fills only
        // method "get_sources", page 0 and uid, and sends the other eleven text fields empty.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("method", method)
                .addFormDataPart("page", String.valueOf(page))
                .addFormDataPart("title", title)
                .addFormDataPart("id", id)
                .addFormDataPart("description", description)
                .addFormDataPart("type", type)
                .addFormDataPart("cat_id", catId)
                .addFormDataPart("date", date)
                .addFormDataPart("email", email)
                .addFormDataPart("password", password)
                .addFormDataPart("name", name)
                .addFormDataPart("phone", phone)
                .addFormDataPart("uid", uid)
                .addFormDataPart("video_url", videoUrl);
        // The image and the gallery files all use this one generic type, whatever their real
        // content.
        MediaType fileType = MediaType.parse("application/octet-stream");
        if (image != null) {
            builder.addFormDataPart("image", image.getName(), RequestBody.create(fileType, image));
        }
        if (gallery != null) {
            for (File file : gallery) {
                // Each file becomes its own part, all named "gallery", in the order of the list.
                builder.addFormDataPart("gallery", file.getName(), RequestBody.create(fileType, file));
            }
        }
        return builder.build();
    }

    /**
     * True when a network is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, so that case reads as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * An error dialog with an OK button.
     */
    public void showErrorDialog(String title, String message) {
        // activity() is null for the Application or a finishing Activity, so the dialog is skipped
        // without any message.
        Activity activity = activity();
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * A short message (a toast).
     */
    public void showMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * The update notice; its button opens the app's store page.
     */
    public void showUpdateDialog(String message, boolean cancelable) {
        final Activity activity = activity();
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(R.string.update, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()))))
                    .show();
        }
    }

    /**
     * Logged in: logs out. Otherwise: the login form (user_login). Either way the drawer of
     * MainActivity then follows the session.
     */
    public void clickLogin() {
        final Activity activity = activity();
        final AppPreferences prefs = new AppPreferences(context);
        // Logout does not need an Activity, so it also works when the helper holds the Application
        // context.
        if (prefs.isLogged()) {
            prefs.setLogged(false);
            // Every stored user field is blanked and both flags are set to false, which also hides
            // the upload item in refreshMenu.
            prefs.saveUser("", "", "", "", "", "", false, false, "", "");
            refreshMenu(prefs);
            return;
        }
        // The login form is inflated into a dialog, so it needs an Activity.
        if (activity == null) {
            return;
        }
        View form = LayoutInflater.from(activity).inflate(R.layout.dialog_login, null);
        final EditText emailEdit = form.findViewById(R.id.et_login_email);
        final EditText passwordEdit = form.findViewById(R.id.et_login_password);
        // The dialog is created here but shown only at the end. Submit has its own click listener
        // rather than a dialog button, so the dialog stays open after a failed attempt.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.login).setView(form).create();
        form.findViewById(R.id.btn_login_submit).setOnClickListener(v -> {
            // Connectivity is checked on every tap; when offline no request is built.
            if (!isNetworkAvailable()) {
                showMessage(context.getString(R.string.err_internet_not_conn));
                return;
            }
            // The password is read before the request so the same text can be stored after a
            // successful login.
            final String password = passwordEdit.getText().toString();
            new LoginTask(new LoginTask.Callback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onResult(String result, String status, String message, JSONObject user) {
                    // A result other than "1" means the server gave no usable answer. A status
                    // other than "1" means the server refused the login, and its own message is
                    // shown. In both cases the dialog stays open.
                    if (!result.equals("1")) {
                        showMessage(context.getString(R.string.err_server_no_conn));
                    } else if (!status.equals("1")) {
                        showMessage(message);
                    } else {
                        // The reporter flag is true only when the server sends "1"; the sixth
                        // field is stored empty and the second flag false.
                        prefs.saveUser(user.optString("uid"), user.optString("name"), user.optString("phone"),
                                user.optString("email"), user.optString("image"), "",
                                user.optString("reporter").equals("1"), false, password, user.optString("login_type"));
                        prefs.setLogged(true);
                        prefs.setCategory(user.optString("category"));
                        dialog.dismiss();
                        // The dialog is dismissed before the drawer is refreshed, so the menu
                        // reflects the new logged-in state.
                        refreshMenu(prefs);
                    }
                }
            }, buildRequest("user_login", 0, "", "", "", "", "", "", emailEdit.getText().toString(), password,
                    "", "", "", "", null, null)).execute();
        });
        dialog.show();
    }

    /**
     * Opens the live TV address from the app details.
     */
    public void openTv() {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.tvUrl)));
    }

    /**
     * A file path for a file:// or content:// Uri (content without a path is copied to the cache
     * first); "" when there is none.
     */
    public String getPathFromUri(Uri uri) {
        if (uri == null) {
            return "";
        }
        // A file Uri already carries its path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath() == null ? "" : uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return "";
        }
        // The MediaStore DATA column is used only when it names a file that exists. Query errors
        // are logged, and the code then falls through to copying the content.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The content is copied into a new temp file in the cache. The suffix comes from the MIME
        // type: a Uri of type image/png gets ".png", and an unknown type gets no suffix. Each call
        // makes a new file, and none is deleted here.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return "";
            }
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
            File file = File.createTempFile("upload", extension == null ? "" : "." + extension, context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // Only the bytes actually read are written, so the last, partly filled buffer does
                // not add stray data.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while opening, creating or copying gives "", the same value as an
            // unsupported scheme.
            return "";
        }
    }

    /**
     * Adds the configured banner to the container (AdHelper.showBanner).
     */
    public void showBannerAd(LinearLayout container) {
        AdHelper.showBanner(context, container);
    }

    /**
     * Colours the status bar with colorPrimary.
     */
    public void setupWindow(Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * Fetches the news sources (get_sources) and keeps them in the DatabaseHelper.
     */
    public void syncData() {
        new CategoryTask(new ItemListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result, String status, String message, ArrayList<Category> items) {
                // The sources are saved only when both flags are "1"; on any other answer nothing
                // is stored and nothing is shown.
                if (result.equals("1") && status.equals("1")) {
                    DatabaseHelper db = new DatabaseHelper(context);
                    db.saveSources(items);
                    db.close();
                }
            }
        }, buildRequest("get_sources", 0, "", "", "", "", "", "", "", "", "", "", new AppPreferences(context).getUid(),
                "", null, null)).execute();
    }

    /**
     * True when reading storage is allowed; otherwise asks for it (from an Activity) and returns false.
     */
    public boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Request code 1 sends the answer to the Activity's own permission callback. This method
        // returns false even after asking, so the caller must try again once the user grants it.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        return false;
    }

    /**
     * A filled circle of the given colour.
     */
    public Drawable getRoundDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // Drawn with half the height as radius: round ends at any width.
        drawable.setCornerRadius(1000f);
        drawable.setColor(color);
        return drawable;
    }

    /**
     * Hands a tapped category (adapter position, name) to the ErrorCallback.
     */
    public void openCategory(int position, String name) {
        // The values are passed through unchanged, position first and name second.
        errorCallback.onError(position, name);
    }

    /**
     * The context as an Activity that is still showing, or null.
     */
    private Activity activity() {
        // A finishing Activity is treated like a non-Activity context, so no dialog is attached to
        // a closing window.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            return (Activity) context;
        }
        return null;
    }

    /**
     * Lets MainActivity's drawer show the current session (login or logout, profile, upload).
     */
    private void refreshMenu(AppPreferences prefs) {
        // Only MainActivity has this drawer; any other context leaves the menus as they are.
        if (context instanceof MainActivity) {
            Menu menu = ((NavigationView) ((MainActivity) context).findViewById(R.id.nav_view)).getMenu();
            ((MainActivity) context).updateLoginMenu(menu.findItem(R.id.nav_login), menu.findItem(R.id.nav_profile), context);
            // The upload item follows the stored reporter flag: after a login it is shown only for
            // reporters, and after a logout it is hidden.
            menu.findItem(R.id.nav_upload).setVisible(prefs.getReporter());
        }
    }
}
