/*
 * Defines two public string constants that other code can share.
 */
package mobi.caltetra.radiocore.gcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
