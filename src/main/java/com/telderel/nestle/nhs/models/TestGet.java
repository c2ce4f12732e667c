/*
 * Estimates daily energy needs in kcal. It computes a base value from weight, height, age and
 * gender, multiplies it by activity and stress factors, then formats it and wraps it in an HTML
 * result block. A value of -1 marks invalid input, and the string helper turns it into an empty
 * text.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;

import com.telderel.nestle.nhs.R;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.TreeMap;

public class TestGet
{
    public static boolean hasAllAnswers(TreeMap<Integer, Integer> answers)
    {
        // Requires exactly the keys 1 and 2; any other set of keys, even of size two, counts as
        // incomplete.
        return null != answers && answers.size() == 2 && answers.containsKey(1) && answers.containsKey(2);
    }

    public static double getScore(int weight, int height, int age, String gender, double physicalActivity, double stress)
    {
        double result = -1;

        // Gender must be exactly "M" or "F"; anything else, lowercase included, yields -1, and a
        // null gender throws on equals.
        if (weight > 0 && height > 0 && age > 0 && (gender.equals("M") || gender.equals("F")))
        {
            result = getPartialScore(weight, height, age, gender);

            // The factors apply only when the base is above -1; for example, a base of 1500 with
            // activity 1.2 and stress 1.1 gives 1980.
            if (result > -1)
                result = result * physicalActivity * stress;
        }

        return result;
    }

    public static double getPartialScore(int weight, int height, int age, String gender)
    {
        double result = -1;
        if (weight > 0 && height > 0 && age > 0 && (gender.equals("M") || gender.equals("F")))
        {
            if (gender.equals("M"))
                result = getMalePartialScore(weight, height, age);
            else
                result = getFemalePartialScore(weight, height, age);
        }

        return result;
    }

    private static double getMalePartialScore(int weight, int height, int age)
    {
        // Example: 70 kg, 175 cm and 40 years give 699.3 + 1093.75 - 196.8 + 5 = 1601.25; the
        // female formula differs only in -161, giving 1435.25.
        return (9.99 * weight) + (6.25 * height) - (4.92 * age) + 5;
    }

    private static double getFemalePartialScore(int weight, int height, int age)
    {
        return (9.99 * weight) + (6.25 * height) - (4.92 * age) - 161;
    }

    public static String getScoreToString(double score)
    {
        // Rounds to the nearest whole kcal and groups digits by the default locale, so 1601.25
        // becomes 1,601 in an English locale; -1 or below gives an empty string.
        return score > -1 ? NumberFormat.getNumberInstance(Locale.getDefault()).format(Math.round(score)) : "";
    }

    public static String getHtml(Context context, double score)
    {
        String tool = "<b><u><i>" + context.getString(R.string.tool_get) + "</i></u></b>";
        String result = "<b>" + context.getString(R.string.tests_email_result) + "</b>";
        result += " " + getScoreToString(score) + " " + context.getString(R.string.calcreq_kcal_field);

        return tool + "<br/>" + result + "<br/><br/>-----";
    }

}
