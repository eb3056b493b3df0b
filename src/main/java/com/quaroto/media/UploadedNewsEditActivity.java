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
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.tasks.CategoryTask;
import app.core.tasks.NewsUploadTask;
import app.core.adapters.GalleryAdapter;
import app.core.models.Category;
import app.core.models.MediaItem;
import app.core.models.NewsItem;

import app.callbacks.ItemListCallback;
import app.callbacks.TripleStringCallback;

import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.MultiSelectSpinner;
import com.quaroto.utils.NetworkHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Edit screen for a news item the user already uploaded. It reuses the upload layout, fills it
 * from the stored item once categories load, and sends an edit request with any newly picked
 * thumbnail and gallery images.
 */
public class UploadedNewsEditActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    NetworkHelper network;
    /**
     * Request codes that tell the thumbnail pick apart from the gallery pick in onActivityResult.
     */
    int singleImageRequest = 1, multiImageRequest = 2;

    ArrayList<String> typeNames;
    NewsItem newsItem;
    AppPreferences preferences;
    ProgressDialog initialDialog;
    LinearLayout videoUrlLayout;
    ArrayList<File> files;
    MultiSelectSpinner categorySpinner;
    RecyclerView galleryRecycler;
    GalleryAdapter galleryAdapter;
    ImageView submitImage;
    Uri imageUri;
    ProgressDialog progressDialog;
    CardView galleryCard;
    AppCompatButton submitButton, addGalleryButton;
    Spinner typeSpinner;
    String categoryIdsSelected = "", newsType = "";
    RoundedImageView galleryImage;
    TextView dateText;
    ArrayList<MediaItem> galleryItems;
    AppCompatEditText titleEdit, videoUrlEdit, descriptionEdit;
    ArrayList<String> categoryNames, categoryIds;
    ArrayList<Uri> galleryUris;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // to get date selected from date picker
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so one is added. The text is day-month-year with no
        // zero padding: day 5 with month index 2 shows as "5-3-" followed by the year. This text
        // is sent as the news date.
        dateText.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // to get the thumbnail image selected thru image chooser
        if (requestCode == singleImageRequest && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            submitImage.setImageURI(imageUri);  // to display selected image in image view
        }
        // to get multiple images for gallery
        if (requestCode == multiImageRequest && resultCode == RESULT_OK && data != null) {
            // multiple selection is returned as clip data, a single selection as data uri
            if (data.getClipData() != null && data.getClipData().getItemCount() > 0) {
                // loop to get each image Uri
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    // galleryUris only ever holds newly picked images, while galleryItems also
                    // holds the gallery already saved on the news item. Only the new ones become
                    // upload files.
                    galleryUris.add(data.getClipData().getItemAt(i).getUri()); // keep uri to upload the file
                    galleryItems.add(new MediaItem(data.getClipData().getItemAt(i).getUri())); // store selected image as media item for display
                }
            } else if (data.getData() != null) {
                Uri uri = data.getData();
                galleryUris.add(uri);
                galleryItems.add(new MediaItem(uri));
            }
            // if gallery adapter null
            if (galleryAdapter == null) {
                // initialise adapter with context
                galleryAdapter = new GalleryAdapter(UploadedNewsEditActivity.this, newsItem.getId(), galleryItems, galleryUris);
                galleryRecycler.setAdapter(galleryAdapter); // set adapter
            } else {
                // The existing adapter was built on these same lists, so the new entries are
                // already in its data.
                galleryAdapter.notifyDataSetChanged();
            }
            galleryImage.setVisibility(View.INVISIBLE);  // to hide default gallery image of dotted rectangle
        }
    }

    // method to choose image which is used to display as thumbnail of video
    private void chooseImage() {
        Intent intent = new Intent(); // intent to invoke media chooser
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), singleImageRequest);
    }

    // method to multiple images chooser
    private void chooseGallery() {

        Intent intent = new Intent(); // intent to invoke media chooser
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), multiImageRequest);
    }

    private void populate() {
        titleEdit.setText(newsItem.getTitle());
        descriptionEdit.setText(newsItem.getDescription());
        dateText.setText(newsItem.getDate());
        if (newsItem.getType().equals("image")) {
            // Position 0 is "Image" and 1 is "Video", matching the order of typeNames in onCreate.
            // Changing the selection triggers the type listener, which sets newsType and toggles
            // the video URL and gallery sections.
            typeSpinner.setSelection(0, true);
        } else {
            typeSpinner.setSelection(1, true);
            videoUrlEdit.setText(newsItem.getVideoUrl());
        }
        // load news image
        Picasso.get().
                load(newsItem.getImageUrl()).
                into(submitImage);
        // load all the select gallery images
        galleryItems.addAll(newsItem.getGalleryItems());
        if (galleryItems.size() > 0) {
            galleryAdapter = new GalleryAdapter(this, newsItem.getId(), galleryItems, galleryUris);
            galleryRecycler.setAdapter(galleryAdapter);
            galleryImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resolves the picked URIs to files and sends the edit. The request id, type, category ids,
     * date, user id and video URL go to buildRequest as positional arguments, so their order
     * matters.
     */
    private void submit() {
        File image = null;
        try {
            if (imageUri != null) {
                // The thumbnail file is sent only when a new image was picked in this session;
                // otherwise image stays null.
                image = new File(network.getPathFromUri(imageUri));
            }
            // rebuild the list of files from the stored URIs
            files.clear();
            for (int i = 0; i < galleryUris.size(); i++) {
                String path = network.getPathFromUri(galleryUris.get(i));
                // URIs that resolve to an empty path are left out of the upload.
                if (!path.equals("")) {
                    files.add(new File(path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final TripleStringCallback callback = new TripleStringCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String status, String message, String resultJson) {
                // Success needs both status "1" and message "1". The flag in AppConfig is set
                // before finishing so another screen can notice the edit.
                if (status.equals("1")) {
                    if (message.equals("1")) {
                        AppConfig.newsUpdated = true;
                        finish();
                    } else {
                        Toast.makeText(UploadedNewsEditActivity.this, resultJson, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(UploadedNewsEditActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                }
                // Dismissed after finish() too. This is the only place the dialog shown in onStart
                // is closed.
                progressDialog.dismiss();
            }
        };

        // initialise an asynctask instance
        NewsUploadTask uploadTask = new NewsUploadTask(
                callback,
                network.buildRequest("edit_uploaded_news",
                        0,
                        titleEdit.getText().toString(),
                        newsItem.getId(),
                        descriptionEdit.getText().toString(),
                        newsType,
                        categoryIdsSelected,
                        dateText.getText().toString(),
                        "", "", "", "",
                        preferences.getUid(), videoUrlEdit.getText().toString(), image, files
                ));
        uploadTask.execute();
    }

    // to load news categories
    private void loadCategories() {

        // Categories must load before the form is filled, because the saved category ids are
        // matched against the loaded list to preselect them.
        final ItemListCallback callback = new ItemListCallback() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onResult(String status, String message, String resultJson, ArrayList<Category> items) {
                // Dismissed before the status check, so the dialog closes on every reply,
                // including ignored messages.
                progressDialog.dismiss();
                if (status.equals("1")) {
                    // Message values other than "1", "-2" and "-1" are ignored with no feedback.
                    switch (message) {

                        // news categories loaded successfully
                        case "1":
                            // array containing selected category ids for populating spinner
                            String[] selected = newsItem.getCategoryIds().split(",");
                            int[] preselectedIndexes = new int[selected.length];
                            int matchedCount = 0;
                            // assign first id as default selection
                            if (selected.length > 0) {
                                // The first saved id becomes the selection even if no loaded
                                // category matches it. Later ids are added only when a loaded
                                // category has that id.
                                categoryIdsSelected = selected[0];
                            }
                            // loop to add category to list for displaying in category spinner
                            for (int i = 0; i < items.size(); i++) {
                                categoryNames.add(items.get(i).getName());  // to display category name in spinner
                                categoryIds.add(items.get(i).getId()); // to get category id based on selected category to upload news
                                // loop to find selected category
                                for (int j = 0; j < selected.length; j++) {
                                    if (items.get(i).getId().equals(selected[j])) {
                                        preselectedIndexes[matchedCount++] = i;
                                        if (j > 0) {
                                            categoryIdsSelected += "," + selected[j];
                                        }
                                        break;
                                    }
                                }
                            }
                            // initialise string array as per no of categories available which will be used as items collection in multiselectspinner
                            String[] categoryArray = new String[categoryNames.size()];
                            // set categories list data as spinner item
                            categorySpinner.setItems(categoryNames.toArray(categoryArray));
                            // The spinner items must be set before the preselected indexes, which
                            // refer to positions in them. Only the matchedCount matched slots are passed.
                            categorySpinner.setSelection(Arrays.copyOf(preselectedIndexes, matchedCount));
                            // The form is filled only after categories load with message "1".
                            // Offline or on an error reply, the fields stay empty.
                            populate();
                            break;
                        // show message returned by server
                        case "-2":
                            network.showMessage(resultJson);
                            break;
                        // unauthorised access related message
                        case "-1":
                            network.showErrorDialog(getString(R.string.error_unauth_access), resultJson);
                            break;
                    }
                }
            }
        };

        // asynctask to get categories
        CategoryTask task = new CategoryTask(
                callback,
                network.buildRequest("get_category",
                        0, "", "", "",
                        "", "", "", "", "", "",
                        "", "", videoUrlEdit.getText().toString(), null, null));

        task.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // create reference to layout
        setContentView(R.layout.activity_upload_news);
        Toolbar toolbar = findViewById(R.id.toolbar_upload); // create reference to toolbar
        toolbar.setTitle(getString(R.string.edit_news));
        setSupportActionBar(toolbar);   //  register toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);    // display up button
        network = new NetworkHelper(this);  // initialise network helper class
        preferences = new AppPreferences(this); // initialise app prefences class
        // The item to edit is read from the static AppConfig.currentNews, so it must be set before
        // this activity starts; every later step reads its id and fields.
        newsItem = AppConfig.currentNews;
        initialDialog = new ProgressDialog(this);
        initialDialog.setMessage(getResources().getString(R.string.loading));
        initialDialog.setCancelable(false);
        progressDialog = new ProgressDialog(this);  // initialise progress dialog object
        progressDialog.setMessage(getResources().getString(R.string.loading));  // set loading message for progress dialog
        progressDialog.setCancelable(false);
        // assign reference to each view
        galleryCard = findViewById(R.id.cv_upload_gallery);
        galleryRecycler = findViewById(R.id.rv_upload_gallery);
        videoUrlLayout = findViewById(R.id.ll_upload_video_url);
        submitButton = findViewById(R.id.button_upload_wall_submit);
        addGalleryButton = findViewById(R.id.btn_upload_add_gallery);
        titleEdit = findViewById(R.id.et_upload_video_title);
        videoUrlEdit = findViewById(R.id.et_upload_video_url);
        descriptionEdit = findViewById(R.id.et_upload_description);
        dateText = findViewById(R.id.tv_upload_video_date);
        submitImage = findViewById(R.id.iv_upload_wall_submit);
        galleryImage = findViewById(R.id.iv_upload_gallery);
        // initialise arraylists
        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        typeNames = new ArrayList<>();
        galleryUris = new ArrayList<>();
        galleryItems = new ArrayList<>();
        files = new ArrayList<>();
        // to display news type in type drop down
        typeNames.add("Image");
        typeNames.add("Video");
        // set layout manager to gallery recycler view
        galleryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categorySpinner = findViewById(R.id.spinner_upload_wallcat); // initiate category spinner using multi select spinner
        typeSpinner = findViewById(R.id.spinner_upload_video_type); // initiate type spinner using default spinner
        // prepare array adapter for spinner using news type array
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner, typeNames);
        typeSpinner.setAdapter(typeAdapter); // register adapter to spinner adapter
        // Select-all is turned off, so categories can only be chosen one by one.
        categorySpinner.setSelectAllEnabled(false);
        // if internet connected
        if (network.isNetworkAvailable()) {
            loadCategories();   // to load categories
        } else {
            Toast.makeText(this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }
        // handler for image view to choose image (used for showing as thumbnail)
        submitImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only when checkPermission returns true. Otherwise the tap does
                // nothing further here.
                if (network.checkPermission()) {
                    chooseImage();
                }
            }
        });

        // handler for image view of gallery image
        galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (network.checkPermission()) {
                    chooseGallery();
                }
            }
        });
        // handler for gallery button
        addGalleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (network.checkPermission()) {
                    chooseGallery();
                }
            }
        });
        // handler for text view date
        dateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // The picker always opens on today's date, not on the date already shown.
                DatePickerDialog dpd = DatePickerDialog.newInstance(UploadedNewsEditActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.show(getSupportFragmentManager(), "Datepickerdialog");
            }
        });

        // handler for the button to upload news to wall
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if user is loggedin
                if (preferences.isLogged()) {
                    // check for internet connection
                    if (network.isNetworkAvailable()) {
                        // check if title is entered
                        if (titleEdit.getText().toString().trim().equals("")) {
                            Toast.makeText(UploadedNewsEditActivity.this, getResources().getString(R.string.enter_news_title), Toast.LENGTH_SHORT).show();
                        }
                        // check if category is selected
                        else if (categoryIdsSelected.equals("")) {
                            Toast.makeText(UploadedNewsEditActivity.this, getResources().getString(R.string.select_1_cat), Toast.LENGTH_SHORT).show();
                        }
                        // check if date is selected
                        else if (dateText.getText().toString().trim().equals("")) {
                            Toast.makeText(UploadedNewsEditActivity.this, getResources().getString(R.string.enter_date), Toast.LENGTH_SHORT).show();
                        }
                        // check for url if selected type is video
                        else if (typeSpinner.getSelectedItemPosition() == 1 && videoUrlEdit.getText().toString().trim().equals("")) {
                            Toast.makeText(UploadedNewsEditActivity.this, getResources().getString(R.string.enter_url), Toast.LENGTH_SHORT).show();
                        }
                        // all inputs are available, proceed to upload
                        else {
                            try {
                                // Exceptions from submit are caught so a failure while building
                                // the request does not end the activity.
                                submit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        Toast.makeText(UploadedNewsEditActivity.this, getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    network.clickLogin();
                }
            }
        });

        // handler for category selection using multi-select spinner
        categorySpinner.setListener(new MultiSelectSpinner.OnSelectionChangedListener() {
            // store the selected category ids to use them in the uploading task
            @Override
            public void onItemsSelected(List<Integer> indices) {
                if (indices.size() > 0) {
                    // The ids are joined with commas and no leading comma: indices [0, 2] over ids
                    // [4, 9, 12] give "4,12". An empty selection clears the value, which blocks
                    // submit.
                    categoryIdsSelected = categoryIds.get(indices.get(0));
                    for (int i = 1; i < indices.size(); i++)
                        categoryIdsSelected += "," + categoryIds.get(indices.get(i));
                } else {
                    categoryIdsSelected = "";
                }
            }

            @Override
            public void onNamesChanged(List<String> items) {

            }
        });
        // setting onitemselected method handler for news type selection, to change news type based on selection
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // set news type to image when image type is selected
                if (position == 0) {
                    newsType = "image";
                    videoUrlLayout.setVisibility(View.GONE);
                    galleryCard.setVisibility(View.VISIBLE);
                }
                // set news type to video when video type is selected
                else if (position == 1) {
                    newsType = "video";
                    videoUrlLayout.setVisibility(View.VISIBLE);
                    galleryCard.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:// handler for toolbar up button
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
