package com.soldanor.hogwarts.login;

import com.google.gson.Gson;
import com.soldanor.hogwarts.utils.UtilFunctions;

import java.util.List;

/**
 * The login JSON kept in prefs loginPrefName/loginPrefKey. Gson reads it by field name, so the
 * fields carry the keys of the stored JSON.
 */
public class LoginData {

    private String name;
    private String userId;
    private String auth_token;
    private String school_id;
    private String userName;
    private UserObj user_obj;

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public String getSchool_id() {
        return school_id;
    }

    public String getUserName() {
        return userName;
    }

    public UserObj getUser_obj() {
        return user_obj;
    }

    /**
     * Gson answers null for a null string, so a missing login reads back as null.
     */
    public static LoginData create(String s) {
        return new Gson().fromJson(s, LoginData.class);
    }

    public static class UserObj {
        private List<String> role_id;
        private String profileImg;
        private String phone;
        private String gender;

        public List<String> getRole_id() {
            return role_id;
        }

        public String getProfileImg() {
            return profileImg;
        }

        public String getPhone() {
            return phone;
        }

        /**
         * The avatar drawable for the stored gender, looked up on each call so that no resource id
         * is kept in the stored JSON.
         */
        public int getDefaultProfilePic() {
            return UtilFunctions.getDefProfilePic(gender);
        }
    }
}
