/*
 * Keeps the app's main screen behind a privacy agreement that the user accepts once. On creation
 * it reads a stored flag from the default shared preferences and, if the flag is set, starts the
 * package's MainActivity at once. Otherwise it shows the agreement layout, fills it with HTML from
 * an asset and makes its links open in-app web popups. Accepting stores the flag and starts
 * MainActivity; declining counts the refusal and asks the user to confirm exiting. Layouts and
 * views are looked up by resource name at run time, so the host app must define those names.
 */
package lantanix.plugins.useragreement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evrivio.sdanalytics.ACRAApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UserAgreementActivity extends Activity {

    /**
     * Preference key whose true value means the agreement was accepted; package-visible so other
     * classes in the package can read the same flag.
     */
    static final String STATUS_STORAGE_KEY = "LANTANIX_PRIVACY_AGREEMENT_AGREED";
    /**
     * Set on the first accept so that later taps do nothing while MainActivity starts.
     */
    private boolean m_accepted = false;
    /**
     * Counts declines in this activity instance and decides which buttons the exit dialog offers.
     */
    private int m_disagreeCount = 0;
    private int m_layoutViewID = 0;

    private void checkUserStatus() {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean status =  sharedPref.getBoolean(STATUS_STORAGE_KEY, false);
        if (status) {
            continueLoadCordova();
        }
        else {
            // getIdentifier returns 0 when no resource has this name, so the host app must ship
            // this layout.
            int id = getResLayout("activity_user_agreement");
            setContentView(id);
            waitForUserAgree();
        }
    }

    /**
     * The application object must be an ACRAApplication, or this cast throws before MainActivity
     * is started.
     */
    private void continueLoadCordova() {
        ((ACRAApplication)this.getApplication()).initAnalytics();

        // The target class name is built from the package name, so the package must hold a class
        // named MainActivity.
        String className = getApplicationContext().getPackageName() + ".MainActivity";
        Intent intent = new Intent();
        intent.setClassName(getApplicationContext().getPackageName(), className);
        startActivity(intent);
    }

    private int getResId(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    private int getResLayout(String name) {
        return getResources().getIdentifier(name, "layout", getPackageName());
    }

    /**
     * Returns the styled text of a string resource found by name.
     */
    private CharSequence getResString(String name) {
        return getResources().getText(getResources().getIdentifier(name, "string", getPackageName()));
    }

    private Boolean loadDocument() {
        TextView theText = (TextView) findViewById(getResId("lantanix_privacy_agreement_text"));
        String strPrivacy = this.LoadData("top_agreement.txt");
        CharSequence charSeq = Html.fromHtml(strPrivacy);
        SpannableStringBuilder ssb = new SpannableStringBuilder(charSeq);

        // Html.fromHtml turns anchor tags into URLSpan objects; each is swapped for a
        // ClickableSpan so taps open a popup.
        URLSpan[] urls = ssb.getSpans(0, charSeq.length(), URLSpan.class);
        for(URLSpan span : urls){ makeLinkClickable(ssb, span); }

        theText.setText(ssb);
        // LinkMovementMethod is needed for taps on ClickableSpans in a TextView to reach their
        // onClick.
        theText.setMovementMethod(LinkMovementMethod.getInstance());

        View container = findViewById(getResId("lantanix_privacy_agreement_container"));
        container.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Shows a full-screen, focusable popup over the agreement screen with a scrollable message and
     * a close button.
     */
    private void popupDialog(String title, String message) {

        LayoutInflater inflater = this.getLayoutInflater();
        View layout = inflater.inflate(getResLayout("document_confirm_popup"), null);
        // The final true makes the popup focusable, so it takes touch and key input until
        // dismissed.
        final PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.showAtLocation(this.findViewById(getResId("lantanix_privacy_agreement_container")).getRootView(), Gravity.CENTER, 0, 0);

        TextView tv = (TextView) layout.findViewById(getResId("tvConfirmContent"));
        tv.setText(message);
        tv.setMovementMethod(new ScrollingMovementMethod());

        tv = (TextView) layout.findViewById(getResId("tvConfirmTitle"));
        tv.setText(title);

        Button button = (Button)layout.findViewById(getResId("btnConfirmClose"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    /**
     * Opens the url in a WebView inside a full-screen popup; later navigation goes through the
     * client below.
     */
    private void popupWebPage(final String url) {

        LayoutInflater inflater = this.getLayoutInflater();
        View layout = inflater.inflate(getResLayout("pop_webview"), null);
        final PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.showAtLocation(this.findViewById(getResId("lantanix_privacy_agreement_container")).getRootView(), Gravity.CENTER, 0, 0);

        WebView webView = (WebView) layout.findViewById(getResId("webView1"));
        webView.loadUrl(url);

        // Only follow links that stay on the host of the page first opened
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadurl) {
                // url is the page first opened and loadurl the requested one; a malformed address
                // throws and is ignored.
                try {
                    URL newUrl = new URL(url);
                    URL oldUrl = new URL(loadurl);
                    if(newUrl.getHost().equals(oldUrl.getHost())){
                        view.loadUrl(loadurl);
                    }
                } catch(Exception e) {

                }
                // Returning true stops the WebView from loading by itself, so requests to other
                // hosts or failing ones are dropped.
                return true;
            }
        });

        Button button = (Button)layout.findViewById(getResId("btnPrivacyPopupWebViewClose"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
    }

    private void saveUserStatus() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(STATUS_STORAGE_KEY, true);
        // apply writes to disk in the background, but the in-memory preferences change at once.
        editor.apply();
    }

    private void showExitConfirm() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("您选择了不同意隐私协议，APP将会退出");
        alertDialogBuilder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        // The stay option is added only on the first decline; on the second and later declines the
        // only button exits.
        if (1 == m_disagreeCount) {
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setNegativeButton("不退出",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                    }
                });
        }

        AlertDialog alertDialog = alertDialogBuilder.create(); //创建AlertDialog对象
        alertDialog.show();                    //显示对话框
    }

    private void waitForUserAgree() {

        if (!loadDocument()) {
            continueLoadCordova();
        }
    }

    /**
     * Reads a whole asset file as a string in the platform default charset; returns null when
     * opening or reading throws IOException.
     */
    public String LoadData(String inFile) {
        String temp = null;
        try {
            InputStream stream = getAssets().open(inFile);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            temp = new String(buffer);
        } catch (IOException e) {}
        return temp;
    }

    /**
     * Puts a ClickableSpan over the same range with the same flags as the URLSpan, then removes
     * the URLSpan so a tap runs only popupWebPage.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        final String url = span.getURL();
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) { popupWebPage(url); }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Click handler for the accept button, named by the layout.
     */
    public void onAccept(View view) {

        if (m_accepted) return;
        m_accepted = true;

        // The flag is saved before MainActivity starts, so the next launch skips the agreement
        // screen even if this one is cut short.
        saveUserStatus();

        // The wait text and spinner stay visible while MainActivity starts.
        findViewById(getResId("lantanix_privacy_agreement_wait_text")).setVisibility(View.VISIBLE);
        findViewById(getResId("lantanix_privacy_agreement_spin")).setVisibility(View.VISIBLE);

        this.continueLoadCordova();
    }

    /**
     * All routing happens at creation, so the stored flag is checked once for each new instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUserStatus();
    }

    /**
     * Click handler for the decline button; for example, the first tap sets the count to 1 and
     * shows both dialog buttons, and the second sets it to 2 and shows only the exit button.
     */
    public void onDecline(View view) {
        m_disagreeCount++;
        Toast.makeText(this, "需同意才能进入游戏", Toast.LENGTH_LONG).show();
        showExitConfirm();
    }
}
