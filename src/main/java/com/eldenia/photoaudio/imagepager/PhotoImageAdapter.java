/*
 * Lists a point's photos and audio recordings as grid cells and wires up viewing, playing,
 * deleting, editing, photographing and recording. loadMediaList scans the photo and audio folders
 * for files prefixed with the point name plus an underscore, builds MediaItem entries with preview
 * bitmaps, then appends a take-photo and a record-audio entry. getView builds a cell per entry by
 * its kind, as a square tile in smallMode or as an inflated row with buttons. Delete reloads the
 * list itself, while edit and record start activities with request code 3. Playback shares one
 * MediaPlayer and one active play button across all cells.
 */
package com.eldenia.photoaudio.imagepager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.eldenia.photoaudio.R;
import com.eldenia.photoaudio.audio.AudioRecordingActivity;
import com.eldenia.photoaudio.image1.DrawOnBitmapActivity;
import com.eldenia.photoaudio.photo.TakePhoto;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registers itself as the completion listener of its player, so finished playback resets the
 * shared play state.
 */
public class PhotoImageAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener
{
	public JavadActivity context;
	/**
	 * Holds MediaItem entries in display order: images, then audio, then the take-photo and
	 * record-audio entries; null until loadMediaList runs, which makes getCount return 0.
	 */
	public ArrayList images;
	public String pointName;
	/**
	 * One flag for the whole adapter, not per image, so a fit-to-screen toggle on one image
	 * changes what the next click on any other image does; getView in smallMode resets it to
	 * false.
	 */
	public boolean isImageFitToScreen;
	public File _photoFile;
	/**
	 * Selects square tiles with 30-pixel previews and the small camera icon, instead of inflated
	 * rows with 200-pixel previews and buttons.
	 */
	public boolean smallMode;
	/**
	 * One player for all cells, created lazily by playFile and released and nulled on completion
	 * or when the active play button stops it.
	 */
	public MediaPlayer mediaPlayer;
	/**
	 * The play button whose sound is running, or null; while it is set, other play buttons are
	 * ignored.
	 */
	public ImageButton plaingButton;
	/**
	 * Set by deleteFile because the confirm listener reads the item from here.
	 */
	public MediaItem _mi;

	/**
	 * Leaves pointName and images unset and does not load the list, so the adapter shows no cells
	 * until loadMediaList is called.
	 */
	public PhotoImageAdapter(JavadActivity c)
	{
		context = c;
	}

	public PhotoImageAdapter(JavadActivity c, String pointName)
	{
		context = c;
		this.pointName = pointName;
		this.smallMode = false;
		loadMediaList();
	}

	public PhotoImageAdapter(JavadActivity c, String pointName, boolean smallMode)
	{
		context = c;
		this.pointName = pointName;
		this.smallMode = smallMode;
		loadMediaList();
	}

