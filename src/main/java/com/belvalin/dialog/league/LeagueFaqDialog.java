/*
 * Shows a fixed league FAQ as styled text in a dialog that closes through its own close view. The
 * text is built once in the constructor from HTML fragments. Html.fromHtml turns the font, bold,
 * underline and break tags into spans, and the result is set on a single TextView. Nothing is
 * loaded or refreshed later, so changing the FAQ means editing the string here.
 */
package com.belvalin.dialog.league;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belvalin.dialog.base.TimedDialog;
import com.belvalin.lite.R;

public class LeagueFaqDialog extends TimedDialog {
    public LeagueFaqDialog(Context context) {
        super(context, R.style.jk);

        // Inflated with no parent and then handed to setContentView. The root view is kept so the
        // text and close views can be looked up on it directly.
        View content = LayoutInflater.from(context).inflate(R.layout.c4, null);
        setContentView(content);
        // Touching outside does not dismiss the dialog, so the close view wired below is the
        // on-screen way to close it.
        setCanceledOnTouchOutside(false);
        ((TextView)content.findViewById(R.id.ki)).setText(Html.fromHtml(
                "<font color=\"black\">" + "<u>" + "<b>" + "FAQ for the Paperkite Share League:" + "</b></u>" + "</font>" + "<br><br>"
                        + "<font color=\"black\">" + "<b>"+"Q1.Can I share it on other social media platforms also?" + "</b>" + "<br>"
                        + "<b>"+"Ans" +"</b>"+".The campaign is limited to Facebook, WhatsApp and Twitter." + "<br><br>"
                        + "<b>"+"Q2.Can I share more than one article to increase my chances of winning?" + "</b>" + "<br>" +"<b>"+"Ans"+"</b>"+".To increase your chances of winning, it’s better to share the same article link across multiple platforms rather than sharing different articles to increase your views." +"<br><br>"
                        + "<b>"+"Q3.How will the winner be decided?" +"</b>"+"<br>" +"<b>"+ "Ans" +"</b>"+".We have our tech geeks to help us track the number of views. <br><br>"
                        + "<b>" + "Q4.What is the start date and the end date?" +"</b>"+"<br>" +"<b>"+ "Ans"+"</b>" + ".The contest starts on Thursday 12:00 p.m. IST and ends on Sunday on 05.06.2016 at 6:00 p.m IST" + "<br><br>"
                        + "<b>" + "Q5.How and when the winner will be announced?" + "</b>" +"<br>" + "<b>" + "Ans"+"</b>" + ".A notification will be sent just to the Winners on Tuesday.07.06.2016. Another notification will be sent to everyone with the names of 3 winners on Friday 10.06.2016."
                        + "<br><br>" +
                        "<b>" + "<u>" + "Terms and conditions apply:"
                        + "</u>"+"</b>" + "<br>"+"Paperkite reserves the right to amend the campaign policy at any time of the campaign. Not following the rules above will lead to exclusion from winning the prizes."
                        + "</font>" +"<br>"


        ));


        // Closing dismisses only this dialog. When it was opened from the rules dialog, that
        // dialog stays open underneath.
        content.findViewById(R.id.kh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
