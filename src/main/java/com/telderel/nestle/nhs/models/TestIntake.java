/*
 * Evaluates a food intake questionnaire held as a TreeMap from question index to Answer: four meal
 * questions, a supplements question and a hydration question, addressed through the index
 * constants. Meal answers are weighted into a consumption percentage. The meal flags, the
 * supplement flag and comment, and the hydration value feed a plain-text summary. getHtml joins
 * the result line, that summary and each answered question into HTML. A choice of 0 to 2 replaces
 * the computed result with a fixed answer text and leaves out the summary and the questions.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;

import com.telderel.nestle.nhs.R;

import java.text.DecimalFormat;
import java.util.TreeMap;

public class TestIntake
{
    /**
     * Prints at most two decimals without trailing zeros, so 65.5 stays 65.5 and 80.0 prints as
     * 80.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");

    private static final int QUESTION_BREAKFAST = 0;
    private static final int QUESTION_LUNCH = 1;
    private static final int QUESTION_SNACK = 2;
    private static final int QUESTION_DINNER = 3;
    private static final int QUESTION_SUPPLEMENTS = 4;
    private static final int QUESTION_HYDRATION = 5;
    /**
     * Weights of the four meals, indexed by the meal constants; they add up to 1.0, so four
     * answers of 80 give a total of 80.
     */
    private static final Float[] QUESTION_COEFFICIENTS = {0.225f, 0.35f, 0.150f, 0.275f};

    public static boolean hasAllAnswers(Context context, TreeMap<Integer, Answer> answers)
    {
        if (null == context)
            return false;

        // The first five questions must all be present with a non-empty extra1, while hydration is
        // optional; context is only checked for null, and the map is read without a null check.
        return answers.containsKey(QUESTION_BREAKFAST) && !TextUtils.isEmpty(answers.get(QUESTION_BREAKFAST).extra1) && // Desayuno
            answers.containsKey(QUESTION_LUNCH) && !TextUtils.isEmpty(answers.get(QUESTION_LUNCH).extra1) && // Almuerzo
            answers.containsKey(QUESTION_SNACK) && !TextUtils.isEmpty(answers.get(QUESTION_SNACK).extra1) && // Merienda
            answers.containsKey(QUESTION_DINNER) && !TextUtils.isEmpty(answers.get(QUESTION_DINNER).extra1) && // Cena
            answers.containsKey(QUESTION_SUPPLEMENTS) && !TextUtils.isEmpty(answers.get(QUESTION_SUPPLEMENTS).extra1); // Suplementos
    }

    private static float getPunctuationConsumption(int question, int answer)
    {
        float score = 0;
        switch (question)
        {
            case QUESTION_BREAKFAST:
            case QUESTION_LUNCH:
            case QUESTION_SNACK:
            case QUESTION_DINNER:
                // Only meal questions count, each as its coefficient times the numeric answer; for
                // example, lunch answered 60 adds 0.35 × 60 = 21, while supplements and hydration
                // add 0.
                score = QUESTION_COEFFICIENTS[question] * answer;
                break;
        }

        return score;
    }

    public static float getScoreConsumption(TreeMap<Integer, Answer> answers)
    {
        float score = 0;
        if (null == answers)
            return score;

        for (Integer index : answers.keySet())
        {
            Answer answer = answers.get(index);
            // With breakfast 100, lunch 60, snack 0 and dinner 80, the total is 22.5 + 21 + 0 + 22
            // = 65.5.
            score += getPunctuationConsumption(index, answer.number);
        }

        return score;
    }

    private static float getHydration(TreeMap<Integer, Answer> answers)
    {
        float result = 0;
        if (null == answers)
            return result;

        // The hydration number is divided by 100 in float, so 150 becomes 1.5; a missing answer
        // gives 0.
        result = answers.containsKey(QUESTION_HYDRATION) ? answers.get(QUESTION_HYDRATION).number / 100f : result;
        return result;
    }

    private static boolean getHasSupplements(TreeMap<Integer, Answer> answers)
    {
        if (null == answers)
            return false;

        if (answers.containsKey(QUESTION_SUPPLEMENTS))
        {
            Answer answer = answers.get(QUESTION_SUPPLEMENTS);
            // The flag is stored as text in extra1, and only a case-insensitive "true" counts as
            // yes.
            return Boolean.parseBoolean(answer.extra1);
        }

        return false;
    }

    private static String getCommentSupplements(TreeMap<Integer, Answer> answers)
    {
        if (null == answers)
            return null;

        // Returns null when the map, the question or the text is missing or empty; a comment made
        // only of spaces comes back as an empty string, which the summary then skips.
        if(answers.containsKey(QUESTION_SUPPLEMENTS) && !TextUtils.isEmpty(answers.get(QUESTION_SUPPLEMENTS).extra2))
            return answers.get(QUESTION_SUPPLEMENTS).extra2.trim();

        return null;
    }

    public static String getExtraSummary(Context context, TreeMap<Integer, Answer> answers)
    {
        StringBuilder summary = new StringBuilder();

        boolean existsLunch = answers.containsKey(QUESTION_LUNCH);
        boolean existsLunchAnswer = false;
        StringBuilder lunchProteinsText = new StringBuilder();
        if (existsLunch)
        {
            // A meal is listed when its extra1 is anything other than a case-insensitive "true",
            // including a missing value.
            existsLunchAnswer = !Boolean.parseBoolean(answers.get(QUESTION_LUNCH).extra1);
            if (existsLunchAnswer)
                lunchProteinsText.append(context.getString(R.string.result_intake_protein_lunch));
        }

        boolean existsDinner = answers.containsKey(QUESTION_DINNER);
        boolean existsDinnerAnswer = false;
        if (existsDinner)
        {
            existsDinnerAnswer = !Boolean.parseBoolean(answers.get(QUESTION_DINNER).extra1);
            if (existsDinnerAnswer)
            {
                // When both meals apply, a slash joins them, giving the lunch text, the dinner
                // text, or lunch/dinner.
                if (lunchProteinsText.length() > 0)
                    lunchProteinsText.append("/");
                lunchProteinsText.append(context.getString(R.string.result_intake_protein_dinner));
            }
        }

        boolean proteinAnswer = existsLunchAnswer || existsDinnerAnswer;
        summary.append("- ");
        summary.append(context.getString(R.string.result_intake_protein));
        summary.append(" ");
        if (proteinAnswer)
        {
            summary.append(context.getString(R.string.yes));
            // The connector " en " is a literal and not a resource, so it stays the same in every
            // locale.
            summary.append(" en ");
            summary.append(lunchProteinsText);
        }
        else
            summary.append(context.getString(R.string.no));
        summary.append("\n");

        boolean hasSupplements = getHasSupplements(answers);
        String supplementsComment = getCommentSupplements(answers);

        summary.append("- ");
        // The resource is a format string that receives ": " as its one argument, and yes or no is
        // appended right after it.
        summary.append(String.format(context.getString(R.string.result_supplements_yes), ": "));
        if (hasSupplements)
            summary.append(context.getString(R.string.yes));
        else
            summary.append(context.getString(R.string.no));
        if (!TextUtils.isEmpty(supplementsComment))
        {
            summary.append("\n");
            summary.append(supplementsComment);
        }

        summary.append("\n");
        summary.append("- ");
        // Hydration goes into the result_hydration format string after two-decimal formatting, for
        // example 1.5.
        summary.append(String.format(context.getString(R.string.result_hydration), DECIMAL_FORMAT.format(getHydration(answers))));
        return summary.toString();
    }

    /**
     * A choice of 0, 1 or 2 selects a fixed HTML-escaped answer text, and any other non-negative
     * choice adds nothing before the label; a negative choice shows the weighted consumption
     * followed by " %".
     */
    public static String getIntakeHtml(Context context, int choice, TreeMap<Integer, Answer> answers)
    {
        StringBuilder builder = new StringBuilder();
        if (choice > -1)
        {
            switch (choice)
            {
                case 0:
                    builder.append(Html.escapeHtml(context.getString(R.string.intake_form_answer1)));
                    break;

                case 1:
                    builder.append(Html.escapeHtml(context.getString(R.string.intake_form_answer2)));
                    break;

                case 2:
                    builder.append(Html.escapeHtml(context.getString(R.string.intake_form_answer3)));
                    break;
            }
        }
        else
            builder.append(DECIMAL_FORMAT.format(getScoreConsumption(answers)) + " %");
        builder.append(" ");
        // Colons and every "% " are removed from the result label before it is appended after the
        // value.
        builder.append(context.getString(R.string.result_intake).replace(":", "").replace("% ", ""));

        return builder.toString();
    }

    public static String getHtml(Context context, int choice, TreeMap<Integer, Answer> answers)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("<b><u><i>" + context.getString(R.string.tool_valoration) + "</i></u></b>");
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.tests_email_result) + "</b>");
        builder.append(" ");
        builder.append(getIntakeHtml(context, choice, answers));

        // Only -1 adds the summary and the question list; other negative choices still show the
        // percentage but nothing more.
        if (choice == -1)
        {
            builder.append("<br/>");
            // The summary is built with newlines, which become <br/> here.
            builder.append(getExtraSummary(context, answers).replace("\n", "<br/>"));

            builder.append("<br/>");
            builder.append("<b>" + context.getString(R.string.tests_email_questions) + "</b>");
            builder.append("<br/>");
            builder.append("<br/>");

            String[] questions = context.getResources().getStringArray(R.array.questions_intake);
            // TreeMap keys come out in ascending order, so questions print by index; any index
            // beyond the questions_intake array is skipped.
            for (Integer index : answers.keySet())
            {
                if (index < questions.length)
                {
                    builder.append("<b>P" + (index + 1) + "</b>: ");
                    builder.append(questions[index]);
                    switch (index)
                    {
                        case QUESTION_BREAKFAST:
                        case QUESTION_LUNCH:
                        case QUESTION_SNACK:
                        case QUESTION_DINNER:
                            builder.append("<br/>");
                            builder.append("<b>R" +  (index + 1) + "</b>: ");
                            builder.append(answers.get(index).number);
                            builder.append(" - ");
                            builder.append(context.getString(R.string.intake_question_consumption_text2));
                            // The meal flag text is shown as SÍ or NO by replacing "true" and
                            // "false"; extra1 must not be null here.
                            builder.append(" " + answers.get(index).extra1.replace("true", "S\u00cd").replace("false", "NO"));
                            builder.append("<br/>");
                            break;

                        case QUESTION_SUPPLEMENTS:
                            builder.append("<br/>");
                            builder.append("<b>R" +  (index + 1) + "</b>: ");
                            // Yes or no comes from the parsed flag and not the raw text, so "TRUE"
                            // also shows SÍ.
                            if (getHasSupplements(answers))
                                builder.append("S\u00cd");
                            else
                                builder.append("NO");
                            builder.append("<br/>");
                            break;

                        case QUESTION_HYDRATION:
                            builder.append("<br/>");
                            builder.append("<b>R" +  (index + 1) + "</b>: ");
                            // Hydration reuses the summary's format string and two-decimal value,
                            // so this answer reads the same as the summary line.
                            builder.append(String.format(context.getString(R.string.result_hydration),
                                    DECIMAL_FORMAT.format(getHydration(answers))));
                            builder.append("<br/>");
                            break;
                    }
                }
            }
        }

        builder.append("<br/>");
        builder.append("-----");
        return builder.toString();
    }
}
