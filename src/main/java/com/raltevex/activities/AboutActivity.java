/*
 * Shows the about screen: fills a text view from an HTML string resource with the version
 * inserted, and wires social link buttons plus a mail button, each of which opens the system app
 * chooser.
 */
package com.raltevex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.raltevex.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setSupportActionBar(findViewById(R.id.about_toolbar));

        TextView textView=findViewById(R.id.about_text);
        // The version is HTML-escaped before it goes into the markup, so characters like < or & in
        // it show as text instead of being parsed as tags.
        String versionNameEncoded = TextUtils.htmlEncode("1.1.1");
        String html=getString(R.string.text_about, versionNameEncoded);
        textView.setText(Html.fromHtml(html));

        bindLinkButton(R.id.about_youtube, getString(R.string.url_youtube));
        bindLinkButton(R.id.about_instagram, getString(R.string.url_instagram));
        bindLinkButton(R.id.about_facebook, getString(R.string.url_facebook));
        bindLinkButton(R.id.about_discord, getString(R.string.url_discord));
        bindLinkButton(R.id.about_patreon, getString(R.string.url_patreon));
        FloatingActionButton sendMail=findViewById(R.id.about_mail);
        sendMail.setOnClickListener(view->{
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            // EXTRA_EMAIL takes an array of recipients; a mailto: URI with ACTION_SENDTO keeps the
            // chooser to apps that handle mail.
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mail_info)});
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_body));
            startActivity(Intent.createChooser(intent, getString(R.string.select_app)));});
    }

    public final void bindLinkButton(int id, String url){
        ImageButton button = (FloatingActionButton)findViewById(id);
        // A layout without a given button id is skipped instead of failing, so this helper works
        // for any subset of link ids.
        if(button!=null){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            button.setOnClickListener(v -> startActivity(Intent.createChooser(intent, getString(R.string.select_app))));
        }
    }
}
