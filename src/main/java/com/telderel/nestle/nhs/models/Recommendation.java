/*
 * Builds an HTML text block for a calculator recommendation: a title, the calculator type, an
 * optional test result, the energy and protein needs, the chosen product, format and flavours,
 * packs per day and what those packs cover. Labels come from localized string resources, and
 * values are inserted exactly as the caller formatted them.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;

import com.telderel.nestle.nhs.Defines;
import com.telderel.nestle.nhs.R;

public class Recommendation
{
    /**
     * Every value except packagesPerDay arrives as a ready-made string and is appended verbatim;
     * kcal or protein units are added after the energy and protein values.
     */
    public static String getHtml(Context context, String type, String testResult, String energy, String proteins, String product, String packaging,
            String flavours, int packagesPerDay, String caloricCovered, String proteinsCovered)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<b><u>" + context.getString(R.string.calculator_email_title) + "</u></b>");
        builder.append("<br/><br/>");
        builder.append("<b>" + context.getString(R.string.calculator_email_type) + "</b>");
        builder.append(" ");
        builder.append(type);
        builder.append("<br/>");

        // Only the oral type adds a test result line, and both branches end with a blank line, so
        // the needs section starts at the same spacing either way.
        if (type.equals(Defines.CALCULATOR_TYPE_ORAL_DB))
        {
            builder.append("<b>" + context.getString(R.string.tests_email_result) + "</b>");
            builder.append(" ");
            builder.append(testResult);
            builder.append("<br/><br/>");
        }
        else
            builder.append("<br/>");

        // The heading is upper-cased at run time with the default locale, so the resource itself
        // can stay in normal case.
        builder.append("<b>" + context.getString(R.string.calculator_needs_to_cover).toUpperCase() + "</b>");
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.calculator_energy) + "</b>");
        builder.append(" ");
        builder.append(energy + " " + context.getString(R.string.calcreq_kcal_field));
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.calculator_proteins) + "</b>");
        builder.append(" ");
        builder.append(proteins + " " + context.getString(R.string.proteins_result_units));
        builder.append("<br/><br/>");
        builder.append("<b>" + context.getString(R.string.calculator_email_product) + "</b>");
        builder.append(" ");
        builder.append(product);
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.calculator_format) + "</b>");
        builder.append(" ");
        builder.append(packaging);
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.calculator_flavors) + "</b>");
        builder.append("<br/>");
        // Flavours arrive one per line; each newline becomes <br/> so every flavour keeps its own
        // line in HTML.
        builder.append(flavours.replace("\n", "<br/>"));
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.calculator_email_packs_per_day) + "</b>");
        // No space is added between this label and the count, unlike the other label and value
        // pairs.
        builder.append(packagesPerDay);
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.calculator_email_caloric_covered) + "</b>");
        builder.append(" ");
        builder.append(caloricCovered + " " + context.getString(R.string.calcreq_kcal_field));
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.calculator_email_protein_covered) + "</b>");
        builder.append(" ");
        builder.append(proteinsCovered + " " + context.getString(R.string.proteins_result_units));
        builder.append("<br/><br/>");
        builder.append("------------------------------");

        return builder.toString();
    }
}
