package com.garsarel.yanxue.create;

import com.garsarel.yanxue.utils.IdCardVerification;

import org.junit.Test;

import java.text.ParseException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** utils.IdCardVerification: 18-digit resident ID, region code, birth date, check digit. */
public class IdCardVerificationTest {

    @Test
    public void regionBirthDateAndCheckDigit() {
        assertTrue(valid("61011320080808011X"));
        assertTrue(valid("61011320080808011x"));
        assertTrue(valid("610113200701010576"));
        assertFalse(valid(null));
        assertFalse(valid("6101132008080801"));          // 16 characters
        assertFalse(valid("6101132008080801A1"));        // a letter before the check digit
        assertFalse(valid("990113200808080115"));        // no province 99 (check digit right)
        assertFalse(valid("610113200802300118"));        // 30 February (check digit right)
        assertFalse(valid("610113209901010117"));        // born in 2099 (check digit right)
        assertFalse(valid("610113200808080110"));        // check digit should be X
    }

    /** A date that is no date may be refused by false or by ParseException; the app treats both alike. */
    private static boolean valid(String id) {
        try {
            return IdCardVerification.IDCardValidate(id);
        } catch (ParseException e) {
            return false;
        }
    }
}
