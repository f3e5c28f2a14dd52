/*
 * Converts a non-negative int of up to five digits into Chinese numerals by recursion: toChinese
 * writes the leading digit with its unit, adds 零 when zeros follow that unit and 一 before a tens
 * digit of one, then recurses on the remainder; digitToChinese supplies the digits 1 to 9. Numbers
 * of six or more digits match no branch and return an empty string.
 */
package com.fenlavia.qmykl.util;

public class ChineseNumber {

    /**
     * 将最多五位的整数转换为中文数字
     */
    public static String toChinese(int number) {
        // The length of the decimal string picks the branch, and that branch picks the unit: 十, 百,
        // 千 or 万.
        String digits = String.valueOf(number);
        String resultStr = "";
        int len = digits.length();

        // A single 0 gives an empty string because digitToChinese has no case for it; this is what
        // lets the recursive calls drop trailing zeros, so 20 becomes 二十 and 300 becomes 三百.
        if ( len == 1 ) {
            resultStr += digitToChinese(number);
        }
        else if (len == 2) {
            // A leading 1 is dropped so 15 reads 十五 and not 一十五; the ones digit comes from the
            // recursive call below, so 10 gives just 十.
            if(digits.substring(0,1).equals("1")){
                resultStr += "";
            }else {
                resultStr += digitToChinese(number/10);
            }
            resultStr += "十";
            resultStr += (toChinese(number%10));
        }
        else if (len == 3) {
            resultStr += digitToChinese(number/100);
            resultStr += "百";
            int temp = number%100; //去掉百位数之后剩下的余数
            // A remainder with fewer than two digits means the tens place is zero, so 零 fills the
            // gap: 105 gives 一百零五, while 100 has remainder 0 and stays 一百.
            if( temp != 0 && String.valueOf(temp).length()<2 ){
                resultStr += "零";
            }
            if( temp / 10 == 1 ){ // after a higher unit, 10 to 19 are read with their one: 一十, 一十五
                resultStr += "一";
            }
            resultStr += (toChinese(temp));
        }
        else if (len == 4) {
            resultStr += digitToChinese(number/1000);
            resultStr += "千";
            int temp = number%1000;
            // Same gap rule one place up: for 1005 the remainder 5 has fewer than three digits,
            // giving 一千零五; the recursive call on 5 adds no further 零.
            if( temp != 0 && String.valueOf(temp).length()<3 ){
                resultStr += "零";
            }
            // temp / 10 == 1 holds only for remainders 10 to 19, so 1015 goes 一千, 零, 一, then 十五,
            // giving 一千零一十五; for 1105 the remainder 105 fails the test and gives 一千一百零五.
            if( temp / 10 == 1 ){
                resultStr += "一";
            }
            resultStr += (toChinese(temp));
        }
        else if(len==5){
            resultStr += digitToChinese(number/10000);
            resultStr += "万";
            int temp=number%10000;
            // Example: 10010 leaves remainder 10, which is two digits and so fewer than four, so 零
            // is added; then 一 and 十 give 一万零一十.
            if( temp != 0 && String.valueOf(temp).length()<4 ){
                resultStr += "零";
            }
            if( temp / 10 == 1 ){
                resultStr += "一";
            }
            resultStr += (toChinese(temp));
        }
        return resultStr;
    }

    /**
     * 单个数字1-9转中文，其他返回空串
     */
    private static String digitToChinese(int n) {
        String resStr = "";
        switch (n) {
            case 1:
                resStr += "一";
                break;
            case 2:
                resStr += "二";
                break;
            case 3:
                resStr += "三";
                break;
            case 4:
                resStr += "四";
                break;
            case 5:
                resStr += "五";
                break;
            case 6:
                resStr += "六";
                break;
            case 7:
                resStr += "七";
                break;
            case 8:
                resStr += "八";
                break;
            case 9:
                resStr += "九";
                break;
        }
        return resStr;
    }
}
