/*
 * Carries a user's profile, contact address, blood group and image path between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor form a pair that must write and read
 * the eleven strings in the same order, and CREATOR is what the platform uses to rebuild single
 * instances and arrays on the receiving side.
 */
package com.soldanor.hogwarts.commonFragments.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfileParcelable implements Parcelable {
    public String id;
    public String name;

    public String mobile;
    public String addr1;
    public String addr2;
    public String district;
    public String state;
    public String country;
    public String pincode;
    public String bloodGroup;
    public String profileImg;

    public ProfileParcelable(String id, String name, String mobile, String addr1, String addr2, String district,
                             String state, String country, String pincode, String bloodGroup, String profileImg) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.addr1 = addr1;
        this.addr2 = addr2;
        this.district = district;
        this.state = state;
        this.country = country;
        this.pincode = pincode;
        this.bloodGroup = bloodGroup;
        this.profileImg = profileImg;
    }

    /**
     * The platform looks up this static field by the name CREATOR when unmarshalling; it is
     * declared as a raw Creator, so its methods return ProfileParcelable without generic type
     * checking.
     */
    public static final Creator CREATOR = new Creator() {
        public ProfileParcelable createFromParcel(Parcel in) {
            return new ProfileParcelable(in);
        }

        public ProfileParcelable[] newArray(int size) {
            return new ProfileParcelable[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them; since all of them are
     * strings, a swapped pair would not fail but would put values into the wrong fields.
     */
    public ProfileParcelable(Parcel in) {
        id = in.readString();
        name = in.readString();
        mobile = in.readString();
        addr1 = in.readString();
        addr2 = in.readString();
        district = in.readString();
        state = in.readString();
        country = in.readString();
        pincode = in.readString();
        bloodGroup = in.readString();
        profileImg = in.readString();
    }

    /**
     * Zero, because the parcel holds only strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(mobile);
        out.writeString(addr1);
        out.writeString(addr2);
        out.writeString(district);
        out.writeString(state);
        out.writeString(country);
        out.writeString(pincode);
        out.writeString(bloodGroup);
        out.writeString(profileImg);
    }

    public void setProfileImg(String profileImg) {
        this.profileImg = profileImg;
    }

    /**
     * The output is labelled User, and it renames mobile to phone and addr1 and addr2 to address1
     * and address2.
     */
    @Override
    public String toString() {
        return "User{" +
                "id='" + this.id + '\'' +
                ", name='" + this.name + '\'' +
                ", phone='" + this.mobile + '\'' +
                ", address1='" + this.addr1 + '\'' +
                ", address2='" + this.addr2 + '\'' +
                ", district='" + this.district + '\'' +
                ", state='" + this.state + '\'' +
                ", country='" + this.country + '\'' +
                ", pincode='" + this.pincode + '\'' +
                ", bloodGroup='" + this.bloodGroup + '\'' +
                ", profileImg='" + this.profileImg + '\'' +
                '}';
    }
}
