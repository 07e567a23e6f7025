/*
 * Shows the league prize tiers and rules as two HTML-styled text blocks in a dialog closed by its
 * close view. The rules block also works as a link: tapping it opens a separate FAQ dialog on top,
 * and this dialog stays open underneath. All text is fixed in the constructor.
 */
package com.belvalin.dialog.league;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.lite.R;

public class LeagueRulesDialog extends TimedDialog {
    private TextView rulesText;
    private TextView championText;

    /**
     * context is final because the FAQ click handler captures it to build the new dialog.
     */
    public LeagueRulesDialog(final Context context) {
        super(context, R.style.jk);

        View content = LayoutInflater.from(context).inflate(R.layout.c3, null);
        setContentView(content);
        setCanceledOnTouchOutside(false);
        championText = (TextView) content.findViewById(R.id.kf);
        rulesText = (TextView)content.findViewById(R.id.kg);
        // Html.fromHtml turns the nested font and bold tags into spans, so each amount renders in
        // a different color from its label.
        championText.setText(Html.fromHtml("<font color=" + "\"black\" >" + "<b>" + "Paperkite Share League 2016 Champion: Amazon/Flipkart vouchers worth" + "</font>" + "<font color=\"#f53e23\">" + " ₹ 2000" + "</b> </font>" + "<br>" + "<font color=" +"\"black\">"+ "<b>" + "2nd winner: 2 movie tickets for" + "</font>" + "<font color=\"#f53e23\">" + " ₹ 500" + "</b> </font>" + "<br>" + "<font color=" +"\"black\">"+ "<b>"+ "3rd winner: Mobile recharge of" + "</font>" + "<font color=\"#f53e23\">" + " ₹ 200" + "</b></font>"));
        rulesText.setText(Html.fromHtml("<font color=\"#727272\"><b>Rules:" + "</b>" + "</font><br>" + "<font color=" +"\"#727272\">"+ "1.Click on Facebook, WhatAapp or Twitter icon to share an article with your friends." + "</font>" +"<br>" + "<font color=" +"\"#727272\">"+ "2.The person who gets the maximum views on the shared article wins!" + "</font>" +"<br>" + "<font color=" +"\"#727272\">" + "3.A notification will be sent to the winners on Friday 07.06.2016" + "</font><br>" + "<font color=#727272>" + "4.For further questions Check " + "</font>" + "<font color=\"#4a90e2\">" + "<u>" + "FAQ for the Paperkite Share League" + "</u></font>"));
        View closeBtn = content.findViewById(R.id.kd);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeagueRulesDialog.this.dismiss();
            }
        });

        // This is the same view as rulesText, so the whole rules block, not just its underlined
        // FAQ line, is the tap target.
        content.findViewById(R.id.kg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new FAQ dialog is built on every tap, so repeated taps stack several copies.
                LeagueFaqDialog faqDialog = new LeagueFaqDialog(context);
                faqDialog.show();

            }
        });
    }
}
