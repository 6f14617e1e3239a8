/*
 * Holds the web service endpoint URLs as strings that are built once, when the class is
 * initialized, by appending a fixed path segment to a base URL. The base comes from the
 * "server.base.url" system property or its default, so the property must be set before the class
 * is first used; setting it later changes nothing. One lookup URL has a fixed address of its own
 * and does not use the base.
 */
package com.pelvinia.webservices;

public class Webservices {

    /*Server Base url*/
    private static String SERVER_BASE_URL = System.getProperty("server.base.url", "https://www.api-server.example/web/v1/user/");

    /*Method Names*/
    public static String CURRENT_COUNTRY = "http://ip-api.com/json";
    public static String LOGIN = SERVER_BASE_URL + "login";
    public static String FORGOT_PASSWORD = SERVER_BASE_URL + "forgotpassword";
    public static String REGISTER = SERVER_BASE_URL + "register";
    public static String REGISTER_SOCIAL_USER = SERVER_BASE_URL + "loginviasocial";
    public static String CHECK_FB_USER = SERVER_BASE_URL + "checksocialid";
    public static String GET_DATA_FOR_HOME_SCREEN = SERVER_BASE_URL + "gethomescreendata";
    public static String ADD_SINGLE_TICKET = SERVER_BASE_URL + "addticket";
    public static String VIEW_TODAY_TICKET = SERVER_BASE_URL + "getticketsofdate";
    public static String LOGOUT = SERVER_BASE_URL + "logout";
    public static String GET_USER_PROFILE = SERVER_BASE_URL + "getuserprofile";
    public static String UPDATE_USER_PROFILE = SERVER_BASE_URL + "updateuserprofile";
    public static String CHANGE_PASSWORD = SERVER_BASE_URL + "changepassword";
    public static String CONFIGURE_PAYPAL = SERVER_BASE_URL + "editpaypalaccount";
    public static String GET_MY_ALL_WINNING_TICKETS = SERVER_BASE_URL + "getmywinningtickets";
    public static String GET_MY_ALL_TICKETS = SERVER_BASE_URL + "getmyalltickets";
    public static String GET_PRIZE_DETAIL = SERVER_BASE_URL + "getlotteryprize";
    public static String GET_ABOUT_US_PAGE = SERVER_BASE_URL + "getaboutuspage";
    public static String GET_SUBSCRIBE_PLANS = SERVER_BASE_URL + "getsubscriptionplans";
    public static String SUBSCRIBE_TO_NEW_PLAN = SERVER_BASE_URL + "subscribetonewplan";
    public static String SEND_FEEDBACK = SERVER_BASE_URL + "sendfeedback";
    public static String CONTACT_US = SERVER_BASE_URL + "contactus";
    public static String SET_NOTIFICATION_SETTINGS = SERVER_BASE_URL + "setpushnotification";
    public static String GET_JACKPOT_WINNERS = SERVER_BASE_URL + "getjackpotwinners";
    public static String GET_OTHER_WINNERS = SERVER_BASE_URL + "getotherwinners";
    public static String GET_PAYMENT_OPTIONS = SERVER_BASE_URL + "paymentmethod";
    public static String SET_PAYMENT_OPTIONS = SERVER_BASE_URL + "updatepaymentmethod";
    /**
     * Like the other endpoints here, this field is not final, so assigning to it replaces only
     * this one URL.
     */
    public static String CLAIM_PRIZE = SERVER_BASE_URL + "claim";
}
