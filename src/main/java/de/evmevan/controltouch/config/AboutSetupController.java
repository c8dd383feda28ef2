/*
 * Shows a static About and privacy page as a configuration screen. The constructor marks the
 * config menu as displayed, inflates the layout into the base controller's container and sets the
 * bar colors, background and title. It then builds one HTML document in code and renders it in a
 * WebView, and finally asks the activity to refresh its bar. The page has no live data, so the
 * refresh, swipe and indicator callbacks do nothing.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;

@SuppressLint("InflateParams")
public class AboutSetupController extends CTViewController {
    /**
     * The hosting activity, taken from the base controller's context and used for resources, the
     * inflater, app state and the bar.
     */
    public pageActivity pa;
    public FrameLayout mview;
    public LinearLayout linlay;
    public WebView webv;

    public int fgColor = 0;
    /**
     * Plain reference to this controller, typed as Object.
     */
    public Object self = this;

    public AboutSetupController(Context context, RelativeLayout r) {
        super(context, r);

        // Requires the context to be a pageActivity. Any other context fails here with a
        // ClassCastException.
        pa = (pageActivity) this.context;
        // Records on the shared app object that a configuration screen is open.
        pa.iKNX.configMenuDisplayed = true;
        Resources res = pa.getResources();

        LayoutInflater infli = pa.getLayoutInflater();

        // With attachToRoot true, inflate returns the root container rather than the inflated
        // layout. So the base controller's view must be a FrameLayout, and the later lookups
        // search that whole container.
        mview = (FrameLayout) infli.inflate(R.layout.aboutsetup, view, true);
        linlay = (LinearLayout) mview.findViewById(R.id.linlayconfig);
        webv = (WebView) mview.findViewById(R.id.webv);

        barBgColor =  pa.layoutController.styler.barBGColor();
        barFgColor = Color.WHITE;
        // Opaque white, because every channel is 0xff.
        backgroundColor = Color.argb(0xff, 0xff, 0xff, 0xff);

        title = res.getString(R.string.ls_about);

        // Document head and shared styles. Each section is a header row (th) followed by a body
        // row (td) with top and bottom borders. The nb class drops borders for the table nested
        // inside the first section.
        String txt1 = "<html><head><style>body { margin: 0px; padding: 0px; font-family: '-apple-system','HelveticaNeue', Helvetica, Sans-Serif; }\n"+
                "table {border-collapse: separate; border-spacing: 0px; margin: 0px; }\n"+
                "td { padding: 10px; padding-left: 15px; padding-right: 15px; min-height: 90px; border-top: 1px solid #e9ecef; border-bottom: 1px solid #9a9a9b; background-color: #ffffff; color: #093c5b; }\n"+
                "th { min-height: 30px; padding: 10px; background-color: #eef1f5; vertical-align: top; color: #093c5b; }\n"+
                " .nb td { border: 0px; }\n"+
                "</style></head><body><table>";
        // Closes the outer table and the document opened in txt1. Sections appended in between
        // must stay complete rows to keep the markup balanced.
        String txt2 = "</table></body></html>";

        // The sections are appended in display order between the opening and closing fragments.
        StringBuilder sb = new StringBuilder();
        sb.append(txt1);
        // The first section nests a borderless two-column table for the contact details. Its cells
        // are td elements, so the nb rule is needed to suppress the td borders defined above.
        sb.append("<tr><th>Who are we?</th></tr><tr><td>This application is provided by Example Controls Company  a company organized under the laws of Germany. Example Controls Company is registered with the commercial register of Exampletown, Germany, under the commercial register number HRB 0000.<br /><br /><table class='nb'><tr><td>Managing Director:</td><td>John Doe, Richard Roe</td></tr><tr><td>Address:</td><td>Example Street 1, 00000 Exampletown</td></tr><tr><td>Tel:</td><td>+00 0000 000 - 0001</td></tr><tr><td>Fax:</td><td>+00 0000 000 \u2013 0002</td></tr><tr><td>Email:</td><td>info@company.example</td></tr><tr><td>Web:</td><td>www.company.example</td></tr></table><br />Example Controls Company is a member of the Example Group.<br /><br /></td></tr>");
        sb.append("<tr><th>Which categories of personal data are collected and processed by the app?</th></tr><tr><td>The app stores personal data of the user of the app.<br />The app stores the username and password, which are needed to connect to a Example-ControlTouch device.<br />The application also stores username and password, which are needed to use the myExample / Example Group Portal service.<br />In conjunction with the Example-ControlTouch and the myExample / Example Group Portal service, the application also stores information about the installation, created by the user, e.g. names of rooms, devices or functions.<br /><br /></td></tr>");
        sb.append("<tr><th>What are the purposes for the data processing?</th></tr><tr><td>The stored username/password data is only used for authentication/authorization purposes. The user-created data is used to deliver the core functionality of the app, i.e. controlling a KNX installation.<br /><br /></td></tr>");
        sb.append("<tr><th>Do we use tracking tools?</th></tr><tr><td>No, the application does not use any tracking tools.<br /><br /></td></tr>");
        sb.append("<tr><th>Where are your personal data stored?</th></tr><tr><td>The personal data is stored within the application, the Example-ControlTouch and (if used) the myExample and Example Group Portal servers.<br /><br /></td></tr>");
        sb.append("<tr><th>How long will your personal data be retained?</th></tr><tr><td>We will retains your data no longer than necessary for the purposes as described above.<br /><br /></td></tr>");
        sb.append("<tr><th>Who will have Access to your personal data?</th></tr><tr><td>We restrict access to your personal data to Example Controls/Example Group employees or Example Controls/Example Group suppliers\u2019 personnel, all of them instructed and obliged to secrecy, who need to know that information in order to provide or maintain our services.<br /><br /></td></tr>");
        sb.append("<tr><th>Will the App disclose personal data to third parties?</th></tr><tr><td>We will not rent, sell or trade your personal data. Furthermore, we will not otherwise disclose your personal data to other 3rd parties outside the Example Group unless (i) we have obtained your explicit consent; or (ii) we use trusted businesses or persons to support us in providing the service in which case such third parties are subject to agreements that oblige them to process the data only on our instructions and in compliance with this Privacy Policy; or (iii) we are obliged by mandatory law or a binding decision of a competent authority or have good faith to belief that access, preservation or disclosure of such information is reasonably necessary to protect the rights, property or safety of Example Controls/Example Group or of the users.<br /><br /></td></tr>");
        sb.append("<tr><th>Will the App disclose personal data cross borders?</th></tr><tr><td>We may store and process personal data only on servers located in the European Economic Area and/or Switzerland.<br />We will only disclose your data to other countries, in which Example Controls/Example Group or our hosting providers maintain facilities, with your previous express consent.<br />By using our services from outside the European Economic Area or Switzerland, you consent to the transfer of your data to these facilities, even if those are located outside your country.<br /><br /></td></tr>");
        sb.append("<tr><th>Do we have technical safeguards in place used to protect your personal data?</th></tr><tr><td>We take appropriate security measures to protect your data against unauthorized access to or unauthorized alteration, disclosure or destruction.<br />Your credentials will be stored in encrypted form on secure servers.<br /><br /></td></tr>");
        sb.append("<tr><th>What rights do you have?</th></tr><tr><td>You have the right to review your data maintained by the App, to modify them, and to delete them in case you will no longer be interested in the service provided by the app. You may also withdraw a given consent with effect for the future. Please note that in this case you will not be able to use the app anymore.<br /><br /></td></tr>");
        sb.append("<tr><th>Will this privacy policy be changed?</th></tr><tr><td>Please note this Privacy Policy will change from time to time. We expect most such changes to be minor, but there may be changes that are more significant.<br />This policy has been last updated on 1st of October 2015.<br /><br /></td></tr>");
        sb.append("<tr><th>Whom could you contact in case of questions or concerns?</th></tr><tr><td>If you have any questions or concerns as well as suggestions please go see the contact information provided above.<br />Your contact person for data protection is<br /><br />Example Group<br />Jane Doe<br />Data Privacy Officer Germany<br />Example Group Germany<br />Sample Road 2<br />00000 Sampletown<br />jane.doe(at)group.example<br /><br /></td></tr>");
        // Must come last so the table and document close after every section row.
        sb.append(txt2);
        String result = sb.toString();

        // The text contains non-ASCII characters such as an en dash and a right single quote. The
        // encoding is therefore given as the default and also in the MIME type passed to
        // loadDataWithBaseURL, so they are not shown garbled.
        webv.getSettings().setDefaultTextEncodingName("utf-8");
        // Passing a null base URL means the page has no location for resolving relative
        // references. The content is entirely inline, so it needs none.
        webv.loadDataWithBaseURL(null, result, "text/html; charset=utf-8", "utf-8", null);


        // Called after the title and the bar colors are assigned above.
        pa.updateBar();
    }

    /**
     * The page is static, so there are no values to refresh.
     */
    public void refreshValues() {

    }

    /**
     * Also does nothing for a static page; the anim flag is ignored.
     */
    public void refreshValuesEx(boolean anim) {
    }

    /**
     * Swipes do not switch pages on this screen.
     */
    public void swipeLeft(View v) {
        

    }

    /**
     * Like swipeLeft, it ignores the gesture.
     */
    public void swipeRight(View v) {
        

    }

    /**
     * There are no page indicators on this screen, so the count changes are ignored.
     */
    public void plusIndicatorCount() {
        
    }
    
    /**
     * Ignored for the same reason as plusIndicatorCount.
     */
    public void minIndicatorCount() {        
    }
}
