/*
 * Currency codes paired with int values 0 to 167 that follow the alphabetical declaration order.
 * fromValue turns a stored value into its constant and toValue returns the value.
 */
package com.zenderio.mobile.android.api.enums;

public enum CurrencyCode {
    /**
     * The values are explicit ints, not ordinals, so fromValue(148) returns USD wherever USD sits
     * in the list. A new currency needs a number that is not already used.
     */
    AED(0), AFN(1), ALL(2), AMD(3), ANG(4), AOA(5), ARS(6), AUD(7), AWG(8), AZN(9),
    BAM(10), BBD(11), BDT(12), BGN(13), BHD(14), BIF(15), BMD(16), BND(17), BOB(18), BRL(19),
    BSD(20), BTN(21), BWP(22), BYR(23), BZD(24), CAD(25), CDF(26), CHF(27), CLP(28), CNY(29),
    COP(30), CRC(31), CUP(32), CVE(33), CZK(34), DJF(35), DKK(36), DOP(37), DZD(38), EEK(39),
    EGP(40), ERN(41), ETB(42), EUR(43), FJD(44), FKP(45), GBP(46), GEL(47), GGP(48), GHS(49),
    GIP(50), GMD(51), GNF(52), GTQ(53), GYD(54), HKD(55), HNL(56), HRK(57), HTG(58), HUF(59),
    IDR(60), ILS(61), IMP(62), INR(63), IQD(64), IRR(65), ISK(66), JEP(67), JMD(68), JOD(69),
    JPY(70), KES(71), KGS(72), KHR(73), KMF(74), KPW(75), KRW(76), KWD(77), KYD(78), KZT(79),
    LAK(80), LBP(81), LKR(82), LRD(83), LSL(84), LTL(85), LVL(86), LYD(87), MAD(88), MDL(89),
    MGA(90), MKD(91), MMK(92), MNT(93), MOP(94), MRO(95), MUR(96), MVR(97), MWK(98), MXN(99),
    MYR(100), MZN(101), NAD(102), NGN(103), NIO(104), NOK(105), NPR(106), NZD(107), OMR(108), PAB(109),
    PEN(110), PGK(111), PHP(112), PKR(113), PLN(114), PYG(115), QAR(116), RON(117), RSD(118), RUB(119),
    RWF(120), SAR(121), SBD(122), SCR(123), SDG(124), SEK(125), SGD(126), SHP(127), SLL(128), SOS(129),
    SPL(130), SRD(131), STD(132), SVC(133), SYP(134), SZL(135), THB(136), TJS(137), TMM(138), TND(139),
    TOP(140), TRY(141), TTD(142), TVD(143), TWD(144), TZS(145), UAH(146), UGX(147), USD(148), UYU(149),
    UZS(150), VEF(151), VND(152), VUV(153), WST(154), XAF(155), XAG(156), XAU(157), XCD(158), XDR(159),
    XOF(160), XPD(161), XPF(162), XPT(163), YER(164), ZAR(165), ZMK(166), ZWD(167);

    private final int value;

    private CurrencyCode(int value) {
        this.value = value;
    }

    /**
     * Searches all 168 constants on each call. An unmatched value such as 168 or -1 throws
     * IllegalArgumentException rather than returning null.
     */
    public static CurrencyCode fromValue(int type) {
        for (CurrencyCode currencyCode : CurrencyCode.values()) {
            if (currencyCode.value == type) {
                return currencyCode;
            }
        }
        throw new IllegalArgumentException("Invalid CurrencyCode: " + type);
    }

    /**
     * Returns the stored int, for example 25 for CAD, which equals ordinal() only while the values
     * stay contiguous from 0.
     */
    public int toValue() {
        return this.value;
    }
}
