/*
 * Scores a questionnaire whose questions come from the questions_eat string array and renders the
 * score with every question and answer as HTML. Answers are a TreeMap from zero-based question
 * index to the answer's point value, and the score is their plain sum.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;

import com.telderel.nestle.nhs.R;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class TestEat
{
    public static boolean hasAllAnswers(Context context, int numAnswers)
    {
        if (null == context)
            return false;

        // Complete only when the answer count equals the question count, for example 6 answers for
        // 6 questions; which indexes were answered is not checked.
        return context.getResources().getStringArray(R.array.questions_eat).length == numAnswers;
    }

    public static int getScore(TreeMap<Integer, Integer> answers)
    {
        int score = 0;
        if (null == answers)
            return score;

        for (Integer index : answers.keySet())
        {
            // Each value is added as it is, so the map {0=2, 1=1, 2=3} scores 6.
            score += answers.get(index);
        }

        return score;
    }

    public static String getHtml(Context context, TreeMap<Integer, Integer> answers)
    {
        int score = getScore(answers);
        List<String> questions = Arrays.asList(context.getResources().getStringArray(R.array.questions_eat));

        StringBuilder builder = new StringBuilder();
        builder.append("<b><u><i>" + context.getString(R.string.tool_eat) + "</i></u></b>");
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.tests_email_result) + "</b>");
        builder.append(" ");
        builder.append(score);
        builder.append(" - ");
        // A fixed scoring explanation follows the score; no band is chosen from its value.
        builder.append(context.getString(R.string.result_punctuations_eat));
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.tests_email_questions) + "</b>");
        builder.append("<br/>");
        builder.append("<br/>");

        for (int i = 0; i < questions.size(); i++)
        {
            builder.append("<b>P" + (i + 1) + "</b>: " + questions.get(i));
            builder.append("<br/>");
            // Answers are looked up by the same zero-based position i as the question, so map keys
            // must match question positions.
            builder.append("<b>R" + (i + 1) + "</b>: " + answers.get(i));
            builder.append("<br/>");
            builder.append("<br/>");
        }

        builder.append("-----");
        return builder.toString();
    }
}
