package com.garsarel.yanxue.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 18 位居民身份证号校验（GB 11643-1999）：6 位地址码、8 位出生日期、3 位顺序码和 1 位校验码。
 */
public class IdCardVerification {

    /**
     * 省级行政区划代码（地址码前两位）；71 台湾，81 香港，82 澳门，83 台湾居民居住证，91 国外。
     */
    private static final Set<String> PROVINCE_CODES = new HashSet<>(Arrays.asList(
            "11", "12", "13", "14", "15",
            "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54",
            "61", "62", "63", "64", "65",
            "71", "81", "82", "83", "91"));

    /**
     * 前 17 位的加权因子 2^(18-i) mod 11
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * 加权和模 11 对应的校验码
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * true when idCard is a valid 18-digit resident ID: 17 digits then a digit or X (either case),
     * a known province code, a real birth date that is not in the future, and the right check
     * digit.
     *
     * @throws ParseException when the birth-date part is not a real date (e.g. 19990230)
     */
    public static boolean IDCardValidate(String idCard) throws ParseException {
        if (idCard == null || idCard.length() != 18) {
            return false;
        }
        String id = idCard.toUpperCase(Locale.US);
        for (int i = 0; i < 17; i++) {
            if (id.charAt(i) < '0' || id.charAt(i) > '9') {
                return false;
            }
        }
        char last = id.charAt(17);
        if ((last < '0' || last > '9') && last != 'X') {
            return false;
        }

        // 地址码
        if (!PROVINCE_CODES.contains(id.substring(0, 2))) {
            return false;
        }

        // 出生日期
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        Date birthday = format.parse(id.substring(6, 14));
        if (birthday.after(new Date())) {
            return false;
        }

        // 校验码
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11] == last;
    }
}
