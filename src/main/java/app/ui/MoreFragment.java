/*
 * Screen of five buttons handled by one onClick: a support email, a text share, and links to
 * Instagram, YouTube and Facebook pages. Each social link asks PackageManager whether that
 * service's app is installed, then opens either an app-specific URI or the matching web page with
 * ACTION_VIEW. The support mail is prefilled with the device maker, model, Android release and the
 * RevenueCat app user id.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.revenuecat.purchases.Purchases;
import com.belsario.scanbaby.R;

public class MoreFragment extends Fragment implements View.OnClickListener {

    public MoreFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        // Set onClickListeners
        Button shareBtn = view.findViewById(R.id.share);
        Button ytBtn =  view.findViewById(R.id.yt);
        Button fbBtn =  view.findViewById(R.id.fb);
        Button instaBtn =  view.findViewById(R.id.insta);
        Button emailBtn =  view.findViewById(R.id.support);

        shareBtn.setOnClickListener(this);
        ytBtn.setOnClickListener(this);
        fbBtn.setOnClickListener(this);
        instaBtn.setOnClickListener(this);
        emailBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Used only by the social branches; since a single branch runs per click, each check
        // starts from false.
        boolean appInstalled = false;
        // Fetched on every click; getContext() needs the fragment to be attached.
        PackageManager packageManager = getContext().getPackageManager();
        if (id == R.id.support) {
            String userId = Purchases.getSharedInstance().getAppUserID();
            final String betaInfo= ", v.1.0 b.8 CATUZR: ";
            final String address = "support@company.example";
            String subject = getString(R.string.help_mail);
            // The parts are joined with spaces and commas and the whole body is URI-encoded below,
            // so spaces and punctuation survive inside the mailto query.
            String body = getString(R.string.help_body) + " " + Build.MANUFACTURER + " " + Build.MODEL + " " +  getString(R.string.with) + " Android " + Build.VERSION.RELEASE + betaInfo + userId + ", " + getString(R.string.help_body1);

            // A mailto URI with an empty cc; ACTION_SENDTO with mailto data is answered only by
            // email apps.
            String uriText = "mailto:" + address +
                    "?cc=" + "" +
                    "&subject=" + Uri.encode(subject) +
                    "&body=" + Uri.encode(body);

            Uri uri = Uri.parse(uriText);

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(uri);
            // With no mail app present, the ActivityNotFoundException is swallowed and the tap
            // does nothing.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException se) {
            }
        } else if (id == R.id.share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String shareString = getString(R.string.shareString);
            share.putExtra(Intent.EXTRA_TEXT, shareString);
            // The share text comes from R.string.shareString, while the chooser title is a fixed
            // string; unlike the other branches, no ActivityNotFoundException is caught here.
            startActivity(Intent.createChooser(share, "I LOVE ScanBaby <3"));
        } else if (id == R.id.insta) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, which
                // leaves appInstalled false and selects the web URL.
                packageManager.getPackageInfo("com.instagram.android", 0);
                appInstalled = true;
            } catch (PackageManager.NameNotFoundException nnfe) {
            }
            String social;
            if (appInstalled) {
                social = "instagram://user?username=exampleuser";
            } else {
                social = "https://www.instagram.com/exampleuser";
            }
            // If nothing can handle the URI, the exception is swallowed and nothing opens; the
            // YouTube and Facebook branches below follow the same pattern.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(social));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException aanfe) {
            }
        } else if (id == R.id.yt) {

            try {
                packageManager.getPackageInfo("com.google.android.youtube", 0);
                appInstalled = true;
            } catch (PackageManager.NameNotFoundException nnfe) {
            }
            String social;
            if (appInstalled) {
                social = "youtube://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
            } else {  // Not installed, open url in browser
                social = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(social));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException aanfe) {
            }
        } else if (id == R.id.fb) {
            try {
                packageManager.getPackageInfo("com.facebook.katana", 0);
                appInstalled = true;
            } catch (PackageManager.NameNotFoundException nnfe) {
            }
            String social;
            if (appInstalled) {
                social = "fb://profile/0000000000000000"; // App installed, use the Facebook Scheme
            } else { // Not installed, open url in browser
                social = "https://www.facebook.com/0000000000000000";
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(social));
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException aanfe) {
            }
        }
    }
}
