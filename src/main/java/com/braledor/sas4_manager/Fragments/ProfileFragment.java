/*
 * Shows the manager's balance, reward points and name from MainActivity.AUTH_MODEL, and keeps the
 * profile picture in step with the "image" child of a Realtime Database node. That node sits under
 * managers, then the package name with its dots turned to underscores, then the username. Tapping
 * the picture opens an image cropper, and a cropped result is previewed and makes the upload
 * button visible. The upload button sends the file to Firebase Storage, stores its download URL in
 * downloadUrl and hands off to put_data, which writes that URL to the node. The value listener set
 * in getUserData then reloads the picture, and onDestroyView removes that listener.
 */
package com.braledor.sas4_manager.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.braledor.sas4_manager.Activities.LoginActivity;
import com.braledor.sas4_manager.Activities.MainActivity;
import com.braledor.sas4_manager.NetworkService.ApiUtils;
import com.braledor.sas4_manager.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.UUID;

public class ProfileFragment extends Fragment {

    View view;
    CircleImageView img_profile;
    TextView txt_balance, txt_reward_points, txt_manager_name;

    /**
     * Uri of the last cropped image; while it is set, the upload button uploads instead of going
     * straight to put_data.
     */
    private Uri filePath;
    ProgressDialog progressDialog;
    FirebaseStorage storage;
    StorageReference storageReference;

    FirebaseDatabase database;
    DatabaseReference myRef;
    ValueEventListener userListener;
    /**
     * Download URL of the last finished upload; put_data writes it only when it is non-null, so
     * before any upload put_data writes nothing.
     */
    Uri downloadUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_profile, container, false);
        txt_balance=view.findViewById(R.id.txt_balance);
        txt_reward_points=view.findViewById(R.id.txt_reward_points);
        txt_manager_name=view.findViewById(R.id.txt_manager_name);
        img_profile=view.findViewById(R.id.img_profile);
        // Root of the default Firebase Storage bucket; uploadImage puts each file under images/
        // below it.
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        
        img_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectImage();
            }
        });

        view.findViewById(R.id.btn_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a cropped image waiting, the button uploads it and put_data runs once the
                // URL arrives; otherwise put_data runs at once, which hides the button and
                // rewrites the URL of an earlier upload if there was one.
                if (filePath != null) {
                    uploadImage();
                }else {
                    put_data();
                }
            }
        });

        // An empty balance string shows as 0, so a balance of "" reads "0" followed by a space and
        // ApiUtils.BASE_BOUND.
        if (TextUtils.isEmpty(MainActivity.AUTH_MODEL.getClient().getBalance())){
            txt_balance.setText("0"+" "+ApiUtils.BASE_BOUND);
        }else {
            txt_balance.setText(MainActivity.AUTH_MODEL.getClient().getBalance()+" "+ApiUtils.BASE_BOUND);
        }

        txt_reward_points.setText(String.valueOf(MainActivity.AUTH_MODEL.getClient().getRewardPoints()));
        txt_manager_name.setText(MainActivity.AUTH_MODEL.getClient().getFirstname()+" "+MainActivity.AUTH_MODEL.getClient().getLastname());


        // Logout clears every key in the private "data" preferences, opens LoginActivity and
        // finishes the host activity.
        view.findViewById(R.id.btn_logout).setOnClickListener(v->{
            SharedPreferences sharedPreferences=getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPreferences.edit();
            editor.clear();
            editor.apply();
            getActivity().startActivity(new Intent(view.getContext(), LoginActivity.class));
            getActivity().finish();
        });

        getUserData();

        return view;
    }


    private void getUserData() {
        database = FirebaseDatabase.getInstance();
        // Dots are replaced because Realtime Database keys may not contain '.', so a package a.b.c
        // becomes the key a_b_c; put_data builds the same path, so this listener sees what it
        // writes.
        myRef = database.getReference("managers").child(ApiUtils.RECIVER_PACKAGE.replace(".","_")).child(ApiUtils.USERNAME);
        // A value listener fires now and again on every change until onDestroyView removes it, so
        // a link written by put_data reloads the picture here.
        userListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only the child keyed "image" is used; other children are ignored, and a node
                // without that child leaves the current picture as it is.
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    if (snapshot.getKey().equals("image")) {
                        // The literal string "null" shows the bundled profile drawable; any other
                        // value is handed to Glide as the image source.
                        if (snapshot.getValue().equals("null")){
                            img_profile.setImageDrawable(getResources().getDrawable(R.drawable.profile));
                        }else {
                            Glide.with(view.getContext()).load(snapshot.getValue()).into(img_profile);
                        }
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(view.getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // myRef and userListener are set in getUserData, which onCreateView always calls, so both
        // exist here; removing the listener stops updates to a view that is gone.
        myRef.removeEventListener(userListener);
    }

    /**
     * Opens the cropper with guidelines on, started from the host activity; results carrying
     * CropImage's request code are handled in onActivityResult.
     */
    private void SelectImage() {
        CropImage.activity()  .setGuidelines(CropImageView.Guidelines.ON).start(getActivity());
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("errrrr", "Got Image" + requestCode);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A successful crop stores the result Uri in filePath, decodes it for an immediate
            // preview and reveals the upload button; a crop error is only logged.
            if (resultCode == Activity.RESULT_OK) {
                filePath = result.getUri();
                Bitmap bitmap = null;
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                    img_profile.setImageBitmap(bitmap);
                    view.findViewById(R.id.btn_upload).setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Log.d("errrrr", result.getError().getMessage());
            }
        }
    }

    private void uploadImage() {

        if (filePath != null) {
            progressDialog = new ProgressDialog(view.getContext());
            progressDialog.setTitle("Uploading...");
            progressDialog.show();

            // A random UUID name gives each upload its own path under images/, so a new upload
            // does not replace an earlier file.
            StorageReference ref = storageReference.child("images/" + UUID.randomUUID().toString());
            ref.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss();
                            Toast.makeText(view.getContext(), "Image Uploaded!!", Toast.LENGTH_SHORT).show();
                            // The download URL is fetched in a second request after the upload
                            // finishes, and put_data runs only once it arrives, so it sees the new
                            // downloadUrl.
                            taskSnapshot.getStorage().getDownloadUrl().addOnSuccessListener((d) ->
                            {
                                downloadUrl = d;
                                put_data();
                            });


                        }
                    })

                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(view.getContext(), "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(
                            new OnProgressListener<UploadTask.TaskSnapshot>() {

                                @Override
                                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                                    // Percent done is bytes sent over total bytes, cut to a whole
                                    // number for display: 512 of 2048 bytes gives 25.0, shown as
                                    // "Uploaded 25%".
                                    double progress = (100.0
                                            * taskSnapshot.getBytesTransferred()
                                            / taskSnapshot.getTotalByteCount());
                                    progressDialog.setMessage(
                                            "Uploaded "
                                                    + (int) progress + "%");
                                }
                            });
        }
    }

    /**
     * Writes the link under the node getUserData listens to, so that listener reloads the picture,
     * and hides the upload button whether or not anything was written.
     */
    private void put_data() {
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference rootRef = database.getReference("managers").child(ApiUtils.RECIVER_PACKAGE.replace(".","_")).child(ApiUtils.USERNAME);
        if (downloadUrl != null) {
            rootRef
                    .child("image").setValue(downloadUrl.toString());
        }
        view.findViewById(R.id.btn_upload).setVisibility(View.GONE);

    }

}
