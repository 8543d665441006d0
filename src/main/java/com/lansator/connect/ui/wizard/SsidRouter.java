/*
 * Builds a wizard that picks a stored or scanned Wi-Fi spot of type J44, then either forgets it or
 * sends its credentials to the remote router. The SpotChoicePage root splits into a known branch
 * (connect or forget, then review) and an unknown branch (identity and password, then review).
 * Both branches share one ReviewPage instance. onComplete reads MAC, SSID, credentials, operation
 * and crypt from the review items, looks up the spot in SpotStore by MAC, and updates or inserts
 * it. It then posts a wifi_sta_on command carrying SSID, password and crypt to mUIData.gwIP.
 */
package com.lansator.connect.ui.wizard;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lansator.connect.Command;
import com.lansator.connect.R;
import com.lansator.connect.service.IService;
import com.lansator.connect.service.Spot;
import com.lansator.connect.service.SpotScan;
import com.lansator.connect.service.SpotStore;
import com.lansator.connect.ui.PostCmd;
import com.lansator.connect.ui.UIData;
import com.lansator.connect.ui.wizard.fragment.VisibilityCriterion;
import com.lansator.connect.ui.wizard.model.AbstractWizardModel;
import com.lansator.connect.ui.wizard.model.Page;
import com.lansator.connect.ui.wizard.model.PageList;
import com.lansator.connect.ui.wizard.model.ReviewItem;
import com.lansator.connect.ui.wizard.model.ReviewPage;
import com.lansator.connect.ui.wizard.model.SingleFixedChoicePage;
import com.lansator.connect.ui.wizard.model.SpotChoicePage;
import com.lansator.connect.ui.wizard.model.TwoTextFieldPage;
import com.lansator.connect.wifi.security.WiFiCrypt;
import com.lansator.connect.wifi.security.WiFiSecurityHelper;
import com.lansator.inthincapilib.APIRouterData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SsidRouter extends AbstractWizardModel {

    private static final String TAG = "lansatorConnect" + "SsidRouter:";
    private static final String SUB_TAG = "SsidRouter:";
    /**
     * Maximum length for the identity and password fields.
     */
    private static final int ROUTER_FIELD_LENGTH = 63;

    public SsidRouter(final Context context, final Gson gson, final UIData uiData) {
        super(context, gson, uiData);
    }

    @Override
    protected PageList onNewRootPageList() {
        // presentation
        SpotChoicePage ssidPage = new SpotChoicePage(this, mContext.getString(R.string.remote_router_ssid_title))
                .setDataType(SpotStore.DataType.J44);

        // end states
        ReviewPage reviewPage = new ReviewPage(this, mContext.getString(R.string.review));


        // known ssid branch
        PageList knownBranch = new PageList();
        // onComplete compares the chosen value against the forget string. Any other value leads to
        // a connect.
        SingleFixedChoicePage opPage = new SingleFixedChoicePage(this, mContext.getString(R.string.ssid_query))
                .setChoices(mContext.getString(R.string.connect), mContext.getString(R.string.forget) );
        knownBranch.add(opPage.setRequired(true));
        // Review
        knownBranch.add(reviewPage);
        // add to Known BranchPage
        ssidPage.addKnownBranch(knownBranch);


        // unknown ssid branch
        PageList unknownBranch = new PageList();
        // password and identity
        TwoTextFieldPage credentialPage = new TwoTextFieldPage(this, mContext.getString(R.string.credentials),
                VisibilityCriterion.crypt);
        credentialPage.setRequired(true);
        credentialPage.addField(mContext.getString(R.string.identity), false, false, ROUTER_FIELD_LENGTH);
        credentialPage.addField(mContext.getString(R.string.password), true, false, ROUTER_FIELD_LENGTH);
        // Only the second field, the password, is masked on screen.
        credentialPage.setPasswordText2(true);
        unknownBranch.add(credentialPage);
        // Review
        unknownBranch.add(reviewPage);
        // add to Unknown BranchPage
        ssidPage.addUnknownBranch(unknownBranch);


        // The root holds only the spot page. The two branches are reached through it.
        PageList pl = new PageList();
        // add to root PageList
        pl.add(ssidPage.setRequired(true));
        return pl;
    }

    @Override
    public void onComplete(List<Page> pageSequence) {
        ArrayList<ReviewItem> reviewItems = new ArrayList<ReviewItem>();
        // Each value stays "" when its review item is absent, for example op on the unknown
        // branch, which has no ssid_query page.
        String mac = "";
        String ssid = "";
        String pass = "";
        String op = "";
        String crypt = "";
        String ident = "";
        for (Page page : pageSequence) {
            page.getReviewItems(reviewItems);
        }
        // An exception stops reading the remaining items, but onComplete continues with whatever
        // values were collected.
        try {
            for (ReviewItem item : reviewItems) {
                String value = item.getDisplayValue();
                // Masking applies only to the log line. The real values are captured below.
                if (item.getTitle().equals(mContext.getString(R.string.password)) || item.getTitle().equals(mContext.getString(R.string.identity))) {
                    value = "*****";
                }
                Log.d("lansatorConnect", String.format("\t%s=%s", item.getTitle(), value));
                // "MAC" and "SSID" are fixed literal titles, while the other titles are localized
                // resources.
                if (item.getTitle().equals("MAC")) {
                    mac = item.getDisplayValue();
                } else if (item.getTitle().equals("SSID")) {
                    ssid = item.getDisplayValue();
                } else if (item.getTitle().equals(mContext.getString(R.string.password))) {
                    pass = item.getDisplayValue().trim();
                } else if (item.getTitle().equals(mContext.getString(R.string.ssid_query))) {
                    op = item.getDisplayValue();
                } else if (item.getTitle().equals(mContext.getString(R.string.crypt))) {
                    crypt = item.getDisplayValue().trim();
                } else if (item.getTitle().equals(mContext.getString(R.string.identity))) {
                    ident = item.getDisplayValue().trim();
                }
            }
        } catch (Exception e) {
            Log.e("lansatorConnect", String.format(SUB_TAG+"update failed, %s", e.getLocalizedMessage()) );
            Log.e("lansatorConnect", Log.getStackTraceString(e));
        }

        Spot spot;

        // control the visibility of spot/ssid
        SpotScan scanner = new SpotScan(mContext);
        SpotStore store = new SpotStore(mContext, SpotStore.DataType.J44);
        // The stored spot is found by MAC alone, with null passed as the first argument. It is
        // null when no row matches.
        spot = store.fetchSpot(null, mac);

        // now do action on known router
        if (op.equals(mContext.getString(R.string.forget))) {
            Log.d("lansatorConnect", String.format(SUB_TAG+"onComplete: we are going to forget %s[%s]", ssid, mac) );

            // remove the visibility from the android table
            scanner.forget(ssid);
            // delete from the android table
            if (spot != null) {
                int count = store.deleteSpot(spot);
                Log.d("lansatorConnect", String.format(SUB_TAG+"onComplete: deleted %d spots", count) );
            }
        } else {
            Log.d("lansatorConnect", String.format(SUB_TAG+"onComplete: we are going to connect to %s[%s]", ssid, mac));
            // Example: an SSID shown as "(hidden …)" becomes "", and the key below is then
            // computed from that empty SSID.
            if (ssid.startsWith("(hidden ")) {
                ssid = "";
            }

            Date now = new Date(System.currentTimeMillis());
            // The same key decrypts the password of a stored spot or encrypts the typed password
            // of a new spot.
            byte[] key = WiFiSecurityHelper.getKey(ssid);
            // now make sure the control table entry is up to date with the active spot/ssid
            if (spot != null) {
                spot.setLasttime(now);
                store.updateSpot(spot);
                try {
                    // For a known spot the stored password replaces the typed one. If decryption
                    // fails, pass keeps its typed value, which is "" on the known branch.
                    pass = WiFiSecurityHelper.decrypt(key, spot.getPass());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // insert spot
                String passEnc = WiFiSecurityHelper.encrypt(key, pass.getBytes());
                // A new spot stores the password only in encrypted form, together with the typed
                // crypt and identity.
                spot = new Spot(-1, mac, ssid, passEnc, crypt, ident, 0, now, now, 0, 0);
                store.insertSpot(spot);
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty(APIRouterData.RouterParam.wifi_ssid.getJson(), ssid);
            jsonObject.addProperty(APIRouterData.RouterParam.wifi_pass.getJson(), pass);
            // crypt comes from the spot, so a known spot sends its stored crypt rather than a
            // value from this run.
            jsonObject.addProperty("crypt", spot.getCrypt());
            WiFiCrypt.WiFiSecurity sec = WiFiSecurityHelper.parseCrypt(spot.getCrypt());
            // The identity is sent only when the stored crypt parses as WPA.
            if (sec.equals(WiFiCrypt.WiFiSecurity.WPA)) {
                jsonObject.addProperty("ident", spot.getIdent());
            }

            String json = mGson.toJson(jsonObject);
            Command cmd = new Command(APIRouterData.RouterParam.wifi_sta_on.getPath(), json);

            // The command goes to mUIData.gwIP on IService.J44_PORT_REMOTE. The wifistationfailed
            // string is handed to PostCmd.
            PostCmd postCmd = new PostCmd(mUIData.gwIP, IService.J44_PORT_REMOTE, mContext.getString(R.string.wifistationfailed));
            postCmd.execute(cmd);
        }
    }
}
