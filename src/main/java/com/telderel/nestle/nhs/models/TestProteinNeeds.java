/*
 * Builds a short HTML result block that multiplies a weight by a protein factor and shows both the
 * product and the factor.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;

import com.telderel.nestle.nhs.R;

public class TestProteinNeeds {


    /**
     * Rounds to one decimal using the default locale, so the decimal separator follows the device
     * settings.
     */
    public static String format(double value) {
        return String.format("%.1f", value);
    }

    public static String getHtml(Context context, int weight, double proteinsFactor) {
        StringBuilder builder = new StringBuilder();
        builder.append("<b><u><i>" + context.getString(R.string.tool_requirements_extended) + "</i></u></b>");
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.tests_email_result) + "</b>");

        builder.append(" ");
        builder.append(" ");
        // Example: weight 70 and factor 1.2 print 84.0 with the result units, then 1.20 with the
        // coefficient units.
        double resultado = weight * proteinsFactor;
        builder.append(format(resultado));
        builder.append(" ");
        builder.append(context.getString(R.string.proteins_result_units));
        builder.append(" - ");
        builder.append(String.format("%.2f", proteinsFactor));
        builder.append(" ");
        builder.append(context.getString(R.string.proteins_coef_units));

        builder.append("<br/>");
        builder.append("<br/>");

        builder.append("-----");
        return builder.toString();
    }
}
