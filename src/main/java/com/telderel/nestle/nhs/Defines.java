/*
 * Holds the app's constants: preference keys, integer screen ids passed to
 * MainActivity.showFragment, test keys written into the "test" column of stored answers, protein
 * coefficient tables, and screen paths given to GtmUtils.pushOpenScreenEvent when a screen starts.
 * The class has no state; every member is a static final value that other classes read.
 */
package com.telderel.nestle.nhs;

public class Defines {

    /**
     * The stored key is "PREF_EMAIL", not the constant's name, so data saved under it can only be
     * found through that exact string.
     */
    public static final String PREF_LAST_EMAIL = "PREF_EMAIL";
    public static final String PREFS_FILE = "nhs_prefs.xml";
    public static final String PREF_SECURE = "<secure-prefs-key>";

    public static final String PREFS_NAME = "NHS_PREFS";
    public static final int DB_PATIENT_ID = 1;

    /**
     * Screen ids for MainActivity.showFragment, as the EAT test uses
     * FRAGMENT_TYPE_TOOL_EAT_RESULT. All values are distinct but not in numeric order, so check a
     * new id against the whole list and not just its neighbours.
     */
    public static final int FRAGMENT_TYPE_HOME = 1;
    public static final int FRAGMENT_TYPE_PATIENT = 2;
    public static final int FRAGMENT_TYPE_TOOLS = 4;
    /**
     * 35 sits out of sequence between 4 and 5 and is the highest id here, so the first number
     * above every id is 36.
     */
    public static final int FRAGMENT_TYPE_TOOL_NUTRIQOL_INSTRUCTIONS = 35;
    public static final int FRAGMENT_TYPE_TOOL_NUTRIQOL = 5;
    public static final int FRAGMENT_TYPE_TOOL_NUTRIQOL_RESULT = 6;
    public static final int FRAGMENT_TYPE_TOOL_MNA = 7;
    public static final int FRAGMENT_TYPE_TOOL_MNA_RESULT = 8;
    public static final int FRAGMENT_TYPE_TOOL_EAT = 9;
    public static final int FRAGMENT_TYPE_TOOL_EAT_RESULT = 10;
    public static final int FRAGMENT_TYPE_TOOL_IMC = 11;
    public static final int FRAGMENT_TYPE_TOOL_GET = 12;
    public static final int FRAGMENT_TYPE_TOOL_INTAKE_PREVIEW = 13;
    public static final int FRAGMENT_TYPE_TOOL_INTAKE = 14;
    public static final int FRAGMENT_TYPE_TOOL_INTAKE_RESULT = 15;
    public static final int FRAGMENT_TYPE_TOOL_PROTEIN_NEEDS = 16;
    public static final int FRAGMENT_TYPE_TOOL_NRS = 17;
    public static final int FRAGMENT_TYPE_TOOL_NRS_WEIGHT_LOSS = 18;
    public static final int FRAGMENT_TYPE_TOOL_NRS_INTAKE = 19;
    public static final int FRAGMENT_TYPE_TOOL_NRS_DISEASE_SEVERITY = 20;
    public static final int FRAGMENT_TYPE_TOOL_NRS_RESULT = 21;
    public static final int FRAGMENT_TYPE_EMAIL = 22;
    public static final int FRAGMENT_TYPE_CONTACT = 23;
    public static final int FRAGMENT_TYPE_BIBLIOGRAPHY = 25;
    public static final int FRAGMENT_TYPE_CALCULATOR_PREVIEW = 26;
    public static final int FRAGMENT_TYPE_CALCULATOR_PRODUCTS_PREVIEW = 27;
    public static final int FRAGMENT_TYPE_CALCULATOR_PATHOLOGIES = 28;
    public static final int FRAGMENT_TYPE_CALCULATOR_PRODUCTS = 29;
    public static final int FRAGMENT_TYPE_CALCULATOR_PRODUCT = 30;
    public static final int FRAGMENT_TYPE_VADEMECUM_LIST = 32;
    public static final int FRAGMENT_TYPE_VADEMECUM_PRODS_LIST = 33;
    public static final int FRAGMENT_TYPE_VADEMECUM_PROD = 34;

