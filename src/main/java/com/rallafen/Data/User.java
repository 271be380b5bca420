/*
 * Describes a contact or app user that travels three ways: Jackson JSON with short keys, Java
 * serialization, and Android Parcel. getNameType and getUserType classify the user once and cache
 * the answer, and getLongName, getShortName and getInfo pick display text from those two
 * classifications.
 */
package com.rallafen.Data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonProperty;

public class User implements Serializable, Parcelable {
    /**
     * State value that marks a registered user; isUser compares state against it.
     */
    public static final String USER="con";

    public static final Parcelable.Creator<User> CREATOR
            = new Parcelable.Creator<User>() {
        // Reads in exactly the order writeToParcel writes: a seven-string array, then score, photo
        // and a one-element boolean array. Changing one side without the other shifts every field
        // that follows.
        public User createFromParcel(Parcel in) {
            User user = new User();
            //populating strings
            String[] strings= new String[7];
            // readStringArray fills the given array in place, so its length of 7 must match the
            // seven strings writeToParcel writes.
            in.readStringArray(strings);
            user.setId(strings[0]);
            user.setFirstName(strings[1]);
            user.setLastName(strings[2]);
            user.setFacebookId(strings[3]);
            user.setUserName(strings[4]);
            user.setState(strings[5]);
            user.setNumber(strings[6]);

            user.setScore(in.readInt());

            user.setPhoto(in.readLong());
            // blocked travels as a one-element boolean array, so a one-element array is read back.
            boolean [] blocked=new boolean[1];
            in.readBooleanArray(blocked);
            user.setBlocked(blocked[0]);
            return user;
        }

        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private String id;

    @JsonProperty(value = "fn")
    private String firstName;

    @JsonProperty(value = "ln")
    private String lastName;

    @JsonProperty(value = "fb_id")
    private String facebookId;

    @JsonProperty(value = "un")
    private String userName;

    @JsonProperty(value = "photo")
    private long photo;

    private int score;

    private boolean blocked;

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }


    public int getScore() {
        return score;
    }

    @Override
    public String toString() {
        return "User{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }

    public void setScore(int score) {
        this.score = score;
    }

    private String state;

    /**
     * Cache for getNameType: null until the first call and never reset, so setting firstName or
     * lastName afterwards does not change it.
     */
    private NameType nameType;

    public enum NameType{
        FN_LN, FN, LN, NONE
    }

    /**
     * Cache for getUserType: set on the first call and not recomputed if state or userName change
     * later.
     */
    private UserType userType;

    public enum UserType{
        USER_UN, USER, INV
    }

    public boolean isUser() {
        // A null state counts as a user; otherwise state must equal USER exactly.
        return state != null ? state.equals(USER) : true;
    }

    public NameType getNameType() {
        if(nameType!=null) {
            return nameType;
        }
        // TextUtils.isEmpty treats null and "" alike. Example: firstName "" and lastName "Smith"
        // gives LN.
        if(TextUtils.isEmpty(firstName)) {
            if(TextUtils.isEmpty(lastName)) {
                nameType=NameType.NONE;
            } else {
                nameType=NameType.LN;
            }
        } else {
            if(TextUtils.isEmpty(lastName)) {
                nameType=NameType.FN;
            } else {
                nameType=NameType.FN_LN;
            }
        }
        return nameType;
    }

    public UserType getUserType() {
        if(userType!=null) {
            return userType;
        }
        if(isUser()) {
            // Only null counts as having no username here, unlike the name checks, so an empty
            // userName still yields USER_UN.
            if(userName != null) {
                userType=UserType.USER_UN;
            } else {
                userType=UserType.USER;
            }
        } else {
            userType=UserType.INV;
        }
        return userType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Two users are equal when their ids match (two null ids count as equal) and blocked matches;
     * names, state, score and number are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;

        User user = (User) o;

        if (blocked != user.blocked) return false;
        if (id == null ? user.id != null : !id.equals(user.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Only what equals compares: users that differ in their photo alone are equal.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (blocked ? 1 : 0);
        return result;
    }

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getPhoto() {
        return photo;
    }

    public void setPhoto(long photo) {
        this.photo = photo;
    }

    public String getLongName(boolean isCurrent) {
        String name;
        if(isCurrent) {
            // The current user is shown as You, whatever names are stored.
            name="You";
        } else {
            // Falls back from names to username to phone number. Example: no names and USER_UN
            // gives userName; no names with USER or INV gives number, which may itself be null.
            switch (getNameType()) {
                case FN_LN:
                    // Example: firstName Ann, lastName Lee gives Ann Lee.
                    name=String.format("%s %s", firstName, lastName);
                    break;
                case FN:
                    name=firstName;
                    break;
                case LN:
                    name=lastName;
                    break;
                default:
                    switch (getUserType()) {
                        case USER_UN:
                            name=userName;
                            break;
                        default:
                            name=number;
                            break;
                    }
                break;

            }
        }
        return name;
    }

    public String getShortName(boolean isCurrent) {
        String name;
        if(isCurrent) {
            name="You";
        } else {
            // Same fallback chain as getLongName, except that FN_LN shows only the first name.
            switch (getNameType()) {
                case FN_LN:
                case FN:
                    name=firstName;
                    break;
                case LN:
                    name=lastName;
                    break;
                default:
                    switch (getUserType()) {
                        case USER_UN:
                            name=userName;
                            break;
                        default:
                            name=number;
                            break;
                    }
                    break;

            }
        }
        return name;
    }

    public CharSequence getInfo() {
        CharSequence info;
        // USER_UN with at least one name puts userName in bold through Html.fromHtml; USER_UN with
        // no name, and USER, give plain On Wink; INV gives Not on Wink yet.
        switch (getUserType()) {
            case USER_UN:
                if(getNameType() == NameType.NONE) {
                    info ="On Wink";
                } else {
                    info= Html.fromHtml(String.format("On Wink as <b>%s</b>", userName));
                }
                break;
            case USER:
                info="On Wink";
                break;
            default:
                info="Not on Wink yet";
                break;
        }
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the parcel layout that CREATOR reads back; keep both in step.
        dest.writeStringArray(new String[]{
                id,
                firstName,
                lastName,
                facebookId,
                userName,
                state,
                number
        });
        dest.writeInt(score);
        dest.writeLong(photo);
        dest.writeBooleanArray(new boolean[]{blocked});
    }
}
