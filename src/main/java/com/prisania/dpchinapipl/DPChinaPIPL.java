/*
 * Runs a consent gate before the Unity player activity starts. launch fetches privacy policy data
 * and uses the cached acceptance state to either show a popup or start the player directly. Each
 * popup is a new Dialog built by openDialog, whose message marks link ranges with paired
 * two-letter markers that become clickable spans. Flow then wires Accept and Decline for that
 * layout, and each button dismisses the dialog and opens the next popup, ends the task, or records
 * acceptance and starts the player. The activity field is set only in launch, so openDialog relies
 * on launch having run first; dialog and the button fields are replaced on every openDialog call.
 */
package com.prisania.dpchinapipl;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prisania.DPTestModeHelper;
import com.prisania.DPUnityPlayerActivity;
import com.prisania.dpchinapipl.api.DPChinaPIPLRequester;
import com.prisania.dpchinapipl.api.DPWebRequestResult;
import com.prisania.dpchinapipl.data.DPChinaPIPLData;
import com.prisania.dpchinapipl.data.DPChinaPIPLDataManager;

public class DPChinaPIPL {
    private Activity activity;
    private Dialog dialog;
    Button btnAccept;
    Button btnDecline;

    private final DPChinaPIPLRequester requester = new DPChinaPIPLRequester();
    private final DPChinaPIPLDataManager chinaPIPLDataManager = new DPChinaPIPLDataManager();
    String urlTextColor = "#4091D8";

    public void launch(Activity activity) {
        this.activity = activity;

        // On success the fetched data is stored before the checks, so the version comparison uses
        // it. No recorded acceptance shows the full privacy popup, and an accepted but outdated
        // version shows the update popup; otherwise the player starts. On failure only the
        // acceptance flag is checked and the version check is skipped.
        requester.fetchPrivacyPolicyData(activity, result -> {
            if (result instanceof DPWebRequestResult.Success) {
                chinaPIPLDataManager.updatePIPLData((DPChinaPIPLData) ((DPWebRequestResult.Success) result).data);

                if (!chinaPIPLDataManager.checkIfUserAcceptLegalAgreements(activity.getApplicationContext())) {
                    openDialog(R.layout.china_pipl_privacy_popup);
                } else if (!chinaPIPLDataManager.checkIfAgreedLegalAgreementsIsLatestVersion(activity.getApplicationContext())) {
                    openDialog(R.layout.china_pipl_privacyupdate_popup);
                } else {
                    initializeDPUnityPlayerActivity();
                }
            } else {
                //Request failed: ask user to accept legal agreements if not done yet
                if (!chinaPIPLDataManager.checkIfUserAcceptLegalAgreements(activity.getApplicationContext())) {
                    openDialog(R.layout.china_pipl_privacy_popup);
                } else {
                    initializeDPUnityPlayerActivity();
                }
            }
        });

        // The staging label is set apart from the fetch result and expects the activity's current
        // layout to contain a txtStaging view.
        if ("Staging".equals(DPTestModeHelper.GetTestModeTierType(activity))){
            TextView txtStaging = activity.findViewById(R.id.txtStaging);
            txtStaging.setText("STAGING");
        }
        else{
            TextView txtStaging = activity.findViewById(R.id.txtStaging);
            txtStaging.setText("");
        }
    }

    /**
     * Maps a popup layout to its message string. Any other layout gets the placeholder text, which
     * contains none of the markers, so no links are added to it.
     */
    private String getPopupRawMessage(int p_layout)
    {
        String rawMessage = "Wrong Layout";

        if (p_layout == R.layout.china_pipl_privacy_popup)
        {
            rawMessage = activity.getString(R.string.txtMsg_PrivacyPopup);
        }
        else if (p_layout == R.layout.china_pipl_privacydecline_popup)
        {
            rawMessage = activity.getString(R.string.txtMsg_PrivacyDeclinePopup);
        }
        else if (p_layout == R.layout.china_pipl_privacyupdate_popup)
        {
            rawMessage = activity.getString(R.string.txtMsg_PrivacyUpdatePopup);
        }
        else if (p_layout == R.layout.china_pipl_childprotection_popup)
        {
            rawMessage = activity.getString(R.string.txtMsg_ChildProtectionPopup );
        }
        else if (p_layout == R.layout.china_pipl_childprotectiondecline_popup)
        {
            rawMessage = activity.getString(R.string.txtMsg_ChildProtectionDeclinePopup );
        }
        return rawMessage;
    }

