package com.rallafen.Data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * One entry of the country list: its name, ISO code and international dial code. Read by Jackson
 * from the country_codes1 string, and passed between activities as a Parcelable.
 */
public class CountryCode implements Parcelable {

    public static final Parcelable.Creator<CountryCode> CREATOR
            = new Parcelable.Creator<CountryCode>() {
        public CountryCode createFromParcel(Parcel in) {
            CountryCode countryCode = new CountryCode();
            countryCode.country = in.readString();
            countryCode.iso = in.readString();
            countryCode.dialCode = in.readInt();
            return countryCode;
        }

        public CountryCode[] newArray(int size) {
            return new CountryCode[size];
        }
    };

    private String country;

    private String iso;

    @JsonProperty("dial_code")
    private int dialCode;

    /**
     * Casts each element of a list read back from an intent.
     */
    public static ArrayList<CountryCode> toObjects(ArrayList<Parcelable> parcelables) {
        ArrayList<CountryCode> countryCodes = new ArrayList<CountryCode>(parcelables.size());
        for (Parcelable parcelable : parcelables) {
            countryCodes.add((CountryCode) parcelable);
        }
        return countryCodes;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public int getDialCode() {
        return dialCode;
    }

    public void setDialCode(int dialCode) {
        this.dialCode = dialCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as createFromParcel reads.
        dest.writeString(country);
        dest.writeString(iso);
        dest.writeInt(dialCode);
    }
}
