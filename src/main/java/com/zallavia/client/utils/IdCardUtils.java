package com.zallavia.client.utils;

/**
 * Checks of what a user types as a Chinese resident ID number or a mobile number.
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_DIGITS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * A resident ID number (GB 11643): 17 digits and a check digit, the weighted sum of the 17
     * digits mod 11 mapped to 1 0 X 9 8 7 6 5 4 3 2. The X may be lower case.
     */
    public static boolean isValid(String idNumber) {
        if (idNumber == null || !idNumber.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(idNumber.charAt(17)) == CHECK_DIGITS[sum % 11];
    }

    /**
     * An 11-digit mobile number starting 13 to 18, the form the app checks elsewhere.
     */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("^1[3-8]\\d{9}$");
    }
}
