/*
 * Binds one SMS row. fillFields() finds the labels once the view is attached, and setSms() fills
 * in the sender, the text, a short date and a coloured parsing status.
 */
package ru.dalretra.android.holders;

import android.view.View;

import java.util.Calendar;
import java.util.Date;

import ru.dalretra.android.R;
import ru.dalretra.android.support.ZenDate;
import ru.dalretra.android.tableobjects.SMS;
import ru.dalretra.android.widget.TextView;

public class SmsViewHolder extends ViewHolder
{
    public View verticalLine;
    public TextView senderLabel;
    public TextView statusLabel;
    public TextView textLabel;
    public TextView dateLabel;
    public SMS sms;

    @Override
    protected void fillFields()
    {
        senderLabel = (TextView)view.findViewById(R.id.sender_label);
        statusLabel = (TextView)view.findViewById(R.id.status_label);
        textLabel = (TextView)view.findViewById(R.id.text_label);
        dateLabel = (TextView)view.findViewById(R.id.date_label);
        verticalLine = view.findViewById(R.id.left_line);
        separator = view.findViewById(R.id.separator);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.sms_list_item;
    }

    /**
     * The timestamp is in seconds and is multiplied by 1000 for Calendar. The same Calendar first
     * gives the current year and is then moved to the message time. The longer pattern, which adds
     * a year part, is used only when the two years differ.
     */
    public static String getDateString(Long timestamp)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(timestamp * 1000);
        String format = (year == calendar.get(Calendar.YEAR)?
            "_d_ _Mi_": "_d_ _Mi_ _yyyy_");
        return ZenDate.format(format, calendar.getTime());
    }

    public void setSms(SMS sms)
    {
        this.sms = sms;
        senderLabel.setText(sms.sender);
        textLabel.setText(sms.text);
        dateLabel.setText(getDateString(sms.timestamp));

        // Only parsed == 0 counts as unparsed; any other value shows the parsed status in gray.
        // The flag checks run in order and the first one that matches sets the red text. So an SMS
        // without flag 1 shows sms_noSender whatever its other flags are.
        if (sms.parsed == 0)
        {
            if (!sms.checkFlag(1))
            {
                statusLabel.setText(R.string.sms_noSender);
            }
            else if (!sms.checkFlag(2))
            {
                statusLabel.setText(R.string.sms_noFormat);
            }
            else if (!sms.checkFlag(4))
            {
                statusLabel.setText(R.string.sms_noAccount);
            }
            else if (sms.checkFlag(8))
            {
                statusLabel.setText(R.string.sms_parsingDisabled);
            }
            else
            {
                statusLabel.setText(R.string.sms_notParsed);
            }
            statusLabel.setTextColor(context.getResources().getColor(R.color.red));
        }
        else
        {
            statusLabel.setText(R.string.sms_parsed);
            statusLabel.setTextColor(context.getResources().getColor(R.color.gray_92));
        }
    }
}
