/*
 * Computes the Nutrition Risk Screening 2002 outcome from yes/no answers, stored as a map from
 * question index to 1 for yes or another value for no, together with BMI, weight loss and intake
 * inputs, disease severity and age. The questions come from a string array resource, and the last
 * one counts toward completeness only when showLastAnswer is true. hasAllAnswers and
 * showEndWithoutScore build on that check to decide whether a score exists at all. getScore adds
 * deterioration points, chosen by getPunctuationDeterioration from one of four mappers, to
 * severity and an age point. getHtml combines the score, summary, plan and answers into an HTML
 * report.
 */
package com.telderel.nestle.nhs.models;

import android.content.Context;
import android.text.Html;

import com.telderel.nestle.nhs.R;

import java.util.TreeMap;

/**
 * Static class with "Nutrition Risk Screening 2002" utility methods
 */
public class TestNrs {
    /**
     * BMI at or above this value counts as over the limit in imcOverLimit; below it,
     * getPunctuationDeteriorationFromImc gives at least 2 points.
     */
    private static final double IMC_LIMIT1 = 20.5;
    /**
     * Lower BMI threshold: values under it score 3 deterioration points, so values from 18.5 up to
     * just below 20.5 score 2.
     */
    private static final double IMC_LIMIT2 = 18.5;

    /**
     * Check if the last question is shown: IMC under the limit or any previous answer is YES
     */
    public static boolean showLastAnswer(Context context, double imc, TreeMap<Integer, Integer> answers) {
        // A BMI under 20.5 always shows the last question, whatever the earlier answers; for
        // example BMI 19.0 returns true even when answers is null.
        if (!imcOverLimit(imc))
            return true;

        boolean hasSwitchPositive = false;
        if (answers != null) {
            String[] questions = context.getResources().getStringArray(R.array.questions_nrs);

            // The loop stops before the final index, so the last question's own answer can't
            // unlock it; missing keys are skipped, which makes unanswered questions count as no.
            for (int i = 0; i < questions.length - 1; i++) { // -1 is the last
                if (answers.containsKey(i)) {
                    // Compares the unboxed value with 1; once any earlier answer is yes, the flag
                    // stays true for the rest of the loop.
                    if (hasSwitchPositive || answers.get(i) == 1) {
                        hasSwitchPositive = true;
                    }
                }
            }
        }
        // With BMI at or above 20.5, a null map or all-no earlier answers keeps the last question
        // hidden.
        return hasSwitchPositive;
    }

    /**
     * Get the index of the last question
     */
    public static int getLastQuestionIndex(Context context) {
        String[] questions = context.getResources().getStringArray(R.array.questions_nrs);
        // Example: a four-entry array gives index 3, which is the key getScore reads as the last
        // answer.
        return questions.length - 1;
    }

    /**
     * Check if the test ends without score: IMC over the limit and every answer is NO
     */
    public static boolean showEndWithoutScore(Context context, double imc, TreeMap<Integer, Integer> answers) {
        // Only a complete test with BMI at or above 20.5 can end early; an incomplete test returns
        // false here.
        if (imcOverLimit(imc) && hasAllAnswers(context, imc, answers)) {
            boolean yes = false;

            for (Integer k : answers.keySet()) {
                if (yes || answers.get(k) == 1) {
                    yes = true;
                }
            }

            // True means no key holds 1, so getScore returns -1 and the reports print the end
            // message instead of a score.
            return !yes;
        } else
            return false;
    }

    /**
     * Check if every shown question has an answer
     */
    public static boolean hasAllAnswers(Context context, double imc, TreeMap<Integer, Integer> answers) {
        if (context == null) {
            return false;
        }

        String[] questions = context.getResources().getStringArray(R.array.questions_nrs);

        // Only the number of answers is compared, not which keys are present: with four questions,
        // 4 answers are needed when the last is shown and 3 otherwise.
        if (showLastAnswer(context, imc, answers))
            return answers.size() == questions.length;
        else
            return answers.size() == (questions.length - 1);
    }

    /**
     * @param answerIndex         Nutritional deterioration
     * @param imc                 BMI
     * @param weightIntakeAnswers Array map with weight intake answer
     */
    private static int getPunctuationDeterioration(int answerIndex, int firstAnswerNrs, double imc, int weightIntakeForm, TreeMap<Integer, Answer> weightIntakeAnswers, int answerWeightIntake) {
        // If the score doesn't have a score, we use the others scores
        if (answerIndex == 0) {
            //Negative weight loss
            if (firstAnswerNrs == 1) {
                // When the last answer is 0 and question 0 is answered 1, the weight loss answer
                // decides the points; for example, answer 1 gives 2 points.
                return getPunctuationDeteriorationFromForm(answerWeightIntake);
            }

            // A form value of -1 means none was given; any other value is used directly as the
            // points.
            if (weightIntakeForm > -1) {
                return getPunctuationDeteriorationFromIntakeForm(weightIntakeForm);
            }

            // Falls back to the intake questionnaire and converts its consumption score to 0 to 3
            // points.
            return getPunctuationDeteriorationFromIntakeScore(TestIntake.getScoreConsumption(weightIntakeAnswers));
        }
        //otherwise, depending on the IMC
        else {
            // With a non-zero last answer, a BMI at or above 20.5 uses the intake data as above
            // and ignores the weight loss answer.
            if (imcOverLimit(imc)) {
                if (weightIntakeForm > -1) {
                    return getPunctuationDeteriorationFromIntakeForm(weightIntakeForm);
                }

                return getPunctuationDeteriorationFromIntakeScore(TestIntake.getScoreConsumption(weightIntakeAnswers));
            } else {
                // A low BMI is scored from the BMI alone: 19.0 gives 2 and 17.9 gives 3.
                return getPunctuationDeteriorationFromImc(imc);
            }
        }
    }

