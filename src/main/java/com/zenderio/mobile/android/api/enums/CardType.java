/*
 * Card brands and kinds, with a helper that guesses the brand from a number's leading digits.
 */
package com.zenderio.mobile.android.api.enums;

public enum CardType {
    NotDefined, PrivateLabel, Visa, MasterCard, AmericanExpress, DinersCartBlanche, Discover,
    JCB, CitibankFinancial, RevolutionCard, Tio_Silver, Tio_Personalized, Pinless_Debit, Pin_Debit, Other;

    // An attempt at automating card type lookup based on the card number
    public static CardType LookupBasedOnNumber(String p_CardNumber) {
        try {
            // All four prefixes are parsed up front. A null input, an input shorter than four
            // characters, or a non-digit in the first four all throw and yield NotDefined.
            int Prefix1Digit = Integer.valueOf(p_CardNumber.substring(0, 1));
            int Prefix2Digit = Integer.valueOf(p_CardNumber.substring(0, 2));
            int Prefix3Digit = Integer.valueOf(p_CardNumber.substring(0, 3));
            int Prefix4Digit = Integer.valueOf(p_CardNumber.substring(0, 4));
            // Checks run top to bottom and the first match wins; for 5412 the two-digit prefix 54
            // falls in 51 to 55, giving MasterCard.
            if (Prefix2Digit >= 51 && Prefix2Digit <= 55) return MasterCard;
            if (Prefix1Digit == 4) return Visa;
            if (Prefix2Digit == 34 || Prefix2Digit == 37) {
                return AmericanExpress;
            }
            if ((Prefix3Digit >= 300 && Prefix3Digit <= 305) || Prefix2Digit == 36 || Prefix2Digit == 38)
                return DinersCartBlanche;
            if (Prefix4Digit == 6011) return Discover;
            // The Prefix1Digit == 3 test catches any number starting with 3 that no earlier rule
            // matched, so 3528 returns JCB.
            if (Prefix4Digit == 2131 || Prefix4Digit == 1800 || Prefix1Digit == 3) return JCB;
            return Other;

        } catch (Exception ignored) {
            return NotDefined;
        }
    }
}
