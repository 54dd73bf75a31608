/*
 * Parcelable data for one watermark entry: title, content and the flags show, editable, required
 * and titleEditable. The convenience constructors chain into the six-argument one, defaulting to
 * empty content, not required, shown, editable and a non-editable title. The no-argument
 * constructor keeps the field initializers instead, where titleEditable is true. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.solbedor.watermark.item;

import android.os.Parcel;
import android.os.Parcelable;

public class WatermarkBean implements Parcelable {
    public static final Parcelable.Creator<WatermarkBean> CREATOR = new Parcelable.Creator<WatermarkBean>() {
        @Override
        public WatermarkBean createFromParcel(Parcel source) {
            return new WatermarkBean(source);
        }

        @Override
        public WatermarkBean[] newArray(int size) {
            return new WatermarkBean[size];
        }
    };
    /**
     * These defaults apply only to the no-argument constructor; every other constructor assigns
     * all six fields.
     */
    private String title = "";
    private String content = "";
    private boolean show = true;
    private boolean editable = true;
    private boolean required = false;
    private boolean titleEditable = true;

    public WatermarkBean() {
    }

    protected WatermarkBean(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        // Reads in exactly the order writeToParcel writes: two strings, then required, show,
        // editable and titleEditable as one byte each. Any nonzero byte reads as true.
        this.required = in.readByte() != 0;
        this.show = in.readByte() != 0;
        this.editable = in.readByte() != 0;
        this.titleEditable = in.readByte() != 0;
    }

    /**
     * Parameter order is required before show, which differs from the field declaration order.
     */
    public WatermarkBean(String title, String content, boolean required, boolean show, boolean editable, boolean titleEditable) {
        this.title = title;
        this.content = content;
        this.required = required;
        this.show = show;
        this.editable = editable;
        this.titleEditable = titleEditable;
    }

    /**
     * Example: WatermarkBean("A") becomes ("A", "") and then ("A", "", false), ending as shown,
     * editable, not required, with a non-editable title.
     */
    public WatermarkBean(String title) {
        this(title, "");
    }

    public WatermarkBean(String title, String content) {
        this(title, content, false);
    }

    public WatermarkBean(String title, boolean required) {
        this(title, "", required);
    }

    public WatermarkBean(String title, String content, boolean required) {
        // titleEditable is false here, unlike its field default of true.
        this(title, content, required, true, true, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        // Each flag is stored as byte 1 or 0, matching the != 0 test on read.
        dest.writeByte(this.required ? (byte) 1 : (byte) 0);
        dest.writeByte(this.show ? (byte) 1 : (byte) 0);
        dest.writeByte(this.editable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.titleEditable ? (byte) 1 : (byte) 0);
    }

    public boolean isTitleEditable() {
        return titleEditable;
    }

    public void setTitleEditable(boolean titleEditable) {
        this.titleEditable = titleEditable;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
