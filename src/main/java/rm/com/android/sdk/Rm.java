package rm.com.android.sdk;

import java.util.Locale;

/**
 * The ad units and native types that the SDK caches, and the user genders that a request may carry.
 */
public class Rm {

    public enum AdUnit {
        BANNER, NATIVE, REWARDED_VIDEO, INTERSTITIAL, LINK;

        /**
         * The name the ad server uses, for example "rewardedVideo".
         */
        public String toCamelCase() {
            return Rm.toCamelCase(name());
        }
    }

    public enum Native {
        NATIVE_AD_CUSTOM, NATIVE_AD_STANDARD;

        public String toCamelCase() {
            return Rm.toCamelCase(name());
        }
    }

    public enum RMUserGender {
        MALE, FEMALE, OTHER
    }

    private static String toCamelCase(String constant) {
        StringBuilder camelCase = new StringBuilder();
        for (String word : constant.toLowerCase(Locale.US).split("_")) {
            camelCase.append(camelCase.length() == 0 ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1));
        }
        return camelCase.toString();
    }
}
