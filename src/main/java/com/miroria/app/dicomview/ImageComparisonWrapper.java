/*
 * Adapts a DCMImage to the ImageComparisonAdapter interface that ImageCollection comparison reads.
 * Each getter forwards to the wrapped image and returns null when no image is set, so a null image
 * reaches the comparison as all-null fields instead of failing here. The collection field is
 * stored but never read by these methods.
 */
package com.miroria.app.dicomview;

import com.miroria.api.utils.SDate;

import java.sql.Timestamp;
import java.util.Date;

class ImageComparisonWrapper implements ImageComparisonAdapter {

    DCMImage image;
    final ImageCollection collection;

    public ImageComparisonWrapper(ImageCollection collection, DCMImage image) {
        this.collection = collection;
        this.image = image;
    }

    @Override
    public SDate getInstanceCreationTime() {
        return (this.image == null) ? null : this.image.getInstanceCreationTime();
    }

    @Override
    public SDate getStudyTime() {
        return (this.image == null) ? null : this.image.getStudyTime();
    }

    @Override
    public Date getStudyDate() {
        return (this.image == null) ? null : this.image.getStudyDate();
    }

    @Override
    public String getSopInstance() {
        return (this.image == null) ? null : this.image.getSopInstance();
    }

    @Override
    public Timestamp getAcquisitionDateTime() {
        return (this.image == null) ? null : this.image.getAcquisitionDateTime();
    }
}
