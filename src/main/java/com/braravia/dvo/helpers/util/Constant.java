/*
 * Holds shared constants: three integer codes for an expiry state, screen category names, and
 * action labels grouped by screen. Several labels are format patterns with positional placeholders
 * that must be filled through String.format. Everything is static final and read in place, with no
 * methods or state.
 */
package com.braravia.dvo.helpers.util;

public class Constant {

    /**
     * Codes 0, 1 and 2 are plain ints, so the compiler accepts any int where one is expected;
     * comparisons should use these names rather than the bare numbers.
     */
    public static class ExpiryDateType {
        public static final int EXPIRED = 0;
        public static final int NOT_EXPIRED = 1;
        public static final int NO_PLAN = 2;
    }

    /**
     * Some texts repeat elsewhere in the class, e.g. CATEGORY_HOME and NAVIGATION_DRAWER_HOME are
     * both Home, so the text alone does not tell which constant produced it.
     */
    public static final String CATEGORY_SIGN_UP = "Sign Up";
    public static final String CATEGORY_LOGIN = "Login";
    public static final String CATEGORY_ABOUT = "About";
    public static final String CATEGORY_CATEGORY = "Categories";
    public static final String CATEGORY_HOME = "Home";
    public static final String CATEGORY_BROWSE = "Browse";
    public static final String CATEGORY_SHOP = "Shop";
    public static final String CATEGORY_BROWSE_ARCHIVE = "Browse - Archives";
    public static final String CATEGORY_BROWSE_COLLECTIONS = "Browse - Collections";
    public static final String CATEGORY_IAB = "In-App Billing";
    public static final String CATEGORY_ONBOARDING = "Onboarding";
    public static final String CATEGORY_NAVIGATION_DRAWER = "Navigation Drawer";

    /**
     * Two positional slots; for example String.format(EVENT_NAME, CATEGORY_HOME, HOME_COPY_LINK)
     * gives Home: Copy Link.
     */
    public static final String EVENT_NAME = "%1$s: %2$s";

    /* Onboarding Screen */
    public static final String ONBOARDING_1 = "Beautiful devotionals";
    public static final String ONBOARDING_2 = "Get inspired";
    public static final String ONBOARDING_3 = "Spread the word";
    public static final String ONBOARDING_4 = "350,000 and counting";
    /**
     * Same text as CATEGORY_SIGN_UP, and ONBOARDING_LOGIN below matches CATEGORY_LOGIN, so these
     * pairs cannot be told apart by value.
     */
    public static final String ONBOARDING_SIGN_UP = "Sign Up";
    public static final String ONBOARDING_LOGIN = "Login";

    /* Sign Up Screen */
    public static final String SIGN_UP_WITH_FACEBOOK = "Sign Up With Facebook";
    public static final String SIGN_UP_WITH_EMAIL = "Sign Up With Email";
    public static final String SIGN_UP_LOGIN = "Go To Login";

    /* Login Screen */
    public static final String LOGIN_WITH_FACEBOOK = "Login With Facebook";
    public static final String LOGIN_WITH_EMAIL = "Login With Email";
    public static final String LOGIN_SIGN_UP = "Go To Sign Up";
    public static final String LOGIN_FORGOT_PASSWORD = "Forgot Password";

    /**
     * Home, Browse, Shop, Categories and About here match the CATEGORY_ values word for word.
     */
    public static final String NAVIGATION_DRAWER_HOME = "Home";
    public static final String NAVIGATION_DRAWER_PROFILE_PHOTO = "Profile Photo";
    public static final String NAVIGATION_DRAWER_BROWSE = "Browse";
    public static final String NAVIGATION_DRAWER_SHOP = "Shop";
    public static final String NAVIGATION_DRAWER_CATEGORIES = "Categories";
    public static final String NAVIGATION_DRAWER_MY_ACCOUNT = "My Account";
    public static final String NAVIGATION_DRAWER_MORE_APPS = "More Apps";
    public static final String NAVIGATION_DRAWER_FEEDBACK = "Feedback";
    public static final String NAVIGATION_DRAWER_ABOUT = "About";

    /* Shop  */
    public static final String SHOP_SHOPIFY_LIST = "Product Shop - View Case";
    /**
     * Plain label; unlike the three Shop: patterns below, it takes no argument.
     */
    public static final String SHOP_SHOPIFY_CASE = "Case";
    /**
     * Each of these has one slot for the product text, e.g. String.format(SHOP_BUY,
     * SHOP_SHOPIFY_CASE) gives Shop: Buy Case (Intent); Success and Failure fill in the same way.
     */
    public static final String SHOP_PRODUCT_VIEW = "Shop: View %1$s";
    public static final String SHOP_BUY = "Shop: Buy %1$s (Intent)";
    public static final String SHOP_BUY_SUCCESS = "Shop: Buy %1$s (Success)";
    public static final String SHOP_BUY_FAILURE = "Shop: Buy %1$s (Failure)";