    public void openDialog(int p_layout) {
        dialog = new Dialog(activity);
        // Consuming the back key, together with setCanceledOnTouchOutside(false), leaves the two
        // buttons as the only way to close a consent popup.
        dialog.setOnKeyListener(new Dialog.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    //ignore the hardware back button
                    return true;
                }
                return false;
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(p_layout);
        // A transparent window background lets the layout's own shapes show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);

        TextView tvDisplay = dialog.findViewById(R.id.txtPopupMsg);

        String rawMessage = getPopupRawMessage(p_layout);
        
        // Indices are read from the raw string. Each two-character marker is later replaced by two
        // spaces, so lengths and positions stay the same and these indices are valid in the
        // displayed text. For example, in "Read pPPolicyPp now", pP is at 5 and Pp at 13; the
        // display is "Read   Policy   now", and the span [5,13) covers two spaces plus "Policy".
        // Only the first occurrence of each marker is linked.
        int strL_indexOf_pP = rawMessage.indexOf("pP");
        int strR_indexOf_pP = rawMessage.indexOf("Pp");
        int strL_indexOf_tT = rawMessage.indexOf("tT");
        int strR_indexOf_tT = rawMessage.indexOf("Tt");
        int strL_indexOf_cC = rawMessage.indexOf("cC");
        int strR_indexOf_cC = rawMessage.indexOf("Cc");

        String displayMessage = rawMessage.replaceAll("pP|Pp|tT|Tt|cC|Cc", "  ");

        // LinkMovementMethod makes ClickableSpans react to taps, and BufferType.SPANNABLE makes
        // getText return a Spannable that spans can be attached to.
        tvDisplay.setMovementMethod(LinkMovementMethod.getInstance());
        tvDisplay.setText(displayMessage,TextView.BufferType.SPANNABLE);

        Spannable mySpannable = (Spannable)tvDisplay.getText();

        // Each link span draws in urlTextColor without an underline. It is attached only when both
        // its opening and closing markers are present in the message.
        ClickableSpan privacyPolicyText = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebpageInBrowser(chinaPIPLDataManager.GetPrivacyPolicyURL());
            }

            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor(urlTextColor));
            }
        };
        if (rawMessage.contains("pP") && rawMessage.contains("Pp"))
        {
            mySpannable.setSpan(privacyPolicyText, strL_indexOf_pP, strR_indexOf_pP, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (rawMessage.contains("tT") && rawMessage.contains("Tt"))
        {
            mySpannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The terms URL comes from a static getter, while the other two links read
                    // from the data manager instance.
                    openWebpageInBrowser(DPChinaPIPLDataManager.GetUrlTermsOfService());
                }

                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor(urlTextColor));
                }
            }, strL_indexOf_tT, strR_indexOf_tT, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        ClickableSpan childProtectionPolicyText = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openWebpageInBrowser(chinaPIPLDataManager.GetUrlPrivacyChildProtection(activity));
            }

            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor(urlTextColor));
            }
        };
        if (rawMessage.contains("cC") && rawMessage.contains("Cc"))
        {
            mySpannable.setSpan(childProtectionPolicyText, strL_indexOf_cC, strR_indexOf_cC, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The buttons are looked up by the same ids in every popup layout, so each popup layout
        // needs both btnDecline and btnAccept for Flow to wire them.
        btnDecline = dialog.findViewById(R.id.btnDecline);
        btnAccept = dialog.findViewById(R.id.btnAccept);

        Flow(p_layout);
        dialog.show();
    }

    private void openWebpageInBrowser(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        this.activity.startActivity(intent);
    }

    /**
     * Every step is called, but each one checks p_layout and assigns listeners only for its own
     * layout. For any of the five known popups exactly one step applies; for any other layout no
     * listeners are set.
     */
    private void Flow(int p_layout) {
        privacyPolicyPopupFlowStep(p_layout);
        privacyPolicyPopupDeclineFlowStep(p_layout);
        privacyPolicyPopupUpdateFlowStep(p_layout);
        childProtectionFlowStep(p_layout);
        childProtectionDeclineFlowStep(p_layout);
    }

    /**
     * Stores both the acceptance flag and the accepted version, so a later launch can pass both
     * checks and start the player directly if the fetched version has not changed.
     */
    private void acceptLegalAgreements()
    {
        chinaPIPLDataManager.cacheAgreedLegalAgreements(activity.getApplicationContext());
        chinaPIPLDataManager.cacheAgreedLegalAgreementsVersion(activity.getApplicationContext());
    }

    /**
     * From the first privacy popup, Decline leads to the decline confirmation and Accept moves on
     * to child protection. Nothing is recorded at this point.
     */
    private void privacyPolicyPopupFlowStep(int p_layout) {
        if (p_layout == R.layout.china_pipl_privacy_popup)
        {
            btnDecline.setOnClickListener(view -> {
                dialog.dismiss();
                openDialog(R.layout.china_pipl_privacydecline_popup);
            });

            btnAccept.setOnClickListener(view -> {
                dialog.dismiss();
                openDialog(R.layout.china_pipl_childprotection_popup);
            });
         }
    }

    /**
     * The decline confirmation offers a second chance: Decline again finishes and removes the
     * task, while Accept continues to child protection.
     */
    private void privacyPolicyPopupDeclineFlowStep(int p_layout) {
        if (p_layout == R.layout.china_pipl_privacydecline_popup)
        {
            btnDecline.setOnClickListener(view -> {
                dialog.dismiss();
                activity.finishAndRemoveTask();
            });

            btnAccept.setOnClickListener(view -> {
                dialog.dismiss();
                openDialog(R.layout.china_pipl_childprotection_popup);
            });
        }
    }

    /**
     * Acceptance is cached only in this step and in its decline follow-up. Quitting at any earlier
     * popup leaves no record, so the whole sequence repeats on the next launch.
     */
    private void childProtectionFlowStep(int p_layout) {
        if (p_layout == R.layout.china_pipl_childprotection_popup)
        {
            btnDecline.setOnClickListener(view -> {
                dialog.dismiss();
                openDialog(R.layout.china_pipl_childprotectiondecline_popup);
            });

            btnAccept.setOnClickListener(view -> {
                dialog.dismiss();
                acceptLegalAgreements();
                // After a user has accepted all legal agreements then launch the Unity player activity
                initializeDPUnityPlayerActivity();
            });
        }
    }

    /**
     * Accept here records acceptance and starts the player, the same as accepting child protection
     * directly; Decline ends the task.
     */
    private void childProtectionDeclineFlowStep(int p_layout) {
        if (p_layout == R.layout.china_pipl_childprotectiondecline_popup)
        {
            btnDecline.setOnClickListener(view -> {
                dialog.dismiss();
                activity.finishAndRemoveTask();
            });

            btnAccept.setOnClickListener(view -> {
                dialog.dismiss();
                acceptLegalAgreements();
                // After a user has accepted all legal agreements then launch the Unity player activity
                initializeDPUnityPlayerActivity();
            });
        }
    }

    /**
     * The update popup uses the same transitions as the first privacy popup, so an updated policy
     * also passes through child protection before acceptance is stored.
     */
    private void privacyPolicyPopupUpdateFlowStep(int p_layout) {
        if (p_layout == R.layout.china_pipl_privacyupdate_popup)
        {
            btnDecline.setOnClickListener(view -> {
                dialog.dismiss();
                openDialog(R.layout.china_pipl_privacydecline_popup);
            });

            btnAccept.setOnClickListener(view -> {
                dialog.dismiss();
                openDialog(R.layout.china_pipl_childprotection_popup);
            });
        }
    }

    /**
     * Starts the player activity with overridePendingTransition(0, 0), which suppresses the
     * transition animation. The current activity is not finished here.
     */
    private void initializeDPUnityPlayerActivity() {
        Intent unityPlayerActivity = new Intent(this.activity, DPUnityPlayerActivity.class);

        activity.startActivity(unityPlayerActivity);
        activity.overridePendingTransition(0, 0);
    }
}
