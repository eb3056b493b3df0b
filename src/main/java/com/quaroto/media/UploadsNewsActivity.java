/*
 * Lets a logged-in user fill a form and send a new news item with NewsUploadTask. onCreate finds
 * the views, wires the pickers and listeners, and loads category names with CategoryTask. The
 * category spinner's indices map to categoryIds by position, and its listener keeps
 * categoryIdsSelected as a comma-joined id string. Picked images come back through
 * onActivityResult: the single pick sets imageUri and the preview, and gallery picks grow
 * galleryUris and galleryItems together. onSubmitClick checks the fields in order and calls
 * submit, which on success sets AppConfig.newsUpdated and closes the screen.
 */
package com.quaroto.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.ItemListCallback;
import app.callbacks.TripleStringCallback;
import app.core.adapters.GalleryAdapter;
import app.core.models.Category;
import app.core.models.MediaItem;
import app.core.tasks.CategoryTask;
import app.core.tasks.NewsUploadTask;

import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.MultiSelectSpinner;
import com.quaroto.utils.NetworkHelper;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * New-upload form on the upload layout that UploadedNewsEditActivity also uses: title,
 * description, type, categories, date, thumbnail, gallery images (image news) or video url.
 */
public class UploadsNewsActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Request codes that tell the thumbnail pick apart from the gallery pick.
     */
    static final int singleImageRequest = 1, multiImageRequest = 2;

    NetworkHelper network;
    AppPreferences preferences;
    ProgressDialog progressDialog;
    LinearLayout videoUrlLayout;
    View galleryCard, galleryImage;
    MultiSelectSpinner categorySpinner;
    Spinner typeSpinner;
    RecyclerView galleryRecycler;
    GalleryAdapter galleryAdapter;
    ImageView submitImage;
    TextView dateText;
    AppCompatEditText titleEdit, videoUrlEdit, descriptionEdit;
    /**
     * Set only by a successful single-image pick; each new pick replaces it.
     */
    Uri imageUri;
    /**
     * categoryIdsSelected stays "" until a category is chosen, and onSubmitClick rejects "".
     * newsType starts as "image", matching spinner position 0.
     */
    String categoryIdsSelected = "", newsType = "image";
    /**
     * Server ids in the same order as the spinner's names, so a selected index i maps to
     * categoryIds.get(i).
     */
    ArrayList<String> categoryIds = new ArrayList<>();
    /**
     * galleryItems and galleryUris grow in step, one entry each per picked image, and are both
     * given to GalleryAdapter.
     */
    ArrayList<MediaItem> galleryItems = new ArrayList<>();
    ArrayList<Uri> galleryUris = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Shows the picked date as day-month-year, the form UploadedNewsEditActivity sends.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so 1 is added. For example, day 5 and monthOfYear 2 give
        // "5-3-" followed by the year, with no zero padding.
        dateText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled chooser or an empty result leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A single pick replaces any earlier thumbnail and its preview.
        if (requestCode == singleImageRequest && data.getData() != null) {
            imageUri = data.getData();
            submitImage.setImageURI(imageUri);
        } else if (requestCode == multiImageRequest) {
            // Several picks come as clip data, a single pick as the data uri.
            if (data.getClipData() != null) {
                // Each picked uri is added after those from earlier picks. Nothing here clears the
                // gallery, so repeated picks accumulate.
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    addGalleryUri(data.getClipData().getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                addGalleryUri(data.getData());
            }
            // The adapter is created on the first gallery pick; later picks only notify it of the
            // change in the lists it was built with.
            if (galleryAdapter == null) {
                galleryAdapter = new GalleryAdapter(this, "", galleryItems, galleryUris);
                galleryRecycler.setAdapter(galleryAdapter);
            } else {
                galleryAdapter.notifyDataSetChanged();
            }
            // INVISIBLE rather than GONE hides the placeholder while it keeps its space in the
            // layout.
            galleryImage.setVisibility(View.INVISIBLE);
        }
    }

    private void addGalleryUri(Uri uri) {
        galleryUris.add(uri);
        galleryItems.add(new MediaItem(uri));
    }

    /**
     * Opens the image chooser; multiple allows several images for the gallery.
     */
    private void chooseImages(boolean multiple, int requestCode) {
        // When checkPermission returns false, no chooser opens.
        if (network.checkPermission()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // EXTRA_ALLOW_MULTIPLE only permits several picks. The chooser may still return a
            // single uri, which onActivityResult handles.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), requestCode);
        }
    }

    private void loadCategories() {
        new CategoryTask(new ItemListCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String status, String message, ArrayList<Category> items) {
                progressDialog.dismiss();
                if (!result.equals("1")) {
                    network.showMessage(getString(R.string.server_error));
                } else if (status.equals("1")) {
                    // names and categoryIds are filled in the same order, so spinner index i names
                    // the category whose id is categoryIds.get(i). categoryIds is appended to, not
                    // cleared, and this runs only from onCreate.
                    String[] names = new String[items.size()];
                    for (int i = 0; i < items.size(); i++) {
                        names[i] = items.get(i).getName();
                        categoryIds.add(items.get(i).getId());
                    }
                    categorySpinner.setItems(names);
                } else if (status.equals("-1")) {
                    // Status "-1" is shown as an unauthorised-access dialog; any other status
                    // shows the server's message as is.
                    network.showErrorDialog(getString(R.string.error_unauth_access), message);
                } else {
                    network.showMessage(message);
                }
            }
        }, network.buildRequest("get_category", 0, "", "", "", "", "", "", "", "", "", "", "", "", null, null)).execute();
    }

    /**
     * Resolves the gallery images to files and sends the upload with the news image at imagePath.
     */
    private void submit(String imagePath) {
        // imagePath was already checked non-empty by onSubmitClick.
        File image = new File(imagePath);
        ArrayList<File> files = new ArrayList<>();
        for (Uri uri : galleryUris) {
            String path = network.getPathFromUri(uri);
            // Gallery images whose path resolves to "" are left out rather than failing the whole
            // upload.
            if (!path.equals("")) {
                files.add(new File(path));
            }
        }
        // The video url is sent only for video news, and image news sends "" in its place. The
        // gallery files are sent whatever the type.
        new NewsUploadTask(new TripleStringCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String result, String status, String message) {
                progressDialog.dismiss();
                // Success needs both an answer ("1") and status "1". AppConfig.newsUpdated is then
                // set for other screens to read, such as NewsDetailsActivity in onRestart.
                if (result.equals("1") && status.equals("1")) {
                    Toast.makeText(UploadsNewsActivity.this, message, Toast.LENGTH_LONG).show();
                    AppConfig.newsUpdated = true;
                    finish();
                } else if (result.equals("1")) {
                    Toast.makeText(UploadsNewsActivity.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(UploadsNewsActivity.this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
            }
        }, network.buildRequest("upload_news", 0, titleEdit.getText().toString(), "", descriptionEdit.getText().toString(),
                newsType, categoryIdsSelected, dateText.getText().toString(), "", "", "", "", preferences.getUid(),
                newsType.equals("video") ? videoUrlEdit.getText().toString() : "", image, files)).execute();
    }

    /**
     * Checks in order: logged in, online, news image, title, category, date, and the url of a
     * video news.
     */
    private void onSubmitClick() {
        // The news image is resolved once (a content uri is copied to a file) and sent as checked.
        String imagePath;
        // The checks stop at the first failure, so each tap shows at most one toast. A user who is
        // not logged in is sent to login before anything else is checked.
        if (!preferences.isLogged()) {
            network.clickLogin();
        } else if (!network.isNetworkAvailable()) {
            toast(R.string.err_internet_not_conn);
        } else if ((imagePath = network.getPathFromUri(imageUri)).equals("")) {
            toast(R.string.select_news_image);
        } else if (titleEdit.getText().toString().trim().equals("")) {
            toast(R.string.enter_news_title);
        } else if (categoryIdsSelected.equals("")) {
            toast(R.string.select_1_cat);
        } else if (dateText.getText().toString().trim().equals("")) {
            toast(R.string.enter_date);
        } else if (newsType.equals("video") && videoUrlEdit.getText().toString().trim().equals("")) {
            toast(R.string.enter_url);
        } else {
            submit(imagePath);
        }
    }

    private void toast(int message) {
        Toast.makeText(this, getString(message), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_news);
        Toolbar toolbar = findViewById(R.id.toolbar_upload);
        toolbar.setTitle(getString(R.string.upload_news));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        network = new NetworkHelper(this);
        preferences = new AppPreferences(this);
        // One dialog serves both the category load and the upload; it is not cancelable, so Back
        // does not dismiss it while a request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        galleryCard = findViewById(R.id.cv_upload_gallery);
        galleryRecycler = findViewById(R.id.rv_upload_gallery);
        videoUrlLayout = findViewById(R.id.ll_upload_video_url);
        titleEdit = findViewById(R.id.et_upload_video_title);
        videoUrlEdit = findViewById(R.id.et_upload_video_url);
        descriptionEdit = findViewById(R.id.et_upload_description);
        dateText = findViewById(R.id.tv_upload_video_date);
        submitImage = findViewById(R.id.iv_upload_wall_submit);
        galleryImage = findViewById(R.id.iv_upload_gallery);
        categorySpinner = findViewById(R.id.spinner_upload_wallcat);
        typeSpinner = findViewById(R.id.spinner_upload_video_type);
        // Horizontal list for the picked gallery images.
        galleryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        ArrayList<String> typeNames = new ArrayList<>();
        typeNames.add("Image");
        typeNames.add("Video");
        // The names are fixed strings; the listener below reads only the position.
        typeSpinner.setAdapter(new ArrayAdapter<>(this, R.layout.layout_spinner, typeNames));
        // Position 0 is image news (gallery shown), 1 is video news (url shown).
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Spinner also reports its initial selection, so the layout is set up for image
                // news when the screen first lays out.
                newsType = position == 1 ? "video" : "image";
                videoUrlLayout.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                galleryCard.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        categorySpinner.setSelectAllEnabled(false);
        categorySpinner.setListener(new MultiSelectSpinner.OnSelectionChangedListener() {
            @Override
            public void onItemsSelected(List<Integer> indices) {
                // The selected ids joined with commas, "" when none is selected.
                StringBuilder ids = new StringBuilder();
                for (Integer index : indices) {
                    // For example, ids "4", "7", "9" with indices 0 and 2 give "4,9". No indices
                    // give "", which onSubmitClick rejects.
                    ids.append(ids.length() > 0 ? "," : "").append(categoryIds.get(index));
                }
                categoryIdsSelected = ids.toString();
            }

            @Override
            public void onNamesChanged(List<String> items) {
            }
        });

        submitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImages(false, singleImageRequest);
            }
        });
        // One listener serves both the gallery placeholder and the add button, so both open the
        // same multi-image pick.
        View.OnClickListener galleryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImages(true, multiImageRequest);
            }
        };
        galleryImage.setOnClickListener(galleryListener);
        findViewById(R.id.btn_upload_add_gallery).setOnClickListener(galleryListener);
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date; Calendar.MONTH is zero-based, as onDateSet
                // expects.
                Calendar now = Calendar.getInstance();
                DatePickerDialog.newInstance(UploadsNewsActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)).show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });
        findViewById(R.id.button_upload_wall_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitClick();
            }
        });

        // Categories are requested only here. Offline, the spinner gets no names, so no category
        // can be chosen on this screen.
        if (network.isNetworkAvailable()) {
            loadCategories();
        } else {
            toast(R.string.err_internet_not_conn);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow goes through onBackPressed, so it behaves like the system Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
