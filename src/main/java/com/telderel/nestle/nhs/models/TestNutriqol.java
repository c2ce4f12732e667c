/*
 * Scores a two-part questionnaire in which each question index can carry an A answer and a B
 * answer, stored as a map from index to a map keyed by the A and B type constants. hasAllAnswers
 * checks the answer count against the longer question array. getScore combines each A/B pair into
 * a signed product and rescales the sum around 50, and getScoreDescription turns that number into
 * a band. getHtml lists both question arrays with the answer texts from getAnswerText, and a score
 * of -1 marks a null or incomplete map.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;

import com.telderel.nestle.nhs.Defines;
import com.telderel.nestle.nhs.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class TestNutriqol {
    /**
     * Counts answers only: with 10 A and 8 B questions it needs exactly 10 answered indices, and a
     * null context gives false.
     */
    public static boolean hasAllAnswers(Context context, int numAnswers) {
        if (context == null) {
            return false;
        }

        int aLenght = context.getResources().getStringArray(R.array.nutriqol_questions_a).length;
        int bLenght = context.getResources().getStringArray(R.array.nutriqol_questions_b).length;

        return Math.max(aLenght, bLenght) == numAnswers;
    }

    /**
     * Returns -1 for a null map or for any index missing its A or B answer; otherwise it sums one
     * term per index and then scales the sum.
     */
    public static int getScore(TreeMap<Integer, HashMap<String, Integer>> answers) {
        if (answers == null) {
            return -1;
        }

        float score = 0;
        for (Integer i : answers.keySet()) {
            HashMap<String, Integer> item = answers.get(i);
            if (item.containsKey(Defines.QUESTION_TYPE_A) && item.containsKey(Defines.QUESTION_TYPE_B)) {
                //A
                float a = -1;
                int vA = item.get(Defines.QUESTION_TYPE_A);
                // Indices 0 to 8 score A answer 0 as -1 and 2 as +1; from index 9 the sign flips,
                // with 0 giving +1 and 2 keeping the initial -1. Other values give 0.
                if (i < 9) {
                    switch (vA) {
                        case 0:
                            a = -1;
                            break;
                        case 2:
                            a = 1;
                            break;
                        default:
                            a = 0;
                            break;
                    }
                } else {
                    switch (vA) {
                        case 0:
                            a = 1;
                            break;
                        case 2:
                            break;
                        default:
                            a = 0;
                            break;
                    }
                }

                //B
                int vB = item.get(Defines.QUESTION_TYPE_B);
                float b = 0;
                // B answers weight the A sign: 0, 1 and 2 give 1, 2 and 3, while 3 or any other
                // value gives 0, so each term lies between -3 and 3.
                switch (vB) {
                    case 0:
                        b = 1;
                        break;
                    case 1:
                        b = 2;
                        break;
                    case 2:
                        b = 3;
                        break;
                    case 3:
                        break;
                }

                score += a * b;
            } else {
                return -1;
            }
        }

        // Example: a single index 0 with A 2 and B 2 adds 3; 3 times 100/102 is about 2.94, plus
        // 50 gives 52.94, which the cast truncates to 52. An empty map yields 50.
        score *= 100f / 102f;

        score += 50;

        return (int) score;
    }

    public static String getScoreDescription(Context context, int score) {
        String description = "";
        // The bands cover every integer, so the empty default is never returned: 20 and below is
        // very poor, 21 to 39 poor, 40 to 60 acceptable, 61 to 80 good and above 80 excellent, so
        // 52 is acceptable.
        if (score < 21) {
            description = context.getString(R.string.score_very_poor);
        } else if (score > 20 && score < 40) {
            description = context.getString(R.string.score_poor);
        } else if (score >= 40 && score <= 60) {
            description = context.getString(R.string.score_acceptable);
        } else if (score > 60 && score <= 80) {
            description = context.getString(R.string.score_good);
        } else if (score > 80) {
            description = context.getString(R.string.score_excellent);
        }

        return description;
    }

    public static String getHtml(Context context, TreeMap<Integer, HashMap<String, Integer>> answers) {
        // A -1 from getScore means an incomplete test, printed as "-" with no band.
        int score = getScore(answers);

        List<String> nutriqol_questions_a = Arrays.asList(context.getResources().getStringArray(R.array.nutriqol_questions_a));
        List<String> nutriqol_questions_b = Arrays.asList(context.getResources().getStringArray(R.array.nutriqol_questions_b));

        StringBuilder builder = new StringBuilder();
        builder.append("<b><u><i>" + context.getString(R.string.tool_nutriqol) + "</i></u></b>");
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.tests_email_result) + "</b>");
        builder.append(" ");
        builder.append(score == -1 ? "-" : score + " - " + TestNutriqol.getScoreDescription(context, score));
        builder.append("<br/>");


        builder.append("<b>" + context.getString(R.string.tests_email_questions) + "</b>");
        builder.append("<br/>");
        builder.append("<br/>");

        // Runs to the length of the longer array; each index prints its A and B rows only where
        // that array has an entry, and a null map or a missing answer prints a dash.
        for (int i = 0; i < Math.max(nutriqol_questions_a.size(), nutriqol_questions_b.size()); i++) {
            if (i < nutriqol_questions_a.size()) {
                builder.append("<b>P" + String.valueOf(i + 1) + "A</b>" + ": " + nutriqol_questions_a.get(i));
                builder.append("<br/>");

                builder.append("<b>R" + String.valueOf(i + 1) + "A</b>" + ": ");
                if (answers != null && answers.containsKey(i) && answers.get(i).containsKey(Defines.QUESTION_TYPE_A)) {
                    builder.append(getAnswerText(context, answers.get(i).get(Defines.QUESTION_TYPE_A), Defines.QUESTION_TYPE_A));
                } else {
                    builder.append("-");
                }

                builder.append("<br/>");

                builder.append("<br/>");
            }

            if (i < nutriqol_questions_b.size()) {
                builder.append("<b>P" + String.valueOf(i + 1) + "B</b>" + ": " + nutriqol_questions_b.get(i));
                builder.append("<br/>");

                builder.append("<b>R" + String.valueOf(i + 1) + "B</b>" + ": ");
                if (answers != null && answers.containsKey(i) && answers.get(i).containsKey(Defines.QUESTION_TYPE_B)) {
                    builder.append(getAnswerText(context, answers.get(i).get(Defines.QUESTION_TYPE_B), Defines.QUESTION_TYPE_B));
                } else {
                    builder.append("-");
                }

                builder.append("<br/>");

                builder.append("<br/>");
            }
        }
        builder.append("-----");


        return builder.toString();
    }

    /**
     * Maps answer values 0 to 2 to their A or B text; any other value or type returns a dash, so a
     * B answer of 3, which getScore scores as 0, prints as a dash.
     */
    private static String getAnswerText(Context context, int numAnswer, String questionType) {
        if (questionType.equals(Defines.QUESTION_TYPE_A)) {
            switch (numAnswer) {
                case 0:
                    return context.getString(R.string.nutriqol_answers_a1);
                case 1:
                    return context.getString(R.string.nutriqol_answers_a2);
                case 2:
                    return context.getString(R.string.nutriqol_answers_a3);
            }
        } else if (questionType.equals(Defines.QUESTION_TYPE_B)) {
            switch (numAnswer) {
                case 0:
                    return context.getString(R.string.nutriqol_answers_b1);
                case 1:
                    return context.getString(R.string.nutriqol_answers_b2);
                case 2:
                    return context.getString(R.string.nutriqol_answers_b3);
            }
        }
        return "-";
    }
}
