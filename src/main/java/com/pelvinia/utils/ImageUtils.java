package com.pelvinia.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.pelvinia.R;

import java.io.File;

/**
 * Lets the user take a picture or pick one from the gallery for a fragment, turns the returned
 * URI into a file path and shows the picture. Results reach the fragment's onActivityResult with
 * request 100 (camera, the file is at getFileURI()), 10 (gallery) or 20 (documents picker).
 */
public class ImageUtils {

    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_GALLERY = 10;
    public static final int REQUEST_DOCUMENT = 20;

    private Fragment mFragment;
    private Uri mFileUri;
    private int mSize;

    public ImageUtils(Context context, Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Asks "Camera" or "Gallery" and starts that activity from the fragment. The size is the
     * shown picture's size in pixels, used when the view has not been measured yet.
     */
    public void getRoundedImage(final Context context, boolean isCrop, boolean isSquare, int size) {
        mSize = size;
        new AlertDialog.Builder(context)
                .setItems(new CharSequence[]{context.getString(R.string.photo_from_camera),
                        context.getString(R.string.photo_from_gallery)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera(context);
                        } else {
                            openGallery();
                        }
                    }
                })
                .show();
    }

    private void openCamera(Context context) {
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "profile_" + System.currentTimeMillis() + ".jpg");
        mFileUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mFragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent intent;
        int requestCode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            requestCode = REQUEST_DOCUMENT;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            requestCode = REQUEST_GALLERY;
        }
        intent.setType("image/*");
        mFragment.startActivityForResult(intent, requestCode);
    }

    public Uri getFileURI() {
        return mFileUri;
    }

    /**
     * A file URI's path, or the media store's file path of a content URI; null otherwise.
     */
    public String getPath(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Like getPath(Uri, Context), and also reads the documents picker's URIs of local storage and
     * of the media store.
     */
    public String getPath(Context context, Uri uri) {
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                return getDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
            }
            return null;
        }
        return getPath(uri, context);
    }

    private String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Decodes the picture at path, scaled down by powers of two to about the view's size, and
     * shows it in the view.
     */
    public void previewCapturedImage(ImageView imageView, Context context, String path, String photoFrom) {
        int target = imageView.getWidth() > 0 ? imageView.getWidth() : mSize;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (target > 0) {
            while (options.outWidth / (sampleSize * 2) >= target && options.outHeight / (sampleSize * 2) >= target) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