    /**
     * Test keys. TEST_EAT is stored in the "test" column of saved answers and is also the
     * selection argument used to read them back, so changing a value would leave answers already
     * stored under the old string unmatched.
     */
    public static final String TESTS_ALL = "ALL";
    public static final String TEST_NUTRIQOL = "NUTRIQOL";
    public static final String TEST_MNA = "MNA";
    public static final String TEST_EAT = "EAT";
    public static final String TEST_IMC = "IMC";
    public static final String TEST_GET = "GET";
    public static final String TEST_INTAKE = "INTAKE";
    public static final String TEST_INTAKE_HELP = "INTAKE_HELP";
    public static final String TEST_PROTEIN_NEEDS = "PROTEIN_NEEDS";
    public static final String TEST_NRS = "NRS";
    public static final String TEST_NRS_WEIGHT_LOSS = "NRS_WEIGHT_LOSS";
    public static final String TEST_NRS_DISEASE_SEVERITY = "NRS_DISEASE_SEVERITY";
    /**
     * Values for an answer's "question_type" column; the EAT test stores an empty string there
     * instead of either.
     */
    public static final String QUESTION_TYPE_A = "A";
    public static final String QUESTION_TYPE_B = "B";

    public static final String QUESTION_INTAKE_TYPE_HYDRATION = "HYDRATION";
    public static final String QUESTION_INTAKE_TYPE_CONSUMPTION = "CONSUMPTION";
    public static final String QUESTION_INTAKE_TYPE_SUPPLEMENTS = "SUPPLEMENTS";
    public static final String UNIT_TYPE_GRAM = "g";

    /**
     * Each calculator int pairs with the _DB string below: 1 with "Oral" and 2 with "Enteral".
     */
    public static final int CALCULATOR_TYPE_ORAL = 1;
    public static final int CALCULATOR_TYPE_ENTERAL = 2;

    public static final String CALCULATOR_TYPE_ORAL_DB = "Oral";
    public static final String CALCULATOR_TYPE_ENTERAL_DB = "Enteral";

    /**
     * Granularity for protein coefficients: at 0.01 per step, the span from 0.8 to 1.0 covers 20
     * steps.
     */
    public static final float TEST_PROTEIN_COEFS_STEP = 0.01f;


    /**
     * The three protein tables are parallel, with 9 entries each, and at every index LOW ≤ DEFAULT
     * ≤ HIGHT holds, e.g. index 4 gives 1.2 ≤ 1.5 ≤ 2. final fixes only the array reference, not
     * the elements.
     */
    public static final Float[] TEST_PROTEIN_COEFS_LOW = {0.8f, 1f, 1.2f, 1.25f, 1.2f, 0.8f, 0.8f, 0.8f, 1.2f};
    public static final Float[] TEST_PROTEIN_COEFS_HIGHT = {1f, 1.2f, 1.5f, 1.5f, 2f, 0.9f, 1.5f, 1.5f, 1.5f};
    public static final Float[] TEST_PROTEIN_COEFS_DEFAULT = {0.9f, 1.1f, 1.3f, 1.3f, 1.5f, 0.8f, 0.8f, 1f, 1.3f};

    public static final String PRODUCT_LIST_BANNER_NAME = "RESOURCE\u00AE ESPESANTE CLEAR";

