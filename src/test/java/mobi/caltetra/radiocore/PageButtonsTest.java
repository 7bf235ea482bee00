/*
 * Robolectric tests of the radio page's buttons and the links page. Intents are never really
 * launched: the shadow activity records each started intent, and getNextStartedActivity hands them
 * back in order. Dialogs and toasts are read through their shadows. The phone test walks through
 * cancelling, the runtime permission request, an already granted permission and having no activity
 * to handle the call. The SMS test registers chat apps with the shadow package manager. The links
 * test checks the sections and that LinksDAO and RubricsDAO choose their data by app_name.
 */
package mobi.caltetra.radiocore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.design.widget.BottomNavigationView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.caltetra.radiocore.activities.MainActivity;
import mobi.caltetra.radiocore.dao.LinksDAO;
import mobi.caltetra.radiocore.dao.RubricsDAO;
import mobi.caltetra.radiocore.models.Section;

public class PageButtonsTest extends AppTest {

    /**
     * Returns a MainActivity on its first page, with posted work already run so the radio page's
     * buttons exist.
     */
    private MainActivity radioPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicks the phone button and returns the confirm dialog it opened, failing if no dialog is
     * showing.
     */
    private AlertDialog callDialog(MainActivity activity) {
        activity.findViewById(R.id.phoneBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Clicks a dialog button, then runs what the click posted to the main looper.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Takes the next started intent and checks that it is a direct call to R.string.phone_number.
     * Each check takes one intent, so an unchecked intent would shift the later checks.
     */
    private void assertCalled(MainActivity activity) {
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + app.getString(R.string.phone_number)), call.getData());
    }

    @Test
    public void phoneButtonCallsAfterTheDialogAndThePermission() {
        MainActivity activity = radioPage();
        AlertDialog dialog = callDialog(activity);
        // The dialog shows the number, and cancelling closes it without starting anything.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getString(R.string.phone_number)));
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());

        dialog = callDialog(activity);
        // Without CALL_PHONE granted, confirming requests the permission with the code
        // CALL_PHONE_PERMISSION instead of calling.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.CALL_PHONE_PERMISSION, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Simulates the user granting the permission; the call is expected to start from this
        // result callback.
        activity.onRequestPermissionsResult(MainActivity.CALL_PHONE_PERMISSION,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertCalled(activity);

        // Once the permission is granted up front, confirming calls at once and closes the dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog = callDialog(activity);
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertCalled(activity);

        // checkActivities(true) makes startActivity fail when no activity resolves the intent.
        // None is registered for the call, so the page must show the not-supported toast instead.
        shadowOf(app).checkActivities(true);
        click(callDialog(activity), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.function_not_supported), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a minimal ResolveInfo for a package, enough for the shadow package manager to report
     * an app that handles an intent. Its label is the package name.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Chat";
        info.nonLocalizedLabel = packageName;
        return info;
    }

    @Test
    public void smsButtonOpensAChooserForWhatsappWithViberAdded() {
        MainActivity activity = radioPage();
        // These are the two deep links the SMS button is expected to offer, both built from
        // R.string.sms_number.
        String number = app.getString(R.string.sms_number);
        Intent whatsapp = new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone=" + number));
        Intent viber = new Intent(Intent.ACTION_VIEW, Uri.parse("viber://chat?number=" + number));
        // At first only the second app resolves its link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(viber, app("com.viber.voip"));

        // With only that app present, its link becomes the chooser's main target.
        activity.findViewById(R.id.smsBtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(viber.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        // Once both links resolve, the first one is the chooser's target. The second is added as
        // the single initial intent, a LabeledIntent that names its package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(whatsapp, app("com.whatsapp"));
        activity.findViewById(R.id.smsBtn).performClick();
        chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(whatsapp.getData(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        Object[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, extra.length);
        assertEquals(viber.getData(), ((LabeledIntent) extra[0]).getData());
        assertEquals("com.viber.voip", ((LabeledIntent) extra[0]).getComponent().getPackageName());
    }

    @Test
    public void mainBannerOpensItsPage() {
        MainActivity activity = radioPage();
        // The banner is expected to open R.string.main_banner_url in a view intent.
        activity.findViewById(R.id.main_banner).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse(app.getString(R.string.main_banner_url)), page.getData());
    }

    @Test
    public void linksPageShowsTheLinksThenTheRubricsAndOpensThem() {
        MainActivity activity = radioPage();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_links);
        idle();
        ViewGroup sections = activity.findViewById(R.id.section_container);
        // Expects one links section followed by five rubric sections. The links section holds four
        // rows; the first row's title and the second row's icon resource are checked.
        assertEquals(1 + 5, sections.getChildCount());
        ViewGroup links = (ViewGroup) sections.getChildAt(0);
        assertEquals(4, links.getChildCount());
        assertEquals("station-one.example", ((TextView) links.getChildAt(0).findViewById(R.id.titleTV)).getText());
        ImageView icon = links.getChildAt(1).findViewById(R.id.picIV);
        assertEquals(R.drawable.ic_twitter, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The last rubric section has three entries.
        assertEquals(3, ((ViewGroup) sections.getChildAt(5)).getChildCount());

        // Clicking the first link opens its URL in a view intent.
        links.getChildAt(0).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(Uri.parse("http://www.station-one.example/"), page.getData());

        // These Resources and this ContextWrapper report a different app_name and otherwise defer
        // to the app. This lets the DAOs be checked for another station without a second build.
        Resources otherStation = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.app_name ? "Радио Культура" : super.getString(id);
            }
        };
        ContextWrapper other = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return otherStation;
            }
        };
        // For that name LinksDAO returns five links with a different first entry, and RubricsDAO
        // returns none. So both choose their data by app_name alone.
        Section otherLinks = LinksDAO.getLinks(other).get(0);
        assertEquals(5, otherLinks.size());
        assertEquals("station-two.example", otherLinks.get(0).getName());
        assertTrue(RubricsDAO.getLinks(other).isEmpty());
    }
}
