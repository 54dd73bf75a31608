/*
 * Holds one watermark template's settings: a size, the scale derived from it, a type code, the
 * list of item beans and a weather object. It carries them between Android components through
 * Parcelable. setSize keeps scale in step with size, and the template views read only scale when
 * sizing text and boxes.
 */
package com.solbedor.watermark.template;

import android.os.Parcel;
import android.os.Parcelable;

import com.solbedor.watermark.item.WatermarkBean;

import java.util.ArrayList;
import java.util.List;

public class TemplateBean implements Parcelable {

    /**
     * The default of 15 matches the default scale of 1, since setSize divides by 15.
     */
    private int size = 15;
    private float scale = 1;
    private int type = -1;
    private List<WatermarkBean> list = new ArrayList<>();
    private Weather weather = new Weather();

    public TemplateBean() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them (int, float, int, typed
     * list, parcelable), or every value after a mismatch is misread.
     */
    protected TemplateBean(Parcel in) {
        size = in.readInt();
        scale = in.readFloat();
        type = in.readInt();
        list = in.createTypedArrayList(WatermarkBean.CREATOR);
        weather = in.readParcelable(Weather.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(size);
        dest.writeFloat(scale);
        dest.writeInt(type);
        dest.writeTypedList(list);
        dest.writeParcelable(weather, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TemplateBean> CREATOR = new Creator<TemplateBean>() {
        @Override
        public TemplateBean createFromParcel(Parcel in) {
            return new TemplateBean(in);
        }

        @Override
        public TemplateBean[] newArray(int size) {
            return new TemplateBean[size];
        }
    };

    public int getSize() {
        return size;
    }

    /**
     * For example, setSize(30) gives a scale of 2.0 and setSize(20) gives about 1.333; the float
     * cast keeps the fraction that integer division would drop.
     */
    public void setSize(int size) {
        this.size = size;
        // scale is relative to the default size of 15
        this.scale = (float) size / 15;
    }

    public float getScale() {
        return scale;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<WatermarkBean> getList() {
        return list;
    }

    /**
     * Keeps the given list itself, so the views that read it through getList see later changes
     * made to that same list.
     */
    public void setList(List<WatermarkBean> list) {
        this.list = list;
    }

    public Weather getWeather() {
        return weather;
    }

    public void setWeather(Weather weather) {
        this.weather = weather;
    }


}
