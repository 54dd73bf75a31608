/*
 * Holds three strings, each defaulting to empty, and carries them between components as a
 * Parcelable.
 */
package com.solbedor.watermark.template;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the photo is taken and the weather there, shown by the templates.
 */
public class Weather implements Parcelable {
    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray gives a sized
     * array of nulls.
     */
    public static final Creator<Weather> CREATOR = new Creator<Weather>() {
        @Override
        public Weather createFromParcel(Parcel in) {
            return new Weather(in);
        }

        @Override
        public Weather[] newArray(int size) {
            return new Weather[size];
        }
    };
    private String address = "";
    private String temperature = "";
    private String weather = "";

    public Weather() {
    }

    /**
     * Stores the arguments as given, so a null here replaces the empty default.
     */
    public Weather(String address, String temperature, String weather) {
        this.address = address;
        this.temperature = temperature;
        this.weather = weather;
    }

    /**
     * Reads address, temperature and weather in the same order writeToParcel writes them; changing
     * one order without the other would swap the fields.
     */
    protected Weather(Parcel in) {
        address = in.readString();
        temperature = in.readString();
        weather = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(temperature);
        dest.writeString(weather);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return address;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather() {
        return weather;
    }
}
