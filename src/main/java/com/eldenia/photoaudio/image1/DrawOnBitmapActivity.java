/*
 * Lets the user draw over a picture and save the result as a JPEG through the MediaStore. An image
 * URI comes either from the "FileName" extra or from a gallery pick returned to onActivityResult.
 * openImage decodes it into bmp, makes a blank bitmap of the same size and hands both to the
 * DrawableImageView. The colour and width popups write the static _lineColor and _lineWidth, which
 * updateColorButton and updateWidthButton push into the toolbar previews and the drawing view.
 * Saving compresses alteredBitmap to _fileUri and then closes the activity.
 */
package com.eldenia.photoaudio.image1;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eldenia.photoaudio.R;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class DrawOnBitmapActivity extends JavadActivity implements View.OnClickListener {

    public DrawableImageView choosenImageView;
    public Button choosePicture;
    public Button savePicture;

    /**
     * Static, so the last colour and width chosen carry over to later instances of this activity;
     * they start as width 10 and green.
     */
    public static int _lineWidth = 10;
    public static int _lineColor = Color.GREEN;

    /**
     * bmp is the decoded original. alteredBitmap is a blank bitmap of the same size and config,
     * and it is the bitmap written out on save.
     */
    public Bitmap bmp;
    /**
     * URI of the opened image; reset reopens it and save writes to it.
     */
    public Uri _fileUri;
    public Bitmap alteredBitmap;

    public ColorsPopup popup_color;
    public WidthPopup popup_width;


    //Rotate Image
    public int getCameraPhotoOrientation(Context context, Uri imageUri){
        // Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
        // ROTATE_270 gives 270. Normal, flipped and transposed values, and a missing tag, all give
        // 0.
        int rotate = 0;
        try {
            // The URI's path is used as a file path; if no readable file is there, ExifInterface
            // throws and the catch leaves rotate at 0.
            File imageFile = new File(imageUri.getPath());

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }
    //END OF Rotate Image

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data ) {
        super.onActivityResult(requestCode, resultCode, data) ;
        Uri imageFileUri;

        // Every request code is handled alike. Only RESULT_OK continues, with data.getData()
        // carrying the picked image's URI, and a failed open is only logged.
        if( resultCode == RESULT_OK ) {
            imageFileUri = data.getData() ;
            try {
                openImage(imageFileUri);
            }
            catch( Exception e ) {
                Log.v ("ERROR",e.toString());
            }
        }
    }

    @Override
    public void onClick(View view ) {
        if( view == choosePicture) {

            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // Request code 0 is not checked on return; onActivityResult opens whatever image comes
            // back.
            startActivityForResult(intent, 0);
        }
        else if( view == savePicture) {
            // alteredBitmap is set only once openImage has decoded an image, so save does nothing
            // before that.
            if (alteredBitmap != null) {
                // Saves chooseImageView
                ContentValues values = new ContentValues(3);
                // Only DISPLAY_NAME is put; the 3 passed above is just an initial capacity.
                values.put(MediaStore.Images.Media.DISPLAY_NAME,
                        "Draw On Me");

                // openImage stores each opened URI in _fileUri, so the insert runs only while that
                // is still null. Otherwise the JPEG is written over the opened image's URI.
                if(_fileUri == null) {
                    _fileUri = getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                try {
                    OutputStream outstream = getContentResolver().
                            openOutputStream(_fileUri);
                    // Only alteredBitmap is compressed, at quality 90; bmp is never written.
                    alteredBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outstream);
                    Toast.makeText(this, "Saved!", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Log.v("EXCEPTION", ex.getMessage());
                    Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs after the try/catch, so the activity closes whether or not the write
                // succeeded.
                closeActivity();
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.activity_draw_on_bitmap);

        choosenImageView = (DrawableImageView) findViewById(R.id.ChoosenImageView);
        choosePicture = (Button) findViewById( R.id.ChoosePictureButton);
        savePicture = (Button) findViewById(R.id.SavePictureButton);
        savePicture.setOnClickListener(this);
        choosePicture.setOnClickListener(this);

        // The extra holds a Parcelable Uri. It is stored before openImage so reset and save can
        // use it even if the open fails.
        if (getIntent().hasExtra("FileName") ) {
            _fileUri = getIntent().getParcelableExtra("FileName");
            openImage(_fileUri);
        }

        final View colorButton = findViewById(R.id.colorButton);
        if (colorButton != null ) {
            colorButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    // Despite the names, the point's x is the button's left edge and y its bottom
                    // edge in its parent's coordinates; showColorsPopup adds 30 pixels to each.
                    int colorsWidth = colorButton.getBottom();
                    int colorsHeight = colorButton.getLeft();

                    Point pt = new Point(colorsHeight, colorsWidth);
                    showColorsPopup(colorButton, (Activity) DrawOnBitmapActivity.this, pt);
                }
            });
        }
        // Pushes the static colour, which may be left over from an earlier instance, into the
        // toolbar swatch and the drawing view before any pick.
        updateColorButton();

        final View widthButton = findViewById(R.id.widthButton);
        if (widthButton != null ) {
            widthButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    int widthsWidth = widthButton.getBottom();
                    int widthsHeight = widthButton.getLeft();

                    Point pt = new Point(widthsHeight, widthsWidth);
                    showWidthPopup(widthButton, (Activity) DrawOnBitmapActivity.this, pt);
                }
            });
        }
        // Does the same for the width preview, which takes the colour as well.
        updateWidthButton();

        Button resetButton = (Button) findViewById(R.id.ResetPictureButton);
        if (resetButton != null ) {

            resetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Reopens the current image, which gives the drawing view a fresh blank bitmap
                    // over the original.
                    openImage(_fileUri);
                }
            });
        }
    }

    public void openImage(Uri imageUri ) {
        getCameraPhotoOrientation(DrawOnBitmapActivity.this, imageUri);

        InputStream imageStream;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only reads the dimensions into options and returns null, so bmp is
            // null after it.
            options.inJustDecodeBounds = true;
            imageStream = getContentResolver().
                    openInputStream(imageUri);

            bmp = BitmapFactory.
                    decodeStream(imageStream, null, options);

            options.inJustDecodeBounds = false;

            // A new stream is opened because the first pass consumed the old one. No inSampleSize
            // is set, so this pass decodes at full size.
            imageStream = getContentResolver().openInputStream(imageUri);
            options.inJustDecodeBounds = false;

            bmp = BitmapFactory.
                    decodeStream(imageStream, null, options);

            // Same width, height and config as the original: a 4000×3000 photo gives a blank
            // 4000×3000 bitmap. If decoding returned null, getWidth throws, the catch logs it and
            // _fileUri keeps its old value.
            alteredBitmap = Bitmap.createBitmap(bmp.getWidth(),
                    bmp.getHeight(), bmp.getConfig());
            choosenImageView.setNewImage(alteredBitmap, bmp);
            _fileUri = imageUri;
        } catch (Exception e) {
            Log.v("ERROR", e.toString());
        }

    }

    public final void showColorsPopup(View v, Activity c, Point p) {
        //find the screen Res for density (PX) conversion
        Resources r = getResources();

        //set the pop up windows scale in PX
        int widthTablet = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, r.getDisplayMetrics());
        // With the line above, this converts 300×175 dp to pixels by display density, e.g. 600×350
        // px at density 2.0.
        int heightTablet = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, r.getDisplayMetrics());
        int width;
        int height;

        width = widthTablet;
        height = heightTablet;
        LinearLayout calcKeys = (LinearLayout)c.findViewById(R.id.calckeys);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.edit_image_colors, calcKeys);

        popup_color = new ColorsPopup(c);
        popup_color.setContentView(layout);
        popup_color.setWidth(width);
        popup_color.setHeight(height);
        // Focusable lets the popup take input focus while it is shown.
        popup_color.setFocusable(true);

        int OFFSET_X = 30;
        int OFFSET_Y = 30;

        //show the popup at the given point with some offset
        popup_color.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        // A tap toggles the swatch's ring, stores its colour in the static _lineColor and
        // refreshes both toolbar previews, since the width preview also uses the colour. Then it
        // closes the popup.
        View.OnClickListener colorClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorView colorView = (ColorView) v;
                colorView.setSelected(!colorView.isSelected());
                _lineColor = colorView.getColor();
                updateColorButton();
                updateWidthButton();
                popup_color.dismiss();
            }
        };
        // Colours are set in code, overriding any pick_color2 value from the layout XML, so each
        // swatch shows its named colour.
        ColorView _redButton = layout.findViewById(R.id.redButton);
        _redButton.setColor(Color.RED);
        ColorView _blueButton = layout.findViewById(R.id.blueButton);
        _blueButton.setColor(Color.BLUE);
        ColorView _greenButton = layout.findViewById(R.id.greenButton);
        _greenButton.setColor(Color.GREEN);
        ColorView _magentaButton = layout.findViewById(R.id.magentaButton);
        _magentaButton.setColor(Color.MAGENTA);
        ColorView _cyanButton = layout.findViewById(R.id.cyanButton);
        _cyanButton.setColor(Color.CYAN);
        ColorView _yellowButton = layout.findViewById(R.id.yellowButton);
        _yellowButton.setColor(Color.YELLOW);
        ColorView _whiteButton = layout.findViewById(R.id.whiteButton);
        _whiteButton.setColor(Color.WHITE);
        ColorView _blackButton = layout.findViewById(R.id.blackButton);
        _blackButton.setColor(Color.BLACK);

        layout.findViewById(R.id.redButton).setOnClickListener(colorClickHandler);
        layout.findViewById(R.id.blueButton).setOnClickListener(colorClickHandler);
        layout.findViewById(R.id.greenButton).setOnClickListener(colorClickHandler);
        layout.findViewById(R.id.magentaButton).setOnClickListener(colorClickHandler);
        layout.findViewById(R.id.cyanButton).setOnClickListener(colorClickHandler);
        layout.findViewById(R.id.yellowButton).setOnClickListener(colorClickHandler);
        layout.findViewById(R.id.whiteButton).setOnClickListener(colorClickHandler);
        layout.findViewById(R.id.blackButton).setOnClickListener(colorClickHandler);

        ColorView currentColorView = (ColorView) findViewById(R.id.colorButton);
        // Color constants are compile-time ints, so the switch can match the current toolbar
        // colour; a colour outside these eight leaves no swatch marked.
        switch (currentColorView.getColor()) {
            case Color.BLACK:
                ColorView blackButton = (ColorView) layout.findViewById(R.id.blackButton);
                blackButton.setSelected(true);
                break;
            case Color.RED:
                ColorView redButton = (ColorView) layout.findViewById(R.id.redButton);
                redButton.setSelected(true);
                break;
            case Color.BLUE:
                ColorView blueButton = (ColorView) layout.findViewById(R.id.blueButton);
                blueButton.setSelected(true);
                break;
            case Color.GREEN:
                ColorView greenButton = (ColorView) layout.findViewById(R.id.greenButton);
                greenButton.setSelected(true);
                break;
            case Color.MAGENTA:
                ColorView magentaButton = (ColorView) layout.findViewById(R.id.magentaButton);
                magentaButton.setSelected(true);
                break;
            case Color.CYAN:
                ColorView cyanButton = (ColorView) layout.findViewById(R.id.cyanButton);
                cyanButton.setSelected(true);
                break;
            case Color.YELLOW:
                ColorView yellowButton = (ColorView) layout.findViewById(R.id.yellowButton);
                yellowButton.setSelected(true);
                break;
            case Color.WHITE:
                ColorView whiteButton = (ColorView) layout.findViewById(R.id.whiteButton);
                whiteButton.setSelected(true);
                break;
        }
    }

    public final void showWidthPopup(View v, Activity c, Point p) {
        //find the screen Res for density (PX) conversion
        Resources r = getResources();

        //set the pop up windows scale in PX
        int widthTablet = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, r.getDisplayMetrics());
        int heightTablet = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 175, r.getDisplayMetrics());
        int width;
        int height;

        width = widthTablet;
        height = heightTablet;
        LinearLayout calcKeys = (LinearLayout)c.findViewById(R.id.calckeys);
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.edit_image_widths, calcKeys);

        popup_width = new WidthPopup(c);
        popup_width.setContentView(layout);
        popup_width.setWidth(width);
        popup_width.setHeight(height);
        popup_width.setFocusable(true);

        int OFFSET_X = 30;
        int OFFSET_Y = 30;

        //show the popup at the given point with some offset
        popup_width.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + OFFSET_X, p.y + OFFSET_Y);

        // A tap stores the view's width in the static _lineWidth, refreshes the toolbar preview
        // and drawing view, and closes the popup; the colour stays unchanged.
        View.OnClickListener widthClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WidthView widthView = (WidthView) v;
                widthView.setSelected(!widthView.isSelected());
                _lineWidth = widthView.getLineWidth();
                updateWidthButton();
                popup_width.dismiss();
            }
        };
        WidthView width1Button = layout.findViewById(R.id.width1Button);
        // Each choice previews in the current line colour, with the fixed widths 1, 10, 50 and
        // 100.
        width1Button.setLineColor(_lineColor);
        width1Button.setLineWidth(1);
        width1Button.setOnClickListener(widthClickHandler);

        WidthView width10Button = layout.findViewById(R.id.width10Button);
        width10Button.setLineColor(_lineColor);
        width10Button.setLineWidth(10);
        width10Button.setOnClickListener(widthClickHandler);

        WidthView width50Button = layout.findViewById(R.id.width50Button);
        width50Button.setLineColor(_lineColor);
        width50Button.setLineWidth(50);
        width50Button.setOnClickListener(widthClickHandler);

        WidthView width100Button = layout.findViewById(R.id.width100Button);
        width100Button.setLineColor(_lineColor);
        width100Button.setLineWidth(100);
        width100Button.setOnClickListener(widthClickHandler);

        WidthView currentLineWidthView = (WidthView) findViewById(R.id.widthButton);
        // Marks the choice that matches the current width; any other width leaves none marked.
        switch (currentLineWidthView.getLineWidth()) {
            case 1:
                WidthView width1Button2 = (WidthView) layout.findViewById(R.id.width1Button);
                width1Button2.setSelected(true);
                break;
            case 10:
                WidthView width10Button2 = (WidthView) layout.findViewById(R.id.width10Button);
                width10Button2.setSelected(true);
                break;
            case 50:
                WidthView width50Button2 = (WidthView) layout.findViewById(R.id.width50Button);
                width50Button2.setSelected(true);
                break;
            case 100:
                WidthView width100Button2 = (WidthView) layout.findViewById(R.id.width100Button);
                width100Button2.setSelected(true);
                break;
        }
    }

    public void updateColorButton() {
        // Each target is null-checked, so nothing fails if the layout lacks the toolbar view or
        // the drawing view is not set yet.
        ColorView cv = (ColorView) findViewById(R.id.colorButton);
        if (cv != null) {
            cv.setColor(_lineColor);
        }
        if (choosenImageView != null) {
            choosenImageView.setLineColor(_lineColor);
        }
    }

    public void updateWidthButton() {
        // The width preview gets the colour too, which is why a colour pick also calls this
        // method.
        WidthView wv = (WidthView) findViewById(R.id.widthButton);
        if (wv != null) {
            wv.setLineColor(_lineColor);
            wv.setLineWidth(_lineWidth);
        }
        if (choosenImageView != null) {
            choosenImageView.setLineWidth(_lineWidth);
        }
    }

}
