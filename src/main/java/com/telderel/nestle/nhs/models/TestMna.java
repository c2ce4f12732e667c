/*
 * Scores a questionnaire whose questions come from the questions_mna string array, maps the total
 * to one of three result texts, and renders each question with its chosen answer as HTML. Answers
 * are a TreeMap from zero-based question index to the chosen option index. getPunctuation turns
 * each option into points, and getHtml looks up every question's option texts in an array resource
 * named answersN_mna.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;
import android.text.Html;

import com.telderel.nestle.nhs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class TestMna
{
    public static boolean hasAllAnswers(Context context, int answers)
    {
        if (null == context)
            return false;

        return context.getResources().getStringArray(R.array.questions_mna).length == answers;
    }

    /**
     * Adds each answer's points; for example, options {0=2, 3=1, 6=0} give 2 + 2 + 0 = 4, and a
     * negative point value is skipped.
     */
    public static int getScore(TreeMap<Integer, Integer> answers)
    {
        int score = 0;
        if (null == answers)
            return score;

        for (Integer index : answers.keySet())
        {
            int punctuation = getPunctuation(index, answers.get(index));
            if (punctuation > -1)
                score += punctuation;
        }

        return score;
    }

    public static int getPunctuation(int question, int answer)
    {
        // Questions 4 and 7 have fixed weights; the rest score their answer index
        switch (question)
        {
            case 3:
                // For the fourth question (index 3), any option after the first scores 2, so
                // option 1 gives 2.
                answer = answer > 0 ? 2 : 0;
                break;

            case 6:
                answer = answer > 0 ? 3 : 0;
                break;
        }

        return answer;
    }

    public static String getScoreDescription(Context context, int score)
    {
        String result = "";

        // Totals of 7 or less get the bad text, 8 to 11 the regular text and 12 or more the good
        // text; a total of 4 falls in the first band.
        if (score <= 7)
            result = context.getString(R.string.result_bad_mna);
        else if (score > 7 && score <= 11)
            result = context.getString(R.string.result_regular_mna);
        else if (score > 11)
            result = context.getString(R.string.result_good_mna);

        return result;
    }

    public static String getHtml(Context context, TreeMap<Integer, Integer> answers)
    {
        int score = getScore(answers);
        List<String> questions = Arrays.asList(context.getResources().getStringArray(R.array.questions_mna));

        StringBuilder builder = new StringBuilder();
        builder.append("<b><u><i>" + context.getString(R.string.tool_mna) + "</i></u></b>");
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.tests_email_result) + "</b>");
        builder.append(" ");
        builder.append(score);
        builder.append(" - ");
        builder.append(getScoreDescription(context, score));
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.tests_email_questions) + "</b>");
        builder.append("<br/>");
        builder.append("<br/>");

        for (int i = 0; i < questions.size(); i++)
        {
            List<String> answerList = new ArrayList<>();
            // Each question's option texts are found by name at run time: answers1_mna for the
            // first question, and so on.
            int id = context.getResources().getIdentifier("answers" + (i + 1) + "_mna", "array", context.getApplicationContext().getPackageName());
            if (id > -1)
                answerList = Arrays.asList(context.getResources().getStringArray(id));

            // Question and option texts are HTML-escaped here, unlike the question lists of the
            // other tools.
            builder.append("<b>P" + (i + 1) + "</b>: " + Html.escapeHtml(questions.get(i)));
            builder.append("<br/>");
            int punctuation = getPunctuation(i, answers.get(i));
            // Prints the points, then the option text at the raw option index; option 1 of the
            // fourth question shows 2 and the second option text, and every question index from 0
            // must have an answer.
            builder.append("<b>R" + (i + 1) + "</b>: " + punctuation + " - " + Html.escapeHtml(answerList.get(answers.get(i))));
            builder.append("<br/>");
            builder.append("<br/>");
        }

        builder.append("-----");
        return builder.toString();
    }
}
