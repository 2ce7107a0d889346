/*
 * Holds optional user details set by the host app and turns the ones that are set into the
 * request's social section. One shared instance is used, so a setter call affects every request
 * built afterwards. Unset fields are left out: strings when null or empty, age bounds while still
 * -1, and interests when null or empty.
 */
package rm.com.android.sdk.request.info;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.cache.JsonUtils;

public class UserInfo {

    private static UserInfo instance;
    private GregorianCalendar birthday;
    private List<String> interests;
    /**
     * -1 means unset. Any value of 0 or more is sent.
     */
    private int ageRangeMax = -1;
    private int ageRangeMin = -1;
    private Rm.RMUserGender gender;
    private String email;
    private String userPage;

    private UserInfo() {
    }

    public static UserInfo getInstance() {
        if (instance == null) {
            synchronized (UserInfo.class) {
                if (instance == null)
                    instance = new UserInfo();
            }
        }
        return instance;
    }

    public void setAgeRangeMax(int ageRangeMax) {
        this.ageRangeMax = ageRangeMax;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBirthday(GregorianCalendar birthday) {
        this.birthday = birthday;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show up in the next request.
     */
    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    public void setGender(Rm.RMUserGender gender) {
        this.gender = gender;
    }

    /**
     * The birthday is formatted with its own calendar, so GregorianCalendar(1990, 0, 15) gives
     * "1990-01-15" because months count from 0. Gender is sent as its toString in lower case, so
     * "Female" becomes "female".
     */
    public JSONObject toJson() {
        JSONObject userInfo = new JSONObject();
        if (email != null && !TextUtils.isEmpty(email))
            JsonUtils.put(userInfo, "user_email", email);
        if (userPage != null && !TextUtils.isEmpty(userPage))
            JsonUtils.put(userInfo, "user_page", userPage);
        if (ageRangeMax > -1)
            JsonUtils.put(userInfo, "age_range_max", ageRangeMax);
        if (ageRangeMin > -1)
            JsonUtils.put(userInfo, "age_range_min", ageRangeMin);
        if (birthday != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            sdf.setCalendar(birthday);
            JsonUtils.put(userInfo, "birthday", sdf.format(birthday.getTime()));
        }
        if (interests != null && interests.size() > 0)
            JsonUtils.put(userInfo, "interests", new JSONArray(interests));
        if (gender != null && gender.toString() != null && !TextUtils.isEmpty(gender.toString()))
            JsonUtils.put(userInfo, "gender", gender.toString().toLowerCase());
        return userInfo;
    }

    public void setAgeRangeMin(int ageRangeMin) {
        this.ageRangeMin = ageRangeMin;
    }

    public void setUserPage(String userPage) {
        this.userPage = userPage;
    }
}
