/*
 * Computes body mass index from weight in kilograms and height in centimetres, picks a localized
 * category text for it, and formats both into an HTML result block. People over 65 get a separate
 * set of category bands, and -1 stands for a score that could not be computed.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;

import com.telderel.nestle.nhs.R;

public class TestImc
{
    public static double getScore(int weight, int height)
    {
        // Dividing by 100.0 forces floating division, so 175 becomes 1.75 and not 1.
        double meters = height / 100.0;
        // Example: 70 kg at 1.75 m gives 70 / 3.0625 ≈ 22.86; a weight or height of zero or less
        // returns -1.
        return weight > 0 && meters > 0 ? weight / Math.pow(meters, 2) : -1;
    }

    public static String getScoreToString(double score)
    {
        // One decimal in the default locale, so 22.86 shows as 22.9, or 22,9 where the comma is
        // the decimal separator.
        return score > -1 ? String.format("%.1f", score) : "";
    }

    public static String getScoreDescription(Context context, double score, int age)
    {
        String result = "";
        // Ages of 65 and below use the adult bands; only ages above 65 use the elder bands, which
        // start lower and split the low range more finely.
        if (age <= 65)
        {
            // Each band starts just above the previous upper bound, so an in-between value such as
            // 24.95 falls into the next band, here description 3, and 22.86 gets description 2.
            if (score < 18.5)
                result = context.getString(R.string.imc_result_description_1);
            else if (score >= 18.5 && score <= 24.9)
                result = context.getString(R.string.imc_result_description_2);
            else if (score > 24.9 && score <= 26.9)
                result = context.getString(R.string.imc_result_description_3);
            else if (score > 26.9 && score <= 29.9)
                result = context.getString(R.string.imc_result_description_4);
            else if (score > 29.9 && score <= 34.9)
                result = context.getString(R.string.imc_result_description_5);
            else if (score > 34.9 && score <= 39.9)
                result = context.getString(R.string.imc_result_description_6);
            else if (score > 39.9 && score <= 49.9)
                result = context.getString(R.string.imc_result_description_7);
            else if (score > 49.9)
                result = context.getString(R.string.imc_result_description_8);
        }
        else
        {
            // Elder example: 22.86 is above 22 and at most 27, so it gets elder description 5
            // where an adult would get description 2.
            if (score < 16)
                result = context.getString(R.string.imc_result_description_elder_1);
            else if (score >= 16 && score <= 16.9)
                result = context.getString(R.string.imc_result_description_elder_2);
            else if (score > 16.9 && score <= 18.4)
                result = context.getString(R.string.imc_result_description_elder_3);
            else if (score > 18.4 && score <= 22)
                result = context.getString(R.string.imc_result_description_elder_4);
            else if (score > 22 && score <= 27)
                result = context.getString(R.string.imc_result_description_elder_5);
            else if (score > 27 && score <= 29.9)
                result = context.getString(R.string.imc_result_description_elder_6);
            else if (score > 29.9 && score <= 34.9)
                result = context.getString(R.string.imc_result_description_elder_7);
            else if (score > 34.9 && score <= 39.9)
                result = context.getString(R.string.imc_result_description_elder_8);
            else if (score > 39.9 && score <= 49.9)
                result = context.getString(R.string.imc_result_description_elder_9);
            else if (score > 49.9)
                result = context.getString(R.string.imc_result_description_elder_10);
        }

        return result;
    }

    public static String getHtml(Context context, double score, int age)
    {
        String tool = "<b><u><i>" + context.getString(R.string.tool_imc) + "</i></u></b>";
        String result = "<b>" + context.getString(R.string.tests_email_result) + "</b>";
        // The score is formatted directly with one decimal, not through getScoreToString, so -1
        // prints as -1.0.
        result += " " + String.format("%.1f", score) + " - " + getScoreDescription(context, score, age);

        return tool + "<br/>" + result + "<br/><br/>-----";
    }
}
