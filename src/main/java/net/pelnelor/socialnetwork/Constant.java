package net.pelnelor.socialnetwork;

/**
 * TOKEN_URI_KEYWORD is the OAuth redirect path, which SSLHttpServerTask answers.
 */
public class Constant {
	public static String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static String TOKEN_URI_KEYWORD = "friendstorus";
}
