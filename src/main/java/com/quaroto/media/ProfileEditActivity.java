/*
 * Lets the user edit name, email, phone, password and profile picture and send them to the server.
 * onCreate finds the views, hides the password fields and locks the email for facebook and google
 * logins, and fills the fields from session. Tapping the picture opens a system image chooser
 * whose reply is kept in imageUri, and the update button runs validateInputs and then
 * submitProfile. A successful save writes the values into session, sets AppConfig.profileUpdated
 * for the profile screen and posts a profile event on the global bus.
 */
package com.quaroto.media;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import app.callbacks.BooleanFlagCallback;

import app.core.models.BusEvent;
import app.tasks.EditProfileTask;

import com.quaroto.utils.AppConfig;
import com.quaroto.utils.AppPreferences;
import com.quaroto.utils.NetworkHelper;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;

import app.core.GlobalBus;

public class ProfileEditActivity extends AppCompatActivity {

    AppPreferences session;
    Toolbar toolbar;

    LinearLayout passwordLayout,confirmPasswordLayout;
    EditText nameEdit, emailEdit, phoneEdit,passwordEdit,confirmPasswordEdit;
    RoundedImageView profileImage;

    ProgressDialog progressDialog;

    NetworkHelper helper;

    /**
     * Request code passed to the chooser and checked in onActivityResult.
     */
    int imageRequestCode = 1;
    /**
     * Null until an image is picked; submitProfile sends a file only when it is set.
     */
    Uri imageUri;

    /**
     * Runs only after the server accepted the edit, copying the submitted fields into session. A
     * non-empty new password switches remember-me off.
     */
    private void saveProfileLocally(){
        session.setName(nameEdit.getText().toString());
        session.setEmail(emailEdit.getText().toString());
        session.setMobile(phoneEdit.getText().toString());
        if(!passwordEdit.getText().toString().equals("")){
            session.setRememberMe(false);
        }
    }

    /**
     * Checks in order and stops at the first failure, marking and focusing that field. Name and
     * email must be non-blank after trimming, the password may not end with a space, and the
     * confirmation must match it exactly. Earlier errors on name, email and confirmation are
     * cleared first so fixed fields lose their marks.
     */
    private Boolean validateInputs(){

        nameEdit.setError(null);
        emailEdit.setError(null);
        confirmPasswordEdit.setError(null);

        if(nameEdit.getText().toString().trim().isEmpty()){
            nameEdit.setError(getString(R.string.cannot_empty));
            nameEdit.requestFocus();
            return false;
        }
        if(emailEdit.getText().toString().trim().isEmpty()){
            emailEdit.setError(getString(R.string.email_empty));
            emailEdit.requestFocus();
            return false;
        }
        if(passwordEdit.getText().toString().endsWith(" ")){
            passwordEdit.setError(getString(R.string.pass_end_space));
            passwordEdit.requestFocus();
            return false;
        }
        // Comparison is on the text as typed, so two empty fields pass.
        if(!passwordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())){
            confirmPasswordEdit.setError(getString(R.string.pass_nomatch));
            confirmPasswordEdit.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Sends the fields as typed, the password (empty when left blank) and an optional picture file
     * resolved from imageUri through helper. Status "1" stores a non-empty returned picture URL
     * and then the local fields; any other status shows the server message as an error on the
     * email field. The message is toasted in both cases.
     */
    private void submitProfile(){

        if(helper.isNetworkAvailable()){

            File image = null;
            if(imageUri != null){
                image = new File(helper.getPathFromUri(imageUri));
            }
            EditProfileTask task = new EditProfileTask(new BooleanFlagCallback() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onResult(String result, String status, String msg, String name, String mail, String phone, String dp,boolean reporter) {
                    progressDialog.dismiss();
                    if(result.equals("1")){
                        if(status.equals("1")){
                            if(!dp.equals("")){
                                session.setDisplayPicture(dp);
                            }
                            saveProfileLocally();
                            AppConfig.profileUpdated = true;
                            GlobalBus.getBus().post(new BusEvent(getString(R.string.profile),null,0));
                        }
                        else{
                            emailEdit.setError(msg);
                            emailEdit.requestFocus();
                        }
                        Toast.makeText(ProfileEditActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(ProfileEditActivity.this,getString(R.string.err_server_no_conn),Toast.LENGTH_SHORT).show();
                    }
                }
            }, helper.buildRequest("edit_profile", 0, "", "", "", "", "", "", emailEdit.getText().toString(),passwordEdit.getText().toString(),nameEdit.getText().toString(), phoneEdit.getText().toString(), session.getUid(),"", image, null));
            task.execute();
        }
        else{
            Toast.makeText(ProfileEditActivity.this,getString(R.string.err_internet_not_conn),Toast.LENGTH_SHORT).show();
        }
    }

    private void pickImage(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), imageRequestCode);
    }

    private void populateFields(){
        nameEdit.setText(session.getName());
        phoneEdit.setText(session.getMobile());
        emailEdit.setText(session.getEmail());
        if(!session.getDisplayPicture().equals("")){
            RequestCreator requestCreator = Picasso.get().load(session.getDisplayPicture());
            requestCreator.placeholder(R.drawable.placeholder_prof);
            requestCreator.into(profileImage);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = ViewPumpContextWrapper.wrap(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful reply to this request that carries a URI is kept; a cancelled pick
        // leaves the previous imageUri and picture.
        if (requestCode == imageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imageUri = data.getData();
            profileImage.setImageURI(imageUri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_edit);

        session = new AppPreferences(this);
        helper = new NetworkHelper(this);

        toolbar = findViewById(R.id.toolbar_proedit);
        toolbar.setTitle(getResources().getString(R.string.profile_edit));
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        // Unlike the profile screen's dialog, this one stays cancelable.
        progressDialog.setMessage(getResources().getString(R.string.loading));

        passwordLayout = findViewById(R.id.ll_pass);
        confirmPasswordLayout = findViewById(R.id.ll_cpass);
        AppCompatButton updateBtn = findViewById(R.id.button_prof_update);
        profileImage = findViewById(R.id.iv_pro_edit);
        nameEdit = findViewById(R.id.et_profedit_name);
        emailEdit = findViewById(R.id.et_profedit_email);
        phoneEdit = findViewById(R.id.et_profedit_phone);
        passwordEdit = findViewById(R.id.et_profedit_password);
        confirmPasswordEdit = findViewById(R.id.et_profedit_cpassword);

        // For facebook and google login types the password fields are hidden and the email cannot
        // be edited.
        if(session.getLoginType().equals("facebook") || session.getLoginType().equals("google")){
            passwordLayout.setVisibility(View.GONE);
            confirmPasswordLayout.setVisibility(View.GONE);
            emailEdit.setEnabled(false);
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission only a toast is shown and no chooser opens.
                if(helper.checkPermission()){
                    pickImage();
                }
                else{
                    Toast.makeText(ProfileEditActivity.this,getString(R.string.cannot_use_save_permission),Toast.LENGTH_SHORT).show();
                }
            }
        });


        updateBtn.setBackground(helper.getRoundDrawable(getResources().getColor(R.color.colorPrimary)));
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateInputs()){
                    submitProfile();
                }
            }
        });

        // Fields are filled after every view is found; the picture loads only when a URL is
        // stored.
        populateFields();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home acts as back.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }


}
