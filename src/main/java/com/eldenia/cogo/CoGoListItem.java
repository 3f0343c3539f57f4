package com.eldenia.cogo;

/**
 * One entry of the COGO task list: its icon, title and description resources.
 */
public class CoGoListItem {
    public int imageId;
    public int titleId;
    public int descriptionId;

    public CoGoListItem(int imageId, int titleId, int descriptionId) {
        this.imageId = imageId;
        this.titleId = titleId;
        this.descriptionId = descriptionId;
    }
}