	/**
	 * we will calculate the inSampleSize first for reducing the cost of memory.
	 * First get the relative options for how to decode the file, return the bounds without memory necessary. After inSampleSize, set inJustDecodeBounds to false for decoding the file finally.
	 * Because we must make sure the inSampleSize size is less than the memory we use, the final bitmap is a litter bigger than what we need.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Get only bounds
		options.inJustDecodeBounds = true;
		FileFunctions.decodeBitmapFile(new File(path), options);

		// Calculate inSampleSize
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Worked example with a 4000x3000 file and 200x200 requested: height 3000 > 200 gives
		// round(15)/4 = 3, then 4000/3 = 1333 > 200 gives round(20)/4 = 5, so the file is decoded
		// with inSampleSize 5.
		int inSampleSize = 1;
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// The ratio is divided by 4, so the decoded bitmap stays roughly four times larger than
		// requested on that side.
		if (height > reqHeight)
		{
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight) / 4;

			inSampleSize = heightRatio < 1 ? 1 : heightRatio;

		}
		else
		{
			// An image no taller than requested is still shrunk by 4, so a 100x100 file with 200
			// requested decodes at about 25x25.
			inSampleSize = 4;
		}

		// The width check uses the factor already chosen and, when it applies, overwrites it
		// rather than keeping the larger of the two.
		if (width / inSampleSize > reqWidth)
		{
			final int widthRatio = Math.round((float) width / (float) reqWidth) / 4;

			// the width ratio replaces the height-based value
			inSampleSize = widthRatio < 1 ? 1 : widthRatio;
		}

		options.inSampleSize = inSampleSize;

		// Decode bitmap with the new relative options to decode with
		options.inJustDecodeBounds = false;
		// The second decode reuses the same options with the sample size set, and this time
		// returns pixels.
		return FileFunctions.decodeBitmapFile(new File(path), options);
	}

	/**
	 * Shows a confirmation dialog whose texts pass through context.__; nothing is deleted until
	 * the positive button is pressed.
	 */
	public void deleteFile(final MediaItem mi)
	{
		this._mi = mi;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(this.context.__(mi.isImage ? "Delete image" : "Delete audio"));
		builder.setMessage(this.context.__("Do you want to delete file ") + mi.filename.getName());

		builder.setPositiveButton(this.context.__("Delete"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				if (FileFunctions.deleteFile(_mi.filename))
				{
					Toast.makeText(PhotoImageAdapter.this.context, PhotoImageAdapter.this.context.__("File has removed"), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(PhotoImageAdapter.this.context, PhotoImageAdapter.this.context.__("Can't remove the file!"), Toast.LENGTH_LONG).show();
				}

				// Reload and redraw run whether or not the delete succeeded, so the grid reflects
				// the files that remain.
				PhotoImageAdapter.this.loadMediaList();
				PhotoImageAdapter.this.notifyDataSetChanged();
			}
		});

		builder.setNegativeButton(this.context.__("Close"), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// cancelled
			}
		});

		builder.show();
	}

	/**
	 * Opens the drawing screen on the file's Uri; the result returns to the hosting activity with
	 * request code 3, which ImageGridActivity handles by reloading the list.
	 */
	public void editFile(MediaItem mi)
	{
		Intent intent;

		intent = new Intent(this.context, DrawOnBitmapActivity.class);
		intent.putExtra("FileName", Uri.fromFile(mi.filename));

		this.context.startActivityForResult(intent, 3);
	}

	public int getCount()
	{
		return images == null ? 0 : images.size();
	}

	/**
	 * Cells are built straight from images in getView, so no item object or id is exposed here.
	 */
	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * convertView is not reused; every call creates a new view for the entry at position.
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView imageView;

		MediaItem mi = null;

		if (images != null)
		{
			mi = (MediaItem) images.get(position);

			// smallMode gives one square tile per entry, whose click action depends on the entry's
			// kind.
			if (this.smallMode)
			{
				imageView = new SquareImageView(context);
				imageView.setTag(mi);
				imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
						AbsListView.LayoutParams.FILL_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(mi.bitmap);

				imageView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v2)
					{
						final MediaItem mi = (MediaItem) v2.getTag();
						if (mi.isAudio)
						{
							// Audio plays at once here, without the play/stop button state the row
							// layout keeps.
							playFile(mi);
						}
						else if (mi.isImage)
						{
							// Images open a full-screen dialog that cannot be cancelled and closes
							// only through its close button.
							final Dialog nagDialog = new Dialog(PhotoImageAdapter.this.context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
							nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							nagDialog.setCancelable(false);
							nagDialog.setContentView(R.layout.dialog_full_screen_image);
							Button btnClose = (Button) nagDialog.findViewById(R.id.btnIvClose);
							ImageView ivPreview = (ImageView) nagDialog.findViewById(R.id.iv_preview_image);

							Point size = new Point();
							PhotoImageAdapter.this.context.getWindowManager().getDefaultDisplay().getSize(size);

							int screenWidth = size.x;
							int screenHeight = size.y;
							// maxWidth is the longer screen side; on a 1080x1920 screen the
							// preview is requested at 3840 pixels.
							int maxWidth = screenWidth > screenHeight ? screenWidth : screenHeight;

							// Decoded from the file again rather than reusing the 30-pixel tile
							// bitmap.
							Bitmap bmp = loadBitmapPreview(mi.filename, maxWidth * 2);

							ivPreview.setImageBitmap(bmp);

							btnClose.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View arg0)
								{
									nagDialog.dismiss();
								}
							});
							nagDialog.show();
						}
						else if (mi.isTakePhoto)
						{
							takePhotoFile(mi);

						}
						else if (mi.isRecordAudio)
						{
							recordAudioFile(mi);
						}
					}
				});
				isImageFitToScreen = false;
				return imageView;
			}
			else
			{
				// Row mode: each entry kind inflates its own layout.
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (mi.isImage)
				{
					View view = inflater.inflate(R.layout.image_item, parent, false);
					imageView = (ImageView) view.findViewById(R.id.image);
					imageView.setTag(mi);

					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageView.setImageBitmap(mi.bitmap);

					imageView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v2)
						{
							final MediaItem mi = (MediaItem) v2.getTag();
							if (mi.isAudio)
							{
								playFile(mi);
							}
							else if (mi.isImage)
							{
								ImageView imageView = (ImageView) v2;
								// Toggles between the wrapped size and filling the parent with
								// FIT_XY, using the flag shared by all images.
								if (isImageFitToScreen)
								{
									isImageFitToScreen = false;
									imageView.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
									imageView.setAdjustViewBounds(true);
								}
								else
								{
									isImageFitToScreen = true;
									imageView.setLayoutParams(new RelativeLayout.LayoutParams(
											RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
									imageView.setScaleType(ImageView.ScaleType.FIT_XY);
								}
							}
						}
					});

					TextView textFilename = (TextView) view.findViewById(R.id.textFilename);
					textFilename.setText(mi.filename.getName());

					// The delete and edit buttons carry the entry as their tag, and their
					// listeners read it back from the clicked view.
					ImageButton deleteFile = (ImageButton) view.findViewById(R.id.buttonDelete);
					deleteFile.setTag(mi);
					deleteFile.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							MediaItem mi = (MediaItem) v.getTag();
							deleteFile(mi);
						}
					});

					ImageButton editFile = (ImageButton) view.findViewById(R.id.buttonEdit);
					editFile.setTag(mi);
					editFile.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							MediaItem mi = (MediaItem) v.getTag();
							editFile(mi);
						}
					});
					return view;
				}
				else if (mi.isAudio)
				{
					View view = inflater.inflate(R.layout.sound_item, parent, false);
					TextView textFilename = (TextView) view.findViewById(R.id.textFilename);
					textFilename.setText(mi.filename.getName());

					ImageButton deleteFile = (ImageButton) view.findViewById(R.id.buttonDelete);
					deleteFile.setTag(mi);
					deleteFile.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							MediaItem mi = (MediaItem) v.getTag();
							deleteFile(mi);
						}
					});

					ImageButton playFile = (ImageButton) view.findViewById(R.id.buttonPlay);
					playFile.setTag(mi);
					playFile.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v1)
						{
							// when another button already pressed, ignore anything else
							if (plaingButton != null && v1 != plaingButton)
							{
								return;
							}

							// A second click on the playing button stops and releases the player
							// and restores the play icon, so the next click starts fresh; clicks
							// on other play buttons were already dropped above.
							if (plaingButton != null)
							{
								if (mediaPlayer != null)
								{
									mediaPlayer.stop();

									if (mediaPlayer != null)
									{
										mediaPlayer.release();
										mediaPlayer = null;
									}
								}
								plaingButton.setImageResource(R.drawable.button_play);
								plaingButton = null;
								return;
							}
							// First click: this button becomes the active one and shows the stop
							// icon until playback completes or it is clicked again.
							MediaItem mi = (MediaItem) v1.getTag();
							plaingButton = (ImageButton) v1;
							plaingButton.setImageResource(R.drawable.button_stop);
							playFile(mi);
						}
					});

					return view;
				}
				else if (mi.isTakePhoto)
				{
					// The take-photo and record-audio rows show the placeholder filename as their
					// label and a single action button.
					View view = inflater.inflate(R.layout.take_photo_item, parent, false);
					TextView textFilename = (TextView) view.findViewById(R.id.textFilename);
					textFilename.setText(mi.filename.getName());

					ImageButton action = (ImageButton) view.findViewById(R.id.buttonAction);
					action.setTag(mi);
					action.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							MediaItem mi = (MediaItem) v.getTag();
							takePhotoFile(mi);
						}
					});

					return view;
				}
				else if (mi.isRecordAudio)
				{
					View view = inflater.inflate(R.layout.record_audio_item, parent, false);
					TextView textFilename = (TextView) view.findViewById(R.id.textFilename);
					textFilename.setText(mi.filename.getName());

					ImageButton action = (ImageButton) view.findViewById(R.id.buttonAction);
					action.setTag(mi);
					action.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v)
						{
							MediaItem mi = (MediaItem) v.getTag();
							recordAudioFile(mi);
						}
					});

					return view;
				}
			}
		}
		else
			mi = null;

		// Reached when images is null or the entry has none of the four kind flags: a square tile
		// showing the entry's bitmap if there is one.
		imageView = new SquareImageView(context);

		imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));

		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		if (mi != null && mi.bitmap != null)
			imageView.setImageBitmap(mi.bitmap);
		return imageView;
	}

	/**
	 * Based on the absolute filename, load the bitmap after sampling and fixing orientation.
	 * 
	 * @return the bitmap rotated according to its EXIF orientation.
	 */
	public Bitmap loadBitmapPreview(File absoluteFile, int maxWidthAndHeight)
	{
		Bitmap bm;

		// Sampling happens before rotation, so the rotation works on the smaller bitmap.
		bm = decodeSampledBitmapFromFile(absoluteFile.getPath(), maxWidthAndHeight, maxWidthAndHeight);

		try
		{
			// If the EXIF data cannot be read, the IOException is printed and the bitmap is
			// returned unrotated.
			ExifInterface exif = new ExifInterface(absoluteFile.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			int rotationAngle = 0;
			// Only the three plain rotations are handled; mirrored or unknown orientations get no
			// rotation.
			switch (orientation)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotationAngle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotationAngle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotationAngle = 270;
					break;

				case ExifInterface.ORIENTATION_NORMAL:
				default:
					rotationAngle = 0;
					break;
			}
			if (rotationAngle > 0)
			{
				bm = rotateImage(bm, (float) rotationAngle);

			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return bm;
	}

	public void loadMediaList()
	{
		// Starts a fresh list each time, so a second call replaces the earlier entries instead of
		// adding duplicates.
		images = new ArrayList();

		Bitmap bm;
		File[] files = FileFunctions.listFiles(FileFunctions.getPhotoFolder());

		for (File f : files)
		{
			// The underscore keeps prefixes distinct: for pointName P1, P1_003.jpg matches but
			// P10_003.jpg does not.
			if (!f.getName().startsWith(pointName + "_"))
				continue;
			if (f.getName().endsWith(".jpg") || f.getName().endsWith(".jpeg"))
			{
				// Files whose preview cannot be decoded are left out of the list.
				bm = loadBitmapPreview(f, smallMode ? 30 : 200);
				if (bm != null)
				{
					MediaItem mi = new MediaItem();
					mi.filename = f;
					mi.bitmap = bm;
					mi.isImage = true;
					images.add(mi);
				}
			}
		}

		files = FileFunctions.listFiles(FileFunctions.getAudioFolder());

		for (File f : files)
		{
			if (!f.getName().startsWith(pointName + "_"))
				continue;
			if (f.getName().endsWith(".3gp"))
			{
				// Audio entries use the play icon as their bitmap, decoded again for each file.
				bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_play_normal);

				if (bm != null)
				{
					MediaItem mi = new MediaItem();
					mi.filename = f;
					mi.bitmap = bm;
					mi.isAudio = true;
					images.add(mi);
				}
			}
		}

		// The two action entries are appended last, so a point with no files still shows a
		// take-photo and a record-audio cell.
		MediaItem migal = new MediaItem();
		migal.filename = new File("Take photo");
		migal.bitmap = BitmapFactory.decodeResource(context.getResources(), smallMode ? R.drawable.camera_32 : R.drawable.camera_128);
		migal.isTakePhoto = true;
		images.add(migal);

		MediaItem miga2 = new MediaItem();
		miga2.filename = new File("Record new");
		miga2.bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.microphone);
		miga2.isRecordAudio = true;
		images.add(miga2);
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Frees the player and clears the active play button, so any play button can start a new
		// sound.
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (plaingButton != null)
			plaingButton.setImageResource(R.drawable.button_play);
		plaingButton = null;

	}

	/**
	 * Reuses the existing player if there is one; any failure while setting the source, preparing
	 * or starting is printed and playback does not begin.
	 */
	public void playFile(MediaItem mi)
	{
		try
		{
			if (mediaPlayer == null)
				mediaPlayer = new MediaPlayer();

			mediaPlayer.setDataSource(mi.filename.getAbsolutePath());
			mediaPlayer.setOnCompletionListener(this);

			// prepare is synchronous, so the file is loaded on the calling thread before start.
			mediaPlayer.prepare();
			mediaPlayer.start();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Creates a unique audio file for the point and hands its path to the recording screen; if no
	 * file can be created it returns without opening anything.
	 */
	public void recordAudioFile(MediaItem mi)
	{
		File hasilWav;
		try
		{
			hasilWav = FileFunctions.createUniqueAudioFile(this.pointName);
			if (hasilWav == null)
				return;
		}
		catch (IOException e)
		{
			return;
		}

		Intent i = new Intent(context, AudioRecordingActivity.class);
		i.putExtra("FilePathName", hasilWav.getAbsolutePath());

		context.startActivityForResult(i, 3);
	}

	/**
	 * Returns a rotated copy; on OutOfMemoryError the error is printed and null is returned, and
	 * loadMediaList then skips that file.
	 */
	public final Bitmap rotateImage(Bitmap b, float angle)
	{
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap bitmap = null;
		try
		{
			bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		}
		catch (OutOfMemoryError e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Creates a unique image file for the point and lets TakePhoto capture into it; if creating
	 * the file throws, _photoFile stays null and that null is passed on.
	 */
	public void takePhotoFile(MediaItem mi)
	{
		_photoFile = null;
		try
		{
			_photoFile = FileFunctions.createUniqueImageFile(this.pointName);
		}
		catch (IOException ex)
		{
			// Error occurred while creating the File
		}

		TakePhoto.takePhoto(context, _photoFile);
	}

	public class SquareImageView extends ImageView
	{

		public SquareImageView(Context context)
		{
			super(context);
		}

		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// After normal measuring, both sides are set to the larger one, so 120x90 becomes
			// 120x120 and every tile is square.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			int maxDim = Math.max(width, height);
			setMeasuredDimension(maxDim, maxDim);
		}
	}
}