    /**
     * Nutrition Risk Screening 2002
     */
    public static int getScore(Context context, TreeMap<Integer, Integer> answers, double imc, int weightIntakeForm, TreeMap<Integer, Answer> weightIntakeAnswers, int answerWeightIntake, int disease_severity, int age) {
        // Check if show the score
        if (showEndWithoutScore(context, imc, answers)) {
            // -1 marks a test that ends without a score; getConsluionPlan would treat it as under
            // 3.
            return -1;
        }

        int score = 0;
        // Both the last question and question 0 must have answers here, because their Integer
        // values are unboxed into int parameters.
        score += getPunctuationDeterioration(answers.get(getLastQuestionIndex(context)), answers.get(0), imc, weightIntakeForm, weightIntakeAnswers, answerWeightIntake);
        int disease = getPunctuationSeverity(disease_severity);
        score += disease;
        // Example: 2 deterioration points, severity 1 and age 72 give 4; the check is inclusive,
        // so age 70 also earns the point.
        if (age >= 70) {
            score++;//1 por edad de 70 o más.
        }

        return score;
    }

    /**
     * Get the nutritional deterioration and disease severity summary
     */
    public static String getExtraSummary(Context context, TreeMap<Integer, Integer> answers, double imc, int weightIntakeForm, TreeMap<Integer, Answer> weightIntakeAnswers, int answerWeightIntake, int disease_severity) {
        // Check if show the score
        if (showEndWithoutScore(context, imc, answers)) {
            // Returns the same end message that getHtml shows when no score exists.
            return context.getString(R.string.result_nrs_message);
        }

        // Computed the same way as in getScore, so the summary matches the score.
        int punctuationDeterioration = getPunctuationDeterioration(answers.get(getLastQuestionIndex(context)), answers.get(0), imc, weightIntakeForm, weightIntakeAnswers, answerWeightIntake);

        int punctuationDisease = getPunctuationSeverity(disease_severity);

        String[] choices = context.getResources().getStringArray(R.array.nrs_status);
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.deterioration_nutritional_status));
        builder.append(": ");
        // Points double as indices into the status array, so 2 points picks the third entry;
        // out-of-range points leave the label with no value.
        if (punctuationDeterioration > -1 && punctuationDeterioration < choices.length) {
            builder.append(choices[punctuationDeterioration]);
        }
        // The two lines are joined with a newline, which getHtml turns into <br/>.
        builder.append("\n");
        builder.append(context.getString(R.string.disease_severity));
        builder.append(": ");
        if (punctuationDisease > -1 && punctuationDisease < choices.length) {
            builder.append(choices[punctuationDisease]);
        }

        return builder.toString();
    }

    /**
     * Get the last conclusion and plan sentence
     */
    public static String getConsluionPlan(Context context, int score) {
        // A score of 3 or more selects the first conclusion; anything lower, including -1, selects
        // the second.
        if (score >= 3) {
            return context.getString(R.string.result_nrs_conclusion1);
        }
        return context.getString(R.string.result_nrs_conclusion2);
    }

    /**
     * Builds the HTML report: a title, then either the end message or the score, summary, plan,
     * answered questions and extra weight loss and severity details, closed on both paths by a
     * separator.
     */
    public static String getHtml(Context context, TreeMap<Integer, Integer> answers, double imc, int weightIntakeForm, TreeMap<Integer, Answer> weightIntakeAnswers, int answerWeightIntake, int disease_severity, int age) {
        StringBuilder builder = new StringBuilder();
        builder.append("<b><u><i>" + context.getString(R.string.tool_nrs) + "</i></u></b>");
        builder.append("<br/>");
        builder.append("<b>" + context.getString(R.string.tests_email_result) + "</b>");
        builder.append(" ");

        // getScore and getExtraSummary repeat this check internally, so in the else branch they
        // always produce a real score and summary.
        if (showEndWithoutScore(context, imc, answers)) {
            builder.append(context.getString(R.string.result_nrs_message));
            builder.append("<br/>");
        } else {

            final int score = getScore(context, answers, imc, weightIntakeForm, weightIntakeAnswers, answerWeightIntake, disease_severity, age);
            builder.append(score);
            builder.append(" ");
            builder.append(context.getString(R.string.score));
            builder.append("<br/>");

            String extra = getExtraSummary(context, answers, imc, weightIntakeForm, weightIntakeAnswers, answerWeightIntake, disease_severity).replace("\n", "<br/>");
            builder.append(extra);
            builder.append("<br/>");

            String plan = getConsluionPlan(context, score);
            builder.append(plan);
            builder.append("<br/>");

            builder.append("<b>" + context.getString(R.string.tests_email_questions) + "</b>");
            builder.append("<br/>");
            builder.append("<br/>");

            String[] questions = context.getResources().getStringArray(R.array.questions_nrs);

            // The TreeMap yields keys in ascending order; keys past the question array are
            // skipped, and labels count from 1, so key 0 prints P1 and R1.
            for (Integer i : answers.keySet()) {
                if (i < questions.length) {
                    builder.append("<b>P" + String.valueOf(i + 1) + "</b>" + ": ");
                    builder.append(questions[i]);
                    builder.append("<br/>");

                    builder.append("<b>R" + String.valueOf(i + 1) + "</b>" + ": ");
                    // Only a stored 1 prints as yes; any other value prints NO.
                    if (answers.get(i) == 1) {
                        builder.append("SÍ");
                    } else {
                        builder.append("NO");
                    }

                    builder.append("<br/>");

                    builder.append("<br/>");
                }
            }

            //Aditional information
            if (answerWeightIntake > -1) {
                // The chosen text is HTML-escaped before insertion; values above 3 print the label
                // with an empty value.
                builder.append("<b>" + context.getString(R.string.weight_loss) + "</b>");
                builder.append(": ");
                switch (answerWeightIntake) {
                    case 0:
                        builder.append(Html.escapeHtml(context.getString(R.string.weight_loss_answer1)));
                        break;
                    case 1:
                        builder.append(Html.escapeHtml(context.getString(R.string.weight_loss_answer2)));
                        break;
                    case 2:
                        builder.append(Html.escapeHtml(context.getString(R.string.weight_loss_answer3)));
                        break;
                    case 3:
                        builder.append(Html.escapeHtml(context.getString(R.string.weight_loss_answer4)));
                        break;
                }
                builder.append("<br/>");
            }

            // A severity of -1 omits this line; values above 3 print the label with no text.
            if (disease_severity > -1) {
                builder.append("<b>" + context.getString(R.string.disease_severity) + "</b>");
                builder.append(": ");
                switch (disease_severity) {
                    case 0:
                        builder.append(context.getString(R.string.disease_severity_answer1));
                        break;
                    case 1:
                        builder.append(context.getString(R.string.disease_severity_answer2));
                        break;
                    case 2:
                        builder.append(context.getString(R.string.disease_severity_answer3));
                        break;
                    case 3:
                        builder.append(context.getString(R.string.disease_severity_answer4));
                        break;
                }
                builder.append("<br/>");
            }
        }
        // Appended on both paths, so every report ends with this separator.
        builder.append("<br/>");
        builder.append("-----");

        return builder.toString();
    }

    /**
     * Get the nutritional deterioration points
     */
    private static int getPunctuationDeteriorationFromForm(int answer) {
        // Maps the weight loss answer to points: 0 gives 1, 1 gives 2, 2 and 3 give 3, and any
        // other value, including -1, gives 0.
        switch (answer) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Get the nutritional deterioration points
     */
    private static int getPunctuationDeteriorationFromImc(double bodyMassIndex) {
        // The lower limit is checked first, so 17.9 returns 3 instead of falling into the 2-point
        // band.
        if (bodyMassIndex < IMC_LIMIT2) {
            return 3;
        } else if (bodyMassIndex < IMC_LIMIT1) {
            return 2;
        } else {
            return 0;
        }
    }

    /**
     * Get the nutritional deterioration points
     */
    private static int getPunctuationDeteriorationFromIntakeForm(int intakeForm) {
        // The intake form value is already the point count and passes through unchanged; no range
        // is enforced.
        return intakeForm;
    }

    /**
     * Get the nutritional deterioration points
     */
    private static int getPunctuationDeteriorationFromIntakeScore(double scoreConsumption) {
        // Higher consumption means fewer points, with strict bounds: 80 gives 0, exactly 75 gives
        // 1, 30 gives 2, and 25 or less gives 3.
        if (scoreConsumption > 75) {
            return 0;
        } else if (scoreConsumption > 50) {
            return 1;
        } else if (scoreConsumption > 25) {
            return 2;
        } else {
            return 3;
        }
    }

    /**
     * Get the punctuation of the diseaase severity
     */
    private static int getPunctuationSeverity(int disease_severity) {
        // The severity index is used unchanged as the points, which also lets getExtraSummary use
        // it as a status index.
        return disease_severity;
    }

    /**
     * Check if the IMC is over the limit
     */
    public static boolean imcOverLimit(double imc) {
        // Inclusive: a BMI of exactly 20.5 counts as over the limit.
        return imc >= IMC_LIMIT1;
    }
}