    /**
     * Screen paths sent from each fragment's onStart, as the EAT test and result screens do. Some
     * names differ from their path, e.g. NRS_INTAKE gives "/nrs-intake-start" and PATIENTFORM2
     * gives "/patientformhelp".
     */
    public static final String GA_SCREEN_HOME_PATH = "/home";
    public static final String GA_SCREEN_CONTACT_PATH = "/contact";
    public static final String GA_SCREEN_EMAILFORM_PATH = "/emailform";
    public static final String GA_SCREEN_PATIENTFORM_PATH = "/patientform";
    public static final String GA_SCREEN_PATIENTFORM2_PATH = "/patientformhelp";
    public static final String GA_SCREEN_MENU_TESTS_PATH = "/menutests";
    public static final String GA_SCREEN_NUTRIQOL_INSTRUCTIONS_PATH = "/nutriqol-instructions";
    public static final String GA_SCREEN_NUTRIQOL_TEST_PATH = "/nutriqol-test";
    public static final String GA_SCREEN_NUTRIQOL_RESULTS_PATH = "/nutriqol-results";
    public static final String GA_SCREEN_MNA_TEST_PATH = "/mna-test";
    public static final String GA_SCREEN_MNA_RESULTS_PATH = "/mna-results";
    public static final String GA_SCREEN_EAT_TEST_PATH = "/eat-test";
    public static final String GA_SCREEN_EAT_RESULTS_PATH = "/eat-results";
    public static final String GA_SCREEN_IMC_RESULTS_PATH = "/imc-results";
    public static final String GA_SCREEN_GET_RESULTS_PATH = "/get-results";
    public static final String GA_SCREEN_INTAKE_PREVIEW_PATH = "/intake-preview";
    public static final String GA_SCREEN_INTAKE_TEST_PATH = "/intake-test";
    public static final String GA_SCREEN_INTAKE_RESULTS_PATH = "/intake-results";
    public static final String GA_SCREEN_NRS_TEST_PATH = "/nrs-test";
    public static final String GA_SCREEN_NRS_INTAKE_PATH = "/nrs-intake-start";
    public static final String GA_SCREEN_NRS_WEIGHT_LOSS_PATH = "/nrs-weight-loss";
    public static final String GA_SCREEN_NRS_DISEASE_SEVERITY_PATH = "/nrs-disease-severity";
    public static final String GA_SCREEN_NRS_RESULTS_PATH = "/nrs-results";
    public static final String GA_SCREEN_PROTEINNEEDS_RESULTS_PATH = "/protein-needs-results";
    public static final String GA_SCREEN_CALCULATOR_EMAILFORM_PATH = "/calculator-emailform";
    public static final String GA_SCREEN_CALCULATOR_PRODUCTS_PATH = "/calculator-products";
    public static final String GA_SCREEN_CALCULATOR_PATHOLOGIES_PATH = "/calculator-pathologies";
    public static final String GA_SCREEN_CALCULATOR_PRODUCTS_PREVIEW_PATH = "/calculator-products-preview";
    public static final String GA_SCREEN_CALCULATOR_INTAKE_TEST_PATH = "/calculator-intake-test";
    public static final String GA_SCREEN_CALCULATOR_INTAKE_PREVIEW_PATH = "/calculator-intake-preview";
    public static final String GA_SCREEN_CALCULATOR_PREVIEW_PATH = "/calculator-preview";
    public static final String GA_SCREEN_CALCULATOR_PROTEINNEEDS_PATH = "/calculator-protein-needs";
    public static final String GA_SCREEN_CALCULATOR_GET_PATH = "/calculator-get";
    public static final String GA_SCREEN_CALCULATOR_INTAKE_RESULTS_PATH = "/calculator-intake-results";
    public static final String GA_SCREEN_CALCULATOR_PRODUCT_PATH = "/calculator-product";
    public static final String GA_SCREEN_LEGAL_PATH = "/legaladvice";
    public static final String GA_SCREEN_SPLASH_PATH = "/splashscreen";
    public static final String GA_SCREEN_VADEMECUM_CATEGORIES_PATH = "/vademecum-categories";
    public static final String GA_SCREEN_VADEMECUM_PRODUCTS_PATH = "/vademecum-products";
    public static final String GA_SCREEN_VADEMECUM_PRODUCT_PATH = "/vademecum-product";
    public static final String GA_SCREEN_REFERENCES_PATH = "/references";


    /**
     * These are button labels rather than screen paths, so they have no leading slash.
     */
    public static final String GA_BUTTON_SEND_EMAIL = "btnSendEmail";
    public static final String GA_BUTTON_ACCEPT = "btnAcceptLegal";
}
