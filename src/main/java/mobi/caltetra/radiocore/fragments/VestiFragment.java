/*
 * Runs the main radio screen: a banner that opens a URL, a messaging button, a phone button with a
 * confirmation dialog and permission check, and a play button that sends play or pause actions to
 * PlayerService. The progress bar and play button are handed to VestiApplication, and onResume
 * sets the play icon from VestiApplication.isPlayerRunning. A Timer is created with the fragment
 * and cancelled in onDestroy. The phone and play listeners need the host activity to be a
 * MainActivity.
 */
package mobi.caltetra.radiocore.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import mobi.caltetra.radiocore.R;
import mobi.caltetra.radiocore.VestiApplication;
import mobi.caltetra.radiocore.activities.MainActivity;
import mobi.caltetra.radiocore.listeners.PlayAudioButtonListener;
import mobi.caltetra.radiocore.services.PlayerService;
import mobi.caltetra.radiocore.utils.NetworkUtil;

public class VestiFragment extends Fragment {
    public static final int TIMER_BANNER_SECONDS = 7;
    private View rootView;
    /**
     * Once cancelled in onDestroy, this Timer cannot schedule further tasks.
     */
    Timer timer = new Timer();
    int page = 1;
    private boolean isNeedSlide = false;
    private ImageView playBtn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vesti, container, false);
        ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
        // The bar is passed to VestiApplication rather than driven by this fragment.
        VestiApplication.setProgressBarPlayer(progressBar);

        View mainBanner = rootView.findViewById(R.id.main_banner);
        mainBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.main_banner_url)));
                startActivity(intent);
            }
        });
        initButtons(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // playBtn is set in onCreateView, which runs before onResume, so the icon matches the
        // player state each time the screen returns.
        if (playBtn != null) {
            if (VestiApplication.isPlayerRunning()) {
                playBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_pause_btn));
            } else {
                playBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_play_btn));
            }
        }
    }

    private void initButtons(View rootView) {
        ImageView messageBtn = rootView.findViewById(R.id.smsBtn);
        messageBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.background));
        messageBtn.setOnClickListener(new SmsButtonListener());

        ImageView phoneBtn = rootView.findViewById(R.id.phoneBtn);
        phoneBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.background));
        // The cast throws ClassCastException if the host is not a MainActivity.
        phoneBtn.setOnClickListener(new PhoneButtonListener((MainActivity) getActivity()));

        playBtn = rootView.findViewById(R.id.playBtn);
        playBtn.setColorFilter(ContextCompat.getColor(getContext(), R.color.background));
        playBtn.setOnClickListener(new PlayAudioButtonListener((MainActivity)getActivity(),this));
        // The same button is also handed to VestiApplication, so code outside this fragment can
        // reach it.
        VestiApplication.setPlayBtn(playBtn);
    }

    public void setManualSlide() {
        isNeedSlide = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    /**
     * Without a connection only a toast appears. Otherwise ACTION_PAUSE is sent if
     * VestiApplication reports the player running, and ACTION_PLAY if not, each through
     * startService to PlayerService.
     */
    public void playPauseRadio() {
        Context ctx = getContext();
        if (NetworkUtil.getConnection(ctx)) {
            if (!VestiApplication.isPlayerRunning()) {
                Intent intent = new Intent(ctx, PlayerService.class);
                intent.setAction(PlayerService.ACTION_PLAY);
                ctx.startService(intent);
            } else {
                Intent intent = new Intent(ctx, PlayerService.class);
                intent.setAction(PlayerService.ACTION_PAUSE);
                ctx.startService(intent);
            }
        } else {
            Toast.makeText(ctx, ctx.getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void callPhoneNumber() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL places the call directly, so it is reached only after
            // PhoneButtonListener has found CALL_PHONE granted.
            callIntent.setData(Uri.parse("tel:" + getActivity().getString(R.string.phone_number)));
            startActivity(callIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), R.string.function_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    private class PhoneButtonListener implements View.OnClickListener {

        /**
         * Kept as MainActivity because the dialog needs its requestCallPhonePermission method.
         */
        private MainActivity ctx;

        public PhoneButtonListener(MainActivity ctx) {
            super();

            this.ctx = ctx;

        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The dialog message is formatted with the phone number from resources, and
            // setCancelable(false) means a back press does not close it.
            builder.setTitle(getActivity().getString(R.string.call_to_vesti))
                    .setMessage(
                            getActivity().getString(R.string.call_dialog_message,
                                    getActivity().getString(R.string.phone_number)))
                    .setCancelable(false)
                    .setPositiveButton(
                            getActivity().getString(R.string.call),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    int permissionCheck = ContextCompat.checkSelfPermission(PhoneButtonListener.this.ctx,
                                            Manifest.permission.CALL_PHONE);
                                    // Without the permission only the request is made; the call is
                                    // placed on a later tap of Call once the permission is
                                    // granted.
                                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                                        PhoneButtonListener.this.ctx.requestCallPhonePermission();
                                    } else {
                                        callPhoneNumber();
                                        dialog.cancel();
                                    }
                                }
                            })
                    .setNegativeButton(
                            getActivity().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private class SmsButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent whatsappQueryIntent = new Intent(Intent.ACTION_VIEW);
            whatsappQueryIntent.setData(Uri.parse("whatsapp://send?phone=" +
                    getString(R.string.sms_number)));

            Intent viberQueryIntent = null;
            if (getResources().getInteger(R.integer.brand_type) != getResources().getInteger(R.integer.brand_type_cultradio)) {
                viberQueryIntent = new Intent(Intent.ACTION_VIEW);
                viberQueryIntent.setData(Uri.parse("viber://chat?number=" +
                        getString(R.string.sms_number)));
            }
            PackageManager pm = getActivity().getPackageManager();
            boolean hasWhatsapp = !pm.queryIntentActivities(
                    whatsappQueryIntent, 0).isEmpty();
            Intent intent;
            if (hasWhatsapp) {
                intent = whatsappQueryIntent;
            } else if (viberQueryIntent != null){
                intent = viberQueryIntent;
            } else {
                intent = whatsappQueryIntent;
            }
            Intent chooser = Intent.createChooser(intent,
                    getString(R.string.chooser_title));

            // When both intents are usable, the viber handlers are added as extra chooser entries
            // so both options appear.
            if (hasWhatsapp && viberQueryIntent != null) {
                List<ResolveInfo> resolveInfos = pm.queryIntentActivities(viberQueryIntent, 0);
                List<LabeledIntent> otherAppIntentList = new ArrayList<>();
                for (int i = 0; i < resolveInfos.size(); i++) {
                    ResolveInfo ri = resolveInfos.get(i);
                    String packageName = ri.activityInfo.packageName;
                    Intent intentToAdd = new Intent();
                    if (packageName.contains("com.viber.voip")) {
                        intentToAdd.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                        intentToAdd.setAction(Intent.ACTION_VIEW);
                        intentToAdd.setData(Uri.parse("viber://chat?number=" +
                                getString(R.string.sms_number)));
                        otherAppIntentList.add(new LabeledIntent(intentToAdd, packageName, ri.loadLabel(pm), ri.icon));
                    }
                }

                LabeledIntent[] extraIntents =  otherAppIntentList.toArray( new LabeledIntent[ otherAppIntentList.size() ]);
                // The chooser shows these entries next to the handlers of the main intent.
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            }
            startActivity(chooser);
        }
    }
}