    /* Home */
    public static final String HOME_SWIPE_PREV_DEVOTION = "Swipe to previous devotion";
    public static final String HOME_SWIPE_NEXT_DEVOTION = "Swipe to next devotion";
    public static final String HOME_PURCHASE_SUBCSRIPTION = "Purchase Subscription";
    public static final String HOME_READ_DEVOTIONAL = "Read Devotional";
    public static final String HOME_FONT_SIZE = "Font Size";
    public static final String HOME_ADD_FAVOURITE = "Add Favourite";
    public static final String HOME_REMOVE_FAVOURITE = "Remove Favourite";
    public static final String HOME_COPY_LINK = "Copy Link";
    public static final String HOME_DOWNLOAD_IMAGE = "Download Image";
    public static final String HOME_SHARE_FACEBOOK = "Share To Facebook";
    public static final String HOME_SHARE_TWITTER = "Share To Twitter";
    public static final String HOME_SHARE_PINTEREST = "Share To Pintrest";
    public static final String HOME_SHARE_INSTAGRAM = "Share To Instagram";

    /* Browse */
    public static final String BROWSE_FAVOURITE = "Favourites Tab";
    public static final String BROWSE_COLLECTIONS = "Collections Tab";
    public static final String BROWSE_ARCHIVES = "Archives Tab";

    /* Browse - Collections List */
    public static final String BROWSE_COLLECTION_GO_TO_DESC = "Browse: Collection - Go To Description";
    public static final String BROWSE_COLLECTION_VIEW = "Browse: Collection - View Collection";
    public static final String BROWSE_COLLECTION_VIEW_DESC = "Browse: Collection - View Description";
    public static final String BROWSE_COLLECTION_BUY_COLLECTION = "Browse: Collection - Buy Collection (Intent)";
    public static final String BROWSE_COLLECTION_BUY_COLLECTION_SUCCESS = "Browse: Collection - Buy Collection (Success)";
    public static final String BROWSE_COLLECTION_BUY_COLLECTION_FAILURE = "Browse: Collection - Buy Collection (Failure)";

    /* Browse - Collections Series */
    public static final String BROWSE_COLLECTION_VIEW_SERIES = "Browse: Collection - View Series";
    public static final String BROWSE_COLLECTION_VIEW_FREE_TRIAL = "Browse: Collection - View Free Trial";

    /* Browse - Collections Series List */
    public static final String BROWSE_COLLECTION_SERIES_VIEW_DEVOTION = "Browse: Series - View Devotional";
    public static final String BROWSE_COLLECTION_SERIES_GO_TO_SHOP = "Browse: Series - Go To Shop";
    public static final String BROWSE_COLLECTION_SERIES_MAYBE_LATER = "Browse: Series - Maybe Later";

    /* Browse - Archives */
    public static final String BROWSE_ARCHIVE_TAP_MONTH = "Browse: Archives - View";
    public static final String BROWSE_ARCHIVE_SCROLL_ON_SCRUB_BAR = "Browse: Archives - Scrub";
    public static final String BROWSE_ARCHIVE_GO_TO_SHOP = "Browse: Archives - Go To Shop";
    public static final String BROWSE_ARCHIVE_NOT_AVAILABLE_YET = "Browse: Archives - Not Available Yet";
    public static final String BROWSE_ARCHIVE_MAYBE_LATER = "Browse: Archives - Maybe Later";

    /* Categories */
    public static final String CATEGORIES_VIEW_DEVOTION = "Categories: View Sermon Label";
    public static final String CATEGORIES_VIEW = "Categories: View Category";
    public static final String CATEGORIES_GO_TO_SHOP = "Categories: Go To Shop";
    public static final String CATEGORIES_NOT_AVAILABLE_YET = "Categories: Not Available Yet";
    public static final String CATEGORIES_MAYBE_LATER = "Categories: Maybe Later";

    /* About */
    public static final String ABOUT_ACKNOWLEDGEMENT = "About: Acknowledgements";
    public static final String ABOUT_DVO = "About: About DVO";
    public static final String ABOUT_FAQ = "About: FAQs";
    public static final String ABOUT_REPORT_AN_ISSUE = "About: Report An Issue";
    public static final String ABOUT_PRIVACY_POLICY = "About: Privacy Policy";
    public static final String ABOUT_TERMS_AND_CONDITION = "About: Terms Of Use";
    public static final String ABOUT_TELL_YOUR_FRIEND = "About: Tell Friends";
    /**
     * Success and Failure share one prefix, so the outcome is the only difference between the two
     * labels.
     */
    public static final String ABOUT_SIGN_UP_NEWSLETTER_SUCCESS = "About: Sign Up For Newsletter (Success)";
    public static final String ABOUT_SIGN_UP_NEWSLETTER_FAILURE = "About: Sign Up For Newsletter (Failure)";
    public static final String ABOUT_RATE_US_IN_GOOGLE_PLAY = "About: Rate In Google Play";

    /* IAB */
    public static final int IAB_BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /**
     * Five positional slots in this order: token, SKU, package, type and order ID; String.format
     * with fewer arguments throws MissingFormatArgumentException.
     */
    public static final String IAB_PURCAHSE_SUCCESS_DETAILS = "Token:%1$s; SKU:%2$s; Package:%3$s; Type:%4$s; OrderID: %5$s";
    /**
     * One slot, e.g. String.format(IAB_FAILURE, "timeout") gives IAB Failure (timeout).
     */
    public static final String IAB_FAILURE = "IAB Failure (%1$s)";
    /**
     * All-caps identifier strings rather than display text; neither contains a format slot.
     */
    public static final String BASE_PURCHASE_ACTIVITY = "BASEPURCHASEACTIVITY";
    public static final String PRODUCT_PURCHASE_ACTIVITY = "PRODUCTPURCHASEACTIVITY";
}
