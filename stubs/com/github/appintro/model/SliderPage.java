// Stand-in for SliderPage of the AppIntro library, which no registry serves: the content of one
// intro slide (title, description, image resource, background colour).
package com.github.appintro.model;

public class SliderPage {
	public CharSequence _title;
	public CharSequence _description;
	public int _imageDrawable;
	public int _backgroundColor;

	public void setTitle(CharSequence title) {
		_title = title;
	}

	public CharSequence getTitle() {
		return _title;
	}

	public void setDescription(CharSequence description) {
		_description = description;
	}

	public CharSequence getDescription() {
		return _description;
	}

	public void setImageDrawable(int imageDrawable) {
		_imageDrawable = imageDrawable;
	}

	public int getImageDrawable() {
		return _imageDrawable;
	}

	public void setBackgroundColor(int backgroundColor) {
		_backgroundColor = backgroundColor;
	}

	public int getBackgroundColor() {
		return _backgroundColor;
	}
}
